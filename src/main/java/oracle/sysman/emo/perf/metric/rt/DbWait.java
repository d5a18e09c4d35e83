/*
 * Returns SGAWaitSubMetric's current result for the collection time, sampling the thread's shared
 * wait state first if it has not yet been sampled for that time.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.util.Date;

import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.perf.metric.eng.MetricCached;

/**
 * The metric DB_WAIT of a database in memory mode: the current time waited per second in each
 * wait class, and the CPU, as SGAWaitSubMetric computes it; it keeps no history of the agent's.
 */
public class DbWait extends MetricCached
{
  protected MetricResult getData(Date date, Object clientContext) throws Exception
  {
    return ((SGAWaitSubMetric)getCollectorThread().getThreadState(SGAWaitSubMetric.class, date))
      .getCNewData(date);
  }
}
