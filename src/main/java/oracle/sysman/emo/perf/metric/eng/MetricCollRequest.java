/*
 * Pairs a requested metric id with its result; only the engine package creates requests and sets
 * their results, and callers read them.
 */
package oracle.sysman.emo.perf.metric.eng;

import oracle.sysman.emSDK.emd.dtd.MetricResult;

/**
 * One metric asked of a collector target, with its result (null when there is none).
 */
public class MetricCollRequest
{
  private String m_metricId;
  private MetricResult m_result = null;

  MetricCollRequest(String metricId)
  {
    m_metricId = metricId;
  }

  public String getMetricId()
  {
    return m_metricId;
  }

  public MetricResult getResult()
  {
    return m_result;
  }

  void setResult(MetricResult result)
  {
    m_result = result;
  }
}
