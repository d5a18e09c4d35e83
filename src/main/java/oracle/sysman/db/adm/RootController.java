/*
 * Serves as the abstract base for database console page controllers, which sit on top of the SDK
 * page handler and add per-session caching, connection lookup, error tracking and table paging and
 * sorting. Each request first records its URL on the target's database connection, then runs the
 * inherited handling, and prepareData points the logout button at a target-aware URL. Cached data
 * lives in Compartments held by the session CacheManager under keys built from target, type and
 * page name, and one shared error compartment holds one-shot error and info messages. Error beans
 * sit in the request and, when refreshable, in the session under a per-target key, and
 * getEMConnection uses that session copy to refresh the connection once.
 */
package oracle.sysman.db.adm;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.cabo.share.config.AccessibilityMode;
import oracle.cabo.share.config.Configuration;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.adm.util.SVGController;
import oracle.sysman.db.conn.DBMetaConnection;
import oracle.sysman.db.conn.DBMetaConnectionMgr;
import oracle.sysman.db.rac.util.RacTargetUtil;
import oracle.sysman.db.rsc.DBObjectMsg;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.chart.EmChartBean;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.emSDK.data.TwoDDataSource;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.nav.LinkUtil;
import oracle.sysman.emSDK.sec.auth.LoginUtil;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.cache.CacheManager;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageHandler;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.http.Em2goUtil;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.ErrorBean;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

public abstract class RootController extends PageHandler
{
  /**
   * Lifetime of cached compartments and the session idle limit used by handleCacheMgrTimeout, read
   * once at class load from a system property. The default 900000 ms is 15 minutes, and a
   * non-numeric property value makes Integer.valueOf throw while the class initializes.
   */
  public static final int CACHE_EXPIRATION_TIME = Integer.valueOf(
    System.getProperty("rtctrlcacheexptime", "900000"));

  /**
   * Request attribute through which getPageForward and setPageForward pass a pending forward, for
   * example the one set by handleCacheMgrTimeout.
   */
  public static final String PAGE_FORWARD_ATTR = "fwdRqd";

  public static final String DB_ERROR_KEY = "dbError";

  static final String RECONNECT_ATTR = "dbReconnect";

  /**
   * Page name of the single compartment that holds all cached errors and info messages for a
   * target.
   */
  static final String DB_ERROR_COMPARTMENT = "dbErrorCompartment";

  private static Category logger = Category.getInstance("em.db.adm.misc");


  /**
   * Request attribute name for the current ErrorBean, and also the suffix of its per-target
   * session key.
   */
  private static final String s_ERROR_BEAN_KEY   = "errorBean";



