/*
 * Exercises the Data Pump job monitor from entry to exit: viewing, changing parallelism, adding
 * dump files, stopping, leaving, and viewing the log after a host-credential check. Class setup
 * points the remote host root at a temp directory and seeds the monitored database and the
 * repository. The repository links job run E7 to job 7, whose db_username is SCOTT, and stores the
 * host credentials. monitor adds a fresh executing export job, starts a new session as SCOTT,
 * enters through monitorDatapumpJob and follows the redirect to viewDatapumpJob. submit then sends
 * a sub-page's event along with pageName, and job reads DBA_DATAPUMP_JOBS directly so the tests
 * can check the effect on the database side. Each test uses its own job name, so the rows never
 * collide.
 */
package oracle.sysman.db.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Data Pump job monitor, reached through the handler registry at database/data/monitor.
 */
public class MonitorControllerTest extends ConsoleTestSupport
{
  private static final String MONITOR =
    "/console/database/data/monitor?target=dp_db&type=oracle_database";

  private static Path s_remoteRoot;

  @BeforeClass
  public static void addRows() throws Exception
  {
    // The system property must be set before any request reads it. The log-file test later writes
    // under this root, at the path that the LOGDIR directory object names.
    s_remoteRoot = Files.createTempDirectory("remote-host");
    System.setProperty("emd.remote.root", s_remoteRoot.toString());
    addTarget("dp_db", "oracle_database", "DPDB", "SCOTT", "tiger");
    sql("DPDB", "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('ADAMS', 'wood', 'N')",
        "INSERT INTO DBA_DATAPUMP_JOBS VALUES ('ADAMS', 'IMP_A', 'IMPORT', 'FULL', 'EXECUTING', 2, 0)");
    // The chain E7 → job 7 → db_username SCOTT is what lets an entry by execId resolve the owner.
    // The host name and the credential row are what the host-credential check compares against.
    sql("EMREP", "INSERT INTO MGMT_JOB_EXEC_SUMMARY (EXECUTION_ID, JOB_ID) VALUES ('E7', '7')",
        "INSERT INTO MGMT_JOB_PARAMETER VALUES ('7', 'db_username', 'SCOTT')",
        "UPDATE MGMT_TARGETS SET HOST_NAME = 'dphost', " +
        "EMD_URL = 'jdbc:oracle:thin:SYSMAN/sysman@localhost:1521:EMREP' WHERE TARGET_NAME = 'dp_db'",
        "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('dphost', 'oracle', 'secret')");
  }

  /** Adds an executing export job of SCOTT, then monitors it as SCOTT from job run E7. */
  private static String monitor(String job) throws Exception
  {
    // Every job monitored here starts at degree 1, which the parallelism tests compare against
    // after a refused change.
    sql("DPDB", "INSERT INTO DBA_DATAPUMP_JOBS VALUES ('SCOTT', '" + job + "', 'EXPORT', " +
                "'SCHEMA', 'EXECUTING', 1, 0)");
    // A new session keeps a job handle or refresh state from an earlier test from leaking into
    // this one.
    newSession();
    login("dp_db", "oracle_database", "SCOTT", "tiger");
    return follow(get(MONITOR + "&event=monitorDatapumpJob&execId=E7&oname=" + job));
  }

  /** @return the page the redirect leads to */
  private static String follow(HttpResponse<String> r) throws Exception
  {
    // The body is passed as the assertion message, so an unexpected page shows its content instead
    // of just a status code.
    assertEquals(r.body(), 302, r.statusCode());
    String location = r.headers().firstValue("Location").get();
    assertTrue(location, location.contains("event=viewDatapumpJob"));
    return get(location).body();
  }

  private static HttpResponse<String> submit(String job, String page, String params)
    throws Exception
  {
    // pageName tells the controller which sub-page submitted the form. When a submission fails,
    // that same page is rendered again, which is what the title assertions check.
    return get(MONITOR + "&oname=" + job + "&pageName=" + enc("/database/data/" + page) +
               "&" + params);
  }

  private static Object job(String column, String job) throws Exception
  {
    return query("DPDB", "SELECT " + column + " FROM DBA_DATAPUMP_JOBS WHERE JOB_NAME = '" +
                         job + "'");
  }

  @Test
  public void ownerSeesTheJobAndChangesItsParallelism() throws Exception
  {
    String body = monitor("EXP_PAR");
    assertTrue(body.contains("<dt>state</dt><dd>EXECUTING</dd>"));
    assertTrue(body.contains("<dt>operation</dt><dd>EXPORT</dd>"));
    assertTrue(body.contains("<dt>handleValid</dt><dd>true</dd>"));
    // Entering the monitor attaches exactly one session to the job.
    assertEquals(1, ((Number) job("ATTACHED_SESSIONS", "EXP_PAR")).intValue());

    // A successful change redirects back to the view. The degree is checked both in the job row
    // and in the rendered view.
    body = follow(submit("EXP_PAR", "monitorChangeParallelism", "event=changeParallelismOK&parallelism=4"));
    assertEquals(4, ((Number) job("DEGREE", "EXP_PAR")).intValue());
    assertTrue(body.contains("Parallelism Changed"));
    assertTrue(body.contains("<dt>degree</dt><dd>4</dd>"));
  }

