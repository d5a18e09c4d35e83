/*
 * Converts a schedule form into the Schedule that the job system reads.
 */
package oracle.sysman.emSDK.sch;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The schedule a schedule form (ScheduleBean) describes.
 */
public class ScheduleData
{
  private ScheduleBean m_bean;

  public ScheduleData(ScheduleBean bean)
  {
    m_bean = bean;
  }

  /**
   * @return a schedule starting at the form's start date for "later", else at once
   */
  public Schedule getSchedule()
  {
    // Any type other than later, or later with no start date, yields a null start, which means run
    // at once.
    Calendar start = "later".equals(m_bean.getScheduleTypeSB()) ? m_bean.getStartDate() : null;
    return new Schedule(start == null ? null : new Timestamp(start.getTimeInMillis()));
  }
}
