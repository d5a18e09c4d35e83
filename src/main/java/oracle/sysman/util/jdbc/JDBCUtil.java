package oracle.sysman.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;

/**
 * Quiet closing of JDBC objects: a null is skipped, and a failure to close is logged rather than
 * thrown.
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
    close(rs);
    close(stmt);
  }
}
