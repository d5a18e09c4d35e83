/*
 * Monitors one Data Pump job on a target database and changes it through DBMS_DATAPUMP calls made
 * on a numeric job handle. init sets the connection and the job's identity. attachJob must run
 * before any call that uses the handle (runCall, addDatabaseDumpFiles), because those parse
 * m_handle as an int. refreshJobInformation reads the job's row from dba_datapump_jobs and, while
 * a handle is held, its dump files and log file name through GET_STATUS. That log file name later
 * lets validateHostCredentialsPage read the log on the host through the agent, and stopping or
 * detaching clears the handle.
 */
package oracle.sysman.emo.util.data;

import java.io.File;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.Validation;
import oracle.sysman.emo.util.DBVerify;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The state of one monitored Data Pump job and the changes the monitor makes to it, through the
 * target database's DBMS_DATAPUMP package. The job is worked on through a handle that
 * attachJob() obtains and detachHandle() gives up.
 */
public class MonitorBean implements Validation
{
  private static final Category s_log = Category.getInstance("em.jobs.datapump");

  /** GET_STATUS masks: the job status (with its dump files) and the error lines. */
  private static final int KU$_STATUS_JOB_STATUS = 4;
  private static final int KU$_STATUS_JOB_ERROR = 8;

  /**
   * Out parameter 1 receives the handle; parameters 2 and 3 bind the job name and the owner.
   */
  private static final String ATTACH_SQL =
    "begin ? := DBMS_DATAPUMP.ATTACH(job_name => ?, job_owner => ?); end;";
  /**
   * Shared by addDatabaseDumpFiles and readErrorStack through getStatus, which binds the four
   * placeholders in order: handle, mask, job state out, and status cursor out.
   */
  private static final String STATUS_SQL =
    "begin DBMS_DATAPUMP.GET_STATUS(handle => ?, mask => ?, timeout => 0, job_state => ?, " +
    "status => ?); end;";
  /**
   * Maps the directory name recorded for the log file to its path on the database host.
   */
  private static final String DIRECTORY_SQL =
    "SELECT directory_path FROM dba_directories WHERE directory_name = ?";
  /**
   * refreshJobInformation reads the four selected columns by position, so their order must match
   * the fields it sets.
   */
  private static final String JOB_SQL =
    "SELECT operation, job_mode, state, degree FROM dba_datapump_jobs " +
    "WHERE owner_name = ? AND job_name = ?";

  private Locale m_locale;
  private EMConnection m_conn;
  private EMConnection m_repConn;
  private String m_jobName;
  private String m_jobOwner;
  private String m_execId;
  private String m_targetName;
  private String m_targetType;
  private boolean m_invokedFromJobSystem;
  private String m_emUser;

  /**
   * Null when no handle is held; otherwise it holds the decimal text of the int that ATTACH
   * returned, parsed back with Integer.parseInt before each use.
   */
  private String m_handle;
  private boolean m_delayedAttach;
  private String m_refreshChoice;
  private String m_jobAction;
  private String m_parallelism;
  private String m_operation;
  private String m_jobMode;
  private String m_state;
  private String m_degree;
  private MonitorFilesTableUI m_filesTable = new MonitorFilesTableUI();

  /**
   * Built lazily by getDBHostCredsBean and then reused for every later call.
   */
  private DBHostCredsBean m_credsBean;
  private String m_hostUserName;
  private String m_hostPassword;
  /**
   * Set by addDatabaseDumpFiles from the LOG row; readLogFile needs both the directory and the
   * file name.
   */
  private String m_logDirectory;
  private String m_logFileName;
  private String m_logFileText;

  public MonitorBean(Locale locale)
  {
    m_locale = locale;
  }

  /**
   * @param conn the target connection; null when the job can't be worked on
   * @param jobName the job's name
   * @param jobTitle the job's name as the pages show it
   */
  public void init(EMConnection conn, String jobName, String jobTitle, String jobOwner,
                   String execId, String targetName, String targetType)
  {
    // A null conn is accepted here; lostTargetConnection then reports true, and the calls that
    // check it throw.
    m_conn = conn;
    m_jobName = jobName;
    m_jobOwner = jobOwner;
    m_execId = execId;
    m_targetName = targetName;
    m_targetType = targetType;
  }

  public void setInvokedFromJobSystem(boolean invoked) { m_invokedFromJobSystem = invoked; }
  public void setEMUser(String user) { m_emUser = user; }
  public void setRepositoryConnection(EMConnection conn) { m_repConn = conn; }

