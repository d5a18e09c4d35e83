/*
 * Pairs a target's name with its type, both fixed at construction and read back through the
 * getters.
 */
package oracle.sysman.emSDK.job.dtd;

/**
 * A target a job runs on.
 */
public class Target
{
  private String m_name;
  private String m_type;

  public Target(String name, String type)
  {
    m_name = name;
    m_type = type;
  }

  public String getName()
  {
    return m_name;
  }

  public String getType()
  {
    return m_type;
  }
}
