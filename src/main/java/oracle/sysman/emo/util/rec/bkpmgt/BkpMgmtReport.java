/*
 * Builds two tables for the backup report page. The first lists the jobs to choose from; it is
 * read once and kept until resetAvailableJobs. The second lists the backup sets, filtered either
 * by one job's session key or by a range of start times. The filter setters decide which branch
 * populate takes; with no filter, populate leaves the previous backup sets as they were. Every
 * read goes through the parent's query, so the same code serves the control file and the recovery
 * catalog.
 */
package oracle.sysman.emo.util.rec.bkpmgt;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;

/**
 * The backup sets of one backup job, or of the jobs that started between two dates
 * (yyyy-MM-dd, both days included).
 */
public class BkpMgmtReport extends BkpMgmtBaseBean
{
  private static final int FILTER_NONE = 0;
  private static final int FILTER_JOB = 1;
  private static final int FILTER_TIME = 2;
  /**
   * Names of the table's columns, in the order COLUMNS selects them, eight of each.
   */
  private static final String[] s_columns = { "bsKey", "backupType", "incrementalLevel",
    "pieces", "startTime", "completionTime", "outputBytes", "deviceType" };
  private static final String COLUMNS = "bs_key, backup_type, incremental_level, pieces, " +
    "start_time, completion_time, output_bytes, device_type";

  /**
   * With FILTER_NONE, populate reads only the list of jobs.
   */
  private int m_filter = FILTER_NONE;
  private String m_sessionKey;
  private String m_backupJobDesc;
  private String m_backupJobName;
  private String m_filterStartDate;
  private String m_filterEndDate;
  private SimpleTableUIDataSource m_availableJobs;
  private SimpleTableUIDataSource m_backupSets;

  /**
   * The report bean of the parent from now on.
   */
  public BkpMgmtReport(BkpMgmtObject parent)
  {
    super(parent);
    parent.setJobReport(this);
  }

  public void setSessionKey(String key) { m_sessionKey = key; }
  public String getSessionKey() { return m_sessionKey; }
  public void setBackupJobDesc(String desc) { m_backupJobDesc = desc; }
  public void setFilterStartDate(String date) { m_filterStartDate = date; }
  public String getFilterStartDate() { return m_filterStartDate; }
  public void setFilterEndDate(String date) { m_filterEndDate = date; }
  public String getFilterEndDate() { return m_filterEndDate; }

  /**
   * @return true when a job is chosen
   */
  public boolean isValidJobId()
  {
    // A key of only whitespace counts as no job.
    return m_sessionKey != null && !m_sessionKey.trim().equals("");
  }

  public void setFilterByNone() { m_filter = FILTER_NONE; }
  public void setFilterByJob() { m_filter = FILTER_JOB; }
  public void setFilterByTime() { m_filter = FILTER_TIME; }
  public boolean isFilterByJob() { return m_filter == FILTER_JOB; }
  public boolean isFilterByTime() { return m_filter == FILTER_TIME; }

  /**
   * The jobs to choose from are read again by the next populate.
   */
  public void resetAvailableJobs()
  {
    m_availableJobs = null;
  }

  /**
   * @return the chosen job as described by the page that chose it, else its name
   */
  public String getBackupJobName()
  {
    // A description set by the page wins over the name populate read.
    return m_backupJobDesc != null ? m_backupJobDesc : m_backupJobName;
  }

  public SimpleTableUIDataSource getAvailableJobs() { return m_availableJobs; }
  public SimpleTableUIDataSource getBackupSets() { return m_backupSets; }

  public void populate() throws SQLException
  {
    // "1 = 1" gives the catalog path a condition to append "AND db_name = ?" to, and the list is
    // ordered newest first.
    if (m_availableJobs == null)
      m_availableJobs = table(new String[] { "sessionKey", "jobName", "startTime" },
        m_parent.query("session_key, command_id, start_time", "rman_backup_job_details",
                       "1 = 1", "start_time DESC", new String[0], 3));
    if (isFilterByJob())
    {
      List job = m_parent.query("command_id", "rman_backup_job_details", "session_key = ?",
                                "session_key", new String[] { m_sessionKey }, 1);
      // The name is null when the key matches no job; the backup sets are still queried and come
      // back empty.
      m_backupJobName = job.isEmpty() ? null : ((String[]) job.get(0))[0];
      m_backupSets = table(s_columns, m_parent.query(COLUMNS, "backup_set_details",
        "session_key = ?", "start_time", new String[] { m_sessionKey }, 8));
    }
    else if (isFilterByTime())
    {
      String start;
      String end;
      try
      {
        // Appending midnight lets Timestamp.valueOf check the yyyy-MM-dd text. A malformed or null
        // date throws IllegalArgumentException, which is turned into the SQLException below.
        // toString gives Timestamp's own form with a trailing ".0", and the query passes that to
        // CAST(? AS TIMESTAMP).
        start = Timestamp.valueOf(m_filterStartDate + " 00:00:00").toString();
        end = Timestamp.valueOf(m_filterEndDate + " 00:00:00").toString();
      }
      catch (RuntimeException e)
      {
        throw new SQLException("Dates are yyyy-MM-dd: " + m_filterStartDate + ", " +
                               m_filterEndDate);
      }
      // Adding 1 to the end moves it one day on, so "< end + 1" keeps every set that started on
      // the end day. A start later than the end gives no rows.
      m_backupSets = table(s_columns, m_parent.query(COLUMNS, "backup_set_details",
        "start_time >= CAST(? AS TIMESTAMP) AND start_time < CAST(? AS TIMESTAMP) + 1",
        "start_time", new String[] { start, end }, 8));
    }
  }
}
