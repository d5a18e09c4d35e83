/*
 * Routes streams console events to handler methods, and also builds the breadcrumb, tab and
 * management URLs and the request attributes the streams pages read. onEvent maps an event name to
 * a page name. That name later comes back as pageInfo.getFileName(), and getBean,
 * setRequestAttributes, getNavigatorPath and getHelpTopic use it to decide what to prepare.
 * Removing streams takes three requests. onRemoveStreams caches a back link under "sourcePage" and
 * shows a confirmation page. That page's delete link posts okRemoveStreams, which checks host
 * credentials and system privileges, fills the per-user cached schedule bean and submits the
 * remove job. The fields target, type and handler live on the controller instance, not on the
 * request.
 */
package oracle.sysman.db.adm.dist.streams;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.cabo.ui.beans.table.MultipleSelectionBean;
import oracle.cabo.ui.data.ServletRequestDataSet;
import oracle.jdbc.OracleConnection;
import oracle.sysman.db.adm.DBController;
import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.admObj.AdminObjectFactory;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.emSDK.data.TwoDDataSource;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.sec.auth.LoginUtil;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.http.Em2goUtil;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.SelectSchemaObject;
import oracle.sysman.emo.adm.olap.util;
import oracle.sysman.emo.dist.streams.StreamSetupCommandHandler;
import oracle.sysman.emo.dist.streams.StreamsCommandHandler;
import oracle.sysman.emo.dist.streams.StreamsRemoteHelper;
import oracle.sysman.emo.util.UIXDataSource;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * Controller servlet for streams setup.
 */

public class StreamsController extends DBController

{
    // -------------------------------------
    // members
    // -------------------------------------

    // logging
    private static final Category s_log = 
      Category.getInstance("eml.streams");
    
    /**
     * Public request attribute name for a forward flag, kept as a constant so other classes refer
     * to the same key.
     */
    public static final String PAGE_FORWARD_ATTR = "fwdRqd";

    /**
     * Page names returned by the event handlers. setRequestAttributes, getBean, getNavigatorPath
     * and getHelpTopic compare them with pageInfo.getFileName(), so each must match the file name
     * the framework reports for that page.
     */
    private static String REM_STRM_CONF ="/database/dist/streams/remStrmConf";
    private static String SCHEDULE_PAGE = "/database/dist/streams/removeSchedule";
    private static String REM_STRM_STATUS = "/database/dist/streams/remStrmStatus";
    private static String REM_NO_PRIV = "/database/dist/streams/remNoPriv";
    private static String SHOW_OPTIONS_PAGE = "/database/dist/streams/showSetupOptions";

    //the object selection page name
    protected static final String SELECT_SCHEMA_PAGE = "/database/selectSchema";

    /**
     * Console paths with the /console prefix, used to build links and back URLs; unlike the page
     * names above, they are never returned from onEvent.
     */
    protected static final String QUEUE_REDISPLAY_MAIN_PAGE =
      "/console/database/dist/streams/queue";

      protected static final String CAPTURE_MAIN_PAGE = "/console/database/dist/streams/capture";
      protected static final String PROPAGATE_MAIN_PAGE = "/console/database/dist/streams/propagate";
      protected static final String APPLY_MAIN_PAGE = "/console/database/dist/streams/apply";


    protected static final String  QUEUE_REDISPLAY_PARAMS =
          "target,type,objectType,otype";

    //redisplay overview page
    protected static final String STREAMS_OVERVIEW_MAIN_PAGE = 
    	"/console/database/dist/streams/streamsOverview"; 
  
    //the cached key for select schema bean
    public static final String SELECT_SCHEMA_BEAN = "selectSchemaBean";  

    /**
     * Event names that getBean checks so that these events get a placeholder bean instead of the
     * superclass bean.
     */
    public static final String REMOVE_STREAMS = "removeStreams";
    public static final String SCHEDULE_REMOVE = "scheduleRemove";
    public static final String OK_REMOVE_STREAMS = "okRemoveStreams";
    public static final String SHOW_OPTIONS = "showOptions";
    /**
     * Written by onShowOptions and onRemoveStreams from request parameters; they live on the
     * controller instance and keep whatever the last such handler wrote.
     */
    public String target = null;
    public String type = null;
    /**
     * Created on first use in onOkRemoveStreams from StreamsCommandHandler.getInstance() and then
     * reused.
     */
    private StreamsCommandHandler handler = null;

    /**
     * Request attribute key under which setRequestAttributes stores the administration URL.
     */
    private static final String ADMINISTRATION_URL = "AdministrationURL";

    // lazily loaded classes used for bundle and service lookups
    static Class streamsMsgClass;
    /**
     * Each Class field starts null and is filled by loadClass the first time a "field == null ?
     * (field = loadClass(...)) : field" expression runs; only getName() is used, to name a bundle
     * or a service.
     */
    static Class ttsMsgClass;
    static Class dbObjectMsgClass;
    static Class connectionServiceClass;

  // -------------------------------------
  // public methods
  // -------------------------------------


  public void setErrorMessage(HttpServletRequest req,String passedMessage,
			String msgType,String headerText,Hashtable info)
	{
		// Writes the header and text into the caller's table and publishes it as the "errors"
		// attribute, so each caller passes a fresh Hashtable; any keys already in the table are
		// shown as well.
		info.put("titleText",headerText);
		info.put("mainText",passedMessage);
		req.setAttribute("messageType",msgType);
		req.setAttribute("errors",info); 
	}

	/**
	 * Behaves exactly like setErrorMessage, including publishing under "errors";
	 * processOnRedisplay is the method that uses the "info" attribute for informational messages.
	 */
	public void setInfoMessage(HttpServletRequest req,String passedMessage,
			String msgType,String headerText,Hashtable info)
	{
		info.put("titleText",headerText);
		info.put("mainText",passedMessage);
		req.setAttribute("messageType",msgType);
		req.setAttribute("errors",info); 
	}

  /**
   * Compares the event with each known name in turn and returns the page the matching handler
   * chooses; an unmatched event returns null.
   */
  protected String onEvent(String event, PageInfo pageInfo)
			   throws ServletException, IOException
  {
    if (s_log.isDebugEnabled()) s_log.debug("StreamController : onEvent -> IN");
    
    // objects selection
    if (event.equals("selectSchema"))
    {
      return onSelectSchema(pageInfo);
    }
    else if (event.equals("changeSchemaSearchCriteria"))
    {
      // The bean is null only if creating it failed in getSelectSchemaBean, in which case the
      // criteria step is skipped and the selection page is shown anyway.
      SelectSchemaObject bean = getSelectSchemaBean(pageInfo);
      if (bean!=null)
      {
        // Copies search fields from the request into the cached bean, then resets its data source
        // so the next listing uses the new criteria; the Hashtable passed for errors is discarded.
        BeanUtils.setPropertiesFromRequest(bean, pageInfo.getServletRequest(), new Hashtable());
        bean.resetSchemaDataSource();
      }
      return onSelectSchema(pageInfo);
    }
    else if (event.equals("refreshStatistics"))
    {
      return onRefreshStatistics(pageInfo);
    }
    else if(event.equals("removeStreams"))
    {
    	return onRemoveStreams(pageInfo);
    }
    else if(event.equals("scheduleRemove"))
    {
    	return onRemoveSchedule(pageInfo);
    }
    else if (event.equals("okRemoveStreams"))
    {
    	return onOkRemoveStreams(pageInfo);
    }
    else if (event.equals("showOptions"))
    {
    	return onShowOptions(pageInfo);
    }

    return null;
  }

