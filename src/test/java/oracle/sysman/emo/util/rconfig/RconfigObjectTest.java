/*
 * Checks RconfigObject and RConfigUtil converting the single-instance database sidb to a cluster
 * database, against a seeded repository (EMREP) and database (SIDB). addRows places sidb on host
 * node1 with an Oracle home, a host login and database parameters, and points the remote file root
 * at a temp directory. conversion builds an initialized object. answer preloads what the rconfig
 * command returns on the host, so the pre-check reads canned output. The tests cover what
 * initialize derives, the synchronous pre-check, the submitted job rows and the credential check.
 */
package oracle.sysman.emo.util.rconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.JobObjectTest;
import oracle.sysman.util.jdbc.EMConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Converting a single-instance database to a cluster database: what the conversion reads from
 * the repository and the database, the credential check, the pre-check run through the agent on
 * the database's host and the conversion job.
 */
public class RconfigObjectTest extends ConsoleTestSupport
{
  /**
   * The Oracle home /u01/db seeded for sidb plus bin/rconfig, joined with the platform separator
   * so it can be compared with getRConfigCommand on any platform.
   */
  private static final String RCONFIG = "/u01/db" + File.separator + "bin" + File.separator + "rconfig";
  /**
   * Temp directory that receives the files the pre-check copies to the host.
   */
  private static File s_remoteRoot;

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("sidb", "oracle_database", "SIDB", "SYSTEM", "manager");
    // The same URL becomes the EMD_URL of both the database and node1, so remote calls go to SIDB;
    // that is why the remote command tables are seeded and read there.
    String url = "jdbc:oracle:thin:SYSTEM/manager@node1:1521:SIDB";
    // These rows give node1 a Linux OS, give sidb the Oracle home /u01/db, and give node1 the host
    // login oracle/oracle1 in group dba. The credential test expects oracle1 to pass and another
    // password to fail.
    sql("EMREP",
        "UPDATE MGMT_TARGETS SET HOST_NAME = 'node1', EMD_URL = '" + url + "' WHERE TARGET_NAME = 'sidb'",
        "INSERT INTO MGMT_TARGETS (TARGET_NAME, TARGET_TYPE, TARGET_GUID, HOST_NAME, EMD_URL) VALUES ('node1', 'host', 'G_node1', 'node1', '" + url + "')",
        "INSERT INTO MGMT_TARGET_PROPERTIES VALUES ('G_node1', 'OS', 'Linux')",
        "INSERT INTO MGMT_TARGET_PROPERTIES VALUES ('G_sidb', 'OracleHome', '/u01/db')",
        "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('node1', 'oracle', 'oracle1')",
        "INSERT INTO MGMT_HOST_USER_GROUPS VALUES ('node1', 'oracle', 'dba')");
    // db_name, the recovery destination and cluster_database FALSE are what initialize reports as
    // the DB name, the recovery area and a non-RAC database.
    sql("SIDB",
        "INSERT INTO V$PARAMETER (NAME, VALUE) VALUES ('db_name', 'SIDB')",
        "INSERT INTO V$PARAMETER (NAME, VALUE) VALUES ('db_recovery_file_dest', '/u02/fra')",
        "INSERT INTO V$PARAMETER (NAME, VALUE) VALUES ('cluster_database', 'FALSE')");
    s_remoteRoot = Files.createTempDirectory("remote-host").toFile();
    // Set before any test runs, since the copied key is read back from this root.
    System.setProperty("emd.remote.root", s_remoteRoot.getPath());
  }

  /**
   * A request from user SYSMAN with an empty session; a new set of proxies is built on every call.
   */
  private static PageInfo page()
  {
    Map req = new HashMap();
    req.put("getRemoteUser", "SYSMAN");
    req.put("getSession", JobObjectTest.proxy(HttpSession.class, new HashMap()));
    return new PageInfo("database/rconfig", new HashMap(), new HashMap(),
                        (ServletContext)JobObjectTest.proxy(ServletContext.class, new HashMap()),
                        (HttpServletRequest)JobObjectTest.proxy(HttpServletRequest.class, req), null);
  }

  private static EMConnection repConn() throws Exception
  {
    return new EMConnection("jdbc:oracle:thin:@localhost:1521:EMREP", "SYSMAN", "sysman", null);
  }

  /**
   * Connects to SIDB as the database and to EMREP as the repository for target sidb. The host
   * login set here matches MGMT_HOST_CREDENTIALS, yet the credential check below does not use it.
   */
  private static RconfigObject conversion() throws Exception
  {
    RconfigObject obj = new RconfigObject(page());
    obj.initialize(new EMConnection("jdbc:oracle:thin:@localhost:1521:SIDB", "SYSTEM", "manager", null),
                   repConn(), "sidb", "oracle_database");
    obj.setHostUserName("oracle");
    obj.setHostSecretPassword("oracle1");
    return obj;
  }

  private static Step step() throws Exception
  {
    // The content is compared again after the pre-check copies the key to the host side.
    File key = File.createTempFile("rconfig", ".key");
    Files.write(key.toPath(), "sys-key".getBytes());
    // The credentials pair the local key path with a path relative to the remote root.
    return new Step("ConvertToRAC", new Step.Credentials(key.getPath(), "keys/rconfig.key"), null);
  }

  private static void answer(String output, int exitValue) throws Exception
  {
    // Both tables are emptied first, so each test sees only its own canned answer and the
    // single-row queries on EMD_REMOTE_OPERATIONS find only the last run.
    sql("SIDB", "DELETE FROM EMD_REMOTE_COMMANDS", "DELETE FROM EMD_REMOTE_OPERATIONS",
        "INSERT INTO EMD_REMOTE_COMMANDS VALUES ('" + RCONFIG + "', '" + output + "', " + exitValue + ")");
  }

  @Test
  public void initializeReadsHostDatabaseAndCommand() throws Exception
  {
    RconfigObject obj = conversion();
    // node1 comes from the HOST_NAME set for sidb, the names and recovery area come from
    // V$PARAMETER, and the command comes from the Oracle home property.
    assertEquals("node1", obj.getLocalHost());
    assertNull(obj.getClusterName());
    assertEquals("SIDB", obj.getDBName());
    assertEquals("/u02/fra", obj.getRecoveryArea());
    assertFalse(obj.getIsRACDatabase());
    assertFalse(obj.getIsStandby());
    assertFalse(obj.getIsASMDatabase());
    assertTrue(obj.isDB10gR2orHigher());
    assertEquals("SIDB", obj.getSID());
    assertEquals(RCONFIG, obj.getRConfigCommand());
  }

  @Test
  public void preCheckRunsTheToolOnTheHostAndKeepsItsWarning() throws Exception
  {
    answer("<RConfig><Warning>Listener port in use</Warning></RConfig>", 0);
    RconfigObject obj = conversion();
    Step step = step();
    Hashtable errors = new Hashtable();
    Hashtable warnings = new Hashtable();
    // Exit value 0 with a Warning element gives no error, and the warning text is stored under the
    // key Validation warning.
    RConfigUtil.performSynchronousOp(repConn(), step, obj, errors, warnings);
    assertTrue(errors.isEmpty());
    assertEquals("Listener port in use", warnings.get("Validation warning"));
    // The remote call passes the Oracle home, SYNCJOB and GRIDCONTROL as arguments, and the step
    // XML as input.
    assertEquals("EMRCONFIG /u01/db SYNCJOB GRIDCONTROL",
                 query("SIDB", "SELECT args FROM EMD_REMOTE_OPERATIONS"));
    assertEquals(step.toXML(), query("SIDB", "SELECT CAST(input AS VARCHAR(4000)) FROM EMD_REMOTE_OPERATIONS"));
    // The key was copied to its relative path under the remote root.
    assertEquals("sys-key", new String(Files.readAllBytes(new File(s_remoteRoot, "keys/rconfig.key").toPath())));
  }

  @Test
  public void preCheckReportsStepErrorAndMissingTool() throws Exception
  {
    answer("<RConfig><Error>Database is not in archive log mode</Error><Warning>w</Warning></RConfig>", 1);
    Hashtable errors = new Hashtable();
    Hashtable warnings = new Hashtable();
    // Exit value 1 with an Error element keeps the error under Validation error and drops the
    // warning from the same output, leaving warnings empty.
    RConfigUtil.performSynchronousOp(repConn(), step(), conversion(), errors, warnings);
    assertEquals("Database is not in archive log mode", errors.get("Validation error"));
    assertTrue(warnings.isEmpty());

    // With no command registered for the rconfig path, the pre-check reports command not found and
    // names the path. warnings is not cleared here and stays empty.
    sql("SIDB", "DELETE FROM EMD_REMOTE_COMMANDS");
    errors.clear();
    RConfigUtil.performSynchronousOp(repConn(), step(), conversion(), errors, warnings);
    assertEquals(RCONFIG + ": command not found. Check that the Oracle home holds the conversion tool bin/rconfig.",
                 errors.get("Validation error"));
  }

  @Test
  public void submitJobPutsKeyAndRecordsCommandAndStep() throws Exception
  {
    RconfigObject obj = conversion();
    obj.setDBJobName("RCONFIG_SIDB");
    Step step = step();
    // submitJob returns the execution id. The job is found by name and target, and its parameters
    // hold the command (rcmd), the step XML (xmlInput) and the GRIDCONTROL flag (emflag).
    String execId = obj.submitJob(step, true);
    String id = (String)query("EMREP", "SELECT job_id FROM mgmt_job WHERE job_name = 'RCONFIG_SIDB' AND target_name = 'sidb'");
    assertEquals("SCHEDULED", query("EMREP", "SELECT status FROM mgmt_job_exec_summary WHERE execution_id = '" + execId + "'"));
    assertEquals(RCONFIG, query("EMREP", "SELECT CAST(parameter_value AS VARCHAR(4000)) FROM mgmt_job_parameter WHERE job_id = '" + id + "' AND parameter_name = 'rcmd'"));
    assertEquals(step.toXML(), query("EMREP", "SELECT CAST(parameter_value AS VARCHAR(4000)) FROM mgmt_job_parameter WHERE job_id = '" + id + "' AND parameter_name = 'xmlInput'"));
    assertEquals("GRIDCONTROL", query("EMREP", "SELECT CAST(parameter_value AS VARCHAR(4000)) FROM mgmt_job_parameter WHERE job_id = '" + id + "' AND parameter_name = 'emflag'"));
  }

  @Test
  public void credentialsAreCheckedOnTheDatabaseHost() throws Exception
  {
    RconfigObject obj = conversion();
    Hashtable errors = new Hashtable();
    // The host login set by conversion is not used here: with no credentials on the bean, the
    // check fails with Credentials not specified.
    assertFalse(obj.validateASMComboCreds(page(), errors));
    assertEquals("Credentials not specified", errors.get("Error"));

    // The bean stays with obj, since validation with a different page() still sees the values set
    // on it.
    ASMComboCredsBean creds = obj.getASMComboCredsBean(page());
    creds.setHostUserName("oracle");
    creds.setHostSecretPassword("guess");
    errors.clear();
    // guess does not match the seeded oracle1, so the host login fails.
    assertFalse(obj.validateASMComboCreds(page(), errors));
    assertEquals("Invalid host user name or password", errors.get("Error"));

    creds.setHostSecretPassword("oracle1");
    errors.clear();
    // Success also saves oracle as the preferred HostCreds for sidb in the repository.
    assertTrue(obj.validateASMComboCreds(page(), errors));
    assertEquals("oracle", query("EMREP", "SELECT host_user_name FROM mgmt_preferred_credentials WHERE target_name = 'sidb' AND credential_set = 'HostCreds'"));
  }
}
