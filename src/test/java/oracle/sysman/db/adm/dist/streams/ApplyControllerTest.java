/*
 * Exercises the Streams apply pages of one target, ap_db with SID APDB, by sending event requests
 * to PAGE and checking both the rendered request attributes and the APDB tables. The target is
 * added once per class. Before every test, addRows empties the apply tables, inserts APPLY_A
 * (disabled, two errors) and APPLY_B (enabled, with a DDL handler), then logs in with a fresh
 * session, so tests never see each other's rows or cookies. attr cuts one attribute block out of a
 * page by its id. A selection by index comes after the page that lists those rows has been
 * requested in the same session.
 */
package oracle.sysman.db.adm.dist.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import oracle.sysman.ConsoleTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Streams apply pages at database/dist/streams/apply, over apply processes the tests insert.
 */
public class ApplyControllerTest extends ConsoleTestSupport
{
  /**
   * Fixes the target and type; page appends each test's event and arguments after an ampersand.
   */
  private static final String PAGE =
    "/console/database/dist/streams/apply?target=ap_db&type=oracle_database";

  private static final String APPLY_ROW =
    "INSERT INTO DBA_APPLY (APPLY_NAME, QUEUE_OWNER, QUEUE_NAME, APPLY_CAPTURED, STATUS, " +
    "DDL_HANDLER) VALUES ";

  @BeforeClass
  public static void addTargetRow() throws Exception
  {
    addTarget("ap_db", "oracle_database", "APDB", "SYSTEM", "manager");
  }

  /** Each test starts with two apply processes, APPLY_A with two errors, in a new session. */
  @Before
  public void addRows() throws Exception
  {
    // Deletes run first so every test starts from exactly these rows. DBA_TABLES, the rule, error
    // message and statistics tables are not reset here, so the tests that fill them clear them
    // first.
    sql("APDB", "DELETE FROM DBA_APPLY", "DELETE FROM DBA_APPLY_ERROR",
        "DELETE FROM DBA_APPLY_PARAMETERS", "DELETE FROM DBA_APPLY_DML_HANDLERS",
        APPLY_ROW + "('APPLY_A', 'STRMADMIN', 'Q_A', 'YES', 'DISABLED', NULL)",
        APPLY_ROW + "('APPLY_B', 'STRMADMIN', 'Q_B', 'NO', 'ENABLED', 'STRMADMIN.DDL_H')",
        "INSERT INTO DBA_APPLY_ERROR VALUES ('APPLY_A', '1.2.3', 'SRC', 1403, 'no data', 2)",
        "INSERT INTO DBA_APPLY_ERROR VALUES ('APPLY_A', '1.2.4', 'SRC', 1, 'unique', 1)");
    // A new session per test keeps one test's cookies and login from reaching the next.
    newSession();
    login("ap_db", "oracle_database", "SYSTEM", "manager");
  }

