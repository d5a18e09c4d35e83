/*
 * Holds a job parameter's name with either one value or a list of values; whichever constructor is
 * used leaves the other field null.
 */
package oracle.sysman.emSDK.job.dtd;

/**
 * One named parameter of a job.
 */
public class Parameter
{
  private String m_name;
  private String m_value;
  private String[] m_values;

  /**
   * A parameter whose value is set later, such as a large parameter.
   */
  public Parameter(String name)
  {
    // The cast is needed because a bare null fits both two-argument constructors.
    this(name, (String)null);
  }

  public Parameter(String name, String value)
  {
    m_name = name;
    m_value = value;
  }

  /**
   * A parameter holding a list of values.
   */
  public Parameter(String name, String[] values)
  {
    m_name = name;
    m_values = values;
  }

  public String getName()
  {
    return m_name;
  }

  public String getValue()
  {
    return m_value;
  }

  /**
   * @return the values of a list parameter, else null
   */
  public String[] getValues()
  {
    return m_values;
  }
}
