/*
 * Checks that the logging setup on the test classpath prints an ERROR event of an
 * oracle.sysman.db.adm category, with its message, to System.out, and drops a DEBUG event.
 */
package oracle.sysman;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.log4j.Category;
import org.junit.Test;

/**
 * The console's logging configuration sends warnings and errors to the console output.
 */
public class LoggingTest
{
  @Test
  public void anErrorTheConsoleLogsIsWrittenToTheConsoleOutputAndADebugLineIsNot()
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // The buffer replaces System.out only while the two events are logged, and finally restores
    // the real stream even if logging throws.
    System.setOut(new PrintStream(buffer, true));
    try
    {
      Category log = Category.getInstance("oracle.sysman.db.adm.LoggingTest");
      log.error("queue ORD_Q could not be read");
      log.debug("row 7 read");
    }
    finally
    {
      System.setOut(out);
    }
    String written = buffer.toString();
    assertTrue(written, written.contains("ERROR") && written.contains("queue ORD_Q could not be read"));
    assertTrue(written, !written.contains("row 7 read"));
  }
}