  /**
   * Returns a path without the context path; onRemoveStreams prefixes it. For example, target db1
   * and type t1 give
   * /console/database/dist/streams/streams?event=okRemoveStreams&target=db1&type=t1.
   */
  public String getDeleteURL(String target, String type)
  {
  	return
  	  new StringBuffer().append("/console/database/dist/streams/streams")
  	  .append("?event=okRemoveStreams").append("&target=").append(encodeParam(target))
  	  .append("&type=").append(encodeParam(type)).toString();
  }

  public String getCancelURL(PageInfo pageInfo)
  {
   	// Holds the back link that onRemoveStreams cached; it is null when that request had no backURL
   	// parameter, because onRemoveStreams removes the old entry first.
   	String backURL = (String)getCachedObject(pageInfo,"sourcePage");
   	return backURL;
  }

  /**
   * Second step of removal: rejects empty host credentials, verifies them, checks system
   * privileges, then submits the remove job and chooses the status, overview or no-privilege page.
   */
  private String onOkRemoveStreams (PageInfo pageInfo)
  {
  	HttpServletRequest request = pageInfo.getServletRequest();
  	String host_user = request.getParameter("host_user");
  	String host_pwd = request.getParameter("host_pwd");
  	// The encoded copies are used only inside the sitemap back URL; the job submission below
  	// receives the raw target parameter.
  	String target = encodeParam(request.getParameter("target"));
  	String type = encodeParam(request.getParameter("type"));

    // A missing or empty host user name or password stops the flow before any remote check.
    if (host_user == null || host_user.equals("") || host_pwd == null  
    	  || host_pwd.equals(""))
    {
    	Hashtable errors = new Hashtable();
    	ResourceBundle rb = NLSUtil.getBundle
      	  ((StreamsController.streamsMsgClass == null
          ? (StreamsController.streamsMsgClass = loadClass("oracle.sysman.db.rsc.streams.StreamsMsg"))
          : StreamsController.streamsMsgClass).getName(),request );
    	setErrorMessage(request, rb.getString("NO_HOST_CREDS"),"error",
    	  rb.getString("ERROR"), errors);
    	// Returning the request's pageName parameter redisplays the page that posted, now carrying
    	// the error attribute.
    	return request.getParameter("pageName");
    }
    else
    {
      boolean isValid=false;
      try
      {
      	// verifyHostCredentials logs and rethrows any failure; the exception text then becomes the
      	// message under the localized login-error title.
      	isValid = verifyHostCredentials(pageInfo,host_user,host_pwd);
      }
      catch (Exception ex)
      {
      	  Hashtable errors = new Hashtable();
          ResourceBundle rb = NLSUtil.getBundle
              ((StreamsController.ttsMsgClass == null
                  ? (StreamsController.ttsMsgClass = loadClass("oracle.sysman.db.rsc.streams.TTSMsg"))
                  : StreamsController.ttsMsgClass).getName(),request);
          this.setErrorMessage(request, ex.toString(),"error",
          rb.getString("LOGIN_ERROR"), errors);
          return request.getParameter("pageName");
      }
      // The check ran but rejected the credentials, so the invalid-credentials text is shown
      // instead of an exception message.
      if (!isValid)
      {
      	  Hashtable errors = new Hashtable();
          ResourceBundle rb = NLSUtil.getBundle
              ((StreamsController.ttsMsgClass == null
                  ? (StreamsController.ttsMsgClass = loadClass("oracle.sysman.db.rsc.streams.TTSMsg"))
                  : StreamsController.ttsMsgClass).getName(),request);

          this.setErrorMessage(request, rb.getString("INVALID_HOST_CREDS"),"error",
          rb.getString("LOGIN_ERROR"), errors);
          return request.getParameter("pageName");	
      }
      // The schedule bean is cached per database user; filling it from the request carries the
      // schedule chosen on the schedule page into the job.
      ScheduleBean schBean = (ScheduleBean)getScheduleBean(pageInfo);
   
      Hashtable errors = new Hashtable();
      
      // This errors table also collects job-submission failures further down.
      BeanUtils.setPropertiesFromRequest(schBean,request, errors);
      // check for privileges
      EMConnection conn = getEMConnection(pageInfo);
      
      // If the privilege query throws, the exception is only logged and sysAdmin stays false, so
      // the user sees the no-privilege page.
      boolean sysAdmin=false;
      try
      {    	  
          sysAdmin = conn.checkSysPrivs();
      }
      catch (SQLException sqe)
      {
          if (s_log.isDebugEnabled())s_log.debug("SQLException getting the user role : " + sqe);
      }
      
      if (sysAdmin)
      {
	      if (handler == null) 
	  	    handler = StreamsCommandHandler.getInstance();
	      // The job gets the database login of the current connection together with the host
	      // credentials entered on the page.
	      String logUser = conn.getUsername();
	      String logPwd = conn.getPassword();
	      ResourceBundle rb = NLSUtil.getBundle((StreamsController.streamsMsgClass == null
	              ? (StreamsController.streamsMsgClass = loadClass("oracle.sysman.db.rsc.streams.StreamsMsg"))
	              : StreamsController.streamsMsgClass).getName(), request );
	      // The job name is the localized REMOVE_STREAMS text, an underscore and the current
	      // milliseconds. For example, text R at time 12345 gives R_12345.
	      String jobName = rb.getString("REMOVE_STREAMS") + "_" 
	        + System.currentTimeMillis();
	      String[] jobID = null;
	      try
	      { 
	  	    // Any failure here is put into the errors table under the localized ERROR key, with an
	  	    // empty main text, and the posting page is shown again.
	  	    jobID = handler.removeStreams(pageInfo, jobName, request.getParameter("target"),
	  	  	               logUser, logPwd, host_user, host_pwd, schBean);
	      }
	      catch (Exception sqe)
	      {
	  	    errors.put(rb.getString("ERROR"), sqe.toString());
	  	    this.setErrorMessage(request, "","error", "ERROR", errors);
	  	    return request.getParameter("pageName");
	      }
	  
	  //if job ID
	      if (jobID != null)
	      {
	     // redirect to job details page
	      String ctxPath = request.getContextPath();
	      // Element 1 of the returned array is used as the execution id, so the handler must
	      // return at least two entries when it returns non-null.
	      String destURL =
	        new StringBuffer().append(ctxPath)
	          .append("/console/jobs/runDetails?runsOrExecutionsChoice=run&execId=")
	          .append(jobID[1]).toString();
	  	    // EXEC_ID carries the job name, while destJob links to the run details for the
	  	    // execution id.
	  	    request.setAttribute("EXEC_ID", jobName);
		    request.setAttribute("destJob", destURL);	 
        // Back link to the database sitemap with pageNum 4; target and type were URL-encoded at
        // the top of this method.
        String backURL = new StringBuffer()
        .append(ctxPath)
        .append("/console/database/instance/sitemap?event=doLoad")
        .append("&target=").append(target)
        .append("&type=").append(type)
        .append("&pageNum=").append(4).toString();
        request.setAttribute("backURL", backURL);
        // Status page showing the submitted job with links to its details and back to the sitemap.
        return REM_STRM_STATUS;
	      }
	      else //have to go back to overview page
	      {
	      // A null job id means nothing was submitted; the overview page is shown without a
	      // message.
	      return STREAMS_OVERVIEW_MAIN_PAGE;	
	      }
      }//end of privilege check
      else
      {
      	// Without system privileges, the no-privilege page gets a message naming the target and
      	// the cached cancel link.
      	Hashtable tab = new Hashtable();
	   	ResourceBundle rb = NLSUtil.getBundle ((StreamsController.
	      streamsMsgClass == null
	      ? (StreamsController.streamsMsgClass = loadClass("oracle.sysman.db.rsc.streams.StreamsMsg"))
	      : StreamsController.streamsMsgClass).getName(),request);
  	    // The target is escaped for < and > before it is placed into the pattern's {0} argument.
  	    MessageFormat msgFmt = new MessageFormat(rb.getString("NO_PRIV_MESG"));
  	    Object[] args =
  	            {escapeMarkup(request.getParameter("target"))};
  	    String msg = msgFmt.format(args);
  	    tab.put("titleText", rb.getString("ERROR"));
		tab.put("mainText", msg);
        request.setAttribute("msgTable",tab);
        // The cancel link is the back URL that onRemoveStreams cached, and may be null.
        request.setAttribute("cancelURL", getCancelURL(pageInfo));	 
        return REM_NO_PRIV;
      }
    }
  }


