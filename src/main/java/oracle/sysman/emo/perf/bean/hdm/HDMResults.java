/*
 * Loads one ADDM task for the results page. init checks that the id belongs to an ADDM task, reads
 * its period from the task's snapshot parameters through HDMResultsInitializer, and works out the
 * database time between the two snapshots. It then reads the findings with each one's share of
 * that time. getFindings filters the stored findings by setShowNonProblems on every call. The
 * report, the same-end-time task list and the time range are filled in by other classes through
 * their setters.
 */
package oracle.sysman.emo.perf.bean.hdm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The results of one ADDM task: the period it analysed (its START_SNAPSHOT and END_SNAPSHOT
 * parameters), the database time of that period, and its findings with their impact.
 */
public class HDMResults extends DBMonitoringObject
{
  private String m_taskID;
  private String m_taskName;
  private String m_owner;
  private String m_startSnapshotID;
  private String m_endSnapshotID;
  private Date m_startPeriodDate;
  private Date m_endPeriodDate;
  private long m_dbElapsedTime;
  private Vector m_findings = new Vector();
  /**
   * True when the id is set but names no ADDM task; init then reads nothing more.
   */
  private boolean m_invalidTask = false;
  private boolean m_noTaskForSnapshot = false;
  private boolean m_showNonProblems = false;
  private String m_errorMessage;
  private String m_taskReport;
  private String m_taskReportError;
  private ArrayList m_sameEndTimeTasks;
  private String m_timeRangeString;
  private Timestamp m_lastUpdatedTime;

  private static Category s_log = Category.getInstance(HDMConstants.LOG_CATEGORY_NAME);

  public String getHeader()
  {
    return m_taskName;
  }

