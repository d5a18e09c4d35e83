/*
 * Resolves metric ids to MetricCached instances and collector threads, both created lazily from
 * the rows of getMetricDetails and cached per target. Callers go through getMetricResults,
 * getMetricResult or the history methods. Each of these first calls getMetric, which binds the
 * metric to a running thread, and then works under that thread's monitor. release halts every
 * thread the target has started.
 */
package oracle.sysman.emo.perf.metric.eng;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import oracle.sysman.emSDK.emd.dtd.MetricResult;

import org.apache.log4j.Category;

/**
 * A monitored target whose metrics the console collects itself, created by the
 * MetricCollectorTargetFactory for one HTTP session.
 * <p>
 * Each row of getMetricDetails describes one metric: its id; its MetricCached class, named
 * within the package of the target's class; the name of its collector thread; "true" if that
 * thread collects it on every tick (a registered metric), else it is computed only when asked;
 * the number of results its history keeps; a flag this engine does not read; and its collection
 * interval in seconds. Metrics with the same thread name share one MetricCollectorThread, with
 * its state and connection.
 */
public abstract class MetricCollectorTarget
{
  private MetricCollectorTargetFactory m_factory;
  private String m_targetName;
  private String m_targetType;
  private String[] m_creds = null;

  /**
   * Maps a metric id to its MetricCached; only getMetric fills it, under the target's lock.
   */
  private Hashtable m_metrics = new Hashtable();
  /**
   * Maps a thread name to the MetricCollectorThread that collects every metric with that thread
   * name.
   */
  private Hashtable m_threads = new Hashtable();

  /**
   * @return the rows describing the target's metrics
   */
  public abstract String[][] getMetricDetails();

  void init(MetricCollectorTargetFactory factory, String targetName, String targetType)
  {
    m_factory = factory;
    m_targetName = targetName;
    m_targetType = targetType;
  }

  public String getTargetName()
  {
    return m_targetName;
  }

  public String getTargetType()
  {
    return m_targetType;
  }

  public MetricCollectorTargetFactory getTargetFactory()
  {
    return m_factory;
  }

  /**
   * @return the credentials the target was last handed, or null
   */
  public synchronized String[] getCredentials()
  {
    return m_creds;
  }

  /**
   * Keeps the credentials unless they equal those held.
   */
  synchronized void setCredentials(String[] creds)
  {
    // Arrays.equals treats two nulls as equal, so null replaces only a non-null array, and an
    // equal array keeps the old reference.
    if (!Arrays.equals(creds, m_creds))
      m_creds = creds;
  }

  /**
   * @param thread the collector thread asking, or null for a caller outside the engine
   * @return a connection to the target, or null if the target has none
   */
  public Object getConnection(MetricCollectorThread thread) throws Exception
  {
    return null;
  }

  /**
   * @return true if a failed collection should be handed to handleCollectionException
   */
  public boolean needToHandleErr()
  {
    return true;
  }

  /**
   * Takes the exception of a collection that failed in the collector thread.
   */
  public void handleCollectionException(Exception collectException)
  {
    s_log.error(collectException, collectException);
  }

  /**
   * Collects the given metrics.
   *
   * @param contexts the context of each metric, or null to collect only the registered metrics
   * @return a MetricCollRequest for each metric collected
   */
  public Vector getMetricResults(MetricCollectorSession session, String[] metricIds,
                                 Object[] contexts) throws Exception
  {
    Vector requests = new Vector();
    for (int i = 0; i < metricIds.length; i++)
    {
      // When contexts is given, it must be at least as long as metricIds.
      Object context = (contexts == null) ? null : contexts[i];
      String[] details = getDetails(metricIds[i]);
      // Without contexts, unknown and unregistered metrics are skipped; with contexts every id
      // gets a request, and an unknown one gets a null result.
      if (contexts == null && (details == null || !"true".equals(details[3])))
        continue;
      MetricCollRequest request = new MetricCollRequest(metricIds[i]);
      request.setResult(getMetricResult(session, metricIds[i], context));
      requests.addElement(request);
    }
    return requests;
  }

  /**
   * Returns the latest result of a registered metric, collected now if there is none yet. A
   * metric asked with a context, or one that is not registered, is computed now.
   *
   * @return the result, or null for an unknown metric or when there is no data
   */
  public MetricResult getMetricResult(MetricCollectorSession session, String metricId,
                                      Object context) throws Exception
  {
    MetricCached metric = getMetric(metricId);
    if (metric == null)
      return null;
    // Holding the thread's monitor keeps this call from running at the same time as the thread's
    // own collection of the metric.
    synchronized (metric.getCollectorThread())
    {
      MetricResult result = null;
      // Only a registered metric asked without a context may reuse the stored result; on the first
      // call that result is null, and the collection below also stores it.
      if (context == null && metric.isRegistered())
        result = metric.getMetricResult();
      if (result == null)
        result = metric.collect(new Date(), context);
      return result;
    }
  }