  private static HttpResponse<String> page(String query) throws Exception
  {
    return get(PAGE + "&" + query);
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    // A block starts at its id attr-<name> and ends at the next div with class attr, or at the end
    // of the body for the last block; a missing attribute fails with its name instead of a
    // substring error.
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  private static Object status(String apply) throws Exception
  {
    // Reads STATUS straight from APDB, so the tests check the database and not only the page.
    return query("APDB", "SELECT STATUS FROM DBA_APPLY WHERE APPLY_NAME = '" + apply + "'");
  }

  @Test
  public void mainPageListsTheApplyProcessesWithTheirErrorCounts() throws Exception
  {
    HttpResponse<String> r = page("event=applyMain");
    assertEquals(200, r.statusCode());
    String bean = attr(r.body(), "defaultBean");
    assertTrue(bean.contains("APPLY_A"));
    assertTrue(bean.contains("APPLY_B"));
    // APPLY_A's row: its queue and its two errors
    String rowA = bean.substring(bean.indexOf("APPLY_A"), bean.indexOf("APPLY_B"));
    assertTrue(rowA.contains("Q_A"));
    assertTrue(rowA.contains(">2<"));
  }

  @Test
  public void startEnablesTheSelectedApply() throws Exception
  {
    page("event=applyMain");
    // selected=0 is the first row of the list that the applyMain request has just shown, APPLY_A.
    String body = page("event=startApply&applyUIDataSource:selected=0").body();
    assertEquals("ENABLED", status("APPLY_A"));
    assertTrue(attr(body, "SUCC").contains("Apply process APPLY_A has been started."));
    // a second start finds it running
    body = page("event=startApply&applyUIDataSource:selected=0").body();
    assertTrue(attr(body, "SUCC").contains("APPLY_A is already running"));
  }

  @Test
  public void stopAsksForConfirmationThenDisables() throws Exception
  {
    // Without conf=yes the request only asks for confirmation, and the status stays ENABLED; with
    // conf=yes the controller disables the process and redirects with info=stoppedApply.
    String body = page("event=stopApply&applyName=APPLY_B").body();
    assertTrue(attr(body, "CONFMSG").contains("stop the apply process"));
    assertEquals("ENABLED", status("APPLY_B"));
    HttpResponse<String> r = page("event=stopApply&applyName=APPLY_B&conf=yes");
    assertEquals(302, r.statusCode());
    assertTrue(r.headers().firstValue("Location").get().contains("info=stoppedApply"));
    assertEquals("DISABLED", status("APPLY_B"));
  }

  @Test
  public void dropRemovesADisabledApplyAndRefusesAnEnabledOne() throws Exception
  {
    // APPLY_B is enabled, so the drop is refused with a redirect carrying errorCode=dropEnabled,
    // before any confirmation.
    HttpResponse<String> r = page("event=dropApply&applyName=APPLY_B");
    assertEquals(302, r.statusCode());
    assertTrue(r.headers().firstValue("Location").get().contains("errorCode=dropEnabled"));
    assertEquals("ENABLED", status("APPLY_B"));
    // The first request for APPLY_A gets the confirmation; the confirmed request removes the
    // process and its two DBA_APPLY_ERROR rows, which leaves APPLY_B as the only process.
    page("event=dropApply&applyName=APPLY_A");
    r = page("event=dropApply&applyName=APPLY_A&conf=yes");
    assertTrue(r.headers().firstValue("Location").get().contains("info=deletedApply"));
    assertEquals(0L, ((Number) query("APDB", "SELECT COUNT(*) FROM DBA_APPLY_ERROR")).longValue());
    assertEquals(1L, ((Number) query("APDB", "SELECT COUNT(*) FROM DBA_APPLY")).longValue());
  }

  @Test
  public void errorsAreExecutedBySelectionAndDeletedAll() throws Exception
  {
    String body = page("event=applyErrors&applyName=APPLY_A").body();
    String errors = attr(body, "errorList");
    assertTrue(errors.contains("1.2.3") && errors.contains("no data"));
    // errorList:selected=1 is the second listed error, 1.2.4; the assertions below show it
    // executed and gone while 1.2.3 stays.
    body = page("event=executeError&applyName=APPLY_A&errorList:selected=1").body();
    assertTrue(attr(body, "SUCC").contains("selected error transactions have been executed"));
    assertEquals("1.2.3", query("APDB", "SELECT LOCAL_TRANSACTION_ID FROM DBA_APPLY_ERROR"));
    assertTrue(!attr(body, "errorList").contains("1.2.4"));
    page("event=deleteAllErrors&applyName=APPLY_A");
    assertEquals(0L, ((Number) query("APDB", "SELECT COUNT(*) FROM DBA_APPLY_ERROR")).longValue());
    // an error that comes after the list was read empty shows on the next display
    sql("APDB", "INSERT INTO DBA_APPLY_ERROR VALUES ('APPLY_A', '1.2.9', 'SRC', 1, 'late', 1)");
    assertTrue(attr(page("event=applyErrors&applyName=APPLY_A").body(), "errorList").contains("late"));
  }

  @Test
  public void generalHandlersAreSetAndRemovedAfterConfirmation() throws Exception
  {
    // precommitHandler is posted empty. The page then shows that handler's remove image disabled,
    // while the newly set DDL handler gets a remove link that fires deleteDDLHandler.
    String body = page("event=applyHandlers&applyName=APPLY_A&action=OK&ddlHandler=" +
                       "STRMADMIN.DDL_X&msgHandler=STRMADMIN.MSG_X&precommitHandler=").body();
    assertTrue(attr(body, "SUCC").contains("handlers of apply process APPLY_A have been updated"));
    assertEquals("STRMADMIN.MSG_X", query("APDB",
      "SELECT MESSAGE_HANDLER FROM DBA_APPLY WHERE APPLY_NAME = 'APPLY_A'"));
    assertTrue(attr(body, "removeDDLHandlerClicked").contains("deleteDDLHandler"));
    assertTrue(attr(body, "removePrecommitHandlerImage").contains("disabled"));
    String details = "event=applyDetails&applyName=APPLY_A";
    assertTrue(attr(page(details).body(), "defaultBean").contains("STRMADMIN.DDL_X"));
    body = page("event=deleteDDLHandler&applyName=APPLY_A").body();
    assertTrue(attr(body, "CONFMSG").contains("remove the DDL handler of APPLY_A"));
    HttpResponse<String> r = page("event=deleteDDLHandler&applyName=APPLY_A&conf=yes");
    String location = r.headers().firstValue("Location").get();
    assertTrue(location.contains("info=ddl_handler"));
    assertEquals(null, query("APDB",
      "SELECT DDL_HANDLER FROM DBA_APPLY WHERE APPLY_NAME = 'APPLY_A'"));
    // the details read again no longer show the removed handler
    assertTrue(!attr(page(details).body(), "defaultBean").contains("DDL_X"));
    // Following the redirect from its /console part renders the success message that
    // info=ddl_handler selects.
    body = get(location.substring(location.indexOf("/console"))).body();
    assertTrue(attr(body, "SUCC").contains("The DDL handler of APPLY_A has been removed."));
  }

  @Test
  public void parametersAreValidatedBeforeTheyAreWritten() throws Exception
  {
    // The two parameters sort by name as DISABLE_ON_ERROR at index 0 and PARALLELISM at index 1,
    // which is why the form below posts paramValueIndex:1.
    sql("APDB", "INSERT INTO DBA_APPLY_PARAMETERS VALUES ('APPLY_A', 'DISABLE_ON_ERROR', 'Y', 'NO')",
        "INSERT INTO DBA_APPLY_PARAMETERS VALUES ('APPLY_A', 'PARALLELISM', '1', 'NO')");
    String params = "applyName=APPLY_A&pageName=" + enc("/database/dist/streams/apply/applyParams");
    String body = page("event=applyParams&" + params).body();
    String list = attr(body, "paramsList");
    assertTrue(list.contains("PARALLELISM") && list.contains(">Y<"));
    // only the posted field changes
    String form = "event=apply_params&" + params + "&paramsList.length=2&paramsList:paramValueIndex:1=";
    body = page(form + "0").body();
    assertTrue(attr(body, "errors").contains("PARALLELISM"));
    assertTrue(!attr(body, "errors").contains("DISABLE_ON_ERROR"));
    assertEquals("1", query("APDB", "SELECT VALUE FROM DBA_APPLY_PARAMETERS WHERE PARAMETER = " +
                                    "'PARALLELISM'"));
    body = page(form + "4").body();
    assertTrue(attr(body, "info").contains("parameters of apply process APPLY_A have been updated"));
    assertEquals("4", query("APDB", "SELECT VALUE FROM DBA_APPLY_PARAMETERS WHERE PARAMETER = " +
                                    "'PARALLELISM' AND SET_BY_USER = 'YES'"));
    assertEquals("Y", query("APDB", "SELECT VALUE FROM DBA_APPLY_PARAMETERS WHERE PARAMETER = " +
                                    "'DISABLE_ON_ERROR'"));
    // default_params puts PARALLELISM back to 1 with SET_BY_USER = NO and shows the list again.
    body = page("event=default_params&" + params).body();
    assertTrue(attr(body, "info").contains("restored to their defaults"));
    assertTrue(attr(body, "paramsList").contains("PARALLELISM"));
    assertEquals("1", query("APDB", "SELECT VALUE FROM DBA_APPLY_PARAMETERS WHERE PARAMETER = " +
                                    "'PARALLELISM' AND SET_BY_USER = 'NO'"));
  }

  @Test
  public void dmlHandlersAreAddedToAFoundTableAndListed() throws Exception
  {
    // DBA_TABLES is replaced, so the search sees exactly two HR tables.
    sql("APDB", "DELETE FROM DBA_TABLES",
        "INSERT INTO DBA_TABLES VALUES ('HR', 'EMPLOYEES')",
        "INSERT INTO DBA_TABLES VALUES ('HR', 'JOBS')");
    // The schema is given in lowercase and %25 encodes a % wildcard, so hr with EMP% is expected
    // to find EMPLOYEES but not JOBS.
    String body = page("event=searchTables&applyName=APPLY_A&schemaName=hr&searchTableName=EMP%25")
      .body();
    String tables = attr(body, "tableList");
    assertTrue(tables.contains("EMPLOYEES") && !tables.contains("JOBS"));
    body = page("event=addHandler&applyName=APPLY_A&tableList:selected=0").body();
    assertTrue(attr(body, "pageSubTitle").contains("HR.EMPLOYEES"));
    // Handler fields are indexed by operation row. The dmlHandler at index 1 is expected to be
    // stored as an UPDATE handler, while the generalErrorHandler at index 2 produces no DELETE
    // error-handler row.
    HttpResponse<String> r = page("event=modifyHandler&applyName=APPLY_A&schemaName=HR" +
      "&tableName=EMPLOYEES&handlersList:dmlHandler:1=HR.UPD_H" +
      "&handlersList:generalErrorHandler:2=HR.ERR_H");
    assertTrue(r.headers().firstValue("Location").get().contains("info=handlersUpdated"));
    assertEquals("APPLY_A", query("APDB", "SELECT APPLY_NAME FROM DBA_APPLY_DML_HANDLERS WHERE " +
      "OPERATION_NAME = 'UPDATE' AND ERROR_HANDLER = 'N' AND USER_PROCEDURE = 'HR.UPD_H'"));
    assertEquals(null, query("APDB", "SELECT APPLY_NAME FROM DBA_APPLY_DML_HANDLERS WHERE " +
      "OPERATION_NAME = 'DELETE' AND ERROR_HANDLER = 'Y' AND USER_PROCEDURE = 'HR.ERR_H'"));
    body = page("event=errorHandlers&applyName=APPLY_A").body();
    assertTrue(attr(body, "tableHandlerList").contains("EMPLOYEES"));
    // Deleting the table's entry from the errorHandlers list removes every DML handler row, so the
    // count drops to 0.
    r = page("event=deleteHandler&applyName=APPLY_A&tableHandlerList:selected=0");
    assertTrue(r.headers().firstValue("Location").get().contains("info=handlersUpdated"));
    assertEquals(0L, ((Number) query("APDB", "SELECT COUNT(*) FROM DBA_APPLY_DML_HANDLERS"))
                 .longValue());
  }

  @Test
  public void statisticsPagesShowTheApplyViews() throws Exception
  {
    // The coordinator and server tables are cleared and refilled, so the statistics pages show
    // known values, such as 65 in the coordinator row and 25 for server 2.
    sql("APDB", "DELETE FROM V$STREAMS_APPLY_COORDINATOR", "DELETE FROM V$STREAMS_APPLY_SERVER",
        "INSERT INTO V$STREAMS_APPLY_COORDINATOR VALUES ('APPLY_A', 'APPLYING', 70, 65, 2)",
        "INSERT INTO V$STREAMS_APPLY_SERVER VALUES ('APPLY_A', 1, 'IDLE', 11, 40, 0)",
        "INSERT INTO V$STREAMS_APPLY_SERVER VALUES ('APPLY_A', 2, 'EXECUTE TRANSACTION', 9, 25, 1)");
    String body = page("event=coordStats&applyName=APPLY_A").body();
    assertTrue(attr(body, "defaultBean").contains("APPLYING"));
    assertTrue(attr(body, "defaultBean").contains("65"));
    assertTrue(attr(body, "sDest").contains("event=serverStats"));
    body = page("event=serverStats&applyName=APPLY_A").body();
    assertTrue(attr(body, "defaultBean").contains("EXECUTE TRANSACTION"));
    // dataSource:selected=1 is the second server row, server 2, so its details show 25.
    body = page("event=applyServerDetails&applyName=APPLY_A&dataSource:selected=1").body();
    assertTrue(attr(body, "defaultBean").contains("25"));
  }

  @Test
  public void detailsSearchFindsTheApplysRulesOfOneLevel() throws Exception
  {
    // Three rules: EMP_DML1 is a table rule of APPLY_A that matches emp, HR_DDL2 is a schema rule,
    // and EMP_DML3 belongs to APPLY_B, so only the first is expected.
    sql("APDB", "DELETE FROM DBA_STREAMS_RULES",
        "INSERT INTO DBA_STREAMS_RULES (STREAMS_TYPE, STREAMS_NAME, RULE_NAME, RULE_SET_TYPE, " +
        "STREAMS_RULE_TYPE, RULE_TYPE, SCHEMA_NAME, OBJECT_NAME) VALUES " +
        "('APPLY', 'APPLY_A', 'EMP_DML1', 'POSITIVE', 'TABLE', 'DML', 'HR', 'EMPLOYEES'), " +
        "('APPLY', 'APPLY_A', 'HR_DDL2', 'POSITIVE', 'SCHEMA', 'DDL', 'HR', NULL), " +
        "('APPLY', 'APPLY_B', 'EMP_DML3', 'NEGATIVE', 'TABLE', 'DML', 'HR', 'EMPLOYEES')");
    String body = page("event=filterData&applyName=APPLY_A&search_options=Table&" +
                       "search_string=emp").body();
    String bean = attr(body, "defaultBean");
    assertTrue(bean.contains("EMP_DML1"));
    assertTrue(!bean.contains("HR_DDL2") && !bean.contains("EMP_DML3"));
    assertTrue(bean.contains("Q_A"));
    assertTrue(attr(body, "POSLINK").contains("rule_type=positive"));
    // Once rule set names are set, the plain details page shows those names and no longer lists
    // the rules the search found.
    sql("APDB", "UPDATE DBA_APPLY SET RULE_SET_NAME = 'RULESET$_7', NEGATIVE_RULE_SET_NAME = " +
        "'RULESET$_9' WHERE APPLY_NAME = 'APPLY_A'");
    body = page("event=applyDetails&applyName=APPLY_A").body();
    assertTrue(!attr(body, "defaultBean").contains("EMP_DML1"));
    assertTrue(attr(body, "defaultBean").contains("RULESET$_7"));
    assertTrue(attr(body, "defaultBean").contains("RULESET$_9"));
  }

  @Test
  public void numericParametersFollowTheirOwnRules() throws Exception
  {
    // Expected outcome per name: PARALLELISM with INFINITE and TRANSACTION_LIMIT with 0 are
    // refused, while lowercase infinite for TIME_LIMIT, 0 for STARTUP_SECONDS and TRACE_LEVEL,
    // none and x all pass.
    String[] names = { "PARALLELISM", "STARTUP_SECONDS", "TIME_LIMIT", "TRACE_LEVEL",
                       "TRANSACTION_LIMIT", "COMMIT_SERIALIZATION", "_HIDDEN" };
    String[] values = { "INFINITE", "0", "infinite", "0", "0", "none", "x" };
    String form = "event=apply_params&applyName=APPLY_A&paramsList.length=" + names.length +
      "&pageName=" + enc("/database/dist/streams/apply/applyParams");
    for (int i = 0; i < names.length; i++)
    {
      // addRows emptied DBA_APPLY_PARAMETERS, so these seven rows, all at value 1, are the whole
      // list that the applyParams request loads.
      sql("APDB", "INSERT INTO DBA_APPLY_PARAMETERS VALUES ('APPLY_A', '" + names[i] +
          "', '1', 'NO')");
    }
    page("event=applyParams&applyName=APPLY_A&pageName=" +
         enc("/database/dist/streams/apply/applyParams"));
    // the list is sorted by name: COMMIT_SERIALIZATION, PARALLELISM, STARTUP_SECONDS, TIME_LIMIT,
    // TRACE_LEVEL, TRANSACTION_LIMIT, _HIDDEN
    int[] order = { 5, 0, 1, 2, 3, 4, 6 };
    for (int i = 0; i < order.length; i++)
      form += "&paramsList:paramValueIndex:" + i + "=" + values[order[i]];
    String errors = attr(page(form).body(), "errors");
    assertTrue(errors.contains("PARALLELISM must be a positive integer."));
    assertTrue(errors.contains("TRANSACTION_LIMIT must be a positive integer or INFINITE."));
    assertTrue(!errors.contains("STARTUP_SECONDS") && !errors.contains("TIME_LIMIT") &&
               !errors.contains("TRACE_LEVEL") && !errors.contains("COMMIT_SERIALIZATION") &&
               !errors.contains("_HIDDEN"));
  }

  @Test
  public void sortingTheDetailsTableStaysOnTheDetailsPage() throws Exception
  {
    // The sort event carries pageName, and the response is expected to stay on the details page
    // named there.
    HttpResponse<String> r = page("event=sort&source=dataSource&value=0&applyName=APPLY_A&" +
                                  "pageName=" + enc("/database/dist/streams/apply/viewApplyDetails"));
    assertEquals(200, r.statusCode());
    assertTrue(attr(r.body(), "TITLE").contains("View Apply Details: APPLY_A"));
  }

  @Test
  public void aTableChosenOnALaterPageOfTheSearchIsTheOneShown() throws Exception
  {
    sql("APDB", "DELETE FROM DBA_TABLES");
    // Twelve tables, T01 to T12; the leading zero keeps name order the same as number order.
    for (int i = 1; i <= 12; i++)
      sql("APDB", "INSERT INTO DBA_TABLES VALUES ('HR', 'T" + (i < 10 ? "0" : "") + i + "')");
    String addPage = "&applyName=APPLY_A&pageName=" +
      enc("/database/dist/streams/apply/addDmlErrHandler");
    // An empty searchTableName lists all twelve. The expected HR.T11 shows that goto with value=11
    // makes row 11 the first shown, and that selected=0 counts from the shown page.
    page("event=searchTables&schemaName=HR&searchTableName=" + addPage);
    String body = page("event=goto&source=tableList&value=11" + addPage).body();
    assertTrue(attr(body, "TITLE").contains("Add DML and Error Handlers"));
    body = page("event=addHandler&tableList:selected=0" + addPage).body();
    assertTrue(attr(body, "pageSubTitle").contains("HR.T11"));
  }

  @Test
  public void theMessagesOfAnErrorTransactionAreLoadedThroughTheProgressStep() throws Exception
  {
    // The 1.2.4 messages are inserted out of sequence and one row belongs to 1.2.3, so the test
    // checks both the order by sequence and the filter by transaction.
    sql("APDB", "DELETE FROM DBA_APPLY_ERROR_MESSAGES",
        "INSERT INTO DBA_APPLY_ERROR_MESSAGES VALUES ('1.2.4', 2, 'HR', 'JOBS', 'DELETE'), " +
        "('1.2.4', 1, 'HR', 'EMPLOYEES', 'UPDATE'), ('1.2.3', 1, 'HR', 'REGIONS', 'INSERT')");
    page("event=applyErrors&applyName=APPLY_A");
    // rowNum=1 is the second listed error, 1.2.4, as the expected EMPLOYEES and JOBS messages
    // show; the progress step answers with a redirect whose page renders LCRList.
    HttpResponse<String> r = page("event=viewErrorLCRsProgress&applyName=APPLY_A&rowNum=1");
    assertEquals(302, r.statusCode());
    String location = r.headers().firstValue("Location").get();
    String lcrs = attr(get(location.substring(location.indexOf("/console"))).body(), "LCRList");
    assertTrue(lcrs.indexOf("EMPLOYEES") < lcrs.indexOf("JOBS"));
    assertTrue(!lcrs.contains("REGIONS"));
    sql("APDB", "DELETE FROM DBA_APPLY_ERROR_MESSAGE_VALUES",
        "INSERT INTO DBA_APPLY_ERROR_MESSAGE_VALUES VALUES ('1.2.4', 1, 'SALARY', '4100', '4500', " +
        "'4200'), ('1.2.4', 2, 'JOB_ID', 'IT_PROG', NULL, NULL)");
    // LCRList:selected=0 is message 1, the EMPLOYEES update, so only its SALARY values appear and
    // message 2's JOB_ID does not.
    String values = attr(page("event=compareColValues&applyName=APPLY_A&LCRList:selected=0").body(),
                         "CompareList");
    assertTrue(values.contains("4100") && values.contains("4500") && values.contains("4200"));
    assertTrue(!values.contains("IT_PROG"));
  }
}
