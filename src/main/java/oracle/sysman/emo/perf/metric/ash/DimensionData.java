/*
 * Counts samples into hash tables keyed by item, or by item plus wait event, with one int per wait
 * state, and turns a level back into rows sorted by count. Subclasses choose the key and may remap
 * or drop the wait state. Everything is computed in the constructor, and nothing changes the
 * tables afterwards.
 */
package oracle.sysman.emo.perf.metric.ash;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Sample counts of one dimension (sql, session, file), per wait state. A dimension has
 * hierarchies of two levels: level 1 counts each item (a sql, a session, a file), level 0 each
 * item and wait event. A level's data is a Vector of rows: the item's key columns, the wait
 * event (level 0 only), then the sample count as an Integer, in a Vector; the largest count
 * first.
 */
public abstract class DimensionData
{
  /** per hierarchy and level: key (List) to counts per wait state */
  private Hashtable[][] m_levels;
  /** per hierarchy: total counts per wait state */
  private int[][] m_counts;

  /**
   * @param rows the samples to count
   * @param hierarchies the number of hierarchies, whose keys getKey gives
   */
  protected DimensionData(AshRawData[] rows, int hierarchies)
  {
    m_levels = new Hashtable[hierarchies][2];
    m_counts = new int[hierarchies][AshHelper.WAIT_STATE_COUNT];
    for (int h = 0; h < hierarchies; h++)
    {
      m_levels[h][0] = new Hashtable();
      m_levels[h][1] = new Hashtable();
      for (int i = 0; i < rows.length; i++)
      {
        int state = getWaitState(rows[i]);
        // A negative state drops the sample from every level and from the totals; a state at or
        // above WAIT_STATE_COUNT would throw, so the state must lie in between.
        if (state < 0)
          continue;
        // Arrays.asList gives a List whose equals and hashCode go by its elements, so equal key
        // columns from different samples land in one Hashtable entry; the Vector keys of level 0
        // compare the same way.
        List key = Arrays.asList(getKey(rows[i], h));
        Vector eventKey = new Vector(key);
        eventKey.addElement(rows[i].getWaitEvent());
        _add(m_levels[h][1], key, state, rows[i]);
        _add(m_levels[h][0], eventKey, state, rows[i]);
        m_counts[h][state] += rows[i].getCount();
      }
    }
  }

  /**
   * @return the key columns of a sample's item in the given hierarchy
   */
  protected abstract Object[] getKey(AshRawData row, int hierarchy);

  /**
   * @return the wait state a sample is counted under, its own; negative to leave it out
   */
  protected int getWaitState(AshRawData row)
  {
    return row.getWaitStateIdx();
  }

  private static void _add(Hashtable level, List key, int state, AshRawData row)
  {
    int[] counts = (int[])level.get(key);
    if (counts == null)
    {
      counts = new int[AshHelper.WAIT_STATE_COUNT];
      level.put(key, counts);
    }
    // Both levels get the same count, so an item's level 1 count equals the sum of its level 0
    // rows.
    counts[state] += row.getCount();
  }

  /**
   * @return the rows of a level, counted over all wait states
   */
  public Vector getLevelData(int hierarchy, int level)
  {
    return _getRows(hierarchy, level, -1);
  }

  /**
   * @return the rows of a level that have samples in the wait state, with those counts
   */
  public Vector getLevelDataForWaitState(int hierarchy, int level, int waitState)
  {
    return _getRows(hierarchy, level, waitState);
  }

  private Vector _getRows(int hierarchy, int level, int waitState)
  {
    Vector rows = new Vector();
    Enumeration keys = m_levels[hierarchy][level].keys();
    while (keys.hasMoreElements())
    {
      List key = (List)keys.nextElement();
      // Example: counts 2, 0, 3 give 5 over all states (waitState -1) and 3 for state 2; for state
      // 1 they give 0, and the row is left out.
      int count = _sum((int[])m_levels[hierarchy][level].get(key), waitState);
      if (count == 0)
        continue;
      Vector row = new Vector(key);
      row.addElement(new Integer(count));
      rows.addElement(row);
    }
    // Largest count first; rows with equal counts keep the Hashtable's enumeration order, which is
    // unspecified.
    Collections.sort(rows, new Comparator() {
      public int compare(Object a, Object b)
      {
        return ((Integer)((Vector)b).lastElement()).compareTo((Integer)((Vector)a).lastElement());
      }
    });
    return rows;
  }

  private static int _sum(int[] counts, int waitState)
  {
    if (waitState >= 0)
      return counts[waitState];
    int sum = 0;
    for (int i = 0; i < counts.length; i++)
      sum += counts[i];
    return sum;
  }

  /**
   * @return the number of samples of a hierarchy
   */
  public int getCount(int hierarchy)
  {
    return _sum(m_counts[hierarchy], -1);
  }

  /**
   * @return the number of samples of a hierarchy in the wait state
   */
  public int getCount(int hierarchy, int waitState)
  {
    return m_counts[hierarchy][waitState];
  }

  /**
   * @return the sample count of the level's largest item, 0 when it has none
   */
  public int getTopCount(int hierarchy, int level)
  {
    // Builds and sorts the whole level on each call just to read the first row's count.
    Vector rows = getLevelData(hierarchy, level);
    if (rows.size() == 0)
      return 0;
    return ((Integer)((Vector)rows.elementAt(0)).lastElement()).intValue();
  }
}
