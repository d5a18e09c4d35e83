/*
 * Common controller of the capture and replay pages. It handles the report and refresh events,
 * fills schedule properties on submit, builds the job and page URLs, and runs confirmations.
 * Messages set through setMessage wait in the session, one table per message type, until render
 * copies them to the request and removes them, so they survive a redirect and are shown once.
 * handleEvent moves message links to the session in the same way when a forward follows. The help
 * topic is per thread and is cleared at the start of each event, so a topic set while one request
 * was handled cannot reach a later request on the same thread.
 */
package oracle.sysman.db.util.workload;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.sysman.db.adm.DBController;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.uix.DBCredentialsManager;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.util.DBJobObject;
import oracle.sysman.emo.util.workload.CaptureReplayBaseBean;
import oracle.sysman.emo.util.workload.WorkloadFiltersUIDataSource;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The base of the workload capture and replay wizards: the job submission, the workload
 * report, confirmation pages, and messages that are kept in the session until a page shows
 * them, so that they survive a redirect.
 */
public abstract class CaptureReplayBaseController extends DBController
{
  /** The page that asks the user to confirm an operation. */
  public static final String CONFIRM_PAGE = "/database/workload/confirmOperation";

  /** The page that shows a workload report. */
  public static final String REPORT_PAGE = "/database/workload/workloadReport";

  /** Session key of the messages that wait for a page to show them, by message type. */
  private static final String MESSAGES_KEY = CaptureReplayBaseController.class.getName() + ".messages";

  /** Session key of the message links that wait for a page to show them. */
  private static final String MSG_URLS_KEY = CaptureReplayBaseController.class.getName() + ".msgUrls";

  /** The help topic of the page this thread draws. */
  private ThreadLocal m_helpTopic = new ThreadLocal();

  /**
   * @return the page to go back to when the user cancels
   */
  protected abstract String getCancelURL(PageInfo pageInfo);

  /**
   * @return the bean of the job schedule, or null
   */
  protected Object getScheduleBean(PageInfo pageInfo)
  {
    // With no schedule bean, onSubmitForm sets only what DBController sets.
    return null;
  }

  protected PageForward handleEvent(PageInfo pageInfo) throws ServletException, IOException
  {
    // Runs on every event, before the handlers that read DBJobParams.pageNames.
    DBJobParams.initPageNames();
    // Clears the topic this thread kept from an earlier request.
    m_helpTopic.set(null);
    PageForward forward = super.handleEvent(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    // links of messages travel with the messages across a redirect
    if (forward != null && request.getAttribute("msgUrls") != null)
      request.getSession(true).setAttribute(MSG_URLS_KEY, request.getAttribute("msgUrls"));
    return forward;
  }

  /**
   * Handles the report and refresh choice events of both wizards.
   * @return the page to show, or null for an event that is not one of them
   */
  protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
  {
    // Subclasses override this method. An unknown event gives null, and so does saving the report,
    // which writes the response itself.
    if ("viewWorkloadReport".equals(event))
      return REPORT_PAGE;
    if ("saveWorkloadReport".equals(event))
    {
      saveWorkloadReport(pageInfo);
      return null;
    }
    if ("changeRefreshChoice".equals(event))
      return handleChangeRefreshChoice(pageInfo);
    return null;
  }

  /**
   * Sets the wizard bean's and the schedule's properties from the request.
   * @return the properties that could not be set, with the reason; never null
   */
  protected Hashtable onSubmitForm(PageInfo pageInfo)
  {
    Hashtable errors = super.onSubmitForm(pageInfo);
    Object schedule = getScheduleBean(pageInfo);
    // Faults of the schedule's properties go into the same table as the bean's faults.
    if (schedule != null)
      BeanUtils.setPropertiesFromRequest(schedule, pageInfo.getServletRequest(), errors);
    return errors;
  }

  /**
   * Shows the messages and message links that wait in the session, then draws the page.
   */
  protected void render(PageInfo pageInfo) throws IOException, ServletException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    Hashtable messages = (Hashtable)session.getAttribute(MESSAGES_KEY);
    if (messages != null)
    {
      // Removing the messages before they are shown makes each one appear once. Example: an
      // "error" entry becomes the request attribute "errorMessages".
      session.removeAttribute(MESSAGES_KEY);
      for (Enumeration types = messages.keys(); types.hasMoreElements(); )
      {
        String type = (String)types.nextElement();
        request.setAttribute(type + "Messages", messages.get(type));
      }
    }
    Object msgUrls = session.getAttribute(MSG_URLS_KEY);
    if (msgUrls != null)
    {
      // Removed for the same reason, so the links are shown with their messages only once.
      session.removeAttribute(MSG_URLS_KEY);
      request.setAttribute("msgUrls", msgUrls);
    }
    super.render(pageInfo);
  }

