package oracle.sysman.db.adm;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.sysman.db.adm.inst.SimpleProcessBean;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.bsln.BaselineMsg;
import oracle.sysman.db.rac.util.ClusterUtil;
import oracle.sysman.db.rac.util.RacDatabaseUtil;
import oracle.sysman.db.rac.util.RacTargetUtil;
import oracle.sysman.db.rsc.inst.DBMsg;
import oracle.sysman.db.rsc.rac.RacCommonMsg;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.emd.comm.CommException;
import oracle.sysman.emSDK.emd.comm.MetricGetException;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.http.Em2goUtil;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.DBHistoricalObject;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.emo.adm.ErrorBean;
import oracle.sysman.emo.adm.TimeInterval;
import oracle.sysman.emo.model.OraInstance;
import oracle.sysman.emo.perf.bean.BaseWaitsAreaChart;
import oracle.sysman.emo.perf.hist.Interval;
import oracle.sysman.emo.perf.metric.rt.SgaMetricCollectorTarget;
import oracle.sysman.emo.rac.RacDB;
import oracle.sysman.emo.smap.HostLoginBean;
import oracle.sysman.util.gui.TimeUtil;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * <p/>
 * A base class that knows how to initialize and validate an EMConnection
 *
 * @see EMConnection
 *
 */
public abstract class BaseController extends RootController
{

  /********************************************************************************
   * Constants
   ********************************************************************************/

  private static Category s_log = Category.getInstance (BaseController.class);

  /**
   * The name of the EMConnection PageCI attribute
   */
  static final String EMCONNECTION_ATTR      =  EMConnection.class.getName();

  /**
   * Name of the request attribute that may carry the database id; getDatabaseId reads it as a
   * long.
   */
  public final static String DBID_ATTR           = "dbid";

  /**
   * Name of the request attribute that may carry the instance number; getInstanceNumber reads it
   * as an int.
   */
  public final static String INSTANCENUMBER_ATTR = "instanceNumber";

  /**
   * The name of the OraInstance PageCI attribute
   */
  static final String ORAINSTANCE_ATTR = OraInstance.class.getName();

  // The name of the attribute to read/set the referer URL from/to
  public static final String LOGIN_REFERER_ATTR = DBController.class.getName() + ".loginReferer";

  static final String DBCONTROLLER_ID = "BaseController";

  /**
   * onProcessRefresh compares this path to the pageName parameter to recognise the polling page.
   */
  protected static String SIMPLE_PROCESS_JSP = "/database/instance/simpleProcessPage.jsp";

  protected static String SIMPLE_REDIRECT_JSP = "/database/instance/simpleProcessRedirect.jsp";



  /********************************************************************************
   * Static Methods
   ********************************************************************************/

  /**
   * Gets the OraInstance for the session
   * @param pageInfo the pageInfo object
   * @param force if false, the OraInstance will not be instantiated in SGA mode
   * @return the OraInstance for the pageinfo
   */
  public static OraInstance getInstance (PageInfo pageInfo, boolean force) throws Exception
  {
    HttpServletRequest req = pageInfo.getServletRequest();

    // In SGA (memory) mode no OraInstance is built unless the caller forces it. setBeanProperties
    // forces it for historical beans.
    if (SgaMetricCollectorTarget.isSGAMode (req) && !force)
      {
        return null;
      }

    OraInstance instance = null;

    Object instanceObj = getCachedObject (pageInfo, OraInstance.class.getName(), ORAINSTANCE_ATTR);

    if (instanceObj instanceof OraInstance)
      {
        instance = (OraInstance)instanceObj;
      }

    EMConnection cxn = getEMConnection (req);

    // if there is no EM Connection then there is no instance
    if (cxn == null)
      {
        instance = null;
      }

    else
      {
        long dbid = getDatabaseId (pageInfo);

        int instanceNumber = getInstanceNumber (pageInfo);

        // A cached instance is reused only when both its dbid and its instance number match the
        // current request. Otherwise a new one replaces it in the page cache.
        boolean reinstantiate = instance == null;

        if (!reinstantiate)
          {
            // if the instance attributes do not match, then reinstantiate the instance
            reinstantiate = instance.getDbId() != dbid || instance.getInstanceNumber() != instanceNumber;
            if (!reinstantiate)
              {
                // A reused instance is given this request's connection, because the cached one may
                // hold a connection from an earlier request.
                instance.refreshConnection (cxn);
              }
          }
        if (reinstantiate)
          {
            instance = new OraInstance (cxn, dbid, instanceNumber);

            putInstance (pageInfo, instance);

          }
      }
    return instance;
  }

  /**
   * Gets the OraInstance for the session
   * @param pageInfo the pageInfo object
   * @return the OraInstance for the pageinfo
   */
  public static OraInstance getInstance (PageInfo pageInfo) throws Exception
  {
    return getInstance (pageInfo, false);
  }

  /**
   * Puts an OraInstance into the page Cache
   * @param pageInfo the PageInfo
   * @param instance the instance
   */
  public static void putInstance (PageInfo pageInfo, OraInstance instance)
  {
    if (instance == null)
      {
        removeCachedObject (pageInfo, OraInstance.class.getName(), ORAINSTANCE_ATTR);
      }

    else
      {
        setCachedObject (pageInfo, OraInstance.class.getName(), ORAINSTANCE_ATTR, instance);
      }
  }

  /**
   * Gets the DB id from the request
   * @param pageInfo the pageInfo object
   * @return the db id
   */
  protected static long getDatabaseId (PageInfo pageInfo)
  {
    // -1 marks "not found". An attribute that fails to parse also leaves -1, which falls back to
    // the connection's DBID.
    long dbid = -1;
    try
      {
        HttpServletRequest request = pageInfo.getServletRequest ();

        Object dbidAttr = request.getAttribute (DBID_ATTR);

        if (dbidAttr != null)
          {
            try
              {
                dbid = Long.parseLong (dbidAttr.toString ());
              }
            catch (Exception x)
              {
                // go with -1
              }
          }
        if (dbid == -1)
          {
            // With no EMConnection this call throws. The outer catch logs the exception, and the
            // method returns -1.
            dbid = getEMConnection (request).getDBID ();
          }
      }
    catch (Exception x)
      {
        if (s_log.isEnabledFor (Priority.ERROR))
          s_log.error (x, x);
      }
    return dbid;
  }

  /**
   * Gets the instance number from the request
   * @param pageInfo the pageInfo object
   * @return the instance number
   */
  protected static int getInstanceNumber (PageInfo pageInfo)
  {
    int instanceNumber = 0;
    try
      {
        HttpServletRequest request = pageInfo.getServletRequest ();

        // first try the request attribute
        Object instanceNumberAttr = request.getAttribute (INSTANCENUMBER_ATTR);

        try
          {
            // A missing attribute throws on toString and lands in the catch, so both absent and
            // unparsable values leave 0.
            instanceNumber = Integer.parseInt (instanceNumberAttr.toString ());
          }
        catch (Exception x)
          {
            // go with 0
          }
        // 0 means "not found", so an explicit instance number of 0 is also replaced by the
        // connection's instance number.
        if (instanceNumber == 0)
          {
            instanceNumber = getEMConnection (request).getInstanceNumber ();
          }
      }
    catch (Exception x)
      {
        if (s_log.isEnabledFor (Priority.ERROR))
          s_log.error (x, x);
      }
    return instanceNumber;
  }

  /**
   * Override to handle event logic after login is verified
   * @param event the event
   * @param pageInfo the pageCI for information
   * @return the new page to display
   */
  protected String onEvent (String event, PageInfo pageInfo) throws ServletException, IOException
  {
    return null;
  }

  /**
   * Gets the bean for the page, creating and caching it if needed
   * @param pageInfo the PageInfo
   */
  protected Object getBean (PageInfo pageInfo)
  {
    return _getBean (pageInfo);
  }