  /**
   * Builds a PageInfo only so that saveCurrentURL can run before the inherited handling, which
   * lets the connection record the URL of the page now being served.
   */
  public  PageForward handleRequest(String path, Map properties, Map queryParams, ServletContext context, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {

    PageInfo pi = new PageInfo(path, properties, queryParams, context, request, response);
    saveCurrentURL(pi);
    return super.handleRequest(path,properties,queryParams,context,request,response);
  }

  /**
   * Stores the request path on the target's database connection, but only when both target and
   * type are given and a meta connection with a live DB connection exists; otherwise it does
   * nothing.
   */
  protected void saveCurrentURL(PageInfo pi)
  {
    HttpServletRequest request = pi.getServletRequest();
    String target = request.getParameter("target");
    String targetType = request.getParameter("type");
    EMConnection emCon = null;
    if(target != null && targetType != null)
    {
      DBMetaConnection conx = getMetaConnection(pi,target,targetType);
      if(conx != null)
      {
          emCon = conx.lookupDBConnection();
      }
    }
    if(emCon != null)
    {
       emCon.setCurrentURL(request.getPathInfo().toString());
    }
  }


  /**
   * Runs the inherited preparation first and then rewrites only the logout button's destination.
   * This happens only in full console mode, not in standalone or embedded DB console mode, and
   * only when a meta connection exists for the target.
   */
  protected PageForward prepareData(PageInfo pi) throws IOException, ServletException
  {
    ServletContext servletContext = pi.getServletContext();
    HttpServletRequest request = pi.getServletRequest();
    HttpServletResponse response = pi.getServletResponse();
    HttpSession session = request.getSession();

    PageForward page = super.prepareData(pi);

    if (!EMServletUtil.isDBStandaloneMode(servletContext) && !EMServletUtil.isEmbeddedDBConsoleMode(servletContext)){
        String target = request.getParameter("target");
        String targetType = request.getParameter("type");

        DBMetaConnection conx = getMetaConnection(pi,target,targetType);
        boolean isConnected = (conx != null);

        if (isConnected) {
            Link[] gButtons = LinkUtil.getGlobalButtons(servletContext, request, response);

            for (int i = 0; i < gButtons.length; i++) {
              if ("logout".equals(gButtons[i].getName())) {
                // The em2go app has its own logout path. Target and type are appended only when
                // both were given, and the target is URL-encoded.
                String destination = "";
                if (EMServletUtil.isEm2goApp(request)) {
                	destination =
	EMServletUtil.getConsoleServletPath(servletContext) + "/database/em2go/logout";
                	}
                else {
                	destination = EMServletUtil.getConsoleServletPath(servletContext) + "/database/logout";
                	}
                if (target != null && targetType != null) {
                    destination += ("?target=" + URLUtil.encode(target) + "&type=" + targetType);
                  }

                gButtons[i].setDestination(destination);

                if (EMServletUtil.isEm2goApp(request)) {
                  // In em2go the logout URL is also exposed as a request attribute for the page to
                  // render, and the loop stops after the first button named logout.
                  request.setAttribute("em2go_logout", destination);
                }
                break;
                }
            } //end for
          }//end if is connected
        }

    return page;
  }


  /** =========================================================
   * Functions for cache access
   =========================================================*/

  protected static String getCompartmentKey(HashMap h, String pageName)
  {
    String target = (String)h.get("target");
    if (target == null)
        target = "defaultTarget";

    String type = (String)h.get("type");
    if (type == null)
        type = "defaultType";

    return "compartment@@" + target + "@@" + type + "@@" + pageName;
  }


  protected static String getCompartmentKey(PageInfo pi, String pageName)
  {
    return getCompartmentKey(pi.getServletRequest(), pageName);
  }

  /**
   * Looks for the target and type first in request parameters, then in request attributes, and
   * falls back to defaultTarget and defaultType. The key format matches the map-based overload, so
   * both resolve to the same compartment for the same values. It creates the session if there is
   * none.
   */
  protected static String getCompartmentKey(HttpServletRequest request, String pageName)
  {
    HttpSession session = request.getSession(true);
    String target = request.getParameter("target");
    if (target == null) {
        target = (String) request.getAttribute("target");
        if (target == null)
        target = "defaultTarget";
    }
    String type = request.getParameter("type");
    if (type == null) {
      type = (String) request.getAttribute("type");
      if (type == null)
        type = "defaultType";
    }

    // In em2go the session's target and type are consulted only when the resolved value is still
    // empty.
    if (EMServletUtil.isEm2goApp(request)) {

      if (target == null || target.equals(""))
      {
        target = (String) session.getAttribute("target");
      }

      if (type == null || type.equals(""))
      {
        type = (String) session.getAttribute("type");
      }
    }

    return "compartment@@" + target + "@@" + type + "@@" + pageName;
  }

  /**
   * Uses the runtime subclass name as the page name, so each concrete controller gets its own
   * compartment per target and type.
   */
  protected String getCompartmentKey(PageInfo pi)
  {
    return getCompartmentKey(pi, this.getClass().getName());
  }


  /**
   * Both getCompartment overloads that take no time argument use CACHE_EXPIRATION_TIME, and every
   * overload ends in the four-argument version.
   */
  protected static Compartment getCompartment(PageInfo pi, String pageName)
  {
    return getCompartment(pi, pageName, CACHE_EXPIRATION_TIME);
  }


  protected static Compartment getCompartment(PageInfo pi, String pageName, int time)
  {
    return getCompartment(pi.getServletContext(), pi.getServletRequest(), pageName, time);
  }


  protected static Compartment getCompartment(ServletContext servletContext,  HttpServletRequest request, String pageName)
  {
    return getCompartment(servletContext, request, pageName, CACHE_EXPIRATION_TIME);
  }


  /**
   * Fetches the compartment from the session CacheManager under the given name, which callers pass
   * as a full compartment key. If none is cached, it creates an empty one and stores it with the
   * given expiration, then registers the name as a cache key on the target's meta connection when
   * one exists. Callers therefore never get null.
   */
  protected static Compartment getCompartment(ServletContext servletContext,  HttpServletRequest request, String pageName, int time)
  {
    HttpSession session = request.getSession();
    CacheManager cacheManager = (CacheManager) ServiceUtil.getService(servletContext, CacheManager.class.getName());

    Compartment c  = (Compartment) cacheManager.getCachedObject(session, pageName);

    if (c == null) {
      c = new Compartment(pageName);
      cacheManager.setCachedObject(session, pageName, c, time);
      String target = request.getParameter("target");
      String type = request.getParameter("type");

      DBMetaConnection conx = getMetaConnection(servletContext, request, target, type);
      if (conx != null) {
        conx.addCacheKey(pageName);
      }
    }

    return c;

  }



  public static DBMetaConnection getMetaConnection(PageInfo pi, String target, String type) {
      return getMetaConnection(pi.getServletContext(), pi.getServletRequest(), target, type);
  }



  /**
   * Returns a meta connection only for the oracle_database, rac_database and osm_instance types,
   * and null for any other type, including null. An oracle_database target that RacTargetUtil
   * reports as a RAC member is first mapped to its RAC target name and the rac_database type, so
   * the lookup runs against the cluster entry.
   */
  public static DBMetaConnection getMetaConnection(ServletContext servletContext,  HttpServletRequest request, String target, String type) {
      DBMetaConnection metaConn = null;
      HttpSession session = request.getSession();

    if("oracle_database".equals(type) || "rac_database".equals(type) || "osm_instance".equals(type))
    {
      if("oracle_database".equals(type))
      {
   	  if(RacTargetUtil.isRac(servletContext, request, target, type, false))
   	  {
   	     target = RacTargetUtil.getRacTargetName(servletContext, request, target, type, false);
   	     type = "rac_database";
   	  }
      }
    	metaConn = DBMetaConnectionMgr.getMetaConnectionMgr(session).getMetaConnection(target, type);

   }
      return metaConn;
  }

  /**
   * Builds a PageInfo from the servlet request behind a rendering context. Without one, it builds
   * it from the chart bean's dynamic-update request, path, parameters and session. The response is
   * left null in both cases, and any exception, including a null chart bean, is logged and turns
   * into a null result.
   */
  public static PageInfo getPageInfo(RenderingContext rctx, EmChartBean chartBean){
    try{
    if (rctx != null) {
      HttpServletRequest req  = (HttpServletRequest)ServletRenderingContext.getServletRequest(rctx);
      return new PageInfo(req.getContextPath(), null, req.getParameterMap(),  req.getSession().getServletContext(), req, null);
    }
    else{
      HttpServletRequest req  = chartBean.getDynamicUpdateRequest();
      return new PageInfo(chartBean.getDynamicUpdateCtxPath(), null, chartBean.getDynamicUpdateCtxQueryParams(), chartBean.getDynamicUpdateSession().getServletContext(), req, null);
    }
    }
    catch(Exception e){
        logger.error(e, e);
    }
    return null;
  }



  /**
   * Two-step lookup: build the compartment key for the named page, then get or create that
   * compartment. A miss therefore creates an empty compartment, and the method returns whatever
   * the compartment returns for a missing key.
   */
  public static Object getCachedObject(PageInfo pi, String pageName, String objectKey)
  {
      String key = getCompartmentKey(pi, pageName);
      Compartment c = getCompartment(pi, key);

      return c.get(objectKey);
  }


  public static Object getCachedObject(ServletContext servletContext, HttpServletRequest request,
          String pageName, String objectKey)
  {
    String key = getCompartmentKey(request, pageName);

    Compartment c = getCompartment(servletContext, request, key);
    return c.get(objectKey);
  }

  /**
   * Same as the other overloads, but the target and type come from the given map instead of the
   * request.
   */
  public static Object getCachedObject(PageInfo pi, HashMap inputMap, String pageName, String objectKey)
  {
      String key = getCompartmentKey(inputMap, pageName);
      Compartment c = getCompartment(pi, key);

      return c.get(objectKey);
  }

  protected Object getCachedObject(PageInfo pi, String objectKey)
  {
      String key = getCompartmentKey(pi);
      Compartment c = getCompartment(pi, key);

      return c.get(objectKey);
  }


  /**
   * Stores into the named page's compartment, so another controller can leave data for that page,
   * as setPostLoginRedirect does for DBController.
   */
  public static void setCachedObject(PageInfo pi, String pageName, String key, Object obj)
  {
      String compartmentKey = getCompartmentKey(pi, pageName);
      Compartment c = getCompartment(pi, compartmentKey);
      c.put(key, obj);
  }


  protected void setCachedObject(PageInfo pi, String key, Object obj)
  {
      String compartmentKey = getCompartmentKey(pi);
      Compartment c = getCompartment(pi, compartmentKey);
      c.put(key, obj);
  }


  public static void removeCachedObject(PageInfo pi, String pageName, String key)
  {
      String compartmentKey = getCompartmentKey(pi, pageName);
      Compartment c = getCompartment(pi, compartmentKey);
      c.remove(key);
  }

  protected void removeCachedObject(PageInfo pi, String key)
  {
    removeCachedObject(pi, key, CACHE_EXPIRATION_TIME);
  }


  /**
   * Removing also creates the compartment if absent, and uses the given expiration only in that
   * case.
   */
  protected void removeCachedObject(PageInfo pi, String key, int time)
  {
      String compartmentKey = getCompartmentKey(pi);
      Compartment c = getCompartment(pi, compartmentKey, time);

      c.remove(key);
  }



  /**
   * Example: appendSharedKeyParamToURL("/p?a=1", "k") gives "/p?a=1&sharedKey=k".
   */
  public String appendSharedKeyParamToURL(String url, String sharedKey)
  {
    return appendURLParam(url, "sharedKey", sharedKey);
  }

  /**
   * All errors go into the shared error compartment for this target and type, under this
   * controller's error key, so different controllers on the same target do not overwrite each
   * other.
   */
  protected void setCachedError(PageInfo pi, Object obj)
  {
      String compartmentKey = getCompartmentKey(pi, DB_ERROR_COMPARTMENT);
      Compartment c = getCompartment(pi, compartmentKey);
      c.put(getErrorKey(pi), obj);
  }

  protected void setCachedError(PageInfo pi, String key, Object obj)
  {
      String compartmentKey = getCompartmentKey(pi, DB_ERROR_COMPARTMENT);
      Compartment c = getCompartment(pi, compartmentKey);
      c.put(key, obj);
  }


  protected Object getCachedError(PageInfo pi)
  {
    return getCachedError(pi, getErrorKey(pi));
  }


  /**
   * One-shot read: the entry is removed as soon as it is fetched, so a second call returns null
   * until the error is cached again.
   */
  protected Object getCachedError(PageInfo pi, String key)
  {
      String compartmentKey = getCompartmentKey(pi, DB_ERROR_COMPARTMENT);
      Compartment c = getCompartment(pi, compartmentKey);
      Object obj = c.get(key);
      c.remove(key);

      return obj;
  }


  protected boolean isCachedError(PageInfo pi)
  {
    return isCachedError(pi, getErrorKey(pi));
  }


  /**
   * Unlike getCachedError, this only checks and does not consume the entry.
   */
  protected boolean isCachedError(PageInfo pi, String key)
  {
      String compartmentKey = getCompartmentKey(pi, DB_ERROR_COMPARTMENT);
      Compartment c = getCompartment(pi, compartmentKey);
      return c.get(key) != null;
  }


  protected String getErrorKey(PageInfo pi)
  {
    return "dbError@@"+this.getClass().getName();
  }


  /**
   * Info messages share the error storage and key, so an info and an error cached by the same
   * controller replace each other, and reading either consumes the entry.
   */
  protected void setCachedInfo(PageInfo pi, Object obj)
  {
      setCachedError(pi, obj);
  }

  protected void setCachedInfo(PageInfo pi, String key, Object obj)
  {
      setCachedError(pi, key, obj);
  }


  protected Object getCachedInfo(PageInfo pi)
  {
      return getCachedError(pi);
  }

  protected Object getCachedInfo(PageInfo pi, String key)
  {
      return getCachedError(pi, key);
  }



  /**
   * Always adds the parameter with a leading ampersand, so the url must already carry a query
   * string. The value must be a String, because the cast fails for any other type.
   */
  public String appendURLParam(String url, String key, Object paramValue)
  {
    StringBuffer newUrl  = new StringBuffer(url);
    newUrl = newUrl.append("&").append(key).append("=").append(URLUtil.encode((String)paramValue));
    return newUrl.toString();
  }



  /**
   * Subclasses supply the root object from which request-named sources such as tables are resolved
   * by property path.
   */
  protected abstract Object getBean(PageInfo pi);




  /**
   * Resolves a property path on the page bean through BeanUtils, and returns null when the
   * subclass has no bean.
   */
  protected Object getSourceObject(PageInfo pi, String sourcePath) throws IntrospectionException, InvocationTargetException, IllegalAccessException
  {
    Object bean = getBean(pi);
    if (bean == null) return null;

    return BeanUtils.readBeanProperty(bean, sourcePath);
  }


  /**
   * Handles table paging: the source parameter names a bean property, and the value parameter is
   * either all or a one-based row number. Sources that are not TableUIDataSource and empty
   * parameters are ignored. Every failure is logged and rethrown as a ServletException.
   */
  protected void onGoto(PageInfo pi) throws ServletException, IOException
  {
    HttpServletRequest request = pi.getServletRequest();

    try {
      String source = request.getParameter("source");
      if (EMServletUtil.isEm2goApp(request)) {
        source = Em2goUtil.getParameterFromRequest(request, "source");
      }
      if (source == null || source.equals("")) return;

      Object sObj = getSourceObject(pi, source);
      if (sObj != null) {

	if (sObj instanceof TableUIDataSource) {
	  TableUIDataSource ds = (TableUIDataSource)sObj;

	  String index = request.getParameter("value");
  	  if (EMServletUtil.isEm2goApp(request)) {
              index = Em2goUtil.getParameterFromRequest(request, "value");
	  }
	  if (index == null || index.equals("")) return;

	  // The value all shows every row starting from the top. Otherwise the one-based value is
	  // converted to a zero-based index, so value 11 makes row index 10 the first visible one. A
	  // non-numeric value throws and ends in the ServletException below.
	  if (index.equals("all")) {
	    ds.setIndexOfFirstVisibleRow(0);
            ds.setShowAll("yes");
          }
	  else {
            int i = Integer.parseInt(index) - 1;
	    ds.setIndexOfFirstVisibleRow(i);
            ds.setShowAll("no");
          }
	}
      }
    }
    catch(Exception e) {
      logException(e);

      throw new ServletException(e.toString());
    }
  }



  /**
   * Handles column sorting of a TwoDDataSource named by the source parameter, with the column
   * index in value and the direction in state.
   */
  protected void onSort(PageInfo pi) throws ServletException, IOException
  {
    HttpServletRequest request = pi.getServletRequest();

    try {
      String source = request.getParameter("source");
      if (source == null || source.equals("")) return;

      Object sObj = getSourceObject(pi, source);
      if (sObj != null) {
         if (sObj instanceof TwoDDataSource) {
	  TwoDDataSource ds = (TwoDDataSource)sObj;

	  String col = request.getParameter("value");
	  if (col == null || col.equals("")) return;

	  // A column value that does not parse is logged and the sort falls back to column 0 instead
	  // of failing.
	  int c = 0;
	  try {
	    c = Integer.parseInt(col);
	  }catch(Exception e) { logException(e); }

	  String order = request.getParameter("state");
	  // The second argument is false only when state is exactly ascending. A missing or any other
	  // state passes true.
	  ds.sort(c,order==null||!order.equals("ascending"));

	  if (ds instanceof TableUIDataSource) {
            TableUIDataSource tbDs = (TableUIDataSource)ds;
            // An index of -1 is left alone. Any other value is reset to 0, so a re-sorted paged
            // table starts on its first page.
            if (tbDs.getIndexOfFirstVisibleRow() != -1) { // for paging
              tbDs.setIndexOfFirstVisibleRow(0);
            }
          }
        }
      }
    } catch(Exception e) {
      logException(e);
      throw new ServletException(e.toString());
    }
   }

 /**
  * Returns null for SGA data sources. Otherwise it takes the login connection, and if a
  * refreshable error was recorded in the session for this target, it refreshes the connection once
  * and clears the error. A refresh failure is recorded as a new error bean instead of being
  * thrown, and the connection is still returned.
  */
 public static EMConnection getEMConnection(HttpServletRequest req) {

  if (BaseController.isSGADatasource(req)) return null;

  EMConnection emCon = LoginController.getEMConnection(req);

  ErrorBean errorBean = _getErrorBean(req);
  if (errorBean != null && errorBean != ErrorBean.NO_ERROR) {
    try {
      if (emCon != null) {
        emCon.refresh();
      }
      _clearErrorBean(req);
    } catch (SQLException e) {
      RootController.setErrorBean(req,
			   new ErrorBean(req.getLocale(), e));
    }
  }
  return emCon;
 }

  protected EMConnection getEMConnection(PageInfo pi) {
    return getEMConnection( pi.getServletRequest());
  }

  protected PageForward getPageForward(PageInfo pageInfo){
    HttpServletRequest request = pageInfo.getServletRequest();
    PageForward pageFwd = (PageForward)request.getAttribute(PAGE_FORWARD_ATTR);
    return pageFwd;
  }

  protected void setPageForward(PageInfo pageInfo, PageForward page){
    HttpServletRequest request = pageInfo.getServletRequest();
    request.setAttribute(RootController.PAGE_FORWARD_ATTR, page);
  }
  /**
   * Stores the URL in DBController's compartment under its login referer key, where that
   * controller can read it after login.
   */
  protected void setPostLoginRedirect(PageInfo pageInfo,String redirectURL){
      setCachedObject(pageInfo,DBController.class.getName(),DBController.LOGIN_REFERER_ATTR,redirectURL);
  }

    //______________________________________________
    /**
     * A convenient way to log Throwables.
     */
    protected static void logException(Throwable e)
    {
        // The stack trace is rendered to text first, so the whole trace goes into one error log
        // entry.
        StringWriter sw = new StringWriter(1000);
        e.printStackTrace(new PrintWriter(sw));

        logger.error(sw.toString());
    }

  protected String getLoggedInUserName(PageInfo pi)
  {
    return LoginController.getLoggedinUserName(pi);
  }
  /**
   * In embedded DB console mode the user name comes from LoginUtil, except for osm_instance
   * targets, which, like all other modes, use the LoginController session user. A non-empty name
   * is shown upper-cased in the localized LOGGED_IN_AS label.
   */
  protected void setLoggedInUserNameInRequest(PageInfo pi)
  {
    HttpServletRequest request = pi.getServletRequest();
    String type = request.getParameter("type");
    String loggedInUserName = null;

    if(!EMServletUtil.isEmbeddedDBConsoleMode(pi.getServletContext()) || (type!=null && type.equals("osm_instance")))
    {
        loggedInUserName = getLoggedInUserName(pi);
    }
    else
       loggedInUserName = LoginUtil.getUserName(request);

    String loggedInAsLabel = null;

    if (loggedInUserName!=null && !loggedInUserName.equals("")) {

        ResourceBundle res = NLSUtil.getBundle(DBObjectMsg.class.getName(), request);
        loggedInAsLabel = res.getString("LOGGED_IN_AS");

        Object[] loggedInAsArgs = { loggedInUserName.toUpperCase() };
        loggedInAsLabel = MessageFormat.format(loggedInAsLabel, loggedInAsArgs);

        request.setAttribute("loggedInAsLabel", loggedInAsLabel);
        request.setAttribute("loggedInUserNameAvailable", Boolean.TRUE);
    }

    // Reset the error bean
    RootController.setErrorBean(request, ErrorBean.NO_ERROR);
  }


  /**
   * The first real error in a request wins: a later bean is ignored unless the current one is
   * absent or NO_ERROR. A refreshable bean is also kept in the session under target name plus type
   * plus errorBean, which is how getEMConnection finds it on a later request.
   */
  public static void setErrorBean(HttpServletRequest req, ErrorBean b) {
    ErrorBean eb = (ErrorBean) req.getAttribute(s_ERROR_BEAN_KEY);
    if ((eb == null) || (eb == ErrorBean.NO_ERROR)) {
      req.setAttribute(s_ERROR_BEAN_KEY, b);


      if (b.isRefreshable()) {
        String targetType = req.getParameter("type");
        String targetName = req.getParameter("target");
        HttpSession session = req.getSession();
        session.setAttribute(targetName+targetType+s_ERROR_BEAN_KEY, b);
      }
    }
  }

  /**
   * Reads only the session copy keyed by target and type from the current parameters, so it finds
   * only errors recorded while the same target and type were requested.
   */
  private static ErrorBean _getErrorBean(HttpServletRequest req) {
    String targetType = req.getParameter("type");
    String targetName = req.getParameter("target");
    HttpSession session = req.getSession();
    return  (ErrorBean) session.getAttribute(targetName+targetType+s_ERROR_BEAN_KEY);
  }

  /**
   * Clears both the request attribute and the per-target session copy, so the refresh in
   * getEMConnection happens once per recorded error.
   */
  private static void _clearErrorBean(HttpServletRequest req) {
    req.removeAttribute(s_ERROR_BEAN_KEY);

    String targetType = req.getParameter("type");
    String targetName = req.getParameter("target");
    HttpSession session = req.getSession();
    session.removeAttribute(targetName+targetType+s_ERROR_BEAN_KEY);
  }



  /**
   * Returns false here. Subclasses may override it to return true.
   */
  protected boolean useSYSDBACreds() {
      return false;
  }
    /**
     * Returns true if SVG is being used and accessibility is not turned on
     */
    public static boolean getUseSVG(PageInfo pageInfo){
        // SVG is used only when SVGController allows it and accessibility mode is off.
        return SVGController.usingSVG(pageInfo) && !isAccessibilityOn(pageInfo);
    }

    /**
     * Alias that returns the same result as getUseSVG.
     */
    public static boolean usingSVG(PageInfo pageInfo){
        return getUseSVG( pageInfo);
    }

    /**
     * Expects the EM servlet to be stored as a request attribute, because its config is needed to
     * build a rendering context. Returns true unless the UIX configuration reports inaccessible
     * mode.
     */
    public static boolean isAccessibilityOn(PageInfo pageInfo){

        HttpServletRequest req = pageInfo.getServletRequest();
        Servlet svlt = (Servlet)req.getAttribute("oracle.sysman.emSDK.svlt.EMServlet");
        ServletRenderingContext rctx = new ServletRenderingContext(req, pageInfo.getServletResponse(), svlt.getServletConfig());
        Configuration config = rctx.getConfiguration();
        return !AccessibilityMode.isInaccessibleMode(config);
    }

    /**
     * Treats the session as stale when more than CACHE_EXPIRATION_TIME ms have passed since its
     * last access, the same limit used for cached compartments. It then sets a forward to a page
     * that shows a timeout message and returns true, so the caller can stop. Otherwise it only
     * logs and returns false.
     */
    protected boolean handleCacheMgrTimeout(PageInfo pageInfo, String objectType){
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession();
    String pageName = request.getParameter("pageName");
    String classname =  this.getClass().getName();

    if (logger.isDebugEnabled()) {
        logger.debug( classname + ": session last accessed time " +  new Date(request.getSession().getLastAccessedTime()).toString());
        logger.debug( classname + ": current time in milliseconds is " + System.currentTimeMillis());
        logger.debug( classname + ": cachemgr timeout time " + CACHE_EXPIRATION_TIME);
        logger.debug( classname + ": current time in string format " + new Date().toString());
        logger.debug( classname + ": session id is " + session.getId());
    }
    if ( (System.currentTimeMillis()- session.getLastAccessedTime())  > CACHE_EXPIRATION_TIME){
        if (logger.isDebugEnabled()) {
            logger.debug( "Objects in the cachemgr have expired after cachemgrtimeout.");
        }

        String forwardUrl = "";
        // When the request names an object type and name, it goes back to the object search page
        // to redisplay that object with the message. Otherwise it goes to the instance sitemap.
        if(request.getParameter("otype") != null && request.getParameter("oname")!=null){
            HashMap h = new HashMap();
            //cachemgrtimeout is expired, tell the page that the object being modifed mayhave changed.  Retry the operation.
            ResourceBundle res = NLSUtil.getBundle(DBObjectMsg.class.getName(),request);
            h.put("operation_successful", res.getString("OBJECT_TIMEOUT_MSG"));
            h.put("oname", request.getParameter("oname"));
            h.put("otype", request.getParameter("otype"));
            if(request.getParameter("sname") !=null )
                h.put("sname", request.getParameter("sname"));

            h.put("event","redisplay");
            forwardUrl = URLUtil.getURL(pageInfo.getServletRequest().getContextPath() + "/console/database/databaseObjectsSearch", h);
        }
        else{
            HashMap h = new HashMap();
            //cachemgrtimeout is expired, tell the page that the object being modifed mayhave changed.  Retry the operation.
            ResourceBundle res = NLSUtil.getBundle(DBObjectMsg.class.getName(),request);
            h.put("timeout_msg", res.getString("OBJECT_TIMEOUT_MSG"));
            h.put("event", "doLoad");
            h.put("ctxType", "Databases");
            forwardUrl = URLUtil.getURL(pageInfo.getServletRequest().getContextPath() + "/console/database/instance/sitemap",h);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("forwardURL is " + forwardUrl);
        }
        // The target and type parameters of the current request are carried over so the
        // destination page stays on the same database.
        PageForward page = new PageForward(ParamUtil.appendParams(forwardUrl,"target,type",request),true);
        setPageForward(pageInfo, page);
        return true;

    }
    return false;
   }

    //Sends the output as a UTF-8 encoded file attachment
    protected PageForward handleSaveToFileHelper(String filename, String output, String path, Map properties, Map queryParams, ServletContext context, HttpServletRequest request, HttpServletResponse response) {

        String contentType = request.getContentType();
        String headerValue = request.getHeader("Content-Disposition");
        try {
        if (output == null || output.length() == 0){
            return super.handleRequest(path,properties,queryParams,context,request,response);
        }else{
            output = "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">"+output;
            response.setContentType("application/text/plain; charset=UTF-8");
            response.setHeader("Content-Disposition", "attachment;filename="+ filename);
            OutputStreamWriter osw = new OutputStreamWriter(response.getOutputStream(),"UTF-8");
            PrintWriter out = new PrintWriter(osw);
            out.write(output);
            out.flush();
            out.close();
        }

        } catch(Exception e){
           // On a write failure, the message is handed to the page through an errors table in the
           // request, and null is still returned.
           String errorMessage = e.getMessage();
            
           Hashtable errors = new Hashtable();
           errors.put("titleText","error");
           errors.put("mainText", errorMessage);
           request.setAttribute("errors", errors);
        }
        return null;
    }
   

  
}