  /**
   * @return the last result of the history computed at or before the given time, or null
   */
  public MetricResult getMetricResultAtTime(MetricCollectorSession session, String metricId,
                                            Object context, long desiredTime) throws Exception
  {
    Vector history = getMetricHistory(session, metricId, context);
    MetricResult result = null;
    // The loop relies on the history being in ascending compute time. Example: results at 10, 20
    // and 30 seconds with desiredTime at 25 seconds give the one at 20; a desiredTime before the
    // first result gives null.
    for (int i = 0; history != null && i < history.size(); i++)
    {
      MetricResult current = (MetricResult) history.elementAt(i);
      if (current.getComputeTime() > desiredTime)
        break;
      result = current;
    }
    return result;
  }

  /**
   * @return the metric's history at its own collection interval, or null for an unknown metric
   */
  public Vector getMetricHistory(MetricCollectorSession session, String metricId, Object context)
    throws Exception
  {
    MetricCached metric = getMetric(metricId);
    if (metric == null)
      return null;
    return getMetricHistory(session, metricId, context, metric.getInterval());
  }

  /**
   * Returns the metric's history in ascending compute time. For an interval longer than the
   * metric's own, only the first result of each interval is kept.
   *
   * @param collInterval the interval in seconds
   */
  public Vector getMetricHistory(MetricCollectorSession session, String metricId, Object context,
                                 int collInterval) throws Exception
  {
    MetricCached metric = getMetric(metricId);
    if (metric == null)
      return null;
    Vector history;
    synchronized (metric.getCollectorThread())
    {
      history = metric.getMetricHistory();
    }
    // An interval no longer than the metric's own returns the copied history untouched.
    if (history == null || collInterval <= metric.getInterval())
      return history;

    Vector thinned = new Vector();
    long lastSlot = -1;
    for (int i = 0; i < history.size(); i++)
    {
      MetricResult result = (MetricResult) history.elementAt(i);
      // 1000l makes the product a long, so large intervals do not overflow int. Example: with 60
      // seconds, results at 0, 15, 30 and 65 seconds fall in slots 0, 0, 0 and 1, so only those at
      // 0 and 65 are kept.
      long slot = result.getComputeTime() / (collInterval * 1000l);
      if (slot != lastSlot)
        thinned.addElement(result);
      lastSlot = slot;
    }
    return thinned;
  }

  /**
   * Keeps an option of the metric for the session.
   */
  public void setMetricOption(HttpSession session, String metricId, Object clientContext,
                              Object metricOption)
  {
    // The attribute name joins the target name, target type, metric id and the context's string
    // form; a null context adds "null".
    session.setAttribute("metricOption" + m_targetName + m_targetType + metricId + clientContext,
                         metricOption);
  }

  /**
   * Ends the collector threads; the target is not used any more.
   */
  protected synchronized void release()
  {
    for (Enumeration e = m_threads.elements(); e.hasMoreElements(); )
      ((MetricCollectorThread) e.nextElement()).halt();
  }

  /**
   * @return the metric's row of the metric details, or null
   */
  private String[] getDetails(String metricId)
  {
    String[][] details = getMetricDetails();
    for (int i = 0; i < details.length; i++)
      if (details[i][0].equals(metricId))
        return details[i];
    return null;
  }

  /**
   * Returns the metric, created on first use, bound to a running collector thread.
   *
   * @return the metric, or null if the target has no such metric
   */
  private synchronized MetricCached getMetric(String metricId) throws Exception
  {
    String[] details = getDetails(metricId);
    if (details == null)
      return null;

    MetricCached metric = (MetricCached) m_metrics.get(metricId);
    if (metric == null)
    {
      // The class is looked up in the package of the concrete target class, with details[1] as the
      // simple name, and needs a public no-argument constructor.
      String className = getClass().getPackage().getName() + "." + details[1];
      metric = (MetricCached) Class.forName(className).newInstance();
      // Columns 2, 3, 4 and 6 are read and column 5 is not; a non-numeric size or interval throws
      // NumberFormatException.
      metric.init(details[2], "true".equals(details[3]), Integer.parseInt(details[4]),
                  Integer.parseInt(details[6]));
      m_metrics.put(metricId, metric);
    }

    MetricCollectorThread thread = (MetricCollectorThread) m_threads.get(details[2]);
    // A missing thread, or one whose touch returns false, is replaced by a new one. The new thread
    // takes every known metric of that thread name, this one included, since it was put in
    // m_metrics above.
    if (thread == null || !thread.touch())
    {
      thread = new MetricCollectorThread(this, details[2]);
      m_threads.put(details[2], thread);
      for (Enumeration e = m_metrics.elements(); e.hasMoreElements(); )
      {
        MetricCached each = (MetricCached) e.nextElement();
        if (each.getThreadName().equals(details[2]))
          thread.addMetric(each);
      }
      thread.start();
    }
    else if (metric.getCollectorThread() != thread)
      thread.addMetric(metric);
    // the history collected before the metric existed, loaded once
    metric.prePopulateOnce();
    return metric;
  }

  /**
   * @return the exception a reflective call threw
   */
  static Exception unwrap(InvocationTargetException e)
  {
    // Errors are rethrown as they are; any other cause is returned as an Exception for the caller
    // to throw.
    Throwable cause = e.getTargetException();
    if (cause instanceof Error)
      throw (Error) cause;
    return (Exception) cause;
  }

  /**
   * The category that handleCollectionException writes failed collections to.
   */
  private static Category s_log = Category.getInstance("em.db.perf.metric");
}
