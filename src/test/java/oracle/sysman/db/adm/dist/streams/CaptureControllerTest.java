/*
 * Exercises the Streams capture pages over HTTP against a database that, before each test, holds
 * two capture processes: CAP_A, disabled and with two parameters, and CAP_B, aborted and with an
 * error message. Each test sends GET requests that carry an event parameter. It then checks the
 * rendered page, cut into request-attribute blocks by attr, and the rows in CAPDB read through
 * status or query. The target is registered and logged in once per class, so all tests share one
 * session. Tests that pick a row by index first load the main list in that session.
 */
package oracle.sysman.db.adm.dist.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import oracle.sysman.ConsoleTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Streams capture pages, reached at database/dist/streams/capture.
 */
public class CaptureControllerTest extends ConsoleTestSupport
{
  /**
   * Already carries a query string, so tests add their event and other parameters with a leading
   * ampersand.
   */
  private static final String CAPTURE =
    "/console/database/dist/streams/capture?target=cap_db&type=oracle_database";

  @BeforeClass
  public static void addRows() throws Exception
  {
    // Runs once for the whole class, and the target is registered before the login that names it.
    addTarget("cap_db", "oracle_database", "CAPDB", "SYSTEM", "manager");
    login("cap_db", "oracle_database", "SYSTEM", "manager");
  }

