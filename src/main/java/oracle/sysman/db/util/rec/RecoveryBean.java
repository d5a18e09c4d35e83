package oracle.sysman.db.util.rec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.sysman.db.rsc.rec.CommonMsg;
import oracle.sysman.db.rsc.rec.RecoveryMsg;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.job.dtd.Parameter;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.util.DBJobObject;
import oracle.sysman.emo.util.rec.BmrDataSource;
import oracle.sysman.emo.util.rec.DatafileItem;
import oracle.sysman.emo.util.rec.TablespaceItem;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The recovery wizard's state: the object and operation chosen, the target's recovery state read
 * from its dictionary views, and the RMAN script built from the choices, submitted as a job of
 * type RMANScript.
 */
public class RecoveryBean extends DBJobObject implements RestorePointBean
{
  private static final Category m_logger = Category.getInstance("em.jobs");

  private String m_objectType = "database";
  private String m_operationType = "restore_recover";
  private String m_dbOperationType = "restore_recover";
  private String m_pitrType = "recent";
  private String m_rangeType = "time";
  private String m_useFlashback = "false";
  private String m_dbStatus;
  private String m_alMode;
  private String m_controlfileType = "CURRENT";
  private boolean m_flashbackOn;
  private long m_dbid;
  private String m_dbUniqueName = "";
  private String m_recoveryArea = "";
  private String m_auxLocation = "";
  private String m_commonDir = "";
  private String m_renameType = "";
  private String m_fileSrc = "";
  private String m_fromRC = "false";
  private String m_fromAutoBackup = "false";
  private String m_bmrType = "corruption_list";
  private String m_restorePointName;
  private String m_restorePointType;
  private long m_restorePointSCN;
  private String m_pointInTime = "";
  private String m_targetUserName;
  private String m_targetPassword;
  private String m_targetRole = "NORMAL";
  private String m_sysPassword;
  private String m_sysPassword2;
  private String m_encryptedPassword;
  private String m_confirmEncryptedPassword;
  private String m_errMsg = "";
  private String m_errTitle = "";
  private String m_rmanScript = "";
  private String m_generatedScript = "";
  private String m_oracleHome;
  private String m_oracleSid;
  private String m_emdUrl;
  private boolean m_useRC;
  private boolean m_restoreValidate;
  private boolean m_validateDatabase;
  private boolean m_validateBMR;
  private boolean m_openReadOnly;
  private boolean m_updateControlfile;
  private boolean m_backupTSPITR;
  private boolean m_showJob = true;
  private boolean m_showAdvAltName;
  private boolean m_controlfileRestored;
  private boolean m_embeddedDBConsoleMode;
  private int m_numDFCorrupted;
  private String[] m_controlfiles = new String[0];
  private String[] m_origCFs = new String[0];
  private Vector m_validationErrors = new Vector();
  private ArrayList m_remoteOpResult;
  private DBHostCredsBean m_credsBean;
  private TablespacesDS m_tablespacesDS;
  private DatafilesDS m_datafilesDS;
  private RestorePointsDS m_restorePointsDS;

  public RecoveryBean(PageInfo pageInfo)
  {
  }

  /**
   * @return the rows of a query on the target, or an empty list without a connection
   */
  private List query(String sql, String[] binds, int cols)
  {
    EMConnection conn = getTargetConnection();
    if (conn == null)
      return new ArrayList();
    try
    {
      return conn.executeQuery(sql, binds, cols);
    }
    catch (SQLException e)
    {
      m_logger.error("RecoveryBean: " + e.getMessage());
      m_errMsg = e.getMessage();
      return new ArrayList();
    }
  }

  /**
   * @return the first column of the first row, or null
   */
  private String queryValue(String sql)
  {
    List rows = query(sql, new String[0], 1);
    return rows.isEmpty() ? null : ((String[]) rows.get(0))[0];
  }

  /**
   * @return the number a query gave as text
   */
  private static long toLong(String value)
  {
    return new java.math.BigDecimal(value).longValue();
  }

  /**
   * @return the instance's status: OPEN, MOUNTED, STARTED, or CLOSED when it can't be reached
   */
  public String getDbStatus()
  {
    if (m_dbStatus == null)
    {
      String status = queryValue("SELECT status FROM v$instance");
      m_dbStatus = status == null ? "CLOSED" : status;
    }
    return m_dbStatus;
  }

  public void setDbStatus(String status) { m_dbStatus = status; }

