/*
 * Holds the choices of the Run ADDM page and turns them into an ADDM task in the database through
 * dbms_advisor. Chart clicks fill the start and end times through setTime, and validateDuration
 * checks them. createHDMTask, or resetHDMTask for a task made earlier on this object, then stores
 * the snapshots at those times as the task's period, and executeHDMTask runs it. The task id is
 * set by createHDMTask only. Every later step reads the task name back by that id, and the
 * dbms_advisor calls bind the name, so createHDMTask must come first.
 */
package oracle.sysman.emo.perf.bean.hdm;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import oracle.sysman.db.rsc.inst.HDMMsg;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.emo.perf.hist.NoSuchInstanceException;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The Run ADDM form: the period to analyse, from the snapshot taken at the start time to the one
 * taken at the end time, and the ADDM task created and executed over it.
 */
public class HDMProperties extends DBMonitoringObject
{
  private EMConnection m_connection;
  private HDMWaitsBean m_createWaitsBean;
  private Calendar m_startTime;
  private Calendar m_endTime;
  /**
   * Until setTimeChoice is called, a clicked snapshot sets the end time.
   */
  private String m_timeChoice = "end";
  private String m_runADDMMode = "later";
  private String m_mode = "RUN_MODE";
  private String m_cancelURL;
  private String m_hdmTaskName;
  private String m_hdmTaskID;
  private Timestamp m_lastUpdatedTime;

  public String getHeader()
  {
    return ResourceBundle.getBundle(HDMMsg.class.getName(), getLocale()).getString("RUN_ADDM_HEADER");
  }

  public void init(EMConnection conn) throws Exception
  {
    m_connection = conn;
  }

  public void setCreateWaitsBean(HDMWaitsBean bean)
  {
    m_createWaitsBean = bean;
  }

  public Calendar getStartTime()
  {
    return m_startTime;
  }

  public void setStartTime(Calendar time)
  {
    m_startTime = time;
  }

  public Calendar getEndTime()
  {
    return m_endTime;
  }

  public void setEndTime(Calendar time)
  {
    m_endTime = time;
  }

  /**
   * @param choice which end of the period a clicked snapshot sets: "start" or "end"
   */
  public void setTimeChoice(String choice)
  {
    m_timeChoice = choice;
  }

  public String getTimeChoice()
  {
    return m_timeChoice;
  }

  /**
   * Sets the end of the period chosen by getTimeChoice to a clicked snapshot's time.
   */
  public void setTime(Calendar time)
  {
    // Any choice other than "start", null included, sets the end time.
    if ("start".equals(m_timeChoice))
      m_startTime = time;
    else
      m_endTime = time;
  }

  /**
   * Sets both ends to now: no period is chosen.
   */
  public void resetStartAndEndTime()
  {
    m_startTime = Calendar.getInstance();
    // The clone keeps the two ends as separate objects, so changing one later leaves the other
    // alone. Equal times make validateDuration false until a real period is chosen.
    m_endTime = (Calendar)m_startTime.clone();
  }

  /**
   * @param mode "now" to take a snapshot and analyse up to it, "later" to analyse a past period
   */
  public void setRunADDMMode(String mode)
  {
    m_runADDMMode = mode;
  }

  public String getRunADDMMode()
  {
    return m_runADDMMode;
  }

  /**
   * @return the run mode chosen: "now" or "later"
   */
  public String getNowOrLater()
  {
    return m_runADDMMode;
  }

  /**
   * @param mode RUN_MODE to create a task, EDIT_MODE to run an existing one again
   */
  public void setMode(String mode)
  {
    m_mode = mode;
  }

  public String getMode()
  {
    return m_mode;
  }

  public void setCancelURL(String url)
  {
    m_cancelURL = url;
  }

  public String getCancelURL()
  {
    return m_cancelURL;
  }

  public void setHDMTaskName(String name)
  {
    m_hdmTaskName = name;
  }

  public String getHDMTaskName()
  {
    return m_hdmTaskName;
  }

  public String getHDMTaskID()
  {
    return m_hdmTaskID;
  }

  /**
   * @return whether both ends are chosen and the start comes before the end
   */
  public boolean validateDuration()
  {
    // before is strict, so a start equal to the end, as after resetStartAndEndTime, is refused.
    return m_startTime != null && m_endTime != null && m_startTime.before(m_endTime);
  }

