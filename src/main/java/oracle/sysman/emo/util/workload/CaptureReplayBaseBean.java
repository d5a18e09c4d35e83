package oracle.sysman.emo.util.workload;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sql.CLOB;
import oracle.sysman.emSDK.license.LicenseManager;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.util.DBJobObject;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * This class is used for Capture and Replay includes common methods for CaptureBean and ReplayBean
 *
 */
public class CaptureReplayBaseBean extends DBJobObject
{
  /**
   * Every capture and replay bean logs to the "util.workload" category.
   */
  protected static final Category s_logger = Category
      .getInstance("util.workload");
  /**
   * Its fixed-width 14-digit pattern makes the timestamp suffixes of default job names sort in
   * time order.
   */
  protected static final SimpleDateFormat s_dateTimeFormat = new SimpleDateFormat(
      "yyyyMMddHHmmss");

  /**
   * This value is returned to the page as the message type when a field fails validation. When
   * there is no error, "none" is returned instead.
   */
  private static final String ERROR = "error";

  // The pack used for checking diagnostic pack licensed
  private static final String DB_DIAG_PACK = "db_diag";

  private ResourceBundle m_resourceBundle;
  private String m_pageTitleId; // page title message id
  private String m_pickDirectory = null;
  private boolean m_invalidJobName = false;
  private boolean m_jobNameNotUnique = false;
  private boolean m_invalidPickDirectory = false;
  private boolean m_addEmptyPickDirectory = false;

  private boolean m_showPageStatus = true;

  // For capture info
  private boolean m_showTrainDatabase = false;
  private boolean m_showTrainCaptureName = false;
  private boolean m_showTrainPreprocessVersion = false;

  // The refresh choice
  private String m_refreshChoice = "RT_60";

  // For caputre info
  private int m_captureInfoTabsSelectedIndex = 0;
  private boolean m_captureInfoShowStatistics = true; // cached checkbox
  private boolean m_captureInfoShowFilters = true; // cached checkbox
  private String m_captureInfoStatisticsDest = null;
  private String m_captureInfoFiltersDest = null;

  private boolean m_rac = false;

  // Page context path
  private String m_contextPath = null;

  // HTML report generated for the last capture or the last active
  // capture's replay
  private String m_workloadReport = null;
  private boolean m_workloadReportSaveRendered = false;

  // The extended check result
  private boolean m_diagnosticPackNotAvailable = true;

  /**
   * These classes are resolved by name on first use and then cached in these fields, and the
   * resource bundles are looked up by the cached class's name. The fields are not synchronized, so
   * concurrent first calls may each load the class, but they all store the same class.
   */
  static Class workloadMsgClass;
  static Class sdkUiMsgClass;


  /**
   * Format a date for display using the given locale, medium date and full time display settings.
   * 
   * @param date the date to format
   * @param locale the locale to format the date in
   * @return the formatted date
   */
  public static String formatDate(Date date, Locale locale)
  {
    // The date is shown at MEDIUM length and the time at FULL length, which includes the time zone
    // name.
    return formatDate(date, locale, DateFormat.MEDIUM, DateFormat.FULL);
  }


  /**
   * Format a date for display using the given locale and date and time display settings.
   * 
   * @param date the date to format
   * @param locale the locale to format the date in
   * @param dateFormatType the type of format for the date
   * @param timeFormatType the type of format for the time
   * @return the formatted date
   */
  public static String formatDate(Date date, Locale locale,
                                 int dateFormatType, int timeFormatType)
  {
    DateFormat df = DateFormat.getDateTimeInstance(dateFormatType, timeFormatType,
                                                   locale);
    return df.format(date);
  }


  /**
   * Format an integer based on locale settings.
   * 
   * @param i the integer to format
   * @param locale the locale to format the number in
   * @return the formatted number
   */
  public static String formatNumber(long i, Locale locale)
  {
    // A new NumberFormat is made on each call, so no formatter instance is shared between
    // requests.
    NumberFormat nf = NumberFormat.getInstance(locale);
    return nf.format(i);
  }


  /**
   * Format a number based on locale settings and max/min digit display settings.
   * 
   * @param d the number to format
   * @param maxNumDigits the maximum number of fraction digits for display.
   * @param minNumDigits the minimum number of fraction digits for display.
   * @param locale the locale to format the number in
   * @return the formatted number
   */
  public static String formatNumber(double d, int maxNumDigits,
                                 int minNumDigits, Locale locale)
  {
    NumberFormat nf = NumberFormat.getInstance(locale);
    // The maximum is set before the minimum. If the minimum is larger, NumberFormat raises the
    // maximum to match, so the minimum wins. For example, formatNumber(2.0, 2, 2, Locale.US) gives
    // "2.00", and formatNumber(1234.567, 2, 0, Locale.US) gives "1,234.57".
    nf.setMaximumFractionDigits(maxNumDigits);
    nf.setMinimumFractionDigits(minNumDigits);
    return nf.format(d);
  }


  /**
   * Format a percent based on locale settings and max/min digit display settings.
   * 
   * @param d the number to format
   * @param maxNumDigits the maximum number of fraction digits for display.
   * @param minNumDigits the minimum number of fraction digits for display.
   * @param locale the locale to format the number in
   * @return the formatted percent
   */
  public static String formatPercent(double d, int maxNumDigits,
                                  int minNumDigits, Locale locale)
  {
    // The input is a fraction, not a percent value. With Locale.US, 0.256 and a maximum of one
    // fraction digit gives "25.6%".
    NumberFormat nf = NumberFormat.getPercentInstance(locale);
    nf.setMaximumFractionDigits(maxNumDigits);
    nf.setMinimumFractionDigits(minNumDigits);
    return nf.format(d);
  }


