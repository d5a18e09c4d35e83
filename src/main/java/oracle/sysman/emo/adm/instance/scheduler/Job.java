package oracle.sysman.emo.adm.instance.scheduler;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Locale;

import oracle.sysman.emSDK.admObj.AdminObject;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emo.adm.instance.scheduler.sch.ScheduleBean;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * A new job of the database's scheduler that runs a PL/SQL block, now, from a start date, by a
 * named schedule or in a window; commit creates it through DBMS_SCHEDULER.
 */
public class Job implements AdminObject
{
  private EMConnection m_conn;
  private Locale m_locale = Locale.getDefault();
  private String m_jobName;
  private String m_plsql;
  private String m_restartable = "FALSE";
  private ScheduleBean m_scheduleBean = new ScheduleBean();
  private ScheduleType m_scheduleType = new ScheduleType();

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
    m_scheduleBean.setLocale(locale);
  }

  /**
   * Starts the job from the defaults: run now, on the standard schedule.
   */
  public void initializeAll()
  {
    m_scheduleBean = new ScheduleBean();
    m_scheduleBean.setLocale(m_locale);
    m_scheduleType = new ScheduleType();
  }

  public ScheduleBean getScheduleBean()
  {
    return m_scheduleBean;
  }

  public ScheduleType getScheduleTypeBean()
  {
    return m_scheduleType;
  }

  /**
   * @return the job's name; a quoted name keeps its case
   */
  public String getJobName()
  {
    return m_jobName;
  }

  public void setJobName(String name)
  {
    m_jobName = name;
  }

  public String getPlsql()
  {
    return m_plsql;
  }

  /**
   * Sets the PL/SQL block the job runs.
   */
  public void setPlsql(String plsql)
  {
    m_plsql = plsql;
  }

  /**
   * @return TRUE or FALSE: whether the scheduler runs the job again after a failure
   */
  public String getRestartable()
  {
    return m_restartable;
  }

  public void setRestartable(String restartable)
  {
    m_restartable = restartable;
  }

  /**
   * @return the job's schema: the session's user
   */
  public String getSchemaName()
  {
    return m_conn.getUserName().toUpperCase();
  }

  public JobSQLGenerator getSQLGenerator()
  {
    return new JobSQLGenerator();
  }

  public boolean isCreating()
  {
    return true;
  }

  /**
   * @return when the job starts: null for now or for a window, else the schedule's start date
   */
  Timestamp getStart()
  {
    if (!"later".equals(m_scheduleBean.getScheduleTypeSB()))
      return null;
    return new Timestamp(m_scheduleBean.getStartDate().getTimeInMillis());
  }

  /**
   * @return the named schedule ("3") or the window ("4") the job runs by when it starts neither
   *         now nor from a start date, else null
   */
  String getScheduleName()
  {
    String when = m_scheduleBean.getScheduleTypeSB();
    if ("now".equals(when) || "later".equals(when))
      return null;
    String type = m_scheduleType.getUiScheduleType();
    return "3".equals(type) ? m_scheduleType.getScheduleName()
      : "4".equals(type) ? m_scheduleType.getWindowName() : null;
  }

  /**
   * Creates the job.
   */
  public void commit() throws AdminObjectException
  {
    CallableStatement call = null;
    String schedule = getScheduleName();
    try
    {
      call = m_conn.prepareCall(
        "begin dbms_scheduler.create_job(job_name => ?, job_type => 'PLSQL_BLOCK', " +
        "job_action => ?, " + (schedule == null ? "start_date" : "schedule_name") +
        " => ?, enabled => TRUE, auto_drop => TRUE); end;");
      call.setString(1, m_jobName);
      call.setString(2, m_plsql);
      if (schedule == null)
        call.setTimestamp(3, getStart());
      else
        call.setString(3, schedule);
      call.execute();
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }
}
