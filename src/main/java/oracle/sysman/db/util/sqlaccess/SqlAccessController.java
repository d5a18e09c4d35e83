/*
 * Runs a multi-page servlet wizard that creates, runs, shows the results of and implements advisor
 * tuning tasks, plus a quick-tune path that runs in the background. onEvent dispatches named
 * events, handleGoto handles wizard step and table paging links, and handleSort handles column
 * sorting. Each returns the next page path, or null after a PageForward has been set. Pages share
 * state through the controller cache: the SqlAccessBean under "objectBean" (built lazily by
 * getSqlAccessBean), the scheduler Job under "JOB" (from getJobBean), and error, info,
 * previous-page and cancel-URL entries. Most events call onSubmitForm first so the beans hold the
 * posted values, and entry events call resetBean so each visit starts from an empty cache.
 */
package oracle.sysman.db.util.sqlaccess;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.DBController;
import oracle.sysman.db.adm.DBMonitoringLinkFactory;
import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.db.adm.LinkingUtil;
import oracle.sysman.db.adm.RootController;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.rac.RacLinkFactory;
import oracle.sysman.db.rac.util.RacTargetUtil;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.admObj.AdminObject;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.admObj.AdminObjectFactory;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.instance.scheduler.Job;
import oracle.sysman.emo.adm.instance.scheduler.ScheduleType;
import oracle.sysman.emo.adm.instance.scheduler.SchedulerObjectsTwoDUIDataSource;
import oracle.sysman.emo.adm.instance.scheduler.Window;
import oracle.sysman.emo.adm.instance.scheduler.WindowGroup;
import oracle.sysman.emo.adm.instance.scheduler.sch.ScheduleBean;
import oracle.sysman.emo.adm.olap.util;
import oracle.sysman.emo.util.sqlaccess.AccessJournalUIXDataSource;
import oracle.sysman.emo.util.sqlaccess.AccessOptionsUIXDataSource;
import oracle.sysman.emo.util.sqlaccess.AccessRecActionsUIXDataSource;
import oracle.sysman.emo.util.sqlaccess.AccessRecStmtsUIXDataSource;
import oracle.sysman.emo.util.sqlaccess.AccessRecUIXDataSource;
import oracle.sysman.emo.util.sqlaccess.AccessTasksTemplatesUIXDataSource;
import oracle.sysman.emo.util.sqlaccess.AccessWorkloadUIXDataSource;
import oracle.sysman.emo.util.sqlaccess.SqlAccessBean;
import oracle.sysman.emo.util.sqlaccess.SqlAccessProcessBean;

/**
 * The page path constants below are returned as the next page and also compared with the posted
 * "pageName" parameter, so each value has to match what its page posts back as its own name.
 */
public class SqlAccessController extends DBController {

	// "states" of the Wizard pages

	private static String QT_PROCESS_PAGE = "/database/sqlaccess/process";

	/**
	 * Page where the quick-tune options are entered; the "qt" event opens it, and validation
	 * failures or a background creation error return to it.
	 */
	private static String QUICK_TUNE_PAGE = "/database/sqlaccess/quickTune";

	/**
	 * Start page of the wizard and the default page; the task and template table and the
	 * "changeTaskView" event both render here.
	 */
	private static String TUNE_OPTIONS_PAGE = "/database/sqlaccess/tuneOptions";

	private static String VIEW_OPTIONS_PAGE = "/database/sqlaccess/viewOptions";

	/**
	 * Wizard step 1 in handleGoto; onSubmitForm runs the workload validation only for this page.
	 */
	private static String WORKLOAD_OPTIONS_PAGE = "/database/sqlaccess/workload";

	/**
	 * Wizard step 2 in handleGoto; onSubmitForm checks tablespace, schema and storage values here
	 * only when the user leaves by a step link to a step other than 1.
	 */
	private static String TASK_OPTIONS_PAGE = "/database/sqlaccess/accessMethods";

	/**
	 * Wizard step 4, reached only after the schedule validates and the review inputs have been
	 * refreshed; "OK" re-publishes its cached notices.
	 */
	private static String REVIEW_INPUTS_PAGE = "/database/sqlaccess/reviewInputs";

	/**
	 * Page for scheduling the implementation job; "implcancel" goes back to the page cached as
	 * "prevImplPage" when this page was opened.
	 */
	private static String IMPLEMENT_PAGE = "/database/sqlaccess/implement";

	/**
	 * Page for editing the actions of one recommendation; edits in its table are copied into the
	 * bean by onSubmitForm.
	 */
	private static String EDIT_REC_ACTIONS= "/database/sqlaccess/editRecActions";

	/**
	 * Results page; most events that land here call addSchedulerJobLink first so the page can link
	 * to the task's scheduler job.
	 */
	private static String REVIEW_REC_PAGE = "/database/sqlaccess/reviewRec";

	/**
	 * Plain SQL display page; its navigator path links back through "OK" or "reviewRecRefresh",
	 * depending on the cached previous page.
	 */
	private static String SHOW_SQL_PAGE = "/database/sqlaccess/showSql";

	/**
	 * SQL display used from inside the wizard, reached from REVIEW_INPUTS_PAGE or SCHEDULE_PAGE.
	 */
	private static String SHOW_SQL_WIZ_PAGE = "/database/sqlaccess/showSqlWiz";

	/**
	 * Wizard step 3; onSubmitForm binds the job, schedule and schedule type beans for this page.
	 */
	private static String SCHEDULE_PAGE = "/database/sqlaccess/schedule";

	/**
	 * Shown by "submitDBJob" when the bean reports that the task already exists, so the user
	 * confirms before "doSubmitDBJob" replaces its job.
	 */
	private static String EDIT_CONFIRM_PAGE = "/database/sqlaccess/editConfirm";

	/**
	 * Path of this controller, used after the context path to build links back into it, such as
	 * the filter options link, navigator links and the forward to results.
	 */
	protected static final String SQL_ACCESS_DESTINATION="/console/database/sqlaccess";

	/**
	 * Path of the scheduler job page that addSchedulerJobLink links to.
	 */
	protected static final String SCHEDULER_JOB_DESTINATION = "/console/database/instance/schr/job";

	/**
	 * Resolves the bean class name through the lazily filled static field; classForName turns a
	 * missing class into NoClassDefFoundError, so a failed lookup fails class initialization.
	 */
	private static final String BEAN_CLASS = (SqlAccessController.sqlAccessBeanClass == null ? (SqlAccessController.sqlAccessBeanClass = classForName("oracle.sysman.emo.util.sqlaccess.SqlAccessBean")) : SqlAccessController.sqlAccessBeanClass).getName();

	/**
	 * onEvent returns this when the event is null or empty.
	 */
	protected String getDefaultPage(){
		return TUNE_OPTIONS_PAGE;
	}

