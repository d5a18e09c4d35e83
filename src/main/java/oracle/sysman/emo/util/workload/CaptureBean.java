package oracle.sysman.emo.util.workload;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.CLOB;
import oracle.sysman.db.rsc.workload.CaptureMsg;
import oracle.sysman.db.rsc.workload.WorkloadMsg;
import oracle.sysman.emSDK.eml.SDKUIMsg;
import oracle.sysman.emSDK.job.dtd.Parameter;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Handling Capture UI.
 */
public class CaptureBean extends CaptureReplayBaseBean
{

    // train link IDs
    private static final String[] s_trainLinkIds = { 
        "TRAIN_LINK_ENVIRONMENT_CHECK",
        "TRAIN_LINK_OPTIONS",
        "TRAIN_LINK_PARAMETERS",
        "TRAIN_LINK_SCHEDULE",
        "TRAIN_LINK_REVIEW" 
    };
    
    // states maintained during input
    private boolean m_environmentCheckWarned = false;
    /**
     * Any value other than "RESTART" means the database is not restarted.
     */
    private String m_restartOption = "RESTART";
    // navigation
    private int m_navValue = 1;
    
    // capture input values
    private String m_captureName = null;
    private String m_captureDirectory = null;
    private String m_captureComment = null;
    private String m_shutdownParameter = "IMMEDIATE";
    private String m_startupParameter = "DEFAULT";
    private String m_startupPFileName = null;
    // states maintained for SPFile and PFile data
    private String m_spFile = null;
    /**
     * -1 means not looked up yet, 0 means no SPFile, 1 means SPFile in use; see getSPFile().
     */
    private int m_startedWithSPFile = -1;
    
    // validation states
    private boolean m_invalidCaptureName = false;
    private boolean m_invalidCaptureDirectory = false;
    private boolean m_invalidParameterFile = false;
    private boolean m_invalidScheduleEndDuration = false;
    private boolean m_captureNameNotUnique = false;
    // end type
    private String m_scheduleEndType = "NOT_SPECIFIED";
    /**
     * Both start at 0, so an unset DURATION end fails validation as 0h 0m.
     */
    private int m_endDurationHours;
    private int m_endDurationMinutes;

    // other beans
    private CredentialsBean m_credentialsBean = null;
    private CapturedWorkloadBean m_capturedWorkloadBean = null;
    private CaptureStatisticsComparisonUIDataSource m_captureStatisticsComparisonBean = null;
    private WorkloadFiltersUIDataSource m_workloadFiltersBean = null;
    
    // capture summary page vars
    private boolean m_summaryPageShowPrompt = false;
    private boolean m_summaryPageNextDisabled = true;
    private boolean m_summaryPageShowCapture = false;
    private String m_captureDest = null;
    private String m_preprocessURL = null;
    private boolean m_captureActive = false;
    // variable used to render tab & content area when displaying capture details tabs
    private boolean m_showCaptureDetails = false;    
    private boolean m_showCaptureSummary = true;
    private boolean m_confirmCaptureStarted = false;
    private boolean m_monitoringCapture = false;
    private boolean m_exportAwrLaterRendered = false;
    private boolean m_exportAwrButtonRendered = false;
    // capture workload process ids kept across page calls
    private String m_startCaptureProcessId = null;
    private String m_stopCaptureProcessId = null;
    
    /**
      * Utility method to determine if there is a currently active capture on the target.
      * @param conn connection to the target database
      * @return true if there is an active capture on the target, false otherwise
      * @throws SQLException if an error occurs
      */
    public static boolean isCaptureRunning(Connection conn) throws SQLException
    {
        // -1 is the only "no capture" value; any ID of 0 or more counts as running.
        return (getActiveCaptureId(conn) > -1);
    }
    
    /**
      * Utility method to determine what workload capture ID may be currently captured on the target
      * @param conn connection to the target database
      * @return the currently active capture's ID, or -1 if no active capture occurring currently
      * @throws SQLException if an error occurs
      */
    public static int getActiveCaptureId(Connection conn) throws SQLException
    {
        int id = -1;
        if(conn == null)
        {
            return id;
        }
        PreparedStatement stmt = null;
        ResultSet result = null;
        try
        {
            // Only the first row is read. If several captures were IN PROGRESS, one of them is
            // returned without a set order.
            stmt = conn.prepareStatement("SELECT id FROM dba_workload_captures WHERE status = ?");
            if(stmt != null)
            {
                stmt.setString(1, "IN PROGRESS");
                result = stmt.executeQuery();
                if(result != null && result.next())
                {
                    id = result.getInt(1);
                }
            }
        }
        finally
        {
            JDBCUtil.close(stmt, result);
        }
        
        return id;
    }
    
    /**
      * Gets a capture ID using its name
      * @param conn connection to the target database
      * @param name the capture name 
      * @return the capture ID, or -1 if not found
      * @throws SQLException if an error occurs
      */
    public static int getCaptureIdByName(Connection conn, String name) throws SQLException
    {
        int id = -1;
        if(conn == null || name == null || name.length() == 0)
        {
            return id;
        }
        PreparedStatement stmt = null;
        ResultSet result = null;
        try
        {
            // Only the first matching row is used, whatever its status. The name uniqueness check
            // relies on this, so any existing capture with the name blocks reuse.
            stmt = conn.prepareStatement("SELECT id FROM dba_workload_captures WHERE name = ?");
            if(stmt != null)
            {
                stmt.setString(1, name);
                result = stmt.executeQuery();
                if(result != null && result.next())
                {
                    id = result.getInt(1);
                }
            }
        }
        finally
        {
            JDBCUtil.close(stmt, result);
        }
        return id;
    }
    
    /**
      * Gets a capture ID using its target directory
      * @param conn connection to the target database
      * @param name the capture target directory
      * @return the capture ID, or -1 if the arguments are missing
      * @throws SQLException if an error occurs
      */
    public static int getCaptureIdByDirectory(Connection conn, String name) throws SQLException
    {
        int id = -1;
        if(conn == null || name == null || name.length() == 0)
        {
            return id;
        }
        CallableStatement stmt = null;
        try
        {
            stmt = conn.prepareCall("BEGIN ? := dbms_workload_capture.get_capture_info(?); END;");
            if(stmt != null)
            {
                stmt.registerOutParameter(1, Types.NUMERIC);
                stmt.setString(2, name);
                stmt.execute();
                id = stmt.getInt(1);
            }
        }
        finally
        {
            JDBCUtil.close(stmt);
        }
        return id;
    }

    /**
      * Gets a capture report in HTML format
      * @param conn connection to the target database
      * @param id the capture ID the report is for
      * @return the capture report in HTML format, or null if an error occurred
      * @throws SQLException if an error occurs
      */
    public static String getWorkloadReport(Connection conn, int id) throws SQLException
    {
        return getWorkloadReport(conn, id, "HTML");
    }
    
    /**
      * Gets a capture report in a specified format
      * @param conn connection to the target database
      * @param id the capture ID the report is for
      * @param format desired report format (i.e. HTML, TEXT)
      * @return the capture report in the specified format, or null if an error occurred
      * @throws SQLException if an error occurs
      */
    public static String getWorkloadReport(Connection conn, int id, String format) throws SQLException
    {
        // An ID of 0 is accepted here, while deleteCaptureInfo and exportAwr require 1 or more.
        if(conn == null || id < 0 || format == null || format.length() == 0)
        {
            return null;
        }
        OracleCallableStatement stmt = null;
        CLOB result = null;
        try
        {
            stmt = (OracleCallableStatement)conn.prepareCall("BEGIN ? := dbms_workload_capture.report(?, ?); END;");
            if(stmt != null)
            {
                stmt.registerOutParameter(1, Types.CLOB);
                stmt.setInt(2, id);
                stmt.setString(3, format);
                stmt.execute();
                // The CLOB is read from the statement here, while it is still open; it is
                // converted to a string only after the statement is closed.
                result = stmt.getCLOB(1);
            }
        }
        finally
        {
            JDBCUtil.close(stmt);
        }
        
        try
        {
            return clobToString(result);
        }
        catch(IOException ioe)
        {
            s_logger.error("Failed to get workload report: " + ioe.getMessage());
            return null;
        }
        finally
        {
            // The temporary CLOB is freed in finally, so it is released even when conversion to a
            // string fails. The statement has already been closed at this point.
            if(result != null && result.isTemporary())
            {
                result.freeTemporary(); 
            }
        }
    }
    
