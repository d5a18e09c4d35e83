/*
 * Drives the SQL Access Advisor console pages over HTTP and checks both the HTML they return and
 * the rows their requests leave in the ACCDB tables. The class setup registers one target and a
 * shared set of rows (users, privileges, a template and a completed task 5 with one index
 * recommendation), which the tests read and add to. Each test logs in, then sends events in the
 * order a user would (load, continue, goto a step, submit); within one login a later request
 * depends on the state the earlier ones built. Submitted tasks are checked through
 * DBA_SCHEDULER_JOBS rows named ADV_ plus the task id, and some tests run the recorded job action
 * to check what it imports.
 */
package oracle.sysman.db.util.sqlaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.util.jdbc.EMConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SQL Access Advisor pages: the wizard that creates and schedules a task, quick tune, a
 * task's results and the job that implements the chosen recommendations.
 */
public class SqlAccessControllerTest extends ConsoleTestSupport
{
  /**
   * Every request appends its own event and page parameters to this URL; target and type match the
   * target registered in addRows.
   */
  private static final String PAGE = "/console/database/sqlaccess?target=acc_db&type=oracle_database";
  /**
   * The workload step's page name, URL-encoded (%2F is /).
   */
  private static final String WORKLOAD = "&pageName=%2Fdatabase%2Fsqlaccess%2Fworkload";

