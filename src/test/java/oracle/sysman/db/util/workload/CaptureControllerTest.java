/*
 * Tests the workload capture pages for the wl_db target over HTTP. addRows registers wl_db and
 * norat_db; for norat_db the stub reports the Real Application Testing option as FALSE. It also
 * gives wl_db the host dbhost with credentials, plus two directory objects. Tests add capture rows
 * to DBA_WORKLOAD_CAPTURES through CAPTURE_ROW, each with its own id, open a fresh session with
 * start, and move the wizard with goTo. attr isolates one rendered request attribute. Results are
 * checked in the page, in redirects, in EMREP job tables and in WLDB.
 */
package oracle.sysman.db.util.workload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workload capture pages, reached through the handler registry at database/workload/capture.
 */
public class CaptureControllerTest extends ConsoleTestSupport
{
  private static final String PAGE =
    "/console/database/workload/capture?target=wl_db&type=oracle_database";

  /**
   * Callers append one tuple of thirteen values in this column order. The last two, USER_CALLS and
   * USER_CALLS_TOTAL, feed the capture statistics.
   */
  private static final String CAPTURE_ROW =
    "INSERT INTO DBA_WORKLOAD_CAPTURES (ID, NAME, DIRECTORY, STATUS, START_TIME, END_TIME, " +
    "DURATION_SECS, AWR_DBID, AWR_BEGIN_SNAP, AWR_END_SNAP, AWR_EXPORTED, USER_CALLS, " +
    "USER_CALLS_TOTAL) VALUES ";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("wl_db", "oracle_database", "WLDB", "SYSTEM", "manager");
    addTarget("norat_db", "oracle_database", "NORAT", "SYSTEM", "manager");
    sql("NORAT", "INSERT INTO V$OPTION VALUES ('Real Application Testing', 'FALSE')");
    // Only wl_db gets the host dbhost, so the host credentials below apply only to it.
    sql("EMREP", "UPDATE MGMT_TARGETS SET HOST_NAME = 'dbhost' WHERE TARGET_NAME = 'wl_db'",
        "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('dbhost', 'oracle', 'secret')");
    // CAPDIR collects every capture inserted by the tests. EMPTYDIR has none, which is why picking
    // it is refused.
    sql("WLDB", "INSERT INTO ALL_DIRECTORIES VALUES ('SYS', 'CAPDIR', '/u01/cap')",
        "INSERT INTO ALL_DIRECTORIES VALUES ('SYS', 'EMPTYDIR', '/u01/empty')");
  }

  /** Starts a new session logged in to the target, with the wizard reset. */
  private static HttpResponse<String> start() throws Exception
  {
    newSession();
    login("wl_db", "oracle_database", "SYSTEM", "manager");
    // With no event the page opens at the environment check step.
    return get(PAGE);
  }

  private static HttpResponse<String> page(String query) throws Exception
  {
    return get(PAGE + "&" + query);
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    // Same rule as in the other advisor tests: the block ends at the next attribute div or at the
    // end of the body.
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  private static String goTo(String fromPage, int step, String params) throws Exception
  {
    // The page being left is URL-encoded, and a null params adds nothing. For example
    // goTo("/database/workload/captureOptions", 3, null) sends event=goto&source=tableNav&value=3
    // with that page name.
    return page("event=goto&source=tableNav&value=" + step + "&pageName=" + enc(fromPage) +
                (params == null ? "" : "&" + params)).body();
  }

  @Test
  public void databaseWithoutTheOptionIsSentToTheSiteMap() throws Exception
  {
    newSession();
    login("norat_db", "oracle_database", "SYSTEM", "manager");
    HttpResponse<String> r = get("/console/database/workload/capture?target=norat_db&type=oracle_database");
    // A database without the option is redirected to page 3 of the instance site map instead of
    // the capture pages.
    assertEquals(302, r.statusCode());
    String location = r.headers().firstValue("Location").get();
    assertTrue(location.contains("/console/database/instance/sitemap?"));
    assertTrue(location.contains("pageNum=3"));
  }

  @Test
  public void wizardWarnsOnceAboutUncheckedPrerequisitesThenRefusesAUsedCaptureName()
    throws Exception
  {
    // A completed capture named USED makes that name unavailable for a new capture.
    sql("WLDB", CAPTURE_ROW + "(1, 'USED', 'CAPDIR', 'COMPLETED', NULL, NULL, 60, NULL, NULL, NULL, 'NO', 0, 0)");
    String body = start().body();
    assertTrue(body.contains("/database/workload/captureEnvironmentCheck"));
    // Without the prerequisite checks, the first goto stays on the environment check and warns.
    body = goTo("/database/workload/captureEnvironmentCheck", 2, null);
    assertTrue(body.contains("/database/workload/captureEnvironmentCheck"));
    assertTrue(attr(body, "warningMessages").contains("Not all prerequisites"));
    // The same goto repeated is let through, because the warning is shown only once.
    body = goTo("/database/workload/captureEnvironmentCheck", 2, null);
    assertTrue(body.contains("/database/workload/captureOptions"));
    body = goTo("/database/workload/captureOptions", 3, null);
    assertTrue(body.contains("/database/workload/captureParameters"));
    // The used name keeps the wizard on the parameters step and shows an error.
    body = goTo("/database/workload/captureParameters", 4, "captureName=USED&captureDirectory=CAPDIR&restartOption=NO_RESTART");
    assertTrue(body.contains("/database/workload/captureParameters"));
    assertTrue(attr(body, "errorMessages").contains("Capture Name is already in use."));
    // The directory is sent again, and with a fresh name the wizard moves on to the schedule.
    body = goTo("/database/workload/captureParameters", 4, "captureName=NEW&captureDirectory=CAPDIR");
    assertTrue(body.contains("/database/workload/captureSchedule"));
  }

  @Test
  public void submittingLaterRecordsTheCaptureJobWithItsScript() throws Exception
  {
    start();
    // Ticking both checks here means no warning, so a single goto leaves the environment check.
    goTo("/database/workload/captureEnvironmentCheck", 2, "diskSpaceChecked=true&databaseBackupChecked=true");
    // Adds one filter row. The filter cells below use row index 2, after the two default rows
    // (DBSNMP and SYSMAN) that appear in the script.
    page("event=addRows&source=workloadFiltersUIDataSource&size=1&pageName=" + enc("/database/workload/captureOptions"));
    // the filter cells are read with the include type switch, before each goto
    String options = "event=switchFilterIncludeType&includeType=INCLUDE&pageName=" +
                     enc("/database/workload/captureOptions") + "&workloadFiltersUIDataSource:2:";
    // The filter name contains a non-ASCII character, and x1 is not a number for a SESSION_ID
    // filter.
    page(options + "0=" + enc("b\u00e4tch") + "&workloadFiltersUIDataSource:2:1=SESSION_ID&workloadFiltersUIDataSource:2:3=x1");
    String body = goTo("/database/workload/captureOptions", 3, null);
    // The invalid value is rejected when the wizard leaves the options step.
    assertTrue(attr(body, "errorMessages").contains("Value has an invalid value."));
    // Only the value cell is corrected to 42. The name and attribute cells keep what was sent
    // before.
    page(options + "3=42");
    goTo("/database/workload/captureOptions", 3, null);
    goTo("/database/workload/captureParameters", 4,
         "captureName=NIGHTLY&captureDirectory=CAPDIR&restartOption=NO_RESTART");
    body = goTo("/database/workload/captureSchedule", 5,
                "jobName=nightly_job&scheduleTypeSB=later&hostUserName=oracle&secretHostPassword=wrong");
    assertTrue(attr(body, "errorMessages").contains("Invalid host user name or password"));
    // Only the password is resent; the job name and schedule type are kept from the failed
    // attempt.
    body = goTo("/database/workload/captureSchedule", 5, "secretHostPassword=secret");
    assertTrue(body.contains("/database/workload/captureReview"));
    HttpResponse<String> r = page("event=submit&pageName=" + enc("/database/workload/captureReview"));
    assertEquals(302, r.statusCode());
    // The job name is upper-cased to NIGHTLY_JOB and passed along in the redirect.
    assertTrue(r.headers().firstValue("Location").get().contains("jobName=NIGHTLY_JOB"));
    assertEquals("WorkloadCapture", query("EMREP", "SELECT JOB_TYPE FROM MGMT_JOB WHERE JOB_NAME = 'NIGHTLY_JOB'"));
    String script = (String)(query("EMREP", "SELECT CAST(p.PARAMETER_VALUE AS VARCHAR(4000)) FROM MGMT_JOB_PARAMETER p, MGMT_JOB j " +
      "WHERE p.JOB_ID = j.JOB_ID AND j.JOB_NAME = 'NIGHTLY_JOB' AND p.PARAMETER_NAME = 'capture_command'"));
    // Each filter is written as name:attribute:value:type, separated by commas, and the non-ASCII
    // character is written as a backslash escape of its code point, 00E4.
    assertTrue(script, script.contains("exit capture_workload(\"NIGHTLY\",\"CAPDIR\",\"NULL\",\"INCLUDE\"," +
      "\"DBSNMP:USER:DBSNMP:STRING,SYSMAN:USER:SYSMAN:STRING,b\\\\00E4tch:SESSION_ID:42:NUMBER\",0);"));
    // The job connects to the database as the user the console session logged in with.
    assertEquals("SYSTEM", query("EMREP", "SELECT CAST(p.PARAMETER_VALUE AS VARCHAR(4000)) FROM MGMT_JOB_PARAMETER p, MGMT_JOB j " +
      "WHERE p.JOB_ID = j.JOB_ID AND j.JOB_NAME = 'NIGHTLY_JOB' AND p.PARAMETER_NAME = 'db_username'"));
  }

  @Test
  public void monitorShowsTheActiveCaptureAndStopCompletesIt() throws Exception
  {
    // An in-progress capture with 30 user calls out of a total of 120.
    sql("WLDB", CAPTURE_ROW + "(20, 'LIVE', 'CAPDIR', 'IN PROGRESS', CURRENT_TIMESTAMP, NULL, NULL, NULL, NULL, NULL, NULL, 30, 120)");
    start();
    String body = page("event=monitor").body();
    assertTrue(body.contains("/database/workload/captureDetails"));
    assertTrue(body.contains("View Workload Capture: LIVE"));
    // The 25.0 in the statistics is 30 / 120 × 100, taken from USER_CALLS and USER_CALLS_TOTAL.
    assertTrue(attr(body, "captureStatisticsComparisonBean").contains("25.0"));
    // Without a callback, stopCapture only asks for confirmation.
    body = page("event=stopCapture").body();
    assertTrue(attr(body, "confirmMessage").contains("Are you sure you want to stop"));
    // The confirmed stop shows the processing page while the stop runs in the background.
    body = page("event=stopCapture&callback=stopCapture").body();
    assertTrue(body.contains("/database/workload/processing.jsp"));
    // Polls at most 50 times, 100 ms apart, until the capture is COMPLETED.
    for (int i = 0; i < 50 && !"COMPLETED".equals(query("WLDB", "SELECT STATUS FROM DBA_WORKLOAD_CAPTURES WHERE ID = 20")); i++)
      Thread.sleep(100);
    assertEquals("COMPLETED", query("WLDB", "SELECT STATUS FROM DBA_WORKLOAD_CAPTURES WHERE ID = 20"));
  }

  @Test
  public void historyListsCapturesAndDeleteRemovesTheChosenOneAfterConfirmation() throws Exception
  {
    sql("WLDB", CAPTURE_ROW + "(30, 'OLD', 'CAPDIR', 'COMPLETED', NULL, NULL, 60, 99, 1, 2, 'NO', 0, 0)");
    start();
    String body = page("event=viewCaptureHistory").body();
    assertTrue(body.contains("/database/workload/captureHistory"));
    String history = attr(body, "captureHistoryBean");
    assertTrue(history.contains("OLD"));
    // the Diagnostic Pack is not licensed, so no AWR export is possible
    assertTrue(history.contains("NOT POSSIBLE"));
    // Sorts by the first column, ascending, before the first row is picked for deletion.
    page("event=sort&source=capturesUIDataSource&value=0&state=ascending&pageName=" + enc("/database/workload/captureHistory"));
    body = page("event=deleteCapture&source=capturesUIDataSource&capturesUIDataSource:selected=0").body();
    String question = attr(body, "confirmMessage");
    // Other tests have added captures too, so row 0 is not always OLD; the name is read from the
    // question instead. The name starts 15 characters after "delete Capture " and ends at the '?'.
    // For example "delete Capture OLD?" gives "OLD".
    String name = question.substring(question.indexOf("delete Capture ") + 15, question.indexOf('?'));
    // Repeating the event with callback=deleteCapture confirms the deletion, which removes the row
    // and then redirects.
    HttpResponse<String> r = page("event=deleteCapture&callback=deleteCapture&source=capturesUIDataSource&capturesUIDataSource:selected=0");
    assertEquals(302, r.statusCode());
    assertNull(query("WLDB", "SELECT ID FROM DBA_WORKLOAD_CAPTURES WHERE NAME = '" + name + "'"));
    body = get(r.headers().firstValue("Location").get()).body();
    assertTrue(attr(body, "confirmationMessages").contains("Capture " + name + " has been deleted."));
  }

  @Test
  public void detailsAndReportOfAPastCapture() throws Exception
  {
    sql("WLDB", CAPTURE_ROW + "(40, 'PAST', 'CAPDIR', 'COMPLETED', TIMESTAMP '2026-01-01 10:00:00', " +
        "TIMESTAMP '2026-01-01 11:30:00', 5400, NULL, NULL, NULL, 'NOT POSSIBLE', 10, 40)");
    start();
    String body = page("event=viewCaptureHistoryDetails&captureId=40").body();
    assertTrue(body.contains("/database/workload/captureDetails"));
    assertTrue(body.contains("View Workload Capture: PAST"));
    // A duration of 5400 seconds is shown as 01:30:00.
    assertTrue(attr(body, "capturedWorkloadBean").contains("01:30:00"));
    assertTrue(attr(page("event=runWorkloadReport&captureId=40").body(), "reportURL")
               .contains("event=processCaptureReport"));
    // no capture, no report link
    assertTrue(!page("event=runWorkloadReport&captureId=").body().contains("attr-reportURL"));
    body = page("event=processCaptureReport&captureId=40").body();
    assertTrue(body.contains("/database/workload/workloadReport"));
    // The report arrives as escaped HTML inside the default bean, with one th/td pair per column.
    assertTrue(attr(body, "defaultBean").contains("&lt;th&gt;NAME&lt;/th&gt;&lt;td&gt;PAST"));
    assertTrue(attr(body, "defaultBean").contains("DURATION_SECS&lt;/th&gt;&lt;td&gt;5400&lt;"));
  }

  @Test
  public void exportAwrWithoutTheDiagnosticPackStopsAtItsMessage() throws Exception
  {
    sql("WLDB", CAPTURE_ROW + "(50, 'AWR', 'CAPDIR', 'COMPLETED', NULL, NULL, 60, 99, 1, 2, 'NO', 0, 0)");
    start();
    String body = page("event=exportAwr&captureId=50").body();
    // The confirmation page explains why the export cannot run and hides the export button.
    assertTrue(body.contains("/database/workload/confirmExportAwr"));
    String bean = attr(body, "defaultBean");
    assertTrue(bean.contains("<dt>whyExportAwrData</dt><dd>Exporting the AWR data needs the Diagnostic Pack.</dd>"));
    assertTrue(bean.contains("<dt>exportAwrButtonRendered</dt><dd>false</dd>"));
    // No EXPORT_AWR scheduler job is created, because the export stops at the message.
    assertNull(query("WLDB", "SELECT JOB_NAME FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME LIKE 'EXPORT_AWR-%'"));
  }

  @Test
  public void pickedDirectoryShowsItsCaptureAndAnEmptyOneIsRefused() throws Exception
  {
    sql("WLDB", CAPTURE_ROW + "(60, 'INDIR', 'CAPDIR', 'COMPLETED', NULL, NULL, 60, NULL, NULL, NULL, 'NO', 0, 0)");
    start();
    String summary = enc("/database/workload/captureSummary");
    assertTrue(page("event=pickDirectory").body().contains("/database/workload/captureSummary"));
    String body = page("event=pickedDirectory&pickDirectory=EMPTYDIR&pageName=" + summary).body();
    // A directory without any capture is refused with an error that names it.
    assertTrue(attr(body, "errorMessages").contains("EMPTYDIR holds no workload capture"));
    body = page("event=pickedDirectory&pickDirectory=CAPDIR&pageName=" + summary).body();
    assertTrue(attr(body, "capturedWorkloadBean").contains("<dd>INDIR</dd>"));
    // Once a directory holding a capture is picked, the summary shows that capture and enables the
    // next button.
    assertTrue(attr(body, "defaultBean").contains("<dt>summaryPageNextDisabled</dt><dd>false</dd>"));
  }

  @Test
  public void directoryObjectCreatedFromTheParametersStepBecomesTheCaptureDirectory()
    throws Exception
  {
    start();
    String parameters = "&pageName=" + enc("/database/workload/captureParameters");
    // The first call redirects to the database object search for directory objects. The callback
    // is encoded in the query, so the search page can return to createDirObject.
    HttpResponse<String> r = page("event=createDirObject" + parameters);
    assertEquals(302, r.statusCode());
    String location = r.headers().firstValue("Location").get();
    assertTrue(location.contains("/em/console/database/databaseObjectsSearch?"));
    assertTrue(location.contains("otype=DIRECTORY_OBJECT"));
    assertTrue(location.contains("callback%3DcreateDirObject"));
    // The return trip carries createOK and the new object's name, which becomes the capture
    // directory.
    String body = page("event=createDirObject&createOK=true&oname=NEWDIR" + parameters).body();
    assertTrue(attr(body, "defaultBean").contains("<dt>captureDirectory</dt><dd>NEWDIR</dd>"));
    assertTrue(attr(body, "confirmationMessages").contains("The directory object has been created."));
  }

  @Test
  public void submittingNowWhileACaptureRunsIsRefused() throws Exception
  {
    sql("WLDB", CAPTURE_ROW + "(70, 'BUSY', 'CAPDIR', 'IN PROGRESS', CURRENT_TIMESTAMP, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0)");
    try
    {
      start();
      // Submitting while capture 70 is still running is refused with a redirect to the capture and
      // replay home page.
      HttpResponse<String> r = page("event=submit&pageName=" + enc("/database/workload/captureReview"));
      assertEquals(302, r.statusCode());
      // the capture and replay home lists the running capture, under the refusal
      String body = get(r.headers().firstValue("Location").get()).body();
      assertTrue(body.contains("/database/workload/captureReplayHome"));
      assertTrue(attr(body, "errorMessages").contains("already running"));
      assertTrue(attr(body, "activeOperations").contains("<td>BUSY</td><td>0</td><td>CAPDIR</td>"));
    }
    finally
    {
      // Row 70 is removed even if an assertion fails, so the running capture does not block
      // submissions in other tests.
      sql("WLDB", "DELETE FROM DBA_WORKLOAD_CAPTURES WHERE ID = 70");
    }
  }
}
