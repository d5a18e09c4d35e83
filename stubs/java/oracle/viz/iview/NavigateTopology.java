package oracle.viz.iview;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;

/**
 * Stand-in for the graph library's navigator (the library can't be had here): a small drawing
 * of a whole topology with a frame around the part its view shows, and an image map of a grid
 * of areas; the properties of an area get, for $PANX$ and $PANY$, the view offset that centres
 * the view on that area.
 */
public class NavigateTopology
{
  private ImageMapTopology m_top;
  private int m_width;
  private int m_height;
  private int m_widthSlots;
  private int m_heightSlots;
  private boolean m_drawGrid = true;
  private InteractionProperties m_props = null;

  public NavigateTopology(ImageMapTopology top, int width, int height, int widthSlots,
                          int heightSlots)
  {
    m_top = top;
    m_width = width;
    m_height = height;
    m_widthSlots = widthSlots;
    m_heightSlots = heightSlots;
  }

  public void setDrawGrid(boolean drawGrid)
  {
    m_drawGrid = drawGrid;
  }

  public void setInteractionProperties(InteractionProperties props)
  {
    m_props = props;
  }

  /**
   * @return the scale from the unzoomed topology to the navigator, fitting the whole topology
   */
  private double getScale(Hashtable bounds)
  {
    Rectangle all = new Rectangle(0, 0, 1, 1);
    for (Enumeration e = bounds.elements(); e.hasMoreElements(); )
      all.add((Rectangle) e.nextElement());
    return Math.min((double) m_width / all.width, (double) m_height / all.height);
  }

  public void drawBuffer(Graphics2D g)
  {
    Hashtable bounds = m_top.getNodeBounds();
    double scale = getScale(bounds);
    g.setColor(Color.white);
    g.fillRect(0, 0, m_width, m_height);
    g.setColor(Color.lightGray);
    for (int i = 1; m_drawGrid && i < m_widthSlots; i++)
      g.drawLine(i * m_width / m_widthSlots, 0, i * m_width / m_widthSlots, m_height);
    for (int i = 1; m_drawGrid && i < m_heightSlots; i++)
      g.drawLine(0, i * m_height / m_heightSlots, m_width, i * m_height / m_heightSlots);
    g.setColor(Color.gray);
    Vector links = m_top.getDataSource().getLinks();
    for (int i = 0; i < links.size(); i++)
    {
      Rectangle from = (Rectangle) bounds.get(((Link) links.elementAt(i)).getFrom());
      Rectangle to = (Rectangle) bounds.get(((Link) links.elementAt(i)).getTo());
      g.drawLine((int) (from.getCenterX() * scale), (int) (from.getMaxY() * scale),
                 (int) (to.getCenterX() * scale), (int) (to.y * scale));
    }
    for (Enumeration e = bounds.elements(); e.hasMoreElements(); )
    {
      Rectangle r = (Rectangle) e.nextElement();
      g.fillRect((int) (r.x * scale), (int) (r.y * scale), Math.max(1, (int) (r.width * scale)),
                 Math.max(1, (int) (r.height * scale)));
    }
    TopologyDesc desc = m_top.getTopologyDesc();
    double zoom = desc.getZoomFactor();
    g.setColor(Color.red);
    g.drawRect((int) (desc.getOffsetX() / zoom * scale), (int) (desc.getOffsetY() / zoom * scale),
               (int) (m_top.getWidth() / zoom * scale), (int) (m_top.getHeight() / zoom * scale));
  }

  public String getImageMapCode(String name)
  {
    StringBuffer buf = new StringBuffer("<map name=\"").append(name).append("\">");
    double scale = getScale(m_top.getNodeBounds());
    double zoom = m_top.getTopologyDesc().getZoomFactor();
    for (int i = 0; m_props != null && i < m_widthSlots; i++)
      for (int j = 0; j < m_heightSlots; j++)
      {
        int x1 = i * m_width / m_widthSlots;
        int y1 = j * m_height / m_heightSlots;
        int x2 = (i + 1) * m_width / m_widthSlots;
        int y2 = (j + 1) * m_height / m_heightSlots;
        long panX = Math.round((x1 + x2) / 2.0 / scale * zoom) - m_top.getWidth() / 2;
        long panY = Math.round((y1 + y2) / 2.0 / scale * zoom) - m_top.getHeight() / 2;
        buf.append("<area shape=\"rect\" coords=\"").append(x1).append(',').append(y1)
           .append(',').append(x2).append(',').append(y2).append('"')
           .append(m_props.toAttributes(new String[] { "$PANX$", "$PANY$" },
                                        new String[] { "" + panX, "" + panY }))
           .append('>');
      }
    return buf.append("</map>").toString();
  }
}