    /**
      * Stops any work currently being captured
      * @param conn connection to the target database
      * @throws SQLException if an error occurs
      */
    public static void stopCapture(Connection conn) throws SQLException
    {
        if(conn == null)
        {
            return;
        }
        CallableStatement stmt = null;
        try
        {
            stmt = conn.prepareCall("BEGIN dbms_workload_capture.finish_capture(); END;");
            if(stmt != null)
            {
                stmt.execute();
            }
        }
        finally
        {
            JDBCUtil.close(stmt);
        } 
    }
    
    /**
      * Deletes all records for the specified capture
      * @param conn connection to the target database
      * @param id the workload capture ID
      * @throws SQLException if an error occurs
      */
    public static void deleteCaptureInfo(Connection conn, int id) throws SQLException
    {
        // IDs below 1 are ignored silently, and nothing is deleted.
        if(conn == null || id < 1)
        {
            return;
        }
        CallableStatement stmt = null;
        try
        {
            stmt = conn.prepareCall("BEGIN dbms_workload_capture.delete_capture_info(?); END;");
            stmt.setInt(1, id);
            if(stmt != null)
            {
                stmt.execute();
            }
        }
        finally
        {
            JDBCUtil.close(stmt);
        }         
    }
    
    /**
      * Export a workload capture to the AWR
      * @param conn connection to the target database
      * @param id workload capture ID
      * @param jobName name to give the job
      * @throws SQLException if an error occurs
      */
    public static void exportAwr(Connection conn, int id, String jobName) throws SQLException
    {
        // Invalid input returns without creating a job or raising an error. The ID must be 1 or
        // more, and the job name must be non-empty.
        if(conn == null || id < 1 || jobName == null || "".equals(jobName))
        {
            return;
        }
        
        CallableStatement stmt = null;
        try
        {
            stmt = 
                conn.prepareCall(
                    "BEGIN dbms_scheduler.create_job(" +
                        "job_name => ?, " +
                        "job_type => 'PLSQL_BLOCK', job_action => ?, " +
                        "start_date => SYSTIMESTAMP, " +
                        "auto_drop => TRUE, " +
                        "enabled => TRUE);" + 
                    "END;"
                );
            
            if(stmt != null)
            {
                String[] args = { Integer.toString(id) };
                // The ID is formatted as a string before it goes to MessageFormat, so it is
                // inserted as plain digits; a numeric argument would get locale grouping, such as
                // 1,234.
                String format = MessageFormat.format("BEGIN dbms_workload_capture.export_awr({0}); END;", args);
                // The job name is wrapped in double quotes, so the scheduler treats it as a quoted
                // identifier and keeps its case.
                stmt.setString(1, "\"" + jobName + "\"");
                stmt.setString(2, format);
                stmt.execute();
            }
        }
        finally
        {
            JDBCUtil.close(stmt);
        } 
    }
    
    /**
      * Retrieves the path to the SPFile used to start the database.
      * @param conn connection to the target database
      * @return the current extracted SPFile path, or null if none found
      * @throws SQLException if an error occurs
      */
    public static String getSPFile(Connection conn) throws SQLException
    {
        if(conn == null)
        {
            return null;
        }
        PreparedStatement stmt = null;
        ResultSet result = null;
        String spFile = null;
        try
        {
            // When the spfile value is null or missing, this returns null, which getSPFile()
            // records as "not started with an SPFile".
            stmt = conn.prepareStatement("SELECT value FROM v$parameter WHERE name = 'spfile'");
            if(stmt != null)
            {
                result = stmt.executeQuery();
                if(result != null && result.next())
                {
                    spFile = result.getString(1);
                }
            }
        }
        finally
        {
            JDBCUtil.close(stmt, result);
        }
        return spFile;
    }
    
    /**
     * Initializes this Capture workflow bean.
     * @param conn the target database connection
     * @param repConn the repository connection
     * @param targetName the target name
     * @param targetType the target type
     *
     */
    public void initialize(EMConnection conn, EMConnection repConn, String targetName, String targetType)
    {
        super.initialize(conn, repConn, targetName, targetType);
        
        // set the start Date to the next 5 minute mark of the target's time
        ScheduleBean sb = getJobScheduleBean();
        try{
        Calendar cal = GregorianCalendar.getInstance();
        // Shifts the local clock reading by the connection's delta so the rounding is done on the
        // target's time rather than the console's.
        long newTime = cal.getTimeInMillis() - conn.getDeltaTime();
        cal.setTimeInMillis(newTime);
        // Seconds and milliseconds are cleared so the start date falls exactly on the minute mark.
        cal.set(Calendar.MILLISECOND,0);
        cal.set(Calendar.SECOND,0);
        int min = cal.get(Calendar.MINUTE);
        // Rounds up to the next five-minute mark, always strictly later than now: minute 12 gives
        // 15, minute 15 gives 20, and minute 57 gives 60, which the lenient Calendar carries into
        // minute 0 of the next hour.
        min += (5 - min%5);
        cal.set(Calendar.MINUTE,min);
        sb.setStartDate(cal);
        }
        catch(Exception e)
        {
         // In case of any exception set will not be done...normal processing will continue            
        s_logger.error(e.getMessage(),e);
        }
        // set default capture name
        m_captureName = getDefaultCaptureName();
        // The job name starts out equal to the generated capture name; the two can be edited
        // separately afterwards.
        setJobName(m_captureName);
        
        setShowTrainDatabase(true);
    }
    
    /**
     * Initializes the credentials bean for the workload capture.
     * @param pageInfo the PageInfo context
     */
    public void initializeCredentials(PageInfo pageInfo)
    {
        CredentialsBean bean = getCredentialsBean();
        bean.initCreds(pageInfo, getTargetName(), getTargetType(), "DBCredsSYSDBA");
    }
    
    /**
     * Returns the destination URL Page of this workflow.
     * @return the destination URL
     */
    public String getDestination()
    {
        return "/console/database/workload/capture";
    }

    /**
     * Returns the home page title.
     * @return the home page title
     */
    public String getHomePageTitle()
    {
        return getPageTitle("TITLE_HOME");
    }
    
    /**
     * Returns the home page header.
     * @return the home page header
     */
    public String getHomePageHeader()
    {
        return getPageHeader("TITLE_HOME");
    }
    
    /**
     * Returns the environment check page title.
     * @return the environment check page title
     */
    public String getEnvironmentCheckPageTitle()
    {
        return getPageTitle("TITLE_ENVIRONMENT_CHECK");
    }

    /**
     * Returns the environment check page header.
     * @return the environment check page header
     */
    public String getEnvironmentCheckPageHeader()
    {
        return getPageHeader("TITLE_ENVIRONMENT_CHECK");
    } 
 
    /**
     * Returns the options page title.
     * @return the options page title
     */
    public String getOptionsPageTitle()
    {
        return getPageTitle("TITLE_OPTIONS");
    }
    
    /**
     * Returns the options page header.
     * @return the options page header
     */
    public String getOptionsPageHeader()
    {
        return getPageHeader("TITLE_OPTIONS");
    }   
    
    /**
     * Returns the parameters page title.
     * @return the parameters page title
     */
    public String getParametersPageTitle()
    {
        return getPageTitle("TITLE_PARAMETERS");
    }
    
    /**
     * Returns the parameters page header.
     * @return the parameters page header
     */
    public String getParametersPageHeader()
    {
        return getPageHeader("TITLE_PARAMETERS");
    }  
    
    /**
     * Returns the schedule page title.
     * @return the schedule page title
     */
    public String getSchedulePageTitle()
    {
        return getPageTitle("TITLE_SCHEDULE");
    }
    
    /**
     * Returns the schedule page header.
     * @return the schedule page header
     */
    public String getSchedulePageHeader()
    {
        return getPageHeader("TITLE_SCHEDULE");
    }
    
    /**
     * Returns the review page title.
     * @return the review page title
     */
    public String getReviewPageTitle()
    {
        return getPageTitle("TITLE_REVIEW");
    }
    
    /**
     * Returns the review page header.
     * @return the review page header
     */
    public String getReviewPageHeader()
    {
        return getPageHeader("TITLE_REVIEW");
    }
    
    /**
     * Returns the confirm database restart page title.
     * @return the confirm restart page title
     */
    public String getConfirmRestartPageTitle()
    {
        return getPageTitle("TITLE_CONFIRM_RESTART");
    }
    
