/*
 * Counts aborted capture processes, aborted propagations and apply error transactions with three
 * COUNT queries, which populate runs in that order; the getters return 0 until populate succeeds.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.SQLException;
import java.util.List;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * The Streams overview: how many capture processes and propagations have
 * aborted, and how many transactions wait in the apply error queue.
 */
public class StreamsOverviewBean
{
  private static final String CAPTURE_ERRORS_SQL =
    "SELECT COUNT(*) FROM dba_capture WHERE status = 'ABORTED'";
  private static final String PROPAGATION_ERRORS_SQL =
    "SELECT COUNT(*) FROM dba_propagation WHERE status = 'ABORTED'";
  private static final String APPLY_ERRORS_SQL =
    "SELECT COUNT(*) FROM dba_apply_error";

  private int m_captureErrors = 0;
  private int m_propagationErrors = 0;
  private int m_applyErrors = 0;

  /**
   * Reads the counts from the database.
   */
  public void populate(EMConnection conn) throws SQLException
  {
    // Each count is stored as soon as it is read, so a failure in a later query leaves the earlier
    // counts updated and the rest at their old values.
    m_captureErrors = count(conn, CAPTURE_ERRORS_SQL);
    m_propagationErrors = count(conn, PROPAGATION_ERRORS_SQL);
    m_applyErrors = count(conn, APPLY_ERRORS_SQL);
  }

  private static int count(EMConnection conn, String sql) throws SQLException
  {
    List rows = conn.executeQuery(sql, null, 1);
    // COUNT(*) always returns exactly one row; its value is read back as a string and parsed to an
    // int.
    return Integer.parseInt(((String[])rows.get(0))[0]);
  }

  public int getCaptureErrors()
  {
    return m_captureErrors;
  }

  public int getPropagationErrors()
  {
    return m_propagationErrors;
  }

  public int getApplyErrors()
  {
    return m_applyErrors;
  }
}
