/*
 * Holds what a console job on a database target needs: the target and repository connections, the
 * target's name, type, Oracle home, SID and version, the host login, locale and schedule. It
 * submits the job through JobManager. initialize must run before submit, because it stores the
 * connections, reads the version from the target and reads the home and SID from the repository's
 * target properties. Subclasses override the job type, the parameter list and optionally one large
 * parameter. submit merges these into name and value pairs, passes a start time only for a later
 * schedule, and records the ids returned; submitJob turns submit's error table into an exception.
 */
package oracle.sysman.emo.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.emSDK.job.JobManager;
import oracle.sysman.emSDK.job.dtd.Parameter;
import oracle.sysman.emSDK.job.dtd.Target;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;
import oracle.sysman.util.jdk.VersionUtil;

import org.apache.log4j.Category;

/**
 * A job of the console's job system on a database target. A subclass names the job type and its
 * parameters; submit hands the job, its schedule and parameters to the repository's job
 * system.
 */
public class DBJobObject
{
  private static final Category s_log = Category.getInstance(DBJobObject.class);

  private EMConnection m_targetConnection;
  protected EMConnection m_repConn;
  protected String m_targetName;
  protected String m_targetType;
  protected String m_oracleHome;
  protected String m_sid;
  protected String m_dbVersion;
  private String m_hostUserName;
  private String m_hostPassword;
  private Locale m_locale = Locale.getDefault();
  /**
   * Callers configure the schedule through getJobScheduleBean; submit reads only its schedule type
   * and start date.
   */
  private ScheduleBean m_jobScheduleBean = new ScheduleBean();
  private String m_dbJobName;
  private String m_jobId;
  private String m_execId;

  /**
   * @return the job type the job system runs; a subclass names it
   */
  public String getJobType()
  {
    return null;
  }

  /**
   * @return the job's parameters; null entries are left out
   */
  protected Parameter[] getJobParameters() throws Exception
  {
    return new Parameter[0];
  }

  /**
   * @return the name of the parameter whose value is too large for getJobParameters, or null
   */
  protected String getLargeJobParameterName()
  {
    // submit compares every parameter's name with this value. Null matches no name, so every
    // parameter keeps its own value.
    return null;
  }

  /**
   * @return the value of the large parameter
   */
  protected String getLargeJobParameterValue()
  {
    return null;
  }

  /**
   * @return the console page of the job's wizard, or null
   */
  public String getDestination()
  {
    return null;
  }

  /**
   * @return true when the job may not be submitted
   */
  public boolean isSubmitDisabled()
  {
    // When this is true, submit returns at once without touching errors, so submitJob then returns
    // whatever execution id is already held.
    return false;
  }

