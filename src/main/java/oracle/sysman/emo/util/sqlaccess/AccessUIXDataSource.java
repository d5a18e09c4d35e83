/*
 * Holds all rows in a Vector and maps a visible row index onto it. In block mode, rows are counted
 * from the 1-based start index and at most ten are shown. In show-all mode, every row is shown
 * from index 0. Sorting reorders the shared Vector itself and records the column and direction for
 * the status getters.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;

/**
 * A table of the SQL Access Advisor pages: named columns over rows, an Object[] each, shown a
 * block at a time from a start index, or all at once, and sortable by any column.
 */
public class AccessUIXDataSource extends AbstractTwoDDataSource
{
  /** Rows in one block. */
  private static final int BLOCK_SIZE = 10;

  private String[] m_columnNames;
  /** All rows, Object[] each. */
  protected Vector m_rows;
  private int m_startIndex = 1;
  private boolean m_showAll = false;
  private int m_sortedColumn = -1;
  private boolean m_ascending;

  AccessUIXDataSource(String[] columnNames, Vector rows)
  {
    m_columnNames = columnNames;
    m_rows = rows;
  }

  /**
   * @param index the 1-based index of the first row shown
   */
  public void setStartIndex(int index)
  {
    // Values below 1 are raised to 1.
    m_startIndex = Math.max(1, index);
  }

  public int getStartIndex()
  {
    return m_startIndex;
  }

  public void setShowAll(boolean showAll)
  {
    m_showAll = showAll;
  }

  /**
   * @return the number of rows shown
   */
  public int getRowCount()
  {
    if (m_showAll)
      return m_rows.size();
    // Example: with 23 rows, start 21 shows min(10, 3) = 3 rows; start 30 gives -6, which is
    // raised to 0.
    return Math.max(0, Math.min(BLOCK_SIZE, m_rows.size() - m_startIndex + 1));
  }

  /**
   * @return the number of rows of the whole table
   */
  public int getTotalRowCount()
  {
    return m_rows.size();
  }

  public int getColumnCount()
  {
    return m_columnNames.length;
  }

  public String[] getColumnNames()
  {
    return m_columnNames;
  }

  /**
   * @param rowIndex the index among the rows shown
   */
  public Object getDataAt(int rowIndex, int columnIndex)
  {
    return getRow(rowIndex)[columnIndex];
  }

  /**
   * @param rowIndex the index among the rows shown
   */
  Object[] getRow(int rowIndex)
  {
    // Example: with start 11, shown row 0 is element 10; in show-all mode the start is ignored.
    return (Object[])m_rows.elementAt(m_showAll ? rowIndex : m_startIndex - 1 + rowIndex);
  }

  public int getColumnSortingStatus(int columnIndex)
  {
    if (columnIndex != m_sortedColumn)
      return SORTING_STATUS_UNSORTED;
    return m_ascending ? SORTING_STATUS_ASCENDING : SORTING_STATUS_DESCENDING;
  }

  /**
   * @return "ascending" or "descending" for the column the rows are sorted by, else null
   */
  public String getColumnSortingStatusString(int columnIndex)
  {
    if (columnIndex != m_sortedColumn)
      return null;
    return m_ascending ? "ascending" : "descending";
  }

  /**
   * Sorts the rows by a column, empty values last.
   */
  public void sort(final int columnIndex, boolean ascending)
  {
    Comparator order = new Comparator()
    {
      public int compare(Object a, Object b)
      {
        Comparable x = (Comparable)((Object[])a)[columnIndex];
        Comparable y = (Comparable)((Object[])b)[columnIndex];
        // In this comparator, nulls compare after every value; a descending sort reverses the
        // whole comparator, so nulls come first then.
        if (x == null || y == null)
          return x == null ? (y == null ? 0 : 1) : -1;
        return x.compareTo(y);
      }
    };
    // Collections.sort is stable, so rows with equal values keep their previous order.
    Collections.sort(m_rows, ascending ? order : Collections.reverseOrder(order));
    m_sortedColumn = columnIndex;
    m_ascending = ascending;
  }
}