	/**
	 * Dispatches an event to the page to render. Returns null when a PageForward has been set, and
	 * also when the event, or the "source" of a "hide" or "show" event, matches no branch.
	 */
	protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException {

		HttpServletRequest request = pageInfo.getServletRequest();
		String pageName = request.getParameter("pageName");

		// Copies the target name onto the request so every page rendered from this event can read
		// it as an attribute.
		request.setAttribute("target", request.getParameter("target"));
	
		// see if it is a custom event.
		if (event == null || event.equals("")) {
			return getDefaultPage();
		} else {
			// Shared error table; the privilege check and the recommendation-action updates fill
			// it in place, while other branches replace it with a table they build or get back.
			Hashtable errors = new Hashtable();
			// Entry event: the cache is cleared, so getBean builds a new bean and, as part of
			// that, computes and caches the cancel URL read below when privileges are missing.
			if(event.equals("load")) {	
				resetBean(pageInfo);
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				bean.checkRequiredPrivs(errors);
				if(errors.size() > 0) {
					request.setAttribute("errors", errors);
					// The errors are also placed in the advisor tasks controller's cache, so the
					// page reached by the forward can show them.
					RootController.setCachedObject(pageInfo, "oracle.sysman.db.adm.inst.AdvisorTasksController", "errors", errors);
					String cancelURL = (String)getCachedObject(pageInfo, "cancelURL");
					setPageForward(pageInfo, new PageForward(cancelURL,true));
					return null;
				}
				// When a tuning set is passed in, the wizard starts at the workload step with the
				// repository option chosen. The name is built as decoded owner, a dot, then
				// decoded set name, e.g. owner "SCOTT" and set "MYSET" give
				// addQuotes("SCOTT.MYSET").
				String sts = request.getParameter("sts");
				String stsOwner = request.getParameter("stsowner");
				if(sts != null && !sts.equals("")) {
					bean.initParamValuesFromDefTemplate();
					bean.setWorkloadOption("SQL_REPOSITORY");
					bean.setWkldRepos(bean.addQuotes(URLUtil.decode(stsOwner) + "."+ URLUtil.decode(sts)));
					return WORKLOAD_OPTIONS_PAGE;
				}
				else {
					return TUNE_OPTIONS_PAGE;
				}
			} else if (event.equals("qt")) {
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				bean.initParamValuesFromDefTemplate();
				bean.setIsQuickTune(true);
				bean.setViewOptionsHeader();
				return QUICK_TUNE_PAGE;
			} else if (event.equals("continue")) {
				onSubmitForm(pageInfo);
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				String sel = request.getParameter("accessTasksTemplatesTableUI:selected");

				String tuneOption = request.getParameter("tuneOption");
				if ("TUNE_WORKLOAD".equals(tuneOption) || sel == null) {
	 				bean.initParamValuesFromDefTemplate();
				}
				else {
					bean.setSelectedIndex(Integer.parseInt(sel));
					bean.initParamValuesFromSelection();
				}
				return WORKLOAD_OPTIONS_PAGE;
			} else if (event.equals("hideTemplates")) {
				onSubmitForm(pageInfo);
				((SqlAccessBean) getBean(pageInfo)).setShowTemplates(false);
				return TUNE_OPTIONS_PAGE;
			} else if (event.equals("showTemplates")) {
				onSubmitForm(pageInfo);
				((SqlAccessBean) getBean(pageInfo)).setShowTemplates(true);
				return TUNE_OPTIONS_PAGE;
			} else if (event.equals("refresh")) {
				return onRefresh(pageInfo);			
			} else if (event.equals("quickTune")) {
				errors = onSubmitForm(pageInfo);

				if (errors != null && !errors.isEmpty()) {
					ResourceBundle rb = NLSUtil.getBundle((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(), request);
					errors.put("titleText", rb.getString("VALIDATION_ERROR"));
					setCachedObject(pageInfo, "errors", errors);
					return QUICK_TUNE_PAGE;
				}
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				SqlAccessProcessBean processBean = new SqlAccessProcessBean(bean, NLSUtil.getClientLocale(request));
				processBean.startProcessing();
				Hashtable processTable = getProcessTable(pageInfo);
				processTable.put(processBean.getProcessId(), processBean);
				request.setAttribute("processId", processBean.getProcessId());
				request.setAttribute("processBean", processBean);
				return QT_PROCESS_PAGE;	
			} else if (event.equals("viewOptions")) {
				onSubmitForm(pageInfo);
				setCachedObject(pageInfo, "prevPage", pageName);

				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				bean.setSelectedIndex(Integer.parseInt(request.getParameter("accessTasksTemplatesTableUI:selected")));
				bean.initParamValuesFromTaskOrTemplate();
				bean.setViewOptionsHeader();
				return VIEW_OPTIONS_PAGE;
			} else if (event.equals("hide")) {
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				String source = request.getParameter("source");
				if (source.equals("workloadHideShow")) {
					onSubmitForm(pageInfo);
					bean.setWorkloadShowAdvanced(false);
					return WORKLOAD_OPTIONS_PAGE;
				} else if (source.equals("optionsHideShow")) {
					onSubmitForm(pageInfo);
					bean.setOptionsShowAdvanced(false);
					return TASK_OPTIONS_PAGE;
				} else if (source.equals("quickTuneHideShow")) {
					bean.setQuickTuneShowOptions(false);
					onSubmitForm(pageInfo);
					return QUICK_TUNE_PAGE;
				} else if (source.equals("stmtHideShow")) {
					// The results sections do not submit the form. They re-publish the cached
					// "valerrors" as info, so a warning set by handleReviewREC stays on screen
					// across redisplays.
					bean.setShowStmtBreakdown(false);
					request.setAttribute("info", (Hashtable)getCachedObject(pageInfo, "valerrors"));

                    addSchedulerJobLink(pageInfo);
					return REVIEW_REC_PAGE;
				} else if (source.equals("recCountHideShow")) {
					bean.setShowRecBreakdown(false);
					request.setAttribute("info", (Hashtable)getCachedObject(pageInfo, "valerrors"));

                    addSchedulerJobLink(pageInfo);
					return REVIEW_REC_PAGE;
				}
			} else if (event.equals("show")) {
				// Mirrors "hide" with each flag set to true.
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				String source = request.getParameter("source");
				if (source.equals("workloadHideShow")) {
					onSubmitForm(pageInfo);
					bean.setWorkloadShowAdvanced(true);
					return WORKLOAD_OPTIONS_PAGE;
				} else if (source.equals("optionsHideShow")) {
					onSubmitForm(pageInfo);
					bean.setOptionsShowAdvanced(true);
					return TASK_OPTIONS_PAGE;
				} else if (source.equals("quickTuneHideShow")) {
					bean.setQuickTuneShowOptions(true);
					onSubmitForm(pageInfo);
					return QUICK_TUNE_PAGE;
				} else if (source.equals("stmtHideShow")) {
					bean.setShowStmtBreakdown(true);
					request.setAttribute("info", (Hashtable)getCachedObject(pageInfo, "valerrors"));

                    addSchedulerJobLink(pageInfo);
					return REVIEW_REC_PAGE;
				} else if (source.equals("recCountHideShow")) {
					bean.setShowRecBreakdown(true);
					request.setAttribute("info", (Hashtable)getCachedObject(pageInfo, "valerrors"));

                    addSchedulerJobLink(pageInfo);
					return REVIEW_REC_PAGE;
				}
			} else if (event.equals("view_result") || event.equals("view")) {
				resetBean(pageInfo);
				return handleReviewREC((SqlAccessBean)getBean(pageInfo), pageInfo);
			} else if (event.equals("edit")) {
				resetBean(pageInfo);
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				String task_id = request.getParameter("task_id");
				bean.initTaskInfoFromTask(task_id);
				bean.initParamValuesFromTask(task_id);
				return WORKLOAD_OPTIONS_PAGE;
			} else if (event.equals("createLike")) {
				resetBean(pageInfo);
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				bean.initParamValuesFromTask(request.getParameter("task_id"));
				return WORKLOAD_OPTIONS_PAGE;
			} else if (event.equals("implement")) {
				getBean(pageInfo);
				onSubmitForm(pageInfo);
				setCachedObject(pageInfo, "prevImplPage", pageName);

				oracle.sysman.emo.adm.instance.scheduler.Job jobBean =
					(oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);

				request.setAttribute("JOB", jobBean);
				setCachedObject(pageInfo, "JOB", jobBean);
				request.setAttribute("scheduleBean", jobBean.getScheduleBean());

				return IMPLEMENT_PAGE;
			} else if (event.equals("implcancel")) {
				addSchedulerJobLink(pageInfo);

				return (String)getCachedObject(pageInfo, "prevImplPage");
			} else if (event.equals("reviewRecRefresh")) {
				addSchedulerJobLink(pageInfo);

				return REVIEW_REC_PAGE;
			} else if (event.startsWith("rec_details")) {
				onSubmitForm(pageInfo);

				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				String recId = event.substring(11);
				bean.setRecId(recId);
				bean.refreshRecActions(true);
				return EDIT_REC_ACTIONS;
			} else if (event.equals("viewRecDetails")) {
				onSubmitForm(pageInfo);

				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				// Uses the fixed id "0" in place of a specific recommendation.
				bean.setRecId("0");
				bean.refreshRecActions(true);
				return EDIT_REC_ACTIONS;	
			} else if (event.equals("setActionsSchema")) {
				onSubmitForm(pageInfo);

				((SqlAccessBean)getBean(pageInfo)).setSchemaAllActions();
				return EDIT_REC_ACTIONS;
			} else if (event.equals("setActionsTablespace")) {
				onSubmitForm(pageInfo);

				((SqlAccessBean)getBean(pageInfo)).setTablespaceAllActions();
				return EDIT_REC_ACTIONS;
			} else if (event.equals("changeRetains")) {
				onSubmitForm(pageInfo);
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				bean.changeRetains();
				
                addSchedulerJobLink(pageInfo);
				return REVIEW_REC_PAGE;
			} else if (event.equals("changeShowAffectedSQL")) {
				onSubmitForm(pageInfo);
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				bean.changeShowAffectedSQL();

                addSchedulerJobLink(pageInfo);
				return REVIEW_REC_PAGE;
			} else if (event.equals("changeTaskView")) {
				// viewType must be numeric; the bean switches the task list view and the start
				// page is redrawn.
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				bean.changeTaskView(Integer.parseInt(request.getParameter("viewType")));
				return TUNE_OPTIONS_PAGE;
			} else if (event.equals("editRecActionsCancel")) {
				request.setAttribute("info", (Hashtable)getCachedObject(pageInfo, "valerrors"));

                addSchedulerJobLink(pageInfo);
				return REVIEW_REC_PAGE;
			} else if (event.equals("editRecActionsOK")) {
				onSubmitForm(pageInfo);

				((SqlAccessBean)getBean(pageInfo)).updateRecActions(errors);

				if (errors != null && !errors.isEmpty()) {
					ResourceBundle rb = NLSUtil.getBundle((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(), request);
					errors.put("titleText", rb.getString("VALIDATION_ERROR"));
					setCachedObject(pageInfo, "errors", errors);
					return EDIT_REC_ACTIONS;
				} else {

                    addSchedulerJobLink(pageInfo);
					return REVIEW_REC_PAGE; 
				}
			} else if (event.equals("editRecActionsApply")) {
				onSubmitForm(pageInfo);

				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				bean.updateRecActions(errors);
				if (errors != null && !errors.isEmpty()) {
					ResourceBundle rb = NLSUtil.getBundle((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(), request);
					errors.put("titleText", rb.getString("VALIDATION_ERROR"));
					setCachedObject(pageInfo, "errors", errors);
				} else {
					bean.refreshRecActions(false);
				}
				return EDIT_REC_ACTIONS; 
			} else if (event.equals("SHOW_SQL")) {			
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				onSubmitForm(pageInfo);

				setCachedObject(pageInfo, "prevPage", pageName);

				if (pageName.equals(REVIEW_INPUTS_PAGE)){
					bean.setSqlList(1);
					return SHOW_SQL_WIZ_PAGE;
				} else if (pageName.equals(SCHEDULE_PAGE)){
					bean.setSqlList(getJobSQL(pageInfo));
					return SHOW_SQL_WIZ_PAGE;
				} else if (pageName.equals(IMPLEMENT_PAGE)) {
					bean.setSqlList(3);
					return SHOW_SQL_PAGE;
				} else if (pageName.equals(REVIEW_REC_PAGE)) {
					bean.setSqlList(3);
					return SHOW_SQL_PAGE;
				} else {
					return SHOW_SQL_PAGE;
				}
			} else if (event.equals("OK")) {
				String prevPage = (String)getCachedObject(pageInfo, "prevPage");
				getBean(pageInfo);
				onSubmitForm(pageInfo);
				if (REVIEW_INPUTS_PAGE.equals(prevPage)) {
					request.setAttribute("info", (Hashtable)getCachedObject(pageInfo, "nofilters"));
					request.setAttribute("urls", (Hashtable)getCachedObject(pageInfo, "urls"));
				}
				return prevPage;
			} else if (event.equals("show_stmt")) {
				onSubmitForm(pageInfo);

				setCachedObject(pageInfo, "prevPage", pageName);
				((SqlAccessBean)getBean(pageInfo)).setStmtSqlList(request.getParameter("recid"), request.getParameter("sqlid"));
				return SHOW_SQL_PAGE;
			} else if (event.startsWith("show_sql")) {
				onSubmitForm(pageInfo);

				setCachedObject(pageInfo, "prevPage", pageName);
				String ids = event.substring(8);
				
				int idx = ids.indexOf(":");
				String recid = ids.substring(0,idx);
				String sqlid = ids.substring(idx + 1);

				((SqlAccessBean)getBean(pageInfo)).setStmtSqlList(recid, sqlid);
				return SHOW_SQL_PAGE;
			} else if (event.startsWith("show_action")) {
				onSubmitForm(pageInfo);

				setCachedObject(pageInfo, "prevPage", pageName);
				String ids = event.substring(11);

				int idx = ids.indexOf(":");
				String recid = ids.substring(0,idx);
				String actionid = ids.substring(idx + 1);

				((SqlAccessBean)getBean(pageInfo)).setActionSqlList(recid, actionid);
				return SHOW_SQL_PAGE;
			} else if (event.startsWith("recViewChange")) {
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				onSubmitForm(pageInfo);

				if (event.equals("recViewChange1")) {
					bean.setRecView("SUMM");
				} else if (event.equals("recViewChange3")) {
					bean.setRecView("SQL");
				} else if (event.equals("recViewChange3AllSQL")) {
					bean.setShowAffectedSQL(false);
                    bean.setRecView("SQL");
				} else if (event.equals("recViewChange4")) {
					bean.setRecView("TASK");
				} else { //REC
					bean.setRecView("REC");
				}
				
				addSchedulerJobLink(pageInfo);
				return REVIEW_REC_PAGE;
			} else if (event.equals("submitDBJob")) {
				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);

				if ( !bean.getTaskExists() ) { 
					return handleDBJobSubmit( pageInfo, event );
				} else {
					return EDIT_CONFIRM_PAGE;
				}
			} else if (event.equals("doSubmitDBJob")) { 
				return handleDBJobSubmit( pageInfo, event );
			} else if (event.equals("submitImplJob")) {
				onSubmitForm(pageInfo);

				SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
				oracle.sysman.emo.adm.instance.scheduler.Job jobBean =
					(oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);

				errors = new Hashtable();
				bean.validateDBImplementOptions(errors,jobBean);
				if(!errors.isEmpty()) {
					request.setAttribute("errors", errors);
					return IMPLEMENT_PAGE;
				}
				return handleDBJobSubmit( pageInfo, event );
			} else if (event.equals("changeRepeatType") ||
					event.equals("changeMonthInYear") ||
					event.equals("removeDateInYear") ||
					event.equals("addRows")) {
				onSubmitForm(pageInfo);
				return pageName;
			} else if (event.equals("go")) {
				onSubmitForm(pageInfo);
				return pageName;
			} else if (event.equals("show_win") || event.equals("show_sched") || event.equals("doSubmit")) { 	
				onSubmitForm(pageInfo);
				return pageName;
			}
		}
		return null;
	}

	/**
	 * Publishes the scheduler job name and a link to it for the results page. The name is "ADV_"
	 * plus the task id, for example task 123 gives "ADV_123".
	 */
	protected void addSchedulerJobLink(PageInfo pageInfo) {
		HttpServletRequest request = pageInfo.getServletRequest();

		SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
		String oname = "ADV_" + bean.getTaskID();

        request.setAttribute("SCHED_JOB_NAME", oname);

		// Maps the task status to the scheduler page's list: COMPLETED or FATAL ERROR gives
		// "history", INITIAL or CREATED gives "scheduled", EXECUTING gives "running", and any
		// other value, including null, gives "unscheduled".
		String taskStatus = bean.getTaskStatus();
		String fromPage = "unscheduled";
		if ("COMPLETED".equals(taskStatus) ||
			"FATAL ERROR".equals(taskStatus)) {
			fromPage = "history";
		} else if ("INITIAL".equals(taskStatus) ||
			"CREATED".equals(taskStatus)) {
			fromPage = "scheduled";
		} else if ("EXECUTING".equals(taskStatus)) {
			fromPage = "running";
		}

		// With context "/em", task 123 and owner "U1", this builds
		// "/em/console/database/instance/schr/job?event=view&fromPage=history&sname=U1&oname=ADV_123"
		// for a completed task, then appendParams adds the target and type taken from the request.
		String jobURL;
		jobURL = request.getContextPath() + SCHEDULER_JOB_DESTINATION;
		jobURL += "?event=view";
		jobURL += "&fromPage=" + fromPage + "&sname=" + bean.getTaskOwner()
			+ "&oname=" + oname;
		jobURL = ParamUtil.appendParams(jobURL, "target,type", request);

        request.setAttribute("SCHED_JOB_URL", jobURL);
	}

	/**
	 * Asks the connection whether the database version is equal to or higher than the given
	 * version string; getJobBean uses this to choose the default UI schedule type.
	 */
	protected boolean isVersion10gR2OrHigher(PageInfo pageInfo) {
		return(getEMConnection(pageInfo).isVersionEqualOrHigher("10.2.0.0.0"));
	}


	/**
	 * Builds a link to this controller with event "show" and source "workloadHideShow", which
	 * onEvent answers by reopening the workload step with its advanced section shown. The target,
	 * type, advisory-central and page-number parameters carry over from the request.
	 */
	private String getFilterOptionsURL(PageInfo pageInfo) {
		HttpServletRequest request = pageInfo.getServletRequest();
		String filterOptionsURL = request.getContextPath()
			+ SQL_ACCESS_DESTINATION + "?event=show&source=workloadHideShow";
		filterOptionsURL = ParamUtil.appendParams(filterOptionsURL,
			"target,type,advisoryCentralURL,dbPageNum", request);
		return filterOptionsURL;
	}

	/**
	 * Every bean access in this controller goes through here, so the bean is created and cached on
	 * first use.
	 */
	protected Object getBean(PageInfo pageInfo) {
		return getSqlAccessBean(pageInfo);
	}

	/**
	 * Returns the cached bean, or builds one tied to the client locale, connection and request
	 * target. Building a bean also fixes the cancel URL for this cache lifetime: the advisory
	 * central link, then the "cancelURL" parameter if isLocalURL accepts it, then a request
	 * attribute, then the cached value, then a default tasks URL.
	 */
	private Object getSqlAccessBean(PageInfo pageInfo) {
        String cancelURL;

		HttpServletRequest request = pageInfo.getServletRequest();
		SqlAccessBean bean = (SqlAccessBean)getCachedObject(pageInfo, "objectBean");
		if(bean == null) {
			bean = new SqlAccessBean();
			bean.setLocale(NLSUtil.getClientLocale(request));
			bean.setEMConnection(getEMConnection(pageInfo));
			bean.setRequestInfo(request.getParameter("target"), request.getParameter("type"), request.getContextPath());

			// If we were launched from the advisory central page,
			// generate a link back there.

			cancelURL = null;

			// The advisory central link is built only when the parameter is present; its value is
			// not read.
			if (request.getParameter("advisoryCentralURL") != null)
				cancelURL = LinkingUtil.getAdvTasksURL(request.getContextPath(), request.getParameter("target"),
								       request.getParameter("type"), "reload", "1");

			// If we couldn't generate the advisory central link,
			// check for a "cancelURL" parameter or attribute on the
			// request, then for a cached one.

			if (cancelURL == null || cancelURL.equals("")) {
				// A cancel URL taken from a parameter is kept only if it passes isLocalURL;
				// otherwise it is dropped and the next source is tried.
				cancelURL = request.getParameter("cancelURL");
				if (cancelURL != null && !isLocalURL(cancelURL, request))
					cancelURL = null;
			}

			if (cancelURL == null || cancelURL.equals(""))
				cancelURL = (String)request.getAttribute("cancelURL");

			if (cancelURL == null || cancelURL.equals(""))
				cancelURL = (String)getCachedObject(pageInfo, "cancelURL");

			// If that didn't work either, build the URl back
			// to Instance Advisory Central by hand.

			if (cancelURL == null || cancelURL.equals("")) {
				// The default is the instance advisor tasks page with event "doload" and the page
				// number from the request, or "1" when none is given, plus the target and type
				// parameters.
				String dbPageNum = request.getParameter("dbPageNum");
				if (dbPageNum == null) dbPageNum = "1";
				HashMap props = new HashMap();
				props.put("event", "doload");
				props.put("dbPageNum", dbPageNum);
				cancelURL = URLUtil.getURL(request.getContextPath() + "/console/database/instance/advisorTasks", props);
				cancelURL = ParamUtil.appendParams(cancelURL, "target,type", request);
			}

			// The cancel URL goes on the request for this render and into the cache for later
			// forwards from "load", onRefresh and handleDBJobSubmit.
			request.setAttribute("cancelURL", cancelURL);

			setCachedObject(pageInfo, "cancelURL", cancelURL);

			// Caching the bean last means the whole cancel URL chain runs only when no bean was
			// cached.
			setCachedObject(pageInfo, "objectBean", bean);
		}

		return bean;
	}

	/**
	 * Publishes the bean, the job and its schedule beans, the schedule-type URLs and the bean
	 * being viewed under the attribute names the pages read.
	 */
	protected void setRequestAttributes(PageInfo pageInfo) {

		super.setRequestAttributes(pageInfo);

		HttpServletRequest request = pageInfo.getServletRequest();

		request.setAttribute("objectBean", getBean(pageInfo));

		// Handle scheduler related resources

		oracle.sysman.emo.adm.instance.scheduler.Job jobBean = (oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);

		request.setAttribute("JOB", jobBean);
		request.setAttribute("scheduleBean", jobBean.getScheduleBean());

		if(jobBean != null) {
			ScheduleType stype = jobBean.getScheduleTypeBean();
			jobBean.setLocale(NLSUtil.getClientLocale(request));
			request.setAttribute("selectTimeZoneURL", stype.getSelectTimeZoneURLWithPath(pageInfo));
			request.setAttribute("scheduleURL", stype.getScheduleURLWithPath(pageInfo));
			request.setAttribute("windowURL", stype.getWindowURLWithPath(pageInfo));
			request.setAttribute("scheduleTypeBean", stype);
    	}

		request.setAttribute("scheduleBean", jobBean.getScheduleBean());

		// The schedule type bean's view object is published twice, as viewSchedBean and as
		// viewBean. A window group adds its members' data source. Anything else is cast to Window,
		// and its named schedule, if any, replaces viewSchedBean; any exception there is ignored
		// and the attributes already set stay in place.
		Object n_sched = getViewSchedBean(pageInfo);

		if(n_sched != null) {
			request.setAttribute("viewSchedBean", n_sched);
		}

		Object win = n_sched;

		if(win != null) {
			request.setAttribute("viewBean", win);
			if(win instanceof WindowGroup) {
				SchedulerObjectsTwoDUIDataSource uiDS =  ((WindowGroup)win).getMembers().getTwoDUIDataSource();
				request.setAttribute("dataSourceBean", uiDS);
			} else {
				try {
					Window wind = (Window)win;
					Object winsched = wind.getNamedSchedule();
					if(winsched != null) {
						request.setAttribute("viewSchedBean", winsched);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Always goes through getJobBean, so a job is created if none is cached.
	 */
	private Object getViewSchedBean(PageInfo pageInfo) {
		oracle.sysman.emo.adm.instance.scheduler.Job job = (oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);
		return job.getScheduleTypeBean().getViewSchedBean();
	}

	/**
	 * Clears the per-task cache keys. The "processTable" and "prevImplPage" entries are not
	 * removed. getJobBean checks the request attribute "JOB" before the cache, so within the same
	 * request a job already placed on the request can still be returned after this reset.
	 */
	protected void resetBean(PageInfo pageInfo) {
		super.resetBean(pageInfo);
		removeCachedObject(pageInfo, "objectBean");
		removeCachedObject(pageInfo, "JOB");
		removeCachedObject(pageInfo, "errors");
		removeCachedObject(pageInfo, "valerrors");
		removeCachedObject(pageInfo, "prevPage");
		removeCachedObject(pageInfo, "info");
		removeCachedObject(pageInfo, "cancelURL");
		removeCachedObject(pageInfo, "nofilters");
		removeCachedObject(pageInfo, "urls");
	}

	/**
	 * Binds the posted form to the beans chosen by "pageName". The workload and options pages
	 * return their own validation table and skip the base class; every other page, and a missing
	 * page name, ends in the base onSubmitForm with the collected checkbox names. A posted
	 * REVIEW_REC_PAGE keeps its warning visible, while other pages clear the cached errors and
	 * info.
	 */
	protected Hashtable onSubmitForm(PageInfo pageInfo) {
		HttpServletRequest request = pageInfo.getServletRequest();
		Hashtable errors = new Hashtable();
		String page = request.getParameter("pageName");
		SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
		if (REVIEW_REC_PAGE.equals(page)) {
			request.setAttribute("info", (Hashtable)getCachedObject(pageInfo, "valerrors"));
		} else {
			removeCachedObject(pageInfo, "errors");
			removeCachedObject(pageInfo, "info");
		}
		// Names of checkboxes on the posted page, passed to BeanUtils or the base class along with
		// the request; null when the page has none listed.
		Vector checkboxNames = null;
		if(page != null) {
			// The schedule and implement pages bind three beans in turn: the job, its schedule
			// bean (which then calls bindData), and the schedule type bean.
			if(page.equals(SCHEDULE_PAGE) || page.equals(IMPLEMENT_PAGE)){
				oracle.sysman.emo.adm.instance.scheduler.Job jobBean =
					(oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);
				BeanUtils.setPropertiesFromRequest(jobBean, request, errors);
				if(jobBean != null) {
					Object b = jobBean.getScheduleBean();

					BeanUtils.setPropertiesFromRequest(b, request, errors);
					ScheduleBean sbean = (ScheduleBean)b;
					sbean.bindData( pageInfo );
				}
				ScheduleType stb = jobBean.getScheduleTypeBean();

				BeanUtils.setPropertiesFromRequest(stb, request, errors);
				// An unchecked HTML checkbox posts nothing, so the hidden "stopWinExit1" marker
				// shows that the box was on the form. Marker present and box absent clears the
				// flag; without the marker the flag is left as it was.
				String se = request.getParameter("stopWinExit1");
				if(se != null) {
					String stopwin = request.getParameter("stopWinExit");
					if(stopwin == null) {
						stb.setStopWinExit(false);
					}
				}

				if(page.equals(IMPLEMENT_PAGE)){
					checkboxNames = new Vector();
					checkboxNames.addElement("impExitOnError");
				}
			}
			// Workload validation runs only when binding produced no errors. Error keys are
			// localized field labels, and Hashtable.put replaces an earlier entry, so a later
			// check on the same label (the table list is checked up to three times) overwrites the
			// earlier message.
			if(page.equals(WORKLOAD_OPTIONS_PAGE)){
				String s;
				int count = 0;

				BeanUtils.setPropertiesFromRequest(bean, request, errors);
				if(errors.isEmpty()) {
					ResourceBundle rb = NLSUtil.getBundle((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(), request);
					ResourceBundle rbAccess = NLSUtil.getBundle((sqlAccessMsgClass == null ? (sqlAccessMsgClass = classForName("oracle.sysman.db.rsc.sqla.SqlAccessMsg")) : sqlAccessMsgClass).getName(), request);

					// Exactly one workload source is checked, the first of user table, tuning set
					// or hypothetical schema that the bean reports as chosen.
					if (bean.getIsWorkloadUser()) {
						if (!isValidString(s = bean.getWorkloadTable())) {
							errors.put(rbAccess.getString("WKLD_TABLENAME"), rbAccess.getString("TABLE_SPECIFIED"));
						} else {
							if (!bean.isValidSchemaTable(s, false, true)) {
								errors.put(rbAccess.getString("WKLD_TABLENAME"), rbAccess.getString("INVALID_TABLE") + s);
							} else {
								if (!bean.isValidUserColumns(s)) {
									errors.put(rbAccess.getString("WKLD_TABLENAME"), rbAccess.getString("WKLD_USER_DESC"));
								}
							}
						}
					} else if (bean.getIsWorkloadSTS()) {
						if (!isValidString(s = bean.getWkldRepos())) {
							errors.put(rbAccess.getString("WKLD_SQLTUNINGSET"), rbAccess.getString("STS_SPECIFIED"));
						} else {
							if (!bean.isValidSTS(s)) {
								errors.put(rbAccess.getString("WKLD_SQLTUNINGSET"), rbAccess.getString("INVALID_STS") + s);
							} 
						}
					} else if (bean.getIsWorkloadHypo()) {
						if (!isValidString(s = bean.getHypoSchema())) {
							errors.put(rbAccess.getString("WKLDFLT_TABLIST"), rbAccess.getString("TABLE_SPECIFIED"));
						} else {
							// Tokens are split on commas only and are not trimmed, so "A.T1, B.T2"
							// checks " B.T2" with its leading space. For "A.T1,B.T2,C.T3" with T1
							// and T3 invalid, sb becomes "A.T1, C.T3", count is 2 and the plural
							// message key is used.
							count = 0;
							StringBuffer	sb = new StringBuffer();
							String fieldSeparator = "";
							StringTokenizer st = new StringTokenizer(s, ",");
							while (st.hasMoreTokens()) {
								if (!bean.isValidSchemaTable(s = st.nextToken(), true, true)) {
									sb.append(fieldSeparator + s);
									fieldSeparator = ", ";
									count++;
								}
							}
							if (sb.length() > 0) {
								errors.put(rbAccess.getString("WKLDFLT_TABLIST"), rbAccess.getString(count > 1 ? "INVALID_TABLES" : "INVALID_TABLE") + sb.toString());
							}
						}	
				    }
					// Filter lists are checked only when filter checks are enabled, and an empty
					// list is skipped. Users and tables are each checked the same way as the
					// hypothetical table list.
					if (!bean.getFilterChecksDisabled()) {
						if (isValidString(s = bean.getUserFilterList())) {
							count = 0;
							StringBuffer	sb = new StringBuffer();
							String fieldSeparator = "";
							StringTokenizer st = new StringTokenizer(s, ",");
							while (st.hasMoreTokens()) {
								if (!bean.isValidUser(s = st.nextToken())) {
									sb.append(fieldSeparator + s);
									fieldSeparator = ", ";
									count++;
								}
							}
							if (sb.length() > 0) {
								errors.put(rbAccess.getString("WKLDFLT_USER_LIST"), rbAccess.getString(count > 1 ? "INVALID_USERS" : "INVALID_USER") + sb.toString());
							}
						}
						if (isValidString(s = bean.getValidTableList())) {
							count = 0;
							StringBuffer	sb = new StringBuffer();
							String fieldSeparator = "";
							StringTokenizer st = new StringTokenizer(s, ",");
							while (st.hasMoreTokens()) {
								if (!bean.isValidSchemaTable(s = st.nextToken(), true, false)) {
									sb.append(fieldSeparator + s);
									fieldSeparator = ", ";
									count++;
								}
							}
							if (sb.length() > 0) {
								errors.put(rbAccess.getString("WKLDFLT_TABLIST"), rbAccess.getString(count > 1 ? "INVALID_TABLES" : "INVALID_TABLE") + sb.toString());
							}
						}
						if (isValidString(s = bean.getInvalidTableList())) {
							count = 0;
							StringBuffer	sb = new StringBuffer();
							String fieldSeparator = "";
							StringTokenizer st = new StringTokenizer(s, ",");
							while (st.hasMoreTokens()) {
								if (!bean.isValidSchemaTable(s = st.nextToken(), true, false)) {
									sb.append(fieldSeparator + s);
									fieldSeparator = ", ";
									count++;
								}
							}
							if (sb.length() > 0) {
								errors.put(rbAccess.getString("WKLDFLT_TABLIST"), rbAccess.getString(count > 1 ? "INVALID_TABLES" : "INVALID_TABLE") + sb.toString());
							}
						}
					}

					// Title and main text are added only when a field error exists, so callers can
					// test isEmpty to detect failure.
					if (!errors.isEmpty()) {
						errors.put("titleText", rb.getString("VALIDATION_ERROR"));
						errors.put("mainText", rb.getString("CORRECT_ERROR"));
					}
				}
			    return errors;
			}
			// The cost checkbox is named only when the advanced section is shown. Values are
			// checked only when the user leaves by a step link to a step other than 1, and each
			// empty field is skipped.
			if(page.equals(TASK_OPTIONS_PAGE)){
				if(bean.getOptionsShowAdvanced()) {
					checkboxNames = new Vector();
					checkboxNames.addElement("creationCostSelected");
				}
				BeanUtils.setPropertiesFromRequest(bean, request, errors, checkboxNames);
				String value = request.getParameter("value");
				String source = request.getParameter("source");
				if (errors.isEmpty() && isValidString(value) && isValidString(source)) {
					if (source.equals("step") && !value.equals("1")) {

						String s;
						ResourceBundle rbAccess = NLSUtil.getBundle((sqlAccessMsgClass == null ? (sqlAccessMsgClass = classForName("oracle.sysman.db.rsc.sqla.SqlAccessMsg")) : sqlAccessMsgClass).getName(), request);
						if (isValidString(s = bean.getIndexTablespace()) && !bean.isValidTablespace(s)) {
							errors.put(rbAccess.getString("OPT_INDEX_TBLSPACE"), rbAccess.getString("INVALID_TABLESPACE") + s);
						}
						if (isValidString(s = bean.getIndexSchema()) && !bean.isValidUser(s)) {
							errors.put(rbAccess.getString("OPT_INDEX_SCHEMA"), rbAccess.getString("INVALID_SCHEMA") + s);
						}
						if (isValidString(s = bean.getMvTablespace()) && !bean.isValidTablespace(s)) {
							errors.put(rbAccess.getString("OPT_MV_TBLSPACE"), rbAccess.getString("INVALID_TABLESPACE") + s);
						}
						if (isValidString(s = bean.getMvSchema()) && !bean.isValidUser(s)) {
							errors.put(rbAccess.getString("OPT_MV_SCHEMA"), rbAccess.getString("INVALID_SCHEMA") + s);
						}
						if (!bean.isValidStorageSize()) {
							errors.put(rbAccess.getString("OPT_SPACE_LIMIT"), rbAccess.getString("OPT_SPACE_LIMIT_ERR") + bean.getStorageSize());
						}
						if (!errors.isEmpty()) {
							ResourceBundle rb = NLSUtil.getBundle((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(), request);
							errors.put("titleText", rb.getString("VALIDATION_ERROR"));
							errors.put("mainText", rb.getString("CORRECT_ERROR"));
						}
					}
				}
				return errors;
			}
			// The length parameters give the row counts of the recommendation and workload tables;
			// only one table is handled per submit, and the recommendation table takes precedence.
			// resTab picks the checkbox named for the visible tab.
			if(page.equals(REVIEW_REC_PAGE)) {
				String recLength = request.getParameter("accessRecTableUI:length");
				String sqlLength = request.getParameter("accessWorkloadTableUI:length");
				String tab = request.getParameter("resTab");
				String param;
				String value;
				if (tab != null && tab.equals("rec")) {  
					checkboxNames = new Vector();
					checkboxNames.addElement("showRetains");
				} else if (tab != null && tab.equals("sql")) {
					checkboxNames = new Vector();
					checkboxNames.addElement("showAffectedSQL");
				} 
				// Every row index below the length is marked selected or cleared by whether its
				// selection parameter was posted; a non-numeric length makes Integer.parseInt
				// throw.
				if (recLength != null && !recLength.equals("")) {
					int numRows = Integer.parseInt(recLength);
					param = null;
					value = null;
					for (int i = 0; i < numRows; i++) {
						param = "accessRecTableUI:selected:" + i;
						value = request.getParameter(param);
						if (value != null) {
							bean.addSelectedRec(i, "accessRecTableUI");
						} else {
							bean.removeSelectedRec(i, "accessRecTableUI");
						}
					}
				} else if (sqlLength != null && !sqlLength.equals("")) {
					int numRows = Integer.parseInt(sqlLength);
					param = null;
					value = null;
					// All deselections are applied before any selection, in two passes over the
					// same rows.
					for (int i = 0; i < numRows; i++) {
						param = "accessWorkloadTableUI:selected:" + i;
						value = request.getParameter(param);
						if (value == null) {
							bean.removeSelectedRec(i, "accessWorkloadTableUI");
						}
					}
					for (int i = 0; i < numRows; i++) {
						param = "accessWorkloadTableUI:selected:" + i;
						value = request.getParameter(param);
						if (value != null) {
							bean.addSelectedRec(i, "accessWorkloadTableUI");
						}
					}
				}
			}
			// Only the cells that were posted are copied into the action table's data source, by
			// row index.
			if(page.equals(EDIT_REC_ACTIONS)) {
				String tableLength = request.getParameter("accessRecActionsTableUI:length");
				if (tableLength != null && !tableLength.equals("")) {
					AccessRecActionsUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessRecActionsTableUI();
					int numRows = Integer.parseInt(tableLength);
					String param = null;
					String value = null;
					for (int i = 0; i < numRows; i++) {
						param = "accessRecActionsTableUI:nameCol:" + i;
						value = request.getParameter(param);
						if (value != null) { 
							// name column
							table.setDataAt(i, 3, value);
						}
						param = "accessRecActionsTableUI:ownerCol:" + i;
						value = request.getParameter(param);
						if (value != null) { 
							// owner column
							table.setDataAt(i, 7, value);
						}
						param = "accessRecActionsTableUI:tablespaceCol:" + i;
						value = request.getParameter(param);
						if (value != null) { 
							// tablespace column
							table.setDataAt(i, 8, value);
						}
					}
				}
			}
		} 

		// Reached by every page except the workload and options pages.
		return super.onSubmitForm(pageInfo, checkboxNames);

	}

	/**
	 * Handles navigation links. All three of page, value and source must be non-empty, otherwise
	 * the base onGoto runs and null is returned. The form is bound first, and errors keep the user
	 * on the posting page. A table source pages that table; source "step" moves through the
	 * wizard.
	 */
	protected String handleGoto(PageInfo pageInfo) throws ServletException, IOException {
		HttpServletRequest request = pageInfo.getServletRequest();
		String page = request.getParameter("pageName");
		String value = request.getParameter("value");
		String source = request.getParameter("source");
		String return_str = null;
		request.setAttribute("target", request.getParameter("target"));

		if (page != null && !page.equals("") && value != null && !value.equals("") && source != null && !source.equals("")) {
			Hashtable errors = onSubmitForm(pageInfo);
			if (errors != null && !errors.isEmpty()) {
				setCachedObject(pageInfo, "errors", errors);
				return page;
			}
			if (source.equals("accessWorkloadTableUI")) {
				AccessWorkloadUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessWorkloadTableUI();
				// value is a numeric start index or "all"; "all" resets the start to 1 and shows
				// every row. Any other non-numeric value makes Integer.parseInt throw.
				if (value != null && !"all".equals(value)) {
					table.setStartIndex(Integer.parseInt(value));
					table.setShowAll(false);
				} else {
					table.setStartIndex(1);
					table.setShowAll(true);
				} 
				return page;
			} else if (source.equals("accessRecTableUI")) {
				AccessRecUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessRecTableUI();
				if (value != null && !"all".equals(value)) {
					table.setStartIndex(Integer.parseInt(value));
					table.setShowAll(false);
				} else {
					table.setStartIndex(1);
					table.setShowAll(true);
				} 
				return page;
			} else if (source.equals("accessRecActionsTableUI")) {
				AccessRecActionsUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessRecActionsTableUI();
				if (value != null && !"all".equals(value)) {
					table.setStartIndex(Integer.parseInt(value));
					table.setShowAll(false);
				} else {
					table.setStartIndex(1);
					table.setShowAll(true);
				} 
				return page;
			} else if (source.equals("accessRecStmtsTableUI")) {
				AccessRecStmtsUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessRecStmtsTableUI();
				if (value != null && !"all".equals(value)) {
					table.setStartIndex(Integer.parseInt(value));
					table.setShowAll(false);
				} else {
					table.setStartIndex(1);
					table.setShowAll(true);
				} 
				return page;
			} else if (source.equals("accessRecDetailsTableUI")) {
				AccessJournalUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessRecDetailsTableUI();
				if (value != null && !"all".equals(value)) {
					table.setStartIndex(Integer.parseInt(value));
					table.setShowAll(false);
				} else {
					table.setStartIndex(1);
					table.setShowAll(true);
				} 
				return page;
			} else if (source.equals("accessTasksTemplatesTableUI")) {
				AccessTasksTemplatesUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessTasksTemplatesTableUI();
				if (value != null && !"all".equals(value)) {
					table.setStartIndex(Integer.parseInt(value));
					table.setShowAll(false);
				} else {
					table.setStartIndex(1);
					table.setShowAll(true);
				} 
				// Paging the task and template table also resets its selection to row 0.
				table.setSelectedIndex(0);
				return page;
			} else if (source.equals("accessReviewInputTableUI")) {
				AccessOptionsUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessReviewInputTableUI();
				if (value != null && !"all".equals(value)) {
					table.setStartIndex(Integer.parseInt(value));
					table.setShowAll(false);
				} else {
					table.setStartIndex(1);
					table.setShowAll(true);
				} 
				return page;
			} else if (source.equals("step") && value != null && !value.equals("")){
				if (value.equals("1")) return_str = WORKLOAD_OPTIONS_PAGE;
				if (value.equals("2")) return_str = TASK_OPTIONS_PAGE;
				if (value.equals("3")) {
					oracle.sysman.emo.adm.instance.scheduler.Job jobBean =
						(oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);
					request.setAttribute("JOB", jobBean);
					setCachedObject(pageInfo, "JOB", jobBean);
					request.setAttribute("scheduleBean", jobBean.getScheduleBean());
					return_str = SCHEDULE_PAGE;
				}
				if (value.equals("4")) {
					SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
					oracle.sysman.emo.adm.instance.scheduler.Job jobBean =
						(oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);
					errors = new Hashtable();
					// Schedule errors are cached and keep the user on the schedule page, so the
					// inputs are refreshed only for a valid schedule.
					bean.validateDBScheduleOptions(errors, jobBean);
					if(!errors.isEmpty()) {
						setCachedObject(pageInfo, "errors", errors);
						return_str = SCHEDULE_PAGE;
					} else {
						// Problems from refreshReviewInputs do not block the step. They are shown
						// as info, plus an entry under the filter label with empty text and a link
						// map from that label to the filter options URL. Both tables are cached
						// for the "OK" event, and cleared when there are no problems.
						bean.refreshReviewInputs(errors);
						if (!errors.isEmpty()) {
							ResourceBundle rbAccess = NLSUtil.getBundle((sqlAccessMsgClass == null ? (sqlAccessMsgClass = classForName("oracle.sysman.db.rsc.sqla.SqlAccessMsg")) : sqlAccessMsgClass).getName(), request);
							
							String filterOptions = rbAccess.getString("WKLDFLT_FILTER");
							errors.put(filterOptions, "");
							request.setAttribute("info", errors);
							Hashtable infoURL = new Hashtable(1);
							infoURL.put(filterOptions, getFilterOptionsURL(pageInfo));
							request.setAttribute("urls", infoURL);
							setCachedObject(pageInfo, "nofilters", errors);
							setCachedObject(pageInfo, "urls", infoURL);
						} else {
							removeCachedObject(pageInfo, "nofilters");
							removeCachedObject(pageInfo, "urls");
						}
						bean.setStartDate(jobBean.getScheduleBean().getStartDate().getTime());
						// "now" gives RUN, "later" gives SCHEDULE, and any other value, including
						// a missing parameter, gives WINDOW. For WINDOW the name comes from
						// getScheduleName when the UI schedule type is "3", from getWindowName
						// when it is "4", and is otherwise null.
						String mode = request.getParameter("scheduleTypeSB");
						if(mode != null && mode.equals("now")){
							bean.setScheduleOption("RUN");
						} else if(mode != null && mode.equals("later")) {
							bean.setScheduleOption("SCHEDULE");
						} else {
							bean.setScheduleOption("WINDOW");
							String scheduleType = jobBean.getScheduleTypeBean().getUiScheduleType();
							String windowName = null;
							if (scheduleType != null && scheduleType.equals("3")) {
								windowName = jobBean.getScheduleTypeBean().getScheduleName();
							} else if (scheduleType != null && scheduleType.equals("4")) { 
								windowName = jobBean.getScheduleTypeBean().getWindowName();
							} 
							bean.setReviewTaskStartDate(windowName);
						}

						return_str = REVIEW_INPUTS_PAGE;
					}
				}
			} 
			return return_str;
		} else {
			onGoto(pageInfo);
		}
		return null;
	}
	
	/**
	 * Loads the task named by task_id into the bean. A missing privilege or a task owner other
	 * than the logged-in user (compared ignoring case) adds a warning through
	 * setValidationWarning, which also caches it for later redisplays. The results page is shown
	 * in each case; a null bean gives null.
	 */
	private String handleReviewREC(SqlAccessBean bean, PageInfo pageInfo) {
		HttpServletRequest request = pageInfo.getServletRequest();
		if (bean != null) {
			String task_id = request.getParameter("task_id");
			bean.initializeAdvisorData(task_id);
			if (!bean.hasAdvisorPriv()) {
				ResourceBundle rb = NLSUtil.getBundle((sqlAccessMsgClass == null ? (sqlAccessMsgClass = classForName("oracle.sysman.db.rsc.sqla.SqlAccessMsg")) : sqlAccessMsgClass).getName(), request);
				String msg = rb.getString("INSUFFICIENT_PRIVS2");
				setValidationWarning(msg, pageInfo);
			} else {
				String taskUser = bean.getTaskOwner();
				String loginUser = getLoggedInUserName(pageInfo);
				if (taskUser != null && !taskUser.equalsIgnoreCase(loginUser)) {
					ResourceBundle rb = NLSUtil.getBundle((sqlAccessMsgClass == null ? (sqlAccessMsgClass = classForName("oracle.sysman.db.rsc.sqla.SqlAccessMsg")) : sqlAccessMsgClass).getName(), request);
					String msg = rb.getString("NOT_OWNER_ERROR3");
					setValidationWarning(msg, pageInfo);
				}
			}
            addSchedulerJobLink(pageInfo);
			return REVIEW_REC_PAGE;
		} else {
			return null;
		}
	}

	/**
	 * Builds the breadcrumb trail: the target home links, then a link back to advisory central,
	 * then a link for the wizard or results, then a leaf for the current page when it is a detail
	 * page. A non-numeric dbPageNum makes Integer.parseInt throw.
	 */
	public Link[] getNavigatorPath(PageInfo pageInfo) {
		Vector links = new Vector();
		HttpServletRequest request = pageInfo.getServletRequest();

		String target = request.getParameter("target");
		String type = request.getParameter("type");
		String AdvCentralURL = null;

		if (request.getParameter("advisoryCentralURL") != null)
			AdvCentralURL = LinkingUtil.getAdvTasksURL(request.getContextPath(), target, type, "reload", "1");

		// Null target and type become empty strings only after the advisory central link has been
		// built from the raw values.
		if (target == null)
			target = "";
		if (type == null)
			type = "";

		String pageNum = request.getParameter("dbPageNum");
		if (pageNum == null) pageNum = "1";

		// Add navigation links for target home pages
		if (EMServletUtil.isEnterpriseMode(pageInfo.getServletContext()))
		{
			if (RacTargetUtil.isLaunchedFromRacInstance(pageInfo)) {
			RacLinkFactory.addCompositeLinks(pageInfo, target, type, Integer.parseInt(pageNum), links);
			} else {

			DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, Integer.parseInt(pageNum)) ;
			}
        }
		else
		{
		    if (RacTargetUtil.isLaunchedFromRacInstance(pageInfo)) {
			RacLinkFactory.addCompositeLinks(pageInfo, links, Integer.parseInt(pageNum));
			} else {
	    DBObjectLinkFactory.addTabsInfo( pageInfo, links ) ;
			}
		}

		Link tmpLink = new Link();

		// Without the advisory central parameter the cached cancel URL is used as the breadcrumb
		// destination.
		if (AdvCentralURL == null || AdvCentralURL.equals(""))
			AdvCentralURL = (String)getCachedObject(pageInfo, "cancelURL");

		// Angle brackets are replaced by entities, and any URL containing "javascript" in any
		// letter case is replaced by a freshly built tasks URL, so the breadcrumb destination
		// never carries those characters or that word.
		if (AdvCentralURL != null && AdvCentralURL.indexOf("<") >= 0) {
			AdvCentralURL = util.stringSubstitute(AdvCentralURL, "<","&lt;");
		} 

		if (AdvCentralURL != null && AdvCentralURL.indexOf(">") >= 0) {
			AdvCentralURL = util.stringSubstitute(AdvCentralURL, ">","&gt;");
		}
		if (AdvCentralURL != null && AdvCentralURL.toLowerCase().indexOf("javascript") >= 0) {
			AdvCentralURL = LinkingUtil.getAdvTasksURL(request.getContextPath(), target, type, "reload", "1");

		}
		if (AdvCentralURL != null && !AdvCentralURL.equals("")) {
			ResourceBundle rb = NLSUtil.getBundle((advisorTasksMsgClass == null ? (advisorTasksMsgClass = classForName("oracle.sysman.db.rsc.inst.AdvisorTasksMsg")) : advisorTasksMsgClass).getName(), request);
			tmpLink.setDestination(AdvCentralURL);
			tmpLink.setText(rb.getString("ADVISORY_CENTRAL"));
			links.addElement(tmpLink);
		}

		tmpLink = new Link();
		ResourceBundle arb = NLSUtil.getBundle((sqlAccessMsgClass == null ? (sqlAccessMsgClass = classForName("oracle.sysman.db.rsc.sqla.SqlAccessMsg")) : sqlAccessMsgClass).getName(), request);
		// Detail pages use the bean's recommendation header as the middle link text, the
		// quick-tune page its own title, and every other page the start page title.
		if (pageInfo.getFileName().equals(REVIEW_REC_PAGE) || pageInfo.getFileName().equals(EDIT_REC_ACTIONS) || pageInfo.getFileName().equals(IMPLEMENT_PAGE) || pageInfo.getFileName().equals(SHOW_SQL_PAGE)){
			tmpLink.setText(((SqlAccessBean) getBean(pageInfo)).getRecommendationHeader());
		} else if (pageInfo.getFileName().equals(QUICK_TUNE_PAGE)){
			tmpLink.setText(arb.getString("QT"));
		} else {
			tmpLink.setText(arb.getString("DEF_OPT_TITLE"));
		}

		// From SHOW_SQL_PAGE the middle link uses "reviewRecRefresh" when the SQL was opened from
		// the edit or implement page, and "OK" otherwise. Pages not listed here get a link with no
		// destination.
		if (pageInfo.getFileName().equals(SHOW_SQL_PAGE)){
			String prevPage = (String)getCachedObject(pageInfo, "prevPage");
			if( (prevPage != null) && ((prevPage.equals(EDIT_REC_ACTIONS)) || (prevPage.equals(IMPLEMENT_PAGE))) ) {

				tmpLink.setDestination(ParamUtil.appendParams(request.getContextPath() + SQL_ACCESS_DESTINATION + "?event=reviewRecRefresh", "target,type,advisoryCentralURL,dbPageNum", request));

			} else {

				tmpLink.setDestination(ParamUtil.appendParams(request.getContextPath() + SQL_ACCESS_DESTINATION + "?event=OK", "target,type,advisoryCentralURL,dbPageNum", request));
			}
		} else if (pageInfo.getFileName().equals(IMPLEMENT_PAGE)){
			tmpLink.setDestination(ParamUtil.appendParams(request.getContextPath() + SQL_ACCESS_DESTINATION + "?event=implcancel", "target,type,advisoryCentralURL,dbPageNum", request));
		} else if (pageInfo.getFileName().equals(EDIT_REC_ACTIONS)) {
			tmpLink.setDestination(ParamUtil.appendParams(request.getContextPath() + SQL_ACCESS_DESTINATION + "?event=editRecActionsCancel", "target,type,advisoryCentralURL,dbPageNum", request));
		} else if (pageInfo.getFileName().equals(VIEW_OPTIONS_PAGE)) {
			tmpLink.setDestination(ParamUtil.appendParams(request.getContextPath() + SQL_ACCESS_DESTINATION + "?event=OK", "target,type,advisoryCentralURL,dbPageNum", request));
		}

		links.addElement(tmpLink);

		// SHOW_SQL_PAGE first adds a link back to the edit or implement page it came from, then a
		// leaf without a destination; the other detail pages add only their leaf.
		if (pageInfo.getFileName().equals(SHOW_SQL_PAGE)) { 
			String prevPage = (String)getCachedObject(pageInfo, "prevPage");
			if(prevPage != null && prevPage.equals(EDIT_REC_ACTIONS)){
				tmpLink = new Link();
				tmpLink.setText(((SqlAccessBean) getBean(pageInfo)).getEditRecActionsHeader());
				tmpLink.setDestination(ParamUtil.appendParams(request.getContextPath() + SQL_ACCESS_DESTINATION + "?event=OK", "target,type,advisoryCentralURL,dbPageNum", request));
				links.addElement(tmpLink);
			} else if(prevPage != null && prevPage.equals(IMPLEMENT_PAGE)){
				tmpLink = new Link();
				tmpLink.setText(arb.getString("IMPLEMENT"));
				tmpLink.setDestination(ParamUtil.appendParams(request.getContextPath() + SQL_ACCESS_DESTINATION + "?event=OK", "target,type,advisoryCentralURL,dbPageNum", request));
				links.addElement(tmpLink);
			}
			tmpLink = new Link();
			tmpLink.setText(arb.getString("SHOWSQL"));
			links.addElement(tmpLink);
		} else if (pageInfo.getFileName().equals(IMPLEMENT_PAGE)) { 
			tmpLink = new Link();
			tmpLink.setText(arb.getString("IMPLEMENT"));
			links.addElement(tmpLink);
		} else if  (pageInfo.getFileName().equals(EDIT_REC_ACTIONS)) {
			tmpLink = new Link();
			tmpLink.setText(((SqlAccessBean) getBean(pageInfo)).getEditRecActionsHeader());
			links.addElement(tmpLink);
		} else if (pageInfo.getFileName().equals(VIEW_OPTIONS_PAGE)) {
			tmpLink = new Link();
			tmpLink.setText(((SqlAccessBean) getBean(pageInfo)).getViewOptionsHeader());
			links.addElement(tmpLink);
		}

		// Copies the collected links, in insertion order, into the returned array.
		Link[] path = new Link[links.size()];
		links.copyInto(path);
		return path;		
	}

	/**
	 * Uses the page name cached by the framework rather than the request parameter, and returns
	 * null when none is cached or the page has no topic. The results page topic follows the bean's
	 * current view, with REC as the fallback.
	 */
	protected String getHelpTopic(PageInfo pageInfo){
		String helpTopic = null;

		HttpServletRequest request = pageInfo.getServletRequest();
		String pageName = (String)getCachedObject(pageInfo, "pageName");

		if (pageName == null) {
			return null;
		}
		if (pageName.equals(WORKLOAD_OPTIONS_PAGE)){
			helpTopic = "oemdba_consens_sql_access_advisor_wizard_workload_page";
		} else if (pageName.equals(TASK_OPTIONS_PAGE)){
			helpTopic = "oemdba_consens_sql_access_advisor_wizard_recommendation_options_page";
		} else if (pageName.equals(SCHEDULE_PAGE)) {
			helpTopic = "oemdba_consens_sql_access_advisor_schedule_page";
		} else if (pageName.equals(REVIEW_INPUTS_PAGE)) {
			helpTopic = "oemdba_consens_sql_access_advisor_wizard_review_page";
		} else if (pageName.equals(SHOW_SQL_PAGE)||pageName.equals(SHOW_SQL_WIZ_PAGE)){
			helpTopic = "oemdba_consens_sql_access_advisor_sql_script_page";
		} else if (pageName.equals(REVIEW_REC_PAGE)){
			String view = ((SqlAccessBean) getBean(pageInfo)).getRecView();
			if (view.equals("SUMM")) {
				helpTopic = "oemdba_consens_sql_access_advisor_results_for_task_summary_page";
			} else if (view.equals("SQL")){
				helpTopic = "oemdba_consens_sql_access_advisor_results_for_task_sql_statements_page";
			} else if (view.equals("TASK")){
				helpTopic = "oemdba_consens_sql_access_advisor_results_for_task_details_page";
			} else { //REC
				helpTopic = "oemdba_consens_sql_access_advisor_results_for_task_recommendations_page";
			}
		} else if (pageName.equals(EDIT_REC_ACTIONS)) {
				helpTopic = "oemdba_consens_sql_access_advisor_actions_for_recommendation_page";
		} else if (pageName.equals(IMPLEMENT_PAGE)) {
				helpTopic = "oemdba_consens_sql_access_advisor_schedule_implementation_page";
		} else if (pageName.equals(TUNE_OPTIONS_PAGE)) {
				helpTopic = "oemdba_consens_sql_access_advisor_default_options_page";	
		} else if (pageName.equals(VIEW_OPTIONS_PAGE)) {
				helpTopic = "oemdba_consens_sql_access_advisor_view_options_page";
		}
		return helpTopic;
	}

	/**
	 * Returns the job from the request attribute, then the cache, then a new one. A new job gets
	 * the connection, the locale and a default UI schedule type ("1" when isVersion10gR2OrHigher
	 * is true, "4" otherwise), and window and schedule creation are hidden. In every case the
	 * schedule bean's locale is refreshed and the job is stored on both the request and the cache.
	 */
	private Object getJobBean(PageInfo pageInfo) {
		HttpServletRequest request = pageInfo.getServletRequest();
		oracle.sysman.emo.adm.instance.scheduler.Job job =
			(oracle.sysman.emo.adm.instance.scheduler.Job)request.getAttribute("JOB");
		if(job == null) {
			job = (oracle.sysman.emo.adm.instance.scheduler.Job)getCachedObject(pageInfo, "JOB");
		}
		if(job == null) {
			job = (oracle.sysman.emo.adm.instance.scheduler.Job)createJobBean(pageInfo);
			job.setEMConnection(getEMConnection(pageInfo));
			job.setLocale(NLSUtil.getClientLocale(request));
			if(isVersion10gR2OrHigher(pageInfo)) {
				job.getScheduleTypeBean().setUiScheduleType("1");

			} else {
				job.getScheduleTypeBean().setUiScheduleType("4");
			}
			job.getScheduleTypeBean().setEMConnection(getEMConnection(pageInfo));
			job.getScheduleTypeBean().setLocale(NLSUtil.getClientLocale(request));
			job.getScheduleTypeBean().setShowCreateWin(false );
			job.getScheduleTypeBean().setShowCreateSched(false );

		}
		ScheduleBean sb = job.getScheduleBean();
		sb.setLocale(NLSUtil.getClientLocale(request));

		request.setAttribute("JOB", job);
		setCachedObject(pageInfo, "JOB", job);
		return job;
	}

	/**
	 * Gives the cached job the quoted name "\"ADV_" + task id + "\"", e.g. "\"ADV_123\"", and the
	 * task script, then returns the creation SQL from the job's SQL generator. The cached job
	 * keeps these values afterwards.
	 */
	private String getJobSQL(PageInfo pageInfo) {

		HttpServletRequest request = pageInfo.getServletRequest();
		SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
		oracle.sysman.emo.adm.instance.scheduler.Job job =
			(oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);
		job.setJobName("\"ADV_" + bean.getTaskID() + "\"");
		// this is a string buffer, but must be a string for job creation!
		job.setPlsql(bean.generateSQLScript(false).toString());

        return job.getSQLGenerator().getCreateSQL(job);
    }

	/**
	 * Creates a job through the admin object factory and initializes it, setting the connection
	 * both before and after initializeAll. On AdminObjectException an error table is put on the
	 * request and null is returned.
	 */
	private Object createJobBean(PageInfo pageInfo) {
		HttpServletRequest request = pageInfo.getServletRequest();
		oracle.sysman.emo.adm.instance.scheduler.Job bean = null;
		try {
			bean = (oracle.sysman.emo.adm.instance.scheduler.Job)AdminObjectFactory.getObjectForCreate(
				((jobClass == null) ? (jobClass = classForName("oracle.sysman.emo.adm.instance.scheduler.Job")) : jobClass).getName());
			bean.setEMConnection(getEMConnection(pageInfo));
			bean.initializeAll();
			bean.setEMConnection(getEMConnection(pageInfo));
		} catch(AdminObjectException e) {
			ResourceBundle bundle = NLSUtil.getBundle((jobsMsgClass == null ? (jobsMsgClass = classForName("oracle.sysman.db.rsc.inst.JobsMsg")) : jobsMsgClass).getName(), request);

			Hashtable errors = new Hashtable();
			errors.put( "titleText", bundle.getString( "ERROR" ) );
			errors.put( "mainText", e.toString() );
			request.setAttribute( "errors" , errors );
		}
		return bean;
	}

	/**
	 * Task events create the task when it does not exist, or otherwise drop the existing job
	 * "ADV_" + task id. EM data is then saved and the job is set to run the task script as a
	 * non-restartable job. Other events schedule the implementation SQL under the bean's
	 * implementation job name. Returns null on success, or an error table that is also put on the
	 * request.
	 */
	protected Hashtable onDBJobSubmit(PageInfo pageInfo, String event) throws ServletException, IOException {
		HttpServletRequest request = pageInfo.getServletRequest();
		Hashtable errors = null;
		try {
			oracle.sysman.emo.adm.instance.scheduler.Job jobBean =
				(oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);

			SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
			if (event.equals("submitDBJob") || event.equals("doSubmitDBJob")) {

				if ( !bean.getTaskExists() ) {
					bean.createTask();
				} else { 
					bean.deleteJobIfExists("ADV_" + bean.getTaskID());
				}
				bean.saveEMData();

				jobBean.setJobName("\"ADV_" + bean.getTaskID() + "\"");
				jobBean.setPlsql(bean.generateSQLScript(false).toString());
				jobBean.setRestartable("FALSE");
			} else {
				jobBean.setJobName(bean.getImplJobName());
				jobBean.setPlsql(bean.generateDBImplementationSQL().toString());
				jobBean.setRestartable("FALSE");
			}
			// Only an AdminObject job is committed; either way the result is the still-null error
			// table.
			if(jobBean instanceof AdminObject) {
				AdminObject object = (AdminObject)jobBean;
				object.commit();
				return errors;
			} else {
				return errors;
			}
		} catch(AdminObjectException e) {
			errors = new Hashtable();
			ResourceBundle rb = NLSUtil.getBundle((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(), request);
			errors.put("titleText", rb.getString("SQL_ERROR"));
			errors.put("mainText", e.getMessage());
			request.setAttribute( "errors", errors);
		}

		return errors;
	}

	/**
	 * Binds the form, then commits through onDBJobSubmit. On failure the schedule or implement
	 * page is shown again with the request errors. On success a localized confirmation is built,
	 * and the method returns the results page for an implementation or sets a forward and returns
	 * null for a task.
	 */
	protected String handleDBJobSubmit(PageInfo pageInfo, String event) throws ServletException, IOException {
		onSubmitForm(pageInfo);
		Hashtable commitErrors = onDBJobSubmit(pageInfo, event);

		MessageFormat mf = null;
		HttpServletRequest request = pageInfo.getServletRequest();
		if (commitErrors != null && !commitErrors.isEmpty()) {
			if (event.equals("submitDBJob") || event.equals("doSubmitDBJob")) {
				return SCHEDULE_PAGE;
			} else {
				return IMPLEMENT_PAGE;
			} 
		}
		SqlAccessBean bean = (SqlAccessBean) getBean(pageInfo);
		oracle.sysman.emo.adm.instance.scheduler.Job job =
			(oracle.sysman.emo.adm.instance.scheduler.Job)getJobBean(pageInfo);

		String sname = job.getSchemaName();
		if (!event.equals("submitDBJob") && !event.equals("doSubmitDBJob")) {
			ResourceBundle rb = NLSUtil.getBundle((dbMsgClass == null ? (dbMsgClass = classForName("oracle.sysman.db.rsc.inst.DBMsg")) : dbMsgClass).getName(), request);
			ResourceBundle arb = NLSUtil.getBundle((sqlAccessMsgClass == null ? (sqlAccessMsgClass = classForName("oracle.sysman.db.rsc.sqla.SqlAccessMsg")) : sqlAccessMsgClass).getName(), request);
			Hashtable info = new Hashtable();
			// The implementation confirmation fills {0} with the job's schema and {1} with the job
			// name, falling back to the task name when the job name is null or empty.
			String oname = job.getJobName();
			if (oname == null || oname.equals("")) {
				oname = bean.getTaskName();
			} 
			info.put("titleText", rb.getString("CONFIRMATION"));
			mf = new MessageFormat(arb.getString("IMPL_CONFIRMATION"));
			Object[] args = {sname, oname};
			info.put("mainText",mf.format(args));
			request.setAttribute("info", info);

            addSchedulerJobLink(pageInfo);
            return REVIEW_REC_PAGE;
		} else {
			ResourceBundle rb = NLSUtil.getBundle((dbMsgClass == null ? (dbMsgClass = classForName("oracle.sysman.db.rsc.inst.DBMsg")) : dbMsgClass).getName(), request);
			ResourceBundle arb = NLSUtil.getBundle((sqlAccessMsgClass == null ? (sqlAccessMsgClass = classForName("oracle.sysman.db.rsc.sqla.SqlAccessMsg")) : sqlAccessMsgClass).getName(), request);
			Hashtable info = new Hashtable();
			info.put("titleText", rb.getString("CONFIRMATION"));
			mf = new MessageFormat(arb.getString("TASK_CONFIRMATION"));
			Object[] args = { bean.getTaskID() };
			info.put("mainText",mf.format(args));

			request.setAttribute("info", info);

            // When launched from advisory central, the info is put into the advisor tasks
            // controller's cache and the forward goes to its reload event, filtered to this
            // advisor, with the task name filter empty and all runs listed. Otherwise the forward
            // goes to the cached cancel URL.
            if(request.getParameter("advisoryCentralURL") != null) {
                HashMap props = new HashMap();

                String dbPageNum = request.getParameter("dbPageNum");
                if (dbPageNum == null) dbPageNum = "1";

                props.put("dbPageNum", dbPageNum);
                props.put("event", "reload");
                props.put("advisoryNameFilter", "SQL Access Advisor");
                props.put("taskNameFilter", "");
                props.put("advisorRunsFilter", "All");

                RootController.setCachedObject(pageInfo, "oracle.sysman.db.adm.inst.AdvisorTasksController", "info", info);

                String destUrl = URLUtil.getURL(request.getContextPath() + "/console/database/instance/advisorTasks", props);
                destUrl = ParamUtil.appendParams(destUrl, "target,type", request);
                PageForward pf = new PageForward(destUrl, true);
                setPageForward(pageInfo, pf);
            } else {
			    setPageForward(pageInfo, 
                        new PageForward((String)getCachedObject(pageInfo, "cancelURL"),true));
            }
		}
		return null;
	} 

	/**
	 * Prefers the "sname" parameter, then the logged-in user name, and falls back to an empty
	 * string, so it never returns null.
	 */
	private String getSchemaName(PageInfo pageInfo) {
		HttpServletRequest request = pageInfo.getServletRequest();
		String sname = request.getParameter("sname");
		if(sname == null) {
			sname = getLoggedInUserName(pageInfo);
			if(sname == null) { 
				sname = "";          
			}    
		}

		return sname;
	}

	/**
	 * Static, and only sets the request "errors" attribute, so the message is not cached for later
	 * requests.
	 */
	public static void setDBError(String msg, PageInfo pageInfo) {
		Hashtable info = new Hashtable();
		HttpServletRequest request = pageInfo.getServletRequest();
		ResourceBundle rb = NLSUtil.getBundle((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(), request);
		info.put("titleText", rb.getString("DB_ERROR"));
		info.put("mainText", msg);
		request.setAttribute( "errors", info);
	}

	/**
	 * Unlike setDBError, the warning is also cached as "valerrors", which the results page events
	 * re-publish as info.
	 */
	public void setValidationWarning(String msg, PageInfo pageInfo) {
		Hashtable info = new Hashtable();
		HttpServletRequest request = pageInfo.getServletRequest();
		ResourceBundle rb = NLSUtil.getBundle((dbObjectMsgClass == null ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(), request);
		info.put("titleText", rb.getString("INFORMATION"));
		info.put("mainText", msg);
		request.setAttribute( "info", info);
        setCachedObject(pageInfo, "valerrors", info);
	}

	/**
	 * Null, empty and whitespace-only values are all treated as missing.
	 */
	private boolean isValidString(String sValue){
		return sValue != null && sValue.trim().length() > 0;
	}

	/**
	 * A URL without a scheme passes only when it also has no authority, e.g. "/em/page" passes and
	 * "//host/page" does not. A URL with a scheme passes only for http or https with a host equal,
	 * ignoring case, to the request's server name; the port is not compared. Unparsable text
	 * fails.
	 */
	private boolean isLocalURL(String url, HttpServletRequest request) {
		try {
			URI uri = new URI(url.trim());
			String scheme = uri.getScheme();
			if (scheme == null) {
				return uri.getRawAuthority() == null;
			}
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& uri.getHost() != null
				&& uri.getHost().equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Created lazily and kept in the cache. resetBean does not remove it, so quick-tune processes
	 * outlive bean resets.
	 */
	protected Hashtable getProcessTable(PageInfo pageInfo) {
		Hashtable processTable = (Hashtable)getCachedObject(pageInfo, "processTable");
		if(processTable == null) {
			processTable = new Hashtable();
			setCachedObject(pageInfo, "processTable", processTable);
		}

		return processTable;
	}

	/**
	 * Polls a quick-tune process by id; a missing or unknown id gives null. While it runs without
	 * error the process page is shown again. Once it finishes or fails it is removed from the
	 * table, and a creation error returns to the quick-tune page, a status error forwards to the
	 * cancel URL, and success forwards to "view_result" for the new task id.
	 */
	private String onRefresh(PageInfo pageInfo) {
		HttpServletRequest request = pageInfo.getServletRequest();
		String processId = request.getParameter("processId");
		SqlAccessProcessBean processBean = null;
		Hashtable processTable = getProcessTable(pageInfo);
		if(processId != null) {
			processBean = (SqlAccessProcessBean)processTable.get(processId);
		}

		if(processBean == null) {
			return null;
		}

		if(!processBean.processingDone() && !processBean.haveError()) {
			request.setAttribute("processId", processId);
			request.setAttribute("processBean", processBean);
			return QT_PROCESS_PAGE;
		}

		processTable.remove(processId);
		String error = processBean.getCreateError();
		if(error != null) {
			setDBError(error, pageInfo);
			return QUICK_TUNE_PAGE;
		}

		error = processBean.getStatusError();
		if(error != null) {
			setPageForward(pageInfo, 
                    new PageForward( (String)getCachedObject( pageInfo, "cancelURL" ),true));
		} else {
			String task_id = processBean.getTaskId();
			String viewTaskResURL = ParamUtil.appendParams(request.getContextPath() + SQL_ACCESS_DESTINATION + "?event=view_result&task_id=" + task_id, "target,type,advisoryCentralURL,dbPageNum", request);
			setPageForward(pageInfo, new PageForward(viewTaskResURL,true));
		}
		
		return null;
	}

	/**
	 * Binds the form, then sorts the table named by "source" on the numeric column in "value". A
	 * column currently ascending is sorted descending; any other state, including none, sorts
	 * ascending. The results tables also refresh the scheduler job link, and an unknown source
	 * goes to the base class.
	 */
	protected String handleSort(PageInfo pageInfo) throws ServletException, IOException {
		HttpServletRequest request = pageInfo.getServletRequest();
		String source = request.getParameter("source");

		onSubmitForm(pageInfo);
		if(source != null && source.equals("accessRecTableUI")) {
			AccessRecUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessRecTableUI();
			String value = request.getParameter("value");
			if(value != null) {
				int columnIndex = Integer.parseInt(value);
				String state = table.getColumnSortingStatusString(columnIndex);
				table.sort(columnIndex, state == null || !state.equals("ascending"));
			}
            addSchedulerJobLink(pageInfo);
			return REVIEW_REC_PAGE;
		} else if(source != null && source.equals("accessWorkloadTableUI")) {
			AccessWorkloadUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessWorkloadTableUI();
			String value = request.getParameter("value");
			if(value != null) {
				int columnIndex = Integer.parseInt(value);
				String state = table.getColumnSortingStatusString(columnIndex);
				table.sort(columnIndex, state == null || !state.equals("ascending"));
			}
            addSchedulerJobLink(pageInfo);
			return REVIEW_REC_PAGE;
		} else if(source != null && source.equals("accessRecStmtsTableUI")) {
			AccessRecStmtsUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessRecStmtsTableUI();
			String value = request.getParameter("value");
			if(value != null) {
				int columnIndex = Integer.parseInt(value);
				String state = table.getColumnSortingStatusString(columnIndex);
				table.sort(columnIndex, state == null || !state.equals("ascending"));
			}

			return EDIT_REC_ACTIONS;
		} else if(source != null && source.equals("accessTasksTemplatesTableUI")) {
			AccessTasksTemplatesUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessTasksTemplatesTableUI();
			String value = request.getParameter("value");
			if(value != null) {
				int columnIndex = Integer.parseInt(value);
				String state = table.getColumnSortingStatusString(columnIndex);
				table.sort(columnIndex, state == null || !state.equals("ascending"));
			}
			return TUNE_OPTIONS_PAGE;
		} else if(source != null && source.equals("accessRecActionsTableUI")) {
			AccessRecActionsUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessRecActionsTableUI();
			String value = request.getParameter("value");
			if(value != null) {
				int columnIndex = Integer.parseInt(value);
				String state = table.getColumnSortingStatusString(columnIndex);
				table.sort(columnIndex, state == null || !state.equals("ascending"));
			}
			return EDIT_REC_ACTIONS;
		} else if(source != null && source.equals("accessRecDetailsTableUI")) {
			AccessJournalUIXDataSource table = ((SqlAccessBean) getBean(pageInfo)).getAccessRecDetailsTableUI();
			String value = request.getParameter("value");
			if(value != null) {
				int columnIndex = Integer.parseInt(value);
				String state = table.getColumnSortingStatusString(columnIndex);
				table.sort(columnIndex, state == null || !state.equals("ascending"));
			}
            addSchedulerJobLink(pageInfo);
			return REVIEW_REC_PAGE;
		} else {
			return super.handleSort(pageInfo);
		}
	}

	/**
	 * Header text for the cached page name; a page without an entry gives null.
	 */
	protected String getPageHeader(PageInfo pageInfo) {
		HttpServletRequest request = pageInfo.getServletRequest();
			
		String pageName = (String)getCachedObject(pageInfo, "pageName");
		String pageHdr = null;

		ResourceBundle rb = NLSUtil.getBundle((sqlAccessMsgClass == null ? (sqlAccessMsgClass = classForName("oracle.sysman.db.rsc.sqla.SqlAccessMsg")) : sqlAccessMsgClass).getName(), request);
		if (pageName.equals(REVIEW_REC_PAGE)) {
			pageHdr = ((SqlAccessBean) getBean(pageInfo)).getRecommendationHeader();
		} else if (pageName.equals(EDIT_REC_ACTIONS)) {
			pageHdr = ((SqlAccessBean) getBean(pageInfo)).getEditRecActionsHeader();
		} else if (pageName.equals(SHOW_SQL_PAGE)) {
			pageHdr = rb.getString("SHOWSQL");
		} else if (pageName.equals(SHOW_SQL_WIZ_PAGE)) {
			pageHdr = rb.getString("REV_SHOWSQL");
		} else if (pageName.equals(TUNE_OPTIONS_PAGE)){
			pageHdr = rb.getString("DEF_OPT_TITLE");
		} else if (pageName.equals(WORKLOAD_OPTIONS_PAGE)) {
			pageHdr = rb.getString("WORKLOAD_TITLE");	
		} else if (pageName.equals(TASK_OPTIONS_PAGE)) {
			pageHdr = rb.getString("METHOD_TITLE");	
		} else if (pageName.equals(SCHEDULE_PAGE)) {	
			pageHdr = rb.getString("SCHED_TITLE");
		} else if (pageName.equals(REVIEW_INPUTS_PAGE)) {	
			pageHdr = rb.getString("REVI_TITLE");
		} else if (pageName.equals(VIEW_OPTIONS_PAGE)) {	
			pageHdr = ((SqlAccessBean) getBean(pageInfo)).getViewOptionsHeader();
		} else if (pageName.equals(IMPLEMENT_PAGE)) {
			pageHdr = rb.getString("IMPLEMENT");	
		} else if (pageName.equals(EDIT_CONFIRM_PAGE)) {
			pageHdr = rb.getString("CONFIRMATION");
		} else if (pageName.equals(QUICK_TUNE_PAGE)) {
			pageHdr = rb.getString("QT");
		} else if (pageName.equals(QT_PROCESS_PAGE)) {
			pageHdr = rb.getString("QT_PROCESSING");
		}
		return pageHdr;
	}

	/**
	 * Class objects filled on first use by the ternary expressions in this class; their names
	 * select the resource bundles and the job class passed to the factory.
	 */
	static Class sqlAccessBeanClass;
	static Class dbObjectMsgClass;
	static Class sqlAccessMsgClass;
	static Class advisorTasksMsgClass;
	static Class jobClass;
	static Class jobsMsgClass;
	static Class dbMsgClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no checked-exception
	 * handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
