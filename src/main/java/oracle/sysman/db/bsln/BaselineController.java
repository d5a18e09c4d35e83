/*
 * Serves the baseline pages of a web console. validate checks the target and per-page rules,
 * handleEvent routes load, tree and show/hide events to onDoLoad, and onDoLoad fills a page view
 * from the baseline engine and hands it to a JSP under /database/. The nested EventHandler runs
 * operations such as create, drop, activate and setThresholds by reflecting on public validateX
 * and onX methods. Shared state lives in the session cache: per-target MessageData of marshalled
 * parameters and messages, per-path view state, per-baseline computed statistics, and one engine
 * per session. The engine gets a connection on each request in getBaselineEngine and loses it in
 * cleanup.
 */
package oracle.sysman.db.bsln;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.cabo.ui.data.DictionaryData;
import oracle.cabo.ui.data.ListDataObjectList;
import oracle.cabo.ui.data.MessageData;
import oracle.cabo.ui.data.tree.ClientStateHGridDataProxy;
import oracle.sysman.db.adm.util.SVGController;
import oracle.sysman.emSDK.page.prog.ProcessBean;
import oracle.sysman.emSDK.page.prog.ProgressPageUtils;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.cache.CacheManager;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageHandler;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emSDK.util.mtrx.TargetMetricUtil;
import oracle.sysman.emo.bsln.Baseline;
import oracle.sysman.emo.bsln.BaselineEngine;
import oracle.sysman.emo.bsln.DataSource;
import oracle.sysman.emo.bsln.EmBaselineEngine;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Description:  This is the front controller for the Baseline UI logic.
 * 
 */
