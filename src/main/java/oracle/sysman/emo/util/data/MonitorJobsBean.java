/*
 * Loads every Data Pump job of a database, sorted by owner and then job name, into a
 * MonitorJobsTableDS for picking a job; getMonitorJobsTableDS returns null until populate has run.
 */
package oracle.sysman.emo.util.data;

import java.sql.SQLException;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * The list of Data Pump jobs from which a job is picked for monitoring.
 */
public class MonitorJobsBean
{
  private static final String JOBS_SQL =
    "SELECT job_name, owner_name, operation, job_mode, state FROM dba_datapump_jobs " +
    "ORDER BY owner_name, job_name";

  private MonitorJobsTableDS m_jobs;

  /**
   * Reads the jobs of the database.
   */
  public void populate(EMConnection conn) throws SQLException
  {
    // Each call replaces the earlier list; the 5 matches the five selected columns, whose order
    // the MonitorJobsTableDS column names follow.
    m_jobs = new MonitorJobsTableDS(conn.executeQuery(JOBS_SQL, new String[0], 5));
  }

  public MonitorJobsTableDS getMonitorJobsTableDS()
  {
    return m_jobs;
  }
}