  /**
   * @param conn the target's connection
   * @param repConn the repository's connection
   */
  public void initialize(EMConnection conn, EMConnection repConn, String targetName,
                         String targetType)
  {
    m_targetConnection = conn;
    m_repConn = repConn;
    m_targetName = targetName;
    m_targetType = targetType;
    // This reads from the target connection stored just above, so the order of the two steps
    // matters. A null connection leaves the version null.
    m_dbVersion = getDbVersion();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = repConn.prepareStatement(
        "SELECT p.property_name, p.property_value FROM mgmt_targets t, mgmt_target_properties p " +
        "WHERE t.target_name = ? AND t.target_type = ? AND p.target_guid = t.target_guid " +
        "AND p.property_name IN ('OracleHome', 'SID')");
      stmt.setString(1, targetName);
      stmt.setString(2, targetType);
      rs = stmt.executeQuery();
      // The query admits only the two property names, so any row not for OracleHome holds the SID.
      while (rs.next())
      {
        if ("OracleHome".equals(rs.getString(1)))
          m_oracleHome = rs.getString(2);
        else
          m_sid = rs.getString(2);
      }
    }
    catch (Exception e)
    {
      // A failed read is logged and not rethrown. The home and SID then keep their earlier values,
      // which are null on a fresh object.
      s_log.error("Cannot read the target's properties: " + e.getMessage());
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * @return the job's targets: the database target
   */
  public Target[] getTargets()
  {
    return new Target[] { new Target(m_targetName, m_targetType) };
  }

  /**
   * @return below, equal to or above 0 as the database version is lower than, equal to or
   *         higher than the given one
   */
  public int compareDBVersionTo(String version)
  {
    return VersionUtil.compareVersion(m_dbVersion, version);
  }

  public String getHostUserName()
  {
    return m_hostUserName;
  }

  public void setHostUserName(String userName)
  {
    m_hostUserName = userName;
  }

  public String getHostPassword()
  {
    return m_hostPassword;
  }

  public void setHostPassword(String password)
  {
    m_hostPassword = password;
  }

  public EMConnection getTargetConnection()
  {
    return m_targetConnection;
  }

  public EMConnection getRepositoryConnection()
  {
    return m_repConn;
  }

  public String getTargetName()
  {
    return m_targetName;
  }

  public String getTargetType()
  {
    return m_targetType;
  }

  public Locale getLocale()
  {
    return m_locale;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public ScheduleBean getJobScheduleBean()
  {
    return m_jobScheduleBean;
  }

  public void setDBJobName(String jobName)
  {
    m_dbJobName = jobName;
  }

  public String getDBJobName()
  {
    return m_dbJobName;
  }

  /**
   * @return the id of the job's execution, once submitted
   */
  public String getExecId()
  {
    return m_execId;
  }

  /**
   * @return the user logged in to the target, who owns the job
   */
  public String getEMUserName()
  {
    return m_targetConnection == null ? null : m_targetConnection.getUserName();
  }

  /**
   * @return the target database's version, or null when it cannot be read
   */
  public String getDbVersion()
  {
    if (m_targetConnection == null)
      return null;
    try
    {
      // Queried on the target connection with no binds, so the version comes from the running
      // instance rather than the repository.
      return JDBCUtil.queryString(m_targetConnection, "SELECT version FROM v$instance",
                                  new Object[0]);
    }
    catch (SQLException e)
    {
      s_log.error("Cannot read the database version: " + e.getMessage());
      return null;
    }
  }

  /**
   * @return true when the repository holds no job of that name
   */
  public boolean isJobNameUnique(Connection repConn, String jobName) throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = repConn.prepareStatement("SELECT COUNT(*) FROM mgmt_job WHERE job_name = ?");
      stmt.setString(1, jobName);
      rs = stmt.executeQuery();
      // COUNT(*) returns one row; the !rs.next() check only covers a driver that returns none.
      // Example: a count of 0 gives true, and a count of 2 gives false.
      return !rs.next() || rs.getInt(1) == 0;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * Submits the job with its schedule and parameters to the repository's job system, which runs
   * it on the target.
   * @param errors gets the reason when the job system refuses the job
   */
  public void submit(Hashtable errors)
  {
    if (isSubmitDisabled())
      return;
    // Only a schedule type of later carries a start date; for any other type, the start passed on
    // is null.
    Calendar start = "later".equals(m_jobScheduleBean.getScheduleTypeSB())
      ? m_jobScheduleBean.getStartDate() : null;
    try
    {
      Parameter[] params = getJobParameters();
      Vector pairs = new Vector();
      for (int i = 0; params != null && i < params.length; i++)
      {
        // Null entries are skipped, so a subclass can leave out an optional parameter by putting
        // null in the array.
        if (params[i] == null)
          continue;
        // The large parameter's value comes from getLargeJobParameterValue instead of the
        // Parameter. Names must match exactly.
        String value = params[i].getName().equals(getLargeJobParameterName())
          ? getLargeJobParameterValue() : params[i].getValue();
        pairs.addElement(new String[] { params[i].getName(), value });
      }
      // copyInto fills a String[][] of {name, value} pairs in parameter order. Example: parameters
      // a=1, null, b=2 give {{a,1},{b,2}}.
      String[][] values = new String[pairs.size()][];
      pairs.copyInto(values);
      String[] ids = JobManager.submitJob(m_repConn, m_dbJobName, getJobType(), getEMUserName(),
        m_targetName, m_targetType,
        start == null ? null : new Timestamp(start.getTimeInMillis()), values);
      // Index 0 of the returned array is kept as the job id, and index 1 as the execution id that
      // getExecId reports.
      m_jobId = ids[0];
      m_execId = ids[1];
    }
    catch (Exception e)
    {
      // Any failure, including one from getJobParameters, goes into errors under mainText, using
      // toString when the exception has no message. The ids keep their previous values.
      errors.put("mainText", e.getMessage() != null ? e.getMessage() : e.toString());
    }
  }

  /**
   * Submits the job.
   * @return the id of the job's execution
   * @throws Exception why the job system refused the job
   */
  public String submitJob() throws Exception
  {
    Hashtable errors = new Hashtable();
    submit(errors);
    // Only the mainText key is checked, since that is the one submit writes.
    if (errors.get("mainText") != null)
      throw new Exception((String) errors.get("mainText"));
    return m_execId;
  }
}
