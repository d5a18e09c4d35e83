/*
 * Keeps one factory per servlet context as a context attribute, and one table of collector targets
 * per HTTP session as a session attribute under the same name. getTarget finds a target by name
 * and type in the session's table. If the target is missing, getTarget looks its class up in a
 * fixed type table, creates it by reflection, initialises it with this factory and stores it. On
 * every call, new or found, it hands the target the caller's credentials. The table listens for
 * its own unbinding and releases every target it holds, so ending the session or removing the
 * attribute ends its targets.
 */
package oracle.sysman.emo.perf.metric.eng;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Creates the collector targets of the web application, one per target and HTTP session, each
 * of the class its target type names. The session's targets are released when the session
 * ends.
 */
public class MetricCollectorTargetFactory
{
  /**
   * Maps a target type to the class created for it; both database types share one class. A type
   * missing here makes getTarget return null.
   */
  private static final String[][] s_targetClasses = new String[][] {
    { "oracle_database", "oracle.sysman.emo.perf.metric.rt.DbMetricCollectorTarget" },
    { "rac_database", "oracle.sysman.emo.perf.metric.rt.DbMetricCollectorTarget" },
    { "oracle_database_sga", "oracle.sysman.emo.perf.metric.rt.SgaMetricCollectorTarget" },
    { "oracle_database_ha", "oracle.sysman.emo.perf.metric.rt.HangAnalyzeMetricCollectorTarget" },
  };

  /**
   * The attribute name for both the factory in the servlet context and the target table in each
   * session.
   */
  private static final String TARGETS_KEY = MetricCollectorTargetFactory.class.getName();

  private ServletContext m_context;

  private MetricCollectorTargetFactory(ServletContext context)
  {
    m_context = context;
  }

  /**
   * @return the factory of the web application
   */
  public static synchronized MetricCollectorTargetFactory getFactory(ServletContext context)
  {
    // The static lock makes this check-then-set atomic, so two first requests cannot each store
    // their own factory.
    MetricCollectorTargetFactory factory =
      (MetricCollectorTargetFactory) context.getAttribute(TARGETS_KEY);
    if (factory == null)
    {
      factory = new MetricCollectorTargetFactory(context);
      context.setAttribute(TARGETS_KEY, factory);
    }
    return factory;
  }

  public ServletContext getServletContext()
  {
    return m_context;
  }

  /**
   * Returns the session's collector target, handing it the given credentials.
   *
   * @param creds the credentials the target connects with, or null
   * @param create whether to create the target if the session has none
   * @return the target, or null if there is none or no collector serves the target type
   */
  public MetricCollectorTarget getTarget(HttpSession session, String targetName,
                                         String targetType, String[] creds, boolean create)
    throws Exception
  {
    TargetTable targets;
    // Locking the session means concurrent requests of one session end up with the same table
    // instead of each storing a new one.
    synchronized (session)
    {
      targets = (TargetTable) session.getAttribute(TARGETS_KEY);
      if (targets == null)
      {
        targets = new TargetTable();
        session.setAttribute(TARGETS_KEY, targets);
      }
    }

    // Locking the table makes lookup, creation and the credentials update atomic per session,
    // while other sessions' tables are not blocked.
    synchronized (targets)
    {
      // For example, name "orcl" and type "oracle_database" give "orcl@@oracle_database", so the
      // same name with another type gets its own target.
      String key = targetName + "@@" + targetType;
      MetricCollectorTarget target = (MetricCollectorTarget) targets.get(key);
      if (target == null)
      {
        String className = null;
        // The whole table is scanned with no early exit, so if a type were listed twice the later
        // class would win.
        for (int i = 0; i < s_targetClasses.length; i++)
          if (s_targetClasses[i][0].equals(targetType))
            className = s_targetClasses[i][1];
        // With create false, an existing target is still returned; only a missing one gives null.
        if (!create || className == null)
          return null;
        // The class needs a public no-argument constructor and must be a MetricCollectorTarget, or
        // the cast throws.
        target = (MetricCollectorTarget) Class.forName(className).newInstance();
        target.init(this, targetName, targetType);
        targets.put(key, target);
      }
      // Runs for found targets too, so the latest credentials always replace earlier ones;
      // DbMetricCollectorTarget reopens its connection when it receives a different array.
      target.setCredentials(creds);
      return target;
    }
  }

  /**
   * The targets of one session, released when the session drops them.
   */
  private static class TargetTable extends Hashtable implements HttpSessionBindingListener
  {
    public void valueBound(HttpSessionBindingEvent event)
    {
    }

    /**
     * Uses the same lock as getTarget's block, so releasing cannot interleave with a target being
     * created or handed credentials.
     */
    public synchronized void valueUnbound(HttpSessionBindingEvent event)
    {
      for (Enumeration e = elements(); e.hasMoreElements(); )
        ((MetricCollectorTarget) e.nextElement()).release();
    }
  }
}
