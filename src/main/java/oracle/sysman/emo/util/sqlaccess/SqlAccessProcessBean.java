/*
 * Runs quickTune on the shared SqlAccessBean from a Tuner, which is a SimpleProcessThread, and
 * exposes the outcome through three channels. The SQLException message, or null, is what doRun
 * returns. A task that ran but ended in any status other than COMPLETED is kept in m_statusError.
 * The task id is always read live from the bean.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.sql.SQLException;
import java.util.Locale;

import oracle.sysman.db.adm.inst.SimpleProcessBean;
import oracle.sysman.db.adm.inst.SimpleProcessThread;

import org.apache.log4j.Category;

/**
 * Runs the SQL Access Advisor's quick tune of one statement in the background while the user
 * watches the processing page.
 */
public class SqlAccessProcessBean extends SimpleProcessBean
{
  private static Category s_log = Category.getInstance("em.db.sqlaccess");

  private SqlAccessBean m_bean;
  /**
   * Volatile so that a value written by the Tuner's doRun is seen by callers of getStatusError.
   */
  private volatile String m_statusError;

  public SqlAccessProcessBean(SqlAccessBean bean, Locale locale)
  {
    this(bean, locale, new Tuner());
  }

  /**
   * The constructor arguments cannot refer to this, so the Tuner is built first and linked back
   * after super; doRun dereferences m_process, so the link must be set before the tuner runs.
   */
  private SqlAccessProcessBean(SqlAccessBean bean, Locale locale, Tuner tuner)
  {
    super(locale, tuner);
    m_bean = bean;
    tuner.m_process = this;
  }

  /**
   * @return whether the tuning failed
   */
  public boolean haveError()
  {
    return encounterErrors();
  }

  /**
   * @return why the task could not be created or run, or null
   */
  public String getCreateError()
  {
    return getError();
  }

  /**
   * @return the task's status when the task ran but did not complete, else null
   */
  public String getStatusError()
  {
    return m_statusError;
  }

  public String getTaskId()
  {
    return m_bean.getTaskID();
  }

  /**
   * The quick tune.
   */
  private static class Tuner extends SimpleProcessThread
  {
    private SqlAccessProcessBean m_process;

    protected String doRun()
    {
      try
      {
        m_process.m_bean.quickTune();
        // A null status also counts as not completed; doRun still returns null, since the task
        // itself ran.
        if (!"COMPLETED".equals(m_process.m_bean.getTaskStatus()))
          m_process.m_statusError = m_process.m_bean.getTaskStatus();
        return null;
      }
      catch (SQLException e)
      {
        // The exception is logged, and its message becomes doRun's result.
        s_log.error(e, e);
        return e.getMessage();
      }
    }
  }
}
