/*
 * Drives the backup report pages of a web console. onEvent sends each request event to a handler.
 * The handler fetches a BkpMgmtObject that is kept in the cache and picks from it the bean for the
 * requested view (job list, job details or report). It fills that bean from the database and
 * returns the JSP path to render. getBkpMgmtObject builds the shared object once, checks the
 * recovery catalog or target connection, and places error or warning messages in request
 * attributes. setRequestAttributes, getPageHeader and getNavigatorPath then expose the bean,
 * title, breadcrumb, database list and help topic to the page.
 */
package oracle.sysman.db.util.rec;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.data.DictionaryData;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobObjectLinkFactory;
import oracle.sysman.db.util.GenDataObjectList;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.emSDK.data.TwoDDataSource;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.sec.auth.LoginUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.util.rec.bkpmgt.BkpMgmtBaseBean;
import oracle.sysman.emo.util.rec.bkpmgt.BkpMgmtDBJobs;
import oracle.sysman.emo.util.rec.bkpmgt.BkpMgmtJobDetails;
import oracle.sysman.emo.util.rec.bkpmgt.BkpMgmtObject;
import oracle.sysman.emo.util.rec.bkpmgt.BkpMgmtReport;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;
import oracle.sysman.util.jdk.VersionUtil;

import org.apache.log4j.Category;

/**
 * <B>
 * Page controller for the backup management pages.
 * </B>
 *
 * <H4>Backup Management Overview</H4>
 * The feature involves the composition of 3 pages.
 * <UL>
 * <LI>Backup Report List Page - lists available backup jobs to be reported on.
 * <LI>Backup Report Detail Summary Page - summary information of a backup
 *     job report
 * <LI>Backup Job Report Page - report on a backup job, filtered by job
 *     or by time.
 * </UL>
 */

public class BkpMgmtController extends DBJobController {

  //***********************************************************************
  // Static Members
  //***********************************************************************
  private final static Category m_logger
         = Category.getInstance("em.jobs");

   //Storage keys
   protected static final String BKPMGMTOBJECT_KEY = "BkpMgmtController.BkpMgmtObject";
   /**
    * Cache key for the database switch list that setDatabaseList builds and resetDBList removes.
    */
   protected static final String DBLIST_KEY = "BkpMgmtController.DBList";

   /**
    * Values of the objType request parameter. getBean and onRedisplay map each one to a kind of
    * bean, and any other value selects the shared BkpMgmtObject itself.
    */
   protected static final String OBJECT_TYPE_JOBS   = "jobs";
   protected static final String OBJECT_TYPE_DETAILS = "jobDtl";
   protected static final String OBJECT_TYPE_REPORT   = "jobRpt";

   /**
    * JSP paths returned by the handlers. getPageHeader, getNavigatorPath and setHelpId compare
    * pageInfo.getFileName() against these same constants, so changing a path must keep those
    * matches.
    */
   protected static final String PAGE_DBJOBS      = "/database/rec/bkpmgt/backupJobs.jsp";
   protected static final String PAGE_JOBDETAILS     = "/database/rec/bkpmgt/backupDet.jsp";
   protected static final String PAGE_JOBREPORT      = "/database/rec/bkpmgt/backupRep.jsp";

   /**
    * Appended to the request context path in getBkpMgmtUrl to form the start link.
    */
   protected static final String BKP_MGMT_URL = "/console/database/rec/mnt";

  /**
   *  Skip the relogin check when the ignoreRelogin parameter is present.
   */
  protected PageForward redirectIfNotLoggedIn(PageInfo pageInfo)
    throws ServletException, IOException {
    HttpServletRequest request = pageInfo.getServletRequest();
    // The parameter only has to be present, and an empty value also skips the check. In that case
    // null is returned instead of the parent's result.
    if (request.getParameter("ignoreRelogin") == null) {
      return super.redirectIfNotLoggedIn(pageInfo);
    }
    return null;
  }

