/*
 * Looks up wait events and wait classes in v$event_name on the given connection. It has static
 * helpers only. Single-value lookups go through _query, which logs a SQLException and returns
 * null, so callers see a failed query the same way as a missing row.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The wait events of a database and their wait classes, read from v$event_name.
 */
public class WaitsList
{
  private WaitsList()
  {
  }

  /**
   * @return the event's number, -1 when the database has no such event
   */
  public static int getEventNumFromName(String eventName, EMConnection conn)
  {
    String num = _query("SELECT event# FROM v$event_name WHERE name = ?", eventName, conn);
    // Both a missing row and a failed query arrive here as null and map to -1.
    return num == null ? -1 : Integer.parseInt(num);
  }

  /**
   * @return the wait class of the numbered event, null when unknown
   */
  public static String getWaitClass(int eventNum, EMConnection conn)
  {
    // The number is boxed because _query takes its one bind value as an Object.
    return _query("SELECT wait_class FROM v$event_name WHERE event# = ?", new Integer(eventNum), conn);
  }

  /**
   * @return the wait class of the named event, null when unknown
   */
  public static String getWaitClass(String eventName, EMConnection conn)
  {
    return _query("SELECT wait_class FROM v$event_name WHERE name = ?", eventName, conn);
  }

  /**
   * @return the database's wait classes but Idle, in name order; empty when the query fails
   */
  public static String[] getNonDiscardedWaitClasses(EMConnection conn)
  {
    java.util.ArrayList classes = new java.util.ArrayList();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // DISTINCT leaves one entry per class, and Idle is passed as a bind value rather than
      // written into the SQL.
      stmt = conn.prepareStatement("SELECT DISTINCT wait_class FROM v$event_name"
                                   + " WHERE wait_class <> ? ORDER BY wait_class");
      stmt.setString(1, "Idle");
      rs = stmt.executeQuery();
      while (rs.next())
        classes.add(rs.getString(1));
    }
    catch (SQLException e)
    {
      // A failure is logged, and any rows read before it are still in the returned array.
      s_log.error(e, e);
    }
    finally
    {
      // Closes the statement and result set on every path, including after an exception.
      JDBCUtil.close(stmt, rs);
    }
    return (String[])classes.toArray(new String[0]);
  }

  /**
   * @return the first column of the first row, null when there is none or the query fails
   */
  private static String _query(String sql, Object value, EMConnection conn)
  {
    try
    {
      return JDBCUtil.queryString(conn, sql, new Object[] { value });
    }
    catch (SQLException e)
    {
      s_log.error(e, e);
      // Callers cannot tell a failed query from an event that does not exist; both give null.
      return null;
    }
  }

  private static Category s_log = Category.getInstance("em.db.perf.metric");
}