  /**
   * Keeps messages for the next page shown, this request's or the one after a redirect.
   * @param type error, warning, information or confirmation
   * @param messages the messages: mainText, titleText, or field name to message
   */
  protected void setMessage(HttpServletRequest request, String type, Hashtable messages)
  {
    HttpSession session = request.getSession(true);
    Hashtable waiting = (Hashtable)session.getAttribute(MESSAGES_KEY);
    if (waiting == null)
      waiting = new Hashtable();
    // Each type keeps one table, so a second call with the same type replaces it and leaves the
    // other types alone. The copy keeps later changes to the caller's table out of the stored one.
    waiting.put(type, new Hashtable(messages));
    // Also needed when the table was created just above, since it is not in the session yet.
    session.setAttribute(MESSAGES_KEY, waiting);
  }

  /**
   * Shows the faults of the page's fields as errors.
   */
  protected void setValidationError(HttpServletRequest request, Hashtable errors)
  {
    setMessage(request, "error", errors);
  }

  /**
   * @return the URL when it is a page of this console, else null
   */
  protected String validateUrl(PageInfo pageInfo, String url)
  {
    String console = pageInfo.getServletRequest().getContextPath() + "/console/";
    if (url == null || !url.startsWith(console))
      return null;
    return url;
  }

  /**
   * Sets the cells a user edited in the filters table: the request parameters
   * source:row:column, the row counted from the first row shown.
   */
  protected void setTableCellValues(WorkloadFiltersUIDataSource dataSource, String source,
                                    HttpServletRequest request, Hashtable errors)
  {
    int first = dataSource.getIndexOfFirstVisibleRow();
    // Example: first visible row 20, block size 10 and 25 rows give last = 25, so rows 20 to 24
    // are read. Row 20 reads the parameter "<source>:0:<column>".
    int last = Math.min(dataSource.getRowCount(), first + dataSource.getBlockSize());
    // Only these columns are taken from the request; column 2 is never changed here.
    int[] columns = { 0, 1, 3 };
    for (int row = first; row < last; row++)
    {
      for (int i = 0; i < columns.length; i++)
      {
        String value = request.getParameter(source + ":" + (row - first) + ":" + columns[i]);
        // A missing parameter leaves the cell as it was; a present one is stored with spaces
        // trimmed.
        if (value != null)
          dataSource.setDataAt(row, columns[i], value.trim());
      }
    }
  }

