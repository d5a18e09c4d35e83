package oracle.viz.iview.types;

/**
 * Stand-in for the graph library's topology attribute names (the library can't be had here).
 */
public class TopologyAttribute
{
  /** an Integer, the space above the drawing in pixels; 20 when unset */
  public static final String MARGIN_TOP = "topology.marginTop";
  /** a java.awt.Color; white when unset */
  public static final String BACKGROUNDCOLOR = "topology.background";
}
