package oracle.sysman.emo.perf.bean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.sysman.db.rsc.inst.DBMsg;
import oracle.sysman.db.rsc.inst.SQLMsg;
import oracle.sysman.emSDK.chart.EmChartTimebandDataSource;
import oracle.sysman.emSDK.chart.EmChartTimebandItem;
import oracle.sysman.emSDK.chart.SimpleChartDataSource;
import oracle.sysman.emo.adm.DBHistoricalObject;
import oracle.sysman.emo.adm.TimeInterval;
import oracle.sysman.emo.perf.hist.HistoricalDataService;
import oracle.sysman.emo.perf.hist.Interval;
import oracle.sysman.emo.perf.hist.IntervalDataSeries;
import oracle.sysman.emo.perf.hist.InvalidIntervalException;
import oracle.sysman.emo.perf.hist.NoSuchInstanceException;
import oracle.sysman.emo.perf.hist.TimestampAndSnapIDSet;
import oracle.sysman.emo.perf.metric.rt.WaitsList;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 *  <p>This class is a base class for performance hub waits page bean.</p>
 *
 *  <p>Common business logic for the waits page is put here
 *     to set up all the waits chart related data. It primarily uses EMO APIs
 *     to set up the data structure.</p>
 *
 *  <p>doGetData() is an API call to set up all the data structure. User can
 *     override this to supply additional data structure.
 */
public class BaseWaitsBean extends DBHistoricalObject 
{
  //
  // private member variables
  //

  protected BaseWaitsAreaChart    m_waitsChart = new BaseWaitsAreaChart(getLocale());   // serves both the small and big charts
                                                                                        // on the main page

  // readonly data interested by the page or the jsp on the page

  protected SnapshotInfo[]        m_snapshots = null;

  protected Date                  m_firstSnapshotTime = null;
  protected Date                  m_secondSnapshotTime = null;
  protected Date                  m_lastSnapshotTime = null;

  protected SnapshotInfo[]        m_snapshotIcons = null;


  protected SimpleChartDataSource m_chartDataSource = null;

  protected int                   m_defaultTimeUnit = Calendar.HOUR_OF_DAY;
  protected int                   m_defaultTimeAmount = 24;

  protected Date                  m_beginDate = null;
  protected Date                  m_endDate = null;
  
  protected double                m_actualMaxValue = -1;

  protected int m_cpuCount = 1;

  /**
   * MAX_ICON_COUNT refers to the maximum number of icons
   * that can fit into each graph.
   */
  public final static int MAX_ICON_COUNT = 48;
  
  /**
   * MIN_ICON_COUNT refers to the minimum number of icons
   * that must be contained in a snapshot interval.
   */
  public final static int MIN_ICON_COUNT = 3;

  private HashMap       m_waitIndexHash;

  /**
   * Slots of the series array passed to setupWaitsChart: CPU, user I/O and other.
   */
  private static int IDS_CPU = 0;
  private static int IDS_USER_IO = 1;
  private static int IDS_OTHER = 2;

  /**
   * 86,400,000 ms, which still fits in int.
   */
  private static long MILLI_1_DAY = 24*3600*1000;

  /**
   * direction flags passed to zoom()
   */
  protected static boolean ZOOM_IN = true;
  protected static boolean ZOOM_OUT = false;

  private String m_scrollInfoMsg = null;

  private static final long WEEK_IN_MILLI_SECS = 7 * MILLI_1_DAY;

  private boolean m_bSkipNoActiPeriod = false;
  
  public static String SCROLL_LEFT = "1";
  public static String SCROLL_RIGHT = "2";
  public static String ICON_SNAPSHOT = "snapshot.gif";

  private static Category     s_log = Category.getInstance("em.db.inst");


  /** set the default time range for the waits page
   *
   *  @param unit the unit of calendar time refer to java.util.Calendar definition
   *  @param amount the amount of calendar time as per the unit specified
   *
   */
  public void setDefaultTimeRange(int unit,
                                  int amount)
  {
    m_defaultTimeUnit = unit;
    m_defaultTimeAmount = amount;
  }


  /**
   *  get default time units to display on the chart
   *
   *  @return default time units with which to display
   */
  public int getDefaultTimeUnit()
  {
    return m_defaultTimeUnit;
  }


  /**
   *  get default time units amount to display on the chart
   *
   *  @return default time units amount with which to display
   */
  public int getDefaultTimeAmount()
  {
    return m_defaultTimeAmount;
  }

  /** Set a default time interval from the user input timestamps, widened to
   *  the snapshots just before and after it
   *
   *  @param startTimestamp the user input start timestamp
   *  @param endTimestamp  the user input end timestamp
   */

