/*
 * Holds an immutable start time for a job; a null timestamp means the job starts as soon as it is
 * submitted.
 */
package oracle.sysman.emSDK.sch;

import java.sql.Timestamp;

/**
 * When the job system starts a job: at its start time, or at once when there is none.
 */
public class Schedule
{
  private Timestamp m_startTime;

  public Schedule(Timestamp startTime)
  {
    m_startTime = startTime;
  }

  /**
   * @return the start time, or null for at once
   */
  public Timestamp getStartTime()
  {
    return m_startTime;
  }
}
