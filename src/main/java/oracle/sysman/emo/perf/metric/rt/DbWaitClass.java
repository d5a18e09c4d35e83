/*
 * Serves the per-class wait rates of a database in memory mode through DbWait. On first load, it
 * fills the metric's history from the rates that the collector thread's SGAWaitSubMetric state
 * keeps.
 */
package oracle.sysman.emo.perf.metric.rt;

/**
 * The metric DB_WAIT_CLASS of a database in memory mode: the time waited per second in each
 * wait class, and the CPU, rates between two of the agent's total waits samples that
 * SGAWaitSubMetric computes, as DB_WAIT has them, with the agent's history loaded too.
 */
public class DbWaitClass extends DbWait
{
  /**
   * Loads the rates of the agent's total waits history.
   */
  protected boolean prePopulate()
  {
    try
    {
      setMetricHistory(DbThroughput.toHistory(((SGAWaitSubMetric)getCollectorThread()
        .getThreadState(SGAWaitSubMetric.class, null)).getCHistoricalData()));
      return true;
    }
    catch (Exception e)
    {
      // Any failure reports the history as not loaded instead of throwing, including a missing
      // thread state or one of another type.
      return false;
    }
  }
}
