package oracle.sysman.emo.perf.bean.wait;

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
    m_rows = new Vector();
    for (int i = 0; i < rows.size(); i++)
    {
      Vector row = new Vector((Vector)rows.elementAt(i));
      int count = ((Integer)row.lastElement()).intValue();
      row.addElement(new Double(sampleCount == 0 ? 0 : count * 100.0 / sampleCount));
      m_rows.addElement(row);
    }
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
