/*
 * Holds everything a progress run needs, filled in by a controller through setters before
 * storeData places it in the session. Step method names and their labels sit in two parallel
 * vectors that addStep grows together, so index i of one matches index i of the other.
 * ProgressPageUtils reads the steps or the single method name, runs them, and appends the success
 * or error event chosen here to the return URL.
 */
package oracle.sysman.emSDK.page.prog;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * A progress page's model: the object whose steps run, each step's method name and label, the
 * page's texts, and the URL the browser returns to once the steps have run.
 */
public class ProcessBean
{
  /** Session attribute under which storeData keeps the bean. */
  public static final String SESSION_KEY = "emSDK.progressBean";

  private Object m_processingObject;
  private Vector m_steps = new Vector();
  private Vector m_stepLabels = new Vector();
  private String m_pageHeader;
  private String m_primaryMessage;
  private String m_secondaryMessage;
  private String m_returnURL;
  private String m_selectedTab;
  private String m_selectedHeader;
  private String m_successEventName;
  private String m_errorEventName;
  private String m_cancelEventName;
  private String m_helpTopic;
  /**
   * When set, ProgressPageUtils runs only this method, once, and ignores m_steps.
   */
  private String m_methodName;
  private boolean m_clientUpdatedStatus;

  public void setProcessingObject(Object obj)
  {
    m_processingObject = obj;
  }

  public Object getProcessingObject()
  {
    return m_processingObject;
  }

  /**
   * @param methodName a public no-argument method of the processing object, run in the order the
   *        steps are added
   * @param label the step's text on the page
   */
  public void addStep(String methodName, String label)
  {
    // Both vectors grow in the same call, which keeps a step's label at the same index as its
    // method name.
    m_steps.addElement(methodName);
    m_stepLabels.addElement(label);
  }

  public Vector getSteps()
  {
    // Returns the bean's own vector rather than a copy, so additions should go through addStep to
    // keep the labels aligned.
    return m_steps;
  }

  public Vector getStepLabels()
  {
    return m_stepLabels;
  }

  public void setPageHeader(String header)
  {
    m_pageHeader = header;
  }

  public String getPageHeader()
  {
    return m_pageHeader;
  }

  public void setPrimaryMessage(String msg)
  {
    m_primaryMessage = msg;
  }

  public String getPrimaryMessage()
  {
    return m_primaryMessage;
  }

  public void setSecondaryMessage(String msg)
  {
    m_secondaryMessage = msg;
  }

  public String getSecondaryMessage()
  {
    return m_secondaryMessage;
  }

  public void setReturnURL(String url)
  {
    // ProgressPageUtils appends ?event= or &event= to this URL, so the URL may already carry a
    // query string.
    m_returnURL = url;
  }

  public String getReturnURL()
  {
    return m_returnURL;
  }

  public void setSelectedGlobalTabOrButton(String tab)
  {
    m_selectedTab = tab;
  }

  public String getSelectedGlobalTabOrButton()
  {
    return m_selectedTab;
  }

  public void setSelectedGlobalHeader(String header)
  {
    m_selectedHeader = header;
  }

  public String getSelectedGlobalHeader()
  {
    return m_selectedHeader;
  }

  /**
   * Sets the event that the return URL carries when every step succeeded.
   */
  public void setSuccessEventName(String event)
  {
    m_successEventName = event;
  }

  public String getSuccessEventName()
  {
    return m_successEventName;
  }

  /**
   * Sets the event that the return URL carries when a step failed.
   */
  public void setErrorEventName(String event)
  {
    m_errorEventName = event;
  }

  public String getErrorEventName()
  {
    return m_errorEventName;
  }

  /**
   * Sets the event that the return URL carries when the user cancels the process.
   */
  public void setCancelEventName(String event)
  {
    m_cancelEventName = event;
  }

  public String getCancelEventName()
  {
    return m_cancelEventName;
  }

  public void setHelpTopic(String topic)
  {
    m_helpTopic = topic;
  }

  public String getHelpTopic()
  {
    return m_helpTopic;
  }

  /**
   * Sets the one method of the processing object that runs all the steps, in place of a method
   * per step.
   */
  public void setMethodName(String methodName)
  {
    m_methodName = methodName;
  }

  public String getMethodName()
  {
    return m_methodName;
  }

  /**
   * @param status true when the processing object reports its steps' progress itself
   */
  public void setClientUpdatedStatus(boolean status)
  {
    m_clientUpdatedStatus = status;
  }

  /**
   * Keeps the bean in the request's session, where the progress page finds it.
   */
  public void storeData(HttpServletRequest request)
  {
    // Each call replaces any bean the session held under SESSION_KEY, so a session keeps only one
    // progress run at a time.
    request.getSession().setAttribute(SESSION_KEY, this);
  }
}
