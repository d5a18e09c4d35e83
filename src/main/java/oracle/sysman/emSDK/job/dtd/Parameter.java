package oracle.sysman.emSDK.job.dtd;

/**
 * One named parameter of a job.
 */
public class Parameter
{
  private String m_name;
  private String m_value;

  /**
   * A parameter whose value is set later, such as a large parameter.
   */
  public Parameter(String name)
  {
    this(name, null);
  }

  public Parameter(String name, String value)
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
