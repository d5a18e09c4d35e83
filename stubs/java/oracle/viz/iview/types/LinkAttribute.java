package oracle.viz.iview.types;

/**
 * Stand-in for the graph library's link attribute names (the library can't be had here).
 */
public class LinkAttribute
{
  /** a Boolean; an arrow head is drawn unless FALSE */
  public static final String DRAWARROW = "link.arrow";
  /** a java.awt.Color; black when unset */
  public static final String LINKCOLOR = "link.color";
}
