/*
 * Checks the backup report pages for three kinds of target: one read from its own RMAN views, one
 * whose recovery catalog is reachable, and one whose catalog connection fails. Class setup seeds
 * the job and backup set rows and the repository properties that select a catalog and the database
 * name. start opens a new session as SYSTEM and begins a job search. page then sends further
 * events, such as job summary, report by job and report by time, for the chosen target.
 */
package oracle.sysman.db.util.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The backup report pages, reached through the handler registry at database/rec/mnt.
 */
public class BkpMgmtControllerTest extends ConsoleTestSupport
{
  /**
   * These prefixes take full value lists, so the value order must match the columns of each view.
   */
  private static final String JOB = "INSERT INTO V$RMAN_BACKUP_JOB_DETAILS VALUES ";
  private static final String SET = "INSERT INTO V$BACKUP_SET_DETAILS VALUES ";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("bk_db", "oracle_database", "BKDB", "SYSTEM", "manager");
    addTarget("rc_db", "oracle_database", "RCDB", "SYSTEM", "manager");
    addTarget("rcdown_db", "oracle_database", "RCDOWN", "SYSTEM", "manager");
    // Job 1 (completed full backup) owns sets 11 and 12, and job 2 (a failed archivelog backup
    // that started two days later) owns set 21. That gives ordering and filtering something to
    // tell apart.
    sql("BKDB",
        JOB + "(1, 'BACKUP_BK_1', 'COMPLETED', 'DB FULL', 'DISK', TIMESTAMP '2026-12-01 01:00:00', " +
        "TIMESTAMP '2026-12-01 01:30:00', 1000, 400, 1800)",
        JOB + "(2, 'BACKUP_BK_2', 'FAILED', 'ARCHIVELOG', 'DISK', TIMESTAMP '2026-12-03 01:00:00', " +
        "TIMESTAMP '2026-12-03 01:05:00', 50, 0, 300)",
        SET + "(1, 11, 'D', 0, 2, TIMESTAMP '2026-12-01 01:00:00', TIMESTAMP '2026-12-01 01:20:00', 300, 'DISK')",
        SET + "(1, 12, 'L', NULL, 1, TIMESTAMP '2026-12-01 01:20:00', TIMESTAMP '2026-12-01 01:30:00', 100, 'DISK')",
        SET + "(2, 21, 'L', NULL, 1, TIMESTAMP '2026-12-03 01:00:00', TIMESTAMP '2026-12-03 01:05:00', 0, 'DISK')");
    // BACKUP_OWN sits in RCDB's own view and must not show up once the catalog is used.
    sql("RCDB", JOB + "(5, 'BACKUP_OWN', 'COMPLETED', 'DB FULL', 'DISK', TIMESTAMP '2026-12-01 01:00:00', " +
                "TIMESTAMP '2026-12-01 01:30:00', 1000, 400, 1800)");
    // The catalog holds rows for RCDB and for OTHER, so the page has to filter by database name.
    sql("RCAT", "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('RMAN', 'cat', 'N')",
        "INSERT INTO RC_RMAN_BACKUP_JOB_DETAILS (DB_NAME, SESSION_KEY, COMMAND_ID, STATUS) VALUES " +
        "('RCDB', 7, 'BACKUP_CAT', 'COMPLETED'), ('OTHER', 8, 'BACKUP_OTHER', 'COMPLETED')");
    // rc_db gets a catalog connection and a DBName of RCDB. rcdown_db gets a connection whose
    // password does not match the RMAN user row, so its catalog login fails.
    sql("EMREP",
        "INSERT INTO MGMT_TARGET_PROPERTIES VALUES ('G_rc_db', 'RecoveryCatalog', 'RMAN/cat@localhost:1521:RCAT')",
        "INSERT INTO MGMT_TARGET_PROPERTIES VALUES ('G_rc_db', 'DBName', 'RCDB')",
        "INSERT INTO MGMT_TARGET_PROPERTIES VALUES ('G_rcdown_db', 'RecoveryCatalog', 'RMAN/wrong@localhost:1521:RCAT')");
  }

  private static String page(String target, String query) throws Exception
  {
    return get("/console/database/rec/mnt?target=" + target + "&type=oracle_database&" + query).body();
  }

  private static String start(String target) throws Exception
  {
    // A new session per search keeps one target's report state from carrying into another test.
    newSession();
    login(target, "oracle_database", "SYSTEM", "manager");
    return page(target, "event=startSearchJob&objType=jobs");
  }

  @Test
  public void backupJobsAreListedLatestFirst() throws Exception
  {
    String body = start("bk_db");
    assertTrue(body.contains("<div id=\"page\">/database/rec/bkpmgt/backupJobs.jsp</div>"));
    assertTrue(body.contains("<h1>View Backup Report</h1>"));
    // Job 2 started later than job 1, so "latest first" puts its row before job 1's row.
    int second = body.indexOf("<td>2</td><td>BACKUP_BK_2</td><td>ARCHIVELOG</td><td>FAILED</td>");
    assertTrue(second > 0);
    assertTrue(body.indexOf("<td>1</td><td>BACKUP_BK_1</td>") > second);
  }

  @Test
  public void startLinkOpensTheBackupJobsList() throws Exception
  {
    start("bk_db");
    // The start event answers with a redirect, and the Location is followed to reach the jobs
    // list.
    String location = get("/console/database/rec/mnt?target=bk_db&type=oracle_database&event=start")
                        .headers().firstValue("Location").get();
    String body = get(location).body();
    assertTrue(body.contains("<div id=\"page\">/database/rec/bkpmgt/backupJobs.jsp</div>"));
    assertTrue(body.contains("<td>1</td><td>BACKUP_BK_1</td>"));
  }

  @Test
  public void jobSummaryShowsTheChosenJob() throws Exception
  {
    start("bk_db");
    // sessionKey picks which job the summary shows.
    String body = page("bk_db", "event=showJobDet&objType=jobDtl&sessionKey=1");
    assertTrue(body.contains("<h1>Summary of Backup Job BACKUP_BK_1</h1>"));
    assertTrue(body.contains("<dt>status</dt><dd>COMPLETED</dd>"));
    assertTrue(body.contains("<dt>elapsedSeconds</dt><dd>1800</dd>"));
  }

  @Test
  public void reportByJobListsTheBackupSetsOfThatJob() throws Exception
  {
    start("bk_db");
    // Only the sets of session key 1 are listed; set 21 belongs to job 2.
    String body = page("bk_db", "event=reportByJob&objType=jobRpt&sessionKey=1");
    assertTrue(body.contains("<h1>Backup Report: BACKUP_BK_1</h1>"));
    assertTrue(body.contains("<td>11</td><td>D</td>"));
    assertTrue(body.contains("<td>12</td><td>L</td>"));
    assertFalse(body.contains("<td>21</td>"));
  }

  @Test
  public void reportByTimeListsTheBackupSetsStartedOnThoseDays() throws Exception
  {
    start("bk_db");
    // Set 21 starts on the last day of the range and set 11 a day before the range begins, so only
    // set 21 qualifies.
    String body = page("bk_db", "event=reportByTime&objType=jobRpt&filterStartDate=2026-12-02" +
                                "&filterEndDate=2026-12-03");
    assertTrue(body.contains("<h1>Backup Report: 2026-12-02 to 2026-12-03</h1>"));
    assertTrue(body.contains("<td>21</td><td>L</td>"));
    assertFalse(body.contains("<td>11</td>"));
  }

  @Test
  public void reportByJobWithoutAJobAsksForOne() throws Exception
  {
    start("bk_db");
    // Without a sessionKey the report asks for a job and shows the heading with no job name.
    String body = page("bk_db", "event=reportByJob&objType=jobRpt");
    assertTrue(body.contains("Select a backup job."));
    assertTrue(body.contains("<h1>Backup Report</h1>"));
  }

  @Test
  public void recoveryCatalogGivesTheJobsOfItsDatabase() throws Exception
  {
    // Only the catalog row whose database name is RCDB appears, and the target's local view is not
    // read at all.
    String body = start("rc_db");
    assertTrue(body.contains("<td>BACKUP_CAT</td>"));
    assertFalse(body.contains("BACKUP_OTHER"));
    assertFalse(body.contains("BACKUP_OWN"));
  }

  @Test
  public void unreachableCatalogWarnsAndReadsTheDatabase() throws Exception
  {
    // A local job is seeded so that the fallback has something to show when the catalog login
    // fails.
    sql("RCDOWN", JOB + "(9, 'BACKUP_LOCAL', 'COMPLETED', 'DB FULL', 'DISK', TIMESTAMP '2026-12-01 01:00:00', " +
                  "TIMESTAMP '2026-12-01 01:30:00', 1000, 400, 1800)");
    String body = start("rcdown_db");
    assertTrue(body.contains("The recovery catalog is not available"));
    assertTrue(body.contains("<td>BACKUP_LOCAL</td>"));
  }
}
