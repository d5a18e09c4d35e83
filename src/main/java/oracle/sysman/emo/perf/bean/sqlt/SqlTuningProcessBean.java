/*
 * Collects an advisor run's settings through setters and hands a Tuner to SimpleProcessBean;
 * Tuner.doRun reads those settings back through its bean reference. The mode decides which
 * settings are needed: the statement for mode 2, the set's name and owner for 3, the set object
 * for 4. Afterwards getAttrs gives the ids to open the results, and cancelProcessing stops the run
 * and the task.
 */
package oracle.sysman.emo.perf.bean.sqlt;

import java.sql.SQLException;
import java.util.Locale;

import oracle.sysman.db.adm.inst.SimpleProcessBean;
import oracle.sysman.db.adm.inst.SimpleProcessThread;
import oracle.sysman.emSDK.sch.ScheduleBean;

import org.apache.log4j.Category;

/**
 * Runs the SQL Tuning Advisor in the background while the user watches the processing page:
 * creates a task for one statement (mode 2), for an existing SQL tuning set (mode 3) or for a
 * new one, which it creates first (mode 4), and executes it.
 */
public class SqlTuningProcessBean extends SimpleProcessBean
{
  private static Category s_log = Category.getInstance("em.db.perf.sql");

  private int m_mode = 2;
  private ScheduleBean m_scheduleBean;
  private TuningTask m_task;
  private SQLTuningSet m_sts;
  private String m_stsName;
  private String m_stsOwner;
  private SQLStmt m_sqlStmt;

  public SqlTuningProcessBean(Locale locale)
  {
    this(locale, new Tuner());
  }

  /**
   * The Tuner is built in the this(...) argument so that it can go to super and then get its back
   * reference, which can't be set before super returns.
   */
  private SqlTuningProcessBean(Locale locale, Tuner tuner)
  {
    super(locale, tuner);
    tuner.m_bean = this;
  }

  /**
   * @param mode 2: tune one statement; 3: tune an existing SQL tuning set; 4: create the SQL
   *             tuning set, then tune it
   */
  public void setMode(int mode)
  {
    m_mode = mode;
  }

  public void setScheduleBean(ScheduleBean schedule)
  {
    m_scheduleBean = schedule;
  }

  public void setTask(TuningTask task)
  {
    m_task = task;
  }

  public void setSTS(SQLTuningSet sts)
  {
    m_sts = sts;
  }

  public void setSTSName(String name)
  {
    m_stsName = name;
  }

  public void setSTSOwner(String owner)
  {
    m_stsOwner = owner;
  }

  public void setSqlStmt(SQLStmt stmt)
  {
    m_sqlStmt = stmt;
  }

  /**
   * Stops the run and cancels its task in the database.
   */
  public void cancelProcessing()
  {
    super.cancelProcessing();
    try
    {
      // Runs after super.cancelProcessing; a failure is only logged, so the caller never sees it.
      m_task.cancel();
    }
    catch (SQLException e)
    {
      s_log.error(e, e);
    }
  }

  /**
   * @return {task id} for a SQL tuning set, {task id, object id} for one statement
   */
  public int[] getAttrs()
  {
    // Mode 2 adds the object id so the single statement's results can be opened; other modes
    // return the task id alone.
    if (m_mode == 2)
      return new int[] { m_task.getTaskId(), m_task.getObjectId() };
    return new int[] { m_task.getTaskId() };
  }

  /**
   * The advisor run.
   */
  private static class Tuner extends SimpleProcessThread
  {
    private SqlTuningProcessBean m_bean;

    protected String doRun()
    {
      SqlTuningProcessBean bean = m_bean;
      try
      {
        if (bean.m_mode == 4)
        {
          // The set is created first and its name and owner are copied, so the createFromSTS call
          // below tunes the new set.
          bean.m_sts.doCreateSTS(getEMConnection());
          bean.m_stsName = bean.m_sts.getSTSName();
          bean.m_stsOwner = bean.m_sts.getSTSOwner();
        }
        if (bean.m_mode == 2)
        {
          // A negative end snapshot selects the cursor cache, as in SQLStmt.init.
          if (bean.m_sqlStmt.getEndSnapId() < 0)
            bean.m_task.createFromCacheForOneSQL(bean.m_sqlStmt);
          else
            bean.m_task.createFromSWRFForOneSQL(bean.m_sqlStmt);
        }
        else
          bean.m_task.createFromSTS(bean.m_stsName, bean.m_stsOwner);
        bean.m_task.execute(bean.m_scheduleBean);
        // null reports success, a SQLException's message reports failure, and other exceptions
        // pass through uncaught.
        return null;
      }
      catch (SQLException e)
      {
        s_log.error(e, e);
        return e.getMessage();
      }
    }
  }
}
