package oracle.sysman.emo.perf.metric.rt;

import java.util.Date;

import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.perf.metric.eng.MetricCached;

/**
 * The metric DB_WAIT_CLASS of a database in memory mode: the time waited per second in each
 * wait class, and the CPU, rates between two of the agent's total waits samples that
 * SGAWaitSubMetric computes.
 */
public class DbWaitClass extends MetricCached
{
  protected MetricResult getData(Date date, Object clientContext) throws Exception
  {
    return ((SGAWaitSubMetric)getCollectorThread().getThreadState(SGAWaitSubMetric.class, date))
      .getCNewData(date);
  }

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
      return false;
    }
  }
}
