/*
 * Holds one run of the recovery wizard as a stateful bean: setters take the user's choices, and
 * reads of the target's dictionary views go through query and queryValue, which record failures in
 * m_errMsg and return empty results instead of throwing. The instance status, log mode and DBID
 * are cached in fields and read again only after a step clears them. generateRmanScript turns the
 * choices into a script kept in two fields, so an edit by the user can be told apart from the
 * generated text. Progress steps run RMAN or instance changes and leave [exit code, message] in
 * m_remoteOpResult, which the next step checks before going on.
 */
package oracle.sysman.db.util.rec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.sysman.db.rsc.rec.CommonMsg;
import oracle.sysman.db.rsc.rec.RecoveryMsg;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.RemoteOperationInputStream;
import oracle.sysman.emSDK.job.dtd.Parameter;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.util.DBJobObject;
import oracle.sysman.emo.util.DBVerify;
import oracle.sysman.emo.util.rec.BmrDataSource;
import oracle.sysman.emo.util.rec.DatafileItem;
import oracle.sysman.emo.util.rec.TablespaceItem;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The recovery wizard's state: the object and operation chosen, the target's recovery state read
 * from its dictionary views, and the RMAN script built from the choices, submitted as a job of
 * type RMANScript or run at once on the target's host through its agent. The instance is started,
 * mounted, opened and shut down through the target connection, as SYSDBA.
 */
public class RecoveryBean extends DBJobObject implements RestorePointBean
{
  private static final Category m_logger = Category.getInstance("em.jobs");

  /** RMAN on the target's host, connected to the target as SYSDBA. */
  private static final String RMAN = "rman";
  private static final String[] RMAN_ARGS = { "target", "/" };

  /**
   * Binds the target name, target type and property name, in that order, and yields the value of
   * that property.
   */
  private static final String TARGET_PROPERTY_SQL =
    "SELECT p.property_value FROM mgmt_targets t, mgmt_target_properties p " +
    "WHERE t.target_name = ? AND t.target_type = ? AND p.target_guid = t.target_guid " +
    "AND p.property_name = ?";
  /**
   * Binds the target type and then the property names for host, port and SID, in the order of the
   * selected columns. The inner joins leave out any target that lacks one of the three properties.
   */
  private static final String DATABASES_SQL =
    "SELECT h.property_value, p.property_value, s.property_value FROM mgmt_targets t, " +
    "mgmt_target_properties h, mgmt_target_properties p, mgmt_target_properties s " +
    "WHERE t.target_type = ? AND h.target_guid = t.target_guid AND h.property_name = ? " +
    "AND p.target_guid = t.target_guid AND p.property_name = ? " +
    "AND s.target_guid = t.target_guid AND s.property_name = ? ORDER BY t.target_name";

  private String m_objectType = "database";
  private String m_operationType = "restore_recover";
  private String m_dbOperationType = "restore_recover";
  private String m_pitrType = "recent";
  private String m_rangeType = "time";
  private String m_useFlashback = "false";
  /**
   * Null means not read yet. getDbStatus fills it, and every step that changes the instance clears
   * it.
   */
  private String m_dbStatus;
  private String m_alMode;
  private String m_controlfileType = "CURRENT";
  private boolean m_flashbackOn;
  /**
   * Zero means not read yet, so getDbid queries again on each call until a value is found.
   */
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
  private String m_scn = "";
  private String m_targetUserName;
  private String m_targetPassword;
  private String m_targetRole;
  private String m_sysPassword;
  private String m_sysPassword2;
  private String m_encryptedPassword;
  private String m_confirmEncryptedPassword;
  private String m_errMsg = "";
  private String m_errTitle = "";
  /**
   * m_rmanScript is the script that is run or submitted, and m_generatedScript is the last text
   * generateRmanScript built; getModified compares the two.
   */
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
  /**
   * Holds the result of the last remote operation or instance change, as [exit code, message,
   * ...]; remoteOpSucceeded reads its first element.
   */
  private ArrayList m_remoteOpResult;
  private DBHostCredsBean m_credsBean;
  private EMDClient m_emdClient;
  private BmrDataSource m_bmrDatafilesDS;
  private BmrDataSource m_bmrTablespacesDS;
  private boolean m_newHomeRequired;
  private String m_origOracleHome;
  private String m_spfileName = "";
  private String m_origSpfileName;
  private String m_rcUserName = "";
  private String m_rcPassword = "";
  private String m_rcConnect = "";
  /**
   * Holds the snapshot taken by saveOrigRCInfo: user, password, connect string and the use flag as
   * text.
   */
  private String[] m_origRC;
  private Vector m_backupTagList = new Vector();
  private Vector m_discoveredDatabases = new Vector();
  private TablespacesDS m_tablespacesDS;
  private DatafilesDS m_datafilesDS;
  private RestorePointsDS m_restorePointsDS;

