package oracle.viz.iview.types;

import oracle.viz.iview.layout.HierarchicalLayout;

/**
 * Stand-in for the graph library's topology description (the library can't be had here): the
 * layout, the view's offset and zoom factor, the attributes of the drawing (see
 * TopologyAttribute) and the description every node starts with.
 */
public class TopologyDesc extends NodeDesc
{
  private HierarchicalLayout m_layout = null;
  private int m_offsetX = 0;
  private int m_offsetY = 0;
  private double m_zoomFactor = 1;
  private NodeDesc m_defaultNodeDesc = new NodeDesc();

  public void setLayoutManager(HierarchicalLayout layout)
  {
    m_layout = layout;
  }

  /**
   * @return the layout, a top-down hierarchical one when none was set
   */
  public HierarchicalLayout getLayoutManager()
  {
    if (m_layout == null)
      m_layout = new HierarchicalLayout(this);
    return m_layout;
  }

  /**
   * Sets the point of the zoomed drawing shown at the top left corner of the view.
   */
  public void setOffset(int x, int y)
  {
    m_offsetX = x;
    m_offsetY = y;
  }

  public int getOffsetX()
  {
    return m_offsetX;
  }

  public int getOffsetY()
  {
    return m_offsetY;
  }

  public void setZoomFactor(double zoomFactor)
  {
    m_zoomFactor = zoomFactor;
  }

  public double getZoomFactor()
  {
    return m_zoomFactor;
  }

  public NodeDesc getDefaultNodeDesc()
  {
    return m_defaultNodeDesc;
  }
}
