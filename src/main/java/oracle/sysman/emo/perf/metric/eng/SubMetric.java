/*
 * Base of the per-thread shared states; m_sampleDate is package-visible so MetricCollectorThread
 * can skip sampling again for a collection time it has already sampled.
 */
package oracle.sysman.emo.perf.metric.eng;

import java.util.Date;

/**
 * State shared by the metrics of one collector thread, such as the previous sample that rates
 * are computed from. The thread creates one of each class, through the constructor taking the
 * thread, and samples it once per collection time (see MetricCollectorThread.getThreadState).
 */
public abstract class SubMetric
{
  /**
   * Set once by the constructor; lets subclasses reach the thread's target and connection.
   */
  private MetricCollectorThread m_thread;

  /**
   * The collection time last sampled.
   */
  Date m_sampleDate = null;

  protected SubMetric(MetricCollectorThread thread)
  {
    m_thread = thread;
  }

  public MetricCollectorThread getCollectorThread()
  {
    return m_thread;
  }

  /**
   * Brings the state up to the given collection time.
   */
  protected abstract void getSample(Date date) throws Exception;
}
