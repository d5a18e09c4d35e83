/*
 * Both paths go through the thread's shared SGAThroughputSubMetric, so this metric and
 * DB_THROUGHPUT on one thread read a single sample per collection time.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.util.Date;

import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.perf.metric.eng.MetricCached;

/**
 * The metric DB_HOST of a database in memory mode: the share of the sampled sessions on CPU, in
 * percent (the result's data object, a Float), as SGAThroughputSubMetric reads it from the
 * agent's wait samples.
 */
public class DbHost extends MetricCached
{
  protected MetricResult getData(Date date, Object clientContext) throws Exception
  {
    MetricResult result = new MetricResult();
    // Passing the date samples the shared state if it has not been sampled for this time; the CPU
    // value is wrapped as the data object.
    result.setDataObject(((SGAThroughputSubMetric)getCollectorThread().getThreadState(
      SGAThroughputSubMetric.class, date)).getCNewData(date));
    return result;
  }

  /**
   * Loads the CPU readings of the agent's wait history.
   */
  protected boolean prePopulate()
  {
    try
    {
      // A null date returns the state without sampling; any failure makes this return false rather
      // than throw.
      setMetricHistory(DbThroughput.toHistory(((SGAThroughputSubMetric)getCollectorThread()
        .getThreadState(SGAThroughputSubMetric.class, null)).getCHistoricalData()));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
