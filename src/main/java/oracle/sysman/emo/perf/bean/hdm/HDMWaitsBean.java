/*
 * Extends the shared waits chart with ADDM runs. initHDMRuns reads the latest ADDM task ending at
 * each snapshot, once, and marks those snapshots' icons so the page can open that task.
 * _setIconsStatus, reached through the public setIconsStatus overloads, draws either the chosen
 * start and end snapshots while a period is picked, or the runs with the shown task highlighted.
 * validateTimeInterval moves the chart's interval past an instance restart, and the zoom methods
 * keep a task's end in view. The run map and the same-end-time list are cached until their reset
 * methods are called.
 */
package oracle.sysman.emo.perf.bean.hdm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;

import oracle.sysman.db.rsc.inst.HDMMsg;
import oracle.sysman.emo.perf.bean.BaseWaitsBean;
import oracle.sysman.emo.perf.hist.InstanceShutdownException;
import oracle.sysman.emo.perf.hist.InvalidIntervalException;
import oracle.sysman.emo.perf.hist.NoSuchInstanceException;
import oracle.sysman.emo.perf.hist.TimestampAndSnapIDSet;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The waits chart of the ADDM pages, with an icon per snapshot: the icons of snapshots at
 * which an ADDM task ended (an ADDM run) lead to that task's results.
 */
public class HDMWaitsBean extends BaseWaitsBean
{
  public static String ICON_HDM_RUN = "hdmRun.gif";
  public static String ICON_HDM_RUN_SELECTED = "hdmRunSelected.gif";
  public static String ICON_START_SNAPSHOT = "start_snapshot.gif";
  public static String ICON_END_SNAPSHOT = "end_snapshot.gif";

  private String m_targetNameForURL;
  private String m_targetTypeForURL;

  /**
   * The latest ADDM task ending at each snapshot: snapshot id (Integer) to task id; null until
   * read.
   */
  private Hashtable m_hdmRuns;
  /**
   * Cached result of getSameEndTimeTasks; null until first asked for and after
   * resetSameEndTimeTasks.
   */
  private ArrayList m_sameEndTimeTasks;
  private boolean m_intervalValid = true;

  public void init(EMConnection conn) throws Exception
  {
    super.init(conn);
  }

  public void setTargetNameForURL(String targetName)
  {
    m_targetNameForURL = targetName;
  }

  public void setTargetTypeForURL(String targetType)
  {
    m_targetTypeForURL = targetType;
  }

  public void setIntervalValid(boolean valid)
  {
    m_intervalValid = valid;
  }

  public boolean isIntervalValid()
  {
    return m_intervalValid;
  }

  /**
   * Checks that the instance was not restarted within the interval, its cumulative database
   * time falling. If it was, the interval is changed to begin at the restart and
   * InstanceShutdownException tells the caller to check again.
   */
  public void validateTimeInterval()
    throws InvalidIntervalException, NoSuchInstanceException, SQLException, InstanceShutdownException
  {
    m_intervalValid = true;
    TimestampAndSnapIDSet[] snaps = getInstance().getHistoricalDataService().getTimestampAndSnapIDSets(
      getInstance().getDbId(), getInstance().getInstanceNumber(), getTimeInterval().getInterval(), true);
    // One DB time value per snapshot, in the same order as snaps; the loop relies on this to pair
    // dbTime[i] with snaps[i].
    double[] dbTime = getInstance().getHistoricalDataService().getValues("DB time",
      getInstance().getDbId(), getInstance().getInstanceNumber(), snaps);
    // Walks from the newest snapshot back, so the latest restart is the one found. For DB times
    // 500, 800, 20, 90 the drop is at index 2, and the interval then starts just before that
    // snapshot.
    for (int i = dbTime.length - 1; i > 0; i--)
    {
      if (dbTime[i] < dbTime[i - 1])
      {
        // One minute before the first snapshot after the restart, so that snapshot stays inside
        // the new interval.
        Date t = roll(snaps[i].getTimestamp(), Calendar.MINUTE, -1);
        // The new start is set as SHORT date and time text in the page's locale.
        getTimeInterval().setStartDate(DateFormat.getDateInstance(DateFormat.SHORT, getLocale()).format(t));
        getTimeInterval().setStartTime(DateFormat.getTimeInstance(DateFormat.SHORT, getLocale()).format(t));
        // Thrown only after the interval is changed, so the caller can validate again on the new
        // interval.
        throw new InstanceShutdownException(snaps[i].getTimestamp().toString());
      }
    }
  }