  /**
   * Only records target and type on the instance; setRequestAttributes builds the option links for
   * this page from the request parameters.
   */
  private String onShowOptions(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
   	String target = request.getParameter("target");
    String type = request.getParameter("type");
    this.target=target;
    this.type=type;

  	return SHOW_OPTIONS_PAGE;	
  }

 /**
  * The schedule page's bean, locale and cancel link are set in setRequestAttributes when this page
  * is rendered.
  */
 private String onRemoveSchedule(PageInfo pageInfo)
 {
  	return SCHEDULE_PAGE;	
 }

 /**
  * First step of removal: maps the backURL token to a console URL, caches it as the cancel link,
  * and builds the confirmation message and delete link.
  */
 private String onRemoveStreams(PageInfo pageInfo)
 {
    HttpServletRequest request = pageInfo.getServletRequest();
   	String target = request.getParameter("target");
    String type = request.getParameter("type");
    String backURL = request.getParameter("backURL");    
    this.target=target;
    // The previous back link is cleared first, so a request without backURL yields a null cancel
    // link rather than an old one.
    removeCachedObject(pageInfo,"sourcePage");
    HashMap props = new HashMap();
    props.put("target",target);
    props.put("type",type);
    // The tokens applyMain, captureMain and propagateMain select their tab page with a matching
    // event; any other value falls back to the overview page. Every case carries target and type.
    if (backURL!=null)
    {
      if (backURL.equals("applyMain")) 
      {
      	props.put("event", "applyMain");
      	backURL = URLUtil.getURL(request.getContextPath() + APPLY_MAIN_PAGE, props);
      }
      else if (backURL.equals("captureMain"))  
      {
      	props.put("event", "captureMain");
      	backURL = URLUtil.getURL(request.getContextPath() + CAPTURE_MAIN_PAGE, props);
      }
      else if (backURL.equals("propagateMain"))  
      {
        props.put("event", "propagateMain");
        backURL = URLUtil.getURL(request.getContextPath() + PROPAGATE_MAIN_PAGE, props);
      }
      else
      {
        backURL= URLUtil.getURL(new StringBuffer().append(request.getContextPath()).
        append(STREAMS_OVERVIEW_MAIN_PAGE).toString(), props);
      }
      
      // < and > in the finished URL are replaced before it is cached and later written into the
      // page.
      backURL = util.stringSubstitute(backURL, "<","&lt;");
      backURL = util.stringSubstitute(backURL, ">","&gt;");
      
      setCachedObject(pageInfo,"sourcePage",backURL);
    }
    Hashtable tab = new Hashtable();
	ResourceBundle rb = NLSUtil.getBundle ((StreamsController.
      streamsMsgClass == null
      ? (StreamsController.streamsMsgClass = loadClass("oracle.sysman.db.rsc.streams.StreamsMsg"))
      : StreamsController.streamsMsgClass).getName(),request);
  	    // The confirmation text's {0} is the target with markup characters escaped.
  	    MessageFormat msgFmt = new MessageFormat(rb.getString("INFO_MSG"));
  	    Object[] args =
  	            {escapeMarkup(target)};
  	    String msg = msgFmt.format(args);
  	    tab.put("titleText", rb.getString("CONFIRMATION"));
		tab.put("mainText", msg);
       // the following attributes must be set.  Otherwise it is considered an error
      request.setAttribute("msgTable",tab);
      // The confirmation page requires msgTable, cancelURL, deleteURL and mainText; without them
      // it is treated as an error.
      request.setAttribute("cancelURL", getCancelURL(pageInfo));
      // deleteURL is the context path plus getDeleteURL, so confirming posts okRemoveStreams back
      // to this controller.
      request.setAttribute("deleteURL", request.getContextPath() + getDeleteURL(target, type));	 
      request.setAttribute("mainText", msg);
  
     // Confirmation page; its file name is matched in setRequestAttributes, getNavigatorPath and
     // getHelpTopic.
     return REM_STRM_CONF;
 }

 /**
  * @see DBController#getBean
  */
  protected Object getBean(PageInfo pageInfo)
  {
  	// Returns a placeholder Object for the remove and options events and for the no-privilege
  	// page, so no database object bean is built for them.
  	String pageName = pageInfo.getFileName();
  	String event = pageInfo.getServletRequest().getParameter("event");
  // Without braces, the first else pairs with the inner if and the second with this null check;
  // the page name is compared only when an event parameter is present.
  if (event != null)
  if(event.equals(REMOVE_STREAMS) || event.equals(OK_REMOVE_STREAMS) ||
  pageName.equals(REM_NO_PRIV) || event.equals(SHOW_OPTIONS) || event.equals(SCHEDULE_REMOVE))
  return new Object();	
  else
  
  	return super.getBean(pageInfo);
  else
  return super.getBean(pageInfo);	
  }
  

  /**
   * Get the default page.
   *
   * @return the default page
   */
  protected String getDefaultPage()
  {
   // The overview page is used when no other page is chosen.
   return STREAMS_OVERVIEW_MAIN_PAGE;
  }

 /**
   * Returns the cached select schema bean, creating it when none is cached.
   *
   * @param pageInfo the request from the webclient
   */
  protected SelectSchemaObject getSelectSchemaBean(PageInfo pageInfo)
  {
    // Reuses the cached schema selection bean or creates one, and in both cases caches it again
    // under SELECT_SCHEMA_BEAN.
    HttpServletRequest request = pageInfo.getServletRequest();
    Object testBean = getCachedObject(pageInfo,SELECT_SCHEMA_BEAN);
    SelectSchemaObject bean = null;

    // A cached bean gets the current connection and a reset data source on every call, so its
    // listing is requeried with this request's connection.
    if ((testBean!=null) && (testBean instanceof SelectSchemaObject))
    {
        bean = (SelectSchemaObject)testBean;
        bean.setEMConnection(getEMConnection(pageInfo));
        bean.resetSchemaDataSource();
    }
    if (s_log.isDebugEnabled()) s_log.debug("Inside getShashcodelectScheam Object.The bean from cache is "+bean);
    // If creation throws AdminObjectException, the error is swallowed and null is cached and
    // returned.
    if (bean==null)
    {

      try
      {
        bean = (SelectSchemaObject)
              AdminObjectFactory.getObjectForCreate(
              "oracle.sysman.emo.adm.SelectSchemaObject");
        bean.setEMConnection(getEMConnection(pageInfo));
        // The destination points the selection page back to this controller's streams path.
        bean.setDestination(resolveURLPrefix(pageInfo,
              "/database/dist/streams/streams"));
        bean.setLocale(NLSUtil.getClientLocale(request));
      }
      catch (AdminObjectException e) {}
      }
      setCachedObject(pageInfo, SELECT_SCHEMA_BEAN, bean);

    return bean;
  }