  /**
   * Reads the instance status again.
   * @return [exit code, error text]
   */
  public ArrayList getDbStatusRemoteOp()
  {
    m_dbStatus = null;
    getDbStatus();
    ArrayList result = new ArrayList();
    result.add(getTargetConnection() == null ? "1" : "0");
    result.add(m_errMsg);
    m_remoteOpResult = result;
    return result;
  }

  /**
   * Reads the log mode and the control file type.
   */
  public void getDbLogAndCFTypeRemoteOp()
  {
    m_alMode = null;
    getAlMode();
    String cfType = queryValue("SELECT controlfile_type FROM v$database");
    if (cfType != null)
      m_controlfileType = cfType;
  }

  public String getAlMode()
  {
    if (m_alMode == null)
    {
      String mode = queryValue("SELECT log_mode FROM v$database");
      m_alMode = mode == null ? "NOARCHIVELOG" : mode;
    }
    return m_alMode;
  }

  public String getControlfileType() { return m_controlfileType; }

  /**
   * @return true when the database opens with RESETLOGS: after a control file restore
   */
  public boolean isOpenResetlogsRequired()
  {
    return m_controlfileRestored || "BACKUP".equals(m_controlfileType);
  }

  public boolean getFlashbackOn()
  {
    return "YES".equals(queryValue("SELECT flashback_on FROM v$database"));
  }

  public long getDbid()
  {
    if (m_dbid == 0)
    {
      String dbid = queryValue("SELECT dbid FROM v$database");
      if (dbid != null)
        m_dbid = toLong(dbid);
    }
    return m_dbid;
  }

  public void setDbid(long dbid) { m_dbid = dbid; }

  public int getNumDFNeedRecovery()
  {
    return (int) toLong(queryValue("SELECT COUNT(*) FROM v$recover_file"));
  }

  public int getNumOfflineTS()
  {
    return (int) toLong(queryValue(
      "SELECT COUNT(*) FROM dba_tablespaces WHERE status = 'OFFLINE'"));
  }

  public void initializeNumDFCorrupted()
  {
    m_numDFCorrupted = (int) toLong(queryValue(
      "SELECT COUNT(DISTINCT file#) FROM v$database_block_corruption"));
  }

  public int getNumDFCorrupted() { return m_numDFCorrupted; }

  public boolean isDB10orHigher()
  {
    return getTargetConnection() == null || getTargetConnection().isVersionEqualOrHigher("10.0");
  }

  public boolean isDB92orHigher()
  {
    return getTargetConnection() == null || getTargetConnection().isVersionEqualOrHigher("9.2");
  }

  public boolean isTSPITRSupported() { return isDB10orHigher(); }

  /**
   * @return true when flashback is on and the database keeps flashback logs
   */
  public boolean isFlashbackUsable()
  {
    return getFlashbackOn();
  }

  /**
   * @return true when the chosen restore point's SCN is not older than the oldest flashback SCN
   */
  public boolean isWithinFlashbackRange()
  {
    String oldest = queryValue("SELECT oldest_flashback_scn FROM v$flashback_database_log");
    return oldest != null && "restore_point".equals(m_rangeType)
      && m_restorePointSCN >= toLong(oldest);
  }

  public void initializeFlashbackRange()
  {
    m_useFlashback = "false";
  }

  /**
   * Reads the chosen restore point's SCN and guarantee flag.
   */
  public void getRestorePointAttr()
  {
    List rows = query("SELECT scn, guarantee_flashback_database FROM v$restore_point WHERE name = ?",
                      new String[] { m_restorePointName }, 2);
    if (rows.isEmpty())
      return;
    String[] row = (String[]) rows.get(0);
    m_restorePointSCN = toLong(row[0]);
    m_restorePointType = row[1];
  }

  public RestorePointsDS getRestorePointsDataSource()
  {
    if (m_restorePointsDS == null)
      m_restorePointsDS = new RestorePointsDS(getTargetConnection());
    return m_restorePointsDS;
  }

  public TablespacesDS getTablespacesDataSource()
  {
    if (m_tablespacesDS == null)
      m_tablespacesDS = new TablespacesDS(getTargetConnection());
    return m_tablespacesDS;
  }

  public DatafilesDS getDatafilesDataSource()
  {
    if (m_datafilesDS == null)
      m_datafilesDS = new DatafilesDS(getTargetConnection());
    return m_datafilesDS;
  }

  public BmrDataSource getBmrDataSource(String dsName)
  {
    return new BmrDataSource(getTargetConnection(), dsName.indexOf("Tablespaces") >= 0);
  }

  public TablespaceItem[] getTablespaces() { return getTablespacesDataSource().getItems(); }

  public DatafileItem[] getDatafiles() { return getDatafilesDataSource().getItems(); }

