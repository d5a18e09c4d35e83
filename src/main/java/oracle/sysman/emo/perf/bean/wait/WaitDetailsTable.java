/*
 * Turns DimensionData rows into table rows that end with a count and a percentage. Each row is
 * copied, cut down by rollUp to the key columns the table groups by, and rows whose keys are then
 * equal are merged by summing their counts. The rows are sorted by percentage, largest first.
 */
package oracle.sysman.emo.perf.bean.wait;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A table of the samples of one dimension, with each row's share of the samples in percent.
 */
public class WaitDetailsTable implements WaitDetailsTableJspBean
{
  protected WaitDetails m_waitDetails;
  private Vector m_rows = new Vector();

  public WaitDetailsTable(WaitDetails waitDetails)
  {
    m_waitDetails = waitDetails;
  }

  /**
   * @param rows rows of DimensionData: key columns, then the sample count
   * @param sampleCount the samples the percentages are taken of
   */
  public void setData(Vector rows, int sampleCount)
  {
    // the sample counts of each rolled-up row, in the order the rows first come
    LinkedHashMap counts = new LinkedHashMap();
    for (int i = 0; i < rows.size(); i++)
    {
      // Copies before rollUp so that subclasses removing columns leave the caller's rows intact;
      // Vector's content equality makes equal keys one map entry.
      Vector row = rollUp(new Vector((Vector)rows.elementAt(i)));
      Integer count = (Integer)row.remove(row.size() - 1);
      Integer sum = (Integer)counts.get(row);
      counts.put(row, sum == null ? count : new Integer(sum.intValue() + count.intValue()));
    }
    m_rows = new Vector();
    for (Iterator it = counts.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)it.next();
      Vector row = new Vector((Vector)entry.getKey());
      int count = ((Integer)entry.getValue()).intValue();
      row.addElement(new Integer(count));
      // Example: 3 of 12 samples gives 25.0, and a sampleCount of 0 gives 0 for every row.
      row.addElement(new Double(sampleCount == 0 ? 0 : count * 100.0 / sampleCount));
      m_rows.addElement(row);
    }
    Collections.sort(m_rows, new Comparator() {
      public int compare(Object a, Object b)
      {
        // Compares b before a for descending percentage; Collections.sort is stable, so ties keep
        // the order the rows were first seen in.
        return ((Double)((Vector)b).lastElement()).compareTo((Double)((Vector)a).lastElement());
      }
    });
  }

  /**
   * @param row a row of DimensionData: key columns (service, module and action for the service,
   *        module and action tables), the wait event at level 0, then the sample count
   * @return the row with the key columns the table rolls up to; all of them here
   */
  protected Vector rollUp(Vector row)
  {
    return row;
  }

  /**
   * Empties the table.
   */
  public void reset()
  {
    m_rows = new Vector();
  }

  public Vector getRows()
  {
    return m_rows;
  }
}
