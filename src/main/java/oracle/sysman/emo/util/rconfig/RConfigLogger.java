/*
 * Static wrappers that send convert-to-cluster messages to the log4j category em.rconfig at debug,
 * info or error level, so callers need no logger of their own.
 */
package oracle.sysman.emo.util.rconfig;

import org.apache.log4j.Category;

/**
 * The log of the convert-to-cluster pages and steps.
 */
public class RConfigLogger
{
  private static final Category s_log = Category.getInstance("em.rconfig");

  public static void debug(String message)
  {
    s_log.debug(message);
  }

  public static void debug(String message, Throwable t)
  {
    s_log.debug(message, t);
  }

  public static void info(String message)
  {
    s_log.info(message);
  }

  public static void error(String message)
  {
    s_log.error(message);
  }
}
