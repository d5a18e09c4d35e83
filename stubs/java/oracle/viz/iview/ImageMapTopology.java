package oracle.viz.iview;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * Stand-in for the graph library's topology view with an HTML image map (the library can't be
 * had here). It lays its nodes out (see HierarchicalLayout), draws them with java.awt as labelled
 * boxes joined by lines, zoomed and shifted by the topology description, and writes an image map
 * with one area for each node as drawn.
 */
public class ImageMapTopology
{
  private static final Font FONT = new Font("SansSerif", Font.PLAIN, 11);

  private DataSource m_ds = new DataSource();
  private TopologyDesc m_desc = new TopologyDesc();
  private Hashtable m_nodeDescs = new Hashtable();
  private Hashtable m_linkDescs = new Hashtable();
  private Hashtable m_interactions = new Hashtable();
  private int m_width = 400;
  private int m_height = 300;

  public void setSize(int width, int height)
  {
    m_width = width;
    m_height = height;
  }

  public int getWidth()
  {
    return m_width;
  }

  public int getHeight()
  {
    return m_height;
  }

  public DataSource getDataSource()
  {
    return m_ds;
  }

  public TopologyDesc getTopologyDesc()
  {
    return m_desc;
  }

  public NodeDesc getNodeDesc(Node node)
  {
    NodeDesc desc = (NodeDesc) m_nodeDescs.get(node);
    if (desc == null)
    {
      desc = new NodeDesc();
      m_nodeDescs.put(node, desc);
    }
    return desc;
  }

  public LinkDesc getLinkDesc(Link link)
  {
    LinkDesc desc = (LinkDesc) m_linkDescs.get(link);
    if (desc == null)
    {
      desc = new LinkDesc();
      m_linkDescs.put(link, desc);
    }
    return desc;
  }

  /**
   * Sets the image map attributes of the nodes of a description; those of the default node
   * description serve every node that has none of its own.
   */
  public void setInteractionProperties(NodeDesc desc, InteractionProperties props)
  {
    m_interactions.put(desc, props);
  }

  /**
   * @return the bounds of each node, unzoomed, as the layout places them
   */
  public Hashtable getNodeBounds()
  {
    BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    FontMetrics fm = scratch.createGraphics().getFontMetrics(FONT);
    Hashtable sizes = new Hashtable();
    Vector nodes = m_ds.getNodes();
    for (int i = 0; i < nodes.size(); i++)
    {
      String label = ((Node) nodes.elementAt(i)).getLabel();
      boolean empty = label == null || label.length() == 0;
      sizes.put(nodes.elementAt(i), new Rectangle(0, 0, empty ? 10 : fm.stringWidth(label) + 10,
                                                  empty ? 10 : fm.getHeight() + 6));
    }
    Integer top = (Integer) m_desc.getAttribute(TopologyAttribute.MARGIN_TOP, new Integer(20));
    return m_desc.getLayoutManager().layout(m_ds, sizes, top.intValue());
  }

  /**
   * @return a node's bounds as drawn in the view
   */
  private Rectangle toView(Rectangle r)
  {
    double zoom = m_desc.getZoomFactor();
    return new Rectangle((int) Math.round(r.x * zoom) - m_desc.getOffsetX(),
                         (int) Math.round(r.y * zoom) - m_desc.getOffsetY(),
                         (int) Math.round(r.width * zoom), (int) Math.round(r.height * zoom));
  }

  public void drawBuffer(Graphics2D g)
  {
    g.setColor((Color) m_desc.getAttribute(TopologyAttribute.BACKGROUNDCOLOR, Color.white));
    g.fillRect(0, 0, m_width, m_height);
    Hashtable bounds = getNodeBounds();
    Vector links = m_ds.getLinks();
    for (int i = 0; i < links.size(); i++)
    {
      Link link = (Link) links.elementAt(i);
      LinkDesc desc = getLinkDesc(link);
      Rectangle from = toView((Rectangle) bounds.get(link.getFrom()));
      Rectangle to = toView((Rectangle) bounds.get(link.getTo()));
      int x2 = to.x + to.width / 2;
      g.setColor((Color) desc.getAttribute(LinkAttribute.LINKCOLOR, Color.black));
      g.setStroke(new BasicStroke(1));
      g.drawLine(from.x + from.width / 2, from.y + from.height, x2, to.y);
      if (!Boolean.FALSE.equals(desc.getAttribute(LinkAttribute.DRAWARROW, Boolean.TRUE)))
        g.fillPolygon(new int[] { x2 - 4, x2 + 4, x2 }, new int[] { to.y - 6, to.y - 6, to.y }, 3);
    }
    g.setFont(FONT.deriveFont((float) (FONT.getSize() * m_desc.getZoomFactor())));
    Vector nodes = m_ds.getNodes();
    for (int i = 0; i < nodes.size(); i++)
    {
      Node node = (Node) nodes.elementAt(i);
      NodeDesc desc = getNodeDesc(node);
      Rectangle r = toView((Rectangle) bounds.get(node));
      g.setColor((Color) desc.getAttribute(NodeAttribute.BACKGROUNDCOLOR, Color.lightGray));
      g.fillRect(r.x, r.y, r.width, r.height);
      g.setColor((Color) desc.getAttribute(NodeAttribute.OUTLINECOLOR, Color.black));
      g.drawRect(r.x, r.y, r.width, r.height);
      if (node.getLabel() != null)
      {
        g.setColor(Color.black);
        g.drawString(node.getLabel(), r.x + (int) (5 * m_desc.getZoomFactor()),
                     r.y + r.height - (int) (6 * m_desc.getZoomFactor()));
      }
    }
  }

  /**
   * @return an HTML map of the given name, with an area for each node that has interaction
   *         properties
   */
  public String getImageMapCode(String name)
  {
    StringBuffer buf = new StringBuffer("<map name=\"").append(name).append("\">");
    Hashtable bounds = getNodeBounds();
    Vector nodes = m_ds.getNodes();
    for (int i = 0; i < nodes.size(); i++)
    {
      Node node = (Node) nodes.elementAt(i);
      InteractionProperties props = (InteractionProperties) m_interactions.get(getNodeDesc(node));
      if (props == null)
        props = (InteractionProperties) m_interactions.get(m_desc.getDefaultNodeDesc());
      if (props == null)
        continue;
      Rectangle r = toView((Rectangle) bounds.get(node));
      buf.append("<area shape=\"rect\" coords=\"").append(r.x).append(',').append(r.y)
         .append(',').append(r.x + r.width).append(',').append(r.y + r.height).append('"')
         .append(props.toAttributes(new String[] { "$LABEL$", "$DATAID$" },
                                    new String[] { node.getLabel(), node.getId() }))
         .append('>');
    }
    return buf.append("</map>").toString();
  }
}
