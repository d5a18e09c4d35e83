/*
 * Holds one snapshot and where its icon sits. The constructor puts the icon on the grid unless
 * given a place, getIconDate clamps a time to the snapshot range before snapping it, and
 * adjustIconsToAvoidMissingSnapshotsInChart clamps without snapping; compareTo orders snapshots by
 * time.
 */
package oracle.sysman.emo.perf.bean;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * One snapshot shown on a waits chart, and the icon that stands for it. Icons sit on a grid of
 * BaseWaitsBean.getIconTimePeriodInMin minutes, so that snapshots close in time share one icon.
 */
public class SnapshotInfo implements Comparable
{
  public int snapID;

  /**
   * When the snapshot was taken.
   */
  public Date date;

  /**
   * The same as date, in milliseconds.
   */
  public long time;

  /**
   * Where the snapshot's icon sits, and the same in milliseconds.
   */
  public Date iconDate;
  public Long iconTime;

  /**
   * @param iconDate the icon's place, null to put it on the grid point at or before the snapshot
   */
  public SnapshotInfo(int snapID, Timestamp timestamp, Date iconDate, int defaultTimeUnit,
                      int defaultTimeAmount)
  {
    this.snapID = snapID;
    this.date = new Date(timestamp.getTime());
    this.time = timestamp.getTime();
    // The default place comes from the snapshot time, so time and iconTime can differ by up to one
    // grid step.
    this.iconDate = (iconDate != null) ? iconDate
      : _onGrid(date, BaseWaitsBean.getIconTimePeriodInMin(defaultTimeUnit, defaultTimeAmount));
    this.iconTime = new Long(this.iconDate.getTime());
  }

  /**
   * Orders by snapshot time, then id.
   */
  public int compareTo(Object o)
  {
    SnapshotInfo s = (SnapshotInfo)o;
    int c = date.compareTo(s.date);
    // Equal times fall back to the id, so two snapshots compare equal only when both match.
    return c != 0 ? c : (snapID < s.snapID ? -1 : (snapID == s.snapID ? 0 : 1));
  }

  /**
   * @return the place of the icon for a time: the grid point at or before it, but not before the
   *         second snapshot (the first is only a base) nor after the last
   */
  public static Date getIconDate(Date time, Date secondSnapshotTime, Date lastSnapshotTime,
                                 Date firstChartSnapshot, Date lastChartSnapshot,
                                 int defaultTimeUnit, int defaultTimeAmount)
  {
    // The clamp comes before the snapping: with a 15-minute step and a second snapshot at 10:07,
    // an earlier time moves to 10:07 and then to 10:00.
    Date t = time.before(secondSnapshotTime) ? secondSnapshotTime
      : (time.after(lastSnapshotTime) ? lastSnapshotTime : time);
    return _onGrid(t, BaseWaitsBean.getIconTimePeriodInMin(defaultTimeUnit, defaultTimeAmount));
  }

  /**
   * Keeps an icon within the chart: one before the first snapshot shown moves to it, one after
   * the last moves to the last.
   */
  public static Date adjustIconsToAvoidMissingSnapshotsInChart(Date iconDate, Date firstSnapshot,
                                                               Date lastSnapshot)
  {
    if (iconDate.before(firstSnapshot))
      return firstSnapshot;
    if (iconDate.after(lastSnapshot))
      return lastSnapshot;
    return iconDate;
  }

  private static Date _onGrid(Date d, int periodInMin)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTime(d);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    // Rounds within the hour only: with a step of 15, 10:37:42 becomes 10:30:00. A step that does
    // not divide 60, such as 25, restarts at each hour, and a step of 0 throws
    // ArithmeticException. The calendar is the default time zone's.
    cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) / periodInMin * periodInMin);
    return cal.getTime();
  }
}
