package oracle.sysman.emSDK.sch;

import java.util.Calendar;
import java.util.Locale;

/**
 * When a job runs: now, or later from a start date, until an end date.
 */
public class ScheduleBean
{
  private String m_scheduleTypeSB = "now";
  private Calendar m_startDate;
  private Calendar m_endDate;
  private Locale m_locale = Locale.getDefault();
  private boolean m_useLocaleDateFormat = false;
  private boolean m_showSeconds = false;

  /**
   * @return "now" or "later"
   */
  public String getScheduleTypeSB()
  {
    return m_scheduleTypeSB;
  }

  public void setScheduleTypeSB(String scheduleType)
  {
    m_scheduleTypeSB = scheduleType;
  }

  /**
   * @return a copy of the start date, or null
   */
  public Calendar getStartDate()
  {
    return m_startDate == null ? null : (Calendar)m_startDate.clone();
  }

  public void setStartDate(Calendar startDate)
  {
    m_startDate = startDate;
  }

  public Calendar getEndDate()
  {
    return m_endDate;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public void setUseLocaleDateFormat(boolean useLocaleDateFormat)
  {
    m_useLocaleDateFormat = useLocaleDateFormat;
  }

  public void setShowSeconds(boolean showSeconds)
  {
    m_showSeconds = showSeconds;
  }
}