  /**
   * Common function used by getBean()
   */
  private Object _getBean (PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    request.getSession(true);

    // see if bean is cached, otherwise create a new one
    Object object = getCachedObject (pageInfo, getDefaultBeanName (pageInfo));

    // A null result from getNewBean is not cached, so creation is tried again on the next request.
    if (object == null)
      {
        String event = request.getParameter ("event");

        object = getNewBean (pageInfo, event);

        if (object != null)
          setCachedObject (pageInfo, getDefaultBeanName (pageInfo), object);
      }
    else if (object instanceof DBMonitoringObject)
      {
        // set credentials on the existing bean
        DBMonitoringObject dbObject = (DBMonitoringObject)object;
        // The credentials hold this request's context, request and response, so a cached bean must
        // be given fresh ones on every request.
        setCredentials (pageInfo, dbObject);
      }
    return object;
  }

  /**
   * Function used by getBean() to instantiate a new monitoring object
   * @param pageInfo
   * @param event the current event
   * @return the new monitoring object
   */
  protected Object getNewBean (PageInfo pageInfo, String event)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    DBMonitoringObject dbObject = null;

    try
      {
        // getBeanClass must name a DBMonitoringObject class with a public no-argument constructor;
        // otherwise the cast or newInstance throws and the error branch below runs.
        dbObject = (DBMonitoringObject)getBeanClass (pageInfo).newInstance ();

        setBeanProperties (pageInfo, dbObject);

        if (isLoginRequired (pageInfo))
          {
            // Pages that do not need login get their connection from the ConnectionService instead
            // of the logged-in session.
            dbObject.initialize (getEMConnection (pageInfo));
          }
        else
          {
            ConnectionService connSrv = (ConnectionService)ServiceUtil.getService (pageInfo.getServletContext (), ConnectionService.class.getName()) ;
            EMConnection conn = (EMConnection)connSrv.getConnection (request);
            dbObject.initialize (conn);
          }
        HttpSession session = request.getSession (true);
        // This is stored only after initialize succeeds, and it is null unless the request carries
        // a local cancelURL.
        session.setAttribute ("cancelURL", getLocalCancelURL (request));
      }
    catch (Exception e)
      {
        if (s_log.isEnabledFor (Priority.DEBUG))
          s_log.debug (e, e);

        // if it's METRIC_GET_AGENT_ERROR or COMM_AGENT_ERROR, set the errorBean with the message without setting the m_sql since we don't
        // get the query in that case
        if (SgaMetricCollectorTarget.isSGAMode (request) && ((e instanceof MetricGetException) || (e instanceof CommException)))
          {
            String message = null;
            ResourceBundle rb = NLSUtil.getBundle (DBMsg.class.getName (), request);

            if (e instanceof MetricGetException)
              {
                // Argument 0 of the pattern is the memory-mode label and argument 1 is the agent's
                // exception message.
                message = MessageFormat.format (rb.getString ("METRICGET_AGENT_ERR"), rb.getString ("SITEMAP_LW"), e.getMessage ());
              }
            else if (e instanceof CommException)
              {
                message = rb.getString ("COMM_AGENT_ERR");
              }
            ErrorBean err = new ErrorBean (message, null);
            err.setMessageType ("error");
            setErrorBean (request, err);
          }
        // show the error on the page
        else
          {
            setErrorBean (request, new ErrorBean (request.getLocale(), e));
          }
      }
    return dbObject;
  }

  /**
   * Sets the bean properties
   * @param pageInfo the pageCI
   * @param dbObject the monitoring object
   */
  protected void setBeanProperties (PageInfo pageInfo, DBMonitoringObject dbObject)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    HttpSession session = request.getSession (true);

    dbObject.setLocale (NLSUtil.getClientLocale (request));

    // Obtain the name and type of the target from the session
    dbObject.setTargetName ((String)session.getAttribute ("target"));

    dbObject.setTargetType ((String)session.getAttribute ("type"));

    dbObject.setTimestamp (new Timestamp (new Date().getTime()));

    dbObject.setPageProperties (pageInfo.getProperties ());

    dbObject.setContextPath (request.getContextPath ());

    // set the credentials on the bean
    setCredentials (pageInfo, dbObject);

    // if this is an historical bean, set the OraInstance
    if (dbObject instanceof DBHistoricalObject)
      {
        try
          {
            ((DBHistoricalObject)dbObject).setInstance (getInstance (pageInfo, true));
          }
        catch (Exception x)
          {
            if (s_log.isEnabledFor (Priority.ERROR))
              s_log.error (x, x);
          }
      }
  }

  /**
   * Sets the 3 credential objects on the bean
   * @param dbObject the monitoring object
   */
  protected static void setStaticCredentials (PageInfo pageInfo, DBMonitoringObject dbObject)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();
    ServletContext context = pageInfo.getServletContext ();
    HttpServletResponse response = pageInfo.getServletResponse ();
    // The order is fixed: index 0 is the servlet context, 1 the request, 2 the response. Readers
    // of the array depend on these positions.
    Object [] creds = new Object [3];
    creds [0] = context;
    creds [1] = request;
    creds [2] = response;
    dbObject.setCredentials (creds);
  }

  /**
   * Sets the 3 credential objects on the bean
   * @param dbObject the monitoring object
   */
  protected void setCredentials (PageInfo pageInfo, DBMonitoringObject dbObject)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();
    ServletContext context = pageInfo.getServletContext ();
    HttpServletResponse response = pageInfo.getServletResponse ();
    Object [] creds = new Object [3];
    creds [0] = context;
    creds [1] = request;
    creds [2] = response;
    dbObject.setCredentials (creds);
  }

  /**
   * Errors come back in the raw table that BeanUtils fills.
   */
  @SuppressWarnings("rawtypes")
  protected Hashtable onSubmitForm (PageInfo pageInfo)
  {
    Object bean = getBean (pageInfo);

    if (bean == null)
      {
        return null;
      }

    HttpServletRequest request = pageInfo.getServletRequest ();

    // The table is empty when every property was set from the request. null is returned only when
    // there is no bean.
    Hashtable errors = new Hashtable ();

    BeanUtils.setPropertiesFromRequest (bean, request, errors);

    if (errors != null && !errors.isEmpty ())
      {
        return errors;
      }
    return errors;
  }

  /**
   * If views/jsps necessary for the controller require user to be logged in, set request attributes
   * Logged in / not logged in/ account info
   * @param pageInfo
   */
  protected void setRequestAttributes (PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    HttpSession session = request.getSession (true);

    setLoggedInUserNameInRequest (pageInfo);

    // Forwarded errors and info are copied into the request once and then cleared, so they show on
    // one rendering only.
    if (session.getAttribute ("pageForwardErrors")!=null ||
        session.getAttribute ("pageForwardInfo")!=null)
      {
        request.setAttribute ("errors", session.getAttribute ("pageForwardErrors"));
        request.setAttribute ("info", session.getAttribute ("pageForwardInfo"));
        // reset the value in session, so that when the user refreshes the errors page
        // again, no message is displayed
        session.setAttribute ("pageForwardErrors", null);
        session.setAttribute ("pageForwardInfo", null);
      }

    Object bean = getBean (pageInfo);

    // Without a bean no page attributes are set, and validateFileNameState will also fail for this
    // request.
    if (bean == null)
      return;

    request.setAttribute (getDefaultBeanName (pageInfo), bean);

    // set the refresh date
    TimeUtil.setRefreshTime (request, new Date(), request.getContextPath () + "/console" + request.getPathInfo () + "?" + request.getQueryString ());

    // em2go uses the PDA logo
    if (EMServletUtil.isEm2goApp (request))
      {
        request.setAttribute ("oraclelogo", request.getContextPath () + "/images/em2go/pdaOracle.gif");
      }

    // See if the user can see and choose among the instances of RAC
    if (willingToShowInstList ())
      {
        String target = (String)request.getAttribute ("target");
        if (target == null)
          target = request.getParameter ("target");

        String type = (String)request.getAttribute ("type");

        if (type == null)
          type = request.getParameter ("type");

        // isRacInstance defaults to false and turns true only for an oracle_database target that
        // RacDatabaseUtil reports as RAC.
        request.setAttribute ("isRacInstance", new Boolean (false));

        if (type != null && type.equals ("oracle_database"))
          {
            boolean isRAC = RacDatabaseUtil.isRac (pageInfo, target, type, false);
            if (isRAC)
              {
                request.setAttribute ("DBMsgBundle", new BundleDataObject (NLSUtil.getBundle (DBMsg.class.getName (), request)));
                request.setAttribute ("isRacInstance", new Boolean (true));
                // The member instances are looked up under the parent cluster target, not under
                // the instance itself.
                String racTarget = ClusterUtil.getParent (pageInfo, target, type);
                Vector instances = ClusterUtil.getMembers (pageInfo, racTarget, "rac_database");
                request.setAttribute ("racInstances", instances);
                // we want the page to stay on the instance.
                request.setAttribute ("target", target);
              }
          }
      }
  }

  /**
   * Sets the refresh choices on a page
   * @param pageInfo
   */
  protected void setupRefreshChoices (PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    String choice = request.getParameter ("refreshChoice");

    if (choice == null)
      {
        // With no choice given, auto-refresh every 30 is the default.
        request.setAttribute("refreshChoice", "30");
        request.setAttribute ("manualSelected", new Boolean (false));
      }
    else
      {
        // Only "-1" selects manual refresh. Any other value, valid or not, is treated as the 30
        // choice.
        request.setAttribute ("refreshChoice", choice.equals ("-1") ? "-1" : "30");
        request.setAttribute ("manualSelected", choice.equals ("-1") ? new Boolean (true) : new Boolean (false));
      }
  }

  /**
   * Gets the default page
   * @param pageInfo the PageCI
   * @return the default page to display
   */
  abstract protected String getDefaultPage (PageInfo pageInfo);

  /**
   * Gets the class of the bean to instantiate
   * @param pageInfo the pageCI
   * @return the BEAN class
   */
  abstract protected Class getBeanClass (PageInfo pageInfo);

  /**
   * Get the name of the default bean in the request
   * @param pageInfo the pageCI
   * @return the default bean name
   */
  protected String getDefaultBeanName (PageInfo pageInfo)
  {
    return "defaultBean";
  }

  /**
   * Called on the doLoad event - override to perform custom action
   * @param pageInfo the PageInfo
   * @return the name of the default page to load
   */
  protected String onDoLoad (PageInfo pageInfo)
  {
    return getDefaultPage (pageInfo);
  }

  /**
   * Override for subclasses that do not require the user to be logged in before displaying the page
   * @param pageInfo the PageCI
   */
  public boolean isLoginRequired (PageInfo pageInfo)
  {
    // When this returns false, handleEvent skips the login redirect, and new beans take their
    // connection from the ConnectionService.
    return true;
  }

  /**
   * Reset the bean stored in session/pageCache
   * @param pageInfo the PageCI
   */
  protected void resetBean (PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    request.getSession(true);

    // Storing null empties the slot, so the next getBean creates a new bean.
    setCachedObject (pageInfo, getDefaultBeanName (pageInfo), null);
  }

  // SGA mode/memory mode related methods
  // -----------------------------------------
  public static boolean isSGADatasource (HttpServletRequest request)
  {
    // The match is exact and case-sensitive; "sga" does not count.
    return ("SGA".equals (request.getParameter ("datasource")));
  }

  /**
   * Gets the breadcrumb links for host login
   * @param pageInfo
   * @return the links
   */
  protected Link [] getHostLoginBreadcrumbs (PageInfo pageInfo)
  {
    Vector links = new Vector ();

    HttpServletRequest request = pageInfo.getServletRequest ();

    // The target links come first, and the host credentials crumb is appended last.
    DBMonitoringLinkFactory.addTargetLinks (pageInfo, links, 1);

    ResourceBundle rb = NLSUtil.getBundle (DBMsg.class.getName (), request);

    Link tmpLink = null;

    // The last crumb has text only and no destination, since it names the current page.
    tmpLink = new Link ();
    tmpLink.setText (rb.getString ("HOST_CREDENTIALS"));
    links.addElement (tmpLink);

    // convert to array and return it
    Link [] path = new Link [links.size ()];
    links.copyInto (path);

    return path;
  }

  /*
   * Check if we have to login.
   */
  protected boolean needsHostLogin (HttpServletRequest request, String target, String target_type)
  {
    EMConnection emConnection = LoginController.getEMConnection (request);

    HttpSession sess = request.getSession (true);

    // Host login beans are kept per target, under "HostLoginBean" followed by the target name and
    // type.
    HostLoginBean hostLoginBean = (HostLoginBean)sess.getAttribute ("HostLoginBean" + target + target_type);

    // If called for Target down page don't redirect.
    if (request.getRequestURI ().indexOf ("repDown") != -1)
      return false;

    if (emConnection == null)
      {
        if (hostLoginBean == null)
          {
            return true;
          }
        else
          {
            String userName = hostLoginBean.getSgaUser ();
            // A bean with an empty or null SGA user has not completed a login yet.
            if ((userName != null) && !userName.equals (""))
              {
                if (s_log.isDebugEnabled ())
                  s_log.debug ("SGALogin: user already logged in" + userName);
                return false;
              }
            else
              {
                return true;
              }
          }
      }
    else
      {
        return false;
      }
  }

  /**
   * Check for host login permissions
   * @param pageInfo the PageCI
   * @param error a String containing an error message
   * @return the new URL to display upon login
   */
  protected String SGALogin (PageInfo pageInfo, String error)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    HttpSession sess = request.getSession (true);

    String target = (String)request.getAttribute ("target");

    if (target == null)
      target = request.getParameter ("target");

    String target_type = (String)request.getAttribute ("type");

    if (target_type == null)
      target_type = request.getParameter ("type");

    // A non-null error means this is a retry after failed credentials. The saved referer is then
    // kept from the first attempt.
    boolean isError = (error != null);

    // make sure there is a host login bean
    HostLoginBean hostLoginBean = (HostLoginBean)sess.getAttribute ("HostLoginBean" + target + target_type);

    // The host login bean is created and stored before any check, so needsHostLogin and
    // onHostLogin always find one for this target.
    if (hostLoginBean == null)
      {
        hostLoginBean = new HostLoginBean ();
        hostLoginBean.init ();
        sess.setAttribute ("HostLoginBean" + target + target_type, hostLoginBean);
      }

    EMConnection emConnection = LoginController.getEMConnection (request);

    if (emConnection == null)
      {
        if (!isError && !needsHostLogin (request, target, target_type))
          {
            // null tells the caller that no login page is needed and normal handling can go on.
            return null;
          }

        // redirect for login, but only if this was not a retry
        if (!isError)
          {
            String refererUrl = request.getRequestURI ();
            String queryString = request.getQueryString ();
            if (queryString != null)
              {
                refererUrl = refererUrl + '?' + queryString;
              }

            hostLoginBean.setRefererURL (refererUrl);
          }
        // otherwise forward to login page
        String newURL = "/database/instance/hostLogin.jsp";

        ResourceBundle rb = NLSUtil.getBundle (DBMsg.class.getName (), request);

        Hashtable info = new Hashtable ();
        Hashtable errors = new Hashtable ();
        info.put (rb.getString ("INFORMATION"), rb.getString ("HOST_LOGIN_INFO"));
        DBHostCredsBean dbHostCredsBean = hostLoginBean.getHostCredsBean ();
        // The credentials bean is created once per host login bean and reused on retries.
        if (dbHostCredsBean == null)
          {
            dbHostCredsBean = new DBHostCredsBean (pageInfo, target, target_type);
            hostLoginBean.setHostCredsBean (dbHostCredsBean);
          }
        request.setAttribute ("versionsvg", request.getContextPath () + "/database/svgversion.svg");

        request.setAttribute ("hostLoginBean", hostLoginBean);
        request.setAttribute ("DBMsgBundle", new BundleDataObject (rb));

        request.setAttribute ("cancelDestination", request.getContextPath () + "/console/database/home");
        request.setAttribute ("destinationURL", request.getContextPath () + "/console/database/instance/sitemap");

        if (isError)
          {
            errors.put ("titleText", rb.getString ("ERROR_VALIDATION_TITLE"));
            errors.put ("mainText", rb.getString ("ERROR_VALIDATION_TEXT"));
            errors.put (rb.getString ("HOST_CREDENTIALS"), error);
            request.setAttribute ("messageType", "error");
            request.setAttribute ("msgBox", errors);
          }
        else
          {
            request.setAttribute ("messageType", "info");
            request.setAttribute ("msgBox", info);
          }
        return newURL;
      }
    else
      {
        // With an EM connection, host login is never required.
        return null;
      }
  }

  /**
   * Redirect to the login controller if the user has not logged in yet
   * @param pageInfo the PageInfo
   * @return the PageFwd
   * @throws javax.servlet.ServletException thrown in functions being called
   * @throws java.io.IOException thrown in functions being called
   */
  protected PageForward redirectIfNotLoggedIn (PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    EMConnection emConnection = null;

    HttpSession session = request.getSession (true);

    if (SgaMetricCollectorTarget.isSGAMode (request))
      {
        emConnection = LoginController.getEMConnection (request);
        // Memory mode reads the agent's samples: without a database login the target counts as
        // down for the session, and the host login (SGALogin) is asked for instead.
        if (emConnection == null)
          session.setAttribute ("isTargetDown" + request.getParameter ("target") + request.getParameter ("type"), "true");
        if ("true".equals (session.getAttribute ("isTargetDown"+request.getParameter("target") + request.getParameter("type"))))
          return null;

      }
    else
      {
        emConnection = getEMConnection (pageInfo);
      }

    // if no emconnection, redirect to login
    if (emConnection == null)
      {
        // This link will be used to go back to the page where the user was,
        // after a successful login
        String refererUrl = request.getRequestURI ();
        String queryString = request.getQueryString ();
        if (queryString != null)
          {
            refererUrl = refererUrl + '?' + queryString;
          }

        // The referer is saved before any login attempt, so a successful login can return the user
        // to this page.
        setPostLoginRedirect (pageInfo, refererUrl);

        if (EMServletUtil.isEmbeddedDBConsoleMode (pageInfo.getServletContext ()))
          {
            // do auto-login
            LoginController.getLoginBean (pageInfo);
            Hashtable errors = LoginController.doLogin (pageInfo);
            // In embedded console mode a login that returns an empty error table means the user is
            // now logged in, and no redirect is needed.
            if (errors != null && errors.size () == 0)
              return null;
          }

        String loginURL = "";
        String target = "";
        if (request.getParameter ("target") != null)
          {
            target = request.getParameter ("target");
          }
        else
          {
            // try to get the target from the session
            target = (String)session.getAttribute ("target");
          }

        String type = "";

        if (request.getParameter ("type") != null)
          {
            type = request.getParameter ("type");
          }
        else
          {
            // try to get the type from the session
            type = (String)session.getAttribute ("type");
          }

        if (EMServletUtil.isEm2goApp (request))
          {
            loginURL = ParamUtil.appendParams (Em2goUtil.getEm2goPathForLink ("/console/database/login"), "target,type", request);

            String cancelURL = "";
            // In em2go the cancel URL is set only for oracle_database targets, and is an empty
            // string otherwise.
            if (type != null && type.equals ("oracle_database"))
              cancelURL = request.getContextPath () + "/console/database/em2go/instance/sitemap" + "?event=doLoad" + "&target=" + target + "&type=" + type;
            session.setAttribute ("cancelURL", cancelURL);
          }
        else
          {
            loginURL = ParamUtil.appendParams ("/console/database/login", "target,type", request);

            // needSYSDBA is added only for controllers whose useSYSDBACreds returns true.
            if (useSYSDBACreds ())
              {
                HashMap map = new HashMap ();
                map.put ("needSYSDBA", "true");
                loginURL = ParamUtil.appendParams (loginURL, map);
              }
            // check if there's a cancelurl in request, put that to session
            String cancelurl = getLocalCancelURL (request);
            if (cancelurl != null)
              {
                session.setAttribute ("cancelURL", cancelurl);
              }
          }
        return new PageForward (request.getContextPath () + loginURL, true);
      }
    return null;
  }

  /**
   * Gets the cancelURL request parameter if it is a path on this server
   * @param request the request
   * @return the cancel URL, or null if absent or not a local path
   */
  private static String getLocalCancelURL (HttpServletRequest request)
  {
    String url = request.getParameter ("cancelURL");
    // Only a path on this server is accepted. Values starting with "//" or "/\" are rejected
    // because browsers treat them as scheme-relative URLs that can name another host.
    if (url == null || !url.startsWith ("/") || url.startsWith ("//") || url.startsWith ("/\\"))
      return null;
    return url;
  }

  protected String getImagePath (PageInfo pageInfo, String image)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();
    // The image path is joined to the context path, so "images/x.gif" under "/em" gives
    // "/em/images/x.gif".
    return request.getContextPath () + "/" + image;
  }

  protected PageForward handleEvent (PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    HttpSession session = request.getSession (true);

    // The target and type come from the request parameter, then the request attribute, then the
    // page properties.
    String target = request.getParameter ("target");
    if (target == null)
      target = (String)request.getAttribute ("target");
    if (target == null)
      target = (String)pageInfo.getProperties ().get ("target");

    String type = request.getParameter ("type");
    if (type == null)
      type = (String)request.getAttribute ("type");
    if (type == null)
      type = (String)pageInfo.getProperties ().get ("type");


    // The session keeps the last target and type only when both are known, so a half-specified
    // request does not overwrite them.
    if ((target != null) && (type != null))
      {
        session.setAttribute ("target", target);
        session.setAttribute ("type", type);
      }

    // check to see if we have to login
    if (isLoginRequired (pageInfo))
      {
        PageForward loginPage = redirectIfNotLoggedIn (pageInfo);

        if (loginPage != null)
          return loginPage;
      }

    String event = Em2goUtil.getParameterFromRequest (request, "event");
    if (event == null)
      event = "";
    String newPage = null;

    System.out.println ("## " + getClass ().getName ()+": event=\""+event+"\"");

    // hostLogin is excluded, otherwise submitting host credentials would be sent straight back to
    // the host login page.
    if (SgaMetricCollectorTarget.isSGAMode (request) && (!event.equals ("hostLogin")) )
      {
        String resultURL = SGALogin (pageInfo, null);
        if (resultURL != null)
          {
            // A non-null result names the host login JSP. Returning null here renders that file
            // without a redirect.
            pageInfo.setFileName (resultURL);
            return null;
          }
      }

    // reset the bean on doLoad
    if (event.equals ("doLoad"))
      resetBean (pageInfo);

    if (event.equals ("doLoad"))
      {
        newPage = onDoLoad (pageInfo);
      }
    else if (event.equals ("goto"))
      {
        newPage = handleGoto (pageInfo);
      }
    else if (event.equals ("sort"))
      {
        newPage = handleSort (pageInfo);
      }
    else if (event.equals("cancelHostLogin"))
      {
        newPage =  "/database/home";
      }
    else if (event.equals ("hostLogin"))
      {
        newPage = onHostLogin (pageInfo);

        // A null page means onHostLogin has already set the file to render.
        if (newPage == null)
          return null;
        else
          return new PageForward (newPage, true);
      }
    else if (event.equals ("switchRacInstance"))
      {
        target = request.getParameter ("instance");

        // An empty or missing instance falls through with newPage null, which ends at the session
        // timeout page.
        if ((target != null) && !(target.equals ("")))
          {
            String forwardURL = request.getRequestURI () + "?" + request.getQueryString ();
            // try to replace the instance with the instance which the user chose

            HashMap props = new HashMap ();

            // The chosen instance replaces the target in the current URL, and doLoad forces a
            // fresh bean for it.
            props.put ("target", target);

            props.put ("event", "doLoad");


            forwardURL = RacTargetUtil.replaceUrl (forwardURL, props);

            return new PageForward (forwardURL, true);
          }
      }

    else
      {
        newPage = onEvent (event, pageInfo);

      }

    System.out.println ("## 1. newPage = " + newPage);

    PageForward pageFwd = getPageForward (pageInfo);

    if (pageFwd != null)
      {
        // A forward already set with no path is treated as an expired session.
        if (pageFwd.getPath () == null)
          return new PageForward (request.getContextPath () + "/console/database/sessionTimeout", true);
        else
          return pageFwd;
      }

    System.out.println ("## 2. newPage = " + newPage);

    // A null page or a missing bean is treated as an expired session, not as an error page.
    if (!validateFileNameState(newPage, pageInfo)) {
      return new PageForward (request.getContextPath () + "/console/database/sessionTimeout", true);
    }

    request.setAttribute ("newPage", newPage);

    pageInfo.setFileName (newPage);

    setRequestAttributes (pageInfo);

    return null;
   }

  /*
   * Make sure the fileName is correct.
   */
  protected boolean validateFileNameState(String fileName, PageInfo pageInfo) {
    // getBean may create and cache a new bean here if none exists yet.
    return (fileName != null) && (getBean (pageInfo) != null);
  }

  /**
   * Handle goto event
   * @param pageInfo the PageCI
   * @return the new page to display
   * @throws javax.servlet.ServletException thrown in functions being called
   * @throws java.io.IOException thrown in functions being called
   */
  protected String handleGoto (PageInfo pageInfo) throws ServletException, IOException
  {
    // get the bean and form vars
    onSubmitForm (pageInfo);

    onGoto (pageInfo);

    return getDefaultPage (pageInfo);
  }

  /**
   * Handle sort event
   * @param pageInfo the PageCI
   * @return the new page
   * @throws javax.servlet.ServletException thrown in functions being called
   * @throws java.io.IOException thrown in functions being called
   */
  protected String handleSort (PageInfo pageInfo) throws ServletException, IOException
  {
    // get the bean and form vars
    onSubmitForm (pageInfo);

    onSort (pageInfo);

    return getDefaultPage (pageInfo);
  }

  protected String onHostLogin (PageInfo pageInfo)
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest ();

    HttpSession sess = request.getSession (true);

    String target = (String)request.getAttribute ("target");
    if (target == null)
      target = request.getParameter ("target");

    String target_type = (String)request.getAttribute ("type");

    if (target_type == null)
      target_type = request.getParameter ("type");

    HostLoginBean hostLoginBean = (HostLoginBean)sess.getAttribute ("HostLoginBean" + target + target_type);

    // Without a host login bean for this target, the user is sent back to the database home.
    if (hostLoginBean == null)
      {
        // no host login bean, go back to the database home
        return "/database/home";
      }

    //      Was the user trying to set the svgVersion?
    String  svgVersion = request.getParameter ("svgVersion");
    if (svgVersion != null)
      {
        sess.setAttribute ("svgVersion",svgVersion);
      }

    String sgaUser = request.getParameter ("sgaUser");

    String sgaPasswd = request.getParameter ("sgaPasswd");

    DBHostCredsBean dbHostCredsBean = hostLoginBean.getHostCredsBean ();

    dbHostCredsBean.setUserName (sgaUser);

    dbHostCredsBean.setSecretPassword (sgaPasswd);

    // If failed to authenticate host credentials, then do this instead:
    String error = dbHostCredsBean.validateCreds (pageInfo);

    // A non-empty error string means validation failed; null or "" counts as success.
    if ((error != null) && (error.length () > 0))
      {
        if (s_log.isDebugEnabled ())
          s_log.debug ("SGALogin: login failed: " + error);

        // The bean is reset before the login page is shown again with the error.
        hostLoginBean.reinit ();
        //Go to SGALogin again with error
        String sgaLoginURL = SGALogin (pageInfo, error);
        pageInfo.setFileName (sgaLoginURL);
        // SGALogin has already set the page to render, and null stops handleEvent from forwarding
        // anywhere.
        return null; // skip remaining navigation
      }
    // The SGA user is stored only after validation. needsHostLogin treats a non-empty user as
    // logged in.
    hostLoginBean.setSgaUser (sgaUser);
    hostLoginBean.setSgaPasswd (sgaPasswd);
    String refererURL = hostLoginBean.getRefererURL ();
    if (s_log.isDebugEnabled ())
      s_log.debug ("SGALogin: login succeeded, going back to: " + refererURL);
    return refererURL;
  }

  /**
   * Sets up the links in the monitoring group for each page,
   * based on whether it is real-time or historical and the target type
   * and database version.
   * @param pageInfo the PageCI
   * @param object the monitoring object
   * @param ti an instance of TimeInterval, which may be null
   */
  protected void setupMonitoringLinks (PageInfo pageInfo, DBMonitoringObject object, TimeInterval ti)
  {

    String targetName = object.getTargetName ();
    String targetType = object.getTargetType ();
    // Create request
    HttpServletRequest request = pageInfo.getServletRequest ();

    EMConnection connection = getEMConnection (pageInfo);

    // Get parameters

    String requestURI = request.getRequestURI ();
    String queryString = request.getQueryString ();
    Boolean show;

    // Default monitoring links for other targets
    ResourceBundle rb = NLSUtil.getBundle (DBMsg.class.getName (), request);
    request.setAttribute ("monitoringLinks", rb.getString ("ADDITIONAL_MON_LINKS"));
    request.setAttribute ("monitoringListRows", new Integer (4));
    // Override if target is a RAC database
    if (targetType != null && targetType.equals ("rac_database"))
      {
        // For a RAC database with components, the links use the first member's name (column 0) as
        // an oracle_database target.
        if ((object instanceof RacDB) && ((RacDB)object).m_comps != null && ((RacDB)object).m_comps.size () != 0)
          {
            Object [] row = (Object [])(((RacDB)object).m_comps.get (0));

            targetName = (String)row [0];
            targetType = "oracle_database";
          }
        ResourceBundle racrb = NLSUtil.getBundle (RacCommonMsg.class.getName (), request);
        request.setAttribute ("monitoringLinks", racrb.getString ("ADDITIONAL_INSTANCE_MONITORING_LINKS"));
        request.setAttribute ("monitoringListRows", new Integer (5));
      }


    // Get the version of the connection

    // In absence of valid em connection outside SGA mode,
    // we always deem DB version to be 9i.
    request.getSession (true);

    // if no EMConnection, check for SGA mode
    if (connection != null)
      {
        // One check decides all three version attributes: 10 or higher means version_gte10, and
        // anything lower means version_le9.
        boolean version10gOrHigher = connection.isVersionEqualOrHigher ("10");

        request.setAttribute ("version9iOrLower", version10gOrHigher == true ? "false" : "true");
        // in JSP, it seems that have to use "version_le9/gte10 == false/true" instead
        // of "!version_le9" and "version_gte10==true"... JSP quirk.
        request.setAttribute ("version_le9", version10gOrHigher == true ? Boolean.FALSE : Boolean.TRUE);
        request.setAttribute ("version_gte10", version10gOrHigher == true ? Boolean.TRUE : Boolean.FALSE);

      }
    // added for SGA mode
    else
      {
        if (SgaMetricCollectorTarget.isSGAMode (request))
          {
            request.setAttribute ("version9iOrLower", "sga");
            request.setAttribute ("version_le9", Boolean.FALSE);
          }
        else
          {
            request.setAttribute ("version9iOrLower", "true");
            request.setAttribute ("version_le9", Boolean.TRUE);
          }
        request.setAttribute ("version_gte10", Boolean.FALSE);
      }

    // Both "HIST_CUST" and "1" select historical links; any other value, or none, selects
    // real-time links.
    boolean isHistorical = "HIST_CUST".equals (request.getParameter ("refreshChoice"));
    isHistorical = isHistorical ? isHistorical : "1".equals (request.getParameter ("refreshChoice"));

    // Setup the links based on whether historical or real-time
    if (!isHistorical)
      {
        request.setAttribute ("showRealTimeLinks", Boolean.TRUE);
        request.setAttribute ("showHistoricalLinks", Boolean.FALSE);
        // show the memory mode link on the wait details page
        if (requestURI.indexOf ("/database/instance/waitDetails") != -1)
          {
            String datasrc = "";
            // Defaults for end-to-end mode, where we show current ("end to end") mode
            // vs. "memory" mode.
            String textID = "SITEMAP_LW";
            datasrc = "SGA";
            show = Boolean.TRUE;
            // Outside SGA mode the memory-mode link is shown only if memory mode is enabled for
            // this target. Any error hides it.
            if (!SgaMetricCollectorTarget.isSGAMode (request))
              {
                SgaMetricCollectorTarget.SgaStatus sgaStatus = SgaMetricCollectorTarget.getStatus ();
                try
                  {
                    // if this is not sga/memory mode, check if memory mode is
                    // enabled on this target
                    show = new Boolean (sgaStatus.isEnable (request, targetName, targetType));
                  }
                catch (Exception e)
                  {
                    // if error, hide memory mode link
                    if (s_log.isEnabledFor (Priority.DEBUG))
                      s_log.debug (e, e);
                    show = Boolean.FALSE;
                  }
              }
            // set up information for subtab
            request.setAttribute ("showMemModeLink", show);
            request.setAttribute ("memModeText", rb.getString (textID));
            request.setAttribute ("memModeURL", LinkingUtil.getWaitDetailsURL (request.getContextPath (), targetName, targetType, request.getParameter ("waitClass")) + "&datasource=" + datasrc);
          }
            // hide the link
        else
          {
            request.setAttribute ("showMemModeLink", Boolean.FALSE);
          }
        // Hide Top activity link only on the Top Activity page. Show
        // everywhere else.
        request.setAttribute ("showTopActivityLinks", requestURI.indexOf ("/database/instance/waitDetails") != -1 && queryString.indexOf ("Overview") != -1 ? Boolean.FALSE : Boolean.TRUE);

        // Top session link - show everywhere except on the page.
        request.setAttribute ("showTopSessionsLink", (requestURI.indexOf ("/database/instance/topSessions") == -1 && requestURI.indexOf ("/rac/racSitemap") == -1 ? Boolean.TRUE : Boolean.FALSE));

        // Different link params for "Top Sessions" in manual refresh mode
        if (!"RT_MAN".equals (request.getParameter ("refreshChoice")))
          request.setAttribute ("topSessionsDest", LinkingUtil.getTopSessionsURL (request.getContextPath (), targetName, targetType));
        else
          request.setAttribute ("topSessionsDest", LinkingUtil.getTopSessionsURL (request.getContextPath (), "doLoad", targetName, targetType, "RT_MAN"));

        //Show TopSQL link everywhere except TopSQL page.
        request.setAttribute ("showTopSqlLink", requestURI.indexOf ("/database/instance/topSqls") != -1 ? Boolean.FALSE : Boolean.TRUE);
        request.setAttribute ("topSqlDest", LinkingUtil.getTopSqlURL (request.getContextPath (), targetName, targetType, "doLoad"));

        //show top consumers links everywhere except topconsumers pages and rac sitemap pages.
        boolean onTopConsumersPages = (requestURI.indexOf ("/database/instance/topConsumersOverview") != -1
                                     || requestURI.indexOf ("/rac/racSitemap") != -1
                                     || requestURI.indexOf ("/database/instance/topServices") != -1
                                     || requestURI.indexOf ("/database/instance/topSM") != -1
                                     || requestURI.indexOf ("/database/instance/topSMA") != -1
                                     || requestURI.indexOf ("/database/instance/topClients") != -1
                                     || requestURI.indexOf ("/database/instance/topSessions") != -1);

        request.setAttribute ("showTopConsumersLink", onTopConsumersPages ? Boolean.FALSE : Boolean.TRUE);

        request.setAttribute ("topConsumersDest", LinkingUtil.getTopConsumersOverviewURL (request.getContextPath (), "doLoad", targetName, targetType, "RT_15"));

        // The Lock Analysis link - show everywhere except for another RT Locks link
        request.setAttribute ("showInstanceLockLink", requestURI.indexOf ("/database/instance/lock") == -1 && requestURI.indexOf ("/rac/racSitemap") == -1 ? Boolean.TRUE : Boolean.FALSE);
        request.setAttribute ("databaseLocksDestination", LinkingUtil.getBlockingLocksURL (request.getContextPath (), targetName, targetType));
        // The Instance Activity link - show everywhere except for another RT Instance Activity link
        request.setAttribute ("showInstanceActivityLink", requestURI.indexOf ("/database/instance/instanceActivity") != -1 ? Boolean.FALSE : Boolean.TRUE);
        request.setAttribute ("instActDest", LinkingUtil.getInstanceActivityDefaultURL (request.getContextPath (), targetName, targetType));



        // The normalized Metrics link - shown only in embedded DB console mode
        try
          {
            ServletContext context = request.getSession ().getServletContext ();
            if (!EMServletUtil.isEmbeddedDBConsoleMode (context))
              {
                request.setAttribute ("normalizedMetricsLinkShow", Boolean.FALSE);
              }
            else
              {
                HashMap properties = new HashMap ();

                properties.put ("target", targetName);

                properties.put ("type", targetType);

                properties.put ("event", "doLoad");

                ResourceBundle bslnMsgs = ResourceBundle.getBundle (BaselineMsg.class.getName (), request.getLocale ());
                request.setAttribute ("normalizedMetricsLinkShow", Boolean.TRUE);
                request.setAttribute ("normalizedMetricsLinkDest", URLUtil.getURL (request.getContextPath () + ("/console/") + "baselines/normalizedBaseline", properties));
                request.setAttribute ("normalizedMetricsLinkText", bslnMsgs.getString ("TITLE_NORMALIZATION"));
              }
          }
        catch (Throwable t)
          {
            s_log.error (t.getMessage (), t);
            request.setAttribute ("normalizedMetricsLinkShow", Boolean.FALSE);
          }

        request.setAttribute ("showBlockingSessionsLink", (requestURI.indexOf ("/database/instance/blockingSessions") != -1) ? Boolean.FALSE : Boolean.TRUE);
        request.setAttribute ("blockingSessionsURL", LinkingUtil.getBlockingSessionsURL (request.getContextPath (), targetName, targetType));

        request.setAttribute ("showHangAnalysisLink", (requestURI.indexOf ("/database/instance/hangAnalysis") != -1) ? Boolean.FALSE : Boolean.TRUE);
        request.setAttribute ("hangAnalysisURL", LinkingUtil.getHangAnalysisURL (request.getContextPath (), targetName, targetType));

        // wait details ('top activity') overview page
        // client relies on the datasource value of "SQL"/"SGA" here, so don't change the values
        String datasrc = (SgaMetricCollectorTarget.isSGAMode (request) ? "SGA" : "SQL");
        request.setAttribute ("topActivityURL", LinkingUtil.getWaitDetailsURL (request.getContextPath (), targetName, targetType, "Overview") + "&datasource=" + datasrc);

        // "Duplicate SQL" link
        request.setAttribute ("showDuplicateSQLLink", (requestURI.indexOf ("/database/instance/duplicateSql") != -1) ? Boolean.FALSE : Boolean.TRUE);
        request.setAttribute ("duplicateSqlURL", LinkingUtil.getDuplicateSqlURL (request.getContextPath (), targetName, targetType));

        // "Search Sessions" real-time monitoring link
        request.setAttribute ("showSearchSessionsLink", (requestURI.indexOf ("/database/instance/searchSessions") != -1) ? Boolean.FALSE : Boolean.TRUE);
        request.setAttribute ("searchSessionsURL", LinkingUtil.getSearchSessionsURL (request.getContextPath (), targetName, targetType));

        // Restrict the links shown in SGA mode
        if (SgaMetricCollectorTarget.isSGAMode (request))
          {
            // Top Activity link is shown in SGA mode also; show
            // everywhere except on the page.
            request.setAttribute ("showTopActivityLinks", (requestURI.indexOf ("/database/instance/waitDetails") != -1 && queryString.indexOf ("Overview") != -1) ? Boolean.FALSE : Boolean.TRUE);
            // Top activity link
            request.setAttribute ("topActivityURL", LinkingUtil.getWaitDetailsURL (request.getContextPath (), targetName, targetType, "Overview") + "&datasource=SGA");

            // in memory/sga mode, hide the various links to top xyz
            request.setAttribute ("showMemModeLink", Boolean.FALSE);

            // Top Sessions
            request.setAttribute ("showTopSessionsLink", Boolean.FALSE);

            // Top SQLs
            request.setAttribute ("showTopSqlLink", Boolean.FALSE);

            // top consumers are not shown in SGA mode either
            request.setAttribute ("showTopConsumersLink", Boolean.FALSE);

            // duplicate sql is not shown in SGA mode
            request.setAttribute ("showDuplicateSQLLink", Boolean.FALSE);

            // In SGA mode the lock link is hidden only on the lock pages and no longer on the RAC
            // sitemap.
            request.setAttribute ("showInstanceLockLink", requestURI.indexOf ("/database/instance/lock") != -1 ? Boolean.FALSE : Boolean.TRUE);

            request.setAttribute ("showInstanceActivityLink", requestURI.indexOf ("/database/instance/instanceActivity") != -1 ? Boolean.FALSE : Boolean.TRUE);

            request.setAttribute ("showBlockingSessionsLink", Boolean.FALSE);

            request.setAttribute ("showHangAnalysisLink", requestURI.indexOf ("/database/instance/hangAnalysis") != -1 ? Boolean.FALSE : Boolean.TRUE);

            request.setAttribute ("showSearchSessionsLink", requestURI.indexOf ("/database/instance/searchSessions") != -1 ? Boolean.FALSE : Boolean.TRUE);

            request.setAttribute ("normalizedMetricsLinkShow", Boolean.FALSE);
          }
      }
    else
      {
        // Setup the links for historical
        request.setAttribute ("showHistoricalLinks", Boolean.TRUE);
        request.setAttribute ("showRealTimeLinks", Boolean.FALSE);
        // hide the memory mode link
        request.setAttribute ("showMemModeLink", Boolean.FALSE);

        // use timeInterval if available to set the start/end times
        String sqlURL = LinkingUtil.getTopSqlHistoricalURL (request.getContextPath (), targetName, targetType);
        String instanceActivityDest = LinkingUtil.getInstanceActivityHistoricalURL (request.getContextPath (), targetName, targetType);
        // Only a non-null time interval adds its start and end parameters to the historical links.
        if (ti != null)
          {
            sqlURL += ti.getInterval ().getParametersForLink ();
            instanceActivityDest += ti.getParametersForLink ();
          }

        request.setAttribute ("topSqlHistoricalDest", sqlURL);
        String topSqlText = rb.getString ("VIEW_TOP_SQL");

        // For version 10 or higher, the Top SQL label uses the period SQL text.
        if (connection != null && connection.isVersionEqualOrHigher ("10"))
          topSqlText = rb.getString ("PERIOD_SQL");
        // show the Top SQLs link everywhere except on the Top SQLs page
        request.setAttribute ("showTopSqlsLink", requestURI.indexOf ("/database/instance/topSqls") != -1 ? Boolean.FALSE : Boolean.TRUE);
        request.setAttribute ("topSqlHistoricalText", topSqlText);

        request.setAttribute ("showInstanceActivityLink", requestURI.indexOf ("/database/instance/instanceActivity") != -1 ? Boolean.FALSE : Boolean.TRUE);

        // The normalized Metrics link - shown only with a time interval
        // in embedded DB console mode
        ServletContext context = request.getSession ().getServletContext ();
        // The historical normalized link needs both a time interval and embedded console mode.
        if (ti == null || !EMServletUtil.isEmbeddedDBConsoleMode (context))
          {
            request.setAttribute ("normalizedMetricsLinkShow", Boolean.FALSE);
          }
        else
          {
            try
              {
                HashMap properties = new HashMap ();

                properties.put ("target", object.getTargetName ());

                properties.put ("type", object.getTargetType ());

                Interval ival = ti.getInterval ();

                if (ival != null)
                  {
                    Timestamp beginTime = ival.getStartTime ();

                    Timestamp endTime = ival.getEndTime ();

                    // Dates use the medium date format of the default locale, and hours use "H" (0
                    // to 23), so 14:30 gives "14".
                    DateFormat df = DateFormat.getDateInstance (DateFormat.MEDIUM);

                    DateFormat tf = new SimpleDateFormat ("H");

                    properties.put ("ivdb", df.format (beginTime));

                    properties.put ("ivde", df.format (endTime));

                    properties.put ("ivhb", tf.format (beginTime));

                    properties.put ("ivhe", tf.format (endTime));
                  }
                properties.put ("event", "doLoad");

                ResourceBundle bslnMsgs = ResourceBundle.getBundle (BaselineMsg.class.getName (), request.getLocale ());
                request.setAttribute ("normalizedMetricsLinkShow", Boolean.TRUE);
                request.setAttribute ("normalizedMetricsLinkDest", URLUtil.getURL (request.getContextPath () + ("/console/") + "baselines/normalizedBaseline", properties));
                request.setAttribute ("normalizedMetricsLinkText", bslnMsgs.getString ("TITLE_NORMALIZATION"));
              }
            catch (Throwable t)
              {
                s_log.error (t.getMessage (), t);
                request.setAttribute ("normalizedMetricsLinkShow", Boolean.FALSE);
              }
          }

        request.setAttribute ("instActHistoricalDest", instanceActivityDest);
      }

    // Setup the SWRF snapshot link
    request.setAttribute ("snapshotsLink", LinkingUtil.getSwrfSnapshotsURL (request.getContextPath (), targetName, targetType));
    // SWRF sql tuning sets
    request.setAttribute ("sqlTuningSetsLink", LinkingUtil.getSqlTuningSetsURL (request.getContextPath (), targetName, targetType));
  }

  /**
   * Sets the destinations for the Snapshot LOV elements
   *
   * @param pageInfo
   */
  protected void setSnapshotLOVDests (PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();
    // The LOV URL takes the form
    // javascript:launchLov('<context><servlet>/database/instance/selectsnapshots?event=...',700,500),
    // where 700 and 500 are passed to launchLov.
    String beginUrl = "javascript:launchLov('" + request.getContextPath () + request.getServletPath () + "/" + "database/instance/selectsnapshots";
    String endUrl = "',700,500)";

    request.setAttribute ("controllerDestination", "/console/database/instance/selectsnapshots");

    request.setAttribute ("startSnapshotTimeDest", beginUrl + "?event=selectStartSnapshot" + endUrl);
    request.setAttribute ("endSnapshotTimeDest", beginUrl + "?event=selectEndSnapshot" + endUrl);
  }

  //If an operation is involved in a long computation which user might as well wait for,
  //have the controller that implements this kind of operation handle the onProcessRefresh()
  //method in order for the user to use the waiting process for easy monitoring.
  //Your controller should extend BaseController to get the default implementation
  //for onProcessRefresh().
  public String onProcessRefresh (PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();
    HttpSession session = request.getSession (true);
    String processId = request.getParameter ("processId");

    SimpleProcessBean processBean = null;
    Hashtable processTable = getProcessTable (pageInfo);
    if (processId != null)
      {
        processBean = (SimpleProcessBean)processTable.get (processId);
      }

    // A bean that is still running, with no cancel or error, keeps the user on the polling page.
    if (processBean != null && !processBean.processingDone () && !processBean.processingCancelled () && !processBean.encounterErrors ())
      {
        // processing ongoing, put the processId into request and return the JSP page
        request.setAttribute ("processBean", processBean);
        return SIMPLE_PROCESS_JSP;
      }
    String pageName = request.getParameter ("pageName");
    // When the request comes from the polling page, the redirect page is shown instead of handling
    // the outcome here.
    if (SIMPLE_PROCESS_JSP.equals (pageName))
      {
        // succeeded, exceptioned or exception timed out
        request.setAttribute ("processBean", processBean);
        return SIMPLE_REDIRECT_JSP;
      }
    // finished processing
    if ((processBean != null) && (processBean.processingDone () || processBean.encounterErrors ()))
      {
        processTable.remove (processId);
        String error = processBean.getError ();
        if (error != null)
          {
            ResourceBundle rb = NLSUtil.getBundle (DBMsg.class.getName (), request);
            Hashtable errors = new Hashtable ();
            errors.put ("titleText", rb.getString ("SQL_ERROR"));
            errors.put ("mainText", error);
            session.setAttribute ("pageForwardErrors", errors);
          }
        else
          {
            ResourceBundle rb = NLSUtil.getBundle (DBMsg.class.getName (), request);
            // display optional confirmation message such as "user created succesfully"
            Hashtable info = new Hashtable ();
            // The confirmation is stored only when the bean has a success message.
            if (processBean.getSuccessMsg () != null)
              {
                info.put ("titleText", rb.getString ("CONFIRMATION"));
                info.put ("mainText", processBean.getSuccessMsg ());
                session.setAttribute ("pageForwardInfo", info);

              }
          }

        String destinationURL = null;
        if (error != null)
          {
            destinationURL = processBean.getErrorURL ();
          }
        else
          {
            destinationURL = processBean.getSuccessURL ();
          }
        setPageForward (pageInfo, new PageForward (destinationURL, true));
      }
    // cancelled processing -- need to return the cancelURL
    if (processBean != null && processBean.processingCancelled ())
      {
        processTable.remove (processId);
        String error = processBean.getError ();
        if (error != null)
          {
            ResourceBundle rb = NLSUtil.getBundle (DBMsg.class.getName (), request);
            Hashtable errors = new Hashtable ();
            errors.put ("titleText", rb.getString ("SQL_ERROR"));
            errors.put ("mainText", error);
            session.setAttribute ("pageForwardErrors", errors);

            String destinationURL = null;

            destinationURL = processBean.getErrorURL ();
            setPageForward (pageInfo, new PageForward (destinationURL, true));

          }

        String destinationURL = processBean.getCancelURL ();
        setPageForward (pageInfo, new PageForward (destinationURL, true));
      }
    return null;
  }

  //Returns the Hashtable cached for the page that stores SimpleProcessBeans
  //that handle operations that might benefit from a process generating/polling page.
  //If no such Hashtable exists, return an empty one and cache it.
  protected Hashtable getProcessTable (PageInfo pageInfo)
  {
    // The process table is created lazily and cached for the page, so it is shared by every
    // process started from it.
    Hashtable processTable = (Hashtable)getCachedObject (pageInfo, "processTable");
    if (processTable == null)
      {
        processTable = new Hashtable ();
        setCachedObject (pageInfo, "processTable", processTable);
      }
    return processTable;
  }

  protected String startProcessing (PageInfo pageInfo, SimpleProcessBean processBean)
  {
    // start process query
    processBean.startProcessing ();
    HttpServletRequest request = pageInfo.getServletRequest ();
    Hashtable processTable = getProcessTable (pageInfo);
    processTable.put (processBean.getProcessId (), processBean);

    request.setAttribute ("processId", processBean.getProcessId ());
    request.setAttribute ("processBean", processBean);
    return BaseController.SIMPLE_PROCESS_JSP;
  }

  //
  // Interval management helpers
  //

  /**
   * helper method to get the Interval from the start and end parameters
   * if these are not present then null is returned
   *
   * @param pageInfo
   * @return Interval
   */
  protected Interval getIntervalFromRequest (PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest ();
    String startTime = request.getParameter ("startLong");
    String endTime = request.getParameter ("endLong");
    // Both bounds must be present and non-empty, otherwise there is no interval. Parsing goes
    // through Double, so "1.7E12" is accepted and a fraction is truncated: "1700000000000.9"
    // becomes 1700000000000 ms. A non-numeric value throws NumberFormatException to the caller.
    if (startTime == null || startTime.equals ("") || endTime == null || endTime.equals (""))
      return null;
    else
      return new Interval (new Timestamp (Double.valueOf (startTime).longValue ()), new Timestamp (Double.valueOf (endTime).longValue ()));
  }

  /**
   * sets up the interval for detail charts from the master chart
   */
  protected void _setDetailIntervalFromSlider (BaseWaitsAreaChart masterChart, DBHistoricalObject detailBean)
  {
    //get the end time from the slider
    long endTime;
    Object sliderRight = masterChart.getSliderRight ();
    boolean lessThan24Hours = false;
    // If the right edge is not a Long, nothing is changed: the bean keeps its old interval and the
    // chart keeps its slider.
    if (sliderRight instanceof Long)
      {
        endTime = ((Long)sliderRight).longValue ();
        Object sliderLeft = masterChart.getSliderLeft ();
        //if there is a slider created then make sure it is at least 24 hrs
        if (sliderLeft instanceof Long)
          {
            // check if the end-start is at least 24 hrs, otherwise make additional
            //adjustment
            long startTime = ((Long)sliderLeft).longValue ();
            long adjustedEndTime = endTime;
            // 86400000 is 24 hours in milliseconds. If the slider spans less than that, the end
            // moves to start plus 24 hours but never past the bean's current time. For example, a
            // slider of 10:00 to 16:00 gives an end of 10:00 the next day, or now if that comes
            // first.
            if ((endTime - startTime) < 86400000)
              {
                // set the adjusted end time to be the startTime + 24 hrs
                adjustedEndTime = startTime + 86400000;
                // we want to show till the current end time if possible
                adjustedEndTime = Math.min (adjustedEndTime, detailBean.now ().getTime ());
              }
            endTime = adjustedEndTime;
          }
        // This startTime is a new variable; the slider-left value above is out of scope here. The
        // detail window is always the 24 hours ending at endTime, whatever the slider's left edge
        // was.
        long startTime = endTime - 86400000;
        // set the time interval
        detailBean.setTimeInterval (new TimeInterval (detailBean.getLocale(),new Timestamp (startTime), new Timestamp (endTime)));
        // When the master chart has at least two points but spans under 24 hours, the slider
        // window is dropped. The window becomes the 24 hours ending at the chart's own end time.
        if ((masterChart.getPointCount (0) >= 2) && ((masterChart.getEndTime () - masterChart.getBeginTime ()) < 86400000))
          {
            lessThan24Hours = true;
            detailBean.setTimeInterval (new TimeInterval (detailBean.getLocale(),new Timestamp (masterChart.getEndTime () - 86400000), new Timestamp (masterChart.getEndTime ())));
          }
        // Only a null left edge clears the slider start. A non-null left edge that is not a Long
        // still carries over, and the carried start is endTime minus 24 hours, not the original
        // left edge.
        if (lessThan24Hours || sliderLeft == null)
          {
            // clear any old slider they may have been lying around
            masterChart.setSliderStartTime (null);
          }
        else
          {
            // carry over the slider start
            masterChart.setSliderStartTime (new Long (startTime));
          }
        masterChart.setSliderEndTime (new Long (endTime));
      }
  }

  /********************************************************************************
   * Protected/Private Methods
   ********************************************************************************/

  protected boolean willingToShowInstList ()
  {
    // Subclasses return true to put the RAC instance list on the page.
    return false;
  }

}