  public void initDefaultTimeInterval(long startTimestamp, long endTimestamp) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    Date startDate = new Date(startTimestamp);
    Date endDate = new Date(endTimestamp);
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());

    TimeInterval timeInterval = new TimeInterval(getLocale());

    timeInterval.setStartDate(df.format(startDate));
    timeInterval.setStartTime(tf.format(startDate));

    timeInterval.setEndDate(df.format(endDate));
    timeInterval.setEndTime(tf.format(endDate));

    Timestamp prevSnapshot = m_oraInstance.getPrevSnapshotTimestamp(timeInterval.getInterval());
    Timestamp nextSnapshot = m_oraInstance.getNextSnapshotTimestamp(timeInterval.getInterval());

    // Widens each end to one minute past the nearest snapshot outside the input range. Unlike the
    // other initializers, this does not pass through adjustTimeInterval.
    if (prevSnapshot != null)
    {
      Date t = roll(prevSnapshot,  Calendar.MINUTE, -1);
      timeInterval.setStartDate(df.format(t));
      timeInterval.setStartTime(tf.format(t));
    }

    if (nextSnapshot != null)
    {
      Date t = roll(nextSnapshot, Calendar.MINUTE, 1);
      timeInterval.setEndDate(df.format(t));
      timeInterval.setEndTime(tf.format(t));
    }

    setTimeInterval(timeInterval);
  }


  /** initialize time interval for calendar, ending at the current time
   *
   */
  public void initDefaultTimeInterval() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    Calendar now = Calendar.getInstance(getLocale());
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());

    // Only this initializer formats in the instance's time zone. The others use the default zone
    // of the DateFormat.
    df.setTimeZone(getInstance().getInstanceTimeZone());
    tf.setTimeZone(getInstance().getInstanceTimeZone());

    TimeInterval timeInterval = new TimeInterval(getLocale());

    timeInterval.setEndDate(df.format(now.getTime()));
    timeInterval.setEndTime(tf.format(now.getTime()));

    // one default time range before now

    Date t = roll(now.getTime(),
                  m_defaultTimeUnit,
                  -1 * m_defaultTimeAmount);

    timeInterval.setStartDate(df.format(t));
    timeInterval.setStartTime(tf.format(t));

    // adjust

    timeInterval = adjustTimeInterval(timeInterval);

    // set to bean

    setTimeInterval(timeInterval);
  }


  protected Date getFirstSnapshotTime() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    // The three snapshot times are loaded together on first use and then kept. With fewer than two
    // snapshots nothing is cached, so every call queries again and returns null.
    if (m_firstSnapshotTime == null || m_lastSnapshotTime == null)
    {
      Timestamp[] allTimestamps = m_oraInstance.getSnapshotTimestamps();

      if (allTimestamps.length < 2) // we need a minimum of 2 snapshots for delta computations
        return null;

      m_firstSnapshotTime = allTimestamps[0];
      m_secondSnapshotTime = allTimestamps[1];
      m_lastSnapshotTime = allTimestamps[allTimestamps.length-1];
    }

    return m_firstSnapshotTime;
  }


  protected Date getSecondSnapshotTime() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    if (m_firstSnapshotTime == null || m_lastSnapshotTime == null)
    {
      Timestamp[] allTimestamps = m_oraInstance.getSnapshotTimestamps();

      if (allTimestamps.length < 2) // we need a minimum of 2 snapshots for delta computations
        return null;

      m_firstSnapshotTime = allTimestamps[0];
      m_secondSnapshotTime = allTimestamps[1];
      m_lastSnapshotTime = allTimestamps[allTimestamps.length-1];
    }

    return m_secondSnapshotTime;
  }


  protected Date getLastSnapshotTime() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    if (m_firstSnapshotTime == null || m_lastSnapshotTime == null)
    {
      Timestamp[] allTimestamps = m_oraInstance.getSnapshotTimestamps();

      if (allTimestamps.length < 2) // we need a minimum of 2 snapshots for delta computations
        return null;

      m_firstSnapshotTime = allTimestamps[0];
      m_secondSnapshotTime = allTimestamps[1];
      m_lastSnapshotTime = allTimestamps[allTimestamps.length-1];
    }

    return m_lastSnapshotTime;
  }


  /** Set a default time interval for when popping up the calendar, with the user input timestamp
   *  in the middle. But if the new input time stamp exceed the time range of snapshots, then
   *  we will use the range boundary out of defalt time range.
   *
   *  @param baseTime the user input timestamp that if a time range is needed.
   */
  public void initDefaultTimeInterval(Date baseTime) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    if (baseTime == null)
    {
      initDefaultTimeInterval();
      return;
    }

    if (getFirstSnapshotTime() == null || getLastSnapshotTime() == null)
    {
      return;
    }

    // The base time is pulled at least half a default range inside the snapshot span. For example,
    // with 24 hours it is moved to 12 hours after the first snapshot or 12 hours before the last.
    // The halving is integer division.
    if (baseTime.before(getFirstSnapshotTime()))
    {
      // if baseTime is before the first snapshot, then set baseTime to be
      // half a default range after the first snapshot
      baseTime = roll(getFirstSnapshotTime(), m_defaultTimeUnit, m_defaultTimeAmount/2);
    }
    else if (baseTime.after(getLastSnapshotTime()))
    {
      // if baseTime is after the last snapshot, then set baseTime to be
      // half a default range before the last snapshot
      baseTime = roll(getLastSnapshotTime(), m_defaultTimeUnit, -1 * m_defaultTimeAmount/2);
    }

    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());

    // Half the default range before baseTime is computed with integer division, so an odd amount
    // such as 5 gives 2.
    if (getTimeInterval() == null)
      initDefaultTimeInterval();

    Timestamp startTime = getTimeInterval().getInterval().getStartTime();
    Timestamp endTime = getTimeInterval().getInterval().getEndTime();

    // if baseTime falls outside the current interval (allowing one icon
    // period at the start), then center a new interval around it
    if (baseTime.before(roll(startTime, Calendar.MINUTE, getIconTimePeriodInMin(m_defaultTimeUnit, m_defaultTimeAmount)))
        || baseTime.after(endTime))
    {
      // half a default range before baseTime

      Date t = roll(baseTime, m_defaultTimeUnit, -1 * m_defaultTimeAmount/2);
      TimeInterval timeInterval = new TimeInterval(getLocale());

      timeInterval.setStartDate(df.format(t));
      timeInterval.setStartTime(tf.format(t));

      t = roll(t, m_defaultTimeUnit, m_defaultTimeAmount);
      timeInterval.setEndDate(df.format(t));
      timeInterval.setEndTime(tf.format(t));

     // adjust

      timeInterval = adjustTimeInterval(timeInterval);

      // set to bean

      setTimeInterval(timeInterval);
    }
  }


  /** Set a default time interval for the start time and end time seletced by the user
   *  in the middle
   *
   *  @param startTimestamp the timestamp of start time selected by the user
   *  @param endTimestamp the timestamp of the end time selected by the user
   */

  public void initTimeInterval(long startTimestamp, long endTimestamp) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    // -1 in either timestamp means no selection was made, and the default range ending now is used
    // instead.
    if (startTimestamp == -1 || endTimestamp == -1)
    {
      initDefaultTimeInterval();
    }
    else
    {
      TimeInterval timeInterval = new TimeInterval(getLocale(), new Timestamp(startTimestamp), new Timestamp(endTimestamp));

      timeInterval = adjustTimeInterval(timeInterval);
      setTimeInterval(timeInterval);
    }
  }


  /** get the header to display on the page
   *
   *  @return null
   */
  public String getHeader()
  {
    return null;
  }

  /**
   * Snaps the interval so it starts one minute before its first enclosed snapshot and ends one
   * minute after its last. If it holds too few snapshots or sticks out past the snapshot range, it
   * is widened or clamped and then checked again by a recursive call. Throws
   * InvalidIntervalException when the instance has fewer than getMinIconCount() snapshots in
   * total. A null interval is returned unchanged.
   */
  protected TimeInterval adjustTimeInterval(TimeInterval timeInterval) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    if (timeInterval == null)
      return timeInterval;

    Timestamp[] allTimestamps = m_oraInstance.getSnapshotTimestamps();

    // throw invalid interval exception if there are not enough snapshots

    if (allTimestamps.length < getMinIconCount())
      throw(new InvalidIntervalException(null));

    // This refreshes the cache read by getFirstSnapshotTime, getSecondSnapshotTime and
    // getLastSnapshotTime; nothing else refills it once it is set.
    m_firstSnapshotTime = allTimestamps[0];
    m_secondSnapshotTime = allTimestamps[1];
    m_lastSnapshotTime = allTimestamps[allTimestamps.length-1];

    // get the format for date and time

    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());

    // get the snapshots in between these two timestamps

    Timestamp[] timestamps = m_oraInstance.getSnapshotTimestamps(timeInterval.getInterval());

    // get the first and last snapshot time since we use it to adjust
    // the start and end time respectively

    Date firstTimestamp = roll(allTimestamps[0], Calendar.MINUTE, -1);
    Date lastTimestamp = roll(allTimestamps[allTimestamps.length-1], Calendar.MINUTE, 1);

    // get another pair for the limit

    Date firstLimit = roll(allTimestamps[0], Calendar.MINUTE, -2);
    // The limits sit two minutes outside the first and last snapshots, while the clamped ends sit
    // one minute outside. An interval already clamped to those ends passes the limit test on the
    // recursive pass instead of being clamped again.
    Date lastLimit = roll(allTimestamps[allTimestamps.length-1], Calendar.MINUTE, 2);

    // adjust the time interval selected by the user

    if (timestamps.length >= getMinIconCount() && (!timeInterval.getInterval().getStartTime().before(firstLimit) &&
        !timeInterval.getInterval().getEndTime().after(lastLimit)))
    {
      // within the limits, just snap to the enclosed snapshots

      // one minute before first snapshot

      timeInterval.setStartDate(df.format(roll(timestamps[0], Calendar.MINUTE, -1)));
      timeInterval.setStartTime(tf.format(roll(timestamps[0], Calendar.MINUTE, -1)));

      // one minute after last snapshot

      timeInterval.setEndDate(df.format(roll(timestamps[timestamps.length-1], Calendar.MINUTE, 1)));
      timeInterval.setEndTime(tf.format(roll(timestamps[timestamps.length-1], Calendar.MINUTE, 1)));
    }
    else
    {
      // Fewer than getMinIconCount() enclosed snapshots, or an end beyond a limit. Each fix below
      // rewrites the interval, and the recursive call then tests it again.
      int count = timestamps.length;

      if (count < getMinIconCount())
      {
        // get the previous and next snapshot and use that instead

        Timestamp prevSnapshot = m_oraInstance.getPrevSnapshotTimestamp(timeInterval.getInterval());
        Timestamp nextSnapshot = m_oraInstance.getNextSnapshotTimestamp(timeInterval.getInterval());

        if (prevSnapshot == null && nextSnapshot == null)
          throw(new InvalidIntervalException(null));

        if (prevSnapshot != null)
        {
          Date t = roll(prevSnapshot,  Calendar.MINUTE, -1);

          timeInterval.setStartDate(df.format(t));
          timeInterval.setStartTime(tf.format(t));
        }

        if (nextSnapshot != null)
        {
          Date t = roll(nextSnapshot, Calendar.MINUTE, 1);
          timeInterval.setEndDate(df.format(t));
          timeInterval.setEndTime(tf.format(t));
        }
      }

      // Start is before the earliest snapshot: pin the start there and end one default range
      // later, unless that would pass the latest snapshot. For example, with a 24 hour default the
      // interval becomes first snapshot minus 1 minute through 24 hours after that.
      if (timeInterval.getInterval().getStartTime().before(firstLimit))
      {
        timeInterval.setStartDate(df.format(firstTimestamp));
        timeInterval.setStartTime(tf.format(firstTimestamp));

        Date t = roll(firstTimestamp, m_defaultTimeUnit, m_defaultTimeAmount);

        if (t.before(lastTimestamp))
        {
          timeInterval.setEndDate(df.format(t));
          timeInterval.setEndTime(tf.format(t));
        }
      }

      // Mirror of the start case: pin the end one minute after the latest snapshot and start one
      // default range before it, unless that falls before the earliest snapshot.
      if (timeInterval.getInterval().getEndTime().after(lastLimit))
      {
        timeInterval.setEndDate(df.format(lastTimestamp));
        timeInterval.setEndTime(tf.format(lastTimestamp));

        Date t = roll(lastTimestamp, m_defaultTimeUnit, -1 * m_defaultTimeAmount);

        if (t.after(firstTimestamp))
        {
          timeInterval.setStartDate(df.format(t));
          timeInterval.setStartTime(tf.format(t));
        }
      }

      // The rewritten interval goes through the same checks again; it is returned only after the
      // first branch accepts it.
      timeInterval = adjustTimeInterval(timeInterval);
    }

    return timeInterval;
  }


  /**
   *   refresh timestamp and reset the time range if necessary
   */
  public void refresh() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    // With a time interval set, m_snapshots must already hold at least one entry.
    if (getTimeInterval() == null)
      return;

    if (getLastSnapshotTime() == null)
      return;

    // if the last snapshot in m_snapshots is same to the one in the
    // time selector, then lets refresh the time interval
    // otherwise, we do not want to mess with them

    if (m_snapshots[m_snapshots.length-1].date.equals(getLastSnapshotTime()))
    {
      // remove the old interval

      setTimeInterval(null);
    }
  }


  /** Get the waits chart
   *
   *  @return waits chart to display
   */
  public BaseWaitsAreaChart getWaitsChart()
  {
    return m_waitsChart;
  }


  /** We offer the sub class to chance to setup their own data structured by override
   *  this method and add more data.
   */
  public void doGetData() throws Exception
  {
    setupWaitsData();
  }

  /** Helper method to move a date by the given calendar amount
   *
   *  @param oldDate initial date
   *  @param unit calendar time unit
   *  @param amount calendar time amount
   *
   *  @return new date
   */
  public static Date roll(Date oldDate, int unit, long amount)
  {
    return roll(oldDate, getTotalLengthInMilliSec(unit, amount));
  }


  /**
   * Only DATE, MINUTE, HOUR_OF_DAY and MILLISECOND are known; any other unit yields 0, so roll
   * leaves the date unchanged. The product is taken in long, for example HOUR_OF_DAY by 24 gives
   * 86,400,000.
   */
  protected static long getTotalLengthInMilliSec(int unit, long amount)
  {
    int unitInMilliSec = 0;

    switch (unit)
    {
      case Calendar.DATE:
        unitInMilliSec = 24 * 3600 * 1000;
        break;
      case Calendar.MINUTE:
        unitInMilliSec = 60 * 1000;
        break;
      case Calendar.HOUR_OF_DAY:
        unitInMilliSec = 3600 * 1000;
        break;
      case Calendar.MILLISECOND:
        unitInMilliSec = 1;
        break;
    }

    return unitInMilliSec * amount;
  }


  public static Date roll(Date oldDate, long milliSec)
  {
    // A fixed millisecond shift, so a DATE step is always exactly 86,400,000 ms, whatever the
    // calendar does that day.
    return new Date(oldDate.getTime() + milliSec);
  }


  protected static long getIntervalLengthInMilliSec(TimeInterval timeInterval)
  {
    return getIntervalLengthInMilliSec(timeInterval.getInterval().getStartTime(), timeInterval.getInterval().getEndTime());
  }


  protected static long getIntervalLengthInMilliSec(Date date1, Date date2)
  {
    long date1InMilliSec = date1.getTime();
    long date2InMilliSec = date2.getTime();

    // Absolute difference, so the argument order does not matter.
    return date1InMilliSec > date2InMilliSec ? (date1InMilliSec - date2InMilliSec) :
                                               (date2InMilliSec - date1InMilliSec);
  }

  /**
   * Roll the time such that start time is now rolled to a new start time,
   * end time is rolled to a new end time. We also preserve the time interval constants.
   *
   * @param percent percentage to move the time relative to the current interval
   */
  protected boolean roll(double percent) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    Locale locale = getLocale();
    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    DateFormat datedf = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    DateFormat timedf = DateFormat.getTimeInstance(DateFormat.SHORT, locale);

    Date startDate = getTimeInterval().getInterval().getStartTime();

    Date endDate = getTimeInterval().getInterval().getEndTime();
    long intervalLength = getIntervalLengthInMilliSec(getTimeInterval());
    // The shift is percent of the current length. A negative percent moves left, a positive one
    // moves right.
    Double lengthInDouble = new Double(intervalLength * percent);

    long defaultIntervalLength = getTotalLengthInMilliSec(m_defaultTimeUnit, m_defaultTimeAmount);

    // choose a more appropriate roll percent

    if (defaultIntervalLength > intervalLength)
    {
      // if roll right and the default interval length is more than 0, but less than the
      // new computed roll length OR
      // if roll left and the default roll length * -1 is more than 0, but less than the
      // new computed roll length
      // then override it with the default interval length

      if ((percent > 0 && (defaultIntervalLength * percent < intervalLength)) ||
          (percent < 0 && (defaultIntervalLength * -1 * percent < intervalLength)))
      {
        // When the current interval is shorter than the default, the shift is based on the default
        // length as long as that stays below the current length. For example, with a 24 hour
        // default, a 12 hour interval and percent 0.4, the shift is 9.6 hours instead of 4.8. With
        // percent 0.75 it stays at 9 hours, because 18 hours is not below 12.
        lengthInDouble = new Double(defaultIntervalLength * percent);
      }
    }

    Date newStartDate = roll(startDate, lengthInDouble.longValue());
    Date newEndDate = roll(endDate, lengthInDouble.longValue());

    TimeInterval newTimeInterval = new TimeInterval(locale);
    newTimeInterval.setStartDate(datedf.format(newStartDate));
    newTimeInterval.setStartTime(timedf.format(newStartDate));
    newTimeInterval.setEndDate(datedf.format(newEndDate));
    newTimeInterval.setEndTime(timedf.format(newEndDate));

    // snapshots around (boundaries)
    Timestamp prevSnapshot = m_oraInstance.getPrevSnapshotTimestamp(getTimeInterval().getInterval());
    Timestamp nextSnapshot = m_oraInstance.getNextSnapshotTimestamp(getTimeInterval().getInterval());

    // The neighbouring snapshots are looked up around the current interval, not the shifted one.
    // If the shift skips past the nearest snapshot, the new interval is re-anchored on it with the
    // default length.
    if (prevSnapshot != null && percent < 0)
    {
      // if snapshot boundary is not part of the interval, then we ensure
      // that we start one minute before the boundary snapshot

      if (!newTimeInterval.getInterval().includes(prevSnapshot))
      {
        Date s = roll(prevSnapshot, Calendar.MINUTE, -1);
        newTimeInterval.setStartDate(datedf.format(s));
        newTimeInterval.setStartTime(timedf.format(s));
        // we do the same for the end time since the startTime
        // changed with it
        s = roll(s, m_defaultTimeUnit, m_defaultTimeAmount);
        newTimeInterval.setEndDate(datedf.format(s));
        newTimeInterval.setEndTime(timedf.format(s));
      }
    }
    if (nextSnapshot != null && percent > 0)
    {
      // if snapshot boundary is not part of the interval, then we ensure
      // that we take its minute after the boundary snapshot

      if (!newTimeInterval.getInterval().includes(nextSnapshot))
      {
        Date s = roll(nextSnapshot, Calendar.MINUTE, 1);
        newTimeInterval.setEndDate(datedf.format(s));
        newTimeInterval.setEndTime(timedf.format(s));
        s = roll(s, m_defaultTimeUnit, -1 * m_defaultTimeAmount);
        newTimeInterval.setStartDate(datedf.format(s));
        newTimeInterval.setStartTime(timedf.format(s));
      }
    }

    startDate = newTimeInterval.getInterval().getStartTime();
    endDate = newTimeInterval.getInterval().getEndTime();

    // The result is never shorter than the default range. It grows away from the direction of
    // travel: the end moves when scrolling right, the start when scrolling left.
    if (getIntervalLengthInMilliSec(newTimeInterval) < getTotalLengthInMilliSec(m_defaultTimeUnit, m_defaultTimeAmount))
    {
      // if we roll to the right, we leave the starttime as it is, and
      // just add the end time to be one default interval after this
      // starttime.
      // if we roll to the left, we do the other way around

      if (percent > 0)
      {
        Date s = roll(newTimeInterval.getInterval().getStartTime(), m_defaultTimeUnit, m_defaultTimeAmount);
        newTimeInterval.setEndDate(datedf.format(s));
        newTimeInterval.setEndTime(timedf.format(s));
      }
      else
      {
        Date s = roll(newTimeInterval.getInterval().getEndTime(), m_defaultTimeUnit, -1 * m_defaultTimeAmount);
        newTimeInterval.setStartDate(datedf.format(s));
        newTimeInterval.setStartTime(timedf.format(s));
      }
    }

    newTimeInterval = adjustTimeInterval(newTimeInterval);

    // Set new interval to timeInterval and inform page to submit
    setTimeInterval(newTimeInterval);

    return true;
  }


  /**
   * Roll the time such that start time is now rolled to a new start time,
   * end time is rolled to a new end time. We also preserve the time interval constants.
   *
   * @param unit data type Calendar.*
   * @param amount amount of interval type move the time relative to the current interval
   */
  protected void roll(int unit, long amount) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    Locale locale = getLocale();
    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    DateFormat datedf = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    DateFormat timedf = DateFormat.getTimeInstance(DateFormat.SHORT, locale);

    Date startDate = getTimeInterval().getInterval().getStartTime();

    Date endDate = getTimeInterval().getInterval().getEndTime();
    long intervalLength = getIntervalLengthInMilliSec(startDate, endDate);

    Date newStartDate = roll(startDate, unit, amount);
    Date newEndDate = roll(endDate, unit, amount);

    TimeInterval newTimeInterval = new TimeInterval(locale);
    newTimeInterval.setStartDate(datedf.format(newStartDate));
    newTimeInterval.setStartTime(timedf.format(newStartDate));
    newTimeInterval.setEndDate(datedf.format(newEndDate));
    newTimeInterval.setEndTime(timedf.format(newEndDate));

    // Collect info about snapshots around

    Timestamp prevSnapshot = m_oraInstance.getPrevSnapshotTimestamp(getTimeInterval().getInterval());
    Timestamp nextSnapshot = m_oraInstance.getNextSnapshotTimestamp(getTimeInterval().getInterval());

    // Unlike roll(double), this re-anchors on the neighbouring snapshot only when the shifted
    // interval neither contains it nor lies wholly before or after it, as Interval reports. Only
    // one direction is handled per call, chosen by the sign of amount.
    if (prevSnapshot != null && amount < 0)
    {
      // if snapshot boundary is not part of the interval, then we ensure
      // that we start one minute before the boundary snapshot

      if (!newTimeInterval.getInterval().includes(prevSnapshot) &&
          !newTimeInterval.getInterval().before(prevSnapshot))
      {
        Date s = roll(prevSnapshot, Calendar.MINUTE, -1);
        newTimeInterval.setStartDate(datedf.format(s));
        newTimeInterval.setStartTime(timedf.format(s));
        // we do the same for the end time since the startTime
        // changed with it
        s = roll(s, m_defaultTimeUnit, m_defaultTimeAmount);
        newTimeInterval.setEndDate(datedf.format(s));
        newTimeInterval.setEndTime(timedf.format(s));
      }
    }
    else if (nextSnapshot != null && amount > 0)
    {
      // if snapshot boundary is not part of the interval, then we ensure
      // that we take its minute after the boundary snapshot

      if (!newTimeInterval.getInterval().includes(nextSnapshot) &&
          !newTimeInterval.getInterval().after(nextSnapshot))
      {
        Date s = roll(nextSnapshot, Calendar.MINUTE, 1);
        newTimeInterval.setEndDate(datedf.format(s));
        newTimeInterval.setEndTime(timedf.format(s));
        s = roll(s, m_defaultTimeUnit, -1 * m_defaultTimeAmount);
        newTimeInterval.setStartDate(datedf.format(s));
        newTimeInterval.setStartTime(timedf.format(s));
      }
    }

    newTimeInterval = adjustTimeInterval(newTimeInterval);

    // Set new interval to timeInterval and inform page to submit
    setTimeInterval(newTimeInterval);
  }


  public boolean isZoomInDisabled()
  {
    // 4 is the bottom step of the zoom ladder 24, 12, 8, 4 used by zoomIn and zoomOut.
    return (m_defaultTimeAmount == 4);
  }


  public boolean isZoomOutDisabled()
  {
    return (m_defaultTimeAmount == 24);
  }


  /**
   *   zoom in or out by a fixed time delta
   */
  protected void zoom(boolean zoomIn) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    Locale locale = getLocale();
    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    DateFormat datedf = DateFormat.getDateInstance(DateFormat.SHORT, locale);
    DateFormat timedf = DateFormat.getTimeInstance(DateFormat.SHORT, locale);

    Date startDate = getTimeInterval().getInterval().getStartTime();
    Date endDate = getTimeInterval().getInterval().getEndTime();

    long intervalLength = getIntervalLengthInMilliSec(getTimeInterval());
    long newIntervalLength = getTotalLengthInMilliSec(m_defaultTimeUnit, m_defaultTimeAmount);

    // if zoom in, then intervalLength > newIntervalLength
    // if zoom out, then intervalLength < newIntervalLength
    if ((zoomIn && intervalLength <= newIntervalLength) || (!zoomIn && intervalLength >= newIntervalLength))
    {
      return;
    }

    // The new interval keeps the old midpoint and takes the default length. For example, 00:00 to
    // 24:00 zoomed in to 12 hours becomes 06:00 to 18:00.
    long halfIntervalLength = intervalLength / 2;
    long newHalfIntervalLength = newIntervalLength / 2;

    Date middlePoint = roll(startDate, halfIntervalLength);

    Date newStartDate = roll(middlePoint, -1 * newHalfIntervalLength);
    Date newEndDate = roll(middlePoint, newHalfIntervalLength);

    TimeInterval newTimeInterval = new TimeInterval(locale);
    newTimeInterval.setStartDate(datedf.format(newStartDate));
    newTimeInterval.setStartTime(timedf.format(newStartDate));
    newTimeInterval.setEndDate(datedf.format(newEndDate));
    newTimeInterval.setEndTime(timedf.format(newEndDate));

    newTimeInterval = adjustTimeInterval(newTimeInterval);

    // Set new interval to timeInterval and inform page to submit
    setTimeInterval(newTimeInterval);
  }

  /**
   *   zoom in by a fixed time delta
   */
  public void zoomIn() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {

    if ((getTimeInterval() == null) || (getTimeInterval().getInterval() == null) ||
        (getTimeInterval().getInterval().getStartTime() == null) ||
        (getTimeInterval().getInterval().getEndTime() == null))
        return;

    int oldTimeAmount = m_defaultTimeAmount;
    // Only the ladder values 24, 12, 8 and 4 move. Any other amount set through
    // setDefaultTimeRange leaves zoom inactive.
    if (m_defaultTimeAmount == 24)
      m_defaultTimeAmount = 12;
    else if (m_defaultTimeAmount == 12)
      m_defaultTimeAmount = 8;
    else if (m_defaultTimeAmount == 8)
      m_defaultTimeAmount = 4;

    if (oldTimeAmount != m_defaultTimeAmount)
      zoom(ZOOM_IN);
  }

  /**
   *   zoom out by a fixed time delta
   */
  public void zoomOut() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {

    if ((getTimeInterval() == null) || (getTimeInterval().getInterval() == null) ||
        (getTimeInterval().getInterval().getStartTime() == null) ||
        (getTimeInterval().getInterval().getEndTime() == null))
        return;

    int oldTimeAmount = m_defaultTimeAmount;
    if (m_defaultTimeAmount == 12)
      m_defaultTimeAmount = 24;
    else if (m_defaultTimeAmount == 8)
      m_defaultTimeAmount = 12;
    else if (m_defaultTimeAmount == 4)
      m_defaultTimeAmount = 8;

    if (oldTimeAmount != m_defaultTimeAmount)
      zoom(ZOOM_OUT);
  }


  /**
   *   scroll right by the given percentage of the current interval
   */
  public boolean scrollRight(double percent) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    // Refused when the last snapshot is already before the current end, that is, when the interval
    // reaches past the newest data. canScrollRight applies the same test.
    if (getLastSnapshotTime() == null || getLastSnapshotTime().before(getTimeInterval().getInterval().getEndTime()))
      return false;

    roll(percent);
    return true;
  }


  /**
   *   scroll right by the given calendar unit and amount
   *
   */
  public boolean scrollRight(int unit, long amount) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    if (getLastSnapshotTime() == null || getLastSnapshotTime().before(getTimeInterval().getInterval().getEndTime()))
      return false;

    roll(unit, amount);
    return true;
  }


  public boolean scrollRight(int unit) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    return scrollRight(unit, 1);
  }


  /**
   *   scroll left by the given percentage of the current interval
   */
  public boolean scrollLeft(double percent) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    // The percent is negated below, so callers pass a positive value for both directions.
    if (getFirstSnapshotTime() == null || getFirstSnapshotTime().after(getTimeInterval().getInterval().getStartTime()))
      return false;

    percent = -1 * percent;
    roll(percent);
    return true;
  }


  /**
   *   scroll left by the given calendar unit and amount
   *
   */
  public boolean scrollLeft(int unit, long amount) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    if (getFirstSnapshotTime() == null || getFirstSnapshotTime().after(getTimeInterval().getInterval().getStartTime()))
      return false;

    amount = -1 * amount;
    roll(unit, amount);
    return true;
  }


  public boolean scrollLeft(int unit) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    return scrollLeft(unit, 1);
  }


  /*
   * reset the startTime to be the endTime - m_defaultTimeAmount
   * This should be called when there is snapshot offset
   */
  private void _resetStartTime()
  {
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());

    Timestamp endTime = getTimeInterval().getInterval().getEndTime();

    Date t = roll(endTime, m_defaultTimeUnit, -1 * m_defaultTimeAmount);

    TimeInterval timeInterval = new TimeInterval(getLocale());
    timeInterval.setStartDate(df.format(t));
    timeInterval.setStartTime(tf.format(t));
    timeInterval.setEndDate(df.format(endTime));
    timeInterval.setEndTime(tf.format(endTime));

    setTimeInterval(timeInterval);
  }


  /*
   * reset the endTime to be the startTime + m_defaultTimeAmount
   * This should be called when there is snapshot offset
   */
  private void _resetEndTime()
  {
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());

    Timestamp startTime = getTimeInterval().getInterval().getStartTime();

    Date t = roll(startTime, m_defaultTimeUnit, 1 * m_defaultTimeAmount);

    TimeInterval timeInterval = new TimeInterval(getLocale());
    timeInterval.setEndDate(df.format(t));
    timeInterval.setEndTime(tf.format(t));
    timeInterval.setStartDate(df.format(startTime));
    timeInterval.setStartTime(tf.format(startTime));

    setTimeInterval(timeInterval);
  }
  

  /** Set up data structure for waits chart
   */
  protected void setupWaitsData() throws Exception, SQLException, ParseException, InvalidIntervalException, NoSuchInstanceException
  {
    // Replaced by the array from getTimeSelector below; only its length of three matters to later
    // code.
    IntervalDataSeries[] waitClassesSeries = new IntervalDataSeries[3]; // cpu, userio and others.
                                                                        // these should refer to variable IDS_*

    // private variables

    IntervalDataSeries cpuIDS = null;
    IntervalDataSeries dbTimeIDS = null;
    IntervalDataSeries userIDS = null;
    IntervalDataSeries otherIDS = null;

    // sanity check

    if (m_timeInterval == null)
      initDefaultTimeInterval();

    // get the database time series data

    waitClassesSeries = m_oraInstance.getTimeSelector(m_timeInterval.getInterval());
    // getTimeSelector yields CPU in slot 0, database time in slot 1 and user I/O in slot 2. All
    // three are read into locals before the array is overwritten, because slots 1 and 2 change
    // meaning below.
    cpuIDS = waitClassesSeries[0];
    userIDS = waitClassesSeries[2];
    dbTimeIDS = waitClassesSeries[1];

    // others are the database time minus user I/O and CPU

    waitClassesSeries[IDS_CPU] = cpuIDS;
    waitClassesSeries[IDS_USER_IO] = userIDS;
    // Other = database time - user I/O - CPU. For example 5.0 - 1.5 - 2.0 gives 1.5.
    waitClassesSeries[IDS_OTHER] = IntervalDataSeries.substractValues(IntervalDataSeries.substractValues(dbTimeIDS, userIDS), cpuIDS);

    // get the CPU count in the database

    m_cpuCount = m_connection.getDatabaseParameterInt("cpu_count");

    // get the snapshots for this page

    setupSnapshots();

    // setup the rest of the chart here

    setupWaitsChart(waitClassesSeries);
  }


  protected SnapshotInfo[] setupSnapshots() throws SQLException, InvalidIntervalException, NoSuchInstanceException
  {
    // get the snapshots for the given interval

    HistoricalDataService dataService =
      m_oraInstance.getHistoricalDataService();

    // We do not need the first snapshot in the list for this particular
    // call because it is the base snapshot

    TimestampAndSnapIDSet[] snapshotsArray =
        dataService.getTimestampAndSnapIDSets(m_oraInstance.getDbId(),
                                              m_oraInstance.getInstanceNumber(),
                                              m_timeInterval.getInterval(), true);
    ArrayList snapshots = new ArrayList();

    // Index 0 is the base snapshot and is skipped. m_snapshots then holds only snapshots that
    // carry a delta, sorted by SnapshotInfo.compareTo.
    for (int i=1; i<snapshotsArray.length; i++)
    {
      snapshots.add(new SnapshotInfo(snapshotsArray[i].getSnapID(),
                                     snapshotsArray[i].getTimestamp(),
                                     null,
                                     m_defaultTimeUnit,
                                     m_defaultTimeAmount));

    }

    Collections.sort(snapshots, new SnapshotInfoComparator());

    m_snapshots = (SnapshotInfo[])snapshots.toArray(new SnapshotInfo[0]);

    return m_snapshots;
  }

  class SnapshotInfoComparator implements Comparator
  {
    public int compare(Object o1,
                       Object o2)
    {
      // Elements that are not SnapshotInfo are cast to String. Any other type throws
      // ClassCastException.
      if ((o1 instanceof SnapshotInfo) && (o2 instanceof SnapshotInfo))
      {
        return ((SnapshotInfo)o1).compareTo((SnapshotInfo)o2);
      }
      else
      {
        return ((String)o1).compareTo((String)o2);
      }
    }
  }


  /**
   *  this method initialize the big and small waits chart
   *  @param waitClassesSeries the data structure for the first chart, starting snapshot id and timestamp
   */
  protected void setupWaitsChart(IntervalDataSeries[] waitClassesSeries)  throws SQLException, ParseException
  {
    ArrayList times = new ArrayList();
    ArrayList iconTypes = new ArrayList();
    // values is filled series by series, CPU block first, then user I/O, then other, each block as
    // long as times.
    ArrayList values = new ArrayList();
    ArrayList names = new ArrayList();

    BaseWaitsAreaChart wahc = m_waitsChart;

    wahc.setCurveCount(3);

    ResourceBundle rb = ResourceBundle.getBundle(DBMsg.class.getName(), getLocale());

    names.add(rb.getString("CPU_HDR"));
    names.add(rb.getString("IO_HDR"));
    names.add(rb.getString("WAIT_HDR"));

    wahc.setNames(names);

    // setup times

    Timestamp[] timestamps = waitClassesSeries[0].getTimestamps();

    // exclude the first snapshot (only used as a base, non-delta)

    for (int i=1; i<timestamps.length; i++)
    {
     times.add(new Long(timestamps[i].getTime()));
    }

    wahc.setTimes(times);

    // Needs at least two timestamps. The chart begins at the first delta, not at the base
    // snapshot.
    m_beginDate = new Date(timestamps[1].getTime());
    m_endDate = new Date(timestamps[timestamps.length-1].getTime());

    // setup values

    for (int j=0; j<3; j++)
    {
      double[] rates = _replaceNaNs(waitClassesSeries[j].getRates());

      for (int i=0; i<rates.length; i++)
      {
        values.add(new Double(rates[i]));
      }
    }

    wahc.setValues(values);

    // setup max values - must set maxValue inorder to generate correct axis in chart
    // otherwise, the chart will not display all waits data
    double maxValue = -1;
    for (int i=0; i<times.size(); i++) {
      double summation = ((Double)values.get(i)).doubleValue() + ((Double)values.get(i + times.size())).doubleValue()
        + ((Double)values.get(i + 2 * times.size())).doubleValue();
      if (summation > maxValue)
      {
        maxValue = summation;
      }
    }
    wahc.setMaxValue(maxValue);

    m_waitsChart = wahc;

    setupChartDataSource(waitClassesSeries);
  }

  /**
   * @return the rates with each NaN (no rate, e.g. across a restart) replaced by 0
   */
  private static double[] _replaceNaNs(double[] rates)
  {
    double[] result = new double[rates.length];
    for (int i = 0; i < rates.length; i++)
      result[i] = Double.isNaN(rates[i]) ? 0 : rates[i];
    return result;
  }

  protected void setupChartDataSource(IntervalDataSeries[] serviceTimeArray)
  {
    // One row per (series, rate) pair, three series in sequence, each row holding name, timestamp
    // and value. Every series must have as many rates as series 0, and one more timestamp than
    // rates.
    Object[][] dataRows = new Object[serviceTimeArray[0].getRates().length*3][3];
    double[] sumRows = null;

    for (int i=0; i<3; i++)
    {
      IntervalDataSeries serviceTime = serviceTimeArray[i];
      double[] rates = _replaceNaNs(serviceTime.getRates());
      Timestamp[] timestamps = serviceTime.getTimestamps();

      ResourceBundle rb = ResourceBundle.getBundle(DBMsg.class.getName(), getLocale());

      String name = "";

      if (i == 0)
        name = rb.getString("CPU_HDR");
      else if (i == 1)
        name = rb.getString("IO_HDR");
      else
        name = rb.getString("WAIT_HDR");

      m_beginDate = new Date(timestamps[1].getTime());
      m_endDate = new Date(timestamps[timestamps.length-1].getTime());

      if (sumRows == null)
      {
        sumRows = new double[timestamps.length-1]; // the first row is basically ignored
        for (int counter=0; counter<timestamps.length-1; counter++)
        {
          sumRows[counter] = 0;
        }
      }

      for (int j=0; j<rates.length; j++)
      {
        // Series i occupies rows i*rates.length through (i+1)*rates.length-1. Rate j belongs to
        // timestamp j+1, because timestamp 0 is the base snapshot with no delta. For example, 5
        // timestamps give 4 rates per series and 12 rows.
        dataRows[j+i*rates.length][0] = name;
        // We're ignoring the first row
        dataRows[j+i*rates.length][1] = timestamps[j+1];
        // negative rates are charted as zero
        if (rates[j] < 0)
        {
          dataRows[j+i*rates.length][2] = new Double(0);
        }
        else
        {
          dataRows[j+i*rates.length][2] = new Double(rates[j]);
        }

        // sum up values at different times for calculating the maxY axis
        sumRows[j] += rates[j];
      }
    }

    //find max Y values
    m_actualMaxValue = 0;
    // The maximum is taken over the per-time totals of the three series, starting from 0 so it is
    // never negative. For example, CPU 1.5, user I/O 0.5 and other 2.0 at one time give 4.0.
    for (int counter=0; counter<sumRows.length; counter++)
    {
      if (sumRows[counter] >= m_actualMaxValue)
      {
        m_actualMaxValue = sumRows[counter];
      }
    }

    m_chartDataSource = new SimpleChartDataSource(dataRows);
  }

  /**
   * returns the max value for the EM-chart Y axis
   *
   * @return the max value (string format) for the EM-chart Y axis
   */
  public String getMaxValue()
  {
    return getAxisMaxValue(m_cpuCount, m_actualMaxValue);
  }

  /**
   * Get earlier time.
   * The returned time is at least one hour before the end date.
   *
   * @return  earlier time for waits chart
   */
  public Date getBeginDate()
  {
    Date beginDate = m_beginDate;
    Date endDate = getEndDate();

    // The chart always spans at least one hour. For example, an end of 10:00 with a begin of 09:30
    // or null gives 09:00. With no end date, the stored begin is returned as it is.
    if (endDate != null && (beginDate == null || (beginDate.getTime() > (endDate.getTime() - 1000*60*60))))
    {
      beginDate = new Date(endDate.getTime() - 1000*60*60);
    }

    return beginDate;
  }


  /**
   * Get latest time
   *
   * @return latest time for waits chart
   */
  public Date getEndDate()
  {
    return m_endDate;
  }


  /**
   *  get the chart data source to draw chart, make sure that this data is initialized
   *  by a call to doGetData().
   *
   *  @return simple chart data source
   */
  public SimpleChartDataSource getChartDataSource()
  {
    return m_chartDataSource;
  }


  /**
   * Returns the position of the event's class among the non-discarded wait classes, or -1 if the
   * class is not among them. The lookup table is built once, on the first call, from the
   * connection passed then.
   */
  private int _getWaitIndex(String waitEvent, EMConnection conn)
  {
    String waitClass = WaitsList.getWaitClass(waitEvent, conn);

    if (m_waitIndexHash == null)
      _initWaitIndexHash(conn);

    Integer waitIndex = (Integer)m_waitIndexHash.get(waitClass);

    if (waitIndex == null)
      return -1;

    return waitIndex.intValue();
  }


  private String _getWaitClass(String waitEvent, EMConnection conn)
  {
    return WaitsList.getWaitClass(waitEvent, conn);
  }


  private void _initWaitIndexHash(EMConnection conn)
  {
    String[] waitClasses = WaitsList.getNonDiscardedWaitClasses(conn);

    m_waitIndexHash = new HashMap(waitClasses.length);

    for (int i = 0; i < waitClasses.length; i++)
    {
      m_waitIndexHash.put(waitClasses[i], new Integer(i));
    }
  }

  public long getSnapshotTime(int index)
  {
    return m_snapshotIcons[index].time;
  }


  public SnapshotInfo[] getSnapshots()
  {
    return m_snapshots;
  }


  public void setupSnapshotsIconsURL()
  {
  }


  private boolean _sameTimeExists(ArrayList times,
                          Date      date)
  {
    for (int i=0; i<times.size(); i++)
    {
      if (((Date)times.get(i)).getTime() == date.getTime())
        return true;
    }

    return false;
  }


  public void setupSnapshotsIcons()
  {
    // this is where we setup all the icons and time
    // make sure no two icons have the same time
    ArrayList iconTypes = new ArrayList();
    ArrayList times = new ArrayList();
    ArrayList snapshots = new ArrayList();

    ArrayList snapshotIcons = new ArrayList();

    if (m_snapshots == null)
      return;

    for (int i=0; i<m_snapshots.length; i++)
    {
      // This rewrites iconDate on the shared SnapshotInfo objects, so later lookups see the
      // adjusted dates.
      m_snapshots[i].iconDate = SnapshotInfo.adjustIconsToAvoidMissingSnapshotsInChart(m_snapshots[i].iconDate, m_snapshots[0].date, m_snapshots[m_snapshots.length-1].date);

      // Only the first snapshot for each icon date gets an icon. Index i of m_snapshotIcons
      // therefore matches icon i on the chart.
      if (!_sameTimeExists(snapshots, m_snapshots[i].iconDate))
      {
        snapshots.add(m_snapshots[i].iconDate);
        times.add(m_snapshots[i].iconTime);
        iconTypes.add(ICON_SNAPSHOT);

        snapshotIcons.add(m_snapshots[i]);
      }
    }

    m_waitsChart.setIcons(times);
    m_waitsChart.setIconTypes(iconTypes);

    m_snapshotIcons = (SnapshotInfo[])snapshotIcons.toArray(new SnapshotInfo[0]);

    // setup the URL for time selection

    setupSnapshotsIconsURL();
  }

  /**
   *  return the currently selected icon index among all the time bands
   */
  public int getIndexOfSelectedIcon()
  {
    return m_waitsChart.getIndexOfSelectedIcon();
  }

  public void setIndexOfSelectedIcon(int index)
  {
    m_waitsChart.setIndexOfSelectedIcon(index);
  }

  public EmChartTimebandDataSource getTimebands()
  {
    EmChartTimebandItem[] timebands = new EmChartTimebandItem[m_waitsChart.m_icons.size()];
    for (int iconNum = 0; iconNum < timebands.length; iconNum++)
    {
      // Each band reaches half an icon period on each side of its icon. For example, 24 hours
      // gives 30 minutes, so 900,000 ms per side.
      int iconTimePeriod = getIconTimePeriodInMin(m_defaultTimeUnit,m_defaultTimeAmount);
      long offsetLeft = iconTimePeriod*1000*60/2;
      long offsetRight = (iconTimePeriod-0)*1000*60/2;
      long actualTime = ((Long)((m_waitsChart.m_icons).get(iconNum))).longValue();

      // first adjust bands so that boundaries are okay
      if (iconNum == (timebands.length-1))
      {
        // The last band ends at its icon and extends 1.3 halves to the left, for example 19.5
        // minutes. The band before it keeps only 0.3 of its right half, for example 4.5 minutes.
        offsetRight = 0L;
        offsetLeft = (long)(offsetLeft + 0.3*offsetLeft);
      }
      else if (iconNum == (timebands.length-2))
      {
        offsetRight = (long)(offsetRight - 0.7*offsetRight);
      }

      if (iconNum == 0)
      {
        // Mirror image at the start: the first band starts at its icon and extends 1.3 halves
        // right, and the second keeps 0.3 of its left half.
        offsetRight = (long)(offsetRight + 0.3*offsetRight);
        offsetLeft = 0L;
      }
      else if (iconNum == 1)
      {
        offsetLeft = (long)(offsetLeft - 0.7*offsetLeft);
      }

      timebands[iconNum] = (new EmChartTimebandItem(new Date(actualTime-offsetLeft),
                                                   new Date(actualTime+offsetRight),
                                                   (String)(m_waitsChart.m_iconTypes).get(iconNum),
                                                   true));
      setSelectionAltText(timebands[iconNum], new Date(actualTime));
    }
    EmChartTimebandDataSource dataSource = new EmChartTimebandDataSource(timebands);

    return dataSource;
  }


  /** Set the alt text (tool tip) for a time band
   *
   *  @param item the time band to set the alt text
   *  @param iconDate the icon associated with the time band
   */
  protected void setSelectionAltText(EmChartTimebandItem item, Date iconDate)
  {

  }


  public EmChartTimebandDataSource getRightAlignedTimebands()
  {
    EmChartTimebandItem[] timebands = new EmChartTimebandItem[m_waitsChart.m_icons.size()];
    // Needs at least one icon. Band 0 is a 1 ms band ending at the first icon, and band k runs
    // from icon k-1 to icon k.
    timebands[0] = (new EmChartTimebandItem(new Date(((Long)(m_waitsChart.m_icons).get(0)).longValue()-1),
                                           new Date(((Long)(m_waitsChart.m_icons).get(0)).longValue()),
                                           (String)(m_waitsChart.m_iconTypes).get(0),
                                           true));

    for (int iconNum = 0; iconNum < timebands.length-1; iconNum++)
    {
      timebands[iconNum+1] = (new EmChartTimebandItem(new Date(((Long)(m_waitsChart.m_icons).get(iconNum)).longValue()),
                                           new Date(((Long)(m_waitsChart.m_icons).get(iconNum+1)).longValue()),
                                           (String)(m_waitsChart.m_iconTypes).get(iconNum+1),
                                           true));
      timebands[iconNum+1].setAlignment("right");
    }
    EmChartTimebandDataSource dataSource = new EmChartTimebandDataSource(timebands);

    return dataSource;
  }



  /**
   *  get all the close snapshot timestamp strings for the given time
   *
   *  @param time the time to find close snapshots for
   *
   *  @exception SQLException if a database error occurs
   */
  public String[] getCloseSnapshotTimeStrings(Date time) throws Exception, SQLException, ParseException, InvalidIntervalException, NoSuchInstanceException
  {
    if (time == null)
      return null;

    ArrayList snapshots = getCloseSnapshots(time);

    if (snapshots == null)
      return null;

    String[] times = new String[snapshots.size()];

    DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, getLocale());

    for (int i=0; i<snapshots.size(); i++)
    {
      times[i] = formatter.format(((SnapshotInfo)snapshots.get(i)).date);
    }

    return times;
  }

  public ArrayList getCloseSnapshots(int index) throws Exception, SQLException, ParseException, InvalidIntervalException, NoSuchInstanceException
  {
    // index must be a valid position in m_snapshotIcons; only getSnapshotInfo checks the bounds.
    SnapshotInfo snapshot = m_snapshotIcons[index];

    return getCloseSnapshotsRoundSec(snapshot.date);

  }

  public SnapshotInfo getSnapshotInfo(int index)
  {
    if (m_snapshotIcons != null && (index >= 0 && index < m_snapshotIcons.length))
      return m_snapshotIcons[index];
    else
      return null;
  }


  /** get the snapshot icon index given a snapshot info object
   *
   *  @param s compared snapshot info
   *
   *  @return the index of the snapshot icon, -1 is returned if the snapshot cannot be found
   */
  public int getSnapshotIndex(SnapshotInfo s)
  {
    if (m_snapshotIcons == null)
      return -1;

    for (int i=0; i<m_snapshotIcons.length; i++)
    {
      if (m_snapshotIcons[i].compareTo(s) == 0)
        return i;
    }

    return -1;
  }


  public ArrayList getCloseSnapshots(Date time) throws Exception, SQLException, ParseException, InvalidIntervalException, NoSuchInstanceException
  {
    // short circuit this, if m_snapshots is null, then it means
    // that we have to refill it back again

    if (m_snapshots == null)
      setupWaitsData();

    // get start and end time

    if (time == null || getSecondSnapshotTime() == null || getLastSnapshotTime() == null)
      return null;

    // figure out the actual date
    ArrayList snapshots = new ArrayList();
    // Collects every snapshot whose icon date equals the one computed for time. The result is
    // empty when there is none, and null when time is null or fewer than two snapshots exist. A
    // null m_snapshots is rebuilt first.
    Date iconDate = SnapshotInfo.getIconDate(time, getSecondSnapshotTime(), getLastSnapshotTime(), m_snapshots[0].date, m_snapshots[m_snapshots.length-1].date, m_defaultTimeUnit, m_defaultTimeAmount);

    iconDate = SnapshotInfo.adjustIconsToAvoidMissingSnapshotsInChart(iconDate,
                                                                 m_snapshots[0].date,
                                                                 m_snapshots[m_snapshots.length-1].date);

    for (int i=0; i<m_snapshots.length; i++)
    {
      if (m_snapshots[i].iconDate.compareTo(iconDate) == 0)
      {
        // found a match, so add to snapshots
        snapshots.add(m_snapshots[i]);
      }
    }

    return snapshots;
  }


  private ArrayList getCloseSnapshotsRoundSec(Date time) throws Exception, SQLException, ParseException, InvalidIntervalException, NoSuchInstanceException
  {
    // short circuit this, if m_snapshots is null, then it means
    // that we have to refill it back again

    if (m_snapshots == null)
      setupWaitsData();

    // get start and end time

    if (time == null || getSecondSnapshotTime() == null || getLastSnapshotTime() == null)
      return null;

    // figure out the actual date
    ArrayList snapshots = new ArrayList();
    Date iconDate = SnapshotInfo.getIconDate(time, getSecondSnapshotTime(), getLastSnapshotTime(), m_snapshots[0].date, m_snapshots[m_snapshots.length-1].date, m_defaultTimeUnit, m_defaultTimeAmount);

    iconDate = SnapshotInfo.adjustIconsToAvoidMissingSnapshotsInChart(iconDate,
                                                                 m_snapshots[0].date,
                                                                 m_snapshots[m_snapshots.length-1].date);

    // make sure that the date passed is also rounded to the sec

    Calendar iconCal = Calendar.getInstance();
    iconCal.setTime(iconDate);
    // Both sides drop their seconds field before comparing, so icons within the same minute can
    // match.
    iconCal.clear(Calendar.SECOND);

    for (int i=0; i<m_snapshots.length; i++)
    {
      Calendar snapCal = Calendar.getInstance();
      snapCal.setTime(m_snapshots[i].iconDate);
      snapCal.clear(Calendar.SECOND);

      // if we get a match in second, then we add this snapshot for consideration
      if (snapCal.getTime().compareTo(iconCal.getTime()) == 0)
      {
        // found a match, so add to snapshots
        snapshots.add(m_snapshots[i]);
      }
    }

    return snapshots;
  }

  /** Check to see if the input is BEFORE the first snapshot.
   */
  public boolean isSnapshotIDBeforeTheFirstSnapshot(int id)
  {
    try
    {
      int[] snapIDs = m_oraInstance.getSnapshotIDs();
      // An empty ID list raises an exception, and any exception counts as before the first
      // snapshot.
      return (id < snapIDs[0]);
    }
    catch (Exception e)
    {
      return true;
    }
  }


  public static int getIconTimePeriodInMin(int defaultTimeUnit, int defaultTimeAmount)
  {
    // Integer minutes per icon for hour ranges: 24 gives 30, 12 gives 15, 8 gives 10 and 4 gives
    // 5. Any other unit gives 30.
    if (defaultTimeUnit == Calendar.HOUR_OF_DAY)
      return defaultTimeAmount * 60 / MAX_ICON_COUNT;
    else
      return 30;
  }

  public boolean getIntervalLessThan1Day()
  {
    if (m_beginDate != null && m_endDate != null )
    {
      // Reports true while no chart dates are set.
      return (getIntervalLengthInMilliSec(m_beginDate, m_endDate) < MILLI_1_DAY);
    }

    return true;
  }

  /** get the snapshot timestamp based on the snapshot ID
   *
   *  @param snapshotID which snapshot id is referenced
   *
   *  @return timestamp
   */
  public Timestamp getTimestamp(int snapshotID)
  {
    try
    {
      Timestamp[] timestamps = m_oraInstance.getSnapshotTimestamps();
      int[] snapshotIDs = m_oraInstance.getSnapshotIDs();

      for (int i=0; i<timestamps.length; i++)
      {
        // Snapshot IDs and timestamps are taken as parallel arrays. No match or any failure
        // returns null.
        if (snapshotIDs[i] == snapshotID)
          return timestamps[i];
      }

      return null;
    }
    catch (Exception ignore)
    {
      return null;
    }
  }

  protected static String dateToString(Date d)
  {
    // Month-day-year with a 24 hour clock, formatted in the formatter's default time zone.
    SimpleDateFormat sdfInput = new SimpleDateFormat( "MM-dd-yyyy HH:mm:ss" );
    return(sdfInput.format(d));
  }


  protected int getMinIconCount()
  {
    return MIN_ICON_COUNT;
  }


  protected boolean canScrollRight() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    // Scrolling right is allowed while the last snapshot is at or after the current end.
    // canScrollLeft is the mirror at the start.
    return (getLastSnapshotTime() != null && !getLastSnapshotTime().before(getTimeInterval().getInterval().getEndTime()));
  }


  protected boolean canScrollLeft() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    return (getFirstSnapshotTime() != null && !getFirstSnapshotTime().after(getTimeInterval().getInterval().getStartTime()));
  }


  private static final void logStackTrace(Throwable t)
  {
    StringWriter stack = new StringWriter(1000);
    t.printStackTrace(new PrintWriter(stack));
    s_log.error(stack.toString());
  }


  /**
   *  Scroll the current interval.
   *  @param isScrollBackward scroll forward or backward.
   *  @return return true if scroll is doable (but not necessarily successful, i.e.
   *  could return false due to no activity period found), false if scrolling is not
   *  doable.
   */
  public boolean scroll(boolean isScrollBackward) throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    resetScrollInfoMsg();

    // Get the current intervals
    TimeInterval currentTI = getTimeInterval();

    // If time interval isn't initialized, do it now
    if (currentTI == null)
    {
      initDefaultTimeInterval();
      currentTI = getTimeInterval();
    }

    Interval curInterval = currentTI.getInterval();
    // If we can't scroll w/ these intervals, just return false
    boolean bCanScroll = isScrollBackward ? canScrollLeft() : canScrollRight();
    if (!bCanScroll)
    {
      setScrollInfo(null, curInterval, null, isScrollBackward, false);
      return false;
    }

    Timestamp foundAt = null;
    long expIntervalLength = -1;
    Interval scanInterval = null;
    // Without skip mode the scan below is never run: scanInterval stays null and expIntervalLength
    // stays -1.
    boolean canSkip = getSkipNoActivityPeriod();
    boolean moreData = true;

    // Both lengths are in milliseconds. The default length is, for example, 86,400,000 for 24
    // hours.
    long dIntervalLength = getTotalLengthInMilliSec(m_defaultTimeUnit, m_defaultTimeAmount);
    long cIntervalLength = getIntervalLengthInMilliSec(getTimeInterval());

    if (canSkip)
    {
      // Get scan interval based upon current interval and direction to scroll only if we are going to skip idle/quiet period.
      // otherwise, we ignore the scanInterval all together.
      scanInterval = getScanInterval(curInterval, isScrollBackward);

      try
      {
        foundAt = scanForActivity(scanInterval, isScrollBackward);
      } catch(Exception e)
      {
        // A failing scan is logged and treated as finding nothing.
        logStackTrace(e);
      }

      if (foundAt == null)
      {
        // Check to see if next (previous) snapshot does exist so to determine which message text
        // used as scroll info.
        try
        {
          Timestamp snapTime = isScrollBackward ?
            m_oraInstance.getPrevSnapshotTimestamp(scanInterval) :
            m_oraInstance.getNextSnapshotTimestamp(scanInterval);

          moreData = snapTime != null;
        } catch(Exception e)
        {
          logStackTrace(e);
        }

        // No activity and no further snapshot in this direction: leave the interval untouched and
        // report it.
        if (!moreData)
        {
          //No more data found, bail out.
          // Keep the original scan interval for message display
          setScrollInfo(scanInterval, curInterval, null, isScrollBackward, moreData);
          return false;
        }
      }

      // Shifting by expIntervalLength moves the new interval's end to scrollTo when going back, or
      // its start to scrollTo when going forward. With no activity found, scrollTo is backed off
      // by the current length so the new interval still covers the far end of the scan. For
      // example, a 24 hour view ending at day 3 00:00, with activity found at day 0 12:00, shifts
      // 60 hours left and ends at day 0 12:00.
      Timestamp scrollTo = foundAt;
      // If no activity found, we scroll so that the far end of the scan interval
      // is covered by the new interval.
      if (foundAt == null)
      {
        long time;
        if (isScrollBackward)
        {
          scrollTo = scanInterval.getStartTime();
          time = scrollTo.getTime() + cIntervalLength;
        }
        else
        {
          scrollTo = scanInterval.getEndTime();
          time = scrollTo.getTime() - cIntervalLength;
        }
        scrollTo = new Timestamp(time);
      }

      // Compute the desired interval length
      if (isScrollBackward)
      {
        expIntervalLength = getIntervalLengthInMilliSec(scrollTo, curInterval.getEndTime());
      }
      else
      {
        expIntervalLength = getIntervalLengthInMilliSec(curInterval.getStartTime(), scrollTo);
      }
    }

    // Compute the scroll amount based on the desired interval length & the default interval length

    boolean bScrollSuc = false;
    // The jump is taken only when it is longer than both the current and the default length.
    // Otherwise the normal steps apply: 75% of the default amount, truncated to whole units (24
    // gives 18 and 4 gives 3), when the current interval is longer than the default, or else 75%
    // of the current length.
    if (canSkip && (expIntervalLength > cIntervalLength) && (expIntervalLength > dIntervalLength))
    {
      // Scroll it based whatever desired interval length returned
      if (isScrollBackward)
        bScrollSuc = scrollLeft(Calendar.MILLISECOND, expIntervalLength);
      else
        bScrollSuc = scrollRight(Calendar.MILLISECOND, expIntervalLength);

      if (bScrollSuc)
        setScrollInfo(scanInterval, curInterval, foundAt, isScrollBackward, moreData);
    }
    else if (cIntervalLength > dIntervalLength)
    {
      // Only scroll it for 75 percent (or the delta amount) to make sure there is enough overlap in data.
      // Because the current interval is longer than the default one, we scroll it by the ratio of the default
      // time amount vs current time amount.
      if (isScrollBackward)
        scrollLeft(m_defaultTimeUnit, (long)(m_defaultTimeAmount * 0.75));
      else
        scrollRight(m_defaultTimeUnit, (long)(m_defaultTimeAmount * 0.75));
    }
    else  // (cIntervalLength <= dIntervalLength)
    {
      // Only scroll it for 75 percent only.
      // we need to determine if we should scroll it backward or forward and pass it off
      // to scrollLeft/scrollRight
      if (isScrollBackward)
        scrollLeft(0.75);
      else
        scrollRight(0.75);
    }

    // make sure the startTime and endTime is set correctly
    Timestamp[] timestamps = m_oraInstance.getSnapshotTimestamps(getTimeInterval().getInterval());
    // Once the new interval holds more than getMinIconCount() snapshots and is longer than the
    // default, the start is trimmed to one default range before the end when going back, or the
    // end to one default range after the start when going forward. The result is then readjusted.
    if (timestamps.length > getMinIconCount())
    {
      // Covered gap between snapshots, reset the far end of the interval
      if (getIntervalLengthInMilliSec(getTimeInterval()) > getTotalLengthInMilliSec(m_defaultTimeUnit, m_defaultTimeAmount))
      {
        if (isScrollBackward)  // Scrolling left
          _resetStartTime();
        else
          _resetEndTime();

        setTimeInterval(adjustTimeInterval(getTimeInterval()));
      }
    }
    return true;
  }


  /**
   *   scroll left to older historical data items
   *   @return true if left scrolling is allowed
   */
  public boolean scrollLeft() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    return scroll(true);
  }

  /**
   *   scroll right to more recent historical data items
   *   @return true if right scrolling is allowed
   */
  public boolean scrollRight() throws InvalidIntervalException, SQLException, NoSuchInstanceException
  {
    return scroll(false);
  }

  protected long getScanIntervalLengthInMilliSec()
  {
    return WEEK_IN_MILLI_SECS;
  }
  
  /**
   *  Get a scan time interval with the current snapshot (to paging) time as one of the boundaries.
   *  The direction of how far it should reach is determined by the isScrollBackward. 
   *  When isScrollBackward is true, the start time of the passed interval is used as the end time
   *  and the returning interval starts one scan length before it.
   *  The other case is when isScrollBackward is false, the end time of the passed interval is used as
   *  the start time and the returning interval ends one scan length after it.
   *  
   *  The interval is widened to the snapshot beyond the far boundary when that snapshot lies outside it.
   *  @param interval the interval it will work based upon.
   *  @param isScrollBackward right to left, or left to right
   *  @return the scan interval
   */
  protected Interval getScanInterval(Interval interval, boolean isScrollBackward)
    throws SQLException, NoSuchInstanceException
  {
    Timestamp startTime = null;
    Timestamp endTime = null;
    long scanLength  = getScanIntervalLengthInMilliSec();
    // By default the scan reaches one week (604,800,000 ms) beyond the near edge of the current
    // interval. It is stretched further only when the next snapshot in that direction lies beyond
    // the week.
    if (isScrollBackward)
    {
      endTime = interval.getStartTime();
      startTime = new Timestamp(endTime.getTime() - scanLength);
      Interval scanInterval = new Interval(startTime, endTime);
      Timestamp stime = m_oraInstance.getPrevSnapshotTimestamp(scanInterval);
      // use snapshot time boundary if it exists and it is before start time.
      if ((stime != null) && stime.before(startTime))
        startTime = stime;
    }
    else
    {
      startTime = interval.getEndTime();
      endTime = new Timestamp(startTime.getTime() + scanLength);
      Interval scanInterval = new Interval(startTime, endTime);
      Timestamp etime = m_oraInstance.getNextSnapshotTimestamp(scanInterval);
      // use snapshot time boundary if it exists and it is after end time.
      if ((etime != null) && etime.after(endTime))
        endTime = etime;
    }

    return new Interval(startTime, endTime);
  }


  /**
   *  Scan for activity in a given interval. Derived class must provide
   *  (1) the name of the metric to perform the scan; (2)create the context used during data retrieval process.
   *  @param scanInterval the interval to scan
   *  @param isScrollBackward the direction to scan
   *  @return the found timestamp where activities happened. null if nothing is found
   */
  protected Timestamp scanForActivity(Interval scanInterval, boolean isScrollBackward) throws Exception
  {
    if (scanInterval == null)
      return null;

    Timestamp resTime = null;
    String metricName = getMetricForActivityScan();
    // With no metric name from a subclass, no data is read and the scan reports no activity.
    if (metricName != null)
    {
      EMConnection conn = getConnection();
      long dbId = conn.getDBID();
      int instanceNumber = conn.getInstanceNumber();
      HistoricalDataService ds = getInstance().getHistoricalDataService();
      Object ctx = getContextForActivityScan(isScrollBackward);
      resTime = (Timestamp)ds.getData(metricName, ctx, dbId, instanceNumber, scanInterval);
    }

    return resTime;
  }


  /** Returns a context object given the direction to scan.
   *  @param isScrollBackward direction
   *  @return context object
   */
  protected Object getContextForActivityScan(boolean isScrollBackward)
  {
    return null;
  }


  /**
   *  Returns the metric name to be used for scanning purpose. Derived class must
   *  override this method to use activity scan.
   *  @return the name of the metric used for locating data for a given interval
   */
  protected String getMetricForActivityScan()
  {
    return null;
  }


  /** Triggered by scroll(). This helps figure out the proper message to be used for
   *  scroll informaiton purpose.
   *  @param scanInterval scan interval
   *  @param currInterval current display interval
   *  @param foundAt the found timestamp where data is available, could be null.
   *  @param isScrollBackward scroll direction
   *  @param moreData whether there is more data to browse in the scan direction or not.
   */ 
  protected void setScrollInfo(Interval scanInterval,
                               Interval currInterval, 
                               Timestamp foundAt, 
                               boolean isScrollBackward, 
                               boolean moreData)
  {
    ResourceBundle rb = ResourceBundle.getBundle(SQLMsg.class.getName(), getLocale());
    String msg = null;
    
    // scanInterval may be null only when moreData is false; every other branch reads its start and
    // end. The NO_ACTIVITY texts cite the current edge together with either the found time or the
    // far scan boundary.
    if ((scanInterval == null) && isScrollBackward && !moreData)
      msg = rb.getString("NO_SCROLL_LEFT");
    else if ((scanInterval == null) && !isScrollBackward && !moreData)
      msg = rb.getString("NO_SCROLL_RIGHT");
    else
    {
      MessageFormat mf = null;
      
      String cstartTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, 
          DateFormat.MEDIUM, getLocale()).format(currInterval.getStartTime());
      String cendTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, 
          DateFormat.MEDIUM, getLocale()).format(currInterval.getEndTime());

      String foundAtStr = null;

      if (foundAt != null)
        foundAtStr = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, 
            DateFormat.MEDIUM, getLocale()).format(foundAt);

      if (foundAt == null)
      {
        String sstartTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.MEDIUM, getLocale()).format(scanInterval.getStartTime());
        String sendTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, 
            DateFormat.MEDIUM, getLocale()).format(scanInterval.getEndTime());
        if (!moreData && isScrollBackward)
        {
          mf = new MessageFormat(rb.getString("NO_ACTIVITY_BEFORE"));
          String[] s = { cstartTime };
          msg = mf.format(s);
        }
        else if (!moreData && !isScrollBackward)
        {
          mf = new MessageFormat(rb.getString("NO_ACTIVITY_AFTER"));
          String[] s = { cendTime };
          msg = mf.format(s);
        }
        else if (moreData && isScrollBackward)
        {
          mf = new MessageFormat(rb.getString("NO_ACTIVITY_BETWEEN2"));
          String[] s = { sstartTime, cendTime};
          msg = mf.format(s);
        }
        else if (moreData && !isScrollBackward)
        {
          mf = new MessageFormat(rb.getString("NO_ACTIVITY_BETWEEN2"));
          String[] s = { cendTime, sendTime };
          msg = mf.format(s);
        }
      }
      else // foundAt != null)
      {
        if (isScrollBackward)
        {
          mf = new MessageFormat(rb.getString("NO_ACTIVITY_BETWEEN"));
          String[] s = { foundAtStr, cstartTime };
          msg = mf.format(s);
        }
        else
        {
          mf = new MessageFormat(rb.getString("NO_ACTIVITY_BETWEEN"));
          String[] s = { cendTime, foundAtStr };
          msg = mf.format(s);
        }
      }
    }

    setScrollInfoMsg(msg);
  }


  /**
   *  Returns the message generated from the last call to scroll()
   */
  public String getScrollInfoMsg()
  {
    return m_scrollInfoMsg;
  }


  protected void setScrollInfoMsg(String msg)
  {
    m_scrollInfoMsg = msg;
  }

  

  protected void resetScrollInfoMsg()
  {
    m_scrollInfoMsg = null;
  }

  /**
   * Set flag to notify the scrolling function to skip the quiet period (no activity)
   * when paging backward and forward in time. A message is generated when there is
   * no activity in the skipped gap.
   * @param value true will enable quick peeking of the waits chart.
   */
  public void setSkipNoActivityPeriod(boolean value)
  {
    m_bSkipNoActiPeriod = value;
  }


  /**
   * Returns the FF scroll mode.
   * @return true if fast peeking is enabled.
   */
  public boolean getSkipNoActivityPeriod()
  {
    return m_bSkipNoActiPeriod;
  }
  
}
