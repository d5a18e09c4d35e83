/*
 * Serves the Streams propagation pages of the database console: the propagation list, details,
 * statistics, schedule, last-error, drop confirmation and queue propagation setup pages. A request
 * first passes through onEvent, which maps the event parameter to a page path; the framework then
 * calls setRequestAttributes for that page, which fills request attributes from cached beans. The
 * main bean is cached per login user, and admin objects are cached per user and propagation name.
 * Where no propagation name is in the request, it comes from the row selected in the main list.
 * Failures store the exception text in the session under ERRORINFO and redirect to the main page
 * with errorInfo=conf, where onMainEvent reads it back and shows it as the failure message.
 */
package oracle.sysman.db.adm.dist.streams;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleConnection;
import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.admObj.AdminObjectFactory;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.DBObjectDescriptor;
import oracle.sysman.emo.adm.DBObjectDescriptors;
import oracle.sysman.emo.dist.streams.QueueCommandHandler;
import oracle.sysman.emo.dist.streams.QueueSetupPropBean;
import oracle.sysman.emo.dist.streams.propagate.ObjectsDataSource;
import oracle.sysman.emo.dist.streams.propagate.PropagateAdminObject;
import oracle.sysman.emo.dist.streams.propagate.PropagateDetailsBean;
import oracle.sysman.emo.dist.streams.propagate.PropagateMainBean;
import oracle.sysman.emo.dist.streams.propagate.PropagateScheduleBean;
import oracle.sysman.emo.dist.streams.propagate.PropagateStatsBean;

import org.apache.log4j.Category;

/**
 * Plugs into the StreamsController request cycle by overriding its event dispatch, default page,
 * breadcrumb, bean lookup, cache key, help topic and request attribute hooks.
 */
public class PropagateController extends StreamsController
{

  /**
   * Debug logging only; every call is guarded by isDebugEnabled, so nothing here changes
   * behaviour.
   */
  private static final Category s_log =
                             Category.getInstance("eml.streams.propagate");

  private static final String propName = "STRM_PROPAGATE";
  public static final String PAGE_FORWARD_ATTR = "fwdRqd";

  //Page
  protected static final String PROPAGATE_DETAILS_PAGE =
                                  "/database/dist/streams/propagate/viewDetails";
  protected static final String PROPAGATE_STATS_PAGE =
                                  "/database/dist/streams/propagate/viewStatistics";

  /**
   * Buffered-queue statistics page; a refreshStatistics request whose pageName equals this path
   * reloads the buffered statistics bean.
   */
  protected static String PROPAGATE_STATS_BUFFQ_PAGE =
                                  "/database/dist/streams/propagate/viewStatsBuffQ";

  protected static String PROPAGATE_STATS_PERSQ_PAGE =
                                  "/database/dist/streams/propagate/viewStatsPersQ";

  protected static final String PROPAGATE_MAIN_PAGE =
                                  "/database/dist/streams/propagate/propagateMain";
  
  protected static final String PROPAGATE_MAIN_EVENT =
                                  "propagateMain";

  protected static final String PROPAGATE_ERROR_PAGE =
                                  "/database/dist/streams/propagate/propagateError";

  protected static final String PROPAGATE_ERROR_EVENT =
                                  "propagateError";

  protected static final String PROPAGATE_SCHEDULE_PAGE =
                                  "/database/dist/streams/propagate/propagateSchedule";

  protected static final String PROPAGATE_SCHEDULE_EVENT =
                                  "propagateSchedule";

  protected static final String PROPAGATE_CNF_PAGE =
                                  "/database/dist/streams/propagate/confirmation";

  //Events.
  protected static final String VIEW_DETAILS = "viewDetails";
  protected static final String VIEW_TYPE_EVENT = "viewType";
  protected static final String VIEW_STATS = "viewStatistics";
  protected static final String VIEW_STATS_PERSQ = "viewStatsPersQ";
  protected static final String VIEW_STATS_BUFFQ = "viewStatsBuffQ";
  protected static final String FILTER_DATA = "filterData";
  protected static final String GOTO = "goto";
  protected static final String DEFAULT_BEAN = "defaultBean";
  protected static final String  DROP_PROPAGATE = "dropPropagation";

  /**
   * Setup events come from the queue propagation setup page and are all served by this controller,
   * even though that page lives under the queue path.
   */
  private static final String SETUP_PROPAGATION = "setupPropagation";
  private static final String CANCEL_SETUP_PROPAGATION = "cancelSetupPropagation";
  private static final String OK_SETUP_PROPAGATION = "okSetupPropagation";
  private static final String CREATE_DBLINK = "createDBLink";
  private static final String POS_RULE_SET = "posRuleSet";
  private static final String NEG_RULE_SET = "negRuleSet";
  private static final String PROP_PAGE = "/database/dist/streams/queue/queueProp";
  /**
   * Cache key for the setup form bean; getCachedKey passes it through unchanged, so the same bean
   * is found whichever page of the setup flow is current.
   */
  private static final String SETUP_PROP_BEAN = "queueSetupPropBean";

  /**
   * Auto refresh choices; setupRefreshChoices treats RT_MAN, or no choice at all, as manual
   * refresh and any other value as automatic.
   */
  public static final String REAL_TIME_60 = "RT_60";
  public static final String REAL_TIME_MANUAL = "RT_MAN";

    /**
     * Classes are resolved by name on first use through classForName and kept here, so later
     * bundle and service lookups skip the reflection call.
     */
    static Class propagateMsgClass;
    static Class queueScheduleMsgClass;
    static Class propagateAdminObjectClass;
    static Class streamsMsgClass;
    static Class aqMsgClass;
    static Class dbObjectMsgClass;
    static Class connectionServiceClass;
	/* private method to setup queue propagation set up events
	 */

	private String onSetupPropagation(PageInfo pageInfo)
	{
                return PROP_PAGE;
	}
	

  /**
   * Maps an event to the page path to render next; most events only pick a page, and the
   * page-specific data is loaded later in setRequestAttributes using the same request parameters.
   * Unknown events go to StreamsController.
   */
  protected String onEvent(String event, PageInfo pageInfo)
            throws ServletException, IOException
  {
    if( s_log.isDebugEnabled())
      s_log.debug("PropagateController : onEvent -> IN");
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    String pageName = request.getParameter("pageName");


    if (event.equals(VIEW_DETAILS))
    {
      return PROPAGATE_DETAILS_PAGE;
    }
    else if (event.equals(VIEW_TYPE_EVENT))
    {
      return PROPAGATE_DETAILS_PAGE;
    }
    else if (event.equals(FILTER_DATA))
    {
      // Search options and text are applied to the cached admin object before rendering, so the
      // details page shows the filtered rule data.
      String searchType = request.getParameter("search_options");
      String searchString = request.getParameter("search_string");
      PropagateAdminObject admObj = (PropagateAdminObject) getBean(pageInfo);
      admObj.populateSearchData(searchType, searchString);
      return PROPAGATE_DETAILS_PAGE;
    }
    else if (event.equals(VIEW_STATS))
    {
      return PROPAGATE_STATS_PAGE;
    }
    else if (event.equals(SETUP_PROPAGATION))
    {
      return onSetupPropagation(pageInfo);
    }
    else if (event.equals(CANCEL_SETUP_PROPAGATION))
    {
		// Dropping the cached setup bean means a later setup starts with an empty form instead of
		// the abandoned values.
		removeCachedObject(pageInfo,SETUP_PROP_BEAN);
      return PROPAGATE_MAIN_PAGE;
    }
    else if (event.equals(OK_SETUP_PROPAGATION))
    {
      // Returns either the setup page name again (validation or SQL failure) or the main page.
      return onOkSetupPropagation(pageInfo);
    }
    else if (event.equals(CREATE_DBLINK))
    {
      // Returns null because the next page is set through a page forward to the database link
      // creation page.
      return onCreateDBLink(pageInfo);
    }
            
     else if (event.equals(PROPAGATE_MAIN_EVENT))
    {
      return PROPAGATE_MAIN_PAGE;
    }   
    else if (event.equals(PROPAGATE_ERROR_EVENT))
    {
      return PROPAGATE_ERROR_PAGE;
    }
    else if (event.equals(PROPAGATE_SCHEDULE_EVENT))
    {
      return PROPAGATE_SCHEDULE_PAGE;
    }
    
     else if (event.equals(DROP_PROPAGATE))
     {
	 return PROPAGATE_CNF_PAGE;
     }
     else if (event.equals(VIEW_STATS_BUFFQ))
     {
	 return PROPAGATE_STATS_BUFFQ_PAGE;
     }
     else if (event.equals(VIEW_STATS_PERSQ))
     {
	 return PROPAGATE_STATS_PERSQ_PAGE;
     }
    else
    {
      if( s_log.isDebugEnabled())
        s_log.debug("PropagateController : onEvent -> OUT");
      // Anything not handled here, for example refreshStatistics, is resolved by the parent
      // controller.
      return super.onEvent(event,pageInfo);
    }
  }

  /**
   * Used when no event selects a page; the propagation list is the entry page.
   */
  protected String getDefaultPage()
  {
    return PROPAGATE_MAIN_PAGE;
  }
  
