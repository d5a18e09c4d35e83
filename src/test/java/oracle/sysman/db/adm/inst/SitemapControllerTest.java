/*
 * Exercises the instance sitemap controller over HTTP against seeded repository and instance
 * tables. addRows loads one single-instance target and one cluster target before any test runs.
 * Each test then opens a fresh session, logs in and requests the sitemap with different tab,
 * pageNum or datasource parameters. Pages are checked through attr, which cuts one request
 * attribute's HTML block out of the body, and through image, which follows the wait chart's link
 * so that hasColor can look for a wait class's color in the plot. agentSamples writes timed agent
 * samples for the memory-mode test, whose expected rates are derived from those samples.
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

import javax.imageio.ImageIO;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database home page and its performance page, reached as the hand-offs reach them.
 */
public class SitemapControllerTest extends ConsoleTestSupport
{
  /**
   * The base request for the single-instance target; tests append tab, pageNum, metric or message
   * parameters to it.
   */
  private static final String PAGE = "/console/database/instance/sitemap?event=doLoad&target=site_db&type=oracle_database";

  /**
   * Runs once before all tests, so these rows are shared. The single instance gets two sessions
   * waiting on the same User I/O event, and the cluster gets two open instances and one
   * active-session-history sample in the Cluster class.
   */
  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("site_db", "oracle_database", "SITEDB", "SYSTEM", "manager");
    sql("EMREP",
        "UPDATE MGMT_TARGETS SET TYPE_META_VER = '1.0', EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:SITEDB' WHERE TARGET_NAME = 'site_db'",
        "INSERT INTO MGMT_METRICS (METRIC_GUID, TARGET_TYPE, TYPE_META_VER, METRIC_NAME, METRIC_COLUMN, " +
        "METRIC_LABEL, COLUMN_LABEL, CATEGORY_PROP_1, CATEGORY_PROP_2, CATEGORY_PROP_3, CATEGORY_PROP_4, " +
        "CATEGORY_PROP_5) VALUES ('SM1', 'oracle_database', '1.0', 'Load', 'cpu', 'Load', 'CPU %', ' ', ' ', ' ', ' ', ' ')",
        "INSERT INTO MGMT_CURRENT_SEVERITY (TARGET_GUID, METRIC_GUID, KEY_VALUE, SEVERITY_CODE, MESSAGE, " +
        "COLLECTION_TIMESTAMP) VALUES ('G_site_db', 'SM1', ' ', 25, 'CPU is 97%', TIMESTAMP '2026-12-01 10:00:00')",
        "INSERT INTO MGMT_CURRENT_METRICS VALUES ('G_site_db', 'SM1', ' ', 97, TIMESTAMP '2026-12-01 10:05:00')");
    sql("SITEDB", "UPDATE V$INSTANCE SET VERSION = '9.2.0.8.0'",
        "INSERT INTO V$PARAMETER VALUES ('cpu_count', '4')",
        "INSERT INTO EMD_METRIC_AWR_SUMMARY (TARGET_NAME, TARGET_TYPE, COLLECTION_TIME, METRIC_NAME, " +
        "METRIC_COLUMN, AWR_PERIOD, SNAP_TIME, MIN_VALUE, MAX_VALUE, AVG_VALUE, START_TIME, END_TIME) VALUES " +
        "('site_db', 'oracle_database', CURRENT_TIMESTAMP, 'Load', 'cpu', 'AWR_LAST_WEEK', TIMESTAMP '2026-12-01 10:00:00', 2, 6, 4, NULL, NULL), " +
        "('site_db', 'oracle_database', CURRENT_TIMESTAMP, 'Load', 'cpu', 'AWR_LAST_WEEK', TIMESTAMP '2026-12-01 11:00:00', 3, 9, 5, NULL, NULL)",
        "INSERT INTO V$EVENT_NAME VALUES (1, 'db file sequential read', 'User I/O')",
        "INSERT INTO V$SESSION VALUES (10, 1, 5, 'app', 'A1', 111)",
        "INSERT INTO V$SESSION VALUES (11, 7, 5, 'app', 'A1', 111)",
        "INSERT INTO V$SESSION_WAIT VALUES (10, 'db file sequential read', 4, 0)",
        "INSERT INTO V$SESSION_WAIT VALUES (11, 'db file sequential read', 4, 0)");
    addTarget("site_rac", "rac_database", "SITERAC", "SYSTEM", "manager");
    sql("SITERAC", "INSERT INTO GV$INSTANCE VALUES (1, 'rac1', 'h1', '10.2.0.5.0', 'OPEN'), (2, 'rac2', 'h2', '10.2.0.5.0', 'OPEN')",
        "INSERT INTO GV$OSSTAT VALUES ('NUM_CPUS', 8)",
        "INSERT INTO V$ACTIVE_SESSION_HISTORY VALUES (CURRENT_TIMESTAMP, 30, 1, 5, 'app', 'S1', 9, 'gc cr request', 'Cluster', 'WAITING', 4, 501, 77, 'orders', 'insert')");
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    // The block starts at the id attribute rather than at its opening tag, and ends before the
    // next attribute div or at the end of the body for the last block.
    int start = body.indexOf("id=\"attr-" + name + "\"");
    // A missing attribute fails the test with its name instead of letting substring throw.
    assertTrue(name + " missing", start >= 0);
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  private static BufferedImage image(String body) throws Exception
  {
    // The greedy leading .* makes the regex keep the last link in the block, and escaped
    // ampersands are undone so the query string reaches the server intact.
    String url = attr(body, "waitsChartImage").replaceAll("(?s).*<a href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
    // Only the link's path and query are used; they are sent to the loopback address on the base
    // URL's port.
    HttpResponse<byte[]> img = s_client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + URI.create(s_base).getPort() + url)).build(),
                                             HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, img.statusCode());
    // ImageIO.read returns null when no reader recognises the bytes.
    return ImageIO.read(new ByteArrayInputStream(img.body()));
  }

  /** @return whether the plot area (not the legend) shows the color */
  private static boolean hasColor(BufferedImage image, Color color)
  {
    // Scans only the inner region inside these margins and compares whole ARGB values exactly, so
    // a blended shade of the color does not count. The first match returns at once.
    for (int x = 51; x < image.getWidth() - 120; x++)
      for (int y = 21; y < image.getHeight() - 30; y++)
        if (image.getRGB(x, y) == color.getRGB())
          return true;
    return false;
  }

  @Test
  public void homeShowsTheCurrentAlertsAndTheHandOffsMessage() throws Exception
  {
    newSession();
    // Before login the page answers with a redirect to the database login page.
    assertTrue(get(PAGE).headers().firstValue("Location").get().contains("/console/database/login"));
    login("site_db", "oracle_database", "SYSTEM", "manager");
    // With pageNum=1 the home page is rendered, and the timeout_msg text is carried into the info
    // block.
    String body = get(PAGE + "&pageNum=1&timeout_msg=" + enc("Objects have expired")).body();
    assertTrue(body.contains("<div id=\"page\">/database/instance/home</div>"));
    assertTrue(body.contains("<h1>Database Instance: site_db</h1>"));
    String alerts = attr(body, "alerts");
    // Each current-severity row shows its code, the metric and column labels joined by ": ", the
    // message and the current value as a double, so 97 shows as 97.0.
    assertTrue(alerts.contains("25") && alerts.contains("Load: CPU %") && alerts.contains("CPU is 97%") && alerts.contains("97.0"));
    assertTrue(attr(body, "info").contains("Objects have expired"));
  }

  @Test
  public void homeSummarizesTheNamedMetricFromAwr() throws Exception
  {
    newSession();
    login("site_db", "oracle_database", "SYSTEM", "manager");
    // Worked: minimum 2 is the smaller of the rows' minimums 2 and 3, and maximum 9 the larger of
    // 6 and 9. The average 4.5 is (4 + 5) / 2, and the latest value 5 is the average of the later
    // snapshot.
    String summary = attr(get(PAGE + "&metricName=Load&metricColumn=cpu&timePeriod=1").body(), "awrSummary");
    assertTrue(summary.contains("<dt>minimum</dt><dd>2</dd>"));
    assertTrue(summary.contains("<dt>maximum</dt><dd>9</dd>"));
    assertTrue(summary.contains("<dt>average</dt><dd>4.5</dd>"));
    assertTrue(summary.contains("<dt>latestValue</dt><dd>5</dd>"));
  }

  @Test
  public void performancePageDrawsTheActiveSessionsOfEachWaitClass() throws Exception
  {
    newSession();
    login("site_db", "oracle_database", "SYSTEM", "manager");
    String body = get(PAGE + "&tab=perf").body();
    assertTrue(body.contains("<div id=\"page\">/database/instance/performance</div>"));
    // Each curve links its wait class to a detail page, with the class URL-encoded ("/" as %2F,
    // space as +) and the ampersands HTML-escaped.
    assertTrue(attr(body, "waitsChartCurves").contains("waitDetails?event=doLoad&amp;target=site_db&amp;type=oracle_database&amp;waitClass=User+I%2FO"));
    BufferedImage chart = image(body);
    // the two sessions waiting on User I/O, none committing
    assertTrue(hasColor(chart, Color.blue));
    assertFalse(hasColor(chart, Color.orange));
  }

  @Test
  public void clusterDatabasePerformancePageDrawsItsClusterWaits() throws Exception
  {
    newSession();
    login("site_rac", "rac_database", "SYSTEM", "manager");
    // Here pageNum=2 reaches the performance page without tab=perf; the Cluster class comes from
    // the active-session-history row.
    String body = get("/console/database/instance/sitemap?event=doLoad&target=site_rac&type=rac_database&pageNum=2").body();
    assertTrue(attr(body, "waitsChartCurves").contains("Cluster"));
    assertTrue(hasColor(image(body), Color.lightGray));
  }

  @Test
  public void clusterDatabaseWithNoRunningInstanceLinksItsActivityToTheCluster() throws Exception
  {
    // down_rac gets no GV$INSTANCE rows, so it has no running instance. The body is passed as the
    // failure message so that a mismatch shows the page.
    addTarget("down_rac", "rac_database", "DOWNRAC", "SYSTEM", "manager");
    newSession();
    login("down_rac", "rac_database", "SYSTEM", "manager");
    String body = get("/console/database/instance/sitemap?event=doLoad&target=down_rac&type=rac_database").body();
    assertTrue(body, body.matches("(?s).*<dt>instActivityDest</dt><dd><a href=\"[^\"]*instanceActivity[^\"]*target=down_rac\".*"));
  }

  /** @return the agent's sga_stats row of a query: its samples, latest first, seconds ago */
  private static String agentSamples(String query, Object... ageAndRows)
  {
    // Ages and rows alternate in ageAndRows. Each pair becomes a "yyyy-MM-dd HH:mm:ss" time that
    // many seconds before now in the default zone, a newline, the rows and a "$". An odd count
    // throws ArrayIndexOutOfBoundsException, and a non-Integer age throws ClassCastException.
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < ageAndRows.length; i += 2)
      b.append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 1000L * (Integer)ageAndRows[i])))
       .append("\n").append(ageAndRows[i + 1]).append("$");
    return "INSERT INTO EMD_METRIC_SGA_STATS VALUES ('mem_db', 'oracle_database', CURRENT_TIMESTAMP, '" + query + "', '" + b + "')";
  }

  @Test
  public void memoryModeAsksForTheHostLoginThenShowsTheRatesOfTheAgentsSamples() throws Exception
  {
    addTarget("mem_db", "oracle_database", "MEMDB", "SYSTEM", "manager");
    sql("EMREP", "UPDATE MGMT_TARGETS SET HOST_NAME = 'memhost', EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:MEMDB' WHERE TARGET_NAME = 'mem_db'",
        "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('memhost', 'oracle', 'secret')");
    // The statistic names, in the order in which each history sample lists its values, one per
    // line.
    String stats = "user commits,0\nuser rollbacks,1\nlogons cumulative,2\nphysical reads,3\nredo size,4\nCPU used when call started,5";
    // statistics 15 s apart: 30 commits, 3 logons, 600 reads, 30 KB of redo; 1 then 3 of 15
    // sampled sessions on CPU; 30 then 75 of User I/O (class 8)
    sql("MEMDB", "INSERT INTO EMD_METRIC_SGA_STATUS VALUES ('mem_db', 'oracle_database', CURRENT_TIMESTAMP, 'enable')",
        agentSamples("NUMSTATSQUERY", 60, "6"), agentSamples("STATSNUMQUERY", 60, stats),
        agentSamples("ALLSTATSHISTORY", 15, "130\n10\n53\n1600\n51200\n450", 30, "100\n10\n50\n1000\n20480\n300"),
        agentSamples("ALLSTATS", 15, "130\n10\n53\n1600\n51200\n450"),
        agentSamples("WAITEVENTSHISTORY", 15, "1,Q,5,a,0,C,1,5,0\n2,Q,5,a,0,C,1,5,0\n3,Q,5,a,0,C,1,5,0", 30, "1,Q,5,a,0,C,1,5,0"),
        agentSamples("WAITEVENTS", 15, "1,Q,5,a,0,C,1,5,0\n2,Q,5,a,0,C,1,5,0\n3,Q,5,a,0,C,1,5,0"),
        agentSamples("TOTALWAITSHISTORY", 15, "db file sequential read,8,0,0,75", 30, "db file sequential read,8,0,0,30"),
        agentSamples("TOTALWAITS", 15, "db file sequential read,8,0,0,75"));
    newSession();
    String page = "/console/database/instance/sitemap?event=doLoad&target=mem_db&type=oracle_database&tab=perf&datasource=SGA";
    // With the SGA datasource and no host login yet in the session, the host login page is shown
    // instead of the performance page.
    assertTrue(get(page).body().contains("<div id=\"page\">/database/instance/hostLogin.jsp</div>"));
    // The host credentials travel as query parameters. A wrong password renders the login page
    // again with an error, and the right one redirects with 302 back to the page.
    String login = "/console/database/instance/sitemap?event=hostLogin&target=mem_db&type=oracle_database&datasource=SGA&sgaUser=oracle&sgaPasswd=";
    String refused = get(login + "wrong").body();
    assertTrue(refused.contains("hostLogin.jsp") && refused.contains("Invalid host user name or password"));
    HttpResponse<String> accepted = get(login + "secret");
    assertEquals(302, accepted.statusCode());
    String body = get(accepted.headers().firstValue("Location").get()).body();
    // Tags are collapsed to spaces so values can be matched as space-separated tokens. Worked:
    // between the 30 s and 15 s samples, logons go from 50 to 53 and redo from 20480 to 51200
    // bytes. That gives 3 / 15 = 0.2 logons and 30720 / 15 bytes = 2 KB per second, and with 30
    // commits and no rollbacks, 3 / 30 = 0.1 and 1 KB per transaction.
    String series = attr(body, "memoryModeSeries").replaceAll("(<[^>]+>)+", " ");
    // per second and per transaction: 0.2 and 0.1 logons, 80 and 40 KB read, 2 and 1 KB of
    // redo, 2 transactions
    assertTrue(series.contains(" 0.2 0.1 80.0 40.0 2.0 1.0 2.0 1.0 "));
    // the history's rate, and again now: the agent has no newer sample
    assertEquals(2, series.split(" User I/O 3.0 ").length - 1);
    // 1 and 3 of 15 sessions on CPU
    assertTrue(series.contains(" 6.666667 ") && series.contains(" 20.0 "));
    // the active sessions averaged over the samples each point rolls up: 1, then 2 on CPU,
    // drawn up to half the chart's height at its start
    assertTrue(image(body).getRGB(52, 150) != Color.white.getRGB());
  }
}
