/*
 * One query reads eight columns as four captured/total pairs. Each pair becomes a row holding a
 * localized label, both amounts and the percentage. The rows replace m_rows only once all four are
 * built. The table getters then read m_rows and the localized column headers.
 */
package oracle.sysman.emo.util.workload;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import oracle.sysman.db.rsc.workload.WorkloadMsg;
import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * How much of the database's work a capture took in: per statistic (DB time, user calls,
 * transactions, sessions) the captured amount, the database's total over the capture and the
 * captured share in percent (null when the total is 0). From DBA_WORKLOAD_CAPTURES.
 */
public class CaptureStatisticsComparisonDataSource extends AbstractTwoDDataSource
{
  /**
   * The columns come in captured/total pairs in the same order as s_statistics, which the 2i+1 and
   * 2i+2 indexes rely on.
   */
  private static final String STATISTICS_SQL =
    "SELECT dbtime, dbtime_total, user_calls, user_calls_total, transactions, " +
    "transactions_total, connects, connects_total FROM dba_workload_captures WHERE id = ?";

  private static final String[] s_statistics =
    { "STAT_DB_TIME", "STAT_USER_CALLS", "STAT_TRANSACTIONS", "STAT_CONNECTS" };

  private static final String[] s_columnNames = { "STATISTIC", "CAPTURED", "TOTAL", "PERCENTAGE" };

  /**
   * Starts empty, so getRowCount is 0 before populate and getDataAt has no rows to return.
   */
  private Object[][] m_rows = new Object[0][];

  /**
   * Reads the statistics of the capture; an unknown capture leaves no rows.
   */
  public void populate(Connection conn, int captureId) throws SQLException
  {
    // Cleared first so an unknown capture, or a query that throws, leaves no rows from an earlier
    // call.
    m_rows = new Object[0][];
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(STATISTICS_SQL);
      stmt.setInt(1, captureId);
      rs = stmt.executeQuery();
      if (!rs.next())
        return;
      ResourceBundle bundle = ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
      // Built in a local array and published only at the end, so a failure partway, such as a
      // missing bundle key, leaves the table empty rather than half filled.
      Object[][] rows = new Object[s_statistics.length][];
      for (int i = 0; i < s_statistics.length; i++)
      {
        // Example: i = 2 reads columns 5 and 6, transactions and transactions_total.
        long captured = rs.getLong(2 * i + 1);
        long total = rs.getLong(2 * i + 2);
        // Example: captured 250 and total 1000 give 25.0. getLong returns 0 for SQL NULL, so a
        // null total also yields a null percentage instead of a division by zero.
        Double percent = (total == 0) ? null : Double.valueOf(100.0 * captured / total);
        rows[i] = new Object[] { bundle.getString(s_statistics[i]), Long.valueOf(captured),
                                 Long.valueOf(total), percent };
      }
      m_rows = rows;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  public int getRowCount()
  {
    return m_rows.length;
  }

  public int getColumnCount()
  {
    return s_columnNames.length;
  }

  public String[] getColumnNames()
  {
    ResourceBundle bundle = ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
    String[] names = new String[s_columnNames.length];
    for (int i = 0; i < names.length; i++)
      names[i] = bundle.getString(s_columnNames[i]);
    return names;
  }

  public int getColumnType(int columnIndex)
  {
    // Only the label column is text; captured, total and percentage are numeric.
    return columnIndex == 0 ? COLUMN_TYPE_STRING : COLUMN_TYPE_NUMBER;
  }

  public Object getDataAt(int rowIndex, int columnIndex)
  {
    return m_rows[rowIndex][columnIndex];
  }
}
