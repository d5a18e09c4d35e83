/*
 * Static helpers over the advisor and workload repository views, shared by the ADDM beans. The
 * finders turn a snapshot, a time or "latest" into a task id, answering "-1" (or "" for the
 * latest) instead of throwing, and log any error. getTaskParameter, getSnapshotTime and getDBTime
 * give the raw values that HDMResults and HDMProperties build a period from, and these do throw.
 * initializeTaskReport needs the bean's task name, which HDMResults.init sets.
 */
package oracle.sysman.emo.perf.bean.hdm;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Finds ADDM tasks (by snapshot, by time, the latest) and reads their reports. A task is found
 * through its START_SNAPSHOT and END_SNAPSHOT parameters; "-1" stands for no task.
 */
public class HDMResultsInitializer
{
  private static Category s_log = Category.getInstance(HDMConstants.LOG_CATEGORY_NAME);

  /**
   * Reads the task's report (dbms_advisor.get_task_report) into the bean, or the error met.
   */
  public static void initializeTaskReport(EMConnection conn, HDMResults bean)
  {
    CallableStatement call = null;
    try
    {
      call = conn.prepareCall("begin ? := dbms_advisor.get_task_report(?); end;");
      // The report is a CLOB out value, read back below as one string.
      call.registerOutParameter(1, Types.CLOB);
      call.setString(2, bean.getTaskName());
      call.execute();
      bean.setTaskReport(call.getString(1));
      // Cleared on success so that an earlier error is not shown with a new report.
      bean.setTaskReportError(null);
    }
    catch (SQLException e)
    {
      s_log.error(e, e);
      // On failure only the error is set; any earlier report stays as it was.
      bean.setTaskReportError(e.getMessage());
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * @param startSnapID the start snapshot, or null for any
   * @return the latest ADDM task that ends at the snapshot, or "-1"
   */
  public static String getTaskIDFromSnapshot(EMConnection conn, String endSnapID, String startSnapID)
  {
    // startSnapID is bound twice: when it is null, "? IS NULL" holds and any start snapshot
    // matches. MAX picks the highest task id among those ending at endSnapID.
    return _queryTaskID(conn, "SELECT MAX(t.task_id) FROM dba_advisor_tasks t, dba_advisor_parameters e,"
      + " dba_advisor_parameters s WHERE t.advisor_name = ? AND e.task_id = t.task_id"
      + " AND e.parameter_name = 'END_SNAPSHOT' AND e.parameter_value = ? AND s.task_id = t.task_id"
      + " AND s.parameter_name = 'START_SNAPSHOT' AND (s.parameter_value = ? OR ? IS NULL)",
      new String[] {HDMConstants.ADVISOR_NAME, endSnapID, startSnapID, startSnapID});
  }

  /**
   * @param timeContext a time in milliseconds
   * @return the latest ADDM task whose period (start snapshot excluded, end snapshot included)
   *         holds the time, or "-1"
   */
  public static String getTaskIDFromTimeContext(EMConnection conn, String timeContext)
  {
    Timestamp t;
    try
    {
      // The time context is epoch milliseconds; text that is not a number gives "-1" without
      // querying.
      t = new Timestamp(Long.parseLong(timeContext));
    }
    catch (NumberFormatException e)
    {
      return "-1";
    }
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // The period holds t when the start snapshot ends before t and the end snapshot ends at or
      // after it. With snapshots ending at 10:00 and 11:00, a t of 10:00 is outside and 11:00 is
      // inside.
      stmt = conn.prepareStatement("SELECT MAX(t.task_id) FROM dba_advisor_tasks t, dba_advisor_parameters e,"
        + " dba_advisor_parameters s, dba_hist_snapshot se, dba_hist_snapshot ss WHERE t.advisor_name = ?"
        + " AND e.task_id = t.task_id AND e.parameter_name = 'END_SNAPSHOT' AND s.task_id = t.task_id"
        + " AND s.parameter_name = 'START_SNAPSHOT' AND se.snap_id = e.parameter_value"
        + " AND ss.snap_id = s.parameter_value AND ss.end_interval_time < ? AND se.end_interval_time >= ?");
      stmt.setString(1, HDMConstants.ADVISOR_NAME);
      stmt.setTimestamp(2, t);
      stmt.setTimestamp(3, t);
      rs = stmt.executeQuery();
      // MAX gives one row even when nothing matches, and its null is turned into "-1".
      return (rs.next() && rs.getString(1) != null) ? rs.getString(1) : "-1";
    }
    catch (SQLException e)
    {
      s_log.error(e, e);
      return "-1";
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * @return the latest completed ADDM task, or "" when there is none
   */
  public static String getLatestTaskID(EMConnection conn)
  {
    String id = _queryTaskID(conn, "SELECT MAX(task_id) FROM dba_advisor_tasks WHERE advisor_name = ?"
      + " AND status = 'COMPLETED'", new String[] {HDMConstants.ADVISOR_NAME});
    // "-1" becomes "", which HDMResults.init treats as no task, leaving the bean empty.
    return id.equals("-1") ? "" : id;
  }

  /**
   * @return the value of a task's parameter, or null
   */
  public static String getTaskParameter(EMConnection conn, String taskID, String name) throws SQLException
  {
    return _query(conn, "SELECT parameter_value FROM dba_advisor_parameters WHERE task_id = ?"
                  + " AND parameter_name = ?", new String[] {taskID, name});
  }

  /**
   * @return the time the snapshot was taken, or null
   */
  public static Timestamp getSnapshotTime(EMConnection conn, String snapID) throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // MAX yields one row, null when no snapshot has that id, so an unknown or null snapID gives
      // null.
      stmt = conn.prepareStatement("SELECT MAX(end_interval_time) FROM dba_hist_snapshot WHERE snap_id = ?");
      stmt.setString(1, snapID);
      rs = stmt.executeQuery();
      return rs.next() ? rs.getTimestamp(1) : null;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * @return the cumulative database time at the snapshot, in microseconds
   */
  public static double getDBTime(EMConnection conn, String snapID) throws SQLException
  {
    String v = _query(conn, "SELECT SUM(value) FROM dba_hist_sys_time_model WHERE snap_id = ?"
                      + " AND stat_name = 'DB time'", new String[] {snapID});
    // A sum over no rows is null and counts as 0, so a missing snapshot reads as no database time.
    return v == null ? 0 : Double.parseDouble(v);
  }

  private static String _queryTaskID(EMConnection conn, String sql, String[] binds)
  {
    try
    {
      String id = _query(conn, sql, binds);
      // A null result and a failed query both become "-1", so callers see no task either way.
      return id == null ? "-1" : id;
    }
    catch (SQLException e)
    {
      s_log.error(e, e);
      return "-1";
    }
  }

  private static String _query(EMConnection conn, String sql, String[] binds) throws SQLException
  {
    return JDBCUtil.queryString(conn, sql, binds);
  }
}
