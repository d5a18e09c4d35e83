/*
 * Drives the ADDM controller over HTTP against a database seeded with four hourly workload
 * snapshots and a completed ADDM task, 7, over snapshots 3 to 4 with its findings, recommendations
 * and SQL. Tests read request attributes with attr, compare value lists in the HTML that list
 * builds, and follow redirects through their Location headers. query reads the repository back to
 * check what a run created or changed. Several tests first view a task or open the run page, then
 * send the events that act on it. The second target, addm_restart, starts with no snapshots.
 */
package oracle.sysman.db.adm.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ADDM pages at database/instance/hdm: a task's findings over the waits chart of the
 * workload repository's snapshots, its report, running ADDM over a period and now.
 */
public class HdmControllerTest extends ConsoleTestSupport
{
  private static final String PAGE = "/console/database/instance/hdm?target=addm_db&type=oracle_database";

  /** snapshots 1 to 4, an hour apart up to an hour ago */
  private static String snap(int id)
  {
    // DATEADD puts snapshot id at id - 5 hours from the current minute, so snapshot 1 is four
    // hours back and snapshot 4 one hour back.
    return "INSERT INTO DBA_HIST_SNAPSHOT VALUES (" + id + ", 1234, 1, DATEADD('HOUR', " + (id - 5)
      + ", DATE_TRUNC('MINUTE', LOCALTIMESTAMP)))";
  }

  /** per hour: 2 sessions in the database, 1 on CPU, 0.5 waiting for user I/O */
  private static String stats(int id)
  {
    // The counters are cumulative microseconds, with 3600000000 being one hour. At snapshot id, DB
    // time is 2 * (id - 1) hours, DB CPU is id - 1 hours and the user I/O event is (id - 1) / 2
    // hours, so only their differences between snapshots give per-hour rates.
    long h = (id - 1) * 3600000000L;
    return "INSERT INTO DBA_HIST_SYS_TIME_MODEL VALUES (" + id + ", 1234, 1, 'DB time', " + 2 * h + "), ("
      + id + ", 1234, 1, 'DB CPU', " + h + "); INSERT INTO DBA_HIST_SYSTEM_EVENT VALUES (" + id
      + ", 1234, 1, 'db file sequential read', 'User I/O', " + h / 2 + ")";
  }

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("addm_db", "oracle_database", "ADDM", "SYSTEM", "manager");
    // Task 7's START_SNAPSHOT and END_SNAPSHOT tie it to snapshots 3 and 4. Finding 1's impact,
    // 3600000000, is one hour of DB time, and finding 2 is an INFORMATION finding with none. The
    // actions name sqlA and sqlB, whose text DBA_HIST_SQLTEXT holds.
    sql("ADDM",
        "INSERT INTO V$PARAMETER VALUES ('cpu_count', '2')",
        snap(1), snap(2), snap(3), snap(4), stats(1), stats(2), stats(3), stats(4),
        "INSERT INTO DBA_ADVISOR_TASKS (TASK_ID, TASK_NAME, ADVISOR_NAME, STATUS, OWNER) VALUES (7, 'ADDM_3_4', 'ADDM', 'COMPLETED', 'SYSTEM')",
        "INSERT INTO DBA_ADVISOR_PARAMETERS VALUES (7, 'START_SNAPSHOT', '3'), (7, 'END_SNAPSHOT', '4')",
        "INSERT INTO DBA_ADVISOR_FINDINGS (TASK_ID, FINDING_ID, MESSAGE, TYPE, IMPACT) VALUES"
          + " (7, 1, 'SQL statements consuming significant database time', 'PROBLEM', 3600000000),"
          + " (7, 2, 'No problem with the undo tablespace', 'INFORMATION', 0)",
        "INSERT INTO DBA_ADVISOR_RECOMMENDATIONS VALUES (7, 1, 1, 'SQL Tuning', 2000000000), (7, 2, 1, 'SQL Tuning', 1000000000)",
        "INSERT INTO DBA_ADVISOR_ACTIONS (TASK_ID, REC_ID, ACTION_ID, COMMAND, ATTR1) VALUES"
          + " (7, 1, 1, 'RUN SQL TUNING ADVISOR', 'sqlA'), (7, 2, 2, 'RUN SQL TUNING ADVISOR', 'sqlB')",
        "INSERT INTO DBA_HIST_SQLTEXT (SQL_ID, SQL_TEXT) VALUES ('sqlA', 'SELECT a FROM t'), ('sqlB', 'SELECT b FROM t')");
    login("addm_db", "oracle_database", "SYSTEM", "manager");
    // addm_restart gets no rows here. chartNeedsSnapshotsAndStartsAfterARestart checks its empty
    // state and then adds its own snapshots.
    addTarget("addm_restart", "oracle_database", "ADDM2", "SYSTEM", "manager");
    login("addm_restart", "oracle_database", "SYSTEM", "manager");
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    // The block ends at the next attribute block's opening div, or at the end of the body. A
    // missing id fails the test.
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  /** @return the HTML of a list of values, as the page shows it */
  private static String list(String... items)
  {
    // For example, list("1.0", "0.5") gives
    // <table><tr><td>1.0</td></tr><tr><td>0.5</td></tr></table>, one row per value.
    return "<table><tr><td>" + String.join("</td></tr><tr><td>", items) + "</td></tr></table>";
  }