  /**
   * Format a duration in seconds for display in the format {hours}:{mins}:{secs}.
   * 
   * @param durationSecs the duration in seconds
   * @return the formatted duration
   */
  public static String formatDuration(long durationSecs)
  {
    String pattern = "{0,number,00}:{1,number,00}:{2,number,00}";
    // Hours are not wrapped at 24, so 3725 seconds gives 1, 2 and 5, shown as "01:02:05". The "00"
    // pattern sets a minimum of two digits, so 360000 seconds shows as "100:00:00".
    Object[] values = new Object[] { new Long(durationSecs / 3600),
        new Long((durationSecs % 3600) / 60),
        new Long((durationSecs

    % 60)) };

    return MessageFormat.format(pattern, values);
  }


  /**
   * Determine whether Diagnostic Pack is licensed in the DB.
   * 
   * @return true if successful, false otherwise
   */
  public static boolean isDiagnosticPackLicensed(PageInfo pageInfo)
  {
    boolean isLicensed = false;
    HttpServletRequest req = pageInfo.getServletRequest();
    String type = req.getParameter("type");
    String target = req.getParameter("target");
    ArrayList packs = new ArrayList();
    HashMap errorMap = new HashMap();

    // Only the diagnostic pack is checked. The target type and name are taken from the "type" and
    // "target" request parameters.
    packs.add(DB_DIAG_PACK);
    isLicensed = isTargetLicensedForPacks(type, target, packs, req, errorMap);

    return isLicensed;
  } // isDiagnosticPackLicensed


  /**
   * Return string representation of a CLOB.
   * 
   * @param clob the CLOB
   * @return the String
   */
  public static String clobToString(CLOB clob) throws SQLException, IOException
  {
    if (clob == null)
    {
      return null;
    }

    StringBuffer buf = new StringBuffer();
    Reader instream = clob.getCharacterStream();
    // The CLOB chunk size is used as the read buffer length. A chunk size of zero would make a
    // zero-length buffer, so that case returns null below.
    int bufsize = clob.getChunkSize();

    if ((instream == null) || (bufsize == 0))
    {
      return null;
    }

    char[] buffer = new char[bufsize];
    int length = 0;

    // Reader.read returns -1 only at end of stream. Reads of zero characters are skipped, not
    // treated as the end.
    while ((length = instream.read(buffer)) > -1)
    {
      if (length > 0)
      {
        buf.append(buffer, 0, length);
      }
    }

    return buf.toString();
  } // clobToString


  /**
   * Get formatted capture status.
   * 
   * @param status the status
   * @param locale the locale
   * @return the formatted status
   */
  public static String getStatusFormatted(String status, Locale locale)
  {
    ResourceBundle msgs = ResourceBundle
        .getBundle((workloadMsgClass == null

        ? (workloadMsgClass = loadClass("oracle.sysman.db.rsc.workload.WorkloadMsg"))

        : workloadMsgClass).getName(), locale);

    // Status strings are matched exactly and case-sensitively. The database value "IN PROGRESS"
    // contains a space, while its message key uses an underscore.
    if ("IN PROGRESS".equals(status))
    {
      return msgs.getString("IN_PROGRESS");
    }
    // In Progress Handling with Status from Database for INITIALIZED, PREPARE 
    else if ("INITIALIZED".equals(status))
    {
        return msgs.getString("INITIALIZED");
    }
    else if ("PREPARE".equals(status))
    {
	return msgs.getString("PREPARE");	
    }

    else if ("COMPLETED".equals(status))
    {
      return msgs.getString("COMPLETED");
    }
    else if ("INCOMPLETE".equals(status))
    {
      return msgs.getString("INCOMPLETE");
    }
    else if ("CANCELLED".equals(status))
    {
      return msgs.getString("CANCELLED");
    }
    else if ("FAILED".equals(status))
    {
      return msgs.getString("FAILED");
    }

    // A null status, or any status not listed above, is shown as the UNKNOWN message and never
    // causes an exception here.
    return msgs.getString("UNKNOWN");
  } // getStatusFormatted


  /**
   * Get formatted status for AWR data creation.
   * 
   * @param status the status
   * @param locale the locale
   * @return the formatted status
   */
  public static String getAWRStatusFormatted(String status, Locale locale)
  {
    ResourceBundle msgs = ResourceBundle
        .getBundle((workloadMsgClass == null

        ? (workloadMsgClass = loadClass("oracle.sysman.db.rsc.workload.WorkloadMsg"))

        : workloadMsgClass).getName(), locale);

    if ("YES".equals(status))
    {
      return msgs.getString("YES");
    }
    else if ("NO".equals(status))
    {
      return msgs.getString("NO");
    }

    // Anything other than exactly "YES" or "NO", including null, is shown as NOT_POSSIBLE.
    return msgs.getString("NOT_POSSIBLE");
  } // getAWRStatusFormatted


  /**
   * Get page header (non-parameterized message).
   * 
   * @param messageId the resource bundle message id
   * @return the page header
   */
  public String getPageHeader(String messageId)
  {
    return m_resourceBundle.getString(messageId);
  } // getPageHeader


