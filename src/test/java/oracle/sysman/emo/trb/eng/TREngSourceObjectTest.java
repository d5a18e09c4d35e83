/*
 * Checks the script lines that TREngSourceObject writes for a trigger and for compiled sources,
 * using one TREngTurboReorg on the TRB database. addRows seeds the object-type numbers and one
 * disabled trigger. Each test calls validate first with true (left side) and then with false
 * (right side); the failing case shows that this order is required.
 */
package oracle.sysman.emo.trb.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.emo.cmu.CMUtilAssertionException;
import oracle.sysman.emo.trb.adap.TRScript;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The steps a dependent source object puts into a reorganisation script, from the engine's type
 * names and the trigger definitions a test inserts.
 */
public class TREngSourceObjectTest extends ConsoleTestSupport
{
  /**
   * Built once in addRows on a single connection and shared by all tests.
   */
  static TREngTurboReorg s_reorg;

  @BeforeClass
  public static void addRows() throws Exception
  {
    // Type numbers 15, 5, 6 and 7 map to the names the engine looks up, while 2 is left out so the
    // bad-type case fails. The trigger's description ends with a space, which separates it from
    // the WHEN clause in the recreated text.
    sql("TRB", "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('SYSTEM', 'manager', 'N')",
        "INSERT INTO TR_OBJECT_TYPES VALUES (15, 'TRIGGER'), (5, 'PACKAGE'), (6, 'PACKAGE BODY'), (7, 'PROCEDURE')",
        "INSERT INTO DBA_TRIGGERS VALUES ('SCOTT', 'EMP_AUD', 'emp_aud BEFORE INSERT ON emp FOR EACH ROW ', " +
        "'new.sal > 0', 'BEGIN NULL; END;', 'DISABLED')");
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:TRB", "system", "manager");
    s_reorg = new TREngTurboReorg(conn);
  }

  /** A disabled trigger is dropped on the left side and recreated disabled on the right. */
  @Test
  public void triggerIsDroppedAndRecreatedDisabled() throws Exception
  {
    TREngSourceObject trigger = new TREngSourceObject(s_reorg, 15, "SCOTT", "EMP_AUD");
    TRScript left = new TRScript();
    // Two true calls leave a single DROP line, so a repeated left-side call adds no duplicate.
    trigger.validate(left, true);
    trigger.validate(left, true);
    assertEquals("DROP TRIGGER \"SCOTT\".\"EMP_AUD\"\n", left.toString());
    TRScript right = new TRScript();
    // The first false call only balances one of the two true calls and writes nothing. The second
    // writes the CREATE with its WHEN condition in parentheses, then the body, then an ALTER ...
    // DISABLE because the seeded status is DISABLED.
    trigger.validate(right, false);
    assertEquals("", right.toString());
    trigger.validate(right, false);
    assertEquals("CREATE OR REPLACE TRIGGER emp_aud BEFORE INSERT ON emp FOR EACH ROW WHEN (new.sal > 0)\n" +
                 "BEGIN NULL; END;\nALTER TRIGGER \"SCOTT\".\"EMP_AUD\" DISABLE\n", right.toString());
  }

  /** Other sources are only recompiled, on the right side; a body under its spec's name. */
  @Test
  public void sourcesAreRecompiled() throws Exception
  {
    TRScript script = new TRScript();
    TREngSourceObject body = new TREngSourceObject(s_reorg, 6, "SCOTT", "PKG");
    // The body (type 6) is compiled as ALTER PACKAGE ... COMPILE BODY under its own name, and no
    // true call adds a line.
    body.validate(script, true);
    body.validate(script, false);
    TREngSourceObject procedure = new TREngSourceObject(s_reorg, 7, "SCOTT", "PRC");
    procedure.validate(script, true);
    procedure.validate(script, false);
    assertEquals("ALTER PACKAGE \"SCOTT\".\"PKG\" COMPILE BODY\n" +
                 "ALTER PROCEDURE \"SCOTT\".\"PRC\" COMPILE\n", script.toString());
  }

  @Test
  public void unbalancedOrUnknownFails() throws Exception
  {
    try
    {
      // A false call with no earlier true call throws.
      new TREngSourceObject(s_reorg, 15, "SCOTT", "EMP_AUD").validate(new TRScript(), false);
      fail();
    }
    catch (CMUtilAssertionException e)
    {
    }
    try
    {
      // Type 2 is not seeded in TR_OBJECT_TYPES, so the constructor itself throws.
      new TREngSourceObject(s_reorg, 2, "SCOTT", "EMP");
      fail();
    }
    catch (CMUtilAssertionException e)
    {
    }
  }
}
