/*
 * Presents an array of time bands as a four-column table, reading each cell straight from that
 * row's item.
 */
package oracle.sysman.emSDK.chart;

/**
 * The time bands of a chart, one row each: start, end, icon, alignment.
 */
public class EmChartTimebandDataSource
{
  private EmChartTimebandItem[] m_items;

  public EmChartTimebandDataSource(EmChartTimebandItem[] items)
  {
    m_items = items;
  }

  public int getRowCount()
  {
    return m_items.length;
  }

  public int getColumnCount()
  {
    return 4;
  }

  public Object getDataAt(int row, int column)
  {
    EmChartTimebandItem item = m_items[row];
    switch (column)
    {
      case 0: return item.getStart();
      case 1: return item.getEnd();
      case 2: return item.getIcon();
      // Any column other than 0 to 2 returns the alignment, so a column out of range does not
      // fail, while a row out of range does.
      default: return item.getAlignment();
    }
  }
}