  /**
   * onSelectSchema is to call the select object page to display
   * the schemas while the value of event is "selectSchema"
   *
   * @param pageInfo the request from the webclient
   */
  protected String onSelectSchema(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // The selection page reads the bean and the JavaScript callback from these request attributes.
    request.setAttribute(SELECT_SCHEMA_BEAN,getSelectSchemaBean(pageInfo));
    request.setAttribute("selectSchemaDestination",
      getSelectSchemaDestination(pageInfo));

    return SELECT_SCHEMA_PAGE;
  }

  /**
   *
   * getSelectSchemaDestination is to get the call-back function name while selecting  schema.
   *
   * @param pageInfo.
   */
  protected String getSelectSchemaDestination(PageInfo pageInfo)
  {
    // The callback writes the chosen schema into the schemaSearchName field of the queuesList form
    // in the opener window.
    return "javascript:lovSelect(window.opener.document.queuesList.schemaSearchName)";
  }

  /**
   * getNaviagtorPath returns the trailing breadcrumb trail
   *
   * @param pageInfo the request from the webclient
   *
   * @return trailing breadcrumb trail
   */
  public Link[] getNavigatorPath(PageInfo pageInfo)
  {
    if (s_log.isDebugEnabled()) s_log.debug("StreamsController : getNavigatorPath : IN");
    
    Vector links = new Vector();
    String pageName = pageInfo.getFileName();
    
    // no Streams links on the remove confirmation and no privilege pages
    if (!pageName.equals(REM_STRM_CONF) && !pageName.equals(REM_NO_PRIV)) {
      // Target links come first, then the Streams link; on the remove confirmation and
      // no-privilege pages the trail is left empty.
      DBObjectLinkFactory.addTargetLinks(pageInfo, links, 4);
      addStreamLink (pageInfo, links);
    }

    // The Vector is copied into an array of exactly its size, so an empty trail gives a
    // zero-length array.
    Link[] path = new Link[links.size()];
    links.copyInto(path);
    
    if (s_log.isDebugEnabled()) s_log.debug("StreamsController : getNavigatorPath : OUT");
    
    return path;
  }
  
  /**
   * This method has been added for table view when sorting is
   * desired on whole dataset (Multiple Page Sorting)
   *
   * @param pageInfo the request from the webclient
   * @param ds the datasoure containing the data to be sorted.
   */
  public String sortMadi(PageInfo pageInfo, UIXDataSource ds)
  {
    // Sorts the whole data source by the column index in the value parameter. The second argument
    // is false when the column currently reports "ascending" and true otherwise. A non-numeric
    // value throws NumberFormatException, which onSort wraps in a ServletException.
    HttpServletRequest request = pageInfo.getServletRequest();
    String value = request.getParameter("value");
    if (value != null && value.length() > 0) 
    {
      int colIndex = Integer.parseInt(value);
      String state = ds.getColumnSortingStatusString(colIndex);
      ds.sort(colIndex, state == null || !state.equals("ascending"));
    }
    // The posting page's name is returned whether or not a sort happened.
    return request.getParameter("pageName"); 
  }
  
