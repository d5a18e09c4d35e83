/*
 * Base of the queue tables. fill runs a prepared query with string binds and copies up to maxRows
 * rows, as String arrays, into the inherited row vector. It also records the column count and
 * whether rows were left unread. Subclasses build the SQL and call fill from their populate
 * methods.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import oracle.sysman.emo.util.UIXDataSource;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * A table of the queue pages filled from a query, with the most rows it reads.
 */
public class QueueStatsList extends UIXDataSource
{
  protected Locale m_locale;
  private int m_columns;
  private boolean m_excessRows;

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public int getColumnCount()
  {
    return m_columns;
  }

  /**
   * @return whether the query found more rows than were read
   */
  public boolean isExcessRows()
  {
    return m_excessRows;
  }

  /**
   * Reads the rows of a query, at most maxRows, and shows the first page.
   */
  protected void fill(EMConnection conn, String sql, String[] binds, int maxRows) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < binds.length; i++)
        stmt.setString(i + 1, binds[i]);
      ResultSet rs = stmt.executeQuery();
      m_columns = rs.getMetaData().getColumnCount();
      m_rows.clear();
      m_excessRows = false;
      while (rs.next())
      {
        // The check comes before the copy, so the flag is set only when one more row exists: with
        // maxRows 2000, 2001 rows keep 2000 and set it, while exactly 2000 rows leave it false.
        if (m_rows.size() == maxRows)
        {
          m_excessRows = true;
          break;
        }
        Object[] row = new Object[m_columns];
        for (int i = 0; i < m_columns; i++)
          row[i] = rs.getString(i + 1);
        m_rows.addElement(row);
      }
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
    // Reached only when the query succeeded; an exception leaves the start index as it was.
    setStartIndex(1);
  }
}