public
class     BaselineController
  extends PageHandler
{
  /**
   * Event value that handleEvent treats like an absent event or refresh and routes to onDoLoad.
   * Most redirects built in this class add it so that the page they lead to reloads its data.
   */
  static final String  EVENT_DOLOAD = "doLoad";//$NON-NLS-1$
  
  //
  // A cacheKey to lookup the EMBaselineEngine in the session
  // cache.
  //
  private static final String
   _BASELINE_ENGINE_CACHE_KEY =
     new StringBuffer
           ((BaselineController.baselineControllerClass == null ?
             (BaselineController.baselineControllerClass = loadClass("oracle.sysman.db.bsln.BaselineController")) :
             BaselineController.baselineControllerClass).getName())
       .append('*')//$NON-NLS-1$
       .append((BaselineController.emBaselineEngineClass == null ?
                (BaselineController.emBaselineEngineClass = loadClass("oracle.sysman.emo.bsln.EmBaselineEngine")) :
                BaselineController.emBaselineEngineClass).getName())
       .toString();
    
  /**
   * 600000 / 2 is 300000 ms, five minutes: the expiry passed to the cache when getBaselineEngine
   * stores a newly built engine for the session.
   */
  private static final long  _BASELINE_ENGINE_CACHE_DURATION = 600000L / 2L /*millisec*/;
  
  /**
   * Also five minutes: the expiry given to each per-baseline content map that _getContentMap
   * creates.
   */
  private static final long  _BASELINE_CONTENT_CACHE_DURATION = 600000L / 2L /*millisec*/;
  
  /**
   * Prefix of the per-baseline session key under which onDoLoad stores the ordered data source
   * GUIDs; _getGuidOrderCachedKey appends target name, target type and baseline name.
   */
  private static final String  _GUID_ORDER_CACHE_KEY = "_GUID_ORDER_CACHE_KEY";//$NON-NLS-1$
  
  // 3 days
  private static final int  _GUID_MAX_INACTIVE_TIME = 3 * 24 * 60 * 60 /*sec*/ * 1000 /*millisec*/;
  
  // Identifies cached proxy for hgrid.
  private static final String  _PROXY_SUFFIX = ":proxy"; //$NON-NLS-1$
  
  /**
   **  The Category for logging by this class.
   **/
  static final Category
   s_log = Category.getInstance("oracle.sysman.db.bsln.BaselineController");//$NON-NLS-1$
  
  /**
   * Every page path tested in this class starts with this prefix, for example
   * baselines/allBaselines.
   */
  public
  String
  getPageBase ()
  {
    return "baselines";
  }
  
  /**
   * The collection toggle link built in onDoLoad points at /console/ followed by this same name.
   */
  public
  String
  getEventBase ()
  {
    return "baseline";
  }
  
  /**
   * Single event handler for this controller; it keeps a reference back here so its handlers can
   * call getBaselineEngine, _privilegedFor and _getInvalidPageForward.
   */
  protected EventHandler  m_evtHandler = new EventHandler(this);
  
  /**
   * Returns the one EventHandler created with this controller, not a new one per call.
   */
  public
  PageHandler
  getEventHandler ()
  {
    return m_evtHandler;
  }
  
  /**
   * Returns the session's engine with a connection for this request. On a cache hit the cached
   * engine gets the new connection; on a miss (nothing cached, expired, or another type) a new
   * engine is built, given its resources and cached for five minutes. dedicated picks a private
   * connection instead of the shared one. Exceptions are logged, not thrown, so the result is null
   * when the connection could not be obtained, and an engine whose resource setup failed is
   * returned without being cached.
   */
  public
  BaselineEngine
  getBaselineEngine (HttpServletRequest  req,
                     boolean             dedicated)
  {
    EmBaselineEngine  emEngn = null;
    
    HttpSession  sesn = req.getSession();
    ServletContext  ctxt = sesn.getServletContext();
    // Services are looked up by class name; the class object is resolved once through loadClass
    // and then kept in a static field.
    CacheManager  cchMgr = (CacheManager)ServiceUtil.getService
                             (ctxt,
                              (cacheManagerClass == null ?
                               (cacheManagerClass =
                                  loadClass("oracle.sysman.emSDK.svc.cache.CacheManager")) :
                               cacheManagerClass).getName());
        
    Object  engnObj = cchMgr.getCachedObject(sesn, _BASELINE_ENGINE_CACHE_KEY);
    
    ConnectionService  cxnSvc = (ConnectionService)ServiceUtil.getService
                                    (ctxt,
                                     (connectionServiceClass == null ?
                                      (connectionServiceClass =
                                         loadClass("oracle.sysman.emSDK.svc.conn.ConnectionService")) :
                                      connectionServiceClass).getName());
    
    EMConnection  cxn = null;
    
    try
    {
      // The connection is requested on every call, hit or miss, because cleanup removes it from
      // the cached engine at the end of each request through _revokeEngineConnection.
      cxn = (EMConnection)(dedicated ? cxnSvc.getPrivateConnection(req) : cxnSvc.getConnection(req));
    
      // instanceof is false for null, so an absent or expired entry takes the construction branch.
      if (engnObj instanceof EmBaselineEngine)
      {
        emEngn = (EmBaselineEngine)engnObj;
        emEngn.setConnection(cxn);
      }
      else
      {
        emEngn = new EmBaselineEngine(cxn);
        
        // Resources are set up only when the engine is built; a cached engine keeps them across
        // requests until its cache entry expires.
        _initializeResources(emEngn, req);
        
        // assert an expiration on the cached engine
        cchMgr.setCachedObject(sesn, _BASELINE_ENGINE_CACHE_KEY, emEngn, _BASELINE_ENGINE_CACHE_DURATION);
      }
    }catch (Exception x) {
      if (s_log.isEnabledFor(Priority.ERROR)) {
        s_log.error(x.getMessage(), x);
      }
    }

    return emEngn;
  }
  
  /**
   * Same as the two-argument form with dedicated false, so the shared connection from
   * getConnection is used.
   */
  public
  BaselineEngine
  getBaselineEngine (HttpServletRequest  req)
  {
    return getBaselineEngine(req, false);
  }
  
  
  
  /**
   * Decides per page path whether the request may load: null lets it through, any other forward
   * sends the browser elsewhere. error starts as a forward with an empty URL, and that forward is
   * what comes back when properties are absent, the target name or type is empty, or the path is
   * none of those listed below.
   */
  protected
  PageForward
  validate (PageInfo  pageInfo)
    throws IOException,
           ServletException
  {
    PageForward  error = new PageForward("");//$NON-NLS-1$
    // Look for target information.
    Map  properties = pageInfo.getProperties();
    if(properties != null){
      //pad values as necessary
      _encodeTarget(properties);
      // _encodeTarget has just filled tgnm and tgtp, using target and type as fallbacks and empty
      // strings when both are absent, so the length tests below get strings for absent keys.
      String targetName = (String)properties.get("tgnm");//$NON-NLS-1$
      String targetType = (String)properties.get("tgtp");//$NON-NLS-1$
      
      if ( (targetName.length() > 0)  && (targetType.length() > 0) ) {
      	
        Map  queryParams = pageInfo.getQueryParams();
        String path = pageInfo.getPath();
        // Defining a baseline needs the create privilege. A refresh event is let through without
        // the check; onCompute issues that event when it redirects here after starting the
        // statistics thread.
        if("baselines/defineBaseline".equals(path))//$NON-NLS-1$
        {
          HttpServletRequest  req = pageInfo.getServletRequest();
          // The request values go into the session result data first because _privilegedFor reads
          // tgnm and tgtp from that MessageData, not from the request.
          MessageData  results = _getResultData(req);
          _marshalParams(properties, queryParams, results);
    
          if ( "refresh".equals(queryParams.get("event")) 
            || _privilegedFor("create", req, results))//$NON-NLS-1$//$NON-NLS-2$
          {
            // payload query
          	error = null;
          }else{
          	// Denied: redirect to the list of baselines for the same target, with an info message
          	// placed in the result data below.
          	error = _getInvalidPageForward(req,
          	                               "baselines/allBaselines",//$NON-NLS-1$
          	                               new String[] { "tgnm", "tgtp" },//$NON-NLS-1$//$NON-NLS-2$
          	                               results);
              
            Locale  locale = req.getLocale();
          	ResourceBundle  msgs = ResourceBundle.getBundle
          	                         ((baselineMsgClass == null ?
          	                           (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
          							   baselineMsgClass).getName(),
                                       locale);
          
          	_setOperationDenial(msgs.getString("MESSAGE_INSUFFICIENT_PRIVS"), results);//$NON-NLS-1$
          	// Marks the request so that cleanup keeps the result data, letting the denial message
          	// reach the page the browser is sent to.
          	_preserveResultData(req);
          }
        }else if("baselines/supplyBaselineParameters".equals(path))//$NON-NLS-1$
        {
          // Supplying threshold parameters needs the setThresholds privilege; a denied user goes
          // back to the thresholds page of the same baseline, carrying tgnm, tgtp and bsln.
          HttpServletRequest  req = pageInfo.getServletRequest();
          MessageData  results = _getResultData(req);
          _marshalParams(properties, queryParams, results);
          
          if ( _privilegedFor("setThresholds", req, results) ) {//$NON-NLS-1$
          	error = null;
          }else{
          	error = _getInvalidPageForward(req,
          	                               "baselines/baselineThresholds",//$NON-NLS-1$
          	                               new String[] { "tgnm", "tgtp", "bsln" },//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
          	                               results);
              
            Locale  locale = req.getLocale();
          	ResourceBundle  msgs = ResourceBundle.getBundle
          	                         ((baselineMsgClass == null ?
          	                           (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
          							   baselineMsgClass).getName(),
                                       locale);
          
          	_setOperationDenial(msgs.getString("MESSAGE_INSUFFICIENT_PRIVS"), results);//$NON-NLS-1$
          	_preserveResultData(req);
          }
        }else if("baselines/normalizedBaseline".equals(path))//$NON-NLS-1$
        {
          HttpServletRequest  req = pageInfo.getServletRequest();
          MessageData  results = _getResultData(req);
          Locale  locale = req.getLocale();
          _marshalParams(properties, queryParams, results);
          
          // Validation:  If both custom interval parameters are non-null
          //              (regardless of the event)
          //              then they should make sense.
          String  intervalEndStr = (String)results.selectValue(null, "ivde");//$NON-NLS-1$
          // The custom zoom interval is checked before loading. Both dates and both hour fields go
          // through _parseTimes, the same parser onDoLoad uses, so the check and the load agree on
          // the timestamps.
          String  intervalBeginStr = (String)results.selectValue(null, "ivdb");//$NON-NLS-1$  
          String  intervalHBeginStr = (String)results.selectValue(null, "ivhb");//$NON-NLS-1$
          String  intervalHEndStr = (String)results.selectValue(null, "ivhe");//$NON-NLS-1$
          
          Timestamp[]
              intervalTs = _parseTimes(intervalBeginStr, intervalEndStr, intervalHBeginStr, intervalHEndStr, locale);
          
          // intervalTs[1] is never null when intervalTs[0] is set, since _parseTimes falls back to
          // now for an absent end. Example: begin and end on the same date with hours 10 and 8 put
          // begin after end, so the user is sent back to the custom normalization page with every
          // normalization parameter.
          if ( (intervalTs[0] != null) && (intervalTs[0].compareTo(intervalTs[1]) > 0) )
          {
            error = _getInvalidPageForward(req,
                                           "baselines/configureCustomNormalization",//$NON-NLS-1$
                                           new String[]
                                                  { "tgnm", "tgtp", "bsln",//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                                           		    "mtrx",//$NON-NLS-1$
                                           		    "ivdb", "ivde",//$NON-NLS-1$//$NON-NLS-2$
                                           		    "ivhb", "ivhe",//$NON-NLS-1$//$NON-NLS-2$
                                           		    "ndmp", "rfrt" },//$NON-NLS-1$//$NON-NLS-2$
                                           results);
            
            // Three bundle lookups follow: the field label for the end time, the inline message
            // and the top-level message; _setValidationFailure attaches the inline one to the ivde
            // field.
            String  attributeName = ResourceBundle.getBundle
              		                  ((baselineMsgClass == null ?
              		                    (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
              							baselineMsgClass).getName(),
                                        locale)
              	                        .getString("ATTRNAME_ENDTIME");//$NON-NLS-1$
            
            String  errMsg = ResourceBundle.getBundle
                               ((baselineMsgClass == null ?
                                 (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                baselineMsgClass).getName(),
                                locale)
                                   .getString("MESSAGE_ERROR_BAD_INTERVAL");//$NON-NLS-1$
            
            String  topLevelErrMsg = ResourceBundle.getBundle
              		                   ((baselineMsgClass == null ?
              		                     (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
              							 baselineMsgClass).getName(),
                                         locale)
              	                         .getString("MESSAGE_INVALID_INTERVAL");//$NON-NLS-1$
            
            _setValidationFailure("ivde", attributeName, topLevelErrMsg, errMsg, results);//$NON-NLS-1$
            // Keeps the validation error through cleanup so it shows on the page redirected to.
            _preserveResultData(req);
          }else{
            error = null;
          }
        }
        else if(
                 "baselines/systemStatus".equals(path) ||
                 
                 "baselines/allBaselines".equals(path) ||//$NON-NLS-1$
                 
                 "baselines/configureNormalization".equals(path) ||//$NON-NLS-1$
                 "baselines/baselineThresholds".equals(path) ||//$NON-NLS-1$
                 "baselines/metricStatistics".equals(path) ||//$NON-NLS-1$
                 
                 "baselines/baselineConfirm".equals(path) || //$NON-NLS-1$
                 
                 "baselines/configureCustomNormalization".equals(path) ||//$NON-NLS-1$
                 
                 "baselines/baselineConfirm".equals(path)//$NON-NLS-1$
               )
        {
          // These pages need nothing beyond a non-empty target name and type.
          error = null;
        }
      }
    }
    // Null means the page may load; a non-null forward, including the initial empty one, is a
    // redirect.
    return error;
  }
  
  /**
   **
   **/
  protected
  PageForward
  handleEvent (PageInfo  pageInfo)
    throws IOException,
           ServletException
  {
    // Routes by event value. The confirmation page always loads whatever event it carries, because
    // _getConfirmPageForward puts the pending operation's event into its URL. Events other than
    // those tested below, such as create or drop, yield null here; EventHandler has the on-methods
    // for those names.
    PageForward  pageForward = null;
    
    Map  queryParams = pageInfo.getQueryParams();
    if (queryParams != null)
    {
      String  path = pageInfo.getPath();
      // The event is read from the query parameters only; the page properties are not consulted
      // here.
      Object  eventValue = queryParams.get("event");//$NON-NLS-1$
      
      if ("baselines/baselineConfirm".equals(path) ||//$NON-NLS-1$
          (eventValue == null || (EVENT_DOLOAD.equals(eventValue)) || ("refresh".equals(eventValue))))//$NON-NLS-1$
      {
        pageForward = onDoLoad(pageInfo);
      }
      else if ("expand".equals(eventValue))//$NON-NLS-1$
      {
        pageForward = onExpand(pageInfo);
      }
      else if ("expandAll".equals(eventValue) || "collapseAll".equals(eventValue))//$NON-NLS-1$//$NON-NLS-2$
      {
        // One method serves both events; the flag is true for expandAll and false for collapseAll.
        pageForward = onExpandAll(pageInfo, "expandAll".equals(eventValue));//$NON-NLS-1$
      }
      else if ("hide".equals(eventValue) || "show".equals(eventValue))//$NON-NLS-1$//$NON-NLS-2$
      {
        // The element named by source is shown when the event is show, and also on hide while a
        // statistics thread started by onCompute is still alive, so it cannot be hidden during
        // that computation.
        pageForward = onShow
        				(pageInfo,
        				 "show".equals(eventValue) ||//$NON-NLS-1$
                         _areResultsPending
                           (_getResultData
                              (pageInfo.getServletRequest()),
                            "preCreateStats.pending"));//$NON-NLS-1$
      }
    }
    else
    {
      pageForward = onDoLoad(pageInfo);
    }
    return pageForward;
  }
  
  
  /**
   ** Allows an implementation to filter properties when a page
   ** is chosen.
   **/
  public
  Map  filterPageProperties (String  path, Map  candidates)
    throws IllegalArgumentException
  {
    //Super sets specific properties from given context property list
    Map  newProps = super.filterPageProperties(path, candidates);
    //Add specific context properties for page navigation, etc.
    keepSpecificPageProperties
      (candidates,
       newProps,
       new Object[] { "tgnm", "tgtp", "bsln" },//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
       false);
    return newProps;
  }
  
  /**
   ** Allows an implementation to clean up any internal data structures
   ** used for a given request/page before returning to the browser client.
   ** This is called after {@link #handleEvent} is called.
   **/
  protected
  void  cleanup (PageInfo  pageInfo)
  {
    // Both steps run on every request: the result data is dropped unless preserved or still
    // awaiting a computation, and the cached engine loses this request's connection.
    HttpServletRequest  req = pageInfo.getServletRequest();
    
    _resetResultData(req);
    
    _revokeEngineConnection(req);
  }
  
  /**
   * Builds the page view for the path and hands it to a JSP. Properties and query parameters are
   * merged into the session result data, a view class is chosen by path and filled from the
   * engine, and the finally block sets the help topic, related links, the baselinePageView request
   * attribute and the file name /database/ plus path. An exception is logged and stored as a
   * failure message, yet a view already built is still rendered. The method always returns null.
   */
  private
  PageForward
  onDoLoad (PageInfo  pageInfo)
    throws IOException,
           ServletException
  {
    // need page info for pages
    HttpServletRequest  req = pageInfo.getServletRequest();
    
    // incoming stash
    Map  properties = pageInfo.getProperties();
    Map  queryParams = pageInfo.getQueryParams();
    // Session-wide result data for this target; values marshalled by earlier requests stay in it
    // until overwritten or until cleanup resets it.
    MessageData  results = _getResultData(req);
    // View state for this page path, such as tree proxies and hide/show flags, kept in the session
    // across requests.
    DictionaryData  pageState = _getPageState(pageInfo);
    
    // marshal for engine
    _marshalParams(properties, queryParams, results);
    
    // knowledge
    String  path = pageInfo.getPath();//$NON-NLS-1$
    Locale  locale = req.getLocale();
    ResourceBundle  msgs = ResourceBundle.getBundle
                             ((baselineMsgClass == null ?
                               (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                baselineMsgClass).getName(),
                              locale);
    
    //outgoing
    BaselinePageView  view = null;    
    
    try
    {
      // engine
      BaselineEngine engn = null;

      // Every view and every link built below is rooted at this context path.
      String contextPath = req.getContextPath();
      if ("baselines/systemStatus".equals(path))//$NON-NLS-1$
      {
      	// view
        SystemStatusPageView  pageView =
          new SystemStatusPageView(results, pageState, locale, contextPath);
        view = pageView;
        
        // freshResults holds only this request's values, so the choices below fall back to the
        // active baseline or defaults when the request does not send a value, even if an older
        // value sits in the session result data.
        MessageData  freshResults = new MessageData();// supply the fresh values
        _marshalParams(properties, queryParams, freshResults);
        
        // values are needed from here on out, so prepare the view before all else
        String  targetName = pageView.getTargetName();//$NON-NLS-1$
        String  targetType = pageView.getTargetType();//$NON-NLS-1$
        
        // engine
        engn = getBaselineEngine(req);
        
        engn.forgetCollecting(targetName, targetType);
        
        // get list of all baselines
        Baseline[]  bslns = engn.getBaselines(targetName, targetType);
        
        // setup view with static baseline names
        pageView.addStaticBaselines(bslns);
        
        // setup view with available baseline parameters
        pageView.setAccumulationAndRetention
          (engn.getAccumulation(targetName, targetType),
           engn.getRetention(targetName, targetType));
        
        // try to establish state of the active or selected baseline
        Baseline  active = engn.getActiveBaseline(targetName, targetType);
        
        // prepare the selectable list of static baseline names
        // with a current one noted
        if (active != null) // some baseline is active
        {
          pageView.setActiveBaseline(active);
        }
        
        // select the given baseline
        // or the active one if it is static
        String  baselineName = (String)freshResults.selectValue(null, "bsln");//$NON-NLS-1$
        // Precedence for the selected static baseline: a name sent with this request, then the
        // active baseline if it is static, otherwise none. The chosen name, possibly empty, then
        // overwrites bsln in the result data.
        if (baselineName != null && baselineName.length() > 0)
        {
          pageView.getStaticBaselines().setSelectedBaseline(baselineName);
        }
        else if (active != null && active.isStatic())
        {
          baselineName = active.getName();
          pageView.getStaticBaselines().setSelectedBaseline(baselineName);
        }
        else
        {
          baselineName = ""; //$NON-NLS-1$
        }
        // possibly reset
        results.put("bsln", baselineName); //$NON-NLS-1$
        
        // choice for available intervals and subintervals should be synchronized
        // so that a consistent state is presented to the user
        // supports subinterval keys request, name later to be decoded into view
        int  intervalDays = 0;
        // Interval days precedence: the request's ivdy, then the active rolling baseline's days,
        // else none with intervalDays 0. A value such as abc fails Integer.parseInt and is
        // replaced by the view's maximum interval. The resulting string, possibly empty,
        // overwrites ivdy.
        String  intervalDaysStr = (String)freshResults.selectValue(null, "ivdy");//$NON-NLS-1$
        if (intervalDaysStr != null && intervalDaysStr.length() > 0)
        {
          try
          {
            intervalDays = Integer.parseInt(intervalDaysStr);
          }catch (NumberFormatException  nfx) {
            s_log.error(nfx.getMessage(), nfx);
            // malformed interval parameter with
            // unspecified subinterval parameter ... set what can be done
            intervalDays = pageView._getMaximumInterval();
            intervalDaysStr = Integer.toString(intervalDays);
          }
        }
        else if (active != null && ! active.isStatic())
        {
          intervalDays = active.getIntervalDays();
          intervalDaysStr = Integer.toString(intervalDays);
        }
        else
        {
          intervalDaysStr = ""; //$NON-NLS-1$
        }
        // always reset
        results.put("ivdy", intervalDaysStr); //$NON-NLS-1$
        // The subinterval choices depend on the interval days settled above, so that choice must
        // come first; 0 is passed when no interval was chosen.
        String[]  subintervalKeys = engn.getSubintervalKeys(targetName, targetType, intervalDays);
        pageView.setSubintervalKeys(subintervalKeys);
        
        // try to establish choice for subinterval type
        String  subintervalKey = (String)freshResults.selectValue(null, "sivk");//$NON-NLS-1$
        // A requested key is kept only when it is one of subintervalKeys; otherwise the engine's
        // preferred key for the interval replaces it. Example: keys K1 and K2 with a request for
        // K3 run the scan until sivkI is 2, equal to the count, so the preferred key is used.
        if (subintervalKey != null && subintervalKey.length() > 0)
        {
          // fall back to the preferred key when the given one is not available
          int  _SIVK_C = subintervalKeys.length;
          int sivkI = 0;
          for (; sivkI < _SIVK_C && !subintervalKeys[sivkI].equals(subintervalKey); sivkI++) ;
          if (sivkI == _SIVK_C)
          {
            subintervalKey = engn.getPreferredSubintervalKey(targetName, targetType, intervalDays);
          }
        }
        else if (active != null && ! active.isStatic())
        {
          // Without a requested key, the active rolling baseline's subdivision is used, then the
          // preferred key when an interval is known, else an empty key.
          subintervalKey = active.getSubdividedBy();
        }
        else if (intervalDays > 0)
        {
          subintervalKey = engn.getPreferredSubintervalKey(targetName, targetType, intervalDays);
        }
        else
        {
          subintervalKey = ""; //$NON-NLS-1$
        }
        // always reset
        results.put("sivk", subintervalKey); //$NON-NLS-1$
        
        // run on ... try to establish choice for baseline type
        String  baselineType = (String)freshResults.selectValue(null, "bltp");//$NON-NLS-1$
        // Default type when none is sent: X when no baseline is active, S when the active one is
        // static, R when it is rolling. The EventHandler reads the same codes from bltp.
        if (baselineType == null || baselineType.length() == 0)
        {
          if (active == null)
          {
            baselineType = "X";//$NON-NLS-1$
          }
          else if (active.isStatic())
          {
            baselineType = "S";//$NON-NLS-1$
          }
          else
          {
            baselineType = "R";//$NON-NLS-1$
          }
        }
        // always reset
        results.put("bltp", baselineType); //$NON-NLS-1$
        
        // data availability granularity is a bit mask
        int  granularity = engn.getDataAvailabilityGranularity(pageView.getTargetName(), pageView.getTargetType());
        // Only bit 0 of the granularity is tested; when it is set, the page gets the collection
        // toggle and retention links. Example: granularity 3 has bit 0 set, granularity 2 does
        // not.
        if ((granularity & 1) != 0)
        {
          // The page properties themselves receive an event that inverts the current state, so the
          // toggle asks to disable collection while collecting and to enable it otherwise. That
          // entry stays in properties for the links built below; the thresholds link copies only
          // named keys and so leaves it out.
          properties.put
            ("event", //$NON-NLS-1$
             engn.isCollecting(pageView.getTargetName(), pageView.getTargetType()) ?
               "disableCollection" : //$NON-NLS-1$
               "enableCollection"); //$NON-NLS-1$
          // toggles baseline collection
          pageView.setEnableBaseliningURI(URLUtil.getURL(new StringBuffer().append(contextPath)
                                                                           .append("/console/baseline") //$NON-NLS-1$
                                                                           .toString(),
                                                         properties));
          
          // retention settings are edited on the workload repository page
          HashMap  propsAWR = new HashMap();
          // The workload repository page is addressed with target and type keys instead of tgnm
          // and tgtp.
          propsAWR.put("event", "editSettings"); //$NON-NLS-1$
          propsAWR.put("target", pageView.getTargetName()); //$NON-NLS-1$
          propsAWR.put("type", pageView.getTargetType()); //$NON-NLS-1$
          pageView.setRetentionURI(URLUtil.getURL(new StringBuffer().append(contextPath)
                                                                    .append("/console/database/instance/workloadRepos") //$NON-NLS-1$
                                                                    .toString(),
                                                  propsAWR));
        }
        
        // go back
        BaselineURLGenerator  bug = new BaselineURLGenerator();
        bug.setPageName("allBaselines"); //$NON-NLS-1$
        // The cancel link is given the same properties map, including the event entry added above
        // when bit 0 was set.
        pageView.setCancelURI(bug.getURL(req.getSession().getServletContext(), req, properties));
        
        // must have an active baseline in order to have thresholds ...
        if (active != null)
        {
          // A copy is changed so that bsln in the page properties is left as it was; only an
          // active baseline yields a thresholds link.
          HashMap  thresholdProps = new HashMap(properties);
          thresholdProps.put("bsln", active.getName());//$NON-NLS-1$
          pageView.setBaselineThresholdsURI(_getPageDestination(req,
                                                                "baselines/baselineThresholds",//$NON-NLS-1$
                                                                thresholdProps));
        }
      }else if("baselines/allBaselines".equals(path))//$NON-NLS-1$
      {
        // view
        AllBaselinesPageView  pageView =
          new AllBaselinesPageView(results, pageState, locale, contextPath);
        view = pageView;
        
        String  targetName = pageView.getTargetName();//$NON-NLS-1$
        String  targetType = pageView.getTargetType();//$NON-NLS-1$
        
        // engine
        engn = getBaselineEngine(req);
        
        // Called on the engine before the baseline list is read, as on the system status page.
        engn.forgetCollecting(targetName, targetType);
        
        // get list of all baselines
        Baseline[]  bslns = engn.getBaselines(targetName, targetType);
        
        // establish view with current state, but no thresholding
        pageView.setBaselines(bslns);
        
        // go on to ...
        pageView.setBaselineThresholdsURI(new StringBuffer().append(contextPath)
                                                            .append("/console/") //$NON-NLS-1$
                                                            .append("baselines/baselineThresholds") //$NON-NLS-1$
                                                            .toString());
        // go on to ...
        pageView.setDefineBaselineURI(_getPageDestination(req,
                                                          "baselines/defineBaseline",//$NON-NLS-1$
                                                          properties));
      }else if("baselines/normalizedBaseline".equals(path))//$NON-NLS-1$
      {
        // view
        NormalizedBaselinePageView  pageView =
          new NormalizedBaselinePageView(results, pageState, locale, contextPath);
        view = pageView;
        
        // engine
        engn = getBaselineEngine(req);
        
        // establish baseline by name
        Baseline  bsln = null;
        String  baselineName = pageView.getBaselineName();
        String  targetName = pageView.getTargetName();//$NON-NLS-1$
        String  targetType = pageView.getTargetType();//$NON-NLS-1$
        // With no baseline named, the active one is used and its name is written back to bsln so
        // the links built later carry it. Without an active baseline only an info message is set,
        // and baselineName stays null so no data sources, interval or links are prepared.
        if (baselineName == null || baselineName.length() == 0) // initial entry with defaults
        {
          // get 'current' state
          bsln = engn.getActiveBaseline(targetName, targetType);
          if (bsln == null) // no current baseline ...
          {
            _setInformationResult(msgs.getString("MESSAGE_INFO_NOACTIVEBASELINE"), results);//$NON-NLS-1$
            
            baselineName = null; // no data sources
          }
          else
          {
            // care for navigation
            baselineName = bsln.getName();
            results.put("bsln", baselineName);//$NON-NLS-1$
          }
        }
        else // reentry to previous state
        {
          // get 'given' state
          bsln = engn.getBaseline(baselineName, targetName, targetType);
        }
        
        // more data items depend on this information
        if (baselineName != null)
        {
          // setup view with exact state
          pageView.setBaseline(bsln);
          
          // validation:  home in on boundary the results are intended to fill
          // calculate interval time stamps and possibly
          // establish the data source list
          Timestamp  intervalBegin = null;
          Timestamp  intervalEnd = null;
          
          // use marshalled values for exactness
          String  intervalEndStr = (String)results.selectValue(null, "ivde");//$NON-NLS-1$
          String  intervalBeginStr = (String)results.selectValue(null, "ivdb");//$NON-NLS-1$  
          String  intervalHBeginStr = (String)results.selectValue(null, "ivhb");//$NON-NLS-1$
          String  intervalHEndStr = (String)results.selectValue(null, "ivhe");//$NON-NLS-1$
          
          // Same parsing as in validate, which has already sent back any interval whose begin lies
          // after its end.
          Timestamp[]
            intervalTs = _parseTimes(intervalBeginStr, intervalEndStr, intervalHBeginStr, intervalHEndStr, locale);
          
          // Either bound may be null: a begin without end was completed with the current time by
          // _parseTimes, but an end without begin leaves begin null, and then the data sources are
          // fetched without a zoom interval.
          intervalBegin = intervalTs[0];
          intervalEnd = intervalTs[1];
          
          // prepare to interpret the auto refresh rate
          // derive from process or page request
          NumberFormat  numFmt = NumberFormat.getInstance(locale);
          
          // establish the refresh rate
          int  rate;
          
          // Refresh rate rules: with no rfrt the rate is -1 when a custom interval is given and 60
          // otherwise. A parsed value of 0, 60 or 300 drops the custom interval; any other number
          // keeps it. Text that cannot be parsed is treated as absent. Example: rfrt 300 with a
          // zoom interval gives rate 300 and both bounds null.
          String  refreshRate = (String)results.selectValue(null, "rfrt");//$NON-NLS-1$
          if (refreshRate == null || refreshRate.length() == 0)
          {
            // default accords with specified interval
            if (intervalBegin != null)
            {
              rate = -1;
            }
            else
            {
              rate = 60;
            }
          }
          else
          {
            try
            {
              rate = numFmt.parse(refreshRate).intValue();
              if (rate == 0 ||
                  rate == 60 ||
                  rate == 300)
              {
                // a fixed refresh rate overrides any given interval
                intervalBegin = null;
                intervalEnd = null;
              }
            }catch (Throwable  t) {
              // default accords with specified interval
              if (intervalBegin != null)
              {
                rate = -1;
              }
              else
              {
                rate = 60;
              }
            }
          }
          
          // setup view
          pageView.setRefreshRate(rate);
          
          // establish current normalization parameters ...
          String  damp = (String)results.selectValue(null, "ndmp");//$NON-NLS-1$
          // Stored in the page state even when null, replacing any earlier damping value there.
          pageState.put("ndmp", damp);//$NON-NLS-1$
          
          // establish current list of data sources guids ...
          // used a stashed value when there is no marshalled value
          String  dataSourceGuids = (String)results.selectValue(null, "mtrx");//$NON-NLS-1$
          HttpSession  sesn = req.getSession();
          ServletContext  ctxt = sesn.getServletContext();
          CacheManager  cchMgr = (CacheManager)ServiceUtil.getService
                                   (ctxt,
                                    (cacheManagerClass == null ?
                                     (cacheManagerClass =
                                        loadClass("oracle.sysman.emSDK.svc.cache.CacheManager")) :
                                     cacheManagerClass).getName());
          // The GUID order is kept per target, type and baseline name for three days, so returning
          // to the page without mtrx restores the last order sent; a non-empty mtrx replaces the
          // stored one.
          String  key = _getGuidOrderCachedKey(bsln);
          if (dataSourceGuids != null && dataSourceGuids.length() > 0)
          {
            // eventually establish stash for session ... one per baseline
            cchMgr.setCachedObject(sesn, key, dataSourceGuids, _GUID_MAX_INACTIVE_TIME);
          }else{
            // otherwise use the stashed value
            dataSourceGuids = (String)cchMgr.getCachedObject(sesn, key);
          }
            
            // establish payload and setup view ...
            DataSource[]  dataSources = _getNormalizedDataSources
                                          (req,
                                           bsln,
                                           dataSourceGuids,
                                           intervalBegin,
                                           intervalEnd);
            
            // results of damping may be customized
            if (damp != null && damp.length() > 0)
            {
              // A damping value in the request is applied to every data source, overriding
              // whatever the engine supplied.
              for(int dataSrcI = 0; dataSrcI < dataSources.length; dataSrcI++) {
                dataSources[dataSrcI].setDamp(damp);
              }
            }
            //SVG : Check if should produce SVG output (based on threshold)
            boolean usingSVG = SVGController.usingSVG(pageInfo);
            pageView.setUsingSVG(usingSVG);
              
            // now the view will describe the normalized datasets 
            pageView.setDataSources(dataSources);
            
            // SVG : Place SVG data sources in session and
            // produce reference keys to use on client side
            if (usingSVG)
            {
              // Each of the three category data sources is stored as a session attribute under its
              // own key, and the keys are joined with commas, for example k1,k2,k3, into the
              // svgKeys request attribute.
              BaselineView baselineView = pageView.getBaselineView();
              
              StringBuffer svgKeys = new StringBuffer();
              MetricCategoryView.SVGDataSource svgDataSource;
              svgDataSource = baselineView.getPerformanceCategory().getSvgDataSource();
              svgKeys.append(svgDataSource.getKey()).append(","); //$NON-NLS-1$
              // Store Category DataSource in session for later retrieval
              sesn.setAttribute(svgDataSource.getKey(), svgDataSource); 
              svgDataSource = baselineView.getDemandCategory().getSvgDataSource();
              svgKeys.append(svgDataSource.getKey()).append(","); //$NON-NLS-1$
              sesn.setAttribute(svgDataSource.getKey(), svgDataSource);
              svgDataSource = baselineView.getWorkloadCategory().getSvgDataSource();
              svgKeys.append(svgDataSource.getKey());
              sesn.setAttribute(svgDataSource.getKey(), svgDataSource);
              req.setAttribute("svgKeys", svgKeys.toString()); //$NON-NLS-1$
            }
            
            
            // other views from here
            
            // time interval and zoom changes
            String[]  propNames = new String[] { "tgnm", "tgtp", "bsln", "mtrx", "ivdb", "ivde", "ivhb", "ivhe", "ndmp", "rfrt" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$//$NON-NLS-9$//$NON-NLS-10$
            // Only String values from the result data are taken, with the target pair added by
            // _unmarshalParams; both links below use doLoad so the page they lead to loads its
            // view.
            Map  configProps = _unmarshalParams(results, propNames);
            // The configuration links carry the GUIDs in the order the view now shows them, and
            // the damping of the view state.
            configProps.put("mtrx", pageView.getBaselineView().getDataSourceGuids());//$NON-NLS-1$
            configProps.put("ndmp", pageView.getState().selectValue(null, "ndmp"));//$NON-NLS-1$//$NON-NLS-2$
            pageView.setConfigureURI(_getPageDestination(req,
                                                         "baselines/configureNormalization",//$NON-NLS-1$
                                                         configProps,
                                                         propNames,
                                                         EVENT_DOLOAD));
            pageView.setEditURI(_getPageDestination(req,
                                                    "baselines/configureCustomNormalization",//$NON-NLS-1$
                                                    configProps,
                                                    propNames,
                                                    EVENT_DOLOAD));
            
            // go back ... with cross bucket
            pageView.setOkURI(_getPageDestination(req, "baselines/allBaselines", properties));//$NON-NLS-1$
          }
      }else if("baselines/configureNormalization".equals(path))//$NON-NLS-1$
      {
      	// view
        ConfigureNormalizationPageView  pageView =
          new ConfigureNormalizationPageView(results, pageState, locale, contextPath);
        view = pageView;
        
        // engine
        engn = getBaselineEngine(req);
        
        // there needs to be a current way to lookup the exact baseline for which
        // information is being asked ... so the baseline name needs to be provided
        Baseline  bsln = engn.getBaseline((String)results.selectValue(null, "bsln"),//$NON-NLS-1$
                                          (String)results.selectValue(null, "tgnm"),//$NON-NLS-1$
                                          (String)results.selectValue(null, "tgtp"));//$NON-NLS-1$
        
        // establish the exact baseline and setup view
        pageView.setBaseline(bsln);
        
        // establish payload and setup view
        pageView.setDataSources(bsln.getBaselinedDataSources());
        
        // back to the normalized baseline with same information
        String[]
          propNames =
            new String[] { "tgnm", "tgtp", "bsln", "mtrx", "ivdb",//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        		       "ivde", "ivhb", "ivhe", "ndmp", "rfrt" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        // Returning to the normalized baseline passes all ten navigation values from the result
        // data, so interval, damping, refresh rate and GUID order are restored there.
        pageView.setCancelURI(_getPageDestination(req,
                                                  "baselines/normalizedBaseline",//$NON-NLS-1$
                                                  _unmarshalParams(results, propNames),
                                                  propNames,
                                                  EVENT_DOLOAD));
      }else if("baselines/configureCustomNormalization".equals(path))//$NON-NLS-1$
      {
        // view
        ConfigureCustomNormalizationPageView  pageView =
          new ConfigureCustomNormalizationPageView(results, pageState, locale, contextPath);
        view = pageView;
        
        // engine
        engn = getBaselineEngine(req);
        
        // there needs to be a current way to lookup the exact baseline for which
        // information is being asked ... so the baseline name needs to be provided
        Baseline  bsln = engn.getBaseline((String)results.selectValue(null, "bsln"),//$NON-NLS-1$
                                          (String)results.selectValue(null, "tgnm"),//$NON-NLS-1$
                                          (String)results.selectValue(null, "tgtp"));//$NON-NLS-1$
        
        // establish the exact baseline and setup view
        pageView.setBaseline(bsln);
        
        // back to the normalized baseline with same information ...
        // and loop for page refresh
        String[]
          propNames =
            new String[] { "tgnm", "tgtp", "bsln", "mtrx", "ivdb",//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        		       "ivde", "ivhb", "ivhe", "ndmp", "rfrt" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        // Same cancel link as the configureNormalization page builds.
        pageView.setCancelURI(_getPageDestination(req,
                                                  "baselines/normalizedBaseline",//$NON-NLS-1$
                                                  _unmarshalParams(results, propNames),
                                                  propNames,
                                                  EVENT_DOLOAD));
      }else if("baselines/baselineThresholds".equals(path))//$NON-NLS-1$
      {
      	// view
        BaselineThresholdsPageView  pageView =
                                     new BaselineThresholdsPageView(results, pageState, locale, contextPath);
        view = pageView;

        // engine
        // always limited to the visible baseline
        engn = getBaselineEngine(req);
        // Looked up by the names the view read from the result data; when no baseline is found
        // only the manage link is set.
        Baseline  selected = engn.getBaseline(pageView.getBaselineName(),
                                              pageView.getTargetName(),
                                              pageView.getTargetType());
        if (selected != null)
        {
          pageView.setBaseline(selected);
          // Stored in the per-baseline content map under existingStats, which the metricStatistics
          // page reads when the request carries a bgid.
          DataSource[]  dataSources = selected.getBaselinedDataSources();
          // cache the array for use elsewhere
          _getContentMap(req).put("existingStats", dataSources); //$NON-NLS-1$
          // see this array for more detail
          pageView.setDataSources(dataSources);
        }
        // The manage link goes to system status with target and baseline, whether or not a
        // baseline was found.
        pageView.setManageBaselinesURI(_getPageDestination(req, "baselines/systemStatus", properties));//$NON-NLS-1$
      }else if("baselines/supplyBaselineParameters".equals(path))//$NON-NLS-1$
      {
      	// view
        SupplyBaselineParametersPageView  pageView =
                                     new SupplyBaselineParametersPageView(results, pageState, locale, contextPath);
        view = pageView;

        // engine
        // always limited to the visible baseline
        engn = getBaselineEngine(req);
        Baseline  bsln = engn.getBaseline(pageView.getBaselineName(),
                                          pageView.getTargetName(),
                                          pageView.getTargetType());
        
        pageView.setBaseline(bsln);
        
        // establish order of appearance of datasets
        DataSource[]  allDataSources = bsln.getBaselinedDataSources();
        int _ALLDS_C = allDataSources.length;
        ArrayList  guids = _decomposeDataSourceList((String)results.selectValue(null, "mtrx"));//$NON-NLS-1$
        int  _DATASRC_C = guids.size();
        
        // The result has one slot per distinct GUID in mtrx, in mtrx order, and each baseline data
        // source lands in the slot of its GUID. Example: baseline sources A, B, C and mtrx C,A
        // give [C, A]; mtrx C,Z gives [C, null] because Z matches nothing.
        DataSource[]  dataSources = new DataSource[_DATASRC_C];
        for(int dataSrcI = 0; dataSrcI < _ALLDS_C; dataSrcI++)
        {
          DataSource  ds = allDataSources[dataSrcI];
          for(int selDSI = 0; selDSI < _DATASRC_C; selDSI++)
          {
        	  if (ds.getGuid().equals(guids.get(selDSI)))
          {
            dataSources[selDSI] = ds;
            break;
          }
        }
        }
        
        pageView.setDataSources(dataSources);
      }else if("baselines/defineBaseline".equals(path))//$NON-NLS-1$
      {
        // view
        DefineBaselinePageView  pageView =
          new DefineBaselinePageView(results, pageState, locale, contextPath);
        view = pageView;
        
        // engine
        engn = getBaselineEngine(req);
          
        // establish baseline by parameters and setup view ...
        // ... from previously marshalled values ...
        Baseline  bsln = engn.newBaseline((String)results.selectValue(null, "bsln"),//$NON-NLS-1$
                                          (String)results.selectValue(null, "tgnm"),//$NON-NLS-1$
                                          (String)results.selectValue(null, "tgtp"));//$NON-NLS-1$
        
        // baseline interval depends on type
        boolean  isStatic = ! "R".equals(results.selectValue(null, "bltp"));//$NON-NLS-1$//$NON-NLS-2$
        // Here any type other than R counts as static, including X or no type; onCompute and
        // onCreate count only S as static.
        try {
          if (isStatic)
          {
            DateFormat  dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
            String intervalBegin = (String)results.selectValue(null,"ivdb");//$NON-NLS-1$
            String intervalEnd   = (String)results.selectValue(null,"ivde");//$NON-NLS-1$
            // Both dates are needed; a date that fails to parse is logged by the catch below and
            // the baseline gets no interval.
            if( (intervalBegin!=null) && (intervalEnd != null) )
            {
            	bsln.addInterval(new Timestamp(dateFmt.parse(intervalBegin).getTime()),
            			new Timestamp(dateFmt.parse(intervalEnd).getTime()));
          }
          }
          else //Rolling
          {
            // get interval in terms of days before today
            String intervalDays = (String)results.selectValue(null,"ivdy"); //$NON-NLS-1$
            // Rolling interval in whole days, parsed with the request locale's number format and
            // truncated by intValue.
            if( intervalDays != null && intervalDays.length() > 0 ) {
              NumberFormat  numFmt = NumberFormat.getInstance(locale);
              bsln.setIntervalDays( numFmt.parse( intervalDays ).intValue() );
            }
          }
        }catch (ParseException px) {s_log.error(px.getMessage(), px);}
            
        // Set the sub-interval 
            String subdividedBy = 
              (String)results.selectValue(null,"sivk");//$NON-NLS-1$
            // Without a sivk value the subdivision falls back to HW.
            if( subdividedBy != null && subdividedBy.length() > 0)
              bsln.setSubdividedBy(subdividedBy);
            else
              bsln.setSubdividedBy("HW");//$NON-NLS-1$
            
        pageView.setBaseline(bsln);
        
        // determine whether a result is pending for the create method
        // the eventual results will be one of two types
        boolean  pending = _areResultsPending(results, "preCreateStats.pending");//$NON-NLS-1$
        // _areResultsPending stores its first answer in the result data, so the view and the check
        // below see one state even if the thread ends meanwhile.
        pageView.resultsArePending(pending);
        
        // precreate statistics are available
        // only if no thread is running
        if (! pending)
        {
          // check for precreate statistics
          // the content cache will have safe entries
          //   ... by invariant
          Object  dataSourcesObj = _getContentMap(req).get("preCreateStats");//$NON-NLS-1$
          // Views are built only when the first element says it is baselined, and that element's
          // baseline replaces the one set above. Otherwise an array of the same length holding
          // only nulls goes to the view; an empty array gives an empty one.
          if (dataSourcesObj instanceof DataSource[]) {
            DataSource[]  dataSources = (DataSource[])dataSourcesObj;
            DataSourceView[]  dataSourceViews = new DataSourceView[dataSources.length];
            if (dataSources.length > 0 && dataSources[0].isBaselined())
            {
              // only generate the views for the data sources
              // when the array appears to be the 'baselined' one
              pageView.setBaseline(dataSources[0].getBaseline());
              for(int dataSrcI = 0; dataSrcI < dataSources.length; dataSrcI++)
              {
                dataSourceViews[dataSrcI] = new DataSourceView(pageView, dataSources[dataSrcI]);
              }
            }
            pageView.setPreCreateDataSources(dataSourceViews);
          }
        }
        
        // on refresh, ensure same details are loaded again
        // ... with a flag to know that the marshalled results should be valid ...
        // ... to prevent having to go to the session ...
        String[]
            propNames =
              new String[] { "tgnm", "tgtp", "bsln", "bltp", "ivdy", "ivdb", "ivde", "sivk" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$
        // No event is passed, and handleEvent loads the page when the event is absent.
        pageView.setDefineBaselineURI(_getPageDestination(req,
                                                          "baselines/defineBaseline",//$NON-NLS-1$
                                                          _unmarshalParams(results, propNames),
                                                          propNames,
                                                          null));
        
        // load until cancelled
        Object  cancelURIObj = results.selectValue(null, "curi");//$NON-NLS-1$
        // A cancel link is set only when the result data holds no String under curi.
        if (! (cancelURIObj instanceof String)) {
        // on create, entry to create dialog 
        pageView.setCancelURI(_getPageDestination(req, "baselines/allBaselines", properties));//$NON-NLS-1$
      }
      }else if("baselines/metricStatistics".equals(path))//$NON-NLS-1$
      {
      	// view
        MetricStatisticsPageView  pageView =
                                     new MetricStatisticsPageView(results, pageState, locale, contextPath);
        view = pageView;

        // engine
        engn = getBaselineEngine(req);
        
        Baseline  bsln = null;
        int  dataSourceIdx = 0;
        DataSource[]  dataSources = null;
        
        String  baselineName = (String)results.selectValue(null, "bsln");//$NON-NLS-1$
        String  dataSourceGuid = (String)results.selectValue(null, "mtrc");//$NON-NLS-1$
        String  dataSourceGuids = (String)results.selectValue(null, "mtrx");//$NON-NLS-1$
        
        // absence of a baseline guid marks a baseline under definition
        String  baselineGuid = (String)results.selectValue(null, "bgid");//$NON-NLS-1$
        // The absence of bgid selects creation mode: cached statistics come from the
        // preCreateStats entry, otherwise from existingStats, both in the per-baseline content
        // map.
        boolean  creating = baselineGuid == null;
        // look in the cache to establish previous calculation
        // ... cache lasts to the end definition or cancellation
        Object  dataSourcesObj = _getContentMap(req).get(creating ? "preCreateStats" : "existingStats");// cf. DefineBaselinePageView//$NON-NLS-1$//$NON-NLS-2$
        if (dataSourcesObj instanceof DataSource[]) {
          dataSources = (DataSource[])dataSourcesObj;
        }
        
        ArrayList   guids;
        // Display order comes from mtrx with duplicates removed; when mtrx is absent or empty, the
        // list holds just the mtrc GUID.
        if (dataSourceGuids != null)
        {
          guids = _decomposeDataSourceList(dataSourceGuids);//lineup view position with available datasets
        }
        else
        {
          guids = new ArrayList();
        }
        if (guids.size() == 0)
        {
        	guids.add(dataSourceGuid);
		}
		
		// A new baseline object from newBaseline when creating, otherwise the stored one from
		// getBaseline.
		bsln =
          creating ?
            engn.newBaseline
                   (baselineName,
                    (String)results.selectValue(null, "tgnm"),//$NON-NLS-1$
                    (String)results.selectValue(null, "tgtp")) ://$NON-NLS-1$
            engn.getBaseline
                   (baselineName,
                    (String)results.selectValue(null, "tgnm"),//$NON-NLS-1$
                    (String)results.selectValue(null, "tgtp"));//$NON-NLS-1$
        
        // there may be cache results from the previous value .. when the names are unique...
        if (creating) {
          // In creation mode the baseline is rebuilt from the marshalled definition: dates for
          // type S, interval days for any other type. Parse failures are logged and the rest still
          // runs.
          boolean  isStatic = "S".equals(results.selectValue(null, "bltp"));//$NON-NLS-1$//$NON-NLS-2$

          // baseline interval depends on type
          try {
            if (isStatic)
            {
              DateFormat  dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
              bsln.addInterval(new Timestamp(dateFmt.parse((String)results.selectValue(null, "ivdb")).getTime()),//$NON-NLS-1$
                               new Timestamp(dateFmt.parse((String)results.selectValue(null, "ivde")).getTime()));//$NON-NLS-1$
            }
            else
            {
              NumberFormat  numFmt = NumberFormat.getInstance(locale);
              bsln.setIntervalDays(numFmt.parse((String)results.selectValue(null, "ivdy")).intValue());//$NON-NLS-1$
            }
          }catch (ParseException px) {s_log.error(px.getMessage(), px);}
          bsln.setSubdividedBy((String)results.selectValue(null, "sivk"));//$NON-NLS-1$
          
          // Statistics are computed only when nothing was cached, so visits within the five-minute
          // cache period reuse one computation.
          if (dataSources == null)
          {
            // prepare the timely calculation
            // this will make it available in various interfaces: all statistics, change threshold parameters
            dataSources = bsln.computeStatistics();
          }
        }else{
      	// data definition supplied by get operation ... no statistics computed yet ...
      	bsln.load();
        }
        
        // Without statistics, a fresh data source is made for each GUID, and the selected index is
        // the position of mtrc, staying 0 when mtrc is not in the list.
        if (dataSources == null) {
          dataSources = new DataSource[guids.size()];
          for(int dataSrcI = 0; dataSrcI < dataSources.length; dataSrcI++) {
            dataSources[dataSrcI] = bsln.newDataSource((String)guids.get(dataSrcI));
            if (dataSources[dataSrcI].getGuid().equals(dataSourceGuid))
            {
              dataSourceIdx = dataSrcI;
            }
          }
        }else{
          // With statistics, the cached array is filtered to the GUIDs in display order, skipping
          // GUIDs that have none. Example: cached A, B, C, GUIDs C, X, A and mtrc A give [C, A]
          // with dataSourceIdx 1.
          ArrayList  dataSourceList = new ArrayList();
          // Search for the guids in the retrieved datasources
          // and add the guids that we find that have stats to the list
          // in the order that we received the guids
          //
          for(int guidI = 0; guidI < guids.size(); guidI++) {
            String soughtGuid = (String)guids.get(guidI);
            int dataSrcI = 0;
            for(; dataSrcI < dataSources.length; dataSrcI++) {
              String  thisGuid = dataSources[dataSrcI].getGuid();
              if (soughtGuid.equals(thisGuid))
              {
                dataSourceList.add(dataSources[dataSrcI]);
                if (thisGuid.equals(dataSourceGuid))
                {
                  dataSourceIdx = dataSourceList.size()-1;
                }
                break;
              }
            }
          }
          dataSources = (DataSource[])dataSourceList.toArray(new DataSource[0]);
        }
        // If thresholds not just defined
        if(!creating)
        {
        // transparently collect the rest of the values
        	dataSources[dataSourceIdx].retrieveStatistics();
        }
        
        // The full set goes to the view first, then the entry at dataSourceIdx is chosen as the
        // one initially shown.
        pageView.setBaseline(bsln);
        
        // prepare with entire set
        pageView.setDataSources(dataSources);
        // select initial member
        pageView._setDataSource(dataSources[dataSourceIdx]);
        
      }else if("baselines/baselineConfirm".equals(path))//$NON-NLS-1$
      {
      	// view
        BaselineConfirmPageView  pageView =
                                               new BaselineConfirmPageView(results, pageState, locale, contextPath);
        view = pageView;

      }else{
        // An unknown path leaves view null, so the finally block sets no JSP and nothing is
        // rendered from here.
        if (s_log.isEnabledFor(Priority.WARN)) {
          s_log.warn(new StringBuffer().append("unexpected page: database/")//$NON-NLS-1$
                                       .append(path)
                                       .toString());
        }
      }
      
      // Only branches that obtained an engine reach this; the confirmation page and unknown paths
      // skip it.
      if (engn != null)
      {
        // only for views with real data sources ...
        view.setBaseliningDisabled(new Boolean(! engn.isCollecting(view.getTargetName(), view.getTargetType())));
      }
    }catch (Exception x) {
      if (s_log.isEnabledFor(Priority.ERROR)) {
        s_log.error(x.getMessage(), x);
      }
      
      // The failure goes to the session result data for this target; a view already built is still
      // handed on by the finally block.
      _setOperationFailure(req, msgs.getString("MESSAGE_ERROR_PREPARINGPAGE"), x);//$NON-NLS-1$
      
      return null;
    }finally{
      if (view != null)
      {
      // help for the user
      Help.setHelpTopic(req, view.getHelpTopic());
      
        // all done here
        view.setRelatedLinks(BaselineLinkFactory.getRelatedLinks(pageInfo));
        
      // pass that along for JSP
      req.setAttribute("baselinePageView", view); //$NON-NLS-1$
      // locate the jsp based on defined logic
      pageInfo.setFileName(new StringBuffer().append("/database/")//$NON-NLS-1$
                                             .append(path)
                                             .toString());
    }
    }
    // The page is produced by the JSP named in pageInfo, never by a forward.
    return null;
  }
  
  
  /**
   * Example: baselines/defineBaseline gives baselines/defineBaseline@state.
   */
  static
  String
  _getPageStateCacheKey (String  path)
  {
    return new StringBuffer(path)
                 .append('@')//$NON-NLS-1$
                 .append("state")//$NON-NLS-1$
                 .toString();
  }
  
  /**
   * Returns the view state for the current path, creating and seeding it on first use; it is
   * cached without an explicit expiry.
   */
  static
  DictionaryData
  _getPageState (PageInfo  pageInfo)
  {
    String path = pageInfo.getPath();
        HttpServletRequest  req = pageInfo.getServletRequest();

    HttpSession  sesn = req.getSession();
    ServletContext  ctxt = sesn.getServletContext();
    CacheManager  cchMgr = (CacheManager)ServiceUtil.getService
                             (ctxt,
                              (cacheManagerClass == null ?
                               (cacheManagerClass =
                                 loadClass("oracle.sysman.emSDK.svc.cache.CacheManager")) :
                               cacheManagerClass).getName());

    String  stateKey = _getPageStateCacheKey(path);
    Object  stateObj = cchMgr.getCachedObject(sesn, stateKey);
        DictionaryData  state;
    
    if (! (stateObj instanceof DictionaryData))
    {
      state = new DictionaryData();
      _initializePageState(state, pageInfo);
          cchMgr.setCachedObject(sesn, stateKey, state);
        }
        else
        {
      state = (DictionaryData)stateObj;
        }
        
        return state;
  }
  
  /**
   * Seeds defaults: the thresholds page gets a tree proxy under setThresholdsTable:proxy with
   * breadcrumbs off, the definition page starts with FALSE under its hideShow statistics key, and
   * other pages start empty.
   */
  static
  void  _initializePageState (DictionaryData  state, PageInfo  pageInfo)
  {
    String  path = pageInfo.getPath();
    if ("baselines/baselineThresholds".equals(path)) {//$NON-NLS-1$
      ClientStateHGridDataProxy  hGridProxy = new ClientStateHGridDataProxy();
      hGridProxy.setBreadCrumbsEnabled(false);
      state.put("setThresholdsTable" + _PROXY_SUFFIX, hGridProxy);//$NON-NLS-1$
    }else if ("baselines/defineBaseline".equals(path)){//$NON-NLS-1$
      state.put("/baselines/defineBaseline:hideShow:statistics", Boolean.FALSE); //$NON-NLS-1$
    }
  }
  
  /**
   * Stores the visibility flag under the key given by the source query parameter, then reloads the
   * page with it.
   */
  private
  PageForward
  onShow (PageInfo  pageInfo, boolean  show)
    throws IOException,
           ServletException
  {
    Map  queryParams = pageInfo.getQueryParams();
    
    DictionaryData  pageState = _getPageState(pageInfo); 
    pageState.put(queryParams.get("source"), new Boolean(show));//$NON-NLS-1$
    
    return onDoLoad(pageInfo);
  }
  
  /**
   * Replaces the tree proxy stored under source plus :proxy, so source setThresholdsTable
   * overwrites the proxy seeded by _initializePageState. The root comes from root, then _root,
   * then defaults to 0.
   */
  private
  PageForward
  onExpand (PageInfo  pageInfo)
    throws IOException,
           ServletException
  {
    Map  queryParams = pageInfo.getQueryParams();
    
    String  source = (String)queryParams.get("source");//$NON-NLS-1$
    String  state = (String)queryParams.get("state");//$NON-NLS-1$
    String  root = (String)queryParams.get("root");//$NON-NLS-1$
    String  node = (String)queryParams.get("node");//$NON-NLS-1$
    if (root == null) {
      root = (String)queryParams.get("_root");//$NON-NLS-1$
    }
    if (root == null) {
      root = "0";//$NON-NLS-1$
    }
    
    
    DictionaryData  pageState = _getPageState(pageInfo); 
    ClientStateHGridDataProxy  hGridProxy = new ClientStateHGridDataProxy(state, root, node);
    hGridProxy.setBreadCrumbsEnabled(false);
    pageState.put(new StringBuffer().append(source).append(_PROXY_SUFFIX).toString(), hGridProxy);
    
    return onDoLoad(pageInfo);
  }
  
  /**
   * Like onExpand, but the proxy is built to expand or collapse everything under root; here root
   * is not defaulted.
   */
  private
  PageForward
  onExpandAll (PageInfo  pageInfo, boolean  expand)
    throws IOException,
           ServletException
  {
    Map  queryParams = pageInfo.getQueryParams();
    
    String  source = (String)queryParams.get("source");//$NON-NLS-1$
    String  state = (String)queryParams.get("state");//$NON-NLS-1$
    String  root = (String)queryParams.get("root");//$NON-NLS-1$
    
	 DictionaryData  pageState = _getPageState(pageInfo); 
    ClientStateHGridDataProxy  hGridProxy = new ClientStateHGridDataProxy(state, root, expand);
    hGridProxy.setBreadCrumbsEnabled(false);
    pageState.put(new StringBuffer().append(source).append(_PROXY_SUFFIX).toString(), hGridProxy);
    
    return onDoLoad(pageInfo);
  }
  
  static
  String  _capitalize (String  eventName)
  {
    // Example: setThresholds becomes SetThresholds. An empty name makes substring throw
    // StringIndexOutOfBoundsException, which EventHandler's catch-all swallows.
    return new StringBuffer(eventName.substring(0, 1).toUpperCase()).append(eventName.substring(1)).toString();
  }
  
  /**
   * Copies properties first and query parameters second, so a query parameter wins over a property
   * with the same key. Nothing is removed, so keys absent from this request keep their older
   * values in data.
   */
  static
  void
  _marshalParams (Map  properties, Map  queryParams, /*out*/DictionaryData  data)
  {
  	Object  select;
    for (Iterator  iter = properties.keySet().iterator(); iter.hasNext(); )
    {
      select = iter.next();
      data.put(select, properties.get(select));
    }
    for (Iterator  iter = queryParams.keySet().iterator(); iter.hasNext(); )
    {
      select = iter.next();
          data.put(select, queryParams.get(select));
        }
  }
  
  /**
   * Builds a map of the named parameters whose values are Strings; null or non-String values are
   * skipped. The target is then normalized so that tgnm, target, tgtp and type all appear, empty
   * when unknown. Example: names tgnm and tgtp with only tgnm N present give tgnm N, target N, and
   * empty tgtp and type. With null results or names the map stays empty.
   */
  static
  Map
  _unmarshalParams (DictionaryData  results, String[]  params)
  {
    HashMap  paramMap = new HashMap();
    if (results != null && params != null)
    {
      Object  select;
      Object value;
      
      int  _PARAM_C = params.length;
      
      for(int paramI = 0; paramI < _PARAM_C; paramI++)
      {
        select = params[paramI];
          value = results.selectValue(null, params[paramI]);
          if (value instanceof String)
          {
            paramMap.put(select, value);
      }
    }
      // target encoding
      _encodeTarget(paramMap);
        }
    return paramMap;
  }
  
  /**
   * Keys a cache entry by the request's tgnm and tgtp parameters, giving N.T:resultData; an absent
   * parameter leaves its part empty, as in .T:resultData. The values come from request parameters,
   * not from the page properties.
   */
  static
  String
  _getTargetCacheKey (HttpServletRequest  req, String  cacheType)
  {
    StringBuffer  cacheKeyBuf = new StringBuffer();
    String  param;
    
    param =  req.getParameter("tgnm");//$NON-NLS-1$
    if (param != null)
    {
      cacheKeyBuf.append(param);
    }
    cacheKeyBuf.append('.');//$NON-NLS-1$
    param =  req.getParameter("tgtp");//$NON-NLS-1$
    if (param != null)
    {
      cacheKeyBuf.append(param);
    }
    return cacheKeyBuf.append(':').append(cacheType).toString();//$NON-NLS-1$
  }
  
  static
  String
  _getBaselineCacheKey (HttpServletRequest  req, String  cacheType)
  {
    return _getBaselineCacheKey(req.getParameter("tgnm"), req.getParameter("tgtp"), req.getParameter("bsln"), cacheType);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
  }
  
  /**
   * Example: target N, type T, baseline B and kind contentData give N.T.B:contentData; null parts
   * are left empty.
   */
  static
  String
  _getBaselineCacheKey (String  targetName, String  targetType, String  baselineName, String  cacheType)
  {
    StringBuffer  cacheKeyBuf = new StringBuffer();
    
    if (targetName != null)
    {
      cacheKeyBuf.append(targetName);
    }
    cacheKeyBuf.append('.');//$NON-NLS-1$
    
    if (targetType != null)
    {
      cacheKeyBuf.append(targetType);
    }
    cacheKeyBuf.append('.');//$NON-NLS-1$
    
    if (baselineName != null)
    {
      cacheKeyBuf.append(baselineName);
    }
    return cacheKeyBuf.append(':').append(cacheType).toString();//$NON-NLS-1$
  }
  
  /**
   * Builds _GUID_ORDER_CACHE_KEY.N.T.B from the baseline's target name, target type and name.
   */
  private static
  String _getGuidOrderCachedKey(Baseline bsln)
  {
    StringBuffer  strBuf = new StringBuffer();
    strBuf.append(_GUID_ORDER_CACHE_KEY);
    strBuf.append(".");//$NON-NLS-1$
    strBuf.append(bsln.getTargetName());
    strBuf.append(".");//$NON-NLS-1$
    strBuf.append(bsln.getTargetType());
    strBuf.append(".");//$NON-NLS-1$
    strBuf.append(bsln.getName());
    
    return strBuf.toString();
  }
  
  /**
   * Returns the per-target result data, creating it on first use with an empty errors list and the
   * cache's default expiry. The same object is used by validate, handleEvent, EventHandler and the
   * views within one session.
   */
  static
  MessageData
  _getResultData (HttpServletRequest  req)
  {
    // single store of information in session caches everywhere
    HttpSession  sesn = req.getSession();
    ServletContext  ctxt = sesn.getServletContext();
    CacheManager  cchMgr = (CacheManager)ServiceUtil.getService
                             (ctxt,
                              (cacheManagerClass == null ?
                               (cacheManagerClass =
                                 loadClass("oracle.sysman.emSDK.svc.cache.CacheManager")) :
                               cacheManagerClass).getName());
    String  resultKey = _getTargetCacheKey(req, "resultData");//$NON-NLS-1$
    Object  resultDataObj = cchMgr.getCachedObject(sesn, resultKey);
    MessageData resultData;
    
    if (! (resultDataObj instanceof MessageData))
    {
      // placeholder for implied schema
      resultData = new MessageData();
      resultData.put("errors", new ListDataObjectList());//$NON-NLS-1$
      // default expiration
      cchMgr.setCachedObject(sesn, resultKey, resultData);
    }
    else
    {
    	resultData = (MessageData) resultDataObj;
    }
    return resultData;
  }
  
  static
  void
  _setOperationSuccess (HttpServletRequest  req, String  msgText)
  {
    _setOperationSuccess(_getResultData(req), msgText);
  }
  
  /**
   * Each status helper sets the top message, adds an empty message entry of its kind (confirmation
   * here, info and warning below) and sets exists to TRUE.
   */
  static
  void
  _setOperationSuccess (MessageData  msgData, String  msgText)
  {
    msgData.setMessage(msgText);
    msgData.addMessage(null, null, null, "confirmation");//$NON-NLS-1$
    msgData.put("exists", Boolean.TRUE);//$NON-NLS-1$
  }
  
  /**
   * A denial is shown as an info message.
   */
  static
  void
  _setOperationDenial (String  msgDenial, MessageData  msgData)
  {
    _setInformationResult(msgDenial, msgData);
  }
  
  static
  void
  _setInformationResult (String  msgInfo, MessageData  msgData)
  {
    msgData.setMessage(msgInfo);
    msgData.addMessage(null, null, null, "info");//$NON-NLS-1$
    msgData.put("exists", Boolean.TRUE);//$NON-NLS-1$
  }
  
  static
  void
  _setOperationWarning (MessageData  msgData, String  msgWarn)
  {
    msgData.setMessage(msgWarn);
    msgData.addMessage(null, null, null, "warning");//$NON-NLS-1$
    msgData.put("exists", Boolean.TRUE);//$NON-NLS-1$
  }
  
  static
  void  _setOperationFailure (HttpServletRequest  req, String  msgText, Exception  x)
  {
    _setOperationFailure(_getResultData(req), msgText, x);
  }
  
  static
  void
  _setOperationFailure (MessageData  msgData, String  msgText, Exception  x)
  {
  	_setOperationFailure(msgData, "exists", msgText, x);//$NON-NLS-1$
  }
  
  /**
   * formName chooses which flag is set to TRUE; the two shorter forms use exists. The error text
   * is the exception's message, which may be null.
   */
  static
  void
  _setOperationFailure (MessageData  msgData, String formName, String  msgText, Exception  x)
  {
  	msgData.setMessage(msgText);
    msgData.addError(null, null, null, x.getMessage(), null);
    msgData.put(formName, Boolean.TRUE);
  }
  
  /**
   * Sets only the top message; callers in EventHandler set exists themselves right after.
   */
  static
  void  _setValidationFailure (String  topMessage, MessageData  msgData)
  {
    msgData.setMessage(topMessage);
  }
  
  /**
   * Adds an error anchored at #parameter plus two companion entries; for ivde these are
   * ivdeMessageType set to error and ivdeMessage set to the message.
   */
  static
  void
  _setValidationFailure
    (String  parameter,
     String  prompt,
     String  topMessage,
     String  message,
     MessageData  msgData)
  {
    msgData.setMessage(topMessage);
    msgData.addError(null, message, "#" + parameter, prompt, null);//$NON-NLS-1$//$NON-NLS-2$
    msgData.put(new StringBuffer().append(parameter).append("MessageType").toString(), "error");//$NON-NLS-1$//$NON-NLS-2$
    msgData.put(new StringBuffer().append(parameter).append("Message").toString(), message);//$NON-NLS-1$
    msgData.put("exists", Boolean.TRUE);
  }
  
  /**
   * Same entries as the full form but without a top message or the exists flag, so several field
   * errors can pile up before one summary is set.
   */
  static
  void  _addValidationFailure (String  parameter, String  prompt, String  message, MessageData  msgData)
  {
    msgData.addError(null, message, "#" + parameter, prompt, null);//$NON-NLS-1$//$NON-NLS-2$
    msgData.put(new StringBuffer().append(parameter).append("MessageType").toString(), "error");//$NON-NLS-1$//$NON-NLS-2$
    msgData.put(new StringBuffer().append(parameter).append("Message").toString(), message);//$NON-NLS-1$
  }
  
  /**
   **  Determines whether the user may perform the given event on the target.
   **  Only administrative events require the user to be able to administer the target.
   **
   **  @return  true, if so
   **/
  boolean  _privilegedFor (String  event, HttpServletRequest  req, MessageData  results)
  {
    // Only the eight listed administrative events ask the engine; any other event, including
    // compute, is allowed. Target name and type come from results, so they must be marshalled
    // before this call.
    boolean  privilegedFor = true;
    if ("activate".equals(event) ||//$NON-NLS-1$
        "deactivate".equals(event) ||//$NON-NLS-1$
        "drop".equals(event) ||//$NON-NLS-1$
        "create".equals(event) ||//$NON-NLS-1$
        "setThresholds".equals(event) ||//$NON-NLS-1$
        "clearThresholds".equals(event) ||//$NON-NLS-1$
        "enableCollection".equals(event) ||//$NON-NLS-1$
        "disableCollection".equals(event))//$NON-NLS-1$
    {
    	String  targetName = (String)results.selectValue(null, "tgnm");//$NON-NLS-1$
    	String  targetType = (String)results.selectValue(null, "tgtp");//$NON-NLS-1$
      
      privilegedFor = getBaselineEngine(req).canAdminister(targetName, targetType);
    }
    return privilegedFor;
  }
  
  private static
  String
  _getAtomicReadKey (String  resultKey)
  {
    // Example: preCreateStats.pending gives preCreateStats.pending:atomicRead.
    return new StringBuffer(resultKey)
                 .append(":atomicRead")//$NON-NLS-1$
                 .toString();
  }
  
  /**
   ** Notifies if the thread result stored under the given key is still pending.
   ** The first answer is remembered, so later reads see the same value.
   **
   ** @param  results  marshalled values
   ** @param  resultKey  the location of the running thread object
   ** @return  true, if the result is pending from this point forward
   **/
  static
  boolean
  _areResultsPending (MessageData  results, String  resultKey)
  {
    // Null results or key give false. The first call stores its answer under the read key; later
    // calls return that answer even after the thread has finished, until _resetResultData replaces
    // it with an empty string, which is not a Boolean and so forces a fresh check.
    boolean  pending = false;
    if (results != null && resultKey != null)
    {
      // lock on results
      synchronized(results)
      {
        // Locking on the result data makes the check and the store one step for threads sharing
        // this session object.
        String  resultsReadKey = _getAtomicReadKey(resultKey);
          
        // check if the result was previously visible
        Object  pendingObj = results.selectValue(null, resultsReadKey);
        if (pendingObj instanceof Boolean)
        {
          pending = ((Boolean)pendingObj).booleanValue();
        }
        else
        {
          // check if the referenced running thread object
          // is available ..
          Object  threadObj = results.selectValue(null, resultKey);
          // Pending only when the stored object is a Thread that is still alive; an absent entry
          // or finished thread gives false.
          pending = (threadObj instanceof Thread && ((Thread)threadObj).isAlive());
          //  appear atomic
          results.put(resultsReadKey, new Boolean(pending));
        }
      }
    }
    
    return pending;
  }
  
  /**
   ** Marks the current request so that its results
   ** won't be cleared at completion time
   **/
  static
  void  _preserveResultData (HttpServletRequest  req)
  {
    // _resetResultData reads this attribute during cleanup.
    req.setAttribute("preserveResults", Boolean.TRUE);//$NON-NLS-1$
  }
  
  /**
   * Drops the per-target result data at the end of a request unless it was preserved or a
   * statistics thread is still alive. In the alive case only the read key is set to an empty
   * string, so the next request checks the thread again.
   */
  static
  void
  _resetResultData (HttpServletRequest  req)
  {
    // housekeeping ... only when the current request did not make its data ..
    // available in another stash ...
    if (! Boolean.TRUE.equals(req.getAttribute("preserveResults"))) {
      HttpSession  sesn = req.getSession();
      ServletContext  ctxt = sesn.getServletContext();
      CacheManager  cchMgr = (CacheManager)ServiceUtil.getService
                               (ctxt,
                                (cacheManagerClass == null ?
                                 (cacheManagerClass =
                                   loadClass("oracle.sysman.emSDK.svc.cache.CacheManager")) :
                                 cacheManagerClass).getName());
      String  cacheKey = _getTargetCacheKey(req, "resultData");//$NON-NLS-1$
      Object  resultsObj = cchMgr.getCachedObject(sesn, cacheKey);
      boolean  hasPendingResult = false;
      if (resultsObj instanceof MessageData) {
        // check if there is currently any thread to retrieve results of the last statement ...
        hasPendingResult = _areResultsPending((MessageData)resultsObj, "preCreateStats.pending");//$NON-NLS-1$
        // ... when reads will be encouraged, knock down
        if (hasPendingResult)
        {
          ((MessageData)resultsObj).updateValue(null, _getAtomicReadKey("preCreateStats.pending"), "");//$NON-NLS-1$//$NON-NLS-2$
        }
      }
      if (! hasPendingResult)
      {
        cchMgr.resetCachedObject(sesn, cacheKey);
      }
    }
  }
  
  /**
   * Clears the cached engine's connection so it is not held between requests; getBaselineEngine
   * sets a new one on each call.
   */
  static
  void
  _revokeEngineConnection (HttpServletRequest  req)
  {
    // limit the engine's connection to the life of the current request
    HttpSession  sesn = req.getSession();
    ServletContext  ctxt = sesn.getServletContext();
    CacheManager  cchMgr = (CacheManager)ServiceUtil.getService
                             (ctxt,
                              (cacheManagerClass == null ?
                               (cacheManagerClass =
                                 loadClass("oracle.sysman.emSDK.svc.cache.CacheManager")) :
                               cacheManagerClass).getName());
    Object  engnObj = cchMgr.getCachedObject(sesn, _BASELINE_ENGINE_CACHE_KEY);
    if (engnObj instanceof EmBaselineEngine)
    {
      ((EmBaselineEngine)engnObj).setConnection(null);
    }
  }
  
  /**
   * Returns an empty array when bsln is null. With GUIDs, one new data source per distinct GUID is
   * made in list order and passed to getDataSourceTrends, whose return value is not used, so the
   * array built here is returned. Without GUIDs the engine's own array is returned. The zoom
   * interval is used only when both bounds are set.
   */
  DataSource[]
  _getNormalizedDataSources
    (HttpServletRequest  req,
     Baseline  bsln,
     String dataSourceGuidsStr,
     Timestamp  intervalBegin,
     Timestamp  intervalEnd)
    throws Exception
  {
    DataSource[]  dataSources = new DataSource[0];
    if (bsln != null)
    {
      if (dataSourceGuidsStr != null && dataSourceGuidsStr.length() > 0)
      {
        // Essentially a select operation to maintain identity
        ArrayList  guids = _decomposeDataSourceList(dataSourceGuidsStr);
        int _GUID_C = guids.size();
        dataSources = new DataSource[_GUID_C];
        for(int guidI = 0; guidI < _GUID_C; guidI++)
        {
          dataSources[guidI] = bsln.newDataSource((String) guids.get(guidI));
        }
        
        if (intervalBegin != null && intervalEnd != null)
        {
          bsln.getDataSourceTrends(req, dataSources, intervalBegin, intervalEnd);
        }
        else
        {
          bsln.getDataSourceTrends(req, dataSources); 
        }
      }
      else if (intervalBegin != null && intervalEnd != null)
      {
        // zoom interval available
        dataSources = bsln.getDataSourceTrends(req, intervalBegin, intervalEnd);
      }
      else
      {
        dataSources = bsln.getDataSourceTrends(req);
      }
    }
    return dataSources;
  }
  
  /**
   * Keyed by the request's tgnm, tgtp and bsln parameters; a map created on a miss is cached for
   * five minutes.
   */
  static
  Map
  _getContentMap (HttpServletRequest  req)
  {
    HttpSession  sesn = req.getSession();
    ServletContext  ctxt = sesn.getServletContext();
    CacheManager  cchMgr  = (CacheManager)ServiceUtil.getService
                              (ctxt,
                               (cacheManagerClass == null ?
                                (cacheManagerClass =
                                  loadClass("oracle.sysman.emSDK.svc.cache.CacheManager")) :
                                cacheManagerClass).getName());
    String  contentKey = _getBaselineCacheKey(req, "contentData");//$NON-NLS-1$
    Object  contentMapObj = cchMgr.getCachedObject(sesn, contentKey);
    Map  contentMap;
    
    if (! (contentMapObj instanceof Map))
    {
      contentMap = new HashMap();
      cchMgr.setCachedObject(sesn, contentKey, contentMap, _BASELINE_CONTENT_CACHE_DURATION);
    }
    else
    {
      contentMap = (Map)contentMapObj;
    }
    
    return contentMap;
  }
  
  /**
   * Discards the cached content for the given baseline.
   */
  static
  void  _purgeCaches
    (HttpServletRequest  req,
     String  targetName, String  targetType, String  baselineName)
  {
    HttpSession  sesn = req.getSession();
    ServletContext  ctxt = sesn.getServletContext();
    CacheManager  cchMgr = (CacheManager)ServiceUtil.getService
                             (ctxt,
                              (cacheManagerClass == null ?
                               (cacheManagerClass =
                                 loadClass("oracle.sysman.emSDK.svc.cache.CacheManager")) :
                               cacheManagerClass).getName());
    
    // Uses explicit names rather than request parameters; onCreate passes the new baseline's own
    // target, type and name.
    String   contentKey = _getBaselineCacheKey(targetName, targetType, baselineName, "contentData");//$NON-NLS-1$
    cchMgr.resetCachedObject(sesn, contentKey);
  }
  
  /**
   **  Constructs the destination page URI with the specified navigation values.
   **/
  static
  String
  _getPageDestination
    (HttpServletRequest  req,
     String  page,
     Map  pageProps,
     String[]  propNames,
     String  event)
  {
    // target frame will re-render complete target subdir page
    String  destUrl =  new StringBuffer().append(req.getContextPath()).append("/console/").append(page).toString();//$NON-NLS-1$
    
    // Only the listed properties with non-null values are copied, and event is added only when
    // given. Example: page baselines/allBaselines, names tgnm, tgtp, bsln and event doLoad give a
    // /console/baselines/allBaselines URL carrying those values.
    HashMap  destProps = new HashMap();
    if (event != null)
    {
      destProps.put("event", event);//$NON-NLS-1$
    }
        String  propVal;
    // copy over properties one by one
    for (int propI = 0; propI < propNames.length; propI++) {
      propVal = (String)pageProps.get(propNames[propI]);
      if (propVal != null)
      {
        destProps.put(propNames[propI], propVal);
      }
    }
    return URLUtil.getURL(destUrl, destProps);
  }
  
  /**
   **  Constructs the destination page URI with the target and baseline navigation values.
   **/
  static
  String
  _getPageDestination (HttpServletRequest  req, String  page, Map  pageProps)
  {
    // Carries only target name, target type and baseline name, with doLoad.
    return _getPageDestination(req, page, pageProps, new String[] { "tgnm", "tgtp", "bsln" }, EVENT_DOLOAD);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
  }
  
  PageForward
  _getInvalidPageForward (HttpServletRequest  req, String  path, String[]  params, MessageData  results)
  {
    // Builds the redirect used when validation fails: the named values from results plus event
    // doLoad.
    String  url = new StringBuffer().append(req.getContextPath()).append("/console/").append(path).toString();//$NON-NLS-1$
    Map  props = _unmarshalParams(results, params);
    props.put("event", EVENT_DOLOAD);//$NON-NLS-1$
    return new PageForward(URLUtil.getURL(url, props), true);
  }
  
  static
  void
  _initializeResources (EmBaselineEngine  emEngn, HttpServletRequest  req)
    throws Exception
  {
    // must establish resources in all cases to cover more content pages
    String targetType = "oracle_database";//$NON-NLS-1$
    // A fixed database target type is used, whatever tgtp the request carries.
    emEngn.initializeResources(targetType,
                               TargetMetricUtil.getGenResourceBundleName(req, targetType), 
                               TargetMetricUtil.getExtResourceBundleName(req, targetType));
  }
  
  /**
   * Makes tgnm agree with target and tgtp with type: tgnm wins over target and tgtp over type, and
   * absent keys become empty strings. Example: a map with only target N gets tgnm N, target N, and
   * empty tgtp and type.
   */
  static
  void  _encodeTarget (Map  properties)
  {
    String  targetName = ""; //$NON-NLS-1$
    String  targetType = ""; //$NON-NLS-1$
    
    if (properties.containsKey("tgnm")) {//$NON-NLS-1$
      targetName = (String)properties.get("tgnm");//$NON-NLS-1$
    }else if (properties.containsKey("target")) {//$NON-NLS-1$
        targetName = (String)properties.get("target");//$NON-NLS-1$
    }
    properties.put("tgnm", targetName);//$NON-NLS-1$
    properties.put("target", targetName);//$NON-NLS-1$
    
    if (properties.containsKey("tgtp")) {//$NON-NLS-1$
      targetType = (String)properties.get("tgtp");//$NON-NLS-1$
    }else if (properties.containsKey("type")) {//$NON-NLS-1$
        targetType = (String)properties.get("type");//$NON-NLS-1$
    }
    properties.put("tgtp", targetType);//$NON-NLS-1$
    properties.put("type", targetType);//$NON-NLS-1$
  }
  
  static
  ArrayList
  _decomposeDataSourceList (String  dataSources)
  {
    ArrayList  dataSourceCompsList = new ArrayList();
    // StringTokenizer skips empty tokens, and later duplicates are dropped while first positions
    // are kept. Example: A,B,A,,C gives [A, B, C].
    StringTokenizer  dataSourceSeq = new StringTokenizer(dataSources, ",");//$NON-NLS-1$
    
    //Decompose list - ensuring no duplicates
    while(dataSourceSeq.hasMoreTokens())
    {
    	String  dataSourceComp = dataSourceSeq.nextToken();
      if (! dataSourceCompsList.contains(dataSourceComp))
      {
        dataSourceCompsList.add(dataSourceComp);
      }
    }
    return dataSourceCompsList;
  }
  
  /**
   * Returns the data sources whose GUID is in the comma list. Iteration runs over a HashSet, so
   * the result follows hash order rather than list order; a null or empty list, or no data
   * sources, gives an empty array.
   */
  DataSource[]  _extractSelection (String  dataSourceGuids, DataSource[]  dataSources)
  {
    int  _DATASRC_C = dataSources != null ? dataSources.length : 0;
    ArrayList  selected = new ArrayList(_DATASRC_C);
    if( _DATASRC_C > 0 )
    {
      HashSet  guids;
      if (dataSourceGuids != null && dataSourceGuids.length() > 0)
      {
        guids = new HashSet(_decomposeDataSourceList(dataSourceGuids));
      }
      else
      {
        guids = new HashSet();
      }
      Iterator  guidIter = guids.iterator();
      while (guidIter.hasNext())
      {
        String  guid = (String)guidIter.next();
        DataSource  ds;
        for(int dsI = 0; dsI < _DATASRC_C; dsI++)
        {
          ds = dataSources[dsI];
          if (guid.equals(ds.getGuid())) {
            selected.add(ds);
          }
        }
      }
    }
    
    return (DataSource[])selected.toArray(new DataSource[0]);
  }
  
  private static Integer
  _decodeIntegerParam (MessageData  results, String  intParam, Locale  locale)
    throws ParseException
  {
    // Parsed with the locale's number format and truncated by intValue; parsing stops at the first
    // character that does not fit, so 12abc gives 12 and 2.7 gives 2, while empty text throws
    // ParseException.
    NumberFormat  numFmt = NumberFormat.getNumberInstance(locale);
    String  intValue = (String)results.selectValue(null, intParam);
    return new Integer((numFmt.parse(intValue)).intValue());
  }
  
  private static Float
  _decodeFloatParam (MessageData  results, String  floatParam, Locale  locale)
    throws ParseException
  {
    NumberFormat  numFmt = NumberFormat.getNumberInstance(locale);
    String  floatValue = (String)results.selectValue(null,floatParam);
    return new Float(numFmt.parse(floatValue).floatValue());
  }
  
  /**
   * Parses with Float's own rules, not the locale. An absent value makes the constructor throw
   * NullPointerException, which is logged as a warning and gives null; malformed text throws
   * NumberFormatException to the caller.
   */
  private static Float
  _decodeFloatParam (MessageData  results, String  floatParam) 
   throws NumberFormatException
  {
    Float  floatValue = null;
    try{
      floatValue = new Float((String)results.selectValue(null,floatParam));
    }catch(NullPointerException npx){
      if (s_log.isEnabledFor(Priority.WARN)) {
      	s_log.warn(new StringBuffer().append("Parameter: ").append(floatParam).append(" was not specified.").toString());//$NON-NLS-1$//$NON-NLS-2$
      }
    }
    return floatValue;
  }
  
  /**
   * Turns date texts in the locale's MEDIUM style plus hour offsets into two timestamps, begin
   * first. Example: end date D with hour text 14 gives D plus 14 * 3600000 ms. Hour text that is
   * absent or unparsable counts as 0, and a date that fails to parse is logged and left null.
   */
  private
  Timestamp[]
  _parseTimes
    (String  intervalBeginStr, String intervalEndStr,
     String intervalHBeginStr, String  intervalHEndStr, Locale  locale)
  {
    Timestamp  intervalBegin = null;
    Timestamp  intervalEnd = null;
    
    DateFormat  dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    NumberFormat  numFmt = NumberFormat.getInstance(locale);
    // will only examine values stripped of alphas before hours
    numFmt.setParseIntegerOnly(true);
      
    if (intervalEndStr != null && intervalEndStr.length() > 0) {
      try {
        intervalEnd = new Timestamp(dateFmt.parse(intervalEndStr).getTime());
      }catch (ParseException px) {s_log.error(px.getMessage(), px);}
    }
    if (intervalEnd != null) {
      long  hoursEnd;
      try {
        // Only the integer part is read, so 14.5 gives 14.
        hoursEnd = numFmt.parse(intervalHEndStr).longValue();
      }catch (Throwable  t) {
        // its okay to default
        hoursEnd = 0;
      }
      intervalEnd =
        new Timestamp(intervalEnd.getTime() + hoursEnd * 60l * 60l * 1000l);
    }
    
    if (intervalBeginStr != null && intervalBeginStr.length() > 0) {
      try {
        intervalBegin = new Timestamp(dateFmt.parse(intervalBeginStr).getTime());
      }catch (ParseException px) {s_log.error(px.getMessage(), px);}
    }
    if (intervalBegin != null) {
      long  hoursBegin;
      try {
        hoursBegin = numFmt.parse(intervalHBeginStr).longValue();
      }catch (Throwable  t) {
        // its okay to default
        hoursBegin = 0;
      }
      intervalBegin =
        new Timestamp(intervalBegin.getTime() + hoursBegin * 60l * 60l * 1000l);
    }
    
    // A begin without an end gets the current time as end; an end without a begin stays as it is.
    if (intervalBegin != null && intervalEnd == null)
    {
      // adopt 'now' as the end
      intervalEnd = new Timestamp(System.currentTimeMillis());
    }
    
    Timestamp[]  interval = { intervalBegin, intervalEnd };
    return interval;
  }
  
  
  // Lazily resolved classes
  
  private static Class  emBaselineEngineClass;
  
  /**
   * baselineControllerClass and emBaselineEngineClass are first set while
   * _BASELINE_ENGINE_CACHE_KEY is built; declarations without an initializer do not reset them
   * afterwards.
   */
  private static Class  baselineControllerClass;
  
  private static Class  cacheManagerClass;
  
  private static Class  connectionServiceClass;
  
  private static Class  baselineMsgClass;
  
  /**
   * Parameter types for the reflective method lookups in EventHandler.
   */
  private static Class httpServletRequestClass;
  
  private static Class messageDataClass;
  
  // Resolves a class by name
  static
  Class
  loadClass (String  className)
  {
    try
    {
      return Class.forName(className);
    }catch (ClassNotFoundException  cnfx) {
      // Turns the checked exception into an Error so the inline lookups need no try blocks.
      throw new NoClassDefFoundError(cnfx.getMessage());
    }
  }
  
  /**
   * Handles baseline events by dispatching each event to its
   * validate and on methods by reflection.
   */
  public static
  class     EventHandler
    extends PageHandler
  {
    /**
     * Event names; validate and handleEvent derive method names from them, so setThresholds maps
     * to validateSetThresholds and onSetThresholds.
     */
    public static final String  ENABLECOLLECTION = "enableCollection";//$NON-NLS-1$
    public static final String  DISABLECOLLECTION = "disableCollection";//$NON-NLS-1$
    public static final String  COMPUTE = "compute";//$NON-NLS-1$
    public static final String  CREATE = "create";//$NON-NLS-1$
    public static final String  ACTIVATE = "activate";//$NON-NLS-1$
    public static final String  DEACTIVATE = "deactivate";//$NON-NLS-1$
    public static final String  DROP = "drop";//$NON-NLS-1$
    public static final String  SETTHRESHOLDS = "setThresholds";//$NON-NLS-1$
    public static final String  CLEARTHRESHOLDS = "clearThresholds";//$NON-NLS-1$
    
    private final BaselineController controller;
    
    public EventHandler(BaselineController  controller)
    {
      this.controller = controller;
    }
    
    /**
     * Both collection events share _validateTargetOperation, which checks the target, the conf
     * value and the privilege for the event held in results.
     */
    public
    PageForward
    validateEnableCollection (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      return _validateTargetOperation(req, results);
    }
    
    /**
     **  Handle the event from the page for enable baseline collection on the target.
     **  There are no arguments for this operation.
     **
     ** @param  req        the request
     ** @param  results    the message data
     ** @return  the page to forward to
     **/
    public
    PageForward
    onEnableCollection (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      return _onEnableCollection(req, results, true);
    }
    
    public
    PageForward
    validateDisableCollection (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      return _validateTargetOperation(req, results);
    }
    
    /**
     **  Handle the event from the page for disabling baseline collection on the target.
     **  There are no arguments for this operation.
     **
     ** @param  req        the request
     ** @param  results    the message data
     ** @return  the page to forward to
     **/
    public
    PageForward
    onDisableCollection (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      return _onEnableCollection(req, results, false);
    }
    
    /**
     * If the target is incomplete, the IllegalArgumentException jumps past the definition check,
     * valid stays false and null is returned after the summary message is set. Otherwise error is
     * first set to a redirect back to defineBaseline, kept when the definition check fails and
     * cleared to null when it passes.
     */
    public
    PageForward
    validateCompute (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      PageForward  error = null;
      
      ResourceBundle  msgs = ResourceBundle.getBundle
                               ((baselineMsgClass == null ?
                                  (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                 baselineMsgClass).getName(),
                                req.getLocale());
      
      boolean  valid = true;
      try{
        valid = _validateTarget(results, msgs);
        if(!valid){
          error = null;
          throw new IllegalArgumentException();
        }else{
            error =
                  controller._getInvalidPageForward
                    (req, "baselines/defineBaseline", new String[] { "tgnm", "tgtp" }, results);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        }
        valid &= _validateBaselineDefinition(req, results, msgs);
      }catch (IllegalArgumentException  iax) {
      }
      
      if (valid) {
        // no error
        error = null;
      }else{
        // communicate failure and remain
        _setValidationFailure(msgs.getString("MESSAGE_INVALID_BASELINEDEF"), results);//$NON-NLS-1$
        results.put("exists", Boolean.TRUE);//$NON-NLS-1$
      }
      
      return error;
    }
    
    /**
     **  Handles the compute event by starting the statistics computation in the background.
     **
     ** @param  req        the request
     ** @param  results    the message data
     ** @return  the page forward that refreshes the definition page
     **/
    public
    PageForward
    onCompute (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // Starts computing statistics for the definition in results on a background thread and
      // redirects to the definition page with event refresh.
      PageForward  pageForward = null;
        Locale  locale = req.getLocale();
      // A private connection is requested for this engine instead of the shared one.
      BaselineEngine engn = controller.getBaselineEngine(req, true);
        Baseline  bsln = engn.newBaseline
                           ((String)results.selectValue(null, "bsln"),//$NON-NLS-1$
                            (String)results.selectValue(null, "tgnm"),//$NON-NLS-1$
                            (String)results.selectValue(null, "tgtp"));//$NON-NLS-1$
        bsln.setSubdividedBy((String)results.selectValue(null, "sivk"));//$NON-NLS-1$
      
      // Only type S uses dates; any other type uses interval days. A parse failure is logged and
      // the thread starts anyway.
      boolean  isStatic = "S".equals(results.selectValue(null, "bltp"));//$NON-NLS-1$//$NON-NLS-2$
      
      // baseline interval depends on type
      try {
        if (isStatic)
        {
          DateFormat  dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
          bsln.addInterval
                 (new Timestamp(dateFmt.parse((String)results.selectValue(null, "ivdb")).getTime()),//$NON-NLS-1$
                  new Timestamp(dateFmt.parse((String)results.selectValue(null, "ivde")).getTime()));//$NON-NLS-1$
        }
        else
        {
          NumberFormat  numFmt = NumberFormat.getInstance(locale);
          bsln.setIntervalDays(numFmt.parse((String)results.selectValue(null, "ivdy")).intValue());//$NON-NLS-1$
        }
      }catch (ParseException px) {
        if (s_log.isEnabledFor(Priority.ERROR)) {
        	s_log.error(px.getMessage(), px);
        }
      }
      
      String[]
        propNames = isStatic ?
          new String[] { "tgnm", "tgtp", "bsln", "bltp", "sivk", "ivdb", "ivde" } ://$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$
          new String[] { "tgnm", "tgtp", "bsln", "bltp", "sivk", "ivdy" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
      Map  props = _unmarshalParams(results, propNames);
      Thread  longRunner = new BaselineOperationThread(req, bsln);
      longRunner.start();
      // The running thread is stored under preCreateStats.pending in the result data, where
      // _areResultsPending checks whether it is alive and _resetResultData keeps the data while it
      // runs.
      results.put("preCreateStats.pending", longRunner);//$NON-NLS-1$
        pageForward =
          new PageForward
                (_getPageDestination(req,
                                     "baselines/defineBaseline",//$NON-NLS-1$
                                     props,
                                     propNames,
                                     "refresh"), //$NON-NLS-1$
                 true);
      return pageForward;
    }
    
    public
    PageForward
    onRefresh (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // Handler for the refresh event that onCompute's redirect carries: it redirects again to
      // defineBaseline with doLoad, using the dates for type S and the interval days otherwise.
      PageForward  pageForward = null;
      boolean  isStatic = "S".equals(results.selectValue(null, "bltp"));//$NON-NLS-1$//$NON-NLS-2$
      
      String[]
        propNames = isStatic ?
          new String[] { "tgnm", "tgtp", "bsln", "bltp", "sivk", "ivdb", "ivde" } ://$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$
          new String[] { "tgnm", "tgtp", "bsln", "bltp", "sivk", "ivdy" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
      Map  props = _unmarshalParams(results, propNames);
        pageForward =
          new PageForward
                (_getPageDestination(req,
                                     "baselines/defineBaseline",//$NON-NLS-1$
                                     props,
                                     propNames,
                                     "doLoad"), //$NON-NLS-1$
                 true);
      return pageForward;
    }
    
    public
    PageForward
    validateCreate (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // Same flow as validateCompute plus a name check. For the create event an empty bsln always
      // fails, since _validateBaselineName reaches its last branch with an event other than
      // activate.
      PageForward  error = null;
      
      ResourceBundle  msgs = ResourceBundle.getBundle
                               ((baselineMsgClass == null ?
                                  (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                 baselineMsgClass).getName(),
                                req.getLocale());
      
      boolean  valid = true;
      try{
        valid = _validateTarget(results, msgs);
        if(!valid){
          error = null;
          throw new IllegalArgumentException();
        }else{
            error =
                  controller._getInvalidPageForward
                    (req, "baselines/defineBaseline", new String[] { "tgnm", "tgtp" }, results);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        }
        valid &= _validateBaselineName(results, msgs);
        valid &= _validateBaselineDefinition(req, results, msgs);
      }catch (IllegalArgumentException  iax) {
      }
      
      if (valid) {
        // no error
        error = null;
      }else{
        // communicate failure and remain
        _setValidationFailure(msgs.getString("MESSAGE_INVALID_BASELINEDEF"), results);//$NON-NLS-1$
        results.put("exists", Boolean.TRUE);//$NON-NLS-1$
      }
      
      return error;
    }
    
    /**
     **  Handles the creation event.
     **
     ** @param  req        the request
     ** @param  results    the message data
     ** @return  the progress page forward for static baselines, otherwise the page forward
     **/
    public
    PageForward
    onCreate (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // Static baselines are created on a progress page by a BaselineOperationThread running the
      // step doCreateStaticBaseline, returning to the baseline list with the new name selected.
      // Rolling baselines are created here, and the browser is redirected to the list with a
      // success or failure message.
      PageForward  pageForward = null;
      Locale  locale = req.getLocale();
    
      String  baselineName = (String)results.selectValue(null, "bsln");//$NON-NLS-1$
      String targetName = (String)results.selectValue(null, "tgnm");//$NON-NLS-1$
      String targetType = (String)results.selectValue(null, "tgtp");//$NON-NLS-1$
      boolean  isStatic = "S".equals(results.selectValue(null, "bltp"));//$NON-NLS-1$//$NON-NLS-2$
    
      // A private connection is asked for only for static baselines, which the progress page
      // creates.
      BaselineEngine engn = controller.getBaselineEngine(req, isStatic);
      Baseline  bsln = engn.newBaseline(baselineName,
                                        targetName,
                                        targetType);
      
      String  subdividedBy = (String)results.selectValue(null, "sivk");//$NON-NLS-1$
      Timestamp  intervalBegin = null;
      Timestamp  intervalEnd = null;
      // Stays -1 when ivdy fails to parse, and that value is then passed to create; for static
      // baselines a parse failure leaves the bounds null.
      int  intervalDays = -1;
      
      try {
        if (isStatic)
        {
          DateFormat  dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
          intervalBegin = new Timestamp(dateFmt.parse((String)results.selectValue(null, "ivdb")).getTime());//$NON-NLS-1$
          intervalEnd = new Timestamp(dateFmt.parse((String)results.selectValue(null, "ivde")).getTime());//$NON-NLS-1$
        }
        else
        {
          NumberFormat  numFmt = NumberFormat.getInstance(locale);
          intervalDays = numFmt.parse((String)results.selectValue(null, "ivdy")).intValue();//$NON-NLS-1$
        }
      }catch (ParseException px) {
        if (s_log.isEnabledFor(Priority.ERROR)) {
        	s_log.error(px.getMessage(), px);
        }
      }
      
      Map  props = _unmarshalParams(results, new String[] { "tgnm", "tgtp" });//$NON-NLS-1$//$NON-NLS-2$
    
      ResourceBundle  msgs = ResourceBundle.getBundle
                               ((baselineMsgClass == null ?
                                  (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                 baselineMsgClass).getName(),
                                req.getLocale());
      
      String  url = new StringBuffer().append(req.getContextPath()).append("/console/").append("baselines/allBaselines").toString();//$NON-NLS-1$//$NON-NLS-2$
      
        if (isStatic)
        {
          BaselineOperationThread opThread = new BaselineOperationThread(req, bsln);
        opThread.setSubdividedBy(subdividedBy);
        opThread.setIntervalBegin(intervalBegin);
        opThread.setIntervalEnd(intervalEnd);
        
          ProcessBean  pb = new ProcessBean();
          pb.setProcessingObject(opThread);
          pb.addStep("doCreateStaticBaseline", msgs.getString("STATUS_CREATINGBASELINE"));//$NON-NLS-1$//$NON-NLS-2$
          pb.setPageHeader(msgs.getString("TITLE_CREATINGBASELINE"));//$NON-NLS-1$
          pb.setPrimaryMessage(msgs.getString("MESSAGE_CREATINGBASELINE"));//$NON-NLS-1$
          pb.setSecondaryMessage(msgs.getString("MESSAGE_JUSTIFY_CREATINGBASELINE"));//$NON-NLS-1$
          props.put("bsln", bsln.getName());//$NON-NLS-1$
          pb.setReturnURL(URLUtil.getURL(url, props));
          pb.setSuccessEventName(EVENT_DOLOAD);
          pb.setErrorEventName(EVENT_DOLOAD);
          pb.setCancelEventName(EVENT_DOLOAD);
        pb.setSelectedGlobalTabOrButton("targets");//$NON-NLS-1$
        pb.setSelectedGlobalHeader("allTargets");//$NON-NLS-1$
        pb.setHelpTopic("oemdba_consens_create_metric_baseline_page"); //$NON-NLS-1$
          pb.storeData(req);
          pageForward = ProgressPageUtils.getPageForwardForProgressPage(req, pb);
        }
      else
      {
        try
        {
          // On success the baseline's cached content is purged, the new baseline stays selected
          // and the preCreateStats entry is removed; on failure bsln is not added, so no baseline
          // is selected.
          bsln.create(subdividedBy, intervalDays);
            // purge cached content for the new baseline
          BaselineController._purgeCaches(req, bsln.getTargetName(), bsln.getTargetType(), bsln.getName());
          String msg = MessageFormat.format(msgs.getString("MESSAGE_CONF_CREATE"), BaselineView.getName(bsln, locale));//$NON-NLS-1$
          BaselineController._setOperationSuccess(req, msg);
          props.put("bsln", bsln.getName());// ... shall remain selected//$NON-NLS-1$
          
          // no more interest in these
          BaselineController._getContentMap(req).remove("preCreateStats");//$NON-NLS-1$
        }catch (Exception x) {
          String msg = MessageFormat.format(msgs.getString("MESSAGE_ERROR_CREATE"), BaselineView.getName(bsln, locale));//$NON-NLS-1$
          BaselineController._setOperationFailure(req, msg, x);
        }
        props.put("event", EVENT_DOLOAD); //$NON-NLS-1$
          pageForward =
            new PageForward
                  (URLUtil.getURL(url, props),
                   true);
      }
      return pageForward;
    }
    
    //===============================Activate==========================================
    
    public
    PageForward
    validateActivate (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      return _validateBaselineOperation(req, results);
    }
    
    public
    PageForward
    onActivate (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // Type X sends activate with active false, so choosing no baseline deactivates the current
      // one in _onActivate.
      return _onActivate(req, results, ! "X".equals(results.selectValue(null, "bltp")));//$NON-NLS-1$//$NON-NLS-2$
    }
    
    //===============================Deactivate==========================================
    
    public
    PageForward
    validateDeactivate (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      return _validateBaselineOperation(req, results);
    }
    
    public
    PageForward
    onDeactivate (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      return _onActivate(req, results, false);
    }
    
    //===============================Drop==========================================
    
    public
    PageForward
    validateDrop (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      return _validateBaselineOperation(req, results);
    }
    
    public
    PageForward
    onDrop (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
    // With conf y the baseline is dropped and the list reloads; on failure its name stays
    // selected. Any other conf value forwards to the confirmation page carrying target, baseline
    // and this event.
    PageForward  pageForward = null;
    
    String confirmed = (String)results.selectValue(null, "conf");//$NON-NLS-1$
    
    if("y".equals(confirmed))//$NON-NLS-1$
    {
    	String  baselineName = (String)results.selectValue(null, "bsln");//$NON-NLS-1$
    	String targetName = (String)results.selectValue(null, "tgnm");//$NON-NLS-1$
    	String targetType = (String)results.selectValue(null, "tgtp");//$NON-NLS-1$
      Locale  locale = req.getLocale();
      
      BaselineEngine engn = controller.getBaselineEngine(req);
      
      Baseline  bsln = engn.getBaseline(baselineName,
                                        targetName,
                                        targetType);
      Map  props = _unmarshalParams(results, new String[] { "tgnm", "tgtp" });//$NON-NLS-1$//$NON-NLS-2$
    
      try {
          bsln.drop();
          String msg = MessageFormat.format(ResourceBundle.getBundle
      		                                ((baselineMsgClass == null ?
                                              (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                             baselineMsgClass).getName(),
                                           locale)
      		                              .getString("MESSAGE_CONF_DROP"), //$NON-NLS-1$
                                            BaselineView.getName(bsln, locale));
          BaselineController._setOperationSuccess(req, msg);
      }catch (Exception x) {
          String msg = MessageFormat.format(ResourceBundle.getBundle
      		                                ((baselineMsgClass == null ?
                                              (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                             baselineMsgClass).getName(),
                                           locale)
      		                              .getString("MESSAGE_ERROR_DROP"), //$NON-NLS-1$
                BaselineView.getName(bsln, locale));
          BaselineController._setOperationFailure(req, msg, x);
          props.put("bsln", bsln.getName());//$NON-NLS-1$
      }

        String  url = new StringBuffer().append(req.getContextPath()).append("/console/").append("baselines/allBaselines").toString();//$NON-NLS-1$//$NON-NLS-2$
    
      props.put("event", EVENT_DOLOAD); //$NON-NLS-1$
        pageForward =
          new PageForward
                (URLUtil.getURL(url, props),
                   true);
    }else{
    	  pageForward =
            _getConfirmPageForward
                  (req,
                   new String[]
                          { "tgnm", "tgtp", "bsln", "event" , },//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                   results);
    }
    return pageForward;
    }
      
  
    //===============================SetThresholds==========================================
    
    public
    PageForward
    validateSetThresholds (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // The threshold method comes from mthd, for example SIGLVL or PCTMAX; other values except
      // NULL are only logged by the validator.
      return _validateChangeThresholds(req, results, (String)results.selectValue(null, "mthd"));//$NON-NLS-1$
    }
    
    public
    PageForward
    onSetThresholds (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      return _onChangeThresholds(req, results, (String)results.selectValue(null, "mthd"));//$NON-NLS-1$
    }
    
    //===============================ClearThresholds==========================================
    
    public
    PageForward
    validateClearThresholds (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // The privilege is checked here first, and _validateChangeThresholds runs with method NULL
      // only for permitted users.
      PageForward  error;
      if (! controller._privilegedFor(CLEARTHRESHOLDS, req, results))
      {
        error =
          controller._getInvalidPageForward
                (req,
                 "baselines/baselineThresholds",//$NON-NLS-1$
                 new String[] { "tgnm", "tgtp", "bsln" },//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                 results);
        
        _setOperationDenial
          (ResourceBundle.getBundle
                            ((baselineMsgClass == null ?
                              (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                             baselineMsgClass).getName(),
                             req.getLocale())
            .getString("MESSAGE_INSUFFICIENT_PRIVS"),//$NON-NLS-1$
           results);
      }else{
      	error = _validateChangeThresholds(req, results, "NULL");  //$NON-NLS-1$
      }
      return error;
    }
    
    public
    PageForward
    onClearThresholds (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // Method NULL skips decoding of all levels, so every selected data source gets null levels
      // and occurrences.
      return _onChangeThresholds(req, results, "NULL");//$NON-NLS-1$
    }
    
    /**
     **  Invokes the validate method matching the current event, if there is one.
     **
     ** @param  pageInfo
     **   the page info
     ** @throws IOException
     **   an I/O error has occured
     ** @throws ServletException
     **   a servlet error has occured
     **/
    protected
    PageForward
    validate (PageInfo  pageInfo)
      throws IOException,
             ServletException
    {
      // Merges this request into the session result data, then calls validate plus the capitalized
      // event, e.g. validateDrop for drop. getMethod finds only public methods, so private helpers
      // cannot be reached by an event name. No matching method gives null; an IOException or
      // ServletException from the validator is rethrown, other exceptions are wrapped in
      // ServletException, and any other failure such as IllegalAccessException is ignored and
      // gives null.
      PageForward  error = null;
      
      HttpServletRequest  req = pageInfo.getServletRequest();
      MessageData  msgData = BaselineController._getResultData(req);
      BaselineController._marshalParams(pageInfo.getProperties(), pageInfo.getQueryParams(), msgData);
      
      Object  eventObj = msgData.selectValue(null, "event");
      if (eventObj instanceof String) {
        String event = (String)eventObj;
        try {
          Method  validator = getClass().getMethod
                                ("validate" + BaselineController._capitalize(event),//$NON-NLS-1$
                                 new Class[]
                                        {
                                          httpServletRequestClass == null ?
                                            (httpServletRequestClass = loadClass("javax.servlet.http.HttpServletRequest")) :
                                          httpServletRequestClass,
                                          messageDataClass == null ?
                                            (messageDataClass = loadClass("oracle.cabo.ui.data.MessageData")) :
                                          messageDataClass
                                        });
          error = (PageForward)validator.invoke(this, new Object[] { req, msgData });
        }catch (NoSuchMethodException  nsmx) {
          // this method cannot be invoked
          error = null;
        }catch (InvocationTargetException  itx) {
          Throwable  tx = itx.getTargetException();
          if (tx instanceof IOException) {
            throw (IOException)tx;
          }else if (tx instanceof ServletException) {
            throw (ServletException)tx;
          }else{
            throw new ServletException(tx);
          }
        }catch (Throwable  t) {
        }
      }
      return error;
    }
    
    /**
     **  Invokes the on method matching the current event, if there is one.
     **
     ** @param  pageInfo
     **   the page info
     ** @throws IOException
     **   an I/O error has occured
     ** @throws ServletException
     **   a servlet error has occured
     **/
    protected
    PageForward
    handleEvent (PageInfo  pageInfo)
      throws IOException,
             ServletException
    {
      // Same lookup with the on prefix, e.g. onDrop. Unlike validate, an exception from the
      // handler that is neither IOException nor ServletException is swallowed and null is
      // returned.
      PageForward  error = null;
      
      HttpServletRequest  req = pageInfo.getServletRequest();
      MessageData  msgData = BaselineController._getResultData(req);
      BaselineController._marshalParams(pageInfo.getProperties(), pageInfo.getQueryParams(), msgData);
      
      Object  eventObj = msgData.selectValue(null, "event");
      if (eventObj instanceof String) {
        String event = (String)eventObj;
        try {
          Method  executor = getClass().getMethod
                               ("on" + BaselineController._capitalize(event),//$NON-NLS-1$
                                new Class[]
                                       {
                                         httpServletRequestClass == null ?
                                           (httpServletRequestClass = loadClass("javax.servlet.http.HttpServletRequest")) :
                                         httpServletRequestClass,
                                         messageDataClass == null ?
                                           (messageDataClass = loadClass("oracle.cabo.ui.data.MessageData")) :
                                         messageDataClass
                                       });
          error = (PageForward)executor.invoke(this, new Object[] { req, msgData });
        }catch (NoSuchMethodException  nsmx) {
          // this method cannot be invoked
          error = null;
        }catch (InvocationTargetException  itx) {
          Throwable  tx = itx.getTargetException();
          if (tx instanceof IOException) {
            throw (IOException)tx;
          }else if (tx instanceof ServletException) {
            throw (ServletException)tx;
          }
        }catch (Throwable  t) {
        }
      }
      return error;
    }
    
    /**
     **  Ensure the target is correctly marshalled as a parameter.
     **
     ** @param  results    the message data
     ** @return  <code>true</code> if the target is correctly marshalled as a parameter
     **          <code>false</code> otherwise.
     **/
    private
    boolean
    _validateTarget (MessageData  results, ResourceBundle  msgs)
    {
      boolean  valid = true;
      Object  targetNameObj = results.selectValue(null, "tgnm");//$NON-NLS-1$
      Object  targetTypeObj = results.selectValue(null, "tgtp");//$NON-NLS-1$
      // Both must be non-empty Strings. The error text is fixed English, not taken from msgs.
      if(!(targetNameObj instanceof String) || !(targetTypeObj instanceof String) ||
         ((String)targetNameObj).length() == 0 || ((String)targetTypeObj).length() == 0)
      {
      	results.setMessage("Target is not specified");//$NON-NLS-1$
      	results.addError("formInput", "Missing target",null);//$NON-NLS-1$//$NON-NLS-2$
      	valid = false;
      }
      return valid;
    }
    
    /**
     **  Perform validation specific to the baseline name requested by the user.
     **
     ** @param  results    the marshalled parameters
     ** @return  <code>true</code> if successful
     **          <code>false</code> otherwise.
     **/
    private
    boolean
    _validateBaselineName (MessageData  results, ResourceBundle msgs)
    {
      // Cases: a rolling activation needs ivdy, whatever the name; otherwise an empty name fails,
      // with the no-name message for activate and the empty-name message for any other event. A
      // non-empty name passes with no further check.
      boolean  valid = true;

      String event = (String)results.selectValue(null,"event");//$NON-NLS-1$

      String  baselineType = (String)results.selectValue(null, "bltp");//$NON-NLS-1$
      String  baselineName = (String)results.selectValue(null, "bsln");//$NON-NLS-1$
      
      if ("R".equals(baselineType) && ACTIVATE.equals(event))//$NON-NLS-1$
      {
        String  intervalDays = (String)results.selectValue(null, "ivdy");//$NON-NLS-1$
        if (intervalDays == null || intervalDays.length() == 0)
        {
      	BaselineController._addValidationFailure
      		("ivdy", msgs.getString("ATTRNAME_INTERVAL"),//$NON-NLS-1$//$NON-NLS-2$
                 msgs.getString("MESSAGE_INLINE_NOINTERVALSELECTED"),//$NON-NLS-1$
                 results);
          valid = false;
        }
      }else if (baselineName == null || baselineName.length() == 0)
      {
        if (ACTIVATE.equals(event)) {
        BaselineController._addValidationFailure
        		("bsln", msgs.getString("ATTRNAME_NAME"),//$NON-NLS-1$//$NON-NLS-2$
                 msgs.getString("MESSAGE_INLINE_NONAMESELECTED"),//$NON-NLS-1$
                 results);
        valid = false;
        }else if(!(ACTIVATE.equals(event)) ||
      	         !("X".equals(results.selectValue(null, "bltp"))))//$NON-NLS-1$//$NON-NLS-2$
        {
          BaselineController._addValidationFailure
          		("bsln", msgs.getString("ATTRNAME_NAME"),//$NON-NLS-1$//$NON-NLS-2$
                   msgs.getString("MESSAGE_INLINE_NOEMPTYBASELINENAME"),//$NON-NLS-1$
                   results);
          valid = false;
        }
      }
      return valid;
    }
    
    /**
     **  Perform the validation specific to the baseline definition requested by the user.
     **
     ** @param  results    the marshalled parameters
     ** @return  <code>true</code> if successful
     **          <code>false</code> otherwise.
     **/
    private
    boolean
    _validateBaselineDefinition (HttpServletRequest  req, MessageData  results, ResourceBundle msgs)
      throws IOException,
             ServletException
    {
      boolean  valid = true;
      Locale  locale = req.getLocale();
      
      // The minimum of 7 days tested below is also passed into the messages.
      Integer _INTERVAL_MIN = new Integer(7);
      
      // test based on type
      boolean  isStatic = "S".equals(results.selectValue(null, "bltp"));//$NON-NLS-1$//$NON-NLS-2$
      // Only type S uses dates; any other type is checked as interval days.
      if (isStatic) {
        // convert dates
        DateFormat  dateFmt = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        
        // calculate the value itself
        Timestamp  intervalBegin = null;
        try {
          intervalBegin = new Timestamp(dateFmt.parse((String)results.selectValue(null, "ivdb")).getTime());//$NON-NLS-1$
        }catch (ParseException px) {
          _addValidationFailure
            ("ivdb", msgs.getString("ATTRNAME_INTERVALBEGIN"),//$NON-NLS-1$//$NON-NLS-2$
                msgs.getString("MESSAGE_INLINE_BEGINFORMAT"), results);//$NON-NLS-1$
          valid = false;
        }
        
        Timestamp  intervalEnd = null;
        try {
          intervalEnd = new Timestamp(dateFmt.parse((String)results.selectValue(null, "ivde")).getTime());//$NON-NLS-1$
        }catch (ParseException px) {
          _addValidationFailure
            ("ivde", msgs.getString("ATTRNAME_INTERVALEND"),//$NON-NLS-1$//$NON-NLS-2$
                msgs.getString("MESSAGE_INLINE_ENDFORMAT"), results);//$NON-NLS-1$
          valid = false;
        }
      
        if(intervalEnd != null && intervalBegin != null)
        {
    	  // the actual interval test
          long  intervalDays = (intervalEnd.getTime() - intervalBegin.getTime()) / (24L * 60L * 60L * 1000L);
          // Whole days between begin and end, truncated. Example: begin on day 1 and end on day 7
          // give 6 and fail; end on day 8 gives 7 and passes. A failure marks both date fields.
          if(intervalDays < 7L)
          {
            _addValidationFailure
              ("ivdb", msgs.getString("ATTRNAME_INTERVALBEGIN"),//$NON-NLS-1$//$NON-NLS-2$
                 MessageFormat.format(msgs.getString("MESSAGE_INLINE_BEGINBEFOREEND"),//$NON-NLS-1$
                                      _INTERVAL_MIN),
                 results);
            _addValidationFailure("ivde", msgs.getString("ATTRNAME_INTERVALEND"),//$NON-NLS-1$//$NON-NLS-2$
                                  MessageFormat.format(msgs.getString("MESSAGE_INLINE_ENDAFTERBEGIN"),//$NON-NLS-1$
                                                       _INTERVAL_MIN),
                                  results);
         valid = false;
        }
      }
      }else{
        NumberFormat  numFmt = NumberFormat.getInstance(locale);
        
        long  intervalDays;
        try {
          // Rolling intervals need at least 7 days; text that does not parse is reported as a
          // format error.
          intervalDays = numFmt.parse((String)results.selectValue(null, "ivdy")).longValue();//$NON-NLS-1$
          if(intervalDays < 7L)
          {
              BaselineController._addValidationFailure
                ("ivdy", msgs.getString("ATTRNAME_INTERVALDAYS"),//$NON-NLS-1$//$NON-NLS-2$
                	   MessageFormat.format(msgs.getString("MESSAGE_INLINE_NONEGATIVEDAYS"),//$NON-NLS-1$
                                            _INTERVAL_MIN),
                     results);
          valid = false;
          }
        }catch (ParseException px) {
          BaselineController._addValidationFailure
            ("ivdy", msgs.getString("ATTRNAME_INTERVALDAYS"),//$NON-NLS-1$//$NON-NLS-2$
                 msgs.getString("MESSAGE_INLINE_DAYSFORMAT"), results);//$NON-NLS-1$
          valid = false;
        }
      }
      return valid;
    }
    
    private
    PageForward
    _validateTargetOperation (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // Returns null when the operation may run, and a redirect to systemStatus when it must not;
      // an incomplete target gives null with a failure message. conf n means the user declined, so
      // a denial message matching the event is set and the redirect is returned.
      PageForward  error = null;

      ResourceBundle  msgs = ResourceBundle.getBundle
                               ((baselineMsgClass == null ?
                                  (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                 baselineMsgClass).getName(),
                                req.getLocale());
      
      boolean  valid = true;
      
      boolean  denied = false;

      Object  event = results.selectValue(null, "event");//$NON-NLS-1$

      try{
    	valid = _validateTarget(results, msgs);
        if(!valid){
          error = null;
          throw new IllegalArgumentException();
        }
        error = controller._getInvalidPageForward(req, "baselines/systemStatus", new String[]{"tgnm","tgtp"}, results);//$NON-NLS-1$//$NON-NLS-2$
        
        denied = "n".equals(results.selectValue(null, "conf"));//$NON-NLS-1$//$NON-NLS-2$
        
        if(!controller._privilegedFor((String)event, req, results))
        {
          valid = false;
          _setOperationDenial(msgs.getString("MESSAGE_INSUFFICIENT_PRIVS"), results);//$NON-NLS-1$
        }
      }catch (Exception  x) {
        // Any exception, including the one thrown for an incomplete target, marks the request
        // invalid.
        valid = false;
      }
      
      if(valid)
      {
        if(denied)
        {
          String  msgDenied = "";//$NON-NLS-1$
          if(ENABLECOLLECTION.equals(event))
            msgDenied = msgs.getString("MESSAGE_DENY_ENABLECOLLECTION");//$NON-NLS-1$
          else if(DISABLECOLLECTION.equals(event))
            msgDenied = msgs.getString("MESSAGE_DENY_DISABLECOLLECTION");//$NON-NLS-1$
          _setOperationDenial(msgDenied, results);
      }else{
          // no error
          error = null;
      }
      }
    
      return error;
    }
    private
    PageForward
    _onEnableCollection (HttpServletRequest  req, MessageData  results, boolean  enable)
      throws IOException,
             ServletException
    {

    PageForward  pageForward = null;
    
    String confirmed = (String)results.selectValue(null, "conf");//$NON-NLS-1$
    
    // Only conf y performs the change; otherwise the user is forwarded to the confirmation page
    // carrying target and event.
    if("y".equals(confirmed))//$NON-NLS-1$
    {
    	String targetName = (String)results.selectValue(null, "tgnm");//$NON-NLS-1$
    	String targetType = (String)results.selectValue(null, "tgtp");//$NON-NLS-1$
    
    	BaselineEngine engn = controller.getBaselineEngine(req);
    
        Map  props = _unmarshalParams(results, new String[] { "tgnm", "tgtp" });//$NON-NLS-1$//$NON-NLS-2$
    
        ResourceBundle  msgs = ResourceBundle.getBundle
                                 ((baselineMsgClass == null ?
                                    (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                   baselineMsgClass).getName(),
                                  req.getLocale());
      
      try {
        engn.enableCollection(targetName, targetType, enable);
        
      	String  msg = msgs.getString
      	                 (enable ?
                            "MESSAGE_CONF_ENABLECOLLECTION" ://$NON-NLS-1$
                 			"MESSAGE_CONF_DISABLECOLLECTION");//$NON-NLS-1$
      	
      	_setOperationSuccess(req, msg);
      }catch(SQLException sqlx) {
        String  msg = msgs.getString
                         (enable ?
     		              "MESSAGE_ERROR_ENABLECOLLECTION" ://$NON-NLS-1$
     			          "MESSAGE_ERROR_DISABLECOLLECTION");//$NON-NLS-1$
      	
              _setOperationFailure(req, msg, sqlx);
      }catch(Exception x) {
        // a sane test for whether the operation was adopted
      	boolean  isCollecting = true;
      	// Any exception other than SQLException is judged by reading the state back: enabling that
      	// ended collecting gets a warning, disabling that ended not collecting counts as success,
      	// anything else is a failure. If the read fails, isCollecting stays true, giving a warning
      	// for enable and a failure for disable.
      	try {
      	  isCollecting = engn.isCollecting(targetName, targetType);
      	}catch (Exception  x2) {
      	  BaselineController.s_log.error(x2.getMessage(), x2);
      	}
      	if(enable && isCollecting) {
            _setOperationWarning
              (results, msgs.getString("MESSAGE_WARNING_ENABLECOLLECTION"));//$NON-NLS-1$
          }else if(!enable && !isCollecting) {
      	  String  msg = msgs.getString
      		(enable ?
      	       "MESSAGE_CONF_ENABLECOLLECTION" ://$NON-NLS-1$
      		   "MESSAGE_CONF_DISABLECOLLECTION");//$NON-NLS-1$
      	
      	_setOperationSuccess(req, msg);
      	}else{
      	  String  msg = msgs.getString
      		(enable ?
      	       "MESSAGE_ERROR_ENABLECOLLECTION" ://$NON-NLS-1$
      	       "MESSAGE_ERROR_DISABLECOLLECTION");//$NON-NLS-1$
      	 
              _setOperationFailure(req, msg, x);
      	}
      }

        String  url = new StringBuffer().append
                            (req.getContextPath())
                          .append("/console/")//$NON-NLS-1$
      	                  .append("baselines/systemStatus")//$NON-NLS-1$
                          .toString();
    
      // Both outcomes reload the system status page for the same target.
      props.put("event", EVENT_DOLOAD);//$NON-NLS-1$
        pageForward =
          new PageForward(URLUtil.getURL(url, props), true);
    }else{
    	  pageForward = _getConfirmPageForward(req, new String[]{"tgnm","tgtp","event" }, results);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    }
    return pageForward;
    }
    
    private
    PageForward
    _validateBaselineOperation (HttpServletRequest  req, MessageData  results)
      throws IOException,
             ServletException
    {
      // Returns a redirect, to allBaselines for drop and to systemStatus otherwise, when the
      // request must stop, and null when it may proceed. An incomplete target is logged and gives
      // null with valid false.
      PageForward  error = null;
    
      ResourceBundle  msgs = ResourceBundle.getBundle
                               ((baselineMsgClass == null ?
                                  (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                 baselineMsgClass).getName(),
                                req.getLocale());
    
      boolean  valid = true;
      boolean  denied = false;
    
      Object  event = results.selectValue(null, "event");//$NON-NLS-1$
    
      try{
        valid = _validateTarget(results, msgs);
        if(!valid){
          error = null;
          throw new IllegalArgumentException("Target name/type cannot be established.");//$NON-NLS-1$
        }else{
            error =
                  controller._getInvalidPageForward
                    (req,
                     (DROP.equals(event) ?
                        "baselines/allBaselines" ://$NON-NLS-1$
                 	    "baselines/systemStatus"),//$NON-NLS-1$
                 	    new String[]{"tgnm", "tgtp" },//$NON-NLS-1$//$NON-NLS-2$
                 	    results);
        }

        denied = "n".equals(results.selectValue(null, "conf"));//$NON-NLS-1$//$NON-NLS-2$
        
        // The name check runs first and adds its field errors even when the second operand, type X
        // with activate, makes the result true; with a valid name the second operand is not
        // evaluated.
        valid &= _validateBaselineName(results, msgs) ||
        		 ("X".equals(results.selectValue(null, "bltp")) && //$NON-NLS-1$//$NON-NLS-2$
        	      ACTIVATE.equals(event));
      
      	if(!valid){
        // communicate failure and remain
        	_setValidationFailure(msgs.getString("MESSAGE_INVALID_BASELINESEL"), results);//$NON-NLS-1$
        	results.put("exists", Boolean.TRUE);//$NON-NLS-1$
      	}else if(!controller._privilegedFor((String)event, req, results))
      	{
      		valid = false;
      		BaselineController._setOperationDenial(msgs.getString("MESSAGE_INSUFFICIENT_PRIVS"), results);//$NON-NLS-1$
      	}
    	
      }catch (IllegalArgumentException  iax) {
        // target name or type cannot be established
        BaselineController.s_log.error(iax.getMessage(), iax);
      }
    
      if(valid){
        if(denied)
        {
          // deny is used to convey the original operation name ... for reporting
          String  msgDeniedFmt = "";//$NON-NLS-1$
          String  baselineName = (String)results.selectValue(null, "bsln");//$NON-NLS-1$
          String  baselineType = (String)results.selectValue(null, "bltp");//$NON-NLS-1$
          
          if ("R".equals(baselineType))
          {
          	// For a rolling baseline the name in the denial becomes the moving-window label built
          	// from ivdy; new Integer throws NumberFormatException for text that is not an integer,
          	// which EventHandler.validate wraps in a ServletException.
          	baselineName =
          		MessageFormat.format
          			(msgs.getString("ATTRVALFMT_NAMEMOVING"),//$NON-NLS-1$
          			   new Integer((String)results.selectValue(null, "ivdy")));//$NON-NLS-1$
          }
          if(ACTIVATE.equals(event))
          {
        	  msgDeniedFmt = msgs.getString("MESSAGE_DENY_ACTIVATE");//$NON-NLS-1$
          }else if(DEACTIVATE.equals(event))
          {
              msgDeniedFmt = msgs.getString("MESSAGE_DENY_DEACTIVATE");//$NON-NLS-1$
          }else if (DROP.equals(event))
          {
        	msgDeniedFmt = msgs.getString("MESSAGE_DENY_DROP");//$NON-NLS-1$
        	
      	  }
      	  // For an event other than the three tested, the format stays empty and so does the
      	  // denial message.
      	  BaselineController._setOperationDenial
      	                        (MessageFormat.format
      	                           (msgDeniedFmt,
      	                            baselineName),
      	                         results);
      }else{
    	// no error
    	error = null;
      }
      }
      return error;
    }
    
    //SetThresholds and ClearThresholds have the same validation requirements
    private
    PageForward
    _validateChangeThresholds (HttpServletRequest  req, MessageData  results, String  method)
      throws IOException,
             ServletException
    {
    	
    	// Checks target and baseline name, then the levels for the method: SIGLVL checks wlvl,
    	// clvl and olvl, PCTMAX checks wpct, cpct and opct, NULL checks nothing more. A failure
    	// returns a redirect to supplyBaselineParameters with tgnm, tgtp, bsln and mtrx; an
    	// incomplete target or name returns null with the summary set.
    	PageForward  error = null;
    	
    	Locale  locale = req.getLocale();
    	ResourceBundle  msgs = ResourceBundle.getBundle
    	                         ((baselineMsgClass == null ?
                                    (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                   baselineMsgClass).getName(),
                                  locale);

    	boolean  valid = true;

        try{
          // check target and baseline
          valid = _validateTarget(results, msgs) &&
        		  _validateBaselineName(results, msgs);
          if(!valid){
            error = null;
        	throw new IllegalArgumentException();
          }else{
        	error =
              controller._getInvalidPageForward
                    (req,
                 	 "baselines/supplyBaselineParameters",//$NON-NLS-1$
                 	 new String[]
                 	          { "tgnm", "tgtp", "bsln", "mtrx" },//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                 	 results);
          }
          if ("SIGLVL".equals(method))//$NON-NLS-1$
          {
        	  Float  warn = null;
        	  try{
        		  // Negative or malformed levels are only logged here; they do not make the
        		  // request invalid.
        		  warn = _decodeFloatParam(results,"wlvl");//can be null //$NON-NLS-1$
        		  if(warn != null && warn < 0.0f && s_log.isEnabledFor(Priority.WARN))
        		  {
        			  s_log.warn("Parameter: wlvl is negative.");//$NON-NLS-1$
        		  }
        	  }catch(NumberFormatException  nfe){
        		  if(s_log.isEnabledFor(Priority.WARN))
        		    s_log.warn("Parameter: wlvl is malformed.");//$NON-NLS-1$
        	  }
        	  Float  crit = null;
        	  try{
        		  crit = _decodeFloatParam(results,"clvl");//can be null //$NON-NLS-1$
        		  if(crit != null && crit < 0.0f && s_log.isEnabledFor(Priority.WARN))
        		  {
        			  s_log.warn("Parameter: clvl is negative.");//$NON-NLS-1$
        		  }
        	  }catch(NumberFormatException  nfe){
        		  if(s_log.isEnabledFor(Priority.WARN))
        		    s_log.warn("Parameter: clvl is malformed.");//$NON-NLS-1$
        	  }
        	  // Both levels equal to 0 fail; absent levels are null and pass this test.
        	  if(new Float(0.0f).equals(warn) && new Float(0.0f).equals(crit))
        	  {
        	 	  _addValidationFailure
        	 	    ("wlvl", msgs.getString("ATTRNAME_WARNINGLEVEL"),//$NON-NLS-1$//$NON-NLS-2$
        	 	      msgs.getString("MESSAGE_INLINE_NOTBOTHNULL"), results); //$NON-NLS-1$
                  _addValidationFailure
                    ("clvl", msgs.getString("ATTRNAME_CRITICALLEVEL"),//$NON-NLS-1$//$NON-NLS-2$
                      msgs.getString("MESSAGE_INLINE_NOTBOTHNULL"), results); //$NON-NLS-1$
                  valid = false;
        	  }
        	  // Occurrences, when given, must parse in the locale and be at least 1.
        	  Object  occs = results.selectValue(null, "olvl");//$NON-NLS-1$
        	  if(occs != null && !"".equals(occs))//$NON-NLS-1$
        	  {
        	    try{
        	      Integer  occsInt = _decodeIntegerParam(results,"olvl",locale);//$NON-NLS-1$
        	      if(occsInt.intValue() < 1)
        	      {
        	    	  _addValidationFailure
        	    	    ("olvl", msgs.getString("ATTRNAME_OCCURRENCES"),//$NON-NLS-1$//$NON-NLS-2$
        	    	      msgs.getString("MESSAGE_INLINE_POSITIVECNT"), results); //$NON-NLS-1$
        	          valid = false;
        	      }
        	    }catch(ParseException px){
        	    	_addValidationFailure
	    	      ("olvl", msgs.getString("ATTRNAME_OCCURRENCES"),//$NON-NLS-1$//$NON-NLS-2$
	    	          MessageFormat.format(msgs.getString("MESSAGE_INLINE_NOTANUMBER"),occs), //$NON-NLS-1$
	    	          results); 
	          valid = false;        	    }
        	  }
          }else if("PCTMAX".equals(method))//$NON-NLS-1$
          {
        	  String  warn = (String)results.selectValue(null,"wpct");//$NON-NLS-1$
        	  String crit = (String)results.selectValue(null,"cpct");//$NON-NLS-1$
        	  // At least one percentage is required; each one given must parse and be at least 0.
        	  if((warn == null || warn.length() == 0) &&
        		 (crit == null || crit.length() == 0))
        	  {
         	 	  _addValidationFailure
    	 	        ("wpct", msgs.getString("ATTRNAME_WARNINGLEVEL"),//$NON-NLS-1$//$NON-NLS-2$
    	               msgs.getString("MESSAGE_INLINE_NOTBOTHNULL"), results); //$NON-NLS-1$
                  _addValidationFailure
                    ("cpct", msgs.getString("ATTRNAME_CRITICALLEVEL"),//$NON-NLS-1$//$NON-NLS-2$
                       msgs.getString("MESSAGE_INLINE_NOTBOTHNULL"), results); //$NON-NLS-1$
                  valid = false;
        	  }
        	  
        	  if(warn != null && warn.length() > 0)
        	  {
        		  try{
        	        Float  pct = _decodeFloatParam(results,"wpct",locale);//$NON-NLS-1$
        	        if(pct < 0)
        	        {
        	        	_addValidationFailure
                          ("wpct", msgs.getString("ATTRNAME_WARNINGLEVEL"),//$NON-NLS-1$//$NON-NLS-2$
                             msgs.getString("MESSAGE_INLINE_NONEGATIVEPCT"), results); //$NON-NLS-1$
                        valid = false;
        	        }
        		  }catch(ParseException px){
        		  	  _addValidationFailure
  	 	                ("wpct", msgs.getString("ATTRNAME_WARNINGLEVEL"),//$NON-NLS-1$//$NON-NLS-2$
  	                    MessageFormat.format(msgs.getString("MESSAGE_INLINE_NOTANUMBER"),warn), //$NON-NLS-1$
  	                      results); 
                      valid = false;        	    }
        	  }
        	  
        	  if(crit != null && crit.length() > 0)
        	  {
        		  try{
        	        Float  pct = _decodeFloatParam(results,"cpct",locale);//$NON-NLS-1$
        	        if(pct < 0)
        	        {
        	        	_addValidationFailure
                          ("cpct", msgs.getString("ATTRNAME_CRITICALLEVEL"),//$NON-NLS-1$//$NON-NLS-2$
                              msgs.getString("MESSAGE_INLINE_NONEGATIVEPCT"), results); //$NON-NLS-1$
                        valid = false;
        	        }
        		  }catch(ParseException px){
        			  	  _addValidationFailure
  	 	                ("cpct", msgs.getString("ATTRNAME_CRITICALLEVEL"),//$NON-NLS-1$//$NON-NLS-2$
  	                    MessageFormat.format(msgs.getString("MESSAGE_INLINE_NOTANUMBER"),crit), //$NON-NLS-1$
  	                      results); 
                      valid = false;        	    }
        	  }
        	  Object  occs = results.selectValue(null, "opct");//$NON-NLS-1$
        	  if(occs != null && !"".equals(occs))//$NON-NLS-1$
        	  {
        	    try{
        	      Integer  occsInt = _decodeIntegerParam(results,"opct",locale);//$NON-NLS-1$
        	      if(occsInt.intValue() < 1)
        	      {
        	    	  _addValidationFailure
        	 	        ("opct", msgs.getString("ATTRNAME_OCCURRENCES"),//$NON-NLS-1$//$NON-NLS-2$
        	 	         msgs.getString("MESSAGE_INLINE_POSITIVECNT"), results); //$NON-NLS-1$
        	          valid = false;
        	      }
        	    }catch(ParseException px){
        	    	_addValidationFailure
	    	      ("opct", msgs.getString("ATTRNAME_OCCURRENCES"),//$NON-NLS-1$//$NON-NLS-2$
	    	         MessageFormat.format(msgs.getString("MESSAGE_INLINE_NOTANUMBER"),occs), //$NON-NLS-1$
	    	         results); 
	          valid = false;        	    }
        	  }
        	  
        	  
          }else if (!"NULL".equals(method) && s_log.isEnabledFor(Priority.WARN))//$NON-NLS-1$
          {
        	  s_log.warn(new StringBuffer().append("Thresholding method: ").append(method).append(" is not valid.").toString());//$NON-NLS-1$//$NON-NLS-2$
          }
			
	      }catch (IllegalArgumentException  iax) {
	      }
    	      
          if(valid){
            // no error
            error = null;
          }else{
            // communicate failure and remain
          	_setValidationFailure(msgs.getString("MESSAGE_INVALID_THRESHOLDS"), results);//$NON-NLS-1$
      	    results.put("exists", Boolean.TRUE);//$NON-NLS-1$
          }
    	      
    	              

      return error;
    }
    
    /**
     **  Handles the setThresholds and clearThresholds events.
     **  The core value of all arguments must be valid.
     **
     ** @param  req        the request
     ** @param  results    the message data
     ** @return  the page forward to the baseline thresholds page
     **/
    private
    PageForward
    _onChangeThresholds (HttpServletRequest  req, MessageData  results, String  method)
      throws IOException,
             ServletException
    {
      // Applies one threshold method to every GUID in mtrx with a single setThresholdParameters
      // call, then reloads the thresholds page for the same baseline.
      PageForward  pageForward = null;
    
      Locale  locale = req.getLocale();
      
      String  baselineName = (String)results.selectValue(null, "bsln");//$NON-NLS-1$
      
      String  targetName = (String)results.selectValue(null, "tgnm");//$NON-NLS-1$
      String  targetType = (String)results.selectValue(null, "tgtp");//$NON-NLS-1$
      
      ArrayList  thresholdList = _decomposeDataSourceList((String)results.selectValue(null,"mtrx"));//$NON-NLS-1$
    
      Float  warningParam = null;
      Float  criticalParam = null;
      
      Integer  occurrences = null;
      // Replaced by idta below in every case, even when idta is absent.
      String  noDataAction = "UNSET";//$NON-NLS-1$
      
      if ("SIGLVL".equals(method)) {//$NON-NLS-1$
      	try {
          warningParam = _decodeFloatParam(results, "wlvl");//$NON-NLS-1$
          // For SIGLVL a level of 0 means no level and becomes null.
          if (warningParam != null && warningParam.floatValue() == 0.0f)
          {
            warningParam = null;
          }
        }catch (Throwable  t) {
          if (s_log.isEnabledFor(Priority.ERROR)) {
          	s_log.error(t.getMessage(), t);
  }
        }
        try {
          criticalParam = _decodeFloatParam(results, "clvl");//$NON-NLS-1$
          if (criticalParam != null && criticalParam.floatValue() == 0.0f)//clean 0.0
          {
            criticalParam = null;
        }
      }catch (Throwable  t) {
        if (s_log.isEnabledFor(Priority.ERROR)) {
        	s_log.error(t.getMessage(), t);
          }
        }
        try {
          occurrences = _decodeIntegerParam(results, "olvl", locale);//$NON-NLS-1$
        }catch (Throwable  t) {
          if (s_log.isEnabledFor(Priority.ERROR)) {
        	s_log.error(t.getMessage(), t);
          }
        }finally{
          // Occurrences default to 2 when absent, unparsable or 0. Example: an empty olvl makes
          // _decodeIntegerParam throw ParseException, which is logged, and the finally block sets
          // 2.
          if(occurrences == null || occurrences.intValue()==0)//clean 0; set the default value
          {
        	occurrences = new Integer(2);
          }
        }
      }
      else if ("PCTMAX".equals(method)) {//$NON-NLS-1$
        // Percentages are kept as parsed, including 0.
        try {
          warningParam = _decodeFloatParam(results, "wpct", locale);//$NON-NLS-1$
        }catch (Throwable  t) {
          if (s_log.isEnabledFor(Priority.ERROR)) {
          	s_log.error(t.getMessage(), t);
          }
        }
        try {
          criticalParam = _decodeFloatParam(results, "cpct", locale);//$NON-NLS-1$
        }catch (Throwable  t) {
          if (s_log.isEnabledFor(Priority.ERROR)) {
        	s_log.error(t.getMessage(), t);
          }
        }
        
        try {
          occurrences = _decodeIntegerParam(results, "opct", locale);//$NON-NLS-1$
        }catch (Throwable  t) {
          if (s_log.isEnabledFor(Priority.ERROR)) {
        	s_log.error(t.getMessage(), t);
          }
        }
        finally{
          if(occurrences == null || occurrences.intValue()==0)//clean 0; set the default value
          {
        	occurrences = new Integer(2);
          }
        }
      }
      
      noDataAction = (String)results.selectValue(null, "idta");//$NON-NLS-1$
      
      String  msg;
      
      int  _DATASRC_C = thresholdList.size();
      // With no GUIDs no engine call is made and no message is set, but the redirect still
      // happens.
      if (_DATASRC_C > 0) {
        BaselineEngine engn = controller.getBaselineEngine(req);
        Baseline  bsln = engn.getBaseline(
                                                                 baselineName,
                                                             targetName,
                                                             targetType);
        try {
          
          ArrayList  toUpdate = new ArrayList(_DATASRC_C);
          for(int dataSrcI = 0; dataSrcI < _DATASRC_C; dataSrcI++)
        	{
        		Object  dataSourceGuidObj = thresholdList.get(dataSrcI);
          if (dataSourceGuidObj instanceof String) {
            DataSource  dataSource =
              bsln.newDataSource((String)dataSourceGuidObj);
            
            // Each selected GUID gets a new data source carrying the same method, levels,
            // occurrences and no-data action.
            dataSource.setThresholdMethod(method);
            dataSource.setWarningParameter(warningParam);
            dataSource.setCriticalParameter(criticalParam);
            dataSource.setOccurrences(occurrences);
            dataSource.setNoDataAction(noDataAction);
            
            toUpdate.add(dataSource);
          }
        }
          bsln.setThresholdParameters((DataSource[])toUpdate.toArray(new DataSource[0]));
          msg = MessageFormat.format(ResourceBundle.getBundle
      		                       ((baselineMsgClass == null ?
      		                           (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
      		                          baselineMsgClass).getName(),
                                      req.getLocale())
      		                         .getString("MESSAGE_CONF_SETTHRESHOLDS"),//$NON-NLS-1$
                                        BaselineView.getName(bsln, locale));
          BaselineController._setOperationSuccess(req, msg);
      }catch (Exception x) {
          msg = MessageFormat.format(ResourceBundle.getBundle
      		                       ((baselineMsgClass == null ?
      		                           (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
      		                          baselineMsgClass).getName(),
                                      req.getLocale())
      		                         .getString("MESSAGE_ERROR_SETTHRESHOLDS"),//$NON-NLS-1$
                BaselineView.getName(bsln, locale));
          BaselineController._setOperationFailure(req, msg, x);
      }
    }
    
      String  url = new StringBuffer().append(req.getContextPath()).append("/console/").append("baselines/baselineThresholds").toString();//$NON-NLS-1$//$NON-NLS-2$
    
        Map  props = _unmarshalParams(results, new String[] { "tgnm", "tgtp", "bsln" });//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    
      props.put("event", EVENT_DOLOAD);//$NON-NLS-1$
        pageForward =
          new PageForward
                (URLUtil.getURL(url, props),
                   true);
    
      return pageForward;
    }
    
    private
    PageForward
    _onActivate (HttpServletRequest  req, MessageData  results, boolean  active)
      throws IOException,
             ServletException
    {
      // Activates (active true) or deactivates a baseline of type S, R or X. With conf y it acts;
      // otherwise it checks whether anything needs doing and then forwards to the confirmation
      // page.
      PageForward  pageForward = null;
    
      String  targetName = (String)results.selectValue(null, "tgnm");//$NON-NLS-1$
      String  targetType = (String)results.selectValue(null, "tgtp");//$NON-NLS-1$
      String  baselineType = (String)results.selectValue(null, "bltp");//$NON-NLS-1$
      String  intervalDaysStr = (String)results.selectValue(null, "ivdy");//$NON-NLS-1$
      String  baselineName;
    
      if ("R".equals(baselineType))//$NON-NLS-1$
      {
      	// A rolling baseline is always addressed by this fixed name, whatever bsln holds.
      	baselineName = "Trailing N Days";//$NON-NLS-1$
      }else{
      	baselineName = (String)results.selectValue(null, "bsln");//$NON-NLS-1$
      }

      String  subintervalKey = (String)results.selectValue(null, "sivk");//$NON-NLS-1$
      
      Locale  locale = req.getLocale();
      
      ResourceBundle  msgs = ResourceBundle.getBundle
                               ((baselineMsgClass == null ?
                                  (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                 baselineMsgClass).getName(),
                                locale);
      
      Map  props = _unmarshalParams(results, new String[] { "tgnm", "tgtp" });//$NON-NLS-1$//$NON-NLS-2$
    
      String  url = new StringBuffer().append(req.getContextPath()).append("/console/").append("baselines/systemStatus").toString();//$NON-NLS-1$//$NON-NLS-2$
    
      if("y".equals(results.selectValue(null, "conf")))//$NON-NLS-1$//$NON-NLS-2$
      {
        BaselineEngine engn = controller.getBaselineEngine(req, true);
      	Baseline  bsln;
    	 
      	// Activating a rolling baseline first creates it from sivk and ivdy, with ivdy parsed by
      	// Integer.parseInt outside the try. If creation fails, a failure message and a redirect
      	// are set and bsln becomes null, skipping the steps below.
      	if(("R".equals(baselineType)) && active)//$NON-NLS-1$
          {
            int intervalDays = Integer.parseInt(intervalDaysStr);
      		
            try{
          	bsln = engn.newBaseline(baselineName, targetName, targetType);
          	bsln.create(subintervalKey,intervalDays);
      	  }catch (Exception x){
      	    bsln = null;
      		String  msg = MessageFormat.format
      		                (ResourceBundle.getBundle
      		                   ((baselineMsgClass == null ?
                                   (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                    baselineMsgClass).getName(),
                                    req.getLocale())
      		                 .getString
      		                   (active ?
      		                      "MESSAGE_ERROR_ACTIVATE" ://$NON-NLS-1$
      		                      "MESSAGE_ERROR_DEACTIVATE"),//$NON-NLS-1$
      		                 baselineName);
              BaselineController._setOperationFailure(req, msg, x);
              props.put("event", EVENT_DOLOAD);//$NON-NLS-1$
                pageForward =
                  new PageForward
                        (URLUtil.getURL(url, props),
                         true);
      	  }
      	}else{
      	  bsln = engn.getBaseline(baselineName,
      	                          targetName,
                                  targetType);
      	}
 
        if (bsln != null)
        {
          // Activating a rolling baseline runs on a progress page with the step
          // doActivateRollingBaseline; every other case calls setActive here and redirects to
          // system status.
          if(active && !bsln.isStatic())
          {
          BaselineOperationThread opThread = new BaselineOperationThread(req, bsln);
          
          ProcessBean  pb = new ProcessBean();
          pb.setProcessingObject(opThread);
          pb.addStep("doActivateRollingBaseline", msgs.getString("STATUS_ACTIVATINGBASELINE"));//$NON-NLS-1$//$NON-NLS-2$
          pb.setPageHeader(msgs.getString("TITLE_ACTIVATINGBASELINE"));//$NON-NLS-1$
          pb.setPrimaryMessage(msgs.getString("MESSAGE_ACTIVATINGBASELINE"));//$NON-NLS-1$
          pb.setSecondaryMessage(msgs.getString("MESSAGE_JUSTIFY_ACTIVATINGBASELINE"));//$NON-NLS-1$
          pb.setReturnURL(URLUtil.getURL(url, props));
          pb.setSuccessEventName(EVENT_DOLOAD);
          pb.setErrorEventName(EVENT_DOLOAD);
          pb.setCancelEventName(EVENT_DOLOAD);
          pb.setSelectedGlobalTabOrButton("targets");//$NON-NLS-1$
          pb.setSelectedGlobalHeader("allTargets");//$NON-NLS-1$
          pb.setHelpTopic("oemdba_consens_metric_baselines_page"); //$NON-NLS-1$
          pb.storeData(req);
          pageForward = ProgressPageUtils.getPageForwardForProgressPage(req, pb);

          }else{
            try
            {
              bsln.setActive(active);
              
              String msg =
                MessageFormat.format
                  (ResourceBundle.getBundle
                                    ((baselineMsgClass == null ?
                                       (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                      baselineMsgClass).getName(),
                                     req.getLocale())
                    .getString(active ?
                                 "MESSAGE_CONF_ACTIVATE" ://$NON-NLS-1$
                                 "MESSAGE_CONF_DEACTIVATE"), //$NON-NLS-1$
                   BaselineView.getName(bsln, locale));
              BaselineController._setOperationSuccess(req, msg);
            }catch (Exception x) {
          String msg =
                        MessageFormat.format
                          (ResourceBundle.getBundle
                                    ((baselineMsgClass == null ?
                                       (baselineMsgClass = loadClass("oracle.sysman.db.bsln.BaselineMsg")) :
                                      baselineMsgClass).getName(),
                                     req.getLocale())
                    .getString(active ?
                                         "MESSAGE_ERROR_ACTIVATE" ://$NON-NLS-1$
                                         "MESSAGE_ERROR_DEACTIVATE"), //$NON-NLS-1$
                           BaselineView.getName(bsln, locale));
              BaselineController._setOperationFailure(req, msg, x);
            }
            props.put("event", EVENT_DOLOAD);//$NON-NLS-1$
              pageForward =
                new PageForward
                      (URLUtil.getURL(url, props),
                      true);
          }
        }
      }else{
      	// depends on type
        
      	Baseline  activeBsln = null;
    	// Without confirmation, the active baseline is looked up; a failed lookup counts as none.
    	try {
      	  activeBsln = controller.getBaselineEngine(req, true).getActiveBaseline(targetName, targetType);
      	}catch (Exception  x) {
          activeBsln = null;
      	}
      	// Deactivation with type X targets whatever is active: with nothing active, an info
      	// message and a redirect result; otherwise event and bsln in the result data are rewritten
      	// to deactivate that baseline before the confirmation forward below.
      	if(!active && "X".equals(baselineType))//$NON-NLS-1$//$NON-NLS-2$
      	{
      	  if(activeBsln == null)
      	  {
      	      _setInformationResult(msgs.getString("MESSAGE_INFO_NOACTIVEBASELINE"), results);//$NON-NLS-1$
          props.put("event", EVENT_DOLOAD);//$NON-NLS-1$
            pageForward =
              new PageForward
                    (URLUtil.getURL(url, props),
                    true);
      	  }else{//operate activeBsln
          	results.put("event", DEACTIVATE);//$NON-NLS-1$
            results.put("bsln", activeBsln.getName());//$NON-NLS-1$
      	  }
      	}else if(active && activeBsln != null)
      	{
      	  // Activation counts as already done when a static request names the active static
      	  // baseline, or a rolling request matches the active one's subdivision and days; an ivdy
      	  // that is not an integer counts as 0. Example: an active rolling baseline of 7 days by
      	  // K1 and a request R with K1 and 7 give the info message and a redirect.
      	  boolean  alreadyActive = false;
          if ("S".equals(baselineType) &&//$NON-NLS-1$
              activeBsln.isStatic() && activeBsln.getName().equals(baselineName))
      	  {
            alreadyActive = true;
          }else if ("R".equals(baselineType) &&//$NON-NLS-1$
      		    activeBsln.getSubdividedBy().equals(subintervalKey))
          {
            int intervalDays;
            try {
              intervalDays = Integer.parseInt(intervalDaysStr);
            }catch (NumberFormatException  nfx) {
              intervalDays = 0;
            }
            if (intervalDays == activeBsln.getIntervalDays())
            {
              alreadyActive = true;
      	  }
      	}
          if (alreadyActive)
          {
      	    _setInformationResult
      	     (MessageFormat.format(msgs.getString("MESSAGE_CONF_ACTIVATE"),//$NON-NLS-1$
      	                           BaselineView.getName(activeBsln, locale)),
      	      results);
      	    props.put("event", EVENT_DOLOAD);//$NON-NLS-1$
      	      pageForward =
      	        new PageForward
      	              (URLUtil.getURL(url, props),
      	              true);
      	  }
        }
        // gather confirm information
        if (pageForward == null)
        {
        	// The confirmation carries only what the type needs: the name for static, the
        	// subinterval and days for rolling, and the active baseline's name for "X".
        	String[]  forwardParams;
        	if("S".equals(baselineType))//$NON-NLS-1$
        	{
        	forwardParams =
            		     new String[] {"tgnm", "tgtp", "bltp", "bsln", "event" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        	}else if("R".equals(baselineType))//$NON-NLS-1$
        	{
        	forwardParams =
        		     new String[] { "tgnm", "tgtp", "bltp", "sivk", "ivdy", "event" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$
        	}else{
              // disassociate
              forwardParams =
                new String[] { "tgnm", "tgtp", "bltp", "bsln", "event" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
              
      	}
          pageForward =
      		  _getConfirmPageForward
                    (req, forwardParams, results);
      	}
      }
      return pageForward;
    }
    
    /**
     **  Forwards to the confirmation page, carrying the given parameters,
     **  to get explicit permission for the operation.
     **/
    PageForward
    _getConfirmPageForward (HttpServletRequest  req, String[]  params, MessageData  results)
    {
      // The caller includes event in params, and the controller's handleEvent loads the
      // confirmation page whatever event it carries.
      Map  props = _unmarshalParams(results, params);
    
      String  url = new StringBuffer().append(req.getContextPath()).append("/console/").append("baselines/baselineConfirm").toString();//$NON-NLS-1$//$NON-NLS-2$
      return new PageForward(URLUtil.getURL(url, props), true);
    }
  }
  
  
  
}