    /**
     * Returns the confirm restart database page header.
     * @return the confirm restart page header
     */
    public String getConfirmRestartPageHeader()
    {
        return getPageHeader("TITLE_CONFIRM_RESTART");
    }
    
    /**
     * Returns the restart progress page title.
     * @return the restart progress page title
     */
    public String getRestartProgressPageTitle()
    {
        return getPageTitle("TITLE_RESTART_PROGRESS");
    }
    
    /**
     * Returns the restart progress page header.
     * @return the restart progress page header
     */
    public String getRestartProgressPageHeader()
    {
        return getPageHeader("TITLE_RESTART_PROGRESS");
    }
    /**
     * Returns the capture replay summary page title.
     * @return the capture replay summary page title.
     */
    public String getCaptureReplaySummaryPageTitle()
    {
        return getPageTitle("TITLE_CAPTURE_SUMMARY");
    }
    
    /**
     * Returns the capture replay summary page header.
     * @return the capture replay summary page header
     */
    public String getCaptureReplaySummaryPageHeader()
    {
        return getPageHeader("TITLE_CAPTURE_SUMMARY");
    }
    
    /**
     * The title and header show the loaded capture's formatted name.
     */
    public String getViewCaptureDetailsPageTitle()
    {
        CapturedWorkloadBean capturedWorkloadBean = getCapturedWorkloadBean();
        Object[] args = { capturedWorkloadBean.getNameFormatted() };
        return getPageTitleWithArgs("TITLE_VIEW_CAPTURE_DETAILS", args);        
    }
    
    public String getViewCaptureDetailsPageHeader()
    {
        CapturedWorkloadBean capturedWorkloadBean = getCapturedWorkloadBean();
        Object[] args = { capturedWorkloadBean.getNameFormatted() };
        return getPageHeaderWithArgs("TITLE_VIEW_CAPTURE_DETAILS", args);        
    }

    public String getViewCaptureHistoryPageTitle()
    {
        return getPageTitle("TITLE_VIEW_CAPTURE_HISTORY");
    }
    
    public String getViewCaptureHistoryPageHeader()
    {
        return getPageHeader("TITLE_VIEW_CAPTURE_HISTORY");
    }

    /**
     * Returns the Credentials Bean for this workflow.  The bean is lazily loaded.
     * @return the capture credentials bean
     */
    public CredentialsBean getCredentialsBean()
    {
        if(m_credentialsBean != null)
        {
            return m_credentialsBean;
        }
        m_credentialsBean = new CredentialsBean();
        
        return m_credentialsBean;
    } 
    
    /**
     * Returns the Captured Workload Bean for this workflow.  The bean is lazily loaded.
     * @return the capture workload bean
     */    
    public CapturedWorkloadBean getCapturedWorkloadBean()
    {
        if(m_capturedWorkloadBean != null)
        {
            return m_capturedWorkloadBean;
        }
        m_capturedWorkloadBean = new CapturedWorkloadBean();
        m_capturedWorkloadBean.setLocale(getLocale());
        
        return m_capturedWorkloadBean;
    }    
    
    /**
     * Returns the Workload Filters Bean for this workflow.
     * @param pageInfo the UI's PageInfo
     * @return the capture workload filters bean
     */        
    public WorkloadFiltersUIDataSource getWorkloadFiltersBean(PageInfo pageInfo)
    {
        HttpServletRequest request = pageInfo.getServletRequest();
        // The cached bean is reused so filter inputs survive across pages. Only the context path
        // is refreshed for the current request.
        if(m_workloadFiltersBean != null)
        {
            // reuse the cached bean so the inputs are kept
            m_workloadFiltersBean.setContextPath(request.getContextPath());
            return m_workloadFiltersBean;
        }
        WorkloadFiltersDataSource dataSource = new WorkloadFiltersDataSource();
        if(dataSource == null)
        {
            return null;
        }
        // The filters use the request's locale, not the bean's locale.
        dataSource.setLocale(pageInfo.getServletRequest().getLocale());
        dataSource.populateDefault();
        m_workloadFiltersBean = new WorkloadFiltersUIDataSource(dataSource);
        m_workloadFiltersBean.setContextPath(request.getContextPath());
        return m_workloadFiltersBean;
    }    
    
    /**
     * Returns the Capture Statistics Comparison Bean for this workflow.  The bean is lazily loaded.
     * @param pageInfo the UI's PageInfo
     * @return the capture statistics comparision bean
     */    
    public CaptureStatisticsComparisonUIDataSource getCaptureStatisticsComparisonBean(PageInfo pageInfo)
    {
        if(m_captureStatisticsComparisonBean != null)
        {
            return m_captureStatisticsComparisonBean;
        }
        CaptureStatisticsComparisonDataSource dataSource = new CaptureStatisticsComparisonDataSource();
        if(dataSource == null)
        {
            return null;
        }
        dataSource.setLocale(pageInfo.getServletRequest().getLocale());
        m_captureStatisticsComparisonBean = new CaptureStatisticsComparisonUIDataSource(dataSource);
        
        return m_captureStatisticsComparisonBean;
    } 
    
    /**
     * Returns an array of the training link labels.
     * @return the training link labels
     */
    public String[] getTrainLinks()
    {
        String[] links = new String[s_trainLinkIds.length];
        ResourceBundle resourceBundle = getResourceBundle();
        if(resourceBundle != null)
        {
            for(int i = 0; i < s_trainLinkIds.length; i++)
            {
                // Labels follow the order of s_trainLinkIds. Without a bundle the array holds
                // nulls.
                links[i] = resourceBundle.getString(s_trainLinkIds[i]);
            }
        }
        
        return links;
    }
    
    /**
     * Returns the training current step index.
     * @return the training current step index
     */
    public int getTrainSelectedIndex()
    {
        // The navigation value is 1-based and the train index 0-based, so step 5 (review) gives
        // index 4. Out-of-range values fall back to the first step.
        if(m_navValue >= 1 && m_navValue <= getMaxNavValue())
        {
            return (m_navValue - 1);
        }
        return 0;
    } 
    
    /**
     * Returns the maximum training step value.
     * @return the maximum training step value
     */
    public int getMaxNavValue()
    {
        return s_trainLinkIds.length; 
    }
    
    /**
     * Returns the training nav value.
     * @return the training nav value
     */
    public int getNavValue()
    {
        return m_navValue;
    }

    /**
     * Sets the training nav value.
     * @param navValue the training nav value to set
     */
    public void setNavValue(int navValue)
    {
        m_navValue = navValue;
    }
    
    /**
     * Returns whether the last nav value of the training link ids has been reached.
     * @return true or false.
     */
    public boolean isLastNavValue()
    {
        return (getNavValue() == getMaxNavValue());
    }

    /**
     * Sets whether the environment check warned the user.
     * @param warned true or false
     */
    public void setEnvironmentCheckWarned(boolean warned)
    {
        m_environmentCheckWarned = warned;
    }
    
    /**
     * Returns whether the environment check warned the user.
     * @return true or false
     */
    public boolean isEnvironmentCheckWarned()
    {
        return m_environmentCheckWarned;
    }
    
    /**
     * Returns the restart database option.
     * @return the restart database option
     */
    public String getRestartOption()
    {
        return m_restartOption;
    }
    
    /**
     * Returns whether the database will be restarted.
     * @return true or false
     */
    public boolean isRestartDatabase()
    {
        // Any value other than "RESTART", including null, means no restart.
        return "RESTART".equals(m_restartOption);
    }
    
    /**
     * Sets the restart database option.
     * @param restartOption the restart database option
     */
    public void setRestartOption(String restartOption)
    {
        m_restartOption = restartOption;
    }
    
    /**
     * Sets the capture name.
     * @param captureName the capture name to set
     */
    public void setCaptureName(String captureName)
    {
        m_captureName = captureName;
    }
    
    /**
     * Returns the capture name.
     * @return the capture name that was set
     */
    public String getCaptureName()
    {
        return m_captureName;
        
    }

    /**
     * Returns the capture name message if necessary, useful to inform of the empty or not unique condition.
     * @return the capture name message
     */
    public String getCaptureNameMessage()
    {
        ResourceBundle resourceBundle = 
            ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
        if(m_invalidCaptureName)
        {
            return getInvalidValueMessage(resourceBundle.getString("CAPTURE_NAME"), 
                                          "MESSAGE_EMPTY_VALUE");
        }
        if(m_captureNameNotUnique)
        {
            return getInvalidValueMessage(resourceBundle.getString("CAPTURE_NAME"), 
                                          "MESSAGE_VALUE_NOT_UNIQUE");
        }
        return null;
    }