  /**
   * Opens a session of its own on the target, with the credentials the user logged in with.
   * The caller closes it.
   */
  protected EMConnection createEMConnection(PageInfo pageInfo) throws SQLException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String[] creds = DBCredentialsManager.getCredentials(request, request.getParameter("target"),
                                                         request.getParameter("type"));
    // Without credentials for the target named in the request, no connection is tried.
    if (creds == null)
      throw new SQLException("Not logged in to " + request.getParameter("target"));
    return new EMConnection(creds[3], creds[0], creds[1], creds[2]);
  }

  /**
   * @return the background processes of the wizard, by process id
   */
  protected Hashtable getProcessTable(PageInfo pageInfo)
  {
    Hashtable processTable = (Hashtable)getCachedObject(pageInfo, "processTable");
    if (processTable == null)
    {
      // Created empty on first use and cached under "processTable", so later calls share the same
      // table.
      processTable = new Hashtable();
      setCachedObject(pageInfo, "processTable", processTable);
    }
    return processTable;
  }

  /**
   * Gives the wizard bean the target's and the repository's connections.
   */
  protected void initializeBean(DBJobObject bean, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    ConnectionService connSrv = (ConnectionService)ServiceUtil.getService(
      pageInfo.getServletContext(), ConnectionService.class.getName());
    // The target's connection comes from getEMConnection, and the repository's comes from the
    // ConnectionService for this request.
    bean.initialize(getEMConnection(pageInfo), (EMConnection)connSrv.getConnection(request),
                    request.getParameter("target"), request.getParameter("type"));
  }

  /**
   * Drops the wizard bean; the next request starts a new one.
   */
  protected void resetBean(PageInfo pageInfo)
  {
    setCachedObject(pageInfo, "defaultBean", null);
  }

  /**
   * @return the request attribute name of the job schedule bean
   */
  protected String getScheduleBeanName()
  {
    return "scheduleBean";
  }

  /**
   * Submits the wizard's job to the job system.
   * @param errors gets the reason when the job is refused
   */
  protected void submitJob(PageInfo pageInfo, Hashtable errors)
  {
    DBJobObject bean = (DBJobObject)getBean(pageInfo);
    // The bean fills errors when the job is refused. Storing them as waiting error messages lets
    // them survive the redirect that usually follows.
    bean.submit(errors);
    if (!errors.isEmpty())
      setMessage(pageInfo.getServletRequest(), "error", errors);
  }

  /**
   * Sends the user to the capture and replay home with the parameters.
   * @return null: the redirect replaces the page
   */
  protected String redirectToHome(PageInfo pageInfo, Map parameters)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String url = ParamUtil.appendParams(
      request.getContextPath() + "/console/database/workload/captureReplay", parameters);
    // The caller's parameters come first, then target and type are copied from the current
    // request. The forward replaces the page, so the method returns null.
    setPageForward(pageInfo, new PageForward(ParamUtil.appendParams(url, "target,type", request),
                                             true));
    return null;
  }

  /**
   * @return the job system's page of the job execution
   */
  protected String getJobSummaryDest(String execId)
  {
    Map properties = new HashMap();
    properties.put("execution_id", execId);
    // The path has no context path, unlike the URL that getDbJobDetailURL builds.
    return URLUtil.getURL("/console/jobs/executionSummary", properties);
  }

  /**
   * @return the page of a job of the database's scheduler
   */
  protected String getDbJobDetailURL(PageInfo pageInfo, String jobName, String returnURL)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Map properties = new HashMap();
    properties.put("jobName", jobName);
    // With no returnURL the parameter is left out of the URL.
    if (returnURL != null)
      properties.put("returnURL", returnURL);
    String url = URLUtil.getURL(request.getContextPath() + "/console/database/scheduler/job",
                                properties);
    return ParamUtil.appendParams(url, "target,type", request);
  }

  /**
   * Asks the user to confirm an operation.
   * @param noURL where No leads; none leads to the cancel URL
   * @return the confirmation page
   */
  protected String confirmOperation(PageInfo pageInfo, String message, String yesURL,
                                    String noURL)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    request.setAttribute("confirmMessage", message);
    request.setAttribute("yesURL", yesURL);
    // A null noURL falls back to the subclass's cancel URL.
    request.setAttribute("noURL", noURL != null ? noURL : getCancelURL(pageInfo));
    return CONFIRM_PAGE;
  }

  /**
   * Makes the workload report of a capture (report type 0) and shows it.
   */
  protected String processWorkloadReport(PageInfo pageInfo, int reportType, int workloadId)
  {
    CaptureReplayBaseBean bean = (CaptureReplayBaseBean)getBean(pageInfo);
    try
    {
      bean.getWorkloadReport(reportType, getEMConnection(pageInfo), workloadId);
    }
    catch (SQLException e)
    {
      // A failed report still leads to the report page, and the error waits there as its main
      // text.
      Hashtable errors = new Hashtable();
      errors.put("mainText", e.getMessage());
      setMessage(pageInfo.getServletRequest(), "error", errors);
    }
    return REPORT_PAGE;
  }

  /**
   * Shows the report made last.
   */
  protected String handleRefreshProcessReport(PageInfo pageInfo)
  {
    // The bean keeps the last report, so showing the page again shows it without reading it anew.
    return REPORT_PAGE;
  }

  /**
   * Takes the refresh choice of the request.
   */
  protected String handleChangeRefreshChoice(PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String choice = request.getParameter("refreshChoice");
    // Without the parameter the bean's refresh choice stays as it was.
    if (choice != null)
      ((CaptureReplayBaseBean)getBean(pageInfo)).setRefreshChoice(choice);
    // The page to go back to comes from the request. A missing pageName gives null, which is the
    // same result as an unknown event.
    return request.getParameter("pageName");
  }

  /**
   * Sets the links of the capture information tabs (statistics, filters) of the page.
   */
  protected void setCaptureInfoTabsLinks(PageInfo pageInfo, String pageName, String event)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    CaptureReplayBaseBean bean = (CaptureReplayBaseBean)getBean(pageInfo);
    Map properties = new HashMap();
    properties.put("event", event);
    properties.put("pageName", pageName);
    properties.put("captureInfoTabsSelectedIndex", "0");
    String url = URLUtil.getURL(request.getRequestURI(), properties);
    bean.setCaptureInfoStatisticsDest(ParamUtil.appendParams(url, "target,type", request));
    // The same map is reused, so the two URLs differ only in the selected tab index: 0 for
    // statistics and 1 for filters.
    properties.put("captureInfoTabsSelectedIndex", "1");
    url = URLUtil.getURL(request.getRequestURI(), properties);
    bean.setCaptureInfoFiltersDest(ParamUtil.appendParams(url, "target,type", request));
  }

  /**
   * Names the help topic of the page this request draws.
   */
  protected void setHelpTopic(String topic)
  {
    // Must be called before setHelpTopic(PageInfo); otherwise that method passes null, the value
    // handleEvent left.
    m_helpTopic.set(topic);
  }

  /**
   * Hands the help topic named last to the page.
   */
  protected void setHelpTopic(PageInfo pageInfo)
  {
    Help.setHelpTopic(pageInfo.getServletRequest(), (String)m_helpTopic.get());
  }

  protected String getHelpTopic(PageInfo pageInfo)
  {
    return (String)m_helpTopic.get();
  }

  /**
   * Sends the last workload report to the browser as a file.
   */
  private void saveWorkloadReport(PageInfo pageInfo) throws IOException
  {
    CaptureReplayBaseBean bean = (CaptureReplayBaseBean)getBean(pageInfo);
    HttpServletResponse response = pageInfo.getServletResponse();
    response.setContentType("text/html; charset=UTF-8");
    // The attachment header makes the browser save the body as workloadReport.html instead of
    // showing it.
    response.setHeader("Content-Disposition", "attachment; filename=\"workloadReport.html\"");
    PrintWriter out = response.getWriter();
    // With no report yet the file is empty.
    if (bean.getWorkloadReport() != null)
      out.write(bean.getWorkloadReport());
    out.flush();
  }
}
