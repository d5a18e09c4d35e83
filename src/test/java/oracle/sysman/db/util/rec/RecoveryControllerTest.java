/*
 * Drives the recovery wizard end to end over HTTP. addRows seeds the stub databases (one per SID)
 * and the EMREP repository once for the whole class. Each scenario then sends a series of event
 * requests and checks which wizard step the response names through the PAGE marker. Every scenario
 * begins with start, which opens a new session and logs in, because the wizard keeps its current
 * step and earlier choices between requests; each later call in a test relies on the ones before
 * it. Results are checked in the rendered HTML, where apostrophes appear as &#39;, and in the
 * repository tables MGMT_JOB and EMD_REMOTE_OPERATIONS. Rows that one test inserts stay visible to
 * the tests that run after it.
 */
package oracle.sysman.db.util.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The recovery wizard, reached through the handler registry at database/rec/recovery.
 */
public class RecoveryControllerTest extends ConsoleTestSupport
{
  /**
   * Callers append a step name and "</div>", so the check matches the whole marker. For example
   * "rename</div>" cannot match a longer step name that only begins with rename.
   */
  private static final String PAGE = "<div id=\"page\">/database/rec/recovery/";

  /**
   * Temporary directory that acts as the remote host's file system for the whole class. The rename
   * test creates u02/new under it, then expects /u02/new to be accepted and /u02/missing to be
   * refused.
   */
  private static Path s_remoteRoot;