  /**
   * Get page header message with parameters.
   * 
   * @param messageId the resource bundle message id
   * @param args the message arguments
   * @return the page header
   */
  public String getPageHeaderWithArgs(String messageId, Object[] args)
  {
    String pageHeader = m_resourceBundle.getString(messageId);

    if (pageHeader == null)
    {
      // Invalid resource bundle message id... no message available
      return null;
    }

    // The args fill the {n} placeholders of the message, in array order.
    return MessageFormat.format(pageHeader, args);
  } // getPageHeaderWithArgs


  /**
   * Get page title (non-parameterized message).
   * 
   * @param messageId the resource bundle message id
   * @return the page title
   */
  public String getPageTitle(String messageId)
  {
    // TITLE_WITH_USER receives the user name as {0} and the page header as {1}.
    Object[] args = { getEMUserName(), getPageHeader(messageId) };
    ResourceBundle resourceBundle = ResourceBundle.getBundle((sdkUiMsgClass == null
    
                                    ? (sdkUiMsgClass = loadClass("oracle.sysman.emSDK.eml.SDKUIMsg")) 
                                    : sdkUiMsgClass).getName(), getLocale());

    return MessageFormat.format(resourceBundle.getString("TITLE_WITH_USER"), args);
  } // getPageTitle


  /**
   * Get page title message with parameters.
   * 
   * @param messageId the resource bundle message id
   * @param params the message arguments
   * @return the page title
   */
  public String getPageTitleWithArgs(String messageId, Object[] params)
  {
    Object[] args = { getEMUserName(),
        getPageHeaderWithArgs(messageId, params) };
    ResourceBundle resourceBundle = ResourceBundle.getBundle((sdkUiMsgClass == null
                                    ? (sdkUiMsgClass = loadClass("oracle.sysman.emSDK.eml.SDKUIMsg")) 
                                    : sdkUiMsgClass).getName(), getLocale());

    return MessageFormat.format(resourceBundle.getString("TITLE_WITH_USER"),
                                args);
  } // getPageTitleWithArgs


  /**
   * Get the page resource bundle.
   * 
   * @return resourceBundle the resource bundle
   */
  public ResourceBundle getResourceBundle()
  {
    return m_resourceBundle;
  } // getResourceBundle


  /**
   * Set the page resource bundle.
   * 
   * @param resourceBundle the resource bundle
   */
  public void setResourceBundle(ResourceBundle resourceBundle)
  {
    m_resourceBundle = resourceBundle;
  } // setResourceBundle


  /**
   * Get the destination for the capture or replay. Capture or replay beans provide the value.
   * 
   * @return destination the destination
   */
  public String getDestination()
  {
    // In this class the destination is always null.
    return null;
  }


  /**
   * Get list of directory objects for this database, sorted by directory name.
   * 
   * @return An array of list of directory objects for this database, sorted by directory name
   */
  public String[] getDirectoryObjects()
  {
    PreparedStatement pst = null;
    ResultSet rset = null;
    Connection conn = getTargetConnection();
    List directoryObjectList = new ArrayList();

    try
    {
      // show both dba and non-dba directory objects

      pst = conn
          .prepareStatement("SELECT directory_name FROM all_directories ORDER BY directory_name");
      // ALL_DIRECTORIES lists the directory objects the connected user can access, already sorted
      // by name for the drop-down.
      rset = pst.executeQuery();

      while (rset.next())
      {
        directoryObjectList.add(rset.getString(1));
      }

      // The null entry is inserted at index 0 only after the query succeeds, so the empty choice
      // heads the list. After an SQLException the list holds whatever rows were read, possibly
      // none, and has no empty entry.
      if (isAddEmptyPickDirectory())
      {
        directoryObjectList.add(0, null);
      }
    }
    catch (SQLException sqle)
    {
      if (s_logger.isEnabledFor(Priority.ERROR))
      {
        s_logger.error("CaptureReplayBaseBean: getDirectoryObjects(): ", sqle);
      }
    }
    finally
    {
      JDBCUtil.close(pst, rset);
    }

    // The returned array may contain null at position 0 and may be empty, but the method never
    // returns null.
    return (String[])directoryObjectList.toArray(new String[0]);
  } // getDirectoryObjects

  /**
   * @return the message type for the pick directory
   */
  public String getPickDirectoryMessageType()
  {
    return (isInvalidPickDirectory()) ? ERROR : "none";
  }

  // Setters/getters from capture bean

  /**
   * Set the pick directory for the directory object drop down list.
   * 
   * @param pickDirectory the pick directory for the directory object drop down list
   */
  public void setPickDirectory(String pickDirectory)
  {
    m_pickDirectory = pickDirectory;
  } // setPickDirectory

  /**
   * Get the pick directory for the directory object drop down list.
   * 
   * @return the pick directory for the directory object drop down list
   */
  public String getPickDirectory()
  {
    return m_pickDirectory;
  } // getPickDirectory

  /**
   * Set invalid pick directory (used to display a message).
   * 
   * @param invalidPickDirectory true if directory object is invalid, false otherwise
   */
  public void setInvalidPickDirectory(boolean invalidPickDirectory)
  {
    m_invalidPickDirectory = invalidPickDirectory;
  } // setInvalidPickDirectory

  /**
   * Determine if directory object is invalid.
   * 
   * @return true if directory object is invalid, false otherwise
   */
  public boolean isInvalidPickDirectory()
  {
    return m_invalidPickDirectory;
  } // isInvalidPickDirectory