    /**
     * Returns the capture name message type if necessary, useful to inform of the empty condition.
     * @return the capture name message type
     */
    public String getCaptureNameMessageType()
    {
        if(m_invalidCaptureName || m_captureNameNotUnique) 
        {
            return "error";
        } 
        return "none";       
    }
    
    /**
     * Sets the capture target directory.
     * @param captureDirectory the capture target directory to set
     */
    public void setCaptureDirectory(String captureDirectory)
    {
        // Typing a new directory clears the invalid-pick flag left by an earlier pick.
        setInvalidPickDirectory(false);
        m_captureDirectory = captureDirectory;
    }
    
    /**
     * Returns the capture target directory.
     * @return the capture target directory that was set
     */
    public String getCaptureDirectory()
    {
        return m_captureDirectory;
        
    }

    /**
     * Returns the capture target directory message, useful to inform of the empty condition.
     * @return the capture target directory message
     */
    public String getCaptureDirectoryMessage()
    {
        ResourceBundle resourceBundle = 
            ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
        if(m_invalidCaptureDirectory)
        {
            return getInvalidValueMessage(resourceBundle.getString("DIRECTORY_OBJECT"), 
                                          "MESSAGE_EMPTY_VALUE");
        }
        return resourceBundle.getString("INFO_CAPTURE_DIRECTORY");
    }

    /**
     * Returns the capture target directory message type if necessary, useful to inform of the empty condition.
     * @return the capture target directory message type
     */
    public String getCaptureDirectoryMessageType()
    {
        if(m_invalidCaptureDirectory)
        {
            return "error";
        }
        return "none";       
    }    
    
    /**
     * Sets the capture comment.
     * @param captureComment the capture comment to set
     */
    public void setCaptureComment(String captureComment)
    {
        m_captureComment = captureComment;
    }
    
    /**
     * Returns the capture target comment.
     * @return the capture target comment that was set
     */
    public String getCaptureComment()
    {
        return m_captureComment;
    }
    
    /**
     * Sets the shutdown parameter.
     * @param shutdownParameter the shutdown parameter to set
     */
    public void setShutdownParameter(String shutdownParameter)
    {
        m_shutdownParameter = shutdownParameter;
    }
    
    /**
     * Returns the shutdown parameter.
     * @return the shutdown parameter that was set
     */
    public String getShutdownParameter()
    {
        return m_shutdownParameter;
    }

    /**
     * Sets the startup parameter.
     * @param startupParameter the startup parameter to set
     */
    public void setStartupParameter(String startupParameter)
    {
        m_startupParameter = startupParameter;
    }
    
    /**
     * Returns the startup parameter.  If not using an SPFile, startup 
     * parameter of PFILE is returned.
     * @return the startup parameter that was set or PFILE if not using SPFile
     */
    public String getStartupParameter()
    {
        // This getter changes the stored value. Once the database is found to have no SPFile,
        // m_startupParameter is PFILE for good. validateParameters reads the field directly, so it
        // sees PFILE only after this getter has run.
        if(isNotStartedWithSPFile())
        {
            m_startupParameter = "PFILE";
        }
        return m_startupParameter;
        
    }

    /**
     * Sets the location of the pfile.
     * @param startupPFileName the pfile location to set.
     */
    public void setStartupPFileName(String startupPFileName)
    {
        m_startupPFileName = startupPFileName;
    }
    
    /**
     * Returns the pfile location.
     * @return the pfile location that was set
     */
    public String getStartupPFileName()
    {
        return m_startupPFileName;
        
    }

    /** 
     * Returns the pfile location message, useful to inform of the empty condition.
     * @return the pfile location message
     */
    public String getStartupPFileMessage()
    {
        ResourceBundle resourceBundle = 
            ResourceBundle.getBundle(CaptureMsg.class.getName(), getLocale());
        if(m_invalidParameterFile)
        {
            return getInvalidValueMessage(resourceBundle.getString("PARAMETER_FILE"), 
                                          "MESSAGE_EMPTY_VALUE");
        }
        return resourceBundle.getString("INFO_STARTUP_PFILE");
    }

    /**
     * Returns the pfile location message type if necessary, useful to inform of the empty condition.
     * @return the pfile location message type
     */
    public String getStartupPFileMessageType()
    {
        if(m_invalidParameterFile)
        {
            return "error";
        } 
        return "none";       
    }
    
    /**
     * Returns whether the pfile location parameter input field of should be disabled.
     * @return true or false
     */
    public boolean isStartupPFileInputDisabled()
    {
        // The pfile field is enabled whenever the mode is not DEFAULT, which always includes
        // databases without an SPFile.
        return "DEFAULT".equals(getStartupParameter());
    }
    
    /**
     * Returns the generated capture name.  Useful to generate default capture names.
     * @return the captured name
     */
    public String getDefaultCaptureName()
    {
        ResourceBundle resourceBundle = 
            ResourceBundle.getBundle(CaptureMsg.class.getName(), getLocale());
        
        StringBuffer buffer = new StringBuffer(32);
        
        buffer.append(resourceBundle.getString("DEFAULT_CAPTURE_NAME_PREFIX"));
        buffer.append("-");
        buffer.append(getTargetName());
        
        // The default name has the form <prefix>-<target name>-<current time formatted by
        // s_dateTimeFormat>.
        GregorianCalendar calendar = new GregorianCalendar(getLocale());
        if(calendar == null)
        {
            return buffer.toString();
        }
        buffer.append("-");
        buffer.append(s_dateTimeFormat.format(calendar.getTime()));
        
        return buffer.toString();
    }    
    
    /**
     * Sets the schedule end type.
     * @param scheduleEndType the schedule end type
     */
    public void setScheduleEndType(String scheduleEndType)
    {
        m_scheduleEndType = scheduleEndType;
    }
    
    /**
     * Returns the schedule end type.
     * @return the schedule end type
     */
    public String getScheduleEndType()
    {
        return m_scheduleEndType;
    }
    
    /**
     * Sets the schedule end duration hours.
     * @param endDurationHours the end duration hours to set
     */
    public void setEndDurationHours(String endDurationHours)
    {
        if(endDurationHours == null || endDurationHours.equals(""))
        {
            return;
        }
        // Non-numeric text throws NumberFormatException to the caller. Negative values are
        // dropped, keeping the previous value, which starts at 0. Null or empty input also keeps
        // it.
        int hours = Integer.parseInt(endDurationHours);
        if(hours > -1)
        {
            m_endDurationHours = hours;   
        }
    }

    /**
     * Returns the schedule end duration hours.
     * @return the end duration hours that was set
     */
    public String getEndDurationHours()
    {
        return Integer.toString(m_endDurationHours);
    }
    
    /**
     * Sets the schedule end duration minutes.
     * @param endDurationMinutes the end duration minutes to set
     */
    public void setEndDurationMinutes(String endDurationMinutes)
    {
        if(endDurationMinutes == null || endDurationMinutes.equals(""))
        {
            return;
        }
        // Same rules as the hours setter: non-numeric input throws, while negative, null or empty
        // input keeps the current value.
        int minutes = Integer.parseInt(endDurationMinutes);
        if(minutes > -1)
        {
            m_endDurationMinutes = minutes;
        }
    }

    /**
     * Returns the schedule end duration minutes.
     * @return the end duration minutes that was set
     */
    public String getEndDurationMinutes()
    {
        return Integer.toString(m_endDurationMinutes);
    }
    
    /**
     * Marks the duration field as an error only after validateSchedule has rejected it.
     */
    public String getScheduleEndDurationMessageType()
    {
        if(m_invalidScheduleEndDuration)
        {
            return "error";
        } 
        return "none";       
    }
    
    /**
     * Returns the end date string for the job schedule.
     * @return the end date string
     */
    public String getJobEndDate()
    {
        ScheduleBean scheduleBean = getJobScheduleBean();
        if(scheduleBean == null)
        {
            return null;
        }
        String scheduleType = getScheduleEndType();
        // NOT_SPECIFIED and DURATION return before getEndDate, so only the remaining end types
        // reach the date lookup below.
        if("NOT_SPECIFIED".equals(scheduleType))
        {
            ResourceBundle bundle = 
                ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
            return bundle.getString("NOT_SPECIFIED");
        }
        if("DURATION".equals(scheduleType))
        {
            return getEndDurationString();
        }
        Calendar endDate = getEndDate();
        if(endDate == null)
        {
            return null;
        }
        return formatDate(endDate.getTime(), getLocale());
        
    }
    
