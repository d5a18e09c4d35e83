/*
 * Holds the database and host credentials a workload job uses, filled from the repository and from
 * the user's form. initCreds loads the target's stored preferred credentials for one credential
 * set; the setters take the posted values; validate and verifyCredentials add entries to an errors
 * table; savePreferredCredentials writes the values back. initCreds must run first, because it
 * sets the target, type, set and repository connection that the save needs, and without them the
 * save does nothing. Repository errors are logged, not thrown.
 */
package oracle.sysman.emo.util.workload;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.uix.DBCredentialsManager;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.resources.eml.creds.PrefCredsMsg;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The host and database credentials a workload job runs with, starting from the preferred
 * credentials the repository keeps for the target (MGMT_PREFERRED_CREDENTIALS).
 */
public class CredentialsBean
{
  private static final Category s_logger = Category.getInstance("util.workload");

  private static final String LOAD_SQL =
    "SELECT user_name, password, role, host_user_name, host_password " +
    "FROM mgmt_preferred_credentials " +
    "WHERE target_name = ? AND target_type = ? AND credential_set = ?";
  private static final String DELETE_SQL =
    "DELETE FROM mgmt_preferred_credentials " +
    "WHERE target_name = ? AND target_type = ? AND credential_set = ?";
  private static final String INSERT_SQL =
    "INSERT INTO mgmt_preferred_credentials (target_name, target_type, credential_set, " +
    "user_name, password, role, host_user_name, host_password) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * Repository connection taken in initCreds and reused by the save; null when the service gave
   * none.
   */
  private Connection m_repConn;
  private String m_target;
  private String m_targetType;
  private String m_credentialSet;
  private String m_userName;
  private String m_password;
  /**
   * Second entry of the password, compared with m_password by validate; initCreds sets both to the
   * stored value, so a loaded password passes that check.
   */
  private String m_passwordConfirmed;
  /**
   * Default role; initCreds changes it to SYSDBA for the SYSDBA set, and a stored row overrides
   * both.
   */
  private String m_role = "NORMAL";
  private String m_hostUserName;
  private String m_hostPassword;
  /**
   * False by default, so savePreferredCredentials writes only after setSaveAsPreferred(true).
   */
  private boolean m_saveAsPreferred = false;