  /**
   * Set to show an empty value in the pick directory drop down list.
   * 
   * @param addEmptyPickDirectory true if the pick directory drop down list should be populated with empty
   *            values, false otherwise
   */
  public void setAddEmptyPickDirectory(boolean addEmptyPickDirectory)
  {
    m_addEmptyPickDirectory = addEmptyPickDirectory;
  } // setAddEmptyPickDirectory

  /**
   * Determine if the pick directory drop down list will be populated with an empty value.
   * 
   * @return true if the pick directory drop down list will be populated with an empty value, false
   *         otherwise
   */
  public boolean isAddEmptyPickDirectory()
  {
    return m_addEmptyPickDirectory;
  } // isAddEmptyPickDirectory


  /**
   * Set the job name.
   * 
   * @param jobName the job name
   */
  public void setJobName(String jobName)
  {
    String jobNameUpper = null;

    // A null job name is passed on as null. Otherwise it is upper-cased using the JVM default
    // locale, not the page locale, so getJobName returns the upper-cased form.
    if (jobName != null)
    {
      // Always make the job name uppercase
      jobNameUpper = jobName.toUpperCase();
    }

    setDBJobName(jobNameUpper);
  } // setJobName


  /**
   * Get the job name.
   * 
   * @return the job name
   */
  public String getJobName()
  {
    return getDBJobName();
  } // getJobName


  /**
   * Get the job name message.
   * 
   * @return jobNameMessage the job name message
   */
  public String getJobNameMessage()
  {
    String jobNameMessage = null;

    // An invalid (empty) job name takes precedence over a non-unique one. If neither flag is set,
    // the message is null.
    if (isInvalidJobName())
    {  
      // Empty job name
      ResourceBundle resourceBundle = ResourceBundle.getBundle((workloadMsgClass == null
          ? (workloadMsgClass = loadClass("oracle.sysman.db.rsc.workload.WorkloadMsg")) 
          : workloadMsgClass).getName(), getLocale());

      jobNameMessage = getInvalidValueMessage(resourceBundle
          .getString("JOB_NAME"), "MESSAGE_EMPTY_VALUE");
    }
    else if (isJobNameNotUnique())
    {
      ResourceBundle resourceBundle = ResourceBundle.getBundle((workloadMsgClass == null
                                      ? (workloadMsgClass = loadClass("oracle.sysman.db.rsc.workload.WorkloadMsg")) 
                                      : workloadMsgClass).getName(), getLocale());

      jobNameMessage = getInvalidValueMessage(resourceBundle
          .getString("JOB_NAME"), "MESSAGE_VALUE_NOT_UNIQUE");
    }

    return jobNameMessage;
  } // getJobNameMessage


  /**
   * Get the job name message type.
   * 
   * @return the job name message type
   */
  public String getJobNameMessageType()
  {
    // The fields are read directly here, so this stays consistent with getJobNameMessage only
    // while isInvalidJobName and isJobNameNotUnique return those same fields.
    return (m_invalidJobName || m_jobNameNotUnique)
        ? ERROR : "none";
  } // getJobNameMessageType


  /**
   * Get the starting date for the job.
   * 
   * @return the starting date for the job
   */
  public String getJobStartDate()
  {
    ScheduleBean scheduleBean = getJobScheduleBean();

    if (scheduleBean == null)
    {
      return null;
    }

    String scheduleType = scheduleBean.getScheduleTypeSB();

    // Schedule types are matched exactly. "now" shows the localized IMMEDIATELY text, and "later"
    // shows the start date formatted with formatDate.
    if ("now".equals(scheduleType))
    {
      ResourceBundle resourceBundle = ResourceBundle.getBundle((sdkUiMsgClass == null

                                     ? (sdkUiMsgClass = loadClass("oracle.sysman.emSDK.eml.SDKUIMsg")) 
                                     : sdkUiMsgClass).getName(), getLocale());
      return resourceBundle.getString("IMMEDIATELY");
    }

    else if ("later".equals(scheduleType))
    {
      Calendar calendar = scheduleBean.getStartDate();

      if (calendar != null)
      {
        return formatDate(calendar.getTime(), getLocale());
      }
    }

    // This is reached for any other schedule type, or for "later" with no start calendar.
    return null;
  } // getJobStartDate


  /**
   * Get the default job name for export AWR.
   * 
   * @return the default job name for export AWR
   */
  public String getExportAwrJobName()
  {
    ResourceBundle resourceBundle = ResourceBundle.getBundle((workloadMsgClass == null

                                    ? (workloadMsgClass = loadClass("oracle.sysman.db.rsc.workload.WorkloadMsg")) 
                                    : workloadMsgClass).getName(), getLocale());
    StringBuffer jobName = new StringBuffer(32);

    // The default name is the localized prefix, a hyphen, and the current time as 14 digits,
    // yyyyMMddHHmmss, in the default time zone. It is then upper-cased in the page locale.
    jobName.append(resourceBundle.getString("EXPORT_AWR_JOB_PREFIX"));

    GregorianCalendar calendar = new GregorianCalendar(getLocale());

    if (calendar == null)
    {
      return jobName.toString();
    }

    jobName.append("-");
    // The shared static formatter is used here, so the timestamp pattern stays the same across all
    // default job names.
    jobName.append(s_dateTimeFormat.format(calendar.getTime()));

    return jobName.toString().toUpperCase(getLocale());
  } // getExportAwrJobName


