/*
 * Keeps a table's rows in m_rows, which subclasses fill, along with the paging, sorting and
 * selection state the table view needs. sort reorders m_rows in place and records the column and
 * direction. Row indices seen by getDataAt afterwards are therefore in sorted order, and
 * getColumnSortingStatusString can report the active column. sortRows is static so other lists of
 * Object[] rows can be sorted the same way.
 */
package oracle.sysman.emo.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * A table shown a range of rows at a time, which the user pages through,
 * sorts by a column and selects rows of. Subclasses fill <code>m_rows</code>
 * with one <code>Object[]</code> per row.
 */
public abstract class UIXDataSource
{
  /** the rows, each an Object[] of column values */
  protected Vector m_rows = new Vector();
  /**
   * Counted from 1. setStartIndex stores any value without checking it against the row count.
   */
  private int m_startIndex = 1;
  /**
   * -1 means no sort has run yet, so every column reports null.
   */
  private int m_sortColumn = -1;
  private boolean m_ascending = true;
  private int[] m_selected = new int[0];
  private Vector m_selectedItems = new Vector();

  public int getRowCount()
  {
    return m_rows.size();
  }

  /**
   * @return the number of columns of the first row, 0 for no rows
   */
  public int getColumnCount()
  {
    return m_rows.isEmpty() ? 0 : ((Object[])m_rows.elementAt(0)).length;
  }

  public Object getDataAt(int row, int column)
  {
    // Out-of-range rows give null rather than an exception, as do columns past the end of a
    // shorter row.
    if (row < 0 || row >= m_rows.size())
      return null;
    Object[] values = (Object[])m_rows.elementAt(row);
    return column < values.length ? values[column] : null;
  }

  /**
   * @return the first row shown, counted from 1
   */
  public int getStartIndex()
  {
    return m_startIndex;
  }

  public void setStartIndex(int startIndex)
  {
    m_startIndex = startIndex;
  }

  /**
   * @return "ascending" or "descending" for the sorted column, else null
   */
  public String getColumnSortingStatusString(int column)
  {
    if (column != m_sortColumn)
      return null;
    return m_ascending ? "ascending" : "descending";
  }

  /**
   * Sorts the rows by a column; nulls come first.
   */
  public void sort(int column, boolean ascending)
  {
    m_sortColumn = column;
    m_ascending = ascending;
    // Sorting changes the order of m_rows itself, so the page start index now points into the
    // sorted order.
    sortRows(m_rows, column, ascending);
  }

  /**
   * Sorts rows, an Object[] each, by a column; nulls come first.
   */
  public static void sortRows(List rows, final int column, boolean ascending)
  {
    Comparator cmp = new Comparator()
    {
      public int compare(Object a, Object b)
      {
        Object x = ((Object[])a)[column];
        Object y = ((Object[])b)[column];
        // In ascending order a null sorts before any value and two nulls are equal. The reversed
        // comparator used for descending order therefore puts nulls last.
        if (x == null || y == null)
          return x == null ? (y == null ? 0 : -1) : 1;
        // Values of the same Comparable class compare naturally; mixed classes compare by their
        // text. Example: Integers 9 and 10 order as 9, 10, while Integer 10 against String 9
        // compares "10" with "9" as text and comes first.
        if (x instanceof Comparable && x.getClass() == y.getClass())
          return ((Comparable)x).compareTo(y);
        return x.toString().compareTo(y.toString());
      }
    };
    // Collections.sort is stable, so rows with equal keys keep their previous relative order.
    Collections.sort(rows, ascending ? cmp : Collections.reverseOrder(cmp));
  }

  public void setSelected(int[] selected)
  {
    m_selected = selected;
  }

  public void setSelectedItems(Vector items)
  {
    m_selectedItems = items;
  }
}