  /**
   * Builds the breadcrumb: the target links, then the Streams link to the propagation list, then
   * one entry for the current sub-page, which is left out on the list page itself.
   */
  public Link[] getNavigatorPath(PageInfo pageInfo)
  {
    if( s_log.isDebugEnabled())
      s_log.debug("PropagateController : getNavigatorPath : IN");

    String pageName = pageInfo.getFileName();
    // The drop confirmation page shows no breadcrumb at all, so null is returned instead of an
    // empty array.
    if (pageName.equals(PROPAGATE_CNF_PAGE))
    {
		 return null;
    }

    if( s_log.isDebugEnabled())
      s_log.debug("PropagateController : getNavigatorPath : pageName : "+pageName);

	Vector links = new Vector();

    DBObjectLinkFactory.addTargetLinks(pageInfo, links, 4);
    
    addStreamLink(pageInfo, links);

    if(!pageName.equals(PROPAGATE_MAIN_PAGE))
    {
    // addPropagateLink may add nothing (for the main event) or redirect on failure, so the path
    // can end at the Streams link.
    addPropagateLink( pageInfo, links );
    }
    

    // Vector is copied into an array because the framework expects Link[].
    Link[] path = new Link[ links.size() ];
    links.copyInto(path);

    if( s_log.isDebugEnabled())
    {
      s_log.debug(
         "PropagateController : getNavigatorPath : OUT "+path);
    }
    return path;
  }
  /**
   * Builds the localized heading for the error, schedule, drop and setup pages from the event
   * parameter and the propagation name, falling back to the row selected in the main list when the
   * request has no name.
   */
  private String getTitle(PageInfo pageInfo)
  {
	  
        HttpServletRequest request=pageInfo.getServletRequest();
        ResourceBundle rb = NLSUtil.getBundle(( propagateMsgClass == null ? ( propagateMsgClass = classForName("oracle.sysman.db.rsc.streams.PropagateMsg") ) :propagateMsgClass).getName(), request);        
        String event =request.getParameter("event");
	String propagateName=request.getParameter("propagateName");
        if(propagateName==null || propagateName.equals(""))	
	{
		try
		{
			// The setup page has no existing propagation, so no selection lookup is made for it.
			if (!event.equals("setupPropagation"))
			{
			  propagateName = getPropagateName(pageInfo);
			}
		}//try
		catch(AdminObjectException ex)
		{
			// A failed lookup only records an error message; the title is still built, with a null
			// or empty name after the prefix.
			Hashtable errors = new Hashtable();
                        setErrorMessage(request,ex.getMessage(),"error",rb.getString("ERROR"),errors);
			
		}//catch
	}
	
	// Stays empty for events not listed below, so callers get an empty heading for other events.
	String title="";
        if(event.equals("propagateError"))
        {
                title=rb.getString("ERROR")+": "+propagateName;
        }
		if(event.equals("propagateSchedule"))
        {
               title=rb.getString("TITLE")+": "+propagateName;
        }
	if (event.equals("dropPropagation"))
	{
		title=rb.getString("DELETE")+": "+propagateName;
	}
        if(event.equals("setupPropagation"))
        {
		 // The setup title comes from the queue schedule bundle, not the propagation bundle.
		 ResourceBundle rb1 = NLSUtil.getBundle(( queueScheduleMsgClass == null ? ( queueScheduleMsgClass = classForName("oracle.sysman.db.rsc.streams.QueueScheduleMsg") ) :queueScheduleMsgClass).getName(), request);
                 title =rb1.getString("SETUP_PROPAGATION");
        }
	return title;
  }
  /**
   * Adds the last breadcrumb entry, whose text depends on the event: the details title, the
   * statistics title, or the getTitle heading for setup, error, schedule and drop pages. On any
   * failure the user is sent back to the list page with the error kept in the session.
   */
  private void addPropagateLink( PageInfo pageInfo,Vector links )
  {
     Link link = new Link();
	 HttpServletRequest request=pageInfo.getServletRequest();
	 try
	 {
		    String fileName = pageInfo.getFileName();
			String event = request.getParameter("event");
			// A missing event is treated as the main page event, which adds no link at the end of
			// this method.
			if (event == null)
				event = PROPAGATE_MAIN_EVENT;
			if (event.equals(VIEW_DETAILS) ||
				event.equals(FILTER_DATA) ||
				event.equals(VIEW_TYPE_EVENT))
			{
			
			  // The selected row takes priority here; the request parameter is used only when
			  // nothing is selected, which is the reverse of the order used in
			  // setRequestAttributes.
			  String propagateName = getPropagateName(pageInfo);
			  if (propagateName == null ||
				  propagateName.equals(""))
			  {
				//not coming from the streams main page
				propagateName=request.getParameter("propagateName");
			  }
			  
			  PropagateAdminObject adminObject =
				  getAdminObject(pageInfo, propagateName);
				PropagateDetailsBean propBean=adminObject.getPropagateDetailsBean();
				link.setText(propBean.getTitle());
			}
			if (event.equals(VIEW_STATS) || event.equals("refreshStatistics") || event.equals(VIEW_STATS_PERSQ)
				|| event.equals(VIEW_STATS_BUFFQ))
			{
			 
			  String propagateName = getPropagateName(pageInfo);
			  if (propagateName == null ||
				  propagateName.equals(""))
			  {
				//not coming from the propagate main page
				propagateName=request.getParameter("propagateName");
			  }
			  
			  PropagateAdminObject adminObject =
				  getAdminObject(pageInfo, propagateName);
			  PropagateStatsBean statsBean = null;
			  // On refresh the event no longer names the statistics view, so the view is recovered
			  // from the pageName parameter; any page other than the buffered or persistent one
			  // falls back to the general statistics bean.
			  if(event.equals("refreshStatistics"))
			  {
				  String currentPageName = request.getParameter("pageName");
				  if (currentPageName.equals(PROPAGATE_STATS_BUFFQ_PAGE))
					statsBean = adminObject.getPropagateStatsBean(VIEW_STATS_BUFFQ);
				  else if (currentPageName.equals(PROPAGATE_STATS_PERSQ_PAGE))
					statsBean = adminObject.getPropagateStatsBean(VIEW_STATS_PERSQ);
				  else
					statsBean = adminObject.getPropagateStatsBean(VIEW_STATS);
			  }
			  else
				statsBean=adminObject.getPropagateStatsBean(event);
				link.setText(statsBean.getTitle());
			}
			if(event.equals("setupPropagation"))
			{
			  link.setText(getTitle(pageInfo));
			 
			}
			if(event.equals("propagateError"))
			{
			  link.setText(getTitle(pageInfo));
			 
			}
			if(event.equals("propagateSchedule"))
			{
			  link.setText(getTitle(pageInfo));
			 
			}
			if(event.equals("dropPropagation"))
			{
			  link.setText(getTitle(pageInfo));
			 
			}
			// For an event matched by none of the branches above, the link is still added but with
			// no text set.
			if(!event.equals("propagateMain"))
			{
				links.addElement(link);
			}
	 }//try
	 catch(Exception ex)
	 {
		 // Same recovery as the other catch blocks: the text is stored under ERRORINFO and
		 // errorInfo=conf tells onMainEvent to read it back from the session.
		 String errorInfo = ex.toString();
		 String target = request.getParameter("target");
		 String type = request.getParameter("type");
		 HttpSession session = request.getSession();
		 session.setAttribute("ERRORINFO", errorInfo);
		 String mainPageURL = request.getContextPath() + "/console/database/dist/streams/propagate" + "?event=" + PROPAGATE_MAIN_EVENT + "&errorInfo=" + "conf" + "&target=" + target + "&type=" + type;
		 try
		 {
			 pageInfo.getServletResponse().sendRedirect(pageInfo.getServletResponse().encodeRedirectURL(mainPageURL));
		 }
		 catch (Exception exio)
		 {
			 if (s_log.isDebugEnabled())
			 {
				 s_log.debug("Exception in setRequestAttributes() -> ", exio);
			 }
		 }
	 }//catch
  }//addPropagateLink
  
  
   /**
    * Adds the Streams breadcrumb entry, which always points to the propagation list for the
    * current target and type, with the header text supplied by the parent controller.
    */
   protected void addStreamLink( PageInfo pageInfo,Vector links )
   {
  
     HttpServletRequest request=pageInfo.getServletRequest();
     String target=request.getParameter("target");
     String type=request.getParameter("type");
      
     String newURL="";
    
     String fileName = pageInfo.getFileName();
     
     newURL="/console/database/dist/streams/propagate?event=propagateMain&target="+target+"&type="+type;
	
	  DBObjectLinkFactory.addLink( pageInfo.getServletRequest(), links, "Streams",
                                 newURL, null, null,
                                 getDefaultStreamsHeader(pageInfo));
   }

  /**
   * Returns the list bean for the current login user, creating and caching it on first use.
   * Locale, connection, database name and type are reset on every call, so a cached bean always
   * uses the current request's values.
   */
  private PropagateMainBean getPropagateMainBean(PageInfo pageInfo)
          throws AdminObjectException
  {
    HttpServletRequest request=pageInfo.getServletRequest();
    // The key includes the user name, so two users of the same session cache never share a list
    // bean.
    PropagateMainBean mainBean =(PropagateMainBean) getCachedObject(pageInfo,"PropagateMainBean_"+getEMConnection(pageInfo).getUsername() );
     if(mainBean==null)
     {
        mainBean = new PropagateMainBean(request.getContextPath());
        setCachedObject(pageInfo,"PropagateMainBean_"+getEMConnection(pageInfo).getUsername(), mainBean);
     }
     mainBean.setLocale(NLSUtil.getClientLocale(request));
     mainBean.setEMConnection(getEMConnection(pageInfo));
     mainBean.setDbName(pageInfo.getServletRequest().getParameter("target"));
     mainBean.setDbType(pageInfo.getServletRequest().getParameter("type"));
     return mainBean;
  }