  /**
   * Runs once for the class, so these rows are shared by every test, along with any rows a test
   * inserts.
   */
  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("acc_db", "oracle_database", "ACCDB", "SYSTEM", "manager");
    // ADV and SYSTEM hold ADVISOR directly and PLAIN holds nothing. V$SQL holds two child cursors
    // of the same sql id c1 with the same text, which the first test relies on.
    sql("ACCDB",
        "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('ADV', 'pw', 'N')",
        "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('PLAIN', 'pw', 'N')",
        "INSERT INTO DBA_SYS_PRIVS VALUES ('SYSTEM', 'ADVISOR')",
        "INSERT INTO DBA_SYS_PRIVS VALUES ('ADV', 'ADVISOR')",
        "INSERT INTO DBA_USERS VALUES ('SCOTT', 7)",
        "INSERT INTO DBA_TABLESPACES (TABLESPACE_NAME) VALUES ('USERS')",
        "INSERT INTO V$SQL VALUES ('c1', 0, 5, 'SELECT sal FROM emp'), ('c1', 1, 6, 'SELECT sal FROM emp')",
        "INSERT INTO DBA_ADVISOR_DEF_PARAMETERS VALUES ('SQL Access Advisor', 'STORAGE_CHANGE', '100')",
        "INSERT INTO DBA_ADVISOR_TEMPLATES VALUES (90, 'SQLACCESS_OLTP', 'SYS', 'SQL Access Advisor', 'For OLTP')",
        "INSERT INTO DBA_ADVISOR_PARAMETERS VALUES (90, 'DEF_INDEX_TABLESPACE', 'USERS')",
        "INSERT INTO DBA_ADVISOR_TASKS VALUES (5, 'SQLACCESS5', 'SQL Access Advisor', 'COMPLETED', NULL, NULL, 'SYSTEM')",
        "INSERT INTO DBA_ADVISOR_RECOMMENDATIONS VALUES (5, 1, NULL, 'ACTIONS', 420)",
        "INSERT INTO DBA_ADVISOR_ACTIONS VALUES (5, 1, 1, 'CREATE INDEX', 'SCOTT', 'EMP_IDX$$_1', '\"SCOTT\".\"EMP\"', '\"SAL\"', 'Create an index', 'USERS')",
        "INSERT INTO DBA_ADVISOR_SQLA_WK_STMTS VALUES (5, 11, 1, 'SCOTT', 200, 50, 'SELECT ename FROM emp WHERE sal > 100')");
  }

  private static void loginAs(String user, String password) throws Exception
  {
    newSession();
    login("acc_db", "oracle_database", user, password);
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    // Fails the test when the page does not render the attribute at all.
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    // The block runs to the next attribute's div or to the end of the page. For example, with an
    // info block followed by an errors block, attr(body, "info") stops where the errors div
    // begins.
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  @Test
  public void theWizardCreatesATaskFromATemplateAndSchedulesItsRun() throws Exception
  {
    loginAs("ADV", "pw");
    String options = get(PAGE + "&event=load").body();
    assertTrue(options.contains("<h1>SQL Access Advisor</h1>"));
    // The template rows come from DBA_ADVISOR_TEMPLATES as inserted in addRows.
    assertTrue(attr(options, "objectBean").contains("<td>SQLACCESS_OLTP</td><td>TEMPLATE</td><td>SYS</td>"));
    get(PAGE + "&event=changeTaskView&viewType=1");
    assertTrue(get(PAGE + "&event=viewOptions&accessTasksTemplatesTableUI:selected=0").body()
               .contains("<h1>Options of SQLACCESS_OLTP</h1>"));
    get(PAGE + "&event=continue&accessTasksTemplatesTableUI:selected=0");
    // leaving the recommendation options with the advanced options hidden
    String methods = "&pageName=%2Fdatabase%2Fsqlaccess%2FaccessMethods&source=step";
    // Leaving step 2 for step 3 lands on the schedule page.
    assertTrue(get(PAGE + "&event=goto" + methods + "&value=3").body().contains("<div id=\"page\">/database/sqlaccess/schedule</div>"));
    // Jumping to step 4 with the run set to now reaches the review page, which reports that no
    // workload filter was chosen.
    String review = get(PAGE + "&event=goto" + methods + "&value=4&scheduleTypeSB=now").body();
    assertTrue(attr(review, "info").contains("The workload is not filtered"));

    // A successful submit answers with a redirect rather than a page.
    HttpResponse<String> done = get(PAGE + "&event=submitDBJob");
    assertEquals(302, done.statusCode());
    // ADV owns no task before this test, so this query yields the single task just created.
    Object id = query("ACCDB", "SELECT TASK_ID FROM DBA_ADVISOR_TASKS WHERE OWNER = 'ADV'");
    // The new task copies DEF_INDEX_TABLESPACE from template 90, which is USERS.
    assertEquals("USERS", query("ACCDB", "SELECT PARAMETER_VALUE FROM DBA_ADVISOR_PARAMETERS WHERE PARAMETER_NAME = 'DEF_INDEX_TABLESPACE' AND TASK_ID = " + id));
    String name = (String)query("ACCDB", "SELECT TASK_NAME FROM DBA_ADVISOR_TASKS WHERE TASK_ID = " + id);
    String action = (String)query("ACCDB", "SELECT JOB_ACTION FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME = 'ADV_" + id + "'");
    assertTrue(action, action.contains("dbms_advisor.execute_task('" + name + "')"));
    // the job imports the cursor cache as the task's workload
    assertTrue(action, action.contains("dbms_advisor.import_sqlwkld_sqlcache(wkld, 'NEW', 2, saved, failed)"));
    // Runs the job's PL/SQL directly on a new SYSTEM connection, because recording the job does
    // not run it.
    new EMConnection("jdbc:oracle:thin:@localhost:1521:ACCDB", "SYSTEM", "manager", null).prepareCall(action).execute();
    // LISTAGG would give "SELECT sal FROM emp;SELECT sal FROM emp" if both child cursors of c1
    // were imported, so a single text shows that the statement was loaded once.
    assertEquals("SELECT sal FROM emp", query("ACCDB", "SELECT LISTAGG(CAST(SQL_TEXT AS VARCHAR2(100)), ';') FROM DBA_ADVISOR_SQLA_WK_STMTS WHERE TASK_ID = " + id));
  }

  @Test
  public void aTaskScheduledInAWindowRunsByTheWindow() throws Exception
  {
    // Makes NIGHTLY a window the schedule page can choose.
    sql("ACCDB", "INSERT INTO DBA_SCHEDULER_WINDOWS VALUES ('NIGHTLY', NULL)");
    loginAs("SYSTEM", "manager");
    get(PAGE + "&event=load");
    get(PAGE + "&event=continue");
    // uiScheduleType 4 picks a window by name, as opposed to type 3, which picks a named schedule.
    String schedule = "&pageName=%2Fdatabase%2Fsqlaccess%2Fschedule&scheduleTypeSB=window&uiScheduleType=4&windowName=NIGHTLY";
    String sql = attr(get(PAGE + "&event=SHOW_SQL" + schedule).body(), "objectBean");
    // The preview is HTML-escaped, so the expected text uses =&gt; and &#39;. The job must run by
    // the window and not from a start date.
    assertTrue(sql, sql.contains("schedule_name =&gt; &#39;NIGHTLY&#39;") && !sql.contains("start_date"));
    get(PAGE + "&event=goto&source=step&value=4" + schedule);
    assertEquals(302, get(PAGE + "&event=submitDBJob").statusCode());
    // SYSTEM already owns task 5 and may own tasks left by other tests, so the newest task id is
    // taken.
    Object id = query("ACCDB", "SELECT MAX(TASK_ID) FROM DBA_ADVISOR_TASKS WHERE OWNER = 'SYSTEM' AND ADVISOR_NAME = 'SQL Access Advisor'");
    assertEquals("NIGHTLY", query("ACCDB", "SELECT SCHEDULE_NAME FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME = 'ADV_" + id + "'"));
  }

  @Test
  public void aUserTableWorkloadJobImportsItsStatements() throws Exception
  {
    // The table's rows and its entries in DBA_TABLES and DBA_TAB_COLUMNS let the wizard accept
    // SCOTT.WKLD as a workload.
    sql("ACCDB", "CREATE SCHEMA IF NOT EXISTS SCOTT", "CREATE TABLE SCOTT.WKLD (USERNAME VARCHAR2(30), SQL_TEXT CLOB)",
        "INSERT INTO SCOTT.WKLD VALUES ('SCOTT', 'SELECT deptno FROM dept')",
        "INSERT INTO DBA_TABLES (OWNER, TABLE_NAME) VALUES ('SCOTT', 'WKLD')",
        "INSERT INTO DBA_TAB_COLUMNS (OWNER, TABLE_NAME, COLUMN_NAME) VALUES ('SCOTT', 'WKLD', 'USERNAME'), ('SCOTT', 'WKLD', 'SQL_TEXT')");
    loginAs("SYSTEM", "manager");
    get(PAGE + "&event=load");
    get(PAGE + "&event=continue");
    get(PAGE + "&event=goto" + WORKLOAD + "&source=step&value=4&workloadOption=USER&workloadTable=scott.wkld&scheduleTypeSB=now");
    assertEquals(302, get(PAGE + "&event=submitDBJob").statusCode());
    Object id = query("ACCDB", "SELECT MAX(TASK_ID) FROM DBA_ADVISOR_TASKS WHERE OWNER = 'SYSTEM' AND ADVISOR_NAME = 'SQL Access Advisor'");
    String action = (String)query("ACCDB", "SELECT JOB_ACTION FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME = 'ADV_" + id + "'");
    assertTrue(action, action.contains("dbms_advisor.import_sqlwkld_user(wkld, 'NEW', 'SCOTT', 'WKLD', saved, failed)"));
    new EMConnection("jdbc:oracle:thin:@localhost:1521:ACCDB", "SYSTEM", "manager", null).prepareCall(action).execute();
    // The imported statement keeps the USERNAME value of its source row.
    assertEquals("SCOTT: SELECT deptno FROM dept", query("ACCDB", "SELECT USERNAME || ': ' || CAST(SQL_TEXT AS VARCHAR2(100)) FROM DBA_ADVISOR_SQLA_WK_STMTS WHERE TASK_ID = " + id));
  }

  @Test
  public void quickTuneTunesOneStatementAndShowsItsResults() throws Exception
  {
    loginAs("SYSTEM", "manager");
    get(PAGE + "&event=qt");
    String process = get(PAGE + "&event=quickTune&pageName=%2Fdatabase%2Fsqlaccess%2FquickTune&sqlStatement=SELECT+job+FROM+emp").body();
    // The quick tune page runs in the background and reports the id of its process.
    Matcher m = Pattern.compile("id=\"attr-processId\"><h2>processId</h2>(\\d+)<").matcher(process);
    assertTrue(m.find());
    String location = null;
    // Polls at most 100 times, 50 ms apart (about 5 s), until refresh answers with a Location
    // header.
    for (int i = 0; i < 100 && location == null; i++, Thread.sleep(50))
      location = get(PAGE + "&event=refresh&processId=" + m.group(1)).headers().firstValue("Location").orElse(null);
    // String.valueOf turns a null location into "null", so a timeout fails the assertion below
    // with a message instead of throwing.
    Matcher task = Pattern.compile("event=view_result&task_id=(\\d+)").matcher(String.valueOf(location));
    assertTrue(location, task.find());
    assertEquals("SELECT job FROM emp", query("ACCDB", "SELECT CAST(SQL_TEXT AS VARCHAR2(100)) FROM DBA_ADVISOR_SQLA_WK_STMTS WHERE TASK_ID = " + task.group(1)));
    assertEquals("COMPLETED", query("ACCDB", "SELECT STATUS FROM DBA_ADVISOR_TASKS WHERE TASK_ID = " + task.group(1)));
  }

  @Test
  public void resultsNameTheTaskAndItsJob() throws Exception
  {
    loginAs("SYSTEM", "manager");
    String body = get(PAGE + "&event=view_result&task_id=5").body();
    assertTrue(body.contains("<h1>Results for Task: SQLACCESS5</h1>"));
    assertTrue(attr(body, "SCHED_JOB_NAME").contains("ADV_5"));
    // The cells are DBA_ADVISOR_SQLA_WK_STMTS row 11 of task 5, in column order.
    assertTrue(attr(body, "objectBean").contains("<td>11</td><td>1</td><td>SCOTT</td><td>200</td><td>50</td>"));
    String action = attr(get(PAGE + "&event=show_action1:1").body(), "objectBean");
    // The action's DDL is shown with its identifiers quoted, HTML-escaped as &quot;.
    assertTrue(action, action.contains("CREATE INDEX &quot;SCOTT&quot;.&quot;EMP_IDX$$_1&quot;"));
  }

  @Test
  public void implementingTheChosenRecommendationSubmitsItsDDL() throws Exception
  {
    loginAs("SYSTEM", "manager");
    get(PAGE + "&event=view_result&task_id=5");
    String implement = "&pageName=%2Fdatabase%2Fsqlaccess%2Fimplement";
    // Submitting before any recommendation is chosen must stay on the page with an error.
    assertTrue(attr(get(PAGE + "&event=submitImplJob" + implement).body(), "errors")
               .contains("Select a recommendation to implement."));
    get(PAGE + "&event=implement&pageName=%2Fdatabase%2Fsqlaccess%2FreviewRec&accessRecTableUI:length=1&accessRecTableUI:selected:0=on");
    String info = attr(get(PAGE + "&event=submitImplJob" + implement).body(), "info");
    // The job name is ADV_IMPL_5_ followed by word characters, and the rest of the name is not
    // checked.
    Matcher m = Pattern.compile("job SYSTEM\\.(ADV_IMPL_5_\\w+) has been submitted").matcher(info);
    assertTrue(info, m.find());
    String action = (String)query("ACCDB", "SELECT JOB_ACTION FROM DBA_SCHEDULER_JOBS WHERE JOB_NAME = '" + m.group(1) + "'");
    // The job runs the action's DDL through EXECUTE IMMEDIATE, with the action's tablespace.
    assertTrue(action, action.contains("EXECUTE IMMEDIATE 'CREATE INDEX \"SCOTT\".\"EMP_IDX$$_1\" ON \"SCOTT\".\"EMP\" (\"SAL\") TABLESPACE \"USERS\"'"));
  }

  @Test
  public void actionsTakeASchemaAndTablespaceTypedInLowerCase() throws Exception
  {
    loginAs("SYSTEM", "manager");
    get(PAGE + "&event=view_result&task_id=5");
    get(PAGE + "&event=viewRecDetails");
    get(PAGE + "&event=editRecActionsOK&pageName=%2Fdatabase%2Fsqlaccess%2FeditRecActions&accessRecActionsTableUI:length=1" +
        "&accessRecActionsTableUI:ownerCol:0=scott&accessRecActionsTableUI:tablespaceCol:0=users");
    // The lower-case scott and users typed in the actions table come back as quoted upper-case
    // names.
    String sql = attr(get(PAGE + "&event=SHOW_SQL&pageName=%2Fdatabase%2Fsqlaccess%2FreviewRec").body(), "objectBean");
    assertTrue(sql, sql.contains("CREATE INDEX &quot;SCOTT&quot;.&quot;EMP_IDX$$_1&quot;") && sql.contains("TABLESPACE &quot;USERS&quot;"));
  }

  @Test
  public void withoutTheAdvisorPrivilegeTheAdvisorSendsBack() throws Exception
  {
    loginAs("PLAIN", "pw");
    HttpResponse<String> page = get(PAGE + "&event=load");
    // Without ADVISOR, loading the wizard redirects to another page.
    assertEquals(302, page.statusCode());
    String central = get(page.headers().firstValue("Location").get()).body();
    assertTrue(central, attr(central, "errors").contains("The SQL Access Advisor needs the ADVISOR privilege."));
    // The redirected page still lists the tasks, including SYSTEM's task 5.
    assertTrue(attr(central, "defaultBean").contains("<td>SQLACCESS5</td><td>SQL Access Advisor</td><td>SYSTEM</td><td>COMPLETED</td>"));
    String info = attr(get(PAGE + "&event=view_result&task_id=5").body(), "info");
    assertTrue(info, info.contains("Without the ADVISOR privilege"));
  }

  @Test
  public void aRoleGivesTheAdvisorPrivilege() throws Exception
  {
    // DBA1 gets ADVISOR only through the DBA role, which checks that granted roles count.
    sql("ACCDB", "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('DBA1', 'pw', 'N')",
        "INSERT INTO DBA_ROLE_PRIVS VALUES ('DBA1', 'DBA')", "INSERT INTO DBA_SYS_PRIVS VALUES ('DBA', 'ADVISOR')");
    loginAs("DBA1", "pw");
    assertTrue(get(PAGE + "&event=load").body().contains("<h1>SQL Access Advisor</h1>"));
  }

  @Test
  public void anotherUsersTaskIsShownWithAWarning() throws Exception
  {
    loginAs("ADV", "pw");
    // Task 5 is owned by SYSTEM, so ADV sees it with a warning.
    String info = attr(get(PAGE + "&event=view_result&task_id=5").body(), "info");
    assertTrue(info, info.contains("The task belongs to another user"));
  }

  @Test
  public void anUnknownTuningSetIsRefusedAsWorkload() throws Exception
  {
    loginAs("SYSTEM", "manager");
    get(PAGE + "&event=load");
    get(PAGE + "&event=continue");
    // Leaving step 2 with a tuning set that does not exist keeps the user on the workload page.
    HttpResponse<String> page = get(PAGE + "&event=goto" + WORKLOAD + "&source=step&value=2&workloadOption=SQL_REPOSITORY&wkldRepos=SCOTT.NOPE");
    assertTrue(page.body().contains("<div id=\"page\">/database/sqlaccess/workload</div>"));
    assertTrue(attr(page.body(), "errors").contains("Invalid SQL tuning set: SCOTT.NOPE"));
  }

  @Test
  public void emptyQuickTuneReportsTheDatabaseError() throws Exception
  {
    loginAs("SYSTEM", "manager");
    get(PAGE + "&event=qt");
    // The statement is a single space ("+" in a URL), which the database rejects.
    String process = get(PAGE + "&event=quickTune&pageName=%2Fdatabase%2Fsqlaccess%2FquickTune&sqlStatement=+").body();
    Matcher m = Pattern.compile("id=\"attr-processId\"><h2>processId</h2>(\\d+)<").matcher(process);
    assertTrue(m.find());
    String body = null;
    // Keeps polling while the page is still the process page, up to 100 times.
    for (int i = 0; i < 100 && (body == null || body.contains("sqlaccess/process</div>")); i++, Thread.sleep(50))
      body = get(PAGE + "&event=refresh&processId=" + m.group(1)).body();
    assertTrue(body, body.contains("<div id=\"page\">/database/sqlaccess/quickTune</div>"));
    // The page shows the database's ORA-13600 error text rather than a message of its own.
    assertTrue(attr(body, "errors").contains("ORA-13600"));
  }
}
