/*
 * Serves the HDM pages of the database instance console: the results page with its waits chart,
 * the finding details page with its recommendation table and tree, the page that creates and runs
 * a new HDM task, and the task report. onEvent reads the "event" and "source" parameters and
 * either returns the path of the page to show or stores a PageForward and returns null.
 * setRequestAttributes, getPageHeader and getNavigatorPath then fill in the page from the same
 * beans. Those beans live in the per-session cache under keys scoped by task and finding id.
 * Errors, warnings and confirmations all go through the static ErrorBean helpers near the end.
 */
package oracle.sysman.db.adm.inst;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.cabo.ui.data.tree.ClientStateHGridDataProxy;
import oracle.cabo.ui.data.tree.HGridDataProxy;
import oracle.sysman.db.adm.BaseController;
import oracle.sysman.db.adm.DBMonitoringLinkFactory;
import oracle.sysman.db.adm.LinkingUtil;
import oracle.sysman.db.adm.RootController;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.rac.RacLinkFactory;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.img.ImageFactoryManager;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.emo.adm.ErrorBean;
import oracle.sysman.emo.adm.TimeInterval;
import oracle.sysman.emo.adm.instance.swrf.SnapshotsInitializer;
import oracle.sysman.emo.perf.bean.BaseWaitsAreaChart;
import oracle.sysman.emo.perf.bean.BaseWaitsBean;
import oracle.sysman.emo.perf.bean.SnapshotInfo;
import oracle.sysman.emo.perf.bean.hdm.FindingInfo;
import oracle.sysman.emo.perf.bean.hdm.HDMConstants;
import oracle.sysman.emo.perf.bean.hdm.HDMFindingDetails;
import oracle.sysman.emo.perf.bean.hdm.HDMProperties;
import oracle.sysman.emo.perf.bean.hdm.HDMResults;
import oracle.sysman.emo.perf.bean.hdm.HDMResultsInitializer;
import oracle.sysman.emo.perf.bean.hdm.HDMWaitsBean;
import oracle.sysman.emo.perf.bean.sqlt.SQLStmt;
import oracle.sysman.emo.perf.bean.sqlt.SQLTuningSet;
import oracle.sysman.emo.perf.hist.ExceptionLogger;
import oracle.sysman.emo.perf.hist.InstanceShutdownException;
import oracle.sysman.emo.perf.hist.InvalidIntervalException;
import oracle.sysman.emo.perf.hist.NoSuchInstanceException;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * Overrides BaseController hooks for bean classes, page paths, request attributes, headers,
 * breadcrumbs, caching, sorting and paging. Several handlers return a page path so the base
 * controller renders it, while others set a PageForward and return null to redirect.
 */
public class HdmController extends BaseController
{
  /**
   * Used both as the request attribute name and as the cache key of the finding details bean.
   * isHDMFindingDetailsBean looks for this text inside a key to decide whether the finding id is
   * appended to it.
   */
  private static String FINDING_DETAILS_BEAN_NAME = "HDMFindingDetailsBean";
  /**
   * The HDM message bundle is published under this name, wrapped in a BundleDataObject so the page
   * can read localized strings from it.
   */
  private static String HDM_MSG_BUNDLE_ATTR = "HDMMsgBundle";

  private static String FINDING_MESSAGE_ATTR = "findingMessage";
  private static String FINDING_IMPACT_MIN_ATTR = "findingImpactInMin";
  private static String FINDING_IMPACT_PCT_ATTR = "findingImpactInPct";
  private static String WAIT_DS_ATTR = "waitsDS";
  /**
   * Holds the popup link that setRequestAttributes builds for the finding details page.
   */
  private static String VIEW_FULL_ADDN_INFO_ATTR = "viewFullAdditionalInfoDest";
  /**
   * After a show or hide on the recommendation table, the bean's current details state is
   * published here.
   */
  private static String REC_TABLE_CURR_DETAILS_STATE_ATTR = "currDetailsState";
  /**
   * Holds the HGridDataProxy that onEvent builds for the finding details tree, with breadcrumbs
   * turned off.
   */
  private static String PROXY_ATTR = "proxy";
  /**
   * setRequestAttributes sets this on every request, to the current request URI.
   */
  private static String FINDING_DETAILS_URI = "findingDetailsURI";
  /**
   * The "source" value of the recommendations table. setSelectedRows also uses it as the prefix of
   * the "recTable:length" and "recTable:selected" parameters.
   */
  private static String REC_TABLE_SOURCE = "recTable";
  /**
   * The "source" value of the findings tree. Any event from it is handled as a tree navigation
   * that stays on the finding details page.
   */
  private static String FINDING_TREE_SOURCE = "findingTree";
  /**
   * The "source" value of the control that toggles whether non-problem findings are shown on the
   * results page.
   */
  private static String HIDE_SHOW_INFO_SOURCE = "hideShowInfo";
  
  /**
   * The shared logger used by logStackTrace and refreshSnapshots. It writes only when error
   * logging is enabled.
   */
  private static Category s_log = Category.getInstance(HDMConstants.LOG_CATEGORY_NAME);

  // Lazily resolved classes
  static Class sqltuneControllerClass;
  /**
   * These Class fields start null. Each use checks the field, calls classForName the first time
   * and reuses the stored value after that. Most are used only for getName(), to look up resource
   * bundles by class name.
   */
  static Class dbObjectMsgClass;
  static Class hdmMsgClass;
  static Class advisorTasksMsgClass;
  static Class dbMsgClass;

  // UI page path
  protected String getDefaultPage(PageInfo pageInfo)
  {
    // The default page is the results page. That is why getPageHeader gives the same header for
    // its default-page branch and its fallback.
    return getResultsPage(pageInfo);
  }

  //
  // Tell the base class what kind of beans we're dealing with
  //
  static Class hdmResultsClass ;

  protected Class getBeanClass(PageInfo pageInfo)
  {
    // Resolved once and stored in hdmResultsClass. Every getBean(pageInfo) in this class is cast
    // to HDMResults, so the base controller is expected to build the bean from this class.
    return (hdmResultsClass == null ? (hdmResultsClass = classForName("oracle.sysman.emo.perf.bean.hdm.HDMResults")) : hdmResultsClass);
  }

  protected String getDefaultBeanName(PageInfo pageInfo)
  {
    // The cache name of the results bean. A reload-task event removes it under this name, and the
    // removeCachedObject override adds the task id to it, so the next getBean builds a fresh bean
    // for that task.
    return "HDMResultsBean";
  }
  
  public String getResultsPage(PageInfo pageInfo)
  {
    // These paths are compared with pageInfo.getFileName() and with the "pageName" request
    // parameter to choose branches, so any new value must match the page files exactly.
    return "/database/instance/hdm/results";
  }

  public String getFindingDetailsPage(PageInfo pageInfo)
  {
    return "/database/instance/hdm/findingDetails";
  }

  public String getViewFullAdditionalInfoPage(PageInfo pageInfo)
  {
    return "/database/instance/hdm/viewFullAdditionalInfo";
  }

  public String getViewRationalePage(PageInfo pageInfo)
  {
    return "/database/instance/hdm/viewRationale";
  }

  public String getRunHdmPage(PageInfo pageInfo)
  {
    // This is the create-and-run page. It uses the create-waits bean and the properties bean, not
    // the results waits bean.
    return "/database/instance/hdm/runHdmPage";
  }


  public String getTaskReportPage(PageInfo pageInfo)
  {
    // The task report page is reached only through TASK_REPORT_EVENT, after the owner or version
    // check in onEvent.
    return "/database/instance/hdm/report";
  }


  public String getConfirmAlterParametersPage(PageInfo pageInfo)
  {
    return "/database/instance/hdm/confirmAlterParameters";
  }

  public String getConfirmRunADDMNowPage(PageInfo pageInfo)
  {
    // A confirmation step shown for the runADDMNow event and for the "now" choice in onOKFromHDM.
    // Confirming it sends doRunADDMNow.
    return "/database/instance/hdm/confirmRunADDMNow";
  }