  @Test
  public void addedDumpFileIsListedAndASecondOfTheSameNameIsRefused() throws Exception
  {
    monitor("EXP_ADD");
    String add = "event=addFileOK&fileDirectoryObject=DPDIR&dumpFileName=exp2.dmp" +
                 "&fileSize=10M&autoExtendible=false";
    String body = follow(submit("EXP_ADD", "monitorAddFile", add));
    assertTrue(body.contains("Dump File Added"));
    assertTrue(body.contains("<td>DPDIR</td><td>exp2.dmp</td><td>10M</td>"));

    // Adding the same file name a second time is refused without a redirect: the add page is shown
    // again with the database error code.
    body = submit("EXP_ADD", "monitorAddFile", add).body();
    assertTrue(body.contains("<title>/database/data/monitorAddFile</title>"));
    assertTrue(body.contains("The dump file could not be added"));
    assertTrue(body.contains("ORA-39001"));
    // a later failure shows its own error, not the one before
    body = submit("EXP_ADD", "monitorAddFile", add.replace("exp2", "exp3").replace("10M",
                  "1234567890123456789012345678901234567890M")).body();
    assertTrue(body.contains("The dump file could not be added"));
    assertFalse(body.contains("ORA-39001"));
  }

  @Test
  public void stopIsConfirmedBeforeTheJobStops() throws Exception
  {
    monitor("EXP_STOP");
    // The first stop request only leads to a confirmation page, and the job must still be
    // executing afterwards.
    String body = submit("EXP_STOP", "monitorChangeJobState", "event=changeJobStateOK&jobAction=STOP").body();
    assertTrue(body.contains("<title>/database/data/monitorConfirmStop</title>"));
    assertEquals("EXECUTING", job("STATE", "EXP_STOP"));

    // After confirming, the redirect asks the view not to attach to the job (ATTACH_TO_JOB=false),
    // and the view reports delayedAttach as true.
    HttpResponse<String> r = submit("EXP_STOP", "monitorConfirmStop", "event=confirmStopOK");
    assertTrue(r.headers().firstValue("Location").get().contains("ATTACH_TO_JOB=false"));
    body = follow(r);
    assertEquals("STOPPED", job("STATE", "EXP_STOP"));
    assertTrue(body.contains("Job State Changed"));
    assertTrue(body.contains("<dt>state</dt><dd>STOPPED</dd>"));
    assertTrue(body.contains("<dt>delayedAttach</dt><dd>true</dd>"));
  }

  @Test
  public void parallelismOfAStoppedJobIsNotChangedAndTheFailureIsShown() throws Exception
  {
    monitor("EXP_GONE");
    submit("EXP_GONE", "monitorChangeJobState", "event=changeJobStateOK&jobAction=STOP");
    follow(submit("EXP_GONE", "monitorConfirmStop", "event=confirmStopOK"));
    // Once the job is stopped, changing parallelism fails: the form page stays with its message
    // and the degree remains 1.
    String body = submit("EXP_GONE", "monitorChangeParallelism", "event=changeParallelismOK&parallelism=3").body();
    assertTrue(body.contains("<title>/database/data/monitorChangeParallelism</title>"));
    assertTrue(body, body.contains("The parallelism could not be changed"));
    assertEquals(1, ((Number) job("DEGREE", "EXP_GONE")).intValue());
  }

  @Test
  public void enteringTheMonitorAgainShowsTheNewJob() throws Exception
  {
    monitor("EXP_FIRST");
    // Entering again while EXP_FIRST is still monitored must switch the view to EXP_NEXT rather
    // than keep the earlier job.
    sql("DPDB", "INSERT INTO DBA_DATAPUMP_JOBS VALUES ('SCOTT', 'EXP_NEXT', 'EXPORT', 'TABLE', 'EXECUTING', 1, 0)");
    String body = follow(get(MONITOR + "&event=monitorDatapumpJob&execId=E7&oname=EXP_NEXT"));
    assertTrue(body.contains("<dt>jobName</dt><dd>EXP_NEXT</dd>"));
    assertTrue(body.contains("<dt>jobMode</dt><dd>TABLE</dd>"));
  }

