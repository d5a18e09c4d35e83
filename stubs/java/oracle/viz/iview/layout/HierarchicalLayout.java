package oracle.viz.iview.layout;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * Stand-in for the graph library's hierarchical layout (the library can't be had here). It
 * places a tree top down: the root on the first level, the nodes a link leads to one level below
 * the node it leads from, each parent centred over its children. Nodes the root does not reach
 * start trees of their own, to the right.
 */
public class HierarchicalLayout
{
  private HierarchicalLayoutDesc m_desc = new HierarchicalLayoutDesc();

  public HierarchicalLayout(TopologyDesc topologyDesc)
  {
  }

  public Object getLayoutDesc()
  {
    return m_desc;
  }

  /**
   * @param sizes the width and height (a Rectangle) of each node
   * @return the bounds of each node, unzoomed, with the drawing starting at (0, top)
   */
  public Hashtable layout(DataSource ds, Hashtable sizes, int top)
  {
    Hashtable bounds = new Hashtable();
    int[] nextX = { 0 };
    if (ds.getRoot() != null)
      place(ds, ds.getRoot(), 0, top, sizes, bounds, nextX);
    Vector nodes = ds.getNodes();
    for (int i = 0; i < nodes.size(); i++)
      if (!bounds.containsKey(nodes.elementAt(i)))
        place(ds, (Node) nodes.elementAt(i), 0, top, sizes, bounds, nextX);
    return bounds;
  }

  /**
   * Places a node and the nodes below it not yet placed.
   *
   * @return the node's centre
   */
  private int place(DataSource ds, Node node, int level, int top, Hashtable sizes,
                    Hashtable bounds, int[] nextX)
  {
    Rectangle r = new Rectangle((Rectangle) sizes.get(node));
    r.y = top + level * m_desc.m_levelSpacing;
    bounds.put(node, r);
    int first = Integer.MAX_VALUE;
    int last = 0;
    Vector links = ds.getLinks();
    for (int i = 0; i < links.size(); i++)
    {
      Link link = (Link) links.elementAt(i);
      if (link.getFrom() == node && !bounds.containsKey(link.getTo()))
      {
        int centre = place(ds, link.getTo(), level + 1, top, sizes, bounds, nextX);
        first = Math.min(first, centre);
        last = centre;
      }
    }
    if (first == Integer.MAX_VALUE)
    {
      r.x = nextX[0];
      nextX[0] += r.width + m_desc.m_nodeSpacing;
    }
    else
      r.x = (first + last) / 2 - r.width / 2;
    return r.x + r.width / 2;
  }

  /**
   * The layout's settings; the stand-in reads the spacing between levels and between nodes, and
   * always lays out top down.
   */
  public static class HierarchicalLayoutDesc
  {
    int m_levelSpacing = 60;
    int m_nodeSpacing = 10;
    private int m_style;
    private boolean m_constantWidth;
    private boolean m_dummies;
    private int m_clusterSpacing;
    private boolean m_clusterLeaves;
    private int m_clusterMaxWidth;

    public void setLayoutStyle(int style)
    {
      m_style = style;
    }

    public void setConstantNodeWidthInLevel(boolean constantWidth)
    {
      m_constantWidth = constantWidth;
    }

    public void setGenerateDummies(boolean dummies)
    {
      m_dummies = dummies;
    }

    public void setBetweenLevelSpacing(int spacing)
    {
      m_levelSpacing = spacing;
    }

    public void setNodeSpacing(int spacing)
    {
      m_nodeSpacing = spacing;
    }

    public void setClusterSpacing(int spacing)
    {
      m_clusterSpacing = spacing;
    }

    public void setClusterLeafNodes(boolean cluster)
    {
      m_clusterLeaves = cluster;
    }

    public void setClusterLeafNodesMaxWidth(int width)
    {
      m_clusterMaxWidth = width;
    }
  }
}
