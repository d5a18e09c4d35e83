/*
 * Handles the request events of a set of job-monitoring pages. onEvent dispatches on the event
 * string to private handlers that attach to the job, refresh its status, open and apply the
 * add-file, change-state and change-parallelism dialogs, collect host credentials before showing
 * the log, or stop monitoring. All of them work through one MonitorBean, which getMonitorBean
 * builds on first use and keeps in the controller's cached-object store under "monitorBean".
 * Handlers that finish an action forward to the viewDatapumpJob event instead of rendering.
 * Messages for that next view are parked in the cache under "info" or "errors" and shown once by
 * handleViewDatapumpJob, while cached cancel and view URLs feed the navigator path.
 */
package oracle.sysman.db.util.data;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.sysman.db.adm.DBController;
import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.db.adm.LoginController;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.sec.auth.LoginUtil;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.http.Em2goUtil;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.Validation;
import oracle.sysman.emo.adm.olap.util;
import oracle.sysman.emo.util.data.MonitorBean;
import oracle.sysman.emo.util.data.MonitorFilesTableUI;
import oracle.sysman.emo.util.data.MonitorJobsBean;
import oracle.sysman.emo.util.data.MonitorJobsTableDS;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public class MonitorController extends DBController {
	// Datapump logger
    private static final Category m_logger;
    // Constants
    private static final String MONITOR_PAGE = "/database/data/monitorViewJob";
    private static final String HOST_CREDENTIALS_PAGE = "/database/data/monitorHostCredentials";
    private static final String VIEW_LOG_PAGE = "/database/data/monitorViewLog";
    private static final String ADD_FILE_PAGE = "/database/data/monitorAddFile";
    private static final String CHANGE_JOB_STATE_PAGE = "/database/data/monitorChangeJobState";
    private static final String CHANGE_PARALLELISM_PAGE = "/database/data/monitorChangeParallelism";
    private static final String CONFIRM_STOP_PAGE = "/database/data/monitorConfirmStop";
    /**
     * Event names are compared in onEvent with equals, so they are case-sensitive. This public
     * entry event is the one that discards the cached bean and starts a new monitoring session.
     */
    public static final String MONITOR_DATAPUMPJOB_EVENT = "monitorDatapumpJob";
    public static final String MONITOR_DATAPUMP_JOB_TYPE = "monitorDatapumpJobType";
    private static final String VIEW_DATAPUMPJOB_EVENT = "viewDatapumpJob";
    private static final String VIEW_DATAPUMPJOB_OK_EVENT = "viewDatapumpJobOK";
    private static final String VIEW_LOG_FILE_EVENT = "viewLogFile";
    private static final String VIEW_LOG_FILE_OK_EVENT = "viewLogFileOK";
    private static final String HOST_CREDENTIALS_OK_EVENT = "hostCredentialsOK";
    private static final String HOST_CREDENTIALS_CANCEL_EVENT = "hostCredentialsCancel";
    private static final String ADD_FILE_EVENT = "addFile";
    private static final String ADD_FILE_OK_EVENT = "addFileOK";
    private static final String ADD_FILE_CANCEL_EVENT = "addFileCancel";
    private static final String CONFIRM_STOP_OK_EVENT = "confirmStopOK";
    private static final String CONFIRM_STOP_CANCEL_EVENT = "confirmStopCancel";
    private static final String CHANGE_PARALLELISM_EVENT = "changeParallelism";
    private static final String CHANGE_PARALLELISM_OK_EVENT = "changeParallelismOK";
    private static final String CHANGE_PARALLELISM_CANCEL_EVENT = "changeParallelismCancel";
    private static final String CHANGE_JOB_STATE_EVENT = "changeJobState";
    private static final String CHANGE_JOB_STATE_OK_EVENT = "changeJobStateOK";
    private static final String CHANGE_JOB_STATE_CANCEL_EVENT = "changeJobStateCancel";
    private static final String REFRESH_EVENT = "refresh";
    /**
     * Name of the request parameter that decides whether viewDatapumpJob attaches to the job.
     * handleAlterJobOK sets it to "false" after a state change. When it is absent or blank,
     * onEvent treats it as "true".
     */
    private static final String ATTACH_JOB = "ATTACH_TO_JOB";
    /**
     * Each of these fields holds a class that loadClass resolves on first use. Only its getName()
     * is used, either as a resource bundle base name or as a service or cache key. Two requests
     * racing on a null field just load the same class twice.
     */
    static Class monitorMsgClass;
    static Class connectionServiceClass;
    static Class exportMsgClass;
    static Class importMsgClass;
    static Class dbObjectMsgClass;
    static Class dbObjectCommandMsgClass;
    static Class monitorJobsControllerClass;
    
    /**
     * The base controller and onSubmitForm use this as the form bean. It always goes through the
     * full-init path, so each call also refreshes the bean's repository connection.
     */
    protected Object getBean(PageInfo pageInfo) {
        return getMonitorBean(pageInfo);
    }

    /**
     * Maps the event to a handler and returns the page path to render, or null when a PageForward
     * has been set instead. A null event or pageName becomes empty, so an unknown event matches no
     * branch and returns null. Branches that set newPage end at the shared check below, where
     * anything a handler put into the local errors table is exposed as an info message.
     */
    protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException {
        Hashtable errors = new Hashtable();
        HttpServletRequest request = pageInfo.getServletRequest();
        String pageName = request.getParameter("pageName");
        String newPage = null;
        // Walks every request parameter, but only when debug logging is enabled.
        if (MonitorController.m_logger.isEnabledFor(Priority.DEBUG)) {
            for (Enumeration parameterNames = request.getParameterNames(); parameterNames.hasMoreElements(); 
                    ) {
                String key = (String)parameterNames.nextElement();
                Object value = request.getParameter(key);
                if (value instanceof String) {
                    // Only parameter names are logged; values may hold credentials
                    MonitorController.m_logger.debug(new StringBuffer().append("key = ").append(key).toString());
                }
            }
        }
        if (pageName == null) {
            pageName = "";
        }
        if (event == null) {
            event = "";
        }
        // Entry event. Clearing the cached bean makes getMonitorBean rebuild it from this
        // request's target, type, oname and execId, so state from an earlier job is not reused.
        if (event.equals("monitorDatapumpJob")) {
            this.setCachedObject(pageInfo, "monitorBean", null);
            // canMonitor returns null when the connected database user owns the job. Otherwise it
            // returns the localized message to show.
            final String status = canMonitor(pageInfo);
            if (MonitorController.m_logger.isEnabledFor(Priority.DEBUG)) {
                MonitorController.m_logger.error(new StringBuffer().append("MonitorController: onEvent(): status = ").append(status).toString());
            }
            // On refusal the page is rendered directly. It gets a bean created without a database
            // connection (fullInit false), so the view has something to bind to but no attach is
            // tried.
            if (status != null) {
                final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), NLSUtil.getClientLocale(request));
                errors.put("titleText", rb.getString("MONITOR_JOB_FAILURE_TITLE"));
                errors.put("mainText", status);
                request.setAttribute("messageType", "info");
                request.setAttribute("errors", errors);
                getMonitorBean(pageInfo, false);
                return "/database/data/monitorViewJob";
            }
            // Once access is granted, the full bean is built here and control passes to
            // viewDatapumpJob through a page forward. The forward carries oname, otype, target,
            // type and cancelURL so the next request rebuilds the same context.
            getMonitorBean(pageInfo);
            final Hashtable props = new Hashtable();
            props.put("event", "viewDatapumpJob");
            String url = new StringBuffer().append(request.getContextPath()).append("/console/database/data/monitor").toString();
            url = URLUtil.getURL(url, props);
            url = ParamUtil.appendParams(url, "oname,otype,target,type,cancelURL", request);
            final PageForward pageForward = new PageForward(url, true);
            this.setPageForward(pageInfo, pageForward);
            return null;
        }
        else if (event.equals("viewLogFile")) {
            // The log is reached only through the host credentials page. Its OK event validates
            // the credentials before the log view is returned.
            return "/database/data/monitorHostCredentials";
        }
        else if (event.equals("hostCredentialsOK")) {
            // onSubmitForm binds the credentials into the bean and, when binding succeeds,
            // validates and saves them. If errors come back, the page named in the request's
            // pageName parameter is shown again.
            errors = this.onSubmitForm(pageInfo);
            if (errors != null && !errors.isEmpty()) {
                request.setAttribute("messageType", "error");
                request.setAttribute("errors", errors);
                return request.getParameter("pageName");
            }
            return "/database/data/monitorViewLog";
        }
        else if (event.equals("hostCredentialsCancel")) {
            // Leaving the credentials page goes through the same refresh-and-forward path as
            // cancelling a job dialog.
            newPage = this.handleAlterCancel(pageInfo, errors);
        }
        else if (event.equals("viewLogFileOK")) {
            // Returns to the job view by forwarding to viewDatapumpJob. That event does the attach
            // and refresh, so nothing is done to the job here.
            final Hashtable props = new Hashtable();
            props.put("event", "viewDatapumpJob");
            String url = new StringBuffer().append(request.getContextPath()).append("/console/database/data/monitor").toString();
            url = URLUtil.getURL(url, props);
            url = ParamUtil.appendParams(url, "oname,otype,target,type,cancelURL", request);
            final PageForward pageForward = new PageForward(url, true);
            this.setPageForward(pageInfo, pageForward);
            return null;
        }
        else if (event.equals("viewDatapumpJob")) {
            // Only the exact text "true" makes the view attach and refresh. A missing or blank
            // value defaults to "true", while "false" or any other text skips both. For example,
            // the forward after a state change sends "false", so the view renders from the bean as
            // it stands.
            String attachToJob = null;
            attachToJob = Em2goUtil.getParameterFromRequest(request, "ATTACH_TO_JOB");
            if (attachToJob == null || attachToJob.trim().equals("")) {
                attachToJob = "true";
            }
            newPage = this.handleViewDatapumpJob(pageInfo, event, errors, attachToJob.equals("true"));
        }
        else if (event.equals("viewDatapumpJobOK")) {
            // The OK button on the job view ends monitoring. handleStopMonitor detaches and
            // forwards to the cancel URL.
            newPage = this.handleStopMonitor(pageInfo, errors);
        }
        else if (event.equals("addFile") || event.equals("changeJobState") || event.equals("changeParallelism")) {
            newPage = this.handleAlterJob(pageInfo, event, errors);
        }
        else if (event.equals("addFileOK") || event.equals("changeParallelismOK")) {
            newPage = this.handleAlterJobOK(pageInfo, event, errors);
        }
        else if (event.equals("addFileCancel") || event.equals("changeJobStateCancel") || event.equals("changeParallelismCancel")) {
            newPage = this.handleAlterCancel(pageInfo, errors);
        }
        else if (event.equals("changeJobStateOK")) {
            // The form is bound into the cached bean first, so getJobAction reflects the action
            // the user just picked. STOP is not carried out here: the confirmation page is shown
            // with an empty confirmation text, and the bean keeps the chosen action for the next
            // request.
            final MonitorBean monitorBean = getMonitorBean(pageInfo);
            BeanUtils.setPropertiesFromRequest(monitorBean, request, errors);
            final String jobAction = monitorBean.getJobAction();
            if (jobAction != null && jobAction.equalsIgnoreCase("STOP")) {
                final Hashtable info = new Hashtable();
                info.put("mainText", "");
                request.setAttribute("messageType", "confirmation");
                request.setAttribute("errors", info);
                newPage = "/database/data/monitorConfirmStop";
            }
            else {
                newPage = this.handleAlterJobOK(pageInfo, event, errors);
            }
        }
        else if (event.equals("confirmStopOK")) {
            // The confirmation reuses the changeJobStateOK path. The cached bean still holds the
            // STOP action bound on the previous request, and that is what changeJobState applies.
            newPage = this.handleAlterJobOK(pageInfo, "changeJobStateOK", errors);
        }
        else if (event.equals("confirmStopCancel")) {
            // Declining the stop returns to the job view without touching the job or refreshing
            // it.
            newPage = "/database/data/monitorViewJob";
        }
        else if (event.equals("refresh")) {
            newPage = this.handleRefresh(pageInfo, errors);
        }
        if (errors != null && !errors.isEmpty()) {
            request.setAttribute("messageType", "info");
            request.setAttribute("errors", errors);
        }
        return newPage;
    }

    /**
     * Overload that always attaches. handleRefresh uses it.
     */
    private String handleViewDatapumpJob(final PageInfo pageInfo, final String event, final Hashtable errors) throws ServletException, IOException {
        return this.handleViewDatapumpJob(pageInfo, event, errors, true);
    }

    /**
     * When attachFlag is set, this attaches only if the bean has no valid handle and then
     * refreshes the job status. A message parked in the cache by an earlier request is moved to
     * this request once, with "errors" winning over "info". Any exception becomes a failure title
     * and text in errors, which onEvent then exposes. The job view page is returned only for the
     * refresh and viewDatapumpJob events, and this request's URL is saved for the navigator path.
     */
    private String handleViewDatapumpJob(final PageInfo pageInfo, final String event, final Hashtable errors, final boolean attachFlag) throws ServletException, IOException {
        final HttpServletRequest request = pageInfo.getServletRequest();
        final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), NLSUtil.getClientLocale(request));
        Exception saveException = null;
        MonitorBean monitorBean = null;
        try {
            if (attachFlag) {
                monitorBean = this.getMonitorBean(pageInfo);
                if (!monitorBean.isHandleValid()) {
                    monitorBean.attachJob();
                }
                monitorBean.refreshJobInformation();
            }
            // handleAlterCancel caches "errors" and processInfo caches "info" before forwarding
            // here. Clearing each entry as it is read makes the message appear on one view only.
            Hashtable info = (Hashtable)this.getCachedObject(pageInfo, "errors");
            if (info != null) {
                this.setCachedObject(pageInfo, "errors", null);
                request.setAttribute("messageType", "error");
                request.setAttribute("errors", info);
            }
            else {
                info = (Hashtable)this.getCachedObject(pageInfo, "info");
                if (info != null) {
                    this.setCachedObject(pageInfo, "info", null);
                    request.setAttribute("messageType", "info");
                    request.setAttribute("errors", info);
                }
            }
        }
        catch (Exception e) {
            saveException = e;
        }
        // decipherException replaces the exception text with a database-not-available message when
        // the bean reports a lost target connection.
        if (saveException != null) {
            errors.put("titleText", rb.getString("MONITOR_JOB_FAILURE_TITLE"));
            errors.put("mainText", this.decipherException(monitorBean, saveException, pageInfo));
        }
        String newPage = null;
        if (event.equals("refresh") || event.equals("viewDatapumpJob")) {
            newPage = "/database/data/monitorViewJob";
        }
        this.saveMonitorViewUrl(pageInfo);
        return newPage;
    }

    /**
     * Opens one of the three alter dialogs. A bean flagged for delayed attach is attached and
     * refreshed first, and the flag is cleared only when both succeed. On failure the current page
     * (the pageName parameter) is shown again with a message. If a valid handle was still
     * obtained, processInfo puts the message in the request; otherwise processException fills
     * errors. Any other event returns null.
     */
    private String handleAlterJob(final PageInfo pageInfo, final String event, final Hashtable errors) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        MonitorBean monitorBean = null;
        final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), NLSUtil.getClientLocale(request));
        monitorBean = getMonitorBean(pageInfo);
        Exception saveException = null;
        if (monitorBean.isDelayedAttach()) {
            try {
                monitorBean.attachJob();
                monitorBean.refreshJobInformation();
                monitorBean.setDelayedAttach(false);
            }
            catch (Exception e) {
                saveException = e;
                if (MonitorController.m_logger.isEnabledFor(Priority.ERROR)) {
                    MonitorController.m_logger.error(new StringBuffer().append("MonitorController: handleAlterJob: ").append(e).toString());
                }
            }
        }
        if (saveException != null) {
            if (monitorBean.isHandleValid()) {
                this.processInfo(pageInfo, event, saveException);
            }
            else {
                this.processException(pageInfo, event, saveException, errors);
            }
            return request.getParameter("pageName");
        }
        if (event.equals("addFile")) {
            return "/database/data/monitorAddFile";
        }
        if (event.equals("changeJobState")) {
            return "/database/data/monitorChangeJobState";
        }
        if (event.equals("changeParallelism")) {
            return "/database/data/monitorChangeParallelism";
        }
        return null;
    }

    /**
     * Applies the change from a dialog. On success it forwards to viewDatapumpJob and, through
     * processInfo, caches a success message for that view. On failure it stays on the page named
     * by pageName, with the message placed by processInfo or, when the bean has no valid handle,
     * by processException.
     */
    private String handleAlterJobOK(final PageInfo pageInfo, final String event, Hashtable errors) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        String newPage = null;
        final Object bean = this.getBean(pageInfo);
        final MonitorBean monitorBean = getMonitorBean(pageInfo);
        final String pageName = request.getParameter("pageName");
        Exception saveException = null;
        try {
            if (event.equals("addFileOK")) {
                final String dirName = request.getParameter("fileDirectoryObject");
                final String fileName = request.getParameter("dumpFileName");
                String fileSize = request.getParameter("fileSize");
                final String autoExtendible = request.getParameter("autoExtendible");
                // The add-file form must send autoExtendible, because equalsIgnoreCase is called
                // on it directly. A true value blanks fileSize, so the file is added with an empty
                // size.
                if (autoExtendible.equalsIgnoreCase("true")) {
                    fileSize = "";
                }
                monitorBean.addDumpFile(dirName, fileName, fileSize);
                monitorBean.addDatabaseDumpFiles();
            }
            else if (event.equals("changeJobStateOK")) {
                // The chosen action is bound before changeJobState runs. The bean's execId is then
                // exposed to the page.
                BeanUtils.setPropertiesFromRequest(bean, request, errors);
                monitorBean.changeJobState();
                request.setAttribute("execId", monitorBean.getExecId());
            }
            else if (event.equals("changeParallelismOK")) {
                // When validation fails, the method returns at once with messageType error. This
                // skips both the forward and processInfo, so no success or failure message is
                // cached.
                final Hashtable formErrors = this.onSubmitForm(pageInfo);
                if (formErrors != null && !formErrors.isEmpty()) {
                    request.setAttribute("messageType", "error");
                    request.setAttribute("errors", formErrors);
                    return request.getParameter("pageName");
                }
                else {
                    BeanUtils.setPropertiesFromRequest(bean, request, errors);
                    monitorBean.changeParallelism();
                }
            }
        }
        catch (Exception e) {
            saveException = e;
        }
        if (saveException == null) {
            final Hashtable props = new Hashtable();
            props.put("event", "viewDatapumpJob");
            // After a state change the forward carries ATTACH_TO_JOB=false, so the view event
            // skips attach and refresh and shows the bean as changeJobState left it.
            if (event.equals("changeJobStateOK")) {
                monitorBean.getJobAction();
                props.put("ATTACH_TO_JOB", "false");
            }
            String url = new StringBuffer().append(request.getContextPath()).append("/console/database/data/monitor").toString();
            url = URLUtil.getURL(url, props);
            url = ParamUtil.appendParams(url, "oname,otype,target,type,cancelURL", request);
            final PageForward pageForward = new PageForward(url, true);
            this.setPageForward(pageInfo, pageForward);
            newPage = null;
        }
        else {
            newPage = pageName;
        }
        // Only a failure without a valid handle goes to the errors table. Otherwise processInfo
        // runs: it caches a success message when nothing was thrown, or puts the failure message
        // straight into this request.
        if (saveException != null && !monitorBean.isHandleValid()) {
            this.processException(pageInfo, event, saveException, errors);
        }
        else {
            this.processInfo(pageInfo, event, saveException);
        }
        return newPage;
    }

    /**
     * On success, this caches a title and text chosen by event under "info", for the view that
     * follows the forward; any event other than the three OK events caches two empty strings. On
     * failure, the text starts as the exception message and is replaced by the formatted error
     * stack of the job handle when one can be read. The title matches either the dialog-open or
     * the OK event, and the result goes straight into the current request.
     */
    private void processInfo(final PageInfo pageInfo, final String event, final Exception saveException) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), NLSUtil.getClientLocale(request));
        final Hashtable info = new Hashtable();
        String mesg = "";
        String title = "";
        if (saveException == null) {
            if (event.equals("addFileOK")) {
                title = rb.getString("ADD_FILE_SUCCESS_TITLE");
                mesg = rb.getString("ADD_FILE_SUCCESS_TEXT");
            }
            else if (event.equals("changeJobStateOK")) {
                title = rb.getString("CHANGE_JOB_STATE_SUCCESS_TITLE");
                mesg = rb.getString("CHANGE_JOB_STATE_SUCCESS_TEXT");
            }
            else if (event.equals("changeParallelismOK")) {
                title = rb.getString("CHANGE_PARALLELISM_SUCCESS_TITLE");
                mesg = rb.getString("CHANGE_PARALLELISM_SUCCESS_TEXT");
            }
            info.put("titleText", title);
            info.put("mainText", mesg);
            this.setCachedObject(pageInfo, "info", info);
        }
        else {
            mesg = saveException.getMessage();
            String errorString = null;
            final MonitorBean monitorBean = getMonitorBean(pageInfo);
            if (monitorBean.isHandleValid()) {
                try {
                    final Vector errorStrings = new Vector();
                    final Vector errorValues = new Vector();
                    final String handle = monitorBean.getHandle();
                    // The handle is stored as text and parsed to an int here. readErrorStack fills
                    // the two vectors, and only a true result leads to formatting. A SQLException
                    // is logged, and the exception message is then kept.
                    if (MonitorBean.readErrorStack(this.getEMConnection(pageInfo), Integer.parseInt(handle), errorStrings, errorValues)) {
                        errorString = MonitorBean.formatError(errorStrings, errorValues, mesg, NLSUtil.getClientLocale(request), 2);
                    }
                }
                catch (SQLException ex) {
                    if (MonitorController.m_logger.isEnabledFor(Priority.ERROR)) {
                        MonitorController.m_logger.error(new StringBuffer().append("MonitorBean: processInfo(): readErrorStack Exception: ").append(ex).toString());
                    }
                }
            }
            if (errorString != null && !errorString.equals("")) {
                mesg = errorString;
            }
            if (event.equals("addFileOK") || event.equals("addFile")) {
                title = rb.getString("ERROR_ADD_FILE_FAILURE_TITLE");
            }
            else if (event.equals("changeJobStateOK") || event.equals("changeJobState")) {
                title = rb.getString("ERROR_CHANGE_JOB_STATE_FAILURE_TITLE");
            }
            else if (event.equals("changeParallelismOK") || event.equals("changeParallelism")) {
                title = rb.getString("ERROR_CHANGE_PARALLELISM_FAILURE_TITLE");
            }
            info.put("titleText", title);
            info.put("mainText", mesg);
            request.setAttribute("messageType", "info");
            request.setAttribute("errors", info);
        }
    }
    
    /**
     * Works like the failure branch of processInfo, but the title and text go into the caller's
     * errors table rather than the request. The error stack is read even when the bean holds no
     * valid handle. An event not listed below leaves the title empty.
     */
    private void processException(final PageInfo pageInfo, final String event, final Exception saveException, final Hashtable errors) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), NLSUtil.getClientLocale(request));
        final Hashtable info = new Hashtable();
        String mesg = "";
        String title = "";
        if (saveException != null) {
            mesg = saveException.getMessage();
        }
        String errorString = null;
        final MonitorBean monitorBean = getMonitorBean(pageInfo);
        // When the bean has no valid handle, 0 is passed to readErrorStack in place of a parsed
        // handle.
        int hndl = 0;
        if (monitorBean.isHandleValid()) {
            final String handle = monitorBean.getHandle();
            hndl = Integer.parseInt(handle);
        }
        try {
            final Vector errorStrings = new Vector();
            final Vector errorValues = new Vector();
            if (MonitorBean.readErrorStack(this.getEMConnection(pageInfo), hndl, errorStrings, errorValues)) {
                errorString = MonitorBean.formatError(errorStrings, errorValues, mesg, NLSUtil.getClientLocale(request), 2);
            }
        }
        catch (SQLException ex) {
            if (MonitorController.m_logger.isEnabledFor(Priority.ERROR)) {
                MonitorController.m_logger.error(new StringBuffer().append("MonitorBean: processInfo(): readErrorStack Exception: ").append(ex).toString());
            }
        }
        // An empty formatted stack is treated like a failed read, so the exception message stays.
        if (errorString != null && !errorString.equals("")) {
            mesg = errorString;
        }
        errors.put("mainText", mesg);
        if (event.equals("changeJobState")) {
            title = rb.getString("ERROR_CHANGE_JOB_STATE_FAILURE_TITLE");
        }
        else if (event.equals("addFile")) {
            title = rb.getString("ERROR_ADD_FILE_FAILURE_TITLE");
        }
        else if (event.equals("changeParallelism")) {
            title = rb.getString("ERROR_CHANGE_PARALLELISM_FAILURE_TITLE");
        }
        else if (event.equals("addFileOK")) {
            title = rb.getString("ERROR_ADD_FILE_FAILURE_TITLE");
        }
        else if (event.equals("changeJobStateOK")) {
            title = rb.getString("ERROR_CHANGE_JOB_STATE_FAILURE_TITLE");
        }
        else if (event.equals("changeParallelismOK")) {
            title = rb.getString("ERROR_CHANGE_PARALLELISM_FAILURE_TITLE");
        }
        errors.put("titleText", title);
    }
    
    /**
     * The bean must not be null, because lostTargetConnection is checked before anything else. A
     * lost connection takes priority over the exception text. A null exception or a null message
     * yields an empty string.
     */
    private String decipherException(final MonitorBean monitorBean, final Exception e, final PageInfo pageInfo) {
        if (monitorBean.lostTargetConnection()) {
            final HttpServletRequest request = pageInfo.getServletRequest();
            final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), NLSUtil.getClientLocale(request));
            return rb.getString("DATABASE_NOT_AVAILABLE");
        }
        if (e == null) {
            return "";
        }
        String msg = e.getMessage();
        if (msg == null) {
            msg = "";
        }
        return msg;
    }

    /**
     * Refreshes the job status and forwards to viewDatapumpJob, returning null. On failure the
     * error table is also cached under "errors", so the view after the forward shows it once;
     * onEvent exposes the same table on this request as well.
     */
    private String handleAlterCancel(final PageInfo pageInfo, final Hashtable errors) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), NLSUtil.getClientLocale(request));
        Exception saveException = null;
        MonitorBean monitorBean = null;
        this.getBean(pageInfo);
        try {
            monitorBean = this.getMonitorBean(pageInfo);
            monitorBean.refreshJobInformation();
        }
        catch (Exception e) {
            saveException = e;
        }
        if (saveException != null) {
            errors.put("titleText", rb.getString("MONITOR_JOB_FAILURE_TITLE"));
            errors.put("mainText", this.decipherException(monitorBean, saveException, pageInfo));
            this.setCachedObject(pageInfo, "errors", errors);
        }
        final Hashtable props = new Hashtable();
        props.put("event", "viewDatapumpJob");
        String url = new StringBuffer().append(request.getContextPath()).append("/console/database/data/monitor").toString();
        url = URLUtil.getURL(url, props);
        url = ParamUtil.appendParams(url, "oname,otype,target,type,cancelURL", request);
        final PageForward pageForward = new PageForward(url, true);
        this.setPageForward(pageInfo, pageForward);
        return null;
    }

    /**
     * Stores the refreshChoice parameter on the bean (null when absent), which
     * setRequestAttributes hands back to the page. It then re-runs the view with attach.
     */
    private String handleRefresh(final PageInfo pageInfo, final Hashtable errors) throws ServletException, IOException {
        final HttpServletRequest request = pageInfo.getServletRequest();
        MonitorBean monitorBean = null;
        monitorBean = getMonitorBean(pageInfo);
        final String autoRefresh = request.getParameter("refreshChoice");
        monitorBean.setRefreshChoice(autoRefresh);
        return this.handleViewDatapumpJob(pageInfo, "refresh", errors);
    }

    /**
     * A failed detach is only logged, and monitoring still ends. The cancel URL is computed before
     * the bean is dropped from the cache, because getCancelURL reads the bean's job action. Doing
     * it after the removal would make getMonitorBean build a new bean.
     */
    private String handleStopMonitor(final PageInfo pageInfo, final Hashtable errors) {
        final MonitorBean monitorBean = getMonitorBean(pageInfo);
        if (monitorBean == null) {
            return null;
        }
        try {
            monitorBean.detachHandle();
        }
        catch (Exception e) {
            if (MonitorController.m_logger.isEnabledFor(Priority.DEBUG)) {
                MonitorController.m_logger.error(new StringBuffer().append("MonitorController: handleStopMonitor(): Detach Failed").append(e).toString());
            }
        }
        final PageForward pageForward = new PageForward(this.getCancelURL(pageInfo), true);
        this.setCachedObject(pageInfo, "monitorBean", null);
        this.setPageForward(pageInfo, pageForward);
        return null;
    }

    /**
     * Full-init overload used by most callers.
     */
    private MonitorBean getMonitorBean(final PageInfo pageInfo) {
        return this.getMonitorBean(pageInfo, true);
    }

    /**
     * Returns the cached bean, creating it on first use from target, type, oname, the job owner
     * and execId. oname is passed as both of the first two names. With fullInit false, init gets
     * no EM connection and the user name and repository connection are not set. A bean first built
     * that way keeps that init, and later full calls only add the repository connection. The
     * cancel URL is also cached when the bean is created.
     */
    private MonitorBean getMonitorBean(final PageInfo pageInfo, final boolean fullInit) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        MonitorBean monitorBean = (MonitorBean)this.getCachedObject(pageInfo, "monitorBean");
        if (monitorBean == null) {
            final Locale local = NLSUtil.getClientLocale(request);
            this.setCancelURL(pageInfo);
            monitorBean = new MonitorBean(local);
            final String targetName = request.getParameter("target");
            final String targetType = request.getParameter("type");
            final String jobName = request.getParameter("oname");
            final String jobOwner = this.getJobOwner(pageInfo);
            final String execId = request.getParameter("execId");
            // The presence of execId marks the bean as opened from the job system. The same
            // parameter also selects the job-owner lookup and the cancel URL.
            monitorBean.setInvokedFromJobSystem(execId != null);
            monitorBean.init(fullInit ? this.getEMConnection(pageInfo) : null, jobName, jobName, jobOwner, execId, targetName, targetType);
            if (fullInit) {
                monitorBean.setEMUser(LoginUtil.getUserName(request));
            }
            this.setCachedObject(pageInfo, "monitorBean", monitorBean);
        }
        if (fullInit) {
            // The repository connection comes from the current request, so it is set again on
            // every full call rather than only at creation.
            monitorBean.setRepositoryConnection(this.getRepositoryConnection(pageInfo));
        }
        return monitorBean;
    }

    /**
     * Looks up the connection service by class name and asks it for a connection for this request.
     * A RuntimeException is logged and null is returned, so callers must accept a null connection.
     */
    protected EMConnection getRepositoryConnection(final PageInfo pageInfo) {
        final ConnectionService connSrv = (ConnectionService)ServiceUtil.getService(pageInfo.getServletContext(), ((MonitorController.connectionServiceClass == null) ? (MonitorController.connectionServiceClass = loadClass("oracle.sysman.emSDK.svc.conn.ConnectionService")) : MonitorController.connectionServiceClass).getName());
        EMConnection conn = null;
        try {
            conn = (EMConnection)connSrv.getConnection(pageInfo.getServletRequest());
        }
        catch (RuntimeException e) {
            if (MonitorController.m_logger.isEnabledFor(Priority.ERROR)) {
                MonitorController.m_logger.error(new StringBuffer().append("MonitorController: getRepositoryConnection(): ").append(e).toString());
            }
        }
        return conn;
    }

    /**
     * After the base attributes, this exposes to the page the bean, its files table bound to this
     * request, the refresh choice, four message bundles wrapped as data objects, and the host
     * credentials bean. It uses the full-init getMonitorBean, so it can create the bean if none is
     * cached.
     */
    protected void setRequestAttributes(final PageInfo pageInfo) {
        super.setRequestAttributes(pageInfo);
        final HttpServletRequest request = pageInfo.getServletRequest();
        final MonitorBean monitorBean = this.getMonitorBean(pageInfo);
        final MonitorFilesTableUI monitorFilesTableUI = monitorBean.getMonitorFilesTableUI();
        monitorFilesTableUI.setRequestObject(request);
        request.setAttribute("monitorBean", monitorBean);
        request.setAttribute("refreshChoice", monitorBean.getRefreshChoice());
        request.setAttribute("monitorBundle", new BundleDataObject(NLSUtil.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), request)));
        request.setAttribute("exportBundle", new BundleDataObject(NLSUtil.getBundle(((MonitorController.exportMsgClass == null) ? (MonitorController.exportMsgClass = loadClass("oracle.sysman.db.rsc.impexp.ExportMsg")) : MonitorController.exportMsgClass).getName(), request)));
        request.setAttribute("importBundle", new BundleDataObject(NLSUtil.getBundle(((MonitorController.importMsgClass == null) ? (MonitorController.importMsgClass = loadClass("oracle.sysman.db.rsc.impexp.ImportMsg")) : MonitorController.importMsgClass).getName(), request)));
        request.setAttribute("DBObjectBundle", new BundleDataObject(NLSUtil.getBundle(((MonitorController.dbObjectMsgClass == null) ? (MonitorController.dbObjectMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectMsg")) : MonitorController.dbObjectMsgClass).getName(), request)));
        request.setAttribute("credsBean", monitorBean.getDBHostCredsBean(pageInfo));
    }

    /**
     * Both forms delegate to LoginController. The static one serves callers that have only a
     * request.
     */
    protected EMConnection getEMConnection(final PageInfo pageInfo) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        return LoginController.getEMConnection(request);
    }

    public static EMConnection getEMConnection(final HttpServletRequest request) {
        return LoginController.getEMConnection(request);
    }

    /**
     * Builds the breadcrumb from the tabs, then the parent entry (the bean's title linked to the
     * cancel URL), then the monitor view entry. That entry links to the saved view URL only on a
     * dialog or log page, and is followed there by the page title as a final unlinked crumb. For
     * event=changeParallelism the path ends tabs, parent, monitor view, change-parallelism title.
     * The event parameter must be present, since equals is called on it.
     */
    public Link[] getNavigatorPath(final PageInfo pageInfo) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), NLSUtil.getClientLocale(request));
        final Vector links = new Vector();
        DBObjectLinkFactory.addTabsInfo(pageInfo, links);
        final MonitorBean monitorBean = this.getMonitorBean(pageInfo);
        if (monitorBean == null) {
            return null;
        }
        final String parentTitle = monitorBean.getParentTitle();
        final String parentURL = this.getCancelURL(pageInfo);
        final Link parentLink = createLink(parentTitle, parentURL, parentTitle);
        links.add(parentLink);
        final String event = request.getParameter("event");
        final String monitorViewURL = this.getMonitorViewUrl(pageInfo);
        final Link monitorViewLink = createLink(rb.getString("TITLE_INTRO"), "", rb.getString("TITLE_INTRO"));
        links.add(monitorViewLink);
        String title = null;
        if (event.equals("addFile")) {
            monitorViewLink.setDestination(monitorViewURL);
            title = monitorBean.getAddFileHeader();
        }
        else if (event.equals("changeJobState")) {
            monitorViewLink.setDestination(monitorViewURL);
            title = rb.getString("CHANGE_JOB_STATE_TITLE");
        }
        else if (event.equals("changeParallelism")) {
            monitorViewLink.setDestination(monitorViewURL);
            title = rb.getString("CHANGE_PARALLELISM_TITLE");
        }
        else if (event.equals("viewLogFile") || event.equals("hostCredentialsOK")) {
            monitorViewLink.setDestination(monitorViewURL);
            title = rb.getString("VIEW_LOG_FILE");
        }
        if (title != null) {
            final Link link = createLink(title, "", title);
            links.add(link);
        }
        final Link[] path = new Link[links.size()];
        links.copyInto(path);
        return path;
    }
    
    /**
     * Uses one text for both the display text and the name.
     */
    private static Link createLink(final String text, final String destination, final String name) {
        final Link link = new Link();
        link.setText(text);
        link.setDestination(destination);
        link.setName(name);
        return link;
    }

    /**
     * Falls back to the cached cancel URL that was set when the bean was created. When the bean's
     * job action is RESUME, that cached URL is first rebuilt from the bean's execId, so it points
     * at the results of that execution.
     */
    private String getCancelURL(final PageInfo pageInfo) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        String cancelURL = request.getParameter("cancelURL");
        // The caller-supplied cancelURL is used only after the locality check. Angle brackets are
        // then replaced with entities, so "a<b" becomes "a&lt;b".
        if (cancelURL != null && isLocalURL(cancelURL, request)) {
            if (cancelURL.indexOf("<") >= 0) {
                cancelURL = util.stringSubstitute(cancelURL, "<", "&lt;");
            }
            if (cancelURL.indexOf(">") >= 0) {
                cancelURL = util.stringSubstitute(cancelURL, ">", "&gt;");
            }
            return cancelURL;
        }
        final MonitorBean monitorBean = this.getMonitorBean(pageInfo);
        if (monitorBean != null) {
            final String jobAction = monitorBean.getJobAction();
            if (jobAction != null && jobAction.equalsIgnoreCase("RESUME")) {
                this.setCancelURL(pageInfo, monitorBean.getExecId());
            }
        }
        return (String)this.getCachedObject(pageInfo, "monitorbean.cancelurl");
    }

    private static boolean isLocalURL(final String url, final HttpServletRequest request) {
        final URI uri;
        try {
            uri = new URI(url.trim());
        }
        catch (URISyntaxException e) {
            return false;
        }
        final String scheme = uri.getScheme();
        if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            return false;
        }
        if (uri.getRawAuthority() == null) {
            return scheme == null;
        }
        final String host = uri.getHost();
        return host != null && host.equalsIgnoreCase(request.getServerName());
    }
    
    /**
     * Builds the job-results URL with ctxType=ctxSummary and the given execId, appends target and
     * type from the request, and caches it under "monitorbean.cancelurl" for getCancelURL.
     */
    private void setCancelURL(final PageInfo pageInfo, final String execId) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        final HashMap props = new HashMap();
        props.put("ctxType", "ctxSummary");
        props.put("execId", execId);
        final String baseURL = URLUtil.getURL(new StringBuffer().append(request.getContextPath()).append("/console/").append("jobs/results").toString(), props);
        this.setCachedObject(pageInfo, "monitorbean.cancelurl", ParamUtil.appendParams(baseURL, "target,type", request));
    }
    
    /**
     * Uses the request's execId. getMonitorBean calls this when it creates the bean.
     */
    private void setCancelURL(final PageInfo pageInfo) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        this.setCancelURL(pageInfo, request.getParameter("execId"));
    }

    private String getMonitorViewUrl(final PageInfo pageInfo) {
        return (String)this.getCachedObject(pageInfo, "monitorbean.monitorviewurl");
    }

    /**
     * Only the URI and query string are kept, so parameters sent in a form body are not part of
     * the saved URL. getNavigatorPath links the monitor view crumb to it.
     */
    private void saveMonitorViewUrl(final PageInfo pageInfo) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        String monitorViewUrl = request.getRequestURI();
        final String queryString = request.getQueryString();
        if (queryString != null) {
            monitorViewUrl = new StringBuffer().append(monitorViewUrl).append("?").append(queryString).toString();
        }
        this.setCachedObject(pageInfo, "monitorbean.monitorviewurl", monitorViewUrl);
    }

    /**
     * Returns null only when there is no bean. On the host credentials page, the credentials bean
     * is bound first and its user name and password are copied into the monitor bean. The request
     * is then bound into the monitor bean using the same errors table. Binding errors are returned
     * before any validation, and validatePage runs only when the bean implements Validation.
     */
    protected Hashtable onSubmitForm(final PageInfo pageInfo) {
        final Object bean = this.getBean(pageInfo);
        if (bean == null) {
            return null;
        }
        final HttpServletRequest request = pageInfo.getServletRequest();
        Hashtable errors = new Hashtable();
        new Vector();
        String pageName = request.getParameter("pageName");
        if (pageName == null) {
            pageName = "";
        }
        if (pageName.equals("/database/data/monitorHostCredentials")) {
            final MonitorBean monitorBean = (MonitorBean)bean;
            final DBHostCredsBean dbHostCredsBean = monitorBean.getDBHostCredsBean(pageInfo);
            if (dbHostCredsBean != null) {
                // A fresh table replaces the one created above, so both bindings that follow share
                // it.
                errors = new Hashtable();
                BeanUtils.setPropertiesFromRequest(dbHostCredsBean, request, errors);
                monitorBean.setHostUserName(dbHostCredsBean.getUserName());
                monitorBean.setHostPassword(dbHostCredsBean.getPassword());
            }
        }
        BeanUtils.setPropertiesFromRequest(bean, request, errors);
        if (errors != null && !errors.isEmpty()) {
            return errors;
        }
        if (bean instanceof Validation) {
            this.validatePage(pageInfo, pageName, errors);
        }
        return errors;
    }
    
    /**
     * Runs page-specific checks into errors. Credentials are saved only when validation added no
     * errors; the table is empty on entry because onSubmitForm returns earlier on binding errors.
     */
    private void validatePage(final PageInfo pageInfo, final String pageName, final Hashtable errors) {
        final MonitorBean monitorBean = this.getMonitorBean(pageInfo);
        if (monitorBean == null) {
            return;
        }
        if (pageName.equals("/database/data/monitorChangeParallelism")) {
            monitorBean.validateChangeParallelismPage(errors);
        }
        else if (pageName.equals("/database/data/monitorHostCredentials")) {
            monitorBean.validateHostCredentialsPage(errors);
            final DBHostCredsBean dbHostCredsBean = monitorBean.getDBHostCredsBean(pageInfo);
            if (dbHostCredsBean != null && errors.isEmpty()) {
                dbHostCredsBean.saveCreds(pageInfo);
            }
        }
    }

    /**
     * A null result means monitoring is allowed. With no database connection it returns the
     * database-not-available text from the command message bundle. The user and owner are compared
     * ignoring case, so "HR_ADMIN" and "hr_admin" match. An owner that cannot be found (null)
     * gives the not-owner message.
     */
    private String canMonitor(final PageInfo pageInfo) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        final EMConnection conn = this.getEMConnection(pageInfo);
        if (conn == null) {
            final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.dbObjectCommandMsgClass == null) ? (MonitorController.dbObjectCommandMsgClass = loadClass("oracle.sysman.db.rsc.DBObjectCommandMsg")) : MonitorController.dbObjectCommandMsgClass).getName(), NLSUtil.getClientLocale(request));
            return rb.getString("DATABASE_NOT_AVAILABLE");
        }
        final String dbUser = conn.getUsername();
        final String jobOwner = this.getJobOwner(pageInfo);
        if (dbUser != null && jobOwner != null && dbUser.equalsIgnoreCase(jobOwner)) {
            return null;
        }
        final ResourceBundle rb = ResourceBundle.getBundle(((MonitorController.monitorMsgClass == null) ? (MonitorController.monitorMsgClass = loadClass("oracle.sysman.db.rsc.impexp.MonitorMsg")) : MonitorController.monitorMsgClass).getName(), NLSUtil.getClientLocale(request));
        return rb.getString("MONITOR_NOT_OWNER_ERROR");
    }

    /**
     * execId takes precedence. The owner then comes from the job's "db_username" parameter, read
     * through a repository connection that is closed in finally. Otherwise rowId selects a row in
     * the jobs table cached by the jobs controller under its class name, and column 1 of that row
     * is read; rowId "3" reads row 3. A parse or lookup failure leaves the owner null.
     */
    private String getJobOwner(final PageInfo pageInfo) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        String jobOwner = null;
        final String execId = request.getParameter("execId");
        final String rowId = request.getParameter("rowId");
        if (execId != null) {
            final ServletContext context = pageInfo.getServletContext();
            final ConnectionService connectionService = (ConnectionService)ServiceUtil.getService(context, ((MonitorController.connectionServiceClass == null) ? (MonitorController.connectionServiceClass = loadClass("oracle.sysman.emSDK.svc.conn.ConnectionService")) : MonitorController.connectionServiceClass).getName());
            Connection connection = null;
            try {
                connection = connectionService.getConnection(request);
                final HashMap jobParameters = MonitorData.getJobParameters(connection, execId);
                jobOwner = (String)jobParameters.get("db_username");
            }
            catch (SQLException e) {
                if (MonitorController.m_logger.isEnabledFor(Priority.ERROR)) {
                    MonitorController.m_logger.error(new StringBuffer().append("MonitorController: getJobOwner(): ").append(e).toString());
                }
            }
            finally {
                JDBCUtil.close(connection);
            }
        }
        else if (rowId != null) {
            final MonitorJobsBean monitorJobsBean = (MonitorJobsBean)this.getCachedObject(pageInfo, ((MonitorController.monitorJobsControllerClass == null) ? (MonitorController.monitorJobsControllerClass = loadClass("oracle.sysman.db.util.data.MonitorJobsController")) : MonitorController.monitorJobsControllerClass).getName(), "monitorJobsBean");
            if (monitorJobsBean != null) {
                final MonitorJobsTableDS monitorJobsTableDS = monitorJobsBean.getMonitorJobsTableDS();
                if (monitorJobsTableDS != null) {
                    try {
                        final int row = Integer.parseInt(rowId);
                        jobOwner = (String)monitorJobsTableDS.getDataAt(row, 1);
                    }
                    catch (Exception ex) {}
                }
            }
        }
        return jobOwner;
    }

    /**
     * The help topic is set before the base class prepares the page.
     */
    protected PageForward prepareData(final PageInfo pageInfo) throws IOException, ServletException {
        this.setHelpTopic(pageInfo);
        return super.prepareData(pageInfo);
    }

    /**
     * Sets a fixed help topic for each page this controller handles.
     */
    protected void setHelpTopic(final PageInfo pageInfo) {
        final HttpServletRequest request = pageInfo.getServletRequest();
        final String helpTopic = "oemdba_consens_monitor_data_pump_job_page";
        Help.setHelpTopic(request, helpTopic);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy class
     * lookups above can sit inside expressions without a try block.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    static {
        // The logger category is shared with the other job code that uses the same name. The class
        // caches start empty and are filled by loadClass.
        m_logger = Category.getInstance("em.jobs.datapump");
        MonitorController.monitorMsgClass = null;
        MonitorController.connectionServiceClass = null;
        MonitorController.exportMsgClass = null;
        MonitorController.importMsgClass = null;
        MonitorController.dbObjectMsgClass = null;
        MonitorController.dbObjectCommandMsgClass = null;
        MonitorController.monitorJobsControllerClass = null;
    }
}