    /**
     * Returns whether to restart the database or not as a string.
     * @return Yes or No
     */
    public String getRestartDatabaseStatus()
    {
        ResourceBundle bundle = 
            ResourceBundle.getBundle(SDKUIMsg.class.getName(), getLocale());
        return bundle.getString(isRestartDatabase() ? "YES" : "NO");
    }
    
    /**
     * Returns the shutdown mode in text form.
     * @return the shutdown mode in text form
     */
    public String getShutdownMode()
    {
        String shutdownMode = getShutdownParameter();
        if(shutdownMode == null)
        {
            return null;
        }
        ResourceBundle captureBundle = 
            ResourceBundle.getBundle(CaptureMsg.class.getName(), getLocale());
        if("NORMAL".equals(shutdownMode))
        {
            return captureBundle.getString("TEXT_SHUTDOWN_NORMAL");
        }
        if("TRANSACTIONAL".equals(shutdownMode))
        {
            return captureBundle.getString("TEXT_SHUTDOWN_TRANSACTIONAL");
        }            
        if("IMMEDIATE".equals(shutdownMode))
        {
            return captureBundle.getString("TEXT_SHUTDOWN_IMMEDIATE");
        }
        if("ABORT".equals(shutdownMode))
        {
            return captureBundle.getString("TEXT_SHUTDOWN_ABORT");
        }
        return null;
    }
    
    /**
     * Returns the startup init parameter in text form.
     * @return the startup init parameter in text form
     */
    public String getStartupInitParameter()
    {
        String startupParameter = getStartupParameter();
        if(startupParameter == null)
        {
            return null;
        }
        ResourceBundle captureBundle = 
            ResourceBundle.getBundle(CaptureMsg.class.getName(), getLocale());
        if("DEFAULT".equals(startupParameter))
        {
            return captureBundle.getString("CURRENT_SPFILE");
        }
        if("PFILE".equals(startupParameter))
        {
            String pfile = captureBundle.getString("PFILE");
            // The pfile name is shown in quotes, as PFILE="<name>"; a null name shows as "null".
            return (pfile + "=\"" + getStartupPFileName() + "\"");
        }
        return null;
    }
    
    /**
     * Validates the input parameters.
     * @param errors where to put errors if there are any
     */
    public void validateParameters(Hashtable errors)
    {
        // All flags are cleared first, so messages from an earlier pass do not linger once the
        // input is fixed.
        m_invalidCaptureName = false; 
        m_invalidCaptureDirectory = false;
        m_invalidParameterFile = false;
        m_captureNameNotUnique = false;
        
        if(m_captureName == null || m_captureName.equals("")) 
        {
            ResourceBundle resourceBundle = 
                ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
            String columnName = resourceBundle.getString("CAPTURE_NAME");
            errors.put(columnName, getInvalidValueMessage(columnName, "MESSAGE_EMPTY_VALUE"));
            m_invalidCaptureName = true;
        }
        else
        {
            // make sure it is unique, else you cannot start the capture with a duplicate name
            try
            {
                // Any existing capture with this name, of any status, makes the name a duplicate.
                int id = getCaptureIdByName(getTargetConnection(), m_captureName);
                if(id > -1)
                {
                    // not unique!
                    ResourceBundle resourceBundle = 
                        ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
                    String columnName = resourceBundle.getString("CAPTURE_NAME");
                    errors.put(columnName, 
                               getInvalidValueMessage(columnName, "MESSAGE_VALUE_NOT_UNIQUE"));
                    m_captureNameNotUnique = true;
                }
            }
            catch(SQLException sqle)
            {
                // A lookup failure is reported under the general "mainText" key. The name is not
                // flagged, so no field-level error is shown.
                errors.put("mainText", sqle.getMessage());
            }
        }
        if(m_captureDirectory == null || m_captureDirectory.equals(""))
        {
            ResourceBundle resourceBundle = 
                ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
            String columnName = resourceBundle.getString("DIRECTORY_OBJECT");
            errors.put(columnName, getInvalidValueMessage(columnName, "MESSAGE_EMPTY_VALUE"));
            m_invalidCaptureDirectory = true;
        }
        // A pfile name is required only when restarting with PFILE startup; an empty name is fine
        // otherwise.
        if("RESTART".equals(m_restartOption) && 
           "PFILE".equals(m_startupParameter) && 
           (m_startupPFileName == null || m_startupPFileName.equals("")))
        {
            ResourceBundle resourceBundle = 
                ResourceBundle.getBundle(CaptureMsg.class.getName(), getLocale());
            String columnName = resourceBundle.getString("PARAMETER_FILE");
            errors.put(columnName, getInvalidValueMessage(columnName, "MESSAGE_EMPTY_VALUE"));
            m_invalidParameterFile = true;
        } 
    }
    
    /**
     * Validates the schedule page: job name, end duration, then credentials. Field flags are reset
     * first so only the current errors are shown.
     */
    public void validateSchedule(PageInfo pageInfo, Hashtable errors)
    {
        setInvalidJobName(false);
        setJobNameNotUnique(false);
        m_invalidScheduleEndDuration = false;
        
        ResourceBundle workloadBundle = 
            ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
        String jobName = getJobName();
        if(jobName == null || jobName.equals(""))
        {
            // invalid job name
            String columnName = workloadBundle.getString("JOB_NAME");
            errors.put(columnName, getInvalidValueMessage(columnName, "MESSAGE_EMPTY_VALUE"));
            setInvalidJobName(true);
        }
        else
        {
            try{
                //check if the jobName is unique
                if(!isJobNameUnique(getRepositoryConnection(), jobName))
                {
                    String columnName = workloadBundle.getString("JOB_NAME");
                    errors.put(columnName, getInvalidValueMessage(columnName,"MESSAGE_VALUE_NOT_UNIQUE"));
                    setJobNameNotUnique(true);
                }       
            }catch(SQLException sqle){
                // errors of the uniqueness check are ignored
            }          
        }
        
        // A DURATION end needs non-negative hours and minutes, and not both zero. For example, 0h
        // 0m is rejected and 0h 1m is accepted.
        if("DURATION".equals(m_scheduleEndType) && 
           (m_endDurationHours < 0 || m_endDurationMinutes < 0 ||
            (m_endDurationHours == 0 && m_endDurationMinutes == 0)))
        {
            ResourceBundle sdkBundle = 
                ResourceBundle.getBundle(SDKUIMsg.class.getName(), getLocale());
            String columnName = sdkBundle.getString("DURATION");
            errors.put(columnName, getInvalidValueMessage(columnName, "MESSAGE_INVALID_VALUE"));
            m_invalidScheduleEndDuration = true;
        }
        CredentialsBean credentialsBean = getCredentialsBean();
        credentialsBean.validate(pageInfo, errors);
        // Credentials are verified only when no errors are present, including any the caller had
        // already put into the table.
        if(errors.isEmpty())
        {
            credentialsBean.verifyCredentials(pageInfo, errors);
        }        
    }

    /**
     * Returns the pick directory type to use in WorkloadPickLOVs.
     * @return the pick directory type to use
     */    
    public String getPickDirectoryType()
    {
        ResourceBundle workloadBundle = 
            ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
        if(workloadBundle == null)
        {
            return null;
        }
        return workloadBundle.getString("DIRECTORY_OBJECT");
    } 
    
    /**
     * Returns the pick directory prompt to use in WorkloadPickLOVs.
     * @return the pick directory prompt to use
     */      
    public String getPickDirectoryPrompt()
    {
        ResourceBundle workloadBundle = 
            ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
        if(workloadBundle == null)
        {
            return null;
        }
        return workloadBundle.getString("PROMPT_PICK_CAPTURE_DIRECTORY");        
    }
    
