/*
 * The backup jobs report bean, which registers itself as the parent's jobs bean when built and, in
 * populate, reads rman_backup_job_details newest first into a seven-column table.
 */
package oracle.sysman.emo.util.rec.bkpmgt;

import java.sql.SQLException;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;

/**
 * The backup jobs (RMAN sessions) of the database, latest first.
 */
public class BkpMgmtDBJobs extends BkpMgmtBaseBean
{
  private static final String[] s_columns =
    { "sessionKey", "jobName", "inputType", "status", "startTime", "endTime", "outputBytes" };

  private SimpleTableUIDataSource m_jobs;

  /**
   * The jobs bean of the parent from now on.
   */
  public BkpMgmtDBJobs(BkpMgmtObject parent)
  {
    super(parent);
    parent.setDBJobs(this);
  }

  public void populate() throws SQLException
  {
    // The selected fields map by position to s_columns, with command_id shown as jobName; the 7
    // matches their count, and the condition 1 = 1 holds for every row.
    m_jobs = table(s_columns, m_parent.query(
      "session_key, command_id, input_type, status, start_time, end_time, output_bytes",
      "rman_backup_job_details", "1 = 1", "start_time DESC", new String[0], 7));
  }

  public SimpleTableUIDataSource getJobs()
  {
    return m_jobs;
  }
}
