/*
 * Holds a database login for a target. The constructor sets the credential target and type, and
 * the user, password and role are set afterwards. It only keeps values: nothing here checks or
 * stores them.
 */
package oracle.sysman.emSDK.creds;

import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * The database login (user, password, role) for a target.
 */
public class DBCredsBean
{
  private String m_credTarget;
  private String m_credType;
  private String m_userName;
  private String m_password;
  private String m_role;

  /**
   * pageInfo is not kept; the user, password and role start as null.
   */
  public DBCredsBean(PageInfo pageInfo, String target, String targetType)
  {
    m_credTarget = target;
    m_credType = targetType;
  }

  public String getCredTarget()
  {
    return m_credTarget;
  }

  public void setCredTarget(String target)
  {
    m_credTarget = target;
  }

  public String getCredType()
  {
    return m_credType;
  }

  public void setCredType(String targetType)
  {
    m_credType = targetType;
  }

  public String getUserName()
  {
    return m_userName;
  }

  public void setUserName(String userName)
  {
    m_userName = userName;
  }

  public String getPassword()
  {
    return m_password;
  }

  public void setSecretPassword(String password)
  {
    m_password = password;
  }

  public String getRole()
  {
    return m_role;
  }

  /**
   * Because this is protected, only subclasses and this package can set the role.
   */
  protected void setRole(String role)
  {
    m_role = role;
  }
}
