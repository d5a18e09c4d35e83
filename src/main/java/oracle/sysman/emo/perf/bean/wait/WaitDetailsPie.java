/*
 * Holds one dimension's slices, the total sample count and the largest item's count exactly as the
 * caller sets them. setData keeps the given vector itself, so later changes to it show in the pie.
 */
package oracle.sysman.emo.perf.bean.wait;

import java.util.Vector;

/**
 * A pie of the samples of one dimension: one slice per item, the largest first.
 */
public class WaitDetailsPie implements WaitDetailsPieJspBean
{
  protected WaitDetails m_waitDetails;
  private Vector m_slices = new Vector();
  private int m_sampleCount;
  private int m_topCount;

  public WaitDetailsPie(WaitDetails waitDetails)
  {
    m_waitDetails = waitDetails;
  }

  /**
   * @param slices rows of DimensionData: key columns, then the sample count
   * @param sampleCount the samples the pie stands for
   * @param topCount the count of the largest item
   */
  public void setData(Vector slices, int sampleCount, int topCount)
  {
    m_slices = slices;
    m_sampleCount = sampleCount;
    m_topCount = topCount;
  }

  /**
   * Empties the pie.
   */
  public void reset()
  {
    setData(new Vector(), 0, 0);
  }

  public Vector getSlices()
  {
    return m_slices;
  }

  public int getSampleCount()
  {
    return m_sampleCount;
  }

  public int getTopCount()
  {
    // The largest item's count as given, not computed from the slices.
    return m_topCount;
  }
}
