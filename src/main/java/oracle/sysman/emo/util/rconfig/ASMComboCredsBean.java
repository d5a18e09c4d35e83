/*
 * Checks and stores the two logins a cluster conversion needs together: a SYSDBA login to the
 * database or its ASM instance, handled by the DBCredsBean superclass, and a host login held here.
 * validateCreds checks the host login first and then, unless skipped, the database login. It keeps
 * the host credentials bean it built so that verifyIsDBA asks about the same user. saveCreds
 * stores only the host login.
 */
package oracle.sysman.emo.util.rconfig;

import java.util.Hashtable;

import oracle.sysman.db.adm.osm.OsmLoginController;
import oracle.sysman.emSDK.creds.DBCredsBean;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * The logins a conversion needs at once: the SYSDBA login of the database or of its ASM instance,
 * and the operating system login of their host.
 */
public class ASMComboCredsBean extends DBCredsBean
{
  private String m_hostUserName;
  private String m_hostPassword;
  private boolean m_skipDBValidation;
  private DBHostCredsBean m_hostCreds;

  public ASMComboCredsBean(PageInfo pageInfo, String target, String targetType)
  {
    super(pageInfo, target, targetType);
    // The role is fixed at SYSDBA when the bean is built; getRole() then passes it to the database
    // login check.
    setRole("SYSDBA");
  }

  public String getHostUserName()
  {
    return m_hostUserName;
  }

  public void setHostUserName(String userName)
  {
    m_hostUserName = userName;
  }

  public String getHostPassword()
  {
    return m_hostPassword;
  }

  public void setHostSecretPassword(String password)
  {
    m_hostPassword = password;
  }

  /**
   * @param skip true to check the host login only
   */
  public void setSkipDBValidation(boolean skip)
  {
    m_skipDBValidation = skip;
  }

  /**
   * Checks the host login of the credential target's host and, unless skipped, the database
   * login.
   * @return null when the logins are right, else why not
   */
  public String validateCreds(PageInfo pageInfo)
  {
    // A fresh host bean is built from the current user and password on every call, replacing the
    // one that verifyIsDBA uses.
    m_hostCreds = new DBHostCredsBean(pageInfo, getCredTarget(), getCredType());
    m_hostCreds.setUserName(m_hostUserName);
    m_hostCreds.setSecretPassword(m_hostPassword);
    String error = m_hostCreds.validateCreds(pageInfo);
    // A host failure is returned without trying the database; when the database check is skipped,
    // a valid host login returns null.
    if (error != null || m_skipDBValidation)
      return error;
    Hashtable errors = new Hashtable();
    try
    {
      // A non-null connection means the login worked; otherwise the reason is expected under
      // mainText in errors, and if the check throws, the exception's message is returned instead.
      if (OsmLoginController.getDBMetaConnection(pageInfo, getCredTarget(), getCredType(),
            getUserName(), getPassword(), getRole(), false, errors) != null)
        return null;
      return (String) errors.get("mainText");
    }
    catch (Exception e)
    {
      return e.getMessage();
    }
  }

  /**
   * @return null when the checked host user is in the host's dba group, else why not
   */
  public String verifyIsDBA()
  {
    // Meaningful only after validateCreds has built m_hostCreds; before that a fixed message is
    // returned.
    if (m_hostCreds == null)
      return "The host credentials have not been checked";
    return m_hostCreds.verifyIsDBA();
  }

  /**
   * Keeps the host login as the credential target's preferred host credentials.
   */
  public void saveCreds(PageInfo pageInfo)
  {
    // A new bean holding the current host login is saved; this method never stores the database
    // login.
    DBHostCredsBean hostCreds = new DBHostCredsBean(pageInfo, getCredTarget(), getCredType());
    hostCreds.setUserName(m_hostUserName);
    hostCreds.setSecretPassword(m_hostPassword);
    hostCreds.saveCreds(pageInfo);
  }
}