  // Tell the base class how to set request attributes
  protected void setRequestAttributes(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    // An earlier forward can leave a Hashtable of errors in the session. Its mainText is shown as
    // a database error and the attribute is set to null, so the message appears once. This runs
    // before the base class fills in its own attributes.
    if (session.getAttribute("pageForwardErrors") != null)
    {
      Hashtable errors = (Hashtable) session.getAttribute("pageForwardErrors");
      if(errors != null)
       {
        String error = (String)errors.get("mainText");
        HdmController.setDBError(error, pageInfo);
        session.setAttribute("pageForwardErrors",null);
       }
    }
    super.setRequestAttributes(pageInfo);
    String event = request.getParameter("event");
    String source = request.getParameter("source");
    String pageName = request.getParameter("pageName");
    // The rendered file name, not the event, decides which page branch below runs. The finding
    // details branch is the exception: it is chosen from event and source through
    // isFindingDetailsPage.
    String newPage = pageInfo.getFileName();
    if (session.getAttribute("ADDMCreateInfo") != null)
    {
      // The creation message is treated the same way: it is shown as a confirmation and cleared
      // from the session, so a later request does not show it again.
      Hashtable info = (Hashtable)session.getAttribute("ADDMCreateInfo");
      setConfirmation((String)info.get("mainText"), pageInfo);
      session.setAttribute("ADDMCreateInfo",null);
    }
    // Checked first because isFindingDetailsPage looks only at event and source, while the other
    // branches compare file names.
    if (isFindingDetailsPage(pageInfo))
    {
      HDMFindingDetails findingDetails = (HDMFindingDetails) getFindingDetailsBean(pageInfo);
      request.setAttribute(FINDING_DETAILS_BEAN_NAME, findingDetails);
      HDMResults hdmResults = (HDMResults) getBean(pageInfo);
      hdmResults.getFindingDetails(findingDetails.getFindingID());
      // Builds the popup link in this order: prefix, context path, middle part, then the task and
      // finding ids (only when they are non-empty), then target and type, always URL-encoded, then
      // the closing suffix. For task 42 and finding 7 it gives prefix + context + middle + "&" +
      // TASK_ID_PARAM + "=42&" + FINDING_ID_PARAM + "=7&target=...&type=..." + suffix.
      String viewFullAdditionalInfoDest = HDMConstants.POPUP_LINK_PRE
        + request.getContextPath()
        + HDMConstants.POPUP_LINK_ADDTN_INFO_MID;
      String taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
      if (taskID != null && !taskID.equals("") )
      {
        viewFullAdditionalInfoDest = viewFullAdditionalInfoDest + "&" + HDMConstants.TASK_ID_PARAM + "=" + URLUtil.encode(taskID);
      }
      String findingID = request.getParameter(HDMConstants.FINDING_ID_PARAM);
      if (findingID != null && !findingID.equals(""))
      {
        viewFullAdditionalInfoDest = viewFullAdditionalInfoDest + "&" + HDMConstants.FINDING_ID_PARAM+ "=" + URLUtil.encode(findingID);
      }
      viewFullAdditionalInfoDest = viewFullAdditionalInfoDest + "&target="+URLUtil.encode(request.getParameter("target"));
      viewFullAdditionalInfoDest = viewFullAdditionalInfoDest + "&type="+URLUtil.encode(request.getParameter("type"));
      viewFullAdditionalInfoDest = viewFullAdditionalInfoDest + HDMConstants.POPUP_LINK_ADDN_INFO_POST;
      request.setAttribute(VIEW_FULL_ADDN_INFO_ATTR, viewFullAdditionalInfoDest);
      // SqltuneController leaves its error and information messages in the cache under its own
      // class name. Each one is read, shown and then removed right away, so coming back to this
      // page shows it only once.
      Hashtable errorsSqlTuning = (Hashtable)getCachedObject(pageInfo, (sqltuneControllerClass == null ? (sqltuneControllerClass = classForName("oracle.sysman.db.adm.inst.SqltuneController")) : sqltuneControllerClass ).getName(), "sqlTuningTask_error");
      if (errorsSqlTuning != null)
      {
        setDBError((String)errorsSqlTuning.get("mainText"), pageInfo);
      }
      removeCachedObject(pageInfo, (sqltuneControllerClass == null ? (sqltuneControllerClass = classForName("oracle.sysman.db.adm.inst.SqltuneController")) : sqltuneControllerClass ).getName(), "sqlTuningTask_error");
      Hashtable infoSqlTuning = (Hashtable)getCachedObject(pageInfo, (sqltuneControllerClass == null ? (sqltuneControllerClass = classForName("oracle.sysman.db.adm.inst.SqltuneController")) : sqltuneControllerClass ).getName(), "sqlTuningTask_info");
      if (infoSqlTuning != null)
      {
        setInformation((String)infoSqlTuning.get("mainText"), pageInfo);
      }
      removeCachedObject(pageInfo, (sqltuneControllerClass == null ? (sqltuneControllerClass = classForName("oracle.sysman.db.adm.inst.SqltuneController")) : sqltuneControllerClass ).getName(), "sqlTuningTask_info");
      // Finding details count as available only when the results bean's task is valid and the
      // finding details bean reports a finding. The page gets the literal strings "true" or
      // "false".
      boolean bIsFindingDetailsAvailable = (!hdmResults.isInvalidTask() && findingDetails.isFindingAvailable());
      if (bIsFindingDetailsAvailable)
      {
        request.setAttribute("findingDetailsAvailable", "true");
      }
      else
      {
        request.setAttribute("findingDetailsAvailable", "false");
      }
    }
    else if(event != null && (event.equals(HDMConstants.VIEW_FULL_ADDN_INFO_EVENT) || event.equals(HDMConstants.VIEW_RATIONALE_EVENT)))
    {
      HDMFindingDetails findingDetails = (HDMFindingDetails) getFindingDetailsBean(pageInfo);
      request.setAttribute(FINDING_DETAILS_BEAN_NAME, findingDetails);
      if (event.equals(HDMConstants.VIEW_FULL_ADDN_INFO_EVENT))
      {
        String subFindingID = request.getParameter(HDMConstants.SUB_FINDING_ID);
        findingDetails.setSubFindingID(subFindingID);
        String subFindingLevel = request.getParameter(HDMConstants.SUB_FINDING_LEVEL);
        findingDetails.setSubFindingLevel(subFindingLevel);
      }
    }
    else if(getRunHdmPage(pageInfo).equals(newPage))
    {
      // The run page uses the create-waits bean and the properties bean. The chart icons are set
      // from the properties bean's start and end times. Each exception only adds a message, so the
      // chart is still published when the icons fail.
      HDMWaitsBean b  = getCreateWaitsBean(pageInfo);
      HDMProperties p  = getPropertiesBean(pageInfo);
      request.setAttribute(getPropertiesBeanName(), p);
      request.setAttribute("uixDBObjectBundle", new BundleDataObject(NLSUtil.getBundle(((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass)).getName(), request)));
      Date startTime = p.getStartTime().getTime();
      Date endTime = p.getEndTime().getTime();
      try
      {
        b.setIconsStatus(1, startTime, endTime);
      }
      catch(java.sql.SQLException e)
      {
        setDBError(e.getMessage(), pageInfo);
      }
      catch (InvalidIntervalException iie)
      {
        setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", "warning", pageInfo);
      }
      catch (NoSuchInstanceException e)
      {
        setIntervalWarningsOrErrors("NO_STATSPACK_FOUND", "error", pageInfo);
      }

      // The chart goes into the session under the create-waits chart name before setWaitsChartURL
      // runs, because the published image URL refers to the chart by that same name.
      BaseWaitsAreaChart chart = b.getWaitsChart();
      session.setAttribute(getCreateWaitsChartBeanName(), chart);
      setWaitsChartURL(pageInfo, getCreateWaitsChartBeanName());
      request.setAttribute(getCreateWaitsBeanName(), b);
      setRefreshInfoForRunHdmPage(pageInfo);
    }
    else if(getResultsPage(pageInfo).equals(newPage))
    {
      // The results page uses the shared waits bean, and its icon status is keyed on the task_id
      // parameter instead of a time range. Failures again become messages without stopping the
      // rest of the page setup.
      HDMWaitsBean b  = getWaitsBean(pageInfo);
      HDMResults hdmBean = (HDMResults) getBean(pageInfo);
      BaseWaitsAreaChart chart = b.getWaitsChart();
      session.setAttribute(getWaitsChartBeanName(), chart);
      setWaitsChartURL(pageInfo, getWaitsChartBeanName());
      request.setAttribute(getWaitsBeanName(),b);
      request.setAttribute("isResultPage", new Boolean(true));
      String taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
      try
      {
        b.setIconsStatus(2, taskID);
      }
      catch(java.sql.SQLException e)
      {
        setDBError(e.getMessage(), pageInfo);
      }
      catch (InvalidIntervalException iie)
      {
        setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", "warning", pageInfo);
      }
      catch (NoSuchInstanceException e)
      {
        setIntervalWarningsOrErrors("NO_STATSPACK_FOUND", "error", pageInfo);
      }
      setRefreshInfoForResultPage(pageInfo);
      // A snapshot details link is offered only when the results bean knows its end snapshot id.
      if (hdmBean.getEndSnapshotID() != null)
      {
        String snapshotDetailsLink = LinkingUtil.getSwrfSnapshotDetailsURL(request.getContextPath(),
            request.getParameter("target"),
            request.getParameter("type"),
            hdmBean.getEndSnapshotID());
        request.setAttribute(HDMConstants.SNAPSHOT_DETAILS_LINK, snapshotDetailsLink);
      }
    }

    request.setAttribute(FINDING_DETAILS_URI, request.getRequestURI());

    // The bundle lookups sit in a try block, so a failure is only logged and the page is still
    // rendered without the bundle attributes.
    try
    {
      request.setAttribute(HDM_MSG_BUNDLE_ATTR, new BundleDataObject(NLSUtil.getBundle(((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request)));
      request.setAttribute("uixDBObjectBundle", new BundleDataObject(NLSUtil.getBundle(((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass)).getName(),request)));
    }
    catch (Exception e)
    {
      logStackTrace(e);
    }
    HDMResults hdmBean = (HDMResults) getBean(pageInfo);
    ResourceBundle rb = NLSUtil.getBundle (((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass)).getName(), request);
    // These branches form an else-if chain, so at most one is shown. The first match is a finding
    // details error, then a results bean error, then an invalid task, then a snapshot with no
    // task. The finding details error is cleared after it is shown, so it is not repeated.
    if (isFindingDetailsPage(pageInfo) && ((HDMFindingDetails)getFindingDetailsBean(pageInfo)).getErrorMessage() != null)
    {
      setDBError(((HDMFindingDetails)getFindingDetailsBean(pageInfo)).getErrorMessage(), pageInfo);
      ((HDMFindingDetails)getFindingDetailsBean(pageInfo)).setRunAdvisorErrorMessage(null);
    }
    else if (!isFindingDetailsPage(pageInfo) && getResultsPage(pageInfo).equals(newPage) && hdmBean.getErrorMessage() != null)
    {
      setDBError(hdmBean.getErrorMessage(), pageInfo);
    }
    else if (!isFindingDetailsPage(pageInfo) && getResultsPage(pageInfo).equals(newPage) && hdmBean.isInvalidTask())
    {
      ResourceBundle rb1 = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request);
      // The message pattern gets the task id as its only argument, {0}.
      MessageFormat mf = new MessageFormat(rb1.getString("INVALID_HDM_TASK"));
      String[] s = new String[] {hdmBean.getTaskID() };
      setDBError(mf.format(s), pageInfo);
    }
    else if (!isFindingDetailsPage(pageInfo) && getResultsPage(pageInfo).equals(newPage) && hdmBean.isNoTaskForSnapshot())
    {
        ResourceBundle rb1 = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request);
        HdmController.setInformation(rb1.getString("NO_HDM_TASK_FOR_SNAPSHOT"), pageInfo);
    }
    // Checked apart from the chain above, so a report error can be set in addition to one of those
    // messages.
    if (hdmBean.getTaskReportError() != null)
    {
      setDBError(hdmBean.getTaskReportError(), pageInfo);
    }
    request.setAttribute("iconLegendUrl", request.getContextPath() + "/console/database/instance/svrmanIconLegend");
  }


  /**
   * Initializes and validates the time interval of the waits bean, then loads its data
   * (and the HDM runs if withHDM is set).
   **/
  private void setupWaitsBean(HDMWaitsBean histBean, PageInfo pageInfo, boolean withHDM)
  {
    // Works in three stages. If the bean has no interval, it gets a default one. The interval is
    // then validated. Data is loaded only if neither earlier stage set exceptionType. A
    // SQLException while setting the default interval reports a database error but leaves
    // exceptionType null, so validation still runs.
    HttpServletRequest request = pageInfo.getServletRequest();
    Locale locale = NLSUtil.getClientLocale(request);
    TimeInterval timeInterval = histBean.getTimeInterval();
    String exceptionType = null;
    if (timeInterval == null)
    {
      try
      {
        histBean.initDefaultTimeInterval();
      }
      catch (InvalidIntervalException iie)
      {
        exceptionType = "warning";
        setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", exceptionType, pageInfo);
      }
      catch(java.sql.SQLException e)
      {
        setDBError(e.getMessage(), pageInfo);
      }
      catch (NoSuchInstanceException e)
      {
        exceptionType = "error";
        setIntervalWarningsOrErrors("NO_STATSPACK_FOUND", exceptionType, pageInfo);
      }

      timeInterval = histBean.getTimeInterval();
    }
    if (exceptionType == null)
    {
      boolean validateDone = false;
      // Loops until validateDone is true. Every catch sets it except InstanceShutdownException,
      // which runs the validation again. Fewer than three snapshot timestamps in the interval
      // marks the bean invalid and goes through the same warning path as an invalid interval: two
      // timestamps give INTERVAL_INVALID_SNAP_NUM as a warning.
      while (!validateDone)
      {
        try
        {
          histBean.validateTimeInterval();
          if (histBean.getInstance().getSnapshotTimestamps(
                      timeInterval.getInterval()).length < 3)
          {
            histBean.setIntervalValid(false);
            throw new InvalidIntervalException(null);
          }
          validateDone = true;
        }
        catch (InvalidIntervalException iie)
        {
          exceptionType = "warning";
          setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", exceptionType, pageInfo);
          validateDone = true;
        }
        catch (NoSuchInstanceException nsie)
        {
          exceptionType = "error";
          setIntervalWarningsOrErrors("NO_STATSPACK_FOUND", exceptionType, pageInfo);
          validateDone = true;
        }
        catch(java.sql.SQLException e)
        {
          exceptionType = "warning";
          setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", exceptionType, pageInfo);
          validateDone = true;
        }
        catch (InstanceShutdownException ise)
        {
        }
      }
    }
    if (exceptionType == null)
    {
      EMConnection conn = null;
      try
      {
        // HDM runs are loaded only when withHDM is true. The results page paths pass true and the
        // run page paths pass false. A SQLException becomes a database error and any other
        // exception becomes a validation error with its message.
        histBean.doGetData();
        if (withHDM)
        {
          histBean.initHDMRuns();
        }
      }
      catch (Exception e)
      {
        if (e instanceof java.sql.SQLException)
        {
          setDBError(e.getMessage(), pageInfo);
        }
        else
        {
          setValidationError(e.getMessage(), pageInfo);
        }
      }
    }
  }

