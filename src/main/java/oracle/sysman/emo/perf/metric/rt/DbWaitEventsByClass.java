/*
 * Serves the events that waited in each wait class, as an array of lists, from the collector
 * thread's shared SGAWaitSubMetric state. getData asks that state for the sample at the request
 * date, while prePopulate loads the stored history once, converted by DbThroughput.toHistory.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.util.Date;

import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.perf.metric.eng.MetricCached;

/**
 * The metric WAIT_EVENTS_BY_CLASS of a database in memory mode: per wait class (in the order of
 * SGAWaitSubMetric.CLASSNAMES), the events that waited since the agent's previous total waits
 * sample, each with the time waited; the result's data object, an ArrayList[].
 */
public class DbWaitEventsByClass extends MetricCached
{
  protected MetricResult getData(Date date, Object clientContext) throws Exception
  {
    MetricResult result = new MetricResult();
    // Exceptions from the thread state reach the caller of getData; only prePopulate turns a
    // failure into false.
    result.setDataObject(((SGAWaitSubMetric)getCollectorThread().getThreadState(
      SGAWaitSubMetric.class, date)).getENewData(date));
    return result;
  }

  /**
   * Loads the events of the agent's total waits history.
   */
  protected boolean prePopulate()
  {
    try
    {
      setMetricHistory(DbThroughput.toHistory(((SGAWaitSubMetric)getCollectorThread()
        .getThreadState(SGAWaitSubMetric.class, null)).getEHistoricalData()));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
