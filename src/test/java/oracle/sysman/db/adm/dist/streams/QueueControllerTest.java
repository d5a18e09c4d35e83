/*
 * Exercises the queue pages over HTTP, covering the list, search, start and stop, delete,
 * statistics, messages, create, edit and purge. Before each test, the queue tables and queues in
 * AQDB are reset and a fresh session logs in, so rows selected or wizard pages left open by one
 * test never carry into the next. Most actions pick a row by its index in the list the session
 * last showed, which is why action loads the list first. pageName tells the controller which
 * page's form an event came from. Each test checks the rendered attr blocks and the rows written
 * to AQDB, or to EMREP for submitted jobs.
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
 * The queue pages at database/dist/streams/queue, over queues the tests insert.
 */
public class QueueControllerTest extends ConsoleTestSupport
{
  /**
   * Fixes the object kind to queues. page adds each test's own query after an ampersand.
   */
  private static final String PAGE = "/console/database/dist/streams/queue?target=aq_db&" +
    "type=oracle_database&otype=schema&objectType=QUEUE";

  /**
   * Serves both as the pageName for list events and as the marker that shows the list was
   * rendered.
   */
  private static final String LIST = "/database/dist/streams/queue/queuesList";

  /**
   * Completed by one value tuple per queue row.
   */
  private static final String QUEUE_ROW = "INSERT INTO DBA_QUEUES (OWNER, NAME, QUEUE_TABLE, " +
    "QUEUE_TYPE, ENQUEUE_ENABLED, DEQUEUE_ENABLED, QID) VALUES ";

  @BeforeClass
  public static void addTargetRow() throws Exception
  {
    // Only registers the target. Logging in happens per test, after newSession.
    addTarget("aq_db", "oracle_database", "AQDB", "SYSTEM", "manager");
  }