    /**
     * Returns the pick directory message to use in WorkloadPickLOVs.
     * @return the pick directory message to use
     */      
    public String getPickDirectoryMessage()
    {
        if(isInvalidPickDirectory())
        {
            ResourceBundle resourceBundle = 
                ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
            String directory = getPickDirectory();
            // An empty pick gets the empty-value message; a non-empty pick still flagged invalid
            // gets the invalid-directory message.
            if(directory == null || directory.equals(""))
            {
                return getInvalidValueMessage(resourceBundle.getString("DIRECTORY_OBJECT"), 
                                              "MESSAGE_EMPTY_VALUE");
            }
            return getInvalidValueMessage(resourceBundle.getString("DIRECTORY_OBJECT"), 
                                          "MESSAGE_INVALID_CAPTURE_DIRECTORY");
        }
        return null;
    }    
    
    /**
     * Validates the directory pick.
     * @param errors where to put errors if there are any
     */
    public void validatePickDirectory(Hashtable errors)
    {
        // The pick is flagged invalid up front and cleared only when a non-empty directory was
        // picked.
        setInvalidPickDirectory(true);
        String directory = getPickDirectory();
        if(directory == null || directory.equals(""))
        {
            ResourceBundle workloadBundle = 
                ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
            String columnName = workloadBundle.getString("DIRECTORY_OBJECT");
            errors.put(columnName, getInvalidValueMessage(columnName, "MESSAGE_EMPTY_VALUE"));
            
        }
        else
        {
            setInvalidPickDirectory(false);
        }
    } 
    
    /**
     * Sets whether to show the prompt for the capture summary page or not.
     * @param summaryPageShowPrompt true to show the prompt or false for not
     */
    public void setSummaryPageShowPrompt(boolean summaryPageShowPrompt)
    {
        m_summaryPageShowPrompt = summaryPageShowPrompt;
    } 

    /**
     * Returns whether the summary page should show the prompt.
     * @return true or false
     */
    public boolean isSummaryPageShowPrompt()
    {
        return m_summaryPageShowPrompt;
    }   
    
    /**
     * Returns whether to show the Session Replays link in the next page step area of the 
     * Capture Replay Summary Page.  Never shown for capture.
     * @return false
     */    
    public boolean isSummaryPageShowReplays()
    {
        return false;
    }      
    
    /**
     * Returns the label of the next navigation item in the next page step area of 
     * the Capture Replay summary page.  
     * @return the next nav item label link
     */
    public String getSummaryPageNextText()
    {
        ResourceBundle captureBundle = 
            ResourceBundle.getBundle(CaptureMsg.class.getName(), getLocale());
        return captureBundle.getString("PREPROCESS_WORKLOAD");
    }    
    
    /**
     * Returns the next navigation destination of this workflow, which is the preprocess URL.
     * @return the next nav dest
     */
    public String getSummaryPageNextDestination()
    {
        return getPreprocessURL();
    }     
    
    /**
     * Returns the summary page prompt.
     * @return null, there is no summary page prompt for capture
     */
    public String getSummaryPagePrompt()
    {
        return null;
    }    
    
    /**
     * Sets whether the next button should be disabled in the summary page.
     * @param summaryPageNextDisabled true or false
     */
    public void setSummaryPageNextDisabled(boolean summaryPageNextDisabled)
    {
        m_summaryPageNextDisabled = summaryPageNextDisabled;
    }

    /**
     * Returns whether the summary page next button should be disabled.
     * @return true or false
     */    
    public boolean isSummaryPageNextDisabled()
    {
        return m_summaryPageNextDisabled;
    }
    
    /**
     * Sets whether the summary page should be shown in capture mode rather than replay mode.
     * @param summaryPageShowCapture true or false
     */
    public void setSummaryPageShowCapture(boolean summaryPageShowCapture)
    {
        m_summaryPageShowCapture = summaryPageShowCapture;
    }
    
    /**
     * Returns whether the summary page is in capture mode or not.
     * @return true or false
     */
    public boolean isSummaryPageShowCapture()
    {
        return m_summaryPageShowCapture;
    } 
    
    /**
     * Sets the URL that will be used to assist in jumping to the preprocess page.
     * @param preprocessURL the preprocess URL
     */
    public void setPreprocessURL(String preprocessURL)
    {
        m_preprocessURL = preprocessURL;
    }
    
    /**
     * Returns the preprocess URL.
     * @return the preprocess URL
     */
    public String getPreprocessURL()
    {
        return m_preprocessURL;
    }
    
    /**
     * Sets whether the capture is considered to be currently active on the target or not.
     * @param captureActive true or false
     */
    public void setCaptureActive(boolean captureActive)
    {
        m_captureActive = captureActive;
    } 

    /**
     * Returns false if no capture is in progress on the target, otherwise the set active state.
     * An SQLException is logged and the set active state is returned.
     * @return true or false
     */
    public boolean isCaptureActive()
    {
        try
        {
            // The database state takes precedence: if no capture is in progress, the set flag is
            // ignored. The set flag is used only when a capture is running or the query fails.
            if(!isCaptureRunning(getTargetConnection()))
            {
                return false;
            }
        }
        catch(SQLException sqle)
        {
            s_logger.error("CaptureBean: isCaptureActive(): ", sqle);
        }
        return m_captureActive;
    }
    
    // returns that set value regardless
    public boolean isSetToActive()
    {
        return m_captureActive;
    }
    
    /**
     * Returns the capture workload job type.
     * @return WorkloadCapture
     */
    public String getJobType()
    {
        return "WorkloadCapture";
    }

    /**
     * Returns the set parameters of this job.  The array holds 7 parameters:
     * host_username, host_password, db_username, db_password, db_role
     * (only when credentials are set), is_rac and capture_command.
     * @return the Parameter array
     */
    public Parameter[] getJobParameters()
    {
        // When no credentials bean has been created, only indices 0 and 1 are filled (is_rac and
        // capture_command), and the remaining five entries stay null.
        Parameter[] parameters = new Parameter[7];
        int index = 0;
        
        // The field is read directly rather than through getCredentialsBean, so credentials are
        // passed only if that bean was created earlier.
        if(m_credentialsBean != null)
        {
            // handle "quoted" cases with username
            String dbUserName = m_credentialsBean.getUserName();
            if(dbUserName != null)
            {
                // Only names that both start and end with a double quote keep their case; all
                // others are upper-cased.
                if(dbUserName.startsWith("\"") && dbUserName.endsWith("\""))
                {
                    // quoted names keep their case
                    dbUserName = dbUserName.replaceAll("\"", "\\\"");
                }
                else
                {
                    dbUserName = dbUserName.toUpperCase();
                }
            }        
            
            parameters[index++] = new Parameter("host_username", m_credentialsBean.getHostUserName());
            parameters[index++] = new Parameter("host_password", m_credentialsBean.getHostPassword());
            parameters[index++] = new Parameter("db_username", dbUserName);
            parameters[index++] = new Parameter("db_password", m_credentialsBean.getPassword());
            parameters[index++] = new Parameter("db_role", m_credentialsBean.getRole().toUpperCase());
        }
        // pass whether this is a RAC environment, in order to start appropriate clients.
        parameters[index++] = new Parameter("is_rac", Boolean.toString(isRac()));
        
        // These parameters will have its large command value set
        parameters[index++] = new Parameter("capture_command");
       
        return parameters;
    }
    
    /**
     * Returns the large parameter name of the Job for this type.
     * @return the large name
     */
    public String getLargeJobParameterName()
    {
        return "capture_command";
    }
    