  /*
   * handleSort is more than the super implementation because
   * we want to check for other special cases like for tables which uses
   * ScrollingTable or Table classes.
   */
  protected String handleSort(PageInfo pageInfo) 
          throws ServletException, IOException
  {
    // The superclass sort runs first; when the source is the schema list, the page is switched to
    // the selection page and its attributes are set again.
    String newPage = super.handleSort(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    //either "schemaDataSource" or "dataSource"
    String source=request.getParameter("source");
    if (source!=null&&source.equals("schemaDataSource"))
    {
            request.setAttribute("selectSchemaDestination",
        getSelectSchemaDestination(pageInfo));
            request.setAttribute(SELECT_SCHEMA_BEAN,getSelectSchemaBean(pageInfo));
      newPage="/database/selectSchema";
    }
    return newPage;
  }

  /*
   * Default override to check if the MADI uixDS that this Tabular Oracle Beans are using
   * 
   * @param pageInfo object
   *
   * @return generic Object that can be cast to UIXDataSource or null
   */  
  protected Object getUIXDataSource(PageInfo pageInfo)
  {
    // Returning null turns off the multi-page branches of onGoto and onSort unless a subclass
    // returns a UIXDataSource.
    return null;
  }
  
  /*
   * Override of super class handleGoto to handle selectSchema Table
   * @param pageInfo object
   */  
  protected String handleGoto(PageInfo pageInfo) 
          throws ServletException, IOException
  {
    // Same as handleSort: superclass handling first, then a switch to the schema selection page
    // when the source is schemaDataSource.
    String newPage = super.handleGoto(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    //either "schemaDataSource" or "dataSource"
    String source=request.getParameter("source");
    if (source!=null&&source.equals("schemaDataSource"))
    {
      request.setAttribute("selectSchemaDestination", getSelectSchemaDestination(pageInfo));
      request.setAttribute(SELECT_SCHEMA_BEAN,getSelectSchemaBean(pageInfo));
      newPage="/database/selectSchema";
    }
    return newPage;
  }

  /**
   * This is Default rewrite of onGoto which will handle Table or an MADI (Multile page Table of UIX)
   * Please rewrite if more handling needed for your developed pages for the UIX beans
   *
   * @param pageInfo
   *
   * @exception ServletException
   * @exception IOException
   */
  protected void onGoto(PageInfo pageInfo) throws ServletException, IOException
  {
      // Paging handler: table data sources go to the superclass, while a UIXDataSource gets its
      // selection and start index updated here.
      HttpServletRequest request = pageInfo.getServletRequest();
    try {
      String source = request.getParameter("source");
      // Em2go requests carry the source name in a different form, so it is read through Em2goUtil.
      if (EMServletUtil.isEm2goApp(request))
      {
        source = Em2goUtil.getParameterFromRequest(request, "source");
      }
      if (source!=null&&!source.equals(""))
      {
        // Only TableUIDataSource sources are paged by the superclass; any other source needs
        // getUIXDataSource to return non-null.
        Object sourceObject=getSourceObject(pageInfo, source);
        if (sourceObject instanceof TableUIDataSource)
        {
          super.onGoto(pageInfo);
        }
        else
        {  //Now check if the uixDatasource is available
          if (getUIXDataSource(pageInfo)!=null) //MADI handling
          {
            // getUIXDataSource is called twice here, so an override must return the same object on
            // each call.
            UIXDataSource uiDS = (UIXDataSource)getUIXDataSource(pageInfo);
            String value = request.getParameter("value");
            //If mulitipleselectionUIDS is checked and we have a valid name available
            if (request.getAttribute("mulitipleselectionUIDS") != null && 
                !((String)request.getAttribute("mulitipleselectionUIDS")).trim().equals(""))
            {
                // Selection is saved only when both the mulitipleselectionUIDS and uixDSName
                // attributes are non-blank.
                String datasourceName = (String)request.getAttribute("uixDSName");
                if(datasourceName != null && !datasourceName.trim().equals(""))
                {
                    ServletRequestDataSet dset = new ServletRequestDataSet(request, datasourceName.trim() );
                    // Selected indices are relative to the shown page and are converted to
                    // absolute rows as startIndex - 1 + index. For example, start 11 and index 2
                    // read row 12, and column 0 of each row is kept.
                    int [] selIndices = MultipleSelectionBean.getSelectedIndices(dset);
                    Vector data        = new Vector();
                    for(int i =0; i< selIndices.length; i++)
                    {
                        data.addElement(
                            (String)uiDS.getDataAt(uiDS.getStartIndex() - 1 + selIndices[i],0));
                    }
                    uiDS.setSelected(selIndices);
                    uiDS.setSelectedItems(data);
                    // need to reset as we are calling reload
                    if (value != null && value.length()>0)
                    {
                      // The value parameter is the new 1-based start row; a non-numeric value
                      // throws, and the exception is wrapped below.
                      int index = Integer.parseInt(value);
                      uiDS.setStartIndex(index);
                    }
                    else  // must be at beginning
                    {
                      // Without a value the listing restarts at row 1.
                      uiDS.setStartIndex(1);
                    }
                }
            }
            else if (value!=null)
            {
              int index = Integer.parseInt(value);
              uiDS.setStartIndex(index);
            }
            else
            {
              uiDS.setStartIndex(1);
            }
          }
        } // uixDataSource null check
      }
    }
    catch (Exception e) 
    {
      // Every exception is logged and rethrown as a ServletException that carries only the
      // exception's text.
      logException(e);
      throw new ServletException(e.toString());
    }
  }
  
  /**
   * This is Default rewrite of onSort which will handle Table or an MADI
   * Please rewrite if more handling needed for your developed pages for the UIX beans
   *
   * @param pageInfo
   *
   * @exception ServletException
   * @exception IOException
   */
  protected void onSort(PageInfo pageInfo) throws ServletException, IOException
  {
   // TwoDDataSource sources are sorted by the superclass; others are sorted through sortMadi if
   // getUIXDataSource supplies one.
   HttpServletRequest request = pageInfo.getServletRequest();
   try
   {
    String source=request.getParameter("source");
    if (source!=null&&!source.equals(""))
    {
        Object sourceObject=getSourceObject(pageInfo, source);
        if (sourceObject instanceof TwoDDataSource)
        {
            super.onSort(pageInfo);
        }
        else //try to handle a uixDataSOurce
        {
            if (getUIXDataSource(pageInfo)!=null)
            {
                UIXDataSource uiDS = (UIXDataSource)getUIXDataSource(pageInfo);
                // The page name sortMadi returns is ignored here.
                sortMadi(pageInfo, uiDS);
            }
        }
    }
   }catch (Exception e)
   {
    logException(e);
    throw new ServletException(e.toString());
   }
  }
  
  /**
   * Added processOnRedisplay to handle updates and errors for streams
   */
  protected void processOnRedisplay(PageInfo pageInfo)
  {
    // Chooses one message to show, checking success, information, failure, create-confirmation and
    // then cached error, in that order. Request attributes take priority over parameters, and only
    // the parameter values are escaped for < and >.
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle rb = NLSUtil.getBundle((StreamsController.dbObjectMsgClass == null
        ? (StreamsController.dbObjectMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectMsg"))
        : StreamsController.dbObjectMsgClass).getName(), request);
        
    // Get messages from request object or parameters
    String successMsg = (String)request.getAttribute("operation_successful");
    // escapeMarkup passes null through, so a missing attribute and a missing parameter still leave
    // null.
    if (successMsg == null) successMsg = escapeMarkup(request.getParameter("operation_successful"));
    
    String infoMsg = (String)request.getAttribute("operation_information");
    if (infoMsg == null) infoMsg = escapeMarkup(request.getParameter("operation_information"));
    
    String errorMsg = (String)request.getAttribute("operation_failed");
    if (errorMsg == null) errorMsg = escapeMarkup(request.getParameter("operation_failed"));
    
    // Check for success/info/error messages and display them
    if (successMsg != null)
    {
      Hashtable info = new Hashtable();
      info.put("titleText", rb.getString("UPDATE_MESSAGE"));
      info.put("mainText", successMsg);
      request.setAttribute("info", info);
    }
    else if (infoMsg != null)
    {
      Hashtable info = new Hashtable();
      info.put("titleText", rb.getString("INFORMATION"));
      info.put("mainText", infoMsg);
      request.setAttribute("info", info);
    }
    else if (errorMsg != null)
    {
      Hashtable errors = new Hashtable();
      errors.put("titleText", rb.getString("ERRORS"));
      errors.put("mainText", errorMsg);
      request.setAttribute("errors", errors);
    }
    // show create object message
    else if (request.getParameter("createOK") != null)
    {
      // With createOK set, a message cached under sharedKey (or the default cached info) is used
      // when present.
      String msg = null;
      String key = request.getParameter("sharedKey");
      if (key != null)
      {
        msg = (String)getCachedInfo(pageInfo,key);
      }
      else
      {
        msg = (String)getCachedInfo(pageInfo);
      }

      // no cached info: build the create message
      if (msg == null || (msg.length() == 0 
           && request.getParameter("createOK").equals("true")))
      {
        // A message is built when nothing is cached, or when the cached text is empty and createOK
        // is "true".
        StringBuffer fullObjName = new StringBuffer("");      
        String otype = getRealOType(pageInfo);
        String sname = request.getParameter("sname");
        if (sname == null) sname = (String)request.getAttribute("sname");
        String oname = request.getParameter("oname");
        if (oname == null) oname = (String)request.getAttribute("oname");

        // The object name is schema.name when both are given. For example, sname HR and oname Q1
        // give HR.Q1, while sname alone gives HR.
        if (sname!=null){fullObjName = fullObjName.append(sname).append(".");} 
        if (oname!=null){fullObjName = fullObjName.append(oname);}
        // The object type is upper-cased and used as a bundle key; a missing key makes
        // ResourceBundle throw MissingResourceException.
        if (otype!=null){otype = rb.getString(otype.toUpperCase());} 
        // The detailed message needs both a name and a type; otherwise the generic creation text
        // is used.
        if ((fullObjName.length()>0) && (otype!=null))
        {
          MessageFormat msgFmt = new MessageFormat(rb.getString("SUCCESS_CREATE_OBJ_WITH_ARGS"));
          Object[] args = {otype,fullObjName};
          msg = msgFmt.format(args);
        }
        else
        {
          msg = rb.getString("SUCCESS_CREATE_OBJ");      
        }
      }
      // An empty message (cached as empty while createOK is not "true") shows nothing.
      if (msg != null && msg.length() > 0)
      {
        Hashtable info = new Hashtable();
        info.put("titleText", rb.getString("UPDATE_MESSAGE"));
        info.put("mainText", msg);
        request.setAttribute("info", info);
      }
    }
    else
    {
      // When no other message applies, an error cached under sharedKey or the default key is shown
      // if it is non-empty.
      String msg = null;
      String key = request.getParameter("sharedKey");
      if (key != null)
      {
        msg = (String)getCachedError(pageInfo,key);
      }
      else
      {
        msg = (String)getCachedError(pageInfo);
      }
      if (msg != null &&  msg.length() > 0)
      {
        Hashtable errors = new Hashtable();
        errors.put("titleText", rb.getString("ERRORS"));
        errors.put("mainText", msg);
        request.setAttribute("errors", errors);
      }
    }
  }

  /**
   * addStreamLink adds the breadcrumb element for Streams
   *
   * @param pageInfo the request from the webclient
   * @param links the breadcrumb links
   */
  protected void addStreamLink(PageInfo pageInfo, Vector links)
  {
    // Adds the Streams breadcrumb entry, labelled with the localized header from
    // getDefaultStreamsHeader.
    DBObjectLinkFactory.addLink(pageInfo.getServletRequest(), links, "Streams",
      "www", null, null, getDefaultStreamsHeader(pageInfo));

  }

  /**
   * addPropagateTabLink adds the breadcrumb element for Propagate
   *
   * @param pageInfo the request from the webclient
   * @param links the breadcrumb links
   */
  protected void addPropagateTabLink(PageInfo pageInfo, Vector links)
  {
    // Adds the Propagate tab link built by getPropagateTabURL.
    String propagateURL = getPropagateTabURL(pageInfo);

    DBObjectLinkFactory.addLink(pageInfo.getServletRequest(), links,
      "Propagate URL", propagateURL, null, null, getDefaultStreamsHeader(pageInfo));
  }

  /**
   * getPropagateTabURL gets the tab url for propagate.
   *
   * @param pageInfo the request from the webclient
   *
   * return a url to tab page.
   */
  protected String getPropagateTabURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HashMap props = new HashMap();
    props.put("event", "propagateMain");

    // The URL has no context path; the propagate event comes from the props map.
    String url = URLUtil.getURL(PROPAGATE_MAIN_PAGE, props);

    // The request's target and type parameters are appended to the URL.
    url = ParamUtil.appendParams (url, "target,type", request);
    return url;
  }
  /**
   * Adds the Apply tab link built by getApplyTabURL, with the Streams header as its label.
   */
  protected void addApplyTabLink(PageInfo pageInfo, Vector links)
  {
    String applyURL = getApplyTabURL(pageInfo);

    DBObjectLinkFactory.addLink(pageInfo.getServletRequest(), links,
      "Apply URL", applyURL, null, null, getDefaultStreamsHeader(pageInfo));

  }

  /**
   * getApplyTabURL gets the tab url for apply.
   *
   * @param pageInfo the request from the webclient
   *
   * return a url to tab page.
   */
  protected String getApplyTabURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HashMap props = new HashMap();
    props.put("event", "applyMain");

    // Same construction as the propagate URL, with event applyMain.
    String url = URLUtil.getURL(APPLY_MAIN_PAGE, props);

    url = ParamUtil.appendParams (url, "target,type", request);
    return url;
  }



  /**
   * Adds the Capture tab link built by getCaptureTabURL, with the Streams header as its label.
   */
  protected void addCaptureTabLink(PageInfo pageInfo, Vector links)
  {
    String captureURL = getCaptureTabURL(pageInfo);

    DBObjectLinkFactory.addLink(pageInfo.getServletRequest(), links,
      "Capture URL", captureURL, null, null, getDefaultStreamsHeader(pageInfo));
  }

  protected String getCaptureTabURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HashMap props = new HashMap();
    props.put("event", "captureMain");

    // Same construction as the propagate URL, with event captureMain.
    String url = URLUtil.getURL(CAPTURE_MAIN_PAGE, props);

    url = ParamUtil.appendParams (url, "target,type", request);
    return url;
  }

