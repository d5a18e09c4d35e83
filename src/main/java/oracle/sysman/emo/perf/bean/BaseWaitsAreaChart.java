package oracle.sysman.emo.perf.bean;

import java.util.Locale;

/**
 * The area chart of a database's waits over time, with a slider that picks
 * the detail interval. Times are in milliseconds.
 */
public class BaseWaitsAreaChart
{
  private Locale m_locale;
  private long[][] m_times = new long[0][];
  private Object m_sliderLeft;
  private Object m_sliderRight;

  public BaseWaitsAreaChart(Locale locale)
  {
    m_locale = locale;
  }

  /**
   * @param times the point times of each curve
   */
  public void setTimes(long[][] times)
  {
    m_times = times;
  }

  public int getPointCount(int curve)
  {
    return curve < m_times.length ? m_times[curve].length : 0;
  }

  public long getBeginTime()
  {
    return getPointCount(0) == 0 ? 0 : m_times[0][0];
  }

  public long getEndTime()
  {
    return getPointCount(0) == 0 ? 0 : m_times[0][m_times[0].length - 1];
  }

  /**
   * @return the slider's start time as a Long, or null when not set
   */
  public Object getSliderLeft()
  {
    return m_sliderLeft;
  }

  public Object getSliderRight()
  {
    return m_sliderRight;
  }

  public void setSliderStartTime(Long time)
  {
    m_sliderLeft = time;
  }

  public void setSliderEndTime(Long time)
  {
    m_sliderRight = time;
  }
}
