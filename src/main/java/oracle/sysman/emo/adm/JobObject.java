package oracle.sysman.emo.adm;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.jdbc.OracleConnection;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emSDK.creds.CredRowRecord;
import oracle.sysman.emSDK.creds.JobCredRecord;
import oracle.sysman.emSDK.job.JobManager;
import oracle.sysman.emSDK.job.dtd.Parameter;
import oracle.sysman.emSDK.job.dtd.Target;
import oracle.sysman.emSDK.sch.Schedule;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.sch.ScheduleData;
import oracle.sysman.emSDK.sec.auth.LoginUtil;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.eml.creds.CredsUtil;
import oracle.sysman.emo.util.DBVerify;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * A base DBObject that facilitates submitting EM Jobs to the Job System
 */
public abstract class JobObject extends DBObject {
  // The maximum length of the SQL script for the SQL Script Job
  public static final int SQL_SCRIPT_SIZE = 4000;
  // Some credential constants
  private static final String DB_HOST_CREDS_USER = "HostUsername";
  private static final String DB_HOST_CREDS_PASS = "HostPassword";
  private static final String DB_CREDS_NORMAL_ROLE = "role";
  private static final String DB_CREDS_PRIV_USER = "sysDBAUserName";
  private static final String DB_CREDS_PRIV_PASS = "sysDBAPassword";
  private static final String DB_CREDS_PRIV_ROLE = "sysDBARole";

  private String m_jobDesc;
  private String m_jobName;
  private String m_jobId;
  private String m_execId;
  private String m_hostUserName;
  private String m_hostPassword;
  private String m_targetUserName;
  private String m_targetPassword;
  private String m_targetRole;

  // Lazily loaded classes whose names are used for service and bundle lookups
  static Class connectionServiceClass;
  static Class schemaMsgClass;
  static Class dbObjectMsgClass;

  public String getJobName() {
      // A null or blank name is replaced by a generated one and kept, so this getter never returns
      // null or blank.
      if (m_jobName == null || m_jobName.trim().length() == 0) {
          m_jobName = generateTaskId();
      }
      return m_jobName;
  }

  public void setJobName(String jobName) {
      m_jobName = jobName;
  }

  /**
   * Generate a new task ID for this task object
   */
  protected String generateTaskId() {
      // This function will get a new UID for the current task.
      Random rng = new Random();
      // nextInt(9999999) yields 0 to 9999998 without zero padding, so names such as "SQL_4821" are
      // possible.
      String UID = String.valueOf(rng.nextInt(9999999));
      return getJobType() + "_" + UID;
  }

  /**
   * Used only as the prefix of generated job names.
   */
  public String getJobType() {   // subclasses will return their own type
      return "SQL";
  }

  /**
   * Sets the job description.
   * @param desc The job description.
   */
  public void setJobDescription(String desc) {
      m_jobDesc = desc;
  }

  public String getJobDescription() {
      return m_jobDesc;
  }

  public void setTargetUserName(String name) {
      m_targetUserName = name;
  }

  public String getTargetUserName() {
      return m_targetUserName;
  }

  public void setTargetPassword(String pwd) {
      m_targetPassword = pwd;
  }

  public String getTargetPassword() {
      return m_targetPassword;
  }

  // Returns a hidden password
  public String getSecretTargetPassword() {
      // Any non-empty password is shown as the fixed mask. A null or empty password gives "".
      if ( (m_targetPassword != null) && (!m_targetPassword.equals("")) ) {
          return "**********";
      } else {
          return "";
      }
  }

  // Updates the password only if we get a new password that isn't the special string indicating the password
  //    was not updated by the user.
  public void setTargetSecretPassword(String targetPassword) {
      // Null and the exact mask string are ignored, so a form that posts back the mask keeps the
      // stored password. A real password equal to the mask cannot be set through this setter.
      if (targetPassword!=null && !targetPassword.equals("**********")) {
          setTargetPassword(targetPassword);
      }
  }

  public void setTargetRole(String role) {
      m_targetRole = role;
  }

  public String getTargetRole() {
      return m_targetRole;
  }

  public void setHostUserName(String userName) {
      m_hostUserName = userName;
  }