 /**
  * The message tab links to the queue listing built by getQueueTabURL.
  */
 protected void addMessageTabLink(PageInfo pageInfo, Vector links)
  {
    String messageTabURL = getQueueTabURL(pageInfo);

    DBObjectLinkFactory.addLink(pageInfo.getServletRequest(), links,
      "Message URL", messageTabURL, null, null, getDefaultStreamsHeader(pageInfo));

  }

  // header text for the Streams links, from the resource bundle
  protected String getDefaultStreamsHeader(PageInfo pageInfo)
  {
         // Looks up the bundle with ResourceBundle.getBundle and the client locale directly,
         // rather than through NLSUtil.getBundle with the request as other methods do.
         ResourceBundle rb =
          ResourceBundle.getBundle
              ((StreamsController.streamsMsgClass == null
                  ? (StreamsController.streamsMsgClass = loadClass("oracle.sysman.db.rsc.streams.StreamsMsg"))
                            : StreamsController.streamsMsgClass).getName(),
            NLSUtil.getClientLocale(pageInfo.getServletRequest()));
    String header = rb.getString("MAIN_LINK");
    return header;  }

  protected String getQueueTabURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HashMap props = new HashMap();
    // The queue listing is reached through a redisplay event with otype schema and objectType
    // QUEUE.
    props.put("event", "redisplay");

    props.put("otype", "schema");
    props.put("objectType", "QUEUE");

    String url = URLUtil.getURL(QUEUE_REDISPLAY_MAIN_PAGE, props);

    url = ParamUtil.appendParams (url, "target,type", request);
    
