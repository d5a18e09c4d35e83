/*
 * Checks, saves and tests host operating system credentials for a database target against the
 * repository. The caller sets the user name and password, then calls validateCreds. validateCreds
 * compares the password with the one stored for the target's host and keeps the repository
 * connection unless the query failed. verifyIsDBA uses that kept connection to look the user up in
 * the host's dba group, so it must come after validateCreds. saveCreds replaces the target's
 * preferred host credentials in one transaction.
 */
package oracle.sysman.emSDK.creds;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Operating system credentials of the host of a database target, checked
 * against the host credentials the repository holds for that host.
 */
public class DBHostCredsBean
{
  /**
   * Joins the target to its host by host_name and fetches that host user's stored password; the
   * target name, target type and user name are bound in that order.
   */
  private static final String CHECK_SQL =
    "SELECT c.password FROM mgmt_targets t, mgmt_host_credentials c " +
    "WHERE t.target_name = ? AND t.target_type = ? " +
    "AND c.host_name = t.host_name AND c.user_name = ?";

  /**
   * Removes every HostCreds row of the target, so the insert that follows leaves exactly one.
   */
  private static final String DELETE_SQL =
    "DELETE FROM mgmt_preferred_credentials WHERE target_name = ? AND target_type = ? " +
    "AND credential_set = 'HostCreds'";
  private static final String SAVE_SQL =
    "INSERT INTO mgmt_preferred_credentials (target_name, target_type, credential_set, " +
    "host_user_name, host_password) VALUES (?, ?, 'HostCreds', ?, ?)";
  /**
   * A row comes back only when the user is listed in the dba group of the target's host.
   */
  private static final String DBA_SQL =
    "SELECT g.group_name FROM mgmt_targets t, mgmt_host_user_groups g " +
    "WHERE t.target_name = ? AND t.target_type = ? AND g.host_name = t.host_name " +
    "AND g.user_name = ? AND g.group_name = 'dba'";
  private static final Category s_log = Category.getInstance("em.creds");

  private String m_target;
  private String m_targetType;
  private String m_userName;
  private String m_password;
  private Connection m_repConn;

  public DBHostCredsBean(PageInfo pageInfo, String target, String targetType)
  {
    m_target = target;
    m_targetType = targetType;
  }

  public void setUserName(String userName)
  {
    m_userName = userName;
  }

  public void setSecretPassword(String password)
  {
    m_password = password;
  }

  public String getUserName()
  {
    return m_userName;
  }

  public String getPassword()
  {
    return m_password;
  }

  /**
   * Keeps the credentials as the target's preferred host credentials in the repository.
   */
  public void saveCreds(PageInfo pageInfo)
  {
    Connection conn = getRepository(pageInfo);
    // Without a repository connection nothing is saved, and nothing reports it.
    if (conn == null)
      return;
    PreparedStatement stmt = null;
    boolean autoCommit = true;
    try
    {
      // The connection's auto-commit setting is remembered so finally can restore it.
      autoCommit = conn.getAutoCommit();
      // The delete and insert run in one transaction, so a failed insert cannot leave the target
      // with no preferred host credentials.
      conn.setAutoCommit(false);
      stmt = conn.prepareStatement(DELETE_SQL);
      stmt.setString(1, m_target);
      stmt.setString(2, m_targetType);
      stmt.executeUpdate();
      // The delete statement is closed before stmt is reused, because finally closes only the last
      // one.
      JDBCUtil.close(stmt);
      stmt = conn.prepareStatement(SAVE_SQL);
      stmt.setString(1, m_target);
      stmt.setString(2, m_targetType);
      stmt.setString(3, m_userName);
      stmt.setString(4, m_password);
      stmt.executeUpdate();
      conn.commit();
    }
    catch (SQLException e)
    {
      try
      {
        // A failed rollback is ignored so the original error is the one logged.
        conn.rollback();
      }
      catch (SQLException e2)
      {
      }
      // The error is only logged; the caller cannot tell from the return that the save failed.
      s_log.error("Cannot save the host credentials: " + e.getMessage());
    }
    finally
    {
      JDBCUtil.close(stmt);
      try
      {
        conn.setAutoCommit(autoCommit);
      }
      catch (SQLException e)
      {
      }
    }
  }

  /**
   * @return null when the credentials are right, else why they are not
   */
  public String validateCreds(PageInfo pageInfo)
  {
    Connection conn = getRepository(pageInfo);
    if (conn == null)
      return "The repository is not available";
    try
    {
      boolean valid = checkHostCreds(conn, m_target, m_targetType, m_userName, m_password);
      // The connection is kept for verifyIsDBA whether or not the password matched, but not when
      // the query threw.
      m_repConn = conn;
      return valid ? null : "Invalid host user name or password";
    }
    catch (SQLException e)
    {
      // A database error message is returned as the reason, in the same way as the validation
      // messages.
      return e.getMessage();
    }
  }

  /**
   * @param repConn the console repository
   * @return whether the host user and password are those the repository holds for the host
   *         of the target
   */
  public static boolean checkHostCreds(Connection repConn, String target, String targetType,
                                       String userName, String password) throws SQLException
  {
    String stored = JDBCUtil.queryString(repConn, CHECK_SQL,
                                         new Object[] { target, targetType, userName });
    // No stored row gives null and so false, and a null password never matches. The comparison is
    // case-sensitive: stored "x" against given "x" is true, and against given "X" is false.
    return stored != null && stored.equals(password);
  }

  private static Connection getRepository(PageInfo pageInfo)
  {
    ConnectionService connSrv = (ConnectionService)ServiceUtil.getService(
      pageInfo.getServletContext(), ConnectionService.class.getName());
    // Looks up the connection service in the servlet context and asks it for this request's
    // connection.
    return connSrv.getConnection(pageInfo.getServletRequest());
  }

  /**
   * @return null when the host user, whose credentials validateCreds checked, is in the host's
   *         dba group, else why not
   */
  public String verifyIsDBA()
  {
    // verifyIsDBA depends on validateCreds having run first and reached the database.
    if (m_repConn == null)
      return "The host credentials have not been checked";
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = m_repConn.prepareStatement(DBA_SQL);
      stmt.setString(1, m_target);
      stmt.setString(2, m_targetType);
      stmt.setString(3, m_userName);
      rs = stmt.executeQuery();
      // Only whether a row exists matters, not its contents.
      return rs.next() ? null : "The host user is not in the host's dba group";
    }
    catch (SQLException e)
    {
      return e.getMessage();
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }
}
