/*
 * Callers set the id, then call populate, then read the getters. populate clears every value first
 * and then fills them from the one matching row. The duration is computed from the start and end
 * times. For a capture still running, the end is the console's current time shifted back by the
 * connection's delta.
 */
package oracle.sysman.emo.util.workload;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Locale;

import oracle.sysman.db.adm.LoginController;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * One workload capture of the target, read by its id from DBA_WORKLOAD_CAPTURES.
 */
public class CapturedWorkloadBean
{
  private static final String CAPTURE_SQL =
    "SELECT name, status, start_time, end_time, duration_secs, default_action, awr_exported, " +
    "error_message FROM dba_workload_captures WHERE id = ?";

  private Locale m_locale = Locale.getDefault();
  /**
   * -1 marks no capture chosen; populate reads nothing for any negative id.
   */
  private int m_id = -1;
  private String m_name;
  private String m_status;
  private long m_durationSecs = -1;
  /**
   * Stays 0 when the capture has no start time or was not found.
   */
  private long m_duration = 0;
  private String m_defaultAction;
  private String m_awrExported;
  private String m_errorMessage;

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public void setId(int id)
  {
    m_id = id;
  }

  public int getId()
  {
    return m_id;
  }

  public String getName()
  {
    return m_name;
  }

  /**
   * @return the name to show; empty before a capture is read
   */
  public String getNameFormatted()
  {
    return m_name == null ? "" : m_name;
  }

  public String getStatus()
  {
    return m_status;
  }

  /**
   * @return the capture's duration in seconds as the database records it, or -1 for none
   */
  public long getDurationSecs()
  {
    return m_durationSecs;
  }

  /**
   * @return the seconds from the capture's start to its end, or to now while it runs
   */
  public long getDuration()
  {
    return m_duration;
  }

  public String getDurationFormatted()
  {
    return CaptureReplayBaseBean.formatDuration(m_duration);
  }

  /**
   * @return INCLUDE or EXCLUDE: whether the filters name what is left out or what is captured
   */
  public String getDefaultAction()
  {
    return m_defaultAction;
  }

  public String getErrorMessage()
  {
    return m_errorMessage;
  }

  /**
   * @return true for a completed capture whose AWR data has not been exported yet
   */
  public boolean isAwrExportRecommended()
  {
    return "COMPLETED".equals(m_status) && "NO".equals(m_awrExported);
  }

  /**
   * Reads the capture of the id; an id below 0 or an unknown id leaves no capture.
   */
  public void populate(PageInfo pageInfo) throws SQLException
  {
    // Every value is reset before the checks below, so an early return leaves no data from a
    // capture read earlier.
    m_name = null;
    m_status = null;
    m_durationSecs = -1;
    m_duration = 0;
    m_defaultAction = null;
    m_awrExported = null;
    m_errorMessage = null;
    EMConnection conn = LoginController.getEMConnection(pageInfo.getServletRequest());
    if (conn == null || m_id < 0)
      return;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(CAPTURE_SQL);
      stmt.setInt(1, m_id);
      rs = stmt.executeQuery();
      if (!rs.next())
        return;
      m_name = rs.getString(1);
      m_status = rs.getString(2);
      Timestamp start = rs.getTimestamp(3);
      Timestamp end = rs.getTimestamp(4);
      long durationSecs = rs.getLong(5);
      // getLong returns 0 for SQL NULL, so wasNull is checked to tell a recorded 0 from no value,
      // which is kept as -1.
      m_durationSecs = rs.wasNull() ? -1 : durationSecs;
      m_defaultAction = rs.getString(6);
      m_awrExported = rs.getString(7);
      m_errorMessage = rs.getString(8);
      if (start != null)
      {
        // the target's clock runs getDeltaTime() behind the console's
        long endMillis = (end != null) ? end.getTime()
                                       : System.currentTimeMillis() - conn.getDeltaTime();
        // Example: a start of 10:00:00 with no end and a shifted now of 10:05:30.9 gives 330,
        // because integer division drops the partial second; a negative difference is clamped to
        // 0.
        m_duration = Math.max(0, (endMillis - start.getTime()) / 1000);
      }
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }
}
