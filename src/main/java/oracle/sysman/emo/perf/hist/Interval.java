/*
 * Immutable pair of timestamps with inclusive containment tests, whole-interval comparisons and a
 * URL encoding of both ends in milliseconds.
 */
package oracle.sysman.emo.perf.hist;

import java.sql.Timestamp;

/**
 * A time interval of historical performance data, from a start to an end timestamp.
 */
public class Interval
{
  private Timestamp m_startTime;
  private Timestamp m_endTime;

  public Interval(Timestamp startTime, Timestamp endTime)
  {
    m_startTime = startTime;
    m_endTime = endTime;
  }

  public Timestamp getStartTime()
  {
    return m_startTime;
  }

  public Timestamp getEndTime()
  {
    return m_endTime;
  }

  /**
   * True if t lies within the interval, both ends included.
   */
  public boolean includes(Timestamp t)
  {
    // Both ends must be set and t must not be null, or Timestamp's before and after throw
    // NullPointerException.
    return !t.before(m_startTime) && !t.after(m_endTime);
  }

  /**
   * True if the whole interval lies before t.
   */
  public boolean before(Timestamp t)
  {
    // Only the end is compared, so an interval ending exactly at t is not before it.
    return m_endTime.before(t);
  }

  /**
   * True if the whole interval lies after t.
   */
  public boolean after(Timestamp t)
  {
    return m_startTime.after(t);
  }

  /**
   * Returns the query parameters that carry this interval in a page link, to be appended to a URL
   * that already has a query: "&startLong=<ms>&endLong=<ms>", the names that
   * BaseController.getIntervalFromRequest reads back. An interval missing either end gives "".
   */
  public String getParametersForLink()
  {
    if (m_startTime == null || m_endTime == null)
      return "";
    // Example: a start at 1000 ms and an end at 5000 ms give "&startLong=1000&endLong=5000".
    return new StringBuffer().append("&startLong=").append(m_startTime.getTime())
      .append("&endLong=").append(m_endTime.getTime()).toString();
  }
}
