package oracle.viz.iview.types;

/**
 * Stand-in for the graph library's node attribute names (the library can't be had here).
 */
public class NodeAttribute
{
  /** a java.awt.Color; light gray when unset */
  public static final String BACKGROUNDCOLOR = "node.background";
  /** a java.awt.Color; black when unset */
  public static final String OUTLINECOLOR = "node.outline";
}