  /**
   * Get the default job name for import AWR.
   * 
   * @return the default job name for import AWR
   */
  public String getImportAwrJobName()
  {
    ResourceBundle resourceBundle = ResourceBundle.getBundle((workloadMsgClass == null

                                    ? (workloadMsgClass = loadClass("oracle.sysman.db.rsc.workload.WorkloadMsg")) 
                                    : workloadMsgClass).getName(), getLocale());
    StringBuffer jobName = new StringBuffer(32);

    jobName.append(resourceBundle.getString("IMPORT_AWR_JOB_PREFIX"));

    GregorianCalendar calendar = new GregorianCalendar(getLocale());

    if (calendar == null)
    {
      return jobName.toString();
    }

    jobName.append("-");
    jobName.append(s_dateTimeFormat.format(calendar.getTime()));

    return jobName.toString().toUpperCase(getLocale());
  } // getImportAwrJobName

  /**
   * Set the show page status flag.
   * 
   * @param showPageStatus true if page status should be shown, false otherwise
   */
  public void setShowPageStatus(boolean showPageStatus)
  {
    m_showPageStatus = showPageStatus;
  } // setShowPageStatus


  /**
   * Determine whether page status should be shown.
   * 
   * @return true if page status should be shown, false otherwise
   */
  public boolean getShowPageStatus()
  {
    return m_showPageStatus;
  } // getShowPageStatus


  // Train Manage
  /**
   * Set the index of the selected capture info tabs page.
   * 
   * @param captureInfoTabsSelectedIndex the index of the selected capture info tabs page
   */
  public void setCaptureInfoTabsSelectedIndex(int captureInfoTabsSelectedIndex)
  {
    m_captureInfoTabsSelectedIndex = captureInfoTabsSelectedIndex;
  } // setCaptureInfoTabsSelectedIndex


  /**
   * Get the index of the selected capture info tabs page.
   * 
   * @return the index of the selected capture info tabs page
   */
  public int getCaptureInfoTabsSelectedIndex()
  {
    return m_captureInfoTabsSelectedIndex;
  } // getCaptureInfoTabsSelectedIndex


  // For capture info page
  /**
   * Set the capture info flag that determines whether to show statistics.
   * 
   * @param captureInfoShowStatistics true if flag set, otherwise false
   */
  public void setCaptureInfoShowStatistics(boolean captureInfoShowStatistics)
  {
    m_captureInfoShowStatistics = captureInfoShowStatistics;
  } // setCaptureInfoShowStatistics


  /**
   * Determine whether to show capture information statistics.
   * 
   * @return true if flag set, otherwise false
   */
  public boolean isCaptureInfoShowStatistics()
  {
    return m_captureInfoShowStatistics;
  } // isCaptureInfoShowStatistics


  /**
   * Set the capture info flag that determines whether to show filters.
   * 
   * @param captureInfoShowFilters true if flag set, otherwise false
   */
  public void setCaptureInfoShowFilters(boolean captureInfoShowFilters)
  {
    m_captureInfoShowFilters = captureInfoShowFilters;
  } // setCaptureInfoShowFilters


  /**
   * Determine whether to show capture information filters.
   * 
   * @return true if flag set, otherwise false
   */
  public boolean isCaptureInfoShowFilters()
  {
    return m_captureInfoShowFilters;
  } // isCaptureInfoShowFilters


  /**
   * Set capture info statistics destination.
   * 
   * @param captureInfoStatisticsDest destination window
   */
  public void setCaptureInfoStatisticsDest(String captureInfoStatisticsDest)
  {
    m_captureInfoStatisticsDest = captureInfoStatisticsDest;
  } // setCaptureInfoStatisticsDest


  /**
   * Get capture info statistics destination.
   * 
   * @return the capture info statistics destination window
   */
  public String getCaptureInfoStatisticsDest()
  {
    return m_captureInfoStatisticsDest;
  } // getCaptureInfoStatisticsDest


  /**
   * Set capture into filters destination.
   * 
   * @param captureInfoFiltersDest the capture info filter destination window
   */
  public void setCaptureInfoFiltersDest(String captureInfoFiltersDest)
  {
    m_captureInfoFiltersDest = captureInfoFiltersDest;
  } // setCaptureInfoFiltersDest


  /**
   * Get capture into filters destination.
   * 
   * @return the capture info filter destination window
   */
  public String getCaptureInfoFiltersDest()
  {
    return m_captureInfoFiltersDest;
  } // getCaptureInfoFiltersDest

  // End Train

  // Train Manage
  /**
   * Set the show train database flag.
   * 
   * @param showTrainDatabase true if train database should be shown, false otherwise
   */
  public void setShowTrainDatabase(boolean showTrainDatabase)
  {
    m_showTrainDatabase = showTrainDatabase;
  } // setShowTrainDatabase


  /**
   * Determine whether train database should be shown.
   * 
   * @return true if train database should be shown, false otherwise
   */
  public boolean getShowTrainDatabase()
  {
    return m_showTrainDatabase;
  } // getShowTrainDatabase


  /**
   * Set the show train capture name flag.
   * 
   * @param showTrainCaptureName true if train capture name should be shown, false otherwise
   */
  public void setShowTrainCaptureName(boolean showTrainCaptureName)
  {
    m_showTrainCaptureName = showTrainCaptureName;
  } // setShowTrainCaptureName


