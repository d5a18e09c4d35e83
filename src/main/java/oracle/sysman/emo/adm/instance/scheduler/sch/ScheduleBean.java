/*
 * Holds a job's start choice and start date, and bindData fills the date from the posted form.
 * Job.getStart reads the date only when the type is "later". Until a date is bound, the start date
 * is the moment the bean was created.
 */
package oracle.sysman.emo.adm.instance.scheduler.sch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * When a scheduler job starts: now ("now") or from a start date ("later"), as the schedule form
 * posts it.
 */
public class ScheduleBean
{
  private String m_scheduleTypeSB = "now";
  private Calendar m_startDate = Calendar.getInstance();
  private Locale m_locale = Locale.getDefault();

  public String getScheduleTypeSB()
  {
    return m_scheduleTypeSB;
  }

  public void setScheduleTypeSB(String type)
  {
    m_scheduleTypeSB = type;
  }

  public Calendar getStartDate()
  {
    return m_startDate;
  }

  public Locale getLocale()
  {
    return m_locale;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  /**
   * Reads the start date from the form's startDate (yyyy-MM-dd) and startTime (HH:mm, midnight
   * when absent) parameters; a date that does not parse leaves the start date as it was.
   */
  public void bindData(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String date = request.getParameter("startDate");
    if (date == null || date.trim().length() == 0)
      return;
    String time = request.getParameter("startTime");
    // The date and time are joined and parsed as one text; a blank time becomes 00:00, and lenient
    // off makes a month of 13 or a minute of 75 fail instead of rolling over.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    format.setLenient(false);
    try
    {
      // The parsed instant uses the server's default time zone and locale, not m_locale.
      Calendar start = Calendar.getInstance();
      start.setTime(format.parse(date.trim() + " " +
                                 (time == null || time.trim().length() == 0 ? "00:00" : time.trim())));
      m_startDate = start;
    }
    catch (ParseException e)
    {
    }
  }
}
