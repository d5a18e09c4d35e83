/*
 * Submits SQL script jobs through JobObject and checks what the repository's job system records.
 * ScriptJob supplies a fixed statement list, and job() fills in host and target credentials and a
 * role. page() builds a PageInfo whose request, session and servlet context are map-backed
 * proxies. The tests verify host credentials before submitJob and then read back the job, its
 * parameters, credentials and execution with query.
 */
package oracle.sysman.emo.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.svlt.PageInfo;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A SQL script job of a schema object: its script, role and the credentials it uses instead of
 * the preferred ones, recorded by the repository's job system.
 */
public class JobObjectTest extends ConsoleTestSupport
{
  /** A schema change of two statements. */
  static class ScriptJob extends JobObject
  {
    /**
     * The statements that make up the script, in the order they are run.
     */
    Vector m_sql = new Vector();

    public Vector getSqlList()
    {
      return m_sql;
    }
  }

  @BeforeClass
  public static void addRows() throws Exception
  {
    // Seeds target job_db on host dbhost, host credentials equal to the ones job() sets, and
    // preferred SYSDBA database credentials for the same user that job() gives.
    sql("EMREP",
        "INSERT INTO MGMT_TARGETS (TARGET_NAME, TARGET_TYPE, TARGET_GUID, HOST_NAME) VALUES ('job_db', 'oracle_database', 'GJ', 'dbhost')",
        "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('dbhost', 'oracle', 'oracle1')",
        "INSERT INTO MGMT_PREFERRED_CREDENTIALS (TARGET_NAME, TARGET_TYPE, CREDENTIAL_SET, USER_NAME, PASSWORD, ROLE) " +
        "VALUES ('job_db', 'oracle_database', 'DBCredsSYSDBA', 'sys', 'change_on_install', 'SYSDBA')");
  }

  /** A servlet API object answering from a map: attributes, parameters, getters by name. */
  public static Object proxy(Class type, Map values)
  {
    // Methods without a case are looked up in the map by method name, which is how page() answers
    // getRemoteUser and getSession; a missing key gives null. Resources are opened from
    // src/main/webapp relative to the working directory.
    return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> {
      switch (m.getName())
      {
        case "setAttribute": values.put(a[0], a[1]); return null;
        case "getAttribute": case "getParameter": return values.get(a[0]);
        case "getResourceAsStream": return new FileInputStream("src/main/webapp" + a[0]);
        default: return values.get(m.getName());
      }
    });
  }

  /** A page of the console for target job_db, as user SYSMAN. */
  private static PageInfo page()
  {
    Map req = new HashMap();
    req.put("target", "job_db");
    req.put("type", "oracle_database");
    req.put("getRemoteUser", "SYSMAN");
    req.put("getSession", proxy(HttpSession.class, new HashMap()));
    return new PageInfo("database/schema", new HashMap(), new HashMap(),
                        (ServletContext)proxy(ServletContext.class, new HashMap()),
                        (HttpServletRequest)proxy(HttpServletRequest.class, req), null);
  }

  private static ScriptJob job(String name)
  {
    ScriptJob job = new ScriptJob();
    job.setJobName(name);
    job.setHostUserName("oracle");
    job.setHostPassword("oracle1");
    job.setTargetUserName("sys");
    job.setTargetPassword("change_on_install");
    // The role is given in lower case and is recorded as the db_role_suffix "as sysdba".
    job.setTargetRole("sysdba");
    job.m_sql.add("DROP INDEX hr.emp_ix");
    job.m_sql.add("BEGIN dbms_stats.gather_table_stats('HR', 'EMP'); END;");
    return job;
  }

  @Test
  public void submitRecordsScriptRoleAndOverriddenCredentials() throws Exception
  {
    ScriptJob job = job("DROP_IX");
    PageInfo page = page();
    // The host credentials match the seeded row, so verification passes before submitting.
    assertTrue(job.hostCredentialVerified(page, new Hashtable()));
    // An empty error table means the job was scheduled.
    assertTrue(job.submitJob(page, new ScheduleBean()).isEmpty());

    String id = job.getJobId();
    assertEquals("SQLScript", query("EMREP", "SELECT job_type FROM mgmt_job WHERE job_id = '" + id + "' AND target_name = 'job_db'"));
    // The statements are joined one per line, each ending with ';', with a leading newline, then a
    // line holding '.', then " run".
    assertEquals("\nDROP INDEX hr.emp_ix;\nBEGIN dbms_stats.gather_table_stats('HR', 'EMP'); END;\n.\n run",
                 query("EMREP", "SELECT CAST(parameter_value AS VARCHAR(4000)) FROM mgmt_job_parameter WHERE job_id = '" + id + "' AND parameter_name = 'sql_script'"));
    assertEquals("as sysdba", query("EMREP", "SELECT CAST(parameter_value AS VARCHAR(4000)) FROM mgmt_job_parameter WHERE job_id = '" + id + "' AND parameter_name = 'db_role_suffix'"));
    assertEquals(3L, query("EMREP", "SELECT COUNT(*) FROM mgmt_job_parameter WHERE job_id = '" + id + "' AND parameter_name = 'credential_columns'"));
    // the database credentials are the preferred ones; the host credentials are not
    assertEquals("oracle", query("EMREP", "SELECT value FROM mgmt_job_credentials WHERE job_id = '" + id + "' AND credential_set = 'DBHostCreds' AND column_name = 'HostUsername'"));
    // There are two credential rows in all, and only the host user name row is checked by value.
    assertEquals(2L, query("EMREP", "SELECT COUNT(*) FROM mgmt_job_credentials WHERE job_id = '" + id + "'"));
    // The execution is looked up by the id from getExecId and is recorded as SCHEDULED.
    assertEquals("SCHEDULED", query("EMREP", "SELECT status FROM mgmt_job_exec_summary WHERE execution_id = '" + job.getExecId() + "'"));
  }

  @Test
  public void wrongHostPasswordIsRefused() throws Exception
  {
    ScriptJob job = job("WRONG_HOST");
    // A wrong secret host password makes verification fail, with the message filed under "Host
    // Credentials".
    job.setSecretHostPassword("guess");
    Hashtable errors = new Hashtable();
    assertFalse(job.hostCredentialVerified(page(), errors));
    assertEquals("The host credentials could not be validated.", errors.get("Host Credentials"));
  }

  @Test
  public void scriptOverTheLimitIsNotScheduled() throws Exception
  {
    ScriptJob job = job("TOO_LONG");
    // A 4000-character statement plus the two others and their separators pushes the script past
    // the limit. The error goes under "mainText" and no mgmt_job row is written.
    job.m_sql.add(new String(new char[4000]).replace('\0', 'x'));
    Hashtable errors = job.submitJob(page(), new ScheduleBean());
    assertEquals("The SQL script is longer than 4000 characters.", errors.get("mainText"));
    assertEquals(0L, query("EMREP", "SELECT COUNT(*) FROM mgmt_job WHERE job_name = 'TOO_LONG'"));
  }
}
