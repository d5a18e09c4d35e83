/*
 * Drives the SQL tuning advisor screens. It turns request parameters into cached beans (schedule,
 * statement, tuning set, task, task results, per-statement results, and the tables built on them),
 * then starts, schedules or polls tuning work and picks the JSP to show. onEvent maps the "event"
 * parameter to a handler that returns a page path and stores it as the "newPage" request
 * attribute. setRequestAttributes, getNavigatorPath and getPageHeader later fill attributes,
 * breadcrumbs and titles for that page. Cache access goes through overridden
 * get/set/removeCachedObject, which prefix each key with the statement, tuning set or task named
 * in the request, so one logical key holds a separate object per tuned object. Messages travel as
 * Hashtables under the "info" or "errors" request attributes and can also be cached so they
 * survive a redirect.
 */
package oracle.sysman.db.adm.inst;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.ServletRequestDataSet;
import oracle.cabo.ui.data.tree.ClientStateHGridDataProxy;
import oracle.cabo.ui.data.tree.HGridDataProxy;
import oracle.sysman.db.adm.BaseController;
import oracle.sysman.db.adm.DBMonitoringLinkFactory;
import oracle.sysman.db.adm.LinkingUtil;
import oracle.sysman.db.adm.RootController;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.BeanUtil;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.perf.bean.sql.plan.topo.SqlPlanTopoUtil;
import oracle.sysman.emo.perf.bean.sqlt.HintsetRecommendation;
import oracle.sysman.emo.perf.bean.sqlt.InvalidSTSException;
import oracle.sysman.emo.perf.bean.sqlt.InvalidTaskException;
import oracle.sysman.emo.perf.bean.sqlt.OverviewMatrix;
import oracle.sysman.emo.perf.bean.sqlt.SQLStmt;
import oracle.sysman.emo.perf.bean.sqlt.SQLTuningException;
import oracle.sysman.emo.perf.bean.sqlt.SQLTuningSet;
import oracle.sysman.emo.perf.bean.sqlt.SqlTuningProcessBean;
import oracle.sysman.emo.perf.bean.sqlt.SqltunePlanStepEntity;
import oracle.sysman.emo.perf.bean.sqlt.StatementResults;
import oracle.sysman.emo.perf.bean.sqlt.TuningResults;
import oracle.sysman.emo.perf.bean.sqlt.TuningTask;

import org.apache.log4j.Category;

/**
 * Extends BaseController and overrides its bean, cache-key, page-selection, sorting and message
 * hooks. The per-request state lives in the BaseController cache and in request attributes, not in
 * instance fields.
 */
public class SqltuneController extends BaseController
{

	/**
	 * Page paths that handlers return. setRequestAttributes, getNavigatorPath and getPageHeader
	 * compare the chosen page against these same constants with equals or startsWith. A path
	 * changed here stays consistent everywhere only because every comparison uses the constant.
	 */
	private static String PROCESS_JSP = "/database/instance/sqltune/process.jsp";
	
	private static String PROCESS_CANCEL_JSP = "/database/instance/sqltune/process_cancelled.jsp";
	
	private static String REDIRECT_JSP = "/database/instance/sqltune/redirect.jsp";
	
	private static String LINKS_JSP = "/database/instance/sqltune/advisorLinks.jsp";

	
	private static String TEXT_REPORT_JSP = "/database/instance/sqltune/textreport.jsp";
	
	private static String RESULTS_OVERVIEW_JSP = "/database/instance/sqltune/result.jsp";
	
	private static String STS_TUNING_OPTIONS_JSP = "/database/instance/sqltune/options.jsp";
	
	private static String STMT_RESULTS_JSP = "/database/instance/sqltune/stmtresult.jsp";
	
	private static String INDEX_RECOM_JSP = "/database/instance/sqltune/indexRecomm.jsp";
	
	private static String STATISTICS_RECOM_JSP = "/database/instance/sqltune/statRecomm.jsp";
	
	/**
	 * Servlet path of this controller without the context path. setRequestAttributesForPlan
	 * prefixes it with the context path to build the frame and plan URLs.
	 */
	private static String SQL_TUNE_CONTROLLER = "/console/database/instance/sqltune";
	
	private static String SQL_PLAN_JSP = "/database/instance/sqltune/sqlPlan.jsp";
	
	private static String ORIG_SQL_PLAN_FRAME_JSP = "/database/instance/sqltune/origSqlPlanFrame.jsp";

	private static String NEW_SQL_PLAN_FRAME_JSP = "/database/instance/sqltune/newSqlPlanFrame.jsp";

	private static String COMPARE_SQL_PLANS_JSP = "/database/instance/sqltune/compareSqlPlans.jsp";
	
	private static String INNERFRAME_JSP = "/database/instance/sqltune/innerFrame.jsp";

	/**
	 * Cache key of the single statement being tuned. onSubmitForm reads the same entry through the
	 * literal "sql_tuning_stmt", so the two values must stay equal.
	 */
	private static final String STMT_KEY = "sql_tuning_stmt";

	/**
	 * Cache key of the recommendation table for one statement result. Because getEncodedKey adds
	 * task_id and objectId, each statement of a task gets its own table. resetCachedObject does
	 * not clear this key.
	 */
	private static final String RECOMM_TBL_KEY = "RecomTableUI";

	private static String STMT_RESULTS_KEY = "sql_tuning_stmt_results";

	/**
	 * Package-visible page that onShowSql forwards to once the implementation actions are loaded.
	 */
	final static String SHOW_SQL_PAGE = "/database/showSQL";
	
	private static final String CONFIRMATION_PAGE = "/database/confirmation.jsp";
	
	/**
	 * Public key part used to find a tuning set cached by RootController under this class's name.
	 * The full key is "sts_bean@" plus the defaultSTSName parameter, so a set named X is found
	 * under "sts_bean@X".
	 */
	public static final String STS_BEAN_KEY = "sts_bean";
	
	/**
	 * Logger used when index creation, statistics gathering or the show-SQL action fails; the
	 * exception is logged as both the message and the throwable.
	 */
	static final Category s_log = Category.getInstance("em.db.perf.sql");

	/**
	 * Lazily filled Class handles. Each use site assigns the field through loadClass on first use
	 * and reuses it afterwards. The names feed NLSUtil.getBundle, and tuningTaskClass feeds
	 * getBeanClass.
	 */
	static Class tuningTaskClass;

	static Class sqlMsgClass;

	static Class dbObjectMsgClass;

	static Class advisorTasksMsgClass;

	static Class dbMsgClass;
	
	/**
	 * Reports TuningTask as the bean class to BaseController. It loads the class by name on the
	 * first call and caches it in the static field.
	 */
	protected Class getBeanClass(PageInfo pageInfo)
	{
		return tuningTaskClass == null ?
				tuningTaskClass = loadClass("oracle.sysman.emo.perf.bean.sqlt.TuningTask")
			        	:
			    tuningTaskClass;
	}
	
	protected Object getBean(PageInfo pageInfo)
	{
		// the tuning task is the default bean of this controller
		return getTuningTaskBean(pageInfo);
	}
	
	/**
	 * Returns the cached schedule if it exists and holds the same connection object as the current
	 * EM connection. Otherwise it builds a new schedule in the client locale, initialises it to
	 * the defaults used throughout this controller, binds it to the connection and caches it.
	 */
	private ScheduleBean getScheduleBean(PageInfo pageInfo)
	{
		ScheduleBean schedule = (ScheduleBean)getCachedObject(pageInfo, "scheduleBean");
			if(schedule!=null)
			{
				// The connections are compared by identity, so any new connection object, even to
				// the same database, discards the old schedule and rebuilds it.
				if(schedule.getConnection()!=getEMConnection(pageInfo))
				{
					schedule = null;		    
				}
			}
			if(schedule != null)
				return schedule;
			
			HttpServletRequest request = pageInfo.getServletRequest();			
			schedule = new ScheduleBean();
			schedule.setLocale(NLSUtil.getClientLocale(request));
			schedule.setUseLocaleDateFormat(true);			
			// This default initialisation is repeated in acceptScheduleOptions, the
			// show*TuningOptions handlers and the show*Recommendations handlers. It resets the
			// cached schedule to a "now" schedule before request values are applied.
			schedule.init("now", 
									"oneTimeOnly", 
									"indefinite", 
									-1, 
									new GregorianCalendar(), 
									new GregorianCalendar(), 
									-1, 
									-1, 
									true);  
			schedule.setConnection(getEMConnection(pageInfo));
			setCachedObject(pageInfo, "scheduleBean", schedule);
		
			return schedule;		

	}
	