  /**
   * Returns the admin object for one propagation, cached under user name plus propagation name; a
   * null name gives a key ending in null and an object whose context holds a null name.
   */
  private PropagateAdminObject getAdminObject(PageInfo pageInfo, String propagateName)
      throws AdminObjectException
  {
    PropagateAdminObject propAdminObj =
        (PropagateAdminObject) getCachedObject( pageInfo, "PropagateAdminObject_"+
          getEMConnection(pageInfo).getUsername()+"_"+propagateName);
    if(propAdminObj == null)
    {
      // The name is passed in the context on creation so the factory can build the object for that
      // propagation.
      AdminObjectContext ctx = new AdminObjectContext();
      ctx.setContextAttribute("PROPAGATE_NAME", propagateName);
      propAdminObj = (PropagateAdminObject) AdminObjectFactory.
          getObjectForCreate(
          ( propagateAdminObjectClass == null ? ( propagateAdminObjectClass = classForName("oracle.sysman.emo.dist.streams.propagate.PropagateAdminObject") ) :propagateAdminObjectClass).getName(), ctx);
      setCachedObject( pageInfo, "PropagateAdminObject_"+
        getEMConnection(pageInfo).getUsername()+"_"+propagateName, propAdminObj);
    }

    // Connection, locale and name are set on every call so a cached object never keeps a stale
    // connection.
    propAdminObj.setEMConnection(getEMConnection(pageInfo));
    propAdminObj.setLocale(NLSUtil.getClientLocale(pageInfo.getServletRequest()));
    propAdminObj.setName(propagateName);
    return propAdminObj;
  }

  /**
   * Chooses the data bean for the page: the setup form bean for setup requests, the list bean for
   * the list data source or when no propagation name is known, and otherwise the admin object of
   * the named propagation. Returns null after recording an error message if a lookup fails.
   */
  protected Object getBean(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession();
    String propagateName = request.getParameter("propagateName");
	String event = request.getParameter("event");
	// Checked first so setup requests never try to resolve an existing propagation.
	if ("setupPropagation".equals(event)) {
      return getQueueSetupPropBean(pageInfo);
    }
	
    if(propagateName==null || propagateName.equals(""))
    {
      try
      {
          String source=request.getParameter("source");
          // The selected row is consulted only when a source parameter is present, that is, when
          // the request comes from a table on the list page.
          if(source != null && !source.equals(""))
          {
            propagateName = getPropagateName(pageInfo);
          }
      }
      catch(AdminObjectException ex)
      {
          Hashtable errors = new Hashtable();
           ResourceBundle rb = NLSUtil.getBundle((streamsMsgClass==null? (streamsMsgClass=classForName("oracle.sysman.db.rsc.streams.StreamsMsg")): streamsMsgClass)
                              .getName(), request);
          setErrorMessage(request,ex.getMessage(),"error",
                        rb.getString("ERROR"),errors);
          return null;
      }
    }
    try
    {
        
      String source = request.getParameter("source");
      // Requests from the list table data source always get the list bean, even if a propagation
      // name is known.
      if(source!=null && source.equals("propagateUIDataSource"))
      {
         return getPropagateMainBean(pageInfo);
      }
	  
	  if(propagateName==null || propagateName.equals(""))
      {
        return getPropagateMainBean(pageInfo);
      }
      return getAdminObject(pageInfo, propagateName);
    }
    catch(AdminObjectException ex)
    {
        Hashtable errors = new Hashtable();
         ResourceBundle rb = NLSUtil.getBundle((streamsMsgClass==null? (streamsMsgClass=classForName("oracle.sysman.db.rsc.streams.StreamsMsg")): streamsMsgClass)
                              .getName(), request);
        setErrorMessage(request,ex.getMessage(),"error",
                        rb.getString("ERROR"),errors);
        return null;
    }

  }