  @Test
  public void taskFindingsOverTheWaitsChart() throws Exception
  {
    String body = get(PAGE + "&event=view&task_id=7").body();
    assertTrue(body.contains("/database/instance/hdm/results"));
    String results = attr(body, "HDMResultsBean");
    // DB time from snapshot 3 to 4: one hour of 2 active sessions; the information finding hidden
    assertTrue(results.contains("<dt>dBElapsedTime</dt><dd>7200000000</dd>"));
    // split yields one more piece than there are findingID labels, hence the - 1. Only finding 1
    // is listed, since the INFORMATION finding is hidden by default.
    assertEquals(1, results.split("<dt>findingID</dt>").length - 1);
    // The impact is a share of DB time: 3600000000 / 7200000000 = 50.0 percent.
    assertTrue(results.contains("<dt>impactInPct</dt><dd>50.0</dd><dt>message</dt><dd>SQL statements consuming significant database time</dd>"));
    // Values come series after series, three intervals each (1-2, 2-3, 3-4): CPU, then user I/O,
    // then other waits. Other waits are DB time 2 - CPU 1 - I/O 0.5 = 0.5.
    String waits = attr(body, "waitsBean");
    // per hour: CPU 1, user I/O 0.5, other 0.5; the axis reaches their sum
    assertTrue(waits.contains("<dt>values</dt><dd>" + list("1.0", "1.0", "1.0", "0.5", "0.5", "0.5", "0.5", "0.5", "0.5") + "</dd>"));
    assertTrue(waits.contains("<dt>maxValue</dt><dd>2.0</dd>"));
    // the icon of snapshot 4, where task 7 ended, is the selected ADDM run
    assertTrue(waits.contains("<dt>indexOfSelectedIcon</dt><dd>2</dd>"));
    // Icons stand for snapshots 2, 3 and 4, the ends of the three intervals, so index 0 is
    // snapshot 2. The selected run's icon uses its own image.
    assertTrue(waits.contains("hdmRunSelected.gif"));

    body = get(PAGE + "&task_id=7&source=hideShowInfo&event=show").body();
    // The show event from hideShowInfo lists the INFORMATION finding as well, giving two.
    assertEquals(2, attr(body, "HDMResultsBean").split("<dt>findingID</dt>").length - 1);
  }

