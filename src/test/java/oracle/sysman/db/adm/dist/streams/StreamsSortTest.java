/*
 * Checks that the Streams tables sort by the chosen column in both directions: the capture,
 * propagation and apply lists, an apply's rules, and its apply servers. Rows are inserted in the
 * order B, A, C, so neither the insertion order nor a sort in only one direction can pass. Each
 * table is first opened with its page's own event, so the session holds the data source that the
 * sort event then reorders. assertOrder reads the result from the first ds table of the returned
 * page.
 */
package oracle.sysman.db.adm.dist.streams;

import static org.junit.Assert.assertTrue;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sorting the Streams tables: the capture, propagation and apply lists, the apply's rules and
 * its apply servers, both ways.
 */
public class StreamsSortTest extends ConsoleTestSupport
{
  private static final String STREAMS = "/console/database/dist/streams/";

  private static final String TARGET = "&target=so_db&type=oracle_database";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("so_db", "oracle_database", "SODB", "SYSTEM", "manager");
    sql("SODB",
        "INSERT INTO DBA_CAPTURE (CAPTURE_NAME, QUEUE_NAME, STATUS) VALUES ('CAP_B', 'Q1', 'ENABLED'), ('CAP_A', 'Q1', 'ENABLED'), ('CAP_C', 'Q1', 'ENABLED')",
        "INSERT INTO DBA_PROPAGATION (PROPAGATION_NAME, SOURCE_QUEUE_OWNER, SOURCE_QUEUE_NAME, STATUS) VALUES " +
        "('P_B', 'STRMADMIN', 'Q1', 'ENABLED'), ('P_A', 'STRMADMIN', 'Q1', 'ENABLED'), ('P_C', 'STRMADMIN', 'Q1', 'ENABLED')",
        "INSERT INTO DBA_APPLY (APPLY_NAME, QUEUE_OWNER, QUEUE_NAME, APPLY_CAPTURED, STATUS) VALUES " +
        "('APPLY_B', 'STRMADMIN', 'Q1', 'YES', 'ENABLED'), ('APPLY_A', 'STRMADMIN', 'Q1', 'YES', 'ENABLED'), " +
        "('APPLY_C', 'STRMADMIN', 'Q1', 'YES', 'ENABLED')",
        "INSERT INTO DBA_STREAMS_RULES (STREAMS_TYPE, STREAMS_NAME, RULE_NAME, RULE_SET_TYPE, STREAMS_RULE_TYPE, " +
        "RULE_TYPE, SCHEMA_NAME, OBJECT_NAME) VALUES ('APPLY', 'APPLY_A', 'R_B', 'POSITIVE', 'TABLE', 'DML', 'HR', 'T_B'), " +
        "('APPLY', 'APPLY_A', 'R_A', 'POSITIVE', 'TABLE', 'DML', 'HR', 'T_A'), ('APPLY', 'APPLY_A', 'R_C', 'POSITIVE', 'TABLE', 'DML', 'HR', 'T_C')",
        "INSERT INTO V$STREAMS_APPLY_SERVER VALUES ('APPLY_A', 2, 'S_B', 0, 0, 0), ('APPLY_A', 1, 'S_A', 0, 0, 0), " +
        "('APPLY_A', 3, 'S_C', 0, 0, 0)");
    login("so_db", "oracle_database", "SYSTEM", "manager");
  }

  /**
   * Sorts a table, and checks the order of three of its values in the page's first table.
   * @param query the page's sort request; state=descending sorts ascending
   */
  private static void assertOrder(String query, String first, String second, String third)
    throws Exception
  {
    String body = get(STREAMS + query + TARGET).body();
    // When the page has no ds table, indexOf gives -1, and Math.max then keeps the whole body.
    body = body.substring(Math.max(body.indexOf("<table class=\"ds\">"), 0));
    int a = body.indexOf("<td>" + first + "</td>"), b = body.indexOf("<td>" + second + "</td>");
    int c = body.indexOf("<td>" + third + "</td>");
    // A missing value gives -1, which fails a >= 0 or breaks a < b or b < c.
    assertTrue(query + "\n" + body, a >= 0 && a < b && b < c);
  }

  @Test
  public void listsSortByTheirFirstColumnBothWays() throws Exception
  {
    get(STREAMS + "capture?event=captureMain" + TARGET);
    String sort = "capture?event=sort&source=captureUIDataSource&value=0" +
                  "&pageName=/database/dist/streams/capture/captureMain&state=";
    // With state=descending the list comes back A, B, C; with state=ascending it comes back C, B,
    // A.
    assertOrder(sort + "descending", "CAP_A", "CAP_B", "CAP_C");
    assertOrder(sort + "ascending", "CAP_C", "CAP_B", "CAP_A");

    get(STREAMS + "propagate?event=propagateMain" + TARGET);
    sort = "propagate?event=sort&source=propagateUIDataSource&value=0" +
           "&pageName=/database/dist/streams/propagate/propagateMain&state=";
    assertOrder(sort + "descending", "P_A", "P_B", "P_C");
    assertOrder(sort + "ascending", "P_C", "P_B", "P_A");

    get(STREAMS + "apply?event=applyMain" + TARGET);
    sort = "apply?event=sort&source=applyUIDataSource&value=0" +
           "&pageName=/database/dist/streams/apply/applyMain&state=";
    assertOrder(sort + "descending", "APPLY_A", "APPLY_B", "APPLY_C");
    assertOrder(sort + "ascending", "APPLY_C", "APPLY_B", "APPLY_A");

    // filterData with a Table search for "T" loads the rules of APPLY_A, whose tables are T_A to
    // T_C, into dataSource for sorting.
    String details = "&applyName=APPLY_A&pageName=/database/dist/streams/apply/viewApplyDetails";
    get(STREAMS + "apply?event=filterData&search_options=Table&search_string=T" + details + TARGET);
    sort = "apply?event=sort&source=dataSource&value=5" + details + "&state=";
    assertOrder(sort + "descending", "R_A", "R_B", "R_C");
    assertOrder(sort + "ascending", "R_C", "R_B", "R_A");

    get(STREAMS + "apply?event=serverStats&applyName=APPLY_A" + TARGET);
    // the server list turns its own order round at each sort
    sort = "apply?event=sort&source=serverStatsBean&value=1&applyName=APPLY_A" +
           "&pageName=/database/dist/streams/apply/server";
    // The servers were inserted as S_B, S_A, S_C with numbers 2, 1, 3. The first sort giving S_A,
    // S_B, S_C is therefore a real reorder, and the same request then gives the reverse.
    assertOrder(sort, "S_A", "S_B", "S_C");
    assertOrder(sort, "S_C", "S_B", "S_A");
  }
}