  public String getJobName() { return m_jobName; }
  public String getJobOwner() { return m_jobOwner; }
  public String getExecId() { return m_execId; }
  public String getOperation() { return m_operation; }
  public String getJobMode() { return m_jobMode; }
  public String getState() { return m_state; }
  public String getDegree() { return m_degree; }
  public String getHandle() { return m_handle; }
  public boolean isHandleValid() { return m_handle != null; }
  public boolean isDelayedAttach() { return m_delayedAttach; }
  public void setDelayedAttach(boolean delayed) { m_delayedAttach = delayed; }
  public String getRefreshChoice() { return m_refreshChoice; }
  public void setRefreshChoice(String choice) { m_refreshChoice = choice; }
  public String getJobAction() { return m_jobAction; }
  public void setJobAction(String action) { m_jobAction = action; }
  public String getParallelism() { return m_parallelism; }
  public void setParallelism(String parallelism) { m_parallelism = parallelism; }
  public MonitorFilesTableUI getMonitorFilesTableUI() { return m_filesTable; }
  public void setHostUserName(String userName) { m_hostUserName = userName; }
  public void setHostPassword(String password) { m_hostPassword = password; }

  /**
   * @return true when there is no usable target connection
   */
  public boolean lostTargetConnection()
  {
    try
    {
      // A closed connection and one whose isClosed check itself fails (caught below) both count as
      // lost, so callers get the localized DATABASE_NOT_AVAILABLE error rather than a driver
      // error.
      return m_conn == null || m_conn.isClosed();
    }
    catch (SQLException e)
    {
      return true;
    }
  }

