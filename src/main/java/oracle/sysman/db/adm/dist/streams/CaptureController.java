/*
 * Drives the Streams capture pages of the console. onEvent maps the "event" request parameter to a
 * page path. setRequestAttributes then uses the same event and the page name to load beans and
 * build navigation and confirmation URLs, and puts them in the request for the page. Beans are
 * cached per EM user name, and per capture name where there is one. When the request has no
 * captureName, the code falls back to the row selected in the cached main bean. Resource bundle
 * classes are resolved on first use into static Class fields and reused by every method.
 */
package oracle.sysman.db.adm.dist.streams;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.admObj.AdminObjectFactory;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.dist.streams.capture.CaptureAdminObject;
import oracle.sysman.emo.dist.streams.capture.CaptureDetailsBean;
import oracle.sysman.emo.dist.streams.capture.CaptureMainBean;
import oracle.sysman.emo.dist.streams.capture.CaptureParamsList;
import oracle.sysman.emo.dist.streams.capture.CaptureStatsBean;

import org.apache.log4j.Category;

public class CaptureController extends StreamsController
{
  /**
   * Every debug call below is guarded by isDebugEnabled, so message strings are only built when
   * debug logging is on.
   */
  private static final Category s_log =
    Category.getInstance("eml.streams.capture");
  public static final String PAGE_FORWARD_ATTR = "fwdRqd";

  /**
   * Page paths are returned from onEvent and compared with pageInfo.getFileName() in
   * setRequestAttributes, getBean and getHelpTopic, so a change here must match in all of those
   * places.
   */
  public static final String VIEW_DETAILS_PAGE =
      "/database/dist/streams/capture/viewCaptureDetails";
  public static final String VIEW_STATS_PAGE =
    "/database/dist/streams/capture/viewCaptureStats";
  public static final String EDIT_CAPTURE_PARAMS_PAGE =
    "/database/dist/streams/capture/editCaptureParams";
  public static final String CAPTURE_MAIN_PAGE = "/database/dist/streams/capture/captureMain";
  public static final String UPDATE_FIRSTSCN_PAGE =
    "/database/dist/streams/capture/resetFirstSCN";
  public static final String RESET_FIRSTSCN_WARNING_PAGE =
  "/database/dist/streams/capture/resetFirstSCNWarning";
  public static final String WARNING_PAGE =
  "/database/dist/streams/capture/warningPage";
  public static final String INFO_PAGE =
  "/database/dist/streams/capture/infoPage";

  /**
   * Returned for the captureError event. setRequestAttributes also compares the rendered page name
   * with it to decide when to load error time and details from the main bean.
   */
  protected static String CAPTURE_ERROR_PAGE =
    "/database/dist/streams/capture/captureError";
  /**
   * Request attribute key under which each page receives the bean it renders: the main bean, the
   * details bean, the stats bean or the parameter list.
   */
  public static final String DEFAULT_BEAN = "defaultBean";
  /**
   * Event names are matched against the "event" request parameter with equals, so they are case
   * sensitive.
   */
  public static final String VIEW_DETAILS_EVENT = "viewCaptureDetails";
  public static final String VIEW_TYPE_EVENT = "viewType";
  public static final String VIEW_STATS_EVENT = "viewCaptureStats";
  public static final String REFRESH_STATS_EVENT = "refreshStatistics";
  public static final String EDIT_PARAMS_EVENT = "editCaptureParams";
  public static final String CAPTURE_MAIN_EVENT = "captureMain";
  public static final String UPDATE_FIRSTSCN_EVENT = "resetFirstSCN";
  public static final String RESET_FIRSTSCN_WARNING_EVENT = "resetFirstSCNWarning";
  public static final String START_CAPTURE_EVENT = "startCapture";
  protected static final String CAPTURE_ERROR_EVENT = "captureError";
  public static final String STOP_CAPTURE_EVENT = "stopCapture";
  public static final String DELETE_CAPTURE_EVENT = "deleteCapture";
  public static final String START_CAPTURE_CONFIRM_EVENT = "startCaptureConfirm";
  public static final String STOP_CAPTURE_CONFIRM_EVENT = "stopCaptureConfirm";
  public static final String DELETE_CAPTURE_CONFIRM_EVENT = "deleteCaptureConfirm";
  public static final String PAGE_TITLE = "pageTitle";
  /**
   * Search submit on the details page. onEvent runs the search and onViewDetails passes the search
   * string back to the page.
   */
  public static final String GO = "GO";
  /**
   * show and hide toggle the first SCN display on the edit-parameters page; onEditParamsEvent
   * turns them into the showFirstSCN attributes.
   */
  public static final String SHOW = "show";
  public static final String HIDE = "hide";
  public static final String EVENT = "event";
  public static final String INFO_EVENT = "infoEvent";
  public static final String SORT_EVENT = "sort";
  public static final String SEARCH_TYPE = "searchType";
  /**
   * revert and apply_params are handled in onSubmitForm; onEvent only keeps the user on the
   * edit-parameters page for them.
   */
  public static final String REVERT = "revert";
  public static final String APPLY = "apply_params";
  public static final String QSTATEMENT = "qStatement";
  public static final String MSGSTATSTATEMENT = "msgStatement";
  public static final String MSGSTATSDATASOURCE = "messageStatsDataSource";
  public static final String DATASOURCE = "dataSource";
  public static final String REFRESHDEST = "refreshDestination";
  public static final String REFRESHSTATS = "refreshStatistics";
  /**
   * Table navigation event. Its "source" parameter tells which table sent it: "dataSource" for the
   * details page, "captureUIDataSource" for the main page.
   */
  public static final String gotoevt = "goto";
  /**
   * Values of the refreshHome parameter. setupRefreshChoices turns automatic refresh off only for
   * RT_MAN.
   */
  public static final String REAL_TIME_60 = "RT_60";
  public static final String REAL_TIME_MANUAL = "RT_MAN";
  private static final String RESTORE_DEFAULTS_EVENT = "restore_default";
  /**
   * Base path of this controller's URLs. Links built from it get the context path prefixed, so
   * they point back here with extra parameters.
   */
  private static final String baseURL ="/console/database/dist/streams/capture";
  private static final String baseURLRules =
    "/console/database/dist/streams/rules";
  /**
   * Filled lazily by classForName on first use. A null field only means the class has not been
   * looked up yet, and each method checks for that before using it.
   */
  static Class captureMsgClass;
  static Class dbObjectMsgClass;
  static Class captureAdminObjectClass;
  static Class streamsMsgClass;

