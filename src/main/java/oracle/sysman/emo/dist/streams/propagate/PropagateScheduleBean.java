/*
 * Holds one propagation schedule as read by PropagateAdminObject, and the page's edits to it.
 * Status, duration, next time and latency have setters so a form can change them before they are
 * passed to updatePropagateSchedule. Start date and time have no setters, matching that method,
 * which leaves the schedule's start unchanged.
 */
package oracle.sysman.emo.dist.streams.propagate;

import java.sql.Date;

/**
 * The schedule of a propagation, from DBA_QUEUE_SCHEDULES, as shown and
 * edited on the schedule page: durations and latency in seconds, the next
 * time as seconds or a date expression.
 */
public class PropagateScheduleBean
{
  /**
   * Holds the schedule_disabled column as read, or the status the page has set since.
   */
  private String m_currentStatus;
  private Date m_startDate;
  private String m_startTime;
  private String m_duration;
  private String m_nextTime;
  private String m_latency;

  /**
   * The parameters follow the column order of the schedule query, and the first one fills the
   * current status.
   */
  PropagateScheduleBean(String disabled, Date startDate, String startTime, String duration,
                        String nextTime, String latency)
  {
    m_currentStatus = disabled;
    m_startDate = startDate;
    m_startTime = startTime;
    m_duration = duration;
    m_nextTime = nextTime;
    m_latency = latency;
  }

  /**
   * @return Y when the schedule is disabled, else N
   */
  public String getCurrentStatus()
  {
    return m_currentStatus;
  }

  public void setCurrentStatus(String status)
  {
    m_currentStatus = status;
  }

  public Date getStartDate()
  {
    return m_startDate;
  }

  /**
   * @return the start time, HH24:MI:SS
   */
  public String getStartTime()
  {
    return m_startTime;
  }

  public String getDuration()
  {
    return m_duration;
  }

  public void setDuration(String duration)
  {
    m_duration = duration;
  }

  public String getNextTime()
  {
    return m_nextTime;
  }

  public void setNextTime(String nextTime)
  {
    m_nextTime = nextTime;
  }

  public String getLatency()
  {
    return m_latency;
  }

  public void setLatency(String latency)
  {
    m_latency = latency;
  }
}
