package oracle.sysman.emSDK.emd.comm;

import java.util.Vector;

/**
 * Stand-in for the monitoring agent's client library (the agent can't be had here): a query for
 * the current value of one metric of one target, narrowed by name/value properties.
 */
public class MetricQuery
{
  private String m_targetType;
  private String m_targetName;
  private String m_metricName;
  private Vector m_properties = new Vector();

  public MetricQuery(String targetType, String targetName, String metricName)
  {
    m_targetType = targetType;
    m_targetName = targetName;
    m_metricName = metricName;
  }

  public void addNVProperty(NVProperty property)
  {
    m_properties.addElement(property);
  }

  public String getTargetType()
  {
    return m_targetType;
  }

  public String getTargetName()
  {
    return m_targetName;
  }

  public String getMetricName()
  {
    return m_metricName;
  }

  public Vector getNVProperties()
  {
    return m_properties;
  }
}
