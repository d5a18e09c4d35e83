/*
 * Stand-in for the database's DBMS_WORKLOAD_CAPTURE PL/SQL package (see
 * oracle.jdbc.driver.PlsqlCall for the convention), over the tables SYS.DBA_WORKLOAD_CAPTURES,
 * SYS.DBA_WORKLOAD_FILTERS and SYS.ALL_DIRECTORIES of stubs/db/workload.sql. The capture files
 * of a directory are stood in for by the capture rows recorded with that directory.
 */
package oracle.jdbc.driver.plsql;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The workload capture procedures.
 */
public class DBMS_WORKLOAD_CAPTURE
{
  /**
   * get_capture_info(dir): the id of the capture held in a directory object.
   */
  public static Object get_capture_info(PlsqlCall call) throws SQLException
  {
    Object dir = call.get(0, "dir");
    if (queryValue(call, "SELECT directory_name FROM all_directories WHERE directory_name = ?",
                   dir) == null)
      throw new SQLException("ORA-22285: non-existent directory or file for GET_CAPTURE_INFO " +
                             "operation", "72000", 22285);
    Object id = queryValue(call, "SELECT MAX(id) FROM dba_workload_captures WHERE directory = ?",
                           dir);
    if (id == null)
      throw new SQLException("ORA-15505: directory " + dir + " holds no workload capture",
                             "72000", 15505);
    return id;
  }

  /**
   * report(capture_id, format): the report of a capture, HTML or TEXT.
   */
  public static Object report(PlsqlCall call) throws SQLException
  {
    Object id = call.get(0, "capture_id");
    boolean html = "HTML".equalsIgnoreCase(String.valueOf(call.get(1, "format")));
    // Only the capture's own row is reported, one line or table row per column, unlike the
    // database's REPORT, which builds a full capture report with workload statistics.
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "SELECT name, directory, status, start_time, end_time, duration_secs, default_action, " +
      "dbtime, user_calls, transactions, connects, error_message " +
      "FROM dba_workload_captures WHERE id = ?");
    try
    {
      stmt.setObject(1, id);
      ResultSet rs = stmt.executeQuery();
      if (!rs.next())
        throw new SQLException("ORA-15500: workload capture " + id + " does not exist",
                               "72000", 15500);
      ResultSetMetaData md = rs.getMetaData();
      StringBuffer report = new StringBuffer();
      report.append(html ? "<html><body><h1>Workload Capture Report</h1><table>\n"
                         : "Workload Capture Report\n");
      for (int i = 1; i <= md.getColumnCount(); i++)
      {
        Object column = rs.getObject(i);
        String value = column instanceof BigDecimal
          ? ((BigDecimal) column).stripTrailingZeros().toPlainString() : String.valueOf(column);
        if (html)
          report.append("<tr><th>").append(md.getColumnName(i)).append("</th><td>")
                .append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</td></tr>\n");
        else
          report.append(md.getColumnName(i)).append(": ").append(value).append('\n');
      }
      if (html)
        report.append("</table></body></html>\n");
      return report.toString();
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * finish_capture(): stops the capture in progress; it is then completed, and its AWR data
   * not yet exported.
   */
  public static void finish_capture(PlsqlCall call) throws SQLException
  {
    // No timeout or reason argument is read and the capture ends at once, unlike the database's
    // FINISH_CAPTURE, which takes a timeout to wait for calls in flight and a reason.
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "UPDATE dba_workload_captures SET status = 'COMPLETED', end_time = CURRENT_TIMESTAMP, " +
      "awr_exported = 'NO' WHERE status = 'IN PROGRESS'");
    try
    {
      if (stmt.executeUpdate() == 0)
        throw new SQLException("ORA-15504: no workload capture is in progress", "72000", 15504);
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * delete_capture_info(capture_id): forgets a capture and its filters.
   */
  public static void delete_capture_info(PlsqlCall call) throws SQLException
  {
    Object id = call.get(0, "capture_id");
    String[] deletes = { "DELETE FROM dba_workload_filters WHERE type = 'CAPTURE' AND id = ?",
                         "DELETE FROM dba_workload_captures WHERE id = ?" };
    for (int i = 0; i < deletes.length; i++)
    {
      PreparedStatement stmt = call.getConnection().prepareStatement(deletes[i]);
      try
      {
        stmt.setObject(1, id);
        stmt.executeUpdate();
      }
      finally
      {
        stmt.close();
      }
    }
  }

  private static Object queryValue(PlsqlCall call, String sql, Object bind) throws SQLException
  {
    return call.queryValue(sql, new Object[] { bind });
  }
}