  /**
   * Determine whether train capture name should be shown.
   * 
   * @return true if train capture name should be shown, false otherwise
   */
  public boolean getShowTrainCaptureName()
  {
    return m_showTrainCaptureName;
  } // getShowTrainCaptureName


  /**
   * Set the show train preprocess version flag.
   * 
   * @param showTrainPreprocessVersion true if train preprocess version should be shown, false
   *            otherwise
   */
  public void setShowTrainPreprocessVersion(boolean showTrainPreprocessVersion)
  {
    m_showTrainPreprocessVersion = showTrainPreprocessVersion;
  } // setShowTrainPreprocessVersion


  /**
   * Determine whether train preprocess version should be shown.
   * 
   * @return true if train preprocess version should be shown, false otherwise
   */
  public boolean getShowTrainPreprocessVersion()
  {
    return m_showTrainPreprocessVersion;
  } // getShowTrainPreprocessVersion
  
  /**
   * Set the refresh choice.
   * 
   * @param refreshChoice the refresh choice
   */
  public void setRefreshChoice(String refreshChoice)
  {  
    m_refreshChoice = refreshChoice;
  } // setRefreshChoice
  
  /**
   * Get the refresh choice.
   * 
   * @return the refresh choice
   */
  public String getRefreshChoice()
  {
    return m_refreshChoice;
  } // getRefreshChoice
  
  // End Train

  /**
   * Set the invalid job name flag.
   * 
   * @param invalidJobName true if the job name is invalid, false otherwise
   */
  public void setInvalidJobName(boolean invalidJobName)
  {
    m_invalidJobName = invalidJobName;
  } // setInvalidJobName


  /**
   * Determine whether the job name is invalid.
   * 
   * @return true if the job name is invalid, false otherwise
   */
  public boolean isInvalidJobName()
  {
    return m_invalidJobName;
  } // isInvalidJobName


  /**
   * Set the job name not unique flag.
   * 
   * @param jobNameNotUnique true if the job name is not unique, false otherwise
   */
  public void setJobNameNotUnique(boolean jobNameNotUnique)
  {
    m_jobNameNotUnique = jobNameNotUnique;
  } // setJobNameNotUnique


  /**
   * Determine whether the job name is not unique.
   * 
   * @return true if the job name is not unique, false otherwise
   */
  public boolean isJobNameNotUnique()
  {
    return m_jobNameNotUnique;
  } // isJobNameNotUnique


  /**
   * Determine whether to disable the submit (create) button.
   * 
   * @return true to disable submit button, false otherwise
   */
  public boolean isSubmitDisabled()
  {
    // In this class the submit button is never disabled.
    return false;
  } // isSubmitDisabled


  /**
   * Get the capture duration short description.
   * 
   * @return answer the capture duration short description
   */
  public String getCaptureDurationShortDesc()
  {
    CapturedWorkloadBean capturedBean = getCapturedWorkloadBean();

    if (capturedBean == null)
    {
      return null;
    }

    // A countdown is shown only for a capture whose status is exactly "IN PROGRESS" and whose
    // configured duration is zero or more. A negative configured duration means none was set, and
    // then the plain duration is shown.
    if ("IN PROGRESS".equals(capturedBean.getStatus()) &&
        (capturedBean.getDurationSecs() >= 0))
    {
      // Let user know how much time is left if we have configured a duration

      long timeRemaining = capturedBean.getDurationSecs() -
          capturedBean.getDuration();

      // Once getDuration() passes the configured seconds, the difference is negative, and the
      // plain duration is shown instead of a negative countdown.
      if (timeRemaining < 0)
      {
        // Just display the duration
        return capturedBean.getDurationFormatted();
      }
      else
      {
        ResourceBundle resourceBundle = ResourceBundle.getBundle((workloadMsgClass == null

                                        ? (workloadMsgClass = loadClass("oracle.sysman.db.rsc.workload.WorkloadMsg")) 
                                        : workloadMsgClass).getName(), getLocale());

        // For example, a configured 3600 seconds with getDuration() at 1000 leaves 2600 seconds,
        // which is shown as "00:43:20" inside the TIME_REMAINING message.
        Object[] args = { formatDuration(timeRemaining) };
        return MessageFormat.format(resourceBundle
            .getString("TIME_REMAINING"), args);
      }
    }

    return capturedBean.getDurationFormatted();
  } // getCaptureDurationShortDesc


  /**
   * Get capture bean object.
   * 
   * @return null
   */
  public CapturedWorkloadBean getCapturedWorkloadBean()
  {
    // In this class the bean is always null, so getCaptureDurationShortDesc returns null unless
    // this method is overridden.
    return null;
  }


  /**
   * Set RAC flag.
   * 
   * @param rac true to indicate database is RAC, false otherwise
   */
  public void setRac(boolean rac)
  {
    m_rac = rac;
  } // setRac


  /**
   * Determine if database is RAC.
   * 
   * @return true if database is RAC, false otherwise
   */
  public boolean isRac()
  {
    return m_rac;
  } // isRac


  /**
   * Get the information icon.
   * 
   * @return the information icon
   */
  public String getInfoIcon()
  {
    // The image path is prefixed with the context path only when one is set and not empty.
    // Otherwise it is root-relative. The same rule applies to the two icon getters below.
    return ((getContextPath() != null) && !"".equals(getContextPath())
        ? new StringBuffer().append(getContextPath()).append(
            "/images/database/workload/infoicon_status.gif").toString()

        : "/images/database/workload/infoicon_status.gif");
  } // getInfoIcon