  @Test
  public void leavingTheMonitorDetachesAndReturnsToTheJobRun() throws Exception
  {
    monitor("EXP_LEAVE");
    // Leaving with viewDatapumpJobOK redirects to the results of job run E7 and detaches, so the
    // attached-session count drops back to 0.
    HttpResponse<String> r = get(MONITOR + "&oname=EXP_LEAVE&event=viewDatapumpJobOK");
    String location = r.headers().firstValue("Location").get();
    assertTrue(location, location.contains("/console/jobs/results?ctxType=ctxSummary&execId=E7"));
    assertEquals(0, ((Number) job("ATTACHED_SESSIONS", "EXP_LEAVE")).intValue());
  }

  @Test
  public void aJobPickedFromTheJobsListIsMonitoredByItsOwner() throws Exception
  {
    newSession();
    login("dp_db", "oracle_database", "ADAMS", "wood");
    String list = get("/console/database/data/monitorJobs?target=dp_db&type=oracle_database").body();
    assertTrue(list.contains("<td>IMP_A</td><td>ADAMS</td>"));
    // This entry uses rowId from the jobs list instead of execId. ADAMS owns IMP_A, so the monitor
    // opens it.
    String body = follow(get(MONITOR + "&event=monitorDatapumpJob&rowId=0&oname=IMP_A"));
    assertTrue(body.contains("<dt>jobMode</dt><dd>FULL</dd>"));
  }

  @Test
  public void onlyTheOwnerMayMonitorAJob() throws Exception
  {
    newSession();
    login("dp_db", "oracle_database", "ADAMS", "wood");
    // Execution E7 belongs to SCOTT, so ADAMS is refused, and the view reports that it holds no
    // valid handle.
    String body = get(MONITOR + "&event=monitorDatapumpJob&execId=E7&oname=EXP_PAR").body();
    assertTrue(body.contains("Only the owner of the job can monitor it."));
    assertTrue(body.contains("<dt>handleValid</dt><dd>false</dd>"));
  }

  @Test
  public void hostCredentialsAreCheckedAndSavedBeforeTheLogFileIsShown() throws Exception
  {
    // The log text is placed under the remote root at the directory path that LOGDIR names, and
    // the file row points at that log.
    Path log = s_remoteRoot.resolve("u01/dp/exp_log.log");
    Files.createDirectories(log.getParent());
    Files.writeString(log, "Job SCOTT.EXP_LOG successfully completed");
    sql("DPDB", "INSERT INTO DBA_DIRECTORIES VALUES ('SYS', 'LOGDIR', '/u01/dp')",
        "INSERT INTO STUB_DATAPUMP_FILES VALUES ('SCOTT', 'EXP_LOG', 'LOGDIR', 'exp_log.log', NULL, 'LOG')");
    monitor("EXP_LOG");
    // An empty user name is caught before any login attempt, and the credentials page stays up.
    String body = submit("EXP_LOG", "monitorHostCredentials", "event=hostCredentialsOK&userName=").body();
    assertTrue(body.contains("<title>/database/data/monitorHostCredentials</title>"));
    assertTrue(body.contains("Enter the host user name."));
    body = submit("EXP_LOG", "monitorHostCredentials",
                  "event=hostCredentialsOK&userName=oracle&secretPassword=wrong").body();
    assertTrue(body.contains("The host user name or password is not valid."));
    // A rejected user name and password pair must not be saved as the preferred credentials.
    assertEquals(null, query("EMREP", "SELECT HOST_USER_NAME FROM MGMT_PREFERRED_CREDENTIALS " +
                                      "WHERE TARGET_NAME = 'dp_db'"));

    // The pair that matches the stored host credentials moves the flow on to the log page, shows
    // the file's text and saves the user name as preferred.
    body = submit("EXP_LOG", "monitorHostCredentials",
                  "event=hostCredentialsOK&userName=oracle&secretPassword=secret").body();
    assertTrue(body.contains("<title>/database/data/monitorViewLog</title>"));
    assertTrue(body.contains("<dt>logFileText</dt><dd>Job SCOTT.EXP_LOG successfully completed</dd>"));
    assertEquals("oracle", query("EMREP", "SELECT HOST_USER_NAME FROM MGMT_PREFERRED_CREDENTIALS " +
                                          "WHERE TARGET_NAME = 'dp_db'"));
  }

  @Test
  public void parallelismBelowOneStaysOnThePageUnchanged() throws Exception
  {
    monitor("EXP_BAD");
    // A parallelism of 0 fails validation, so the form stays with its message, no success text
    // appears and the degree remains 1.
    String body = submit("EXP_BAD", "monitorChangeParallelism", "event=changeParallelismOK&parallelism=0").body();
    assertTrue(body.contains("<title>/database/data/monitorChangeParallelism</title>"));
    assertTrue(body.contains("The number of threads must be a whole number of at least 1."));
    assertFalse(body.contains("Parallelism Changed"));
    assertEquals(1, ((Number) job("DEGREE", "EXP_BAD")).intValue());
  }
}
