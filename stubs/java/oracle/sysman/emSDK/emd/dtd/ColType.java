package oracle.sysman.emSDK.emd.dtd;

/**
 * Stand-in for the monitoring agent's metric description types (the agent can't be had here):
 * one column of a metric result, by name and value type.
 */
public class ColType
{
  private String m_name;
  private String m_type;

  public ColType(String name, String type)
  {
    m_name = name;
    m_type = type;
  }

  public String getName()
  {
    return m_name;
  }
}
