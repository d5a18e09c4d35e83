/*
 * Runs the SQL tuning set calls of SqlSetInitializer against a seeded target database. initialize
 * fills a SqlSet's m_sqlsets. initializeSTSContent fills m_STSContent for the selected id.
 * deleteSTS drops the set with the selected name and owner, returning an error text or null. One
 * test drives the same three actions through the console page, and each call opens its own
 * EMConnection.
 */
package oracle.sysman.emo.adm.instance.sqlset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.util.jdbc.EMConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SQL tuning set jobs: list the sets, show one set's statements, drop a set.
 */
public class SqlSetInitializerTest extends ConsoleTestSupport
{
  private static final String URL = "jdbc:oracle:thin:@localhost:1521:";

  @BeforeClass
  public static void addDatabase() throws Exception
  {
    addTarget("stsdb", "oracle_database", "STSDB", "dba1", "pw");
    // Set 1 has two statements: one whose parsing schema id 7 has a DBA_USERS row, and one whose
    // id 99 has none. Set 2 has a single statement.
    sql("STSDB",
        "INSERT INTO DBA_USERS VALUES ('SCOTT', 7)",
        "INSERT INTO DBA_SQLSET_DEFINITIONS VALUES (1, 'PEAK', 'SCOTT', NULL, SYSDATE, SYSDATE)",
        "INSERT INTO DBA_SQLSET_DEFINITIONS VALUES (2, 'NIGHT', 'SYS', 'batch', SYSDATE, SYSDATE)",
        "INSERT INTO DBA_SQLSET_STATEMENTS VALUES (1, 'a1', 'SELECT ename, sal, deptno FROM emp " +
        "WHERE deptno = :1 AND sal > :2 ORDER BY sal DESC', 7, NULL, 2500000, 500000, 10, 2, 4, 3)",
        "INSERT INTO DBA_SQLSET_STATEMENTS VALUES (1, 'a2', 'SELECT 1 FROM dual', 99, 'M', 0, 0, 1, 0, 1, 1)",
        "INSERT INTO DBA_SQLSET_STATEMENTS VALUES (2, 'b1', 'SELECT 2 FROM dual', 7, NULL, 0, 0, 1, 0, 1, 1)");
  }

  private static EMConnection connect() throws Exception
  {
    return new EMConnection(URL + "STSDB", "dba1", "pw", null);
  }

  @Test
  public void listsTheTuningSets() throws Exception
  {
    SqlSet sets = new SqlSet();
    SqlSetInitializer.initialize(sets, connect());
    // PEAK comes first. Its null description shows as an empty string, and element 5 holds the
    // Integer 1.
    assertEquals(2, sets.m_sqlsets.size());
    Object[] peak = (Object[]) sets.m_sqlsets.get(0);
    assertEquals("PEAK", peak[0]);
    assertEquals("", peak[2]);
    assertEquals(Integer.valueOf(1), peak[5]);
  }

  @Test
  public void showsTheSelectedSetsStatements() throws Exception
  {
    SqlSet sets = new SqlSet();
    sets.setSelectedID(1);
    SqlSetInitializer.initializeSTSContent(sets, connect());
    assertEquals(2, sets.m_STSContent.size());
    Object[] first = (Object[]) sets.m_STSContent.get(0);
    // The text is cut to its first 60 characters and "..." is appended; the page test shows that
    // "..." is added to short texts as well.
    assertEquals("SELECT ename, sal, deptno FROM emp WHERE deptno = :1 AND sal...", first[0]);
    assertEquals("SCOTT", first[1]);
    // 2500000 and 500000 come back divided by a million, as 2.5 and 0.5.
    assertEquals(2.5, ((Double) first[2]).doubleValue(), 0);
    assertEquals(0.5, ((Double) first[3]).doubleValue(), 0);
    assertEquals(3.0, ((Double) first[4]).doubleValue(), 0);
    assertEquals(2.0, ((Double) first[7]).doubleValue(), 0);
    assertEquals("", first[8]);
    // a parsing schema with no user row still shows the statement
    assertEquals("", ((Object[]) sets.m_STSContent.get(1))[1]);
  }

  @Test
  public void dropsTheSelectedSetOfItsOwner() throws Exception
  {
    SqlSet sets = new SqlSet();
    sets.setSelectedName("NIGHT");
    sets.setSelectedOwner("SCOTT");
    // A wrong owner leaves the set in place, and deleteSTS returns the database's error text.
    assertTrue(SqlSetInitializer.deleteSTS(sets, connect()).contains("ORA-13754"));
    sets.setSelectedOwner("SYS");
    // With the right owner it returns null and removes both the statements and the definition;
    // query gives null when no row is found.
    assertNull(SqlSetInitializer.deleteSTS(sets, connect()));
    assertEquals(0L, ((Number) query("STSDB", "SELECT COUNT(*) FROM DBA_SQLSET_STATEMENTS WHERE SQLSET_ID = 2")).longValue());
    assertNull(query("STSDB", "SELECT NAME FROM DBA_SQLSET_DEFINITIONS WHERE ID = 2"));
  }

  @Test
  public void theTuningSetsPageListsShowsAndDropsSets() throws Exception
  {
    // Adds DAY and EVE, both of one owner, plus one statement for DAY.
    sql("STSDB", "INSERT INTO DBA_SQLSET_DEFINITIONS VALUES (3, 'DAY', 'SCOTT', 'daily', SYSDATE, SYSDATE)",
        "INSERT INTO DBA_SQLSET_DEFINITIONS VALUES (4, 'EVE', 'SCOTT', NULL, SYSDATE, SYSDATE)",
        "INSERT INTO DBA_SQLSET_STATEMENTS VALUES (3, 'd1', 'SELECT 3 FROM dual', 7, NULL, 0, 0, 1, 0, 1, 1)");
    login("stsdb", "oracle_database", "dba1", "pw");
    String page = "/console/database/instance/sqlSet?target=stsdb&type=oracle_database";
    // The event parameter picks the action: doLoad lists the sets, showStatements shows a set's
    // statements and delete drops a set, and each returns the page HTML.
    String sets = get(page + "&event=doLoad").body();
    assertTrue(sets, sets.contains("<td>DAY</td>") && sets.contains("<td>EVE</td>"));
    assertTrue(get(page + "&event=showStatements&selectedID=3").body().contains("<td>SELECT 3 FROM dual...</td>"));
    sets = get(page + "&event=delete&selectedName=EVE&selectedOwner=SCOTT").body();
    assertTrue(sets.contains("<td>DAY</td>") && !sets.contains("<td>EVE</td>"));
  }

  @Test
  public void aFailedContentLoadLeavesNoStaleStatements() throws Exception
  {
    SqlSet sets = new SqlSet();
    // Puts in a stale row first. initializeSTSContent must not throw on a null connection, and
    // must leave the list empty rather than keep the old row.
    sets.m_STSContent.add(new Object[10]);
    SqlSetInitializer.initializeSTSContent(sets, null);
    assertEquals(new ArrayList(), sets.m_STSContent);
  }
}
