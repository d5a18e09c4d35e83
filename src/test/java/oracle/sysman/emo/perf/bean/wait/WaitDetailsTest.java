/*
 * Checks the wait details page against three kinds of source. The 9.2 database wait_db is read
 * from V$SESSION and V$SESSION_WAIT, agent SGA samples are stored in EMD_METRIC_SGA_STATS, and 10g
 * targets use V$ACTIVE_SESSION_HISTORY. Each test requests the page for one wait class and reads
 * the bean's getters from the rendered HTML with value, which turns nested tables into bracketed
 * lists so a whole table can be compared as one string. addRows seeds wait_db and logs in once for
 * the class, while later tests create their own target and schema and log in to it first.
 * Percentages are each row's share of the samples counted for the chosen class.
 */
package oracle.sysman.emo.perf.bean.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The wait details page of a 9i database (no ASH): the current session waits rolled up by the
 * WAIT_ROLLUP metric into SQL, session and file counts of the chosen wait class.
 */
public class WaitDetailsTest extends ConsoleTestSupport
{
  /**
   * The wait class is appended last, URL-encoded, as in User%20I/O.
   */
  private static final String PAGE = "/console/database/instance/waitDetails?event=doLoad&target=wait_db&type=oracle_database&waitClass=";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("wait_db", "oracle_database", "WAITDB", "SYSTEM", "manager");
    // Sessions 10 and 11 wait on User I/O under SQL A1, 12 waits on an Application event under B2,
    // 13 waits on an idle event under C3, and 14 names a User I/O event under B2.
    sql("WAITDB", "UPDATE V$INSTANCE SET VERSION = '9.2.0.8.0'",
        "INSERT INTO V$EVENT_NAME VALUES (1, 'db file sequential read', 'User I/O')",
        "INSERT INTO V$EVENT_NAME VALUES (2, 'enq: TX - row lock contention', 'Application')",
        "INSERT INTO V$EVENT_NAME VALUES (3, 'SQL*Net message from client', 'Idle')",
        "INSERT INTO V$SESSION VALUES (10, 1, 5, 'app', 'A1', 111)",
        "INSERT INTO V$SESSION VALUES (11, 7, 5, 'app', 'A1', 111)",
        "INSERT INTO V$SESSION VALUES (12, 3, 6, 'batch', 'B2', 222)",
        "INSERT INTO V$SESSION VALUES (13, 4, 6, 'batch', 'C3', 333)",
        "INSERT INTO V$SESSION VALUES (14, 5, 6, 'batch', 'B2', 222)",
        "INSERT INTO V$SESSION_WAIT VALUES (10, 'db file sequential read', 4, 0)",
        "INSERT INTO V$SESSION_WAIT VALUES (11, 'db file sequential read', 4, 0)",
        "INSERT INTO V$SESSION_WAIT VALUES (12, 'enq: TX - row lock contention', 0, 0)",
        "INSERT INTO V$SESSION_WAIT VALUES (13, 'SQL*Net message from client', 0, 0)",
        "INSERT INTO V$SESSION_WAIT VALUES (14, 'db file sequential read', 7, 3)");
    // The tests that use PAGE rely on this login rather than logging in themselves.
    login("wait_db", "oracle_database", "SYSTEM", "manager");
  }

  /**
   * @return the value of one getter of the wait details bean (the first with that name), its
   *         lists written as [a, b]
   */
  private static String value(String body, String name)
  {
    int start = body.indexOf("<dt>" + name + "</dt><dd>");
    assertTrue(name + " missing", start >= 0);
    // 13 is the length of "<dt></dt><dd>", so start lands on the first character of the value.
    start += name.length() + 13;
    int end = start;
    // Counts nested dd tags until the one closing this value; end then sits one past the '<' of
    // that closing tag, hence end - 1 below.
    for (int open = 1; open > 0; end++)
      open += body.startsWith("<dd>", end) ? 1 : body.startsWith("</dd>", end) ? -1 : 0;
    // The row separator is replaced before the bare row tags are stripped, since stripping first
    // would break it up. For example, "<table><tr><td>A</td></tr><tr><td>B</td></tr></table>"
    // becomes "[A, B]".
    return body.substring(start, end - 1)
      .replace("</td></tr><tr><td>", ", ").replace("<table>", "[").replace("</table>", "]")
      .replace("<tr><td>", "").replace("</td></tr>", "");
  }

  @Test
  public void userIOCountsTheWaitingSessionsBySqlAndEvent() throws Exception
  {
    String body = get(PAGE + "User%20I/O").body();
    assertTrue(body.contains("<h1>Active Sessions Waiting: User I/O</h1>"));
    // Only sessions 10 and 11 count: 14's event is User I/O, but the CPU test counts it there,
    // matching the nonzero last value of its wait row.
    assertEquals("Total Sample Count: 2", value(body, "sampleCountMessage"));
    // Both samples share SQL A1 with hash 111, so one row holds 2 of 2, 100%.
    assertEquals("[[A1, 111, db file sequential read, 2, 100.0]]",
                 value(body.substring(body.indexOf("<dt>sqlTable</dt>")), "rows"));
    // Each session is one of the two samples, so session 11 holds 50%.
    assertTrue(value(body.substring(body.indexOf("<dt>sessionTable</dt>")), "rows")
                 .contains("[11, 7, 5, app, db file sequential read, 1, 50.0]"));
    // The single event in the class gets color index 0.
    assertTrue(body.contains("<dt>masterChartColors</dt><dd><dl><dt>db file sequential read</dt><dd>0</dd></dl>"));
  }

  @Test
  public void cpuCountsSessionsOnCpuByItem() throws Exception
  {
    String body = get(PAGE + "CPU").body();
    assertTrue(body.contains("<h1>Active Sessions Working: CPU Used</h1>"));
    // Session 14 is the only one counted on CPU, under B2.
    assertEquals("[[B2, 222, 1, 100.0]]", value(body.substring(body.indexOf("<dt>sqlTable</dt>")), "rows"));
  }

  @Test
  public void overviewCountsEveryStateButIdle() throws Exception
  {
    String body = get(PAGE + "Overview").body();
    assertTrue(body.contains("<h1>Top Activity</h1>"));
    String rows = value(body.substring(body.indexOf("<dt>sqlTable</dt>")), "rows");
    // Idle session 13 is left out. A1 counts sessions 10 and 11, and B2 counts 12 waiting and 14
    // on CPU, so each holds 2 of 4.
    assertTrue(rows.contains("[A1, 111, 2, 50.0]") && rows.contains("[B2, 222, 2, 50.0]"));
    assertFalse(rows.contains("C3"));
  }

  @Test
  public void sgaDatasourceRollsUpTheAgentsSample() throws Exception
  {
    addTarget("sga_db", "oracle_database", "SGADB", "SYSTEM", "manager");
    // EMD_URL holds a JDBC URL to the SGADB schema, where the agent's sample is inserted next.
    sql("EMREP", "UPDATE MGMT_TARGETS SET EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:SGADB' WHERE TARGET_NAME = 'sga_db'");
    // sessions 21, 22 and 24 (a row with the program) wait on User I/O (class 8), 23 is on CPU
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    // A sample is a timestamp line followed by one comma-separated line per session, ended by '$'.
    // Session 23's C with class 0 keeps it out of User I/O.
    sql("SGADB", "INSERT INTO EMD_METRIC_SGA_STATS VALUES ('sga_db', 'oracle_database', CURRENT_TIMESTAMP, 'WAITEVENTS', '" + time
        + "\n21,Q9,5,db file scattered read,3,W,2,5,8\n22,Q9,5,db file scattered read,3,W,4,5,8\n23,Q8,6,latch free,0,C,2,5,0\n24,Q9,5,db file scattered read,3,W,9,5,sqlplus,8$')");
    login("sga_db", "oracle_database", "SYSTEM", "manager");
    String body = get("/console/database/instance/waitDetails?event=doLoad&target=sga_db&type=oracle_database&datasource=SGA&waitClass=User%20I/O").body();
    // Sessions 21, 22 and 24 share Q9, so the one row counts 3 of 3.
    assertEquals("[[Q9, 5, db file scattered read, 3, 100.0]]", value(body.substring(body.indexOf("<dt>sqlTable</dt>")), "rows"));
    // Session 24's extra field fills the program column of its session row.
    assertTrue(value(body.substring(body.indexOf("<dt>sessionTable</dt>")), "rows").contains("[24, 9, 5, sqlplus, "));
  }

  @Test
  public void sgaSessionWithoutSqlIdIsCounted() throws Exception
  {
    addTarget("nosql_db", "oracle_database", "NOSQLDB", "SYSTEM", "manager");
    sql("EMREP", "UPDATE MGMT_TARGETS SET EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:NOSQLDB' WHERE TARGET_NAME = 'nosql_db'");
    // session 26 runs no SQL: its SQL id is empty
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    sql("NOSQLDB", "INSERT INTO EMD_METRIC_SGA_STATS VALUES ('nosql_db', 'oracle_database', CURRENT_TIMESTAMP, 'WAITEVENTS', '" + time
        + "\n25,Q9,5,db file scattered read,3,W,2,5,8\n26,,0,db file scattered read,3,W,4,5,8$')");
    login("nosql_db", "oracle_database", "SYSTEM", "manager");
    String body = get("/console/database/instance/waitDetails?event=doLoad&target=nosql_db&type=oracle_database&datasource=SGA&waitClass=User%20I/O").body();
    // The row with no SQL id is still counted, with an empty program column; it is 1 of the 2
    // samples, 50%.
    assertTrue(value(body.substring(body.indexOf("<dt>sessionTable</dt>")), "rows").contains("[26, 4, 5, , db file scattered read, 1, 50.0]"));
  }

  @Test
  public void tenGRollsUpTheLastFiveMinutesOfActiveSessionHistory() throws Exception
  {
    addTarget("ash_db", "oracle_database", "ASHDB", "SYSTEM", "manager");
    // Sessions 30 and 31 wait on User I/O now, 32 is on CPU and 33's sample is six minutes old, so
    // only 30 and 31 count. Service number 77 is resolved through V$SERVICES to sales.
    sql("ASHDB", "INSERT INTO V$SERVICES VALUES ('sales', 77)",
        "INSERT INTO V$ACTIVE_SESSION_HISTORY VALUES (CURRENT_TIMESTAMP, 30, 1, 5, 'app', 'S1', 9, 'db file sequential read', 'User I/O', 'WAITING', 4, 501, 77, 'orders', 'insert')",
        "INSERT INTO V$ACTIVE_SESSION_HISTORY VALUES (CURRENT_TIMESTAMP, 31, 1, 5, 'app', 'S1', 9, 'db file sequential read', 'User I/O', 'WAITING', 4, 501, 77, 'orders', 'insert')",
        "INSERT INTO V$ACTIVE_SESSION_HISTORY VALUES (CURRENT_TIMESTAMP, 32, 1, 5, 'app', 'S2', 8, null, null, 'ON CPU', 0, 0, 77, 'orders', 'query')",
        "INSERT INTO V$ACTIVE_SESSION_HISTORY VALUES (DATEADD('MINUTE', -6, CURRENT_TIMESTAMP), 33, 1, 5, 'app', 'S1', 9, 'db file sequential read', 'User I/O', 'WAITING', 4, 501, 77, 'orders', 'insert')");
    login("ash_db", "oracle_database", "SYSTEM", "manager");
    String body = get("/console/database/instance/waitDetails?event=doLoad&target=ash_db&type=oracle_database&waitClass=User%20I/O").body();
    // Both counted samples share S1 with hash 9, so the row holds 2 of 2.
    assertEquals("[[S1, 9, db file sequential read, 2, 100.0]]", value(body.substring(body.indexOf("<dt>sqlTable</dt>")), "rows"));
    assertEquals("[[sales, db file sequential read, 2, 100.0]]",
                 value(body.substring(body.indexOf("<dt>serviceTable</dt>")), "rows"));
  }

  /** Logs in to a 10g database whose active session history the test fills. */
  private static void ashTarget(String target, String sid, String... rows) throws Exception
  {
    addTarget(target, "oracle_database", sid, "SYSTEM", "manager");
    // One slot more than the rows, for the V$SERVICES row that goes first.
    String[] inserts = new String[rows.length + 1];
    inserts[0] = "INSERT INTO V$SERVICES VALUES ('sales', 77)";
    for (int i = 0; i < rows.length; i++)
      inserts[i + 1] = "INSERT INTO V$ACTIVE_SESSION_HISTORY VALUES (CURRENT_TIMESTAMP, " + rows[i] + ")";
    sql(sid, inserts);
    login(target, "oracle_database", "SYSTEM", "manager");
  }

  @Test
  public void userIOTopFilesAndObjectsCountTheSamplesWaitingOnThem() throws Exception
  {
    ashTarget("io_db", "IODB",
              "40, 1, 5, 'app', 'S1', 9, 'db file sequential read', 'User I/O', 'WAITING', 6, 7001, 77, 'orders', 'insert'",
              "41, 1, 5, 'app', 'S1', 9, 'db file sequential read', 'User I/O', 'WAITING', 9, 7002, 77, 'orders', 'insert'",
              "42, 1, 5, 'app', 'S1', 9, 'db file sequential read', 'User I/O', 'WAITING', 9, 7002, 77, 'orders', 'insert'",
              "43, 1, 5, 'app', 'S2', 8, null, null, 'ON CPU', 3, 7003, 77, 'orders', 'query'");
    String body = get("/console/database/instance/waitDetails?event=doLoad&target=io_db&type=oracle_database&waitClass=User%20I/O").body();
    String files = value(body.substring(body.indexOf("<dt>fileTable</dt>")), "rows");
    // File 9 has two waiting samples and file 6 one, so 2/3 and 1/3. Matching only up to "66."
    // keeps the check independent of the decimals rendered, and file 3 appears only on the CPU
    // sample.
    assertTrue(files.startsWith("[[9, 2, 66.") && files.contains("[6, 1, 33."));
    assertFalse(files.contains("[3,"));
    String objects = value(body.substring(body.indexOf("<dt>objTable</dt>")), "rows");
    // Objects follow the same count: 7002 twice, 7001 once, and 7003 only on the CPU sample.
    assertTrue(objects.contains("[7002, db file sequential read, 2, 66.") && objects.contains("[7001, db file sequential read, 1, 33."));
    assertFalse(objects.contains("7003"));
  }

  @Test
  public void serviceModuleAndActionTablesRollUpToTheirOwnColumn() throws Exception
  {
    ashTarget("sma_db", "SMADB",
              "50, 1, 5, 'app', 'S1', 9, 'db file sequential read', 'User I/O', 'WAITING', 4, 501, 77, 'orders', 'insert'",
              "51, 1, 5, 'app', 'S1', 9, 'db file sequential read', 'User I/O', 'WAITING', 4, 501, 77, 'orders', 'update'",
              "52, 1, 5, 'app', 'S1', 9, 'db file sequential read', 'User I/O', 'WAITING', 4, 501, 77, 'billing', 'insert'");
    String body = get("/console/database/instance/waitDetails?event=doLoad&target=sma_db&type=oracle_database&waitClass=User%20I/O").body();
    // All three samples belong to service 77.
    assertEquals("[[sales, db file sequential read, 3, 100.0]]", value(body.substring(body.indexOf("<dt>serviceTable</dt>")), "rows"));
    String modules = value(body.substring(body.indexOf("<dt>moduleTable</dt>")), "rows");
    // Modules are keyed by service and module: orders twice, billing once.
    assertTrue(modules.startsWith("[[sales, orders, db file sequential read, 2, 66.") && modules.contains("[sales, billing, db file sequential read, 1, 33."));
    String actions = value(body.substring(body.indexOf("<dt>actionTable</dt>")), "rows");
    // The three samples have distinct module and action pairs, so three rows start with "[sales".
    // Splitting on that text yields one more piece than there are matches.
    assertEquals(3, actions.split("\\[sales").length - 1);
    // the 10g chart is drawn from the same history: its event's curve
    assertTrue(body.contains("<dt>curveCount</dt><dd>1</dd>"));
  }

  @Test
  public void chartClickMovesTheWindowAndTheTablesFollow() throws Exception
  {
    addTarget("slide_db", "oracle_database", "SLIDEDB", "SYSTEM", "manager");
    sql("EMREP", "UPDATE MGMT_TARGETS SET EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:SLIDEDB' WHERE TARGET_NAME = 'slide_db'");
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Dropping the milliseconds makes each sample time a whole second, so the timeClick values
    // sent below equal the timestamps written with second precision.
    long now = System.currentTimeMillis() / 1000 * 1000;
    long older = now - 8 * 60000, newer = now - 60000;
    // the agent's history, latest sample first: Q2 waits one and two minutes ago, Q1 eight
    // minutes ago; the page shows the latest until a click moves its window
    sql("SLIDEDB", "INSERT INTO EMD_METRIC_SGA_STATS VALUES ('slide_db', 'oracle_database', CURRENT_TIMESTAMP, 'WAITEVENTSHISTORY', '"
        + f.format(new Date(newer)) + "\n31,Q2,5,db file scattered read,3,W,2,5,8$" + f.format(new Date(newer - 60000))
        + "\n31,Q2,5,db file scattered read,3,W,2,5,8$" + f.format(new Date(older)) + "\n30,Q1,5,db file scattered read,3,W,2,5,8$')",
        "INSERT INTO EMD_METRIC_SGA_STATS VALUES ('slide_db', 'oracle_database', CURRENT_TIMESTAMP, 'WAITEVENTS', '"
        + f.format(new Date(now)) + "\n32,Q3,5,db file scattered read,3,W,2,5,8$')",
        "INSERT INTO EMD_METRIC_SGA_STATUS VALUES ('slide_db', 'oracle_database', CURRENT_TIMESTAMP, 'enable')");
    login("slide_db", "oracle_database", "SYSTEM", "manager");
    String page = "/console/database/instance/waitDetails?event=doLoad&target=slide_db&type=oracle_database&datasource=SGA&waitClass=User%20I/O";
    String body = get(page).body();
    // the latest five minutes hold Q2, not the sample eight minutes old
    String rows = value(body.substring(body.indexOf("<dt>sqlTable</dt>")), "rows");
    assertTrue(rows.contains("Q2") && !rows.contains("Q1"));
    // one session waits at each sample, also where a window holds two
    assertTrue(value(body.substring(body.indexOf("<dt>waitAreaChart</dt>")), "values").startsWith("[[1.0, 1.0, 1.0"));
    // Clicking at the older sample's time moves the window to it, where Q1 is the only sample, 1
    // of 1.
    body = get(page + "&timeClick=" + older).body();
    assertEquals("[[Q1, 5, db file scattered read, 1, 100.0]]", value(body.substring(body.indexOf("<dt>sqlTable</dt>")), "rows"));
    // a click half a minute after a sample moves the window there too
    body = get(page + "&timeClick=" + (older + 30000)).body();
    assertEquals("[[Q1, 5, db file scattered read, 1, 100.0]]", value(body.substring(body.indexOf("<dt>sqlTable</dt>")), "rows"));
  }
}
