/*
 * Reads each row's cell at one column index; the direction can be flipped between sorts through
 * setAscending.
 */
package oracle.sysman.emo.util.stats;

import java.util.Comparator;

/**
 * Orders the rows of a StatsUID table (arrays of StatsUIDCell) by the values of one column,
 * ascending or descending; rows without a value come first when ascending.
 */
public class StatsUIDComparatorBase implements Comparator
{
  private int m_column;
  private boolean m_ascending = true;

  /**
   * @param column the column whose values order the rows; they must be Comparable to each other
   */
  public StatsUIDComparatorBase(int column)
  {
    m_column = column;
  }

  public void setAscending(boolean ascending)
  {
    m_ascending = ascending;
  }

  public int compare(Object row1, Object row2)
  {
    // Only the first value is cast to Comparable; the second is passed as is to compareTo, which
    // may throw ClassCastException on mixed types.
    Comparable v1 = (Comparable) ((StatsUIDCell[]) row1)[m_column].data;
    Object v2 = ((StatsUIDCell[]) row2)[m_column].data;
    // Example: null against 5 gives -1, so the empty row sorts first; descending negates this to
    // 1, and empty rows then sort last.
    int result = v1 == null ? (v2 == null ? 0 : -1) : (v2 == null ? 1 : v1.compareTo(v2));
    return m_ascending ? result : -result;
  }
}
