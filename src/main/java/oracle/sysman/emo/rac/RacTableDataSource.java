/*
 * Holds rows as Object[] arrays in its own list and serves them to the table UI by index, one
 * block of BLOCK_SIZE at a time. The sort column and direction persist across setObjects, so every
 * row replacement comes back sorted the same way. Subclasses override setObjects to filter, and
 * the constructor already runs through that override.
 */
package oracle.sysman.emo.rac;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.data.TableUIDataSource;

/**
 * A table of the RAC pages: a list of rows (each an Object[]), shown one block at a time and
 * sortable by any column. The rows handed in are copied, so sorting never reorders the caller's
 * list; new rows keep the current sort.
 */
public class RacTableDataSource extends AbstractTwoDDataSource implements TableUIDataSource
{
  /**
   * Number of rows in a block of data
   */
  public static final int BLOCK_SIZE = 10;

  private List     m_rows;
  private String[] m_columnNames = null;
  /**
   * -1 means the table was never sorted; every column then reports itself as unsorted.
   */
  private int      m_sortColumn = -1;
  private boolean  m_ascending = true;
  private int      m_firstVisibleRow = 0;
  /**
   * Kept as the string the page passes, "no" by default.
   */
  private String   m_showAll = "no";
  private String   m_contextPath = null;

  /**
   * @param rows the rows, each an Object[]; null means no rows
   */
  public RacTableDataSource(List rows)
  {
    // m_sortColumn is still -1 here because field initializers have run, so no sort happens during
    // construction.
    setObjects(rows);
  }

  /**
   * @param rows        the rows, each an Object[]; null means no rows
   * @param columnNames the column headers
   */
  public RacTableDataSource(List rows, String[] columnNames)
  {
    this(rows);
    // Headers are set after the rows because this(rows) has to come first.
    m_columnNames = columnNames;
  }

  /**
   * Replaces the rows, sorted as the table was sorted before.
   */
  public void setObjects(List rows)
  {
    // A null list becomes an empty one, so later calls never meet a null m_rows.
    m_rows = (rows == null) ? new ArrayList() : new ArrayList(rows);
    // Example: after sort(2, false), newly set rows arrive sorted by column 2 descending.
    if (m_sortColumn >= 0)
      sort(m_sortColumn, m_ascending);
  }

  public void setColumnNames(String[] columnNames)
  {
    m_columnNames = columnNames;
  }

  public String[] getColumnNames()
  {
    // Falls back to the parent's headers when none were given.
    return (m_columnNames != null) ? m_columnNames : super.getColumnNames();
  }

  public void setContextPath(String contextPath)
  {
    m_contextPath = contextPath;
  }

  public int getRowCount()
  {
    return m_rows.size();
  }

  /**
   * The number of headers when they are set, otherwise the width of the first row.
   */
  public int getColumnCount()
  {
    if (m_columnNames != null)
      return m_columnNames.length;
    // Example: without headers and with a first row of 4 cells, the count is 4 whatever the widths
    // of the later rows.
    return m_rows.isEmpty() ? 0 : ((Object[])m_rows.get(0)).length;
  }

  /**
   * @param rowIndex    the row, counted from the first row of the table (not of the block)
   * @param columnIndex the column, starting at 0
   */
  public Object getDataAt(int rowIndex, int columnIndex)
  {
    Object[] row = (Object[])m_rows.get(rowIndex);
    // A row shorter than the column yields null instead of throwing; a row index out of range
    // still throws.
    return (columnIndex < row.length) ? row[columnIndex] : null;
  }

  public int getColumnType(int columnIndex)
  {
    // The first non-null value decides the type: Number, then Date, else string. Example: null, 5,
    // "a" gives number. A column of nulls counts as string.
    for (int i = 0; i < m_rows.size(); i++)
    {
      Object value = getDataAt(i, columnIndex);
      if (value instanceof Number)
        return COLUMN_TYPE_NUMBER;
      if (value instanceof java.util.Date)
        return COLUMN_TYPE_DATE;
      if (value != null)
        break;
    }
    return COLUMN_TYPE_STRING;
  }

  /**
   * Every column can be sorted; the last sorted column reports its order.
   */
  public int getColumnSortingStatus(int columnIndex)
  {
    if (columnIndex != m_sortColumn)
      return SORTING_STATUS_UNSORTED;
    return m_ascending ? SORTING_STATUS_ASCENDING : SORTING_STATUS_DESCENDING;
  }

  /**
   * Sorts the rows by a column: numbers and dates by value, text in the order of the locale. Empty
   * cells come first in ascending order.
   */
  public void sort(final int columnIndex, boolean ascending)
  {
    m_sortColumn = columnIndex;
    m_ascending = ascending;

    // The collator comes from the data source's locale and is fetched anew on each sort.
    final Collator collator = Collator.getInstance(getLocale());
    Comparator order = new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        Object[] r1 = (Object[])o1;
        Object[] r2 = (Object[])o2;
        Object v1 = (columnIndex < r1.length) ? r1[columnIndex] : null;
        Object v2 = (columnIndex < r2.length) ? r2[columnIndex] : null;
        // Example: v1 null and v2 "x" give 0 - 1 = -1, so the empty cell comes first ascending;
        // two nulls tie.
        if (v1 == null || v2 == null)
          return (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
        // Integer, Long and Double values compare with each other through their double values.
        if (v1 instanceof Number && v2 instanceof Number)
          return Double.compare(((Number)v1).doubleValue(), ((Number)v2).doubleValue());
        // Any string, or a value that is not Comparable, sends both values through the collator as
        // text.
        if (v1 instanceof String || v2 instanceof String || !(v1 instanceof Comparable))
          return collator.compare(v1.toString(), v2.toString());
        return ((Comparable)v1).compareTo(v2);
      }
    };
    // Descending order reverses the comparator, so empty cells go last. Collections.sort is
    // stable, so tied rows keep their previous order.
    Collections.sort(m_rows, ascending ? order : Collections.reverseOrder(order));
  }

  public int getIndexOfFirstVisibleRow()
  {
    return m_firstVisibleRow;
  }

  /**
   * @param index the first row to show; a negative index shows the first row
   */
  public void setIndexOfFirstVisibleRow(int index)
  {
    // Only the lower bound is enforced; an index past the last row is stored as given.
    m_firstVisibleRow = Math.max(index, 0);
  }

  public void setShowAll(String showAll)
  {
    m_showAll = showAll;
  }

  public String getShowAll()
  {
    return m_showAll;
  }

  public int getBlockSize()
  {
    return BLOCK_SIZE;
  }
}