  /** return the bean (i.e. BkpMgmtObject, BkpMgmtDBJobs,
   *  BkpMgmtReport or BkpMgmtJobDetails) for current tab.
   */
  protected Object getBean(PageInfo pageInfo)
  {
    // Passing null makes the bean kind come from the request's objType parameter.
    return getBean(pageInfo, null);
  }

  /** return the bean based on objType. */
  protected Object getBean(PageInfo pageInfo, String objType)
  {
    // Fetching the shared object may create it, and on failure it sets error attributes on the
    // request (see getBkpMgmtObject).
    BkpMgmtObject obj = getBkpMgmtObject(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    // An explicit objType wins over the request, which lets handleStart and getNavigatorPath get a
    // fixed kind whatever the request says.
    if (objType == null)
    {
      objType = request.getParameter("objType");
    }
    if (OBJECT_TYPE_JOBS.equals(objType))
    {
      BkpMgmtDBJobs jobs = obj.getDBJobs();
      // If the shared object holds no job list bean yet, a new one built around obj is returned.
      if (jobs == null)
      {
        jobs = new BkpMgmtDBJobs(obj);
      }
      return jobs;
    }
    else if (OBJECT_TYPE_DETAILS.equals(objType))
    {
      BkpMgmtJobDetails jobDet = obj.getJobDetails();
      if (jobDet == null)
      {
        jobDet = new BkpMgmtJobDetails(obj);
      }
      return jobDet;
    }
    else if (OBJECT_TYPE_REPORT.equals(objType))
    {
      BkpMgmtReport jobRep = obj.getJobReport();
      if (jobRep == null)
      {
        jobRep = new BkpMgmtReport(obj);
      }
      return jobRep;
    }
    // A missing or unknown objType returns the BkpMgmtObject. Handlers that cast the result, such
    // as onSearchJob, therefore depend on the request carrying the matching objType.
    return obj;
  }

  /** reset the bean stored in the session. */
  protected void resetBean(PageInfo pageInfo)
  {
    // The parent's state is reset first. Then the cached object (after its catalog connection is
    // closed) and the database list are dropped, so the next getBkpMgmtObject and setDatabaseList
    // rebuild them.
    super.resetBean(pageInfo);
    resetBkpMgmtObject(pageInfo);
    resetDBList(pageInfo);
  }

  /** populate the bean
   *  @param bean The bean to populated.
   *  @param errors A Hashtable used to hold error message.
   *  @return true if populated successfully; false otherwise.
   */
  protected boolean populateBean(BkpMgmtBaseBean bean, Hashtable errors)
  {
    // setPopulated(true) is reached only when populate finishes without a SQLException, so
    // onRedisplay can tell whether an earlier fill succeeded. On SQLException the message goes
    // under mainText and false is returned; other exceptions propagate.
    try
    {
      bean.populate();
      bean.setPopulated(true);
      return true;
    }
    catch (SQLException e)
    {
      m_logger.error(e, e);
      errors.put("mainText", e.toString());
    }
    return false;
  }

  /**
   * Returns the pageName request parameter as is, which may be null.
   */
  protected String getCurrentPageName(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    return request.getParameter("pageName");
  }

  protected BkpMgmtObject getBkpMgmtObject(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    // On a cache hit the object is returned unchanged, and all connection checks below run only
    // when a new object is built.
    BkpMgmtObject obj =
            (BkpMgmtObject) getCachedObject(pageInfo,BKPMGMTOBJECT_KEY);

    boolean saveInCache = true;
    if (obj == null){
      // The new object uses the request locale and is passed to the parent's initializeBean before
      // its useRC flag and target connection are read.
      obj = new BkpMgmtObject(request.getLocale());
      super.initializeBean(obj, pageInfo);

      // The bundle class is resolved on first use, kept in maintenanceMsgClass, and looked up for
      // the request locale.
      ResourceBundle mntBundle = ResourceBundle.getBundle(
               (maintenanceMsgClass == null ? (maintenanceMsgClass =
               classForName("oracle.sysman.db.rsc.rec.MaintenanceMsg")) :
               maintenanceMsgClass).getName(), request.getLocale());

      // In catalog mode verifyRC may add messages to errors. If it fails, the object is switched
      // to non-catalog mode and the target connection decides between an error and a warning.
      if(obj.getUseRC()){
        EMConnection repConn = getRepositoryConnection(pageInfo);
        Hashtable errors = new Hashtable();
        if(MntController.verifyRC(obj, repConn, errors, request.getLocale())) {
          //do nothing; recovery catalog connection already set
        }
        else
        {
          obj.setUseRC(false); //Since recovery catalog can't be found, set false
          // Neither catalog nor target connection is available, so the page is hidden with an
          // error and the object is not cached.
          if(null == obj.getTargetConnection()){
            request.setAttribute("showPage", "false");
            request.setAttribute("messageType", "error");
            request.setAttribute("msgBox", errors);
            // The map was already stored as a request attribute, and the attribute refers to this
            // same map, so the entry added here still reaches the page.
            errors.put("mainText", mntBundle.getString("DB_DOWN_REC_CATA_DOWN"));
            saveInCache = false;
          }else{
            request.setAttribute("messageType", "warning");
            errors.put("mainText", mntBundle.getString("CATA_UNAVAIL_MSG"));
            errors.put(mntBundle.getString("ERROR"),obj.getErrMsg());
            request.setAttribute("msgBox", errors);
          }
        }
      }else{
        // In non-catalog mode a missing target connection gives the same hidden-page error, but
        // with its own message.
        if(null == obj.getTargetConnection()){
          Hashtable errors = new Hashtable();
          request.setAttribute("showPage", "false");
          request.setAttribute("messageType", "error");
          request.setAttribute("msgBox", errors);
          errors.put("mainText", mntBundle.getString("DB_DOWN_NO_CATA"));
          saveInCache = false;
        }
      }
      // Only objects that succeeded or got a warning are cached. One that failed is rebuilt, and
      // its checks rerun, on each later request.
      if (saveInCache)
        setCachedObject(pageInfo,BKPMGMTOBJECT_KEY,obj);
    }
    return obj;
  }

  protected void resetBkpMgmtObject(PageInfo pageInfo)
  {
    BkpMgmtObject obj =
            (BkpMgmtObject) getCachedObject(pageInfo,BKPMGMTOBJECT_KEY);
    // The catalog connection is closed only when the object uses one. A SQLException on close is
    // ignored, so the cache entry is still removed.
    if(obj != null && obj.getUseRC()){
      try{
        //Close recovery catalog connection stored in bean
        JDBCUtil.close(obj.getRcConnection());
      }catch(SQLException e){
        //do nothing
      }
    }
    removeCachedObject(pageInfo, BKPMGMTOBJECT_KEY);
  }

  protected String onEvent(String event, PageInfo pageInfo)
          throws ServletException, IOException
  {
    // When newTarget names another target, a redirect forward has already been set, and null is
    // returned without handling the event.
    if (isTargetChanged(pageInfo)) { return null; }

    HttpServletRequest request = pageInfo.getServletRequest();
    if ("startSearchJob".equals(event))
    {
      return onStartSearchJob(pageInfo);
    }
    else if ("searchJob".equals(event))
    {
      // searchJob is accepted only with POST, and any other method gets a ServletException.
      if (!"POST".equalsIgnoreCase(request.getMethod()))
        throw new ServletException();
      return onSearchJob(pageInfo);
    }
    else if ("showJobDet".equals(event))
    {
      return onShowJobDet(pageInfo);
    }
    else if ("redisplay".equals(event))
    {
      return onRedisplay(pageInfo);
    }
    else if ("reportByJob".equals(event))
    {
      return onReportByJob(pageInfo);
    }
    else if ("reportByTime".equals(event))
    {
      return onReportByTime(pageInfo);
    }
    // Events not matched here are passed to the parent controller.
    return super.onEvent(event, pageInfo);
  }

  /** handle event for starting search. */
  protected String onStartSearchJob(PageInfo pageInfo)
                     throws ServletException, IOException
  {
    // Cached state is dropped first, so the search runs against a freshly built object and
    // database list.
    resetBean(pageInfo);
    return onSearchJob(pageInfo);
  }

  /** handle the start link (bkpMgmtUrl): open the backup jobs list anew. */
  protected String handleStart(PageInfo pageInfo)
                     throws ServletException, IOException
  {
    // The parent's start handling runs first. Then the job list bean, chosen explicitly rather
    // than from the request, supplies the return URL to forward to.
    super.handleStart(pageInfo);
    BkpMgmtBaseBean jobs = (BkpMgmtBaseBean)getBean(pageInfo, OBJECT_TYPE_JOBS);
    setPageForward(pageInfo, new PageForward(jobs.getReturnUrl(), true));
    return null;
  }

  /** handle event for searching job report. */
  protected String onSearchJob(PageInfo pageInfo)
      throws ServletException, IOException
  {
    // onSubmitForm runs before the bean is fetched and filled, and the request's objType must be
    // jobs for the cast below.
    onSubmitForm(pageInfo);

    BkpMgmtDBJobs jobs = (BkpMgmtDBJobs)getBean(pageInfo);
    Hashtable errors = new Hashtable();
    // On failure the page content is hidden behind an error box, but the job list page is still
    // returned so the message is displayed there.
    if (!populateBean(jobs, errors))
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      request.setAttribute("messageType", "error");
      request.setAttribute("msgBox", errors);
      request.setAttribute("showPage", "false");
    }
    return PAGE_DBJOBS;
  }

