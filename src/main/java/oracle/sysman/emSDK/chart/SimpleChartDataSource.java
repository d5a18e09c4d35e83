/*
 * Serves a chart's points from a two-dimensional array, one row per point.
 */
package oracle.sysman.emSDK.chart;

/**
 * The data of a chart as rows of cells: each row one point (series name, time, value).
 */
public class SimpleChartDataSource
{
  private Object[][] m_rows;

  public SimpleChartDataSource(Object[][] rows)
  {
    m_rows = rows;
  }

  public int getRowCount()
  {
    return m_rows.length;
  }

  public int getColumnCount()
  {
    // With no rows there are no columns; otherwise the first row's length stands for every row.
    return m_rows.length == 0 ? 0 : m_rows[0].length;
  }

  public Object getDataAt(int row, int column)
  {
    return m_rows[row][column];
  }
}