  @BeforeClass
  public static void addRows() throws Exception
  {
    s_remoteRoot = Files.createTempDirectory("remote-host");
    // Set before any request is sent, so host path checks in every test look under the temporary
    // root.
    System.setProperty("emd.remote.root", s_remoteRoot.toString());
    // Each short name gives a target and a SID. For example "blk" becomes target blk_db with SID
    // BLKDB, logged in as SYSTEM.
    for (String name : new String[] { "blk", "ts", "sp", "cat", "bounce", "mount" })
      addTarget(name + "_db", "oracle_database", name.toUpperCase() + "DB", "SYSTEM", "manager");
    // These three databases must be open and in ARCHIVELOG mode, because that is the state in
    // which their scenarios reach the recovery choices directly.
    for (String sid : new String[] { "BLKDB", "TSDB", "MOUNTDB" })
      sql(sid, "UPDATE V$INSTANCE SET STATUS = 'OPEN'", "UPDATE V$DATABASE SET LOG_MODE = 'ARCHIVELOG'");
    // Seeds one datafile (id 5) with two corrupted blocks, 12 and 13, plus a running backup job.
    // The start page therefore counts one datafile with corrupted blocks and lists ongoing
    // backups.
    sql("BLKDB", "INSERT INTO DBA_DATA_FILES (FILE_NAME, FILE_ID, TABLESPACE_NAME) VALUES ('/u01/users01.dbf', 5, 'USERS')",
        "INSERT INTO V$DATABASE_BLOCK_CORRUPTION (FILE#, BLOCK#) VALUES (5, 12), (5, 13)",
        "INSERT INTO V$RMAN_BACKUP_JOB_DETAILS (SESSION_KEY, STATUS) VALUES (1, 'RUNNING')");
    // The TS_PITR_CHECK row makes HR.EMP_IDX span USERS and TOOLS. Recovering USERS alone
    // therefore fails the self-contained check until TOOLS is added.
    sql("TSDB", "INSERT INTO DBA_TABLESPACES (TABLESPACE_NAME) VALUES ('USERS'), ('TOOLS'), ('EXAMPLE')",
        "INSERT INTO TS_PITR_CHECK VALUES ('HR', 'EMP_IDX', 'USERS', 'TOOLS', 'Tables and their indexes are apart')");
    // An instance that is only STARTED sends the wizard to the host credentials step first.
    sql("CATDB", "UPDATE V$INSTANCE SET STATUS = 'STARTED'");
    // Only the log mode and a backup control file are set here. The instance status is left alone,
    // and the test expects the database to be reported as closed.
    sql("SPDB", "UPDATE V$DATABASE SET LOG_MODE = 'ARCHIVELOG', CONTROLFILE_TYPE = 'BACKUP'");
    // RCAT2 serves as the recovery catalog. It has the catalog user, CATDB registered under DBID
    // 1234, and one backup piece tagged TAG_WEEKLY, which the catalog test looks for among the
    // restore options.
    sql("RCAT2", "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('RMAN', 'cat', 'N')",
        "INSERT INTO RC_DATABASE VALUES (1, 1234, 'CATDB')", "INSERT INTO RC_BACKUP_PIECE VALUES (1, 'TAG_WEEKLY')");
    // An open NOARCHIVELOG database with a SYSDBA user and two control files. Whole-database
    // recovery here first has to bounce the instance.
    sql("BOUNCEDB", "UPDATE V$INSTANCE SET STATUS = 'OPEN'",
        "UPDATE V$DATABASE SET LOG_MODE = 'NOARCHIVELOG', DBID = 4321",
        "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('SYS', 'syspw', 'Y')",
        "INSERT INTO V$PARAMETER (NAME, VALUE) VALUES ('control_files', '/u01/control01.ctl, /u01/control02.ctl')");
    // These five targets get their states below, each chosen to trigger one branch of the wizard.
    addTarget("rec_db", "oracle_database", "RECDB", "SYSTEM", "manager");
    addTarget("same_db", "oracle_database", "SAMEDB", "SYSTEM", "manager");
    addTarget("noarch_db", "oracle_database", "NOARCHDB", "SYSTEM", "manager");
    addTarget("down_db", "oracle_database", "DOWNDB", "SYSTEM", "manager");
    addTarget("mnt_db", "oracle_database", "MNTDB", "SYSTEM", "manager");
    for (String sid : new String[] { "RECDB", "SAMEDB" })
      sql(sid, "UPDATE V$INSTANCE SET STATUS = 'OPEN'", "UPDATE V$DATABASE SET LOG_MODE = 'ARCHIVELOG'");
    // RECDB gets DBID 5678, which differs from the 1234 that EMREP gets below. SAMEDB is given no
    // DBID here, and its whole-database recovery is refused in a test. The single datafile
    // /u01/system01.dbf is what the rename test relocates.
    sql("RECDB", "UPDATE V$DATABASE SET DBID = 5678",
        "INSERT INTO DBA_DATA_FILES (FILE_NAME, FILE_ID, TABLESPACE_NAME) VALUES ('/u01/system01.dbf', 1, 'SYSTEM')");
    // Open in NOARCHIVELOG mode. Because tests log in as SYSTEM and not SYSDBA, whole-database
    // recovery is refused.
    sql("NOARCHDB", "UPDATE V$INSTANCE SET STATUS = 'OPEN'", "UPDATE V$DATABASE SET LOG_MODE = 'NOARCHIVELOG'");
    sql("DOWNDB", "UPDATE V$INSTANCE SET STATUS = 'STARTED'");
    // Mounted with a backup control file, so a plain open fails and only an open with RESETLOGS
    // succeeds.
    sql("MNTDB", "UPDATE V$INSTANCE SET STATUS = 'MOUNTED'",
        "UPDATE V$DATABASE SET LOG_MODE = 'ARCHIVELOG', CONTROLFILE_TYPE = 'BACKUP'");
    // The MGMT_TARGETS update has no WHERE clause, so every target gets host rechost. The rows
    // also give the host user oracle a password and membership in the dba group, and store a
    // canned completed result for rman commands.
    sql("EMREP", "INSERT INTO V$DATABASE (DBID, DATABASE_ROLE) VALUES (1234, 'PRIMARY')",
        "UPDATE MGMT_TARGETS SET HOST_NAME = 'rechost', " +
        "EMD_URL = 'jdbc:oracle:thin:SYSMAN/sysman@localhost:1521:EMREP'",
        "INSERT INTO EMD_REMOTE_COMMANDS VALUES ('rman', 'Recovery Manager complete.', 0)",
        "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('rechost', 'oracle', 'pw')",
        "INSERT INTO MGMT_HOST_USER_GROUPS VALUES ('rechost', 'oracle', 'dba')");
  }

  private static String page(String target, String query) throws Exception
  {
    // Returns the body whatever the status code is. Callers that expect a redirect use follow
    // instead.
    return get("/console/database/rec/recovery?target=" + target + "&type=oracle_database&" + query).body();
  }

