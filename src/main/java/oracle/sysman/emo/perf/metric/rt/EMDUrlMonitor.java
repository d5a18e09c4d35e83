/*
 * Has no monitoring work to do: startMonitoring writes one debug line and returns, since the URL
 * lookups need no watcher.
 */
package oracle.sysman.emo.perf.metric.rt;

import javax.servlet.ServletContext;

import org.apache.log4j.Category;

/**
 * Keeps the agent URLs of the targets current. Agent URLs are read from the repository or the
 * settings file on each lookup (see SgaMetricCollectorTarget.getEmdURL), so no lookup result
 * has to be watched for changes.
 */
public class EMDUrlMonitor
{
  public static void startMonitoring(ServletContext context)
  {
    // The level check skips the log call entirely when debug output is off.
    if (s_log.isDebugEnabled())
      s_log.debug("Agent URLs are looked up on each use; nothing to monitor");
  }

  private static Category s_log = Category.getInstance("em.db.perf.sgatarget");
}