  /**
   * Get the progress icon.
   * 
   * @return the progress icon
   */
  public String getProgressIcon()
  {
    return ((getContextPath() != null) && !"".equals(getContextPath())
        ? new StringBuffer().append(getContextPath()).append(
            "/images/database/workload/in_progress.gif").toString()

        : "/images/database/workload/in_progress.gif");
  } // getProgressIcon


  /**
   * Get the process check icon.
   * 
   * @return the process check icon
   */
  public String getProcessCheckIcon()
  {
    return ((getContextPath() != null) && !"".equals(getContextPath())
        ? new StringBuffer().append(getContextPath()).append(
            "/images/processCheck.gif").toString()

        : "/images/processCheck.gif");
  } // getProcessCheckIcon


  /**
   * Set the page title id.
   * 
   * @param pageTitleId the page title id.
   */
  public void setPageTitleId(String pageTitleId)
  {
    m_pageTitleId = pageTitleId;
  } // setPageTitleId


  /**
   * Get the page title id.
   * 
   * @return the page title id.
   */
  public String getPageTitleId()
  {
    return m_pageTitleId;
  } // getPageTitleId


  /**
   * Get the abbreviated DB version value.
   * 
   * @return the abbreviated DB version value
   */
  public String getPreprocessVersion()
  {
    String dbVersion = getDbVersion();

    if (dbVersion == null)
    {
      return null;
    }

    // A period in the last position ends the loop with pos still pointing at it. "11.1." therefore
    // becomes "11.1".
    int len = dbVersion.length();
    int lastChar = len - 1;
    int pos = dbVersion.indexOf('.');
    int numPeriods = 0;

    // Advance through at most three more periods after the first one, stopping early when no
    // further period exists or one sits in the last position. For "11.1.0.7.0" the loop visits
    // positions 2, 4, 6 and 8 and stops at 8 after three steps.
    while ((pos > -1) && (pos < lastChar) && (numPeriods < 3))
    {
      pos = dbVersion.indexOf('.', pos + 1);
      numPeriods++;
    }

    return (pos > -1
                    ? dbVersion.substring(0, pos)

                    : dbVersion);
  } // getPreprocessVersion


  /**
   * Set the page context path.
   * 
   * @param contextPath the page context path.
   */
  public void setContextPath(String contextPath)
  {
    m_contextPath = contextPath;
  } // setContextPath


  /**
   * Get the page context path.
   * 
   * @return the page context path.
   */
  public String getContextPath()
  {
    return m_contextPath;
  } // getContextPath


  /**
   * Set the workload report. The same buffer is used for capture and replay reports.
   * 
   * @param workloadReport the workload report HTML
   */
  public void setWorkloadReport(String workloadReport)
  {
    m_workloadReport = workloadReport;
  } // setWorkloadReport


  /**
   * Get the workload report.
   * 
   * @return the workload report HTML
   */
  public String getWorkloadReport()
  {
    return m_workloadReport;
  } // getWorkloadReport


  /**
   * Determine whether workload report is rendered.
   * 
   * @return true if workload report is rendered, false otherwise
   */
  public boolean isWorkloadReportRendered()
  {
    // An empty report string counts the same as no report, so the report region is hidden in both
    // cases.
    return ((getWorkloadReport() != null) &&

    (getWorkloadReport().length() > 0));
  } // isWorkloadReportRendered


  /**
   * Set whether workload report should display "Save" link.
   * 
   * @param workloadReportSaveRendered true if "Save" link should be displayed, false otherwise (
   *            default is false)
   */
  public void setWorkloadReportSaveRendered(boolean workloadReportSaveRendered)
  {
    m_workloadReportSaveRendered = workloadReportSaveRendered;
  } // setWorkloadReportSaveRendered


  /**
   * Determine whether "Save" link for workload report should be displayed.
   * 
   * @return true if the "Save" link for workload report should be displayed, false otherwise
   */
  public boolean isWorkloadReportSaveRendered()
  {
    return m_workloadReportSaveRendered;
  } // isWorkloadReportSaveRendered


  /**
   * Get the captured workload report, based on the report type.
   * 
   * @param reportType the report type
   * @param conn the Connection
   * @param workloadId the captured workload id
   * @return the workload report HTML
   * @throws SQLException thrown if report cannot be generated because of an error
   */
  public String getWorkloadReport(int reportType, Connection conn,
                                 int workloadId) throws SQLException
  {
    // The report and the Save flag are cleared first. If the query throws, or the report type is
    // not handled, no report from an earlier call stays visible.
    setWorkloadReport(null);
    setWorkloadReportSaveRendered(false);

    // Only report type 0 produces a report. Any other type leaves the report null and returns
    // null.
    if (reportType == 0)
    {
      setWorkloadReport(CaptureBean.getWorkloadReport(conn, workloadId));
      // "Save" only when the report's capture is no longer active
      setWorkloadReportSaveRendered(CaptureBean.getActiveCaptureId(conn) != workloadId);
    }

    return getWorkloadReport();
  } // getWorkloadReport


  /**
   * Get the last updated time for the page.
   * 
   * @return the last updated time
   */
  public String getLastUpdatedTime()
  {
    return formatDate(new Date(), getLocale());
  } // getLastUpdatedTime