    /**
     * Builds the job script text. With no restart and no filters bean the call reads: exit
     * capture_workload("name","dir","NULL","INCLUDE","",0); With a restart, the shutdown mode and
     * startup options follow as two more quoted arguments. The arguments are positional, so their
     * order here must not change.
     */
    public String getLargeJobParameterValue() 
    {
        StringBuffer parameterValueBuffer = new StringBuffer(
                "set_db_parameters($oracle_home, $oracle_sid, $db_name, $username, " +
                "$password, $role, $target_type, $is_rac);\n"
            );
        parameterValueBuffer.append("exit capture_workload");
        parameterValueBuffer.append("(");
        
        // capture name, must be an ASCII string
        String asciiString = asciistr(getCaptureName());
        // Backslashes are doubled before the value is quoted, so C:\cap is passed as C:\\cap. This
        // must happen before appendParameterValue adds its own backslashes for quotes.
        appendParameterValue(parameterValueBuffer, asciiString == null ? 
                                null : asciiString.replaceAll("\\\\", "\\\\\\\\"));

        parameterValueBuffer.append(",");
        // location of the Oracle Directory to capture to, must be an ASCII string
        asciiString = asciistr(getCaptureDirectory());
        appendParameterValue(parameterValueBuffer, asciiString == null ? 
                                null : asciiString.replaceAll("\\\\", "\\\\\\\\"));
        parameterValueBuffer.append(",");
        // duration
        int durationSeconds = getCaptureJobDuration();
        // Zero means no duration, either because the end type is not DURATION or because parsing
        // failed. It is passed as the quoted text "NULL", not as an empty string.
        String durationString = (durationSeconds == 0) ? "NULL" :
                                    Integer.toString(durationSeconds);
        appendParameterValue(parameterValueBuffer, durationString);
        parameterValueBuffer.append(",");
        
        String filtersString = getWorkloadFiltersString();
        // default_action
        if(m_workloadFiltersBean != null && filtersString != null)
        {
            appendParameterValue(parameterValueBuffer, m_workloadFiltersBean.getIncludeType());
        }
        else
        {
            // defaulting it to include
            appendParameterValue(parameterValueBuffer, "INCLUDE");
        }
        
        parameterValueBuffer.append(",");
        
        // filters
        appendParameterValue(parameterValueBuffer, filtersString);
        
        parameterValueBuffer.append(",");
        //  restart database flag
        parameterValueBuffer.append(isRestartDatabase() ? "1" : "0");
        
        // The shutdown and startup arguments are appended only when restarting, so the call has
        // either six or eight arguments.
        if(isRestartDatabase())
        {
            parameterValueBuffer.append(",");
            
            // shutdown parameter
            appendParameterValue(parameterValueBuffer, getShutdownParameter());
            // startup options
            parameterValueBuffer.append(",");
            appendParameterValue(parameterValueBuffer, getStartupOptions());
        }
        
        parameterValueBuffer.append(")");
        parameterValueBuffer.append(";");
        parameterValueBuffer.append("\n");
        
        return parameterValueBuffer.toString();
    }   
    
    public void setCaptureDest(String captureDest)
    {
        m_captureDest = captureDest;
    }
    public String getCaptureDest()
    {
        return m_captureDest;
    }
    
    /**
     * Sets the capture ID on the captured workload.
     * @param id the capture ID
     */
    public void setCaptureId(int id)
    {
        CapturedWorkloadBean workloadBean = getCapturedWorkloadBean();
        workloadBean.setId(id);
    }    
    
    /**
     * Returns the capture ID of the captured workload.
     * @return the capture ID
     */
    public int getCaptureId()
    {
        CapturedWorkloadBean workloadBean = getCapturedWorkloadBean();
        return workloadBean.getId();
    }     
    
    /**
     * Populates the data sources for the capture workload.
     * @param pageInfo the UI's PageInfo
     * @throws SQLException if a database error occurs
     */
    public void populate(PageInfo pageInfo) throws SQLException
    {
        CapturedWorkloadBean workloadBean = getCapturedWorkloadBean();
        workloadBean.populate(pageInfo);
        
        // populate the statistics comparison bean
        CaptureStatisticsComparisonUIDataSource statisticsComparisonBean = 
            getCaptureStatisticsComparisonBean(pageInfo);
        // The comparison bean is initialized with the workload before it is populated, since it
        // compares against that workload.
        statisticsComparisonBean.initialize(workloadBean);
        statisticsComparisonBean.populate(pageInfo);
        
        // parse any default action in filters
        String defaultAction = workloadBean.getDefaultAction();
        WorkloadFiltersUIDataSource filtersBean = getWorkloadFiltersBean(pageInfo);
        // The filter ID is set before populate, so the filters belong to the loaded capture.
        filtersBean.setId(getCaptureId());
        filtersBean.populate(pageInfo, "CAPTURE");
        // The captured default action is applied after populate, so it overrides whatever include
        // type populate loaded.
        if(defaultAction != null && !defaultAction.equals(""))
        {
            filtersBean.setIncludeType(defaultAction);
        }
    }
    
    /**
     * Preprocessing is blocked while the capture is IN PROGRESS or INCOMPLETE; any other status,
     * including null, allows it.
     */
    public boolean isPreprocessingAllowed()
    {
        CapturedWorkloadBean workloadBean = getCapturedWorkloadBean();
        if("IN PROGRESS".equals(workloadBean.getStatus()) ||
            "INCOMPLETE".equals(workloadBean.getStatus()))
        {
            return false;
        }
        return true;
    }    
    
    /**
     * Sets the locale of the capture workflow.
     * @param locale the locale to set
     */
    public void setLocale(Locale locale)
    {
        super.setLocale(locale);
        
        // Only a workload bean that already exists is updated; a bean created later takes the
        // locale in getCapturedWorkloadBean.
        if(m_capturedWorkloadBean != null)
        {
            m_capturedWorkloadBean.setLocale(locale);
        }        
    }           
    
    /**
     * Returns whether the database was not started with an SPFile
     * @return true or false
     */
    public boolean isNotStartedWithSPFile()
    {
        // m_startedWithSPFile is three-state: -1 not yet looked up, 0 no SPFile, 1 SPFile in use.
        if(m_startedWithSPFile < 0)
        {
            getSPFile();
        }
        return (m_startedWithSPFile == 0);
    }
    
    /**
     * Returns the SPFile location
     * @return the SPFile location
     */
    public String getSPFile()
    {
        if(m_startedWithSPFile > -1)
        {
            return m_spFile;
        }
        // The lookup runs at most once per bean, unless it fails.
        try
        {
            m_spFile = getSPFile(getTargetConnection());
        }
        catch(SQLException sqle)
        {
            // On failure the state stays -1, so the next call retries the query. Meanwhile
            // isNotStartedWithSPFile reports false.
            s_logger.error(sqle);
            return null;
        }
        // The result is cached as 0 or 1; later calls return m_spFile without querying.
        m_startedWithSPFile = (m_spFile == null) ? 0 : 1;
        return m_spFile;    
    }
    
    /**
     * Returns the no-SPFile prompt, or null when the database was started with an SPFile or the
     * lookup failed.
     */
    public String getStartupSPFilePrompt()
    {
        if(!isNotStartedWithSPFile())
        {
            return null;
        }
        ResourceBundle bundle = 
            ResourceBundle.getBundle(CaptureMsg.class.getName(), getLocale());
        return bundle.getString("PROMPT_STARTUP_NO_SPFILE");
    }  
    
    /**
     * Toggles the details or summary area. Opening the details also clears the active and
     * monitoring flags.
     */
    public void handleHideShow(String source, boolean show)
    {
        if("captureDetails".equals(source))
        {
            setShowCaptureDetails(show);
            if(show)
            {
                setCaptureActive(false);
                setMonitoringCapture(false);
            }
            return;
        }
        if("captureSummary".equals(source))
        {
            setShowCaptureSummary(show);    
        }
    }
  
    public void setShowCaptureDetails(boolean showCaptureDetails)
    {
        m_showCaptureDetails = showCaptureDetails;
    }
    
    public boolean isShowCaptureDetails()
    {
        return m_showCaptureDetails;
    }
    public void setShowCaptureSummary(boolean showCaptureSummary)
    {
        m_showCaptureSummary = showCaptureSummary;
    }
    
    public boolean isShowCaptureSummary()
    {
        return m_showCaptureSummary;
    }    
    
    public void setConfirmCaptureStarted(boolean confirmCaptureStarted)
    {
        m_confirmCaptureStarted = confirmCaptureStarted;
    }
    
    public boolean isConfirmCaptureStarted()
    {
        return m_confirmCaptureStarted;
    }
    
    public void setMonitoringCapture(boolean monitoringCapture)
    {
        m_monitoringCapture = monitoringCapture;
    }
    
    public boolean isMonitoringCapture()
    {
        return m_monitoringCapture;
    }
    
    /**
     * Uses the capture-specific label only on the capture summary page.
     */
    public String getCaptureSummaryText()
    {
        ResourceBundle workloadBundle = 
                    ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
        return workloadBundle.getString("TITLE_CAPTURE_SUMMARY".equals(getPageTitleId())
                    ? "CAPTURE_SUMMARY" : "SUMMARY");    
    }
    
    public void setExportAwrLaterRendered(boolean exportAwrLaterRendered)
    {
        m_exportAwrLaterRendered = exportAwrLaterRendered;
    }
    
    public boolean isExportAwrLaterRendered()
    {
        return m_exportAwrLaterRendered;
    }
    
