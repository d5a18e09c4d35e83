/*
 * Tests the baseline controller in its two forms: pages under /console/baselines render state,
 * while events under /console/baseline change it and redirect. Those redirects often go first to a
 * confirmation page unless conf=y is sent. addRows registers one target with collection off,
 * 30-day retention and one data source whose values lie 1, 2, 3 and 20.5 days back, and it logs in
 * once, so all tests share that session and the rows others leave behind. Tests that depend on
 * which baseline is active reset the statuses themselves. follow loads an event's redirect target,
 * where the event's message appears, and day builds the encoded dates that static baselines take.
 */
package oracle.sysman.db.bsln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Metric baselines: pages at /console/baselines/<page>, events at /console/baseline?event=...
 */
public class BaselineControllerTest extends ConsoleTestSupport
{
  /**
   * The query parameters naming the seeded target and its type, appended to most requests.
   */
  private static final String TGT = "tgnm=bsdb&tgtp=oracle_database";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("bsdb", "oracle_database", "BSDB", "SYSTEM", "manager");
    // Values 10, 20 and 60 fall within any trailing week. Value 500 lies outside a week but inside
    // the static test's interval from 25 to 10 days ago.
    sql("EMREP",
        "INSERT INTO MGMT_BSLN_TARGETS VALUES ('bsdb', 'oracle_database', 'N', 30)",
        "INSERT INTO MGMT_BSLN_DATASOURCES VALUES ('DS1', 'bsdb', 'oracle_database', 'Load', 'cpuPerSec', 'performance')",
        "INSERT INTO MGMT_BSLN_METRIC_VALUES VALUES ('DS1', SYSDATE - 1, 10)",
        "INSERT INTO MGMT_BSLN_METRIC_VALUES VALUES ('DS1', SYSDATE - 2, 20)",
        "INSERT INTO MGMT_BSLN_METRIC_VALUES VALUES ('DS1', SYSDATE - 3, 60)",
        "INSERT INTO MGMT_BSLN_METRIC_VALUES VALUES ('DS1', SYSDATE - 20.5, 500)");
    // The only login in this class: every test reuses this session.
    login("bsdb", "oracle_database", "SYSTEM", "manager");
  }

  private static String location(HttpResponse<String> r)
  {
    // Empty when the response carries no redirect.
    return r.headers().firstValue("Location").orElse("");
  }

  /** @return the page an event redirects to, loaded as a browser does: it shows the event's messages */
  private static String follow(HttpResponse<String> r) throws Exception
  {
    String page = location(r);
    // Keeps the path and query from /console onward. A Location without /console, including the
    // empty one, makes substring throw StringIndexOutOfBoundsException.
    return get(page.substring(page.indexOf("/console"))).body();
  }

  private static String day(int daysAgo)
  {
    // Formats the date daysAgo days before now as a MEDIUM date in the default locale and
    // URL-encodes it. The long literal keeps the product from overflowing int.
    return enc(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
               .format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
  }

  @Test
  public void systemStatusShowsCollectedAndKeptDaysAndTheCollectionToggle() throws Exception
  {
    String body = get("/console/baselines/systemStatus?" + TGT + "&event=doLoad").body();
    assertTrue(body, body.contains("/database/baselines/systemStatus"));
    assertTrue(body.matches("(?s).*accumulation.*?<dd>19</dd>.*"));
    // The retention of 30 days comes from the target's baseline row.
    assertTrue(body.matches("(?s).*retention.*?<dd>30</dd>.*"));
    assertTrue(body.contains("/console/baseline?") && body.contains("event=enableCollection"));
  }

  @Test
  public void enableCollectionAsksForConfirmationThenSwitchesItOn() throws Exception
  {
    // Without conf the event only redirects to the confirmation page, and loading that page leaves
    // collection off.
    HttpResponse<String> r = get("/console/baseline?event=enableCollection&" + TGT);
    assertEquals(302, r.statusCode());
    assertTrue(location(r).contains("/console/baselines/baselineConfirm"));
    follow(r);
    assertEquals("N", query("EMREP", "SELECT COLLECTING FROM MGMT_BSLN_TARGETS"));
    r = get("/console/baseline?event=enableCollection&conf=y&" + TGT);
    assertTrue(location(r).contains("/console/baselines/systemStatus"));
    assertTrue(follow(r).contains("Baseline collection has been enabled."));
    assertEquals("Y", query("EMREP", "SELECT COLLECTING FROM MGMT_BSLN_TARGETS"));
    // Collection is switched off again because later tests expect bsdb's flag to be N.
    follow(get("/console/baseline?event=disableCollection&conf=y&" + TGT));
    assertEquals("N", query("EMREP", "SELECT COLLECTING FROM MGMT_BSLN_TARGETS"));
  }

  @Test
  public void createsRollingBaselineWithStatisticsOfItsTrailingDays() throws Exception
  {
    // Worked: the trailing 7 days hold the values 1, 2 and 3 days back, so the average is (10 + 20
    // + 60) / 3 = 30, and 500 is excluded. The statistics row is keyed by target, type and name
    // joined with dots.
    HttpResponse<String> r = get("/console/baseline?event=create&bsln=week&bltp=R&ivdy=7&sivk=XX&" + TGT);
    assertTrue(follow(r).contains("Baseline Trailing 7 Days has been created."));
    assertEquals("R", query("EMREP", "SELECT TYPE FROM MGMT_BSLN_BASELINES WHERE NAME = 'week'"));
    assertEquals(30.0, ((Number)query("EMREP", "SELECT AVERAGE FROM MGMT_BSLN_STATISTICS " +
                                      "WHERE BSLN_GUID = 'bsdb.oracle_database.week'")).doubleValue(), 1e-9);
    String list = get("/console/baselines/allBaselines?" + TGT).body();
    // A rolling baseline is listed under its generated name, not under bsln.
    assertTrue(list.matches("(?s).*baselineNames.*?<td>Trailing 7 Days</td>.*"));
  }

  @Test
  public void computePreviewsTheStatisticsOfABaselineBeingDefined() throws Exception
  {
    // compute works in the background: its redirect lands on the define page with event=refresh,
    // which is polled up to 50 times at 100 ms until the statistics table appears.
    HttpResponse<String> r = get("/console/baseline?event=compute&bsln=preview&bltp=R&ivdy=7&sivk=XX&" + TGT);
    String page = location(r);
    assertTrue(page.contains("/console/baselines/defineBaseline") && page.contains("event=refresh"));
    String body = "";
    for (int i = 0; i < 50 && !body.contains("preCreateDataSources</dt><dd><table>"); i++)
    {
      Thread.sleep(100);
      body = get(page.substring(page.indexOf("/console"))).body();
    }
    assertTrue(body.contains("preCreateDataSources</dt><dd><table><tr><td><dl><dt>average</dt><dd>30.0</dd>"));
    // the computed statistics, as the statistics page of the baseline being defined shows them
    body = get("/console/baselines/metricStatistics?bsln=preview&bltp=R&ivdy=7&sivk=XX&mtrc=DS1&" + TGT).body();
    assertTrue(body.substring(body.indexOf("dataSource")).matches("(?s).*average.*?<dd>30.0</dd>.*"));
    // Previewing stores no baseline.
    assertNull(query("EMREP", "SELECT NAME FROM MGMT_BSLN_BASELINES WHERE NAME = 'preview'"));
  }

  @Test
  public void createsStaticBaselineOverItsIntervalThroughTheProgressPage() throws Exception
  {
    // The interval from 25 to 10 days ago holds only the 500 value, so the stored maximum is 500,
    // and the baseline gets exactly one interval row.
    HttpResponse<String> r = get("/console/baseline?event=create&bsln=old&bltp=S&sivk=HX&ivdb=" + day(25) +
                                 "&ivde=" + day(10) + "&" + TGT);
    assertTrue(location(r).contains("/console/baselines/allBaselines"));
    assertTrue(follow(r).contains("Baseline old has been created."));
    assertEquals(500.0, ((Number)query("EMREP", "SELECT MAX(MAXIMUM) FROM MGMT_BSLN_STATISTICS " +
                                       "WHERE BSLN_GUID = 'bsdb.oracle_database.old'")).doubleValue(), 1e-9);
    assertEquals(1L, ((Number)query("EMREP", "SELECT COUNT(*) FROM MGMT_BSLN_INTERVALS " +
                                    "WHERE BSLN_GUID = 'bsdb.oracle_database.old'")).longValue());
  }

  @Test
  public void dropAsksForConfirmationThenRemovesTheBaseline() throws Exception
  {
    sql("EMREP", "INSERT INTO MGMT_BSLN_BASELINES VALUES ('bsdb.oracle_database.gone', 'bsdb', " +
                 "'oracle_database', 'gone', 'S', 'XX', NULL, 'INACTIVE')");
    HttpResponse<String> r = get("/console/baseline?event=drop&bsln=gone&" + TGT);
    assertTrue(location(r).contains("/console/baselines/baselineConfirm"));
    follow(r);
    r = get("/console/baseline?event=drop&bsln=gone&conf=y&" + TGT);
    assertTrue(location(r).contains("/console/baselines/allBaselines"));
    // The drop only happens on the confirmed second request; the message shows on the page the
    // redirect leads to.
    assertTrue(follow(r).contains("Baseline gone has been dropped."));
    assertNull(query("EMREP", "SELECT NAME FROM MGMT_BSLN_BASELINES WHERE NAME = 'gone'"));
  }

  @Test
  public void metricStatisticsShowsTheStoredStatisticsOfTheChosenMetric() throws Exception
  {
    sql("EMREP", "INSERT INTO MGMT_BSLN_BASELINES VALUES ('bsdb.oracle_database.stat', 'bsdb', " +
                 "'oracle_database', 'stat', 'S', 'XX', NULL, 'INACTIVE')",
        "INSERT INTO MGMT_BSLN_STATISTICS VALUES ('bsdb.oracle_database.stat', 'DS1', 'X/X', 4, 42.5, 1, 99, 3)");
    // The statistics shown are the stored row's, with average 42.5, and the column is taken from
    // data source DS1.
    String body = get("/console/baselines/metricStatistics?bsln=stat&bgid=1&mtrc=DS1&" + TGT).body();
    String view = body.substring(body.indexOf("dataSource"));
    assertTrue(view.matches("(?s).*average.*?<dd>42.5</dd>.*"));
    assertTrue(view.matches("(?s).*metricColumn.*?<dd>cpuPerSec</dd>.*"));
  }

  @Test
  public void activatingAStaticBaselineDeactivatesTheActiveOne() throws Exception
  {
    sql("EMREP", "INSERT INTO MGMT_BSLN_BASELINES VALUES ('bsdb.oracle_database.a1', 'bsdb', " +
                 "'oracle_database', 'a1', 'S', 'XX', NULL, 'ACTIVE')",
        "INSERT INTO MGMT_BSLN_BASELINES VALUES ('bsdb.oracle_database.a2', 'bsdb', " +
        "'oracle_database', 'a2', 'S', 'XX', NULL, 'INACTIVE')");
    // a1 starts ACTIVE; activating a2 must leave only a2 active.
    follow(get("/console/baseline?event=activate&bltp=S&bsln=a2&conf=y&" + TGT));
    assertEquals("INACTIVE", query("EMREP", "SELECT STATUS FROM MGMT_BSLN_BASELINES WHERE NAME = 'a1'"));
    assertEquals("ACTIVE", query("EMREP", "SELECT STATUS FROM MGMT_BSLN_BASELINES WHERE NAME = 'a2'"));
    String body = get("/console/baselines/systemStatus?" + TGT).body();
    assertTrue(body.matches("(?s).*activeBaselineName.*?<dd>a2</dd>.*"));
  }

  @Test
  public void choosingNoBaselineDeactivatesTheActiveOneOnceConfirmed() throws Exception
  {
    sql("EMREP", "UPDATE MGMT_BSLN_BASELINES SET STATUS = 'INACTIVE'",
        "INSERT INTO MGMT_BSLN_BASELINES VALUES ('bsdb.oracle_database.d1', 'bsdb', " +
        "'oracle_database', 'd1', 'S', 'XX', NULL, 'ACTIVE')");
    // Activating with bltp=X and no name redirects to a confirmation for the deactivate event.
    String confirm = location(get("/console/baseline?event=activate&bltp=X&" + TGT));
    assertTrue(confirm.contains("/console/baselines/baselineConfirm") && confirm.contains("event=deactivate"));
    get(confirm.substring(confirm.indexOf("/console")));
    // The confirmation page is loaded first; then its query string is resent to the event URL with
    // conf=y.
    follow(get("/console/baseline" + confirm.substring(confirm.indexOf('?')) + "&conf=y"));
    assertEquals("INACTIVE", query("EMREP", "SELECT STATUS FROM MGMT_BSLN_BASELINES WHERE NAME = 'd1'"));
  }

  @Test
  public void activatingARollingBaselineCreatesItAndMakesItActive() throws Exception
  {
    // Activating a rolling definition that has no stored baseline creates it under its generated
    // name.
    assertTrue(follow(get("/console/baseline?event=activate&bltp=R&ivdy=14&sivk=XW&conf=y&" + TGT))
                 .contains("Baseline Trailing 14 Days is active."));
    assertEquals("ACTIVE", query("EMREP", "SELECT STATUS FROM MGMT_BSLN_BASELINES WHERE TYPE = 'R' " +
                                          "AND INTERVAL_DAYS = 14"));
    String body = get("/console/baselines/systemStatus?" + TGT).body();
    assertTrue(body.matches("(?s).*activeBaselineName.*?<dd>Trailing 14 Days</dd>.*"));
  }

  @Test
  public void setsAndClearsAlertThresholdsOfChosenMetrics() throws Exception
  {
    sql("EMREP", "INSERT INTO MGMT_BSLN_BASELINES VALUES ('bsdb.oracle_database.th', 'bsdb', " +
                 "'oracle_database', 'th', 'S', 'XX', NULL, 'INACTIVE')");
    // olvl=3 is stored as the threshold parameters' occurrence count for the baseline, and
    // clearing removes that row.
    follow(get("/console/baseline?event=setThresholds&bsln=th&mthd=SIGLVL&wlvl=0.95&clvl=0.99&olvl=3" +
               "&idta=NONE&mtrx=DS1&" + TGT));
    assertEquals(3L, ((Number)query("EMREP", "SELECT NUM_OCCURRENCES FROM MGMT_BSLN_THRESHOLD_PARMS " +
                                    "WHERE BSLN_GUID = 'bsdb.oracle_database.th'")).longValue());
    follow(get("/console/baseline?event=clearThresholds&bsln=th&mtrx=DS1&" + TGT));
    assertNull(query("EMREP", "SELECT NUM_OCCURRENCES FROM MGMT_BSLN_THRESHOLD_PARMS " +
                              "WHERE BSLN_GUID = 'bsdb.oracle_database.th'"));
  }

  @Test
  public void normalizedChartsShowTheActiveBaselinesMetrics() throws Exception
  {
    // All baselines are set inactive first so that nb is the only active one, whatever earlier
    // tests left active.
    sql("EMREP", "UPDATE MGMT_BSLN_BASELINES SET STATUS = 'INACTIVE'",
        "INSERT INTO MGMT_BSLN_BASELINES VALUES ('bsdb.oracle_database.nb', 'bsdb', " +
        "'oracle_database', 'nb', 'S', 'XX', NULL, 'ACTIVE')",
        "INSERT INTO MGMT_BSLN_STATISTICS VALUES ('bsdb.oracle_database.nb', 'DS1', 'X/X', 4, 42.5, 1, 99, 3)");
    String body = get("/console/baselines/normalizedBaseline?" + TGT + "&event=doLoad").body();
    assertTrue(body.matches("(?s).*dataSourceGuids.*?<dd>DS1</dd>.*"));
  }

  @Test
  public void normalizedChartsShowTheDistanceFromTheBaselineDampedAsChosen() throws Exception
  {
    // Target nrm exists only in the baseline tables. Its value from half a day ago is the one
    // normalized against the stored statistics.
    sql("EMREP", "INSERT INTO MGMT_BSLN_DATASOURCES VALUES ('DS8', 'nrm', 'oracle_database', 'Load', 'io', 'performance')",
        "INSERT INTO MGMT_BSLN_METRIC_VALUES VALUES ('DS8', SYSDATE - 0.5, 51.5)",
        "INSERT INTO MGMT_BSLN_BASELINES VALUES ('nrm.oracle_database.n8', 'nrm', 'oracle_database', 'n8', 'S', 'XX', NULL, 'ACTIVE')",
        "INSERT INTO MGMT_BSLN_STATISTICS VALUES ('nrm.oracle_database.n8', 'DS8', 'X/X', 4, 42.5, 1, 99, 3)");
    String page = "/console/baselines/normalizedBaseline?tgnm=nrm&tgtp=oracle_database&event=doLoad";
    // 51.5 is 3 deviations of 3 above the average 42.5
    assertTrue(get(page).body().matches("(?s).*normalizedValues.*?<td>3.0</td>.*"));
    // With ndmp=2 the distance is damped to 3.0 / 2 = 1.5, and the configure link keeps the chosen
    // ndmp.
    String body = get(page + "&ndmp=2").body();
    assertTrue(body.matches("(?s).*normalizedValues.*?<td>1.5</td>.*"));
    assertTrue(body.matches("(?s).*configureURI.*?ndmp=2.*"));
  }

  @Test
  public void rollingBaselineOfFewerThanSevenDaysIsRefused() throws Exception
  {
    // A 3-day rolling request is refused with a message, and nothing is stored.
    HttpResponse<String> r = get("/console/baseline?event=create&bsln=short&bltp=R&ivdy=3&sivk=XX&" + TGT);
    assertTrue(follow(r).contains("The number of days must be at least 7."));
    assertNull(query("EMREP", "SELECT NAME FROM MGMT_BSLN_BASELINES WHERE NAME = 'short'"));
  }

  @Test
  public void staticBaselineNameTakenIsNotCreatedAgain() throws Exception
  {
    sql("EMREP", "INSERT INTO MGMT_BSLN_BASELINES VALUES ('bsdb.oracle_database.taken', 'bsdb', " +
                 "'oracle_database', 'taken', 'S', 'XX', NULL, 'INACTIVE')");
    // Creating a static baseline under an existing name leaves that baseline without computed
    // statistics.
    follow(get("/console/baseline?event=create&bsln=taken&bltp=S&sivk=HX&ivdb=" + day(25) + "&ivde=" +
               day(10) + "&" + TGT));
    assertNull(query("EMREP", "SELECT MAX(MAXIMUM) FROM MGMT_BSLN_STATISTICS " +
                              "WHERE BSLN_GUID = 'bsdb.oracle_database.taken'"));
  }

  @Test
  public void collectionIsNotSwitchedWhenRefusedOrOnATargetTheRepositoryDoesNotKnow() throws Exception
  {
    // ghost has a baseline row but was never registered with addTarget, so enabling its collection
    // is refused.
    sql("EMREP", "INSERT INTO MGMT_BSLN_TARGETS VALUES ('ghost', 'oracle_database', 'N', 30)");
    HttpResponse<String> r = get("/console/baseline?event=enableCollection&conf=y&tgnm=ghost&tgtp=oracle_database");
    assertTrue(follow(r).contains("You do not have the privileges for this operation."));
    assertEquals("N", query("EMREP", "SELECT COLLECTING FROM MGMT_BSLN_TARGETS WHERE TARGET_NAME = 'ghost'"));
    // conf=n declines the change and reports it without touching the flag.
    r = get("/console/baseline?event=enableCollection&conf=n&" + TGT);
    assertTrue(follow(r).contains("Baseline collection was not enabled."));
    assertEquals("N", query("EMREP", "SELECT COLLECTING FROM MGMT_BSLN_TARGETS WHERE TARGET_NAME = 'bsdb'"));
  }

  @Test
  public void hourlySubintervalsKeepStatisticsPerHourAndShowTheCurrentHours() throws Exception
  {
    addTarget("hxdb", "oracle_database", "HXDB", "SYSTEM", "manager");
    // Collection is already on for hxdb, and its data source is separate from bsdb's.
    sql("EMREP", "INSERT INTO MGMT_BSLN_TARGETS VALUES ('hxdb', 'oracle_database', 'Y', 30)",
        "INSERT INTO MGMT_BSLN_DATASOURCES VALUES ('DS9', 'hxdb', 'oracle_database', 'Load', 'cpuPerSec', 'performance')",
        // this hour one and two days ago, and twelve hours apart from it
        "INSERT INTO MGMT_BSLN_METRIC_VALUES VALUES ('DS9', SYSDATE - 1, 10), ('DS9', SYSDATE - 2, 20), ('DS9', SYSDATE - 2.5, 90)");
    String tgt = "tgnm=hxdb&tgtp=oracle_database";
    // Worked: the values 1 and 2 days back share the current hour and average (10 + 20) / 2 = 15.
    // The one 2.5 days back falls twelve hours off and forms the second statistics row.
    follow(get("/console/baseline?event=create&bsln=hx&bltp=R&ivdy=7&sivk=HX&" + tgt));
    assertEquals(2L, ((Number)query("EMREP", "SELECT COUNT(*) FROM MGMT_BSLN_STATISTICS " +
                                    "WHERE BSLN_GUID = 'hxdb.oracle_database.hx'")).longValue());
    String body = get("/console/baselines/metricStatistics?bsln=hx&bgid=1&mtrc=DS9&" + tgt).body();
    // The page for bgid=1 shows the current hour's group, whose average is 15.0.
    assertTrue(body.substring(body.indexOf("dataSource")).matches("(?s).*average.*?<dd>15.0</dd>.*"));
  }
}