  public String getHostUserName() {
      return m_hostUserName;
  }

  public void setHostPassword(String password) {
      m_hostPassword = password;
  }

  public String getHostPassword() {
      return m_hostPassword;
  }

  public String getSecretHostPassword() {
      if ( (m_hostPassword != null) && (!m_hostPassword.equals("")) ) {
          return "**********";
      } else {
          return "";
      }
  }

  public void setSecretHostPassword(String hostPassword) {
      if (hostPassword != null && !hostPassword.equals("**********")) {
          setHostPassword(hostPassword);
      }
  }

  public void setJobId(String jobId) {
      m_jobId = jobId;
  }

  public String getJobId() {
      return m_jobId;
  }

  public void setExecId(String execId) {
      m_execId = execId;
  }

  public String getExecId() {
      return m_execId;
  }


  /*
   * RETURN NULL IF THE HOST CREDENTIALS NEED NO OVERRIDE
   * ELSE RETURN THE HOST CREDENTIAL OVERRIDE RECORD
   */
  private JobCredRecord getDbHostOverrideCredentials(PageInfo pageInfo, String targetName, String targetType, String user) throws SQLException, AdminObjectException {
      // A blank target type falls back to the default for the credential lookup and the returned
      // record only; the caller's value is not changed.
      final String DEFAULT_TARGET_TYPE = "oracle_database";

      if(targetType == null || targetType.equals("")) {
          // Try using the default target type for searching
          targetType = DEFAULT_TARGET_TYPE;
      }

      String setName = "DBHostCreds";
      String[] setColumnNames = new String[2];
      String[] values = new String[2];
      setColumnNames[0] = "HostUsername";
      setColumnNames[1] = "HostPassword";
      values[0] = getHostUserName();
      values[1] = getHostPassword();

      // A match means the stored repository set will be used, so null is returned. Otherwise the
      // record carries user and password in setColumnNames order.
      if ( CredsUtil.matchCreds(getRepositoryConnection(pageInfo), targetName, targetType, setName, user, values) ) {
          // The host credential values passed in match one of the target's credential sets in the repository.
          // Do not add this to the job's list of credential overrides.
          return null;
      } else {
          // Instantiate the credential records for the host user and password.
          CredRowRecord[] rowRecord = new CredRowRecord[2];
          rowRecord[0] = new CredRowRecord(setColumnNames[0], values[0]);
          rowRecord[1] = new CredRowRecord(setColumnNames[1], values[1]);
          return new JobCredRecord(targetName, targetType, user, setName, rowRecord);
         }
  }

  /*
   * RETURN NULL IF THERE ARE NO OVERRIDES
   * ELSE RETURN AN ARRAY OF NON-NULL JobCredRecord Objects
   */
  private JobCredRecord[] getDBJobOverrideCredentials(PageInfo pageInfo, String targetName, String targetType, String user) throws SQLException, AdminObjectException {
      // Returns null instead of an empty array when nothing needs overriding. When both overrides
      // exist, host credentials come first.
      JobCredRecord[] dbJobRecord = null;
      JobCredRecord hostCreds = getDbHostOverrideCredentials(pageInfo, targetName, targetType, user);
      JobCredRecord dbCreds = getDbOverrideCredentials(pageInfo, targetName, targetType, user);
      int numOverrides = 0;

      if (hostCreds != null) { numOverrides++; }
      if (dbCreds != null) { numOverrides++; }
      if (numOverrides > 0) {
          int pos = 0;
          dbJobRecord = new JobCredRecord[numOverrides];
          if (hostCreds != null) { dbJobRecord[pos++] = hostCreds; }
          if (dbCreds != null) { dbJobRecord[pos++] = dbCreds; }
      }

      return dbJobRecord;
  }

