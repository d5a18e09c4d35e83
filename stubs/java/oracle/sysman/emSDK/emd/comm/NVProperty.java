package oracle.sysman.emSDK.emd.comm;

/**
 * Stand-in for the monitoring agent's client library (the agent can't be had here): a
 * name/value property of a metric query.
 */
public class NVProperty
{
  private String m_name;
  private String m_value;

  public NVProperty(String name, String value)
  {
    m_name = name;
    m_value = value;
  }

  public String getName()
  {
    return m_name;
  }

  public String getValue()
  {
    return m_value;
  }
}
