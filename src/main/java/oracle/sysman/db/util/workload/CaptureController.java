/*
 * Runs the web pages for capturing a database workload: a multi-step wizard that configures and
 * starts a capture, plus pages to pick a capture directory, monitor or stop a running capture,
 * browse capture history, export AWR data and run reports. onEvent sends each request's event
 * parameter to a handler. The handler returns a page name, or returns null after setting a
 * PageForward, and postHandlePage then sets the page title, help topic and per-page bean flags.
 * State is shared through a CaptureBean and table data sources stored in a compartment; getBean
 * and the other getters create them on first use, and resetBean drops them. Starting and stopping
 * a capture run on SimpleProcessThread subclasses stored in the process table, which the "refresh"
 * event polls by processId. Before any dispatch, the database's option view is checked, and
 * requests go to the sitemap when the option is reported unsupported.
 */
package oracle.sysman.db.util.workload;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.sysman.db.adm.Compartment;
import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.db.adm.inst.SimpleProcessBean;
import oracle.sysman.db.adm.inst.SimpleProcessThread;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.rac.util.RacTargetUtil;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.DBLoginUtil;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.BeanUtil;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.DBObjectDescriptor;
import oracle.sysman.emo.adm.DBObjectDescriptors;
import oracle.sysman.emo.util.DBJobObject;
import oracle.sysman.emo.util.workload.CaptureBean;
import oracle.sysman.emo.util.workload.CaptureConstants;
import oracle.sysman.emo.util.workload.CaptureReplayBaseBean;
import oracle.sysman.emo.util.workload.CapturedWorkloadBean;
import oracle.sysman.emo.util.workload.CapturesDataSource;
import oracle.sysman.emo.util.workload.CapturesUIDataSource;
import oracle.sysman.emo.util.workload.CredentialsBean;
import oracle.sysman.emo.util.workload.EnvironmentCheckDataSource;
import oracle.sysman.emo.util.workload.EnvironmentCheckUIDataSource;
import oracle.sysman.emo.util.workload.WorkloadFiltersUIDataSource;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class CaptureController extends CaptureReplayBaseController implements CaptureConstants
{
  /**
   * Receives errors that handlers log and then swallow: a failed option check, failed AWR bean
   * population, a capture-running check that fails, and an unparseable report capture id.
   */
  private static final Category s_logger = Category.getInstance("util.workload");
  /**
   * The single quotes are part of the value, so concatenating it into isRATOptionSupported's query
   * yields a quoted SQL literal inside the IN list.
   */
  private static final String REAL_APPLICATION_TESTING = new String("'REAL APPLICATION TESTING'");

  /**
   * Wizard train in order, as indexes into DBJobParams.pageNames. handleGoto maps a 1-based train
   * position to entry position-1, so navValue 3 gives s_trainPages[2] = 244 and page
   * pageNames[244]. The first entry is where handleCapture and getDefaultPage start, and the last
   * is where handleCancelRestart returns.
   */
  private static final int[] s_trainPages = { 242, 243, 244, 245, 246 };

  /**
   * Context-relative path; every caller prepends request.getContextPath() before using it as a
   * URL.
   */
  public static String getCaptureHomeURL()
  {
    return "/console/database/workload/capture";
  }

  /**
   * Capture home with the pickDirectory event, which handlePickDirectory serves.
   */
  public static String getPreprocessHomeURL()
  {
    return "/console/database/workload/capture?event=pickDirectory";
  }
  
  /**
   * Capture home with the monitor event; used as the success and error target of the start-capture
   * process and as the refresh destination for capture details.
   */
  public static String getCaptureMonitorURL()
  {
    return "/console/database/workload/capture?event=monitor";
  }

  public static String getCaptureStopURL()
  {
    return "/console/database/workload/capture?event=stopCapture";
  }

  /**
   * Not prefixed with the context path; handleDeleteCapture and postHandlePage add it.
   */
  public static String getViewHistoryURL()
  {
    HashMap properties = new HashMap();
    properties.put("event", "viewCaptureHistory");
    return(ParamUtil.appendParams(getCaptureHomeURL(), properties));
  }

  /**
   * Builds a link to the viewCaptureHistoryDetails event that keeps the current pageName and
   * carries target and type over from the request; callers append captureId and related
   * parameters.
   */
  public static String getViewCaptureDetailsBaseURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");

    Map properties = new HashMap();
    properties.put("pageName", pageName);
    properties.put("event", "callback");
    String baseURL = URLUtil.getURL(request.getRequestURI(), properties);

    properties.clear();
    properties.put("event", "viewCaptureHistoryDetails");
    properties.put("pageName", pageName);
    baseURL = URLUtil.getURL(request.getContextPath() + "/console/database/workload/capture",
                             properties);

    // Copies the target and type parameters of the current request onto the URL so the next page
    // addresses the same database.
    return(ParamUtil.appendParams(baseURL, "target,type", request));
  }

  /**
   * Return the navigation table list
   *
   * @param pageInfo
   * @return the output length will always be > 0
   */
  public Link[] getNavigatorPath(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Vector links = new Vector();

    // The breadcrumbs start with the target links from DBObjectLinkFactory; a Home link to the
    // captureReplay callback always follows, which is why the returned array is never empty.
    DBObjectLinkFactory.addTargetLinks(pageInfo, links, 3);
    // The bundle class is looked up by name only while the static field is null, then cached there
    // for later calls.
    ResourceBundle rb = ResourceBundle.getBundle(
                          (captureReplayMsgClass == null ? (captureReplayMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureReplayMsg"))
                                                            : captureReplayMsgClass).getName(), request.getLocale());

    Map properties = new HashMap();
    properties.put("event", "callback");
    String baseURL  = URLUtil.getURL(request.getContextPath() + "/console/database/workload/captureReplay", properties);
    String linkDest = ParamUtil.appendParams(baseURL, "target,type", request);

    Link link = new Link();
    link.setName(rb.getString("TITLE_HOME"));
    link.setText(rb.getString("TITLE_HOME"));
    link.setDestination(linkDest);
    links.addElement(link);

    // Which extra crumbs appear depends on the page title id that postHandlePage stored on the
    // bean; when none is set, the path ends at Home.
    CaptureReplayBaseBean bean = (CaptureReplayBaseBean) getBean(pageInfo);
    String pageTitleId = bean.getPageTitleId();
    if(pageTitleId != null)
    {
      rb = ResourceBundle.getBundle(
                  (captureMsgClass == null ? (captureMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureMsg"))
                                          : captureMsgClass).getName(), request.getLocale());

      // Boolean built from a missing parameter is false, so the history crumb appears only when
      // fromHistory=true was passed, as handleViewCaptureHistoryDetails does.
      if((new Boolean(request.getParameter("fromHistory"))).booleanValue())
      {
        properties.clear();
        properties.put("pageName", DBJobParams.pageNames[241]);
        baseURL  = URLUtil.getURL(request.getContextPath() + getCaptureHomeURL(), properties);
        linkDest = ParamUtil.appendParams(baseURL, "target,type", request);

        link = new Link();
        link.setName(rb.getString("TITLE_VIEW_CAPTURE_HISTORY"));
        link.setText(rb.getString("TITLE_VIEW_CAPTURE_HISTORY"));
        link.setDestination(linkDest);
        links.addElement(link);
      }

      // The processId request attribute is set by handleSubmit and stopCapture when they forward
      // to the processing page; in that case the crumbs describe the running process rather than
      // the page title.
      String processId = (String) request.getAttribute("processId");
      if((processId != null) && (!"".equals(processId)))
      {
        CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
        // The process may already have been removed from the table by a refresh handler, so
        // processBean can stay null and the process crumbs are then skipped.
        Hashtable processTable = getProcessTable(pageInfo);
        SimpleProcessBean processBean = null;
        if (processTable != null)
        {
          processBean = (SimpleProcessBean)processTable.get(processId);
        }

        // Only the stop-capture process gets a crumb back to the capture details, and only if the
        // captured workload has a non-empty name; its destination is the process's cancel URL,
        // which stopCapture sets to the monitor URL.
        if(processId.equals(captureBean.getStopCaptureProcessId()))
        {
          CapturedWorkloadBean capturedWorkloadBean = (CapturedWorkloadBean) getCapturedWorkloadBean(pageInfo);
          if((processBean != null) && (capturedWorkloadBean.getName() != null) &&
             (!"".equals(capturedWorkloadBean.getName())))
          {
            link = new Link();
            link.setName(captureBean.getViewCaptureDetailsPageHeader());
            link.setText(captureBean.getViewCaptureDetailsPageHeader());
            link.setDestination(processBean.getCancelURL());
            links.addElement(link);
          }
        }

        // The last crumb names the running process and has no destination, because it is the
        // current page.
        if ((processBean != null) && (processBean.getTitle() != null))
        {
          link = new Link();
          link.setName(processBean.getTitle());
          link.setText(processBean.getTitle());
          links.addElement(link);
        }
      }
      else
      {
        link = new Link();

        // The capture details header is built by the bean; every other title id is a CaptureMsg
        // key looked up directly.
        if(pageTitleId.equals("TITLE_VIEW_CAPTURE_DETAILS"))
        {
           CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
           link.setName(captureBean.getViewCaptureDetailsPageHeader());
           link.setText(captureBean.getViewCaptureDetailsPageHeader());
        }
        else
        {
           link.setName(rb.getString(pageTitleId));
           link.setText(rb.getString(pageTitleId));
        }

        links.addElement(link);
      }
    }

    Link[] path = new Link[links.size()];
    links.copyInto(path);

    return path;
  }

  /**
   * For the saveWorkloadReport event nothing is rendered here; every other event renders through
   * the base class.
   */
  protected void render(PageInfo pageInfo) throws IOException, ServletException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter("event");

    if(!"saveWorkloadReport".equals(event))
    {
      super.render(pageInfo);
    }
  }

  protected PageForward prepareData(PageInfo pageInfo) throws IOException,
                                                              ServletException
  {
    // The help topic is set before the base class prepares the page.
    setHelpTopic(pageInfo);
    return(super.prepareData(pageInfo));
  }

  /**
   * Return the default page for capture/replay of itself
   *
   * @return                 the default page for capture/replay
   */
  protected String getDefaultPage()
  {
    // The same page as the first train entry, s_trainPages[0].
    return(DBJobParams.pageNames[242]);
  }

  /**
   * Get corresponding page's header
   *
   * @param  pageInfo              the page info which consists of
   *                               the request and the page context.
   * @return                       the page header
   */
  protected String getPageHeader(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter("event");
    String processId = request.getParameter("processId");

    // Reads processId as a request parameter here, unlike getNavigatorPath, which reads the
    // request attribute. Processing pages and the two report events all share the WORKLOAD_REPORT
    // header.
    if(((processId != null) && (!"".equals(processId))) ||
       ("viewWorkloadReport".equals(event)) || ("processCaptureReport".equals(event)))
    {
      ResourceBundle rb = ResourceBundle.getBundle(
                        (workloadMsgClass == null ? (workloadMsgClass = classForName("oracle.sysman.db.rsc.workload.WorkloadMsg"))
                                                       : workloadMsgClass).getName(), request.getLocale());
      return(rb.getString("WORKLOAD_REPORT"));
    }

    return(super.getPageHeader(pageInfo));
  }

  protected String getCancelURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // A missing or rejected cancelURL leaves null, so the default below applies.
    String cancelURL = validateUrl(pageInfo, request.getParameter("cancelURL"));
    if(cancelURL == null)
    {
      // Default: the captureReplay page's callback event with target and type, for example
      // .../captureReplay?event=callback&target=...&type=....
      Map properties = new HashMap();
      properties.put("event", "callback");
      String baseURL = URLUtil.getURL(request.getContextPath() + "/console/database/workload/captureReplay", properties);
      cancelURL = ParamUtil.appendParams(baseURL, "target,type", request);
    }
    return(cancelURL);
  }

  /**
   * Maps the table "source" names posted by the pages to their beans. An unknown or null source
   * gives null, which every caller treats as nothing to update.
   */
  protected Object getSourceObject(PageInfo pageInfo, String source)
  {
    if("environmentCheckUIDataSource".equals(source))
    {
      return(getEnvironmentCheckBean(pageInfo));
    }
    else if("workloadFiltersUIDataSource".equals(source))
    {
      return(getWorkloadFiltersBean(pageInfo));
    }
    else if("capturesUIDataSource".equals(source))
    {
      return(getCaptureHistoryBean(pageInfo));
    }
    return(null);
  }


  /**
   * This is the final entry point to handle the event of a request.
   *
   * @param pageInfo     the page info which consists of the request and the page context.
   * @return             the forwarding URL
   * @throws ServletException
   * @throws IOException
   */
  protected PageForward handleEvent(PageInfo pageInfo) throws ServletException,
      IOException
  {
   // An exception from the option check is logged and leaves the URL null, so the request goes on
   // as if the option were supported.
   String UrlForNoRATSupport = null;
   try
    {
    // If RAT option is not supported, then take the user back to Sitemap
     UrlForNoRATSupport = getUrlForNoRATSupport(pageInfo);
    }
   catch (Exception e)
    {
     s_logger.error(e.getMessage(), e);
    }
   if (UrlForNoRATSupport != null)
   {
     // When the option is unsupported the request is forwarded to the sitemap URL and the event is
     // never dispatched.
     PageForward pf = new PageForward(UrlForNoRATSupport, true);
     setPageForward(pageInfo,pf);
     return pf;
   }
    else
      return(super.handleEvent(pageInfo));
  }

  /**
   * Gets the servlet Name corresponding to the event
   *
   * @param event        the event string
   * @param pageInfo     the page info which consists of the request and the page context.
   * @return             the servlet Name
   * @throws ServletException
   * @throws IOException
   */
  protected String onEvent(String event, PageInfo pageInfo) throws ServletException,
      IOException
  {
    // Same option check as handleEvent. Returning null with a page forward set stops dispatch
    // before any handler runs.
    String UrlForNoRATSupport = null;
    try
    {
    // If RAT option is not supported, then take the user back to Sitemap
     UrlForNoRATSupport = getUrlForNoRATSupport(pageInfo);
    }
    catch (Exception e)
    {
     s_logger.error(e.getMessage(), e);
    }
    if (UrlForNoRATSupport != null)
    {
      setPageForward(pageInfo,new PageForward(UrlForNoRATSupport, true));
      return null;
    }
    // Runs before any handler reads DBJobParams.pageNames by index.
    DBJobParams.initPageNames();
    String destination = null;

    // No event means a fresh entry: cached beans are cleared, and the requested pageName is shown,
    // or the first train page when none is given.
    if((event == null) || event.equals(""))
    {
      resetBean(pageInfo);
      HttpServletRequest request = pageInfo.getServletRequest();
      destination = request.getParameter("pageName");
      if(destination == null)
      {
        destination = getDefaultPage();
      }
    }
    else if("capture".equals(event))
    {
      destination = handleCapture(pageInfo);
    }
    else if("callback".equals(event))
    {
      destination = handleCallback(pageInfo);
    }
    else if("addRows".equals(event))
    {
      destination = handleAddRows(pageInfo);
    }
    else if("deleteFilter".equals(event))
    {
      destination = handleDeleteFilter(pageInfo);
    }
    else if("switchFilterIncludeType".equals(event))
    {
      destination = handleSwitchFiltersIncludeType(pageInfo);
    }
    else if("createDirObject".equals(event))
    {
      destination = handleCreateDirObject(pageInfo);
    }
    else if("submit".equals(event))
    {
      destination = handleSubmit(pageInfo);
    }
    else if("cancelRestart".equals(event))
    {
      destination = handleCancelRestart(pageInfo);
    }
    else if("confirmRestart".equals(event))
    {
      destination = handleConfirmRestart(pageInfo);
    }
    else if("refreshRestart".equals(event))
    {
      destination = handleRefreshRestart(pageInfo);
    }
    else if("pickDirectory".equals(event))
    {
      destination = handlePickDirectory(pageInfo);
    }
    else if("pickedDirectory".equals(event))
    {
      destination = handlePickedDirectory(pageInfo);
    }
    else if("viewCaptureDetails".equals(event))
    {
      destination = handleViewCaptureDetails(pageInfo);
    }
    else if("viewCaptureHistory".equals(event))
    {
      destination = handleViewCaptureHistory(pageInfo);
    }
    else if("viewCaptureHistoryDetails".equals(event))
    {
      destination = handleViewCaptureHistoryDetails(pageInfo);
    }
    else if("deleteCapture".equals(event))
    {
      destination = handleDeleteCapture(pageInfo);
    }
    else if("monitor".equals(event))
    {
      destination = handleMonitor(pageInfo);
    }
    else if("stopCapture".equals(event))
    {
      destination = handleStopCapture(pageInfo);
    }
    else if("postStopCapture".equals(event))
    {
      destination = handlePostStopCapture(pageInfo);
    }
    else if("refreshCaptureDetails".equals(event))
    {
      destination = handleRefreshCaptureDetails(pageInfo);
    }
    else if("show".equals(event))
    {
      destination = handleShow(pageInfo);
    }
    else if("hide".equals(event))
    {
      destination = handleHide(pageInfo);
    }
    else if("exportAwr".equals(event))
    {
      destination = handleExportAwr(pageInfo);
    }
    else if("runWorkloadReport".equals(event))
    {
      destination = handleRunWorkloadReport(pageInfo);
    }
    else if("processCaptureReport".equals(event))
    {
      destination = handleProcessCaptureReport(pageInfo);
    }
    else if("refresh".equals(event))
    {
      destination = handleRefresh(pageInfo);
    }
    else
    {
      // Events not listed here go to the base class. If it returns no page, the current pageName
      // is shown again.
      destination = super.onEvent(event, pageInfo);
      if(destination == null)
      {
        HttpServletRequest request = pageInfo.getServletRequest();
        destination = request.getParameter("pageName");
      }
    }
    // Runs for every outcome, including a null destination when a handler set a forward; then no
    // page branch in postHandlePage matches and only the help topic is set.
    postHandlePage(pageInfo, destination);

    return(destination);
  }

  /**
   * Collects data from the page, sets to the JavaBean and validates them
   *
   * @param  pageInfo              the page info which consists of
   *                               the request and the page context.
   * @return errors                the collected errors
   */
  protected Hashtable onSubmitForm(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Form data is applied in three stages: base-class fields, then page-specific data, then the
    // posting table. Processing stops at the first stage that reports errors, which are also set
    // as the error message.
    Hashtable errors = super.onSubmitForm(pageInfo);
    if((errors != null) && (!errors.isEmpty()))
    {
      setMessage(request, "error", errors);
      return(errors);
    }

    // Apply the page specific form data
    onSubmitPage(pageInfo, errors);
    if((errors != null) && (!errors.isEmpty()))
    {
      setMessage(request, "error", errors);
      return(errors);
    }

    String event = request.getParameter("event");
    // handleSwitchFiltersIncludeType has already applied the filter table cells itself, so table
    // binding is skipped for this event.
    if("switchFilterIncludeType".equals(event))
    {
      return(errors);
    }

    // Apply the form data of the submitting table source
    String source = request.getParameter("source");
    if("capturesUIDataSource".equals(source))
    {
      // The selection is an index within the visible page of the table; handlers that need the
      // absolute row add getIndexOfFirstVisibleRow later.
      String selected = request.getParameter("capturesUIDataSource:selected");
      if((selected != null) && (!(selected.equals(""))))
      {
        CapturesUIDataSource dataSource = (CapturesUIDataSource) getCaptureHistoryBean(pageInfo);
        int row = Integer.parseInt(selected);
        dataSource.setSelectedIndex(row);
      }
    }
    else if("environmentCheckUIDataSource".equals(source))
    {
      ;// checkbox state is handled in onSubmitPageEnvironmentCheck()
    }
    else
    {
      // For other sources the request properties are copied onto the source bean; an unknown
      // source has no bean and nothing to apply.
      Object bean = getSourceObject(pageInfo, source);

      // Don't have any form data for us to process
      if(bean == null)
      {
        return(errors);
      }

      BeanUtils.setPropertiesFromRequest(bean, request, errors);
    }

    if((errors != null) && (!errors.isEmpty()))
    {
      setMessage(request, "error", errors);
      return(errors);
    }

    return(errors);
  }

  protected String handleCapture(PageInfo pageInfo) throws ServletException,
                                                           IOException
  {
    // Starts the wizard at its first train page.
    return(DBJobParams.pageNames[s_trainPages[0]]);
  }

  protected String handleCallback(PageInfo pageInfo) throws ServletException,
                                                            IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");

    // Errors are stored as page messages by onSubmitForm; the current page is returned whether or
    // not there were errors.
    onSubmitForm(pageInfo);

    // On the capture details page (pageNames[250]) with a capture still active, the callback
    // becomes a redirect to the monitor so figures are re-read.
    if(DBJobParams.pageNames[250].equals(pageName))
    {
      CaptureBean bean = (CaptureBean) getBean(pageInfo);
      if(bean.isCaptureActive())
      {
        return(handleRefreshCaptureDetails(pageInfo));
      }
    }
    return(pageName);
  }

  protected String handleGoto(PageInfo pageInfo) throws ServletException,
      IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    Hashtable errors = onSubmitForm(pageInfo);

    if((errors != null) && (!errors.isEmpty()))
    {
      return(pageName);
    }

    String source = request.getParameter("source");
    // "tableNav" is the wizard train. Only forward moves validate the page being left, through
    // handlePage; backward moves skip validation. For example, moving from train step 2 to step 4
    // validates step 2's page only, and an error keeps the user there.
    if("tableNav".equals(source))
    {
      CaptureBean bean = (CaptureBean) getBean(pageInfo);
      if(bean == null)
      {
        return(pageName);
      }

      String value = request.getParameter("value");
      if((value == null) || value.equals(""))
      {
        return(pageName);
      }

      int navValue = Integer.parseInt(value);
      if(bean.getNavValue() < navValue)
      {
        handlePage(pageInfo, errors);
        if((errors != null) && (!errors.isEmpty()))
        {
          return(pageName);
        }
      }

      // The new position is stored even when out of range; only values from 1 to the train length
      // change the page, so 0 or 6 keeps the current pageName.
      bean.setNavValue(navValue);
      if((navValue > 0) && (navValue <= s_trainPages.length))
      {
        pageName = DBJobParams.pageNames[s_trainPages[navValue - 1]];
      }
    }
    else
    {
      // Any other source is table paging: the posted value is the 1-based first row, so value 11
      // makes row index 10 the first visible row.
      TableUIDataSource dataSource = (TableUIDataSource) getSourceObject(pageInfo,
                                                                         source);

      if(dataSource != null)
      {
        String value = request.getParameter("value");
        if((value != null) && (!(value.equals(""))))
        {
          int rowIndex = Integer.parseInt(value) - 1;
          dataSource.setIndexOfFirstVisibleRow(rowIndex);
          // After paging, the captures table selects the first row of the new page.
          if(dataSource instanceof CapturesUIDataSource)
          {
            ((CapturesUIDataSource) dataSource).setSelectedIndex(0);
          }
        }
      }
    }
    postHandlePage(pageInfo, pageName);

    return(pageName);
  }

  protected String handleSort(PageInfo pageInfo) throws ServletException,
      IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    Hashtable errors = onSubmitForm(pageInfo);

    if((errors != null) && (!errors.isEmpty()))
    {
      return(pageName);
    }

    String source = request.getParameter("source");
    if(source == null)
    {
      return(pageName);
    }

    TableUIDataSource bean = (TableUIDataSource) getSourceObject(pageInfo,
                                                                 source);

    if(bean == null)
    {
      return(pageName);
    }

    String value = request.getParameter("value");
    if((value == null) || value.equals(""))
    {
      return(pageName);
    }

    int columnIndex = Integer.parseInt(value);
    String state = request.getParameter("state");
    // The sort flag passed is true unless the state parameter is exactly "ascending", so a missing
    // state counts the same as a non-ascending one.
    bean.sort(columnIndex, ((state == null) || !state.equals("ascending")));

    // Sorting reorders rows, so the captures selection is reset to the first visible row.
    if(bean instanceof CapturesUIDataSource)
    {
      ((CapturesUIDataSource) bean).setSelectedIndex(0);
    }

    return(pageName);
  }

  protected String handleAddRows(PageInfo pageInfo) throws ServletException,
      IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    Hashtable errors = onSubmitForm(pageInfo);

    if((errors != null) && (!errors.isEmpty()))
    {
      return(pageName);
    }

    String source = request.getParameter("source");
    TableUIDataSource bean = (TableUIDataSource) getSourceObject(pageInfo,
                                                                 source);

    if(bean == null)
    {
      return(pageName);
    }

    String size = request.getParameter("size");
    if((size == null) || size.equals(""))
    {
      return(pageName);
    }

    // The size parameter must be numeric; otherwise Integer.parseInt throws NumberFormatException
    // to the caller.
    bean.addRows(Integer.parseInt(size));

    return(pageName);
  }

  protected String handleDeleteFilter(PageInfo pageInfo) throws ServletException,
                                                                IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    Hashtable errors = onSubmitForm(pageInfo);

    if((errors != null) && (!errors.isEmpty()))
    {
      return(pageName);
    }

    WorkloadFiltersUIDataSource dataSource = (WorkloadFiltersUIDataSource) getWorkloadFiltersBean(pageInfo);

    if(dataSource == null)
    {
      return(pageName);
    }

    // Do Table Data first
    setTableCellValues(dataSource, "workloadFiltersUIDataSource", request, errors);
    if((errors != null) && (!errors.isEmpty()))
    {
      return(pageName);
    }

    String selected = request.getParameter("value");
    if((selected != null) && !(selected.equals("")))
    {
      // The posted value is relative to the visible page. With the first visible row at 10 and
      // value 2, row 12 is removed.
      dataSource.removeRowAt(Integer.parseInt(selected) + dataSource.getIndexOfFirstVisibleRow());
    }
    // The remaining filters are validated after removal, and any errors are shown as validation
    // errors on the same page.
    dataSource.validate(errors);
    if((errors != null) && (!errors.isEmpty()))
    {
      setValidationError(request, errors);
    }

    return(pageName);
  }

  protected String handleSwitchFiltersIncludeType(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    WorkloadFiltersUIDataSource bean = (WorkloadFiltersUIDataSource) getWorkloadFiltersBean(pageInfo);
    // A fresh table, so errors is never null for the cell binding below.
    Hashtable errors = new Hashtable();

    // Do Table Data first
    setTableCellValues(bean, "workloadFiltersUIDataSource", request, errors);

    if((errors != null) && (!errors.isEmpty()))
    {
      return(pageName);
    }

    errors = onSubmitForm(pageInfo);
    if((errors != null) && (!errors.isEmpty()))
    {
      return(pageName);
    }

    String includeType = request.getParameter("includeType");
    if(includeType != null)
    {
      bean.setIncludeType(includeType);
      // Changing the include type shows the filter list from its first row again.
      bean.setIndexOfFirstVisibleRow(0);
    }
    return(pageName);
  }

  protected String handleCreateDirObject(PageInfo pageInfo) throws ServletException,
                                                                   IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");

    // This handler serves three requests. With createOK=true and a name, the created directory is
    // stored. With callback=createDirObject, the user came back without creating one. Otherwise
    // this is the initial click, which opens the generic create page.
    String createOk = request.getParameter("createOK");
    if((createOk != null) && (createOk.equals(Boolean.TRUE.toString())))
    {
      String oname = request.getParameter("oname");
      if((oname == null) || (oname.equals("")))
      {
        return(pageName);
      }

      CaptureBean bean = (CaptureBean) getBean(pageInfo);
      Hashtable messages = new Hashtable();
      // The created directory goes to the capture directory on the parameters page
      // (pageNames[244]). On the directory picker page (pageNames[249]) it becomes the picked
      // directory, is validated, and the capture summary is loaded at once.
      if(DBJobParams.pageNames[244].equals(pageName))
      {
        bean.setCaptureDirectory(oname);
      }
      else if(DBJobParams.pageNames[249].equals(pageName))
      {
        bean.setPickDirectory(oname);

        bean.validatePickDirectory(messages);
        if(!messages.isEmpty())
        {
          setMessage(request, "error", messages);
        }
        else
        {
          handlePickedDirectory(pageInfo);
        }
      }

      // The confirmation is shown only when validation produced no messages; on the parameters
      // page messages stays empty, so it is always shown there.
      if (messages.isEmpty())
      {
      ResourceBundle rb = ResourceBundle.getBundle(
                              (dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg"))
                              : dbObjectMsgClass).getName(), request.getLocale());
      messages.put("titleText", rb.getString("CONFIRMATION"));

      rb = ResourceBundle.getBundle(
                 (workloadMsgClass == null ? (workloadMsgClass = classForName("oracle.sysman.db.rsc.workload.WorkloadMsg"))
                                           : workloadMsgClass).getName(), request.getLocale());
      messages.put("mainText", rb.getString("DIRECTORY_OBJECT_CREATED"));
      setMessage(request, "confirmation", messages);
      }
      return(pageName);
    }

    String callback = request.getParameter("callback");
    if("createDirObject".equals(callback))
    {
      // Coming back without creating a directory re-validates the current pick on the picker page,
      // so its error message shows again.
      if(DBJobParams.pageNames[249].equals(pageName))
      {
        CaptureBean bean = (CaptureBean) getBean(pageInfo);
        Hashtable messages = new Hashtable();

        bean.validatePickDirectory(messages);
        if(!messages.isEmpty())
        {
          setMessage(request, "error", messages);
        }
      }
      return(pageName);
    }

    Hashtable errors = onSubmitForm(pageInfo);

    if((errors != null) && (!errors.isEmpty()))
    {
      return(pageName);
    }

    // This URL returns here with callback=createDirObject and the current pageName; it is handed
    // to the create page as its cancelURL.
    Map props = new HashMap();
    props.put("event", "createDirObject");
    props.put("callback", "createDirObject");
    props.put("pageName", pageName);
    String baseURL  = URLUtil.getURL(request.getContextPath() + getCaptureHomeURL(), props);
    String cancelURL = ParamUtil.appendParams(baseURL, "target,type", request);
    String otype = "DIRECTORY_OBJECT";

    // The generic object page for DIRECTORY_OBJECT is opened in create mode, and target and type
    // carry over.
    DBObjectDescriptor desc = DBObjectDescriptors.getDescriptor(otype, getEMConnection(pageInfo));

    props.clear();
    props.put("cancelURL", cancelURL);
    props.put("event", "create");
    props.put("otype", otype);
    baseURL = URLUtil.getURL(request.getContextPath() + desc.getUrl(), props);
    String dirObjectUrl = ParamUtil.appendParams(baseURL, "target,type", request);
    setPageForward(pageInfo, new PageForward(dirObjectUrl, true));
    return(null);
  }

  protected String handleSubmit(PageInfo pageInfo) throws ServletException,
      IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");

    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    ScheduleBean scheduleBean = (ScheduleBean) getScheduleBean(pageInfo);

    if(scheduleBean == null)
    {
      return(pageName);
    }

    // Only an immediate start checks for an already running capture and the restart option.
    // Choosing restart goes to pageNames[247] without submitting; handleConfirmRestart submits the
    // job later.
    boolean startNow = "now".equals(scheduleBean.getScheduleTypeSB());
    if(startNow)
    {
      boolean warned = warnIfCaptureRunning(pageInfo);
      if(warned)
      {
        return(pageName);
      }

      if(captureBean.isRestartDatabase())
      {
        return(DBJobParams.pageNames[247]);
      }
    }

    Hashtable errors = new Hashtable();
    submitJob(pageInfo, errors);

    if(!errors.isEmpty())
    {
      return(pageName);
    }

    // A scheduled job redirects to the home page with opType, jobName and execId so it can report
    // the submitted job.
    if(!startNow)
    {
      Map parameters = new HashMap();
      parameters.put("opType", "CAPTURE");
      parameters.put("jobName", captureBean.getJobName());
      parameters.put("execId", captureBean.getExecId());
      return(redirectToHome(pageInfo, parameters));
    }
    else
    {
      String baseURL = URLUtil.getURL(request.getContextPath() + getCaptureMonitorURL(), null);
      String forwardURL = ParamUtil.appendParams(baseURL, "target,type", request);

      // mark the capture as started so that the monitor page confirms it
      captureBean.setCaptureId(-1);
      captureBean.setConfirmCaptureStarted(true);

      // create a processing thread and bean and forward to the processing page
      SimpleProcessThread startCaptureThread = new StartCaptureThread();
      SimpleProcessBean processBean = new SimpleProcessBean(request.getLocale(),
                                                            startCaptureThread);

      captureBean.setStartCaptureProcessId(processBean.getProcessId());

      ResourceBundle workloadBundle = ResourceBundle.getBundle(
                            (workloadMsgClass == null ? (workloadMsgClass = classForName("oracle.sysman.db.rsc.workload.WorkloadMsg"))
                             : workloadMsgClass).getName(), request.getLocale());

      processBean.setSuccessURL(forwardURL);
      processBean.setErrorURL(forwardURL);
      processBean.setControllerDest(captureBean.getDestination());
      processBean.setTitle(workloadBundle.getString("WORKLOAD_CAPTURE"));
      processBean.addStep(workloadBundle.getString("PROCESSING_PERIOD"));
      processBean.startProcessing();

      // Stored under its id so that handleRefreshStartCapture can find it on later refresh
      // requests; the request attributes feed processing.jsp.
      Hashtable processTable = getProcessTable(pageInfo);
      processTable.put(processBean.getProcessId(), processBean);
      request.setAttribute("processId", processBean.getProcessId());
      request.setAttribute("processBean", processBean);

      return("/database/workload/processing.jsp");
    }
  }

  protected String handleCancelRestart(PageInfo pageInfo) throws ServletException,
      IOException
  {
    // Cancelling the restart goes back to the last train page.
    return(DBJobParams.pageNames[s_trainPages[s_trainPages.length - 1]]);
  }

  protected String handleConfirmRestart(PageInfo pageInfo) throws ServletException,
      IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Hashtable errors = new Hashtable();
    // The job is submitted only here, after the restart is confirmed; on errors the current page
    // is shown again.
    submitJob(pageInfo, errors);

    if(!errors.isEmpty())
    {
      return(request.getParameter("pageName"));
    }

    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);

    // Resetting the id to -1 lets handleMonitor look up the active capture later instead of
    // reusing a stale one.
    captureBean.setCaptureId(-1);

    ResourceBundle bundle = ResourceBundle.getBundle(
                                   (captureMsgClass == null ? (captureMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureMsg"))
                                    : captureMsgClass).getName(), request.getLocale());

    Object[] args = new Object[1];
    args[0] = captureBean.getJobName();
    String jobCreatedMessage = MessageFormat.format(bundle.getString("JOB_CREATED"),
                                                    args);

    // The job-created message and a link to the job summary are passed to pageNames[248] through
    // request attributes.
    request.setAttribute("jobStatusMessageRendered", String.valueOf(true));
    request.setAttribute("jobStatusMessage", jobCreatedMessage);
    request.setAttribute("jobSummaryDest", getJobSummaryDest(captureBean.getExecId()));

    return(DBJobParams.pageNames[248]);
  }

  protected String handleRefreshRestart(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    // Waits and refreshes the target connection; on failure, or when there is no connection, the
    // current page is shown again.
    if(!refreshTargetConnection(pageInfo))
    {
      return(pageName);
    }
    String baseURL = URLUtil.getURL(request.getContextPath() + "/console/database/workload/captureReplay", null);
    String cancelURL = ParamUtil.appendParams(baseURL, "target,type", request);

    Map properties = new HashMap();
    properties.put("event", "monitor");
    properties.put("cancelURL", cancelURL);

    // Forwards to the monitor event on this same controller, with the captureReplay page as its
    // cancelURL.
    baseURL = URLUtil.getURL(request.getRequestURI(), properties);
    setPageForward(pageInfo, new PageForward(ParamUtil.appendParams(baseURL, "target,type", request), true));

    return(null);
  }

  protected String handlePickDirectory(PageInfo pageInfo) throws ServletException,
                                                                 IOException
  {
    // The picker starts with fresh beans, and the summary is hidden with Next disabled until a
    // directory is resolved.
    resetBean(pageInfo);
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    if(captureBean != null)
    {
      captureBean.setSummaryPageNextDisabled(true);
      captureBean.setSummaryPageShowCapture(false);
    }
    return(DBJobParams.pageNames[249]);
  }

  protected String handlePickedDirectory(PageInfo pageInfo) throws ServletException,
                                                                   IOException
  {
    // The summary is disabled before validation, so any failure below leaves it hidden.
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    if(captureBean != null)
    {
      captureBean.setSummaryPageNextDisabled(true);
      captureBean.setSummaryPageShowCapture(false);
    }

    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    Hashtable errors = onSubmitForm(pageInfo);

    if((errors != null) && (!errors.isEmpty()))
    {
      return(pageName);
    }

    captureBean.validatePickDirectory(errors);
    if((errors != null) && (!errors.isEmpty()))
    {
      setValidationError(request, errors);
      return(pageName);
    }

    int captureId = -1;
    try
    {
      // The capture id is looked up from the chosen directory, and the bean is filled from it.
      // Next is enabled only when preprocessing is allowed for that capture.
      captureId = CaptureBean.getCaptureIdByDirectory(captureBean.getTargetConnection(),
                                                      captureBean.getPickDirectory());

      captureBean.setCaptureId(captureId);
      captureBean.populate(pageInfo);
      captureBean.setSummaryPageNextDisabled(!captureBean.isPreprocessingAllowed());
      captureBean.setSummaryPageShowCapture(true);
    }
    catch(SQLException sqle)
    {
      errors.put("mainText", sqle.getMessage());
      setMessage(request, "error", errors);
      return(pageName);
    }

    return(DBJobParams.pageNames[249]);
  }

  protected String handleViewCaptureDetails(PageInfo pageInfo)
    throws ServletException, IOException
  {
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    // A static details view: no live capture, no monitoring, and no export button.
    captureBean.setCaptureActive(false);
    captureBean.setMonitoringCapture(false);
    captureBean.setExportAwrButtonRendered(false);
    return(DBJobParams.pageNames[250]);
  }

  protected String handleViewCaptureHistory(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    // Beans are reset only when the request comes from pageNames[240]; from elsewhere the current
    // bean state is kept.
    if(DBJobParams.pageNames[240].equals(pageName))
    {
      resetBean(pageInfo);
    }
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    captureBean.setExportAwrButtonRendered(false);
    return(DBJobParams.pageNames[241]);
  }

  protected String handleViewCaptureHistoryDetails(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String idString = request.getParameter("captureId");
    // With a captureId parameter the details load directly. Without one, the selected history row
    // supplies the id and the request is forwarded here again carrying that id.
    if((idString != null) && (!"".equals(idString)))
    {
      int id = -1;
      try
      {
        id = Integer.parseInt(idString);
      }
      catch(NumberFormatException nfe)
      {
        Hashtable errors = new Hashtable();
        errors.put("mainText", nfe.getMessage());
        setMessage(request, "error", errors);
        return(request.getParameter("pageName"));
      }

      try
      {
        // If the requested capture is the active one, the monitor page is shown instead of static
        // details.
        if(id == CaptureBean.getActiveCaptureId(getEMConnection(pageInfo)))
        {
          String baseURL = URLUtil.getURL(request.getContextPath() + getCaptureMonitorURL(), null);
          setPageForward(pageInfo, new PageForward(ParamUtil.appendParams(baseURL, "target,type,cancelURL", request), true));
          return(null);
        }

        CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
        captureBean.setCaptureActive(false);
        captureBean.setMonitoringCapture(false);
        // Details always open on the first info tab.
        captureBean.setCaptureInfoTabsSelectedIndex(0);
        captureBean.setCaptureId(id);
        captureBean.populate(pageInfo);

        return(DBJobParams.pageNames[250]);
      }
      catch(SQLException sqle)
      {
        Hashtable errors = new Hashtable();
        errors.put("mainText", sqle.getMessage());
        setMessage(request, "error", errors);
      }
    }
    else
    {
      String selected = request.getParameter("capturesUIDataSource:selected");
      int row = -1;
      if((selected != null) && (selected.length() > 0))
      {
        CapturesUIDataSource dataSource = (CapturesUIDataSource) getCaptureHistoryBean(pageInfo);
        if(dataSource != null)
        {
          row = Integer.parseInt(selected);
          dataSource.setSelectedIndex(row);
        }
      }

      if(row > -1)
      {
        CapturesUIDataSource dataSource = (CapturesUIDataSource) getCaptureHistoryBean(pageInfo);
        if(dataSource != null)
        {
          // The absolute row is the visible row plus the first visible row; for example, selection
          // 3 with first row 25 reads row 28. Column 0 holds the capture id as an Integer.
          row += dataSource.getIndexOfFirstVisibleRow();
          Integer idInteger = (Integer)dataSource.getDataAt(row, 0);
          if(idInteger != null)
          {
            idString = idInteger.toString();
          }

          HashMap properties = new HashMap();
          properties.put("captureId", idString);
          // fromHistory=true makes getNavigatorPath add the history breadcrumb, and the validated
          // returnURL becomes the details page's cancelURL.
          properties.put("fromHistory", Boolean.TRUE.toString());
          properties.put("cancelURL", validateUrl(pageInfo, request.getParameter("returnURL")));
          String nextPage = ParamUtil.appendParams(getViewCaptureDetailsBaseURL(pageInfo), properties);

          setPageForward(pageInfo, new PageForward(nextPage, true));
          return(null);
        }
      }
    }
    // Reached on SQL errors or when nothing is selected; the current page is shown again with any
    // message.
    return(request.getParameter("pageName"));
  }

  protected String handleMonitor(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    int captureId = -1;
    try
    {
      // On a SQL error the id stays -1, and the message is shown while the logic below continues.
      captureId = CaptureBean.getActiveCaptureId(getEMConnection(pageInfo));
    }
    catch(SQLException sqle)
    {
      Hashtable errors = new Hashtable();
      errors.put("mainText", sqle.getMessage());
      setMessage(request, "error", errors);
    }

    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    // No capture is active and the bean holds no id. For example, after handleSubmit set -1 and no
    // capture became active, the user is sent to the cancel URL, with the job parameters attached
    // when a start was just confirmed.
    if((captureId < 0) && (captureBean.getCaptureId() < 0))
    {
      String cancelURL = getCancelURL(pageInfo);
      if(captureBean.isConfirmCaptureStarted())
      {
        captureBean.setConfirmCaptureStarted(false);
        HashMap parameters = new HashMap();
        parameters.put("opType", "CAPTURE");
        parameters.put("jobName", captureBean.getJobName());
        parameters.put("execId", captureBean.getExecId());
        cancelURL = ParamUtil.appendParams(cancelURL, parameters);
      }

      setPageForward(pageInfo, new PageForward(cancelURL, true));
      return(null);
    }

    // An active capture is tracked live. Otherwise the capture has ended, and the export button is
    // turned on if the bean reports isSetToActive and the button is not already shown.
    if(captureId > -1)
    {
      captureBean.setCaptureId(captureId);
      captureBean.setCaptureActive(true);
      captureBean.setExportAwrButtonRendered(false);
    }
    else
    {
      if(!captureBean.isExportAwrButtonRendered() && captureBean.isSetToActive())
      {
        captureBean.setExportAwrButtonRendered(true);
      }
      captureBean.setCaptureActive(false);
    }
    captureBean.setMonitoringCapture(true);

    try
    {
      captureBean.populate(pageInfo);
    }
    catch(SQLException sqle)
    {
      Hashtable errors = new Hashtable();
      errors.put("mainText", sqle.getMessage());
      setMessage(request, "error", errors);
    }

    // For a capture that is no longer active, any error recorded on the captured workload is shown
    // as the page error.
    if(!captureBean.isCaptureActive())
    {
      CapturedWorkloadBean capturedWorkloadBean = (CapturedWorkloadBean) getCapturedWorkloadBean(pageInfo);
      String errorMessage = capturedWorkloadBean.getErrorMessage();
      if((errorMessage != null) && (errorMessage.length() > 0))
      {
        Hashtable errors = new Hashtable();
        errors.put("mainText", errorMessage);
        setMessage(request, "error", errors);
      }
    }

    // The capture-started message and the five next-step lines are shown once; the flag is cleared
    // so later refreshes omit them.
    if(captureBean.isConfirmCaptureStarted())
    {
      ResourceBundle bundle = ResourceBundle.getBundle(
                                     (captureMsgClass == null ? (captureMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureMsg"))
                                      : captureMsgClass).getName(), request.getLocale());

      request.setAttribute("jobStatusMessageRendered", String.valueOf(true));
      request.setAttribute("jobStatusMessage", bundle.getString("CAPTURE_STARTED"));
      request.setAttribute("jobNextStepInstruction", bundle.getString("AFTER_CAPTURE_INSTRUCTION"));
      request.setAttribute("jobNextStep1", bundle.getString("AFTER_CAPTURE_STEP_1"));
      request.setAttribute("jobNextStep2", bundle.getString("AFTER_CAPTURE_STEP_2"));
      request.setAttribute("jobNextStep3", bundle.getString("AFTER_CAPTURE_STEP_3"));
      request.setAttribute("jobNextStep4", bundle.getString("AFTER_CAPTURE_STEP_4"));
      request.setAttribute("jobNextStep5", bundle.getString("AFTER_CAPTURE_STEP_5"));
      captureBean.setConfirmCaptureStarted(false);
    }

    return(DBJobParams.pageNames[250]);
  }

  protected String handleDeleteCapture(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    String pageName = request.getParameter("pageName");
    String selected = request.getParameter("capturesUIDataSource:selected");
    // Nothing selected means nothing to delete, and the page is shown again.
    if((selected == null) || (selected.equals("")))
    {
      return(pageName);
    }

    CapturesUIDataSource dataSource = (CapturesUIDataSource) getCaptureHistoryBean(pageInfo);
    if(dataSource == null)
    {
      return(pageName);
    }

    ResourceBundle workloadBundle = ResourceBundle.getBundle(
                                     (workloadMsgClass == null ? (workloadMsgClass = classForName("oracle.sysman.db.rsc.workload.WorkloadMsg"))
                                      : workloadMsgClass).getName(), request.getLocale());

    // Get the current select. Complete the index with the first visible row
    int row = Integer.parseInt(selected);
    dataSource.setSelectedIndex(row);
    // The selection is page-relative, so the first visible row is added to get the absolute row;
    // column 1 supplies the capture name.
    row += dataSource.getIndexOfFirstVisibleRow();

    String captureName = dataSource.getCaptureName(row, 1);
    boolean confirmed  = "deleteCapture".equals(request.getParameter("callback"));

    // First request: a confirmation page is shown. The yes URL repeats this event with
    // callback=deleteCapture and the same selection; the no URL returns to the history page.
    if(!confirmed)
    {
      HashMap properties = new HashMap();
      properties.put("event", "callback");
      properties.put("pageName", DBJobParams.pageNames[241]);
      String noURL  = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), properties), "target,type", request);

      properties.put("event", "deleteCapture");
      properties.put("callback", "deleteCapture");
      properties.put("source", request.getParameter("source"));
      properties.put("capturesUIDataSource:selected", selected);
      String yesURL  = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), properties), "target,type", request);

      ResourceBundle captureBundle = ResourceBundle.getBundle(
                                       (captureMsgClass == null ? (captureMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureMsg"))
                                       : captureMsgClass).getName(), request.getLocale());

      String sureDelete = captureBundle.getString("SURE_DELETE");
      Object[] arguments = new Object[2];
      arguments[0] = workloadBundle.getString("CAPTURE");
      arguments[1] = captureName;

      String message = MessageFormat.format(sureDelete, arguments);
      return(confirmOperation(pageInfo, message, yesURL, noURL));
    }

    try
    {
      // Confirmed request: the row and its capture are removed. Success or failure is reported on
      // the history page, which is always the forward target.
      dataSource.removeRowAt(row, pageInfo);
      String confirmDelete = workloadBundle.getString("SUCCESS_DEL_OBJ_WITH_ARGS");
      Object[] arguments = new Object[2];
      arguments[0] = workloadBundle.getString("CAPTURE");
      arguments[1] = captureName;

      String message = MessageFormat.format(confirmDelete, arguments);

      Hashtable messages = new Hashtable();
      messages.put("mainText", message);
      setMessage(request, "confirmation", messages);
    }
    catch(SQLException sqle)
    {
      Hashtable errors = new Hashtable();
      errors.put("mainText", sqle.getMessage());
      setMessage(request, "error", errors);
    }
    setPageForward(pageInfo, new PageForward(ParamUtil.appendParams(request.getContextPath() + getViewHistoryURL(), "target,type", request), true));
    return(null);
  }

  protected String handleStopCapture(PageInfo pageInfo) throws ServletException,
                                                               IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HashMap properties = new HashMap();
    String cancelURL = validateUrl(pageInfo, request.getParameter("cancelURL"));
    if(cancelURL != null)
    {
      properties.put("cancelURL", cancelURL);
    }

    // A returnURL marks the first request. The yes URL built below does not carry returnURL, so
    // the confirmed request has none and, with callback=stopCapture, reaches stopCapture.
    String returnURL = request.getParameter("returnURL");
    if(returnURL == null)
    {
      boolean callBack = "stopCapture".equals(request.getParameter("callback"));
      if(callBack)
      {
        return stopCapture(pageInfo);
      }
    }

    properties.put("event", "stopCapture");
    properties.put("callback", "stopCapture");
    String yesURL = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), properties), "target,type,cancelURL", request);
    ResourceBundle captureBundle = ResourceBundle.getBundle(
                                     (captureMsgClass == null ? (captureMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureMsg"))
                                     : captureMsgClass).getName(), request.getLocale());

    String message = captureBundle.getString("SURE_STOP_CAPTURE");

    // The validated returnURL serves as the no target of the confirmation.
    return(confirmOperation(pageInfo, message, yesURL, validateUrl(pageInfo, returnURL)));
  }

  protected String handlePostStopCapture(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HashMap properties = new HashMap();
    properties.put("event","exportAwr");
    // Runs as the stop process's success URL. It forwards to exportAwr, passing the captureId,
    // cancelURL and returnURL parameters along.
    String exportAwrURL = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), properties), "target,type,captureId,cancelURL,returnURL", request);
    setPageForward(pageInfo, new PageForward(exportAwrURL, true));
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    // Both the export-later option and the export button are enabled for the confirmation that
    // follows.
    captureBean.setExportAwrLaterRendered(true);
    captureBean.setExportAwrButtonRendered(true);
    return(null);
  }

  protected String handleExportAwr(PageInfo pageInfo) throws ServletException,
                                                             IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    String idString = request.getParameter("captureId");
    int id = -1;

    HashMap properties = new HashMap();
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    // Without a captureId, a selected history row supplies it, and the request is forwarded to
    // exportAwr again with that id and the same returnURL and cancelURL.
    if((idString == null) || ("".equals(idString)))
    {
      String selected = request.getParameter("capturesUIDataSource:selected");
      if((selected != null) && !("".equals(selected)))
      {
        CapturesUIDataSource dataSource = (CapturesUIDataSource) getCaptureHistoryBean(pageInfo);
        int row = Integer.parseInt(selected);
        dataSource.setSelectedIndex(row);
        if(dataSource != null)
        {
          row += dataSource.getIndexOfFirstVisibleRow();
          Integer idInteger = (Integer)dataSource.getDataAt(row, 0);
          if(idInteger != null)
          {
            idString = idInteger.toString();
          }
          captureBean.setExportAwrLaterRendered(false);
          properties.put("event", "exportAwr");
          properties.put("captureId", idString);
          String forward = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), properties), "target,type,returnURL,cancelURL", request);
          setPageForward(pageInfo, new PageForward(forward, true));
          return(null);
        }
      }
    }

    // With no id from the request at all, the bean's current capture id is used.
    if((idString == null) || ("".equals(idString)))
    {
      id = captureBean.getCaptureId();
    }
    else
    {
      try
      {
        id = Integer.parseInt(idString);
      }
      catch(NumberFormatException nfe)
      {
        Hashtable errors = new Hashtable();
        errors.put("mainText", nfe.getMessage());
        setMessage(request, "error", errors);
      }
    }

    String returnURL = validateUrl(pageInfo, request.getParameter("returnURL"));
    if(returnURL == null)
    {
      returnURL = getCancelURL(pageInfo);
    }

    // Ids below 1 are not exported; the user is sent straight back.
    if(id < 1)
    {
      setPageForward(pageInfo, new PageForward(returnURL, true));
      return(null);
    }

    try
    {
      captureBean.setCaptureId(id);
      CapturedWorkloadBean workloadBean = (CapturedWorkloadBean) getCapturedWorkloadBean(pageInfo);
      workloadBean.populate(pageInfo);
    }
    catch(Exception e)
    {
      s_logger.error(e.getMessage(), e);
    }
    boolean callBack = "exportAwr".equals(request.getParameter("callback"));

    Hashtable messages = new Hashtable();

    // First pass: the confirmation page gets a forward URL that repeats this request with
    // callback=exportAwr, so the second pass submits the export job.
    if(!callBack)
    {
       properties.put("callback", "exportAwr");
       String forwardURL = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), properties), "target,type,event,captureId,returnURL,cancelURL", request);
       captureBean.setExportAwrButtonRendered(true);
       return confirmExportAwr(pageInfo, returnURL, forwardURL);
    }

    String jobName = captureBean.getExportAwrJobName();

    try
    {
      CaptureBean.exportAwr(getEMConnection(pageInfo), id, jobName);
      captureBean.setExportAwrButtonRendered(false);
    }
    catch(SQLException sqle)
    {
      messages.put("mainText", sqle.getMessage());
      setMessage(request, "error", messages);
      setPageForward(pageInfo, new PageForward(returnURL, true));
      return(null);
    }

    ResourceBundle bundle = ResourceBundle.getBundle(
                                       (workloadMsgClass == null ? (workloadMsgClass = classForName("oracle.sysman.db.rsc.workload.WorkloadMsg"))
                                        : workloadMsgClass).getName(), request.getLocale());

    Object[] args = new Object[1];
    args[0] = jobName;

    String jobMessage = MessageFormat.format(bundle.getString("EXPORT_AWR_JOB_SUBMITTED"), args);
    messages.put("mainText", jobMessage);
    String linkText = bundle.getString("VIEW_JOB");
    // The link text is added to the message table with an empty value, and the msgUrls table maps
    // the same text to the job detail URL.
    messages.put(linkText, "");
    setMessage(request, "confirmation", messages);

    Hashtable links = new Hashtable();
    links.put(linkText, getDbJobDetailURL(pageInfo, jobName, returnURL));
    request.setAttribute("msgUrls", links);
    setPageForward(pageInfo, new PageForward(returnURL, true));

    return(null);
  }

  protected String handleRefresh(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String processId = request.getParameter("processId");
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    // A processId routes the refresh to the matching process: start capture, stop capture, or
    // otherwise report processing.
    if((processId != null) && !("".equals(processId)))
    {
      if(processId.equals(captureBean.getStartCaptureProcessId()))
      {
        return handleRefreshStartCapture(pageInfo);
      }
      else if(processId.equals(captureBean.getStopCaptureProcessId()))
      {
        return handleRefreshStopCapture(pageInfo);
      }
      else
      {
        return handleRefreshProcessReport(pageInfo);
      }
    }
    else if(captureBean.isCaptureActive())  // refresh on capture detail page
    {
      return(handleRefreshCaptureDetails(pageInfo));
    }
    return(request.getParameter("pageName"));
  }

  protected String handleRefreshStartCapture(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Hashtable processTable =getProcessTable(pageInfo);
    String processId = request.getParameter("processId");
    SimpleProcessBean processBean = null;

    if (processId != null)
    {
       processBean = (SimpleProcessBean)processTable.get(processId);
    }

    // While the process is still running, the processing page is shown again.
    if((processBean != null) && (!processBean.processingDone()) &&
      (!processBean.processingCancelled()) && (!processBean.encounterErrors()))
    {
      request.setAttribute("processBean", processBean);
      return "/database/workload/processing.jsp";
    }
    else if(processBean != null)
    {
      // A finished process seen from processing.jsp first renders the redirect page; the request
      // after that removes the process from the table and forwards to its error or success URL.
      if("/database/workload/processing.jsp".equals(request.getParameter("pageName")))
      {
        request.setAttribute("processBean", processBean);
        return("/database/instance/simpleProcessRedirect.jsp");
      }

      CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
      // The process leaves the table here, so a later refresh with the same id falls through to
      // the processing page.
      processTable.remove(processId);
      captureBean.setStartCaptureProcessId(null);

      if(processBean.getError() != null)
      {
        Hashtable errors = new Hashtable();
        errors.put("mainText", processBean.getError());
        setMessage(request, "error", errors);
        setPageForward(pageInfo, new PageForward(processBean.getErrorURL(), true));
        return null;
      }

      setPageForward(pageInfo, new PageForward(processBean.getSuccessURL(), true));
      return null;
    }

    // An unknown processId or a missing process also shows the processing page.
    return "/database/workload/processing.jsp";
  }

  protected String handleRefreshStopCapture(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Hashtable processTable =getProcessTable(pageInfo);
    String processId = request.getParameter("processId");
    SimpleProcessBean processBean = null;

    if (processId != null)
    {
       processBean = (SimpleProcessBean)processTable.get(processId);
    }

    if((processBean != null) && (!processBean.processingDone()) &&
      (!processBean.processingCancelled()) && (!processBean.encounterErrors()))
    {
      request.setAttribute("processBean", processBean);
      return "/database/workload/processing.jsp";
    }
    else if(processBean != null)
    {
      if("/database/workload/processing.jsp".equals(request.getParameter("pageName")))
      {
        request.setAttribute("processBean", processBean);
        return("/database/instance/simpleProcessRedirect.jsp");
      }

      CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
      processTable.remove(processId);
      captureBean.setStopCaptureProcessId(null);

      if(processBean.getError() != null)
      {
        Hashtable errors = new Hashtable();
        errors.put("mainText", processBean.getError());
        setMessage(request, "error", errors);
        setPageForward(pageInfo, new PageForward(processBean.getErrorURL(), true));
        return null;
      }

      try
      {
        // After a successful stop the bean is refreshed, and a SQL error here is shown but does
        // not stop the forward.
        captureBean.populate(pageInfo);
      }
      catch(SQLException sqle)
      {
        Hashtable errors = new Hashtable();
        errors.put("mainText", sqle.getMessage());
        setMessage(request, "error", errors);
      }

      CapturedWorkloadBean capturedWorkloadBean = (CapturedWorkloadBean) getCapturedWorkloadBean(pageInfo);
      // The success URL leads to postStopCapture and then the AWR export. Without an export
      // recommendation the cancel URL, the monitor page, is used instead.
      if(capturedWorkloadBean.isAwrExportRecommended())
      {
        setPageForward(pageInfo, new PageForward(processBean.getSuccessURL(), true));
      }
      else
      {
        setPageForward(pageInfo, new PageForward(processBean.getCancelURL(), true));
      }

      return null;
    }

    return "/database/workload/processing.jsp";
  }

  protected String handleChangeRefreshChoice(PageInfo pageInfo)
    throws ServletException, IOException
  {
    String destination = super.handleChangeRefreshChoice(pageInfo);

    // When the base class picks the capture details page, the request is redirected to the monitor
    // to show fresh data.
    if(DBJobParams.pageNames[250].equals(destination))
    {
      return handleRefreshCaptureDetails(pageInfo);
    }

    return destination;
  }

  protected String handleRefreshCaptureDetails(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String baseURL = URLUtil.getURL(request.getContextPath() + getCaptureMonitorURL(), null);
    // Forwards to the monitor URL with target, type and cancelURL from this request, and returns
    // null because the forward replaces the page.
    setPageForward(pageInfo, new PageForward(ParamUtil.appendParams(baseURL, "target,type,cancelURL", request), true));
    return(null);
  }

  protected String handleHide(PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    String pageName = request.getParameter("pageName");
    String source = request.getParameter("source");

    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    // The source parameter names the section whose show/hide state the bean toggles.
    captureBean.handleHideShow(source, false);

    return pageName;
  }

  protected String handleShow(PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    String pageName = request.getParameter("pageName");
    String source = request.getParameter("source");

    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    captureBean.handleHideShow(source, true);

    return pageName;
  }

  protected String handleRunWorkloadReport(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    String pageName = request.getParameter("pageName");
    String idString = request.getParameter("captureId");

    String eventType = null;
    String idParam = null;
    // A report URL is built only when a captureId is present. It points to the
    // processCaptureReport event, and pages read it from the reportURL attribute.
    if((idString != null) && (!("".equals(idString))))
    {
       eventType = "processCaptureReport";
       idParam = "captureId";
    }

    String reportURL = null;
    if(eventType != null)
    {
      HashMap properties = new HashMap();
      properties.put("event", eventType);
      properties.put(idParam, idString);
      String baseURL = URLUtil.getURL(request.getRequestURI(), properties);
      reportURL = ParamUtil.appendParams(baseURL, "target,type", request);
    }

    if((reportURL != null) && !("".equals(reportURL)))
    {
      request.setAttribute("reportURL", reportURL);
    }

    return(pageName);
  }

  protected String handleProcessCaptureReport(PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    String captureIdString = request.getParameter("captureId");
    int captureId = -1;
    if((captureIdString != null) && !("".equals(captureIdString)))
    {
      try
      {
        captureId = Integer.parseInt(captureIdString);
      }
      catch(NumberFormatException nfe)
      {
        s_logger.error(nfe);
      }
    }

    // A missing or unparseable captureId falls back to the id of the captured workload bean.
    if(captureId < 0)
    {
      CapturedWorkloadBean capturedWorkloadBean = (CapturedWorkloadBean) getCapturedWorkloadBean(pageInfo);
      captureId = capturedWorkloadBean.getId();
    }

    return processWorkloadReport(pageInfo, 0, captureId);
  }

  protected void setRequestAttributes(PageInfo pageInfo)
  {
    super.setRequestAttributes(pageInfo);

    setLoggedInUserNameInRequest(pageInfo);

    HttpServletRequest request = pageInfo.getServletRequest();
    // The refresh destination keeps target, type, event and pageName so that a refresh repeats the
    // current request.
    String refreshDest = ParamUtil.appendParams(request.getRequestURI(), "target,type,event,pageName", request);

    // Puts every bean and resource bundle the pages use into the request, under the attribute
    // names they read.
    request.setAttribute("defaultBean", getBean(pageInfo));
    request.setAttribute(getScheduleBeanName(),
                         getScheduleBean(pageInfo));
    request.setAttribute("refreshDest", refreshDest);
    request.setAttribute("environmentCheckBean",
                         getEnvironmentCheckBean(pageInfo));
    request.setAttribute("captureHistoryBean",
                         getCaptureHistoryBean(pageInfo));
    request.setAttribute("workloadFiltersBean",
                         getWorkloadFiltersBean(pageInfo));
    request.setAttribute("credentialsBean", getCredentialsBean(pageInfo));
    request.setAttribute("capturedWorkloadBean",
                         getCapturedWorkloadBean(pageInfo));
    request.setAttribute("captureStatisticsComparisonBean",
                         getCaptureStatisticsComparisonBean(pageInfo));
    request.setAttribute("sdkBundle",
                         new BundleDataObject(ResourceBundle.getBundle(
                                            (sdkUIMsgClass == null ? (sdkUIMsgClass = classForName("oracle.sysman.emSDK.eml.SDKUIMsg"))
                                             : sdkUIMsgClass).getName(), request.getLocale())));

    request.setAttribute("credentialsBundle",
                         new BundleDataObject(ResourceBundle.getBundle(
                                            (prefCredsMsgClass == null ? (prefCredsMsgClass = classForName("oracle.sysman.resources.eml.creds.PrefCredsMsg"))
                                             : prefCredsMsgClass).getName(), request.getLocale())));

    request.setAttribute("DBMsgBundle",
                         new BundleDataObject(ResourceBundle.getBundle(
                                            (dbMsgClass == null ? (dbMsgClass = classForName("oracle.sysman.db.rsc.inst.DBMsg"))
                                             : dbMsgClass).getName(), request.getLocale())));

    request.setAttribute("DBObjectBundle",
                         new BundleDataObject(ResourceBundle.getBundle(
                                            (dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg"))
                                             : dbObjectMsgClass).getName(), request.getLocale())));

    // The same bundle object is also exposed under a second attribute name.
    request.setAttribute("uixDBObjectBundle",
                         request.getAttribute("DBObjectBundle"));

    request.setAttribute("defaultBundle",
                         new BundleDataObject(ResourceBundle.getBundle(
                                            (captureMsgClass == null ? (captureMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureMsg"))
                                             : captureMsgClass).getName(), request.getLocale())));

    request.setAttribute("workloadBundle",
                         new BundleDataObject(ResourceBundle.getBundle(
                                            (workloadMsgClass == null ? (workloadMsgClass = classForName("oracle.sysman.db.rsc.workload.WorkloadMsg"))
                                             : workloadMsgClass).getName(), request.getLocale())));
  }

  /**
   * Return the default JavaBean object for this wizard of itself
   *
   * @param pageInfo              the page info which consists of
   *                              the request and the page context.
   */
  protected Object getBean(PageInfo pageInfo)
  {
    // The capture bean is created and initialized once per compartment. On later calls only its
    // locale is updated, so it follows the latest request's locale.
    CaptureBean bean = (CaptureBean) getCachedObject(pageInfo, "defaultBean");
    if(bean == null)
    {
      bean = new CaptureBean();
      initializeBean(bean, pageInfo);
      setCachedObject(pageInfo, "defaultBean", bean);
    }
    else
    {
      bean.setLocale(pageInfo.getServletRequest().getLocale());
    }

    return(bean);
  }

  protected Object getScheduleBean(PageInfo pageInfo)
  {
    // The capture bean is cast to DBJobObject to reach its job schedule bean.
    DBJobObject bean = (DBJobObject) getBean(pageInfo);
    if(bean != null)
    {
      return(bean.getJobScheduleBean());
    }

    return(null);
  }

  protected Object getCredentialsBean(PageInfo pageInfo)
  {
    CaptureBean bean = (CaptureBean) getBean(pageInfo);
    if(bean != null)
    {
      return(bean.getCredentialsBean());
    }

    return(null);
  }

  protected Object getCapturedWorkloadBean(PageInfo pageInfo)
  {
    CaptureBean bean = (CaptureBean) getBean(pageInfo);
    if(bean != null)
    {
      return(bean.getCapturedWorkloadBean());
    }

    return(null);
  }

  protected Object getCaptureStatisticsComparisonBean(PageInfo pageInfo)
  {
    CaptureBean bean = (CaptureBean) getBean(pageInfo);
    if(bean != null)
    {
      return(bean.getCaptureStatisticsComparisonBean(pageInfo));
    }

    return(null);
  }

  protected Object getEnvironmentCheckBean(PageInfo pageInfo)
  {
    // The environment checks are populated once, when the bean is created, and stay cached until
    // resetBean clears them.
    EnvironmentCheckUIDataSource bean = (EnvironmentCheckUIDataSource)
                                             getCachedObject(pageInfo, "environmentCheckBean");
    if(bean == null)
    {
      EnvironmentCheckDataSource dataSource = new EnvironmentCheckDataSource();

      if(dataSource == null)
      {
        return(null);
      }

      dataSource.setLocale(pageInfo.getServletRequest().getLocale());
      dataSource.populate();

      bean = new EnvironmentCheckUIDataSource(dataSource);
      setCachedObject(pageInfo, "environmentCheckBean", bean);
    }

    return(bean);
  }

  protected Object getWorkloadFiltersBean(PageInfo pageInfo)
  {
    CaptureBean bean = (CaptureBean) getBean(pageInfo);
    if(bean != null)
    {
      return(bean.getWorkloadFiltersBean(pageInfo));
    }

    return(null);
  }

  protected Object getCaptureHistoryBean(PageInfo pageInfo)
  {
    // The history source is not populated here; postHandlePage populates it when the history page
    // is shown.
    CapturesUIDataSource bean = (CapturesUIDataSource) getCachedObject(pageInfo,
                                                                       "captureHistoryBean");
    if(bean == null)
    {
      CapturesDataSource dataSource = new CapturesDataSource();

      if(dataSource == null)
      {
        return(null);
      }

      dataSource.setLocale(pageInfo.getServletRequest().getLocale());
      bean = new CapturesUIDataSource(dataSource);
      setCachedObject(pageInfo, "captureHistoryBean", bean);
    }

    HttpServletRequest request = pageInfo.getServletRequest();
    // The context path is reset on every call, even for a cached bean.
    bean.setContextPath(request.getContextPath());

    return(bean);
  }

  protected void initializeBean(CaptureBean bean, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    bean.setLocale(request.getLocale());
    // The diagnostic pack flag is computed once per bean, at creation.
    bean.setDiagnosticPackNotAvailable(!CaptureReplayBaseBean.isDiagnosticPackLicensed(pageInfo));

    // The schedule bean's locale is set before the base initialization, and its display options
    // after it.
    ScheduleBean scheduleBean = bean.getJobScheduleBean();
    if(scheduleBean != null)
    {
      scheduleBean.setLocale(request.getLocale());
    }

    super.initializeBean(bean, pageInfo);

    if(scheduleBean != null)
    {
      scheduleBean.setUseLocaleDateFormat(true);
      scheduleBean.setShowSeconds(true);
    }
    bean.initializeCredentials(pageInfo);
    // The bundle uses the bean's own locale, which was set from the request above.
    bean.setResourceBundle(ResourceBundle.getBundle(
                                       (captureMsgClass == null ? (captureMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureMsg"))
                                        : captureMsgClass).getName(), bean.getLocale()));
  }

  protected void resetBean(PageInfo pageInfo)
  {
    // Besides the base reset, the cached environment check, capture history and replay history
    // sources are dropped, so the getters rebuild them on next use.
    super.resetBean(pageInfo);
    setCachedObject(pageInfo, "environmentCheckBean", null);
    setCachedObject(pageInfo, "captureHistoryBean", null);
    setCachedObject(pageInfo, "replayHistoryBean", null);
  }

  protected void setCachedObject(PageInfo pageInfo, String key, Object value)
  {
    // The compartment is looked up by key on every call; setCachedObject and getCachedObject share
    // it as a plain key-value store.
    String compartmentKey = getCompartmentKey(pageInfo);
    Compartment compartment = getCompartment(pageInfo, compartmentKey);
    compartment.put(key, value);
  }

  protected Object getCachedObject(PageInfo pageInfo, String key)
  {
    String compartmentKey = getCompartmentKey(pageInfo);
    Compartment compartment = getCompartment(pageInfo, compartmentKey);
    return(compartment.get(key));
  }

  ////////////////////////////////////////////////////////////////////////////
  //                              Private Methods                           //
  ////////////////////////////////////////////////////////////////////////////

  // Provide additional info before every page transition
  private void onSubmitPage(PageInfo pageInfo, Hashtable errors)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");

    // Only pages 242, 243 and 245 carry extra form data; other pages post nothing beyond the base
    // and table fields.
    if(DBJobParams.pageNames[242].equals(pageName))
    {
      onSubmitPageEnvironmentCheck(pageInfo, errors);
    }
    else if(DBJobParams.pageNames[243].equals(pageName))
    {
      onSubmitPageOptions(pageInfo, errors);
    }
    else if(DBJobParams.pageNames[245].equals(pageName))
    {
      onSubmitPageSchedule(pageInfo, errors); 
    }
  }

  // Provide additional info before every page transition
  private void handlePage(PageInfo pageInfo, Hashtable errors)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");

    // Validates the page being left. handleGoto calls it only on forward train moves.
    if(DBJobParams.pageNames[242].equals(pageName))
    {
      handlePageEnvironmentCheck(pageInfo, errors);
    }
    else if(DBJobParams.pageNames[243].equals(pageName))
    {
      handlePageOptions(pageInfo, errors);
    }
    else if(DBJobParams.pageNames[244].equals(pageName))
    {
      handlePageParameters(pageInfo, errors);
    }
    else if(DBJobParams.pageNames[245].equals(pageName))
    {
      handlePageSchedule(pageInfo, errors);
    }
  }

  private void onSubmitPageEnvironmentCheck(PageInfo pageInfo, Hashtable errors)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    EnvironmentCheckUIDataSource dataSource = (EnvironmentCheckUIDataSource) getEnvironmentCheckBean(pageInfo);
    if(dataSource == null)
    {
      return;
    }

    // Reset the checkbox state before reading it from the request
    boolean allSelected = dataSource.isAllSelected();
    dataSource.reset();
    BeanUtil.setPropertiesFromRequest(dataSource, request, errors);

    // Any change in the all-selected state re-arms the warning, so the next forward move warns
    // again.
    if(allSelected != dataSource.isAllSelected())
    {
      CaptureBean bean = (CaptureBean) getBean(pageInfo);
      bean.setEnvironmentCheckWarned(false);
    }
  }

  private void handlePageEnvironmentCheck(PageInfo pageInfo, Hashtable errors)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    CaptureBean bean = (CaptureBean) getBean(pageInfo);
    // The warning is given once. The first Next with unchecked items adds an error and stays; the
    // second Next, with warned already true, moves on.
    if(!bean.isEnvironmentCheckWarned())
    {
      String source = request.getParameter("source");
      if("tableNav".equals(source))
      {
        validateEnvironmentCheck(pageInfo, errors);
      }
    }
  }

  private void onSubmitPageOptions(PageInfo pageInfo, Hashtable errors)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    WorkloadFiltersUIDataSource dataSource = (WorkloadFiltersUIDataSource) getWorkloadFiltersBean(pageInfo);

    String event = request.getParameter("event");
    // The filter bean is not bound for the include-type switch, because that handler applies the
    // table cells itself.
    if(!"switchFilterIncludeType".equals(event))
    {
      BeanUtils.setPropertiesFromRequest(dataSource, request, errors);
    }
    if((errors != null) && (!errors.isEmpty()))
    {
      return;
    }
  }

  private void handlePageOptions(PageInfo pageInfo, Hashtable errors)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    WorkloadFiltersUIDataSource dataSource = (WorkloadFiltersUIDataSource) getWorkloadFiltersBean(pageInfo);

    dataSource.validate(errors);
    if((errors != null) && (!errors.isEmpty()))
    {
      setValidationError(request, errors);
    }
  }

  private void handlePageParameters(PageInfo pageInfo, Hashtable errors)
  {
    CaptureBean bean = (CaptureBean) getBean(pageInfo);
    // Validation errors keep handleGoto on the parameters page.
    bean.validateParameters(errors);

    if((errors != null) && (!errors.isEmpty()))
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      setValidationError(request, errors);
    }
  }

  private void onSubmitPageSchedule(PageInfo pageInfo, Hashtable errors)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    CredentialsBean credentialsBean = captureBean.getCredentialsBean();

    // Without a database restart, the credentials default to the logged-in session's user,
    // password and role. The request values bound below still override them.
    if(!captureBean.isRestartDatabase())
    {
      // Use the logged-in user's credentials
      credentialsBean.setUserName(DBLoginUtil.getUsername(request));
      credentialsBean.setSecretPassword(DBLoginUtil.getPassword(request));
      credentialsBean.setSecretPasswordConfirmed(DBLoginUtil.getPassword(request));
      credentialsBean.setRole(DBLoginUtil.getRole(request));
    }

    BeanUtils.setPropertiesFromRequest(credentialsBean, request, errors);
    if((errors != null) && (!errors.isEmpty()))
    {
      setMessage(request, "error", errors);
      return;
    }
  }

  private void handlePageSchedule(PageInfo pageInfo, Hashtable errors)
  {
      HttpServletRequest request = pageInfo.getServletRequest();
      CaptureBean captureBean = (CaptureBean) getBean(pageInfo);

      // Preferred credentials are saved only when the schedule validates.
      captureBean.validateSchedule(pageInfo, errors);
      if((errors != null) && (!errors.isEmpty()))
      {
        setValidationError(request, errors);
      }
      else
      {
        CredentialsBean credentialsBean = captureBean.getCredentialsBean();
        credentialsBean.savePreferredCredentials();
      }
  }

  private void postHandlePage(PageInfo pageInfo, String pageName)
  {
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    // Default help topic; the history, summary and details branches replace it.
    setHelpTopic("oemdba_consens_db_replay_capture_workload_wizard");

    // History page: the table is populated and captureActive is set from the database, which
    // handleCallback and handleRefresh read later.
    if(DBJobParams.pageNames[241].equals(pageName))
    {
      captureBean.setCaptureDest(getCaptureDest(pageInfo));
      CapturesUIDataSource captureHistoryBean = (CapturesUIDataSource) getCaptureHistoryBean(pageInfo);
      try
      {
        captureHistoryBean.populate(pageInfo);
        captureBean.setCaptureActive(CaptureBean.isCaptureRunning(
                                     captureBean.getTargetConnection()));
      }
      catch(SQLException sqle)
      {
        HttpServletRequest request = pageInfo.getServletRequest();
        Hashtable errors = new Hashtable();
        errors.put("mainText", sqle.getMessage());
        setMessage(request, "error", errors);
      }
      captureBean.setPageTitleId("TITLE_VIEW_CAPTURE_HISTORY");
      HttpServletRequest request = pageInfo.getServletRequest();
      // When no returnURL is supplied, a link back to this history page is built, exposed to the
      // page, and used as the table's cancel URL.
      String returnURL = validateUrl(pageInfo, request.getParameter("returnURL"));
      if(returnURL == null)
      {
        HashMap properties = new HashMap();
        properties.put("pageName", DBJobParams.pageNames[241]);
        String baseURL = ParamUtil.appendParams(getViewHistoryURL(), properties);
        returnURL = ParamUtil.appendParams(request.getContextPath() + baseURL, "target,type", request);
        request.setAttribute("returnURL", returnURL);
      }
      captureHistoryBean.setCancelURL(returnURL);
      setHelpTopic("oemdba_consens_db_replay_view_workload_history_page");
    }
    else
      if(DBJobParams.pageNames[242].equals(pageName))
    {
      captureBean.setPageTitleId("TITLE_ENVIRONMENT_CHECK");
    }
    else
      if(DBJobParams.pageNames[243].equals(pageName))
    {
      WorkloadFiltersUIDataSource dataSource = (WorkloadFiltersUIDataSource) getWorkloadFiltersBean(pageInfo);
      // The filter table is editable on the options page and read-only on the review, summary and
      // details pages.
      dataSource.setEditable(true);
      captureBean.setPageTitleId("TITLE_OPTIONS");
    }
    else
      if(DBJobParams.pageNames[244].equals(pageName))
    {
      // On the parameters page the directory choice includes an empty entry, and the RAC flag is
      // set from the target.
      captureBean.setAddEmptyPickDirectory(true);
      captureBean.setRac(RacTargetUtil.isRac(pageInfo));
      captureBean.setPageTitleId("TITLE_PARAMETERS");
    }
    else
      if(DBJobParams.pageNames[245].equals(pageName))
    {
      captureBean.setPageTitleId("TITLE_SCHEDULE");
    }
    else
      if(DBJobParams.pageNames[246].equals(pageName))
    {
      WorkloadFiltersUIDataSource dataSource = (WorkloadFiltersUIDataSource) getWorkloadFiltersBean(pageInfo);
      dataSource.setEditable(false);
      captureBean.setPageTitleId("TITLE_REVIEW");
    }
    else
      if(DBJobParams.pageNames[247].equals(pageName))
    {
      captureBean.setPageTitleId("TITLE_CONFIRM_RESTART");
    }
    else
      if(DBJobParams.pageNames[248].equals(pageName))
    {
      captureBean.setPageTitleId("TITLE_RESTART_PROGRESS");
    }
    else
      if(DBJobParams.pageNames[249].equals(pageName))
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      captureBean.setContextPath(request.getContextPath());
      captureBean.setAddEmptyPickDirectory(true);
      captureBean.setPreprocessURL(getPreprocessURL(pageInfo));

      WorkloadFiltersUIDataSource filtersBean = (WorkloadFiltersUIDataSource) getWorkloadFiltersBean(pageInfo);
      filtersBean.setEditable(false);

      // The capture info tabs link back through the callback event, which handleCallback uses to
      // redirect active captures to the monitor.
      setCaptureInfoTabsLinks(pageInfo, pageName, "callback");
      captureBean.setPageTitleId("TITLE_CAPTURE_SUMMARY");
      setHelpTopic("oemdba_consens_db_replay_preprocess_workload_page");
    }
    else if(DBJobParams.pageNames[250].equals(pageName))
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      captureBean.setContextPath(request.getContextPath());

      WorkloadFiltersUIDataSource filtersBean = (WorkloadFiltersUIDataSource) getWorkloadFiltersBean(pageInfo);
      filtersBean.setEditable(false);

      setCaptureInfoTabsLinks(pageInfo, pageName, "callback");
      captureBean.setPageTitleId("TITLE_VIEW_CAPTURE_DETAILS");
      String returnURL = request.getParameter("returnURL");
      // Without a returnURL, the details page returns to itself for the current capture id.
      if(returnURL == null)
      {
        HashMap properties = new HashMap();
        properties.put("captureId", String.valueOf(captureBean.getCaptureId()));
        returnURL = ParamUtil.appendParams(getViewCaptureDetailsBaseURL(pageInfo), properties);
        request.setAttribute("returnURL", returnURL);
      }
      setHelpTopic("oemdba_consens_db_replay_view_workload_page");
    }
  }

  private String getPreprocessURL(PageInfo pageInfo)
  {
    return(null);
  }

  private void validateEnvironmentCheck(PageInfo pageInfo, Hashtable errors)
  {
    // Runs only when the page has no other errors. Unchecked checks add a warning to errors, so
    // handleGoto stays on the page, and mark the bean as warned.
    if((errors != null) && (!errors.isEmpty()))
    {
      return;
    }

    EnvironmentCheckUIDataSource dataSource = (EnvironmentCheckUIDataSource) getEnvironmentCheckBean(pageInfo);
    if(!dataSource.isAllSelected())
    {
      if(errors == null)
      {
        errors = new Hashtable();
      }

      HttpServletRequest request = pageInfo.getServletRequest();
      ResourceBundle resourceBundle = ResourceBundle.getBundle(
                                        (captureMsgClass == null ? (captureMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureMsg"))
                                         : captureMsgClass).getName(), request.getLocale());
      errors.put("mainText", resourceBundle.getString("ENVIRONMENT_CHECKS_NOT_VERIFIED"));
      setMessage(request, "warning", errors);

      CaptureBean bean = (CaptureBean) getBean(pageInfo);
      bean.setEnvironmentCheckWarned(true);
    }
  }

  private boolean refreshTargetConnection(PageInfo pageInfo)
  {
    EMConnection targetConnection = getEMConnection(pageInfo);
    try
    {
      // No connection means no refresh and no message; the caller just shows the page again.
      if(targetConnection == null)
        return false;

      // Wait before refreshing the target connection
      Thread.sleep(1000 * 5);
      targetConnection.refresh();
      return(true);
    }
    catch(SQLException sqle)
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      Hashtable errors = new Hashtable();
      errors.put("mainText", sqle.getMessage());
      setMessage(request, "error", errors);
      return(false);
    }
    catch(InterruptedException ie)
    {
      return(false);
    }
  }

  private boolean warnIfCaptureRunning(PageInfo pageInfo)
  {
    boolean warned = false;

    try
    {
      // A running capture sets an error and a forward to the cancel URL, and returns true so
      // handleSubmit stops.
      if(CaptureBean.isCaptureRunning(getEMConnection(pageInfo)))
      {
        HttpServletRequest request = pageInfo.getServletRequest();
        Hashtable errors = new Hashtable();
        ResourceBundle resourceBundle = ResourceBundle.getBundle(
                                          (workloadMsgClass == null ? (workloadMsgClass = classForName("oracle.sysman.db.rsc.workload.WorkloadMsg"))
                                           : workloadMsgClass).getName(), request.getLocale());
        errors.put("mainText", resourceBundle.getString("CAPTURE_CURRENTLY_RUNNING"));
        setMessage(request, "error", errors);
        setPageForward(pageInfo, new PageForward(getCancelURL(pageInfo), true));
        warned = true;
      }
    }
    catch(SQLException sqle)
    {
      // If the check itself fails, it is logged and the capture is treated as not running.
      s_logger.error("CaptureController: warnIfCaptureRunning(): ", sqle);
    }

    return(warned);
  }

  private String getCaptureDest(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Map properties = new HashMap();

    String baseURL = URLUtil.getURL(request.getContextPath() + getCaptureHomeURL(), null);

    properties.clear();
    // Link that starts the wizard through the capture event, with target and type; the history
    // page exposes it through the bean.
    properties.put("event", "capture");
    baseURL  = URLUtil.getURL(request.getContextPath() + "/console/database/workload/capture",
                              properties);
    return(ParamUtil.appendParams(baseURL, "target,type", request));
  }

  private String confirmExportAwr(PageInfo pageInfo, String returnURL, String forwardURL)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // The confirmation page reads both URLs from the request: returnURL for the cancel choice and
    // forwardURL for the confirm choice.
    request.setAttribute("returnURL", returnURL);
    request.setAttribute("forwardURL", forwardURL);
    return "/database/workload/confirmExportAwr";
  }

  private String stopCapture(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HashMap properties = new HashMap();
    properties.put("event", "monitor");
    // Both the failure target and the stop process's cancel and error target: the monitor page
    // with target, type and cancelURL.
    String returnURL = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), properties), "target,type,cancelURL", request);

    EMConnection newConnection = null;
    CaptureBean captureBean = (CaptureBean) getBean(pageInfo);
    int captureId = -1;

    try
    {
      // A separate connection is opened for the stop process; StopCaptureThread closes it when it
      // finishes.
      newConnection = createEMConnection(pageInfo);
      // The active capture id is read before stopping so it can be carried in the postStopCapture
      // URL.
      captureId     = CaptureBean.getActiveCaptureId(getEMConnection(pageInfo));
      captureBean.setCaptureId(captureId);
      CapturedWorkloadBean workloadBean = (CapturedWorkloadBean) getCapturedWorkloadBean(pageInfo);
      workloadBean.populate(pageInfo);
    }
    catch(SQLException sqle)
    {
      Hashtable errors = new Hashtable();
      errors.put("mainText", sqle.getMessage());
      setMessage(request, "error", errors);
      setPageForward(pageInfo, new PageForward(returnURL, true));
      return(null);
    }

    // create a processing thread and bean that stops the capture
    SimpleProcessThread stopCaptureThread = new StopCaptureThread();
    SimpleProcessBean processBean = new SimpleProcessBean(request.getLocale(),
                                                          stopCaptureThread);

    captureBean.setStopCaptureProcessId(processBean.getProcessId());

    properties.clear();
    properties.put("event", "postStopCapture");
    properties.put("captureId", String.valueOf(captureId));
    properties.put("returnURL", returnURL);
    String postStopCaptureURL = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), properties), "target,type,cancelURL", request);

    ResourceBundle captureBundle = ResourceBundle.getBundle(
                                   (captureMsgClass == null ? (captureMsgClass = classForName("oracle.sysman.db.rsc.workload.CaptureMsg"))
                                   : captureMsgClass).getName(), request.getLocale());

    ResourceBundle workloadBundle = ResourceBundle.getBundle(
                                     (workloadMsgClass == null ? (workloadMsgClass = classForName("oracle.sysman.db.rsc.workload.WorkloadMsg"))
                                      : workloadMsgClass).getName(), request.getLocale());

    processBean.setEMConnection(newConnection);
    // On success the process leads to postStopCapture; cancel and error return to the monitor.
    processBean.setSuccessURL(postStopCaptureURL);
    processBean.setCancelURL(returnURL);
    processBean.setErrorURL(returnURL);
    processBean.setControllerDest(captureBean.getDestination());
    processBean.setTitle(captureBundle.getString("STOP_CAPTURE"));
    processBean.addStep(workloadBundle.getString("PROCESSING_PERIOD"));
    processBean.startProcessing();

    // Stored under its id for handleRefreshStopCapture, which removes it once the process is done.
    Hashtable processTable = getProcessTable(pageInfo);
    processTable.put(processBean.getProcessId(), processBean);
    request.setAttribute("processId", processBean.getProcessId());
    request.setAttribute("processBean", processBean);
    return "/database/workload/processing.jsp";
  }

  //
  // Check for software assurance
  //
  protected String getUrlForNoRATSupport(PageInfo pageInfo)
    throws ServletException, IOException
  {
    // Returns a sitemap URL (event=doLoad, pageNum=3, plus target and type) only when a connection
    // exists and the option check says unsupported; otherwise null.
    HttpServletRequest request = pageInfo.getServletRequest();
    EMConnection connection = getEMConnection(request);
    if (connection != null && !isRATOptionSupported(connection))
    {
      // Need to take the user back to sitemap
      ResourceBundle rb = NLSUtil.getBundle(
                       (dbMsgClass == null ? (dbMsgClass = classForName("oracle.sysman.db.rsc.inst.DBMsg")) : dbMsgClass).getName(), request);
      String url = rb.getString("SOFTWARE_ASSURANCE");
      Hashtable props = new Hashtable();
      props.put("event", "doLoad");
      props.put("pageNum", "3");
      url = ParamUtil.appendParams(URLUtil.getURL(request.getContextPath() + "/console/database/instance/sitemap", props), "target,type", request);
      return url;
    }
    return null;
  }


  private static boolean isRATOptionSupported(EMConnection conn)
  {
    // Starts as supported, so no matching rows or a SQL error both give true. With rows, the VALUE
    // of the last row read decides, compared to TRUE ignoring case.
    boolean supported = true;

    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      String sql =
             "SELECT UPPER(PARAMETER), VALUE " +
             "FROM V$OPTION " +
             "WHERE UPPER(PARAMETER)IN (" +  REAL_APPLICATION_TESTING +
             ") ";

      stmt = conn.prepareStatement(sql);
      rs = stmt.executeQuery();

      //Compute the software assurance flag
      while (rs.next()) 
      {
         String option = rs.getString(1);
         String value = rs.getString(2);
         if (value.equalsIgnoreCase("TRUE")) {
         	    supported = true;
         }
         else {
         	    supported = false;
         }
       }

      stmt.close();
    }
    catch (SQLException e)
    {
      s_logger.error(e.getMessage(), e);
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    return supported;
  }

  private class StopCaptureThread extends SimpleProcessThread
  {
    /**
     * Returns null on success or when there is no connection, and returns the SQL message when
     * stopping fails. The connection is closed in every case where one was given.
     */
    protected String doRun()
    {
      EMConnection conn = getEMConnection();
      if(conn != null)
      {
        try
        {
          CaptureBean.stopCapture(conn);
        }
        catch(SQLException sqle)
        {
          return(sqle.getMessage());
        }
        finally
        {
          JDBCUtil.close(conn);
        }
      }
      return(null);
    }
  }

  private class StartCaptureThread extends SimpleProcessThread
  {
    protected String doRun()
    {
      // Only waits thirty seconds. An interruption returns the exception message; otherwise it
      // returns null.
      try
      {
        // wait before forwarding to the monitor page
        Thread.sleep(1000 * 30);
      }
      catch(InterruptedException ie)
      {
        return ie.getMessage();
      }
      return(null);
    }
  }

  /**
   * Wraps Class.forName and turns ClassNotFoundException into the unchecked NoClassDefFoundError,
   * so callers need no try block.
   */
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Cached bundle classes, each filled on first use through classForName and reused afterwards by
   * every getBundle call in this controller.
   */
  static Class captureReplayMsgClass;
  static Class captureMsgClass;
  static Class workloadMsgClass;
  static Class dbObjectMsgClass;
  static Class sdkUIMsgClass;
  static Class prefCredsMsgClass;
  static Class dbMsgClass;

  /**
   * Used by the bundle lookups above; it delegates to class$.
   */
  static Class classForName(String className)
  {
    return class$(className);
  }
}