    /**
     * Export is disabled when no capture is loaded (negative ID) or when the diagnostic pack is
     * unavailable.
     */
    public boolean isAwrExportDisabled()
    {
        CapturedWorkloadBean bean = getCapturedWorkloadBean();
        if(bean == null || bean.getId() < 0)
        {
            return true;
        }
        return isDiagnosticPackNotAvailable();
    }
    
    /**
     * While the diagnostic pack is unavailable, the call is ignored and the stored value keeps its
     * last setting.
     */
    public void setExportAwrButtonRendered(boolean exportAwrButtonRendered)
    {
        if(isDiagnosticPackNotAvailable())
        {
            // globally disabled if the pack isn't available
            return;
        }
        m_exportAwrButtonRendered = exportAwrButtonRendered;
    }
    
    /**
     * The pack check is repeated here, so the button stays hidden even if the flag was set while
     * the pack was available.
     */
    public boolean isExportAwrButtonRendered()
    {
        if(isDiagnosticPackNotAvailable())
        {
            // globally disabled if the pack isn't available
            return false;
        }
        return m_exportAwrButtonRendered;
    }    
    
    /**
     * Returns the client-side call that submits the runWorkloadReport event for the loaded
     * capture.
     */
    public String getViewCaptureReportDest()
    {
        CapturedWorkloadBean bean = getCapturedWorkloadBean();
        // A negative ID means no capture is loaded, so no report link is offered.
        if(bean == null || bean.getId() < 0)
        {
            return null;
        }
        String[] args = { Integer.toString(bean.getId()) };
        // In MessageFormat, '' gives a single quote and '{' gives a literal brace. For ID 7 this
        // yields: submitForm('form', 1, { event: 'runWorkloadReport', captureId: '7' })
        return MessageFormat.format("submitForm(''form'', 1, '{' event: ''runWorkloadReport'', captureId: ''{0}'' '}')", args);    
    }    
    
    public void setStartCaptureProcessId(String startCaptureProcessId)
    {
        m_startCaptureProcessId = startCaptureProcessId;
    }
    
    public String getStartCaptureProcessId()
    {
        return m_startCaptureProcessId;
    }    

    public void setStopCaptureProcessId(String stopCaptureProcessId)
    {
        m_stopCaptureProcessId = stopCaptureProcessId;
    }
    
    public String getStopCaptureProcessId()
    {
        return m_stopCaptureProcessId;
    }    
    
    /**
     * Returns string for display of the capture duration
     * @return the string for display of the capture duration
     */
    private String getEndDurationString()
    {
        Object[] arguments = 
            { new Integer(m_endDurationHours), new Integer(m_endDurationMinutes) };
        ResourceBundle workloadBundle = 
            ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
        String message = workloadBundle.getString("END_DURATION_STRING");
            
        return MessageFormat.format(message, arguments);
        
    }
    
    /**
     * Return the end Date that was set up for this capture
     * @return the end Date for this job
     */
    private Calendar getEndDate()
    {
        ScheduleBean scheduleBean = getJobScheduleBean();
        if(scheduleBean == null)
        {
            return null;
        }
        
        String scheduleType = getScheduleEndType();
        // An end date derived from a duration exists only when the start is scheduled for later.
        // For an immediate start this returns null.
        if("DURATION".equals(scheduleType) && "later".equals(scheduleBean.getScheduleTypeSB()))
        {
            // add the duration to the start date
            Calendar endDate = scheduleBean.getStartDate();
            if(endDate == null)
            {
                return null;
            }
            int hours = 0;
            int minutes = 0;
            int seconds = 0;
            try
            {
                hours = Integer.parseInt(getEndDurationHours());
                minutes = Integer.parseInt(getEndDurationMinutes());
                
            }
            catch(NumberFormatException nfe)
            {
                return null;
            }
            // Seconds are always 0. Adding 1h 30m to a 10:55 start gives 12:25.
            endDate.add(Calendar.SECOND, seconds);
            endDate.add(Calendar.MINUTE, minutes);
            endDate.add(Calendar.HOUR, hours);
            
            return endDate;
        }    
        
        if("DATE".equals(scheduleType))
        {
            return scheduleBean.getEndDate();
        }
        return null;
    }  
    

    /**
     * For calculating the job duration in seconds for capture
     * @return the capture job duration in seconds
     */
    private int getCaptureJobDuration()
    {
        // Any end type other than DURATION yields 0, which the script text turns into "NULL".
        if(!"DURATION".equals(getScheduleEndType()))
        {
            return 0;
        }
        
        int hours = 0;
        int minutes = 0;
        try
        {
            hours = Integer.parseInt(getEndDurationHours());
            minutes = Integer.parseInt(getEndDurationMinutes());
            
        }
        catch(NumberFormatException nfe)
        {
            return 0;
        }
        
        // Worked value: 2 hours and 30 minutes give 7200 + 1800 = 9000 seconds.
        return ((hours * 3600) + (minutes * 60));
    }
    
    /**
     * Returns the workload filters as a string to use in the capture query.
     * @return the workload filters string
     */
    private String getWorkloadFiltersString()
    {
        if(m_workloadFiltersBean == null)
        {
            return null;
        }
        // Produces rows joined by commas, each row in the form name:attributeKey:value:TYPE. For
        // example, a filter f1 on SESSION_ID 42 becomes f1:SESSION_ID:42:NUMBER. Zero rows give an
        // empty string, not null.
        StringBuffer filtersBuffer = new StringBuffer();
        
        int count = m_workloadFiltersBean.getRowCount();
        for(int i = 0; i < count; i++)
        {
            boolean numericValue = false;
            
            if(i > 0)
            {
                filtersBuffer.append(",");
            }
            // get the filter name, need to convert to ASCII    
            String value = 
                (String)m_workloadFiltersBean.getDataAt(i, 0);
            // A null cell still produces its colon separators, so every row always has four
            // fields.
            if(value != null)
            {
                String asciiString = asciistr(value);
                if(asciiString != null)
                {
                    filtersBuffer.append(asciiString.replaceAll("\\\\", "\\\\\\\\"));
                }
            }
            
            // get the filter attribute key
            filtersBuffer.append(":");
            
            value = m_workloadFiltersBean.getAttributeKey(i);
            
            if(value != null)
            {
                filtersBuffer.append(value);    
                // Only SESSION_ID is treated as numeric. Its value is passed as typed, without
                // asciistr or backslash doubling, and it is tagged NUMBER; all other keys are
                // tagged STRING.
                if(value.equals("SESSION_ID"))
                {
                    numericValue = true;
                }
            }
            // get the attribute value, converted to ASCII unless numeric
            filtersBuffer.append(":");
            
            value = (String)m_workloadFiltersBean.getDataAt(i, 3);
            if(value != null)
            {
                if(numericValue)
                {
                    filtersBuffer.append(value);
                }
                else
                {
                    String asciiString = asciistr(value);
                    if(asciiString != null)
                    {
                        filtersBuffer.append(asciiString.replaceAll("\\\\", "\\\\\\\\"));
                    }
                }
            }
            filtersBuffer.append(":");
            if(numericValue)
            {
                filtersBuffer.append("NUMBER");
            }
            else
            {
                filtersBuffer.append("STRING");
            }
        }
        return filtersBuffer.toString();    
    }  

    
    /**
     * Returns the PFile value for startup options.
     * @return the startup options PFile string, or null if no PFile is used
     */
    private String getStartupOptions()
    {
        // Uses getStartupParameter, which forces PFILE when the database has no SPFile. The result
        // is PFILE=<path> with backslashes doubled; appendParameterValue escapes quotes
        // afterwards.
        if("PFILE".equals(getStartupParameter()))
        {
            String pfile = getStartupPFileName();
            if(pfile != null)
            {
                return ("PFILE=" + pfile.replaceAll("\\\\", "\\\\\\\\"));
            }
        }
        // Null here becomes an empty quoted argument in the script text.
        return null;
    }
    
    /**
     * Appends one script argument wrapped in double quotes.
     */
    private void appendParameterValue(StringBuffer buffer, String value)
    {
        if(value == null)
        {
            // A null value is written as an empty quoted argument "", so the argument count never
            // changes.
            value = "";
        }
        
        // Escapes every double quote as backslash-quote so the value cannot end its quoted
        // argument early: a"b becomes a\"b and is written as "a\"b". Callers double backslashes
        // before calling this, so the backslash added here is not doubled again.
        value = value.replaceAll("\\\"", "\\\\\"");
        
        buffer.append("\"");
        buffer.append(value);
        buffer.append("\"");
    }
}
