/*
 * Drives the SQL tuning controller over HTTP against a seeded tuning database. addRows loads a
 * cursor-cache statement, a two-statement tuning set named PEAK, and a completed task 7 with
 * findings, recommendations, actions and a plan. loginAgain gives every test a fresh logged-in
 * session, so state the controller keeps between events starts empty. Many tests must therefore
 * first send viewstmt or tunests, because implement, acceptOptions and the job events work on what
 * that event stored. Long tunings are followed through waitForResults, which polls the processing
 * page until it redirects, and outcomes are read through attr blocks and direct queries.
 */
package oracle.sysman.db.adm.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.emo.perf.bean.sqlt.SQLStmt;
import oracle.sysman.emo.perf.bean.sqlt.SqlTuningProcessBean;
import oracle.sysman.emo.perf.bean.sqlt.TuningTask;
import oracle.sysman.util.jdbc.EMConnection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SQL Tuning Advisor pages: tuning a statement or a SQL tuning set, viewing a task's results
 * and a statement's recommendations and plans, and implementing the recommendations.
 */
public class SqltuneControllerTest extends ConsoleTestSupport
{
  private static final String PAGE = "/console/database/instance/sqltune?target=tune_db&type=oracle_database";
  /**
   * Addresses object 1 of task 7, the statement with the INDEX and SQL PROFILE recommendations and
   * the only seeded plan.
   */
  private static final String STMT = PAGE + "&task_id=7&objectId=1";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("tune_db", "oracle_database", "TUNEDB", "SYSTEM", "manager");
    // Task 7's object 1 carries INDEX with benefit 80 and SQL PROFILE with benefit 60, and object
    // 2 carries STATISTICS with 20 and RESTRUCTURE SQL with 10. In the plan, the second line is
    // the child of the first.
    sql("TUNEDB",
        "INSERT INTO V$SQL VALUES ('a1b2c3', 0, 111, 'SELECT * FROM emp WHERE deptno = 10')",
        "INSERT INTO DBA_SQLSET_DEFINITIONS VALUES (1, 'PEAK', 'SCOTT', NULL, SYSDATE, SYSDATE)",
        "INSERT INTO DBA_SQLSET_STATEMENTS (SQLSET_ID, SQL_ID, SQL_TEXT) VALUES (1, 'p1', 'SELECT 1 FROM dual')",
        "INSERT INTO DBA_SQLSET_STATEMENTS (SQLSET_ID, SQL_ID, SQL_TEXT) VALUES (1, 'p2', 'SELECT 2 FROM dual')",
        "INSERT INTO DBA_ADVISOR_TASKS VALUES (7, 'TASK_7', 'SQL Tuning Advisor', 'COMPLETED', TIMESTAMP '2026-01-01 10:00:00', TIMESTAMP '2026-01-01 10:00:42', 'SYSTEM')",
        "INSERT INTO DBA_ADVISOR_OBJECTS VALUES (7, 1, 7, 'f9x8', '222', 'SELECT ename FROM emp WHERE sal > 100')",
        "INSERT INTO DBA_ADVISOR_OBJECTS VALUES (7, 2, 7, 'g0y9', NULL, 'SELECT 3 FROM dual')",
        "INSERT INTO DBA_ADVISOR_FINDINGS (TASK_ID, FINDING_ID, OBJECT_ID, MESSAGE) VALUES (7, 1, 1, 'EMP has no index on SAL')",
        "INSERT INTO DBA_ADVISOR_FINDINGS (TASK_ID, FINDING_ID, OBJECT_ID, MESSAGE) VALUES (7, 2, 2, 'EMP has stale statistics')",
        "INSERT INTO DBA_ADVISOR_RECOMMENDATIONS VALUES (7, 1, 1, 'INDEX', 80)",
        "INSERT INTO DBA_ADVISOR_RECOMMENDATIONS VALUES (7, 2, 1, 'SQL PROFILE', 60)",
        "INSERT INTO DBA_ADVISOR_RECOMMENDATIONS VALUES (7, 3, 2, 'STATISTICS', 20)",
        "INSERT INTO DBA_ADVISOR_RECOMMENDATIONS VALUES (7, 4, 2, 'RESTRUCTURE SQL', 10)",
        "INSERT INTO DBA_ADVISOR_ACTIONS VALUES (7, 1, 1, 'CREATE INDEX', 'SCOTT', 'IDX_SAL', 'EMP', 'SAL', 'Create an index on SAL', NULL)",
        "INSERT INTO DBA_ADVISOR_ACTIONS VALUES (7, 3, 1, 'GATHER TABLE STATISTICS', 'SCOTT', 'EMP', NULL, NULL, 'Gather statistics on EMP', NULL)",
        "INSERT INTO DBA_SQLTUNE_PLANS VALUES (7, 1, 'Original', 0, NULL, 'SELECT STATEMENT', NULL, NULL, 30, 14, 280)",
        "INSERT INTO DBA_SQLTUNE_PLANS VALUES (7, 1, 'Original', 1, 0, 'TABLE ACCESS', 'FULL', 'EMP', 30, 14, 280)");
  }

  /**
   * Runs before every test so that no session state from an earlier test reaches the next one.
   */
  @Before
  public void loginAgain() throws Exception
  {
    newSession();
    login("tune_db", "oracle_database", "SYSTEM", "manager");
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    // Ends the block at the next attribute div after its id, or at the end of the body.
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  /** Refreshes the processing page until the process forwards to its results. */
  private static String waitForResults(String processPage) throws Exception
  {
    // The process id is read from the processId block of the processing page. At most 100 polls
    // with 50 ms pauses give the process about five seconds before the test fails.
    Matcher m = Pattern.compile("id=\"attr-processId\"><h2>processId</h2>(\\d+)<").matcher(processPage);
    assertTrue(m.find());
    for (int i = 0; i < 100; i++)
    {
      HttpResponse<String> page = get(PAGE + "&event=refresh&processId=" + m.group(1));
      // A 302 means the process ended and forwards to its results; the Location is returned so the
      // caller can match its task id.
      if (page.statusCode() == 302)
        return page.headers().firstValue("Location").get();
      Thread.sleep(50);
    }
    throw new AssertionError("the tuning did not end");
  }

  @Test
  public void oneStepTuneCreatesAndExecutesATaskForTheStatement() throws Exception
  {
    String results = waitForResults(get(PAGE + "&event=oneStepTune&sql_id=a1b2c3").body());
    // A one-statement task forwards to the statement view of its object 1.
    Matcher m = Pattern.compile("event=viewstmt&task_id=(\\d+)&objectId=1").matcher(results);
    assertTrue(results, m.find());
    // The created task must have run to completion, and its object records the V$SQL row's third
    // value, 111, as ATTR2.
    assertEquals("COMPLETED", query("TUNEDB", "SELECT STATUS FROM DBA_ADVISOR_TASKS WHERE TASK_ID = " + m.group(1)));
    assertEquals("111", query("TUNEDB", "SELECT ATTR2 FROM DBA_ADVISOR_OBJECTS WHERE ATTR1 = 'a1b2c3'"));
  }

  @Test
  public void tuningASqlTuningSetCoversItsStatements() throws Exception
  {
    HttpResponse<String> options = get(PAGE + "&event=tunests&sts=PEAK&stsOwner=SCOTT");
    // The options page lists the set's statements by SQL ID before the tuning is accepted.
    String table = attr(options.body(), "stmtTableUI");
    assertTrue(table.contains("<td>p1</td>") && table.contains("<td>p2</td>"));
    String results = waitForResults(get(PAGE + "&event=acceptOptions&isSTS=true&sts=PEAK&stsOwner=SCOTT&scheduleTypeSB=now").body());
    Matcher m = Pattern.compile("event=view_result&task_id=(\\d+)").matcher(results);
    assertTrue(results, m.find());
    // The task holds one type-7 object per set statement, two here, and one type-8 object whose
    // ATTR1 names the set.
    assertEquals(2L, ((Number)query("TUNEDB", "SELECT COUNT(*) FROM DBA_ADVISOR_OBJECTS WHERE TYPE_ID = 7 AND TASK_ID = " + m.group(1))).longValue());
    assertEquals("PEAK", query("TUNEDB", "SELECT ATTR1 FROM DBA_ADVISOR_OBJECTS WHERE TYPE_ID = 8 AND TASK_ID = " + m.group(1)));
  }

  @Test
  public void tuningScheduledLaterStartsAtThePostedDateAndAPastDateIsRefused() throws Exception
  {
    String options = PAGE + "&event=acceptOptions&isSTS=true&sts=PEAK&stsOwner=SCOTT&scheduleTypeSB=later&startDate=";
    get(PAGE + "&event=tunests&sts=PEAK&stsOwner=SCOTT");
    String body = get(options + enc("2001-02-03 04:05")).body();
    // A past start is refused with a message, and no job is scheduled.
    assertTrue(body, body.contains("The start date must not be in the past."));
    get(options + enc("2099-02-03 04:05"));
    // The posted minutes become a start time with zero seconds. The distinct date keeps this count
    // apart from the job scheduled in aScheduledRunIsConfirmedOnAdvisorCentral.
    assertEquals(1L, ((Number)query("TUNEDB", "SELECT COUNT(*) FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME LIKE 'SQLT_%' " +
                                     "AND START_DATE = TIMESTAMP '2099-02-03 04:05:00'")).longValue());
  }

  @Test
  public void aSetsStatementsSortBothWays() throws Exception
  {
    String sts = PAGE + "&sts=PEAK&stsOwner=SCOTT";
    get(sts + "&event=tunests");
    // Sorting column 0 gives opposite orders for the two states; the assertions compare only the
    // positions of p1 and p2.
    String table = attr(get(sts + "&event=sort&source=stmts&value=0&state=ascending").body(), "stmtTableUI");
    assertTrue(table, table.indexOf("<td>p2</td>") < table.indexOf("<td>p1</td>"));
    table = attr(get(sts + "&event=sort&source=stmts&value=0&state=descending").body(), "stmtTableUI");
    assertTrue(table, table.indexOf("<td>p1</td>") < table.indexOf("<td>p2</td>"));
  }

  @Test
  public void cancellingARunCancelsItsTaskUnlessItCompleted() throws Exception
  {
    // Uses the beans directly, without HTTP: a task is created from the cursor cache for a1b2c3,
    // handed to a process bean, and cancelled twice.
    TuningTask task = new TuningTask();
    task.initialize(new EMConnection("jdbc:oracle:thin:@localhost:1521:TUNEDB", "SYSTEM", "manager", null));
    String name = task.createFromCacheForOneSQL(new SQLStmt("a1b2c3", null, -1L));
    SqlTuningProcessBean run = new SqlTuningProcessBean(Locale.ENGLISH);
    run.setTask(task);
    run.cancelProcessing();
    assertEquals("CANCELLED", query("TUNEDB", "SELECT STATUS FROM DBA_ADVISOR_TASKS WHERE TASK_NAME = '" + name + "'"));
    sql("TUNEDB", "UPDATE DBA_ADVISOR_TASKS SET STATUS = 'COMPLETED' WHERE TASK_NAME = '" + name + "'");
    // Once the task is COMPLETED, a second cancel leaves its status unchanged.
    run.cancelProcessing();
    assertEquals("COMPLETED", query("TUNEDB", "SELECT STATUS FROM DBA_ADVISOR_TASKS WHERE TASK_NAME = '" + name + "'"));
  }

  @Test
  public void aScheduledRunIsConfirmedOnAdvisorCentral() throws Exception
  {
    String sts = PAGE + "&sts=PEAK&stsOwner=SCOTT";
    get(sts + "&event=tunests");
    // A later schedule redirects to advisor central instead of to a processing page.
    HttpResponse<String> done = get(sts + "&event=acceptOptions&isSTS=true&scheduleTypeSB=later&startDate=" + enc("2099-01-02 03:04"));
    String central = get(done.headers().firstValue("Location").get()).body();
    Matcher m = Pattern.compile("Tuning task (TASK_\\d+) has been created.").matcher(attr(central, "info"));
    assertTrue(central, m.find());
    // The new task is listed by name, advisor, owner and INITIAL status, since its job has not
    // started.
    assertTrue(attr(central, "defaultBean").contains("<td>" + m.group(1) + "</td><td>SQL Tuning Advisor</td><td>SYSTEM</td><td>INITIAL</td>"));
  }

  @Test
  public void resultsShowEachStatementsKindsOfRecommendation() throws Exception
  {
    String body = get(PAGE + "&event=view_result&task_id=7").body();
    String overview = attr(body, "actionOverview");
    // Object 1's row marks two kinds of recommendation with the true image, matching its INDEX and
    // SQL PROFILE rows. Its text is HTML-escaped, so ">" appears as &gt;.
    assertTrue(overview, overview.contains("<td>f9x8</td><td>SELECT ename FROM emp WHERE sal &gt; 100</td><td></td>" +
                                           "<td><a href=\"/em/images/true.gif\">/em/images/true.gif</a></td>" +
                                           "<td><a href=\"/em/images/true.gif\">/em/images/true.gif</a></td><td></td><td>1</td>"));
    // Object 2 gets its own row even though it has no SQL_ID-independent plan.
    assertTrue(overview.contains("<td>g0y9</td>"));
    // The task's start and end are 42 seconds apart, and that difference is the running time
    // shown.
    assertTrue(attr(body, "runningTime").contains("42"));
  }

  @Test
  public void textReportListsTheFindings() throws Exception
  {
    String report = attr(get(PAGE + "&event=txtrprt&task=TASK_7").body(), "report");
    // Finding 2 belongs to object 2, so the report prefixes its message with that object's SQL ID.
    assertTrue(report, report.contains("SQL ID g0y9: EMP has stale statistics"));
  }

  @Test
  public void statementResultsListItsRecommendationsAndPlan() throws Exception
  {
    String table = attr(get(STMT + "&event=viewstmt").body(), "recomTable");
    // Each row shows the type, the finding's message and the benefit as a double, so 80 shows as
    // 80.0.
    assertTrue(table, table.contains("<td>INDEX</td><td>EMP has no index on SAL</td><td>80.0</td>"));
    assertTrue(table.contains("<td>SQL PROFILE</td>"));
    String plan = attr(get(STMT + "&event=origPlan").body(), "treeData");
    // The child plan line is indented two spaces under its parent and joins the operation with its
    // option.
    assertTrue(plan, plan.contains("  TABLE ACCESS FULL"));
  }

  @Test
  public void implementingTheSqlProfileAcceptsItAndReplacesAnOldOne() throws Exception
  {
    // Profiles are cleared first so the first implement creates one, whichever tests ran earlier.
    sql("TUNEDB", "DELETE FROM DBA_SQL_PROFILES");
    get(STMT + "&event=viewstmt");
    // Selections are zero-based, so row 1 is the SQL PROFILE recommendation; the profile name is
    // built from task 7 and object 1.
    String body = get(STMT + "&event=implement&recomTable:selected=1").body();
    assertTrue(attr(body, "info").contains("The SQL profile has been created."));
    assertEquals("SYS_SQLPROF_7_1", query("TUNEDB", "SELECT NAME FROM DBA_SQL_PROFILES WHERE SQL_TEXT = 'SELECT ename FROM emp WHERE sal > 100'"));

    // Implementing again finds the existing profile and asks for confirmation instead of creating
    // a second one.
    body = get(STMT + "&event=implement&recomTable:selected=1").body();
    assertTrue(attr(body, "msgTable").contains("This statement has a SQL profile."));
    // Marking the stored profile OLD shows that confirmation replaces it: the single remaining row
    // must be ENABLED again.
    sql("TUNEDB", "UPDATE DBA_SQL_PROFILES SET STATUS = 'OLD'");
    get(STMT + "&event=confirmedImplementHintset");
    assertEquals("ENABLED", query("TUNEDB", "SELECT STATUS FROM DBA_SQL_PROFILES"));
  }

  @Test
  public void creatingTheIndexesSubmitsAJobThatAlsoAcceptsTheProfile() throws Exception
  {
    get(STMT + "&event=viewstmt");
    // Row 0 is the INDEX recommendation, and its page qualifies both the index and the table with
    // the schema.
    String page = attr(get(STMT + "&event=implement&recomTable:selected=0").body(), "recomTable");
    assertTrue(page, page.contains("<td>SCOTT.IDX_SAL</td><td>SCOTT.EMP</td><td>SAL</td>"));
    // showSQL carries the passed advisoryCentralURL into a back link to the index recommendation.
    // The generated SQL is shown HTML-escaped.
    String showSql = get(STMT + "&event=showSQL&advisoryCentralURL=%2Fem%2Fac").body();
    String back = attr(showSql, "backURL");
    assertTrue(back, back.contains("event=backIndexRecom") && back.contains("advisoryCentralURL="));
    assertTrue(attr(showSql, "mainEmoBean").contains("execute immediate &#39;CREATE INDEX &quot;SCOTT&quot;.&quot;IDX_SAL&quot;"));

    String info = attr(get(STMT + "&event=createIndex&scheduleTypeSB=now").body(), "info");
    // The job name starts with the task and object numbers, and its single action both creates the
    // index and accepts task 7's profile for object 1.
    Matcher m = Pattern.compile("Job (SQLT_IDX_7_1_\\w+) has been created to create the indexes and the SQL profile").matcher(info);
    assertTrue(info, m.find());
    String action = (String)query("TUNEDB", "SELECT JOB_ACTION FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME = '" + m.group(1) + "'");
    assertTrue(action, action.contains("execute immediate 'CREATE INDEX \"SCOTT\".\"IDX_SAL\" ON \"SCOTT\".\"EMP\" (SAL)'"));
    assertTrue(action.contains("dbms_sqltune.accept_sql_profile(task_name => 'TASK_7', object_id => 1)"));
  }

  @Test
  public void gatheringStatisticsSubmitsAJob() throws Exception
  {
    String stmt = PAGE + "&task_id=7&objectId=2";
    get(stmt + "&event=viewstmt");
    // For object 2, row 0 is the STATISTICS recommendation, and its table is listed with the
    // schema.
    assertTrue(attr(get(stmt + "&event=implement&recomTable:selected=0").body(), "statTable").contains("<td>SCOTT.EMP</td>"));
    assertTrue(attr(get(stmt + "&event=showSQL").body(), "mainEmoBean")
               .contains("dbms_stats.gather_table_stats(ownname =&gt; &#39;SCOTT&#39;, tabname =&gt; &#39;EMP&#39;)"));
    String info = attr(get(stmt + "&event=gatherStats&scheduleTypeSB=now").body(), "info");
    // Statistics jobs follow the same naming, keyed by task 7 and object 2.
    Matcher m = Pattern.compile("Job (SQLT_STATS_7_2_\\w+) has been created").matcher(info);
    assertTrue(info, m.find());
    assertTrue(((String)query("TUNEDB", "SELECT JOB_ACTION FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME = '" + m.group(1) + "'"))
               .contains("dbms_stats.gather_table_stats(ownname => 'SCOTT', tabname => 'EMP')"));
  }

  @Test
  public void linksPageLeadsBackToAdvisorCentral() throws Exception
  {
    HttpResponse<String> page = get(PAGE + "&event=start");
    assertTrue(page.body().contains("<h1>SQL Tuning Advisor Links</h1>"));
    // cancelLinksPage redirects to the decoded advisoryCentralURL; the scheme and host are
    // stripped so only the path is compared.
    page = get(PAGE + "&event=cancelLinksPage&advisoryCentralURL=%2Fem%2Fconsole%2Fdatabase%2Finstance%2FadvisorTasks");
    assertEquals("/em/console/database/instance/advisorTasks", page.headers().firstValue("Location").get().replaceAll("^http://[^/]*", ""));
  }

  @Test
  public void anUnknownTaskIsReported() throws Exception
  {
    // Task 99 is not seeded, so the result view reports an error instead of a page.
    String errors = attr(get(PAGE + "&event=view_result&task_id=99").body(), "errors");
    assertTrue(errors, errors.contains("The tuning task does not exist."));
  }

  @Test
  public void tuningAStatementGoneFromTheCursorCacheFails() throws Exception
  {
    // No V$SQL row has sql_id gone, so the tuning cannot find its statement.
    HttpResponse<String> process = get(PAGE + "&event=oneStepTune&sql_id=gone");
    Matcher m = Pattern.compile("id=\"attr-processId\"><h2>processId</h2>(\\d+)<").matcher(process.body());
    assertTrue(m.find());
    String body = null;
    // Polls while the processing page is still returned, up to 100 times. The sleep sits in the
    // update clause, so it follows every request; if processing never ends, the attr check below
    // fails.
    for (int i = 0; i < 100 && (body == null || body.contains("sqltune/process.jsp")); i++, Thread.sleep(50))
      body = get(PAGE + "&event=refresh&processId=" + m.group(1)).body();
    assertTrue(body, attr(body, "errors").contains("The statement is no longer in the cursor cache."));
  }

  @Test
  public void anEnabledOutlineIsConfirmedBeforeTheProfile() throws Exception
  {
    // An enabled outline with object 1's exact text; the finally block removes it so later profile
    // tests do not see it.
    sql("TUNEDB", "INSERT INTO DBA_OUTLINES VALUES ('OL_SAL', 'SELECT ename FROM emp WHERE sal > 100', 'ENABLED')");
    try
    {
      get(STMT + "&event=viewstmt");
      String body = get(STMT + "&event=implement&recomTable:selected=1").body();
      assertTrue(attr(body, "msgTable").contains("The enabled stored outline OL_SAL"));
      // The offered delete link repeats the implement with checkOutline=false so the outline is
      // not checked a second time.
      assertTrue(attr(body, "deleteURL").contains("checkOutline=false"));
    }
    finally
    {
      sql("TUNEDB", "DELETE FROM DBA_OUTLINES");
    }
  }

  @Test
  public void onlyStatisticsIndexesAndProfilesCanBeImplemented() throws Exception
  {
    String stmt = PAGE + "&task_id=7&objectId=2";
    get(stmt + "&event=viewstmt");
    // Object 2's row 1 is RESTRUCTURE SQL, which the controller does not implement.
    String info = attr(get(stmt + "&event=implement&recomTable:selected=1").body(), "info");
    assertTrue(info, info.contains("This recommendation cannot be implemented here."));
    String errors = attr(get(stmt + "&event=createIndex&scheduleTypeSB=now").body(), "errors");
    // Object 2 has no index recommendation, so createIndex fails with an empty list.
    assertTrue(errors, errors.contains("The indexes could not be created: There are no recommendations."));
  }
}