  /**
   * method overrided receiving events from the UI
   */
  protected String onEvent(String event, PageInfo pageInfo)
      throws ServletException, IOException
  {
    // The handlers below only pick the page to show, except GO, which runs the search here. The
    // data for each page is prepared in setRequestAttributes, which branches on the same event
    // parameter.
    if(s_log.isDebugEnabled())
      s_log.debug("CaptureController : onEvent -> IN");

    //Get the servlet request
    HttpServletRequest request = pageInfo.getServletRequest();
    // Creates a session if none exists, so later session reads and writes, such as the ERRORINFO
    // attribute in the delete path, work on the first request.
    request.getSession(true);
    if(event.equals(VIEW_DETAILS_EVENT) || event.equals(VIEW_TYPE_EVENT))
    {
      return VIEW_DETAILS_PAGE;
    }
    else if(event.equals(CAPTURE_ERROR_EVENT))
    {
      return CAPTURE_ERROR_PAGE;
    }
    else if(event.equals(GO))
    {
      // For GO, the search runs before the page renders, so the details bean already holds the
      // results when onViewDetails attaches it.
      String searchType = request.getParameter(SEARCH_TYPE);
      String searchStr = request.getParameter("searchString");
      String captureName = request.getParameter("captureName");
      AdminObjectContext ctx = new AdminObjectContext();
      ctx.setContextAttribute("captureName", captureName);
      ctx.setContextAttribute(SEARCH_TYPE, searchType);
      // The context gets the search string upper-cased, while populateSearchData below receives it
      // exactly as typed.
      ctx.setContextAttribute("searchString", searchStr.toUpperCase());
      ctx.setContextAttribute("POPULATE", "TRUE");
      // With event GO and a resolvable capture name, getBean returns the cached CaptureAdminObject
      // for that capture, which is why this cast holds.
      CaptureAdminObject adminObject = (CaptureAdminObject)this.getBean(pageInfo);
      Hashtable errors = new Hashtable();
      try
      {
        adminObject.setContext(ctx);
        adminObject.populateSearchData(searchType, searchStr);
      }
      catch(AdminObjectException ex)
      {
        // Loads the CaptureMsg bundle class only once; later calls reuse the static field.
        Class cls = captureMsgClass;
        if(cls == null)
        {
          cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
          captureMsgClass = cls;
        }
        ResourceBundle rb = NLSUtil.getBundle(cls.getName(), request);

        // The error goes into request attributes and the method still returns the details page, so
        // the search failure shows on that page.
        this.setErrorMessage(request, ex.getMessage(), "error",
                             rb.getString("ERROR"), errors);
      }
      return VIEW_DETAILS_PAGE;
    }
    else if(event.equals(SORT_EVENT))
    {
      // A non-empty pageName parameter returns the user to the page whose table was sorted;
      // without one the base controller chooses the page.
      String pagName = request.getParameter("pageName");
      return ((pagName != null && !pagName.equals(""))?pagName:super.onEvent(event, pageInfo));
    }
    else if(event.equals(VIEW_STATS_EVENT))
    {
      return VIEW_STATS_PAGE;
    }
    else if(event.equals(EDIT_PARAMS_EVENT))
    {
      // The edit-parameters events here only select the page. Submitted values are processed in
      // onSubmitForm, reached through onEditParamsEvent while the page attributes are set.
      if(s_log.isDebugEnabled())
        s_log.debug("CaptureController : onEvent -> editCaptureParams event");

    return EDIT_CAPTURE_PARAMS_PAGE;
    }
    else if(event.equals(RESTORE_DEFAULTS_EVENT))
    {
      return EDIT_CAPTURE_PARAMS_PAGE;
    }
    else if(event.equals(REVERT))
    {
      return EDIT_CAPTURE_PARAMS_PAGE;
    }
    else if(event.equals(APPLY))
    {
      return EDIT_CAPTURE_PARAMS_PAGE;
    }
    else if(event.equals(SHOW))
    {
      return EDIT_CAPTURE_PARAMS_PAGE;
    }
    else if(event.equals(HIDE))
    {
      return EDIT_CAPTURE_PARAMS_PAGE;
    }

    else if(event.equals(CAPTURE_MAIN_EVENT))
    {
      return CAPTURE_MAIN_PAGE;
    }
    else if(event.equals(START_CAPTURE_EVENT))
    {
      // Start and stop return to the main page; onMainEvent carries out the action and sets the
      // result message there.
      return CAPTURE_MAIN_PAGE;
    }
    else if(event.equals(STOP_CAPTURE_EVENT))
    {
      return CAPTURE_MAIN_PAGE;
    }
    else if(event.equals(STOP_CAPTURE_CONFIRM_EVENT))
    {
      // Both confirmation events show the shared warning page. setRequestAttributes fills its YES
      // and NO links and its text. START_CAPTURE_CONFIRM_EVENT and DELETE_CAPTURE_EVENT are not
      // listed here and fall through to super.onEvent.
      return WARNING_PAGE;
    }
    else if(event.equals(DELETE_CAPTURE_CONFIRM_EVENT))
    {
      return WARNING_PAGE;
    }
    else if(event.equals(INFO_EVENT))
    {
      if(s_log.isDebugEnabled())
        s_log.debug("CaptureController : onEvent ->  event : "+INFO_EVENT);

      return INFO_PAGE;
    }
    else if(event.equals(gotoevt))
    {
      // Hands the goto event to handleGoto, which returns the page to show.
      return handleGoto(pageInfo);
    }
    else
      return super.onEvent(event,  pageInfo);
  }
  /**
   * Returns the capture name at the selected row of the "captureUIDataSource" table in the main
   * bean cached for this user. It returns null when no main bean is cached yet or no row is
   * selected (negative index). For example, selected index 2 gives mainBean.getCaptureName(2).
   */
  private String getCaptureName(PageInfo pageInfo) throws AdminObjectException
  {
    String captureName = null;
    CaptureMainBean mainBean = (CaptureMainBean)this.getCachedObject(pageInfo, "CaptureMainBean_"+
	  this.getEMConnection(pageInfo).getUsername());
    if(mainBean != null)
    {
      int selectedRow = getSelectedIndex(pageInfo, "captureUIDataSource");
      if(selectedRow >=0)
        captureName = mainBean.getCaptureName(selectedRow);
    }
    return captureName;
  }
  /**
   * Builds a title as "<localized verb>: <captureName>". The bundle is looked up directly for the
   * client locale. Start, stop and captureError have their own keys; every other event, delete
   * included, gets the DELETE text. A null captureName is appended as the text "null".
   */
  private String getPageTitle(String event, HttpServletRequest request,
                              String captureName)
      throws AdminObjectException
  {
    Class cls = captureMsgClass;
    if(cls == null)
    {
      cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
      captureMsgClass = cls;
    }
    ResourceBundle rb = ResourceBundle.getBundle(cls.getName(),
                                                 NLSUtil.getClientLocale(request));

    if(event.equals(START_CAPTURE_CONFIRM_EVENT))
      return rb.getString("START")+": "+captureName;
    else if(event.equals(STOP_CAPTURE_CONFIRM_EVENT))
      return rb.getString("STOP")+": "+captureName;
    else if(event.equals("captureError"))
      return rb.getString("EFCP")+": "+captureName;
    else
      return rb.getString("DELETE")+": "+captureName;
  }
  /**
   * Prepares the edit-parameters page. It publishes the cached parameter list under both
   * "paramsList" and DEFAULT_BEAN, works out whether the first SCN is shown, and then runs
   * onSubmitForm so any submitted change is applied before the page renders.
   */
  private void onEditParamsEvent(PageInfo pageInfo) throws
      AdminObjectException, NumberFormatException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter(EVENT);
    String pageName = pageInfo.getFileName();
    String captureName = request.getParameter("captureName");
    // An empty or missing captureName parameter falls back to the selected main-page row, the same
    // rule getCaptureParamsListBean uses, so both use the same cache key.
    if(captureName == null || captureName.equals(""))
      captureName = getCaptureName(pageInfo);

    CaptureParamsList paramsList = getCaptureParamsListBean(pageInfo);

    Class cls = captureMsgClass;
    if(cls == null)
    {
      cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
      captureMsgClass = cls;
     }
    ResourceBundle rb = NLSUtil.getBundle(cls.getName(), request);
    request.setAttribute("paramsList",paramsList);
    request.setAttribute(DEFAULT_BEAN,paramsList);
    String windowTitle = this.getWindowTitleText(pageInfo)+getCaptureParamsListBean(pageInfo).getTitle();
    request.setAttribute("WINDOW_TITLE",windowTitle);
    request.setAttribute("captureName",captureName);
    request.setAttribute("pageTitle",getCaptureParamsListBean(pageInfo).getTitle());
    // hide and show set the flag explicitly. Any other event reads it back from the
    // showFirstSCNValue parameter, so the choice survives round trips of the form.
    String showSCN = "";
    if(event.equals(HIDE))
    {
      showSCN = "false";
    }
    else if(event.equals(SHOW))
    {
      showSCN = "true";
    }
    else
    {
      showSCN = request.getParameter("showFirstSCNValue");
    }
    // Boolean(String) is true only for "true" in any case. An empty or missing value falls back to
    // false for both attributes.
    if(showSCN != null && !showSCN.equals(""))
    {
      request.setAttribute("showFirstSCN", new Boolean(showSCN));
      request.setAttribute("showFirstSCNValue", showSCN);
    }
    else
    {
      request.setAttribute("showFirstSCN", new Boolean(false));
      request.setAttribute("showFirstSCNValue", "false");
    }
    // onSubmitForm returns null after a successful apply, hence the null check before using the
    // table.
    Hashtable errors = onSubmitForm(pageInfo);
    Class cls1 = dbObjectMsgClass;
    if (cls1 == null)
    {
        cls1 = classForName("oracle.sysman.db.rsc.DBObjectMsg");
        dbObjectMsgClass = cls1;
    }
    ResourceBundle rbd = NLSUtil.getBundle(cls1.getName(), request);