  /*
   * Returns the DB Job Override Credentials if storing them in the repository is necessary.  Returns null if the ones
   * set in the job data match the ones already set in the repository for that specific target.
   */
  private JobCredRecord getDbOverrideCredentials(PageInfo pageInfo, String targetName, String targetType, String user) throws SQLException, AdminObjectException {
      final String DEFAULT_TARGET_TYPE = "oracle_database";

      String dbuser = getTargetUserName();
      String dbpass = getTargetPassword();
      String dbrole = getTargetRole();
      if (targetType == null || targetType.equals("")) {
          // Try using the default target type for searching
          targetType = DEFAULT_TARGET_TYPE;
      }

      String setName;
      String[] setColumnNames = new String[3];
      // The role is compared case-insensitively here. Only SYSDBA selects the privileged set; any
      // other role, including null, uses the normal set. The role value is stored upper-cased, and
      // as "" when null.
      if (dbrole != null && dbrole.toUpperCase().equals("SYSDBA")) {
          setName = "DBCredsSYSDBA";
          setColumnNames[0] = DB_CREDS_PRIV_USER;
          setColumnNames[1] = DB_CREDS_PRIV_PASS;
          setColumnNames[2] = DB_CREDS_PRIV_ROLE;
      } else {
          setName = "DBCredsNormal";
          setColumnNames[0] = "username";
          setColumnNames[1] = "password";
          setColumnNames[2] = DB_CREDS_NORMAL_ROLE;
      }

      String[] values = new String[3];
      values[0] = dbuser;
      values[1] = dbpass;
      values[2] = (dbrole != null)?dbrole.toUpperCase():"";

      if ( CredsUtil.matchCreds(getRepositoryConnection(pageInfo), targetName, targetType, setName, user, values) ) {
          // The DB credential values passed in match one of the target's credential sets in the repository. Do not add this
          // to the job's list of credential overrides.
          return null;
      } else {
          // Instantiate the credential records for the DB user, password and role.
          CredRowRecord[] rowRecord = new CredRowRecord[3];
          rowRecord[0] = new CredRowRecord(setColumnNames[0], values[0]);
          rowRecord[1] = new CredRowRecord(setColumnNames[1], values[1]);
          rowRecord[2] = new CredRowRecord(setColumnNames[2], values[2]);
          return new JobCredRecord(targetName, targetType, user, setName, rowRecord);
        }
  }

  /**
   * Builds the same parameter layout as submitJob but with an empty script. Any role other than
   * null, "" or exactly "normal" (case-sensitive) yields four parameters naming the SYSDBA
   * credential set, whatever the role is.
   */
  public Parameter[] getJobParameters() {

      int param_count = 1;

      String dbuser = getTargetUserName();
      String dbpass = getTargetPassword();
      String dbrole = getTargetRole();

      String name = getJobName();

      // A privileged role needs the role suffix and credential parameters
      if (dbrole != null && !dbrole.equals("") && !dbrole.equals("normal")) {
          param_count = 4;
      }

      Parameter[] params = new Parameter[param_count];

      String test_sql = "";

      params[0] = new Parameter("sql_script", test_sql);

      if (param_count == 4) {
          String role = "as " + dbrole;
          params[1] = new Parameter("db_role_suffix", role);
          params[2] = new Parameter("credential_set_name", "DBCredsSYSDBA");
          String[] cred_columns = {"sysDBAUserName", "sysDBAPassword", "sysDBARole"};
          params[3] = new Parameter("credential_columns", cred_columns);

      }

      return params;
  }

  /**
   * The connection comes from the ConnectionService for the current request. Any failure is
   * rethrown as AdminObjectException, and the original exception is not attached.
   */
  private OracleConnection getRepositoryConnection(PageInfo pageInfo) throws AdminObjectException {
   ConnectionService connSrv = (ConnectionService)ServiceUtil.getService(pageInfo.getServletContext(),(connectionServiceClass == null ?
              (connectionServiceClass=loadClass("oracle.sysman.emSDK.svc.conn.ConnectionService")):connectionServiceClass).getName());

   EMConnection conn = null;
    try
    {
      conn = (EMConnection) connSrv.getConnection(pageInfo.getServletRequest());
    }
    catch (Exception e)
    {
        throw new AdminObjectException("Cannot get a repository connection");
    }

   return(conn);
  }

