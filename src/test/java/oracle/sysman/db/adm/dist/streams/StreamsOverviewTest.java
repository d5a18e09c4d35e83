/*
 * Covers the error flags and refresh of the Streams overview, and the removal of the Streams
 * configuration as a scheduled job, over HTTP against database STRM and the repository EMREP.
 * Setup gives one aborted capture and one enabled propagation, points the target at host h1,
 * stores that host's credentials, and then logs in as SYSTEM. The removal test switches to a
 * SYSDBA session to get past the privilege check and logs back in as SYSTEM at its end. That way
 * the other tests keep the normal session whatever order JUnit runs them in.
 */
package oracle.sysman.db.adm.dist.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Streams overview and the removal of the Streams configuration, reached
 * at database/dist/streams/streamsOverview and database/dist/streams/streams.
 */
public class StreamsOverviewTest extends ConsoleTestSupport
{
  private static final String TARGET = "target=strm_db&type=oracle_database";
  private static final String OVERVIEW = "/console/database/dist/streams/streamsOverview?" + TARGET;
  private static final String STREAMS = "/console/database/dist/streams/streams?" + TARGET;

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("strm_db", "oracle_database", "STRM", "SYSTEM", "manager");
    // The aborted CAP1 makes the capture errors Y. There are no apply rows, so the apply errors
    // stay N.
    sql("STRM",
        "INSERT INTO DBA_CAPTURE (CAPTURE_NAME, STATUS) VALUES ('CAP1', 'ABORTED')",
        "INSERT INTO DBA_CAPTURE (CAPTURE_NAME, STATUS) VALUES ('CAP2', 'ENABLED')",
        "INSERT INTO DBA_PROPAGATION (PROPAGATION_NAME, STATUS) VALUES ('PROP1', 'ENABLED')");
    // oracle/hostpw stored for h1 is the pair the removal page accepts. The credentials test posts
    // a wrong password against it.
    sql("EMREP", "UPDATE MGMT_TARGETS SET HOST_NAME = 'h1' WHERE TARGET_NAME = 'strm_db'",
        "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('h1', 'oracle', 'hostpw')");
    login("strm_db", "oracle_database", "SYSTEM", "manager");
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  @Test
  public void overviewFlagsErrorsAndRefreshReadsNewRows() throws Exception
  {
    String body = get(OVERVIEW).body();
    assertTrue(body.contains("/database/dist/streams/streamsOverview"));
    assertTrue(attr(body, "CaptureErrors").contains("Y"));
    assertTrue(attr(body, "PropErrors").contains("N"));
    assertTrue(attr(body, "ApplyErrors").contains("N"));

    sql("STRM", "UPDATE DBA_PROPAGATION SET STATUS = 'ABORTED'");
    // A plain reload still shows N, because the overview keeps its earlier figures until asked to
    // refresh.
    assertTrue(attr(get(OVERVIEW).body(), "PropErrors").contains("N"));
    // refreshStatistics rereads the rows, and refreshHome=RT_60 also switches on automatic
    // refresh.
    body = get(OVERVIEW + "&event=refreshStatistics&refreshHome=RT_60").body();
    assertTrue(attr(body, "PropErrors").contains("Y"));
    assertTrue(attr(body, "autoHomeRefresh").contains("true"));
    // Puts the row back so the error flags match the setup again.
    sql("STRM", "UPDATE DBA_PROPAGATION SET STATUS = 'ENABLED'");
  }

  @Test
  public void removeStreamsAsksThenSubmitsTheJobForTheTarget() throws Exception
  {
    String body = get(STREAMS + "&event=removeStreams&backURL=captureMain").body();
    assertTrue(body.contains("/database/dist/streams/remStrmConf"));
    assertTrue(attr(body, "cancelURL").contains("event=captureMain"));
    assertTrue(attr(body, "deleteURL").contains("/console/database/dist/streams/streams?event=okRemoveStreams"));

    // the job needs SYSDBA: a normal session ends on the no privilege page
    body = get(STREAMS + "&event=okRemoveStreams&host_user=oracle&host_pwd=hostpw").body();
    // SYSTEM logged in normally lacks SYSDBA, so no job is submitted and the page names the
    // target.
    assertTrue(body.contains("/database/dist/streams/remNoPriv"));
    assertTrue(attr(body, "msgTable").contains("strm_db"));

    // Adds a SYS account to the database's user table so that the SYSDBA login below can succeed.
    sql("STRM", "INSERT INTO STUB_USERS VALUES ('SYS', 'change', 'Y')");
    newSession();
    get("/console/database/login?event=login&" + TARGET + "&userName=SYS&password=change&role=SYSDBA");
    body = get(STREAMS + "&event=okRemoveStreams&host_user=oracle&host_pwd=hostpw").body();
    assertTrue(body.contains("/database/dist/streams/remStrmStatus"));
    // The job row records the target whose configuration it removes.
    assertEquals("strm_db", query("EMREP", "SELECT TARGET_NAME FROM MGMT_JOB WHERE JOB_TYPE = 'RemoveStreamsConfig'"));
    assertTrue(attr(body, "destJob").contains("execId=E"));
    // scheduled for later, it is recorded with the posted start
    get(STREAMS + "&event=okRemoveStreams&host_user=oracle&host_pwd=hostpw&scheduleTypeSB=later&startDate=" +
        enc("2099-03-04 05:06"));
    // startDate is posted without seconds and stored with seconds 00. MAX picks this row because
    // it is later than the immediate run submitted just before.
    assertEquals(Timestamp.valueOf("2099-03-04 05:06:00"),
                 query("EMREP", "SELECT MAX(START_TIME) FROM MGMT_JOB_EXEC_SUMMARY"));
    // Restores the SYSTEM session for the tests that follow.
    newSession();
    login("strm_db", "oracle_database", "SYSTEM", "manager");
  }

  @Test
  public void removeStreamsRefusesMissingOrWrongHostCredentials() throws Exception
  {
    // With no host user or password, the schedule page shows again with the prompt.
    String body = get(STREAMS + "&event=okRemoveStreams&pageName=/database/dist/streams/removeSchedule").body();
    assertTrue(body.contains("/database/dist/streams/removeSchedule"));
    assertTrue(body.contains("Enter the host user name and password."));
    body = get(STREAMS + "&event=okRemoveStreams&host_user=oracle&host_pwd=bad"
               + "&pageName=/database/dist/streams/removeSchedule").body();
    assertTrue(body.contains("The host user name or password is not valid."));
    // The filter on JOB_OWNER SYSTEM is needed because the other test submits jobs as SYS and may
    // run first.
    assertEquals(0L, ((Number)query("EMREP", "SELECT COUNT(*) FROM MGMT_JOB WHERE JOB_TYPE = 'RemoveStreamsConfig' AND JOB_OWNER = 'SYSTEM'")).longValue());
  }
}
