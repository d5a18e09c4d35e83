/*
 * Wraps a log4j Category so that error messages and whole stack traces go to one named category.
 */
package oracle.sysman.emo.perf.hist;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Logs errors and their stack traces to a log4j category.
 */
public class ExceptionLogger
{
  private Category m_log;

  public ExceptionLogger(String categoryName)
  {
    this(Category.getInstance(categoryName));
  }

  public ExceptionLogger(Category log)
  {
    m_log = log;
  }

  public boolean isErrorEnabled()
  {
    return m_log.isEnabledFor(Priority.ERROR);
  }

  public void error(String message)
  {
    m_log.error(message);
  }

  /**
   * Logs the stack trace of t at error level.
   */
  public void logStackTrace(Throwable t)
  {
    // The trace is printed into an in-memory buffer, which starts at 1000 characters and grows, so
    // it reaches the log as one error message.
    StringWriter stack = new StringWriter(1000);
    t.printStackTrace(new PrintWriter(stack));
    m_log.error(stack.toString());
  }
}
