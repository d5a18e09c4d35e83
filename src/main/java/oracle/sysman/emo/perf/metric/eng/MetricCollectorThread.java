/*
 * Runs one daemon thread per thread name of a target, holding the metrics bound to it and one
 * shared SubMetric state per class. Each round reads the interval and checks the halt and idle
 * flags under m_gate. It then sleeps, copies the metric list and collects each registered metric
 * while holding this object's monitor, which getThreadState also takes. touch, addMetric and halt
 * lock only m_gate, so they never wait for a collection to finish.
 */
package oracle.sysman.emo.perf.metric.eng;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects the registered metrics of one thread name of a collector target, every collection
 * interval, and holds the state they share. All collection runs while holding this object's
 * lock. The thread ends once nobody has asked the target for its metrics for s_idleTime, or when
 * the target is released; the target then starts a new one when asked again.
 */
public class MetricCollectorThread extends Thread
{
  /**
   * 15 * 60 * 1000 ms, fifteen minutes.
   */
  private static final long s_idleTime = 15 * 60 * 1000l;

  private MetricCollectorTarget m_target;
  /**
   * Metrics added by addMetric; nothing here removes them, and run skips those no longer
   * registered.
   */
  private Vector m_metrics = new Vector();
  /**
   * Shared states keyed by their Class, created lazily by getThreadState.
   */
  private Hashtable m_states = new Hashtable();

  /**
   * Guards the fields below, apart from the collection lock.
   */
  private Object m_gate = new Object();
  /**
   * Starts at Long.MAX_VALUE so the first metric's interval always becomes the minimum.
   */
  private long m_interval = Long.MAX_VALUE;
  /**
   * Set at construction, so a new thread gets the full idle period before it ends itself.
   */
  private long m_lastAccess = System.currentTimeMillis();
  private boolean m_halted = false;

  MetricCollectorThread(MetricCollectorTarget target, String name)
  {
    // For example, target "orcl" and name "DB_THREAD" give the thread name "MetricCollector orcl
    // DB_THREAD".
    super("MetricCollector " + target.getTargetName() + " " + name);
    // A daemon thread does not keep the JVM running at shutdown.
    setDaemon(true);
    m_target = target;
  }

  public MetricCollectorTarget getTarget()
  {
    return m_target;
  }

  /**
   * @return the target's connection for this thread's metrics
   */
  public Object getConnection() throws Exception
  {
    return m_target.getConnection(this);
  }

  /**
   * Returns this thread's state of the given class, created through its constructor taking the
   * thread, and sampled at the given time unless it already was.
   */
  public synchronized SubMetric getThreadState(Class stateClass, Date date) throws Exception
  {
    SubMetric state = (SubMetric) m_states.get(stateClass);
    if (state == null)
    {
      try
      {
        // Exceptions thrown by the state's constructor arrive wrapped by reflection and are
        // unwrapped before being rethrown.
        state = (SubMetric) stateClass.getConstructor(new Class[] { MetricCollectorThread.class })
                                      .newInstance(new Object[] { this });
      }
      catch (InvocationTargetException e)
      {
        throw MetricCollectorTarget.unwrap(e);
      }
      m_states.put(stateClass, state);
    }
    // A null date only returns the state, as prePopulate does. If the date equals the last sample,
    // the state is returned without resampling, so metrics collected in one pass share one sample.
    // The date is recorded before sampling, so a failed sample is not retried for the same time.
    if (date != null && !date.equals(state.m_sampleDate))
    {
      state.m_sampleDate = date;
      state.getSample(date);
    }
    return state;
  }

  /**
   * Binds the metric to this thread; the thread collects at the shortest interval of its
   * metrics.
   */
  void addMetric(MetricCached metric)
  {
    metric.setCollectorThread(this);
    synchronized (m_gate)
    {
      m_metrics.addElement(metric);
      // Seconds become milliseconds, and the interval only shrinks: metrics of 60 and 15 seconds
      // give 15000 ms.
      m_interval = Math.min(m_interval, metric.getInterval() * 1000l);
    }
  }

  /**
   * Notes that the target was asked for a metric of this thread.
   *
   * @return false if the thread has ended and must be replaced
   */
  boolean touch()
  {
    synchronized (m_gate)
    {
      if (m_halted)
        return false;
      m_lastAccess = System.currentTimeMillis();
      return true;
    }
  }

  /**
   * Ends the thread at its next tick.
   */
  void halt()
  {
    synchronized (m_gate)
    {
      m_halted = true;
    }
  }

  public void run()
  {
    while (true)
    {
      long interval;
      Vector metrics;
      synchronized (m_gate)
      {
        // Marking the thread halted here makes touch return false afterwards, so the target knows
        // to start a replacement.
        if (m_halted || System.currentTimeMillis() - m_lastAccess > s_idleTime)
        {
          m_halted = true;
          return;
        }
        interval = m_interval;
      }
      try
      {
        // Uses the interval read before sleeping; a shorter interval added during the sleep
        // applies from the next round.
        sleep(interval);
      }
      catch (InterruptedException e)
      {
        // An interrupt restarts the loop, which checks halt and idleness again before sleeping.
        continue;
      }
      synchronized (m_gate)
      {
        if (m_halted)
          return;
        // Iterating a copy lets addMetric append during a collection without disturbing the loop.
        metrics = (Vector) m_metrics.clone();
      }

      // One date for the whole pass, so each shared state is sampled only once for all metrics
      // that use it.
      Date now = new Date();
      for (int i = 0; i < metrics.size(); i++)
      {
        MetricCached metric = (MetricCached) metrics.elementAt(i);
        if (!metric.isRegistered())
          continue;
        // Locking per metric lets other callers of getThreadState get in between metrics, but not
        // during one.
        synchronized (this)
        {
          try
          {
            metric.collect(now, null);
          }
          catch (Exception e)
          {
            // The exception is caught per metric, so one failing metric neither skips the rest nor
            // ends the thread.
            if (m_target.needToHandleErr())
              m_target.handleCollectionException(e);
          }
        }
      }
    }
  }
}
