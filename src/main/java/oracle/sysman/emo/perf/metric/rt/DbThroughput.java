/*
 * getData returns the result of the thread's shared SGAThroughputSubMetric, sampled once per
 * collection time. prePopulate seeds the history from that state's stored samples through
 * toHistory, which DbHost also uses for its CPU history.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.perf.metric.eng.MetricCached;

/**
 * The metric DB_THROUGHPUT of a database in memory mode: transactions, logons, physical reads
 * and redo per second and per transaction, the rates between two of the agent's statistics
 * samples that SGAThroughputSubMetric computes.
 */
public class DbThroughput extends MetricCached
{
  protected MetricResult getData(Date date, Object clientContext) throws Exception
  {
    // The sub-metric's result is returned as it is, whereas DbHost wraps its value in a new
    // result.
    return ((SGAThroughputSubMetric)getCollectorThread().getThreadState(
      SGAThroughputSubMetric.class, date)).getTNewData(date);
  }

  /**
   * Loads the rates of the agent's statistics history.
   */
  protected boolean prePopulate()
  {
    try
    {
      setMetricHistory(toHistory(((SGAThroughputSubMetric)getCollectorThread().getThreadState(
        SGAThroughputSubMetric.class, null)).getTHistoricalData()));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * @param history a sub-metric's history: pairs of the value and the sample's date
   * @return the results of the values, each computed at its sample's date; a value that is not
   *         a MetricResult is the result's data object
   */
  static Vector toHistory(ArrayList history)
  {
    Vector results = new Vector();
    // Keeps the order of the history pairs.
    for (int i = 0; i < history.size(); i++)
    {
      Object[] pair = (Object[])history.get(i);
      // Existing results are reused and only their compute time is overwritten. For example, a
      // pair holding a Float of 42.0 and its date becomes a new result whose data object is 42.0,
      // computed at that date's milliseconds.
      MetricResult result = pair[0] instanceof MetricResult ? (MetricResult)pair[0] : new MetricResult();
      if (!(pair[0] instanceof MetricResult))
        result.setDataObject(pair[0]);
      result.setComputeTime(((Date)pair[1]).getTime());
      results.addElement(result);
    }
    return results;
  }
}
