/*
 * Queries the workload repository views over one EMConnection, which it holds but never closes.
 * getTimestampAndSnapIDSets lists an instance's snapshots, getValues reads one cumulative
 * statistic at each of them, and getData chains the two to find where the statistic grew.
 * Statements are closed in finally blocks through JDBCUtil.
 */
package oracle.sysman.emo.perf.hist;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Reads an instance's history from the workload repository: its snapshots (DBA_HIST_SNAPSHOT)
 * and the cumulative statistics taken at each (DBA_HIST_SYS_TIME_MODEL, DBA_HIST_SYSTEM_EVENT).
 */
public class HistoricalDataService
{
  private EMConnection m_conn;

  public HistoricalDataService(EMConnection conn)
  {
    m_conn = conn;
  }

  /**
   * @param interval the snapshots' time range, null for all
   * @param withBase false to leave out the first snapshot, which only serves as the base of the
   *        first delta
   * @return the instance's snapshots in time order
   * @exception NoSuchInstanceException if the instance has no snapshot at all
   */
  public TimestampAndSnapIDSet[] getTimestampAndSnapIDSets(long dbId, int instanceNumber,
                                                           Interval interval, boolean withBase)
    throws SQLException, NoSuchInstanceException
  {
    ArrayList sets = new ArrayList();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // Sorting by time and then snap id gives a fixed order even when two snapshots end at the
      // same instant.
      stmt = m_conn.prepareStatement("SELECT snap_id, end_interval_time FROM dba_hist_snapshot"
        + " WHERE dbid = ? AND instance_number = ? ORDER BY end_interval_time, snap_id");
      stmt.setLong(1, dbId);
      stmt.setInt(2, instanceNumber);
      rs = stmt.executeQuery();
      while (rs.next())
        sets.add(new TimestampAndSnapIDSet(rs.getInt(1), rs.getTimestamp(2)));
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    // The check runs before the interval filter, so an instance with snapshots but none inside the
    // interval yields an empty array, not the exception.
    if (sets.isEmpty())
      throw new NoSuchInstanceException(null);
    if (interval != null)
    {
      // Walking from the end lets remove(i) run without shifting the entries still to be visited.
      for (int i = sets.size() - 1; i >= 0; i--)
        if (!interval.includes(((TimestampAndSnapIDSet)sets.get(i)).getTimestamp()))
          sets.remove(i);
      // The base snapshot is dropped only when an interval is given; with interval null the whole
      // list comes back whatever withBase says.
      if (!withBase && !sets.isEmpty())
        sets.remove(0);
    }
    return (TimestampAndSnapIDSet[])sets.toArray(new TimestampAndSnapIDSet[0]);
  }

  /**
   * Reads a cumulative statistic at each of the snapshots; a snapshot without it counts 0.
   * @param statName a time model statistic ("DB time", "DB CPU"), or "User I/O" for the time
   *        waited by that wait class
   * @return the values in microseconds, one per snapshot
   */
  public double[] getValues(String statName, long dbId, int instanceNumber,
                            TimestampAndSnapIDSet[] snapshots) throws SQLException
  {
    // For "User I/O" the name is bound as a wait class of dba_hist_system_event; any other name is
    // bound as a time model stat_name.
    String sql = "User I/O".equals(statName)
      ? "SELECT SUM(time_waited_micro) FROM dba_hist_system_event WHERE snap_id = ? AND dbid = ?"
        + " AND instance_number = ? AND wait_class = ?"
      : "SELECT SUM(value) FROM dba_hist_sys_time_model WHERE snap_id = ? AND dbid = ?"
        + " AND instance_number = ? AND stat_name = ?";
    double[] values = new double[snapshots.length];
    PreparedStatement stmt = null;
    try
    {
      // One statement serves all snapshots; its four parameters are set again before each
      // execution.
      stmt = m_conn.prepareStatement(sql);
      for (int i = 0; i < snapshots.length; i++)
      {
        stmt.setInt(1, snapshots[i].getSnapID());
        stmt.setLong(2, dbId);
        stmt.setInt(3, instanceNumber);
        stmt.setString(4, statName);
        ResultSet rs = stmt.executeQuery();
        // SUM always returns one row; with no matching rows it is SQL NULL, which getDouble reads
        // as 0.
        values[i] = rs.next() ? rs.getDouble(1) : 0;
        rs.close();
      }
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
    return values;
  }

  /**
   * Scans an interval for activity: the time of the first snapshot (the last when ctx is
   * Boolean.TRUE, scanning backward) at which the named statistic grew.
   * @return the snapshot's time, or null when the statistic did not grow
   */
  public Object getData(String metricName, Object ctx, long dbId, int instanceNumber,
                        Interval interval) throws SQLException, NoSuchInstanceException
  {
    TimestampAndSnapIDSet[] snaps = getTimestampAndSnapIDSets(dbId, instanceNumber, interval, true);
    double[] values = getValues(metricName, dbId, instanceNumber, snaps);
    Timestamp found = null;
    // Starting at 1 compares each snapshot with the one before, so fewer than two snapshots give
    // null. Example: values 10, 10, 15, 20 give the time of snapshot 2; with ctx TRUE the loop
    // runs on and keeps snapshot 3.
    for (int i = 1; i < snaps.length; i++)
    {
      if (values[i] > values[i - 1])
      {
        found = snaps[i].getTimestamp();
        if (!Boolean.TRUE.equals(ctx))
          break;
      }
    }
    return found;
  }
}
