/*
 * Chooses where backup history is read and runs the report queries there for the beans that
 * register through the package-private setters. getUseRC reads the RecoveryCatalog target property
 * from the repository once and caches the answer. query then selects either from the V$ view over
 * the target connection or from the RC_ view over a catalog connection, adding a database-name
 * condition. getRcConnection opens that catalog connection lazily from the descriptor getUseRC
 * read, so getUseRC must run first. Repository read errors land in the error message field instead
 * of propagating.
 */
package oracle.sysman.emo.util.rec.bkpmgt;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import oracle.sysman.emo.util.DBJobObject;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The backup reports of one database: where the backup history is read (the database's control
 * file, or the recovery catalog the repository names for it in the target property
 * RecoveryCatalog, as "user/password@host:port:sid") and the beans of the three report pages.
 */
public class BkpMgmtObject extends DBJobObject
{
  private static final String TARGET_PROPERTY_SQL =
    "SELECT p.property_value FROM mgmt_targets t, mgmt_target_properties p " +
    "WHERE t.target_name = ? AND t.target_type = ? AND p.target_guid = t.target_guid " +
    "AND p.property_name = ?";

  /**
   * Null until first asked; after that it stays fixed until setUseRC changes it.
   */
  private Boolean m_useRC;
  /**
   * Filled only by the first read in getUseRC; setUseRC leaves it as it is.
   */
  private String m_rcDescriptor;
  private EMConnection m_rcConn;
  private String m_errMsg;
  private BkpMgmtDBJobs m_dbJobs;
  private BkpMgmtJobDetails m_jobDetails;
  private BkpMgmtReport m_jobReport;

  public BkpMgmtObject(Locale locale)
  {
    setLocale(locale);
  }

  /**
   * @return true when the repository names a recovery catalog for the database
   */
  public boolean getUseRC()
  {
    // A missing property and an unreadable one both give false, and that answer is cached, so the
    // repository is not asked again.
    if (m_useRC == null)
    {
      m_rcDescriptor = getTargetProperty("RecoveryCatalog");
      m_useRC = Boolean.valueOf(m_rcDescriptor != null);
    }
    return m_useRC.booleanValue();
  }

  public void setUseRC(boolean useRC)
  {
    m_useRC = Boolean.valueOf(useRC);
  }

  /**
   * @return the connection to the recovery catalog, opened on first use
   */
  public EMConnection getRcConnection() throws SQLException
  {
    // Opened once and then reused; when no descriptor was read, null is returned.
    if (m_rcConn == null && m_rcDescriptor != null)
    {
      // Splits at the first slash and the first at sign, so "user/password@host:port:sid" gives
      // user "user", password "password" and URL "jdbc:oracle:thin:@host:port:sid".
      int slash = m_rcDescriptor.indexOf('/');
      int at = m_rcDescriptor.indexOf('@');
      m_rcConn = new EMConnection("jdbc:oracle:thin:@" + m_rcDescriptor.substring(at + 1),
                                  m_rcDescriptor.substring(0, slash),
                                  m_rcDescriptor.substring(slash + 1, at), "NORMAL");
    }
    return m_rcConn;
  }

  public String getErrMsg() { return m_errMsg; }
  public void setErrMsg(String msg) { m_errMsg = msg; }

  public BkpMgmtDBJobs getDBJobs() { return m_dbJobs; }
  public BkpMgmtJobDetails getJobDetails() { return m_jobDetails; }
  public BkpMgmtReport getJobReport() { return m_jobReport; }
  void setDBJobs(BkpMgmtDBJobs jobs) { m_dbJobs = jobs; }
  void setJobDetails(BkpMgmtJobDetails details) { m_jobDetails = details; }
  void setJobReport(BkpMgmtReport report) { m_jobReport = report; }

  /**
   * Reads the backup history: from the recovery catalog when it is used, the rows of the
   * database's name only, else from the database.
   * @param view the view's name without its V$ or RC_ prefix
   * @param where the condition, with ? for the binds
   * @param order the columns the rows are sorted by
   */
  List query(String columns, String view, String where, String order, String[] binds,
             int count) throws SQLException
  {
    if (!getUseRC())
      return getTargetConnection().executeQuery("SELECT " + columns + " FROM v$" + view +
        " WHERE " + where + " ORDER BY " + order, binds, count);
    // The catalog holds several databases, so the database name is bound last, after the caller's
    // binds, matching the "db_name = ?" appended after the caller's condition.
    String[] rcBinds = new String[binds.length + 1];
    System.arraycopy(binds, 0, rcBinds, 0, binds.length);
    // Example: view "rman_backup_job_details", condition "session_key = ?" and binds {key} become
    // "... FROM rc_rman_backup_job_details WHERE session_key = ? AND db_name = ? ORDER BY
    // session_key" with binds {key, DBName}.
    rcBinds[binds.length] = getTargetProperty("DBName");
    return getRcConnection().executeQuery("SELECT " + columns + " FROM rc_" + view + " WHERE " +
      where + " AND db_name = ? ORDER BY " + order, rcBinds, count);
  }

  private String getTargetProperty(String name)
  {
    try
    {
      List rows = getRepositoryConnection().executeQuery(TARGET_PROPERTY_SQL,
        new String[] { getTargetName(), getTargetType(), name }, 1);
      // Takes the first column of the first row; no row gives null.
      return rows.isEmpty() ? null : ((String[]) rows.get(0))[0];
    }
    catch (SQLException e)
    {
      // The error is kept for getErrMsg, and the property is reported as missing.
      m_errMsg = e.getMessage();
      return null;
    }
  }
}