  // Adds an error message for each required job field that is missing
  public void validateScheduleOptions(Hashtable errors) {
    // Error keys are the form field names. Messages come from SchemaMsg in this object's locale.
    ResourceBundle rb = ResourceBundle.getBundle((schemaMsgClass == null ?
                    (schemaMsgClass=loadClass("oracle.sysman.db.rsc.schm.SchemaMsg")):schemaMsgClass).getName(),this.getLocale());

    if(this.getJobName() == null || this.getJobName().equals(""))
      errors.put("jobName",rb.getString("MSG_NO_JOB_NAME"));
    if(this.getHostUserName() == null || this.getHostUserName().equals(""))
      errors.put("hostUserName",rb.getString("MSG_NO_HOST_USER_NAME"));
    if(this.getHostPassword() == null || this.getHostPassword().equals(""))
      errors.put("secretHostPassword",rb.getString("MSG_NO_HOST_PASSWORD"));
    if(this.getTargetUserName() == null || this.getTargetUserName().equals(""))
      errors.put("targetUserName",rb.getString("MSG_NO_TARGET_USER_NAME"));
    if(this.getTargetPassword() == null || this.getTargetPassword().equals(""))
      errors.put("secretTargetPassword",rb.getString("MSG_NO_TARGET_PASSWORD"));
  }

  //hostCredentialVerified verifies the host user name and password against
  //the target given in the request.  This method will return true if the
  //provided credentials were successful and otherwise adds the verification
  //error to errors and returns false.
  public boolean hostCredentialVerified(PageInfo pageInfo, Hashtable errors) throws AdminObjectException
  {
      Connection repConn = getRepositoryConnection(pageInfo);

      HttpServletRequest request = pageInfo.getServletRequest();
      String targetName = request.getParameter("target");
      String targetType = request.getParameter("type");

      String username = getHostUserName();
      String password = getHostPassword();
      ArrayList params = new ArrayList();

      // The result list is read as exit value, severity and message, and only the message decides
      // the outcome. An empty message means the credentials were accepted.
      params = DBVerify.verifyCredentials(repConn, username, password, targetName, targetType,getLocale());

      String exitVal = (String) params.get(0);
      String severity = (String) params.get(1);
      String errMsg   = (String) params.get(2);

      // The repository connection is closed before the result is examined, on both the success and
      // failure paths.
      JDBCUtil.close(repConn);
      if (errMsg.length() != 0)
      {
        ResourceBundle rb = ResourceBundle.getBundle((schemaMsgClass == null ?
                        (schemaMsgClass=loadClass("oracle.sysman.db.rsc.schm.SchemaMsg")):schemaMsgClass).getName(),this.getLocale());
        // The error is keyed by the localized header text, not by a field name.
        errors.put(rb.getString("HOST_CRED_HDR"),errMsg);
        return false;
      }

     //Successful verification using username and password provided
     return true;

  }