  /**
   * Loads the target's preferred credentials of the set, where the repository keeps them.
   * @param credentialSet DBCredsSYSDBA for the SYSDBA credentials
   */
  public void initCreds(PageInfo pageInfo, String target, String targetType,
                        String credentialSet)
  {
    m_target = target;
    m_targetType = targetType;
    m_credentialSet = credentialSet;
    // The role is set before the query, so it holds even when no row is found or the repository
    // cannot be reached.
    if ("DBCredsSYSDBA".equals(credentialSet))
      m_role = "SYSDBA";
    ConnectionService connSrv = (ConnectionService)ServiceUtil.getService(
      pageInfo.getServletContext(), ConnectionService.class.getName());
    m_repConn = connSrv.getConnection(pageInfo.getServletRequest());
    // Without a repository connection, only target, type, set and role are set, and the credential
    // fields keep their earlier values.
    if (m_repConn == null)
      return;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = m_repConn.prepareStatement(LOAD_SQL);
      stmt.setString(1, target);
      stmt.setString(2, targetType);
      stmt.setString(3, credentialSet);
      rs = stmt.executeQuery();
      // Only the first matching row is used; the save keeps one row per target, type and set by
      // deleting before it inserts.
      if (rs.next())
      {
        m_userName = rs.getString(1);
        m_password = m_passwordConfirmed = rs.getString(2);
        // A stored null role replaces the default here, unlike setRole, which maps null to NORMAL.
        m_role = rs.getString(3);
        m_hostUserName = rs.getString(4);
        m_hostPassword = rs.getString(5);
      }
    }
    catch (SQLException e)
    {
      // A failed read is only logged; the fields read before the failure keep their values.
      s_logger.error("Cannot read the preferred credentials: " + e.getMessage());
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * Keeps the credentials as the target's preferred ones, when the user asked for it.
   */
  public void savePreferredCredentials()
  {
    if (!m_saveAsPreferred || m_repConn == null)
      return;
    PreparedStatement stmt = null;
    // Starts as true so that the finally block has a value to restore even when getAutoCommit
    // itself fails.
    boolean autoCommit = true;
    try
    {
      autoCommit = m_repConn.getAutoCommit();
      // The delete and the insert share one transaction, so a failure between them rolls back and
      // the old row remains.
      m_repConn.setAutoCommit(false);
      stmt = m_repConn.prepareStatement(DELETE_SQL);
      stmt.setString(1, m_target);
      stmt.setString(2, m_targetType);
      stmt.setString(3, m_credentialSet);
      stmt.executeUpdate();
      // The delete statement is closed here because the variable is reused next, and the finally
      // block sees only the last statement.
      JDBCUtil.close(stmt);
      stmt = m_repConn.prepareStatement(INSERT_SQL);
      stmt.setString(1, m_target);
      stmt.setString(2, m_targetType);
      stmt.setString(3, m_credentialSet);
      stmt.setString(4, m_userName);
      stmt.setString(5, m_password);
      stmt.setString(6, m_role);
      stmt.setString(7, m_hostUserName);
      stmt.setString(8, m_hostPassword);
      stmt.executeUpdate();
      m_repConn.commit();
    }
    catch (SQLException e)
    {
      try
      {
        // A failing rollback is ignored so that the first error still gets logged.
        m_repConn.rollback();
      }
      catch (SQLException e2)
      {
      }
      s_logger.error("Cannot save the preferred credentials: " + e.getMessage());
    }
    finally
    {
      JDBCUtil.close(stmt);
      try
      {
        // Restores the commit mode found at the start, whether the save succeeded or not.
        m_repConn.setAutoCommit(autoCommit);
      }
      catch (SQLException e)
      {
      }
    }
  }

  /**
   * Checks that every credential is given and the password is confirmed.
   * @param errors gets the field name and the message of each fault
   */
  public void validate(PageInfo pageInfo, Hashtable errors)
  {
    ResourceBundle bundle = getBundle(pageInfo);
    // Pairs of message key and value. The localized field name is also the errors key, so a later
    // fault for the same field replaces an earlier one: an empty password with a different
    // confirmation ends with only the mismatch message.
    String[][] fields = { { "DB_USER_NAME", m_userName }, { "DB_PASSWORD", m_password },
                          { "HOST_USER_NAME", m_hostUserName },
                          { "HOST_PASSWORD", m_hostPassword } };
    for (int i = 0; i < fields.length; i++)
    {
      if (fields[i][1] == null || fields[i][1].length() == 0)
      {
        String field = bundle.getString(fields[i][0]);
        errors.put(field, field + ": " + bundle.getString("REQUIRED"));
      }
    }
    // Skipped for a null password, which the required check already reports; an empty password is
    // still compared.
    if (m_password != null && !m_password.equals(m_passwordConfirmed))
      errors.put(bundle.getString("DB_PASSWORD"), bundle.getString("PASSWORDS_DIFFER"));
  }

  /**
   * Logs in to the target with the database credentials and checks the host credentials.
   * @param errors gets the field name and the reason of each refused credential
   */
  public void verifyCredentials(PageInfo pageInfo, Hashtable errors)
  {
    ResourceBundle bundle = getBundle(pageInfo);
    // Only element 3 of the target's login is used, as the connect URL; without a login the
    // database check is skipped.
    String[] login = DBCredentialsManager.getCredentials(pageInfo.getServletRequest(),
                                                        m_target, m_targetType);
    if (login != null)
    {
      try
      {
        // Opening and closing a session is the check itself; a refused login throws, and its
        // message becomes the error for the database user field.
        new EMConnection(login[3], m_userName, m_password, m_role).close();
      }
      catch (SQLException e)
      {
        errors.put(bundle.getString("DB_USER_NAME"), e.getMessage());
      }
    }
    // The host check runs even after a failed database check, so both faults can be reported
    // together.
    DBHostCredsBean hostCreds = new DBHostCredsBean(pageInfo, m_target, m_targetType);
    hostCreds.setUserName(m_hostUserName);
    hostCreds.setSecretPassword(m_hostPassword);
    String hostError = hostCreds.validateCreds(pageInfo);
    if (hostError != null)
      errors.put(bundle.getString("HOST_USER_NAME"), hostError);
  }

  /**
   * Field names follow the request's locale.
   */
  private static ResourceBundle getBundle(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    return ResourceBundle.getBundle(PrefCredsMsg.class.getName(), request.getLocale());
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

  public void setSecretPasswordConfirmed(String password)
  {
    m_passwordConfirmed = password;
  }

  public String getRole()
  {
    return m_role;
  }

  /**
   * @param role the database role; none keeps NORMAL
   */
  public void setRole(String role)
  {
    // Null or empty gives NORMAL; for example, setRole("") leaves the role at NORMAL.
    m_role = (role == null || role.length() == 0) ? "NORMAL" : role;
  }

  public String getHostUserName()
  {
    return m_hostUserName;
  }

  public void setHostUserName(String hostUserName)
  {
    m_hostUserName = hostUserName;
  }

  public String getHostPassword()
  {
    return m_hostPassword;
  }

  public void setSecretHostPassword(String hostPassword)
  {
    m_hostPassword = hostPassword;
  }

  public void setSaveAsPreferred(boolean saveAsPreferred)
  {
    m_saveAsPreferred = saveAsPreferred;
  }
}