  /**
   * Creates the ADDM task, named as given or by the database, with the snapshots at the
   * start and end times as its period.
   */
  public void createHDMTask() throws SQLException
  {
    // Cleared first, so that a failed create_task leaves no earlier task's id behind for the calls
    // that read the name by id.
    m_hdmTaskID = null;
    CallableStatement call = null;
    try
    {
      call = m_connection.prepareCall("begin dbms_advisor.create_task(?, ?, ?); end;");
      call.setString(1, HDMConstants.ADVISOR_NAME);
      // The new task's numeric id comes back in this out parameter and is kept as a string.
      call.registerOutParameter(2, Types.NUMERIC);
      // A null name lets the database choose one, which is why the name is read back below.
      call.setString(3, m_hdmTaskName);
      call.execute();
      m_hdmTaskID = call.getString(2);
    }
    finally
    {
      JDBCUtil.close(call);
    }
    // The name must be known before _setPeriod, since set_task_parameter binds the name, not the
    // id.
    m_hdmTaskName = _taskName();
    _setPeriod();
  }

  /**
   * Resets the task, so that it may be executed again, and sets its period to the snapshots at
   * the start and end times.
   */
  public void resetHDMTask() throws SQLException
  {
    // Reads the name by the id that createHDMTask kept, so this needs a task created through this
    // object.
    m_hdmTaskName = _taskName();
    _runTask("reset_task", m_hdmTaskName);
    // After reset_task the period is set again from the current start and end times, which may
    // have changed since the task was made.
    _setPeriod();
  }

  /**
   * Executes the task over its period.
   * @exception NoSuchInstanceException if the workload repository has no snapshot at the start
   *            or end time
   */
  public void executeHDMTask() throws SQLException, NoSuchInstanceException
  {
    String name = _taskName();
    // A null parameter means _setParameter found no snapshot at that time and skipped it.
    // Executing without a full period is refused, and the exception carries the task name.
    if (HDMResultsInitializer.getTaskParameter(m_connection, m_hdmTaskID, "START_SNAPSHOT") == null
        || HDMResultsInitializer.getTaskParameter(m_connection, m_hdmTaskID, "END_SNAPSHOT") == null)
      throw new NoSuchInstanceException(name);
    _runTask("execute_task", name);
  }

  /**
   * @return the name of the task, read by its id
   */
  private String _taskName() throws SQLException
  {
    return _query("SELECT task_name FROM dba_advisor_tasks WHERE task_id = ?", m_hdmTaskID);
  }

  /**
   * Runs a procedure of dbms_advisor on the task named.
   */
  private void _runTask(String procedure, String name) throws SQLException
  {
    CallableStatement call = null;
    try
    {
      call = m_connection.prepareCall("begin dbms_advisor." + procedure + "(?); end;");
      call.setString(1, name);
      call.execute();
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  public void updateLastUpdatedTime()
  {
    m_lastUpdatedTime = now();
  }

  public Timestamp getLastUpdatedTime()
  {
    return m_lastUpdatedTime;
  }

  /**
   * @return when the task's end snapshot was taken, null when not known
   */
  public static Date getTaskEndTime(String taskID, EMConnection conn) throws SQLException
  {
    // For a task without an END_SNAPSHOT, null is passed on, no snapshot matches, and the result
    // is null.
    return HDMResultsInitializer.getSnapshotTime(conn,
      HDMResultsInitializer.getTaskParameter(conn, taskID, "END_SNAPSHOT"));
  }

  /**
   * Sets the task's period to the snapshots at the start and end times.
   */
  private void _setPeriod() throws SQLException
  {
    // Start first, then end. A time with no snapshot leaves that parameter as it was.
    _setParameter("START_SNAPSHOT", _snapID(m_startTime));
    _setParameter("END_SNAPSHOT", _snapID(m_endTime));
  }

  private void _setParameter(String name, String value) throws SQLException
  {
    // With no snapshot at the time, the parameter is left untouched. A new task then lacks it,
    // which executeHDMTask reports as NoSuchInstanceException.
    if (value == null)
      return;
    CallableStatement call = null;
    try
    {
      call = m_connection.prepareCall("begin dbms_advisor.set_task_parameter(?, ?, ?); end;");
      call.setString(1, m_hdmTaskName);
      call.setString(2, name);
      call.setString(3, value);
      call.execute();
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * @return the snapshot taken at the time, or null
   */
  private String _snapID(Calendar time) throws SQLException
  {
    if (time == null)
      return null;
    // Only a snapshot whose end_interval_time equals the time to the millisecond is found, so the
    // time must be a snapshot's own. A time one second off matches none, and MAX then gives null.
    return JDBCUtil.queryString(m_connection,
      "SELECT MAX(snap_id) FROM dba_hist_snapshot WHERE end_interval_time = ?",
      new Object[] { new Timestamp(time.getTimeInMillis()) });
  }

  private String _query(String sql, String bind) throws SQLException
  {
    return JDBCUtil.queryString(m_connection, sql, new Object[] { bind });
  }
}