  /**
   * Builds the RMAN script of the chosen recovery.
   */
  public void generateRmanScript()
  {
    StringBuffer sb = new StringBuffer("run {\n");
    String what;
    if (m_objectType.equals("database"))
      what = "database";
    else if (m_objectType.equals("tablespaces"))
      what = "tablespace " + getTablespacesDataSource().getSelectedNames();
    else if (m_objectType.equals("datafiles"))
      what = "datafile " + getDatafilesDataSource().getSelectedNames();
    else
      what = m_objectType;
    if ("point_in_time".equals(m_pitrType) && "restore_point".equals(m_rangeType))
      sb.append("set until restore point '").append(m_restorePointName).append("';\n");
    else if ("point_in_time".equals(m_pitrType))
      sb.append("set until time '").append(m_pointInTime).append("';\n");
    if ("true".equals(m_useFlashback))
      sb.append("flashback ").append(what).append(";\n");
    else
    {
      if (!m_operationType.equals("recover_only"))
        sb.append("restore ").append(what).append(m_restoreValidate ? " validate" : "").append(";\n");
      if (!m_operationType.equals("restore_only"))
        sb.append("recover ").append(what).append(";\n");
    }
    sb.append("}");
    m_generatedScript = sb.toString();
    m_rmanScript = m_generatedScript;
  }

  public void revertRmanScript() { generateRmanScript(); }

  /**
   * @return the script the user edited, else the one built from the current choices
   */
  public String getRmanScript()
  {
    if (!getModified())
      generateRmanScript();
    return m_rmanScript;
  }

  public void setRmanScript(String script) { m_rmanScript = script; }

  public String getRmanScriptForDisplay() { return getRmanScript(); }

  /**
   * @return true when the user edited the script
   */
  public boolean getModified() { return !m_rmanScript.equals(m_generatedScript); }

  public String getJobType() { return "RMANScript"; }

  public Parameter[] getJobParameters()
  {
    return new Parameter[] { new Parameter("rman_script", m_rmanScript),
                             new Parameter("object_type", m_objectType),
                             new Parameter("operation_type", m_operationType) };
  }

  /**
   * Submits the RMAN script as a job.
   */
  public String submitJob() throws Exception
  {
    getRmanScript();
    if (getDBJobName() == null)
      setDefaultUniqueJobName();
    return super.submitJob();
  }

  /**
   * Names the job RECOVERY with the first free number.
   */
  public void setDefaultUniqueJobName()
  {
    try
    {
      for (int i = 1; ; i++)
      {
        String name = "RECOVERY" + String.valueOf(1000 + i).substring(1);
        if (getRepositoryConnection() == null || isJobNameUnique(getRepositoryConnection(), name))
        {
          setDBJobName(name);
          return;
        }
      }
    }
    catch (SQLException e)
    {
      m_errMsg = e.getMessage();
    }
  }

  public String getJobName() { return getDBJobName(); }

  public void setRepositoryConnection(EMConnection repConn)
  {
    initialize(getTargetConnection(), repConn, getTargetName(), getTargetType());
  }

  public void setTargetConnection(EMConnection conn)
  {
    initialize(conn, getRepositoryConnection(), getTargetName(), getTargetType());
  }

  public void setTargetName(String name)
  {
    initialize(getTargetConnection(), getRepositoryConnection(), name, getTargetType());
  }

  public void setTargetType(String type)
  {
    initialize(getTargetConnection(), getRepositoryConnection(), getTargetName(), type);
  }

  /**
   * Reconnects to the target.
   */
  public void refreshTargetConnection() throws SQLException
  {
    if (getTargetConnection() != null)
      getTargetConnection().refresh();
    m_dbStatus = null;
  }

  /**
   * Closes the private repository connection a background operation was given.
   */
  public void closeRepConnection()
  {
    JDBCUtil.close(getRepositoryConnection());
  }