  /**
   * SQL Script Job
   */
  public Hashtable submitJob(PageInfo pageInfo, ScheduleBean schedBean) throws SQLException,
      AdminObjectException {
      Hashtable errors = new Hashtable();
      boolean success = true;
      ServletContext cxt = pageInfo.getServletContext();
      OracleConnection repConn = null;
      ConfigManager cm = ConfigManager.getInstance(cxt);

      // Values fetched from session
      HttpServletRequest request = pageInfo.getServletRequest();
      String name = getJobName();
      String targetName = request.getParameter("target");
      String targetType = request.getParameter("type");
      String username = getHostUserName();
      String password = getHostPassword();
      String dbuser = getTargetUserName();
      String dbpass = getTargetPassword();
      String dbrole = getTargetRole();
      String user = LoginUtil.getUserName(request);

      // Try to connect to the repository.

      try {
          Class.forName( "oracle.jdbc.driver.OracleDriver" );
      } catch( ClassNotFoundException e )  {
          // Could not find the database driver
          System.exit (1);
      }

      repConn = getRepositoryConnection(pageInfo);
      // Auto-commit is off so the scheduled job is committed only by the commit at the end.
      repConn.setAutoCommit( false );

      // Create the targets array.
      Target[] targets = new Target[1];
      targets[0] = new Target(targetName, targetType);

      int param_count = 1;

      // A privileged role needs the role suffix and credential parameters
      if (dbrole != null && !dbrole.equals("") && !dbrole.equals("normal")) {
          param_count = 4;
      }

      Parameter[] params = new Parameter[param_count];

      String test_sql = generateSQL();

      // If SQL Script ends with END; then it requires an additional
      // . character followed by a carriage return and a run command.
      if(test_sql != null)
      {
        // A trimmed script ending in "END;" gets the SQL*Plus block terminator "." and a "run"
        // command on their own lines.
        if( test_sql.trim().endsWith("END;")  )
        {
          test_sql = test_sql +"\n."+"\n run";
        }
      }
      // The 4000-character limit is checked after the terminator suffix is added, so the suffix
      // counts toward it. On overflow only titleText and mainText are returned, and nothing is
      // scheduled.
      StringBuffer test_sqlStrBuffer= new StringBuffer(test_sql);
      if (test_sqlStrBuffer.length() > SQL_SCRIPT_SIZE) {
          errors = new Hashtable();
         ResourceBundle rb = ResourceBundle.getBundle((dbObjectMsgClass == null ?
                          (dbObjectMsgClass=loadClass("oracle.sysman.db.rsc.DBObjectMsg")):dbObjectMsgClass).getName(), getLocale());
         ResourceBundle rbSchm = ResourceBundle.getBundle((schemaMsgClass == null ?
                          (schemaMsgClass=loadClass("oracle.sysman.db.rsc.schm.SchemaMsg")):schemaMsgClass).getName(), getLocale());
          errors.put("titleText", rb.getString("SQL_ERROR"));
          errors.put("mainText", rbSchm.getString("SQL_SCRIPT_LENGTH"));
          success = false;
          return(errors);
      }

      params[0] = new Parameter("sql_script", test_sql);

      if (param_count == 4) {
          String role = "as " + dbrole;
          params[1] = new Parameter("db_role_suffix", role);
          params[2] = new Parameter("credential_set_name", "DBCredsSYSDBA");
          String[] cred_columns = {"sysDBAUserName", "sysDBAPassword", "sysDBARole"};
          params[3] = new Parameter("credential_columns", cred_columns);

      }

      // retrieve the object's properties which were set as default credentials necessary for SQL run
      // we will be checking to see if the credentials were overriden by the user, this will tell
      // us what credentials we should store in the db
      String submitTask = this.getJobName();

      String jobType = "SQLScript";
      String jobDescription = this.getJobDescription();

      // create a Schedule Data object in order to get a Schedule
      ScheduleData schData = new ScheduleData(schedBean);
      Schedule schedule = schData.getSchedule();

      // Queries the repository for each credential set. Overrides are sent only for values that
      // differ from the stored sets.
      JobCredRecord[] overridenCreds = getDBJobOverrideCredentials(pageInfo, targetName, targetType, user);

      // schedule the job using these properties, targets, and schedule
      String[] id = JobManager.instance().scheduleJob(repConn, submitTask, jobType,
                                          jobDescription, targets, params,
                                          schedule, overridenCreds);

      // Set the job id and execution id so that we can refer back to
      // the job for the observer service.
      this.setJobId(id[0]);
      // The job system returns the job id first and the execution id second.
      this.setExecId(id[1]);
      // Update the repository and return to the caller.
      repConn.commit();

      // An empty table means the job was scheduled. Callers check the table for emptiness.
      return( errors );
  }

  private String generateSQL()
  {
        // Every statement is preceded by a newline, so the script starts with "\n". For example,
        // ["select 1 from dual", "commit;"] becomes "\nselect 1 from dual;\ncommit;". The trim
        // keeps "x; " from getting a second semicolon.
        Vector sqlList = this.getSqlList();
        Iterator iter = sqlList.iterator();
        StringBuffer sqlScript = new StringBuffer();

        while (iter.hasNext()) {
            String sql = (String) iter.next();
            sqlScript.append("\n" + sql);
            // Terminate each statement with a semicolon if it lacks one
            if(sql != null && !sql.trim().endsWith(";"))
            {
              sqlScript.append(";");
            }

        }

        return(sqlScript.toString());
  }

  /**
   * Converts the checked ClassNotFoundException into an error so the lazy class lookups can be
   * used inline inside expressions.
   */
  static Class loadClass(String className) {
	try {
        return Class.forName(className);
	} catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