    return url;
  }


  protected void addOverviewTabLink(PageInfo pageInfo, Vector links)
  {
    String overviewTabURL = getOverviewTabURL(pageInfo);

    DBObjectLinkFactory.addLink(pageInfo.getServletRequest(), links,
      "Overview URL", overviewTabURL, null, null, getDefaultStreamsHeader(pageInfo));

  }
  protected String getOverviewTabURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HashMap props = new HashMap();

    // The overview URL carries no event; only target and type are added.
    String url = URLUtil.getURL(STREAMS_OVERVIEW_MAIN_PAGE, props);

    url = ParamUtil.appendParams (url, "target,type", request);
    
    return url;
  }

  /**
   * The request parameter wins over the session value, and the value found is written back to the
   * session so the selection lasts across requests. It returns -1 when neither holds a value.
   */
  protected int getSelectedIndex (PageInfo pageInfo, String tableName)
  {
          HttpServletRequest request = pageInfo.getServletRequest();

          HttpSession session = request.getSession();

          int ind = -1;
        String id = "";
        String selected = request.getParameter(tableName + ":selected");
        if(selected==null)
          selected = (String) session.getAttribute(tableName + ":selected");

        if(s_log.isDebugEnabled()) s_log.debug("selected iD for table=" + tableName + " = " + selected);

          if (selected != null)
          {
                  session.setAttribute(tableName + ":selected", selected);
                  // Integer.decode also reads hex with 0x or # and octal with a leading zero, so
                  // "010" gives 8; a non-numeric value throws NumberFormatException.
                  ind = Integer.decode(selected).intValue();

                  if(s_log.isDebugEnabled()) s_log.debug ("ind = " + ind);
          }

          return (ind);
  }
 
  protected void setRequestAttributes(PageInfo pageInfo)

  {
    // The superclass runs first, so any attribute set below with the same name replaces its value.
    super.setRequestAttributes(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    String pageName = pageInfo.getFileName();
    if (s_log.isDebugEnabled()) 
    {
      s_log.debug("Inside setRequestAttribute the pagename is " +pageName);
    }
    
    // Target and type are URL-encoded once and reused in every link built below.
    String target = encodeParam(request.getParameter("target"));
    String type = encodeParam(request.getParameter("type"));
    String ctxPath = request.getContextPath();
    // Tab links for capture, propagate, apply, messaging and overview, each with the context path
    // and the encoded target and type.
    String captureDest = new StringBuffer().append(ctxPath)
    .append("/console/database/dist/streams/capture?event=captureMain")
    .append("&target=").append(target).append("&type=")
    .append(type).toString();
  String propDest = new StringBuffer().append(ctxPath)
  .append("/console/database/dist/streams/propagate?event=propagateMain").append("&target=").append(target)
  .append("&type=").append(type).toString();
  String applyDest = new StringBuffer().append(ctxPath)
  .append("/console/database/dist/streams/apply?event=applyMain").append("&target=").append(target)
  .append("&type=").append(type).toString();
  
  String messagingDest = new StringBuffer().append(ctxPath)
  .append("/console/database/dist/streams/queue?&target=")
  .append(target).append("&type=").append(type)
  .append("&otype=schema").append("&objectType=")
  .append("QUEUE").toString();
  
    String overviewDest = new StringBuffer().append(ctxPath)
  .append("/console/database/dist/streams/streamsOverview?target=").append(target)
  .append("&type=").append(type).toString();

   // The timestamp shown on the page is the current time, formatted for the client's locale.
   String timeStamp=getLocalisedTimeStamp(new Date(),null,NLSUtil.getClientLocale(request));
  
   request.setAttribute("TIMESTAMP", timeStamp);
   request.setAttribute("CAPTUREDEST", captureDest);
   request.setAttribute("PROPAGATEDEST", propDest);
   request.setAttribute("APPLYDEST", applyDest);
   request.setAttribute("MESSAGINGDEST", messagingDest);
   request.setAttribute("OVERVIEW_DEST", overviewDest);
   String adminURL = getAdministrationURL(pageInfo);
   request.setAttribute(ADMINISTRATION_URL, adminURL);
   
   // Only the setup options page gets the setup, transport and message links, placeholder beans
   // and the STREAMS title text.
   if (pageName.equals(SHOW_OPTIONS_PAGE)) {
 	  String msgDest = new StringBuffer().append(ctxPath)
       .append("/console/database/dist/streams/queue?")
       .append("target=").append(target)
       .append("&type=").append(type)
       .append("&otype=schema&objectType=QUEUE").toString();
 	 String setupDest = new StringBuffer().append(ctxPath)
     .append("/console/database/dist/streams/setup?event=configStrm&previousPage=setupMain&")
     .append("target=").append(target)
     .append("&type=").append(type).toString();
	 String ttsDest = new StringBuffer().append(ctxPath)
   	 .append("/console/database/dist/streams/tts?event=replicateTTS&previousPage=setupMain&")
   	 .append("target=").append(target)
   	 .append("&type=").append(type).toString();
 	 request.setAttribute("defaultBean",new Object());
     request.setAttribute("objectBean",new Object());
 	 	 
 	 request.setAttribute("SETUPLINK", setupDest);
   	 request.setAttribute("TTSLINK", ttsDest);
     request.setAttribute("MESGLINK",msgDest);
     ResourceBundle rb = NLSUtil.getBundle((StreamsController.
         streamsMsgClass == null
         ? (StreamsController.streamsMsgClass = loadClass("oracle.sysman.db.rsc.streams.StreamsMsg"))
         : StreamsController.streamsMsgClass).getName(),request);
     // The title is the window title text followed by the localized STREAMS text.
     request.setAttribute("STREAMS",getWindowTitleText(pageInfo)+ rb.getString("STREAMS"));
 	  
    }
   if (pageName.equals(REM_STRM_CONF) || pageName.equals(REM_STRM_STATUS) || 
   pageName.equals(REM_NO_PRIV) ) {   
   // For the no-privilege page, getBean returns a placeholder only when the request has an event
   // parameter; otherwise the superclass bean is used.
   request.setAttribute("defaultBean",getBean(pageInfo));
   request.setAttribute("objectBean",getBean(pageInfo));
   }
   if (pageName.equals(SCHEDULE_PAGE) ) {
    // The schedule page shares the per-user cached schedule bean that onOkRemoveStreams later
    // fills from the request.
    ScheduleBean schBean = (ScheduleBean)getScheduleBean(pageInfo);
    request.setAttribute("defaultBean",schBean);
    schBean.setUseLocaleDateFormat(true);
    schBean.setLocale(NLSUtil.getClientLocale(request));
    request.setAttribute("scheduleBean", schBean);
    request.setAttribute("cancelURL", getCancelURL(pageInfo));	 
   }
  }
 
  
  
  protected String onRefreshStatistics(PageInfo pageInfo)
  {
    // Returns null, so onEvent also returns null for refreshStatistics.
    return null;
  }
 
  public String getLocalisedTimeStamp(Date startDate, String startTime, Locale locale)

  {
    // startTime is not used; only the date and locale reach the formatter.
    return NLSUtil.getFormattedDate(locale, startDate, 1);
  }

  /**
   * Builds an absolute transformation listing URL; target and type are included only when present,
   * and otype and objectType are always added.
   */
  public String getManageTransformationsURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HashMap props = new HashMap();

    String target = request.getParameter("target");

    if (target!=null)
    {
      props.put("target",target);
    }
    
    String type = request.getParameter("type");

    if (type!=null)
    {
      props.put("type",type);
    }
  
    props.put("otype", "schema");
    props.put("objectType", "TRANSFORMATION");

    String url = URLUtil.getURL(
                   new StringBuffer().append(request.getContextPath()).
                   append("/console/database/dist/streams/transformation")
                     .toString(), props);
    
    if (s_log.isDebugEnabled()) s_log.debug("StreamsController:getManageTransformationsURL() " + url);
    
    return url;
  }

  /**
   * Same as the transformation URL, but for the queue table listing with objectType QTABLE.
   */
  public String getManageQueueTablesURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HashMap props = new HashMap();

    String target = request.getParameter("target");

    if (target!=null)
    {
      props.put("target",target);
    }
    
    String type = request.getParameter("type");

    if (type!=null)
    {
      props.put("type",type);
    }
  
    props.put("otype", "schema");
    props.put("objectType", "QTABLE");

    String url = URLUtil.getURL(
                   new StringBuffer().append(request.getContextPath()).
                   append("/console/database/dist/streams/queueTable")
                     .toString(), props);
                     
    if (s_log.isDebugEnabled()) s_log.debug("StreamsController:getManageQueueTablesURL() " + url);
    
    return url;
  }
  
  /**
   * Builds the administration page URL with a redisplay event and whichever of target and type are
   * present.
   */
  public String getAdministrationURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HashMap props = new HashMap();
    props.put("event", "redisplay");

    String target = request.getParameter("target");

    if (target!=null)
    {
      props.put("target",target);
    }
    
    String type = request.getParameter("type");

    if (type!=null)
    {
      props.put("type",type);
    }
    
    String url = URLUtil.getURL(
                   new StringBuffer().append(request.getContextPath()).
                   append("/console/database/dist/streams/administration")
                     .toString(), props);
                     
    if (s_log.isDebugEnabled()) s_log.debug("StreamsController:getAdministrationURL() " + url);
    
    return url;
  }  
  
  /**
   * The cache key is "SCHEDULEBEAN_" plus the database user name, for example SCHEDULEBEAN_U1, so
   * each user keeps one schedule bean. A bean that is not cached is created before the try, so it
   * is cached and returned even when getting the connection throws SQLException, and then it has
   * no connection set.
   */
  private Object getScheduleBean(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    
    ScheduleBean schBean = (ScheduleBean)getCachedObject (pageInfo,"SCHEDULEBEAN_" + getEMConnection(pageInfo).getUsername());
    if (schBean == null)
    {
      try
      {
        schBean = new ScheduleBean();
        ConnectionService connSrvc =
            (ConnectionService)ServiceUtil.getService(pageInfo.getServletContext(),
                  (StreamsController.
                  connectionServiceClass == null
                  ? (StreamsController.connectionServiceClass =
                          loadClass("oracle.sysman.emSDK.svc.conn.ConnectionService"))
                  : StreamsController.connectionServiceClass).getName());

        // The repository connection for this request comes from the ConnectionService looked up in
        // the servlet context.
        OracleConnection repConn = (OracleConnection)connSrvc.
            getConnection(request);
        schBean.setConnection(repConn);

        // The new bean starts with the values now, oneTimeOnly and indefinite; the request can
        // change them through BeanUtils in onOkRemoveStreams.
        schBean.init("now", "oneTimeOnly", "indefinite",
                     null, null, 0, 0, true);

      } catch (SQLException ex)
      {
        if (s_log.isDebugEnabled()) s_log.debug("SQLException getting repository connection : " + ex.toString());
      }

      setCachedObject (pageInfo,"SCHEDULEBEAN_" + getEMConnection(pageInfo).getUsername(), schBean);
    
    }//if bean is null
    return schBean;	
  }
  
  /**
   * Checks the host credentials through StreamsRemoteHelper using the repository connection, the
   * target name and type, and the client locale. Any exception is logged and rethrown to
   * onOkRemoveStreams.
   */
  private boolean verifyHostCredentials(PageInfo pageInfo,
                String userName,String password) throws Exception
  {
  	HttpServletRequest request = pageInfo.getServletRequest();
  	String targetName=request.getParameter("target");
  	String type = request.getParameter("type");
	boolean isValid=false;
	try
    {
      ConnectionService connSrvc =
          (ConnectionService)ServiceUtil.getService(pageInfo.getServletContext(),
                (StreamsController.
                connectionServiceClass == null
                ? (StreamsController.connectionServiceClass =
                        loadClass("oracle.sysman.emSDK.svc.conn.ConnectionService"))
                : StreamsController.connectionServiceClass).getName());

      OracleConnection repConn = (OracleConnection)connSrvc.
          getConnection(request);
      
      Locale locale = NLSUtil.getClientLocale(request);
      
      isValid = StreamsRemoteHelper.verifyCredentials(repConn,userName,
                password,targetName,type,locale);

      return isValid;
    } catch (Exception ex)
    {
      if (s_log.isDebugEnabled()) s_log.debug("Exception validating host user : " + ex.toString());
      throw ex;
    }
  }
  

 
 public String getHelpTopic(PageInfo pageInfo)
 {
   // Only the options page and the remove confirmation page have help topics; every other page
   // returns null.
   String pageName = pageInfo.getFileName();
   
   String topic = null;
   if (pageName.equals(SHOW_OPTIONS_PAGE)){
     topic = "strms_cs_setup_options";    
   }
   else if (pageName.equals(REM_STRM_CONF)){
     topic = "strms_cs_remove_streams";    
   }
   else
     topic = null;
   return topic;
 }

  /*
   * Return a string of window title which should be prefixed to the page's sub-title
   */
  public String getWindowTitleText(PageInfo pageInfo)
  {
    // Formats the bundle's OEM pattern with the logged-in user name as {0}.
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle rb = NLSUtil.getBundle((StreamsController.streamsMsgClass == null
         ? (StreamsController.streamsMsgClass = loadClass("oracle.sysman.db.rsc.streams.StreamsMsg"))
         : StreamsController.streamsMsgClass).getName(),request);
    MessageFormat msgFmt = new MessageFormat(rb.getString("OEM"));
    Object[] args = {LoginUtil.getUserName(request)};
    String msg = msgFmt.format(args);
    return msg;
  }
  
  /**
   * Strips the surrounding double quotes from the string, if present.
  */
  protected String parseString(String str)
  {
    // Removes one pair of enclosing double quotes. For example, "abc" in quotes becomes abc, while
    // a lone quote character is left as it is because of the length check. Null is returned
    // unchanged.
    if (str!=null)
    {
      int length = str.length();
  
      
      if (length > 1 && (str.charAt(0)=='\"')&&(str.charAt(length-1)=='\"'))
      {
        str = str.substring(1,length-1);
      }
  
    }
    return (str);
  } 
  
  protected boolean isArchiveLogMode(PageInfo pageInfo)
  {
    // Defaults to true; only the exact result NOARCHIVELOG gives false.
    boolean isArchived = true;
    String dbMode = null;
    try
    {
      dbMode = checkForDBArchiveMode(pageInfo);
      if(dbMode.equals("NOARCHIVELOG"))
        isArchived = false;
    }
    catch (SQLException ex)
    {
      // When the mode query fails, an error message is set on the request and true is still
      // returned.
      Hashtable errors = new Hashtable();
      ResourceBundle rb = NLSUtil.getBundle((StreamsController.streamsMsgClass == null
              ? (StreamsController.streamsMsgClass = loadClass("oracle.sysman.db.rsc.streams.StreamsMsg"))
              : StreamsController.streamsMsgClass).getName(), pageInfo.getServletRequest());
      setErrorMessage(pageInfo.getServletRequest(), ex.getMessage(), "error", rb.getString("ERROR"), errors);
    }

    return isArchived;
  }
  
  protected String checkForDBArchiveMode(PageInfo pageInfo) throws SQLException
  {
    // Gets the StreamSetupCommandHandler instance on every call and asks it for the log mode over
    // the current connection; SQLException is passed to the caller.
    String archiveMode = null;
    StreamSetupCommandHandler handl = null;
    if (handl == null) handl = StreamSetupCommandHandler.getInstance();
    try
    {
      archiveMode = handl.getDBLogMode(getEMConnection(pageInfo));
    }
    catch (SQLException ex)
    {
      throw ex;
    }

    return archiveMode;
  }
  
  /**
   * checks if the DB version is >= 10g
   * Note that this does not include Patchset definitions
   */

  public boolean isVersionEqualOrHigherTo10g(String version)
  {
    // Only the part before the first dot is read. For example, "10.2.0" gives 10 and true, while
    // "9.2" gives false. An empty or non-numeric first part throws NumberFormatException.
    boolean is10g = false;
    String firstBit = "";
    StringTokenizer st = new StringTokenizer(version,".");
    if (st.hasMoreTokens())
      firstBit = st.nextToken();

    int ver = Integer.parseInt(firstBit);
    if (ver >= 10)
      is10g = true;
    
    return is10g;
  }
  
  
  /**
   * Method used to replace < and > strings
   */
  protected static String replaceString (String str)
  {
    // A string with neither < nor > is returned as given, without URL encoding; otherwise the
    // substituted result is URL-encoded.
    if ((str != null) && (str.indexOf("<") >= 0))
    {
      str = util.stringSubstitute(str, "<", "&lt;");
      return URLUtil.encode(str);
    }
    else if ((str != null) && (str.indexOf(">") >= 0))
    {
      str = util.stringSubstitute(str, ">", "&gt;");
      return URLUtil.encode(str);
    }
    return str;
  }  

 /**
  * The target and type request parameters need to be
  * appended to a url by using a get param on the url.
  */
 protected String getTargetInfoForLink (PageInfo pageInfo)
 {
   // Both parameters are required; otherwise the result is empty. The leading & means it must
   // follow an existing query. For example, db1 and t1 give &target=db1&type=t1.
   HttpServletRequest request = pageInfo.getServletRequest();
   String targetInfo = "";
   String target = request.getParameter("target");
   String type = request.getParameter("type");
         
   if (target != null && type != null)
     targetInfo =  new StringBuffer()
     // encode the values for use in links
     .append("&target=").append(URLUtil.encode(target))
     .append("&type=").append(URLUtil.encode(type))
     .toString();
   return targetInfo;
 }

  /*
   * Loads a class by name for the cached class fields
   */
  static Class loadClass( String className )
  {
    // Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the lazy class lookups
    // need no checked-exception handling.
    try { return Class.forName(className); }
    catch ( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

  /*
   * Encodes a value for use as a url parameter
   */
  private static String encodeParam(String value)
  {
    // Null passes through as null, so callers can encode optional parameters.
    return value == null ? null : URLUtil.encode(value);
  }

  /*
   * Replaces < and > in text shown in a message
   */
  private static String escapeMarkup(String value)
  {
    // Replaces < first and then >. For example, <b> becomes &lt;b&gt;; null is returned as null.
    if (value == null) return null;
    value = util.stringSubstitute(value, "<", "&lt;");
    return util.stringSubstitute(value, ">", "&gt;");
  }

} // StreamsController