  /**
   * Nothing is read here. The connections and the target are set later through the setters, which
   * all go through initialize.
   */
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
    // No binds are passed, so the SQL must not contain placeholders. An empty list, whether from
    // no row, no connection or a failed query, gives null.
    return rows.isEmpty() ? null : ((String[]) rows.get(0))[0];
  }

  /**
   * @return the number a query gave as text
   */
  private static long toLong(String value)
  {
    // BigDecimal accepts both plain and exponent text, such as 42 or 1E+3, and longValue drops any
    // fraction; null or non-numeric text throws.
    return new java.math.BigDecimal(value).longValue();
  }

  /**
   * @return the instance's status: OPEN, MOUNTED, STARTED, or CLOSED when it can't be reached
   */
  public String getDbStatus()
  {
    // The status is read once and then served from m_dbStatus. When no row comes back, because the
    // target can't be reached or the query failed, CLOSED is cached instead.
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
    // Clearing the cache makes the next line query v$instance again.
    m_dbStatus = null;
    getDbStatus();
    ArrayList result = new ArrayList();
    // The exit code is 1 without a target connection and 0 otherwise. The message is whatever
    // m_errMsg holds; it is not reset first, so it may come from an earlier step.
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
    // Clearing m_alMode forces getAlMode to query again. The control file type keeps its last
    // value, which starts as CURRENT, when the query gives nothing.
    m_alMode = null;
    getAlMode();
    String cfType = queryValue("SELECT controlfile_type FROM v$database");
    if (cfType != null)
      m_controlfileType = cfType;
  }

  public String getAlMode()
  {
    // The mode is cached after the first read, and NOARCHIVELOG is cached when v$database can't be
    // read.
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
    // Both cases need RESETLOGS: a control file restored by restoreControlfile in this wizard, and
    // one the database already reports as BACKUP.
    return m_controlfileRestored || "BACKUP".equals(m_controlfileType);
  }

  public boolean getFlashbackOn()
  {
    // This is not cached: each call queries v$database again, and anything other than YES,
    // including no row at all, gives false.
    return "YES".equals(queryValue("SELECT flashback_on FROM v$database"));
  }

  public long getDbid()
  {
    // If the query gives no row, the field stays 0 and the next call tries again.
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
    // COUNT(*) returns one row whenever the query runs, so toLong receives null only when the
    // target can't be queried.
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

  /**
   * @return the number of datafiles with corrupted blocks, read again
   */
  public int getNumDFCorrupted()
  {
    // The count is read again on every call, so it reflects blocks repaired since the last look.
    initializeNumDFCorrupted();
    return m_numDFCorrupted;
  }

  public boolean isDB10orHigher()
  {
    // Without a target connection, both version checks answer true.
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
    // True only when the range type is restore_point and that point's SCN is at or above the
    // oldest SCN the flashback logs reach. For example, with an oldest SCN of 5000, a restore
    // point at 5200 passes and one at 4800 fails. m_restorePointSCN comes from getRestorePointAttr
    // or setRestorePointSCN, so one of them must run first.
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
    // The first row found is used, and its guarantee flag text, YES or NO, is stored as the
    // restore point type. When no row comes back, the earlier SCN and type stay in place.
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
    // Each of these data sources is built once, with the target connection current at that moment;
    // a later change of connection does not reach it.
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

  /**
   * @return the corrupted blocks by tablespace (bmrTablespacesDataSource) or by datafile, made
   *         once, where the blocks chosen are kept for the script
   */
  public BmrDataSource getBmrDataSource(String dsName)
  {
    // Any name containing Tablespaces, such as bmrTablespacesDataSource, picks the tablespace
    // source; every other name picks the datafile source. Each source is made once and then
    // reused, so the blocks the user entered survive between pages.
    if (dsName.indexOf("Tablespaces") >= 0)
    {
      if (m_bmrTablespacesDS == null)
        m_bmrTablespacesDS = new BmrDataSource(getTargetConnection(), true);
      return m_bmrTablespacesDS;
    }
    if (m_bmrDatafilesDS == null)
      m_bmrDatafilesDS = new BmrDataSource(getTargetConnection(), false);
    return m_bmrDatafilesDS;
  }

  /**
   * @return whether a row of the data source has blocks chosen
   */
  private static boolean hasBlocks(BmrDataSource ds)
  {
    // A null source, meaning one never opened, counts as having no blocks.
    for (int i = 0; ds != null && i < ds.getRowCount(); i++)
      if (chosenBlocks((String[]) ds.getRows().get(i)) != null)
        return true;
    return false;
  }

  /**
   * @return the blocks chosen in a row of a BmrDataSource, or null when none are
   */
  private static String chosenBlocks(String[] row)
  {
    // Column 2 holds the blocks the user typed and column 0 the file or tablespace name. Blank or
    // whitespace-only text means no blocks were chosen.
    return row[2] == null || row[2].trim().length() == 0 ? null : row[2].trim();
  }

  public TablespaceItem[] getTablespaces() { return getTablespacesDataSource().getItems(); }

  public DatafileItem[] getDatafiles() { return getDatafilesDataSource().getItems(); }

  /**
   * Builds the RMAN script of the chosen recovery.
   */
  public void generateRmanScript()
  {
    // Builds one run block and stores it in both script fields; the block recovery and tablespace
    // point-in-time cases return early with their own layout. For database, restore_recover,
    // recent and no flashback, the result is run { restore database; recover database; } with each
    // command on its own line.
    StringBuffer sb = new StringBuffer("run {\n");
    String what;
    String until;
    // The until clause is used only by the point-in-time branches. restore_point gives restore
    // point 'NAME', scn gives scn followed by m_scn (for example scn 123456), and any other range
    // type is treated as a time, written as time '...'.
    if ("restore_point".equals(m_rangeType))
      until = "restore point '" + m_restorePointName + "'";
    else if ("scn".equals(m_rangeType))
      until = "scn " + m_scn;
    else
      until = "time '" + m_pointInTime + "'";
    // Selected names are joined with ', ', so the datafiles a.dbf and b.dbf become datafile
    // 'a.dbf', 'b.dbf'. Object types other than database, tablespaces and datafiles, such as
    // spfile or controlfile, are used as written.
    if (m_objectType.equals("database"))
      what = "database";
    else if (m_objectType.equals("tablespaces"))
      what = "tablespace " + getTablespacesDataSource().getSelectedNames();
    else if (m_objectType.equals("datafiles"))
      what = "datafile '" + getDatafilesDataSource().getSelectedNames().replaceAll(", ", "', '") + "'";
    else
      what = m_objectType;
    // from autobackup is added only for spfile and controlfile, and only when the user chose
    // autobackup as the source.
    if ("true".equals(m_fromAutoBackup) &&
        (m_objectType.equals("spfile") || m_objectType.equals("controlfile")))
      what = what + " from autobackup";
    // Block recovery ignores both the until clause and the object. The source it reads is the
    // field itself, so a source never opened through getBmrDataSource adds no lines.
    if (m_operationType.equals("bmr"))
    {
      // the blocks chosen, by datafile or by tablespace (block addresses)
      boolean byTablespace = "block_address".equals(m_bmrType);
      BmrDataSource ds = byTablespace ? m_bmrTablespacesDS : m_bmrDatafilesDS;
      for (int i = 0; ds != null && i < ds.getRowCount(); i++)
      {
        String[] row = (String[]) ds.getRows().get(i);
        // Each row that has blocks gives one line, for example blockrecover datafile
        // '/u01/users01.dbf' block 12,15; or, by tablespace, blockrecover tablespace USERS dba
        // followed by the addresses typed.
        if (chosenBlocks(row) != null)
          sb.append("blockrecover ")
            .append(byTablespace ? "tablespace " + row[0] + " dba " : "datafile '" + row[0] + "' block ")
            .append(chosenBlocks(row)).append(";\n");
      }
      sb.append("}");
      m_generatedScript = sb.toString();
      m_rmanScript = m_generatedScript;
      return;
    }
    // A tablespace point-in-time recovery is a single recover command with until and the auxiliary
    // destination, so renaming, restore and flashback are skipped.
    if (m_objectType.equals("tablespaces") && "point_in_time".equals(m_pitrType))
    {
      // tablespace point-in-time recovery, through an auxiliary instance
      sb.append("recover ").append(what).append(" until ").append(until)
        .append(" auxiliary destination '").append(m_auxLocation).append("';\n}");
      m_generatedScript = sb.toString();
      m_rmanScript = m_generatedScript;
      return;
    }
    // For the other point-in-time choices, a set until line comes first, so the restore and
    // recover that follow stop at that point.
    if ("point_in_time".equals(m_pitrType))
      sb.append("set until ").append(until).append(";\n");
    // Renaming needs the common-directory choice with a directory given, and an operation that
    // restores; a recover_only run has no new copies to rename.
    boolean rename = "COMMON".equals(m_renameType) && m_commonDir.length() > 0 &&
                     !m_operationType.equals("recover_only");
    if (rename)
    {
      Vector files = getRestoredFiles();
      // Each restored file keeps its base name under the common directory, so
      // /u01/oradata/users01.dbf with /u02/new becomes /u02/new/users01.dbf.
      for (int i = 0; i < files.size(); i++)
        sb.append("set newname for datafile '").append(files.elementAt(i)).append("' to '")
          .append(new File(m_commonDir, new File((String) files.elementAt(i)).getName()).getPath())
          .append("';\n");
    }
    // Flashback takes the place of both restore and recover, and is the only command written in
    // that case.
    if ("true".equals(m_useFlashback))
      sb.append("flashback ").append(what).append(";\n");
    else
    {
      // recover_only drops the restore, restore_only drops the recover, and restore_recover keeps
      // both; validate makes RMAN check the backups instead of restoring from them.
      if (!m_operationType.equals("recover_only"))
        sb.append("restore ").append(what).append(m_restoreValidate ? " validate" : "").append(";\n");
      // switch datafile all comes after the restore and before the recover, so the control file
      // points at the renamed copies by the time they are recovered.
      if (rename)
        sb.append("switch datafile all;\n");
      if (!m_operationType.equals("restore_only"))
        sb.append("recover ").append(what).append(";\n");
    }
    sb.append("}");
    // Setting both fields to the same text makes getModified false until the script is edited.
    m_generatedScript = sb.toString();
    m_rmanScript = m_generatedScript;
  }

  /**
   * @return the datafiles the chosen object restores
   */
  private Vector getRestoredFiles()
  {
    Vector files = new Vector();
    // Names are padded with ', ' on both sides so a lookup matches whole names only: ', USERS, '
    // is not found in ', USERS2, '.
    String tablespaces = ", " + getTablespacesDataSource().getSelectedNames() + ", ";
    DatafileItem[] datafiles = getDatafiles();
    List rows = query("SELECT file_name, tablespace_name FROM dba_data_files ORDER BY file_id",
                      new String[0], 2);
    for (int i = 0; i < rows.size(); i++)
    {
      String[] row = (String[]) rows.get(i);
      // Files are checked in file_id order. For datafiles, a file is kept when a selected
      // DatafileItem has exactly the same name.
      boolean restored = m_objectType.equals("database") ||
        (m_objectType.equals("tablespaces") && tablespaces.indexOf(", " + row[1] + ", ") >= 0);
      for (int j = 0; m_objectType.equals("datafiles") && j < datafiles.length; j++)
        restored |= datafiles[j].isSelected() && datafiles[j].getName().equals(row[0]);
      if (restored)
        files.addElement(row[0]);
    }
    return files;
  }

  /**
   * Rebuilding throws away the edited script, since generateRmanScript sets m_rmanScript as well.
   */
  public void revertRmanScript() { generateRmanScript(); }

  /**
   * @return the script the user edited, else the one built from the current choices
   */
  public String getRmanScript()
  {
    // An unedited script is rebuilt on each read, so it follows the latest choices; an edited one
    // is returned as the user left it.
    if (!getModified())
      generateRmanScript();
    return m_rmanScript;
  }

  public void setRmanScript(String script) { m_rmanScript = script; }

  public String getRmanScriptForDisplay() { return getRmanScript(); }

  /**
   * @return true when the user edited the script
   */
  public boolean getModified()
  {
    // An empty script counts as unedited, and so does text equal to the generated script, even if
    // the user typed it by hand.
    return m_rmanScript.length() > 0 && !m_rmanScript.equals(m_generatedScript);
  }

  public String getJobType() { return "RMANScript"; }

  public Parameter[] getJobParameters()
  {
    // The script is read from the field directly, so it holds the latest version only after
    // getRmanScript or generateRmanScript has run; submitJob makes sure of this.
    return new Parameter[] { new Parameter("rman_script", m_rmanScript),
                             new Parameter("object_type", m_objectType),
                             new Parameter("operation_type", m_operationType) };
  }

  /**
   * Submits the RMAN script as a job.
   */
  public String submitJob() throws Exception
  {
    // An unedited script is refreshed here, before the job parameters are read from it.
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
        // Tries RECOVERY001, RECOVERY002 and so on: for i = 7, 1000 + 7 gives 1007, and
        // substring(1) leaves 007.
        String name = "RECOVERY" + String.valueOf(1000 + i).substring(1);
        // Without a repository connection, the first name is taken without checking it.
        if (getRepositoryConnection() == null || isJobNameUnique(getRepositoryConnection(), name))
        {
          setDBJobName(name);
          return;
        }
      }
    }
    catch (SQLException e)
    {
      // An SQLException ends the search with no name set and the reason kept in m_errMsg.
      m_errMsg = e.getMessage();
    }
  }

  public String getJobName() { return getDBJobName(); }

  public void setRepositoryConnection(EMConnection repConn)
  {
    // Each of these setters calls initialize again with the other three values read back, so they
    // can be called in any order.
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
    // The cached status is dropped after reconnecting, so the next read reflects the instance as
    // it is now.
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
   * Runs a statement that changes the instance's state (STARTUP, SHUTDOWN, ALTER DATABASE) on the
   * target connection; the status is read again afterwards.
   */
  private void changeInstance(String sql) throws SQLException
  {
    // The cache is cleared before the statement runs, so the status is read again whether or not
    // the statement succeeds. Without a target connection an SQLException is thrown, so callers
    // record the failure through their usual catch.
    m_dbStatus = null;
    if (getTargetConnection() == null)
      throw new SQLException("ORA-01034: ORACLE not available");
    Statement stmt = getTargetConnection().createStatement();
    try
    {
      stmt.execute(sql);
    }
    finally
    {
      // The statement is closed whether execute succeeds or throws.
      JDBCUtil.close(stmt);
    }
  }

  /**
   * @return the result of the remote operations: [exit code, message]
   */
  private ArrayList setRemoteOpResult(String exitVal, String msg)
  {
    ArrayList result = new ArrayList();
    result.add(exitVal);
    // A null message is kept as an empty string, so readers of element 1 always get text.
    result.add(msg == null ? "" : msg);
    m_remoteOpResult = result;
    return result;
  }

  /**
   * Keeps an operation's failure as the error message and the remote result.
   * @return the result: [-1, the reason]
   */
  private ArrayList setRemoteOpFailure(Exception e)
  {
    // The failure text goes both to m_errMsg and to the result, with exit code -1.
    m_errMsg = e.getMessage();
    return setRemoteOpResult("-1", m_errMsg);
  }

  /**
   * @return whether the last remote operation succeeded (exit code 0, or 1 for warnings)
   */
  private boolean remoteOpSucceeded()
  {
    // This reads the result of the step just run, so it must follow a call that set
    // m_remoteOpResult. Exit code -1, used for failures here, and any code above 1 count as
    // failure.
    String exitVal = (String) m_remoteOpResult.get(0);
    return exitVal.equals("0") || exitVal.equals("1");
  }

  /**
   * Opens the mounted database.
   * @return true when it opened; else the reason is the error message, and the remote result's
   */
  public boolean openDb(boolean resetlogs, boolean isRAC)
  {
    try
    {
      // RESETLOGS is used when the caller asks for it, as after a control file restore; see
      // isOpenResetlogsRequired.
      changeInstance(resetlogs ? "ALTER DATABASE OPEN RESETLOGS" : "ALTER DATABASE OPEN");
      setRemoteOpResult("0", "");
      return true;
    }
    catch (SQLException e)
    {
      setRemoteOpFailure(e);
      return false;
    }
  }

  /**
   * Shuts the instance down and starts it again to the state given (mount or nomount).
   */
  public void bounceDb(String state)
  {
    try
    {
      // If the shutdown fails, the startup is not tried. The state is upper-cased, so mount gives
      // STARTUP MOUNT.
      changeInstance("SHUTDOWN IMMEDIATE");
      changeInstance("STARTUP " + state.toUpperCase());
      setRemoteOpResult("0", "");
    }
    catch (SQLException e)
    {
      setRemoteOpFailure(e);
    }
  }

  /**
   * Progress step: restarts the instance without mounting it.
   */
  public void bounceDbToNomountRemoteOp()
  {
    bounceDb("nomount");
  }

  /**
   * @return the agent of the target's host: the one given, else the repository's, else the one
   *         at the agent URL the console was set up with
   */
  private EMDClient getEMDClient() throws SQLException
  {
    // A client set through setEMDClient wins. Otherwise a new client is made on each call, from
    // the repository's record of the target's agent or, failing that, from m_emdUrl.
    if (m_emdClient != null)
      return m_emdClient;
    if (getRepositoryConnection() != null)
      return DBVerify.createRemoteEMDClient(getRepositoryConnection(), getTargetName(),
                                            getTargetType());
    return EMDClient.createRemoteEMDClient(m_emdUrl);
  }

  /**
   * Runs a command on the target's host with the host credentials, through its agent.
   * @param input what the command reads
   * @return [exit code, output]; exit code -1 when the command could not run
   */
  private ArrayList runOnHost(String command, String[] args, String input)
  {
    try
    {
      // The command runs as the host user of the credentials bean. The input text is passed as a
      // UTF-8 byte stream and the output is decoded the same way. Any exception, including a
      // failure to get a client, gives exit code -1 with the reason.
      RemoteOperationInputStream out = getEMDClient().remoteOperation(getHostUserName(),
        m_credsBean == null ? null : m_credsBean.getPassword(), command, args,
        new ByteArrayInputStream(input.getBytes("UTF-8")));
      return setRemoteOpResult(String.valueOf(out.getExitVal()),
                               new String(out.readAllBytes(), "UTF-8"));
    }
    catch (Exception e)
    {
      return setRemoteOpFailure(e);
    }
  }

  /**
   * Progress step: runs the RMAN script now.
   */
  public void recoveryRemoteOp()
  {
    // getRmanScript is used so that an edited script is the one that runs.
    runOnHost(RMAN, RMAN_ARGS, getRmanScript());
  }

  /**
   * Progress step: checks the whole database for corrupted blocks.
   */
  public void validateDatabase()
  {
    // This script is fixed and does not depend on the wizard's choices.
    runOnHost(RMAN, RMAN_ARGS, "backup validate check logical database;");
  }

  /**
   * Progress step: restores the control file, then mounts the database with it.
   */
  public void restoreControlfile()
  {
    runOnHost(RMAN, RMAN_ARGS, getRmanScript());
    // The database is mounted only after RMAN succeeded, with exit code 0 or 1; on failure, RMAN's
    // result stays in place.
    if (!remoteOpSucceeded())
      return;
    try
    {
      changeInstance("ALTER DATABASE MOUNT");
      // This marks the control file as restored, which makes isOpenResetlogsRequired true for the
      // later open.
      m_controlfileRestored = true;
    }
    catch (SQLException e)
    {
      setRemoteOpFailure(e);
    }
  }

  /**
   * Progress steps restoreSpfile, createPasswordFile (when a SYS password is needed) and
   * startDbToMount: restores the server parameter file, writes the password file, and starts the
   * instance with them to mount.
   */
  public void restoreSpfileOps()
  {
    runOnHost(RMAN, RMAN_ARGS, getRmanScript());
    // The password file is written only after the spfile restore succeeded and when a new home
    // needs one. For home /u01/db and SID ORCL the file is /u01/db/dbs/orapwORCL, and the SYS
    // password is passed as the command's input.
    if (remoteOpSucceeded() && getSYSPasswordRequired())
      runOnHost("orapwd", new String[] { "file=" + new File(new File(m_oracleHome, "dbs"),
                "orapw" + m_oracleSid).getPath() }, m_sysPassword);
    // This checks the latest result, so either a failed restore or a failed orapwd stops the run
    // before the startup.
    if (!remoteOpSucceeded())
      return;
    try
    {
      changeInstance("STARTUP MOUNT");
    }
    catch (SQLException e)
    {
      setRemoteOpFailure(e);
    }
  }

  /**
   * @return [exit code, message, home, OK or NOK] of the check that the Oracle home exists on the
   *         target's host
   */
  public ArrayList oracleHomeExists()
  {
    // A null Oracle home gives NOK without asking the agent.
    return dirExists(m_oracleHome);
  }

  /**
   * @return [exit code, message, error, OK or NOK] of the check, on the target's host, that the
   *         directory exists
   */
  public ArrayList dirExists(String dir)
  {
    ArrayList result = new ArrayList();
    try
    {
      // The agent is asked only about a non-null directory. Only an SQLException is caught, and
      // then its message fills both the second and the third element.
      boolean exists = dir != null &&
        getEMDClient().remoteDirExists(getHostUserName(),
                                       m_credsBean == null ? null : m_credsBean.getPassword(), dir);
      result.add("0");
      result.add("");
      result.add("");
      result.add(exists ? "OK" : "NOK");
    }
    catch (SQLException e)
    {
      result.add("-1");
      result.add(e.getMessage());
      result.add(e.getMessage());
      result.add("NOK");
    }
    m_remoteOpResult = result;
    return result;
  }

  public ArrayList getRemoteOpResult() { return m_remoteOpResult; }

  /**
   * Checks that the chosen tablespaces are self-contained for point-in-time recovery: each object
   * the database lists (TS_PITR_CHECK) as tied to an object in a tablespace on the other side of
   * the recovery set gives a pair of the object and the reason.
   */
  public void checkTSPITRDependency()
  {
    m_validationErrors = new Vector();
    // The names are padded as in getRestoredFiles, so lookups match whole names only.
    String set = ", " + getTablespacesDataSource().getSelectedNames() + ", ";
    // Length 4 means only the padding is there, ', ' plus ', ', because no tablespace is selected.
    // The errors are then the TABLESPACES label paired with the no-tablespace message.
    if (set.length() == 4)
    {
      m_validationErrors.addElement(getMsgBundle().getString("TABLESPACES"));
      m_validationErrors.addElement(getCommonMsgBundle().getString("NO_TABLESPACE_ERROR"));
      return;
    }
    List rows = query("SELECT obj1_owner, obj1_name, ts1_name, ts2_name, reason " +
                      "FROM sys.ts_pitr_check", new String[0], 5);
    for (int i = 0; i < rows.size(); i++)
    {
      String[] row = (String[]) rows.get(i);
      // An object is reported when exactly one of its two tablespaces is in the set. With USERS
      // selected, a row tying USERS to EXAMPLE is added as owner.name with its reason, while rows
      // with both tablespaces inside, or both outside, are not.
      if ((set.indexOf(", " + row[2] + ", ") >= 0) != (set.indexOf(", " + row[3] + ", ") >= 0))
      {
        m_validationErrors.addElement(row[0] + "." + row[1]);
        m_validationErrors.addElement(row[4]);
      }
    }
  }

  public Vector getValidationErrors() { return m_validationErrors; }

  public ResourceBundle getMsgBundle()
  {
    // The bundle is looked up on each call, using the bean's locale.
    return ResourceBundle.getBundle(RecoveryMsg.class.getName(), getLocale());
  }

  public ResourceBundle getCommonMsgBundle()
  {
    return ResourceBundle.getBundle(CommonMsg.class.getName(), getLocale());
  }

  public DBHostCredsBean getDBHostCredsBean(PageInfo pageInfo)
  {
    // The bean is made once, from the page of the first call; later calls ignore the page they
    // pass.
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

  /**
   * Reads the tags of the backups to restore from, in the recovery catalog when the files come
   * from it, else in the target's control file.
   */
  public void getBackupTags()
  {
    m_backupTagList = new Vector();
    List rows;
    try
    {
      // The catalog is read only when the files come from it and a catalog is in use, with the
      // DBID bound as text. Otherwise the control file's view is read; query already absorbs its
      // failures, so only the catalog path can reach the catch.
      rows = "true".equals(m_fromRC) && m_useRC
        ? rcQuery("SELECT DISTINCT p.tag FROM rc_backup_piece p, " +
            "rc_database d WHERE p.db_key = d.db_key AND d.dbid = ? AND p.tag IS NOT NULL " +
            "ORDER BY p.tag", new String[] { String.valueOf(getDbid()) }, 1)
        : query("SELECT DISTINCT tag FROM v$backup_piece WHERE tag IS NOT NULL ORDER BY tag",
                new String[0], 1);
    }
    catch (SQLException e)
    {
      m_errMsg = e.getMessage();
      return;
    }
    for (int i = 0; i < rows.size(); i++)
      m_backupTagList.addElement(((String[]) rows.get(i))[0]);
  }

  public Vector getBackupTagList() { return m_backupTagList; }

  /**
   * @return whether an RMAN job is running on the target
   */
  public boolean getOngoingBackups()
  {
    String running = queryValue(
      "SELECT COUNT(*) FROM v$rman_backup_job_details WHERE status = 'RUNNING'");
    // A null count, meaning the view can't be read, counts as no running job.
    return running != null && toLong(running) > 0;
  }

  /**
   * @return whether the recovery catalog knows the target's DBID; false when no catalog is named
   */
  public boolean getTargetRegistered()
  {
    // Without a catalog connect string, no login is tried.
    if (m_rcConnect == null || m_rcConnect.length() == 0)
      return false;
    try
    {
      return rcQuery("SELECT name FROM rc_database WHERE dbid = ?",
        new String[] { String.valueOf(getDbid()) }, 1).size() > 0;
    }
    catch (SQLException e)
    {
      m_errMsg = e.getMessage();
      return false;
    }
  }

  /**
   * @return whether the SYS password is asked for: a new Oracle home has no password file
   */
  public boolean getSYSPasswordRequired() { return m_newHomeRequired; }
  /**
   * isSysPasswordMatch is true only when both entries are set and equal.
   */
  public boolean isSysPasswordMatch() { return m_sysPassword != null && m_sysPassword.equals(m_sysPassword2); }
  /**
   * Both read the fields directly, so they stay false until the data source has been opened
   * through getBmrDataSource.
   */
  public boolean isBlockIdSpecified() { return hasBlocks(m_bmrDatafilesDS); }
  public boolean isDbaSpecified() { return hasBlocks(m_bmrTablespacesDS); }
  public boolean getShowOracleHome() { return m_oracleHome != null; }
  public boolean getShowValidateDatabase() { return true; }

  /**
   * Takes the control files the instance's parameters name.
   */
  public void initCfNames()
  {
    String names = queryValue("SELECT value FROM v$parameter WHERE name = 'control_files'");
    // The value is split on commas and any spaces around them, so '/u01/c1.ctl, /u02/c2.ctl' gives
    // two names. When the parameter can't be read, the earlier original names stay.
    if (names != null)
      m_origCFs = names.trim().split("\\s*,\\s*");
    // The working list is a copy, so edits to it leave m_origCFs unchanged.
    m_controlfiles = m_origCFs.clone();
  }

  /**
   * Takes the database's name from its target properties, when not known yet.
   */
  public void initDbName(EMConnection repConn)
  {
    if (m_dbUniqueName.length() == 0 && repConn != null)
    {
      String name = getTargetProperty(repConn, "DBName");
      if (name != null)
        m_dbUniqueName = name;
    }
  }

  /**
   * Takes the recovery catalog configured for the target (its property RecoveryCatalog,
   * user/password@host:port:sid), when one is.
   */
  public void initFromRC()
  {
    // This is skipped when a catalog is already in use or there is no repository connection, so a
    // catalog the user typed is not replaced.
    if (m_useRC || getRepositoryConnection() == null)
      return;
    String rc = getTargetProperty(getRepositoryConnection(), "RecoveryCatalog");
    int slash = rc == null ? -1 : rc.indexOf('/');
    int at = rc == null ? -1 : rc.indexOf('@');
    // For rcuser/pw@dbhost:1521:RCAT this gives user rcuser, password pw and connect string
    // dbhost:1521:RCAT. Text with no / after its first character, or whose first @ does not come
    // after the /, changes nothing.
    if (slash > 0 && at > slash)
    {
      m_rcUserName = rc.substring(0, slash);
      m_rcPassword = rc.substring(slash + 1, at);
      m_rcConnect = rc.substring(at + 1);
      m_useRC = true;
    }
  }

  /**
   * Takes the server parameter file the instance names, else the default one of the home.
   */
  public void initSpfileName()
  {
    String name = queryValue("SELECT value FROM v$parameter WHERE name = 'spfile'");
    // For home /u01/db and SID ORCL, the default is /u01/db/dbs/spfileORCL.ora.
    m_spfileName = name != null ? name : new File(new File(String.valueOf(m_oracleHome), "dbs"),
                                                  "spfile" + m_oracleSid + ".ora").getPath();
  }

  public void saveOrigOracleHome() { m_origOracleHome = m_oracleHome; }
  public void saveOrigSpfileName() { m_origSpfileName = m_spfileName; }

  public void saveOrigRCInfo()
  {
    // The use flag is saved as text, and revertToOrigRCInfo parses it back.
    m_origRC = new String[] { m_rcUserName, m_rcPassword, m_rcConnect, String.valueOf(m_useRC) };
  }

  public void revertToOrigRCInfo()
  {
    // Without a saved snapshot, nothing changes.
    if (m_origRC == null)
      return;
    m_rcUserName = m_origRC[0];
    m_rcPassword = m_origRC[1];
    m_rcConnect = m_origRC[2];
    m_useRC = Boolean.valueOf(m_origRC[3]).booleanValue();
  }

  /**
   * Lists the databases the repository knows, as host:port:sid, where a catalog may be.
   */
  public void populateDiscoveredDatabases(EMConnection repConn)
  {
    m_discoveredDatabases = new Vector();
    if (repConn == null)
      return;
    try
    {
      // Binds the target type and then the host, port and SID property names, matching the order
      // of DATABASES_SQL. Each row becomes host:port:sid, for example dbhost:1521:ORCL.
      List rows = repConn.executeQuery(DATABASES_SQL, new String[] { "oracle_database",
        "MachineName", "Port", "SID" }, 3);
      for (int i = 0; i < rows.size(); i++)
      {
        String[] row = (String[]) rows.get(i);
        m_discoveredDatabases.addElement(row[0] + ":" + row[1] + ":" + row[2]);
      }
    }
    catch (SQLException e)
    {
      m_errMsg = e.getMessage();
    }
  }

  public Vector getDiscoveredDatabases() { return m_discoveredDatabases; }

  /**
   * @return the rows of a query in the recovery catalog given, logged in to for it
   */
  private List rcQuery(String sql, String[] binds, int cols) throws SQLException
  {
    // Each call logs in afresh with the catalog's user and password over the thin driver, with the
    // connect string after @, as in jdbc:oracle:thin:@dbhost:1521:RCAT. The connection is closed
    // in the finally block.
    EMConnection rc = new EMConnection("jdbc:oracle:thin:@" + m_rcConnect, m_rcUserName,
                                       m_rcPassword, "NORMAL");
    try
    {
      return rc.executeQuery(sql, binds, cols);
    }
    finally
    {
      JDBCUtil.close(rc);
    }
  }

  /**
   * Checks that the catalog given can be logged in to and holds a recovery catalog.
   * @return false with the reason as the error message and title
   */
  public boolean verifyRcvcatSchema(EMConnection repConn)
  {
    m_errMsg = "";
    // The title is set before the check, so a failure shows under the catalog error title.
    m_errTitle = getCommonMsgBundle().getString("RC_ERROR_TITLE");
    try
    {
      // Any SQLException fails the check, whether it comes from the login or from a schema without
      // rc_database.
      rcQuery("SELECT COUNT(*) FROM rc_database", new String[0], 1);
      return true;
    }
    catch (SQLException e)
    {
      m_errMsg = e.getMessage();
      return false;
    }
  }

  /**
   * Checks that the target is registered in the catalog given, and keeps the catalog as the
   * target's (its property RecoveryCatalog).
   * @return false with the reason as the error message
   */
  public boolean verifyTargetInRC(EMConnection repConn)
  {
    if (!getTargetRegistered())
    {
      // getTargetRegistered may already have stored the login or query error; the not-in-catalog
      // message is used only when it left none.
      if (m_errMsg.length() == 0)
        m_errMsg = getMsgBundle().getString("TARGET_NOT_IN_RC");
      return false;
    }
    // Without a repository connection, the catalog is not stored, but the check still passes.
    if (repConn == null)
      return true;
    try
    {
      String guid = JDBCUtil.queryString(repConn, "SELECT target_guid FROM mgmt_targets " +
        "WHERE target_name = ? AND target_type = ?", new Object[] { getTargetName(), getTargetType() });
      // The old property row is deleted before the new one is inserted, so the target keeps a
      // single RecoveryCatalog value, in the user/password@connect form that initFromRC parses.
      java.sql.PreparedStatement stmt = repConn.prepareStatement("DELETE FROM " +
        "mgmt_target_properties WHERE target_guid = ? AND property_name = 'RecoveryCatalog'");
      stmt.setString(1, guid);
      stmt.executeUpdate();
      JDBCUtil.close(stmt);
      stmt = repConn.prepareStatement("INSERT INTO mgmt_target_properties (target_guid, " +
        "property_name, property_value) VALUES (?, 'RecoveryCatalog', ?)");
      stmt.setString(1, guid);
      stmt.setString(2, m_rcUserName + "/" + m_rcPassword + "@" + m_rcConnect);
      stmt.executeUpdate();
      JDBCUtil.close(stmt);
      return true;
    }
    catch (SQLException e)
    {
      m_errMsg = e.getMessage();
      return false;
    }
  }

  /**
   * @return a property of the target in the repository, or null
   */
  private String getTargetProperty(EMConnection repConn, String name)
  {
    try
    {
      // Null comes back both when the property is missing and when the query fails; a failure also
      // sets m_errMsg.
      return JDBCUtil.queryString(repConn, TARGET_PROPERTY_SQL,
                                  new Object[] { getTargetName(), getTargetType(), name });
    }
    catch (SQLException e)
    {
      m_errMsg = e.getMessage();
      return null;
    }
  }

  public void setOracleHomeSidUrl(String home, String sid, String url)
  {
    // The home and SID feed the password file and spfile paths, and the URL is getEMDClient's last
    // choice.
    m_oracleHome = home;
    m_oracleSid = sid;
    m_emdUrl = url;
  }

  public void setEMDClient(EMDClient client) { m_emdClient = client; }
  public void setSaveEMDClient(boolean save) { }
  public void setIgnoreRelogin(boolean ignore) { }
  public void setNewHomeRequired(boolean required) { m_newHomeRequired = required; }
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
  public String getScn() { return m_scn; }
  public void setScn(String scn) { m_scn = scn; }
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
  /**
   * @return the role set for the wizard's operations, else the one the target was logged in with
   */
  public String getTargetRole()
  {
    // A role set explicitly wins; otherwise the target connection's role is used, or NORMAL when
    // there is no connection.
    if (m_targetRole != null)
      return m_targetRole;
    return getTargetConnection() == null ? "NORMAL" : getTargetConnection().getConnectingRole();
  }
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
  public String getSpfileName() { return m_spfileName; }
  public void setSpfileName(String name) { m_spfileName = name; }
  public String getRcUserName() { return m_rcUserName; }
  public void setRcUserName(String name) { m_rcUserName = name; }
  public void setRcPassword(String password) { m_rcPassword = password; }
  public String getRcConnect() { return m_rcConnect; }
  public void setRcConnect(String connect) { m_rcConnect = connect; }
}