	/**
	 * Returns the statement to tune, from the cache or built from the request. A new statement is
	 * initialised against the database and must yield non-empty text; otherwise the method reports
	 * a cached error and returns null. On success it also caches a one-row StatementTableUI and
	 * sets stmtTableUIRendered to TRUE for the options page.
	 */
	protected SQLStmt getSQLStmtBean(PageInfo pageInfo)
	{	
		HttpServletRequest request = pageInfo.getServletRequest();
		// getEncodedKey puts sql_id and planHashValue into the key, so a request naming a
		// different statement or plan misses this entry and builds a new one.
		SQLStmt sqlStmt = (SQLStmt)getCachedObject(pageInfo, STMT_KEY);
		if(sqlStmt!=null)
			return sqlStmt;
		
		String sqlId = request.getParameter("sql_id");
		String planHashValueStr = request.getParameter("planHashValue");
		String beginSnapIdStr = request.getParameter("beginSnapId");
		String endSnapIdStr = request.getParameter("endSnapId");

		long planHashValue = -1L;
		int beginSnapId = -1;
		int endSnapId = -1;	
		
		// Each parse failure is swallowed and leaves the default -1. For example,
		// planHashValue="abc" yields -1, and a missing beginSnapId also stays -1.
		try
		{
			if(planHashValueStr!=null)
				planHashValue = Long.parseLong(planHashValueStr);
		}
		catch(Exception e){}
		
		try
		{
	  	if(beginSnapIdStr!=null)
	    	beginSnapId = Integer.parseInt(beginSnapIdStr);
		}
		catch(Exception e){}
		
			try
			{
	  	if(endSnapIdStr!=null)
	    	endSnapId = Integer.parseInt(endSnapIdStr);
			}
			catch(Exception e){}
		
		// No child number is passed here, unlike createSQLStmt, which reads childNum from the
		// request.
		sqlStmt = new SQLStmt(sqlId, null, planHashValue);							
		
		try
		{		
				// Snap ids are set only when they parsed to something other than -1, so the bean
				// keeps its own defaults for missing ids. createTaskForOneStmt later branches on
				// the end snap id.
				if(beginSnapId!=-1)
					sqlStmt.setBeginSnapId(beginSnapId);

				if(endSnapId!=-1)
					sqlStmt.setEndSnapId(endSnapId);
										
				// if we can not retrieve sql text, e.g. due to sql aging out of cursor cache,
				// report an error
				sqlStmt.init(getEMConnection(pageInfo));
				// The first portion of the text stands in for the whole statement text. Null or
				// empty means init found no text for this statement.
				String sqlText = sqlStmt.getFirstPortion();     // get sql text				
				if(sqlText==null || sqlText.length()==0)
					{				
						String msg = null;			
						ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
					    		sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
					        sqlMsgClass).getName(), request);
						// getDataSource()==0 selects the SQL_AGED_OUT message; any other source
						// selects SQL_NOT_IN_SWRF.
						if(sqlStmt.getDataSource()==0)
							msg = rb.getString("SQL_AGED_OUT");
						else						
							msg = rb.getString("SQL_NOT_IN_SWRF");
						// Passing true caches the error as well, so it still shows after the
						// caller redirects back.
						setDBError(msg, pageInfo, true);					
						return null;				
					}
		}
    catch (SQLException e)
    {
    	// A SQLException from init is reported only on the current request, and nothing is cached.
    	setDBError(e.getMessage(), pageInfo);
    	return null;
    }
    // Reached only with usable text. Caching the statement first makes later calls in the same
    // request return it directly.
    setCachedObject(pageInfo, STMT_KEY, sqlStmt);			
    Vector stmts = new Vector(1);
		stmts.add(sqlStmt);
		StatementTableUI stmtTableUI = new StatementTableUI(stmts);
		stmtTableUI.setLocale(NLSUtil.getClientLocale(request));
		setCachedObject(pageInfo, "stmtTableUI", stmtTableUI);
		setCachedObject(pageInfo, "stmtTableUIRendered", Boolean.TRUE);
		return sqlStmt;
	}	
	
	/**
	 * Returns the tuning set for the options page. It tries the cached "stsObj", then a set cached
	 * by RootController under defaultSTSName, then a new set named by the sts and stsOwner
	 * parameters and initialised against the database. Reading its statements builds the statement
	 * table. Any failure sets the rendered flag to FALSE and returns null without caching the set.
	 */
	protected SQLTuningSet getSQLTuningSetBean(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		SQLTuningSet sts = (SQLTuningSet)getCachedObject(pageInfo, "stsObj");
		if(sts == null)
		{
			String defaultSTSName = request.getParameter("defaultSTSName");
			if (defaultSTSName != null) {
				// This lookup goes straight to RootController's cache with this class's name,
				// bypassing the key encoding used by setCachedObject here.
				sts = (SQLTuningSet)RootController.getCachedObject(pageInfo, this.getClass().getName(), STS_BEAN_KEY + "@" + defaultSTSName);
			}
			if (sts == null) {
				sts = new SQLTuningSet();
				String stsName = request.getParameter("sts");
				sts.setSTSName(stsName);
				String stsOwner = request.getParameter("stsOwner");
				sts.setSTSOwner(stsOwner);
				try
				{
					// Initialisation failures of any kind are reported as uncached database
					// errors.
					sts.initialize(getEMConnection(pageInfo));
				}
		    catch (Exception e)
		    {
		    	setDBError(e.getMessage(), pageInfo);
		    	return null;
		    } 
			}
			Vector stsStatements = null;
	    try
	    {
	    	// getStatements runs on every rebuild, including sets that came from RootController.
	    	// InvalidSTSException is reported as STS_NOT_EXIST; other tuning exceptions pass their
	    	// own message.
	    	stsStatements = sts.getStatements();
	    	StatementTableUI stmtTableUI = new StatementTableUI(stsStatements);	
				stmtTableUI.setLocale(NLSUtil.getClientLocale(request));
				setCachedObject(pageInfo, "stmtTableUI", stmtTableUI);
				setCachedObject(pageInfo, "stmtTableUIRendered", Boolean.TRUE);
	    } 
	    catch (InvalidSTSException e)
	    {
	    	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
	    		sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
	        sqlMsgClass).getName(), request);
	    	setValidationError(rb.getString("STS_NOT_EXIST"), pageInfo, true);
	    	setCachedObject(pageInfo, "stmtTableUIRendered", Boolean.FALSE);
	    	return null;
	    }
	    catch (SQLTuningException e)
	    {
	    	setValidationError(e.getMessage(), pageInfo, true);
	    	setCachedObject(pageInfo, "stmtTableUIRendered", Boolean.FALSE);
	    	return null;
	    } 
	    catch (SQLException e)
	    {
	    	setDBError(e.getMessage(), pageInfo, true);
	    	setCachedObject(pageInfo, "stmtTableUIRendered", Boolean.FALSE);
	    	return null;
	    }
			// When reached, sts is always non-null. Request parameters are copied onto it before
			// caching, so form values override what initialize loaded.
			if(sts!=null)
			{
				setBeanProperties(pageInfo, sts);
				setCachedObject(pageInfo, "stsObj", sts);
			}		
		}
		return sts;
	}


	/**
	 * Returns the TuningTask stored as "defaultBean" if it exists and uses the current connection
	 * object. Otherwise it asks BaseController.getNewBean for one, keyed by the event parameter,
	 * and caches it. Request parameters are copied onto the bean on every call, cached or new, so
	 * the latest form values always win.
	 */
	protected TuningTask getTuningTaskBean(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
    Object defaultBean = getCachedObject(pageInfo, "defaultBean");
		TuningTask bean = null;
    if(defaultBean != null && defaultBean instanceof TuningTask)
  		bean = (TuningTask)defaultBean;
		if(bean!=null)
		{
			if(bean.getEMConnection()!=getEMConnection(pageInfo))
			{
				bean = null;		    
			}
		}
		if(bean == null)
    {
    	String event = request.getParameter("event");
    	// If getNewBean returns null, nothing is cached and the method returns null.
    	bean = (TuningTask)getNewBean(pageInfo, event);
    	if(bean != null)
    		setCachedObject(pageInfo, "defaultBean", bean);
		}
		if(bean!=null)
			setBeanProperties(pageInfo, bean);
		return bean;
	}
	
	/**
	 * Returns the action overview table for the results page. It is built from the task results'
	 * overview matrix with the "true" image path and cached as "actionOverview". The
	 * "actionOverviewRendered" flag is set to TRUE, or to FALSE on failure, so the page can hide
	 * the table.
	 */
	protected OverviewTableUI getOverviewTableUIBean(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		OverviewTableUI bean = (OverviewTableUI)getCachedObject(pageInfo, "actionOverview");
		if(bean!=null)
			return bean;
		// The image path is built from the context path; for context "/em" it is
		// "/em/images/true.gif".
		String trueGif = pageInfo.getServletRequest().getContextPath() + "/images/true.gif";

		TuningResults result = getTuningResultsBean(pageInfo);
    if (result == null)
    {
    	// Without task results, the page forward is set to the back URL or the advisor central
    	// page, and null tells the caller there is no table.
    	redirectBack(pageInfo); 
      return null;
    }
	    
    try
    {
    	OverviewMatrix actionOverview = result.getActionOverviewMatrix();
    	actionOverview.setLocale(NLSUtil.getClientLocale(request));

			bean = new OverviewTableUI(actionOverview, trueGif);
	    
			if(bean != null)
    		setCachedObject(pageInfo, "actionOverview", bean);
			setCachedObject(pageInfo, "actionOverviewRendered", Boolean.TRUE);
    } 
    catch (SQLException e)
    {
    	setDBError(e.getMessage(), pageInfo, true);
    	setCachedObject(pageInfo, "actionOverviewRendered", Boolean.FALSE);
    	return null;
    } 
    catch (InvalidTaskException e)
    {
    	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
    		sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
        sqlMsgClass).getName(), request);
    	// InvalidTaskException shows TASK_NOT_EXIST as a cached validation error;
    	// SQLTuningException shows its own message.
    	setValidationError(rb.getString("TASK_NOT_EXIST"), pageInfo, true);
    	setCachedObject(pageInfo, "actionOverviewRendered", Boolean.FALSE);
    	return null;
    }
    catch (SQLTuningException e)
    {
    	setValidationError(e.getMessage(), pageInfo, true);
    	setCachedObject(pageInfo, "actionOverviewRendered", Boolean.FALSE);
    	return null;
    } 

		if(bean != null)
    		setCachedObject(pageInfo, "actionOverview", bean);
	    
		return bean;
	}
	
	/**
	 * Returns the results for one statement of a task. A new bean needs a numeric objectId (see
	 * getObjectId) and a numeric task_id. It is initialised, linked to the task results, given the
	 * statement's plan hash value and completion time, then reloaded. After that, on every call,
	 * request values are copied in, the bean is cached, and its plan root steps are published to
	 * the SqlPlanTopoUtil cache.
	 */
	protected StatementResults getStatementResultsBean(PageInfo pageInfo)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
    StatementResults sresult = (StatementResults)getCachedObject(pageInfo, "sresultObj");
		if(sresult!=null)
		{
			// Same connection-identity check as the other getters; a new connection forces a
			// rebuild.
			if(sresult.getEMConnection()!=getEMConnection(pageInfo))
			{
				sresult = null;		    
			}
		}		
    
    if(sresult == null)    
    {    	
    	// get object id param from request or attribute
    	String objectIdStr = getObjectId(pageInfo);			
			// getObjectId has already set the validation error when it returns null.
			if(objectIdStr==null)
				return null;	
    
    	// get task id param from request
			String taskIdStr = request.getParameter("task_id");
			// A missing task_id is reported as PARAM_MISSING with "task_id" substituted into the
			// message.
			if(taskIdStr==null)
				{
					ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
				    		sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
				         sqlMsgClass).getName(), request);			
					String paramKey="task_id";
				  Object[] args = { paramKey };		
					String msg = MessageFormat.format(rb.getString("PARAM_MISSING"), args);	
					setValidationError(msg, pageInfo);
					return null;				
				}									
			int taskId = -1;
			int objectId = -1;
			
			
		  try
		  {
		  	// A non-numeric value such as "12a" is reported as PARAM_MUST_BE_NUM naming the
		  	// parameter. The two ids are validated separately, so only the first bad one is
		  	// reported.
		  	taskId = Integer.parseInt(taskIdStr);
		  }
		  catch(NumberFormatException e)
		  {
				ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
					sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
					sqlMsgClass).getName(), request);
				String paramKey="task_id";
				Object[] args = { paramKey };
				String msg = MessageFormat.format(rb.getString("PARAM_MUST_BE_NUM"), args);
				setValidationError(msg, pageInfo);
			 	return null;
		  }
		  
			try
			{
			  objectId = Integer.parseInt(objectIdStr);
			}
		  catch(NumberFormatException e)
		  {
		  	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
	        sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
	        sqlMsgClass).getName(), request);
				String paramKey="objectId";
				Object[] args = { paramKey };
				String msg = MessageFormat.format(rb.getString("PARAM_MUST_BE_NUM"), args);
				setValidationError(msg, pageInfo);
			 	return null;
		  }
		  
		// Initialisation failures return null before the ids are set, so no half-built bean is
		// cached.
		sresult = new StatementResults();
    sresult.setLocale(NLSUtil.getClientLocale(request));
	  try
	  {
			sresult.initialize(getEMConnection(pageInfo));
	  }
	  catch (Exception e)
	  {
	  	setDBError(e.getMessage(), pageInfo);
	  	return null;
	  } 
			
		sresult.setTaskId(taskId);
	  sresult.setAdvisorObjectId(objectId);
	  
	  // Failures while attaching task results or while reloading are reported but do not stop the
	  // method. The bean is still cached and returned, possibly with partial data.
	  try
	  {
	  	TuningResults tuningResults = getTuningResultsBean(pageInfo);
	  			
      if( tuningResults != null )
      {
				sresult.setTuningResults(tuningResults);

			  // retrieve plan hash value for this statement
			  SQLStmt stmt = tuningResults.findStmtByAdvisorObjectId(objectId);
			  // The plan hash value comes from the task's own record of the statement, matched by
			  // advisor object id, and is stored as a string.
			  sresult.setPlanHashValue(String.valueOf(stmt.getPlanHashValue()));

			  // The completion time uses medium date and time styles in the client locale. A null
			  // end date becomes an empty string, so the page never shows the text "null".
			  DateFormat dateFormat = 
			  	DateFormat.getDateTimeInstance(DateFormat.MEDIUM, 
			  			                                          DateFormat.MEDIUM, 
			  			                                           NLSUtil.getClientLocale(request)); 
			  Date endDate = tuningResults.getExecutionEndDate();
			  if(endDate==null)
			    sresult.setTaskCompletedTime("");
			  else
			    sresult.setTaskCompletedTime(dateFormat.format(endDate));
		  }
	  }
	  catch (SQLException e)
    {
    	setDBError(e.getMessage(), pageInfo);
    } 
    catch (SQLTuningException e)
    {
    	setDBError(e.getMessage(), pageInfo);
    }
    
		
	  // reload runs even when attaching task results failed above, and its errors are reported the
	  // same way.
	  try
	  {
	  	sresult.reload();
	  }
	  catch (SQLException e)
  	{
  		setDBError(e.getMessage(), pageInfo);
  	} 
  	catch (SQLTuningException e)
  	{
			setDBError(e.getMessage(), pageInfo);
  	}
	}
  
  // Runs for cached beans too, so each request copies its parameters again and republishes the
  // plan steps.
  if(sresult != null)
  {
		setBeanProperties(pageInfo, sresult);
    setCachedObject(pageInfo, "sresultObj", sresult);
  	
  	try
    {
	    // The original plan root is stored under three keys ("original", "originalInFrame" and the
	    // request's default key), so whichever plan view is rendered finds the tree.
	    SqltunePlanStepEntity op = sresult.getOrigPlanRootStep();
	    
  		String key = SqlPlanTopoUtil.getSqlPlanTopoKey(request, "original");
	    SqlPlanTopoUtil.setCachedObject(pageInfo, key, op);

	    key = SqlPlanTopoUtil.getSqlPlanTopoKey(request, "originalInFrame");
	    SqlPlanTopoUtil.setCachedObject(pageInfo, key, op);
	    
	    key = SqlPlanTopoUtil.getSqlPlanTopoKey(request);
	    SqlPlanTopoUtil.setCachedObject(pageInfo, key, op);
	    
	    // Index-based and hint-based plan roots are published only when the results contain them.
	    // Their keys stay unset otherwise.
	    SqltunePlanStepEntity ip = sresult.getIndPlanRootStep();
	    if(ip != null)
	    {	  
		    key = SqlPlanTopoUtil.getSqlPlanTopoKey(request, "newIndexPlan");
		    SqlPlanTopoUtil.setCachedObject(pageInfo, key, ip);
	    }
      
	    SqltunePlanStepEntity hp = sresult.getHintPlanRootStep();
	    if(hp != null)
	    {
				key = SqlPlanTopoUtil.getSqlPlanTopoKey(request, "newHintsetPlan");
			  SqlPlanTopoUtil.setCachedObject(pageInfo, key, hp);
	    }
	    
	    
	    // Also publishes, under a "cancelURL" key, a URL that returns to the original plan view.
	    key = SqlPlanTopoUtil.getSqlPlanTopoKey(request, "", "cancelURL");
	    String url = getCancelURLForViewObj(pageInfo, "origPlan");
      SqlPlanTopoUtil.setCachedObject(pageInfo, key, url);
    }
    catch(Exception e)
    {
    	setDBError(e.getMessage(), pageInfo);
    }
	}
	return sresult;
	}

  /**
   * Returns the results of a whole task, cached under "resultObj". getEncodedKey leaves objectId
   * out of this key, so all statements of a task share one result. When rebuilding, task_id is
   * preferred over the task name. Reload errors are only reported, and the result is still cached.
   */
  protected TuningResults getTuningResultsBean(PageInfo pageInfo)
  {
  	HttpServletRequest request = pageInfo.getServletRequest();	
  	
  	TuningResults result = 
  		(TuningResults)getCachedObject(pageInfo, "resultObj");  	
  		
  	if(result!=null)
  	{
  		// A different connection object discards the cached result, just as the other bean getters
  		// do.
  		if(getEMConnection(pageInfo)!=result.getEMConnection())
  		{
  			result = null;  			
  		}
  	}
    
    if(result == null)
    {
  		String taskName = request.getParameter("task");
  			
			// check if task_id has been supplied
			String taskIdStr = request.getParameter("task_id");
						
  		// NOTE: either task_id or task_name must be supplied to display this page	
			if(taskName == null && taskIdStr == null)
			{
				ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
					    		sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
					        sqlMsgClass).getName(), request);
				setValidationError(rb.getString("NO_PICKED_TASK"), pageInfo);
				return null;
			}
  		
  		result = new TuningResults();
  		result.setLocale(NLSUtil.getClientLocale(request));
			try
			{
				result.initialize(getEMConnection(pageInfo));
		  }
		  catch (Exception e)
		  {
		  	// An initialisation failure is cached so it survives the redirect that callers such as
		  	// viewResultsSummary perform on null.
		  	setDBError(e.getMessage(), pageInfo, true);
		  	return null;
		  } 						
		  
			String taskStatus = null;
			
			// If both parameters are present, only task_id is used. A non-numeric task_id ends the
			// method with a cached validation error.
			if(taskIdStr != null)
			{
				int taskId = -1;
				try
			  {
			  	taskId = Integer.parseInt(taskIdStr);
			  }
			  catch(NumberFormatException e)
			  {
			  	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
				        sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
				        sqlMsgClass).getName(), request);
					String paramKey="task_id";
				  Object[] args = { paramKey };		
					String msg = MessageFormat.format(rb.getString("PARAM_MUST_BE_NUM"), args);	
					setValidationError(msg, pageInfo, true);
          return null;
			  }
			  result.setTaskId(taskId);	
			}
			else
			{
			  result.setTaskName(taskName);
			}
		  try
		  {
		  	result.reload();		  	
		  }
		  catch (SQLException e)
      {
      	setDBError(e.getMessage(), pageInfo);
      } 
      catch (SQLTuningException e)
      {
      	setDBError(e.getMessage(), pageInfo);
      }    
		}
		
    // Always non-null here. Request values are copied in before caching.
    if(result != null)
    {
  		setBeanProperties(pageInfo, result);
      setCachedObject(pageInfo, "resultObj", result);
    }          
 					
		return result;
  }
  
  /**
   * return the default URL to go if onXXX doesn't return an URL to jump to
   */
  protected String getDefaultPage(PageInfo pageInfo)
  {
  	// Results overview, used when a handler returns no page.
  	return RESULTS_OVERVIEW_JSP;
  }


	// determine where to redirect back
	private void redirectBack(PageInfo pageInfo)
	{		
		// Prefers the backURL parameter if localRedirectURL accepts it; otherwise it falls back to
		// advisor central. Either way the result is only a page forward set on pageInfo.
		HttpServletRequest request = pageInfo.getServletRequest();
    String backUrl = localRedirectURL(request.getParameter("backURL"), request);
    if(backUrl != null)
    	setPageForward
    	(
    		pageInfo, 
    		new PageForward(backUrl, true)
    	);
    else
    	{
    		redirectToAdvisoryCentral(pageInfo);
    	}
    
	}
	
	private void redirectToAdvisoryCentral(PageInfo pageInfo)
	{
    HttpServletRequest request = pageInfo.getServletRequest();
    // redirect to the advisory central
    String url = localRedirectURL(request.getParameter("advisoryCentralURL"), request);
    if(url == null)
    {
    	// if advisoryCentralURL is not supplied then deduce it from the request        
    	url = new StringBuffer().
    		append(request.getContextPath()).
        append("/console/database/instance/advisorTasks?event=reload").
        toString();
    	url = ParamUtil.appendParams(url, "target,type,dbPageNum", request);
    }
    setPageForward
    (
    	pageInfo, 
      new PageForward(url, true)
    );
  }

  // returns the given URL if it stays on this server, null otherwise
  private static String localRedirectURL(String url, HttpServletRequest request)
  {
    if(url == null)
      return null;
    // The checks run on a trimmed copy, but an accepted value is returned untrimmed.
    String u = url.trim();
    for(int i = 0; i < u.length(); i++)
    {
      // Every character below a space is rejected, so tabs, carriage returns and line feeds
      // anywhere in the value give null.
      if(u.charAt(i) < ' ')
        return null;
    }
    if(u.startsWith("//") || u.startsWith("/\\") || u.startsWith("\\"))
      return null;
    // Without a colon the value cannot carry a scheme, so it is treated as a relative URL and
    // returned.
    int colon = u.indexOf(':');
    if(colon < 0)
      return url;
    String beforeColon = u.substring(0, colon);
    // Here the first colon lies in the path, query or fragment (as in "/p?t=1:2"), not in a
    // scheme, so the URL is treated as relative.
    if(beforeColon.indexOf('/') >= 0 || beforeColon.indexOf('?') >= 0 || beforeColon.indexOf('#') >= 0)
      return url;
    try
    {
      URL target = new URL(u);
      String protocol = target.getProtocol();
      if(("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) &&
         request.getServerName() != null &&
         request.getServerName().equalsIgnoreCase(target.getHost()))
        return url;
    }
    catch(MalformedURLException e) {}
    return null;
  }

  /**
   * Resets the cached schedule to defaults, then lets BeanUtil copy matching request parameters
   * onto it, collecting conversion errors in the given table. The returned object is the same
   * cached instance, now changed.
   */
  protected ScheduleBean acceptScheduleOptions(PageInfo pageInfo, Hashtable errors)
  {
		HttpServletRequest request = pageInfo.getServletRequest();
  	ScheduleBean schedule = getScheduleBean(pageInfo);

	  schedule.init("now", 
									"oneTimeOnly", 
									"indefinite", 
									-1, 
									new GregorianCalendar(), 
									new GregorianCalendar(), 
									-1, 
									-1, 
									true);
  	BeanUtil.setPropertiesFromRequest(schedule, request, errors); 	    		
  	
  	return schedule;
  }
  
  /**
   * Handles the options form. The start date is checked first, then any field errors are checked;
   * either returns the options page. A "now" schedule starts an in-process tuning run and shows
   * the progress page. Any other schedule creates a database task through runAdvisorLater.
   */
  protected String acceptOptions(PageInfo pageInfo)
  {  	
  	HttpServletRequest request = pageInfo.getServletRequest();
  	Hashtable errors = new Hashtable();
  	ScheduleBean schedule = acceptScheduleOptions(pageInfo, errors);	  	
  	// A past start date returns immediately, before field errors are put on the request.
  	if(!validateStartDate(schedule, pageInfo))
  		return STS_TUNING_OPTIONS_JSP;
  	
	  if(errors.isEmpty()==false)
	  {
	    request.setAttribute("errors", errors);
	    return STS_TUNING_OPTIONS_JSP;
	  } 	    		
	
	  if(schedule.getScheduleTypeSB().equals("now"))
	  {	  	     		   
	    // The process bean gathers the connection, schedule, task and tuned object. It is then
	    // started and kept in the process table so later refresh events can find it by id.
	    SqlTuningProcessBean processBean = new SqlTuningProcessBean(NLSUtil.getClientLocale(request));
	    processBean.setEMConnection(getEMConnection(pageInfo));
	    // put schedule bean into the wrapper bean
	    processBean.setScheduleBean(schedule);
	    
	    // put task bean into the wrapper bean
		TuningTask task = getTuningTaskBean(pageInfo);
		processBean.setTask(task);
		
		// put object we are tuning into the wrapper bean
		String isSTS = request.getParameter("isSTS");
  	if("true".equals(isSTS))
  	{
		String newSTS = request.getParameter("newSTS");
		// newSTS="true" tunes the set built for this request (mode 4). Otherwise an existing set
		// is used by name (mode 3), or a single statement when isSTS is not "true" (mode 2).
		if ("true".equals(newSTS))
		{
			SQLTuningSet sts = getSQLTuningSetBean(pageInfo);
			processBean.setSTS(sts);
			processBean.setMode(4);
		}
		else
		{
			String stsName = request.getParameter("sts");
			String stsOwner = request.getParameter("stsOwner");
			SQLTuningSet sqlset = null;
			// Without an sts parameter the name comes from the tuning set bean. The owner still
			// comes only from the stsOwner parameter.
			if (stsName == null || stsName.length() == 0)
			{
				sqlset = getSQLTuningSetBean(pageInfo);
				if (sqlset == null)
				{
					return STS_TUNING_OPTIONS_JSP;
				}
				stsName = sqlset.getSTSName();
			}
	  		
			// Still empty after the fallback means no set was chosen; NO_PICKED_STS is shown on
			// the options page.
			if (stsName == null || stsName.length() == 0)
	  	{
	  		ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
			    	sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
			      sqlMsgClass).getName(), request);
				setValidationError(rb.getString("NO_PICKED_STS"), pageInfo);
				return STS_TUNING_OPTIONS_JSP;
	  	}
				if (stsName != null)
					processBean.setSTSName(stsName);
				if (stsOwner != null)
					processBean.setSTSOwner(stsOwner);
	    	processBean.setMode(3);
			}
  	}
  	else
		{
			processBean.setMode(2);
			SQLStmt sqlStmt = getSQLStmtBean(pageInfo);
			// getSQLStmtBean has already put the error on the request when it returns null.
			if (sqlStmt == null) {
				return STS_TUNING_OPTIONS_JSP;
			}
	    processBean.setSqlStmt(sqlStmt);
		}
		// Processing starts before the bean is put in the table, and the id is exposed as the
		// "processId" attribute for the progress page's refresh requests.
		processBean.startProcessing();
		Hashtable processTable = getProcessTable(pageInfo);
		processTable.put(processBean.getProcessId(), processBean);
		
		request.setAttribute("processId", processBean.getProcessId());
		request.setAttribute("processBean", processBean);
	    
    return PROCESS_JSP;
	  }
		    
	  return runAdvisorLater(pageInfo, schedule);
  }
  
  /**
   * Creates a database task for a later schedule. When a new tuning set was requested, it first
   * creates that set. It then creates the task from the set or from the single statement. The
   * final success is the task step's result. On success it returns null, and the page forward set
   * by createTaskFor* decides where the browser goes.
   */
  protected String runAdvisorLater(PageInfo pageInfo, ScheduleBean schedule)
  {
  	HttpServletRequest request = pageInfo.getServletRequest();
	  boolean success = false;
	  try
	  {
			String isSTS = request.getParameter("isSTS");
	  	if("true".equals(isSTS))
	  	{  		    		   
			  String newSTS = request.getParameter("newSTS");
	    	if ("true".equals(newSTS))
	    	{
	  			success = createSTS(pageInfo);
	    	}
	  	}
		}
	  catch(SQLException e)
	  {    	    	
	  	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
					sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
					sqlMsgClass).getName(), request);	    
	    // Error text is the localized CREATE_STS_ERROR prefix followed directly by the exception
	    // message, with no separator added here.
	    setDBError(new StringBuffer().append(rb.getString("CREATE_STS_ERROR")).append(e.getMessage()).toString(), pageInfo);
	    success = false;
	  }
	  
	  try
	  {
			String isSTS = request.getParameter("isSTS");
	  	if("true".equals(isSTS))
	  	{
				success = createTaskForSTS(pageInfo, schedule);
		  }
			else
			{
				success = createTaskForOneStmt(pageInfo, schedule);				
			}
	  }
	  catch(SQLException e)
	  {    	    	
	  	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
					sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
					sqlMsgClass).getName(), request);
	  	
	    setDBError(new StringBuffer().append(rb.getString("CREATE_TASK_ERROR")).append(e.getMessage()).toString(), pageInfo);
	    success = false;
	  }
	  
	  if(success == true)
	    return null;
	  else
	    return STS_TUNING_OPTIONS_JSP;
  }
  
  /**
   * Tunes the statement named in the request right away, without a schedule or the options form.
   * The statement is built fresh by createSQLStmt rather than taken from the cache. The started
   * process is registered and the progress page returned, just as a "now" run in acceptOptions is.
   */
  protected String doOneStepTune(PageInfo pageInfo)
  {
  	HttpServletRequest request = pageInfo.getServletRequest();
	  
	  TuningTask task = getTuningTaskBean(pageInfo);

	  SqlTuningProcessBean processBean = new SqlTuningProcessBean(NLSUtil.getClientLocale(request));
	  processBean.setEMConnection(getEMConnection(pageInfo));
    processBean.setSqlStmt(createSQLStmt(pageInfo));
	  processBean.setTask(task);
	  processBean.startProcessing();
	  Hashtable processTable = getProcessTable(pageInfo);
	  processTable.put(processBean.getProcessId(), processBean);
	  
	  request.setAttribute("processId", processBean.getProcessId());
	  request.setAttribute("processBean", processBean);
	    
	  return PROCESS_JSP;
  }
  
  /**
   * The process table uses BaseController's cache methods directly with the plain key
   * "processTable". Every tuned object therefore shares one table in that cache scope, and ids
   * stay findable no matter which sql_id or task_id a later request carries.
   */
  protected Hashtable getProcessTable(PageInfo pageInfo)
  {
  	Hashtable processTable = (Hashtable)super.getCachedObject(pageInfo, "processTable");
  	if(processTable == null)
  	{
  		processTable = new Hashtable();
  		super.setCachedObject(pageInfo, "processTable", processTable);
  	}
  	
  	return processTable;
  }
  
  
  /**
   * Asks a known process to cancel and returns the redirect page. The bean stays in the table
   * until onRefresh sees it cancelled. An unknown or missing id just shows the progress page
   * again.
   */
  public String cancelProcess(PageInfo pageInfo)
  {
  	HttpServletRequest request = pageInfo.getServletRequest();	
  	String processId = request.getParameter("processId");
  	SqlTuningProcessBean processBean = null;
  	Hashtable processTable = getProcessTable(pageInfo);
  	if(processId != null)
  	{
  		processBean = (SqlTuningProcessBean)processTable.get(processId);
  	}
  	
  	if(processBean != null)
  	{
  	  processBean.cancelProcessing();
  	  return REDIRECT_JSP;  		
  	}
  	return PROCESS_JSP;
  }
  
  // polls the tuning process and forwards to its results once it is done,
  // failed or cancelled
  public String onRefresh(PageInfo pageInfo)
  {
  	// The return target is processBackURL if it passes localRedirectURL, else backURL, else null;
  	// null later means showing the options page instead.
  	HttpServletRequest request = pageInfo.getServletRequest();	
  	String pBackUrl = localRedirectURL(request.getParameter("processBackURL"), request);
	if(pBackUrl == null)
	{
		pBackUrl = localRedirectURL(request.getParameter("backURL"), request);
	}
  	
  	String processId = request.getParameter("processId");
  	SqlTuningProcessBean processBean = null;
  	Hashtable processTable = getProcessTable(pageInfo);
  	if(processId != null)
  	{
  		processBean = (SqlTuningProcessBean)processTable.get(processId);
  	}

  	// A process still running, not cancelled and without errors keeps the progress page. A missing
  	// process skips this and later falls through to return null.
  	if(processBean != null && 
  	   !processBean.processingDone() &&   	   
       !processBean.processingCancelled() &&
       !processBean.encounterErrors())
    {
    	return PROCESS_JSP;
    }

    String pageName = request.getParameter("pageName");
  	// When the refresh comes from the progress page itself, the redirect page is returned first,
  	// before the process is examined or removed.
  	if(PROCESS_JSP.equals(pageName))
  	  return REDIRECT_JSP;
  	
  	// Finished or failed processes are removed from the table. An error is shown as a cached
  	// database error and the browser goes back; otherwise the browser is sent to the results.
  	if ( processBean != null && 
  		 (processBean.processingDone() ||
	      processBean.encounterErrors()))
	  {    	
    	processTable.remove(processId);
    	int[] attrs = processBean.getAttrs();
    	String error = processBean.getError();
    	if(error != null)
    	{
    		ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
						    sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
						    sqlMsgClass).getName(), request);		    	
    		setDBError(error, pageInfo, true);
    		if(pBackUrl == null)
      		return STS_TUNING_OPTIONS_JSP;
    		setPageForward(pageInfo, new PageForward(pBackUrl, true));    		
    	}
    	else
    	{
		    // The process's int attributes choose the results view. With attrs {42} the forward
		    // goes to "...sqltune?event=view_result&task_id=42". With attrs {42,7} it goes to
		    // "...sqltune?event=viewstmt&task_id=42&objectId=7".
		    if(attrs.length == 1)
		    {		    	
		    	String viewTaskResURL = new StringBuffer().
            append(request.getContextPath()).
            append("/console/database/instance/sqltune?event=view_result&task_id=").
            append(attrs[0]).
            toString();
        viewTaskResURL = ParamUtil.appendParams(viewTaskResURL, "target,type,planHashValue,processBackURL,advisoryCentralURL,dbPageNum", request);
		    	setPageForward(pageInfo, new PageForward(viewTaskResURL, true));
		    }
        else
        {
	        String viewStmtResURL = new StringBuffer().
	          append(request.getContextPath()).
	          append("/console/database/instance/sqltune?event=viewstmt&task_id=").
	          append(attrs[0]).
	          append("&objectId=").
	          append(attrs[1]).
	          toString();
	        viewStmtResURL = ParamUtil.appendParams(viewStmtResURL, "target,type,planHashValue,processBackURL,advisoryCentralURL,dbPageNum", request);    
	        setPageForward(pageInfo, new PageForward(viewStmtResURL, true));
        }    	
    	}
	 }
	 
	 // Cancelled processes are removed too. Any error they recorded is shown before returning to
	 // the back URL or to the options page.
	 if(processBean != null &&
	 	processBean.processingCancelled())
	 {
		processTable.remove(processId);
		String error = processBean.getError();
		if(error != null)
		{
			ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
							    		sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
							         sqlMsgClass).getName(), request);
			setDBError(error, pageInfo, true);			    		
		}
		if(pBackUrl == null)
			return STS_TUNING_OPTIONS_JSP;
		setPageForward(pageInfo, new PageForward(pBackUrl, true));		
		
	 }
	 		
		return null;		
  }
  
  // Checks if startDate has been set after current date
  // @return true if valid starting date else false
  protected boolean validateStartDate(ScheduleBean schedule, PageInfo pageInfo)
  {
  	// "now" schedules skip the check. Otherwise the full start instant is compared with the
  	// current time, so a start one second in the past fails with INVALID_START_DATE.
  	HttpServletRequest request = pageInfo.getServletRequest();
  	if(schedule.getScheduleTypeSB().equals("now"))
  	  	return true;
	Calendar startDate = schedule.getStartDate();
  	Calendar now = Calendar.getInstance();
	if(startDate.before(now))
	{
  		ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
    		sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
	  	setValidationError(rb.getString("INVALID_START_DATE"), pageInfo);
		return false;
	}
	return true;  	
  }

  /**
   * Returns false when no tuning set bean could be built, with the error already set. A
   * SQLException from creating the set in the database propagates to runAdvisorLater.
   */
  protected boolean createSTS(PageInfo pageInfo)
  	throws SQLException
  {
    SQLTuningSet sts = getSQLTuningSetBean(pageInfo);
    if (sts == null)
      return false;
    sts.doCreateSTS(getEMConnection(pageInfo));
    return true;  	
  }
  
  /**
   * Creates a task from a named tuning set and runs it on the given schedule. It then caches a
   * TASK_CREATED_MSG confirmation and sets the page forward back. When the sts parameter is
   * missing, both name and owner come from the tuning set bean.
   */
  protected boolean createTaskForSTS(PageInfo pageInfo, ScheduleBean schedule) 
  	throws SQLException
  {
  	HttpServletRequest request = pageInfo.getServletRequest();
  	String stsName = request.getParameter("sts");
		String stsOwner = request.getParameter("stsOwner");
		if (stsName == null || stsName.length() == 0)
		{
			SQLTuningSet sqlset = getSQLTuningSetBean(pageInfo);
			if (sqlset == null)
			{
				return false;
			}
			stsName = sqlset.getSTSName();
			stsOwner = sqlset.getSTSOwner();
		}
  		
  	// Empty here means neither the request nor the bean named a set.
  	if (stsName == null || stsName.length() == 0)
  	{
  		ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
                sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
			setValidationError(rb.getString("NO_PICKED_STS"), pageInfo);
			return false;
  	}				
	  TuningTask task = getTuningTaskBean(pageInfo);	  
	  Hashtable userPrefs = new Hashtable();	    
    // createFromSTS returns the new task's name, which is placed into the confirmation text; a
    // name such as TASK_1 fills the {0} placeholder.
    String taskName = task.createFromSTS(stsName, stsOwner);
      task.execute(schedule);
  	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
  		sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
            sqlMsgClass).getName(), request);	    
    Object[] args = { taskName };
    String msg = MessageFormat.format(rb.getString("TASK_CREATED_MSG"), args);    		
    // Cached because redirectBack follows, and the confirmation must survive the redirect.
    setConfirmation(msg, pageInfo, true);
    redirectBack(pageInfo);
    return true;
  }
  
  /**
   * Creates and runs a task for the single cached statement, then confirms and redirects like
   * createTaskForSTS. Returns false when getSQLStmtBean fails.
   */
  protected boolean createTaskForOneStmt(PageInfo pageInfo, ScheduleBean schedule) 
    throws SQLException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
      TuningTask task = getTuningTaskBean(pageInfo);
      SQLStmt sqlStmt = getSQLStmtBean(pageInfo);
      if(sqlStmt == null)
        return false;
      String taskName;
    // An end snap id below zero, the default when the parameter was missing or unparsable, selects
    // createFromCacheForOneSQL; any other value selects createFromSWRFForOneSQL.
    if(sqlStmt.getEndSnapId()<0)
      taskName = task.createFromCacheForOneSQL(sqlStmt);
    else
      taskName = task.createFromSWRFForOneSQL(sqlStmt);    
    task.execute(schedule);
  	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
		  sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
		  sqlMsgClass).getName(), request);	    
    Object[] args = { taskName };
    String msg = MessageFormat.format(rb.getString("TASK_CREATED_MSG"), args);      
    setConfirmation(msg, pageInfo, true);
    redirectBack(pageInfo);  	
  	return true;
  }
  
  protected String showStsTuningOptions(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // These flags are read back by setRequestAttributes to choose between showing a tuning set and
    // a single statement. onEvent clears them just before this call.
    setCachedObject(pageInfo, "isSTS", Boolean.TRUE);
    setCachedObject(pageInfo, "newSTS", Boolean.FALSE);     
    SQLTuningSet sts = getSQLTuningSetBean(pageInfo);
      // Without a tuning set, the options page is not shown, and redirectBack decides where to go.
      if(sts == null)
      {
  			redirectBack(pageInfo); 
        return null;
      }
      // Resets the cached schedule so the options page starts from the defaults.
      ScheduleBean schedule = getScheduleBean(pageInfo);
	  schedule.init("now", 
                                    "oneTimeOnly", 
                                    "indefinite", 
                                    -1, 
                                    new GregorianCalendar(), 
                                    new GregorianCalendar(), 
                                    -1, 
                                    -1, 
                                    true);
    return STS_TUNING_OPTIONS_JSP;
  }
  
  protected String showSqlsTuningOptions(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Same as showStsTuningOptions except newSTS is TRUE, which later makes acceptOptions use mode
    // 4 and runAdvisorLater create the set before the task.
    setCachedObject(pageInfo, "isSTS", Boolean.TRUE);
    setCachedObject(pageInfo, "newSTS", Boolean.TRUE);
    SQLTuningSet sts = getSQLTuningSetBean(pageInfo);
      if(sts == null)
      {
  			redirectBack(pageInfo); 
        return null;
      }
      ScheduleBean schedule = getScheduleBean(pageInfo);
	  schedule.init("now", 
                                    "oneTimeOnly", 
                                    "indefinite", 
                                    -1, 
                                    new GregorianCalendar(), 
                                    new GregorianCalendar(), 
                                    -1, 
                                    -1, 
                                    true);
    return STS_TUNING_OPTIONS_JSP;
  }
  
  protected String showSqlTuningOptions(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // newSTS is left as reset by onEvent, and only the statement bean is needed. The schedule is
    // not reset here; getScheduleBean builds it on demand when the page needs it.
    setCachedObject(pageInfo, "isSTS", Boolean.FALSE);
    SQLStmt sqlStmt = getSQLStmtBean(pageInfo);
      if(sqlStmt==null)
      {
          redirectBack(pageInfo);
         return null;
      }
    return STS_TUNING_OPTIONS_JSP;
  }

  /**
   * Returns the whole seconds between the two dates, or "" if either is null. For a start of
   * 10:00:00.000 and an end of 10:01:30.500, diff_ms is 90500 and the result is "90". An end
   * before the start gives a negative number.
   */
  protected String getRunningTime(Date d1, Date d2)
  {
  	if(d1 != null &&
  	   d2 != null)
  	{
	  	long ms1 = d1.getTime();
	  	long ms2 = d2.getTime();
	  	long diff_ms = ms2 - ms1;
	  	long diff_sec = diff_ms/1000;
	  	long diff_min = diff_sec/60;
	  	long diff_hour = diff_min/60;
	  	return "" + diff_sec;
	  }
	  return "";
  }
  
  protected String reloadResultsSummary(PageInfo pageInfo)
  {
  	// Reloads the cached task results in place, showing errors without caching them, and stays on
  	// the overview.
  	TuningResults result = getTuningResultsBean(pageInfo);
	  
      
      try
      {
	      result.reload();
      }
      catch (SQLException e)
      {
      	setDBError(e.getMessage(), pageInfo);
      } 
      catch (SQLTuningException e)
      {
      	setDBError(e.getMessage(), pageInfo);
      }
    
    return RESULTS_OVERVIEW_JSP;
  }
  
  protected String viewResultsSummary(PageInfo pageInfo)
  {
		// Dropping the cached results first makes getTuningResultsBean read them from the database
		// again for the task in this request.
		resetBeans(pageInfo);
    TuningResults result = getTuningResultsBean(pageInfo);
    if (result == null)
    {
    	redirectBack(pageInfo); 
      return null;
    }

    return RESULTS_OVERVIEW_JSP;
  }
  
  protected void resetBeans(PageInfo pageInfo)
  {
  	// Only the task results are removed. The overview table and per-statement caches keep their
  	// earlier contents.
  	removeCachedObject(pageInfo, "resultObj");
  }
  
  protected String reloadStatementResults(PageInfo pageInfo)
  {
    // Reloads the cached statement results in place, reporting failures without caching, and stays
    // on the statement page.
    StatementResults stmtResult = getStatementResultsBean(pageInfo);
    
	  try
	  {
	  	stmtResult.reload();
	  }
	  catch (SQLException e)
  	{
  		setDBError(e.getMessage(), pageInfo);
  	} 
  	catch (SQLTuningException e)
  	{
			setDBError(e.getMessage(), pageInfo);
  	}

  	return STMT_RESULTS_JSP;
  }
  
  protected String onCancelStmtResult(PageInfo pageInfo)
  {
  	HttpServletRequest request = pageInfo.getServletRequest();
  	// retrieve processBackURL param
  	String backUrl = localRedirectURL(request.getParameter("processBackURL"), request);
  	if(backUrl != null)
  	{
  		setPageForward(pageInfo, new PageForward(backUrl, true));
  		return null;	
  	}
  	try
		{
			StatementResults stmtResults = getStatementResultsBean(pageInfo);
			String taskName = stmtResults.getTaskName();
			int taskId = stmtResults.getTaskId();
			String viewTaskURL = new StringBuffer().
	      append(request.getContextPath()).
	      append("/console/database/instance/sqltune?event=view&task_id=").
	      append(taskId).
	      toString();
	    viewTaskURL = ParamUtil.appendParams(viewTaskURL, "target,type,advisoryCentralURL,dbPageNum", request); 
			setPageForward(pageInfo, new PageForward(viewTaskURL, true));	
			return null;
		}
	  catch (SQLException e)
	  {
	  	setDBError(e.getMessage(), pageInfo);
	  	return STMT_RESULTS_JSP;
	  } 
	  catch (SQLTuningException e)
	  {
	  	setDBError(e.getMessage(), pageInfo);
	  	return STMT_RESULTS_JSP;
	  }
  }
  
  protected String viewStatementResults(PageInfo pageInfo)
  {
  	// If the statement results cannot be built, the task overview is shown instead, with the error
  	// already on the request.
  	StatementResults stmtResults = getStatementResultsBean(pageInfo);
  	if(stmtResults == null)
  	{
  		return RESULTS_OVERVIEW_JSP;
  	}
  	return STMT_RESULTS_JSP;
  }
  
  protected String onImplement(PageInfo pageInfo)
  {
  	HttpServletRequest request = pageInfo.getServletRequest();
	  // The selected row index comes from the recommendation table's form field; its absence is
	  // reported as PARAM_MISSING.
	  String selectedIndexStr = request.getParameter("recomTable:selected");	  
	  if(selectedIndexStr==null)
    {
    	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
      	sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
            sqlMsgClass).getName(), request);
      String paramKey="recomTable:selected";
      Object[] args = { paramKey };
      String msg = MessageFormat.format(rb.getString("PARAM_MISSING"), args);
      setValidationError(msg, pageInfo);
      return STMT_RESULTS_JSP;
    }
    int selectedIndex = -1;
    int type;
    try
    {
    	selectedIndex = Integer.parseInt(selectedIndexStr);
      // The table is built or taken from the cache before the row type is read. If it cannot be
      // built, its error is already set and the statement page is shown.
      RecommendationTableUI rTblUI = getRecommendationTableUIBean(pageInfo);
      if(rTblUI==null)
      	return STMT_RESULTS_JSP;
    	type = rTblUI.getRecommendationType(selectedIndex);
    }
    catch (NumberFormatException e)
    {
    	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
            sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
            sqlMsgClass).getName(), request);
      String paramKey="recomTable:selected";
      Object[] args = { paramKey };
      String msg = MessageFormat.format(rb.getString("PARAM_MUST_BE_NUM"), args);
      setValidationError(msg, pageInfo);
      return STMT_RESULTS_JSP;
    }
    // Routing by recommendation type: 4 goes to the hintset flow; 2 or 3 to the index page; 1 to
    // the statistics page. The last two reset the schedule. Any other type shows the
    // IMPLEMENT_NOT_SUPPORTED update message on the statement page.
    if(type == 4)
    {
    	return onImplementHintsetRecommendation(pageInfo);
    }
    else if (type == 2 || 
    		 type == 3)
    {
      return showIndexRecommendations(pageInfo, true);
    }
    else if (type == 1)
    {
    	return showStatisticsRecommendations(pageInfo, true);
    }
    else
    {
    	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
        sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
        sqlMsgClass).getName(), request);
      String msg = rb.getString("IMPLEMENT_NOT_SUPPORTED");
      setUpdateMsg(msg, pageInfo);
      return STMT_RESULTS_JSP;    	
    }
  }
  
  protected String onConfirmedImplementHintset(PageInfo pageInfo)
  {
  	// Reached from the overwrite confirmation. The existing SQL profile is dropped before the new
  	// one is created, and a failed drop stops the flow with CREATE_SQL_PROFILE_ERROR.
  	StatementResults stmtResults = getStatementResultsBean(pageInfo);
  	HttpServletRequest request = pageInfo.getServletRequest();
  	try
  	{
  		stmtResults.dropSqlProfile();
  	}
  	catch(SQLException e)
  	{
  		ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
            sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
            sqlMsgClass).getName(), request);
  		setDBError(new StringBuffer().append(rb.getString("CREATE_SQL_PROFILE_ERROR")).append(e.getMessage()).toString(), pageInfo);
  		return STMT_RESULTS_JSP;
  	}
  	return doImplementHintsetRecommendation(pageInfo);
  }
  
  protected String gotoConfirmationPage(PageInfo pageInfo, String msg, String okayURL, String cancelURL)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    // Builds the generic confirmation page. okayURL is published as "deleteURL" and cancelURL as
    // "backURL", the attribute names the confirmation page reads.
    Hashtable info = new Hashtable();
    ResourceBundle dbrb = NLSUtil.getBundle( (dbObjectMsgClass == null ?
    		dbObjectMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectMsg") :
        dbObjectMsgClass).getName(), request);
    info.put("titleText", dbrb.getString("CONFIRMATION"));
    info.put("msgText", msg);
    request.setAttribute("msgTable", info);
    
    // FORWARD ui objects to be rendered.
    request.setAttribute("deleteURL", okayURL);
    request.setAttribute("backURL", cancelURL);
    return CONFIRMATION_PAGE;
  }
  
  protected String onImplementHintsetRecommendation(PageInfo pageInfo)
  {
  	// Up to two confirmations before creating the profile. First an enabled outline for the
  	// statement is checked, unless checkOutline is present. Then an existing SQL profile is looked
  	// for, where the connection version allows it. If neither is found, the profile is created
  	// directly.
  	StatementResults stmtResults = getStatementResultsBean(pageInfo);
  	HttpServletRequest request = pageInfo.getServletRequest();
  	try
  	{
  	  // Any value of checkOutline, including "false", skips the outline check; only its absence
  	  // triggers it.
  	  if(request.getParameter("checkOutline") == null)
  		{
  		  String outlineName = stmtResults.getEnabledOutlineName();
  		  if(outlineName != null)
  		  {
  	  	  ResourceBundle sqlrb = NLSUtil.getBundle((sqlMsgClass == null ?
  	        sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
  	        sqlMsgClass).getName(), request);
  	  	  Object[] args = {outlineName};
  	  	  String msg = MessageFormat.format(sqlrb.getString("OUTLINE_EXISTS"), args);
  	      String okayURL = new StringBuffer().
    				                 append(request.getContextPath()).
    				                 append("/console/database/instance/sqltune").
    				                 append("?checkOutline=false&").
    				                 append("event=implement&").
    				                 append("task_id=").
    				                 append(stmtResults.getTaskId()).
    				                 append("&objectId=").
    				                 append(stmtResults.getObjectId()).
    				                 toString();
  	      // The okay URL repeats the implement event with checkOutline set, and carries
  	      // recomTable:selected and recomTable:length. onImplement can then find the same row and
  	      // skip the outline check on the second pass.
  	      okayURL = ParamUtil.appendParams(okayURL, "target,type,objectId,advisoryCentralURL,dbPageNum,recomTable:selected,recomTable:length", request);
  	      String cancelURL = new StringBuffer().
  	        append(request.getContextPath()).
  	        append("/console/database/instance/sqltune").
  	        append("?event=viewstmt&").
  	        append("task_id=").
  	        append(stmtResults.getTaskId()).
  	        append("&objectId=").
  	        append(stmtResults.getObjectId()).
  	        toString();
  	      cancelURL = ParamUtil.appendParams(cancelURL, "target,type,objectId,advisoryCentralURL,dbPageNum", request);
  	      Help.setHelpTopic(request, "oemdba_consens_recommendations_for_sql_id_page");  	   
  	      return gotoConfirmationPage(pageInfo, msg, okayURL, cancelURL);
  		  }
  		}
  	  
  	  // Below that version profileName stays null, so the profile is created without asking.
  	  String profileName = null;
  	  // only look up an existing SQL profile on 10.1.0.2 or later
  	  if(getEMConnection(pageInfo).isVersionEqualOrHigher("10.1.0.2"))
  	  {
  	  	profileName = stmtResults.getSqlProfileName();
  	  }
      if(profileName == null)
  	  	return doImplementHintsetRecommendation(pageInfo);
  	  
  	  ResourceBundle sqlrb = NLSUtil.getBundle((sqlMsgClass == null ?
  	        sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
  	        sqlMsgClass).getName(), request);
  	  String msg = sqlrb.getString("OVERWRITE_SQL_PROFILE");
	  
      // Confirming the overwrite sends confirmedImplementHintset, which drops the old profile and
      // then creates the new one; cancelling returns to the statement view.
      String okayURL = new StringBuffer().
                         append(request.getContextPath()).
                         append("/console/database/instance/sqltune").
                         append("?event=confirmedImplementHintset&").
                         append("task_id=").
                         append(stmtResults.getTaskId()).
                         append("&objectId=").
                         append(stmtResults.getObjectId()).
                         toString();
      okayURL = ParamUtil.appendParams(okayURL, "target,type,objectId,advisoryCentralURL,dbPageNum", request);
      String cancelURL = new StringBuffer().
        append(request.getContextPath()).
        append("/console/database/instance/sqltune").
        append("?event=viewstmt&").
        append("task_id=").
        append(stmtResults.getTaskId()).
        append("&objectId=").
        append(stmtResults.getObjectId()).
        toString();
      cancelURL = ParamUtil.appendParams(cancelURL, "target,type,objectId,advisoryCentralURL,dbPageNum", request);
      Help.setHelpTopic(request, "oemdba_consens_recommendations_for_sql_id_page");

      return gotoConfirmationPage(pageInfo, msg, okayURL, cancelURL);
  	}
  	catch(SQLException e)
  	{
  	  ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
  	        sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
  	        sqlMsgClass).getName(), request);
  	  setDBError(new StringBuffer().append(rb.getString("CREATE_SQL_PROFILE_ERROR")).append(e.getMessage()).toString(), pageInfo);
  	  return STMT_RESULTS_JSP;
  	}
  	catch(SQLTuningException e)
  	{
  	  setValidationError(e.getMessage(), pageInfo);
	  return STMT_RESULTS_JSP;
  	}
  }
  
  protected String doImplementHintsetRecommendation(PageInfo pageInfo)
  {
  	StatementResults stmtResults = getStatementResultsBean(pageInfo);
  	HttpServletRequest request = pageInfo.getServletRequest();
  	// createHintset returns null on success and an error text otherwise.
  	String error = stmtResults.createHintset();
  	if(error == null)
  	{
  		ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
            sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
            sqlMsgClass).getName(), request);
  		String msg = rb.getString("SQL_PROFILE_CREATED_MSG");
  	  String backUrl = localRedirectURL(request.getParameter("backURL"), request);
      // With a valid backURL the confirmation is cached and the browser redirected. Without one,
      // the message goes only on this request and the overview page is rendered directly.
      if(backUrl != null)
      {
        setConfirmation(msg, pageInfo, true);
        setPageForward(pageInfo, new PageForward(backUrl, true));
        return null;
      }
      else
      {
      	setConfirmation(msg, pageInfo);
        return RESULTS_OVERVIEW_JSP;
      }  		
  	}
  	else
  	{
  		ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
            sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
            sqlMsgClass).getName(), request);
  		// The shown error is the CREATE_SQL_PROFILE_ERROR prefix followed directly by the returned
  		// text.
  		setDBError(new StringBuffer().append(rb.getString("CREATE_SQL_PROFILE_ERROR")).append(error).toString(), pageInfo);
  		return STMT_RESULTS_JSP; 
  	}
  }
  
  protected String displayTextReport(PageInfo pageInfo)
    throws javax.servlet.ServletException
  {
	// Builds a text report for the task named by the task parameter, on a new TuningResults
	// instance that is not cached. Every failure becomes a ServletException rather than a message
	// on the page.
	HttpServletRequest request = pageInfo.getServletRequest();
    String taskName = request.getParameter("task");
  String report;
    
  	if(taskName == null)
  		throw new javax.servlet.ServletException("Invalid URL: task parameter not supplied");    	
    	
    	TuningResults result = new TuningResults();
        try
        {
	  	  result.initialize(getEMConnection(pageInfo));
	  	  report = "";
        }
        catch (Exception e)
        {
      	  throw new javax.servlet.ServletException(e.toString());
        } 
        
        try
        {
      	  result.setTaskName(taskName);
      	  report = result.getReportAsText();
        }
        catch (SQLException e)
        {
          // For SQLException the full stack trace becomes the exception message; other failures
          // use the exception's toString.
          StringWriter stack = new StringWriter();
          e.printStackTrace(new PrintWriter(stack));      	
      	  throw new javax.servlet.ServletException(stack.toString());
        }
        catch (SQLTuningException e)
        {
          throw new javax.servlet.ServletException(e.toString());
        }
    
	request.setAttribute("report", report);
	return TEXT_REPORT_JSP;
  }

  protected Object getSourceObject(PageInfo pageInfo,String source) {
    // Maps the table-source parameter to the cached table: "stmts" gives the statement table,
    // "ovw" the overview table, anything else null.
    if (source.equals("stmts")) {
      return getCachedObject(pageInfo, "stmtTableUI");
    } else if (source.equals("ovw")) {
      return getCachedObject(pageInfo, "actionOverview");
    }
    return null;
  }

  protected String handleGoto(PageInfo pageInfo) throws ServletException, IOException {

    HttpServletRequest request = pageInfo.getServletRequest();

    String source = request.getParameter("source");
    // Copies form values into the cached beans before BaseController's onGoto handles the
    // navigation request.
    Hashtable errors = onSubmitForm(pageInfo);
    onGoto(pageInfo);
    Object sourceObject = getSourceObject(pageInfo, source);
    TableUIDataSource tableUIDataSource = (TableUIDataSource) sourceObject;

    String value = request.getParameter("value");

    if (tableUIDataSource != null && value != null && !value.equals("")) {
      // The value parameter is a 1-based row number. "11" makes row index 10 the first visible
      // row.
      int rowIndex = Integer.parseInt(value) - 1;
      tableUIDataSource.setIndexOfFirstVisibleRow(rowIndex);
    }

    // Statement table navigation stays on the options page; other sources show the default page.
    if (source.equals("stmts")) {
      return STS_TUNING_OPTIONS_JSP;
    } else {
    	return getDefaultPage(pageInfo);
    }
  }

  protected String handleSort(PageInfo pageInfo) throws ServletException, IOException {
    // BaseController sorts; a statement table sort then keeps the options page instead of the page
    // it chose.
    String newPage = super.handleSort(pageInfo);
    if ("stmts".equals(pageInfo.getServletRequest().getParameter("source"))) {
      return STS_TUNING_OPTIONS_JSP;
    }
    return newPage;
  }
  
  protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
  {
    // Dispatches on the event name. Handlers return a page path or null when they set a page
    // forward, and unknown events leave null. The plan-tree events then build an HGrid proxy from
    // the tree state and pick the plan page. The chosen page is stored as "newPage" for later
    // steps.
    HttpServletRequest request = pageInfo.getServletRequest();	
    
    String newPage = null;

    String source = request.getParameter("source");

    if (event.equals("tunests"))
    {
      // The three tune events clear the schedule, statement, tuning set, task and option flags
      // cached for this object, so the options page starts fresh.
      resetCachedObject(pageInfo);
      newPage = showStsTuningOptions(pageInfo);		      
    }
    else
    if (event.equals("tunesql"))
    {
      resetCachedObject(pageInfo);
      newPage = showSqlTuningOptions(pageInfo);
    }		
    else
    if (event.equals("tunesqls"))
    {
      resetCachedObject(pageInfo);
      newPage = showSqlsTuningOptions(pageInfo);    	
    }
    else
    if (event.equals("view"))
    {
      newPage = viewResultsSummary(pageInfo);
    }
    else
    if (event.equals("view_result"))
    {
      newPage = viewResultsSummary(pageInfo);
    }
    else
    if(event.equals("reloadResults"))
    {
      newPage = reloadResultsSummary(pageInfo);
    }
    else
    if(event.equals("reloadStmtResult"))
    {
      newPage = reloadStatementResults(pageInfo);
    }
    else
    if(event.equals("txtrprt"))
    {
      newPage = displayTextReport(pageInfo);
    }
    else
    if (event.equals("acceptOptions"))
    {
      // Form values are copied into the cached beans and the schedule first, so acceptOptions sees
      // them; any errors are already on the request.
      Hashtable errors = onSubmitForm(pageInfo);
      newPage = acceptOptions(pageInfo);
    }
    else
    if(event.equals("viewstmt"))
    {
      newPage = viewStatementResults(pageInfo);
    }
    else
    if(event.equals("cancelStmtResult"))
    {
      newPage = onCancelStmtResult(pageInfo);
    }
    else
    if(event.equals("implement"))
    {
      newPage = onImplement(pageInfo);
    }
    else
    if(event.equals("confirmedImplementHintset"))
    {
      newPage = onConfirmedImplementHintset(pageInfo);
    }
    else
    if(event.equals("viewStatRecom"))
    {
      newPage = showStatisticsRecommendations(pageInfo, true);
    }
    else
    if(event.equals("backStatRecom"))
    {
      newPage = showStatisticsRecommendations(pageInfo, false);
    }
    else
    if (event.equals("cancelGatherStats"))
    {
      newPage = onCancelGatherStats(pageInfo);
    }
    else
    if (event.equals("gatherStats"))
    {
      // As with createIndex below, the form is applied to the cached schedule and statement
      // results before the job is created.
      Hashtable errors = onSubmitForm(pageInfo);
      newPage = doGatherStatistics(pageInfo);
    }
    else
    if(event.equals("viewIndexRecom"))
    {
      newPage = showIndexRecommendations(pageInfo, true);
    }
    else
    if(event.equals("backIndexRecom"))
    {
      newPage = showIndexRecommendations(pageInfo, false);
    }
    else
    if (event.equals("createIndex"))
    {
      Hashtable errors = onSubmitForm(pageInfo);
      newPage = doCreateIndexes(pageInfo);
    }
    else
    if (event.equals("cancelIndexCreate"))
    {
      newPage = onCancelIndexCreate(pageInfo);
    }
    else
    if (event.equals("cancelOptions"))
    {
      newPage = onCancelOptions(pageInfo);
    }
    else
    if (event.equals("showSQL"))
    {
      Hashtable errors = onSubmitForm(pageInfo);
      newPage = onShowSql(pageInfo);
    }
    else
    if (event.equals("oneStepTune"))
    {
      newPage = doOneStepTune(pageInfo);
    }
    else
    if (event.equals("start"))
    {
      newPage = showLinksPage(pageInfo);
    }
    else
    if (event.equals("cancelLinksPage"))
    {
      newPage = onCancelLinksPage(pageInfo);
    }
    else if (event.equals("refresh"))
    {
      newPage = onRefresh(pageInfo);
    }
    else
    if (event.equals("cancelProcess"))
    {
      newPage = cancelProcess(pageInfo);
    } 
    else
    if (event.equals("origPlan"))
    {
      newPage = onShowOriginalPlan(pageInfo);
    } 
    else
    if (event.equals("switchDisplay"))
    {
        Hashtable errors = onSubmitForm(pageInfo);
      newPage = onShowOriginalPlan(pageInfo);
    }
    else if (event.equals("origPlanInFrame"))
    {
      newPage = onShowOriginalPlanInFrame(pageInfo);
    }
    else if (event.equals("newIndexPlan"))
    {
      newPage = onShowNewIndexPlan(pageInfo);
    }
    else if (event.equals("newHintsetPlan"))
    {
      newPage = onShowNewHintsetPlan(pageInfo);
    }
    else if (event.equals("compareIndexPlan") || event.equals("compareHintsetPlan"))
    {
      newPage = COMPARE_SQL_PLANS_JSP;
    }
    else if (event.equals("innerFrame"))
    {
      newPage = INNERFRAME_JSP;
    }
    
    // Tree state comes from the HGrid request. The root falls back to the "_root" parameter.
    String state = request.getParameter("state");
    String root = request.getParameter("root");
    String node = request.getParameter("node");
    
   	if(root == null)
  		root = request.getParameter("_root");

    HGridDataProxy proxy = null;
    // A missing planType counts as both original and originalInFrame. With no planType, an expand
    // event therefore shows ORIG_SQL_PLAN_FRAME_JSP, while planType=original shows SQL_PLAN_JSP.
    boolean isOriginalPlan = request.getParameter("planType") == null || request.getParameter("planType").equals("original");
	boolean isOriginalPlanInFrame = request.getParameter("planType") == null || request.getParameter("planType").equals("originalInFrame");
	boolean isNewIndexPlan = request.getParameter("planType") != null && request.getParameter("planType").equals("newIndexPlan");
	boolean isNewHintsetPlan = request.getParameter("planType") != null && request.getParameter("planType").equals("newHintsetPlan");
    
     // Each tree event builds the proxy its own way: expand from state, root and node; focus from
     // state and root; expandAll and collapseAll from state, root and a flag. All pick the page
     // the same way: new-plan types first, then the in-frame original, else the plain plan page.
     if("expand".equals(event))
     {
    	proxy =  new ClientStateHGridDataProxy(state, root, node);
    	if (isNewIndexPlan || isNewHintsetPlan) 
    	{
        newPage = NEW_SQL_PLAN_FRAME_JSP;
    	}
    	else if (isOriginalPlanInFrame)
    	{
        newPage = ORIG_SQL_PLAN_FRAME_JSP;
    	}
    	else 
    	{
        newPage = SQL_PLAN_JSP;
    	}
     }
     else if("focus".equals(event))
     {
    	proxy =  new ClientStateHGridDataProxy(state, root);
    	if (isNewIndexPlan || isNewHintsetPlan) 
    	{
        newPage = NEW_SQL_PLAN_FRAME_JSP;
    	}
    	else if (isOriginalPlanInFrame)
    	{
          newPage = ORIG_SQL_PLAN_FRAME_JSP;
    	}
    	else 
    	{
        newPage = SQL_PLAN_JSP;
    	}
     }
     else if("expandAll".equals(event))
     {
    	proxy =  new ClientStateHGridDataProxy(state, root, true);
    	if (isNewIndexPlan || isNewHintsetPlan) 
    	{
        newPage = NEW_SQL_PLAN_FRAME_JSP;
    	}
    	else if (isOriginalPlanInFrame)
    	{
          newPage = ORIG_SQL_PLAN_FRAME_JSP;
    	}
    	else 
    	{
        newPage = SQL_PLAN_JSP;
    	}
     }
     else if("collapseAll".equals(event))
     {
    	proxy =  new ClientStateHGridDataProxy(state, root, false);
    	if (isNewIndexPlan || isNewHintsetPlan) 
    	{
        newPage = NEW_SQL_PLAN_FRAME_JSP;
    	}
    	else if (isOriginalPlanInFrame)
    	{
          newPage = ORIG_SQL_PLAN_FRAME_JSP;
    	}
    	else 
    	{
        newPage = SQL_PLAN_JSP;
    	}
     }
     else
     {
    	// Non-tree events still get a default proxy with breadcrumbs turned off. It replaces the
    	// page chosen above only for tree events.
    	proxy = new ClientStateHGridDataProxy();
     }
     ((ClientStateHGridDataProxy)proxy).setBreadCrumbsEnabled(false);
    // The proxy is published as "proxy" or "newProxy" according to the source parameter; other
    // sources leave it unpublished.
    if ("explainPlans".equals(source))
      request.setAttribute("proxy", proxy);
    else if ("newExplainPlans".equals(source))
      request.setAttribute("newProxy", proxy);
    // setRequestAttributes and getNavigatorPath read this attribute to decide what the page needs.
    request.setAttribute("newPage", newPage);
    return newPage;
  }
	
	public Link[] getNavigatorPath(PageInfo pageInfo)
	{
	    HttpServletRequest request = pageInfo.getServletRequest();
	    ResourceBundle advRb = NLSUtil.getBundle((advisorTasksMsgClass == null ?
				advisorTasksMsgClass = loadClass("oracle.sysman.db.rsc.inst.AdvisorTasksMsg") :
				advisorTasksMsgClass).getName(), request);
      ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
        sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
            sqlMsgClass).getName(), request);
      
	    // Builds breadcrumbs from the page stored by onEvent. The progress page gets none. The
	    // links page gets target links for the clamped dbPageNum plus advisor central; other pages
	    // get target links for page 1 and then page-specific links. Tuning exceptions are
	    // swallowed, so the path may end early.
	    String newPage = (String) request.getAttribute("newPage");
		Vector links = new Vector();
		if (PROCESS_JSP.equals(newPage))
		  return null; // no link when viewing process page
		if (LINKS_JSP.equals(newPage))
		{
			String pageNum = request.getParameter("dbPageNum");
			int dbPageNum = 1;
			// Values outside 1 to 4 become 1; "7" gives 1 and "3" gives 3.
			if(pageNum != null) dbPageNum = Integer.parseInt(pageNum);
			if (dbPageNum < 1 || 
				dbPageNum > 4)
				dbPageNum = 1;
		  DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, dbPageNum);

      String advisorCentralURL = new StringBuffer().
                                   		append(request.getContextPath()).
                                   		append("/console/database/instance/advisorTasks?event=reload").
                                   		toString();
        advisorCentralURL = ParamUtil.appendParams(advisorCentralURL, "target,type,dbPageNum", request);
		  if(advisorCentralURL != null)
		  {
			  Link tmplink = new Link();
			  tmplink.setName("advisoryCentral");
			  tmplink.setDestination(advisorCentralURL);
			  tmplink.setText(advRb.getString("ADVISORY_CENTRAL"));
			  links.addElement(tmplink);
		  }
		}
		else
		{
		  DBMonitoringLinkFactory.addTargetLinks(pageInfo, links , 1);
		}
		
		// The results page adds advisor central and a task link whose text is RST_PAGE_HEADER
		// followed by the task name.
		if (RESULTS_OVERVIEW_JSP.equals(newPage))
		{
		  try
		  {
		  	Link tmplink = new Link();
		  	  tmplink.setName("advisoryCentral");
              String advCentralUrl = new StringBuffer().
          							   append(request.getContextPath()).
          							   append("/console/database/instance/advisorTasks?event=reload").
          							   toString();
              advCentralUrl = ParamUtil.appendParams(advCentralUrl, "target,type,dbPageNum", request);
              tmplink.setDestination(advCentralUrl);
		  	tmplink.setText(advRb.getString("ADVISORY_CENTRAL"));
			links.addElement(tmplink);
		  	
	      TuningResults result = getTuningResultsBean(pageInfo);
		  String taskName = result.getTaskName();
		  int taskId = result.getTaskId();
		  String viewTaskURL = new StringBuffer().
	      		append(request.getContextPath()).
	      		append("/console/database/instance/sqltune?event=view&task_id=").
	      		append(taskId).
	      		toString();
	    		viewTaskURL = ParamUtil.appendParams(viewTaskURL, "target,type,objectId,advisoryCentralURL,dbPageNum", request);	 		
			  Link tmpLink = new Link();
			  tmpLink.setName(taskName);
			  tmpLink.setDestination(viewTaskURL);
			  tmpLink.setText(new StringBuffer().
			  append(rb.getString("RST_PAGE_HEADER")). 
			  append(taskName).toString());
			  
			  links.addElement(tmpLink);	
		  }
  	  catch (SQLException se) {}
      catch(SQLTuningException ste) {}	  
		}
		else if (newPage != null && newPage.startsWith(STMT_RESULTS_JSP))
		{
		  try
		  {
		  	Link tmplink = new Link();
		  	  tmplink.setName("advisoryCentral");
              String advCentralUrl = new StringBuffer().
          							   append(request.getContextPath()).
          							   append("/console/database/instance/advisorTasks?event=reload").
          							   toString();
              advCentralUrl = ParamUtil.appendParams(advCentralUrl, "target,type,dbPageNum", request);
              tmplink.setDestination(advCentralUrl);
		  	tmplink.setText(advRb.getString("ADVISORY_CENTRAL"));
			links.addElement(tmplink);
		  	
	      StatementResults stmtResults = getStatementResultsBean(pageInfo);
		  String taskName = stmtResults.getTaskName();
		  int taskId = stmtResults.getTaskId();
		  String viewTaskURL = new StringBuffer().
	      		append(request.getContextPath()).
	      		append("/console/database/instance/sqltune?event=view&task_id=").
	      		append(taskId).
	      		toString();
	    		viewTaskURL = ParamUtil.appendParams(viewTaskURL, "target,type,advisoryCentralURL,dbPageNum", request);	 		
			  Link tmpLink = new Link();
			  tmpLink.setName(taskName);
			  tmpLink.setDestination(viewTaskURL);
			  tmpLink.setText(new StringBuffer().
			  append(rb.getString("RST_PAGE_HEADER")). 
			  append(taskName).toString());
			  
			  links.addElement(tmpLink);					  				     
		     // The statement crumb has no destination here because it names the page being shown.
		     tmpLink = new Link();
		     String linkName = "Recommendations";
	         tmpLink.setName(linkName);		     
		     tmpLink.setText(new StringBuffer(). 
	         append(rb.getString("SRT_PAGE_HEADER")). 
	         append(stmtResults.getSignature()).toString());
		     
		     links.addElement(tmpLink);					  
		  }
	  	  catch (SQLException se) {}
        catch(SQLTuningException ste) {}
		}
		else if (newPage != null && (newPage.startsWith(INDEX_RECOM_JSP) ||
					newPage.startsWith(STATISTICS_RECOM_JSP) || newPage.startsWith(SQL_PLAN_JSP) ||
					newPage.startsWith(COMPARE_SQL_PLANS_JSP)))
		{
		  // Recommendation and plan pages add advisor central, the task, a statement crumb that
		  // links back to its results, and a last crumb for the current page.
		  try
		  {
		  	Link tmplink = new Link();
		  	  tmplink.setName("advisoryCentral");
              String advCentralUrl = new StringBuffer().
          							   append(request.getContextPath()).
          							   append("/console/database/instance/advisorTasks?event=reload").
          							   toString();
              advCentralUrl = ParamUtil.appendParams(advCentralUrl, "target,type,dbPageNum", request);
              tmplink.setDestination(advCentralUrl);
		  	tmplink.setText(advRb.getString("ADVISORY_CENTRAL"));
			links.addElement(tmplink);
		  	
	      StatementResults stmtResults = getStatementResultsBean(pageInfo);
		  String taskName = stmtResults.getTaskName();
		  int taskId = stmtResults.getTaskId();
		  String viewTaskURL = new StringBuffer().
	      		append(request.getContextPath()).
	      		append("/console/database/instance/sqltune?event=view&task_id=").
	      		append(taskId).
	      		toString();
	    		viewTaskURL = ParamUtil.appendParams(viewTaskURL, "target,type,advisoryCentralURL,dbPageNum", request);	 		
			  Link tmpLink = new Link();
			  tmpLink.setName(taskName);
			  tmpLink.setDestination(viewTaskURL);
			  tmpLink.setText(new StringBuffer().
			  append(rb.getString("RST_PAGE_HEADER")). 
			  append(taskName).toString());
			  
			  links.addElement(tmpLink);					  				     
		      tmpLink = new Link();
		      String linkName = "Recommendations";
	          tmpLink.setName(linkName);		     
		        String viewStmtResURL = new StringBuffer().
		        append(request.getContextPath()).
		        append("/console/database/instance/sqltune?event=viewstmt&task_id=").
		        append(stmtResults.getTaskId()).
		        append("&objectId=").
		        append(stmtResults.getObjectId()).
		        toString();
		        viewStmtResURL = ParamUtil.appendParams(viewStmtResURL, "target,type,objectId,advisoryCentralURL,dbPageNum", request);
		        tmpLink.setDestination(viewStmtResURL);
		        tmpLink.setText(new StringBuffer().
		        append(rb.getString("SRT_PAGE_HEADER")). 
		        append(stmtResults.getSignature()).toString());
		     
		     links.addElement(tmpLink);
		     
		     tmpLink = new Link();
		     linkName = "createIndex";
	         tmpLink.setName(linkName);
	         // The last crumb reads SRT_NEW_EXPLAIN_PLAN on the compare page. Elsewhere it uses
	         // the "header" attribute, and when no header was set the link is added without text.
	         if (newPage.startsWith(COMPARE_SQL_PLANS_JSP))
	         {
	     	     tmpLink.setText(rb.getString("SRT_NEW_EXPLAIN_PLAN"));
	         }
	         else
	         {
	        	 String header = (String)request.getAttribute("header");
	        	 if (header != null)
	        	 {
	        		 tmpLink.setText(header);
	        	 }
	         }
		     links.addElement(tmpLink);					  
		  }
	  	  catch (SQLException se) {}
        catch(SQLTuningException ste) {}
		}
		else if (STS_TUNING_OPTIONS_JSP.equals(newPage))
		{
			// The options and links pages end with a plain-text crumb.
			DBMonitoringLinkFactory.addPlainTextLink(pageInfo, links, rb.getString("OPT_PAGE_HEADER"));	
		}
		else if (LINKS_JSP.equals(newPage))
		{
			DBMonitoringLinkFactory.addPlainTextLink(pageInfo, links, rb.getString("SQL_TUNING_ADVISOR_LINKS_PG"));
		}
		
		Link[] path = new Link[links.size()];
		links.copyInto(path);
		return path;
	}
	
	protected String getStmtResultsPage(StatementResults statementResults)
	{
  	// Builds a page path with its query. For task 42 and object 7 the result is
  	// ".../stmtresult.jsp?event=viewstmt&task_id=42&objectId=7".
  	String url = new StringBuffer().
					append(STMT_RESULTS_JSP).
					append("?event=viewstmt&task_id=").
					append(statementResults.getTaskId()).
					append("&objectId=").
					append(statementResults.getObjectId()).
					toString();
  	return url;		
	}
	
	// return the URL for showing statement results
	protected String getStmtResultsPage(PageInfo pageInfo)
	{
  	// Adds task_id and objectId from the statement results and sets the "header" attribute. On any
  	// failure the exception is swallowed and the path carries only the event.
  	String url = new StringBuffer().
					append(STMT_RESULTS_JSP).
					append("?event=viewstmt").
					toString();
	  try
	  {
		  StatementResults stmtResults = getStatementResultsBean(pageInfo);			

	  	url = new StringBuffer().
					append(url).
					append("&task_id=").
					append(stmtResults.getTaskId()).
					append("&objectId=").
					append(stmtResults.getObjectId()).
					toString();	  			
			
	  	HttpServletRequest request = pageInfo.getServletRequest();
      ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
        sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
            sqlMsgClass).getName(), request);
		    String header = new StringBuffer().
		    append(rb.getString("SRT_PAGE_HEADER")). 
		    append(stmtResults.getSignature()).toString();

        request.setAttribute("header", header);
		}
		catch(Exception e){}
		return url;		
	}
	
  protected void setRequestAttributes(PageInfo pageInfo)
  {
  	// Fills request attributes for the page that onEvent chose. Any exception is swallowed, so the
  	// page may get only part of its attributes. BaseController's version always runs at the end.
  	HttpServletRequest request = pageInfo.getServletRequest();
  	String newPage = (String)request.getAttribute("newPage");
  	try
    {
	  	// All plan and frame pages share setRequestAttributesForPlan.
	  	if( SQL_PLAN_JSP.equals(newPage) || COMPARE_SQL_PLANS_JSP.equals(newPage) ||
	  		NEW_SQL_PLAN_FRAME_JSP.equals(newPage) || ORIG_SQL_PLAN_FRAME_JSP.equals(newPage) ||
	  		INNERFRAME_JSP.equals(newPage))
	  	{
	      setRequestAttributesForPlan(pageInfo);
	  	}
	  	else if(newPage.equals(STMT_RESULTS_JSP))
	  	{
			// The statement results page gets the results bean, a header made of SRT_PAGE_HEADER
			// plus the statement signature, a SQL details link, and the recommendation table with
			// its implement and description flags.
			Help.setHelpTopic(request, "oemdba_consens_recommendations_for_sql_id_page");
	      StatementResults stmtResults = getStatementResultsBean(pageInfo);
	      request.setAttribute("sresultObj", stmtResults);	      	      	      
	    
	  	  int taskId = stmtResults.getTaskId();	    
	  	  String signature = stmtResults.getSignature();
	  	  stmtResults.getRecommendations();
	  	    
        ResourceBundle rb = NLSUtil.getBundle
        				((sqlMsgClass == null ?
		    				sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
		            sqlMsgClass).getName(), request
        				);

        String header = new StringBuffer().
                          append(rb.getString("SRT_PAGE_HEADER")). 
                          append(stmtResults.getSignature()).toString();
        request.setAttribute("header", header);

   	    String sqlUrl = LinkingUtil.getSQLDetailsURL10g(	request.getContextPath(),
            request.getParameter("target"),
            request.getParameter("type"),
            signature,
            request.getParameter("planHashValue"),
            "HIST_CUST",
            null,
            null,
            null,
            null,
            null,
    				      "4");
	    
        request.setAttribute("sqlUrl", sqlUrl);
        
	    RecommendationTableUI recomTable = getRecommendationTableUIBean(pageInfo);
        request.setAttribute("recomTable", recomTable);
        request.setAttribute("couldImplement", new Boolean(recomTable.couldImplement()));
        // An empty recommendation table adds a NO_RECOMMENDATION update message; showDescription
        // is then false.
        if(recomTable.getRowCount()==0)
        {
   	      String msg = rb.getString("NO_RECOMMENDATION");
   	      setUpdateMsg(msg, pageInfo);	    	
        }
        request.setAttribute("showDescription", new Boolean(recomTable.getRowCount() > 0));
        request.setAttribute("objectId", String.valueOf(stmtResults.getObjectId()));
       
	  	}
	  	else if(newPage.equals(RESULTS_OVERVIEW_JSP))
	  	{
	    	// The results overview gets the task results, run times, tuned object label and value,
	    	// the overview table, and a refresh link.
	    	Help.setHelpTopic(request, "oemdba_consens_sql_tuning_results_page");
	      	TuningResults result = getTuningResultsBean(pageInfo);
	    	request.setAttribute("resultObj", result);
	    	
	    	int tunedObjectType = result.getTunedObjectType();
	    	    
        	Date executionStartDate = result.getExecutionStartDate();
    	    Date executionEndDate = result.getExecutionEndDate();	  	    
        	String runningTime = getRunningTime(executionStartDate, executionEndDate);	    	
        
    	    String stsOwner = null;
        	String stsName = null;
    	        
        	// Tuned object type 8 shows the tuning set name and, depending on the connection
        	// version, its owner. Any other type shows the sql id of the first statement in the
        	// overview.
        	if(tunedObjectType==8)
        	{
          	stsName = result.getTunedStsName();
			stsOwner = result.getTunedStsOwner();
          
			ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
	    			sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
	    			sqlMsgClass).getName(), request);
				
			if (getEMConnection(pageInfo).isVersionEqualOrHigher("10.2.0.0.0"))
					request.setAttribute("showSTSOwner", new Boolean(true));
				else
					request.setAttribute("showSTSOwner", new Boolean(false));
			
		    request.setAttribute("stsOwner", stsOwner);
		    request.setAttribute("stsNameOrSqlIdLabel", rb.getString("RST_TUNING_SET_NAME"));
		    request.setAttribute("stsNameOrSqlId", stsName);
	        }
        	else
        	{
			Vector stmts = result.getStmtActionOverview();
				SQLStmt stmt = (SQLStmt)(stmts.elementAt(0));
			
			ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
	    			sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
	    			sqlMsgClass).getName(), request);

				request.setAttribute("showSTSOwner", new Boolean(false));
			    request.setAttribute("stsNameOrSqlIdLabel", rb.getString("RST_SQL_ID"));
			    request.setAttribute("stsNameOrSqlId", stmt.getSqlId());
	        }
        
        	// Start and end dates use medium date and time styles in the client locale; null dates
        	// become empty strings.
        	DateFormat dateFormat = 
			  	DateFormat.getDateTimeInstance(DateFormat.MEDIUM, 
			  			DateFormat.MEDIUM, 
			  			NLSUtil.getClientLocale(request)); 
    	    // sts name may be null for a single-sql task 	    
        	request.setAttribute("stsName", stsName);
        	if(executionStartDate==null)
          		request.setAttribute("startDate", "");
        	else
        	  	{
            	request.setAttribute
            	(
            		"startDate", 
            		dateFormat.format(executionStartDate)
            	);
        	  	}
        	if(executionEndDate==null)
              request.setAttribute("endDate", "");
        	else
	        	{
    	        request.setAttribute
        	    (
            		"endDate", 
            		dateFormat.format(executionEndDate)
            	);
	    	    }
	    	    
        	request.setAttribute("runningTime", runningTime);
        
        	// getOverviewTableUIBean may redirect and return null when results are missing. The
        	// rendered flag is read back from the cache right after.
        	request.setAttribute("actionOverview", getOverviewTableUIBean(pageInfo));
        	request.setAttribute("actionOverviewRendered", getCachedObject(pageInfo, "actionOverviewRendered"));
	    
    		// A COMPLETED task with an empty overview shows NO_RECOMMENDATION. Any other status
    		// shows TASK_INCOMPLETED, but only when no error was put on the request earlier.
    		String taskStatus = result.getTaskStatus();
    		if(taskStatus!=null && taskStatus.equals("COMPLETED"))
        	{   			
	  	    if(getOverviewTableUIBean(pageInfo).getRowCount()==0)
      			{
          		ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
       						sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                				sqlMsgClass).getName(), request);
          		String msg = rb.getString("NO_RECOMMENDATION");
          		setUpdateMsg(msg, pageInfo);    			
      			}
      		}
    		else
    		{
    			// report the task as incomplete unless an error is already shown
    			if(request.getAttribute("errors")==null)
    			{
    				ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
       						sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                				sqlMsgClass).getName(), request);
          		String msg = rb.getString("TASK_INCOMPLETED");
          		setUpdateMsg(msg, pageInfo);    		    				
    			}
    		}
	    
	    // set refresh image destination
			Hashtable props = new Hashtable();
		  // The refresh link reposts to this URI with event=reloadResults; ParamUtil.appendParams
		  // is given the target, type, task_id, advisoryCentralURL and dbPageNum parameter names.
		  props.put("event", "reloadResults");
      String refreshDest = URLUtil.getURL(request.getRequestURI(), props);
    	refreshDest = 
    		ParamUtil.appendParams
    		(
    			refreshDest, 
    			"target,type,task_id,advisoryCentralURL,dbPageNum", 
    			request
    		);	 		
    	request.setAttribute("refreshD", refreshDest);
    	request.setAttribute("refreshImage", getImagePath(pageInfo, "images/refresh.gif"));
	  	}
	  	else if(newPage.equals(STS_TUNING_OPTIONS_JSP))
	  	{
	    	Help.setHelpTopic(request, "oemdba_consens_schedule_advisor_page");
	    	// The cached isSTS flag set by the show*TuningOptions handlers decides whether the
	    	// options page gets the tuning set or the single statement.
	    	Boolean isSTS = (Boolean)getCachedObject(pageInfo, "isSTS");
	    	request.setAttribute("isSTS", isSTS);
	    	Boolean newSTS = (Boolean)getCachedObject(pageInfo, "newSTS");
	    	request.setAttribute("newSTS", newSTS);
	    	if(isSTS!=null && isSTS.equals(Boolean.TRUE))
	    		request.setAttribute("stsObj", getSQLTuningSetBean(pageInfo));
			else
	    		request.setAttribute("sqlStmt", getSQLStmtBean(pageInfo));
	    
	    	request.setAttribute("stmtTableUI", getCachedObject(pageInfo, "stmtTableUI"));
	    	request.setAttribute("stmtTableUIRendered", getCachedObject(pageInfo, "stmtTableUIRendered"));
	    	request.setAttribute("scheduleBean", getScheduleBean(pageInfo));	    
	  	}
	  	else if(INDEX_RECOM_JSP.equals(newPage))
	  	{
	    Help.setHelpTopic(request, "oemdba_consens_create_recommended_indexes_page");
        StatementResults stmtResults = getStatementResultsBean(pageInfo);
        // The implementation type stored here (2 for indexes, 0 for statistics) is what onShowSql
        // and getBackURLForImplementPage read later to decide where to go back.
        stmtResults.setCurrentImplementationType(2);
      request.setAttribute("sresultObj", stmtResults);
      Vector actions = stmtResults.getActionsForIndexRecommendations();
      stmtResults.getSQLText();
      HintsetRecommendation hintsetRecom = stmtResults.getHintsetRecommendation();
	  String header;
	  String hintsetRecomRendered;
      // When a hintset recommendation also exists, the page uses the combined index and SQL
      // profile header and renders the hintset part.
      if(hintsetRecom != null)
      {
		ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
                                    		  sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                                              sqlMsgClass).getName(), request);
    	header = rb.getString("IDX_SQL_PROFILE_PAGE_HEADER");
    	hintsetRecomRendered = "true";
      } 
      else
      {
    	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
                sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
    	header = rb.getString("IDX_PAGE_HEADER");
    	hintsetRecomRendered = "false";
      }
      request.setAttribute("header", header);
      request.setAttribute("hintsetRecomRendered", hintsetRecomRendered);
      request.setAttribute("ResourceBundle",
				  new BundleDataObject(NLSUtil.getBundle((dbMsgClass == null ? 
				      dbMsgClass = loadClass("oracle.sysman.db.rsc.inst.DBMsg") :
					dbMsgClass).getName(), request)));

      String sqlUrl = LinkingUtil.getSQLDetailsURL10g(	request.getContextPath(),
									                    request.getParameter("target"),
									                    request.getParameter("type"),
									                    stmtResults.getSignature(),
									                    request.getParameter("planHashValue"),
									                    "HIST_CUST",
									                    null,
									                    null,
									                    null,
									                    null,
									                    null,
									    				"4");

      request.setAttribute("sqlUrl", sqlUrl);
	    
      IndexRecomTableUI recomTable = new IndexRecomTableUI(actions);
	    recomTable.setLocale(NLSUtil.getClientLocale(request));
      request.setAttribute("recomTable", recomTable);
      request.setAttribute("scheduleBean", getScheduleBean(pageInfo));    
      request.setAttribute("objectId", String.valueOf(stmtResults.getObjectId()));
	  	}
	  	else if(STATISTICS_RECOM_JSP.equals(newPage))
	  	{	    
      // The statistics page gets the statement results, a SQL details link of the "RT_MAN" kind,
      // its header, the statistics action table and the schedule.
      Help.setHelpTopic(request, "oemdba_consens_implement_recommendations_page");
	    StatementResults stmtResults = getStatementResultsBean(pageInfo);
	    stmtResults.setCurrentImplementationType(0);
	    Vector actions = stmtResults.getActionsForStatisticsRecommendations();
	    request.setAttribute("sresultObj", stmtResults);
	    request.setAttribute("sqlUrl", getSqlDetailsURL(pageInfo));

	    ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
      		sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
      	String header = rb.getString("STATISTICS_PAGE_HEADER");
        request.setAttribute("header", header);

	    StatRecomTableUI statTable = new StatRecomTableUI(actions);
	    statTable.setLocale(NLSUtil.getClientLocale(request));
	    request.setAttribute("statTable", statTable);
      request.setAttribute("scheduleBean", getScheduleBean(pageInfo));	    
        request.setAttribute("objectId", String.valueOf(stmtResults.getObjectId()));
	  	}
	  	else if(PROCESS_JSP.equals(newPage))
	  	{
	  	  // The progress page gets the process bean when the processId parameter still finds one
	  	  // in the table.
	  	  String processId = request.getParameter("processId");
	  	  SqlTuningProcessBean processBean = null;
	  	  Hashtable processTable = getProcessTable(pageInfo);
	  	  if(processId != null)
	  	  {
	  	  	processBean = (SqlTuningProcessBean)processTable.get(processId);
	  	  }
	  	
	  	  if(processBean != null)
	  	  {
	  		request.setAttribute("processBean", processBean);
	  	  }	  	  	  
	  	}
	    else if(CONFIRMATION_PAGE.equals(newPage))
        {
	    // The confirmation page gets the DBObjectMsg bundle under "uixDBObjectBundle".
	    request.setAttribute("uixDBObjectBundle",
				  new BundleDataObject(NLSUtil.getBundle((dbObjectMsgClass == null ? 
				      dbObjectMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectMsg") :
					dbObjectMsgClass).getName(), request)));
        }
    } 
    catch (Exception e) {}
    
    super.setRequestAttributes(pageInfo);
  }
  
  protected String showIndexRecommendations(PageInfo pageInfo, boolean initScheduleBean)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Loading the statement results here caches them, or sets their error, before the page
    // renders. The schedule is reset only on entry; the "back" events pass false to keep the
    // schedule the user edited.
    StatementResults stmtResults = getStatementResultsBean(pageInfo);
    ScheduleBean schedule = getScheduleBean(pageInfo);

	  if(initScheduleBean)
	    schedule.init("now", 
			  			                       "oneTimeOnly", 
			 			                       "indefinite", 
			 			                       -1, 
			 			                       new GregorianCalendar(), 
			 			                       new GregorianCalendar(), 
			 			                       -1, 
			 			                       -1, 
			 			                       true);
	    return INDEX_RECOM_JSP;
  }
  
  protected String showStatisticsRecommendations(PageInfo pageInfo, boolean initScheduleBean)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Same as showIndexRecommendations, but for the statistics page.
    StatementResults stmtResults = getStatementResultsBean(pageInfo);
    ScheduleBean schedule = getScheduleBean(pageInfo);

	  if(initScheduleBean)
	    schedule.init("now", 
			  			                       "oneTimeOnly", 
			 			                       "indefinite", 
			 			                       -1, 
			 			                       new GregorianCalendar(), 
			 			                       new GregorianCalendar(), 
			 			                       -1, 
			 			                       -1, 
			 			                       true);
	    return STATISTICS_RECOM_JSP;
  }
  
  protected String doCreateIndexes(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
	  // Creates index jobs on the cached schedule, which onSubmitForm filled from the form. A
	  // failure is logged and shown with the CREATE_INDEXES_ERROR prefix on the index page.
	  // Success shows a confirmation naming the job on the overview page.
	  StatementResults stmtResults = getStatementResultsBean(pageInfo);

	  ServletRequestDataSet dataSet = new ServletRequestDataSet(request, "recomTable");
	  
	  String jobName = null;
	  String error = null;

	  try
    {    	
      Vector actions = stmtResults.getActionsForIndexRecommendations();
      ScheduleBean schedule = getScheduleBean(pageInfo);
      jobName = stmtResults.createIndexes(schedule);
	  }
    catch (SQLException e)
    {
	    s_log.error(e,e);
    	error = e.getMessage();
    }
    catch (SQLTuningException e)
    {
	    s_log.error(e,e);
    	error = e.getMessage();
    }
    
    if(error != null)
    {
      ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
                sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
      setDBError(new StringBuffer().append(rb.getString("CREATE_INDEXES_ERROR")).append(error).toString(), pageInfo);
      return INDEX_RECOM_JSP;
    }
    
    HintsetRecommendation hintset = null;
    // Any failure reading the hintset recommendation is ignored and treated as no hintset, which
    // only changes the confirmation text.
    try
    {
    	hintset = stmtResults.getHintsetRecommendation();
    } 
    catch(Exception e) {}

    ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
                                          sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                                          sqlMsgClass).getName(), request);
    Object[] args = { jobName };
    String msg;
    if(hintset == null)
    {
      msg = MessageFormat.format(rb.getString("JOB_CREATED_FOR_INDEXES_MSG"), args);
    }
    else
    {
      msg = MessageFormat.format(rb.getString("JOB_CREATED_FOR_IDX_SQL_PROFILE_MSG"), args);
    }
    setConfirmation(msg, pageInfo);
    return RESULTS_OVERVIEW_JSP;	  
  }
  
  protected String doGatherStatistics(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Starts a statistics job on the cached schedule and confirms it on the overview page. Unlike
    // doCreateIndexes, the error is shown without a localized prefix.
    StatementResults stmtResults = getStatementResultsBean(pageInfo);

  	String jobName = null;
  	String error = null;

  	try
      {    	
      Vector actions = stmtResults.getActionsForStatisticsRecommendations();
        ScheduleBean schedule = getScheduleBean(pageInfo);
        jobName = stmtResults.gatherStatistics(schedule);
  	}
      catch (SQLException e)
      {
  	error = e.getMessage();
      s_log.error(e,e);
      }
      catch (SQLTuningException e)
      {
	s_log.error(e,e);
	error = e.getMessage();
      }
    
    if(error != null)
    {
      ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
                                          sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                                          sqlMsgClass).getName(), request);
      setDBError(error, pageInfo);
        return STATISTICS_RECOM_JSP;
    }

    ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
                sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
    Object[] args = { jobName };
    String msg = MessageFormat.format(rb.getString("JOB_CREATED_FOR_GATHER_STATS"), args);
    setConfirmation(msg, pageInfo);    
    return RESULTS_OVERVIEW_JSP;	  
  }
  
  /**
   * Cancelling either implementation page just returns to the statement results page.
   */
  protected String onCancelIndexCreate(PageInfo pageInfo)
	{
		return STMT_RESULTS_JSP;
	}
  
  protected String onCancelGatherStats(PageInfo pageInfo)
	{
		return STMT_RESULTS_JSP;
	}
  
  protected String onCancelOptions(PageInfo pageInfo)
	{
	HttpServletRequest request = pageInfo.getServletRequest();
	// Goes back to the backURL parameter after it passes localRedirectURL.
	String backUrl = localRedirectURL(request.getParameter("backURL"), request);
      setPageForward(pageInfo, new PageForward(backUrl, true));
      return null;
	}
  
  protected String showLinksPage(PageInfo pageInfo)
  {
    // Only sets the help topic and shows the links page. The advisoryCentralURL value is read but
    // not used here.
    HttpServletRequest request = pageInfo.getServletRequest();
	//set help topic
    Help.setHelpTopic(request, "oemdba_consens_sql_tuning_advisor_links_page");
    // get bread crumbs URL from request
    String url = request.getParameter("advisoryCentralURL");
  	return LINKS_JSP;
  }
  
  protected String onCancelLinksPage(PageInfo pageInfo)
  {
  	// Returns to the advisoryCentralURL parameter after it passes localRedirectURL.
  	HttpServletRequest request = pageInfo.getServletRequest();
	

    // redirect to the advisory central
    String url = request.getParameter("advisoryCentralURL");
    
    setPageForward
      (
        pageInfo, 
        new PageForward(localRedirectURL(url, request), true)
      );
      return null;	  	
  }
  
  protected String onShowSql(PageInfo pageInfo) throws ServletException, IOException
  {
	  // Before showing the SQL page, loads the actions for the implementation type stored on the
	  // statement results. On failure it returns to the index or statistics page that type belongs
	  // to, with an UNKNOWN_ERROR-prefixed message.
	  HttpServletRequest request = pageInfo.getServletRequest();

	  StatementResults stmtResults = getStatementResultsBean(pageInfo);
	  Hashtable errors = null;
	  String error = null;
    int recomType = -1;

	  try
    {
    	recomType = stmtResults.getCurrentImplementationType();
    	if(recomType == 2)
      {
    		stmtResults.getActionsForIndexRecommendations();
    	}
      else if(recomType == 0)
      {
    		stmtResults.getActionsForStatisticsRecommendations();
    	}		  
	  }
    catch (SQLException e)
    {
	    s_log.error(e,e);
    	error = e.getMessage();
    }
    catch (SQLTuningException e)
    {
	    s_log.error(e,e);
    	error = e.getMessage();
    }
    
    if((errors!=null && !errors.isEmpty()) || error!=null)
    {
      if(errors==null || errors.isEmpty())
      {
      	ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
                sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
      	setDBError(new StringBuffer().append(rb.getString("UNKNOWN_ERROR")).append(error).toString(), pageInfo);
      }
      request.setAttribute("errors", errors);
      String url = null;
      if(recomType == 2)
        url = INDEX_RECOM_JSP;
      else if(recomType == 0)
        url = STATISTICS_RECOM_JSP;
      return url;   
	  }	  
      
	// The SQL page reads the statement results as "mainEmoBean" and returns through the back URL
	// built from the same implementation type.
	request.setAttribute("mainEmoBean", stmtResults);
    // Makes sure an HTTP session exists before forwarding to the SQL page.
    request.getSession(true);

	String backUrl = getBackURLForImplementPage(pageInfo);
    request.setAttribute("backURL", backUrl);
    request.setAttribute("uixDBObjectBundle",
			  new BundleDataObject(NLSUtil.getBundle((dbObjectMsgClass == null ? 
			      dbObjectMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectMsg") :
				dbObjectMsgClass).getName(), request)));
    return SHOW_SQL_PAGE;	  
  }  

  protected String onShowOriginalPlan(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Records a return URL for this view on the statement results, loads the original plan tree,
    // and publishes a proxy for it.
    StatementResults stmtResults = getStatementResultsBean(pageInfo);
    
    String backUrl = getCancelURLForViewObj(pageInfo, "origPlan");
    stmtResults.setCurrentUrl(backUrl);
    
	String state = request.getParameter("state");
    String root = request.getParameter("root");
    String node = request.getParameter("node");
    
   	if(root == null)
  		root = request.getParameter("_root");

	try
	{
		stmtResults.getTreeDataForOrigPlan();
		
		// set up proxy			
		ClientStateHGridDataProxy proxy = null; 
		
		// A proxy with restored state is built only when state, root and node are all non-empty.
		// For example, a request with state and root but no node gets a default proxy.
		if(state == null || root == null || node == null || 
				state.equals("") || root.equals("") || node.equals("")) 
			proxy = new ClientStateHGridDataProxy();
		else
		{
			proxy = new ClientStateHGridDataProxy(state, root, node);       
		}
		proxy.setBreadCrumbsEnabled(false);
  		request.setAttribute("proxy", proxy);
	}
	catch(Exception e)
	{
    	setDBError(e.getMessage(), pageInfo);
       	return STMT_RESULTS_JSP;	  		
	}  	
    return SQL_PLAN_JSP;
  }

  protected String onShowOriginalPlanInFrame(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Same as onShowOriginalPlan but records the in-frame event and returns the original-plan
    // frame page.
    StatementResults stmtResults = getStatementResultsBean(pageInfo);
    
    String backUrl = getCancelURLForViewObj(pageInfo, "origPlanInFrame");
    stmtResults.setCurrentUrl(backUrl);
    
	String state = request.getParameter("state");
    String root = request.getParameter("root");
    String node = request.getParameter("node");
    
   	if(root == null)
  		root = request.getParameter("_root");

	try
	{
		stmtResults.getTreeDataForOrigPlan();
		
		// set up proxy			
		ClientStateHGridDataProxy proxy = null; 
		
		if(state == null || root == null || node == null || 
				state.equals("") || root.equals("") || node.equals("")) 
			proxy = new ClientStateHGridDataProxy();
		else
		{
			proxy = new ClientStateHGridDataProxy(state, root, node);       
		}
		proxy.setBreadCrumbsEnabled(false);
  		request.setAttribute("proxy", proxy);
	}
	catch(Exception e)
	{
    	setDBError(e.getMessage(), pageInfo);
       	return STMT_RESULTS_JSP;	  		
	}  	
    return ORIG_SQL_PLAN_FRAME_JSP;
  }

	protected String onShowNewIndexPlan(PageInfo pageInfo)
	{
		  HttpServletRequest request = pageInfo.getServletRequest();
	    // Publishes the original plan proxy as "proxy" and a default proxy for the index-based
	    // plan as "newProxy". Both trees load before the frame page is returned, and any failure
	    // returns to the statement page.
	    StatementResults stmtResults = getStatementResultsBean(pageInfo);
	    
	    String backUrl = getCancelURLForViewObj(pageInfo, "newIndexPlan");
	    stmtResults.setCurrentUrl(backUrl);
	    
	    
		String state = request.getParameter("state");
	    String root = request.getParameter("root");
	    String node = request.getParameter("node");
	    
	   	if(root == null)
	  		root = request.getParameter("_root");

		try
		{
			stmtResults.getTreeDataForOrigPlan();
			
			// set up proxy			
			ClientStateHGridDataProxy proxy = null; 
			
			if(state == null || root == null || node == null || 
					state.equals("") || root.equals("") || node.equals(""))
				proxy = new ClientStateHGridDataProxy();
	  		else
	  		{
				proxy = new ClientStateHGridDataProxy(state, root, node);       
	  		}
			proxy.setBreadCrumbsEnabled(false);
	  		request.setAttribute("proxy", proxy);
	  		
	  		stmtResults.getTreeDataForNewIndexPlan();
			ClientStateHGridDataProxy newProxy = new ClientStateHGridDataProxy();
			newProxy.setBreadCrumbsEnabled(false);
	  		request.setAttribute("newProxy", newProxy);

		}
		catch(Exception e)
		{
	    	setDBError(e.getMessage(), pageInfo);
	       	return STMT_RESULTS_JSP;	  		
		}  	
		return NEW_SQL_PLAN_FRAME_JSP; 
	}
	
	protected String onShowNewHintsetPlan(PageInfo pageInfo)
	{
		  HttpServletRequest request = pageInfo.getServletRequest();
	    // Same as onShowNewIndexPlan but for the hint-based plan tree.
	    StatementResults stmtResults = getStatementResultsBean(pageInfo);
	    
	    String backUrl = getCancelURLForViewObj(pageInfo, "newHintsetPlan");
	    stmtResults.setCurrentUrl(backUrl);

		String state = request.getParameter("state");
	    String root = request.getParameter("root");
	    String node = request.getParameter("node");
	    
	   	if(root == null)
	  		root = request.getParameter("_root");

		try
		{
			stmtResults.getTreeDataForOrigPlan();
			
			// set up proxy			
			ClientStateHGridDataProxy proxy = null; 
			
			if(state == null || root == null || node == null || 
					state.equals("") || root.equals("") || node.equals(""))
				proxy = new ClientStateHGridDataProxy();
	  		else
	  		{
				proxy = new ClientStateHGridDataProxy(state, root, node);       
	  		}
			proxy.setBreadCrumbsEnabled(false);
	  		request.setAttribute("proxy", proxy);
	  		
	  		stmtResults.getTreeDataForNewHintsetPlan();
			ClientStateHGridDataProxy newProxy = new ClientStateHGridDataProxy();
			newProxy.setBreadCrumbsEnabled(false);
	  		request.setAttribute("newProxy", newProxy);

		}
		catch(Exception e)
		{
	    	setDBError(e.getMessage(), pageInfo);
	       	return STMT_RESULTS_JSP;	  		
		}  	
		return NEW_SQL_PLAN_FRAME_JSP; 
	}
	
	protected String getBackURLForImplementPage(PageInfo pageInfo)
	{
	  // Builds a URL back to the implementation page. Type 2 adds event=backIndexRecom, type 0
	  // adds event=backStatRecom, and other types add no event. The listed request parameters are
	  // passed on to ParamUtil.appendParams.
	  HttpServletRequest request = pageInfo.getServletRequest();
	  Hashtable props = new Hashtable();
	  StatementResults stmtResults = getStatementResultsBean(pageInfo);
	  int recomType = stmtResults.getCurrentImplementationType();

	  if(recomType == 2)
	    props.put("event", "backIndexRecom");
	  else if(recomType == 0)
	    props.put("event", "backStatRecom");
	    
    String backURL = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), props), "target,type,objectId, task_id, advisoryCentralURL,dbPageNum", request);
	  return backURL;
	}
	
	protected String getCancelURLForViewObj(PageInfo pageInfo, String eventName)
	{
	  // Builds this controller's URI with the given event, adding the listed request parameters,
	  // so a view can link back to itself.
	  HttpServletRequest request = pageInfo.getServletRequest();
	  Hashtable props = new Hashtable();
	  props.put("event", eventName);
	    
    String backURL = ParamUtil.appendParams(URLUtil.getURL(request.getRequestURI(), props), "target,type,objectId, task_id, advisoryCentralURL,dbPageNum", request);
	  return backURL;
	}
  
  protected Hashtable onSubmitForm(PageInfo pageInfo)
  {
  	HttpServletRequest request = pageInfo.getServletRequest();
    // Copies request parameters onto every cached form bean: statement results, schedule,
    // statement and tuning set. A new errors table is created when one is needed. Non-empty errors
    // are put on the request as "errors" and returned.
    Hashtable errors = super.onSubmitForm(pageInfo);
    StatementResults stmtResult = 
    (StatementResults)getCachedObject(pageInfo, "sresultObj");

    if(stmtResult!=null)
    {
			if(errors==null)
				errors = new Hashtable();
        BeanUtil.setPropertiesFromRequest(stmtResult, request, errors);
		}

		// acceptScheduleOptions resets the schedule to defaults before applying the form, so any
		// schedule field missing from this form reverts to its default.
		acceptScheduleOptions(pageInfo, errors);

    SQLStmt stmt = (SQLStmt)getCachedObject(pageInfo, "sql_tuning_stmt");
    if(stmt != null)
    {
			if(errors==null)
				errors = new Hashtable();
      BeanUtil.setPropertiesFromRequest(stmt, request, errors);
		}

    SQLTuningSet sts = (SQLTuningSet)getCachedObject(pageInfo, "stsObj");
    if(sts != null)
    {
			if(errors==null)
				errors = new Hashtable();
      BeanUtil.setPropertiesFromRequest(sts, request, errors);
		}

		if(errors!=null && !errors.isEmpty())
      request.setAttribute("errors",errors); 

		return errors;
  }
  
  private RecommendationTableUI getRecommendationTableUIBean(PageInfo pageInfo)
  {
  	// Returns the recommendation table for the current statement result. It is built and
  	// initialised on a cache miss, then cached under the task- and object-specific key. SQL
  	// failures become database errors and tuning failures become validation errors, each returning
  	// null.
  	RecommendationTableUI recomTabUI = (RecommendationTableUI)getCachedObject(pageInfo, RECOMM_TBL_KEY);
  	
  	if(recomTabUI == null)
  	{
      // get recommendations
	      try
	      {
        StatementResults stmtResults = getStatementResultsBean(pageInfo);
        HttpServletRequest request = pageInfo.getServletRequest();
        
        recomTabUI = new RecommendationTableUI(stmtResults,request);
        recomTabUI.initialize();
      }
		  catch (SQLException e)
		  {
		  	setDBError(e.getMessage(), pageInfo);
		  	return null;
		  } 
		  catch (SQLTuningException e)
		  {
		  	setValidationError(e.getMessage(), pageInfo);
		  	return null;
		  }
  	}
  	if(recomTabUI!=null)
  		setCachedObject(pageInfo, RECOMM_TBL_KEY, recomTabUI);    
  	return recomTabUI;
  }
  
  private String getObjectId(PageInfo pageInfo)
  {
  	// Finds the object id in order: the objectId parameter, then the objectId request attribute,
  	// then the overview selection. Missing or non-numeric selections set a validation error and
  	// return null.
  	HttpServletRequest request = pageInfo.getServletRequest();
  	// get object id param from request
	String objectIdStr = request.getParameter("objectId");
	
	if(objectIdStr==null)
		objectIdStr = (String)request.getAttribute("objectId");		
	  
	if(objectIdStr==null)
	{  	  		 
    // tuning results overview may encode objectId in another param depending on
    // user selection.
		String selectedIndexStr = request.getParameter("ovw:selected");
    if(selectedIndexStr==null)
    {
      ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
          sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
      String paramKey="ovw:selected";
      Object[] args = { paramKey };
      String msg = MessageFormat.format(rb.getString("PARAM_MISSING"), args);
      setValidationError(msg, pageInfo);
      return null;
    }
    int selectedIndex = -1;
    try
    {
        selectedIndex = Integer.parseInt(selectedIndexStr);
    }
    catch (NumberFormatException e)
    {
      ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
          sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
      String paramKey="ovw:selected";
      Object[] args = { paramKey };
      String msg = MessageFormat.format(rb.getString("PARAM_MUST_BE_NUM"), args);
      setValidationError(msg, pageInfo);
      return null;
    }

		// Selection index n is resolved through the parameter "ovw:oid:n"; ovw:selected=3 reads
		// "ovw:oid:3".
		String paramName = new StringBuffer().append("ovw:oid:").append(selectedIndex).toString();
		objectIdStr = request.getParameter(paramName);      
		if(objectIdStr==null)
    {
      ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
          sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);
      Object[] args = { paramName };
      String msg = MessageFormat.format(rb.getString("PARAM_MISSING"), args);
      setValidationError(msg, pageInfo);
      return null;
    }
	}
	// Storing the id as an attribute lets later calls and getEncodedKey find it even when it came
	// from the overview selection.
	request.setAttribute("objectId", objectIdStr);
  return objectIdStr;   	
  }
  
  protected SQLStmt createSQLStmt(PageInfo pageInfo)
  {
    // Builds an uncached statement from sql_id, childNum, planHashValue and the snap ids. Parse
    // failures silently keep -1, and no database lookup is made.
    HttpServletRequest request = pageInfo.getServletRequest();
	String sqlId = request.getParameter("sql_id");
	String planHashValueStr = request.getParameter("planHashValue");
	String childNumber = request.getParameter("childNum");
	String beginSnapIdStr = request.getParameter("beginSnapId");
	String endSnapIdStr = request.getParameter("endSnapId");

	long planHashValue = -1L;
	int beginSnapId = -1;
	int endSnapId = -1;
		
	try
	{
		if(planHashValueStr!=null)
			planHashValue = Long.parseLong(planHashValueStr);
	}
	catch(Exception e){}
	  		
	try
	{
  	if(beginSnapIdStr!=null)
    	beginSnapId = Integer.parseInt(beginSnapIdStr);
	}
	catch(Exception e){}
	  		
	  	try
	  	{
  	if(endSnapIdStr!=null)
    	endSnapId = Integer.parseInt(endSnapIdStr);
	  	}
	catch(Exception e){}

    SQLStmt sqlStmt = new SQLStmt(sqlId, childNumber, planHashValue);							
		
    if(beginSnapId!=-1)
  		sqlStmt.setBeginSnapId(beginSnapId);

    if(endSnapId!=-1)
  		sqlStmt.setEndSnapId(endSnapId);
  		
    return sqlStmt;
  }  
  
  protected void setRequestAttributesForPlan(PageInfo pageInfo) throws ServletException
  {
    // Prepares the plan pages. It builds URLs for the original plan frame, the new plan frame and
    // the inner frame, plus the HTML that embeds them. It then publishes the original plan's tree
    // data and, when planType asks for it, the new plan's tree data, with a matching header and
    // help topic.
    HttpServletRequest request = pageInfo.getServletRequest();

  	StatementResults stmtResults = getStatementResultsBean(pageInfo);
	boolean isOriginalPlan = request.getParameter("planType") == null || request.getParameter("planType").equals("original");
	boolean isOriginalPlanInFrame = request.getParameter("planType") == null || request.getParameter("planType").equals("originalInFrame");
	boolean isNewIndexPlan = request.getParameter("planType") != null && request.getParameter("planType").equals("newIndexPlan");
	boolean isNewHintsetPlan = request.getParameter("planType") != null && request.getParameter("planType").equals("newHintsetPlan");

  	// create the URL 
	Hashtable props = new Hashtable();
	props.put("event", "origPlanInFrame");
	props.put("planType", "originalInFrame");

  	String origPlanURL = new StringBuffer().
                             append(request.getContextPath()).
                             append(SQL_TUNE_CONTROLLER).
                             toString();
    
    origPlanURL = 
    	ParamUtil.appendParams(URLUtil.getURL(origPlanURL, props), 
    			                   "target,type,task_id,backURL, processBackURL,advisoryCentralURL,dbPageNum,objectId", 
    			                    request);

	Hashtable props2 = new Hashtable();
	// Only the two new-plan types set an event for the new plan frame; for other types the URL
	// carries no event.
	if (isNewIndexPlan)
	{
	  props2.put("event", "newIndexPlan");
	}
	else if (isNewHintsetPlan)
	{
	  props2.put("event", "newHintsetPlan");
	}
  	String newPlanURL = new StringBuffer().
                            append(request.getContextPath()).
                            append(SQL_TUNE_CONTROLLER).
                            toString();
    
    newPlanURL = 
    	ParamUtil.appendParams(URLUtil.getURL(newPlanURL, props2), 
    			                   "target,type,task_id,backURL, processBackURL,advisoryCentralURL,dbPageNum,planType,objectId", 
    			                    request);
	
	Hashtable props5 = new Hashtable();
	props5.put("event", "innerFrame");

  	String innerFrameURL = new StringBuffer().
  		append(request.getContextPath()).
                             append(SQL_TUNE_CONTROLLER).
                             toString();
	innerFrameURL = 
    	ParamUtil.appendParams(URLUtil.getURL(innerFrameURL, props5), 
    			                   "target,type,task_id,backURL, processBackURL,advisoryCentralURL,dbPageNum,planType,objectId", 
    			                    request);

	// The outer page embeds the inner frame URL in an iframe filling the full width and 80% of the
	// height.
	String iFrameText = new StringBuffer().
	append("<iframe NAME=\"wholeFrame\" frameborder=0 scrolling=no width=\"100%\" height=\"80%\" SRC=\"").
	append(innerFrameURL).
	append("\"></iframe>").toString();

	request.setAttribute("iFrameText", iFrameText);

	// The inner frameset puts the new plan in the left half and the original plan in the right
	// half.
	String innerFrameText = new StringBuffer().append("<frameset COLS=\"50%,*\">").
	append("<frame NAME=\"newPlanFrame\" SRC=\"").append(newPlanURL).append("\">").
	append("<frame NAME=\"origPlanFrame\" SRC=\"").append(origPlanURL).append("\">").
	append("</frameset>").toString();

	request.setAttribute("innerFrameText", innerFrameText);
	
	request.setAttribute("isOriginalWithAdjusted", new Boolean(stmtResults.isOriginalWithAdjusted()));
	request.setAttribute("changedItemIcon", getImagePath(pageInfo, "images/database/sql/changeditemicon_status.gif"));

    request.setAttribute("sresultObj", stmtResults);
  	try
    {
      Help.setHelpTopic(request, "oemdba_consens_original_explain_plan_page");
      ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
          sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                sqlMsgClass).getName(), request);

      String header = rb.getString("ORIGINAL_EXPLAIN_PLAN");
      
      // set tree data for original plan
      request.setAttribute("treeData", stmtResults.getTreeDataForOrigPlan());
      // set column header data for original plan
      DataObjectList columnHD = stmtResults.getColumnHeaderDataForOrigPlan();
      request.setAttribute("columnHeaderData", columnHD);
      // set column format data for original plan
      DataObjectList columnFD = stmtResults.getColumnFormatsForOrigPlan();
      request.setAttribute("columnFormatData", columnFD);
      // planType is "original" for a missing or "original" parameter, else "originalInFrame"; the
      // new-plan branches below overwrite it.
      if (isOriginalPlan)
      {
		  request.setAttribute("planType", "original");
      }
      else
      {
	      request.setAttribute("planType", "originalInFrame");
      }

      // For the new-plan types the header, help topic and planType are replaced, and the new
      // plan's tree, column headers and formats are added.
      if (isNewIndexPlan)
      {
    	Help.setHelpTopic(request, "oemdba_consens_new_explain_plan_page");

    	header = rb.getString("SRT_NEW_EXPLAIN_PLAN_WITH_INDEX_RECOMM");
  		// set tree data for new index based plan
  		request.setAttribute("newTreeData", stmtResults.getTreeDataForNewIndexPlan());
	    // set column header data for new index based plan
	    DataObjectList newColumnHD = stmtResults.getColumnHeaderDataForNewIndexPlan();
	    request.setAttribute("newColumnHeaderData", newColumnHD);
	    // set column format data for new index based plan
	    DataObjectList newColumnFD = stmtResults.getColumnFormatsForNewIndexPlan();
	    request.setAttribute("newColumnFormatData", newColumnFD);
  	  
	    request.setAttribute("planType", "newIndexPlan");
      }
      if (isNewHintsetPlan)
      {
      	Help.setHelpTopic(request, "oemdba_consens_new_explain_plan_page");

      	header = rb.getString("SRT_NEW_EXPLAIN_PLAN_WITH_SQLPROFILE");
  		// set tree data for new SQL profile based plan
  		request.setAttribute("newTreeData", stmtResults.getTreeDataForNewHintsetPlan());
	    // set column header data for new SQL profile based plan
	    DataObjectList newColumnHD = stmtResults.getColumnHeaderDataForNewHintsetPlan();
	    request.setAttribute("newColumnHeaderData", newColumnHD);
	    // set column format data for new SQL profile based plan
	    DataObjectList newColumnFD = stmtResults.getColumnFormatsForNewHintsetPlan();
	    request.setAttribute("newColumnFormatData", newColumnFD);

	    request.setAttribute("planType", "newHintsetPlan");
      }
  	  
      request.setAttribute("header", header);

  	  request.setAttribute("DBMsgBundle", new BundleDataObject(NLSUtil.getBundle((dbMsgClass == null ? 
           		dbMsgClass = loadClass("oracle.sysman.db.rsc.inst.DBMsg") :
                dbMsgClass).getName(), request)));
      
      request.setAttribute("objectId", String.valueOf(stmtResults.getObjectId()));
    }
    catch(Exception e){}
    return;
  }
  

	public void setConfirmation(String msg, PageInfo pageInfo)
	{      
	  setConfirmation(msg, pageInfo, false);
	}
      
	/**
	 * Puts a confirmation table with the CONFIRMATION title on the request as "info". With toCache
	 * it is also cached as "sqlTuningTask_info" under the current encoded key so it survives a
	 * redirect.
	 */
	public void setConfirmation(String msg, PageInfo pageInfo, boolean toCache)
	{      
		Hashtable info = new Hashtable();
            
	  HttpServletRequest request = pageInfo.getServletRequest();
	        
	        ResourceBundle rb = NLSUtil.getBundle
	        ( 
	        		(dbObjectMsgClass == null ?
	        				dbObjectMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectMsg") :
	        				dbObjectMsgClass).getName(), request);
	      info.put("titleText", rb.getString("CONFIRMATION"));
	      info.put("mainText", msg);
	        
	      if(toCache)
	        super.setCachedObject(pageInfo, "sqlTuningTask_info", info); 
	        
	        request.setAttribute("info", info);
	}
	
	public void setUpdateMsg(String msg, PageInfo pageInfo)
	{
	    setUpdateMsg(msg, pageInfo, false);
	}
	
	/**
	 * Same shape as setConfirmation, but the title is UPDATE from the DBMsg bundle. It uses the
	 * same "info" attribute and cache entry, so whichever message is set last wins.
	 */
	public void setUpdateMsg(String msg, PageInfo pageInfo, boolean toCache)
	{
	      Hashtable info = new Hashtable();
	      
	  HttpServletRequest request = pageInfo.getServletRequest();
	      
	      ResourceBundle rb = NLSUtil.getBundle
	      ( 
	      	(dbMsgClass == null ?
	      		dbMsgClass = loadClass("oracle.sysman.db.rsc.inst.DBMsg") :
	        	dbMsgClass).getName(), request
	      );
	      info.put("titleText", rb.getString("UPDATE"));
	      info.put("mainText", msg);
	      
	      if(toCache)
	        super.setCachedObject(pageInfo, "sqlTuningTask_info", info); 
	      
	      request.setAttribute("info", info);
	}	
	
	public void setValidationError(String msg, PageInfo pageInfo)
	{
	      setValidationError(msg, pageInfo, false);
	}
	
	/**
	 * Puts a VALIDATION_ERROR table on the request as "errors", optionally cached as
	 * "sqlTuningTask_error", sharing both names with setDBError.
	 */
	public void setValidationError(String msg, PageInfo pageInfo, boolean toCache)
	{
		Hashtable info = new Hashtable();
	        
	  HttpServletRequest request = pageInfo.getServletRequest();
	        
	    ResourceBundle rb = NLSUtil.getBundle
	    ( 
	    		(dbObjectMsgClass == null ?
	    				dbObjectMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectMsg") :
	              	  	dbObjectMsgClass).getName(), request
	    );
	    info.put("titleText", rb.getString("VALIDATION_ERROR"));
	    info.put("mainText", msg);
	        
	    if(toCache)
	      super.setCachedObject(pageInfo, "sqlTuningTask_error", info); 
	        
	      request.setAttribute("errors", info);
    }
	
	public void setDBError(String msg, PageInfo pageInfo)
	{
	      setDBError(msg, pageInfo, false);
	}
	
	public void setDBError(String msg, PageInfo pageInfo, boolean toCache)
	{
		// enhance message before showing
		msg = AdvisorTasksController.enhanceMessage(msg, pageInfo);
		
		Hashtable info = new Hashtable();
		
	  HttpServletRequest request = pageInfo.getServletRequest();
	  
	    ResourceBundle rb = NLSUtil.getBundle
	    ( 
	    		(dbObjectMsgClass == null ? 
	    				dbObjectMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectMsg") :
	              		dbObjectMsgClass).getName(), request
	    );
	    info.put("titleText", rb.getString("DB_ERROR"));
	                       
	    if(msg != null)
	      info.put("mainText", msg);
	        
	    if(toCache)
	      super.setCachedObject(pageInfo, "sqlTuningTask_error", info); 
	        
	    request.setAttribute("errors", info);
	}
	
	protected void resetCachedObject(PageInfo pageInfo)
  {
    // Clears only the options-flow entries under the current encoded keys. Task results, statement
    // results, overview and recommendation tables, and the process table are kept.
    setCachedObject(pageInfo, "scheduleBean", null);
    setCachedObject(pageInfo, STMT_KEY, null);
    setCachedObject(pageInfo, "stmtTableUI", null);
    setCachedObject(pageInfo, "stmtTableUIRendered", null);
    setCachedObject(pageInfo, "stsObj", null);
    setCachedObject(pageInfo, "defaultBean", null);
    setCachedObject(pageInfo, "isSTS", null);
    setCachedObject(pageInfo, "newSTS", null);
  }  
	
	protected String getEncodedKey(PageInfo pageInfo, String origKey)
	{
		// Prefixes a cache key with the first identifier present in the request, checked in order:
		// sql_id (plus planHashValue), sts, defaultSTSName, then task_id (plus objectId). With no
		// identifier the key is unchanged.
		HttpServletRequest request = pageInfo.getServletRequest();
		String sqlId = request.getParameter("sql_id");
		if(sqlId != null)
		{
			// sql_id "a1" with planHashValue "99" turns "defaultBean" into "a1@@99@@defaultBean";
			// without planHashValue it becomes "a1@@defaultBean".
			String planHashValueStr = request.getParameter("planHashValue");
			if(planHashValueStr != null)
				return new StringBuffer(sqlId).append("@@").append(planHashValueStr).append("@@").append(origKey).toString();
			else
				return new StringBuffer(sqlId).append("@@").append(origKey).toString();
		}
		String stsName = request.getParameter("sts");
		if(stsName != null)
			return new StringBuffer(stsName).append("@@").append(origKey).toString();
		String defaultSTSName = request.getParameter("defaultSTSName");
		if(defaultSTSName != null)
			{
				return new StringBuffer(defaultSTSName).append("@@").append(origKey).toString();
			}
		String taskId = request.getParameter("task_id");
		if(taskId != null)
		{
			// The attribute set by getObjectId is checked before the parameter, so an id taken
			// from the overview selection still separates statement caches.
			String objectIdStr = (String)request.getAttribute("objectId");
			if(objectIdStr == null)
				objectIdStr = request.getParameter("objectId");
			// "resultObj" never includes the object id; task 42 and object 7 give
			// "42@@7@@sresultObj" but "42@@resultObj", so all statements of a task share one task
			// result.
			if(objectIdStr != null && !origKey.equals("resultObj"))
			{				
				return new StringBuffer(taskId).append("@@").append(objectIdStr).append("@@").append(origKey).toString();
			}
			else
			{
				return new StringBuffer(taskId).append("@@").append(origKey).toString();
			}
		}
		return origKey;
	}

  protected void setCachedObject(PageInfo pageInfo, String key, Object value)
  {
    // Every cache write in this controller goes through the encoded key. Only getProcessTable and
    // the message setters call the superclass directly.
    super.setCachedObject(pageInfo, getEncodedKey(pageInfo, key), value);
  }
        
  protected Object getCachedObject(PageInfo pageInfo, String key)
  {
    return super.getCachedObject(pageInfo, getEncodedKey(pageInfo, key));
  }
        
	protected void removeCachedObject(PageInfo pageInfo, String key)
	{
		super.removeCachedObject(pageInfo, getEncodedKey(pageInfo, key));
	}  
	  
		private String getSqlDetailsURL(PageInfo pageInfo) throws Exception
		{
			HttpServletRequest request = pageInfo.getServletRequest();
			// Same SQL details link as on the statement page, but with "RT_MAN" instead of
			// "HIST_CUST". Exceptions propagate to the caller's catch.
			StatementResults stmtResults = getStatementResultsBean(pageInfo);
			String sqlUrl = LinkingUtil.getSQLDetailsURL10g(request.getContextPath(),
		            request.getParameter("target"),
		            request.getParameter("type"),
		            stmtResults.getSignature(),
		            request.getParameter("planHashValue"),
		            "RT_MAN" ,
		            null,
		            null,
		            null,
		            null,
		            null,
		    				      "4");
			return sqlUrl;
		}
		
		protected String getPageHeader(PageInfo pageInfo)
		{
			// Chooses the page title from pageInfo's file name, not from the "newPage" attribute.
			// Compare and frame pages format task name and signature into SRT_EXPLAIN_PLANS_TITLE;
			// other pages use their bundle headers or the "header" attribute. Failures are
			// swallowed, leaving "" or the title built so far.
			String header = "";
			
		  HttpServletRequest request = pageInfo.getServletRequest();
		  String newPage = pageInfo.getFileName();
          ResourceBundle rb = NLSUtil.getBundle((sqlMsgClass == null ?
              sqlMsgClass = loadClass("oracle.sysman.db.rsc.inst.SQLMsg") :
                    sqlMsgClass).getName(), request);
		  
		  try
		  {
		    if (COMPARE_SQL_PLANS_JSP.equals(newPage) || NEW_SQL_PLAN_FRAME_JSP.equals(newPage)  || ORIG_SQL_PLAN_FRAME_JSP.equals(newPage))
		    {
		    	StatementResults stmtResults = getStatementResultsBean(pageInfo);
		    	Object[] args = { stmtResults.getTaskName(), stmtResults.getSignature() };
            	header = MessageFormat.format(rb.getString("SRT_EXPLAIN_PLANS_TITLE"), args);
		    }
		    else if(RESULTS_OVERVIEW_JSP.equals(newPage))
		    {
		      TuningResults result = getTuningResultsBean(pageInfo);
			  String taskName = result.getTaskName();
		      header = new StringBuffer().
				                append(rb.getString("RST_PAGE_HEADER")). 
		                        append(taskName).toString();	      
		    }
		    else if(STS_TUNING_OPTIONS_JSP.equals(newPage))
		    {
		      header = rb.getString("OPT_PAGE_HEADER");
		    }
			else if(LINKS_JSP.equals(newPage))
		    {
		      header = rb.getString("SQL_TUNING_ADVISOR_LINKS_PG");
		    }
		    else // show SQL Details page header
			{
		      header = (String)request.getAttribute("header");
			}
		  }
		  catch(Exception e){}
		  return header;
		}  

	static Class loadClass(String className)
	{
		// Loads a class by name. ClassNotFoundException is turned into NoClassDefFoundError, an
		// unchecked error, so the inline lazy loads need no try blocks.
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
