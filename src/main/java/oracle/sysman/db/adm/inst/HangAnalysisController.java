package oracle.sysman.db.adm.inst;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.sysman.db.adm.BaseController;
import oracle.sysman.db.adm.DBMonitoringLinkFactory;
import oracle.sysman.db.adm.RootController;
import oracle.sysman.db.uix.DBUtil;
import oracle.sysman.emSDK.emd.comm.CommException;
import oracle.sysman.emSDK.emd.comm.MetricGetException;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.cache.CacheManager;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.emo.adm.ErrorBean;
import oracle.sysman.emo.perf.bean.sesn.HangAnalyze;
import oracle.sysman.emo.perf.bean.sesn.HangAnalyzeTargetHelper;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorWarningException;
import oracle.sysman.emo.perf.metric.rt.HangDrilldownContext;

import org.apache.log4j.Category;

public class HangAnalysisController extends BaseController 
{
  public static final String HANGANALYZEBEAN_NAME = "hangAnalyzeBean";
  public static final String ZOOM_EVENT = "zoom";
  public static final String DRILLDOWN_EVENT = "drilldown";

  // Names of the request attributes and parameters used by this page.
  public static final String DESTURI_ATTR = "destURI";
  public static final String DBMSGBUNDLE_ATTR = "DBMsgBundle";
  public static final String REFRESHCHOICE_ATTR = "refreshChoice";
  public static final String MANUALSELECTED_ATTR = "manualSelected";
  public static final String REFRESHCHOICEVALUE_ATTR = "refreshChoiceValue";
  public static final String REFRESHCHOICESELECTED_ATTR = "refreshChoiceSelected";
  public static final String REFRESHDEST_ATTR = "refreshDest";
  public static final String ZOOMFACTOR_ATTR = "zoomFactor";
  public static final String SID_ATTR = "sid";
  public static final String DRILLDOWNROWS_ATTR = "hangDrilldownRows";

  // Refresh options
  public static final String REAL_TIME_15 = "RT_15";
  public static final String REAL_TIME_60 = "RT_60";
  public static final String REAL_TIME_MANUAL = "RT_MAN";

  private static final String _ERRORBEAN_NAME = "errorBean";
  
  //
  // Amount of time after which we should do a refresh.
  // 
  // 30secs
  private static final long _REF_THRESH = 30000L;

  
  private static Category s_log = Category.getInstance("em.db.perf.hangs");  
  
  
  /* 
   * Method returning the default page
   */
  //HangAnalysis JSP 
  public String getDefaultPage(PageInfo pageInfo) 
  {
    return("/database/instance/session/hangAnalysis");
  }

  static Class hangAnalyzeClass;
  static Class dbMsgClass;
  
  public Class getBeanClass(PageInfo pageInfo)
  { 
    return (hangAnalyzeClass==null)?hangAnalyzeClass=classForName("oracle.sysman.emo.perf.bean.sesn.HangAnalyze"):hangAnalyzeClass;
  }

  /*
   * Function returning the default bean name
   * This name is used as a bean id
   */
  public String getDefaultBeanName(PageInfo pageInfo) 
  {
    return(HANGANALYZEBEAN_NAME);
  }

  //JSP HangAnalyze feature. Add header to the page
  protected String getPageHeader(PageInfo pageInfo) 
  {
    // getBean is not a plain lookup. Building the header also caches the bean, resets its analysis
    // area and sets credentials.
    return(((HangAnalyze)getBean(pageInfo)).getHeader());
  }

  /**
   * Gives back the target name and type as part of the param list that can be
   * appended to a URL.
   */
  private String getTargetInfoForLink(PageInfo pageInfo)
  {
    HangAnalyze bn = (HangAnalyze)getBean(pageInfo);
    StringBuffer buf = new StringBuffer();
    // The result starts with '&' because it is appended after "event=doLoad" in an existing query
    // string.
    buf.append("&");
    buf.append("target");
    buf.append('=');
    buf.append(encodeUrlParam(bn.getTargetName()));
    buf.append('&');
    buf.append("type");
    buf.append('=');
    buf.append(encodeUrlParam(bn.getTargetType()));

    return(buf.toString());
  }

