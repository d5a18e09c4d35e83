/*
 * Sets the common fields of a DBInstance from the state of its connection, and copies one
 * repository alert row into the seven-slot array that alert lists hold. The page variant of
 * initialize only forwards to the two-argument one, so every page gets the same status and time.
 * initializeAlerts reads the caller's current row and never calls rs.next(), so the caller steps
 * through the rows.
 */
package oracle.sysman.emo.smap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * Fills the common fields of a DBInstance.
 */
public class DBInstanceInitializer
{
  /**
   * Marks the database up, as the connection to it is open, and stamps the update time.
   */
  public static void initialize(DBInstance inst, EMConnection conn)
  {
    // The status is 1 when a connection is given and 0 when it is null. No query runs, so the
    // status shows only whether the caller could open the connection.
    inst.m_currentStatus = (conn != null) ? 1 : 0;
    inst.m_lastUpdatedTime = inst.now();
  }

  /**
   * Same as initialize(inst, conn); every page of the home reads the same fields.
   * @param page the page of the home being shown
   */
  public static void initialize(DBInstance inst, EMConnection conn, int page) throws SQLException
  {
    initialize(inst, conn);
  }

  /**
   * Adds the alert at the current row of a repository severity query to a list. The query's
   * columns are: severity_code, message, collection_timestamp, value, value timestamp,
   * metric_name, metric_column, key_value, metric_label, column_label, target_name.
   * The row added is [0] severity code (Integer), [1] metric and column label, [2] message,
   * [3] target name, [4] alert time, [5] current value, [6] target type.
   */
  public static void initializeAlerts(ResultSet rs, ArrayList alerts, String targetType,
                                      Locale locale, HttpServletRequest request) throws SQLException
  {
    // Column numbers follow the query order listed above: 1 is severity, 9 and 10 are the labels,
    // 2 is the message, 11 the target, 3 the collection time and 4 the value. Columns 5 to 8 are
    // not copied. A null label shows as the text null in slot 1, because String concatenation does
    // that.
    Object[] row = new Object[7];
    row[0] = new Integer(rs.getInt(1));
    row[1] = rs.getString(9) + ": " + rs.getString(10);
    row[2] = rs.getString(2);
    row[3] = rs.getString(11);
    row[4] = rs.getTimestamp(3);
    row[5] = rs.getString(4);
    row[6] = targetType;
    alerts.add(row);
  }
}