  /**
   * Reads the ADDM runs of the chart's snapshots and sets up the icons.
   */
  public void initHDMRuns() throws SQLException
  {
    // Read only once; resetHDMRuns forces a new read, for example after a task has been run.
    if (m_hdmRuns == null)
    {
      m_hdmRuns = new Hashtable();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try
      {
        // Grouping by END_SNAPSHOT with MAX keeps the latest task per snapshot. Tasks 10 and 12
        // both ending at snapshot 345 give 345 mapped to "12".
        stmt = getConnection().prepareStatement("SELECT p.parameter_value, MAX(t.task_id)"
          + " FROM dba_advisor_tasks t, dba_advisor_parameters p WHERE t.advisor_name = ?"
          + " AND p.task_id = t.task_id AND p.parameter_name = 'END_SNAPSHOT' GROUP BY p.parameter_value");
        stmt.setString(1, HDMConstants.ADVISOR_NAME);
        rs = stmt.executeQuery();
        while (rs.next())
          m_hdmRuns.put(new Integer(rs.getString(1).trim()), rs.getString(2));
      }
      finally
      {
        JDBCUtil.close(stmt, rs);
      }
    }
    // Icons are set up on every call, also when the runs come from the cache.
    setupSnapshotsIcons();
  }

  public void resetHDMRuns()
  {
    m_hdmRuns = null;
  }

  /**
   * @return the task of the ADDM run at the icon, "-1" when the icon's snapshot has none, null
   *         when there is no such icon
   */
  public String getHDMRunTaskID(int iconIndex)
  {
    if (getSnapshotInfo(iconIndex) == null)
      return null;
    // Before initHDMRuns, or after resetHDMRuns, every existing icon gives "-1".
    String taskID = (m_hdmRuns == null) ? null
      : (String)m_hdmRuns.get(new Integer(getSnapshotInfo(iconIndex).snapID));
    return taskID == null ? "-1" : taskID;
  }

  /**
   * Sets the icons' images. Mode 1 (choosing a period to analyse): the snapshots at the start
   * and end times; mode 2 (a task's results): the ADDM runs, the run of the task selected.
   * @param args mode 1: the start and end times (Date); mode 2: the task id
   */
  private void _setIconsStatus(int mode, Object[] args)
  {
    setupSnapshotsIcons();
    // With no icons there is nothing to mark, and the chart's icon types are left as they were.
    if (m_snapshotIcons == null)
      return;
    ArrayList types = new ArrayList();
    int selected = -1;
    for (int i = 0; i < m_snapshotIcons.length; i++)
    {
      String type = ICON_SNAPSHOT;
      if (mode == 1)
      {
        // Start is checked first, so a snapshot equal to both times shows as the start. Icon dates
        // must equal the times exactly.
        if (args[0] != null && m_snapshotIcons[i].date.equals(args[0]))
          type = ICON_START_SNAPSHOT;
        else if (args[1] != null && m_snapshotIcons[i].date.equals(args[1]))
          type = ICON_END_SNAPSHOT;
      }
      else if (!getHDMRunTaskID(i).equals("-1"))
      {
        type = ICON_HDM_RUN;
        if (getHDMRunTaskID(i).equals(args[0]))
        {
          type = ICON_HDM_RUN_SELECTED;
          // If no icon carries the task, selected stays -1.
          selected = i;
        }
      }
      types.add(type);
    }
    getWaitsChart().setIconTypes(types);
    setIndexOfSelectedIcon(selected);
  }

  public void setIconsStatus(int mode, Date startTime, Date endTime)
    throws SQLException, InvalidIntervalException, NoSuchInstanceException
  {
    _setIconsStatus(mode, new Object[] {startTime, endTime});
  }