  /**
   * Set diagnostic pack not available flag.
   * 
   * @param diagnosticPackNotAvailable the diagnostic pack not available flag
   */
  public void setDiagnosticPackNotAvailable(boolean diagnosticPackNotAvailable)
  {
    m_diagnosticPackNotAvailable = diagnosticPackNotAvailable;
  } // setDiagnosticPackNotAvailable


  /**
   * Determie whether or not diagnostic pack is available.
   * 
   * @return true if the diagnostic pack is not available, false otherwise
   */
  public boolean isDiagnosticPackNotAvailable()
  {
    return m_diagnosticPackNotAvailable;
  } // isDiagnosticPackNotAvailable


  /**
   * Get explanation for why AWR data needs to be exported.
   * 
   * @return the explanation for why AWR data needs to be exported
   */
  public String getWhyExportAwrData()
  {
    ResourceBundle resourceBundle = ResourceBundle.getBundle((workloadMsgClass == null

                                    ? (workloadMsgClass = loadClass("oracle.sysman.db.rsc.workload.WorkloadMsg")) 
                                    : workloadMsgClass).getName(), getLocale());

    // m_diagnosticPackNotAvailable starts out true, so the no-diagnostic-pack explanation is shown
    // until the flag is set to false.
    return resourceBundle
        .getString(isDiagnosticPackNotAvailable()
                        ? "WHY_EXPORT_AWR_DATA_NO_DIAG_PACK"

                        : "WHY_EXPORT_AWR_DATA");
  } // getWhyExportAwrData


  /**
   * Convert string to ASCII string.
   * 
   * @param str the string to be converted
   * @return the converted string, if conversion is successful
   */
  public String asciistr(String str)
  {
    // Null and empty strings are returned as they are, with no database round trip.
    if ((str == null) || (str.length() < 1))
    {
      return str;
    }

    Connection conn = getTargetConnection();

    if (conn == null)
    {
      return str;
    }

    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {
      // Oracle's ASCIISTR returns its argument as ASCII, with non-ASCII characters written as
      // backslash escapes. Selecting from dual gives exactly one row for the one bound value.
      pstmt = conn.prepareStatement("SELECT ASCIISTR(?) FROM dual");

      if (pstmt == null)
      {
        return str;
      }

      pstmt.setString(1, str);
      rs = pstmt.executeQuery();

      // If no row comes back, the input string is returned unchanged.
      if ((rs == null) || !rs.next())
      {
        return str;
      }

      return rs.getString(1);
    }
    catch (SQLException sqle)
    {
      if (s_logger.isEnabledFor(Priority.ERROR))
      {
        s_logger
            .error("Failed to convert to ASCII string: " + str, sqle);
      }
      else
      {
        return str;
      }
    }
    finally
    {
      JDBCUtil.close(pstmt, rs);
    }

    return str;
  } // asciistr

  // Helper methods

  /**
   * Check invalid value or not unique value for the given column.
   * 
   * @param columnName the column name
   * @param messageId the message ID
   * @return the error message
   */
  protected String getInvalidValueMessage(String columnName,
                                        String messageId)
  {
    ResourceBundle resourceBundle = ResourceBundle.getBundle((workloadMsgClass == null

                                    ? (workloadMsgClass = loadClass("oracle.sysman.db.rsc.workload.WorkloadMsg")) 
                                    : workloadMsgClass).getName(), getLocale());
    String pageHeader = resourceBundle.getString(messageId);
    Object[] args = { columnName };

    return MessageFormat.format(pageHeader, args);
  } // getInvalidValueMessage


  /**
   * Check whether or not target is licensed for the given pack list.
   * 
   * @param nodeType the target type
   * @param target the target name
   * @param pack_list the pack list to check if they are licensed
   * @param httpServletRequest the http servlet request
   * @param extended the extended error message map
   * @return true if all the packs are licensed for the given target, false otherwise
   */
  private static boolean isTargetLicensedForPacks(String nodeType,
                                                 String target,
                                                 ArrayList pack_list,
                                                 HttpServletRequest httpServletRequest,
                                                 HashMap extended)
  {
    // A null map is replaced with a local one, so an error entry written for the caller is only
    // visible when the caller passed a map in.
    if (extended == null)
    {
      extended = new HashMap();
    }

    // A null pack list is reported as an "error" entry in the map and counts as not licensed,
    // rather than as an empty list.
    if (pack_list == null)
    {
      extended.put("error", "Pack list is null");
      return false;
    }

    int nPacks = pack_list.size();
    // HttpServletRequest.getSession() creates a session if the request has none, so the license
    // lookup always has a servlet context to work from.
    ServletContext servletContext = httpServletRequest.getSession()
        .getServletContext();
    LicenseManager lm = LicenseManager.getInstance(servletContext);
    Vector configuredPacksState = lm.getLicenseSetupDetails(httpServletRequest);
    boolean status = true;

    // Every pack in the list must be among the configured packs. The first one missing ends the
    // loop with false, and an empty list gives true.
    for (int i = 0; i < nPacks; i++)
    {
      // Vector.contains compares with equals, so pack names must match the configured entries
      // exactly, including case.
      if (!configuredPacksState.contains(pack_list.get(i)))
      {
        status = false;
        break;
      }
    }

    return status;
  } // isTargetLicensedForPacks


  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      // A missing message class is turned into NoClassDefFoundError, an Error, so callers that
      // catch Exception will not catch it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  } // loadClass
}