  /**
   * Reads the task and its findings; a task that is not an ADDM task is invalid, and task id
   * "-2" stands for no task for the snapshots asked for.
   */
  protected void init(EMConnection conn) throws Exception
  {
    // An empty or missing id leaves every field at its default, as when getLatestTaskID finds no
    // completed task.
    if (m_taskID == null || m_taskID.equals(""))
      return;
    // "-2" is never looked up; it only marks that no task was found for the snapshots asked for.
    if (m_taskID.equals("-2"))
    {
      m_noTaskForSnapshot = true;
      return;
    }
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement("SELECT task_name, owner FROM dba_advisor_tasks"
                                   + " WHERE task_id = ? AND advisor_name = ?");
      stmt.setString(1, m_taskID);
      stmt.setString(2, HDMConstants.ADVISOR_NAME);
      rs = stmt.executeQuery();
      // No row means the id is not an ADDM task's; the finally block still closes the statement.
      m_invalidTask = !rs.next();
      if (m_invalidTask)
        return;
      m_taskName = rs.getString(1);
      m_owner = rs.getString(2);
      // Closed here because stmt and rs are reused for the findings query below; the finally block
      // then closes that second pair.
      JDBCUtil.close(stmt, rs);
      m_startSnapshotID = HDMResultsInitializer.getTaskParameter(conn, m_taskID, "START_SNAPSHOT");
      m_endSnapshotID = HDMResultsInitializer.getTaskParameter(conn, m_taskID, "END_SNAPSHOT");
      m_startPeriodDate = HDMResultsInitializer.getSnapshotTime(conn, m_startSnapshotID);
      m_endPeriodDate = HDMResultsInitializer.getSnapshotTime(conn, m_endSnapshotID);
      // DB time is cumulative, so the period's time is end minus start. With both snapshots
      // unknown, getDBTime gives 0 for each and the difference is 0.
      m_dbElapsedTime = (long)(HDMResultsInitializer.getDBTime(conn, m_endSnapshotID)
                               - HDMResultsInitializer.getDBTime(conn, m_startSnapshotID));

      stmt = conn.prepareStatement("SELECT finding_id, type, message, impact FROM dba_advisor_findings"
                                   + " WHERE task_id = ? ORDER BY impact DESC, finding_id");
      stmt.setString(1, m_taskID);
      rs = stmt.executeQuery();
      m_findings = new Vector();
      while (rs.next())
      {
        // Impact is in microseconds of database time, the same unit as m_dbElapsedTime.
        double impact = rs.getDouble(4);
        // Gives a percent of the period's database time and a count of minutes. An impact of
        // 30,000,000 in a period of 120,000,000 gives 25 percent and 0.5 minutes. A period of 0 or
        // less gives 0 percent instead of dividing by it.
        m_findings.addElement(new FindingInfo(rs.getString(1), rs.getString(2), rs.getString(3),
          m_dbElapsedTime > 0 ? impact * 100 / m_dbElapsedTime : 0, impact / 60000000.0));
      }
    }
    catch (SQLException e)
    {
      // The error is kept for the page and not thrown. Whatever was read before it, such as the
      // task name, stays set.
      s_log.error(e, e);
      m_errorMessage = e.getMessage();
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  public void setTaskID(String taskID)
  {
    m_taskID = taskID;
  }

  public String getTaskID()
  {
    return m_taskID;
  }

  public String getTaskName()
  {
    return m_taskName;
  }

  public String getOwner()
  {
    return m_owner;
  }

  public boolean isInvalidTask()
  {
    return m_invalidTask;
  }

  public boolean isNoTaskForSnapshot()
  {
    return m_noTaskForSnapshot;
  }

  /**
   * @return the error met while reading the task, or null
   */
  public String getErrorMessage()
  {
    return m_errorMessage;
  }

  public String getStartSnapshotID()
  {
    return m_startSnapshotID;
  }

  public String getEndSnapshotID()
  {
    return m_endSnapshotID;
  }

  public Date getStartPeriodDate()
  {
    return m_startPeriodDate;
  }

  public Date getEndPeriodDate()
  {
    return m_endPeriodDate;
  }

  /**
   * @return the database time of the analysed period, in microseconds
   */
  public long getDBElapsedTime()
  {
    return m_dbElapsedTime;
  }

  /**
   * @return the findings shown: the problems and symptoms, and the others too when they are to
   *         be shown, largest impact first
   */
  public Vector getFindings()
  {
    // A new Vector is built on each call, so changing it leaves the stored findings as they were.
    Vector shown = new Vector();
    for (int i = 0; i < m_findings.size(); i++)
    {
      FindingInfo f = (FindingInfo)m_findings.elementAt(i);
      if (m_showNonProblems || "PROBLEM".equals(f.getType()) || "SYMPTOM".equals(f.getType()))
        shown.addElement(f);
    }
    return shown;
  }

  /**
   * @return the finding of that id, or null
   */
  public FindingInfo getFindingDetails(String findingID)
  {
    // Searches all findings, including those getFindings hides.
    for (int i = 0; i < m_findings.size(); i++)
    {
      FindingInfo f = (FindingInfo)m_findings.elementAt(i);
      if (f.getFindingID().equals(findingID))
        return f;
    }
    return null;
  }

  /**
   * @return minutes as the page shows them, with one decimal
   */
  public String getTimeInMin(double minutes)
  {
    NumberFormat nf = NumberFormat.getNumberInstance(getLocale());
    // For example, 1.26 shows as "1.3" in an English locale; the decimal and grouping signs follow
    // getLocale.
    nf.setMaximumFractionDigits(1);
    return nf.format(minutes);
  }

  public void setShowNonProblems(boolean show)
  {
    m_showNonProblems = show;
  }

  public boolean getShowNonProblems()
  {
    return m_showNonProblems;
  }

  public boolean isTaskReportInitialized()
  {
    // After a failed report read this stays false unless an earlier report was set, since only the
    // error is stored then.
    return m_taskReport != null;
  }

  public String getTaskReport()
  {
    return m_taskReport;
  }

  public void setTaskReport(String report)
  {
    m_taskReport = report;
  }

  public String getTaskReportError()
  {
    return m_taskReportError;
  }

  public void setTaskReportError(String error)
  {
    m_taskReportError = error;
  }

  /**
   * @param tasks the names of the tasks ending with this one, for the task choice
   */
  public void setSameEndTimeTasks(ArrayList tasks)
  {
    m_sameEndTimeTasks = tasks;
  }

  public ArrayList getSameEndTimeTasks()
  {
    return m_sameEndTimeTasks;
  }

  public void setTimeRangeString(String timeRange)
  {
    m_timeRangeString = timeRange;
  }

  public String getTimeRangeString()
  {
    return m_timeRangeString;
  }

  public void updateLastUpdatedTime()
  {
    m_lastUpdatedTime = now();
  }

  public Timestamp getLastUpdatedTime()
  {
    return m_lastUpdatedTime;
  }
}