  /**
   * Fills request attributes for whichever page is being rendered, one branch per page path after
   * the parent's attributes are set. Any exception outside the inner handlers ends in a redirect
   * to the list page with the error text kept in the session.
   */
  protected void setRequestAttributes(PageInfo pageInfo)
  {
    super.setRequestAttributes(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    String pageName = pageInfo.getFileName();
    String event = request.getParameter("event");
    ResourceBundle rb = NLSUtil.getBundle((propagateMsgClass==null? (propagateMsgClass=classForName("oracle.sysman.db.rsc.streams.PropagateMsg")): propagateMsgClass)
                              .getName(), request);
    ResourceBundle rbs = NLSUtil.getBundle((streamsMsgClass==null? (streamsMsgClass=classForName("oracle.sysman.db.rsc.streams.StreamsMsg")): streamsMsgClass)
                              .getName(), request);

    try
    {
      /*
       * The propagation name is taken from the request first. If it is not
       * available, the row selected on the main page is used.
       */
      if(pageName.equals(PROPAGATE_DETAILS_PAGE))
      {
        String propagateName = request.getParameter("propagateName");
        if(propagateName == null || propagateName.equals(""))
        {
          propagateName = getPropagateName(pageInfo);
        }
        // The details bean comes from the cached admin object, so filtering done by onEvent for
        // FILTER_DATA is still present here.
        PropagateAdminObject admObj =getAdminObject(pageInfo, propagateName);
        PropagateDetailsBean detailsBean = admObj.getPropagateDetailsBean();
        detailsBean.setLocale(NLSUtil.getClientLocale(request));
        // Default search type when the event does not supply one; VIEW_TYPE_EVENT and FILTER_DATA
        // override it from search_options, which may be null and then leaves the bean's search
        // type unchanged.
        String searchType = "Rule Type"; //Default
        if(event.equals(VIEW_DETAILS))
        {
          // A fresh details view empties the objects data source so rows from an earlier filter
          // are not shown.
          ObjectsDataSource ds = (ObjectsDataSource)detailsBean.getDataSource().getTwoDDataSource();
          ds.clearDataSource();
        }
        else if(event.equals(VIEW_TYPE_EVENT))
        {
          searchType = request.getParameter("search_options");
        }
        else if(event.equals(FILTER_DATA))
        {
          searchType = request.getParameter("search_options");
          String searchStr = request.getParameter("search_string");
          request.setAttribute("searchStr",searchStr);
        }

        if(searchType != null)
        {
          detailsBean.setSearchType(searchType);
          request.setAttribute("searchType",searchType);
        }
        String target = request.getParameter("target");			
        String type = request.getParameter("type");

        

	// Builds the link to the rules page for the positive rule set of this propagation; the
	// negative link below differs only in rule_type.
	Hashtable hash1=new Hashtable();
        hash1.clear();		
        hash1.put("type",type);
        hash1.put("target",target);
        hash1.put("stream_type","propagation");
        hash1.put("ctxType","databases");
        hash1.put("previousPage","propagateMain");
        hash1.put("stream_name",propagateName);
        hash1.put("rule_type","positive");
        hash1.put("event","viewRuleSet");

	StringBuffer posURLBuff = new StringBuffer(URLUtil.getURL("/console/database/dist/streams/rules",hash1));
	posURLBuff.append("&rule_type=").append(URLUtil.encode("positive","UTF-8"));
	String posURL = posURLBuff.toString();


	Hashtable hash2=new Hashtable();
	hash2.clear();		
	hash2.put("type",type);
	hash2.put("target",target);
	hash2.put("stream_type","propagation");
	hash2.put("ctxType","databases");
	hash2.put("previousPage","propagateMain");
	hash2.put("stream_name",propagateName);
	hash2.put("rule_type","negative");
	hash2.put("event","viewRuleSet");

	StringBuffer negURLBuff = new StringBuffer(URLUtil.getURL("/console/database/dist/streams/rules",hash2));
	negURLBuff.append("&rule_type=").append(URLUtil.encode("negative","UTF-8"));
	String negURL = negURLBuff.toString();


        request.setAttribute("POSLINK",posURL);
        request.setAttribute("NEGLINK",negURL);
        request.setAttribute("objectBean",detailsBean);
        request.setAttribute("defaultBean",detailsBean);
        String pageTitle = getWindowTitleText(pageInfo) + detailsBean.getTitle();
        request.setAttribute("WINDOW_TITLE", pageTitle);
      }

      // All three statistics pages share one branch; the bean is chosen by event, or on refresh by
      // the pageName the refresh came from.
      if(pageName.equals(PROPAGATE_STATS_PAGE) || pageName.equals(PROPAGATE_STATS_BUFFQ_PAGE)
		|| pageName.equals(PROPAGATE_STATS_PERSQ_PAGE))
      {
        String propagateName = request.getParameter("propagateName");
        if(propagateName == null || propagateName.equals(""))
        {
          propagateName = getPropagateName(pageInfo);
        }

        PropagateAdminObject admObj = getAdminObject(pageInfo, propagateName);
        PropagateStatsBean statsBean = null;
        if(event.equals("refreshStatistics"))
        {
			String currentPageName = request.getParameter("pageName");			
			if(currentPageName.equals(PROPAGATE_STATS_BUFFQ_PAGE))
				statsBean = admObj.getPropagateStatsBean(VIEW_STATS_BUFFQ);			
			else if(currentPageName.equals(PROPAGATE_STATS_PERSQ_PAGE))
				statsBean = admObj.getPropagateStatsBean(VIEW_STATS_PERSQ);
			else
				statsBean = admObj.getPropagateStatsBean(VIEW_STATS);
        }
        else
        {
         statsBean = admObj.getPropagateStatsBean(event);
        }
        statsBean.setLocale(NLSUtil.getClientLocale(request));
        request.setAttribute("objectBean",statsBean);
        request.setAttribute("defaultBean",statsBean);
        request.setAttribute("propagateName",propagateName);
	String target = request.getParameter("target");
        String type = request.getParameter("type");
		// The persistent and buffered statistics pages each get a link to the other view for the
		// same propagation.
		if(pageName.equals(PROPAGATE_STATS_PERSQ_PAGE))
		{
			Hashtable hash = new Hashtable();
			hash.put("type", type);
			hash.put("target", target);
			hash.put("event", "viewStatsBuffQ");
			hash.put("propagateName", propagateName);
			String buffQPageURL =
				request.getContextPath() + URLUtil.getURL(
				"/console/database/dist/streams/propagate", hash);
			request.setAttribute("buffQPageURL", buffQPageURL);
		}

		if (pageName.equals(PROPAGATE_STATS_BUFFQ_PAGE))
		{
			Hashtable hash = new Hashtable();
			hash.put("type", type);
			hash.put("target", target);
			hash.put("event", "viewStatsPersQ");
			hash.put("propagateName", propagateName);
			String persQPageURL =
				request.getContextPath() + URLUtil.getURL(
				"/console/database/dist/streams/propagate", hash);
			request.setAttribute("persQPageURL", persQPageURL);
		}
        
        String pageTitle = getWindowTitleText(pageInfo) + statsBean.getTitle();
        request.setAttribute("WINDOW_TITLE", pageTitle);
         
        
      }
       
      // Setup page: exposes the form bean and login user, and reports the result of a database
      // link creation when the request returns from that flow with dbLinkCreate=yes.
      if(pageName.equals("/database/dist/streams/queue/queueProp"))
      {
    	QueueSetupPropBean propBean = getQueueSetupPropBean(pageInfo);
		request.setAttribute(SETUP_PROP_BEAN,propBean);
    	String loginUser = getEMConnection(pageInfo).getUsername();
    	request.setAttribute( "loginUser", loginUser );
    	String dbLinkCreate = request.getParameter("dbLinkCreate");
    	if (dbLinkCreate != null && !dbLinkCreate.trim().equals("")
    	  && dbLinkCreate.equalsIgnoreCase("yes"))
    	{
    	  String dbLinkCreateSuccess = request.getParameter("createOK");
    	  // Only createOK=true counts as success; any other value, or none, sets DBLinkCreated to
    	  // false.
    	  if (dbLinkCreateSuccess != null && !dbLinkCreateSuccess.trim().equals("")
    	    && dbLinkCreateSuccess.equalsIgnoreCase("true"))
    	  {
    	    String newlyCreatedDBLinkName = request.getParameter("oname");
    	    request.setAttribute("DBLinkCreated", "true");
    	    request.setAttribute("newlyCreatedDBLinkName", newlyCreatedDBLinkName);
    	  }
    	  else
    	  {
    	    request.setAttribute("DBLinkCreated", "false");
    	  }
    	}
	}
	 
      // With ACTION=OK the submitted schedule is validated and saved, and on success the user is
      // redirected; without an ACTION the schedule bean is reloaded from the database before
      // display.
      if(pageName.equals(PROPAGATE_SCHEDULE_PAGE))
      {
        try
        {
          String action = request.getParameter("ACTION");
          if(action != null)
          {
            if(action.equals("OK"))
            {
              getSchedulePageAttributes(pageInfo);
            }//if:action.equals("OK")
          }//if:action != null
          else
          {
            PropagateAdminObject adminObject =
              getAdminObject(pageInfo, request.getParameter("propagateName"));
            adminObject.refreshScheduleBean();
          }//else
          setSchedulePageAttributes(pageInfo);

        }
        catch(AdminObjectException ex)
        {
		  if(s_log.isDebugEnabled())
		  {
		  	s_log.debug("EXCEPTION in PropagateSchedule: " + ex);
		  }
          Hashtable errors = new Hashtable();
          setErrorMessage(request,ex.getMessage(),"error",
                          rb.getString("ERROR"),errors);
        }
        // Runs again on its own so the form is filled even when the first attempt failed; values
        // that getSchedulePageAttributes put into the request (NTYPE, DTIME, LTIME) are kept, so
        // rejected input stays visible.
        try
        {
          setSchedulePageAttributes(pageInfo);
        }
        catch(AdminObjectException ex)
        {
		  if(s_log.isDebugEnabled())
		  {
		  	s_log.debug("EXCEPTION in PropagateSchedule: " + ex);
		  }
          Hashtable errors = new Hashtable();
          setErrorMessage(request,ex.getMessage(),"error",
                          rb.getString("ERROR"),errors);
        }
      }//if:PROPAGATE_SCHEDULE_PAGE
      // Error page: shows the last error date and text of the named propagation and an OK link
      // back to the list.
      if(pageName.equals(PROPAGATE_ERROR_PAGE))
      {
        try
        {
          PropagateMainBean mainBean = getPropagateMainBean(pageInfo);
          String target = request.getParameter("target");
          String type = request.getParameter("type");
		  String propagateName = request.getParameter("propagateName");
          Hashtable hash = new Hashtable();

          hash.put("type", type);
          hash.put("target", target);
          hash.put("event", PROPAGATE_MAIN_EVENT);

          String okDest = request.getContextPath() +
                          URLUtil.getURL("/console/database/dist/streams/propagate",hash);
          String title = getTitle(pageInfo);
          // getErrorDetails returns the date at index 0 and the detail text at index 1; any
          // exception, including a short vector, only sets an error message.
          Vector errorDetails = mainBean.getErrorDetails(propagateName);
          String errorDate = (String)errorDetails.elementAt(0);
          String errorDet = (String)errorDetails.elementAt(1);
          request.setAttribute("title",title);
		  String pageTitle = getWindowTitleText(pageInfo) + title;
           request.setAttribute("WINDOW_TITLE", pageTitle);
          request.setAttribute("okDest",okDest);
          request.setAttribute("errorDate",errorDate);
          request.setAttribute("errorDetails",errorDet);
        }
        catch(Exception ex)
        {
          Hashtable errors = new Hashtable();
          setErrorMessage(request,ex.getMessage(),"error",
                          rb.getString("ERROR"),errors);
        }
      }

      // Drop confirmation page, reached twice: first with no conf parameter to ask the question,
      // then with conf=yes from the YES link to do the drop.
      if (pageName.equals(PROPAGATE_CNF_PAGE))
      {
          String target=request.getParameter("target");
          String type=request.getParameter("type");

          String propagateName = request.getParameter("propagateName");
          if (propagateName==null||propagateName.equals(""))
          {
          	try
          	{
			  	propagateName = getPropagateName(pageInfo);
          	}
          	catch(AdminObjectException ex)
          	{
              Hashtable errors = new Hashtable();
               setErrorMessage(request,ex.getMessage(),"error",
                        rb.getString("ERROR"),errors);
          	}
          }
		  
	  String conf = request.getParameter("conf");
          if (conf == null || conf.equals(""))
          {
                  // YES points back to this page with conf=yes and the resolved name, so the
                  // second request does not depend on the list selection.
                  Hashtable hash1  = new Hashtable();
                  hash1.put("type", type);
                  hash1.put("target", target);
				  hash1.put("event", DROP_PROPAGATE);
				  hash1.put("conf", "yes");
				  hash1.put("propagateName", propagateName);
				  String yesDest =
						  request.getContextPath() +
						  URLUtil.getURL("/console/database/dist/streams/propagate",hash1);

			       Hashtable hash  = new Hashtable();
			       hash.put("type", type);
			       hash.put("target", target);
			       hash.put("event", PROPAGATE_MAIN_EVENT);
				   String noDest =
						   request.getContextPath() +
						   URLUtil.getURL("/console/database/dist/streams/propagate",hash);

				  request.setAttribute("YES",yesDest);
				  request.setAttribute("NO",noDest);
				  request.setAttribute("MSGTYPE",
						"confirmation");
				  request.setAttribute("ERRORMSG",
						rb.getString("DROP_PROPAGATE_WARN"));
				  request.setAttribute("TITLE",rb.getString("DELETE")+": "+propagateName);

          }
	   else
	  {
     
           if ( conf.equals("yes"))
           {
           		try
           		{
  	     			// The drop goes through the list bean, and the redirect carries info=dropped
  	     			// and the name so onMainEvent can show the success message.
  	     			PropagateMainBean mainBean = getPropagateMainBean(pageInfo);
          	      if ( s_log.isDebugEnabled())
	                  s_log.debug("PROPAGATECONTROLLER.setRequestAttributes() : propagateName= "+propagateName);		
		  
				   mainBean.dropPropagation(propagateName);
		  
			       Hashtable hash  = new Hashtable();

			       hash.put("type", type);
			       hash.put("target", target);
			       hash.put("event", PROPAGATE_MAIN_EVENT);
				   hash.put("info", "dropped");
				   hash.put("propagateName", propagateName);
				   String newURL =
						   request.getContextPath() +
						   URLUtil.getURL("/console/database/dist/streams/propagate",hash);
	               pageInfo.getServletResponse().sendRedirect(newURL);
           		}//try
           		catch(Exception excnf)
           		{
             			// A failed drop follows the usual path: the text goes into the session and
             			// errorInfo=conf on the list page shows it.
             			String errorInfo = excnf.toString();
             			session = request.getSession();
             			session.setAttribute("ERRORINFO", errorInfo);
             			String mainPageURL = request.getContextPath() + "/console/database/dist/streams/propagate" + "?event=" + PROPAGATE_MAIN_EVENT + "&errorInfo=" + "conf" + "&target=" + target + "&type=" + type;
             			try
             			{
                			pageInfo.getServletResponse().sendRedirect(pageInfo.getServletResponse().encodeRedirectURL(mainPageURL));
            			  	request.setAttribute("AdministrationURL", getAdministrationURL(pageInfo) + "&backURL=propagateMain");
            			}
            			catch (Exception exio)
            			{
              				if (s_log.isDebugEnabled())
              				{
                				s_log.debug("Exception in setRequestAttributes() -> ", exio);
              				}
            			}
           		}//catch
      	   }//if conf=yes
	  }//else  conf == null
        
      }//if page name	


      if(pageName.equals(PROPAGATE_MAIN_PAGE))
      {
        // The list page work is done in onMainEvent; its SQL and admin exceptions are handled by
        // the catch below.
        onMainEvent(pageInfo);
      }

    }//try
    catch(Exception ex)
    {
		// A redirect here replaces whatever the page would have rendered; if the redirect itself
		// fails, only a debug line is written.
		String errorInfo = ex.toString();
		 String target = request.getParameter("target");
		 String type = request.getParameter("type");
		 session = request.getSession();
		 session.setAttribute("ERRORINFO", errorInfo);
		 String mainPageURL = request.getContextPath() + "/console/database/dist/streams/propagate" + "?event=" + PROPAGATE_MAIN_EVENT + "&errorInfo=" + "conf" + "&target=" + target + "&type=" + type;
		 try
		 {
			 pageInfo.getServletResponse().sendRedirect(pageInfo.getServletResponse().encodeRedirectURL(mainPageURL));
		 }
		 catch (Exception exio)
		 {
			 if (s_log.isDebugEnabled())
			 {
				 s_log.debug("Exception : " + exio.toString());
			 }
		 }

    }//catch(Exception ex)
    if (s_log.isDebugEnabled())
    {
      s_log.debug("PropagateController:setRequestAttributes -> OUT");
    }
  }//setRequestAttributes

	/**
	 * Prepares the list page: refreshes the list bean when needed, publishes links to the capture,
	 * propagate, apply, queue, setup, remove and tablespace pages, and turns info and errorInfo
	 * parameters into success or failure messages.
	 */
	private void onMainEvent(PageInfo pageInfo)
	        throws AdminObjectException, SQLException
	 {
        HttpServletRequest request = pageInfo.getServletRequest();
		HttpSession session=request.getSession(true);
		String pageName = pageInfo.getFileName();
                String event = request.getParameter("event");
		  String target=request.getParameter("target");
		     String type=request.getParameter("type");

		     ResourceBundle rb = NLSUtil.getBundle((propagateMsgClass==null? (propagateMsgClass=classForName("oracle.sysman.db.rsc.streams.PropagateMsg")): propagateMsgClass)
                              .getName(), request);
                    ResourceBundle rbs = NLSUtil.getBundle((streamsMsgClass==null? (streamsMsgClass=classForName("oracle.sysman.db.rsc.streams.StreamsMsg")): streamsMsgClass)
                              .getName(), request);
                    PropagateMainBean mainBean=getPropagateMainBean(pageInfo);
                    // Data is reloaded only on an explicit list event or after a setup, so other
                    // returns to the list reuse the cached rows and selection.
                    if("propagateMain".equals(event)||"okSetupPropagation".equals(event))
                    {
                          mainBean.refreshData();
                    }
                    request.setAttribute("defaultBean",mainBean);
			Hashtable hashc=new Hashtable();
	        hashc.put("type",type);
	        hashc.put("target",target);
	        hashc.put("event","captureMain");

	        String  captureDest=request.getContextPath()+URLUtil.getURL("/console/database/dist/streams/capture",hashc);

            Hashtable hashp=new Hashtable(); 
			hashp.put("type",type);
	        hashp.put("target",target);
	        hashp.put("event","propagateMain");
		 String propDest=request.getContextPath()+URLUtil.getURL("/console/database/dist/streams/propagate",hashp);
	        Hashtable hasha=new Hashtable();
	        hasha.put("type",type);
	        hasha.put("target",target);
	        hasha.put("event","applyMain");
		String applyDest=request.getContextPath()+URLUtil.getURL("/console/database/dist/streams/apply",hasha);
	        Hashtable hashq= new Hashtable();
	       hashq.put("type",type);
	       hashq.put("target",target);
	       hashq.put("otype","schema");
               hashq.put("objectType","QUEUE");
	       String msgDest=request.getContextPath()+URLUtil.getURL("/console/database/dist/streams/queue",hashq);
               Hashtable hashs=new Hashtable();
	       hashs.put("type",type);
	       hashs.put("target",target);
	       hashs.put("event","configStrm");
	       hashs.put("previousPage","propagateMain");
	       String setupDest=request.getContextPath()+URLUtil.getURL("/console/database/dist/streams/setup",hashs);
               Hashtable hashr=new Hashtable();
	       hashr.put("type",type);
	       hashr.put("target",target);
	       hashr.put("event","removeStreams");
	       hashr.put("backURL","propagateMain");
               String remDest=request.getContextPath()+URLUtil.getURL("/console/database/dist/streams/streams",hashr);

               Hashtable hasht=new Hashtable();
	       hasht.put("type",type);
	       hasht.put("target",target);
	       hasht.put("event","replicateTTS");
	       hasht.put("previousPage","propagateMain");
               String ttsDest=request.getContextPath()+URLUtil.getURL("/console/database/dist/streams/tts",hasht);
               request.setAttribute("AdministrationURL", super.getAdministrationURL(pageInfo) + "&backURL=propagateMain");
	       request.setAttribute("CAPTUREDEST",captureDest);
	       request.setAttribute("PROPAGATEDEST",propDest);
	       request.setAttribute("APPLYDEST",applyDest);
	       request.setAttribute("MSGDEST",msgDest);
	       request.setAttribute("SETUPLINK", setupDest);
               request.setAttribute("REMOVELINK",remDest);
               request.setAttribute("TTSLINK",ttsDest);

		       String action = request.getParameter("action");
	
                String info=request.getParameter("info");
               String errorInfo = request.getParameter("errorInfo");
		// The statistics link opens the persistent queue view on a 10.2 or later database and the
		// general statistics view on older ones.
		String viewPropagateStatsEvent = VIEW_STATS_PERSQ;
		boolean is102orLater = isVersion102OrLater(pageInfo);
		if(is102orLater == false)
			viewPropagateStatsEvent = VIEW_STATS;
		request.setAttribute("viewPropagateStatsEvent", viewPropagateStatsEvent);
                
               if(s_log.isDebugEnabled())
                s_log.debug("PropagateController : setRequestAttributes ->  action : "+action);
                String msg="";
               // info=paramsUpdated comes from the schedule save and info=dropped from the drop;
               // both formats use the propagation name passed in the redirect.
               if(info!=null && !info.equals(""))
               {
                 String propagateName=request.getParameter("propagateName");
                 if(info.equals("paramsUpdated"))
                 {
                      MessageFormat  msgFmt = new MessageFormat(rb.getString("SCHEDULE_UPDATED")) ;
		      Object[] args  = { propagateName };
                      msg = msgFmt.format(args) ;
                 }
                
                 if(info.equals("dropped"))
                 {
                       MessageFormat  msgFmt = new MessageFormat(rb.getString("SUCC_DROPPED")) ;
		       Object[] args  = { propagateName };
                       msg = msgFmt.format(args) ;
                 }
                 request.setAttribute("SUCC",msg);
                 request.setAttribute("display","info");
              }
             String errorMsg="";
             if (errorInfo != null && !errorInfo.equals(""))
	     {
		 	// errorInfo=conf means the text was put in the session by a failed step; any other
		 	// non-empty value shows an empty failure message.
		 	if (errorInfo.equals("conf"))
		 	{
		   		errorMsg = (String) request.getSession().getAttribute("ERRORINFO");
         	}
         	request.setAttribute("FAIL", errorMsg);
         	request.setAttribute("display", "error");
		
	     }
		String pageTitle = getWindowTitleText(pageInfo) + rb.getString("STRM_MSG");
                request.setAttribute("WINDOW_TITLE", pageTitle);
      
	}//onMainEvent

  /**
   * Returns the propagation name of the row selected in the list data source, or null when no row
   * is selected (index below zero).
   */
  private String getPropagateName(PageInfo pageInfo) throws AdminObjectException
  {
    String propagateName = null;
    PropagateMainBean mainBean = getPropagateMainBean(pageInfo);
    if(mainBean != null)
    {
      int selectedRow = getSelectedIndex(pageInfo,"propagateUIDataSource");
      if(selectedRow >= 0)
      {
        propagateName = mainBean.getPropagateName(selectedRow);
      }//if:selectedRow >= 0
    }//if:mainBean != null
    return propagateName;
  }

   /**
    * Validates the schedule form and, only when every field passes, saves it and redirects to the
    * list page. Durations and latency are converted to seconds; each invalid field adds an entry
    * to htErrors, which blocks the save.
    */
   private void getSchedulePageAttributes(PageInfo pageInfo) throws AdminObjectException
   {

    HttpServletRequest request = pageInfo.getServletRequest();
    PropagateAdminObject adminObject;
    String propagateName = request.getParameter("propagateName");
    if(propagateName == null || propagateName.equals(""))
    {
      propagateName = getPropagateName(pageInfo);
    }

      adminObject = getAdminObject(pageInfo, propagateName);


    PropagateScheduleBean scheduleBean = adminObject.getPropagateScheduleBean();

    Hashtable htErrors = new Hashtable();
    ResourceBundle rb = NLSUtil.getBundle((propagateMsgClass==null? (propagateMsgClass=classForName("oracle.sysman.db.rsc.streams.PropagateMsg")): propagateMsgClass)
          .getName(), request);


    String errorMessage = rb.getString("ERROR_MSG_PVEINT");

    String disabled = request.getParameter("disabled");
    // The disabled flag is stored in the bean and passed to the update exactly as submitted.
    scheduleBean.setCurrentStatus(disabled);

    String startTimeRB = request.getParameter("startTimeRB");

    // Start date and time are always sent as empty strings; the form's start time choice is read
    // but not used.
    String startTime = "";
    String startDate = "";
    String durationValue = "";

    String durationRB = request.getParameter("durationRB");
    String duration = request.getParameter("duration");
    String dtime = request.getParameter("DTIME");
    // durationRB F means a finite duration was entered; any other choice stores the raw field in
    // the bean and sends an empty duration value.
    if(durationRB.equals("F"))
    {
      boolean bDuration = this.isInt(duration);
      if(duration != null && !duration.equals(""))
      {
        if(bDuration)
        {
         // Converts to seconds by unit: for example 2 with DHR gives 2*60*60 = 7200, and 3 with
         // DMN gives 180; any other unit leaves the number as seconds.
         long lDur = Long.parseLong(duration);
         if(dtime.equals("DMN"))
          lDur = lDur*60;
         if(dtime.equals("DHR"))
          lDur = lDur*60*60;
         if(dtime.equals("DDY"))
          lDur = lDur*60*60*24;
         durationValue = String.valueOf(lDur);
        }
        else
        {
         // The error is keyed by the localized field name, so each field contributes its own entry
         // to htErrors.
         setErrorMessage(request,duration+errorMessage+rb.getString("DURATION"),"error",
                        rb.getString("ERROR"),htErrors,rb.getString("DURATION"));
        }
      }
      else
      {
        durationValue = "";
      }
      scheduleBean.setDuration(duration);
      request.setAttribute("DTIME",dtime);
      request.setAttribute("DURATION",duration);
    }
    else
    {
      scheduleBean.setDuration(duration);
    }
    request.setAttribute("LENGTH",durationRB);

    String nextTimeRB = request.getParameter("nextTimeRB");
    String frequency = request.getParameter("FREQUENCY");
    String function = request.getParameter("FUNCTION");
    String nTime = request.getParameter("NTIME");
    String nextTimeValue = "";

    // S selects a fixed interval that is turned into a date expression; any other choice sends the
    // function text as the next time value.
    if(nextTimeRB.equals("S"))
    {
       boolean bFrequency = this.isInt(frequency);
       if(frequency != null && !frequency.equals(""))
        {
          if(bFrequency)
          {
           long nDur = Long.parseLong(frequency);
           if(nTime.equals("NMN"))
            nDur = nDur*60;
           if(nTime.equals("NHR"))
            nDur = nDur*60*60;
           if(nTime.equals("NDY"))
            nDur = nDur*60*60*24;
           // The interval is expressed as a fraction of a day, since Oracle date arithmetic counts
           // in days: 5 with NMN gives 300 seconds and "SYSDATE + 300/86400".
           nextTimeValue = "SYSDATE + "+String.valueOf(nDur)+"/86400";
          }
          else
          {
           setErrorMessage(request,frequency+errorMessage+rb.getString("FREQUENCY"),"error",
                        rb.getString("ERROR"),htErrors,rb.getString("FREQUENCY"));
          }
        }
        else
        {
          nextTimeValue = "";
        }

       scheduleBean.setNextTime(frequency);
       request.setAttribute("NTYPE","S");
       request.setAttribute("NTIME",nTime);
       request.setAttribute("FREQUENCY",frequency);
    }
    else
    {
      nextTimeValue = function;
      scheduleBean.setNextTime(function);
      request.setAttribute("NTYPE","A");
      request.setAttribute("FUNCTION",function);
    }

    String latencyValue = "";
    String latency = request.getParameter("LATENCY");
    String lTime = request.getParameter("LTIME");
    // Latency is optional; LMN multiplies by 60 (3 gives 180) and any other unit keeps the value
    // in seconds, while an empty field sends an empty value.
    boolean bLatency = this.isInt(latency);
    if(latency != null && !latency.equals(""))
    {
      if(bLatency)
      {
       long lDur = Long.parseLong(latency);
       if(lTime.equals("LMN"))
        lDur = lDur*60;
       latencyValue = String.valueOf(lDur);
      }
      else
      {
       setErrorMessage(request,latency+errorMessage+rb.getString("LATENCY"),"error",
                       rb.getString("ERROR"),htErrors,rb.getString("LATENCY"));
      }
    }
    else
    {
      latencyValue = "";
    }
    request.setAttribute("LTIME",lTime);
    scheduleBean.setLatency(latency);

    // Only a fully valid form is saved; otherwise the method returns and the schedule page is
    // shown again with the error entries.
    if(htErrors.size() == 0)
    {

      boolean updated = adminObject.updatePropagateSchedule(disabled,startDate,
                                                   startTime,durationValue,
                                                   nextTimeValue,latencyValue);

      String target = request.getParameter("target");
      String type = request.getParameter("type");
      Hashtable hash = new Hashtable();
      hash.put("type", type);
      hash.put("target", target);
      hash.put("event", PROPAGATE_MAIN_EVENT);
    
      // The info parameter is added only when the update reports a change, so an unchanged save
      // returns to the list with no message.
      if(updated)
      {
        hash.put("info", "paramsUpdated");
        hash.put("propagateName", propagateName);
      }

      String newURL =
          request.getContextPath() +
          URLUtil.getURL("/console/database/dist/streams/propagate",hash);
      try
      {
        pageInfo.getServletResponse().sendRedirect(newURL);
      }
      catch(IOException ex)
      {
        throw new AdminObjectException (ex.getMessage());
      }
    }//if:htErrors.size == 0
  }

  /**
   * Fills the schedule form from the schedule bean: start date and time in the client locale, the
   * start hour on a 12-hour clock with AM or PM, duration and next time modes, and default units
   * that are used only when no submitted values are already in the request.
   */
  private void setSchedulePageAttributes(PageInfo pageInfo) throws AdminObjectException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    PropagateAdminObject adminObject;

    String propagateName = request.getParameter("propagateName");
    if(propagateName == null || propagateName.equals(""))
    {
      propagateName = getPropagateName(pageInfo);
    }
   
    adminObject = getAdminObject(pageInfo, propagateName);

    PropagateScheduleBean scheduleBean = adminObject.getPropagateScheduleBean();

    String dt = "";
    Date stDate = scheduleBean.getStartDate();
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM,NLSUtil.getClientLocale(request));