  @Before
  public void captures() throws Exception
  {
    // The deletes run first, so each test starts from exactly these rows whatever an earlier test
    // enabled, stopped or dropped. CAP_A sorts before CAP_B, which the list-order check relies on.
    sql("CAPDB", "DELETE FROM DBA_CAPTURE", "DELETE FROM DBA_CAPTURE_PARAMETERS",
        "INSERT INTO DBA_CAPTURE (CAPTURE_NAME, QUEUE_NAME, STATUS, ERROR_MESSAGE) "
        + "VALUES ('CAP_A', 'Q1', 'DISABLED', NULL), ('CAP_B', 'Q2', 'ABORTED', 'ORA-01280: fatal LogMiner error')",
        "INSERT INTO DBA_CAPTURE_PARAMETERS VALUES ('CAP_A', 'PARALLELISM', '1', 'NO'), "
        + "('CAP_A', 'WRITE_ALERT_LOG', 'Y', 'NO')");
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    // A missing block fails the test with the attribute's name instead of returning text that
    // would make later contains checks pass or fail for the wrong reason.
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    // The block runs from the id to the next attr div, or to the end of the body for the last
    // block. For example, an id at 100 and the next div at 250 give body.substring(100, 250).
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  private static Object status(String capture) throws Exception
  {
    // The name is spliced into the SQL text, and the delete test expects null here once the row is
    // gone.
    return query("CAPDB", "SELECT STATUS FROM DBA_CAPTURE WHERE CAPTURE_NAME = '" + capture + "'");
  }

  @Test
  public void mainPageListsTheCaptureProcesses() throws Exception
  {
    String body = get(CAPTURE + "&event=captureMain").body();
    // The page path in the body shows which page the event rendered.
    assertTrue(body.contains("/database/dist/streams/capture/captureMain"));
    String list = attr(body, "defaultBean");
    assertTrue(list.indexOf("CAP_A") < list.indexOf("CAP_B"));
    assertTrue(list.contains("ABORTED"));
    // The remove link leads to the general streams page, not back to the capture page.
    assertTrue(attr(body, "REMOVELINK").contains("/console/database/dist/streams/streams?"));
    // without an event the capture page shows the same list, with no error
    body = get(CAPTURE).body();
    assertTrue(attr(body, "defaultBean").contains("CAP_B"));
    assertFalse(body.contains("id=\"attr-errors\""));
  }

  @Test
  public void startTheSelectedCaptureThenAgainIsAlreadyRunning() throws Exception
  {
    get(CAPTURE + "&event=captureMain");
    // Index 0 is CAP_A, the first row of the list loaded just before, and starting it turns its
    // status from DISABLED to ENABLED.
    String body = get(CAPTURE + "&event=startCapture&captureUIDataSource:selected=0").body();
    assertEquals("ENABLED", status("CAP_A"));
    assertTrue(attr(body, "SUCC").contains("Capture process CAP_A has been started."));

    // A second start of the same process is reported in the SUCC block as already running, shown
    // with the information style rather than as an error.
    body = get(CAPTURE + "&event=startCapture&captureUIDataSource:selected=0").body();
    assertTrue(attr(body, "SUCC").contains("Capture process CAP_A is already running."));
    assertTrue(attr(body, "display").contains("information"));
  }

  @Test
  public void stopAsksThenStopsTheCapture() throws Exception
  {
    sql("CAPDB", "UPDATE DBA_CAPTURE SET STATUS = 'ENABLED' WHERE CAPTURE_NAME = 'CAP_A'");
    get(CAPTURE + "&event=captureMain");
    // The confirm event only renders the warning page, and its YES link carries captureName=CAP_A.
    // The status stays ENABLED until the stopCapture request.
    String body = get(CAPTURE + "&event=stopCaptureConfirm&captureUIDataSource:selected=0").body();
    assertTrue(body.contains("/database/dist/streams/capture/warningPage"));
    assertTrue(attr(body, "YES").contains("captureName=CAP_A"));
    assertEquals("ENABLED", status("CAP_A"));

    body = get(CAPTURE + "&event=stopCapture&captureName=CAP_A").body();
    assertEquals("DISABLED", status("CAP_A"));
    assertTrue(attr(body, "SUCC").contains("Capture process CAP_A has been stopped."));
  }

  @Test
  public void deleteDropsAStoppedCaptureAndRefusesARunningOne() throws Exception
  {
    sql("CAPDB", "UPDATE DBA_CAPTURE SET STATUS = 'ENABLED' WHERE CAPTURE_NAME = 'CAP_A'");
    // A running capture is not dropped: the reply is a redirect whose Location carries
    // errorInfo=conf, and following it shows ORA-26666 in the FAIL block.
    HttpResponse<String> page = get(CAPTURE + "&event=deleteCapture&captureName=CAP_A");
    assertEquals(302, page.statusCode());
    assertTrue(page.headers().firstValue("Location").get().contains("errorInfo=conf"));
    String body = get(page.headers().firstValue("Location").get()).body();
    assertTrue(attr(body, "FAIL").contains("ORA-26666"));
    assertEquals("ENABLED", status("CAP_A"));

    // CAP_B is aborted, not running, so it is dropped and the redirect reports it with
    // infoMsg=deleted_capture.
    page = get(CAPTURE + "&event=deleteCapture&captureName=CAP_B");
    assertTrue(page.headers().firstValue("Location").get().contains("infoMsg=deleted_capture"));
    assertEquals(null, status("CAP_B"));
  }

  @Test
  public void errorPageShowsWhyTheCaptureAborted() throws Exception
  {
    String body = get(CAPTURE + "&event=captureError&captureName=CAP_B").body();
    assertTrue(body.contains("/database/dist/streams/capture/captureError"));
    // The error page shows CAP_B's ERROR_MESSAGE from the seeded row.
    assertTrue(attr(body, "errorDetails").contains("ORA-01280"));
  }

  @Test
  public void detailsSearchFindsTheRulesOfALevel() throws Exception
  {
    // CAP_A gets two table-level rules, EMP1 and DEPT1, and one schema-level rule, HR2, so the
    // search can be checked on both the level and the object name.
    sql("CAPDB", "DELETE FROM DBA_STREAMS_RULES",
        "INSERT INTO DBA_STREAMS_RULES (STREAMS_TYPE, STREAMS_NAME, RULE_NAME, RULE_SET_TYPE, "
        + "STREAMS_RULE_TYPE, RULE_TYPE, SCHEMA_NAME, OBJECT_NAME) VALUES "
        + "('CAPTURE', 'CAP_A', 'EMP1', 'POSITIVE', 'TABLE', 'DML', 'HR', 'EMPLOYEES'), "
        + "('CAPTURE', 'CAP_A', 'DEPT1', 'POSITIVE', 'TABLE', 'DML', 'HR', 'DEPARTMENTS'), "
        + "('CAPTURE', 'CAP_A', 'HR2', 'POSITIVE', 'SCHEMA', 'DDL', 'HR', NULL)");
    // pageName names the details page, so the GO event below is handled as that page's search.
    String details = CAPTURE + "&captureName=CAP_A&pageName=/database/dist/streams/capture/viewCaptureDetails";
    String body = get(details + "&event=viewCaptureDetails").body();
    assertTrue(body.contains("View Capture Details: CAP_A"));
    // A lower-case search string of emp at TABLE level keeps only EMP1: DEPT1's object does not
    // contain it, and HR2 is a SCHEMA rule.
    body = get(details + "&event=GO&searchType=TABLE&searchString=emp").body();
    String rules = attr(body, "defaultBean");
    assertTrue(rules.contains("EMP1"));
    assertFalse(rules.contains("DEPT1"));
    assertFalse(rules.contains("HR2"));
  }

  @Test
  public void statisticsOfAStoppedCaptureSendToTheInformationPage() throws Exception
  {
    HttpResponse<String> page = get(CAPTURE + "&event=viewCaptureStats&captureName=CAP_A");
    // While CAP_A is stopped, asking for statistics redirects to the information page with
    // infoCode=statsInfo.
    assertTrue(page.headers().firstValue("Location").get().contains("infoCode=statsInfo"));

    // Enabling CAP_A and adding its V$STREAMS_CAPTURE row, followed by a refresh, lets the later
    // statistics view show the 420 from that row.
    sql("CAPDB", "UPDATE DBA_CAPTURE SET STATUS = 'ENABLED' WHERE CAPTURE_NAME = 'CAP_A'",
        "INSERT INTO V$STREAMS_CAPTURE VALUES ('CAP_A', 'CAPTURING CHANGES', 420, 400)");
    get(CAPTURE + "&event=refreshStatistics&captureName=CAP_A"
        + "&pageName=/database/dist/streams/capture/viewCaptureStats");
    String body = get(CAPTURE + "&event=viewCaptureStats&captureName=CAP_A").body();
    assertTrue(attr(body, "defaultBean").contains("420"));
  }

  @Test
  public void editParametersSavesValidValuesAndRefusesInvalidOnes() throws Exception
  {
    String base = CAPTURE + "&captureName=CAP_A&pageName=/database/dist/streams/capture/editCaptureParams";
    get(base + "&event=editCaptureParams");
    // Index 1 is WRITE_ALERT_LOG. The value maybe is refused, and the stored Y is left unchanged.
    String body = get(base + "&event=apply_params&paramsList:paramValueIndex:1=maybe").body();
    assertTrue(body.contains("WRITE_ALERT_LOG must be Y or N."));
    assertEquals("Y", query("CAPDB", "SELECT VALUE FROM DBA_CAPTURE_PARAMETERS WHERE PARAMETER = 'WRITE_ALERT_LOG'"));

    // With parallel_max_servers at 4, a PARALLELISM of 8 is refused with a message that quotes the
    // limit.
    sql("CAPDB", "INSERT INTO V$PARAMETER VALUES ('parallel_max_servers', '4')");
    body = get(base + "&event=apply_params&paramsList:paramValueIndex:0=8&paramsList:paramValueIndex:1=N").body();
    assertTrue(body.contains("PARALLELISM may not exceed parallel_max_servers (4)."));

    // A PARALLELISM of 3 is within the limit of 4, so it is saved and SET_BY_USER changes from the
    // seeded NO to YES.
    body = get(base + "&event=apply_params&paramsList:paramValueIndex:0=3&paramsList:paramValueIndex:1=N").body();
    assertTrue(body.contains("The parameters of capture process CAP_A have been updated."));
    assertEquals("3", query("CAPDB", "SELECT VALUE FROM DBA_CAPTURE_PARAMETERS WHERE PARAMETER = 'PARALLELISM'"));
    assertEquals("YES", query("CAPDB", "SELECT SET_BY_USER FROM DBA_CAPTURE_PARAMETERS WHERE PARAMETER = 'PARALLELISM'"));

    // restoring the defaults shows their values, which a later edit keeps
    body = get(base + "&event=restore_default").body();
    assertTrue(body.contains("have been restored to their defaults"));
    // PARALLELISM goes back to 1, the value seeded as its default.
    assertEquals("1", query("CAPDB", "SELECT VALUE FROM DBA_CAPTURE_PARAMETERS WHERE PARAMETER = 'PARALLELISM'"));
    // Only index 1 is posted, and the update still succeeds.
    body = get(base + "&event=apply_params&paramsList:paramValueIndex:1=N").body();
    assertTrue(body.contains("The parameters of capture process CAP_A have been updated."));
  }
}
