/*
 * Backs a scheduling form. It records whether a job runs now or later, its start and end dates and
 * display choices, and it can carry a repository connection. ScheduleData reads the type and start
 * date to build a Schedule. The longer init overload delegates to the shorter one, which keeps
 * only the type, the dates and the date-format flag.
 */
package oracle.sysman.emSDK.sch;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;

import oracle.jdbc.OracleConnection;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * When a job runs: now, or later from a start date, until an end date.
 */
public class ScheduleBean
{
  /**
   * Defaults to now, so a bean that is never initialised yields a start-at-once schedule.
   */
  private String m_scheduleTypeSB = "now";
  private Calendar m_startDate;
  private Calendar m_endDate;
  private Locale m_locale = Locale.getDefault();
  private boolean m_useLocaleDateFormat = false;
  private boolean m_showSeconds = false;
  private OracleConnection m_conn = null;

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
    // The Calendar is cloned so that callers cannot move the stored start date by changing the one
    // they receive.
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

  /**
   * Sets the repository connection the schedule is kept with.
   * @throws SQLException when the connection is closed
   */
  public void setConnection(OracleConnection conn) throws SQLException
  {
    // A null connection passes this check and clears the stored one; only a closed non-null
    // connection is refused.
    if (conn != null && conn.isClosed())
      throw new SQLException("The repository connection is closed");
    m_conn = conn;
  }

  /**
   * Sets the session's connection the schedule is kept with; the session keeps it open.
   */
  public void setConnection(EMConnection conn)
  {
    // Stores the connection without the closed check that the other overload makes.
    m_conn = conn;
  }

  public OracleConnection getConnection()
  {
    return m_conn;
  }

  /**
   * Sets up the schedule, as init without the time zone does.
   * @param timeZone the index of the schedule's time zone; -1, the database's own, is the only
   *                 one offered
   */
  public void init(String scheduleType, String repeatType, String endType, int timeZone,
                   Calendar startDate, Calendar endDate, int frequency, int repeatCount,
                   boolean useLocaleDateFormat)
  {
    // The time zone argument is dropped here; every other argument passes through unchanged.
    init(scheduleType, repeatType, endType, startDate, endDate, frequency, repeatCount,
         useLocaleDateFormat);
  }

  /**
   * Sets up the schedule.
   * @param scheduleType "now" or "later"
   * @param repeatType how often the job repeats; only "oneTimeOnly" is offered
   * @param endType when repeating ends; "indefinite" for no end date
   * @param startDate the start date for "later", or null
   * @param endDate the end date, or null
   * @param frequency the repeat interval, 0 for none
   * @param repeatCount the number of repeats, 0 for none
   * @param useLocaleDateFormat whether dates show in the user's locale's format
   */
  public void init(String scheduleType, String repeatType, String endType, Calendar startDate,
                   Calendar endDate, int frequency, int repeatCount, boolean useLocaleDateFormat)
  {
    m_scheduleTypeSB = scheduleType;
    // The start Calendar is stored as given, not copied.
    m_startDate = startDate;
    // An indefinite end type discards any end date given, so getEndDate then returns null.
    m_endDate = "indefinite".equals(endType) ? null : endDate;
    m_useLocaleDateFormat = useLocaleDateFormat;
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