    String startTime = scheduleBean.getStartTime();

    String startTimeHr = null;
    String startTimeMin = null;
    String startTimeSec = null;
    // Expects the bean's start time as hours, minutes and seconds separated by colons; with fewer
    // than three parts one of the parse calls below gets null and throws.
    StringTokenizer st = new StringTokenizer(startTime,":");
    if(st.hasMoreTokens())
    {
      startTimeHr = st.nextToken();
    }
    if(st.hasMoreTokens())
    {
      startTimeMin = st.nextToken();
    }
    if(st.hasMoreTokens())
    {
      startTimeSec = st.nextToken();
    }
    int hours = Integer.parseInt(startTimeHr);
	int mins = Integer.parseInt(startTimeMin);
	int secs = Integer.parseInt(startTimeSec);
    GregorianCalendar cal = new GregorianCalendar();
    // Date and time are combined in one calendar so the formatted STTIME shows the start date at
    // the stored hour.
    cal.setTime(stDate);
    cal.set(cal.HOUR_OF_DAY,hours);
    cal.set(cal.MINUTE,mins);
    cal.set(cal.SECOND,secs);
    String time = df.format(cal.getTime());
    dt = DateFormat.getDateInstance(DateFormat.MEDIUM,NLSUtil.getClientLocale(request)).format(stDate);
    String ampm = "AM";
    int hrs = Integer.parseInt(startTimeHr);
	// Converts to a 12-hour display: 14 becomes 2 PM, 12 stays 12 PM, and 0 to 11 stay as they are
	// with AM.
	if(hrs >= 12)
	{
        ampm = "PM";
		startTimeHr = String.valueOf(hrs > 12 ? hrs-12 : hrs);
    }

