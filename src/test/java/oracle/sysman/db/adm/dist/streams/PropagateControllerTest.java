/*
 * Exercises the Streams propagation pages over HTTP against a database that, before each test,
 * holds two propagations. P_HR is enabled and has a schedule row for its source queue Q_SRC; P_OE
 * is aborted with an error message and has no schedule row. Each test sends GET requests with an
 * event parameter. It then checks the rendered attr blocks and the PROPDB rows behind them:
 * DBA_PROPAGATION for the propagation itself and DBA_QUEUE_SCHEDULES for its schedule. The target
 * is registered and logged in once per class, so all tests share one session.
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
 * The Streams propagation pages, reached at database/dist/streams/propagate.
 */
public class PropagateControllerTest extends ConsoleTestSupport
{
  /**
   * Carries the target and type, and tests append their event and other parameters to it.
   */
  private static final String PROPAGATE =
    "/console/database/dist/streams/propagate?target=prop_db&type=oracle_database";

  @BeforeClass
  public static void addRows() throws Exception
  {
    // Runs once per class, and the target is registered before the login that names it.
    addTarget("prop_db", "oracle_database", "PROPDB", "SYSTEM", "manager");
    login("prop_db", "oracle_database", "SYSTEM", "manager");
  }

  @Before
  public void propagations() throws Exception
  {
    // Deleting both tables first means each test sees only these rows. P_HR's schedule has 17
    // messages sent, a latency of 60 and a start time of 12:30, which the schedule and statistics
    // tests read back.
    sql("PROPDB", "DELETE FROM DBA_PROPAGATION", "DELETE FROM DBA_QUEUE_SCHEDULES",
        "INSERT INTO DBA_PROPAGATION (PROPAGATION_NAME, SOURCE_QUEUE_OWNER, SOURCE_QUEUE_NAME, "
        + "DESTINATION_QUEUE_OWNER, DESTINATION_QUEUE_NAME, DESTINATION_DBLINK, STATUS, ERROR_MESSAGE) VALUES "
        + "('P_HR', 'STRMADMIN', 'Q_SRC', 'STRMADMIN', 'Q_DST', 'REMOTE.WORLD', 'ENABLED', NULL), "
        + "('P_OE', 'STRMADMIN', 'Q_OE', 'STRMADMIN', 'Q_DST', 'REMOTE.WORLD', 'ABORTED', 'ORA-02068: severe error from REMOTE')",
        "INSERT INTO DBA_QUEUE_SCHEDULES (SCHEMA, QNAME, DESTINATION, TOTAL_NUMBER, START_DATE, START_TIME, "
        + "LATENCY, SCHEDULE_DISABLED) VALUES ('STRMADMIN', 'Q_SRC', 'REMOTE.WORLD', 17, DATE '2026-12-01', "
        + "'12:30:00', 60, 'N')");
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    int start = body.indexOf("id=\"attr-" + name + "\"");
    // A missing block fails the test with the attribute's name.
    assertTrue(name + " missing", start >= 0);
    // The block ends at the next attr div, or at the end of the body for the last block.
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  @Test
  public void mainPageListsThePropagations() throws Exception
  {
    // the statistics page follows the target's version (10.2), not the repository's
    sql("EMREP", "DELETE FROM V$INSTANCE",
        "INSERT INTO V$INSTANCE (INSTANCE_NUMBER, INSTANCE_NAME, VERSION) VALUES (1, 'EMREP', '10.1.0.2.0')");
    String body = get(PROPAGATE + "&event=propagateMain").body();
    assertTrue(body.contains("/database/dist/streams/propagate/propagateMain"));
    String list = attr(body, "defaultBean");
    // P_HR is expected before P_OE in the list.
    assertTrue(list.indexOf("P_HR") < list.indexOf("P_OE"));
    assertTrue(list.contains("ABORTED"));
    assertTrue(attr(body, "viewPropagateStatsEvent").contains("viewStatsPersQ"));
  }

  @Test
  public void setUpCreatesThePropagationWithItsScheduleAndChecksTheForm() throws Exception
  {
    // The event comes from the queue setup page, so pageName names that page rather than a
    // propagation page.
    String form = PROPAGATE + "&pageName=/database/dist/streams/queue/queueProp&event=okSetupPropagation";
    // The destination queue and link are both left out, and both messages appear at once. No row
    // is created, so the count stays 0.
    String body = get(form + "&propName=p_new&srcQueueName=strmadmin.q_new").body();
    assertTrue(body.contains("Enter the destination queue."));
    assertTrue(body.contains("Enter the destination database link."));
    assertEquals(0L, ((Number)query("PROPDB", "SELECT COUNT(*) FROM DBA_PROPAGATION WHERE PROPAGATION_NAME = 'P_NEW'")).longValue());

    // With the form complete, the propagation is stored under the upper-case P_NEW pointing at
    // Q_DST, and an enabled schedule (N) is added for the source queue Q_NEW. The message repeats
    // the name as typed, p_new.
    body = get(form + "&propName=p_new&srcQueueName=strmadmin.q_new&destQueueName=strmadmin.q_dst"
               + "&destDBLink=remote.world").body();
    assertTrue(attr(body, "SUCC").contains("Propagation p_new has been created."));
    assertEquals("Q_DST", query("PROPDB", "SELECT DESTINATION_QUEUE_NAME FROM DBA_PROPAGATION WHERE PROPAGATION_NAME = 'P_NEW'"));
    assertEquals("N", query("PROPDB", "SELECT SCHEDULE_DISABLED FROM DBA_QUEUE_SCHEDULES WHERE QNAME = 'Q_NEW'"));
    assertTrue(attr(body, "defaultBean").contains("P_NEW"));

    // The same form a second time is expected to fail with ORA-23458 shown on the page, rather
    // than succeeding again.
    body = get(form + "&propName=p_new&srcQueueName=strmadmin.q_new&destQueueName=strmadmin.q_dst"
               + "&destDBLink=remote.world").body();
    assertTrue(body.contains("ORA-23458"));
  }

  @Test
  public void dropAsksThenDropsThePropagation() throws Exception
  {
    // Without conf=yes the drop only shows the confirmation page, whose YES link adds conf=yes,
    // and the row is still there.
    String body = get(PROPAGATE + "&event=dropPropagation&propagateName=P_OE").body();
    assertTrue(body.contains("/database/dist/streams/propagate/confirmation"));
    assertTrue(attr(body, "YES").contains("conf=yes"));
    assertEquals("P_OE", query("PROPDB", "SELECT PROPAGATION_NAME FROM DBA_PROPAGATION WHERE PROPAGATION_NAME = 'P_OE'"));

    // With conf=yes the row is dropped and the reply redirects with info=dropped. Following it
    // shows the success message.
    HttpResponse<String> page = get(PROPAGATE + "&event=dropPropagation&conf=yes&propagateName=P_OE");
    assertTrue(page.headers().firstValue("Location").get().contains("info=dropped"));
    assertEquals(null, query("PROPDB", "SELECT PROPAGATION_NAME FROM DBA_PROPAGATION WHERE PROPAGATION_NAME = 'P_OE'"));
    body = get(page.headers().firstValue("Location").get()).body();
    assertTrue(attr(body, "SUCC").contains("Propagation P_OE has been deleted."));
  }

  @Test
  public void scheduleEditSavesWindowNextTimeLatencyAndStatus() throws Exception
  {
    String body = get(PROPAGATE + "&event=propagateSchedule&propagateName=P_HR").body();
    assertTrue(body.contains("/database/dist/streams/propagate/propagateSchedule"));
    // The 12:30 start time is split into the form's hour 12, PM and minute 30.
    assertTrue(attr(body, "HR").contains("12"));
    assertTrue(attr(body, "AMPM").contains("PM"));
    assertTrue(attr(body, "MN").contains("30"));
    assertTrue(attr(body, "STTIME").contains("Dec 1, 2026, 12:30:00 PM"));
    assertTrue(attr(body, "STDATE").contains("Dec 1, 2026"));

    // Duration 2 with DTIME=DMN is stored as a PROPAGATION_WINDOW of 120, that is 2 × 60. A
    // frequency of 30 with NTIME=NSC becomes the expression SYSDATE + 30/86400, that is 30 seconds
    // out of an 86400-second day. LATENCY 5 with LSC is stored as 5, and disabled=Y sets
    // SCHEDULE_DISABLED to Y.
    HttpResponse<String> page = get(PROPAGATE + "&event=propagateSchedule&propagateName=P_HR&ACTION=OK"
      + "&disabled=Y&durationRB=F&duration=2&DTIME=DMN&nextTimeRB=S&FREQUENCY=30&NTIME=NSC"
      + "&LATENCY=5&LTIME=LSC");
    assertTrue(page.headers().firstValue("Location").get().contains("info=paramsUpdated"));
    assertEquals(120L, ((Number)query("PROPDB", "SELECT PROPAGATION_WINDOW FROM DBA_QUEUE_SCHEDULES WHERE QNAME = 'Q_SRC'")).longValue());
    assertEquals("SYSDATE + 30/86400", query("PROPDB", "SELECT NEXT_TIME FROM DBA_QUEUE_SCHEDULES WHERE QNAME = 'Q_SRC'"));
    assertEquals(5L, ((Number)query("PROPDB", "SELECT LATENCY FROM DBA_QUEUE_SCHEDULES WHERE QNAME = 'Q_SRC'")).longValue());
    assertEquals("Y", query("PROPDB", "SELECT SCHEDULE_DISABLED FROM DBA_QUEUE_SCHEDULES WHERE QNAME = 'Q_SRC'"));
  }

  @Test
  public void scheduleEditRefusesANonNumericDuration() throws Exception
  {
    // The duration soon fails the positive-integer check, and the message names the Duration
    // field.
    String body = get(PROPAGATE + "&event=propagateSchedule&propagateName=P_HR&ACTION=OK"
      + "&durationRB=F&duration=soon&DTIME=DMN&nextTimeRB=A&FUNCTION=&LATENCY=&LTIME=LSC").body();
    assertTrue(body.contains("soon is not a positive integer: Duration"));
    // The seeded row never set PROPAGATION_WINDOW, so null shows the refused form wrote nothing.
    assertEquals(null, query("PROPDB", "SELECT PROPAGATION_WINDOW FROM DBA_QUEUE_SCHEDULES WHERE QNAME = 'Q_SRC'"));
  }

  @Test
  public void statisticsAndErrorOfAPropagation() throws Exception
  {
    String body = get(PROPAGATE + "&event=viewStatsPersQ&propagateName=P_HR").body();
    assertTrue(body.contains("View Propagation Statistics: P_HR"));
    // The 17 comes from TOTAL_NUMBER in P_HR's schedule row.
    assertTrue(attr(body, "defaultBean").contains("17"));

    body = get(PROPAGATE + "&event=propagateError&propagateName=P_OE").body();
    // The error page shows P_OE's seeded ERROR_MESSAGE.
    assertTrue(attr(body, "errorDetails").contains("ORA-02068"));
  }

  @Test
  public void detailsFilterFindsTheRulesOfALevel() throws Exception
  {
    // The two schema-level rules differ only in their schema, so the filter can be checked on the
    // schema name alone.
    sql("PROPDB", "DELETE FROM DBA_STREAMS_RULES",
        "INSERT INTO DBA_STREAMS_RULES (STREAMS_TYPE, STREAMS_NAME, RULE_NAME, RULE_SET_TYPE, "
        + "STREAMS_RULE_TYPE, RULE_TYPE, SCHEMA_NAME, OBJECT_NAME) VALUES "
        + "('PROPAGATION', 'P_HR', 'HR1', 'POSITIVE', 'SCHEMA', 'DML', 'HR', NULL), "
        + "('PROPAGATION', 'P_HR', 'OE1', 'POSITIVE', 'SCHEMA', 'DML', 'OE', NULL)");
    String body = get(PROPAGATE + "&event=viewDetails&propagateName=P_HR").body();
    assertTrue(body.contains("View Propagation Details: P_HR"));
    // A lower-case hr matches HR1's schema HR and leaves out OE1.
    body = get(PROPAGATE + "&event=filterData&propagateName=P_HR&search_options=SCHEMA&search_string=hr").body();
    String rules = attr(body, "defaultBean");
    assertTrue(rules.contains("HR1"));
    assertFalse(rules.contains("OE1"));
  }
}