  /**
   * Each test starts, in a new session, with three queues, listed by name: AQ$_QT_A_E (index 0),
   * HQ (1) and Q_A (2).
   */
  @Before
  public void addRows() throws Exception
  {
    // Q_A's enable flags are padded with spaces, which enabled trims away. HQ's table QT_H is
    // single-recipient and compatible with 8.0.3, and AQ$_QT_A_E is the exception queue, so the
    // action-refusal test has one queue of each kind.
    sql("AQDB", "DELETE FROM DBA_QUEUES", "DELETE FROM DBA_QUEUE_TABLES", "DELETE FROM V$AQ",
        "INSERT INTO DBA_QUEUE_TABLES (OWNER, QUEUE_TABLE, OBJECT_TYPE, RECIPIENTS, COMPATIBLE, " +
        "SECURE) VALUES ('STRMADMIN', 'QT_A', 'SYS.ANYDATA', 'MULTIPLE', '10.0.0', 'NO'), " +
        "('HR', 'QT_H', 'HR.MSG_T', 'SINGLE', '8.0.3', 'NO')",
        QUEUE_ROW + "('STRMADMIN', 'Q_A', 'QT_A', 'NORMAL_QUEUE', '  YES  ', '  YES  ', 7)",
        QUEUE_ROW + "('STRMADMIN', 'AQ$_QT_A_E', 'QT_A', 'EXCEPTION_QUEUE', 'NO', 'NO', 8)",
        QUEUE_ROW + "('HR', 'HQ', 'QT_H', 'NORMAL_QUEUE', 'YES', 'NO', 9)");
    // Opening a new session before logging in drops any row selection or create step left over
    // from the previous test.
    newSession();
    login("aq_db", "oracle_database", "SYSTEM", "manager");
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
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  /** Chooses an action for a row of the queue list. */
  private static String action(String action, int row) throws Exception
  {
    get(PAGE);
    // Loading PAGE first makes the session's list current, so UIDataSource:selected=row refers to
    // that list. For example, row 2 is Q_A.
    return page("event=action&pageName=" + enc(LIST) + "&actionType=" + action +
                "&UIDataSource:selected=" + row).body();
  }

  private static Object enabled(String queue) throws Exception
  {
    // Trimming gives plain flags joined by a slash. Q_A's padded '  YES  ' pair reads YES/YES, and
    // after enqueue is stopped it reads NO/YES.
    return query("AQDB", "SELECT TRIM(ENQUEUE_ENABLED) || '/' || TRIM(DEQUEUE_ENABLED) FROM " +
                         "DBA_QUEUES WHERE NAME = '" + queue + "'");
  }

  @Test
  public void listShowsTheQueuesAndSearchFiltersBySchema() throws Exception
  {
    String body = get(PAGE).body();
    // The queues are listed by name: AQ$_QT_A_E, then HQ, then Q_A. The angle brackets match a
    // whole cell's text, not a name that only appears inside another value.
    String list = attr(body, "QUEUE_LIST_BEAN");
    assertTrue(list.indexOf("AQ$_QT_A_E") < list.indexOf(">HQ<"));
    assertTrue(list.indexOf(">HQ<") < list.indexOf(">Q_A<"));
    // The lower-case search hr keeps HR's queue HQ and drops STRMADMIN's Q_A.
    body = page("event=search&pageName=" + enc(LIST) + "&schemaSearchName=hr").body();
    list = attr(body, "QUEUE_LIST_BEAN");
    assertTrue(list.contains(">HQ<") && !list.contains(">Q_A<"));
  }

  @Test
  public void schemaPickerOpensFromTheListAndFiltersBySearchText() throws Exception
  {
    // Two schemas let the picker's filter show one and hide the other.
    sql("AQDB", "DELETE FROM DBA_USERS", "INSERT INTO DBA_USERS (USERNAME) VALUES ('HR'), ('SALES')");
    String link = attr(get(PAGE).body(), "schemalovdest");
    // The link runs from /console up to the closing quote of its HTML attribute. Its &amp;
    // entities are turned back into & before the request is sent.
    link = link.substring(link.indexOf("/console"), link.indexOf('"', link.indexOf("/console")));
    HttpResponse<String> r = get(link.replace("&amp;", "&"));
    assertEquals(200, r.statusCode());
    assertTrue(attr(r.body(), "selectSchemaBean").contains("SALES"));
    // The schema filter is sent to the streams page, and the picker's bean it renders keeps HR and
    // drops SALES.
    String body = get("/console/database/dist/streams/streams?target=aq_db&type=oracle_database" +
                      "&event=changeSchemaSearchCriteria&schemaSearchCriteria=HR").body();
    String schemas = attr(body, "selectSchemaBean");
    assertTrue(schemas.contains("HR") && !schemas.contains("SALES"));
  }

  @Test
  public void stopDisablesTheChosenOperationsOfTheSelectedQueue() throws Exception
  {
    // Row 2 is Q_A. Its stop options open with dequeue not yet disabled, because the seeded flag
    // is YES.
    String body = action("QUEUE_STOP", 2);
    assertTrue(body.contains("/database/dist/streams/queue/queueStartStopOption"));
    assertTrue(attr(body, "dequeueDisabled").contains("false"));
    // Only enqueue=true is posted, so only enqueuing is stopped. The flags read NO/YES and the
    // reply returns to the list.
    body = page("event=applyStartStop&pageName=" +
                enc("/database/dist/streams/queue/queueStartStopOption") +
                "&enqueue=true&sname=STRMADMIN&oname=Q_A").body();
    assertEquals("NO/YES", enabled("Q_A"));
    assertTrue(attr(body, "info").contains("Queue Q_A has been stopped."));
    assertTrue(body.contains(LIST));
  }

  @Test
  public void deleteAsksForConfirmationAndDropsOnlyAStoppedQueue() throws Exception
  {
    get(PAGE);
    // Row 0 is AQ$_QT_A_E. Delete only shows a confirmation that names the queue, and its URL uses
    // the doDelete event.
    String body = page("event=delete&pageName=" + enc(LIST) + "&UIDataSource:selected=0").body();
    assertTrue(body.contains("/database/confirmation"));
    assertTrue(attr(body, "msgTable").contains("delete Queue STRMADMIN.AQ$_QT_A_E?"));
    String deleteURL = attr(body, "deleteURL");
    assertTrue(deleteURL.contains("event=doDelete"));
    // Q_A still has enqueue and dequeue enabled, so the drop fails with ORA-24023 and all 3 queues
    // remain. The exception queue, with both disabled, is dropped and leaves the list.
    body = page("event=doDelete&sname=STRMADMIN&oname=Q_A").body();
    assertTrue(attr(body, "errors").contains("ORA-24023"));
    assertEquals(3L, ((Number) query("AQDB", "SELECT COUNT(*) FROM DBA_QUEUES")).longValue());
    body = page("event=doDelete&sname=STRMADMIN&oname=AQ$_QT_A_E").body();
    assertTrue(attr(body, "info").contains("Queue STRMADMIN.AQ$_QT_A_E has been deleted"));
    assertTrue(!attr(body, "QUEUE_LIST_BEAN").contains("AQ$_QT_A_E"));
  }

  @Test
  public void actionsThatTheQueueKindRulesOutStayOnTheList() throws Exception
  {
    // HQ: single recipient, compatible with 8.0; AQ$_QT_A_E: exception queue
    assertTrue(attr(action("SUBSCRIBERS", 1), "info").contains("HQ cannot have subscribers"));
    assertTrue(attr(action("PURGE", 1), "info").contains("compatible with 8.0"));
    assertTrue(attr(action("PROPAGATION_SCHEDULES", 0), "info").contains("no propagation"));
    // Row 1 is HQ, whose dequeue flag is NO, so the start options show dequeue as not enabled.
    String body = action("QUEUE_START", 1);
    assertTrue(attr(body, "dequeueEnabled").contains("false"));
    // Posting neither enqueue nor dequeue changes nothing: the page says so and HQ stays YES/NO.
    body = page("event=applyStartStop&pageName=" +
                enc("/database/dist/streams/queue/queueStartStopOption") +
                "&sname=HR&oname=HQ").body();
    assertTrue(attr(body, "info").contains("nothing was changed"));
    assertEquals("YES/NO", enabled("HQ"));
    // with no queue chosen, an action on a queue stays on the list
    for (String action : new String[] { "QUEUE_START", "DISPLAY_MESSAGES", "SUBSCRIBERS" })
      assertTrue(page("event=action&pageName=" + enc(LIST) + "&actionType=" + action).body()
                 .contains("<div id=\"page\">" + LIST));
  }

  @Test
  public void subscribersActionHandsTheQueueOnToTheSubscriberPages() throws Exception
  {
    get(PAGE);
    // Row 2 is Q_A, and the reply is a redirect rather than a rendered page.
    HttpResponse<String> r = page("event=action&pageName=" + enc(LIST) +
                                  "&actionType=SUBSCRIBERS&UIDataSource:selected=2");
    assertEquals(302, r.statusCode());
    String location = r.headers().firstValue("Location").get();
    assertTrue(location.contains("/console/database/dist/streams/queueSubscriber?"));
    // The redirect passes the queue name and its NORMAL_QUEUE type as NORMAL_QUEUE_ID.
    assertTrue(location.contains("QNAME=Q_A") && location.contains("QTYPE=NORMAL_QUEUE_ID"));
  }

  @Test
  public void statisticsOpenByQueueTypeAndRefresh() throws Exception
  {
    // The V$AQ row has QID 8, which belongs to the exception queue AQ$_QT_A_E. The schedule row
    // gives Q_A one destination for its propagation statistics.
    sql("AQDB", "DELETE FROM DBA_QUEUE_SCHEDULES", "INSERT INTO V$AQ VALUES (8, 4, 11, 2, 30, 3)",
        "INSERT INTO DBA_QUEUE_SCHEDULES (SCHEMA, QNAME, DESTINATION, TOTAL_NUMBER) VALUES " +
        "('STRMADMIN', 'Q_A', 'REMOTE.WORLD', 17)");
    // a normal queue opens on its propagation statistics
    String body = action("SHOW_STATISTICS", 2);
    // A normal queue opens on its propagation statistics, which show the destination from the
    // schedule row.
    assertTrue(body.contains("/database/dist/streams/queue/propagationStats"));
    assertTrue(body.contains("REMOTE.WORLD"));
    // an exception queue on its message statistics, which refresh
    body = action("SHOW_STATISTICS", 0);
    assertTrue(body.contains("/database/dist/streams/queue/queueMessageStats"));
    String stats = attr(body, "queueMessageStatsBean");
    assertTrue(stats.contains("READY") && stats.contains(">11<"));
    // a NUMBER reads as the plain number, not 3E+1
    assertTrue(stats, stats.contains(">30<"));
    assertTrue(attr(body, "header").contains("Queue Statistics: AQ$_QT_A_E"));
    // READY, shown as 11, is raised to 12 so the refresh can be told apart from the first read.
    sql("AQDB", "UPDATE V$AQ SET READY = 12 WHERE QID = 8");
    // The refresh names the queue and its type itself, and isBufferQueue is sent as the literal
    // text null.
    body = page("event=refreshStatistics&refreshHome=RT_MAN&isBufferQueue=null" +
                "&QTYPE=EXCEPTION_QUEUE&sname=STRMADMIN&oname=" + enc("AQ$_QT_A_E") +
                "&pageName=" + enc("/database/dist/streams/queue/queueMessageStats")).body();
    assertTrue(attr(body, "queueMessageStatsBean").contains(">12<"));
  }

  @Test
  public void messagesOfAQueueAreListedByStateFromItsQueueTableView() throws Exception
  {
    // Creates the STRMADMIN.AQ$QT_A table that the message pages read for queue table QT_A, if
    // absent. It is filled with two messages of Q_A, in different states and for different
    // consumers, and one message of another queue.
    sql("AQDB", "CREATE SCHEMA IF NOT EXISTS STRMADMIN",
        "CREATE TABLE IF NOT EXISTS STRMADMIN.\"AQ$QT_A\" (QUEUE VARCHAR2(30), " +
        "MSG_ID VARCHAR2(32), MSG_STATE VARCHAR2(16), MSG_PRIORITY NUMBER, ENQ_TIME TIMESTAMP, " +
        "CONSUMER_NAME VARCHAR2(30))", "DELETE FROM STRMADMIN.\"AQ$QT_A\"",
        "INSERT INTO STRMADMIN.\"AQ$QT_A\" VALUES ('Q_A', 'M1', 'READY', 1, NULL, 'APP1'), " +
        "('Q_A', 'M2', 'EXPIRED', 1, NULL, 'APP2'), ('OTHER', 'M3', 'READY', 1, NULL, 'APP1')");
    String body = action("DISPLAY_MESSAGES", 2);
    assertTrue(body.contains("/database/dist/streams/queue/messageList"));
    String first = attr(body, "messageListBean");
    // Only rows whose QUEUE is Q_A are listed, so M3 is left out.
    assertTrue(first.contains("M1") && first.contains("M2") && !first.contains("M3"));
    // The consumer search for APP1 keeps M1 and drops M2. M3 is also APP1's, but it belongs to
    // another queue.
    body = page("event=search&pageName=" + enc("/database/dist/streams/queue/messageList") +
                "&fullConsName=APP1&sname=STRMADMIN&oname=Q_A&QTABLENAME=QT_A").body();
    String list = attr(body, "messageListBean");
    assertTrue(list.contains("M1") && !list.contains("M2") && !list.contains("M3"));
    // The state view lists only EXPIRED messages of Q_A, which here is M2.
    body = page("event=showStateDetails&state=EXPIRED&sname=STRMADMIN&oname=Q_A").body();
    assertTrue(attr(body, "stateDetailsBean").contains("M2"));
    assertTrue(attr(body, "header").contains("Messages in State EXPIRED"));
  }

  @Test
  public void createMakesAQueueOfTheChosenTypeInItsQueueTable() throws Exception
  {
    String body = page("event=create").body();
    assertTrue(attr(body, "header").contains("Queue: Create Queue"));
    // Type 2 leads to the exception queue page.
    body = page("event=createQueueOfSelectedType&queueTypeForCreate=2&pageName=" +
                enc("/database/dist/streams/queue/createQueue")).body();
    assertTrue(attr(body, "header").contains("Queue: Exception Queue"));
    String apply = "event=apply&pageName=" +
      enc("/database/dist/streams/queue/createExceptionQueue") + "&schemaName=STRMADMIN" +
      "&queueTableName=QT_A";
    // An empty name is refused with an error that mentions the name.
    body = page(apply + "&name=").body();
    assertTrue(attr(body, "errors").contains("name"));
    // with no cancel URL posted, apply returns to the queue list the create pages named
    HttpResponse<String> r = page(apply + "&name=EQ");
    assertEquals(302, r.statusCode());
    String location = r.headers().firstValue("Location").get();
    // The redirect carries createOK=true, and the new queue EQ is stored in QT_A as an exception
    // queue.
    assertTrue(location.contains("event=redisplay") && location.contains("createOK=true"));
    assertEquals("EXCEPTION_QUEUE", query("AQDB",
      "SELECT QUEUE_TYPE FROM DBA_QUEUES WHERE NAME = 'EQ' AND QUEUE_TABLE = 'QT_A'"));
    // a non-persistent queue needs no queue table
    page("event=create");
    // Type 1 is the non-persistent queue, whose apply posts no queueTableName.
    page("event=createQueueOfSelectedType&queueTypeForCreate=1&pageName=" +
         enc("/database/dist/streams/queue/createQueue"));
    r = page("event=apply&pageName=" + enc("/database/dist/streams/queue/createNonPersistentQueue") +
             "&schemaName=STRMADMIN&name=NPQ&multiSubsAllowed=true");
    assertTrue(r.headers().firstValue("Location").get().contains("createOK=true"));
    // With multiple subscribers allowed, the queue is stored under the queue table AQ$_MEM_MC.
    assertEquals("AQ$_MEM_MC", query("AQDB", "SELECT QUEUE_TABLE FROM DBA_QUEUES WHERE NAME = 'NPQ'"));
  }

  @Test
  public void editWritesTheCommentOfTheSelectedQueue() throws Exception
  {
    get(PAGE);
    // Row 1 is HQ, and its edit page names it in the header.
    String body = page("event=edit&pageName=" + enc(LIST) + "&UIDataSource:selected=1").body();
    assertTrue(body.contains("/database/dist/streams/queue/editQueue"));
    assertTrue(attr(body, "header").contains("Queue: HQ"));
    // The apply posts only the comment, so the queue it updates comes from the edit request
    // earlier in the same session.
    page("event=apply&pageName=" + enc("/database/dist/streams/queue/editQueue") +
         "&comment=orders");
    assertEquals("orders", query("AQDB", "SELECT USER_COMMENT FROM DBA_QUEUES WHERE NAME = 'HQ'"));
  }

  @Test
  public void purgeSubmitsAJobOnceTheHostCredentialsAreRight() throws Exception
  {
    // Gives the target a host and stores that host's credentials, which the doPurge step is
    // checked against.
    sql("EMREP", "UPDATE MGMT_TARGETS SET HOST_NAME = 'aqhost' WHERE TARGET_NAME = 'aq_db'",
        "DELETE FROM MGMT_HOST_CREDENTIALS WHERE HOST_NAME = 'aqhost'",
        "INSERT INTO MGMT_HOST_CREDENTIALS VALUES ('aqhost', 'oracle', 'secret')");
    String body = action("PURGE", 2);
    assertTrue(body.contains("/database/dist/streams/queue/purgeMessage"));
    String queue = "&sname=STRMADMIN&oname=Q_A&QTABLENAME=QT_A";
    // With nothing chosen, asking for the purge SQL only shows an information message.
    body = page("event=showPurgeSql&pageName=" +
                enc("/database/dist/streams/queue/purgeMessage") + queue).body();
    assertTrue(attr(body, "info").contains("Nothing was chosen"));
    // purgeAll=true leads to a confirmation that names queue Q_A.
    body = page("event=purge&purgeAll=true&pageName=" +
                enc("/database/dist/streams/queue/purgeMessage") + queue).body();
    assertTrue(attr(body, "purgeConfirmationMsg").contains("queue Q_A"));
    String confirm = "event=doPurge&userName=oracle&pageName=" +
      enc("/database/dist/streams/queue/purgeConfirmation") + queue;
    // A wrong password is refused with an error and submits no job.
    body = page(confirm + "&secretPassword=wrong").body();
    assertTrue(attr(body, "errors").contains("Invalid host user name or password"));
    body = page(confirm + "&secretPassword=secret").body();
    assertTrue(attr(body, "PurgeSuccessMsg").contains("has been submitted"));
    // The value is cast so it comes back as a character string before String.valueOf.
    String command = String.valueOf(query("EMREP", "SELECT CAST(p.PARAMETER_VALUE AS VARCHAR(4000)) FROM MGMT_JOB j, " +
      "MGMT_JOB_PARAMETER p WHERE p.JOB_ID = j.JOB_ID AND j.JOB_TYPE = 'PurgeQueueMessages' " +
      "AND p.PARAMETER_NAME = 'command'"));
    // The command purges STRMADMIN.QT_A, limited to rows whose queue is Q_A. The quotes around Q_A
    // are doubled because they sit inside a SQL string literal.
    assertTrue(command.contains("purge_queue_table('STRMADMIN.QT_A', 'qtview.queue = ''Q_A'''"));
  }

  @Test
  public void anANYDATAQueueIsCreatedWithItsNewQueueTable() throws Exception
  {
    page("event=create");
    // Type 3 leads to the normal queue page. The form posts a cancelURL so that the apply redirect
    // has a target.
    page("event=createQueueOfSelectedType&queueTypeForCreate=3&pageName=" +
         enc("/database/dist/streams/queue/createQueue"));
    String form = "&pageName=" + enc("/database/dist/streams/queue/createNormalQueue") +
      "&schemaName=STRMADMIN&name=AQ2&cancelURL=" + enc("/em" + PAGE + "&event=redisplay");
    // Asking for a new queue table under the existing name QT_A only reports that it already
    // exists.
    String body = page("event=createNewQTable&queueTableName=QT_A" + form).body();
    assertTrue(attr(body, "info").contains("Queue table STRMADMIN.QT_A already exists."));
    body = page("event=createNewQTable&queueTableName=QT_NEW" + form).body();
    assertTrue(attr(body, "header").contains("Specify Storage Parameters"));
    // Applying with QT_NEW creates that queue table with SYS.ANYDATA payloads and queue AQ2 in it,
    // with enqueue and dequeue enabled.
    HttpResponse<String> r = page("event=apply&queueTableName=QT_NEW" + form);
    assertTrue(r.headers().firstValue("Location").get().contains("createOK=true"));
    assertEquals("SYS.ANYDATA", query("AQDB",
      "SELECT OBJECT_TYPE FROM DBA_QUEUE_TABLES WHERE QUEUE_TABLE = 'QT_NEW'"));
    assertEquals("YES/YES", enabled("AQ2"));
    page("event=create");
    page("event=createQueueOfSelectedType&queueTypeForCreate=3&pageName=" +
         enc("/database/dist/streams/queue/createQueue"));
    // Repeating the same create is refused, because AQ2 now exists.
    body = page("event=apply&queueTableName=QT_NEW" + form).body();
    assertTrue(attr(body, "errors").contains("Queue STRMADMIN.AQ2 already exists."));
  }
}
