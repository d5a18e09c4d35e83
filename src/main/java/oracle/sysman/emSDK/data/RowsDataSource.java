package oracle.sysman.emSDK.data;

import java.util.List;
import java.util.Vector;

/**
 * A table of text rows, each a String[] in the order of the column names.
 */
public class RowsDataSource extends AbstractTwoDDataSource
{
  private String[] m_columns;
  private List m_rows = new Vector();

  public RowsDataSource(String[] columns)
  {
    m_columns = columns;
  }

  /**
   * @param rows the rows, each a String[] of the columns
   */
  public void setRows(List rows)
  {
    m_rows = rows;
  }

  public List getRows()
  {
    return m_rows;
  }

  public int getRowCount()
  {
    return m_rows.size();
  }

  public int getColumnCount()
  {
    return m_columns.length;
  }

  public String[] getColumnNames()
  {
    return m_columns;
  }

  public Object getDataAt(int row, int column)
  {
    return ((String[])m_rows.get(row))[column];
  }
}