  /** handle event for job details. */
  protected String onShowJobDet(PageInfo pageInfo)
              throws ServletException, IOException
  {
    // onSubmitForm runs first, and objType must be jobDtl for the cast below to hold.
    onSubmitForm(pageInfo);

    BkpMgmtJobDetails jobDet = (BkpMgmtJobDetails)getBean(pageInfo);
    Hashtable errors = new Hashtable();
    // As in onSearchJob, a failed fill hides the page content but still returns the details page
    // to show the error.
    if (!populateBean(jobDet, errors))
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      request.setAttribute("messageType", "error");
      request.setAttribute("msgBox", errors);
      request.setAttribute("showPage", "false");
    }
    return PAGE_JOBDETAILS;
  }

  /** redisplay page in the case of page refresh */
  protected String onRedisplay(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String objType = request.getParameter("objType");
    if (OBJECT_TYPE_JOBS.equals(objType))
    {
      BkpMgmtDBJobs jobs = (BkpMgmtDBJobs)getBean(pageInfo);
      // Only the job list is refilled, and only when no earlier fill succeeded. The details and
      // report pages are shown with whatever their beans already hold.
      if (!jobs.getPopulated())
      {
        Hashtable errors = new Hashtable();
        if (!populateBean(jobs, errors))
        {
          request.setAttribute("messageType", "error");
          request.setAttribute("msgBox", errors);
          request.setAttribute("showPage", "false");
        }
      }
      return PAGE_DBJOBS;
    }
    else if (OBJECT_TYPE_DETAILS.equals(objType))
    {
      return PAGE_JOBDETAILS;
    }
    else if (OBJECT_TYPE_REPORT.equals(objType))
    {
      return PAGE_JOBREPORT;
    }
    // An unknown or missing objType returns null instead of a page path.
    return null;
  }

  protected String onReportByJob(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    // objType must be jobRpt for this cast.
    BkpMgmtReport jobRep = (BkpMgmtReport)getBean(pageInfo);

    HttpServletRequest request = pageInfo.getServletRequest();

    String jobDesc = request.getParameter("jobDesc");
    // A non-empty jobDesc replaces the report's description, while a missing or empty one keeps
    // the earlier value.
    if ( (jobDesc != null) && (jobDesc.length() > 0) ){
      jobRep.setBackupJobDesc(request.getParameter("jobDesc"));
    }

    Hashtable errors = new Hashtable();

    // If no valid job is selected, a localized error is filed under the BACKUP_JOB key and the
    // filter is cleared. getPageHeader then shows the no-job title.
    if (!jobRep.isValidJobId())
    {
      ResourceBundle msgBundle = ResourceBundle.getBundle(
               (bkpMgmtMsgClass == null ? (bkpMgmtMsgClass =
               classForName("oracle.sysman.db.rsc.rec.BkpMgmtMsg")) :
               bkpMgmtMsgClass).getName(), request.getLocale());
      errors.put(msgBundle.getString("BACKUP_JOB"),
                 msgBundle.getString("INPUT_ERR_NO_JOB_SELECTED"));
      jobRep.setFilterByNone();
    }
    else
    {
      // With a valid job the filter switches to job, the available jobs are reset, and the bean is
      // filled. Any SQL error lands in the same errors map.
      jobRep.setFilterByJob();
      jobRep.resetAvailableJobs();
      populateBean(jobRep, errors);
    }
    // An entry from either branch hides the page behind the error box.
    if (errors.size() > 0)
    {
      request.setAttribute("messageType", "error");
      request.setAttribute("msgBox", errors);
      request.setAttribute("showPage", "false");
    }
    return PAGE_JOBREPORT;
  }

  protected String onReportByTime(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    BkpMgmtReport jobRep = (BkpMgmtReport)getBean(pageInfo);

    // The time filter is set before the fill, and getPageHeader later reads it to pick the
    // date-range title.
    jobRep.setFilterByTime();
    Hashtable errors = new Hashtable();
    if (!populateBean(jobRep, errors))
    {
      HttpServletRequest request = pageInfo.getServletRequest();
      request.setAttribute("messageType", "error");
      request.setAttribute("msgBox", errors);
      request.setAttribute("showPage", "false");
    }
    return PAGE_JOBREPORT;
  }

  protected void setRequestAttributes(PageInfo pageInfo)
  {
    super.setRequestAttributes(pageInfo);
    setLoggedInUserNameInRequest(pageInfo);

    HttpServletRequest request = pageInfo.getServletRequest();
    // defaultBean follows the request's objType, and on a first request getBean may build the
    // shared object here.
    request.setAttribute("defaultBean", getBean(pageInfo));
    request.setAttribute("bkpMgmtUrl", getBkpMgmtUrl(pageInfo));
    setDatabaseList(pageInfo);
    setHelpId(pageInfo);
  }

  /** Builds the title of the current page and stores it in the request
   *  as "pageTitle".
   */
  protected String getPageHeader(PageInfo pageInfo) 
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String fileName = pageInfo.getFileName();
    // The title stays empty when the file name matches none of the three pages.
    String str = "";
    ResourceBundle msgBundle = ResourceBundle.getBundle(
             (bkpMgmtMsgClass == null ? (bkpMgmtMsgClass =
             classForName("oracle.sysman.db.rsc.rec.BkpMgmtMsg")) :
             bkpMgmtMsgClass).getName(), request.getLocale());
    if (PAGE_DBJOBS.equals(fileName))
    {
      str = msgBundle.getString("VIEW_BACKUP_REPORT");
    }
    else if (PAGE_JOBDETAILS.equals(fileName))
    {
      str = msgBundle.getString("SUMMARY_TITLE");
      // The job name from the details bean is the only format argument.
      str = MessageFormat.format(str, new String[]
                            {((BkpMgmtJobDetails)getBean(pageInfo)).getJobName()});
    }
    else if (PAGE_JOBREPORT.equals(fileName))
    {
      BkpMgmtReport jobRep = (BkpMgmtReport)getBean(pageInfo);

      if(jobRep.isFilterByJob()){
        str = msgBundle.getString("BACKUP_REPORT_BY_JOB");
        str = MessageFormat.format(str, new String[] { jobRep.getBackupJobName() });
      }
      else if(jobRep.isFilterByTime()){
        str = msgBundle.getString("BACKUP_REPORT_BY_DATE");
        // The filter's start and end dates are passed as two format arguments, in that order.
        str = MessageFormat.format(str, new String[] { jobRep.getFilterStartDate(),
                                                       jobRep.getFilterEndDate() });
      }
      else
        str = msgBundle.getString("BACKUP_REPORT_NO_JOB");
    }
    // Besides returning the title, the method stores it in the request, so getNavigatorPath also
    // sets pageTitle when it calls this.
    request.setAttribute("pageTitle", str);
    return str;
  }

  public Link[] getNavigatorPath(PageInfo pageInfo)
  {
    String fileName = pageInfo.getFileName();
    Vector links = new Vector();

    // create target link first
    DBJobObjectLinkFactory.addTargetLinks(pageInfo, links);
    Link link;

    HttpServletRequest request = pageInfo.getServletRequest();
    String from = request.getParameter("from");

    // The details bean is fetched explicitly and used only for its return URL, whichever page is
    // current.
    BkpMgmtBaseBean bmBean = (BkpMgmtBaseBean)
                               getBean(pageInfo, OBJECT_TYPE_DETAILS);
    ResourceBundle msgBundle = ResourceBundle.getBundle(
             (bkpMgmtMsgClass == null ? (bkpMgmtMsgClass =
             classForName("oracle.sysman.db.rsc.rec.BkpMgmtMsg")) :
             bkpMgmtMsgClass).getName(), request.getLocale());

    if (PAGE_JOBDETAILS.equals(fileName))
    {
      link = new Link();
      // The back link gets the list page label only when from is absent or empty, and otherwise it
      // carries just a destination.
      if (from == null || from.equals(""))
      {
        link.setText(msgBundle.getString("VIEW_BACKUP_REPORT"));
      }
      link.setDestination(bmBean.getReturnUrl());
      links.addElement(link);
    }
    else if (PAGE_JOBREPORT.equals(fileName))
    {
      link = new Link();
      if (from == null || from.equals(""))
      {
        link.setText(msgBundle.getString("VIEW_BACKUP_REPORT"));
      }
      link.setDestination(bmBean.getReturnUrl());
      links.addElement(link);
    }
    //add current page title
    link = new Link();
    // The last entry has text but no destination, and getPageHeader also stores it as pageTitle.
    link.setText(getPageHeader(pageInfo));
    links.addElement(link);

    // For the details page the path is the target links, one back link and the title, so it has
    // two more entries than the target links alone.
    Link[] path = new Link[links.size()];
    links.copyInto(path);
    return path;
  }

  /** return the bean for datasource. */
  protected Object getDataSourceBean(PageInfo pageInfo)
  {
    return getBean(pageInfo);
  }

  /** handle table sort event */
  protected String handleSort(PageInfo pageInfo)
                   throws ServletException, IOException
  {
    onSubmitForm(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    String defaultPage = request.getParameter("pageName");
    try
    {
      String source = request.getParameter("source");
      // A missing source or value, or an unknown source, keeps the user on the page named by
      // pageName.
      if (source == null || source.equals("")) return defaultPage;
      Object sourceObject = super.getSourceObject(pageInfo, source);
      if (sourceObject == null) return defaultPage;
      if ((sourceObject instanceof TwoDDataSource))
      {
        TwoDDataSource twoDDataSource = (TwoDDataSource) sourceObject;
        String value = request.getParameter("value");
        if (value == null || value.equals("")) return defaultPage;
        int columnIndex = Integer.parseInt(value);
        String state = request.getParameter("state");
        // The sort is descending unless state is exactly ascending, so a missing state also sorts
        // descending.
        boolean descending = state == null || !state.equals("ascending");
        // After sorting, table sources are scrolled back to their first row.
        twoDDataSource.sort(columnIndex, descending);
        if ((twoDDataSource instanceof TableUIDataSource))
        {
          ((TableUIDataSource) twoDDataSource).setIndexOfFirstVisibleRow(0);
        }
      }
      return defaultPage;
    }
    catch (Exception e)
    {
      // Any exception, including a NumberFormatException from a non-numeric value, is logged and
      // rethrown as a ServletException carrying its text.
      m_logger.error(e, e);
      throw new ServletException (e.toString());
    }
  }

  /** handle table goto event */
  protected String handleGoto(PageInfo pageInfo)
                   throws ServletException, IOException
  {
    onSubmitForm(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    String defaultPage = request.getParameter("pageName");
    try
    {
      String source = request.getParameter("source");
      if (source == null || source.equals(""))
      {
        return defaultPage;
      }
      Object sourceObject = super.getSourceObject(pageInfo, source);
      if (sourceObject == null)
      {
        return defaultPage;
      }
      if (sourceObject instanceof TwoDDataSource)
      {
        TwoDDataSource twoDDataSource = (TwoDDataSource) sourceObject;
        String value = request.getParameter("value");
        if (value == null || value.equals(""))
        {
          return defaultPage;
        }
        // The value is one-based. For example, value 11 makes row index 10 the first visible row.
        int rowIndex = Integer.parseInt(value) - 1;
        if (twoDDataSource instanceof TableUIDataSource)
        {
          ((TableUIDataSource) twoDDataSource).setIndexOfFirstVisibleRow(rowIndex);
        }
      }
      return defaultPage;
    }
    catch (Exception e)
    {
      // A non-numeric value ends up here as a NumberFormatException, which is logged and wrapped
      // in a ServletException.
      m_logger.error(e, e);
      throw new ServletException (e.toString());
    }
  }

  /** if target exists in url and is different from the current one,
   *  redirect to the target
   */
  protected boolean isTargetChanged(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String newTarget = request.getParameter("newTarget");
    String oTarget = request.getParameter("target");
    String oType = request.getParameter("type");
    if (newTarget != null)
    {
      // newTarget has the form name(type). For example, db1(oracle_database) gives target db1 and
      // type oracle_database, which is the same form setDatabaseList builds for its option values.
      int openParen = newTarget.indexOf("(");
      int closeParen = newTarget.indexOf(")");
      // openParen > 0 requires at least one character before the parenthesis, and a value with no
      // closing parenthesis is ignored.
      if (openParen > 0 && closeParen > 0)
      {
        String target = newTarget.substring(0, openParen);
        String type = newTarget.substring(openParen+1, closeParen);
        if (target != null && type != null &&
             !target.equals("") && !type.equals(""))
        {
          // A redirect happens only when the name or the type differs from the current target and
          // type parameters.
          if (!target.equals(oTarget) || !type.equals(oType))
          {
            HashMap props = new HashMap();
            String url = request.getRequestURI();
            // Only parameters accepted by parameterNeeded are copied. target and type are then
            // overwritten with the new values, so the redirect keeps the view and filters but not
            // other inputs.
            for(Enumeration en = request.getParameterNames();
                                       en.hasMoreElements();)
            {
              String name = (String) en.nextElement();
              if (parameterNeeded(name))
              {
                props.put(name, request.getParameter(name));
              }
            }
            props.put("target", target);
            props.put("type", type);
            url = URLUtil.getURL(url, props);
            setPageForward(pageInfo, new PageForward(url, true));
            return true;
          }
        }
      }
    }
    return false;
  }

  protected boolean parameterNeeded(String name)
  {
    // Keeps objType, event and every parameter whose name starts with filter, and drops all others
    // on a target redirect.
    if (name.equals("objType") || name.equals("event") ||
        name.startsWith("filter"))
    {
      return true;
    }
    return false;
  }

  protected String getBkpMgmtUrl(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HashMap props = new HashMap();
    // event=start plus the current target and type form the start link that setRequestAttributes
    // exposes as bkpMgmtUrl.
    props.put("event", "start");
    props.put("target", request.getParameter("target"));
    props.put("type", request.getParameter("type"));
    return URLUtil.getURL
           (request.getContextPath() + BKP_MGMT_URL, props);
  }

  protected void setDatabaseList(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    //Check DB Console type
    if (!LoginUtil.isDBAdminOnly(pageInfo))
    {
      // A cached list is reused across requests until resetDBList removes it, and only a missing
      // list triggers a query.
      GenDataObjectList dbList =
                          (GenDataObjectList)getCachedObject(pageInfo, DBLIST_KEY);
      if (dbList == null)
      {
        EMConnection repConn =
                      getRepositoryConnection(pageInfo);
        if (repConn != null)
        {
          try
          {
            // The list is built only when a dbGrp parameter is given. The query binds dbGrp and
            // reads each row as three strings: member name, member type and version property.
            String dbGrp = request.getParameter("dbGrp");
            if (dbGrp != null && !dbGrp.equals(""))
            {
              List rows = repConn.executeQuery(
        "SELECT member_target_name, member_target_type, property_value " +
        "FROM mgmt_target_memberships s, mgmt_target_properties b " +
        "WHERE s.composite_target_name = ? " +
        "AND s.composite_target_type = 'composite' AND " +
        "s.member_target_guid = b.target_guid AND ((s.member_target_type='oracle_database' and property_name='DBVersion')  or (s.member_target_type='rac_database' and property_name='Version')) "+
        "order by s.member_target_name", new String[] {dbGrp}, 3);

              String[] row;
              if (rows != null && rows.size() > 0)
              {
                // The list is sized to the row count before filtering, so it may end up shorter.
                dbList = new GenDataObjectList(false, rows.size());
                String ver;
                //Filter out all versions < 10.2.0
                for (int i = 0; i < rows.size(); i++)
                {
                  row = (String[]) rows.get(i);
                  ver = row[2];
                  if (VersionUtil.compareVersion(ver, "10.2.0") >= 0)
                  {
                    DictionaryData optionDict = new DictionaryData();
                    optionDict.put("text", row[0]);
                    // The shown text is the database name, and the value joins name and type as
                    // name(type).
                    optionDict.put("value", row[0] + "(" + row[1] + ")");
                    dbList.addItem(optionDict);
                  }
                }
              }
              // If the query returns no rows, dbList stays null, nothing is cached and the next
              // request queries again. If rows exist but all are filtered out, an empty list is
              // cached.
              if (dbList != null)
              {
                setCachedObject(pageInfo, DBLIST_KEY, dbList);
              }
            }
          }
          catch (SQLException e)
          {
            // A query failure hides the page behind an error box and leaves the list uncached.
            Hashtable errors = new Hashtable();
            errors.put("mainText", e.toString());
            request.setAttribute("messageType", "error");
            request.setAttribute("msgBox", errors);
            request.setAttribute("showPage", "false");
          }
        }
      }
      // Switching is enabled only when the list has at least one database. Admin-only users never
      // get it.
      if (dbList != null && dbList.getLength() > 0)
      {
        request.setAttribute("dbSwitchEnabled", Boolean.TRUE);
        request.setAttribute("availableDBs", dbList);
      }
      else
      {
        request.setAttribute("dbSwitchEnabled", Boolean.FALSE);
      }
    }
    else
    {
      request.setAttribute("dbSwitchEnabled", Boolean.FALSE);
    }
  }

  protected void resetDBList(PageInfo pageInfo)
  {
    removeCachedObject(pageInfo, DBLIST_KEY);
  }

   protected void setHelpId(PageInfo pageInfo) 
   {
     HttpServletRequest request = pageInfo.getServletRequest();
     String fileName = pageInfo.getFileName();
     // Sets the help topic for the current page, and pages other than these three get none from
     // here.
     if (PAGE_DBJOBS.equals(fileName))
     {
       Help.setHelpTopic(request, "oembkup_cs_view_backup_report_page");
     }
     else if (PAGE_JOBDETAILS.equals(fileName))
     {
       Help.setHelpTopic(request, "oembkup_cs_view_backup_report_summary_job_page");
     }
     else if (PAGE_JOBREPORT.equals(fileName))
     {
       Help.setHelpTopic(request, "oembkup_cs_view_backup_report_job_page");
     }
   }

  /**
   * Resource bundle classes are resolved lazily by classForName on first use, then reused from
   * these fields.
   */
  static Class maintenanceMsgClass;

  static Class bkpMgmtMsgClass;

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A ClassNotFoundException becomes the unchecked NoClassDefFoundError, so the bundle lookups
      // that call this need no checked exception handling.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