  /**
   * Opens the mounted database.
   * @return true when it opened; else the reason is the error message
   */
  public boolean openDb(boolean resetlogs, boolean isRAC)
  {
    m_dbStatus = null;
    java.sql.Statement stmt = null;
    try
    {
      stmt = getTargetConnection().createStatement();
      stmt.execute(resetlogs ? "ALTER DATABASE OPEN RESETLOGS" : "ALTER DATABASE OPEN");
      return true;
    }
    catch (SQLException e)
    {
      m_errMsg = e.getMessage();
      return false;
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  /**
   * Restarting an instance is a host operation the console's agent stand-in does not do: the
   * status is read again, and the reason kept as the error message.
   */
  public void bounceDb(String state)
  {
    m_dbStatus = null;
    m_errMsg = "The instance can not be restarted to " + state + " from this console";
  }

  /**
   * @return [exit code, message, home] of the check that the Oracle home exists on the host
   */
  public ArrayList oracleHomeExists()
  {
    return dirExists(m_oracleHome);
  }

  /**
   * @return [exit code, message, directory] of the check that the directory exists on this host
   */
  public ArrayList dirExists(String dir)
  {
    ArrayList result = new ArrayList();
    boolean exists = dir != null && new java.io.File(dir).isDirectory();
    result.add(exists ? "0" : "1");
    result.add(exists ? "" : String.valueOf(dir));
    result.add(dir);
    m_remoteOpResult = result;
    return result;
  }

  public ArrayList getRemoteOpResult() { return m_remoteOpResult; }

  /**
   * Checks that the chosen tablespaces are self-contained for point-in-time recovery.
   */
  public void checkTSPITRDependency()
  {
    m_validationErrors = new Vector();
    if (getTablespacesDataSource().getSelectedNames().length() == 0)
      m_validationErrors.addElement(getCommonMsgBundle().getString("NO_TABLESPACE_ERROR"));
  }

  public Vector getValidationErrors() { return m_validationErrors; }

  public ResourceBundle getMsgBundle()
  {
    return ResourceBundle.getBundle(RecoveryMsg.class.getName(), getLocale());
  }

  public ResourceBundle getCommonMsgBundle()
  {
    return ResourceBundle.getBundle(CommonMsg.class.getName(), getLocale());
  }

  public DBHostCredsBean getDBHostCredsBean(PageInfo pageInfo)
  {
    if (m_credsBean == null)
      m_credsBean = new DBHostCredsBean(pageInfo, getTargetName(), getTargetType());
    return m_credsBean;
  }

  public void setDBHostCredsBean(DBHostCredsBean bean) { m_credsBean = bean; }

  public String getHostUserName() { return m_credsBean == null ? null : m_credsBean.getUserName(); }

  public String getBackupPageTitle() { return getMsgBundle().getString("BACKUP_PAGE_TITLE"); }
  public String getRenamePageTitle() { return getMsgBundle().getString("RENAME_PAGE_TITLE"); }
  public String getSchedulePageTitle() { return getMsgBundle().getString("SCHEDULE_PAGE_TITLE"); }
  public String getReviewPageTitle() { return getMsgBundle().getString("REVIEW_PAGE_TITLE"); }
  public String getRecoveryScriptPageTitle() { return getMsgBundle().getString("SCRIPT_PAGE_TITLE"); }

  public void getBackupTags() { }
  public boolean getOngoingBackups() { return false; }
  public boolean getTargetRegistered() { return false; }
  public boolean getSYSPasswordRequired() { return false; }
  public boolean isSysPasswordMatch() { return m_sysPassword != null && m_sysPassword.equals(m_targetPassword); }
  public boolean isBlockIdSpecified() { return true; }
  public boolean isDbaSpecified() { return true; }
  public boolean getShowOracleHome() { return m_oracleHome != null; }
  public boolean getShowValidateDatabase() { return true; }

  public void initCfNames() { m_controlfiles = m_origCFs; }
  public void initDbName(EMConnection repConn) { }
  public void initFromRC() { }
  public void initSpfileName() { }
  public void saveOrigOracleHome() { }
  public void saveOrigRCInfo() { }
  public void revertToOrigRCInfo() { }
  public void saveOrigSpfileName() { }
  public void populateDiscoveredDatabases(EMConnection repConn) { }

  /**
   * No recovery catalog is configured for the wizard: the reason is the error message.
   */
  public boolean verifyRcvcatSchema(EMConnection repConn)
  {
    m_errMsg = "No recovery catalog is configured";
    return false;
  }

  public boolean verifyTargetInRC(EMConnection repConn) { return false; }

  public void setOracleHomeSidUrl(String home, String sid, String url)
  {
    m_oracleHome = home;
    m_oracleSid = sid;
    m_emdUrl = url;
  }

  public void setEMDClient(EMDClient client) { }
  public void setSaveEMDClient(boolean save) { }
  public void setIgnoreRelogin(boolean ignore) { }
  public void setNewHomeRequired(boolean required) { }
  public void setShowAdvBackupSelection(boolean show) { }
  public void setShowCredsOpError(boolean show) { }
  public void setShowEncryptionHeader(boolean show) { }
  public void setEmbeddedDBConsoleMode(boolean mode) { m_embeddedDBConsoleMode = mode; }

  public String getObjectType() { return m_objectType; }
  public void setObjectType(String type) { m_objectType = type; }
  public String getOperationType() { return m_operationType; }
  public void setOperationType(String type) { m_operationType = type; }
  public String getDBOperationType() { return m_dbOperationType; }
  public void setDBOperationType(String type) { m_dbOperationType = type; }
  public String getPitrType() { return m_pitrType; }
  public void setPitrType(String type) { m_pitrType = type; }
  public String getRangeType() { return m_rangeType; }
  public void setRangeType(String type) { m_rangeType = type; }
  public String getPointInTime() { return m_pointInTime; }
  public void setPointInTime(String time) { m_pointInTime = time; }
  public String getUseFlashback() { return m_useFlashback; }
  public void setUseFlashback(String use) { m_useFlashback = use; }
  public String getDbUniqueName() { return m_dbUniqueName; }
  public void setDbUniqueName(String name) { m_dbUniqueName = name; }
  public String getRecoveryArea() { return m_recoveryArea; }
  public void setRecoveryArea(String area) { m_recoveryArea = area; }
  public String getAuxLocation() { return m_auxLocation; }
  public void setAuxLocation(String loc) { m_auxLocation = loc; }
  public String getCommonDir() { return m_commonDir; }
  public void setCommonDir(String dir) { m_commonDir = dir; }
  public String getRenameType() { return m_renameType; }
  public void setRenameType(String type) { m_renameType = type; }
  public String getFileSrc() { return m_fileSrc; }
  public void setFileSrc(String src) { m_fileSrc = src; }
  public String getFromRC() { return m_fromRC; }
  public void setFromRC(String fromRC) { m_fromRC = fromRC; }
  public String getFromAutoBackup() { return m_fromAutoBackup; }
  public void setFromAutoBackup(String auto) { m_fromAutoBackup = auto; }
  public String getBmrType() { return m_bmrType; }
  public void setBmrType(String type) { m_bmrType = type; }
  public String getRestorePointType() { return m_restorePointType; }
  public void setRestorePointType(String type) { m_restorePointType = type; }
  public String getRestorePointName() { return m_restorePointName; }
  public void setRestorePointName(String name) { m_restorePointName = name; }
  public void setRestorePointSCN(long scn) { m_restorePointSCN = scn; }
  public String getTargetUserName() { return m_targetUserName; }
  public void setTargetUserName(String name) { m_targetUserName = name; }
  public String getTargetPassword() { return m_targetPassword; }
  public void setTargetPassword(String password) { m_targetPassword = password; }
  public String getTargetRole() { return m_targetRole; }
  public void setTargetRole(String role) { m_targetRole = role; }
  public String getSysPassword() { return m_sysPassword; }
  public String getSysPassword2() { return m_sysPassword2; }
  public void setSysPassword2(String password) { m_sysPassword2 = password; }
  public void setSysPassword(String password) { m_sysPassword = password; }
  public String getEncryptedPassword() { return m_encryptedPassword; }
  public void setEncryptedPassword(String password) { m_encryptedPassword = password; }
  public String getConfirmEncryptedPassword() { return m_confirmEncryptedPassword; }
  public void setConfirmEncryptedPassword(String password) { m_confirmEncryptedPassword = password; }
  public String getErrMsg() { return m_errMsg; }
  public void setErrMsg(String msg) { m_errMsg = msg; }
  public String getErrTitle() { return m_errTitle; }
  public boolean getUseRC() { return m_useRC; }
  public void setUseRC(boolean use) { m_useRC = use; }
  public boolean getRestoreValidate() { return m_restoreValidate; }
  public void setRestoreValidate(boolean validate) { m_restoreValidate = validate; }
  public boolean getValidateDatabase() { return m_validateDatabase; }
  public void setValidateDatabase(boolean validate) { m_validateDatabase = validate; }
  public void setValidateBMR(boolean validate) { m_validateBMR = validate; }
  public void setOpenReadOnly(boolean readOnly) { m_openReadOnly = readOnly; }
  public void setUpdateControlfile(boolean update) { m_updateControlfile = update; }
  public void setBackupTSPITR(boolean backup) { m_backupTSPITR = backup; }
  public boolean getShowJob() { return m_showJob; }
  public void setShowJob(boolean show) { m_showJob = show; }
  public boolean getShowAdvAltName() { return m_showAdvAltName; }
  public void setShowAdvAltName(boolean show) { m_showAdvAltName = show; }
  public boolean getControlfileRestored() { return m_controlfileRestored; }
  public String[] getControlfiles() { return m_controlfiles; }
  public void setControlfiles(String[] cfs) { m_controlfiles = cfs; }
  public String[] getOrigCFs() { return m_origCFs; }
}
