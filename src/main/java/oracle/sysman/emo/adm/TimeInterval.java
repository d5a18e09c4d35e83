/*
 * Keeps each end of the interval both as date and time texts and as a timestamp, and keeps the two
 * in step. Each setter stores its text and rebuilds that end's timestamp from the current date and
 * time texts. If the time is set first, that end stays null until its date arrives, so both orders
 * give the full result. getInterval and getParametersForLink wrap the current timestamps in an
 * Interval.
 */
package oracle.sysman.emo.adm;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

import oracle.sysman.emo.perf.hist.Interval;

/**
 * The time interval a historical page shows. Its ends are set either as timestamps or as date and
 * time texts in the locale's short date and short time formats, as the page's calendar fields
 * hold them.
 */
public class TimeInterval
{
  private Locale    m_locale;
  private String    m_startDate;
  private String    m_startTime;
  private String    m_endDate;
  private String    m_endTime;
  private Timestamp m_start;
  private Timestamp m_end;

  public TimeInterval(Locale locale)
  {
    m_locale = locale;
  }

  public TimeInterval(Locale locale, Timestamp start, Timestamp end)
  {
    this(locale);
    // The texts use the same short formats that toTimestamp parses, so they round-trip to the
    // minute; the seconds of the given timestamps survive in m_start and m_end only until a setter
    // rebuilds that end.
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
    m_startDate = df.format(start);
    m_startTime = tf.format(start);
    m_endDate = df.format(end);
    m_endTime = tf.format(end);
    m_start = start;
    m_end = end;
  }

  public void setStartDate(String startDate)
  {
    m_startDate = startDate;
    m_start = toTimestamp(m_startDate, m_startTime);
  }

  public void setStartTime(String startTime)
  {
    m_startTime = startTime;
    m_start = toTimestamp(m_startDate, m_startTime);
  }

  public void setEndDate(String endDate)
  {
    m_endDate = endDate;
    m_end = toTimestamp(m_endDate, m_endTime);
  }

  public void setEndTime(String endTime)
  {
    m_endTime = endTime;
    m_end = toTimestamp(m_endDate, m_endTime);
  }

  /**
   * Returns the interval; an end whose date or time text does not parse is null.
   */
  public Interval getInterval()
  {
    return new Interval(m_start, m_end);
  }

  /**
   * The same link parameters as getInterval().getParametersForLink().
   */
  public String getParametersForLink()
  {
    return getInterval().getParametersForLink();
  }

  /**
   * Combines a short date text and a short time text; a missing time means midnight.
   */
  private Timestamp toTimestamp(String date, String time)
  {
    if (date == null)
      return null;
    try
    {
      // setTime replaces the calendar's current moment with the parsed date at midnight in the
      // default time zone.
      Calendar cal = Calendar.getInstance(m_locale);
      cal.setTime(DateFormat.getDateInstance(DateFormat.SHORT, m_locale).parse(date));
      if (time != null)
      {
        Calendar tc = Calendar.getInstance(m_locale);
        // Only hour and minute are copied from the parsed time, so 2:30 PM on a date gives that
        // day at 14:30:00.000.
        tc.setTime(DateFormat.getTimeInstance(DateFormat.SHORT, m_locale).parse(time));
        cal.set(Calendar.HOUR_OF_DAY, tc.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, tc.get(Calendar.MINUTE));
      }
      return new Timestamp(cal.getTimeInMillis());
    }
    catch (ParseException e)
    {
      // Either text failing to parse makes the whole end null, even when the date alone was valid.
      return null;
    }
  }
}