    String duration = scheduleBean.getDuration();
    String length = "F";
    if(duration == null || duration.equals(""))
    {
      length = "I";
    }

    String nextTime = scheduleBean.getNextTime();
    String nType = "";
    String nTime = "NSC";
    String frequency = "";
    String function = "";
    // NTYPE is already set when the user's submission was rejected, so the stored value is parsed
    // only for a first display.
    nType = (String)request.getAttribute("NTYPE");
    if(nType == null || nType.equals(""))
    {
      try
      {
        // A next time that parses as a whole number is shown as a fixed interval in seconds (unit
        // NSC); anything else, such as a date expression, is shown as a function.
        long nt = Long.parseLong(nextTime);
        nType = "S";
        nTime = "NSC";
        frequency = nextTime;
      }
      catch(NumberFormatException nex)
      {
        nType = "A";
        function = nextTime;
      }

      request.setAttribute("NTYPE",nType);
      request.setAttribute("NTIME",nTime);
      request.setAttribute("FREQUENCY",frequency);
      request.setAttribute("FUNCTION",function);
    }
    String title = getTitle(pageInfo);
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    String cancelUrl = request.getContextPath()+"/console/database/dist/streams/propagate?event=propagateMain&target="+target+"&type="+type;

    request.setAttribute("defaultBean",scheduleBean);
    request.setAttribute("TITLE",title);
     String pageTitle = getWindowTitleText(pageInfo) + title;
     request.setAttribute("WINDOW_TITLE", pageTitle);


