/*
 * Pairs one credential column name with its value, both fixed at construction; JobCredRecord holds
 * these rows for a job.
 */
package oracle.sysman.emSDK.creds;

/**
 * One column of a credential set and its value, such as HostUsername.
 */
public class CredRowRecord
{
  private String m_column;
  private String m_value;

  public CredRowRecord(String column, String value)
  {
    m_column = column;
    m_value = value;
  }

  public String getColumn()
  {
    return m_column;
  }

  public String getValue()
  {
    return m_value;
  }
}
