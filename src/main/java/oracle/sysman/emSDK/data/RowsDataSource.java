/*
 * Holds a table of text rows and remembers the last column and direction it was sorted by. setRows
 * re-sorts new rows the same way, and getColumnSortingStatus reports that sort.
 * UIXDataSource.sortRows sorts the row list in place.
 */
package oracle.sysman.emSDK.data;

import java.util.List;
import java.util.Vector;

import oracle.sysman.emo.util.UIXDataSource;

/**
 * A table of text rows, each a String[] in the order of the column names. It sorts by a column
 * as a UIXDataSource does, and keeps that order when its rows are replaced.
 */
public class RowsDataSource extends AbstractTwoDDataSource
{
  private String[] m_columns;
  private List m_rows = new Vector();
  /**
   * -1 means never sorted: every column then reports unsorted, and setRows leaves new rows in
   * their given order.
   */
  private int m_sortColumn = -1;
  private boolean m_ascending = true;

  public RowsDataSource(String[] columns)
  {
    m_columns = columns;
  }

  /**
   * @param rows the rows, each a String[] of the columns
   */
  public void setRows(List rows)
  {
    // The list itself is kept, not copied, so sorting reorders the caller's list.
    m_rows = rows;
    if (m_sortColumn >= 0)
      UIXDataSource.sortRows(m_rows, m_sortColumn, m_ascending);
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
    // Each row is cast to String[], so a row of any other type fails here with ClassCastException.
    return ((String[])m_rows.get(row))[column];
  }

  public int getColumnSortingStatus(int columnIndex)
  {
    if (columnIndex != m_sortColumn)
      return SORTING_STATUS_UNSORTED;
    return m_ascending ? SORTING_STATUS_ASCENDING : SORTING_STATUS_DESCENDING;
  }

  public void sort(int columnIndex, boolean ascending)
  {
    m_sortColumn = columnIndex;
    m_ascending = ascending;
    UIXDataSource.sortRows(m_rows, columnIndex, ascending);
  }
}
