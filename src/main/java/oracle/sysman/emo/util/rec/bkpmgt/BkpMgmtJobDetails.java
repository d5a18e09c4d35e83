/*
 * Loads one row of the backup job details view for the session key set beforehand, and serves its
 * nine columns through the getters in the order the populate query selects them. The constructor
 * registers the bean with its BkpMgmtObject, whose query decides between the control file and the
 * recovery catalog.
 */
package oracle.sysman.emo.util.rec.bkpmgt;

import java.sql.SQLException;
import java.util.List;

/**
 * The summary of one backup job (RMAN session), chosen by its session key.
 */
public class BkpMgmtJobDetails extends BkpMgmtBaseBean
{
  private String m_sessionKey;
  /**
   * Nine nulls until populate succeeds, so the getters return null before then instead of failing.
   */
  private String[] m_job = new String[9];

  /**
   * The job details bean of the parent from now on.
   */
  public BkpMgmtJobDetails(BkpMgmtObject parent)
  {
    super(parent);
    parent.setJobDetails(this);
  }

  public void setSessionKey(String key) { m_sessionKey = key; }
  public String getSessionKey() { return m_sessionKey; }

  public void populate() throws SQLException
  {
    // The last argument matches the nine columns selected, and only the first row is kept.
    List rows = m_parent.query("command_id, status, input_type, output_device_type, start_time, " +
                               "end_time, input_bytes, output_bytes, elapsed_seconds",
                               "rman_backup_job_details", "session_key = ?", "session_key",
                               new String[] { m_sessionKey }, 9);
    // A key with no row becomes a SQLException, and the values read before stay in place.
    if (rows.isEmpty())
      throw new SQLException("No backup job " + m_sessionKey);
    m_job = (String[]) rows.get(0);
  }

  public String getJobName() { return m_job[0]; }
  public String getStatus() { return m_job[1]; }
  public String getInputType() { return m_job[2]; }
  public String getDeviceType() { return m_job[3]; }
  public String getStartTime() { return m_job[4]; }
  public String getEndTime() { return m_job[5]; }
  public String getInputBytes() { return m_job[6]; }
  public String getOutputBytes() { return m_job[7]; }
  public String getElapsedSeconds() { return m_job[8]; }
}