    if (errors != null && errors.size() > 0)
    {
        // The titleText entry gives the error box its heading; the other entries map parameter
        // names, or the error label, to messages.
        errors.put("titleText", rbd.getString("DB_ERROR"));
        request.setAttribute("errors",errors);
    }
  }
  /**
   * Builds the main capture page. It first creates links to the sibling Streams pages, all keeping
   * the current target and type. It then carries out a start or stop request, turns the info or
   * error parameters into a SUCC or FAIL message, and finally reloads the main bean's data.
   */
  public void onMainEvent(PageInfo pageInfo) throws AdminObjectException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Class cls = captureMsgClass;
    if(cls == null)
    {
      cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
      captureMsgClass = cls;
     }
    ResourceBundle rb = NLSUtil.getBundle(cls.getName(), request);
    String event = request.getParameter(EVENT);
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    Hashtable hashc  = new Hashtable();

    hashc.put("type",type);
    hashc.put("target",target);
    hashc.put(EVENT,CAPTURE_MAIN_EVENT);
    // Link back to this page with event captureMain, for example
    // ".../console/database/dist/streams/capture" plus target, type and event parameters from
    // URLUtil.getURL.
    String captureDest = request.getContextPath()+
        URLUtil.getURL(baseURL,hashc);

    Hashtable hashp = new Hashtable();
    hashp.put("type",type);
    hashp.put("target",target);
      hashp.put(EVENT,"propagateMain");
    String propDest = request.getContextPath()+
        URLUtil.getURL("/console/database/dist/streams/propagate",hashp);
    Hashtable hasha = new Hashtable();
    hasha.put("type",type);
    hasha.put("target",target);
      hasha.put(EVENT,"applyMain");
    String applyDest = request.getContextPath()+
        URLUtil.getURL("/console/database/dist/streams/apply",hasha);
    Hashtable hashq = new Hashtable();
    hashq.put("type",type);
    hashq.put("target",target);
      hashq.put("otype", "schema");
      hashq.put("objectType", "QUEUE");
    String msgDest = request.getContextPath()+
        URLUtil.getURL("/console/database/dist/streams/queue", hashq);

    Hashtable hashs  = new Hashtable();
    hashs.put("type",type);
    hashs.put("target",target);
    hashs.put(EVENT,"configStrm");
    // previousPage and backURL carry the captureMain event so the setup, remove and TTS pages can
    // link back here.
    hashs.put("previousPage",CAPTURE_MAIN_EVENT);
    String setupDest =  request.getContextPath()+
        URLUtil.getURL("/console/database/dist/streams/setup", hashs);

    Hashtable hashr  = new Hashtable();
    hashr.put("type",type);
    hashr.put("target",target);
    hashr.put(EVENT,"removeStreams");
    hashr.put("backURL",CAPTURE_MAIN_EVENT);
      String remDest =  request.getContextPath()+
        URLUtil.getURL("/console/database/dist/streams/streams", hashr);
 
    Hashtable hasht  = new Hashtable();
    hasht.put("type",type);
    hasht.put("target",target);
    hasht.put(EVENT,"replicateTTS");
    hasht.put("previousPage",CAPTURE_MAIN_EVENT);
    String ttsDest =  request.getContextPath()+
        URLUtil.getURL("/console/database/dist/streams/tts", hasht);
    request.setAttribute("TTSLINK",ttsDest);

    request.setAttribute("CAPTUREDEST",captureDest);

    request.setAttribute("PROPAGATEDEST",propDest);

    request.setAttribute("APPLYDEST",applyDest);

    request.setAttribute("MSGDEST",msgDest);

    request.setAttribute("SETUPLINK", setupDest);
    request.setAttribute("REMOVELINK", remDest);

    // Appends backURL directly to the base controller's administration URL, so that URL must
    // already carry a query string for the "&" to be valid.
    request.setAttribute("AdministrationURL",
                         super.getAdministrationURL(pageInfo)+ "&backURL=" +
                         CAPTURE_MAIN_EVENT );
    request.setAttribute("PREVLINKID", "capture");

    String info = request.getParameter("infoMsg");

    String errorInfo = request.getParameter("errorInfo");
    String msg = "";

    // Start takes the capture name from the selected main-page row, not from a request parameter.
    // A capture that is already enabled is not started again and only gets the "already running"
    // message.
    if(START_CAPTURE_EVENT.equals(event))
    {
      String captureName = getCaptureName(pageInfo);
      CaptureAdminObject adminObject = this.getAdminObject(pageInfo, captureName);
      try
      {
        if(adminObject.isCaptureEnabled())
          info = "ALREADY_RUNNING".toLowerCase();
        else
        {
          adminObject.startCapture();
          info = "STARTED_CAPTURE".toLowerCase();
        }
      }
      catch(AdminObjectException ex)
      {
        Hashtable errors = new Hashtable();
        // The start failure is shown through the error attributes. info stays as read from the
        // request, usually null, so no success message follows.
        this.setErrorMessage(request, ex.getMessage(), "error",
                      rb.getString("ERROR"), errors,
                      rb.getString("ERROR"));
      }
    }
    else if (STOP_CAPTURE_EVENT.equals(event))
    {
      // Stop reads captureName from the request; the YES link built for STOP_CAPTURE_CONFIRM_EVENT
      // in setRequestAttributes supplies it.
      String captureName = request.getParameter("captureName");
      CaptureAdminObject adminObject = this.getAdminObject(pageInfo, captureName);
      try
      {
        adminObject.stopCapture();
        info = "STOPPED_CAPTURE".toLowerCase();
      }
      catch (AdminObjectException excnf)
      {
        // The failure text goes to errorInfo, which the FAIL block below handles.
        errorInfo = excnf.toString();
      }
    }

    // info comes either from the infoMsg parameter, for example "deleted_capture" set by
    // redirectToMainPage, or from the start and stop steps above. The capture name fills the {0}
    // placeholder of the bundle message.
    if(info != null && !info.equals(""))
    {
      String captureName = request.getParameter("captureName");
      if(captureName == null || captureName.equals(""))
        captureName = getCaptureName(pageInfo);

      MessageFormat msgFmt = new MessageFormat(rb.getString(info.toUpperCase()));
      Object [] args = {captureName};
      msg = msgFmt.format(args);

      request.setAttribute("SUCC", msg);
      // "already running" uses the display value "information" and every other success uses
      // "info", so the page can style the two differently.
      if(info.equalsIgnoreCase("ALREADY_RUNNING"))
        request.setAttribute("display","information");
      else
        request.setAttribute("display","info");
    }

    String errorMsg = "";
    if(errorInfo != null && !errorInfo.equals(""))
    {
      // errorInfo "conf" is the marker set by the failed-delete redirect, whose message waits in
      // the ERRORINFO session attribute. Any other non-empty value leaves FAIL as the empty string
      // while still setting display to error.
      if(errorInfo.equals("conf"))
        errorMsg = (String)request.getSession().getAttribute("ERRORINFO");
      request.setAttribute("FAIL", errorMsg);
      request.setAttribute("display", "error");
    }

    // With the main page rendered, getBean returns the per-user CaptureMainBean. refreshData
    // reloads its rows on every render, so start, stop and delete results show at once.
    CaptureMainBean mainBean = (CaptureMainBean)this.getBean(pageInfo);
    mainBean.refreshData();
    request.setAttribute(DEFAULT_BEAN,mainBean);
    String pageTitle = this.getWindowTitleText(pageInfo)+rb.getString("STRM_MSG");
    request.setAttribute("WINDOW_TITLE",pageTitle);
  }
  /**
   * Loads the details bean for the capture and sets its search type and the page links. The
   * capture comes from the captureName parameter, or else from the selected main-page row.
   */
  private void onViewDetails(PageInfo pageInfo) throws AdminObjectException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter(EVENT);
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    String captureName = request.getParameter("captureName");
    if(captureName == null || captureName.equals(""))
      captureName = getCaptureName(pageInfo);
    CaptureAdminObject captureAdminObject = this.getAdminObject(pageInfo,
        captureName);
    CaptureDetailsBean captureBean = captureAdminObject.getCaptureDetailsBean();
    captureBean.setLocale(NLSUtil.getClientLocale(request));
    // The search type defaults to RULE_TYPE. A plain view also clears the objects table, so
    // results from an earlier search do not carry over. viewType and GO take the type from the
    // request. A null type parameter leaves the bean's current type unchanged.
    String searchType = "RULE_TYPE";
    if(event.equals(VIEW_DETAILS_EVENT))
      captureBean.getObjectsDataSource().clearDataSource();
    else if(event.equals(VIEW_TYPE_EVENT))
    {
      searchType = request.getParameter(SEARCH_TYPE);
    }
    else if(event.equals(GO))
    {
      searchType = request.getParameter(SEARCH_TYPE);
      String searchStr = request.getParameter("searchString");
      request.setAttribute("searchStr", searchStr);
    }
    if(searchType != null)
    {
      captureBean.setSearchType(searchType);
      request.setAttribute(SEARCH_TYPE, searchType);
    }

    Hashtable hash = new Hashtable();

    hash.put("type",type);
    hash.put("target",target);
    hash.put("captureName",captureName);
    // goBinding points back to this controller with the capture name, so the page's search form
    // posts to the same capture.
    String gobindingurl = request.getContextPath()+
        URLUtil.getURL(baseURL,hash);

    Hashtable hash1 = new Hashtable();
    hash1.clear();
    hash1.put("type",type);
    hash1.put("target",target);
    hash1.put("stream_type","capture");
    hash1.put("ctxType",
      "databases");
    hash1.put("previousPage",CAPTURE_MAIN_EVENT);
    hash1.put("stream_name", captureName);
    hash1.put("event","viewRuleSet");
    // The positive and negative rule-set links use the same parameters and differ only in the
    // rule_type value appended after URL encoding.
    StringBuffer posURLBuff = new StringBuffer(
                                    URLUtil.getURL(baseURLRules, hash1));
    posURLBuff.append("&rule_type=").append(URLUtil.encode(
                                            "positive", "UTF-8"));

    String posURL = posURLBuff.toString();
    Hashtable hash2 = new Hashtable();
    hash2.clear();
    hash2.put("type",type);
    hash2.put("target",target);
    hash2.put("stream_type","capture");
    hash2.put("ctxType",
      "databases");
    hash2.put("previousPage",CAPTURE_MAIN_EVENT);
    hash2.put("stream_name", captureName);
    hash2.put("event","viewRuleSet");
    StringBuffer negURLBuff = new StringBuffer(
                                    URLUtil.getURL(baseURLRules, hash2));

    negURLBuff.append("&rule_type=").append(URLUtil.encode(
                                            "negative", "UTF-8"));
    String negURL = negURLBuff.toString();
    Hashtable hash3 = new Hashtable();

    hash3.put("type",type);
    hash3.put("target",target);
    hash3.put("captureName",captureName);
    hash3.put(EVENT,SHOW);
    hash3.put("source","firstscnHS");
    // Link that reopens the page with event "show" and source "firstscnHS".
    String firstSCNURL = request.getContextPath()+
        URLUtil.getURL(baseURL,hash3);



    request.setAttribute(DEFAULT_BEAN,captureBean);
    request.setAttribute("goBinding",gobindingurl);
    request.setAttribute("POSLINK",posURL);
    request.setAttribute("NEGLINK",negURL);
    request.setAttribute("firstSCNURL",firstSCNURL);
    String pageTitle = this.getWindowTitleText(pageInfo)+captureBean.getTitle();
    request.setAttribute("WINDOW_TITLE",pageTitle);
  }
  /**
   * This method will set the values of the attributes to be used in the JSPs
   */
  protected void setRequestAttributes(PageInfo pageInfo)
  {
    // The base class attributes are set first, so the attributes below can replace any with the
    // same name.
    super.setRequestAttributes(pageInfo);

    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter(EVENT);
    String pageName = pageInfo.getFileName();
    Class cls = captureMsgClass;
    if(cls == null)
    {
      cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
      captureMsgClass = cls;
     }
    ResourceBundle rb = NLSUtil.getBundle(cls.getName(), request);
    if(s_log.isDebugEnabled())
      s_log.debug("\n\nCaptureController : setRequestAttributes : pageName : "+pageName+" , event : "+event);
    try
    {
      // Pages other than the main page branch on the event. A null event, or any request for the
      // main page, goes straight to onMainEvent.
      if(event != null && !pageName.equals(CAPTURE_MAIN_PAGE))
      {
        if(event.equals(STOP_CAPTURE_CONFIRM_EVENT))
        {
          String target = request.getParameter("target");
          String type = request.getParameter("type");
          // The confirmation page takes the capture from the selected main-page row and carries it
          // in the YES link, because the follow-up stop or delete request reads captureName from
          // its parameters.
          String captureName = getCaptureName(pageInfo);

          Hashtable hashy  = new Hashtable();
          hashy.put("type",type);
          hashy.put("target",target);
          hashy.put(EVENT,STOP_CAPTURE_EVENT);
          hashy.put("captureName",captureName);

          String yesDest = request.getContextPath()+URLUtil.getURL(baseURL, hashy);
          Hashtable hashn = new Hashtable();
          hashn.put("type",type);
          hashn.put("target",target);
          hashn.put(EVENT,CAPTURE_MAIN_EVENT);
          String noDest = request.getContextPath()+URLUtil.getURL(baseURL, hashn);

          request.setAttribute("YES",yesDest);
          request.setAttribute("NO",noDest);
          request.setAttribute("MSGTYPE", "confirmation");
          // ERRORMSG holds the confirmation question shown on the shared warning page; MSGTYPE
          // marks it as a confirmation rather than an error.
          request.setAttribute("ERRORMSG",rb.getString("STOP_CAPTURE_WARN"));
          request.setAttribute("TITLE",this.getPageTitle(STOP_CAPTURE_CONFIRM_EVENT, request, captureName));
        }
        else if(event.equals(DELETE_CAPTURE_CONFIRM_EVENT))
        {
          String target = request.getParameter("target");
          String type = request.getParameter("type");
          String captureName = getCaptureName(pageInfo);
          Hashtable hashy  = new Hashtable();
          hashy.put("type",type);
          hashy.put("target",target);
          hashy.put(EVENT,DELETE_CAPTURE_EVENT);
          hashy.put("captureName",captureName);
          String yesDest = request.getContextPath()+URLUtil.getURL(baseURL, hashy);
          Hashtable hashn = new Hashtable();
          hashn.put("type",type);
          hashn.put("target",target);
          hashn.put(EVENT,CAPTURE_MAIN_EVENT);
          String noDest = request.getContextPath()+URLUtil.getURL(baseURL, hashn);
          request.setAttribute("YES",yesDest);
          request.setAttribute("NO",noDest);
          request.setAttribute("MSGTYPE", "confirmation");
          request.setAttribute("ERRORMSG",rb.getString("DELETE_CAPTURE_WARN"));
          request.setAttribute("TITLE",this.getPageTitle(DELETE_CAPTURE_CONFIRM_EVENT, request, captureName));
        }
        else if(event.equals(DELETE_CAPTURE_EVENT))
        {
          // Deletes through the main bean, then redirects to the main page with a
          // "deleted_capture" info code, which onMainEvent turns into the DELETED_CAPTURE message.
          CaptureMainBean mainBean = (CaptureMainBean)this.getBean(pageInfo);
          String target = request.getParameter("target");
          String type = request.getParameter("type");
          String captureName = request.getParameter("captureName");

          try
          {
            mainBean.deleteCapture(request.getParameter("captureName"));
            redirectToMainPage(pageInfo, captureName, "DELETED_CAPTURE".toLowerCase(), null);
          }
          catch (AdminObjectException excnf)
          {
            // On failure the text is kept in the session, because a redirect drops request
            // attributes. errorInfo=conf tells onMainEvent to read it from there.
            String errorInfo = excnf.toString();
            request.getSession().setAttribute("ERRORINFO", errorInfo);

            String mainPageURL = request.getContextPath()+"/console/database/dist/streams/capture?event=captureMain&errorInfo=conf&target="+target+"&type="+type;

            try
            {
              pageInfo.getServletResponse().sendRedirect(pageInfo.getServletResponse().encodeRedirectURL(mainPageURL));
            }
            catch (Exception exio)
            {
              if(s_log.isDebugEnabled())
                s_log.debug("Exception in setRequestAttributes() -> ", exio);
            }

          }
        }
        else if(event.equals(VIEW_DETAILS_EVENT) || event.equals(GO) || event.equals(VIEW_TYPE_EVENT))
        {
          // These events all render the details page with the capture details bean.
          this.onViewDetails(pageInfo);
        }
        else if(event.equals(gotoevt))
        {
          // A goto event is routed by its source table. Sources other than the two listed set no
          // page-specific attributes.
          String source = request.getParameter("source");
          if(source != null)
          {
            if(source.equals(DATASOURCE))
              onViewDetails(pageInfo);
            else if(source.equals("captureUIDataSource"))
              onMainEvent(pageInfo);
          }
        }
        else if(event.equals(VIEW_STATS_EVENT) || event.equals(REFRESH_STATS_EVENT))
        {
          if(s_log.isDebugEnabled())
            s_log.debug("CaptureController setRequestAttributes() -> : VIEW_STATS_EVENT -> IN ");
          String captureName = request.getParameter("captureName");
          if(captureName == null || captureName.equals(""))
            captureName = getCaptureName(pageInfo);
          CaptureAdminObject captureAdminObject = this.getAdminObject(pageInfo, captureName);
          String target = request.getParameter("target");
          String type = request.getParameter("type");
          CaptureStatsBean statsBean = captureAdminObject.getCaptureStatsBean();
          statsBean.setLocale(NLSUtil.getClientLocale(request));
          // Statistics are shown only for an enabled capture. Otherwise the user is redirected to
          // the info page with infoCode statsInfo, which the INFO_EVENT branch below turns into
          // the STATS_INFO message.
          if(captureAdminObject.isCaptureEnabled())
          {
            request.setAttribute(DEFAULT_BEAN,statsBean);
            request.setAttribute("captureName",captureName);

            Hashtable hashr   = new Hashtable();
            hashr.put("type",type);
            hashr.put("target",target);
            hashr.put(EVENT,VIEW_STATS_EVENT);
            // The refresh link takes the capture name from the stats bean rather than from the
            // request, so it stays tied to the bean being shown.
            hashr.put("captureName",statsBean.getCaptureName());
            String refreshURL = request.getContextPath()+URLUtil.getURL(baseURL, hashr);
            request.setAttribute(REFRESHDEST,refreshURL);


          }
          else
          {
            // capture is not running: redirect to the information page
            String infoCode = "statsInfo";
            Hashtable hashn = new Hashtable();
            hashn.put("type",type);
            hashn.put("infoCode",infoCode);
            hashn.put("target",target);
            hashn.put(EVENT,INFO_EVENT);
            hashn.put("captureName",statsBean.getCaptureName());
            String newURL = request.getContextPath()+URLUtil.getURL(baseURL, hashn);
            (pageInfo.getServletResponse()).sendRedirect(newURL);

          }
          // The window title is set in both cases, including right after a redirect has been sent.
          String pageTitle = this.getWindowTitleText(pageInfo)+statsBean.getTitle();
          request.setAttribute("WINDOW_TITLE",pageTitle);
        }
        else if(event.equals(gotoevt))
        {
          if(pageName.equals(VIEW_DETAILS_PAGE))
          {
            request.getParameter("captureName");
            CaptureAdminObject adminObject =
                (CaptureAdminObject)getBean(pageInfo);
            CaptureDetailsBean captureBean = adminObject.getCaptureDetailsBean();
            captureBean.setLocale(NLSUtil.getClientLocale(request));

            request.setAttribute(DEFAULT_BEAN,
                                 adminObject.getCaptureDetailsBean());
          }
          if(pageName.equals(CAPTURE_MAIN_PAGE))
          {
            onMainEvent(pageInfo);
          }
        }
      }
      else
      {
        onMainEvent(pageInfo);
      }
      // This check runs after the event branch and depends only on the page name, so the error
      // page gets its details whatever event led to it. getErrorDetails returns the error time at
      // index 0 and the error text at index 1.
      if (pageName.equals(CAPTURE_ERROR_PAGE))
      {
        try
        {
          CaptureMainBean mainBean = (CaptureMainBean)this.getBean(pageInfo);

          String target = request.getParameter("target");
          String type = request.getParameter("type");
          String captureName = request.getParameter("captureName");

          Hashtable hash = new Hashtable();
          hash.put("type",type);
          hash.put("target",target);
          hash.put(EVENT,CAPTURE_MAIN_EVENT);

          String okDest = request.getContextPath()+URLUtil.getURL(baseURL, hash);

          String title = this.getPageTitle(CAPTURE_ERROR_EVENT, request, captureName);
          String [] errorDetails = mainBean.getErrorDetails(captureName);
          String errorTime = errorDetails[0];
          String errorDet = errorDetails[1];

          request.setAttribute("title",title);
          request.setAttribute("okDest",okDest);
          request.setAttribute("errorTime",errorTime);
          request.setAttribute("errorDetails",errorDet);
          request.setAttribute("pageTitle",this.getWindowTitleText(pageInfo)+title);
        }
        catch(AdminObjectException ex)
        {
          Hashtable errors = new Hashtable();
          this.setErrorMessage(request, ex.getMessage(), "error",
                      rb.getString("ERROR"), errors);
        }
      }
      else if (INFO_EVENT.equals(event))
      {
        // Builds the info page. infoCode selects the message and the title; an unknown code leaves
        // both empty and keeps only the OK link to the main page.
        String target = request.getParameter("target");
        String type = request.getParameter("type");
        String captureName = request.getParameter("captureName");
        String infoMsg = "";
        String okDest = "";
        String title = "";

        String infoCode = request.getParameter("infoCode");

        Hashtable hash = new Hashtable();
        hash.put("type",type);
        hash.put("target",target);
        hash.put(EVENT,CAPTURE_MAIN_EVENT);

        okDest = request.getContextPath()+URLUtil.getURL(baseURL, hash);

        if (infoCode.equals("statsInfo"))
        {
          CaptureAdminObject adminBean = getAdminObject(pageInfo, captureName);
          CaptureStatsBean statsBean = adminBean.getCaptureStatsBean();
          statsBean.setLocale(NLSUtil.getClientLocale(request));
          title = statsBean.getTitle();
          String msgID = "STATS_INFO";
          infoMsg = rb.getString(msgID);
        }
        else if (infoCode.equals("alreadyStarted"))
        {
          String msgID = "ALREADY_RUNNING";
          infoMsg = rb.getString(msgID);
          title = this.getPageTitle(START_CAPTURE_CONFIRM_EVENT, request, captureName);
        }
        else if (infoCode.equals("alreadyStopped"))
        {
          String msgID = "ALREADY_NOT_RUNNING";
          infoMsg = rb.getString(msgID);
          title = this.getPageTitle(STOP_CAPTURE_CONFIRM_EVENT, request, captureName);
        }
        request.setAttribute("TITLE",title);
        request.setAttribute("OK",okDest);
        request.setAttribute("INFOMSG",infoMsg);

      }
      // For the edit page these attributes are set here, and onEditParamsEvent then sets the same
      // keys again and handles the submitted form.
      if(pageName.equals(EDIT_CAPTURE_PARAMS_PAGE))
      {
        request.setAttribute("paramsList",getCaptureParamsListBean(pageInfo));
        request.setAttribute("pageTitle",getCaptureParamsListBean(pageInfo).getTitle());
        request.setAttribute("WINDOW_TITLE",this.getWindowTitleText(pageInfo)+getCaptureParamsListBean(pageInfo).getTitle());
        this.onEditParamsEvent(pageInfo);
      }
    }
    catch(Exception ex)
    {
      // Any failure in the steps above, including redirect IO errors, is shown through the error
      // attributes instead of propagating.
      if(s_log.isDebugEnabled())
        s_log.debug("CaptureController -> setRequestAttributes : EXCEPTION  ", ex);
      Hashtable errors = new Hashtable();
      this.setErrorMessage(request, ex.toString(), "error",
                    rb.getString("ERROR"), errors,
                    rb.getString("ERROR"));
    }
  }
  /**
   * Redirects to the main page with an optional info or error code. captureName is added only
   * along with a non-empty message. IOException from sendRedirect is wrapped in
   * AdminObjectException, so callers need only catch that type.
   */
  private void redirectToMainPage(PageInfo pageInfo, String captureName,
                            String infoMsg, String errMsg) throws AdminObjectException
  {
    try
    {
      HttpServletRequest request = pageInfo.getServletRequest();

      String target = request.getParameter("target");
      String type = request.getParameter("type");

      Hashtable hash = new Hashtable();
      hash.put("type",type);
      hash.put("target",target);

      hash.put(EVENT,CAPTURE_MAIN_EVENT);

      if(infoMsg != null && !infoMsg.equals(""))
      {
        hash.put("captureName",captureName);
        hash.put("infoMsg", infoMsg);
      }
      if(errMsg != null && !errMsg.equals(""))
      {
        hash.put("captureName",captureName);
        hash.put("errMsg", errMsg);
      }

      String newURL = request.getContextPath()+URLUtil.getURL(baseURL, hash);
      if(s_log.isDebugEnabled())
        s_log.debug("CaptureController.redirectToMainPage() -> newURL :"+newURL);
      (pageInfo.getServletResponse()).sendRedirect(newURL);
    }
    catch(IOException ex)
    {
      throw new AdminObjectException(ex.toString());
    }
  }
  /**
   * Adds an error for paramName when paramValue is not an acceptable number. The message key sets
   * the rule. MAXIMUM_SCN, MESSAGE_LIMIT and TIME_LIMIT accept "INFINITE" in any case or a long
   * above 0. STARTUP_SECONDS accepts "INFINITE" or a long of 0 or more. TRACE_LEVEL accepts a long
   * of 0 or more. Everything else needs a long above 0. For example, "0" passes for
   * STARTUP_SECONDS but fails for TIME_LIMIT.
   */
  private void posIntegerCheck(String paramName, String paramValue, Hashtable errors, HttpServletRequest request)
  {
    boolean isInt = false;
    String key = "ENTER_POS_INT";
    if(paramName.equals("MAXIMUM_SCN") || paramName.equals("MESSAGE_LIMIT") ||
       paramName.equals("TIME_LIMIT"))
      key = "POSINT_OR_INFINITE";
    if(paramName.equals("STARTUP_SECONDS"))
      key = "POSINT_OR_0_INFINITE";
    if((key.equalsIgnoreCase("POSINT_OR_INFINITE") ||
        key.equalsIgnoreCase("POSINT_OR_0_INFINITE")) &&
           paramValue.equalsIgnoreCase("INFINITE"))
    {
      isInt = true;
    }
    else
    {
      try
      {
        long i = Long.parseLong(paramValue);
        if(key.equalsIgnoreCase("POSINT_OR_0_INFINITE") ||
           paramName.equals("TRACE_LEVEL"))
          {  if(i >= 0)
            isInt = true;
          }
        else
        {
          if(i > 0)
            isInt = true;
         }
      }
      catch(NumberFormatException ex)
      {
        // Non-numeric input such as "abc" or "1.5", and values outside the long range, land here
        // and fail the check.
        isInt = false;
      }
    }
    if(!isInt)
    {
      Class cls = captureMsgClass;
      if(cls == null)
      {
        cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
        captureMsgClass = cls;
       }
      ResourceBundle rbc = NLSUtil.getBundle(cls.getName(), request);
      MessageFormat msgFmt =
        new MessageFormat(rbc.getString(key));
      Object[] args = { paramName };
      String msg = msgFmt.format(args);
      // Errors are keyed by parameter name, so each parameter shows at most one message, with {0}
      // replaced by the name.
      errors.put(paramName, msg);

    }
  }

  /**
   * Method to force the default page.
   */
  protected String getDefaultPage()
  {
    return VIEW_DETAILS_PAGE;
  }

  /**
   * Method to add the navigator path
   */
  public  Link[] getNavigatorPath(PageInfo pageInfo)
  {
    // Builds the breadcrumb: database target links, the Streams link, then a Capture link for
    // every page except the main page. The warning page gets no breadcrumb at all.
    if(s_log.isDebugEnabled())
      s_log.debug("CaptureController : getNavigatorPath : IN");

    String pageName = pageInfo.getFileName();
    if(pageName.equals(WARNING_PAGE))
      return null;
    if(s_log.isDebugEnabled())
      s_log.debug("CaptureController : getNavigatorPath : pageName : "+pageName);

    Vector links = new Vector();

    DBObjectLinkFactory.addTargetLinks(pageInfo, links, 4);
    addStreamLink(pageInfo, links);
    addCaptureLink(pageInfo, links);
    Link[] path = new Link[links.size()];
    links.copyInto(path);

    if(s_log.isDebugEnabled())
      s_log.debug("CaptureController : getNavigatorPath : OUT "+path);
    return path;
  }

  /**
   * Adds the streams nav link pointing to the capture main page.
   */
  protected void addStreamLink(PageInfo pageInfo, Vector links)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = pageInfo.getFileName();
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    // This URL has no context path prefix, and target and type are appended as given, without
    // encoding.
    String newURL = "/console/database/dist/streams/capture?event=captureMain&target="+target+"&type="+type;
    DBObjectLinkFactory.addLink(pageInfo.getServletRequest(), links,
		                  "Streams",
		                  newURL,
		                  null,
		                  null,
		                  this.getDefaultStreamsHeader(pageInfo));
  }
  /**
   * The Capture crumb has an empty destination and its text depends on the event. A missing event
   * is treated as captureMain, and on that event the crumb is left out. If its text is not set for
   * an event, the crumb keeps only its name.
   */
  private void addCaptureLink(PageInfo pageInfo, Vector links)
  {
    Link link = new Link();
    link.setName("Capture");
    link.setDestination("");

    String pageName = pageInfo.getFileName();
    HttpServletRequest request = pageInfo.getServletRequest();

    String event = request.getParameter(EVENT);
    if(event == null)
      event = CAPTURE_MAIN_EVENT;

    try
    {
      // Modify the text according the page being viewed
      if (event.equals(VIEW_DETAILS_EVENT) || event.equals(GO) || event.equals(VIEW_TYPE_EVENT))
      {
        String captureName = request.getParameter("captureName");
        if(captureName == null || captureName.equals(""))
          captureName = getCaptureName(pageInfo);
        CaptureAdminObject adminObject = getAdminObject(pageInfo, captureName);

        CaptureDetailsBean captureBean = adminObject.getCaptureDetailsBean();
        captureBean.setLocale(NLSUtil.getClientLocale(request));

        link.setText(captureBean.getTitle());
      }
      else if (event.equals(gotoevt))
      {
        String source = request.getParameter("source");
        if (source != null && source.equals(DATASOURCE))
        {
          String captureName = request.getParameter("captureName");

          CaptureAdminObject adminObject = this.getAdminObject(pageInfo, captureName);
          CaptureDetailsBean captureBean = adminObject.getCaptureDetailsBean();
          captureBean.setLocale(NLSUtil.getClientLocale(request));

          link.setText(captureBean.getTitle());
        }
      }
      else if (event.equals(VIEW_STATS_EVENT) || event.equals(REFRESH_STATS_EVENT))
      {
        String captureName = request.getParameter("captureName");
        if(captureName == null || captureName.equals(""))
          captureName = getCaptureName(pageInfo);
        CaptureAdminObject adminObject = this.getAdminObject(pageInfo, captureName);
        CaptureStatsBean statsBean = adminObject.getCaptureStatsBean();
        statsBean.setLocale(NLSUtil.getClientLocale(request));

        link.setText(statsBean.getTitle());
      }
      else if (event.equals("captureError"))
      {
        String captureName = request.getParameter("captureName");
        link.setText(this.getPageTitle(event, request, captureName));
      }
      else if (event.equals(START_CAPTURE_CONFIRM_EVENT) || event.equals(STOP_CAPTURE_CONFIRM_EVENT)
               || event.equals(DELETE_CAPTURE_CONFIRM_EVENT))
      {
        String captureName = getCaptureName(pageInfo);
        link.setText(this.getPageTitle(event, request, captureName));
      }
      else if (event.equals(INFO_EVENT))
      {
        // For the info page the bean is taken from getBean. With infoCode statsInfo that must be
        // an admin object, because only its stats bean supplies the title.
        CaptureAdminObject adminObject = (CaptureAdminObject)this.getBean(pageInfo);
        String infoCode = request.getParameter("infoCode");
        String captureName = request.getParameter("captureName");
        if (infoCode.equals("statsInfo"))
        {
          CaptureStatsBean statsBean = adminObject.getCaptureStatsBean();
          statsBean.setLocale(NLSUtil.getClientLocale(request));
          link.setText(statsBean.getTitle());
        }
        else if (infoCode.equals("alreadyStarted"))
          link.setText(this.getPageTitle(START_CAPTURE_CONFIRM_EVENT, request, captureName));
        else if (infoCode.equals("alreadyStopped"))
          link.setText(this.getPageTitle(STOP_CAPTURE_CONFIRM_EVENT, request, captureName));
      }
    }
    catch(AdminObjectException ex)
    {
      // A failure only records error attributes; the crumb is still added below, possibly without
      // text.
      Hashtable errors = new Hashtable();
      Class cls = captureMsgClass;
      if(cls == null)
      {
        cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
        captureMsgClass = cls;
       }
      ResourceBundle rb = NLSUtil.getBundle(cls.getName(), request);
      this.setErrorMessage(request, ex.getMessage(), "error",
                    rb.getString("ERROR"), errors,
                    rb.getString("ERROR"));
    }

    // No capture link on the capture main page
    if (!event.equals(CAPTURE_MAIN_EVENT))
      links.addElement( link );
  }

  /**
   * Returns the capture main bean or the capture admin object for the current page
   */
  public Object getBean(PageInfo pageInfo)
  {
    // Chooses between the per-user main bean and the per-capture admin object. A non-empty
    // pageName parameter overrides the rendered file name. The main bean is returned for the main
    // page, when no capture name can be found, and for delete, sort and captureError. For example,
    // sort with pageName set to the details page still gets the main bean. On failure it returns
    // null with error attributes set.
    String pageName = pageInfo.getFileName();
    CaptureAdminObject adminObject = null;
    HttpServletRequest request = pageInfo.getServletRequest();
    String pgNm = request.getParameter("pageName");
    String event = request.getParameter(EVENT);

    try
    {
      String captureName = request.getParameter("captureName");
      // The selected-row fallback is skipped for a null event and for captureMain, so those
      // requests reach the main-bean branch unless a captureName parameter is present.
      if((captureName == null || captureName.equals("")) && event != null && !event.equals(CAPTURE_MAIN_EVENT))
        captureName = getCaptureName(pageInfo);
      if(event == null)
     {
      event = CAPTURE_MAIN_EVENT;
     }

      pageName = (pgNm != null && !pgNm.equals("") )?pgNm:pageName;
      if(pageName.equals(CAPTURE_MAIN_PAGE) || captureName == null || event.equals(DELETE_CAPTURE_EVENT) || event.equals(SORT_EVENT) || event.equals(CAPTURE_ERROR_EVENT))
      {
        // One main bean is cached per EM user name. It is created only on a cache miss, but its
        // locale, database name, type and connection are reset on every call from the current
        // request.
        CaptureMainBean mainBean = (CaptureMainBean)this.getCachedObject(pageInfo, "CaptureMainBean_"+
	  this.getEMConnection(pageInfo).getUsername());
        if(mainBean == null)
        {
          mainBean = new CaptureMainBean(request.getContextPath());
          this.setCachedObject(pageInfo,
                               "CaptureMainBean_"+
                               this.getEMConnection(pageInfo).getUsername(),
                               mainBean);
        }
        mainBean.setLocale(NLSUtil.getClientLocale(request));
        mainBean.setDbName(pageInfo.getServletRequest().getParameter("target"));
        mainBean.setDbType(pageInfo.getServletRequest().getParameter("type"));
        mainBean.setEMConnection(this.getEMConnection(pageInfo));
        return mainBean;
      }
      else
      adminObject = this.getAdminObject(pageInfo, captureName);
    }
    catch(AdminObjectException ex)
    {
      Hashtable errors = new Hashtable();
      Class cls = captureMsgClass;
      if(cls == null)
      {
        cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
        captureMsgClass = cls;
       }
      ResourceBundle rb = NLSUtil.getBundle(cls.getName(), request);
      this.setErrorMessage(request, ex.getMessage(), "error",
                    rb.getString("ERROR"), errors,
                    rb.getString("ERROR"));
    }
    catch (Exception ex)
    {
     if(s_log.isDebugEnabled())
       s_log.debug("CaptureController : "+ex.toString());
      Hashtable errors = new Hashtable();
      Class cls = captureMsgClass;
      if(cls == null)
      {
        cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
        captureMsgClass = cls;
       }
      ResourceBundle rb = NLSUtil.getBundle(cls.getName(), request);
      this.setErrorMessage(request, ex.getMessage(), "error",
                    rb.getString("ERROR"), errors,
                    rb.getString("ERROR"));
    }
    return adminObject;
  }
  /**
   * The six-argument overload puts the message into the errors table under the given name, with
   * the heading under titleText, and replaces the request's messageType and errors attributes. A
   * later call in the same request therefore replaces an earlier table.
   */
  public void setErrorMessage(HttpServletRequest request, String message, String type, String title, Hashtable errors, String name)
  {
    errors.put("titleText", title);
    errors.put(name, message);
    request.setAttribute("messageType",type);
    request.setAttribute("errors",errors);
  }
