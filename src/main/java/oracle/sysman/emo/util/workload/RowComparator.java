/*
 * Compares two table rows by one column for Collections.sort; null cells sort first when ascending
 * and last when descending, because the sign flip applies to them too.
 */
package oracle.sysman.emo.util.workload;

import java.util.Comparator;

/**
 * Orders the rows (Object[]) of a workload table by one column: numbers, strings and times in
 * their natural order, empty cells first.
 */
public class RowComparator implements Comparator
{
  private int m_column;
  private boolean m_ascending;

  /**
   * @param column the column to order by, from 0
   * @param ascending true for ascending order
   */
  public RowComparator(int column, boolean ascending)
  {
    m_column = column;
    m_ascending = ascending;
  }

  public int compare(Object row1, Object row2)
  {
    Object value1 = ((Object[])row1)[m_column];
    Object value2 = ((Object[])row2)[m_column];
    // All cells of one column must hold the same Comparable type, or compareTo throws
    // ClassCastException.
    int result;
    if (value1 == null)
      result = (value2 == null) ? 0 : -1;
    else if (value2 == null)
      result = 1;
    else
      result = ((Comparable)value1).compareTo(value2);
    // Negation reverses the order; for example, 3 against 5 gives a negative result, which becomes
    // positive for descending order.
    return m_ascending ? result : -result;
  }
}