    request.setAttribute("defaultBean",scheduleBean);
    request.setAttribute("HR",startTimeHr);
    request.setAttribute("MN",startTimeMin);
    request.setAttribute("SC",startTimeSec);
    request.setAttribute("AMPM",ampm);
    request.setAttribute("STARTTIME","L");

    // DTIME and LENGTH keep the submitted values after a rejected save; only a first display gets
    // seconds and the stored mode.
    String dTime = (String)request.getAttribute("DTIME");
    if(dTime == null || dTime.equals(""))
    {
      request.setAttribute("DTIME","DSC");
      request.setAttribute("LENGTH",length);
    }
    request.setAttribute("DURATION",duration);

    String lTime = (String)request.getAttribute("LTIME");
    if(lTime == null)
    {
      request.setAttribute("LTIME","LSC");
    }
    request.setAttribute("CANCELURL",cancelUrl);
    request.setAttribute("STTIME",time);
    request.setAttribute("STDATE",dt);
  }

  /**
   * True only for text that parses as a long of zero or more; null, empty, decimal or negative
   * input gives false.
   */
  private boolean isInt(String s)
  {
    boolean isInt = false;
    try
    {
        long i  = Long.parseLong(s);
        if(i >=0)
          isInt = true;
        else
          isInt = false;
    }
    catch(NumberFormatException ex)
    {
      isInt = false;
    }
    return isInt;
  }


  /**
   * Unlike the five-argument form used elsewhere, stores the message under a caller-given key so
   * several field errors can sit in one table next to the titleText entry.
   */
  public void setErrorMessage(HttpServletRequest request, String message,
                             String type, String title, Hashtable errors, String name)
  {
    errors.put("titleText", title);
    errors.put(name, message);
    request.setAttribute("messageType", type);
    request.setAttribute("errors", errors);
  }

  /**
   * Reloads the statistics bean that belongs to the page the refresh came from and returns that
   * page path as the next page, or null when the request carries no pageName.
   */
  protected String onRefreshStatistics( PageInfo pageInfo)
  {
    // Runs first so the refresh choice and auto-refresh URLs are in the request even if the reload
    // fails.
    setupRefreshChoices(pageInfo);
    String currentPage = null;
    HttpServletRequest request = pageInfo.getServletRequest();
    try
    {
        String pageName = request.getParameter("pageName");
    	  String event = request.getParameter("event");
    	  PropagateAdminObject adminObject;
    
    	  String propagateName = request.getParameter("propagateName");
    	  if(propagateName == null || propagateName.equals(""))
    	  {
    	    propagateName = getPropagateName(pageInfo);
    	  }
    	  adminObject = getAdminObject(pageInfo, propagateName);
		  // Exposed so the refreshed page can build its own links for the same propagation.
		  request.setAttribute("propagateName", propagateName);
    	if(pageName != null && !pageName.trim().equals("") )
    	{	  
            currentPage = pageName;
    	
    	    if(currentPage.equals(PROPAGATE_STATS_BUFFQ_PAGE))
    	    {
    	       adminObject.refreshStatsBean(VIEW_STATS_BUFFQ);
    	    } else if (currentPage.equals(PROPAGATE_STATS_PERSQ_PAGE))
			{
				adminObject.refreshStatsBean(VIEW_STATS_PERSQ);
			}
			else
    	    {
      			adminObject.refreshStatsBean(VIEW_STATS);
    	    }
		}
	    	if(s_log.isDebugEnabled())
        		s_log.debug(" #### ApplyController:onRefreshStatistics() : currentPage: "+ currentPage);
    	
    }//try
    catch(Exception ex)
    {
		String errorInfo = ex.toString();
		 String target = request.getParameter("target");
		 String type = request.getParameter("type");
		 HttpSession session = request.getSession();
		 session.setAttribute("ERRORINFO", errorInfo);
		 String mainPageURL = request.getContextPath() + "/console/database/dist/streams/propagate" + "?event=" + PROPAGATE_MAIN_EVENT + "&errorInfo=" + "conf" + "&target=" + target + "&type=" + type;
		 try
		 {
			 pageInfo.getServletResponse().sendRedirect(pageInfo.getServletResponse().encodeRedirectURL(mainPageURL));
		 }
		 catch (Exception exio)
		 {
			 if (s_log.isDebugEnabled())
			 {
				 s_log.debug("Exception in setRequestAttributes() -> ", exio);
			 }
		 }

    }//catch(Exception ex)

    return currentPage;
  }//onRefreshStatistics


   /**
    * Puts the current refresh choice and three auto-refresh URLs into the request; each URL
    * repeats the refreshStatistics event with the same propagation, page and refresh choice, so an
    * automatic refresh keeps its settings.
    */
   protected void setupRefreshChoices( PageInfo pageInfo )
   {
    HttpServletRequest request = pageInfo.getServletRequest();
    String choice = request.getParameter( "refreshHome" );
    // With no choice submitted, manual refresh is assumed and auto refresh is off.
    if ( choice == null )
    {
      request.setAttribute("refreshHomeSelected", PropagateController.REAL_TIME_MANUAL );
      request.setAttribute("autoHomeRefresh", "false");
    }
    else
    {
      request.setAttribute("refreshHomeSelected", choice);
      request.setAttribute("autoHomeRefresh", PropagateController.REAL_TIME_MANUAL.equals(choice) ? "false":"true");
    }
    String autoRefreshUrl = request.getContextPath() + 
        "/console/database/dist/streams/propagate?event=refreshStatistics" + super.getTargetInfoForLink( pageInfo ) +
        "&propagateName=" + request.getParameter("propagateName") +
        "&pageName=" + request.getParameter("pageName") +
        "&refreshHome=" + request.getParameter("refreshHome");
    request.setAttribute("autoRefreshUrl", autoRefreshUrl);

        // The buffered and persistent queue URLs also pass the instance request attribute, which
        // comes from code that runs earlier in the request.
        String autoRefreshUrlBuffQ = request.getContextPath() +
        "/console/database/dist/streams/propagate?event=refreshStatistics" + super.getTargetInfoForLink( pageInfo ) +
        "&propagateName=" + request.getParameter("propagateName") +
        "&pageName=" + request.getParameter("pageName") +
			"&instance=" + (String)request.getAttribute("instance") +
			"&refreshHome=" + request.getParameter("refreshHome");

    request.setAttribute("autoRefreshUrlBuffQ", autoRefreshUrlBuffQ);
	
	String autoRefreshUrlPersQ = request.getContextPath() +
        "/console/database/dist/streams/propagate?event=refreshStatistics" + super.getTargetInfoForLink( pageInfo ) +
        "&propagateName=" + request.getParameter("propagateName") +
        "&pageName=" + request.getParameter("pageName") +
			"&instance=" + (String)request.getAttribute("instance") +
			"&refreshHome=" + request.getParameter("refreshHome");
	 request.setAttribute("autoRefreshUrlPersQ", autoRefreshUrlPersQ);

    
  }
  
   /**
    * Returns the cached setup form bean, creating an empty one on first use; it lives until a
    * cancel or a completed setup removes it.
    */
   private QueueSetupPropBean getQueueSetupPropBean(PageInfo pageInfo) {
	QueueSetupPropBean qSetupPropBean = (QueueSetupPropBean) getCachedObject(pageInfo, SETUP_PROP_BEAN);
	if( qSetupPropBean == null ) {
	  qSetupPropBean = new QueueSetupPropBean();
	  setCachedObject(pageInfo,SETUP_PROP_BEAN, qSetupPropBean);
	}
	return qSetupPropBean;
   }
  /* Handles "Create DB Link" events from the Queue Propagation page.
   */
  public String onCreateDBLink(PageInfo pageInfo)
   {
     // The form values are copied into the setup bean before leaving the page, so they are still
     // there when the user comes back from creating the database link.
     onSubmitForm(pageInfo);
     HttpServletRequest request = pageInfo.getServletRequest();
     String propName = request.getParameter("propName");
     String srcQ = request.getParameter("srcQueueName");
     String destQ = request.getParameter("destQueueName");
     String dbLink = request.getParameter("destDBLink");
     String posSet = request.getParameter( POS_RULE_SET );
     String negSet = request.getParameter( NEG_RULE_SET );
     QueueSetupPropBean bean = getQueueSetupPropBean(pageInfo);
     bean.setQueueName(srcQ);
     bean.setDestQueueName(destQ);
     bean.setPropName(propName);
     bean.setPosRuleSet(posSet);
     bean.setNegRuleSet(negSet);
       
     HashMap props = new HashMap();
     
     // The cancel URL returns to the setup page with dbLinkCreate=yes, which setRequestAttributes
     // uses to report whether the link was created.
     props.put("event", SETUP_PROPAGATION);
    //put only the arguments whose value is to be retained when this 
    //create operation is done.  Otherwise leave them. They will have values
    // passed as request parameters by default.
    props.put( "dbLinkCreate", "yes" );
    
    String baseURL = 
                URLUtil.getURL( request.getContextPath() + 
                "/console/database/dist/streams/propagate", props );
    String cancelURL = 
                ParamUtil.appendParams( baseURL, "target,type", request );
    String otype = "DATABASE_LINK" ;
     
    // The creation page URL comes from the descriptor of the DATABASE_LINK object type for the
    // current connection.
    DBObjectDescriptor desc = 
                DBObjectDescriptors.getDescriptor( otype, getEMConnection( pageInfo ) );
     
    props = new HashMap();
    props.put( "cancelURL", cancelURL );
    props.put( "event", "create" );
    props.put( "otype", otype );
    
    String url = request.getContextPath() + desc.getUrl();
    
    baseURL = URLUtil.getURL( url, props );
    String createURL = 
                ParamUtil.appendParams( baseURL, "target,type", request );
    // The page forward redirects to the link creation page; returning null leaves no page path for
    // the framework to render.
    setPageForward( pageInfo, new PageForward(createURL, true)) ;
    return null;
   }
  
	
  /* Handles "ok" events from the Queue Propagation page.
   */
  public String onOkSetupPropagation(PageInfo pageInfo)
  {
	// All submitted fields, including the database link, are stored in the bean first so a failed
	// validation shows the form with the user's input.
	onSubmitForm(pageInfo);
        HttpServletRequest request = pageInfo.getServletRequest();
	String propName = request.getParameter("propName");
        String srcQ = request.getParameter("srcQueueName");
	String destQ = request.getParameter("destQueueName");
	String dbLink = request.getParameter("destDBLink");
	String posSet = request.getParameter( POS_RULE_SET );
	String negSet = request.getParameter( NEG_RULE_SET );
        
	QueueSetupPropBean bean = getQueueSetupPropBean(pageInfo);
	bean.setQueueName(srcQ);
	bean.setDestQueueName(destQ);
	bean.setPropName(propName);
	bean.setPosRuleSet(posSet);
	bean.setNegRuleSet(negSet);
	bean.setDestDBLink(dbLink);
	// Error entries are keyed by the localized field label and hold the matching message; all four
	// required fields are checked so every missing one is reported at once.
	Hashtable errors = new Hashtable();
        boolean hasError = false;
	ResourceBundle rb1 = ResourceBundle.getBundle(( queueScheduleMsgClass == null ? ( queueScheduleMsgClass = classForName("oracle.sysman.db.rsc.streams.QueueScheduleMsg") ) :queueScheduleMsgClass).getName(),
                            NLSUtil.getClientLocale(pageInfo.getServletRequest()));

	if (propName == null || propName.equals(""))
	{
        	errors.put(rb1.getString("PROPAGATION_NAME"), rb1.getString("NO_PROP_NAME"));
                hasError = true;
	}
	
	if (destQ == null || destQ.equals(""))
	{
        	errors.put(rb1.getString("DESTINATION_QUEUE"),  rb1.getString("NO_DEST_Q"));
                hasError = true;
	}

	if (srcQ == null || srcQ.equals(""))
	{
        	errors.put(rb1.getString("SOURCE_QUEUE"),  rb1.getString("NO_SRC_Q"));
                hasError = true;
	}

	if (dbLink == null || dbLink.equals(""))
	{
        	errors.put(rb1.getString("DESTINATION_DBLINK"), rb1.getString("NO_DBLINK"));
                hasError = true;
	}
        
	request.setAttribute("propName",propName);
	request.setAttribute("dbLink",dbLink);
	request.setAttribute("destQ",destQ);
	request.setAttribute("posSet",posSet);
	request.setAttribute("negSet",negSet);

	if( hasError)
	{
		setErrorMessage(request,"","error",rb1.getString("VALIDATION_ERROR"),errors);
		// Returning the submitting page's name shows the setup form again with the error table.
		return request.getParameter("pageName");
	}

        
	
	//Create Propagation
	int result =-1;
	QueueCommandHandler handler = QueueCommandHandler.getInstance();
        try 
        {
          // The handler reports success by returning 1; any other result is shown as a failed
          // operation, but the flow still goes on to the list page.
          result = handler.createPropagation(getEMConnection(pageInfo),
        	                             propName,dbLink,srcQ,destQ,posSet,negSet );
	
	  if (result == 1)
	  {
            ResourceBundle aqRb = ResourceBundle.getBundle(( aqMsgClass == null ? ( aqMsgClass = classForName("oracle.sysman.db.rsc.streams.AQMsg") ) :aqMsgClass).getName(),
                            NLSUtil.getClientLocale(pageInfo.getServletRequest()));
                MessageFormat  msgFmt = new MessageFormat(aqRb.getString("PROP_SUCC")) ;
		Object[] args  = { propName };
                String msg = msgFmt.format(args) ;
                request.setAttribute("SUCC", msg);                
	        request.setAttribute("display","info");
	  }
	  else
	  {  
	    request.setAttribute("FAIL","Operation Failed");
	    request.setAttribute("display","error");
          }
        }
	catch(SQLException sqe)
	{
		 // An SQL failure keeps the user on the setup page with the database message as the main
		 // text and leaves the cached form bean in place.
		 if( s_log.isDebugEnabled())
        	  s_log.debug("Exception creating propagation : " +sqe.toString());  
	        ResourceBundle rb = NLSUtil.getBundle((dbObjectMsgClass==null? (dbObjectMsgClass=classForName("oracle.sysman.db.rsc.DBObjectMsg")): dbObjectMsgClass)
                              .getName(), request);
	        errors.put( "titleText", rb.getString("SQL_ERROR") );
	        if ( sqe.getMessage() != null )
                errors.put( "mainText", sqe.getMessage() );
	        request.setAttribute( "errors", errors );
        	return request.getParameter("pageName");
	}


	// Only once creation has been attempted without an SQL exception is the form bean dropped, so
	// a later setup starts empty.
	removeCachedObject(pageInfo,SETUP_PROP_BEAN);


        // Returning to the list page with event okSetupPropagation makes onMainEvent reload the
        // list, so a new propagation appears.
        return PROPAGATE_MAIN_PAGE;
  }
  
  
  /**
   * The setup bean key is used unchanged; every other key is turned into a cache key by
   * StreamsController.
   */
  public String getCachedKey( PageInfo pageInfo, String key )
  {
     HttpServletRequest request = pageInfo.getServletRequest();
     String cacheKey = null;
     if( key.equals(SETUP_PROP_BEAN) ) {
	  cacheKey = key;
	}
	else {
	  cacheKey = super.getCachedKey(pageInfo, key);
	}
	
	return cacheKey;
  }
  /**
   * Maps each page of this controller to its help topic; other pages get null.
   */
  public String getHelpTopic(  PageInfo pageInfo )
  {
    String pageName = pageInfo.getFileName();
    String topic = null;
    if( pageName.equals(PROPAGATE_MAIN_PAGE) )
    {
      topic = "strms_cs_propagate_page";
    }
    else if( pageName.equals(PROPAGATE_DETAILS_PAGE))
    {
      topic = "strms_cs_propagate_details";
    }
    else if( pageName.equals(PROPAGATE_STATS_PAGE) )
    {
      topic = "strms_cs_propagate_statistics";
    }
    else if( pageName.equals(PROPAGATE_SCHEDULE_PAGE) )
    {
      topic = "strms_cs_propagate_status";
    }
	else if( pageName.equals(PROPAGATE_CNF_PAGE) )
    {
      topic = "strms_cs_propagate_delete_confirm";
    }
    else if( pageName.equals(PROPAGATE_ERROR_PAGE) )
    {
      topic = "strms_cs_propagate_error";
    }
    else if( pageName.equals(PROP_PAGE) )
    {
      topic = "strms_cs_set_up_propagation";
    }
	else if (pageName.equals(PROPAGATE_STATS_PERSQ_PAGE))
	{
		topic = "strms_cs_prop_stat_persistent";
	}
	else if (pageName.equals(PROPAGATE_STATS_BUFFQ_PAGE))
	{
		topic = "strms_cs_prop_stat_buffered";
	}
    else
    {
       topic = null;
    }
    return topic;
  }

	/**
	 * Reads the database version through the list bean and compares its first two dot-separated
	 * numbers with 10.2. A null version counts as 10.2 or later.
	 */
	public boolean isVersion102OrLater(PageInfo pageInfo) throws SQLException, AdminObjectException
	{
		ServletContext ctx = pageInfo.getServletContext();
		ConnectionService connSrvc =
		(ConnectionService) ServiceUtil.getService(ctx,  
											( connectionServiceClass == null ? ( connectionServiceClass = classForName("oracle.sysman.emSDK.svc.conn.ConnectionService") ) :connectionServiceClass).getName());
		 				
		HttpServletRequest request = pageInfo.getServletRequest();

       OracleConnection conn = getEMConnection(pageInfo);

	   PropagateMainBean mainBean = getPropagateMainBean(pageInfo);
	   String dbVersion = mainBean.getDbVersion(conn);

	   if((s_log.isDebugEnabled()))
	   {
	      s_log.debug("PropagateController.isVersion102OrLater() : " + dbVersion);
		}

	    boolean isVersion102OrLater = true;
	   
	   if(dbVersion != null)
	   {
		   StringTokenizer st = new StringTokenizer(dbVersion, ".");
		   if(st.hasMoreTokens())
		   {
		   	String token = st.nextToken();
		   	int tokenInt = Integer.parseInt(token);
		   	if(tokenInt == 10)
			{
			  
				String tok = st.nextToken();	   	
				int tokInt = Integer.parseInt(tok);	   	
				if(tokInt >= 2)
				{
			  		isVersion102OrLater = true;
				}
				else
					isVersion102OrLater = false;
		   	}
			else if(tokenInt > 10)
			{
				isVersion102OrLater = true;
		   	}
		  	else
				isVersion102OrLater = false;
		 }
	}
    if((s_log.isDebugEnabled()))
	{
		s_log.debug("PropagateController.isVersion102OrLater() : " + isVersion102OrLater);
	}  
	   return (isVersion102OrLater);
}
	/**
	 * Resolves a class by name and turns a missing class into NoClassDefFoundError, so callers
	 * need no checked exception handling.
	 */
	static Class classForName(String className){
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}//PropagateController