/** This method will return a admin object. If an admin object has been cached, then it will be returned. Otherwise a new admin object will be
  *returned.
  * @param pageInfo PageInfo object to find the EM connection
  * @param captureName  string containing the capture name
  * @return  AdminObject for the capture process.
  */
  public CaptureAdminObject getAdminObject(PageInfo pageInfo, String captureName) throws AdminObjectException
  {
        // The cache key joins user name and capture name, so each user gets one admin object per
        // capture. A null capture name is joined as the text "null".
        CaptureAdminObject adminObject = (CaptureAdminObject)this.getCachedObject(pageInfo, "CaptureAdminObject_"+this.getEMConnection(pageInfo).getUsername()+"_"+captureName);

        if(adminObject == null)
        {
          AdminObjectContext ctx = new AdminObjectContext();
          ctx.setContextAttribute("captureName", captureName);

          // A new admin object is created through AdminObjectFactory from the CaptureAdminObject
          // class name, with a context holding only the capture name.
          adminObject = (CaptureAdminObject)AdminObjectFactory.getObjectForCreate((captureAdminObjectClass == null
              ? (captureAdminObjectClass = classForName(
                  "oracle.sysman.emo.dist.streams.capture.CaptureAdminObject")) : captureAdminObjectClass).getName(), ctx);

          this.setCachedObject(pageInfo, "CaptureAdminObject_"+this.getEMConnection(pageInfo).getUsername()+"_"+captureName, adminObject);
        }
        // The connection and locale are set on every call, cached or new, so the object always
        // runs with the current request's connection and language.
        adminObject.setEMConnection(this.getEMConnection(pageInfo));
        adminObject.setLocale(NLSUtil.getClientLocale(pageInfo.getServletRequest()));
        return adminObject;
  }

	/**
 	* Process the onRefreshStatistics. This is the controller method that
 	* should be called in case of onRefreshStatistics event on any page.
 	*
 	*/
        protected String onRefreshStatistics(PageInfo pageInfo)
        {
          // The refresh choice attributes are set first, so they are present even when the refresh
          // below fails.
          setupRefreshChoices(pageInfo);
                // pick the current page to be set for redirect
          String currentPage = null;
          HttpServletRequest request = pageInfo.getServletRequest();
          try
          {

            String pageName = request.getParameter("pageName");
            String captureName = request.getParameter("captureName");
            CaptureAdminObject adminObject = getAdminObject(pageInfo, captureName);

            // The stats bean is refreshed only when a pageName is given. Without it the method
            // returns null, but the admin object is still looked up.
            if(pageName != null && !pageName.trim().equals(""))
            {
              currentPage = pageName;
              adminObject.refreshStatsBean();
            }

            if (s_log.isDebugEnabled())
            {
                    s_log.debug(" #### ApplyController:onRefreshStatistics() : currentPage: "+ currentPage);
            }
          }
          catch(Exception ex)
          {
            Hashtable errors = new Hashtable();
            Class cls = captureMsgClass;
            if(cls == null)
            {
              cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
              captureMsgClass = cls;
            }
            ResourceBundle rb = NLSUtil.getBundle(cls.getName(), request);
            this.setErrorMessage(request, ex.toString(), "error", rb.getString("ERROR"), errors, rb.getString("ERROR"));
            if(s_log.isDebugEnabled())
            {
              s_log.debug("Exception in onRefreshStatistics() -> ", ex);
            }
          }
          return currentPage;
        }

    protected void setupRefreshChoices(PageInfo pageInfo)
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      // With no refreshHome parameter the page starts in manual mode with automatic refresh off.
      // Any value other than RT_MAN, for example RT_60, turns automatic refresh on.
      String choice = request.getParameter("refreshHome");
      if(choice == null)
      {
        request.setAttribute("refreshHomeSelected", REAL_TIME_MANUAL);
        request.setAttribute("autoHomeRefresh", "false");
      }
      else
      {
        request.setAttribute("refreshHomeSelected", choice);
        request.setAttribute("autoHomeRefresh",
                             ((REAL_TIME_MANUAL.equals(choice))?"false":"true"));
      }

      // Rebuilds a refreshStatistics URL from the current parameters. Missing parameters are
      // appended as the text "null", because StringBuffer.append writes null that way.
      StringBuffer autoRefreshUrl = new StringBuffer();
      autoRefreshUrl.append(request.getContextPath())
                            .append("/console/database/dist/streams/capture?event=refreshStatistics")
                            .append(super.getTargetInfoForLink(pageInfo))
                            .append("&captureName=")
                            .append(request.getParameter("captureName"))
                            .append("&pageName=")
                            .append(request.getParameter("pageName"))
                            .append("&refreshHome=")
                            .append(request.getParameter("refreshHome"));

        request.setAttribute("autoRefreshUrl", autoRefreshUrl.toString());
    }

    /**
     * Maps the rendered page to its help topic. The warning page is shared, so the event decides
     * between the stop and delete topics, and any other event gets no topic.
     */
    public String getHelpTopic(PageInfo pageInfo)
  {
    String pageName = pageInfo.getFileName();
    String topic = null;
    if (pageName.equals(VIEW_DETAILS_PAGE))
      topic = "strms_cs_capture_details";
    else if (pageName.equals(EDIT_CAPTURE_PARAMS_PAGE))
      topic = "strms_cs_capture_edit";
    else if (pageName.equals(VIEW_STATS_PAGE))
      topic = "strms_cs_capture_statistics";
    else if (pageName.equals(WARNING_PAGE))
    {
      HttpServletRequest req = pageInfo.getServletRequest();
      String event = req.getParameter(EVENT);
      if (event.equals(STOP_CAPTURE_CONFIRM_EVENT))
        topic = "strms_cs_capture_stop_confirm";
      else if (event.equals(DELETE_CAPTURE_CONFIRM_EVENT))
        topic = "strms_cs_capture_delete_confirm";
      else
        return null;
    } else if (pageName.equals(CAPTURE_MAIN_PAGE))
      topic = "strms_cs_capture_page";
    else
      topic = null;

    return topic;
  }

  /**
   * Returns the parameter list cached for this user and capture, creating and filling it on a
   * cache miss. The capture name falls back to the selected main-page row. Any exception is only
   * logged at debug level, and the caller gets null. If populateList throws, the new bean is
   * returned but not cached.
   */
  public CaptureParamsList getCaptureParamsListBean(PageInfo pageInfo)
  {

    HttpServletRequest request = pageInfo.getServletRequest();
    String captureName = request.getParameter("captureName");
    CaptureParamsList mainBean = null;
    try
    {
      if(captureName == null || captureName.equals(""))
        captureName = getCaptureName(pageInfo);
      mainBean = (CaptureParamsList)this.getCachedObject(pageInfo, "CaptureParamsList_"+
                                                        this.getEMConnection(pageInfo).getUsername()+"_"+captureName);
      if(mainBean == null)
      {
        mainBean = new CaptureParamsList(this.getEMConnection(pageInfo), captureName, NLSUtil.getClientLocale(request));
        // The list is filled before it is cached, so later cache hits never need to load it again.
        mainBean.populateList();
        this.setCachedObject(pageInfo,
                           "CaptureParamsList_"+
                           this.getEMConnection(pageInfo).getUsername()+"_"+captureName,
                           mainBean);

      }
      mainBean.setLocale(NLSUtil.getClientLocale(request));
    }
    catch(Exception ex)
    {
      if(s_log.isDebugEnabled())
        s_log.debug("Exception creating CaptureParamsList :: getCaptureParamsListBean method " + ex.toString());
    }
    return mainBean;
  }
  public Object getUIXDataSource(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
   // Only the edit-parameters page has a UIX data source here; uixDSName tells the page which
   // attribute holds it.
   if(pageName.equals(EDIT_CAPTURE_PARAMS_PAGE))
   {
     request.setAttribute("uixDSName", "paramsList");
     return getCaptureParamsListBean(pageInfo);
   }
   else
     return null;
  }
 /**
  * On the edit-parameters page, copies the submitted values into the cached parameter list and
  * then runs the apply, restore or revert action. It returns the errors table, or null after a
  * successful apply. Other pages go to the base controller.
  */
 public Hashtable onSubmitForm(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = request.getParameter("pageName");
    if(pageName == null)
      pageName = pageInfo.getFileName();
   String event = request.getParameter(EVENT);
    Hashtable errors = new Hashtable();
    boolean hasError = false;

    Class cls = streamsMsgClass;
    if(cls == null)
    {
      cls = classForName("oracle.sysman.db.rsc.streams.StreamsMsg");
      streamsMsgClass = cls;
     }
    ResourceBundle rbs = NLSUtil.getBundle(cls.getName(), request);

    cls = dbObjectMsgClass;
    if(cls == null)
    {
      cls = classForName("oracle.sysman.db.rsc.DBObjectMsg");
      dbObjectMsgClass = cls;
    }
    ResourceBundle rbd = NLSUtil.getBundle(cls.getName(), request);

    cls = captureMsgClass;
    if(cls == null)
    {
      cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
      captureMsgClass = cls;
     }
    ResourceBundle rbc = NLSUtil.getBundle(cls.getName(), request);

    if(pageName.equals(EDIT_CAPTURE_PARAMS_PAGE))
    {
      CaptureParamsList paramList = getCaptureParamsListBean(pageInfo);
      String lengthStr = "paramsList.length";
      String lengthValue = request.getParameter(lengthStr);
      // Only the rows shown on the page are read back. Their count comes from paramsList.length,
      // 25 by default, and the 1-based getStartIndex gives the offset. For example, start index
      // 26, length 25 and 40 rows read fields 0 to 14 into rows 25 to 39.
      int numRows = 25;
      if(lengthValue != null)
        numRows = Integer.parseInt(lengthValue);
      int startIndex = paramList.getStartIndex()-1;
      int rowCount = paramList.getRowCount();
      for(int i = 0; i < numRows && (i+startIndex) < rowCount; i++)
      {
        String paramValue = request.getParameter("paramsList:paramValueIndex:"+i);
        int rowIndex = (i+startIndex);
        // An empty field is ignored, so that row keeps the value already in the bean. The value
        // goes into column 1, next to the parameter name in column 0.
        if(rowIndex < rowCount && paramValue != null && !paramValue.equals(""))
        {
          paramList.setData(rowIndex, 1, paramValue);
        }
      }
      String startSCN = request.getParameter("startSCN");
      String firstSCN = request.getParameter("firstSCN");
      if(startSCN != null)
            {
              paramList.setStartSCN(startSCN);
            }
            if(firstSCN != null)
            {
              paramList.setFirstSCN(firstSCN);
            }

      // The update runs only if validation found no errors. The list is then reloaded so it shows
      // what the database now holds.
      if(event.equals("apply_params"))
      {
        errors = validateCaptureParams(pageInfo);
        int affectedParams = 0;
        if(errors.size() <= 0)
        {
          affectedParams = paramList.updateParamsList(errors);
                  try
                        {
                          paramList.populateList();
                        }
                        catch(Exception ex)
                        {
                          errors.put(rbs.getString("ERROR"), ex.toString());
                        }

        }
        if(errors.size() <= 0)
        {
          String key = "EDITED_CAPTURE";
          // affectedParams of 0 means nothing differed, so the message says no changes were made
          // instead of reporting an edit.
          if(affectedParams == 0)
            key = "NO_CHANGES_MADE";
          MessageFormat msgFmt = new MessageFormat(rbc.getString(key));
          Object[] args = { paramList.getCaptureName() };
          String msg = msgFmt.format(args);
          Hashtable info = new Hashtable();
          info.put("titleText", rbd.getString("INFORMATION"));
          info.put("mainText", msg);
          request.setAttribute("info",info);
          // Returning null instead of the empty table tells onEditParamsEvent there is nothing to
          // show as an error.
          return null;
        }
      }
      else if(event.equals(RESTORE_DEFAULTS_EVENT))
      {
        // Restoring defaults also reloads the list and reports success only if neither step put an
        // error in the table.
        paramList.restoreDefaultParams(errors);
                  try
                        {
                          paramList.populateList();
                        }
                        catch(Exception ex)
                        {
                          errors.put(rbs.getString("ERROR"), ex.toString());
                        }

        if(errors.size() <= 0)
        {
          MessageFormat msgFmt = new MessageFormat(rbc.getString("RESTORED_DEFAULTS"));
          Object[] args = { paramList.getCaptureName() };
          String msg = msgFmt.format(args);
          Hashtable info = new Hashtable();
          info.put("titleText", rbd.getString("INFORMATION"));
          info.put("mainText", msg);
          request.setAttribute("info",info);
        }
      }
      else if(event.equals(REVERT))
      {
        // Revert only resets the bean in memory; no update is sent.
        paramList.revertToOriginal();
      }
      return errors;
    }
    else
      return super.onSubmitForm(pageInfo);
  }
  /**
   * Checks every row of the parameter list, not only the page shown, because onSubmitForm has
   * already merged the submitted values into the bean. It returns errors keyed by parameter name,
   * or by the ERROR label for unexpected failures.
   */
  private Hashtable validateCaptureParams(PageInfo pageInfo)
  {
    Hashtable errors = new Hashtable();
    CaptureParamsList paramList = null;
    HttpServletRequest request = pageInfo.getServletRequest();
    Class cls = streamsMsgClass;
    if(cls == null)
    {
      cls = classForName("oracle.sysman.db.rsc.streams.StreamsMsg");
      streamsMsgClass = cls;
     }
    ResourceBundle rbs = NLSUtil.getBundle(cls.getName(), request);

    cls = captureMsgClass;
    if(cls == null)
    {
      cls = classForName("oracle.sysman.db.rsc.streams.CaptureMsg");
      captureMsgClass = cls;
     }
    ResourceBundle rbc = NLSUtil.getBundle(cls.getName(), request);

    paramList = getCaptureParamsListBean(pageInfo);
    String captureName = paramList.getCaptureName();
    for(int i = 0; i < paramList.getRowCount(); i++)
    {
      String paramName = (String)paramList.getDataAt(i,0);
      String paramValue = (String)paramList.getDataAt(i,1);
      // PARALLELISM must first pass the positive-integer check. It is then compared with the admin
      // object's maximum; for example, a maximum of 8 and a value of 10 gives
      // PARALLEL_MAX_SERVER_ERROR with "8". A negative maximum means the limit could not be read
      // and gives its own error.
      if(paramName.equalsIgnoreCase("PARALLELISM"))
      {
         posIntegerCheck(paramName, paramValue, errors, request);
          try
          {
            CaptureAdminObject adminObject = getAdminObject(pageInfo, captureName);
            if(!errors.containsKey(paramName))
          {
              // A value that fits a long but not an int throws here, and the catch below records
              // it under the ERROR label.
              int prlsm = Integer.parseInt(paramValue);
              int max_prlsm = adminObject.getParallelServersMaxValue();

              if(max_prlsm >= 0)
              {
            if(prlsm > max_prlsm)
            {
              MessageFormat msgFmt = new MessageFormat(rbc.getString("PARALLEL_MAX_SERVER_ERROR"));
              Object[] args = { String.valueOf(max_prlsm) };
              String msg = msgFmt.format(args);
              errors.put(paramName, msg);
            }
          }
              else
                errors.put(paramName, rbc.getString("ERROR_GETTING_PARALLEL_VALUES"));

            }
          }
          catch(Exception ex)
          {
            errors.put(rbs.getString("ERROR"), ex.toString());
          }
      }
      else if(paramName.equals("WRITE_ALERT_LOG") || paramName.equals("DISABLE_ON_LIMIT") ||
            paramName.equals("DOWNSTREAM_REAL_TIME_MINE"))
      {
          // These flags accept only Y or N, in any case.
          if((!paramValue.equalsIgnoreCase("Y")) && (!paramValue.equalsIgnoreCase("N")))
          {
            MessageFormat msgFmt = new MessageFormat(rbc.getString("Y_OR_N"));
            Object[] args = { paramName };
            String msg = msgFmt.format(args);
            errors.put(paramName, msg);
        }
      }
          else
          {
            // Parameters whose names start with an underscore skip validation; every other
            // parameter not handled above must pass posIntegerCheck.
            if(!paramName.startsWith("_")) //if parameter starts with underscore, then allow it
              posIntegerCheck(paramName, paramValue, errors, request);
          }
    }
    return errors;
  }

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers can use
	 * this inside field initialisations and expressions without declaring an exception.
	 */
	static Class classForName(String className)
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

}
