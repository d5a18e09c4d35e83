/*
 * Runs a query for the conversion pages and returns the whole result as plain strings, column
 * metadata first and rows after. A page can therefore show any query without knowing its columns
 * in advance.
 */
package oracle.sysman.emo.util.convert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Helpers of the database conversion pages.
 */
public class ConvertUtil
{
  /**
   * Runs a query with its bind values.
   * @param binds the values of the query's parameters, in order, or null
   * @return a list of String[]: the column names, the column type names and the column display
   *         sizes, then one entry per row
   */
  public static ArrayList executeQuery(Connection conn, String sql, String[] binds)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(sql);
      // Every bind is set as a string at positions 1 to n; null binds means no parameters are set.
      for (int i = 0; binds != null && i < binds.length; i++)
        stmt.setString(i + 1, binds[i]);
      rs = stmt.executeQuery();
      ResultSetMetaData md = rs.getMetaData();
      int cols = md.getColumnCount();
      String[] names = new String[cols];
      String[] types = new String[cols];
      String[] sizes = new String[cols];
      for (int i = 0; i < cols; i++)
      {
        names[i] = md.getColumnName(i + 1);
        types[i] = md.getColumnTypeName(i + 1);
        // Display sizes are turned into strings so that every entry of the list is a String[].
        sizes[i] = String.valueOf(md.getColumnDisplaySize(i + 1));
      }
      ArrayList result = new ArrayList();
      result.add(names);
      result.add(types);
      result.add(sizes);
      // Rows follow the three header arrays, so row k of the result is entry k + 3, and a query
      // with no rows returns just the headers. Each value is read with getString, so SQL NULL
      // stays null.
      while (rs.next())
      {
        String[] row = new String[cols];
        for (int i = 0; i < cols; i++)
          row[i] = rs.getString(i + 1);
        result.add(row);
      }
      return result;
    }
    finally
    {
      // The statement and result set are closed whether the query succeeds or throws.
      JDBCUtil.close(stmt, rs);
    }
  }
}
