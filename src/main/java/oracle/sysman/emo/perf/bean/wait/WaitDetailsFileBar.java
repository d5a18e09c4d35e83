/*
 * A data-file bar that adds, to a pie's slices, sample count and top count, the seconds the
 * samples stand for, which the page reads through getTime.
 */
package oracle.sysman.emo.perf.bean.wait;

import java.util.Vector;

/**
 * The bar of the samples by data file, with the time they stand for.
 */
public class WaitDetailsFileBar extends WaitDetailsPie implements WaitDetailsFileBarJspBean
{
  private int m_time;

  public WaitDetailsFileBar(WaitDetails waitDetails)
  {
    super(waitDetails);
  }

  public void setWaitDetails(WaitDetails waitDetails)
  {
    // Points the inherited field at another details bean.
    m_waitDetails = waitDetails;
  }

  /**
   * @param bars rows of FileData: file#, then the sample count
   * @param sampleCount the samples the bar stands for
   * @param time the seconds the samples stand for
   * @param topCount the count of the largest file
   */
  public void setData(Vector bars, int sampleCount, int time, int topCount)
  {
    setData(bars, sampleCount, topCount);
    m_time = time;
  }

  public void reset()
  {
    // Clears the time as well, which the inherited reset would leave as it was.
    setData(new Vector(), 0, 0, 0);
  }

  public int getTime()
  {
    return m_time;
  }
}