  /**
   * Encodes a value for use as a URL query parameter.
   */
  private static String encodeUrlParam(String value)
  {
    // A null value is returned as null, and StringBuffer.append then writes the text "null" into
    // the URL.
    if (value == null)
      return null;
    try
    {
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform must support UTF-8, so this branch is not expected to run.
      throw new IllegalStateException(e.getMessage());
    }
  }

  /**
   * Given the PageInfo object this class constructs the breadcrumbs
   * 
   * @param pageInfo
   *          PageInfo object with all info about he request
   * @return Array of Links
   */
  public Link[] getNavigatorPath(PageInfo pageInfo) 
  {
    pageInfo.getServletRequest();


    //On the host login page use the host login breadcrumbs
    if (pageInfo.getFileName().indexOf("/database/instance/hostLogin") != -1)
         return(getHostLoginBreadcrumbs(pageInfo));

    Vector links = new Vector();

    // The target links come first, and the page header is added as the last, plain text crumb.
    DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, 2);

    // Plain text sub page link.
    DBMonitoringLinkFactory.addPlainTextLink(pageInfo, links, getPageHeader(pageInfo));

    Link[] path = new Link[links.size()];
    links.copyInto(path);
 
    return (path);
  }
 

  /**
   * Override to set request attributes specific to the hang analysis page
   * 
   * @param pageInfo
   *          PageInfo object to get access to this class
   */
  protected void setRequestAttributes(PageInfo pageInfo) 
  {
    super.setRequestAttributes(pageInfo);

    HttpServletRequest req = pageInfo.getServletRequest();
    // Creates the session if needed, because the bean cache and the cached beans are kept per
    // session.
    req.getSession(true);

    req.setAttribute(DESTURI_ATTR, req.getRequestURI() );

    // The class is looked up once and kept in a static field. The same lookup is repeated in the
    // error handlers.
    Class c = (dbMsgClass==null)?dbMsgClass=classForName("oracle.sysman.db.rsc.inst.DBMsg"):dbMsgClass;
    ResourceBundle rb = NLSUtil.getBundle(c.getName(), req);
    req.setAttribute(DBMSGBUNDLE_ATTR,  new BundleDataObject(rb));

    String refreshChoice = req.getParameter(REFRESHCHOICE_ATTR);

    //Site where the refresh select goes
    StringBuffer refreshDestBuf =
      new StringBuffer(req.getContextPath()).append("/console/database/instance/hangAnalysis?").append(
        "event=doLoad").append(getTargetInfoForLink(pageInfo));

    // The default is manual refresh when accessibility is on and 15 seconds otherwise. Only an
    // explicit choice is carried into refreshDest.
    if( refreshChoice == null )
    {
      refreshChoice = isAccessibilityOn(pageInfo) ? REAL_TIME_MANUAL : REAL_TIME_15;
    }
    else
    {
      refreshDestBuf.append('&').append(REFRESHCHOICE_ATTR).append('=').append(encodeUrlParam(refreshChoice));
    }

    req.setAttribute(REFRESHDEST_ATTR, refreshDestBuf.toString());

    // "-1" covers RT_MAN and any unrecognized choice. Only RT_15 and RT_60 give a period in
    // seconds.
    String refreshChoiceValue = "-1";
    if( REAL_TIME_15.equals(refreshChoice) )
    {
      refreshChoiceValue = "15";
    }
    else if( REAL_TIME_60.equals(refreshChoice) )
    {
      refreshChoiceValue = "60";
    }

    // Stored as the string "true" or "false" rather than as a Boolean.
    req.setAttribute(MANUALSELECTED_ATTR, (new Boolean(REAL_TIME_MANUAL.equals(refreshChoice))).toString());

    // set the value that is needed by the client javascript
    req.setAttribute(REFRESHCHOICEVALUE_ATTR, refreshChoiceValue);
    req.setAttribute(REFRESHCHOICESELECTED_ATTR, refreshChoice);
    
    //Help Topic
    Help.setHelpTopic(req, "oemdba_consens_hang_analysis_page");

    // Monitoring Links
    setupMonitoringLinks(pageInfo, (DBMonitoringObject)getBean(pageInfo), null);
  }

  /**
   * Searches the cache for the HangAnalyze bean.  If not found, we construct it and set
   * its versioned context from the requested target.
   *
   * @param pageInfo PageInfo
   * @return The HangAnalyze bean stored in the session.
   */
  protected Object getBean(PageInfo pageInfo)
  {
    //is there a previously existing object related bean with given id?
    HttpServletRequest req = pageInfo.getServletRequest();
    String targName = req.getParameter("target");
    String targType = req.getParameter("type");

    // The key has the form "hangAnalyzeBean@<target>&<type>", so each target keeps its own bean in
    // the session. A missing parameter becomes the text "null", so requests without target and
    // type all share the key "hangAnalyzeBean@null&null".
    StringBuffer key = new StringBuffer(HANGANALYZEBEAN_NAME).append('@').append(targName).append('&').append(targType);
    String keyVal = key.toString();
    ServletContext ctxt = pageInfo.getServletContext();

    HangAnalyze haBean = (HangAnalyze)getHangAnalyzeCachedObject(pageInfo.getServletContext(), 
      pageInfo.getServletRequest(), keyVal);

    String newAreaSelected = req.getParameter("analysisArea");

    // no saved bean in the cache - create a new one
    if( haBean == null )
    {
      haBean = (HangAnalyze)super.getBean(pageInfo);
      // Set the target information in the bean
      haBean.setVersionedContext(HangAnalyzeTargetHelper.getTargetHelper(targName, targType).
        getVersionedContext(ctxt, req));      

      // cache this object
      setHangAnalyzeCachedObject(pageInfo, keyVal, haBean);
    } 
    // This runs on every request, for a cached bean as well as a new one. A request without
    // "analysisArea" therefore sets the area to null.
    haBean.setAnalysisArea(newAreaSelected);
    
    // cache the bean with the static key
    setHangAnalyzeCachedObject(pageInfo, HANGANALYZEBEAN_NAME, haBean);

    // Credentials are set again on each call, so a cached bean picks up those of the current
    // request.
    setCredentials(pageInfo, haBean);
 
    return haBean;
  }
  
  
  /**
   * Check if we need to refresh the data.
   * 
   * @param haBean The DBMonitoringObject
   * @return true if we need to 'refresh' the bean, false if not.
   */
  private boolean needRefresh(DBMonitoringObject haBean)
  {
    // A bean that has never been loaded always counts as stale.
    if( ((HangAnalyze)haBean).getLastRefresh() == null) return true;
    
    // Elapsed milliseconds since the last load. For example, a load 31,000 ms ago exceeds the
    // 30,000 ms threshold and triggers a reload. At exactly 30,000 ms there is no reload.
    long interval = (new Date().getTime() - ((HangAnalyze)haBean).getLastRefresh().getTime() ); 
    
    // True if the interval exceeds the threshold;
    return interval > _REF_THRESH;
  }

  /**
   * Initializes the HangAnalyze bean
   *
   * @param pageInfo PageInfo
   * @return JSP.
   */
  protected String onDoLoad(PageInfo pageInfo)
  {
    HttpServletRequest req = pageInfo.getServletRequest();

    try
    {
      DBMonitoringObject haBeanObj = (DBMonitoringObject)getBean(pageInfo);
      
      // The agent is queried only when the cached data is older than the threshold. Loads within
      // 30 seconds reuse the bean's current data.
      if (needRefresh(haBeanObj))
        haBeanObj.initialize(getEMConnection(pageInfo));
    }
    catch( MetricGetException mgx )
    {
      Class c = (dbMsgClass==null)?dbMsgClass=classForName("oracle.sysman.db.rsc.inst.DBMsg"):dbMsgClass;
      ResourceBundle msgs = NLSUtil.getBundle(c.getName(), req);

      String fDetail;
      fDetail = MessageFormat.format(msgs.getString("METRICGET_AGENT_ERR"), 
        msgs.getString("HANG_ANALYZE_HEADER"), mgx.getMessage());

      ErrorBean err = new ErrorBean(fDetail, null);
      err.setMessageType("error");

      // Replace any error bean already on the request
      req.removeAttribute(_ERRORBEAN_NAME);
      setErrorBean(req, err);

    }
    catch( CommException cx )
    {
      Class c = (dbMsgClass==null)?dbMsgClass=classForName("oracle.sysman.db.rsc.inst.DBMsg"):dbMsgClass;
      ErrorBean err =
        new ErrorBean(NLSUtil.getBundle(c.getName(), req).getString("COMM_AGENT_ERR"), null);
      err.setMessageType("error");

      // Replace any error bean already on the request
      req.removeAttribute(_ERRORBEAN_NAME);
      setErrorBean(req, err);
    }
    catch( MetricCollectorWarningException mcwx )
    {
      ErrorBean err = new ErrorBean(mcwx.getMessage(), null);
      err.setMessageType("warning");

      // Replace any error bean already on the request
      req.removeAttribute(_ERRORBEAN_NAME);
      setErrorBean(req, err);
    }
    catch( Exception x ) 
    {
      // Unlike the branches above, this does not remove an existing error bean first.
      setErrorBean(req, new ErrorBean(req.getLocale(), x));
    }

    return (getDefaultPage(pageInfo));
  }

  protected String onEvent(String event, PageInfo pageInfo)
  {
    String page = getDefaultPage(pageInfo);
    HttpServletRequest req = pageInfo.getServletRequest();
    
    HangAnalyze haBean = (HangAnalyze)getBean(pageInfo);
    // If the event is null, the bean is still fetched and cached, but no reload, pan or zoom
    // happens.
    if( event != null && haBean != null )
    {
      
      try
      {
        if (needRefresh(haBean))
          haBean.initialize(getEMConnection(pageInfo));
        
        // Panning happens only after any needed reload has succeeded. If the reload throws, the
        // pan for this request is skipped.
        if( event.startsWith("navPan") )
        {
          page = doPanEvent(pageInfo, event, haBean);
        }
        else if( DRILLDOWN_EVENT.equals(event) )
        {
          page = doDrilldownEvent(pageInfo, haBean);
        }
      }
      catch( MetricGetException mgx )
      {
        Class c = (dbMsgClass==null)?dbMsgClass=classForName("oracle.sysman.db.rsc.inst.DBMsg"):dbMsgClass;
        ResourceBundle msgs = NLSUtil.getBundle(c.getName(), req);

        String fDetail;
        fDetail = MessageFormat.format(msgs.getString("METRICGET_AGENT_ERR"), 
          msgs.getString("HANG_ANALYZE_HEADER"), mgx.getMessage());

        ErrorBean err = new ErrorBean(fDetail, null);
        err.setMessageType("error");

        // Replace any error bean already on the request
        req.removeAttribute(_ERRORBEAN_NAME);
        setErrorBean(req, err);

      }
      catch( CommException cx )
      {
        Class c = (dbMsgClass==null)?dbMsgClass=classForName("oracle.sysman.db.rsc.inst.DBMsg"):dbMsgClass;
        ErrorBean err =
          new ErrorBean(NLSUtil.getBundle(c.getName(), req).getString("COMM_AGENT_ERR"), null);
        err.setMessageType("error");

        // Replace any error bean already on the request
        req.removeAttribute(_ERRORBEAN_NAME);
        setErrorBean(req, err);
      }
      catch( MetricCollectorWarningException mcwx )
      {
        ErrorBean err = new ErrorBean(mcwx.getMessage(), null);
        err.setMessageType("warning");

        // Replace any error bean already on the request
        req.removeAttribute(_ERRORBEAN_NAME);
        setErrorBean(req, err);
      }
      catch( Exception x ) 
      {
        setErrorBean(req, new ErrorBean(req.getLocale(), x));
      }
      finally
      {
        // This runs in the finally block, so a zoom is applied even when the reload failed with
        // any of the caught exceptions. It also replaces the page chosen above.
        if( ZOOM_EVENT.equals( event ) )
        {
          page = doZoomEvent(pageInfo, haBean);
        }
      }

    }

    return (page);
  }
  
  
  public static Object getHangAnalyzeCachedObject(ServletContext context, 
    HttpServletRequest request, String key) 
  {
    // Returns null, with no error, when any argument is missing. getBean then treats this as a
    // cache miss and builds a new bean.
    if (key == null || context == null || request == null)
    {
      return null;
    }
    CacheManager cacheManager = (CacheManager) ServiceUtil
        .getService(context, CacheManager.class.getName());
    // Passing true creates a session if none exists, so a lookup can start a session.
    HttpSession session = request.getSession(true);

    return cacheManager.getCachedObject(session, key);
  }

  /**
   * Sets the object in the user session cache
   */
  private void setHangAnalyzeCachedObject(PageInfo pageInfo, String key, Object object) 
  {
    if (key == null)
    {
      return;
    }
    CacheManager cacheManager = (CacheManager) ServiceUtil.getService(pageInfo
        .getServletContext(), CacheManager.class.getName());
    HttpSession session = pageInfo.getServletRequest().getSession(true);

    // Passing a null object removes the entry instead of storing null.
    if (object == null)
    {
      cacheManager.removeCachedObject(session, key);
    }
    else
    {
      // Entries expire after the shared expiration time, and a later lookup then builds a fresh
      // bean.
      cacheManager.setCachedObject(session, key, object, RootController.CACHE_EXPIRATION_TIME);
    }
  }

  /**
   * Removes the object from the user session cache
   */
  private void removeHangAnalyzeCachedObject(PageInfo pageInfo, String key)
  {
    if (key == null)
    {
      return;
    }

    CacheManager cacheManager =
      (CacheManager)ServiceUtil.getService(pageInfo.getServletContext(), CacheManager.class
        .getName());

    cacheManager.removeCachedObject(pageInfo.getServletRequest().getSession(true), key);
  }

  /**
   * Does a pan event which is simply setting the pan centered on the new point
   * 
   * @param pageInfo
   *          The PageInfo for the current invocation.
   * @param action
   *          The event indicating the new center
   * @param haBean
   *          the HangAnalyze bean used to show the timeline
   */
  protected String doPanEvent(PageInfo pageInfo, String action, HangAnalyze haBean)
  {
    //
    //All the logic for updating the bean is embedded in the 'pan' method
    //
    haBean.pan(action);
    return (getDefaultPage(pageInfo));
  }

  /**
   * Shows the waits of the session clicked in the tree, asked of the metric engine. In
   * standalone mode every instance of the database is reached through the page's own target.
   *
   * @param pageInfo
   *          The PageInfo for the current invocation; parameter sid names the session.
   * @param haBean
   *          the HangAnalyze bean of the analysis shown
   */
  protected String doDrilldownEvent(PageInfo pageInfo, HangAnalyze haBean) throws Exception
  {
    HttpServletRequest req = pageInfo.getServletRequest();
    String targName = haBean.getTargetName();
    HangDrilldownContext context = new HangDrilldownContext(haBean.getAnalysisArea(),
      HangAnalyzeTargetHelper.getTargetHelper(targName, haBean.getTargetType()).getEMDClient(
        pageInfo.getServletContext()), targName, req.getParameter(SID_ATTR));
    MetricResult result =
      DBUtil.getMetricResult(req, targName, "oracle_database_ha", "HANG_DRILLDOWN", context);
    req.setAttribute(DRILLDOWNROWS_ATTR, result.getDataObject());
    return ("/database/instance/session/hangDrilldown");
  }

  /**
   * Does a zoom event which is simply setting the zoom
   * 
   * @param pageInfo
   *          The PageInfo for the current invocation.
   * @param haBean
   *          the HangAnalyze bean used to show the timeline
   */
  protected String doZoomEvent(PageInfo pageInfo, HangAnalyze haBean)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    //
    //Get the zoom factor, if not null update the new bean
    //
    String zoomSize = request.getParameter(ZOOMFACTOR_ATTR);

    //Update the bean only if the new zoom size is not null
    if( zoomSize != null )
    {
      haBean.setZoomFactor(zoomSize);
    }

    return (getDefaultPage(pageInfo));
  }

  // Loads a class by name, reporting a missing class as NoClassDefFoundError
  static Class classForName(String className)
  {
    try
    {
      return (Class.forName(className));
    }
    catch( ClassNotFoundException e )
    {
      // The checked exception becomes an Error, so callers need no catch. A wrong class name fails
      // at first use.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
