/*
 * Runs a SimpleProcessBean's work on its own thread. run calls doRun and hands its result, or the
 * message of a RuntimeException it throws, to the bean's finished.
 */
package oracle.sysman.db.adm.inst;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * The work of a SimpleProcessBean, run in the background while the user
 * watches the processing page.
 */
public abstract class SimpleProcessThread extends Thread
{
  private SimpleProcessBean m_bean;

  /**
   * Called by the bean's constructor; run and getEMConnection need it set.
   */
  void setProcessBean(SimpleProcessBean bean)
  {
    m_bean = bean;
  }

  protected EMConnection getEMConnection()
  {
    return m_bean.getEMConnection();
  }

  /**
   * Does the work.
   * @return null on success, else the error message
   */
  protected abstract String doRun();

  public void run()
  {
    String error;
    try
    {
      error = doRun();
    }
    catch (RuntimeException e)
    {
      // String.valueOf turns a null message into the text "null", so a failure never reports as
      // success.
      error = String.valueOf(e.getMessage());
    }
    m_bean.finished(error);
  }
}
