/*
 * Closes JDBC result sets, statements and connections without letting a close failure propagate:
 * each overload skips a null and logs an SQLException as a warning on the shared category. The
 * two-argument close fixes the order, result set first and then statement. queryString relies on
 * it in its finally block, so its prepared statement and result set are released whether the query
 * returns a value, finds no row or throws.
 */
package oracle.sysman.util.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;

/**
 * Quiet closing of JDBC objects: a null is skipped, and a failure to close is logged rather than
 * thrown. Also the query of one value.
 */
public class JDBCUtil
{
  private static Category s_log = Category.getInstance(JDBCUtil.class.getName());

  public static void close(ResultSet rs)
  {
    try
    {
      if (rs != null)
        rs.close();
    }
    catch (SQLException e)
    {
      s_log.warn("Cannot close result set", e);
    }
  }

  public static void close(Statement stmt)
  {
    try
    {
      if (stmt != null)
        stmt.close();
    }
    catch (SQLException e)
    {
      s_log.warn("Cannot close statement", e);
    }
  }

  public static void close(Connection conn)
  {
    try
    {
      if (conn != null)
        conn.close();
    }
    catch (SQLException e)
    {
      s_log.warn("Cannot close connection", e);
    }
  }

  /**
   * Closes the result set, then its statement.
   */
  public static void close(Statement stmt, ResultSet rs)
  {
    // The result set comes from the statement, so it is closed first; each close swallows its own
    // failure, so the statement is still closed when the result set close fails.
    close(rs);
    close(stmt);
  }

  /**
   * @param binds the query's parameters, in order
   * @return the first column of the query's first row, or null when it has no row
   */
  public static String queryString(Connection conn, String sql, Object[] binds)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(sql);
      // JDBC parameters are 1-based, so binds[0] becomes parameter 1; an empty array binds
      // nothing.
      for (int i = 0; i < binds.length; i++)
        stmt.setObject(i + 1, binds[i]);
      rs = stmt.executeQuery();
      // Only the first row is read; a SQL NULL in column 1 also gives null, the same as no row.
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      close(stmt, rs);
    }
  }
}
