package oracle.sysman.db.util.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The recovery wizard, reached through the handler registry at database/rec/recovery.
 */
public class RecoveryControllerTest extends ConsoleTestSupport
{
  private static final String PAGE = "<div id=\"page\">/database/rec/recovery/";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("rec_db", "oracle_database", "RECDB", "SYSTEM", "manager");
    addTarget("same_db", "oracle_database", "SAMEDB", "SYSTEM", "manager");
    addTarget("noarch_db", "oracle_database", "NOARCHDB", "SYSTEM", "manager");
    addTarget("down_db", "oracle_database", "DOWNDB", "SYSTEM", "manager");
    addTarget("mnt_db", "oracle_database", "MNTDB", "SYSTEM", "manager");
    for (String sid : new String[] { "RECDB", "SAMEDB" })
      sql(sid, "UPDATE V$INSTANCE SET STATUS = 'OPEN'", "UPDATE V$DATABASE SET LOG_MODE = 'ARCHIVELOG'");
    sql("RECDB", "UPDATE V$DATABASE SET DBID = 5678");
    sql("NOARCHDB", "UPDATE V$INSTANCE SET STATUS = 'OPEN'", "UPDATE V$DATABASE SET LOG_MODE = 'NOARCHIVELOG'");
    sql("DOWNDB", "UPDATE V$INSTANCE SET STATUS = 'STARTED'");
    sql("MNTDB", "UPDATE V$INSTANCE SET STATUS = 'MOUNTED'",
        "UPDATE V$DATABASE SET LOG_MODE = 'ARCHIVELOG', CONTROLFILE_TYPE = 'BACKUP'");
    sql("EMREP", "INSERT INTO V$DATABASE (DBID, DATABASE_ROLE) VALUES (1234, 'PRIMARY')",
        "UPDATE MGMT_TARGETS SET HOST_NAME = 'rechost'",
        "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('rechost', 'oracle', 'pw')",
        "INSERT INTO MGMT_HOST_USER_GROUPS VALUES ('rechost', 'oracle', 'dba')");
  }

  private static String page(String target, String query) throws Exception
  {
    return get("/console/database/rec/recovery?target=" + target + "&type=oracle_database&" + query).body();
  }

  private static String start(String target) throws Exception
  {
    newSession();
    login(target, "oracle_database", "SYSTEM", "manager");
    return page(target, "event=start");
  }

  @Test
  public void wholeDatabaseRecoveryIsSubmittedAsAnRmanJob() throws Exception
  {
    assertTrue(start("rec_db").contains(PAGE + "recoveryType</div>"));
    String body = page("rec_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
    assertTrue(body, body.contains(PAGE + "databasePointInTime</div>"));
    assertTrue(page("rec_db", "event=next&pitrType=recent").contains(PAGE + "rename</div>"));
    assertTrue(page("rec_db", "event=next").contains(PAGE + "schedule</div>"));
    assertTrue(page("rec_db", "event=next").contains(PAGE + "review</div>"));
    body = page("rec_db", "event=submitJob");
    assertTrue(body, body.contains(PAGE + "resultSuccess</div>"));
    assertEquals("RMANScript", query("EMREP", "SELECT JOB_TYPE FROM MGMT_JOB WHERE JOB_NAME = 'RECOVERY001'"));
    assertEquals("run {\nrestore database;\nrecover database;\n}", String.valueOf(query("EMREP",
      "SELECT CAST(p.PARAMETER_VALUE AS VARCHAR) FROM MGMT_JOB j, MGMT_JOB_PARAMETER p WHERE j.JOB_ID = p.JOB_ID " +
      "AND j.JOB_NAME = 'RECOVERY001' AND p.PARAMETER_NAME = 'rman_script'")));
  }

  @Test
  public void hostCredentialsAreCheckedBeforeTheRecoveryStarts() throws Exception
  {
    start("rec_db");
    String body = page("rec_db", "event=recoverDatabase&userName=oracle&secretPassword=wrong");
    assertTrue(body.contains(PAGE + "recoveryType</div>"));
    assertTrue(body.contains("Invalid host user name or password"));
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
    assertTrue(body.contains("NOARCHIVELOG mode needs a SYSDBA connection"));
  }

  @Test
  public void aDatabaseThatIsNotOpenAsksForHostCredentials() throws Exception
  {
    String body = start("down_db");
    assertTrue(body.contains(PAGE + "credentials</div>"));
    assertTrue(body.contains("The database is down. Provide host credentials to check its state."));
    body = page("down_db", "event=initDbStatus&userName=oracle&secretPassword=wrong");
    assertTrue(body.contains(PAGE + "credentials</div>"));
    assertTrue(body.contains("Invalid host user name or password"));
    body = page("down_db", "event=initDbStatus&userName=oracle&secretPassword=pw");
    assertTrue(body, body.contains(PAGE + "restoreFile</div>"));
    assertTrue(body.contains("The database is started but not mounted."));
  }

  @Test
  public void aMountedDatabaseWithABackupControlFileOpensOnlyWithResetlogs() throws Exception
  {
    start("mnt_db");
    String body = page("mnt_db", "event=openDb");
    assertTrue(body.contains(PAGE + "resultFailure</div>"));
    assertTrue(body.contains("The database could not be opened."));
    assertTrue(body.contains("ORA-01589"));
    body = page("mnt_db", "event=openDbResetlogs");
    assertTrue(body.contains(PAGE + "resultSuccess</div>"));
    assertTrue(body.contains("The database is open."));
    assertEquals("OPEN", query("MNTDB", "SELECT STATUS FROM V$INSTANCE"));
    assertEquals("CURRENT", query("MNTDB", "SELECT CONTROLFILE_TYPE FROM V$DATABASE"));
  }

  @Test
  public void guaranteedRestorePointIsReachedByFlashback() throws Exception
  {
    sql("RECDB", "INSERT INTO V$RESTORE_POINT VALUES ('BEFORE_UPG', 900, TIMESTAMP '2026-12-01 01:00:00', 'YES')");
    start("rec_db");
    page("rec_db", "event=recoverDatabase&userName=oracle&secretPassword=pw");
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
    assertTrue(page("rec_db", "event=prev").contains(PAGE + "rename</div>"));
    page("rec_db", "event=next");
    page("rec_db", "event=next");
    page("rec_db", "event=showScript&rmanScript=" + enc("run { recover database; }"));
    String body = page("rec_db", "event=prev");
    assertTrue(body.contains(PAGE + "review</div>"));
    assertTrue(body.contains("going back would discard the edits"));
  }
}
