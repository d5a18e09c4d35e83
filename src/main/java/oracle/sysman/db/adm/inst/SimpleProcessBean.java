/*
 * Tracks one background operation for the processing page. The constructor gives the bean a
 * process id and binds the SimpleProcessThread back to it, and startProcessing starts that thread.
 * The thread reports its outcome through finished, which the page reads through processingDone,
 * encounterErrors and processingCancelled. The connection must be set before startProcessing,
 * because the thread fetches it from the bean. The URLs, messages, title and steps are plain
 * settings the pages read.
 */
package oracle.sysman.db.adm.inst;

import java.util.Locale;
import java.util.Vector;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * A long operation that runs in the background, with the pages to go to
 * when it succeeds, fails or is cancelled.
 */
public class SimpleProcessBean
{
  /**
   * Shared by all beans, so ids run 1, 2, 3 and on for the life of the class.
   */
  private static int s_nextId = 0;

  private String m_processId;
  private Locale m_locale;
  private SimpleProcessThread m_thread;
  private EMConnection m_conn;
  /**
   * These three are volatile because the worker thread writes the outcome while request threads
   * read it.
   */
  private volatile boolean m_done = false;
  private volatile boolean m_cancelled = false;
  private volatile String m_error;
  private String m_successURL;
  private String m_errorURL;
  private String m_cancelURL;
  private String m_successMsg;
  private String m_title;
  private String m_instructionText;
  /** The console page whose controller the processing page refreshes through. */
  private String m_controllerDest;
  /** The steps the processing page lists. */
  private Vector m_steps = new Vector();

  public SimpleProcessBean(Locale locale, SimpleProcessThread thread)
  {
    // The class lock makes the increment atomic, so beans made at the same moment get distinct
    // ids.
    synchronized (SimpleProcessBean.class)
    {
      m_processId = String.valueOf(++s_nextId);
    }
    m_locale = locale;
    m_thread = thread;
    // Must happen before startProcessing, so the thread's finished call reaches this bean.
    m_thread.setProcessBean(this);
  }

  public void startProcessing()
  {
    // A Thread starts only once, so a second call throws IllegalThreadStateException.
    m_thread.start();
  }

  public void cancelProcessing()
  {
    // The thread still calls finished once doRun returns, so cancelled and done can both end up
    // true.
    m_cancelled = true;
    m_thread.interrupt();
  }

  void finished(String error)
  {
    // The error is written before the done flag, so a reader that sees done also sees the error.
    m_error = error;
    m_done = true;
  }

  public String getProcessId()
  {
    return m_processId;
  }

  public boolean processingDone()
  {
    // True only after finished with no error; a failure makes encounterErrors true instead.
    return m_done && m_error == null;
  }

  public boolean processingCancelled()
  {
    return m_cancelled;
  }

  public boolean encounterErrors()
  {
    return m_error != null;
  }

  public String getError()
  {
    return m_error;
  }

  public EMConnection getEMConnection()
  {
    return m_conn;
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public String getSuccessURL()
  {
    return m_successURL;
  }

  public void setSuccessURL(String url)
  {
    m_successURL = url;
  }

  public String getErrorURL()
  {
    return m_errorURL;
  }

  public void setErrorURL(String url)
  {
    m_errorURL = url;
  }

  public String getCancelURL()
  {
    return m_cancelURL;
  }

  public void setCancelURL(String url)
  {
    m_cancelURL = url;
  }

  public String getSuccessMsg()
  {
    return m_successMsg;
  }

  public void setSuccessMsg(String msg)
  {
    m_successMsg = msg;
  }

  public String getTitle()
  {
    return m_title;
  }

  public void setTitle(String title)
  {
    m_title = title;
  }

  public String getInstructionText()
  {
    return m_instructionText;
  }

  public void setInstructionText(String text)
  {
    m_instructionText = text;
  }

  public String getControllerDest()
  {
    return m_controllerDest;
  }

  public void setControllerDest(String dest)
  {
    m_controllerDest = dest;
  }

  public Vector getSteps()
  {
    // Returns the live vector, so the caller's changes show in the page's steps.
    return m_steps;
  }

  public void addStep(String step)
  {
    m_steps.addElement(step);
  }
}