  /** @return the page the redirect of an event leads to */
  private static String follow(String target, String query) throws Exception
  {
    HttpResponse<String> r = get("/console/database/rec/recovery?target=" + target +
                                 "&type=oracle_database&" + query);
    // The body is the assertion message, so a failed redirect shows the page that was rendered
    // instead.
    assertEquals(r.body(), 302, r.statusCode());
    return get(r.headers().firstValue("Location").get()).body();
  }

  private static Object ranOnHost(String input) throws Exception
  {
    // Counts the rman operations whose input text equals the whole script, newlines included. The
    // result is an Object, so callers convert it through Number before comparing it with 1.
    return query("EMREP", "SELECT COUNT(*) FROM EMD_REMOTE_OPERATIONS WHERE COMMAND = 'rman' " +
                          "AND CAST(INPUT AS VARCHAR) = '" + input + "'");
  }

  private static String start(String target) throws Exception
  {
    // A fresh session keeps the previous test's wizard step and choices from leaking into this
    // one.
    newSession();
    login(target, "oracle_database", "SYSTEM", "manager");
    return page(target, "event=start");
  }

  @Test
  public void wholeDatabaseRecoveryIsSubmittedAsAnRmanJob() throws Exception
  {
    // Recent recovery of the whole database walks the steps recoveryType, databasePointInTime,
    // rename, schedule, review and then result. Each assertion checks the step reached by the
    // request before it.
    assertTrue(start("rec_db").contains(PAGE + "recoveryType</div>"));
    String body = page("rec_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
    assertTrue(body, body.contains(PAGE + "databasePointInTime</div>"));
    assertTrue(page("rec_db", "event=next&pitrType=recent").contains(PAGE + "rename</div>"));
    assertTrue(page("rec_db", "event=next").contains(PAGE + "schedule</div>"));
    // The start time is URL-encoded because it contains a space and a colon. It is stored with the
    // seconds set to zero, as the next assertion shows.
    assertTrue(page("rec_db", "event=next&scheduleTypeSB=later&startDate=" + enc("2099-03-04 05:06"))
                 .contains(PAGE + "review</div>"));
    body = page("rec_db", "event=submitJob");
    assertTrue(body, body.contains(PAGE + "resultSuccess</div>"));
    // A submission without showJob=false is recorded as an RMANScript job in the repository
    // instead of being run on the host.
    assertEquals("RMANScript", query("EMREP", "SELECT JOB_TYPE FROM MGMT_JOB WHERE JOB_NAME = 'RECOVERY001'"));
    assertEquals(Timestamp.valueOf("2099-03-04 05:06:00"), query("EMREP", "SELECT e.START_TIME FROM " +
      "MGMT_JOB_EXEC_SUMMARY e, MGMT_JOB j WHERE e.JOB_ID = j.JOB_ID AND j.JOB_NAME = 'RECOVERY001'"));
    // Recovering to the most recent state produces only restore and recover inside a run block,
    // one command per line.
    assertEquals("run {\nrestore database;\nrecover database;\n}", String.valueOf(query("EMREP",
      "SELECT CAST(p.PARAMETER_VALUE AS VARCHAR) FROM MGMT_JOB j, MGMT_JOB_PARAMETER p WHERE j.JOB_ID = p.JOB_ID " +
      "AND j.JOB_NAME = 'RECOVERY001' AND p.PARAMETER_NAME = 'rman_script'")));
  }

  @Test
  public void chosenDatafileIsRestoredByItsQuotedName() throws Exception
  {
    start("blk_db");
    // Choosing datafiles skips the point-in-time step. After the datafiles are selected, the next
    // request goes straight to rename.
    page("blk_db", "event=recoverObject&objectType=datafiles&operationType=restore_recover" +
                   "&userName=oracle&secretPassword=pw");
    page("blk_db", "event=addDatafiles");
    page("blk_db", "event=selectDatafiles&datafilesUI:selected=/u01/users01.dbf");
    assertTrue(page("blk_db", "event=next").contains(PAGE + "rename</div>"));
    String body = page("blk_db", "event=showScript");
    // The chosen file is referred to by its quoted path in both the restore and the recover
    // command.
    assertTrue(body, body.contains("restore datafile &#39;/u01/users01.dbf&#39;;\nrecover datafile &#39;/u01/users01.dbf&#39;;"));
  }

  @Test
  public void hostCredentialsAreCheckedBeforeTheRecoveryStarts() throws Exception
  {
    start("rec_db");
    // The host credentials are checked before the wizard leaves recoveryType. A wrong password
    // keeps the user on that step and shows an error.
    String body = page("rec_db", "event=recoverDatabase&userName=oracle&secretPassword=wrong");
    assertTrue(body.contains(PAGE + "recoveryType</div>"));
    assertTrue(body.contains("Invalid host user name or password"));
    // This credential stays in EMREP for later tests. Only oracle is in the dba group, so guest
    // passes the password check but fails the group check.
    sql("EMREP", "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('rechost', 'guest', 'pw')");
    body = page("rec_db", "event=recoverDatabase&userName=guest&secretPassword=pw");
    assertTrue(body.contains(PAGE + "recoveryType</div>"));
    assertTrue(body.contains("The host user is not in the host&#39;s dba group"));
  }

  @Test
  public void wholeDatabaseRecoveryIsRefusedWhereItCannotRun() throws Exception
  {
    start("same_db");
    String body = page("same_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
    assertTrue(body.contains(PAGE + "recoveryType</div>"));
    assertTrue(body.contains("the whole database can not be restored from this console"));
    start("noarch_db");
    body = page("noarch_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
    assertTrue(body.contains(PAGE + "recoveryType</div>"));
    // The refusal depends on the session's role. The bounce test logs in as SYSDBA and gets past
    // this point.
    assertTrue(body.contains("NOARCHIVELOG mode needs a SYSDBA connection"));
  }

  @Test
  public void aDatabaseThatIsNotOpenAsksForHostCredentials() throws Exception
  {
    // The state of a database that is not open can only be read through the host, so start opens
    // on the credentials step.
    String body = start("down_db");
    assertTrue(body.contains(PAGE + "credentials</div>"));
    assertTrue(body.contains("The database is down. Provide host credentials to check its state."));
    body = page("down_db", "event=initDbStatus&userName=oracle&secretPassword=wrong");
    assertTrue(body.contains(PAGE + "credentials</div>"));
    assertTrue(body.contains("Invalid host user name or password"));
    body = page("down_db", "event=initDbStatus&userName=oracle&secretPassword=pw");
    // With valid credentials the wizard moves to restoreFile and reports the state it found.
    assertTrue(body, body.contains(PAGE + "restoreFile</div>"));
    assertTrue(body.contains("The database is started but not mounted."));
  }

  @Test
  public void aMountedDatabaseWithABackupControlFileOpensOnlyWithResetlogs() throws Exception
  {
    start("mnt_db");
    // A plain open fails with ORA-01589, which the result page shows in its errMsg row.
    String body = page("mnt_db", "event=openDb");
    assertTrue(body.contains(PAGE + "resultFailure</div>"));
    assertTrue(body.contains("The database could not be opened."));
    assertTrue(body, body.contains("<dt>errMsg</dt><dd>ORA-01589"));
    body = page("mnt_db", "event=openDbResetlogs");
    assertTrue(body.contains(PAGE + "resultSuccess</div>"));
    assertTrue(body.contains("The database is open."));
    // After the RESETLOGS open the stub reports the instance as OPEN and the control file as
    // CURRENT. MNTDB stays in this state for the rest of the run.
    assertEquals("OPEN", query("MNTDB", "SELECT STATUS FROM V$INSTANCE"));
    assertEquals("CURRENT", query("MNTDB", "SELECT CONTROLFILE_TYPE FROM V$DATABASE"));
  }

  @Test
  public void guaranteedRestorePointIsReachedByFlashback() throws Exception
  {
    // The restore point remains in RECDB for the other rec_db tests.
    sql("RECDB", "INSERT INTO V$RESTORE_POINT VALUES ('BEFORE_UPG', 900, TIMESTAMP '2026-12-01 01:00:00', 'YES')");
    start("rec_db");
    page("rec_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
    // Choosing a guaranteed restore point as the target sends the wizard to the flashback step
    // instead of rename.
    String body = page("rec_db", "event=next&pitrType=point_in_time&rangeType=restore_point" +
                                 "&restorePointName=BEFORE_UPG");
    assertTrue(body.contains(PAGE + "flashbackDatabase</div>"));
    body = page("rec_db", "event=showScript");
    assertTrue(body, body.contains("set until restore point &#39;BEFORE_UPG&#39;;\nflashback database;"));
  }

  @Test
  public void prevGoesBackUntilTheScriptIsEdited() throws Exception
  {
    start("rec_db");
    page("rec_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
    page("rec_db", "event=next&pitrType=recent");
    page("rec_db", "event=next");
    // Before the script is edited, prev from schedule goes back one step to rename.
    assertTrue(page("rec_db", "event=prev").contains(PAGE + "rename</div>"));
    page("rec_db", "event=next");
    page("rec_db", "event=next");
    // Passing rmanScript replaces the generated script in the session.
    page("rec_db", "event=showScript&rmanScript=" + enc("run { recover database; }"));
    // After the edit, prev is refused: the wizard stays on review and warns that the edits would
    // be lost.
    String body = page("rec_db", "event=prev");
    assertTrue(body.contains(PAGE + "review</div>"));
    assertTrue(body.contains("going back would discard the edits"));
  }

  @Test
  public void corruptedBlocksAreCountedAndTheChosenOnesRecovered() throws Exception
  {
    String body = start("blk_db");
    // The count is 1 because both corrupted blocks, 12 and 13, are in the same file, id 5.
    assertTrue(body, body.contains("<dt>Datafiles with corrupted blocks</dt><dd>1</dd>"));
    assertTrue(body.contains("<dt>Ongoing backups</dt>"));
    body = page("blk_db", "event=viewDFCorrupted&userName=oracle&secretPassword=pw");
    assertTrue(body, body.contains(PAGE + "corruptedDatafileBlocks</div>"));
    // Both block cells of the file's row start out as 12,13.
    assertTrue(body, body.contains("/u01/users01.dbf</a></td><td>12,13</td><td>12,13</td>"));
    // Setting cell 2:0 to 13 narrows the recovery to block 13. The next assertions show that only
    // this block reaches the script.
    assertTrue(page("blk_db", "event=next&bmrTwoDUIDataSource:2:0=13").contains(PAGE + "schedule</div>"));
    page("blk_db", "event=next");
    body = page("blk_db", "event=showScript");
    assertTrue(body, body.contains("run {\nblockrecover datafile &#39;/u01/users01.dbf&#39; block 13;\n}"));
  }

  @Test
  public void tablespacePointInTimeRecoveryNeedsASelfContainedSet() throws Exception
  {
    start("ts_db");
    String body = page("ts_db", "event=recoverObject&objectType=tablespaces&operationType=restore_recover" +
                                "&userName=oracle&secretPassword=pw");
    // Tablespace recovery asks for a point-in-time choice before the tablespaces are picked.
    assertTrue(body, body.contains(PAGE + "pitrChoice</div>"));
    body = page("ts_db", "event=next&pitrType=point_in_time&rangeType=scn&scn=5000");
    assertTrue(body.contains(PAGE + "tspitrTablespaces</div>"));
    page("ts_db", "event=addTablespaces");
    page("ts_db", "event=selectTablespaces&tablespacesUI:selected=USERS");
    // USERS alone, with auxiliary destination /aux, is refused. The wizard stays on the same step
    // and lists the violation from TS_PITR_CHECK.
    body = page("ts_db", "event=next&auxLocation=/aux");
    assertTrue(body.contains(PAGE + "tspitrTablespaces</div>"));
    assertTrue(body, body.contains("<dt>HR.EMP_IDX</dt><dd>Tables and their indexes are apart</dd>"));
    page("ts_db", "event=addTablespaces");
    page("ts_db", "event=selectTablespaces&tablespacesUI:selected=TOOLS");
    // With TOOLS added the set is self-contained, so the wizard moves on.
    assertTrue(page("ts_db", "event=next").contains(PAGE + "rename</div>"));
    body = page("ts_db", "event=showScript");
    // The script lists the tablespaces as TOOLS, USERS, with the SCN and the auxiliary destination
    // from the earlier requests.
    assertTrue(body, body.contains("recover tablespace TOOLS, USERS until scn 5000 auxiliary destination &#39;/aux&#39;;"));
  }

  @Test
  public void wholeDatabaseToAnScnIsRestoredIntoAnExistingHostDirectory() throws Exception
  {
    // The target directory must exist under the host root before the rename step accepts it.
    Files.createDirectories(s_remoteRoot.resolve("u02/new"));
    start("rec_db");
    page("rec_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
    assertTrue(page("rec_db", "event=next&pitrType=point_in_time&rangeType=scn&scn=5500").contains(PAGE + "rename</div>"));
    // A path that does not exist under the host root keeps the wizard on rename and shows an
    // error.
    String body = page("rec_db", "event=next&renameType=COMMON&commonDir=/u02/missing");
    assertTrue(body.contains(PAGE + "rename</div>"));
    assertTrue(body.contains("The specified location does not exist."));
    // renameType is not sent again, so COMMON is kept from the previous request.
    assertTrue(page("rec_db", "event=next&commonDir=/u02/new").contains(PAGE + "schedule</div>"));
    body = page("rec_db", "event=showScript");
    // With COMMON, each file keeps its base name in the common directory: /u01/system01.dbf
    // becomes /u02/new/system01.dbf. The script then restores, switches the datafiles to the new
    // names and recovers.
    assertTrue(body, body.contains("set until scn 5500;\nset newname for datafile &#39;/u01/system01.dbf&#39; to " +
      "&#39;/u02/new/system01.dbf&#39;;\nrestore database;\nswitch datafile all;\nrecover database;"));
  }

  @Test
  public void recoveryRunNowRunsTheScriptOnTheHost() throws Exception
  {
    start("rec_db");
    page("rec_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
    page("rec_db", "event=next&pitrType=recent");
    page("rec_db", "event=next");
    page("rec_db", "event=next");
    // With showJob=false the script runs on the host immediately. The response is a redirect to
    // the result page.
    String body = follow("rec_db", "event=submitJob&showJob=false");
    assertTrue(body, body.contains(PAGE + "resultSuccess</div>"));
    assertTrue(body.contains("The recovery operation succeeded."));
    // Exactly one host run whose input equals the generated script.
    assertEquals(1, ((Number) ranOnHost("run {\nrestore database;\nrecover database;\n}")).intValue());
  }

  @Test
  public void noarchivelogDatabaseIsBouncedToNomountAndMountedWithARestoredControlFile() throws Exception
  {
    // Logs in as SYSDBA through the login page, which NOARCHIVELOG recovery needs, instead of
    // using start.
    newSession();
    get("/console/database/login?event=login&target=bounce_db&type=oracle_database&userName=SYS" +
        "&password=syspw&role=SYSDBA");
    page("bounce_db", "event=start");
    String body = page("bounce_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
    // The database is open, so the wizard asks for confirmation before bouncing it.
    assertTrue(body, body.contains(PAGE + "confirm</div>"));
    body = follow("bounce_db", "event=bounceDb");
    // The bounce stops at STARTED (nomount), which is the state needed to restore the control
    // file.
    assertEquals("STARTED", query("BOUNCEDB", "SELECT STATUS FROM V$INSTANCE"));
    assertTrue(body, body.contains(PAGE + "restoreFile</div>"));
    body = follow("bounce_db", "event=restoreControlfile");
    // Restoring the control file also mounts the instance. The wizard then returns to
    // recoveryType.
    assertEquals("MOUNTED", query("BOUNCEDB", "SELECT STATUS FROM V$INSTANCE"));
    assertEquals(1, ((Number) ranOnHost("run {\nrestore controlfile;\n}")).intValue());
    assertTrue(body, body.contains(PAGE + "recoveryType</div>"));
    assertTrue(body.contains("The control file was restored and the database is mounted."));
  }

  @Test
  public void openArchivelogDatabaseIsBouncedToMountInTheDatabaseConsole() throws Exception
  {
    // In the dbconsole mode the bounce is handed to the web bounce warning page instead of being
    // done in the request. The property is cleared in finally so that other tests keep the default
    // mode.
    System.setProperty("oracle.sysman.emSDK.svlt.ConsoleMode", "dbconsole");
    try
    {
      start("mount_db");
      String body = page("mount_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
      assertTrue(body, body.contains(PAGE + "confirm</div>"));
      assertTrue(page("mount_db", "event=bounceDb").contains("changeState/webBounceWarningPage</div>"));
      // The mount happens in the background, so this loop polls at most 50 times, 100 ms apart
      // (about five seconds), before the final assertion.
      for (int i = 0; i < 50 && !"MOUNTED".equals(query("MOUNTDB", "SELECT STATUS FROM V$INSTANCE")); i++)
        Thread.sleep(100);
      assertEquals("MOUNTED", query("MOUNTDB", "SELECT STATUS FROM V$INSTANCE"));
      // Re-reading the database state after the mount leads back to the recovery choices.
      body = page("mount_db", "event=checkDbStatus");
      assertTrue(body, body.contains(PAGE + "recoveryType</div>"));
    }
    finally
    {
      System.clearProperty("oracle.sysman.emSDK.svlt.ConsoleMode");
    }
  }

  @Test
  public void closedDatabaseIsMountedWithARestoredServerParameterFile() throws Exception
  {
    assertTrue(start("sp_db").contains(PAGE + "credentials</div>"));
    String body = page("sp_db", "event=initDbStatus&userName=oracle&secretPassword=pw");
    assertTrue(body, body.contains(PAGE + "restoreFile</div>"));
    assertTrue(body.contains("The database is closed. Start it up"));
    // Restores the server parameter file from autobackup on the host, then mounts the instance.
    body = follow("sp_db", "event=restoreSpfile&fromAutoBackup=true");
    assertEquals("MOUNTED", query("SPDB", "SELECT STATUS FROM V$INSTANCE"));
    assertEquals(1, ((Number) ranOnHost("run {\nrestore spfile from autobackup;\n}")).intValue());
    assertTrue(body, body.contains(PAGE + "resultSuccess</div>"));
    assertTrue(body.contains("The server parameter file was restored and the database is mounted. Open it with RESETLOGS."));
    body = page("sp_db", "event=openDb");
    // Unlike the mnt_db case, a failed plain open here returns to recoveryType with ORA-01589 on
    // the page instead of a failure result.
    assertTrue(body, body.contains(PAGE + "recoveryType</div>"));
    assertTrue(body.contains("ORA-01589"));
  }

  @Test
  public void recoveryCatalogIsCheckedSavedAndReadForBackups() throws Exception
  {
    start("cat_db");
    assertTrue(page("cat_db", "event=initDbStatus&userName=oracle&secretPassword=pw").contains(PAGE + "restoreFile</div>"));
    String body = page("cat_db", "event=editRC");
    assertTrue(body, body.contains(PAGE + "editRecoveryCatalog</div>"));
    // The catalog form starts out with the connect string of the database being recovered.
    assertTrue(body.contains("localhost:1521:CATDB"));
    // A wrong catalog password shows the database error and keeps the user on the form.
    body = page("cat_db", "event=saveRC&rcUserName=RMAN&rcPassword=wrong&rcConnect=localhost:1521:RCAT2");
    assertTrue(body.contains(PAGE + "editRecoveryCatalog</div>"));
    assertTrue(body.contains("ORA-01017"));
    // Only the password is sent, so the user name and connect string from the previous attempt are
    // kept in the session.
    assertTrue(page("cat_db", "event=saveRC&rcPassword=cat").contains(PAGE + "restoreFile</div>"));
    // The catalog is saved as a target property in the form user/password@connect.
    assertEquals("RMAN/cat@localhost:1521:RCAT2", query("EMREP", "SELECT PROPERTY_VALUE FROM " +
      "MGMT_TARGET_PROPERTIES WHERE TARGET_GUID = 'G_cat_db' AND PROPERTY_NAME = 'RecoveryCatalog'"));
    // Reading the backups from the catalog lists the pieces registered for CATDB, including
    // TAG_WEEKLY.
    body = page("cat_db", "event=restoreControlfileOptions&fromRC=true");
    assertTrue(body, body.contains(PAGE + "restoreOptions</div>"));
    assertTrue(body.contains("TAG_WEEKLY"));
  }
}
