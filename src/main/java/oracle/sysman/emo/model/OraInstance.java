/*
 * Wraps one database instance for the performance pages. Every read builds a new
 * HistoricalDataService on the connection held at that moment, and refreshConnection replaces that
 * connection. The snapshot list is fetched once by _getSnapshots and cached, and the timestamp, id
 * and neighbour lookups all read that array, so they agree on order until invalidateSnapshots
 * clears it. getTimeSelector instead reads the interval's snapshots afresh on each call.
 */
package oracle.sysman.emo.model;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.TimeZone;

import oracle.sysman.emo.perf.hist.HistoricalDataService;
import oracle.sysman.emo.perf.hist.Interval;
import oracle.sysman.emo.perf.hist.IntervalDataSeries;
import oracle.sysman.emo.perf.hist.NoSuchInstanceException;
import oracle.sysman.emo.perf.hist.TimestampAndSnapIDSet;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * One instance of one database (database id and instance number), with the
 * connection its historical data is read through.
 */
public class OraInstance
{
  private EMConnection m_conn;
  private long m_dbId;
  private int m_instanceNumber;

  /**
   * The instance's snapshots, read once until invalidateSnapshots.
   */
  private TimestampAndSnapIDSet[] m_snapshots;

  public OraInstance(EMConnection conn, long dbId, int instanceNumber)
  {
    m_conn = conn;
    m_dbId = dbId;
    m_instanceNumber = instanceNumber;
  }

  public long getDbId()
  {
    return m_dbId;
  }

  public int getInstanceNumber()
  {
    return m_instanceNumber;
  }

  public EMConnection getConnection()
  {
    return m_conn;
  }

  /**
   * Takes the connection of the current request.
   */
  public void refreshConnection(EMConnection conn)
  {
    // Replacing the connection keeps the cached snapshots; call invalidateSnapshots as well when
    // they must be read again.
    m_conn = conn;
  }

  public HistoricalDataService getHistoricalDataService()
  {
    return new HistoricalDataService(m_conn);
  }

  public TimeZone getInstanceTimeZone() throws SQLException
  {
    return m_conn.getInstanceTimeZone();
  }

  /**
   * Forgets the snapshots read so far, so that the next call reads new ones.
   */
  public void invalidateSnapshots()
  {
    m_snapshots = null;
  }

  private TimestampAndSnapIDSet[] _getSnapshots() throws SQLException, NoSuchInstanceException
  {
    // The service is asked only on the first call after construction or invalidateSnapshots; later
    // calls return the same array.
    if (m_snapshots == null)
      m_snapshots = getHistoricalDataService().getTimestampAndSnapIDSets(m_dbId, m_instanceNumber, null, true);
    return m_snapshots;
  }

  /**
   * @return the times of all the instance's snapshots, in order
   */
  public Timestamp[] getSnapshotTimestamps() throws SQLException, NoSuchInstanceException
  {
    return getSnapshotTimestamps(null);
  }

  /**
   * @return the times of the snapshots within the interval (all when null), in order
   */
  public Timestamp[] getSnapshotTimestamps(Interval interval) throws SQLException, NoSuchInstanceException
  {
    TimestampAndSnapIDSet[] snaps = _getSnapshots();
    java.util.ArrayList times = new java.util.ArrayList();
    // Keeps the cached order, and a null interval copies every timestamp; an empty set gives an
    // empty array, not null.
    for (int i = 0; i < snaps.length; i++)
      if (interval == null || interval.includes(snaps[i].getTimestamp()))
        times.add(snaps[i].getTimestamp());
    return (Timestamp[])times.toArray(new Timestamp[0]);
  }

  /**
   * @return the ids of all the instance's snapshots, in the order of getSnapshotTimestamps()
   */
  public int[] getSnapshotIDs() throws SQLException, NoSuchInstanceException
  {
    TimestampAndSnapIDSet[] snaps = _getSnapshots();
    int[] ids = new int[snaps.length];
    // Takes no interval, so these indexes line up with getSnapshotTimestamps() without an
    // argument, not with a filtered call.
    for (int i = 0; i < snaps.length; i++)
      ids[i] = snaps[i].getSnapID();
    return ids;
  }

  /**
   * @return the time of the last snapshot before the interval, null when there is none
   */
  public Timestamp getPrevSnapshotTimestamp(Interval interval) throws SQLException, NoSuchInstanceException
  {
    Timestamp[] times = getSnapshotTimestamps();
    Timestamp prev = null;
    // Stops at the first time not before the start, so it relies on ascending order. With 10:00,
    // 10:30 and 11:00 and a start of 10:45, prev ends as 10:30; a time equal to the start is not
    // counted.
    for (int i = 0; i < times.length && times[i].before(interval.getStartTime()); i++)
      prev = times[i];
    return prev;
  }

  /**
   * @return the time of the first snapshot after the interval, null when there is none
   */
  public Timestamp getNextSnapshotTimestamp(Interval interval) throws SQLException, NoSuchInstanceException
  {
    Timestamp[] times = getSnapshotTimestamps();
    // Strictly after the end, so a snapshot at exactly the end time is skipped: with 10:00 and
    // 11:00 and an end of 10:00, the result is 11:00.
    for (int i = 0; i < times.length; i++)
      if (times[i].after(interval.getEndTime()))
        return times[i];
    return null;
  }

  /**
   * @return the average active sessions between the snapshots of the interval: on CPU (DB CPU),
   *         in the database (DB time) and waiting for user I/O, in that order
   */
  public IntervalDataSeries[] getTimeSelector(Interval interval) throws SQLException, NoSuchInstanceException
  {
    HistoricalDataService ds = getHistoricalDataService();
    // Not cached: each call reads the interval's snapshots again, and the same timestamps are
    // shared by all three series.
    TimestampAndSnapIDSet[] snaps = ds.getTimestampAndSnapIDSets(m_dbId, m_instanceNumber, interval, true);
    Timestamp[] times = new Timestamp[snaps.length];
    for (int i = 0; i < snaps.length; i++)
      times[i] = snaps[i].getTimestamp();
    String[] stats = new String[] {"DB CPU", "DB time", "User I/O"};
    IntervalDataSeries[] series = new IntervalDataSeries[stats.length];
    // Each statistic's values for the same snapshots become one series, in the order of stats; the
    // 1000000.0 is passed unchanged to fromValues.
    for (int i = 0; i < stats.length; i++)
      series[i] = IntervalDataSeries.fromValues(times, ds.getValues(stats[i], m_dbId, m_instanceNumber, snaps), 1000000.0);
    return series;
  }
}
