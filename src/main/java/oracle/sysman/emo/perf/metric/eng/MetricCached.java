/*
 * Base of a self-computed metric. collect calls getData, stamps the result's time and, for the
 * registered collection, stores the result as the latest and appends it to a bounded history. init
 * receives the metric's settings from the target's details row. Result and history are read and
 * written while synchronized on the metric, and getMetricHistory returns a copy, so later
 * collections do not change what a caller holds.
 */
package oracle.sysman.emo.perf.metric.eng;

import java.util.Date;
import java.util.Vector;

import oracle.sysman.emSDK.emd.dtd.MetricResult;

/**
 * A metric the console computes itself, keeping its latest result and a history of results in
 * ascending compute time. Subclasses compute one result in getData; the collector target
 * creates them through their no-argument constructor, and their collector thread calls them
 * only while holding the thread's lock.
 */
public abstract class MetricCached
{
  private MetricCollectorThread m_thread = null;
  private String m_threadName;
  private boolean m_registered;
  private int m_historySize;
  private int m_interval;

  private MetricResult m_result = null;
  private Vector m_history = new Vector();
  private boolean m_prePopulated = false;

  /**
   * Sets the metric's row of the target's metric details.
   */
  void init(String threadName, boolean registered, int historySize, int interval)
  {
    m_threadName = threadName;
    m_registered = registered;
    m_historySize = historySize;
    m_interval = interval;
  }

  public MetricCollectorThread getCollectorThread()
  {
    return m_thread;
  }

  void setCollectorThread(MetricCollectorThread thread)
  {
    m_thread = thread;
  }

  String getThreadName()
  {
    return m_threadName;
  }

  /**
   * @return true if the collector thread collects the metric on every tick
   */
  boolean isRegistered()
  {
    return m_registered;
  }

  /**
   * @return the collection interval in seconds
   */
  int getInterval()
  {
    return m_interval;
  }

  /**
   * Computes the metric's value at the given time.
   *
   * @param clientContext what the caller asked about, or null for the registered collection
   * @return the result, or null if there is none
   */
  protected abstract MetricResult getData(Date date, Object clientContext) throws Exception;

  /**
   * Fills the history from data collected before the metric existed.
   *
   * @return true if it did
   */
  protected boolean prePopulate()
  {
    return false;
  }

  /**
   * Runs prePopulate the first time it is called, never again.
   */
  protected void prePopulateOnce()
  {
    // The flag is set before prePopulate runs, so one that throws is not retried; its return value
    // is ignored.
    if (!m_prePopulated)
    {
      m_prePopulated = true;
      prePopulate();
    }
  }

  /**
   * @return a copy of the history, in ascending compute time
   */
  public synchronized Vector getMetricHistory()
  {
    return new Vector(m_history);
  }

  protected synchronized void setMetricHistory(Vector history)
  {
    // The Vector given becomes the history itself and is trimmed in place to the history size.
    m_history = history;
    trimHistory();
  }

  synchronized MetricResult getMetricResult()
  {
    return m_result;
  }

  protected synchronized void setMetricResult(MetricResult result)
  {
    m_result = result;
  }

  /**
   * Computes the metric at the given time. A result of the registered collection (no context)
   * becomes the latest result and joins the history; a result without a compute time gets the
   * given time.
   */
  MetricResult collect(Date date, Object clientContext) throws Exception
  {
    MetricResult result = getData(date, clientContext);
    if (result != null)
    {
      if (result.getComputeTime() == 0)
        result.setComputeTime(date.getTime());
      // Results computed for a context go back to the caller only and leave the latest result and
      // the history untouched.
      if (clientContext == null)
      {
        synchronized (this)
        {
          m_result = result;
          m_history.addElement(result);
          trimHistory();
        }
      }
    }
    return result;
  }

  private void trimHistory()
  {
    // The oldest entries go first: with a history size of 3, adding a fourth result drops the
    // first, and a size of 0 keeps nothing.
    while (m_history.size() > m_historySize)
      m_history.removeElementAt(0);
  }
}