  /**
   * Obtains a handle on the job.
   */
  public void attachJob() throws SQLException
  {
    if (lostTargetConnection())
      throw new SQLException(getMsgBundle().getString("DATABASE_NOT_AVAILABLE"));
    CallableStatement stmt = m_conn.prepareCall(ATTACH_SQL);
    try
    {
      stmt.registerOutParameter(1, Types.NUMERIC);
      stmt.setString(2, m_jobName);
      stmt.setString(3, m_jobOwner);
      stmt.execute();
      // The handle is recorded only after execute succeeds, so a failed attach leaves any earlier
      // value untouched.
      m_handle = String.valueOf(stmt.getInt(1));
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  /**
   * Reads the job's operation, mode, state and degree, and its dump files when a handle is held.
   */
  public void refreshJobInformation() throws SQLException
  {
    if (lostTargetConnection())
      throw new SQLException(getMsgBundle().getString("DATABASE_NOT_AVAILABLE"));
    PreparedStatement stmt = m_conn.prepareStatement(JOB_SQL);
    ResultSet rs = null;
    try
    {
      stmt.setString(1, m_jobOwner);
      stmt.setString(2, m_jobName);
      rs = stmt.executeQuery();
      // Only the first row is read; with no row the job is reported missing, with the name as {0}
      // and the owner as {1} in the message.
      if (!rs.next())
        throw new SQLException(MessageFormat.format(getMsgBundle().getString("JOB_NOT_FOUND"),
                                                    new Object[] { m_jobName, m_jobOwner }));
      m_operation = rs.getString(1);
      m_jobMode = rs.getString(2);
      m_state = rs.getString(3);
      m_degree = rs.getString(4);
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    // Without a handle, as right after a STOP, the files table and the log file fields keep
    // whatever was read last; they are not cleared.
    if (isHandleValid())
      addDatabaseDumpFiles();
  }

  /**
   * Gives the job another dump file; an empty size lets the file grow as needed.
   */
  public void addDumpFile(String dirName, String fileName, String fileSize) throws SQLException
  {
    // Arguments are bound in SQL order, file name before directory, although the method takes the
    // directory first; an empty or null size is bound as SQL NULL, so "" and null behave alike.
    runCall("begin DBMS_DATAPUMP.ADD_FILE(handle => ?, filename => ?, directory => ?, " +
            "filesize => ?); end;",
            new String[] { fileName, dirName,
                           fileSize == null || fileSize.equals("") ? null : fileSize });
  }

  /**
   * Reads the job's dump files, as the database lists them, into the files table, and notes its
   * log file (file type LOG).
   */
  public void addDatabaseDumpFiles() throws SQLException
  {
    CallableStatement stmt = m_conn.prepareCall(STATUS_SQL);
    ResultSet rs = null;
    try
    {
      // A handle must be held here, since Integer.parseInt(null) throws NumberFormatException;
      // each cursor row is read as directory, file name, size and file type.
      rs = getStatus(stmt, Integer.parseInt(m_handle), KU$_STATUS_JOB_STATUS);
      Vector rows = new Vector();
      while (rs.next())
      {
        // The LOG row is kept apart for readLogFile instead of being listed; if several LOG rows
        // come back, the last one wins.
        if ("LOG".equals(rs.getString(4)))
        {
          m_logDirectory = rs.getString(1);
          m_logFileName = rs.getString(2);
        }
        else
          rows.addElement(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
      }
      // The table's rows are replaced as a whole, so files no longer reported disappear from it.
      m_filesTable.setRows(rows);
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * Applies the chosen job action: STOP stops the job, which ends the handle, so a later page
   * attaches again; RESUME starts the job again.
   */
  public void changeJobState() throws SQLException
  {
    // The action text is compared without regard to case; any other value, null included, changes
    // nothing.
    if ("STOP".equalsIgnoreCase(m_jobAction))
    {
      runCall("begin DBMS_DATAPUMP.STOP_JOB(handle => ?, immediate => 0, keep_master => 1); " +
              "end;", new String[0]);
      // Cleared before the refresh so refreshJobInformation skips the GET_STATUS read that needs a
      // handle; a failed STOP_JOB throws first and leaves the handle as it was.
      m_handle = null;
      m_delayedAttach = true;
      refreshJobInformation();
    }
    else if ("RESUME".equalsIgnoreCase(m_jobAction))
    {
      runCall("begin DBMS_DATAPUMP.START_JOB(handle => ?); end;", new String[0]);
    }
  }

  public void changeParallelism() throws SQLException
  {
    // m_parallelism goes to the database as the text given; validateChangeParallelismPage is what
    // ensures it is a whole number of at least 1, so it should run first.
    runCall("begin DBMS_DATAPUMP.SET_PARALLEL(handle => ?, degree => ?); end;",
            new String[] { m_parallelism });
  }

  /**
   * Gives the handle up; the job goes on without the monitor.
   */
  public void detachHandle() throws SQLException
  {
    if (!isHandleValid())
      return;
    // The handle is cleared only after DETACH succeeds; if the call throws, the handle is kept and
    // the detach can be tried again.
    runCall("begin DBMS_DATAPUMP.DETACH(handle => ?); end;", new String[0]);
    m_handle = null;
  }

  /**
   * Runs a DBMS_DATAPUMP call on the job's handle, with the handle as first argument.
   */
  private void runCall(String sql, String[] args) throws SQLException
  {
    CallableStatement stmt = m_conn.prepareCall(sql);
    try
    {
      // Parameter 1 is always the handle and each arg binds to the next position, so args must
      // match the SQL's remaining placeholders in order; a null arg binds SQL NULL.
      stmt.setInt(1, Integer.parseInt(m_handle));
      for (int i = 0; i < args.length; i++)
        stmt.setString(i + 2, args[i]);
      stmt.execute();
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  /**
   * Leaves the statement open because the returned cursor is read through it; the caller closes
   * both after reading, as both callers do in finally. The cast requires the Oracle JDBC driver's
   * statement.
   */
  private static ResultSet getStatus(CallableStatement stmt, int handle, int mask)
    throws SQLException
  {
    stmt.setInt(1, handle);
    stmt.setInt(2, mask);
    stmt.registerOutParameter(3, Types.VARCHAR);
    stmt.registerOutParameter(4, OracleTypes.CURSOR);
    stmt.execute();
    return ((OracleCallableStatement) stmt).getCursor(4);
  }

  /**
   * Reads the error lines the database keeps for a handle.
   * @return true when there is at least one
   */
  public static boolean readErrorStack(EMConnection conn, int handle, Vector errorStrings,
                                       Vector errorValues) throws SQLException
  {
    // Appends to the given vectors without clearing them, so the result is also true when
    // errorStrings already held entries; cursor column 1 goes to errorStrings and column 2 to
    // errorValues, index for index.
    CallableStatement stmt = conn.prepareCall(STATUS_SQL);
    ResultSet rs = null;
    try
    {
      rs = getStatus(stmt, handle, KU$_STATUS_JOB_ERROR);
      while (rs.next())
      {
        errorStrings.addElement(rs.getString(1));
        errorValues.addElement(rs.getString(2));
      }
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    return !errorStrings.isEmpty();
  }

  /**
   * @param mesg the message of the failed call, shown when there are no error lines
   * @param maxLines the most error lines shown
   * @return the error lines, one a line
   */
  public static String formatError(Vector errorStrings, Vector errorValues, String mesg,
                                   Locale locale, int maxLines)
  {
    StringBuffer sb = new StringBuffer();
    // Example: three error lines with maxLines 2 give the first two joined by a newline; with no
    // lines, or with maxLines 0, the buffer stays empty and mesg is returned.
    for (int i = 0; i < errorStrings.size() && i < maxLines; i++)
    {
      if (i > 0)
        sb.append('\n');
      sb.append(errorStrings.elementAt(i));
    }
    return sb.length() > 0 ? sb.toString() : mesg;
  }

  /**
   * The number of threads is a whole number of at least 1.
   */
  public void validateChangeParallelismPage(Hashtable errors)
  {
    int degree = 0;
    try
    {
      // Null, blank or non-numeric input leaves degree at 0, so "abc" and "0" both fail, while " 4
      // " passes as 4 after trim.
      degree = Integer.parseInt(m_parallelism == null ? "" : m_parallelism.trim());
    }
    catch (NumberFormatException e)
    {
    }
    if (degree < 1)
      errors.put("parallelism", getMsgBundle().getString("PARALLELISM_ERROR"));
  }

  /**
   * The host user is required, and must log in to the database's host; the job's log file is
   * then read with these credentials.
   */
  public void validateHostCredentialsPage(Hashtable errors)
  {
    // A blank user name stops here, so the credential check and the log read never run without a
    // user.
    if (m_hostUserName == null || m_hostUserName.trim().equals(""))
    {
      errors.put("hostUserName", getMsgBundle().getString("HOST_USER_REQUIRED"));
      return;
    }
    try
    {
      // Without a repository connection the credentials can't be checked and count as invalid; the
      // log is read only after a successful check, so this is the only path that sets
      // m_logFileText.
      if (m_repConn == null || !DBHostCredsBean.checkHostCreds(m_repConn, m_targetName,
                                 m_targetType, m_hostUserName, m_hostPassword))
        errors.put("hostPassword", getMsgBundle().getString("HOST_CREDENTIALS_INVALID"));
      else
        m_logFileText = readLogFile();
    }
    catch (Exception e)
    {
      // Any failure, whether from the check or from the log read, becomes an error under
      // hostPassword; String.valueOf shows a null message as the text null.
      s_log.error("MonitorBean: " + e);
      errors.put("hostPassword", String.valueOf(e.getMessage()));
    }
  }

  /**
   * @return the text of the job's log file, read on the database's host through the agent
   */
  private String readLogFile() throws Exception
  {
    // Needs addDatabaseDumpFiles to have found a LOG row earlier; without one there is nothing to
    // read and null is returned.
    if (m_logFileName == null)
      return null;
    // The directory path comes from the target database, while the agent client is found through
    // the repository connection, so both connections must be set.
    String dir = JDBCUtil.queryString(m_conn, DIRECTORY_SQL, new Object[] { m_logDirectory });
    EMDClient client = DBVerify.createRemoteEMDClient(m_repConn, m_targetName, m_targetType);
    InputStream in = client.remoteGet(m_hostUserName, m_hostPassword,
                                      new File(dir, m_logFileName).getPath());
    try
    {
      // The whole file is read into memory and decoded as UTF-8; the stream is closed even if
      // reading fails.
      return new String(in.readAllBytes(), "UTF-8");
    }
    finally
    {
      in.close();
    }
  }

  /**
   * @return the job's log file, as read after the host credentials were checked
   */
  public String getLogFileText() { return m_logFileText; }

  /**
   * @return the host credentials of the job's database, made on first use
   */
  public DBHostCredsBean getDBHostCredsBean(PageInfo pageInfo)
  {
    // Made once from the first call's pageInfo; later calls return the same bean whatever pageInfo
    // they pass.
    if (m_credsBean == null)
      m_credsBean = new DBHostCredsBean(pageInfo, m_targetName, m_targetType);
    return m_credsBean;
  }

  /**
   * @return the title of the page the monitor was opened from
   */
  public String getParentTitle()
  {
    return getMsgBundle().getString(m_invokedFromJobSystem ? "JOB_ACTIVITY_TITLE"
                                                           : "DATAPUMP_JOBS_TITLE");
  }

  public String getAddFileHeader()
  {
    return MessageFormat.format(getMsgBundle().getString("ADD_FILE_TITLE"),
                                new Object[] { m_jobName });
  }

  private ResourceBundle getMsgBundle()
  {
    // Looked up on every call in the locale given to the constructor; a missing key makes
    // getString throw MissingResourceException.
    return ResourceBundle.getBundle("oracle.sysman.db.rsc.impexp.MonitorMsg", m_locale);
  }
}
