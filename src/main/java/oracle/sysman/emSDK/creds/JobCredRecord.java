/*
 * Carries one credential override for a job: the target, the console user, the credential set name
 * and its column rows. JobManager.scheduleJob sends each row to the repository as a separate call
 * tied to the job id.
 */
package oracle.sysman.emSDK.creds;

/**
 * Credentials a job uses on a target instead of the preferred ones: a credential set (such as
 * DBHostCreds or DBCredsNormal) of a console user, column by column.
 */
public class JobCredRecord
{
  private String m_targetName;
  private String m_targetType;
  private String m_user;
  private String m_setName;
  private CredRowRecord[] m_rows;

  public JobCredRecord(String targetName, String targetType, String user, String setName,
                       CredRowRecord[] rows)
  {
    m_targetName = targetName;
    m_targetType = targetType;
    m_user = user;
    m_setName = setName;
    // The rows array must not be null when the record reaches scheduleJob, which reads its length.
    m_rows = rows;
  }

  public String getTargetName()
  {
    return m_targetName;
  }

  public String getTargetType()
  {
    return m_targetType;
  }

  public String getUser()
  {
    return m_user;
  }

  public String getSetName()
  {
    return m_setName;
  }

  public CredRowRecord[] getRows()
  {
    return m_rows;
  }
}