  public void setIconsStatus(int mode, String taskID)
    throws SQLException, InvalidIntervalException, NoSuchInstanceException
  {
    _setIconsStatus(mode, new Object[] {taskID});
  }

  /**
   * @return the id of the ADDM task of that name
   */
  public String getTaskID(String taskName) throws SQLException
  {
    return _query("SELECT task_id FROM dba_advisor_tasks WHERE task_name = ?", taskName);
  }

  /**
   * @return the choices of the ADDM tasks ending at the same snapshot as the task, each
   *         "name (End Time: time)"
   */
  public ArrayList getSameEndTimeTasks(String taskID)
    throws SQLException, ParseException, InvalidIntervalException, NoSuchInstanceException
  {
    // The cached list is returned whatever taskID is passed, until resetSameEndTimeTasks clears
    // it.
    if (m_sameEndTimeTasks != null)
      return m_sameEndTimeTasks;
    m_sameEndTimeTasks = new ArrayList();
    String endSnap = HDMResultsInitializer.getTaskParameter(getConnection(), taskID, "END_SNAPSHOT");
    Date end = HDMResultsInitializer.getSnapshotTime(getConnection(), endSnap);
    // An unknown end time leaves the time part of each label empty.
    String endText = (end == null) ? "" : _format(end);
    String label = ResourceBundle.getBundle(HDMMsg.class.getName(), getLocale()).getString("END_TIME");
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = getConnection().prepareStatement("SELECT t.task_name FROM dba_advisor_tasks t,"
        + " dba_advisor_parameters p WHERE t.advisor_name = ? AND p.task_id = t.task_id"
        + " AND p.parameter_name = 'END_SNAPSHOT' AND p.parameter_value = ? ORDER BY t.task_id");
      stmt.setString(1, HDMConstants.ADVISOR_NAME);
      // A null end snapshot matches no row, giving an empty list.
      stmt.setString(2, endSnap);
      rs = stmt.executeQuery();
      while (rs.next())
        m_sameEndTimeTasks.add(rs.getString(1) + " (" + label + ":" + endText + ")");
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    return m_sameEndTimeTasks;
  }

  public void resetSameEndTimeTasks()
  {
    m_sameEndTimeTasks = null;
  }

  /**
   * @return the task's period, "start - end", or "" when its snapshots are not known
   */
  public String getTimeRangeString(String taskID) throws SQLException
  {
    Date start = HDMResultsInitializer.getSnapshotTime(getConnection(),
      HDMResultsInitializer.getTaskParameter(getConnection(), taskID, "START_SNAPSHOT"));
    Date end = HDMResultsInitializer.getSnapshotTime(getConnection(),
      HDMResultsInitializer.getTaskParameter(getConnection(), taskID, "END_SNAPSHOT"));
    // Both ends must be known; otherwise "" is returned rather than half a range.
    return (start == null || end == null) ? "" : _format(start) + " - " + _format(end);
  }

  /**
   * Zooms in, keeping the end of the task's period in the chart.
   */
  public void zoomIn(String taskID) throws SQLException, InvalidIntervalException, NoSuchInstanceException
  {
    zoomIn();
    // The zoom comes first, then the default interval is set from the task's end time, so the task
    // stays in the zoomed chart.
    _keepTaskInInterval(taskID);
  }

  /**
   * Zooms out, keeping the end of the task's period in the chart.
   */
  public void zoomOut(String taskID) throws SQLException, InvalidIntervalException, NoSuchInstanceException
  {
    zoomOut();
    _keepTaskInInterval(taskID);
  }

  private void _keepTaskInInterval(String taskID) throws SQLException, InvalidIntervalException, NoSuchInstanceException
  {
    // With no task, the zoom alone decides the interval.
    if (taskID != null)
      initDefaultTimeInterval(HDMProperties.getTaskEndTime(taskID, getConnection()));
  }

  public EMConnection getConnection()
  {
    return m_connection;
  }

  private String _format(Date d)
  {
    // SHORT date and SHORT time in the page's locale, used for both the time range and the task
    // list labels.
    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, getLocale()).format(d);
  }

  private String _query(String sql, String bind) throws SQLException
  {
    return JDBCUtil.queryString(getConnection(), sql, new Object[] { bind });
  }
}
