/*
 * Holds one time band of a chart: its start and end, the icon drawn in it, whether it can be
 * selected and where its icon sits.
 */
package oracle.sysman.emSDK.chart;

import java.util.Date;

/**
 * A band of time marked on a chart's time axis, with the icon drawn for it.
 */
public class EmChartTimebandItem
{
  private Date m_start;
  private Date m_end;
  private String m_icon;
  private boolean m_selectable;
  /**
   * Alignment defaults to center; only setAlignment changes it, and the value is not checked
   * against the three names.
   */
  private String m_alignment = "center";

  /**
   * @param icon the image name of the band's icon
   * @param selectable whether a click on the band selects it
   */
  public EmChartTimebandItem(Date start, Date end, String icon, boolean selectable)
  {
    // The dates are kept, not copied, so a later change to the caller's Date moves the band.
    m_start = start;
    m_end = end;
    m_icon = icon;
    m_selectable = selectable;
  }

  /**
   * @param alignment where the icon sits in the band: "left", "center" or "right"
   */
  public void setAlignment(String alignment)
  {
    m_alignment = alignment;
  }

  public Date getStart()
  {
    return m_start;
  }

  public Date getEnd()
  {
    return m_end;
  }

  public String getIcon()
  {
    return m_icon;
  }

  public boolean isSelectable()
  {
    return m_selectable;
  }

  public String getAlignment()
  {
    return m_alignment;
  }
}