  // Tell the base class what the page header is
  protected String getPageHeader(PageInfo pageInfo)
  {
    // Chooses a localized header by page: finding details, the default page, the run page (whose
    // header comes from the properties bean), the task report, and the findings header as the
    // fallback. getNavigatorPath uses it as the last breadcrumb.
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle rb = NLSUtil.getBundle(((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request);
    String event = request.getParameter("event");
    String source = request.getParameter("source");
    String newPage = pageInfo.getFileName();
    HDMResults hdmResults = (HDMResults) getBean(pageInfo);
    if (isFindingDetailsPage(pageInfo))
    {
      HDMFindingDetails findingDetails = (HDMFindingDetails) getFindingDetailsBean(pageInfo);
      return rb.getString("FINDING_DETAILS_HEADER");
    }
    else if (getDefaultPage(pageInfo).equals(newPage))
    {
      return rb.getString("HDM_FINDINGS_HEADER");
    }
    else if (getRunHdmPage(pageInfo).equals(newPage))
    {
      HDMProperties p = getPropertiesBean(pageInfo);
      return p.getHeader();
    }
    else if (getTaskReportPage(pageInfo).equals(newPage))
    {
      return rb.getString("REPORT_HEADER");
    }
    return rb.getString("HDM_FINDINGS_HEADER");
  }

  /**
   * Every bean factory in this class calls this method. A results bean takes task_id only when it
   * is non-empty. Waits beans take target and type for the URLs they build. All beans take the
   * client locale before the base class sets the rest.
   */
  protected void setBeanProperties(PageInfo pageInfo, DBMonitoringObject dbObject)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
    // Pass some page-specific parameters to the bean
    if (dbObject instanceof HDMResults)
    {
      if (taskID != null && !taskID.equals(""))
        ((HDMResults)dbObject).setTaskID(taskID);
    }
    else if (dbObject instanceof HDMWaitsBean)
    {
      ((HDMWaitsBean)dbObject).setTargetNameForURL(request.getParameter("target"));
      ((HDMWaitsBean)dbObject).setTargetTypeForURL(request.getParameter("type"));
    }
    dbObject.setLocale(NLSUtil.getClientLocale(request));
    super.setBeanProperties(pageInfo, dbObject);
  }

  protected void setRefreshInfoForResultPage(PageInfo pageInfo)
  {
    // The refresh link on the results page sends RELOAD_TASK_EVENT with resetTimeInterval=false.
    // It carries over target, type, dbPageNum, task_id, endSnapID and startSnapID from the current
    // request.
    HttpServletRequest request = pageInfo.getServletRequest();
    Hashtable props = new Hashtable();
    props.put("resetTimeInterval", "false");
    props.put("event", HDMConstants.RELOAD_TASK_EVENT);
    String refreshDest = ParamUtil.appendParams(
                                                URLUtil.getURL(request.getRequestURI(), props),
                                                "target,type,dbPageNum,task_id,endSnapID,startSnapID",
                                                request);
    request.setAttribute("refreshDest", refreshDest);
    request.setAttribute("refreshImage", getImagePath(pageInfo, "images/refresh.gif"));
  }

  protected void setRefreshInfoForRunHdmPage(PageInfo pageInfo)
  {
    // The refresh link on the run page sends refreshWaitsChart, which onEvent handles by
    // refreshing the create-waits bean without loading HDM runs. The start and end snapshot images
    // are published for the time pickers.
    HttpServletRequest request = pageInfo.getServletRequest();
    Hashtable props = new Hashtable();
    props.put("event", "refreshWaitsChart");
    String refreshDest = ParamUtil.appendParams(
            URLUtil.getURL(request.getRequestURI(), props),
            "target,type,dbPageNum,task_id,endSnapID,startSnapID",
            request);
    request.setAttribute("refreshDest", refreshDest);
    request.setAttribute("refreshImage", getImagePath(pageInfo, "images/refresh.gif"));
    request.setAttribute("startTimeImage", getImagePath(pageInfo, "images/start_snapshot.gif"));
    request.setAttribute("endTimeImage", getImagePath(pageInfo, "images/end_snapshot.gif"));
  }

  // Copy the tasks ending at the same time as the given task into the results bean
  private void initTaskNameChoices(HDMResults resultsBean, HDMWaitsBean waitsBean, String taskID)
    throws java.sql.SQLException, ParseException, InvalidIntervalException, NoSuchInstanceException
  {
    // The waits bean gives the other tasks that end when taskID ends, and the results bean keeps
    // them as the list of task choices.
    ArrayList sameEndTimeTasks = waitsBean.getSameEndTimeTasks(taskID);
    resultsBean.setSameEndTimeTasks(sameEndTimeTasks);
  }

  private void initTimeRange(HDMResults resultsBean, HDMWaitsBean waitsBean, String taskID)
    throws java.sql.SQLException, ParseException, InvalidIntervalException, NoSuchInstanceException
  {
    // The time range text for taskID is computed by the waits bean and stored on the results bean
    // for display.
    String timeRange = waitsBean.getTimeRangeString(taskID);
    resultsBean.setTimeRangeString(timeRange);
  }

  // Override the event handler in BaseController.
  protected String onEvent(String event, PageInfo pageInfo)
    throws ServletException, IOException
  {
    // Has two phases. First it refreshes cached data and dispatches every event except empty,
    // view, view_result and reload. Those four fall through to the second phase, which resolves a
    // task id and shows the results page. Events that leave the page set a PageForward and return
    // null.
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);

    // For these events the HDM runs of the waits bean are reset and the cached snapshots are
    // invalidated first, so the data loaded afterwards includes newly created tasks and snapshots.
    if (event == null || event.equals(HDMConstants.RELOAD_TASK_EVENT) || event.equals("refreshWaitsChart") || event.equals("")
        || event.equals("view") || event.equals("view_result") || event.equals("runHDM") || event.equals("launchHDM"))
    {
      // reset hdm runs first
      refreshHDMRuns(pageInfo);
      // get snapshots invalidated
      refreshSnapshots(pageInfo);
    }
    // On plain view events the list of tasks with the same end time is cleared, so
    // initTaskNameChoices builds it again for the current task.
    if (event == null || event.equals("") || event.equals("view") || event.equals("view_result"))
    {
      //reinitialize the value of taskNameChoices
       HDMWaitsBean b  = getWaitsBean(pageInfo);
       b.resetSameEndTimeTasks();
    }

    try
    {
      // Dropping the finding details bean from the cache (its key includes the task and finding
      // ids) makes getFindingDetailsBean build a new one on the next use.
      if (event != null && event.equals(HDMConstants.FINDING_DETAILS_RELOAD_EVENT))
      {
        removeCachedObject(pageInfo, getFindingDetailsBeanName(pageInfo));
      }
      // Reloading a task removes the cached results bean so getBean rebuilds it. It then refreshes
      // the waits bean and reloads it with HDM runs. The task choices and time range are rebuilt
      // only when a task id was passed.
      if (event != null && event.equals(HDMConstants.RELOAD_TASK_EVENT))
      {
        removeCachedObject(pageInfo, getDefaultBeanName(pageInfo));
        HDMWaitsBean b = getWaitsBean(pageInfo);
        b.refresh();
        setupWaitsBean(b, pageInfo, true);
        String taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
        HDMResults resultsBean = (HDMResults)getBean(pageInfo);
        if (resultsBean != null && b != null && taskID != null)
        {
          initTaskNameChoices(resultsBean, b, taskID);
          initTimeRange(resultsBean, b, taskID);
        }
      }
      else if (event != null && event.equals("refreshWaitsChart"))
      {
        HDMWaitsBean b  = getCreateWaitsBean(pageInfo);
        b.refresh();
        setupWaitsBean(b, pageInfo, false);
        HDMProperties p  = getPropertiesBean(pageInfo);
        p.updateLastUpdatedTime();
      }
    }
    catch (ParseException e)
    {
      setValidationError(e.getMessage(), pageInfo);
    }
    catch(java.sql.SQLException e)
    {
      setDBError(e.getMessage(), pageInfo);
    }
    catch (InvalidIntervalException iie)
    {
      setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", "warning", pageInfo);
    }
    catch (NoSuchInstanceException e)
    {
      setIntervalWarningsOrErrors("NO_STATSPACK_FOUND", "error", pageInfo);
    }

    String state = request.getParameter("state");
    String root = request.getParameter("root");
    String node = request.getParameter("node");
    String source = request.getParameter("source");
    // The tree state may arrive as "root" or as "_root". The first one present is used.
    if (root == null)
    {
      root = request.getParameter("_root");
    }
    HGridDataProxy proxy = null;
    // Only events outside the plain-view group are dispatched here. Each branch returns, so
    // falling out of this block means an empty, view, view_result or reload event.
    if (event != null && !event.equals("") && !event.equals("view") && !event.equals("view_result") && !event.equals(HDMConstants.RELOAD_TASK_EVENT))
    {
      if (event.equals(HDMConstants.FINDING_DETAILS_EVENT) || event.equals(HDMConstants.FINDING_DETAILS_RELOAD_EVENT))
      {
        // Opening or reloading finding details always starts the tree from a new proxy, so earlier
        // expand or focus state is not kept.
        proxy = new ClientStateHGridDataProxy();
        ((ClientStateHGridDataProxy)proxy).setBreadCrumbsEnabled(false);
        request.setAttribute(PROXY_ATTR, proxy);

        Help.setHelpTopic(request, "oemdba_consens_addm_finding_details_page");
        return getFindingDetailsPage(pageInfo);
      }
      else
      if (source != null && source.equals(FINDING_TREE_SOURCE))
      {
        // Tree events rebuild the proxy from the client state. "expand" uses root and node,
        // "focus" uses root only, and "expandAll" and "collapseAll" pass true and false. Any other
        // event gets a default proxy.
        if ("expand".equals(event))
           proxy = (HGridDataProxy) new ClientStateHGridDataProxy(state, root, node);
        else
        if ("focus".equals(event))
           proxy = (HGridDataProxy) new ClientStateHGridDataProxy(state, root);
        else
        if ("expandAll".equals(event))
           proxy = (HGridDataProxy) new ClientStateHGridDataProxy(state, root, true);
        else
        if ("collapseAll".equals(event))
           proxy = (HGridDataProxy) new ClientStateHGridDataProxy(state, root, false);
        else
           proxy = (HGridDataProxy) new ClientStateHGridDataProxy();

        ((ClientStateHGridDataProxy)proxy).setBreadCrumbsEnabled(false);
        request.setAttribute(PROXY_ATTR, proxy);

        Help.setHelpTopic(request, "oemdba_consens_addm_finding_details_page");
        return getFindingDetailsPage(pageInfo);
      }
      else
      if (source != null && source.equals(REC_TABLE_SOURCE) && (event.equals("show") || event.equals("hide")))
      {
        proxy = new ClientStateHGridDataProxy();
        ((ClientStateHGridDataProxy)proxy).setBreadCrumbsEnabled(false);
        request.setAttribute(PROXY_ATTR, proxy);
        HDMFindingDetails findlingDetails = (HDMFindingDetails) getFindingDetailsBean(pageInfo);
        String value = request.getParameter("value");
        if (value != null && value.equals("all"))
        {
          findlingDetails.setDetailsState(event.equals("show"));
        }
        else
        {
          findlingDetails.setDetailsState(event.equals("show"), Integer.valueOf(value).intValue());
        }
        request.setAttribute(REC_TABLE_CURR_DETAILS_STATE_ATTR, findlingDetails.getDetailsState());
        Help.setHelpTopic(request, "oemdba_consens_addm_finding_details_page");
        return getFindingDetailsPage(pageInfo);
      }
      else if (event.equals(HDMConstants.VIEW_FULL_ADDN_INFO_EVENT))
      {
        Help.setHelpTopic(request, "oemdba_consens_addm_finding_details_page");
        return getViewFullAdditionalInfoPage(pageInfo);
      }
      else if (event.equals(HDMConstants.VIEW_RATIONALE_EVENT))
      {
        // The recommendation id from the request chooses the rationale that the popup shows.
        HDMFindingDetails findlingDetails = (HDMFindingDetails) getFindingDetailsBean(pageInfo);
        String recID = request.getParameter(HDMConstants.REC_ID_PARAM);
        findlingDetails.setRecID(recID);
        Help.setHelpTopic(request, "oemdba_consens_addm_finding_details_page");
        return getViewRationalePage(pageInfo);
      }
      else if (event.equals("changeRunADDMMode"))
      {
        // The form is copied into the properties bean before the mode changes, so values typed on
        // the run page survive the redisplay. The mode changes only when runADDMMode is present.
        onSubmitForm(pageInfo);
        HDMProperties p = getPropertiesBean(pageInfo);
        String runADDMMode = request.getParameter("runADDMMode");
        if (runADDMMode != null)
        {
          p.setRunADDMMode(runADDMMode);
        }
        Help.setHelpTopic(request, "oemdba_consens_run_addm_page");
        return getRunHdmPage(pageInfo);
      }
      else if (event.equals("runHDM") || event.equals("launchHDM"))
      {
        // "launchHDM" starts from a fresh default range with cancel going to advisor central.
        // "runHDM" starts from the results chart's current range.
        return onRunOrLaunchHDM(event, pageInfo);
      }
      else if (event.equals("iconClicked"))
      {
        // Back up fields
        onSubmitForm(pageInfo);
        // Form values are copied into the properties bean before the icon changes its time.
        return onIconClicked(pageInfo);
      }
      else if (event.equals("refreshWaitsChart"))
      {
        Help.setHelpTopic(request, "oemdba_consens_run_addm_page");
        return getRunHdmPage(pageInfo);
      }
      else if (event.equals("scrollChart"))
      {
        // Scroll and zoom also back up the form first, then act on the waits bean of the page
        // named by the "pageName" parameter.
        onSubmitForm(pageInfo);
        return onScrollChart(pageInfo);
      }
      else if (event.equals("zoomIn") || event.equals("zoomOut"))
      {
        onSubmitForm(pageInfo);
        return onZoomInOut(event, pageInfo);
      }
      else if (event.equals("cancelFromHDM"))
      {
        return onCancelFromHDM(pageInfo);
      }
      else if (event.equals("okFromHDM"))
      {
        return onOKFromHDM(pageInfo);
      }
      else if (event.equals("doResetAndRunTask"))
      {
        // Reached from the confirmation page that onOKFromHDM builds in edit mode. It resets the
        // existing task and runs it again.
        return doEditHDM(pageInfo);
      }
      else if (event.equals(HDMConstants.TASK_REPORT_EVENT))
      {
          HDMResults hdmBean = (HDMResults) getBean(pageInfo);
          // The report is allowed when the connection passes the version check or the connected
          // user owns the task (compared without regard to case). The report is built only once
          // per results bean, and later views reuse it.
          if (getEMConnection(pageInfo).isVersionEqualOrHigher("10.1.0.2") || getEMConnection(pageInfo).getUsername().equalsIgnoreCase(hdmBean.getOwner()))
          {
            boolean isReportInitialised = hdmBean.isTaskReportInitialized();
            if (!isReportInitialised)
            {
              HDMResultsInitializer.initializeTaskReport(getEMConnection(pageInfo), hdmBean);
            }
          }
          else
          {
            // When the report is not allowed, the user stays on the results page with a validation
            // error.
            ResourceBundle rb = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request);
            String msg = rb.getString("NO_REPORT_ALLOWED");
            setValidationError(msg, pageInfo);
            return getDefaultPage(pageInfo);
          }
        Help.setHelpTopic(request, "oemdba_consens_addm_view_report_page");
        return getTaskReportPage(pageInfo);
      }
      else if (event.equals(HDMConstants.RUN_SQLTUNING_ADVISOR_EVENT))
      {
        // The checkbox state of the recommendation table is copied into the bean first, so
        // getSelectedSQLIDs reflects this submit. With nothing selected the finding details page
        // is shown again.
        setSelectedRows(pageInfo, REC_TABLE_SOURCE);
        HDMFindingDetails findingDetails = (HDMFindingDetails) getFindingDetailsBean(pageInfo);
        String[] sqlIDArray = findingDetails.getSelectedSQLIDs();
        if (sqlIDArray == null || sqlIDArray.length == 0)
        {
          proxy = new ClientStateHGridDataProxy();
          ((ClientStateHGridDataProxy)proxy).setBreadCrumbsEnabled(false);
          request.setAttribute(PROXY_ATTR, proxy);
          Help.setHelpTopic(request, "oemdba_consens_addm_finding_details_page");
          return getFindingDetailsPage(pageInfo);
        }
        String target = request.getParameter("target");
        String type = request.getParameter("type");
        String url = null;
        Hashtable props = new Hashtable();
        props.put("event", HDMConstants.FINDING_DETAILS_EVENT);
        // The tuning pages return to the same finding through this URL, which uses the finding
        // details event with target, type, dbPageNum, task_id and findingID copied over.
        String backUrl = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), props), "target,type,dbPageNum,task_id,findingID", request);

        // Several statements go into a new tuning set. The set is cached under SqltuneController's
        // class name with the key "sts_bean@" plus the set name, and the options page is passed
        // that name. One statement goes straight to the single-statement page with the finding's
        // snapshot range.
        if ((sqlIDArray != null) && (sqlIDArray.length > 1))
        {
          try
          {
            SQLTuningSet sts =  createSQLTuningSetBean(pageInfo, getEMConnection(pageInfo), sqlIDArray, findingDetails.getStartSnapshotID(), findingDetails.getEndSnapshotID());
            RootController.setCachedObject(pageInfo, (sqltuneControllerClass == null ? (sqltuneControllerClass = classForName("oracle.sysman.db.adm.inst.SqltuneController")) : sqltuneControllerClass).getName(), "sts_bean@" + sts.getSTSName(), sts);
            url = LinkingUtil.getSqlTuningOptionsURL(request.getContextPath(), request.getParameter("target"), request.getParameter("type"), sts.getSTSName(), backUrl);
          }
          catch(java.sql.SQLException e)
          {
            setDBError(e.getMessage(), pageInfo);
            Help.setHelpTopic(request, "oemdba_consens_addm_finding_details_page");
            return getFindingDetailsPage(pageInfo);
          }
        }
        else
        {
          url = LinkingUtil.getSqlTuningOneStmtURLHist(request.getContextPath(), request.getParameter("target"), request.getParameter("type"),
            sqlIDArray[0], "-1", backUrl, findingDetails.getStartSnapshotID(), findingDetails.getEndSnapshotID());
        }
        // A redirect: returning null after setPageForward means no page is rendered by this
        // controller.
        PageForward pf = new PageForward(url, true);
        setPageForward(pageInfo, pf);
        return null;
      }
      else if (source != null && source.equals(HIDE_SHOW_INFO_SOURCE))
      {
        // "show" turns non-problem findings on. Any other event from this source turns them off.
        HDMResults hdmBean = (HDMResults) getBean(pageInfo);
        if (event.equals("show"))
        {
          hdmBean.setShowNonProblems(true);
        }
        else
        {
          hdmBean.setShowNonProblems(false);
        }
        return getDefaultPage(pageInfo);
      }
      else if (event.equals("chooseTask"))
      {
        return onChooseTask(pageInfo);
      }
      else if (event.equals("chooseStartTime") || event.equals("chooseEndTime"))
      {
        // Choosing a start or end time only backs up the form and shows the run page again. The
        // new time is held by the properties bean.
        onSubmitForm(pageInfo);
        return getRunHdmPage(pageInfo);
      }
      else if (event.equals("runADDMNow"))
      {
        return getConfirmRunADDMNowPage(pageInfo);
      }
      else if (event.equals("doRunADDMNow"))
      {
        // Starts the snapshot process built by runADDMNow after the user confirms.
        return runADDMNow(pageInfo);
      }
      else if (event.equals("refresh"))
      {
        return onProcessRefresh(pageInfo);
      }
      else
      {
        //reload
        HDMWaitsBean b = getWaitsBean(pageInfo);
        setupWaitsBean(b, pageInfo, true);

        HDMResults hdmBean = (HDMResults) getBean(pageInfo);
        hdmBean.updateLastUpdatedTime();
        Help.setHelpTopic(request, "oemdba_consens_addm_page");
        return getDefaultPage(pageInfo);
      }

    }

    // Below, a task id is resolved and the request is redirected when needed. The order is: end
    // snapshot id, then time context, then the latest task.
    String taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
    String endSnapID = request.getParameter(HDMConstants.END_SNAPSHOT_ID_PARAM);
    String startSnapID = request.getParameter(HDMConstants.START_SNAPSHOT_ID_PARAM);
    String timeContext = request.getParameter(HDMConstants.TIME_CONTEXT_PARAM);


    // With no task id but an end snapshot, a task covering the snapshots is looked up. A result of
    // "-1" is sent on as "-2", so the redirect always carries a non-empty task id and the next
    // request does not enter this branch again. For example, endSnapID=120 with no match redirects
    // with TASK_ID_PARAM=-2.
    if ((taskID == null || taskID.equals("")) && (endSnapID != null))
    {
      // try finding a task ID that contains these snapshots
      taskID = HDMResultsInitializer.getTaskIDFromSnapshot(getEMConnection(pageInfo), endSnapID, startSnapID);
      String hdmUrl = ParamUtil.appendParams(request.getContextPath() +
          "/console/database/instance/hdm","target,type,dbPageNum,endSnapID,startSnapID", request);
      if (taskID.equals("-1"))
      {
         taskID = "-2";
      }
      setPageForward(pageInfo, new PageForward(hdmUrl + "&" + HDMConstants.TASK_ID_PARAM +"=" + taskID, true));
      return null;
    }
    else if ((taskID == null || taskID.equals("")) && (timeContext != null))
    {
      // try finding a task ID for this time context
      taskID = HDMResultsInitializer.getTaskIDFromTimeContext(getEMConnection(pageInfo), timeContext);
      String hdmUrl = "";
      if (taskID.equals("-1"))
      {
        taskID = "";
        hdmUrl = ParamUtil.appendParams(request.getContextPath() +
            "/console/database/instance/hdm","target,type,dbPageNum", request);
      }
      else
      {
        hdmUrl = ParamUtil.appendParams(request.getContextPath() +
            "/console/database/instance/hdm","target,type,dbPageNum,timeContext", request);
      }
      setPageForward(pageInfo, new PageForward(hdmUrl + "&" + HDMConstants.TASK_ID_PARAM +"=" + taskID, true));
      return null;
    }
    else
    {
      // If a latest task exists, the request redirects to it. Otherwise the results page is built
      // below with no task id.
      if ((taskID == null || taskID.equals("")))
      {
        // get the most recent task
        taskID = HDMResultsInitializer.getLatestTaskID(getEMConnection(pageInfo));
        if (taskID != null && !taskID.equals("") )
        {
          String hdmUrl = ParamUtil.appendParams(request.getContextPath() +
            "/console/database/instance/hdm","target,type,dbPageNum", request);
          setPageForward(pageInfo, new PageForward(hdmUrl + "&" + HDMConstants.TASK_ID_PARAM +"=" + taskID, true));
          return null;
        }
      }

      HDMWaitsBean b = getWaitsBean(pageInfo);

      // On plain view events with a task, the waits chart is anchored on that task. A missing
      // resetTimeInterval, or the value "true", restores the default range and clears the
      // interval. The startTimestamp and endTimestamp parameters, parsed as long, override the
      // task's end time.
      if ( (event == null || event.equals("view") || event.equals("view_result") || event.equals(""))
           && (taskID != null))
      {
        try
        {
          java.util.Date t = HDMProperties.getTaskEndTime(taskID, getEMConnection(pageInfo));
          if (t != null)
          {
            String reset = request.getParameter("resetTimeInterval");
            if (reset == null || reset.equals("true"))
            {
              b.setDefaultTimeRange(11, 24);
              b.setTimeInterval(null);
            }
            String startTimestamp = request.getParameter("startTimestamp");
            String endTimestamp = request.getParameter("endTimestamp");
            if (startTimestamp != null && endTimestamp != null)
            {
              b.initDefaultTimeInterval(
                      Long.parseLong(startTimestamp), Long.parseLong(endTimestamp));
            }
            else
            {
              b.initDefaultTimeInterval(t);
            }
            setupWaitsBean(b, pageInfo, true);
            // After the chart is loaded, the task choices and time range are rebuilt for the
            // task_id in the request.
            taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
            HDMResults resultsBean = (HDMResults)getBean(pageInfo);
            if (resultsBean != null && b != null && taskID != null)
            {
              initTaskNameChoices(resultsBean, b, taskID);
              initTimeRange(resultsBean, b, taskID);
            }
          }
          else
          {
            // If the task has no end time, the chart falls back to a default interval with no
            // anchor.
            String reset = request.getParameter("resetTimeInterval");
            if (reset == null || reset.equals("true"))
            {
              b.setDefaultTimeRange(11, 24);
              b.setTimeInterval(null);
            }
            b.initDefaultTimeInterval();
            setupWaitsBean(b, pageInfo, true);
          }
        }
        catch (ParseException e)
        {
          setValidationError(e.getMessage(), pageInfo);
        }
        catch(java.sql.SQLException e)
        {
          setDBError(e.getMessage(), pageInfo);
          Help.setHelpTopic(request, "oemdba_consens_addm_page");
        }
        catch (InvalidIntervalException iie)
        {
          setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", "warning", pageInfo);
        }
        catch (NoSuchInstanceException e)
        {
          setIntervalWarningsOrErrors("NO_STATSPACK_FOUND", "error", pageInfo);
        }
      }
      HDMResults hdmBean = (HDMResults) getBean(pageInfo);
      // The operation_successful and operation_failed parameters are put on the redirects by
      // doRunHDM and doEditHDM. statspack_error carries a DBMsg message id, not text.
      hdmBean.updateLastUpdatedTime();
      // show sucessful/failure message after creating/repairing an HDM task
      String sucMsg = request.getParameter("operation_successful");
      String failedMsg = request.getParameter("operation_failed");
      if (sucMsg != null)
      {
        setConfirmation(sucMsg, pageInfo);
      }
      if (failedMsg != null)
      {
        setDBError(failedMsg, pageInfo);
      }
      String errorMsgID = request.getParameter("statspack_error");
      if (errorMsgID != null)
      {
        setIntervalWarningsOrErrors(errorMsgID.toString(), "error", pageInfo);
      }
      Help.setHelpTopic(request, "oemdba_consens_addm_page");

      // if end snapshot id is before the first snapshot id, show an information message
      if (hdmBean.getEndSnapshotID() != null &&
        b.isSnapshotIDBeforeTheFirstSnapshot(Integer.parseInt(hdmBean.getEndSnapshotID())))
      {
        ResourceBundle rb = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request);
        String msg = rb.getString("NO_ACTIVE_SESSIONS_DATA_AVAILABLE");
        HdmController.setInformation(msg, pageInfo);
      }
      return getDefaultPage(pageInfo);
    }

  }

  /**
   * Creates and then runs a new task from the properties bean. A creation failure with no task id
   * returns to the run page with the database error. Otherwise the outcome travels as query
   * parameters on a redirect to view_result, where onEvent shows it.
   */
  private String doRunHDM(PageInfo pageInfo)
  {
    HDMProperties p = getPropertiesBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    Hashtable props = new Hashtable();
    try
    {
      p.createHDMTask();
    }
    catch(java.sql.SQLException e)
    {
      logStackTrace(e);
      props.put("operation_failed", e.getMessage());
    }
    String taskID = p.getHDMTaskID();
    if (taskID == null)
    {
      Help.setHelpTopic(request, "oemdba_consens_addm_page");
      setDBError((String)props.get("operation_failed"), pageInfo);
      return getRunHdmPage(pageInfo);
    }
    try
    {
      p.executeHDMTask();
    }
    catch (NoSuchInstanceException e)
    {
      logStackTrace(e);
      // A missing-instance failure passes the message id NO_STATSPACK_FOUND, which onEvent
      // resolves. A SQLException passes a formatted message with the task name as {0} and the
      // error as {1}.
      props.put("statspack_error", "NO_STATSPACK_FOUND");
    }
    catch(java.sql.SQLException e)
    {
      logStackTrace(e);
      ResourceBundle rb = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request);
      MessageFormat mf = new MessageFormat(rb.getString("HDM_CREATED_WITH_EXECUTION_ERROR"));
      String[] s = new String[] {p.getHDMTaskName(), e.getMessage() };
      props.put("operation_failed", mf.format(s));
    }
    // This checks props before event and task_id are added. An empty table means both creation and
    // execution succeeded.
    if (props.size() == 0)
    {
      ResourceBundle rb = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request);
      MessageFormat mf = new MessageFormat(rb.getString("HDM_RUN_SUCCESS_MSG"));
      String[] s = new String[] { p.getHDMTaskName() };
      props.put("operation_successful", mf.format(s));
    }
    props.put("event", "view_result");
    props.put(HDMConstants.TASK_ID_PARAM, taskID);
    String forwardURL = ParamUtil.appendParams(
                                                URLUtil.getURL(request.getRequestURI(), props),
                                                "target,type,dbPageNum",
                                                request);
    setPageForward(pageInfo, new PageForward(forwardURL, true));
    return null;
  }
  /**
   * Resets and runs again the task already held by the properties bean. With no task id it returns
   * to the results page without doing anything. The redirect uses RELOAD_TASK_EVENT so the results
   * bean is rebuilt for the new run.
   */
  private String doEditHDM(PageInfo pageInfo)
  {
    HDMProperties p = getPropertiesBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    String taskID = p.getHDMTaskID();
    if (taskID == null)
    {
      Help.setHelpTopic(request, "oemdba_consens_addm_page");
      return getDefaultPage(pageInfo);
    }
    Hashtable props = new Hashtable();
    try
    {
      p.resetHDMTask();
      p.executeHDMTask();
    }
    catch (NoSuchInstanceException e)
    {
      logStackTrace(e);
      props.put("statspack_error", "NO_STATSPACK_FOUND");
    }
    catch(java.sql.SQLException e)
    {
      logStackTrace(e);
      props.put("operation_failed", e.getMessage());
    }
    // Success here uses fixed text rather than a bundle message.
    if (props.size() == 0)
    {
      props.put("operation_successful", "The task has been created and executed");
    }
    props.put("event", HDMConstants.RELOAD_TASK_EVENT);
    props.put(HDMConstants.TASK_ID_PARAM, taskID);

    String forwardURL = ParamUtil.appendParams(
                                                URLUtil.getURL(request.getRequestURI(), props),
                                                "target,type,dbPageNum",
                                                request);
    setPageForward(pageInfo, new PageForward(forwardURL, true));
    return null;
  }

  /**
   * Used when the results waits bean has no snapshots. It redirects to the HDM entry point with
   * the current target parameters and lets onEvent build the page again.
   */
  private String handleWaitBeanTimeout(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String hdmUrl = ParamUtil.appendParams(request.getContextPath() +
          "/console/database/instance/hdm", "target,type,dbPageNum, task_id", request);
    setPageForward(pageInfo, new PageForward(hdmUrl, true));
    return null;
  }

  /**
   * Used when the create-waits bean has no snapshots. The bean is reloaded without HDM runs.
   * Cancel goes to advisor central only when no task id was passed. The start and end times are
   * taken from the last two snapshots, or reset when none are returned.
   */
  private void handleCreateWaitBeanTimeout(PageInfo pageInfo, HDMWaitsBean b, HDMProperties p)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    setupWaitsBean(b, pageInfo, false);
    p.setMode("RUN_MODE");
    if (request.getParameter(HDMConstants.TASK_ID_PARAM) == null)
    {
      p.setCancelURL(getAdvisorCentralURL(pageInfo));
    }
    SnapshotInfo[] snapshots = b.getSnapshots();
    if (snapshots == null)
    {
      p.resetStartAndEndTime();
    }
    else {
      int size = snapshots.length;
      Calendar cal = GregorianCalendar.getInstance();
      // The same Calendar is reused, so each value is cloned before it is stored. With snapshots
      // at 10:00, 11:00 and 12:00, the end is 12:00 and the start is 11:00.
      cal.setTime(snapshots[size-1].date);
      p.setEndTime((Calendar)cal.clone());
      cal.setTime(snapshots[size-2].date);
      p.setStartTime((Calendar)cal.clone());
    }
  }

  private static String getTargetInfoForLink(String targetName, String targetType)
  {
    return "&target=" + targetName + "&type=" + targetType;
  }

  public String getAdvisorCentralURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Points to the advisor tasks page with its reload event, copying target, type and dbPageNum.
    // Cancel targets and back links use it.
    return ParamUtil.appendParams(request.getContextPath() +
        "/console/database/instance/advisorTasks?event=reload", "target,type,dbPageNum", request);
  }

  // Override Navigator Path from BaseController
  public Link[] getNavigatorPath(PageInfo pageInfo)
  {

    HttpServletRequest request = pageInfo.getServletRequest();
    Vector links = new Vector();
    // A missing, non-numeric or out-of-range dbPageNum becomes 1. For example "7" and "abc" both
    // give 1, and "3" is kept.
    int dbPageNum = 1;
    String dbPageNumStr = request.getParameter("dbPageNum");
    if (dbPageNumStr != null && !dbPageNumStr.equals(""))
    {
      try
      {
        dbPageNum = Integer.parseInt(dbPageNumStr);
      }
      catch (NumberFormatException e)
      {
      }
    }
    // bounds check
    if (dbPageNum < 1 || dbPageNum > 4)
    {
      dbPageNum = 1;
    }
    Link tmplink = new Link();
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    // RAC databases get their own breadcrumb links. Other targets get the target links plus an
    // Advisor Central link. Page 2 in historical mode passes the results chart's interval so the
    // link keeps it.
    if (type != null && type.equals("rac_database"))
    {
       RacLinkFactory.addRacAdvisoryCentralLinks(pageInfo, target, type, links, dbPageNum);
    }
    else
    {
      if (_isHistorical(pageInfo) && (dbPageNum == 2))
      {
        HDMWaitsBean histBean  = getWaitsBean(pageInfo);
        DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, dbPageNum, histBean.getTimeInterval().getInterval());
      }
      else
      {
        DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, dbPageNum);
      }
      // add Advisor Central
      tmplink.setName("advisoryCentral");
      String advCentralUrl = ParamUtil.appendParams(request.getContextPath() +
                                                    "/console/database/instance/advisorTasks?event=reload"
                                                    , "target,type,dbPageNum", request);
      tmplink.setDestination(advCentralUrl);
      ResourceBundle advRb = NLSUtil.getBundle (((advisorTasksMsgClass == null ? (advisorTasksMsgClass = classForName("oracle.sysman.db.rsc.inst.AdvisorTasksMsg")) : advisorTasksMsgClass)).getName(), request);
      tmplink.setText(advRb.getString("ADVISORY_CENTRAL"));
      links.addElement(tmplink);
    }

    tmplink = new Link();
    String event = request.getParameter("event");
    String source = request.getParameter("source");
    String newPage = pageInfo.getFileName();
    // Subpages get a crumb back to the findings page for the same task. The crumb is added only
    // when task_id is present.
    if (isFindingDetailsPage(pageInfo) ||
        getRunHdmPage(pageInfo).equals(newPage) ||
        getTaskReportPage(pageInfo).equals(newPage))
    {
      ResourceBundle rb = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request);
      String findingsHeader = rb.getString("HDM_FINDINGS_HEADER");
      tmplink.setName(findingsHeader);
      tmplink.setText(findingsHeader);
      String url = "/console/database/instance/hdm";
      String taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
      url = url + "?" + HDMConstants.TASK_ID_PARAM +"=" + taskID;
      url = ParamUtil.appendParams(url, "target,type,dbPageNum", request);
      tmplink.setDestination(request.getContextPath() + url);
      if (taskID != null)
      {
        links.addElement(tmplink);
      }
    }

    // The last crumb is the page header and has no destination.
    tmplink = new Link();
    String pageHeader = getPageHeader(pageInfo);
    tmplink.setName(pageHeader);
    tmplink.setText(pageHeader);
    links.addElement(tmplink);

    Link[] path = new Link[links.size()];
    links.copyInto(path);
    return path;
  }

  /**
   * Decides from the event and source parameters only: the finding details events, the tree and
   * recommendation table sources, and the SQL tuning event. The rendered file name is not
   * consulted.
   */
  protected boolean isFindingDetailsPage(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter("event");
    String source = request.getParameter("source");
    if ((event != null && (event.equals(HDMConstants.FINDING_DETAILS_EVENT) || event.equals(HDMConstants.FINDING_DETAILS_RELOAD_EVENT))) ||
         (source != null && source.equals(FINDING_TREE_SOURCE)) ||
         (source != null && source.equals(REC_TABLE_SOURCE)) ||
         (event != null && event.equals(HDMConstants.RUN_SQLTUNING_ADVISOR_EVENT)))
    {
      return true;
    }
    return false;
  }

  protected boolean isHDMFindingDetailsBean(PageInfo pageInfo, String key)
  {
    // A substring match, so any key that contains the finding details bean name gets the finding
    // id.
    if (key.indexOf(FINDING_DETAILS_BEAN_NAME) != -1)
      return true;

    return false;
  }

  protected void setCachedObject(PageInfo pageInfo, String key, Object value)
  {
    String newkey = key;
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");

    if ((key == null || !key.equals("processTable")) && (pageInfo.getServletRequest().getParameter(HDMConstants.TASK_ID_PARAM) != null))
    {
      newkey = newkey + "@@" + pageInfo.getServletRequest().getParameter(HDMConstants.TASK_ID_PARAM);
    }
    if (isHDMFindingDetailsBean(pageInfo, key) && (pageInfo.getServletRequest().getParameter(HDMConstants.FINDING_ID_PARAM) != null))
    {
      newkey = newkey + "@@" + pageInfo.getServletRequest().getParameter(HDMConstants.FINDING_ID_PARAM);
    }
    super.setCachedObject(pageInfo, newkey, value);
  }

  protected void removeCachedObject(PageInfo pageInfo, String key)
  {
    String newkey = key;
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");

    if ((key == null || !key.equals("processTable")) && (pageInfo.getServletRequest().getParameter(HDMConstants.TASK_ID_PARAM) != null))
    {
      newkey = newkey + "@@" + pageInfo.getServletRequest().getParameter(HDMConstants.TASK_ID_PARAM);
    }
    if (isHDMFindingDetailsBean(pageInfo, key) && (pageInfo.getServletRequest().getParameter(HDMConstants.FINDING_ID_PARAM) != null))
    {
      newkey = newkey + "@@" + pageInfo.getServletRequest().getParameter(HDMConstants.FINDING_ID_PARAM);
    }
    super.removeCachedObject(pageInfo, newkey);
  }

  protected Object getCachedObject(PageInfo pageInfo, String key)
  {
    String newkey = key;
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");

    if ((key == null || !key.equals("processTable")) && (pageInfo.getServletRequest().getParameter(HDMConstants.TASK_ID_PARAM) != null))
    {
      newkey = newkey + "@@" + pageInfo.getServletRequest().getParameter(HDMConstants.TASK_ID_PARAM);
    }
    if (isHDMFindingDetailsBean(pageInfo, key) && (pageInfo.getServletRequest().getParameter(HDMConstants.FINDING_ID_PARAM) != null))
    {
      newkey = newkey + "@@" + pageInfo.getServletRequest().getParameter(HDMConstants.FINDING_ID_PARAM);
    }
    return super.getCachedObject(pageInfo, newkey);
  }


  //
  // Tell the base class what kind of Finding Details DB Bean we're dealing with
  //
  static Class hdmFindingDetailsClass ;

  protected Class getFindingDetailsBeanClass(PageInfo pageInfo)
  {
    return (hdmFindingDetailsClass == null ? (hdmFindingDetailsClass = classForName("oracle.sysman.emo.perf.bean.hdm.HDMFindingDetails")) : hdmFindingDetailsClass);
  }

  protected String getFindingDetailsBeanName(PageInfo pageInfo)
  {
    return FINDING_DETAILS_BEAN_NAME;
  }

 /**
  * Returns the cached finding details bean for the current task and finding. A missing bean is
  * built and cached unless construction gave null. A cached bean gets its credentials set again
  * before use.
  */
 private Object getFindingDetailsBean(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    Object object = getCachedObject(pageInfo, getFindingDetailsBeanName(pageInfo));

    if (object == null)
    {
      String event = request.getParameter("event");
      object = getNewFindingDetailsBean(pageInfo, event);
      if (object != null)
        setCachedObject(pageInfo, getFindingDetailsBeanName(pageInfo), object);
    }
    else
    {
      if (object instanceof DBMonitoringObject)
        setCredentials(pageInfo, (DBMonitoringObject)object);
    }

    return object;
  }

  /**
   * Builds finding details from the results bean: task id, snapshot range, elapsed time and period
   * dates, plus target and type from the request. Any exception is only logged. The returned bean
   * may be partly set up, or null when instantiation failed.
   */
  protected Object getNewFindingDetailsBean(PageInfo pageInfo, String event)
  {

    HttpServletRequest request = pageInfo.getServletRequest();
    DBMonitoringObject dbObject = null;
    try
    {
      dbObject = (DBMonitoringObject) getFindingDetailsBeanClass(pageInfo).newInstance();
      HDMResults hdmResults = (HDMResults) getBean(pageInfo);
      String hdmTaskID = hdmResults.getTaskID();
      String startSnapshotID = hdmResults.getStartSnapshotID();
      String endSnapshotID = hdmResults.getEndSnapshotID();
      long dbElapsedTime = hdmResults.getDBElapsedTime();
      String targetName = request.getParameter("target");
      String targetType = request.getParameter("type");
      HDMFindingDetails hdmFindingDetails = (HDMFindingDetails)dbObject;
      Date startPeriodDate = hdmResults.getStartPeriodDate();
      Date endPeriodDate = hdmResults.getEndPeriodDate();
      hdmFindingDetails.setTaskID(hdmTaskID);
      hdmFindingDetails.setStartSnapshotID(startSnapshotID);
      hdmFindingDetails.setEndSnapshotID(endSnapshotID);
      hdmFindingDetails.setDBElapsedTime(dbElapsedTime);
      hdmFindingDetails.setTargetName(targetName);
      hdmFindingDetails.setTargetType(targetType);
      hdmFindingDetails.setStartPeriodDate(startPeriodDate);
      hdmFindingDetails.setEndPeriodDate(endPeriodDate);
      // The task and finding parameters are kept as a query string without a leading "?".
      String queryParams = ParamUtil.appendParams("",
                                                  HDMConstants.TASK_ID_PARAM + "," + HDMConstants.FINDING_ID_PARAM,
                                                  request);
      if(queryParams.indexOf("?") == 0)
      {
        queryParams = queryParams.substring(1);
      }

      hdmFindingDetails.setQueryParams(queryParams);

      String findingID = request.getParameter(HDMConstants.FINDING_ID_PARAM);
      if (findingID != null && !findingID.equals(""))
      {
        ((HDMFindingDetails)dbObject).setFindingID(findingID);
      }
      setBeanProperties(pageInfo, dbObject);
      FindingInfo findingInfo = hdmResults.getFindingDetails(findingID);
      if (findingInfo != null)
      {
        // Impact percent is formatted in the client locale with at most one fraction digit. For
        // example, 12.34 becomes "12.3" in an English locale. Impact minutes are formatted by the
        // results bean.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(NLSUtil.getClientLocale(request));
        numberFormat.setMaximumFractionDigits(1);
        String findingImpactTimeInPct = numberFormat.format(findingInfo.getImpactInPct());
        hdmFindingDetails.setImpactInPct(findingImpactTimeInPct);
        String findingImpactTimeInMin = hdmResults.getTimeInMin(findingInfo.getImpactInMin());
        hdmFindingDetails.setImpactInMin(findingImpactTimeInMin);
        hdmFindingDetails.setMessage(findingInfo.getMessage());
      }
      dbObject.initialize(getEMConnection(pageInfo));
      HttpSession session = request.getSession(true);
      String cancelURL = request.getParameter("cancelURL");
      // The cancel URL is stored in the session only when isLocalURL accepts it. Otherwise the
      // attribute is set to null.
      session.setAttribute("cancelURL", isLocalURL(cancelURL) ? cancelURL : null);
    }
    catch (Exception e)
      {
          logStackTrace(e);
      }

    return dbObject;
  }

  /**
   * Log stack trace if error logging is enabled.
   */
  public static final void logStackTrace (Throwable t)
  {
    // The trace is written to a string first and logged as one error entry, and only when error
    // logging is enabled.
    StringWriter stack = new StringWriter(1000);
    t.printStackTrace(new PrintWriter(stack));
    ExceptionLogger log = new ExceptionLogger(s_log);
    if (log.isErrorEnabled())
      s_log.error(stack.toString());
  }


  protected String getPropertiesBeanName()
  {
    return "propertiesBean";
  }

  protected String getWaitsBeanName()
  {
    // The results page and the run page keep separate waits beans, so their intervals, zoom and
    // scrolling do not affect each other.
    return "waitsBean";
  }

  protected String getCreateWaitsBeanName()
  {
    return "createWaitsBean";
  }


  protected String getWaitsChartBeanName()
  {
    // Session attribute names of the two charts. setWaitsChartURL sends them as the "chart" value
    // of the image URL.
    return "waitsChart";
  }
  protected String getCreateWaitsChartBeanName()
  {
    return "createWaitsChart";
  }

  /**
   * Gives the page the URL of the image of the waits chart kept in the session under the name,
   * drawn by WaitsChartFactory.
   */
  private void setWaitsChartURL(PageInfo pageInfo, String chartName)
  {
    // Registers the chart image factory with the image manager on every call, then publishes
    // "<chartName>URL". For waitsChart this is the context path + "/dynamicImage/" + the factory
    // name + "?chart=waitsChart".
    HttpServletRequest request = pageInfo.getServletRequest();
    ImageFactoryManager.getInstance(pageInfo.getServletContext())
      .addImageFactory(WaitsChartFactory.NAME, new WaitsChartFactory());
    request.setAttribute(chartName + "URL", request.getContextPath() + "/dynamicImage/"
      + WaitsChartFactory.NAME + "?chart=" + chartName);
  }

  static Class hdmPropertiesClass ;
  static Class hdmWaitsBeanClass;

  /**
   * Builds the properties bean once per scoped cache key. It is linked to the create-waits bean
   * and initialized only after all its properties are set. Static credentials are set on every
   * call, including for a cached bean.
   */
  protected HDMProperties getPropertiesBean(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HDMProperties object = (HDMProperties) getCachedObject(pageInfo,
                                                                  getPropertiesBeanName());
    if (object == null)
    {
      try
      {
        Locale locale = NLSUtil.getClientLocale(request);
        object = (HDMProperties)
          ((hdmPropertiesClass == null ? (hdmPropertiesClass = classForName("oracle.sysman.emo.perf.bean.hdm.HDMProperties")) : hdmPropertiesClass).newInstance());
        object.setLocale(locale);
        object.setCreateWaitsBean(getCreateWaitsBean(pageInfo));
        setBeanProperties(pageInfo, object);
        // Initialize the new properties bean after all its properties have been
        // set, that way its state will be consistent
        object.init(getEMConnection(pageInfo));
      }
      catch (Exception e)
      {
        logStackTrace(e);
      }
      if (object != null)
        setCachedObject(pageInfo, getPropertiesBeanName(), object);
    }
    BaseController.setStaticCredentials(pageInfo, (DBMonitoringObject)object);
    return object;
  }

  /**
   * Goes through the base cache directly, skipping the task-id scoping. One results waits bean is
   * therefore shared by all tasks in the session.
   */
  protected HDMWaitsBean getWaitsBean(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HDMWaitsBean object = (HDMWaitsBean) super.getCachedObject(pageInfo,
                                                                  getWaitsBeanName());
    if (object == null)
    {
      try
      {
        Locale locale = NLSUtil.getClientLocale(request);
        object = (HDMWaitsBean)
          ((hdmWaitsBeanClass == null ? (hdmWaitsBeanClass = classForName("oracle.sysman.emo.perf.bean.hdm.HDMWaitsBean")) : hdmWaitsBeanClass).newInstance());
        object.setLocale(locale);
        setBeanProperties(pageInfo, object);
        object.init(getEMConnection(pageInfo));
        // New waits beans start from the same default range that the reset paths in this class
        // restore.
        object.setDefaultTimeRange(11, 24);
      }
      catch (Exception e)
      {
        logStackTrace(e);
      }
      if (object != null)
      {
        super.setCachedObject(pageInfo, getWaitsBeanName(), object);
      }
    }
    return object;
  }

  /**
   * Unlike getWaitsBean, this uses the scoped cache, so each task_id gets its own create-waits
   * bean.
   */
  protected HDMWaitsBean getCreateWaitsBean(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HDMWaitsBean object = (HDMWaitsBean) getCachedObject(pageInfo,
                                                                  getCreateWaitsBeanName());
    if (object == null)
    {
      try
      {
        Locale locale = NLSUtil.getClientLocale(request);
        object = (HDMWaitsBean)
          ((hdmWaitsBeanClass == null ? (hdmWaitsBeanClass = classForName("oracle.sysman.emo.perf.bean.hdm.HDMWaitsBean")) : hdmWaitsBeanClass).newInstance());
        object.setLocale(locale);
        setBeanProperties(pageInfo, object);
        object.init(getEMConnection(pageInfo));
        object.setDefaultTimeRange(11, 24);
      }
      catch (Exception e)
      {
        logStackTrace(e);
      }
      if (object != null)
        setCachedObject(pageInfo, getCreateWaitsBeanName(), object);
    }
    return object;
  }

  /**
   * After the base form handling, request parameters are copied into the properties bean if one is
   * already cached. This method never creates the bean.
   */
  protected Hashtable onSubmitForm(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Hashtable errors = super.onSubmitForm(pageInfo);
    HDMProperties p = (HDMProperties)getCachedObject(pageInfo,
                                                               getPropertiesBeanName());
    if (p != null)
    {
      BeanUtils.setPropertiesFromRequest(p, request, errors);
    }
    
    return errors;
  }

  /**
   * Does nothing when exceptionType is null. The text comes from DBMsg in the client locale. A
   * "warning" gets the WARNING title from DBObjectMsg, and any other type gets ERROR_HEADER from
   * DBMsg. The message type is the exceptionType as passed.
   */
  public static void setIntervalWarningsOrErrors
    (
     String msgID, String exceptionType, PageInfo pageInfo
    )
  {
    if (exceptionType != null)
    {
        HttpServletRequest request = pageInfo.getServletRequest();
        Locale locale = NLSUtil.getClientLocale(request);
        ResourceBundle resBundle = ResourceBundle.getBundle(
                     ((dbMsgClass == null ? (dbMsgClass = classForName("oracle.sysman.db.rsc.inst.DBMsg")) : dbMsgClass)).getName(), locale);
        String exceptionText = resBundle.getString(msgID);
        String title = null;
        ResourceBundle rb = NLSUtil.getBundle (((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass)).getName(), request);
        if (exceptionType.equals("warning")) {
                  title = rb.getString("WARNING");
                }
                else {
               title = resBundle.getString("ERROR_HEADER");
                }
        ErrorBean errorBean = new ErrorBean(exceptionText, title);
        errorBean.setMessageType(exceptionType);
        setErrorBean(request, errorBean);
    }
  }

  /**
   * Each helper below shows its text with its own title from DBObjectMsg. Validation and database
   * errors use type "error", and information and confirmations use type "info".
   */
  public static void setValidationError(String msg, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle rb = NLSUtil.getBundle (((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass)).getName(),request);
    ErrorBean errorBean = new ErrorBean(msg, rb.getString("VALIDATION_ERROR"));
    errorBean.setMessageType("error");
    setErrorBean(request, errorBean);
  }

  public static void setInformation(String msg, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle rb = NLSUtil.getBundle (((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass)).getName(),request);
    ErrorBean errorBean = new ErrorBean(msg, rb.getString("INFORMATION"));
    errorBean.setMessageType("info");
    setErrorBean(request, errorBean);
  }

  public static void setDBError(String msg, PageInfo pageInfo)
  {
    // The message first goes through AdvisorTasksController.enhanceMessage before it is shown.
    msg = AdvisorTasksController.enhanceMessage(msg, pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle rb = NLSUtil.getBundle( ((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass)).getName(),request);
    ErrorBean errorBean = new ErrorBean(msg, rb.getString("DB_ERROR"));
    errorBean.setMessageType("error");
    setErrorBean(request, errorBean);
  }

  public static void setConfirmation(String msg, PageInfo pageInfo, String textID, String textTableID)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle rb = NLSUtil.getBundle (((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass)).getName(), request);
    ErrorBean errorBean = new ErrorBean(msg, rb.getString("CONFIRMATION"));
    errorBean.setMessageType("info");
    setErrorBean(request, errorBean);
  }

  public static void setConfirmation(String msg, PageInfo pageInfo)
  {
    // The short form passes fixed text and table ids to the four-argument form.
    setConfirmation(msg, pageInfo, "mainText", "info");
  }

  /**
     Forwards to the task picked by name from the task choice list.
     **/
  protected String onChooseTask(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // An item looks like "<task name> (<END_TIME>:...)". The name is everything before that
    // marker, where END_TIME is the localized bundle text. With END_TIME as "End Time", "T1 (End
    // Time: 10:00)" gives "T1".
    String chooseItem = request.getParameter("selectedTaskName");
    if (chooseItem == null)
    {
      return getDefaultPage(pageInfo);
    }
    ResourceBundle rb = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(),request);
    StringBuffer str  = new StringBuffer();
    str.append(" (");
    str.append(rb.getString("END_TIME"));
    str.append(":");
    int index = chooseItem.indexOf(str.toString());
    String taskName = chooseItem.substring(0, index);
    HDMWaitsBean b = getWaitsBean(pageInfo);
    try
    {
      // The task is looked up by name and the request redirects to a reload with
      // resetTimeInterval=false. Any lookup failure just shows the results page.
      String taskID = b.getTaskID(taskName);
      Hashtable props = new Hashtable();
      props.put("resetTimeInterval", "false");
      props.put("event", HDMConstants.RELOAD_TASK_EVENT);
      props.put(HDMConstants.TASK_ID_PARAM, taskID);
      String forwardURL = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), props), "target,type,dbPageNum", request);
      setPageForward(pageInfo, new PageForward(forwardURL, true));
      return null;
    }
    catch(Exception e)
    {
      return getDefaultPage(pageInfo);
    }
  }

  /**
   * After backing up the form, "now" goes to the confirmation page. An invalid duration goes back
   * to the page named in pageName, or to the run page. Edit mode asks for confirmation before
   * reset-and-run. Anything else creates and runs a new task.
   */
  protected String onOKFromHDM(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    HDMProperties p = getPropertiesBean(pageInfo);
    String nowOrLater = p.getNowOrLater();
    if (nowOrLater.equals("now"))
    {
      return getConfirmRunADDMNowPage(pageInfo);
    }
    boolean valid = p.validateDuration();
    if (!valid)
    {
      String pageName = request.getParameter("pageName");
      ResourceBundle rb = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(),request);
      String msg = rb.getString("INVALID_DURATION");
      setValidationError(msg, pageInfo);
      if (pageName == null)
      {
        Help.setHelpTopic(request, "oemdba_consens_run_addm_page");
        return getRunHdmPage(pageInfo);
      }
      return pageName;
    }
    if (p.getMode().equals("EDIT_MODE"))
    {
      ResourceBundle rb = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(),request);
      String msg = rb.getString("RESET_CONFIRMATION_MSG");
      setConfirmation(msg, pageInfo, "msgText", "msgTable");
      Hashtable props = new Hashtable();
      // Confirming sends doResetAndRunTask with the current task_id. Going back leads to advisor
      // central.
      props.put("event", "doResetAndRunTask");
      String deleteURL = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), props), "target,type,dbPageNum,task_id", request);
      request.setAttribute("deleteURL", deleteURL);
      request.setAttribute("backURL", getAdvisorCentralURL(pageInfo));
      request.setAttribute("uixDBObjectBundle", new BundleDataObject(NLSUtil.getBundle(((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass)).getName(),request)));
      return "/database/confirmation.jsp";
    }
    return doRunHDM(pageInfo);
  }

  protected String onCancelFromHDM(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HDMProperties p = getPropertiesBean(pageInfo);
    HDMWaitsBean b = getWaitsBean(pageInfo);
    // The cancel target is chosen in this order: a local cancelURL parameter, then a cancelURL
    // request attribute, then the properties bean's cancel URL. The first one found is followed as
    // a redirect.
    String cancelURL = request.getParameter("cancelURL");
    if (!isLocalURL(cancelURL))
    {
      cancelURL = null;
    }
    if (cancelURL == null)
    {
      cancelURL = (String)request.getAttribute("cancelURL");
    }
    if (cancelURL == null)
    {
      cancelURL = p.getCancelURL();
    }
    if (cancelURL != null)
    {
      setPageForward(pageInfo, new PageForward(cancelURL, true));
      return null;
    }
    String taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
    // With no cancel target and a task id, the results chart is anchored again on the task's end
    // time and reloaded with HDM runs before the results page is shown.
    if (taskID != null)
    {
      try
      {
        java.util.Date t = HDMProperties.getTaskEndTime(taskID, this.getEMConnection(pageInfo));
        if (t != null)
        {
          b.initDefaultTimeInterval(t);
        }
      }
      catch(java.sql.SQLException e)
      {
        setDBError(e.getMessage(), pageInfo);
      }
      catch (InvalidIntervalException iie)
      {
        setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", "warning", pageInfo);
      }
      catch (NoSuchInstanceException e)
      {
        setIntervalWarningsOrErrors("NO_STATSPACK_FOUND", "error", pageInfo);
      }
      setupWaitsBean(b, pageInfo, true);
      HDMResults hdmBean = (HDMResults) getBean(pageInfo);
      hdmBean.updateLastUpdatedTime();
    }
    Help.setHelpTopic(request, "oemdba_consens_addm_page");
    return getDefaultPage(pageInfo);
  }

  /**
   * Clears the task name, sets run mode and resets the times. "launchHDM" begins from a fresh
   * default range with cancel going to advisor central. "runHDM" copies the results chart's
   * interval and range, so the run page starts where the user was looking.
   */
  protected String onRunOrLaunchHDM(String event, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HDMProperties p = getPropertiesBean(pageInfo);
    p.setHDMTaskName(null);
    p.setMode("RUN_MODE");
    p.resetStartAndEndTime();
    HDMWaitsBean b1  = getCreateWaitsBean(pageInfo);
    if (event.equals("launchHDM"))
    {
      p.setCancelURL(getAdvisorCentralURL(pageInfo));
      b1.setTimeInterval(null);
      b1.setDefaultTimeRange(11, 24);
    }
    else
    {
      p.setCancelURL(null);
      HDMWaitsBean b  = getWaitsBean(pageInfo);
      b1.setTimeInterval(b.getTimeInterval());
      b1.setDefaultTimeRange(b.getDefaultTimeUnit(), b.getDefaultTimeAmount());
    }

    setupWaitsBean(b1, pageInfo, false);
    SnapshotInfo[] snapshots = b1.getSnapshots();
    if (snapshots == null)
    {
      p.resetStartAndEndTime();
    }
    else {
      int size = snapshots.length;
      // Only with more than two snapshots do the last two become the end and start times. With
      // five snapshots these are indexes 4 and 3. Otherwise the times stay reset.
      if (size > 2)
      {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(snapshots[size-1].date);
        p.setEndTime((Calendar)cal.clone());
        cal.setTime(snapshots[size-2].date);
        p.setStartTime((Calendar)cal.clone());
      }
    }
    p.updateLastUpdatedTime();
    Help.setHelpTopic(request, "oemdba_consens_run_addm_page");
    return getRunHdmPage(pageInfo);
  }

  protected String onIconClicked(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    String iconIndex = request.getParameter("iconIndex");
    // iconIndex must be an integer. It picks a task on the results chart, or a snapshot time on
    // the run chart.
    int selectedIndex = Integer.parseInt(iconIndex);
    HDMWaitsBean b = null;
    if (getResultsPage(pageInfo).equals(pageName))
    {
      b = getWaitsBean(pageInfo);
      if (b.getSnapshots() == null)
      {
        return handleWaitBeanTimeout(pageInfo);
      }
      // A clicked task redirects to view_result with resetTimeInterval=false, so the chart keeps
      // its interval. A "-1" id is sent as "-2", as in the snapshot lookup. When the icon has no
      // task, the same page is shown again.
      String taskID = b.getHDMRunTaskID(selectedIndex);
      if (taskID != null)
      {
        String hdmUrl = ParamUtil.appendParams(request.getContextPath() +
        "/console/database/instance/hdm","target,type,dbPageNum,endSnapID,startSnapID", request);
        if (taskID.equals("-1"))
        {
          taskID = "-2";
        }
        setPageForward(pageInfo, new PageForward(hdmUrl + "&" + HDMConstants.TASK_ID_PARAM +"=" + taskID + "&" + "event" + "=" + "view_result" + "&" + "resetTimeInterval" + "=" + "false", true));
        return null;
      }
    }
    else if (getRunHdmPage(pageInfo).equals(pageName))
    {
      b = getCreateWaitsBean(pageInfo);
      HDMProperties p = getPropertiesBean(pageInfo);
      if (b.getSnapshots() == null)
      {
        handleCreateWaitBeanTimeout(pageInfo, b, p);
      }
      else
       {
          // On the run page the snapshot time in milliseconds becomes the properties bean's time.
          GregorianCalendar cal = new GregorianCalendar();
          cal.setTime(new Date(b.getSnapshotTime(selectedIndex)));
          p.setTime(cal);
      }
    }
    return pageName;
  }

  /**
   * Scrolls the waits chart of the page named by pageName. Results with no snapshots redirect. A
   * run page with no snapshots is rebuilt first. A scroll that cannot move adds an information
   * message. The chart is then reloaded, and on the results page the task choices and time range
   * are rebuilt.
   */
  protected String onScrollChart(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String direction = request.getParameter("direction");
    String pageName = request.getParameter("pageName");
    HDMWaitsBean b = null;
    if (getResultsPage(pageInfo).equals(pageName))
    {
      b = getWaitsBean(pageInfo);
      if (b.getSnapshots() == null)
      {
         return handleWaitBeanTimeout(pageInfo);
      }
    }
    else
    {
       HDMProperties p = getPropertiesBean(pageInfo);
      b = getCreateWaitsBean(pageInfo);
       if (b.getSnapshots() == null)
       {
          handleCreateWaitBeanTimeout(pageInfo, b, p);
       }
    }
    // The bean is fetched again here because the branch above may have returned early only for the
    // results page.
    if (getResultsPage(pageInfo).equals(pageName))
    {
      b = getWaitsBean(pageInfo);
    }
    else
    {
      b = getCreateWaitsBean(pageInfo);
    }
    ResourceBundle rb = NLSUtil.getBundle(((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(), request);
    try
    {
      if (direction.equals(BaseWaitsBean.SCROLL_LEFT))
      {
        if (!b.scrollLeft())
        {
          setInformation(rb.getString("NO_SCROLL_LEFT"), pageInfo);
        }
      }
      else if (direction.equals(BaseWaitsBean.SCROLL_RIGHT))
      {
        if (!b.scrollRight())
        {
          setInformation(rb.getString("NO_SCROLL_RIGHT"), pageInfo);
        }
      }
      if (getRunHdmPage(pageInfo).equals(pageName))
      {
        setupWaitsBean(b, pageInfo, false);
        HDMProperties p = getPropertiesBean(pageInfo);
        p.updateLastUpdatedTime();
      }
      else if (getResultsPage(pageInfo).equals(pageName))
      {
        setupWaitsBean(b, pageInfo, true);
        HDMResults hdmBean = (HDMResults) getBean(pageInfo);
        hdmBean.updateLastUpdatedTime();
        String taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
         if (hdmBean != null && b != null && taskID != null)
         {
           b.resetSameEndTimeTasks();
           initTaskNameChoices(hdmBean, b, taskID);
           initTimeRange(hdmBean, b, taskID);
         }
      }
    }
    catch (ParseException e)
    {
      setValidationError(e.getMessage(), pageInfo);
    }
    catch(java.sql.SQLException e)
    {
      setDBError(e.getMessage(), pageInfo);
    }
    catch (InvalidIntervalException iie)
    {
      setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", "warning", pageInfo);
    }
    catch (NoSuchInstanceException e)
    {
      setIntervalWarningsOrErrors("NO_STATSPACK_FOUND", "error", pageInfo);
    }
    return pageName;
  }

  /**
   * Same flow as onScrollChart. On the results page, zooming is centered on task_id and the chart
   * reloads with HDM runs. On the run page, zooming ignores the task and the chart reloads without
   * them.
   */
  protected String onZoomInOut(String event, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    HDMWaitsBean b = null;
    if (getResultsPage(pageInfo).equals(pageName))
    {
      b = getWaitsBean(pageInfo);
      if (b.getSnapshots() == null)
      {
        return handleWaitBeanTimeout(pageInfo);
      }
    }
    else
    {
      HDMProperties p = getPropertiesBean(pageInfo);
      b = getCreateWaitsBean(pageInfo);
      if (b.getSnapshots() == null)
      {
        handleCreateWaitBeanTimeout(pageInfo, b, p);
      }
    }
    String taskID = request.getParameter(HDMConstants.TASK_ID_PARAM);
    try
    {
      if (getRunHdmPage(pageInfo).equals(pageName))
      {
        if (event.equals("zoomIn"))
        {
          b.zoomIn();
        }
        else if (event.equals("zoomOut"))
        {
          b.zoomOut();
        }
        setupWaitsBean(b, pageInfo, false);
        HDMProperties p = getPropertiesBean(pageInfo);
        p.updateLastUpdatedTime();
      }
      else if (getResultsPage(pageInfo).equals(pageName))
      {
        if (event.equals("zoomIn"))
        {
          b.zoomIn(taskID);
        }
        else if (event.equals("zoomOut"))
        {
          b.zoomOut(taskID);
        }
        setupWaitsBean(b, pageInfo, true);
        HDMResults hdmBean = (HDMResults) getBean(pageInfo);
        hdmBean.updateLastUpdatedTime();
        if (hdmBean != null && b != null && taskID != null)
        {
          b.resetSameEndTimeTasks();
          initTaskNameChoices(hdmBean, b, taskID);
          initTimeRange(hdmBean, b, taskID);
        }
      }
    }
    catch (ParseException e)
    {
      setValidationError(e.getMessage(), pageInfo);
    }
    catch(java.sql.SQLException e)
    {
      setDBError(e.getMessage(), pageInfo);
    }
    catch (InvalidIntervalException iie)
    {
      setIntervalWarningsOrErrors("INTERVAL_INVALID_SNAP_NUM", "warning", pageInfo);
    }
    catch (NoSuchInstanceException e)
    {
      setIntervalWarningsOrErrors("NO_STATSPACK_FOUND", "error", pageInfo);
    }

    return pageName;
  }
  //
  // If the source is recommendations table, this is where the page has to be sorted
  //
  protected void onSort(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String source = request.getParameter("source");
       // Sorting of the recommendation table is handled here. Other sources go to the base sort.
       if (source != null && source.equals("recTable"))
    {
      try
      {

            if (source != null && !source.equals(""))
            {

              String value = request.getParameter("value");
              String state = "";
              int columnIndex = 0;
              // The column index comes from "value" (0 when it is missing or empty), and the
              // direction from "state".
              if ((value != null) && (!value.equals("")))
              {
                columnIndex = Integer.parseInt(value);
                state = request.getParameter("state");
              }

          HDMFindingDetails findingDetails = (HDMFindingDetails) getFindingDetailsBean(pageInfo);
          // An empty state sorts with false. "ascending" also passes false, and any other state
          // passes true, so the second argument is the inverse of ascending.
          if (state == null || (state != null && state.trim().equals("")))
          {
            findingDetails.sortRecTable(columnIndex, false);
          }
          else
          {
            boolean ascending = false;
            if (state.equals("ascending"))
            {
              ascending = true;
            }
            findingDetails.sortRecTable(columnIndex, !ascending);
          }
        }
      }
      catch (Exception e)
      {
        // Any failure while sorting is logged and thrown again as a ServletException.
        logException(e);
        throw new ServletException (e.toString());
      }
    }
    else
    {
      super.onSort(pageInfo);
    }
  }


  protected String handleSort(PageInfo pageInfo)
    throws ServletException, IOException
  {
    // The form is backed up before sorting, so edits in the properties bean are not lost. The page
    // returned depends on whether the recommendation table was sorted.
    onSubmitForm(pageInfo);
    onSort(pageInfo);

    HttpServletRequest request = pageInfo.getServletRequest();
    String source = request.getParameter("source");
    if (source != null && source.equals("recTable"))
    {
      Help.setHelpTopic(request, "oemdba_consens_addm_finding_details_page");
      return getFindingDetailsPage(pageInfo);
    }
    Help.setHelpTopic(request, "oemdba_consens_addm_page");
    return getDefaultPage(pageInfo);
  }

  protected String handleGoto(PageInfo pageInfo)
    throws ServletException, IOException
  {
    // Same order as handleSort: back up the form, move to the new range, then choose the page by
    // source.
    onSubmitForm(pageInfo);
    onGoto(pageInfo);

    HttpServletRequest request = pageInfo.getServletRequest();
    String source = request.getParameter("source");
    if (source != null && source.equals("recTable"))
    {
      Help.setHelpTopic(request, "oemdba_consens_addm_finding_details_page");
      return getFindingDetailsPage(pageInfo);
    }
    Help.setHelpTopic(request, "oemdba_consens_addm_page");
    return getDefaultPage(pageInfo);
  }


  protected void onGoto(PageInfo pageInfo)
      throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String source = request.getParameter("source");
    if (source != null && source.equals("recTable"))
    {
      // For the recommendation table, the first row index comes from "value". It defaults to 1
      // when missing or non-numeric.
      String value = request.getParameter("value");
      if (value == null)
      {
        value = "1";
      }
      int start = 1;
      try
      {
        start = Integer.parseInt(value);
      }
      catch (NumberFormatException e) {}
      HDMFindingDetails findingDetails = (HDMFindingDetails) getFindingDetailsBean(pageInfo);
      findingDetails.setRecStartIndex(start);
    }
    else
    {
      super.onGoto(pageInfo);
    }

  }

  /**
   * Copies the checkbox state of a table into the finding details bean. Rows 0 to
   * "<source>:length" minus one start as unchecked. Each "<source>:selected" parameter value names
   * a checked row. Rows left over are cleared. For example, a length of 3 with "1" checked selects
   * row 1 and clears rows 0 and 2.
   */
  private void setSelectedRows(PageInfo pageInfo, String source)
  {
    final String SELECTED = "selected";
    HttpServletRequest request = pageInfo.getServletRequest();
    HDMFindingDetails findingDetails = (HDMFindingDetails) getFindingDetailsBean(pageInfo);
    // The row offset stays at 0, so each index is used as sent.
    int indexOfFirstVisibleRow = 0;
    try
    {
      indexOfFirstVisibleRow =0 ;
    }
    catch (Exception e) {}
    String lengthParam = request.getParameter(source + ":length");
    String selectedParam = request.getParameter(source + ":selected");
    int length = 0;
    if (null != lengthParam)
    {
      length = Integer.parseInt(lengthParam);
    }

    Vector offRows = new Vector();
    for (int i = 0; i < length; i++)
    {
      offRows.addElement(Integer.toString(i + indexOfFirstVisibleRow));
    }

    // Select the checked rows
    for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); )
    {
      String index = (String)e.nextElement();
      StringTokenizer tokenizer = new StringTokenizer(index, ":");
      String sourceName = tokenizer.nextToken();

      if (source.equals(sourceName) && SELECTED.equals(tokenizer.nextToken()))
      {
        index = request.getParameter(index);
        int idx = Integer.parseInt(index);
        index = Integer.toString(idx + indexOfFirstVisibleRow);
        offRows.remove(index);
        findingDetails.setRecSelected(Integer.valueOf(index), true);
      }
    }

    // Deselect the rows that are not checked
    for (Enumeration e = offRows.elements(); e.hasMoreElements(); )
    {
      String index = (String)e.nextElement();
      findingDetails.setRecSelected(Integer.valueOf(index), false);
    }
  }

  public PageForward handleRequest(
    String path,
    Map properties,
    Map queryParams,
    ServletContext context,
    HttpServletRequest request,
    HttpServletResponse response)
    throws IOException, ServletException
  {
    // Test for a special event and handle it as necessary;
    // otherwise, continue normal processing

    String event = request.getParameter("event");

    // "saveToFile" is intercepted before normal controller processing. Every other event goes to
    // the base class.
    if (event != null && event.equals("saveToFile"))
    {
      return handleSaveToFile(path, properties, queryParams, context, request,  response);
    }
    else
    {
      return super.handleRequest(path, properties, queryParams, context, request, response);
    }
  }

  private PageForward handleSaveToFile
    (
        String path,
        Map properties,
        Map queryParams,
        ServletContext context,
        HttpServletRequest request,
        HttpServletResponse response
    )
  {
     // The download is named "addm_" + task id + ".html", so task 42 gives addm_42.html. Its
     // content is the results bean's task report.
     PageInfo pageInfo = new PageInfo(path, properties, queryParams, context, request, response);
     HDMResults bean = (HDMResults) getBean(pageInfo);
     return super.handleSaveToFileHelper(
        (new StringBuffer()).append("addm_").append(bean.getTaskID()).append(".html").toString()
        , bean.getTaskReport(),
        path, properties, queryParams, context, request,  response
     );
  }

  /**
   * Clears the HDM runs of the shared results waits bean so the next load fetches them again.
   */
  private void refreshHDMRuns(PageInfo pageInfo)
  {
    HDMWaitsBean b = getWaitsBean(pageInfo);
    b.resetHDMRuns();
  }
  private void refreshSnapshots(PageInfo pageInfo)
  {
    // Snapshot invalidation must not stop the request: any Throwable is only logged.
    try
    {
      BaseController.getInstance(pageInfo, true).invalidateSnapshots();
    }
    catch (Throwable t)
    {
      ExceptionLogger log = new ExceptionLogger(s_log);
      if (log.isErrorEnabled())
      {
        log.error(t + ": " + t.getMessage());
        log.logStackTrace(t);
      }
    }
  }

    /**
     * Runs as a background process step. doRun takes a snapshot on the thread's connection and
     * returns the resulting string to the process bean.
     */
    private class TakeSnapshotThread extends SimpleProcessThread
    {
      protected String doRun()
      {
        return SnapshotsInitializer.takeSnapshot(getEMConnection());
      }
    }
   
  /**
   * Wraps the snapshot thread in a process bean. Success and error both return to the results
   * page. A cancelURL parameter is used only when it is non-empty and local, and otherwise cancel
   * also goes to the results page. Progress is shown with one step until startProcessing
   * completes.
   */
  protected String runADDMNow(PageInfo pageInfo)
    throws ServletException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle rb = NLSUtil.getBundle (((hdmMsgClass == null ? (hdmMsgClass = classForName("oracle.sysman.db.rsc.inst.HDMMsg")) : hdmMsgClass)).getName(),request);
    SimpleProcessBean processBean = new SimpleProcessBean(NLSUtil.getClientLocale(request), new TakeSnapshotThread());
    processBean.setEMConnection(getEMConnection(pageInfo));
    processBean.setErrorURL(getHDMResultsURL(pageInfo));
    processBean.setSuccessURL(getHDMResultsURL(pageInfo));
    String cancelUrl = request.getParameter("cancelURL");
    if (cancelUrl == null || cancelUrl.equals("") || !isLocalURL(cancelUrl))
    {
      cancelUrl = getHDMResultsURL(pageInfo);
    }
    processBean.setCancelURL(cancelUrl);
    processBean.setSuccessMsg(rb.getString("RUN_ADDM_NOW_SUCCESSFUL"));
    processBean.setTitle(rb.getString("RUN_ADDM_NOW"));
    processBean.setInstructionText(rb.getString("RUN_ADDM_PROCESSING"));
    processBean.setControllerDest("/console/database/instance/hdm");
    processBean.addStep(rb.getString("RUNNING_ADDM"));
    return startProcessing(pageInfo, processBean);
  }

  private String getHDMResultsURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    String dbPageNum = request.getParameter("dbPageNum");
    // When either target or type is missing, both are blanked. dbPageNum is appended exactly as
    // received.
    if (target == null || type == null)
    {
      target = "";
      type = "";
    }
    String hdmLatestResultsUrl = request.getContextPath() +
          "/console/database/instance/hdm" +
            "?target=" + target + "&type=" + type +
            "&dbPageNum=" + dbPageNum;
    return hdmLatestResultsUrl;
  }

  /**
   * Each SQL id becomes a statement bound to the finding's snapshot range, which must parse as
   * integers. All statements are initialized in one call. The set name is "TUNING_SET_" plus the
   * current time in milliseconds, and the owner is the connected user.
   */
  public SQLTuningSet createSQLTuningSetBean(PageInfo pageInfo, EMConnection conn, String[] sqlIDArray, String startSnapID, String endSnapID) throws java.sql.SQLException
  {
      Vector sqlStmts = new Vector();
      for (int i = 0; i < sqlIDArray.length; i++)
      {
          SQLStmt statement = new SQLStmt(sqlIDArray[i], null,-1L);
          statement.setBeginSnapId(Integer.parseInt(startSnapID));
          statement.setEndSnapId(Integer.parseInt(endSnapID));
          statement.setDataSource(1);

          sqlStmts.addElement(statement);
      }

      HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle rb = NLSUtil.getBundle (((dbMsgClass == null ? (dbMsgClass = classForName("oracle.sysman.db.rsc.inst.DBMsg")) : dbMsgClass)).getName(),request);

      // initialize the sql statements needed for this run of sql tuning advisor
      SQLStmt.initAll(conn, (SQLStmt[])sqlStmts.toArray(new SQLStmt[0]));

      SQLTuningSet tuningset = new SQLTuningSet();
      tuningset.setSTSName("TUNING_SET_" + (new Date()).getTime());
      tuningset.setSTSOwner(conn.getUserName());
      tuningset.setSTSDescription(rb.getString("STS_DESC_BY_ADDM"));
      tuningset.setStatements(sqlStmts);
      tuningset.setStartSnapID(startSnapID);
      tuningset.setEndSnapID(endSnapID);

      return tuningset;
  }

  private static boolean isLocalURL(String url)
  {
    return url != null && url.startsWith("/") && !url.startsWith("//") && !url.startsWith("/\\");
  }

  private static boolean _isHistorical(PageInfo pageInfo)
  {
    // The historical view is chosen by refreshChoice set to "HIST_CUST".
    return "HIST_CUST".equals(pageInfo.getServletRequest().getParameter("refreshChoice"));
  }

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError. The lazy Class fields can then
   * be resolved inside expressions without a try block.
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