  @Test
  public void waitsChartImageStacksTheWaits() throws Exception
  {
    String url = "/dynamicImage/database/instance/hdm/waits?chart=waitsChart";
    // The chart URL carries no target or task parameter.
    assertTrue(attr(get(PAGE + "&event=view&task_id=7").body(), "waitsChartURL").contains(url));
    HttpResponse<byte[]> png = s_client.send(HttpRequest.newBuilder(URI.create(s_base + url)).build(),
      HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("image/png", png.headers().firstValue("Content-Type").get());
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.body()));
    // CPU 1 under user I/O 0.5 under other waits 0.5, up to the axis top of 2
    int cpu = 0, io = 0, other = 0;
    for (int y = 0; y < image.getHeight(); y++)
    {
      // Walks the middle column from top to bottom, counting pixels of each series colour.
      int rgb = image.getRGB(image.getWidth() / 2, y);
      cpu += rgb == Color.green.getRGB() ? 1 : 0;
      io += rgb == Color.blue.getRGB() ? 1 : 0;
      other += rgb == Color.pink.getRGB() ? 1 : 0;
    }
    // With the axis at 2, the CPU band should be about twice the I/O band, and I/O about equal to
    // other, within 2 pixels for rounding. io > 20 keeps the bands tall enough for these ratios to
    // mean something.
    assertTrue(io > 20 && Math.abs(cpu - 2 * io) <= 2 && Math.abs(io - other) <= 2);
  }

  @Test
  public void findingDetailsShowItsShareOfDatabaseTime() throws Exception
  {
    get(PAGE + "&event=view&task_id=7");
    String body = get(PAGE + "&event=findingDetails&task_id=7&findingID=1").body();
    assertTrue(body.contains("/database/instance/hdm/findingDetails"));
    String details = attr(body, "HDMFindingDetailsBean");
    // On this page the share is a whole number, 50. An impact of 3600000000 microseconds is 60
    // minutes.
    assertTrue(details.contains("<dt>impactInPct</dt><dd>50</dd>"));
    assertTrue(details.contains("<dt>impactInMin</dt><dd>60</dd>"));
    // a recommendation's benefit as a plain number
    assertTrue(details, details.contains("<td>SQL Tuning</td></tr><tr><td>2000000000</td>"));
    assertTrue(details.contains("SQL statements consuming significant database time"));
    assertTrue(attr(body, "findingDetailsAvailable").contains("true"));
  }

  @Test
  public void fullAdditionalInfoOfASubFinding() throws Exception
  {
    // Sub-finding 2's MORE_INFO is what the viewFullAdditionalInfo page shows as additionalInfo.
    sql("ADDM", "UPDATE DBA_ADVISOR_FINDINGS SET MORE_INFO = 'Undo reads took 2% of database time.' WHERE TASK_ID = 7 AND FINDING_ID = 2");
    String body = get(PAGE + "&event=viewFullAdditionalInfo&task_id=7&findingID=1&subFindingID=2&subFindingLevel=1").body();
    assertTrue(body.contains("/database/instance/hdm/viewFullAdditionalInfo"));
    assertTrue(attr(body, "HDMFindingDetailsBean").contains("<dt>additionalInfo</dt><dd>Undo reads took 2% of database time.</dd>"));
  }

  @Test
  public void tuneTheSelectedStatementsOfAFinding() throws Exception
  {
    String finding = PAGE + "&task_id=7&findingID=1";
    get(finding + "&event=findingDetails");
    // recTable:length gives two rows, and selected:0=1 picks only row index 1, the recommendation
    // on sqlB. The redirect carries task 7's snapshots 3 and 4.
    String one = get(finding + "&event=runSQLTuningAdvisor&recTable:length=2&recTable:selected:0=1")
      .headers().firstValue("Location").get();
    assertTrue(one.contains("sqlB") && !one.contains("sqlA"));
    assertTrue(one.contains("&beginSnapId=3&endSnapId=4"));

    String set = get(finding + "&event=runSQLTuningAdvisor&recTable:length=2&recTable:selected:0=0&recTable:selected:1=1")
      .headers().firstValue("Location").get();
    assertTrue(set.contains("/console/database/instance/sqltune?event=tunesqls"));
    // Cutting at '/console' drops the scheme and host of the Location, since get takes a path.
    String body = get(set.substring(set.indexOf("/console"))).body();
    assertTrue(body.contains("SELECT a FROM t") && body.contains("SELECT b FROM t"));

    // the set is created with the handed statements, and the task tunes both
    String accept = set.substring(set.indexOf("/console")).replace("event=tunesqls", "event=acceptOptions");
    // Accepting with a new tuning set scheduled now starts a background process, whose id the page
    // shows.
    Matcher process = Pattern.compile("id=\"attr-processId\"><h2>processId</h2>(\\d+)<")
      .matcher(get(accept + "&isSTS=true&newSTS=true&scheduleTypeSB=now").body());
    assertTrue(process.find());
    String results = null;
    // Polls refresh up to 100 times, sleeping 50 ms after each try, until a Location header
    // appears. String.valueOf turns a missing result into "null" for the assertion message.
    for (int i = 0; i < 100 && results == null; i++, Thread.sleep(50))
      results = get(accept.replace("event=acceptOptions", "event=refresh") + "&processId=" + process.group(1))
        .headers().firstValue("Location").orElse(null);
    Matcher task = Pattern.compile("task_id=(\\d+)").matcher(String.valueOf(results));
    assertTrue(results, task.find());
    // The new task's DBA_ADVISOR_OBJECTS rows with TYPE_ID 7, joined in order, must name both
    // statements.
    assertEquals("sqlA,sqlB", query("ADDM", "SELECT LISTAGG(ATTR1, ',') WITHIN GROUP (ORDER BY ATTR1) FROM DBA_ADVISOR_OBJECTS WHERE TYPE_ID = 7 AND TASK_ID = " + task.group(1)));
  }

  @Test
  public void reportListsTheFindings() throws Exception
  {
    get(PAGE + "&event=view&task_id=7");
    String body = get(PAGE + "&event=viewReport&task_id=7").body();
    assertTrue(body.contains("/database/instance/hdm/report"));
    String report = attr(body, "HDMResultsBean");
    assertTrue(report.contains("Task: ADDM_3_4"));
    // Findings appear in FINDING_ID order in the report text.
    assertTrue(report.indexOf("FINDING 1") < report.indexOf("FINDING 2"));
  }

  @Test
  public void runAddmOverTheLastTwoSnapshots() throws Exception
  {
    String body = get(PAGE + "&event=launchHDM").body();
    assertTrue(body.contains("/database/instance/hdm/runHdmPage"));
    // With no icon chosen, okFromHDM creates a completed task over the last two snapshots, 3 and
    // 4, and redirects to it.
    String created = get(PAGE + "&event=okFromHDM&HDMTaskName=MY_ADDM").headers().firstValue("Location").get();
    int id = ((Number)query("ADDM", "SELECT TASK_ID FROM DBA_ADVISOR_TASKS WHERE TASK_NAME = 'MY_ADDM' AND STATUS = 'COMPLETED'")).intValue();
    assertTrue(created.contains("task_id=" + id));
    assertEquals("3", query("ADDM", "SELECT PARAMETER_VALUE FROM DBA_ADVISOR_PARAMETERS WHERE TASK_ID = " + id + " AND PARAMETER_NAME = 'START_SNAPSHOT'"));
    assertEquals("4", query("ADDM", "SELECT PARAMETER_VALUE FROM DBA_ADVISOR_PARAMETERS WHERE TASK_ID = " + id + " AND PARAMETER_NAME = 'END_SNAPSHOT'"));
  }

  @Test
  public void rerunATaskOverANewPeriod() throws Exception
  {
    get(PAGE + "&event=launchHDM");
    get(PAGE + "&event=okFromHDM&HDMTaskName=EDIT_ADDM");
    int id = ((Number)query("ADDM", "SELECT TASK_ID FROM DBA_ADVISOR_TASKS WHERE TASK_NAME = 'EDIT_ADDM'")).intValue();
    // This finding is planted on the task, and the rerun below must remove it.
    sql("ADDM", "INSERT INTO DBA_ADVISOR_FINDINGS (TASK_ID, FINDING_ID, MESSAGE) VALUES (" + id + ", 1, 'old finding')");
    String end = "SELECT PARAMETER_VALUE FROM DBA_ADVISOR_PARAMETERS WHERE TASK_ID = " + id + " AND PARAMETER_NAME = 'END_SNAPSHOT'";
    Object endSnap = query("ADDM", end);
    // the start moved to snapshot 2, the first icon
    get(PAGE + "&event=iconClicked&pageName=/database/instance/hdm/runHdmPage&timeChoice=start&iconIndex=0");
    // In EDIT_MODE the run first asks for confirmation. doResetAndRunTask then reruns the same
    // task under its id.
    String body = get(PAGE + "&event=okFromHDM&mode=EDIT_MODE").body();
    assertTrue(body.contains("/database/confirmation.jsp"));
    String reload = get(PAGE + "&event=doResetAndRunTask").headers().firstValue("Location").get();
    assertTrue(reload.contains("task_id=" + id));
    assertEquals("2", query("ADDM", "SELECT PARAMETER_VALUE FROM DBA_ADVISOR_PARAMETERS WHERE TASK_ID = " + id + " AND PARAMETER_NAME = 'START_SNAPSHOT'"));
    // Only the start changed: the end read before the edit is kept, the task completes again and
    // the planted finding is gone.
    assertEquals(endSnap, query("ADDM", end));
    assertEquals("COMPLETED", query("ADDM", "SELECT STATUS FROM DBA_ADVISOR_TASKS WHERE TASK_ID = " + id));
    assertEquals(null, query("ADDM", "SELECT MESSAGE FROM DBA_ADVISOR_FINDINGS WHERE TASK_ID = " + id));
  }

  @Test
  public void runAddmNowTakesASnapshot() throws Exception
  {
    // This is the live DB time counter that the new snapshot 5 must copy.
    sql("ADDM", "INSERT INTO V$SYS_TIME_MODEL VALUES ('DB time', 99000000000)");
    String body = get(PAGE + "&event=doRunADDMNow").body();
    assertTrue(body.contains("/database/instance/simpleProcessPage.jsp"));
    Object value = null;
    // The snapshot is taken in the background, so the test polls up to 50 times, 100 ms apart, for
    // snapshot 5's row.
    for (int i = 0; i < 50 && value == null; i++, Thread.sleep(100))
      value = query("ADDM", "SELECT VALUE FROM DBA_HIST_SYS_TIME_MODEL WHERE SNAP_ID = 5");
    assertEquals(99000000000L, ((Number)value).longValue());
    // the database's analysis of the new period is the latest task shown
    Object task = null;
    // The test waits likewise for the task ending at snapshot 5, whose start must be 4, the
    // snapshot before it.
    for (int i = 0; i < 50 && task == null; i++, Thread.sleep(100))
      task = query("ADDM", "SELECT TASK_ID FROM DBA_ADVISOR_PARAMETERS WHERE PARAMETER_NAME = 'END_SNAPSHOT' AND PARAMETER_VALUE = '5'");
    assertEquals("4", query("ADDM", "SELECT PARAMETER_VALUE FROM DBA_ADVISOR_PARAMETERS WHERE TASK_ID = " + task + " AND PARAMETER_NAME = 'START_SNAPSHOT'"));
    // A request without an event redirects to the latest task, which is now this one.
    assertTrue(get(PAGE).headers().firstValue("Location").get().endsWith("task_id=" + ((Number)task).intValue()));
  }

  @Test
  public void unknownTaskAndSnapshotWithoutTaskAreReported() throws Exception
  {
    String body = get(PAGE + "&event=view&task_id=99").body();
    assertTrue(body.contains("Task 99 is not an ADDM task."));

    // Only an end snapshot, 2, is given, and no task ends there. The redirect carries task_id=-2,
    // which the followed page reports as no task for those snapshots.
    String forward = get(PAGE + "&endSnapID=2").headers().firstValue("Location").get();
    assertTrue(forward.endsWith("task_id=-2"));
    body = get(forward.substring(forward.indexOf("/console"))).body();
    assertTrue(body.contains("No ADDM task analysed the snapshots chosen."));
    // A task must match both ends: snapshots 2 to 4 find none, while 3 to 4 find a task.
    assertTrue(get(PAGE + "&endSnapID=4&startSnapID=2").headers().firstValue("Location").get().endsWith("task_id=-2"));
    assertTrue(get(PAGE + "&endSnapID=4&startSnapID=3").headers().firstValue("Location").get().matches(".*task_id=[0-9]+"));
  }

  @Test
  public void runWithStartAfterEndIsRefused() throws Exception
  {
    get(PAGE + "&event=launchHDM");
    get(PAGE + "&event=iconClicked&pageName=/database/instance/hdm/runHdmPage&timeChoice=start&iconIndex=2");
    // The earlier iconClicked moved the start to icon 2, snapshot 4, the latest seeded snapshot.
    // That start is not earlier than the end, so the run is refused and no BAD_ADDM task exists.
    String body = get(PAGE + "&event=okFromHDM&HDMTaskName=BAD_ADDM").body();
    assertTrue(body.contains("Choose a start snapshot earlier than the end snapshot."));
    assertEquals(null, query("ADDM", "SELECT TASK_ID FROM DBA_ADVISOR_TASKS WHERE TASK_NAME = 'BAD_ADDM'"));
  }

  @Test
  public void chartNeedsSnapshotsAndStartsAfterARestart() throws Exception
  {
    String page = "/console/database/instance/hdm?target=addm_restart&type=oracle_database&event=view";
    assertTrue(get(page).body().contains("The workload repository holds no snapshots of this instance."));
    // Run ADDM without snapshots to choose from
    assertTrue(get(page.replace("event=view", "event=launchHDM")).body().contains("/database/instance/hdm/runHdmPage"));

    // the instance restarted before snapshot 3: its statistics began again from zero
    for (int id = 1; id <= 5; id++)
    {
      // CPU is 0 and 1 hour at snapshots 1 and 2, then falls back to 0, 1 and 2 hours at snapshots
      // 3 to 5. DB time is 4 times CPU before the fall and 2 times after.
      long h = (id < 3 ? id - 1 : id - 3) * 3600000000L;
      // Snapshot id is id - 6 hours from the current minute, so snapshot 5 is one hour back.
      sql("ADDM2", "INSERT INTO DBA_HIST_SNAPSHOT VALUES (" + id + ", 1234, 1, DATEADD('HOUR', " + (id - 6)
          + ", DATE_TRUNC('MINUTE', LOCALTIMESTAMP)))",
          "INSERT INTO DBA_HIST_SYS_TIME_MODEL VALUES (" + id + ", 1234, 1, 'DB time', " + (id < 3 ? 4 : 2) * h
          + "), (" + id + ", 1234, 1, 'DB CPU', " + h + ")");
    }
    String waits = attr(get(page).body(), "waitsBean");
    // Only intervals 3-4 and 4-5, after the restart, are charted. CPU is 1 and 1, user I/O is 0
    // and 0 with no events stored, and other waits are 2 - 1 - 0 = 1 and 1.
    assertTrue(waits.contains("<dt>values</dt><dd>" + list("1.0", "1.0", "0.0", "0.0", "1.0", "1.0") + "</dd>"));
  }
}
