/*
 * Opens a connection to a database target with the user's credentials and, on success, registers
 * it with the session. login first makes sure the target's meta connection has an address; if it
 * has none, it looks up MachineName, Port and SID among the target's properties in the repository.
 * It then opens an EMConnection with the user name, password and role. Credentials are stored only
 * after the connection opens, so a failed login leaves the session untouched, and failures are
 * reported through the errors table rather than thrown.
 */
package oracle.sysman.emo.adm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.conn.DBMetaConnection;
import oracle.sysman.db.conn.DBMetaConnectionMgr;
import oracle.sysman.db.uix.DBCredentialsManager;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * A login to one database target: user name, password and role, checked by
 * the database itself. Where the database listens comes from the target's
 * properties in the repository, unless the caller set it.
 */
public class LoginBean
{
  /**
   * Joins targets to their properties by GUID, giving one row per property of the named target.
   */
  private static final String CONNECT_DATA_SQL =
    "SELECT p.property_name, p.property_value " +
    "FROM mgmt_targets t, mgmt_target_properties p " +
    "WHERE t.target_name = ? AND t.target_type = ? AND p.target_guid = t.target_guid";

  private String m_userName;
  private String m_password;
  /**
   * The role is NORMAL until setRole changes it.
   */
  private String m_role = "NORMAL";
  private boolean m_savePrefCreds = true;
  private DBMetaConnection m_metaConnection;

  public LoginBean(String target, String targetType)
  {
    m_metaConnection = new DBMetaConnection(target, targetType);
  }

  public String getUserName()
  {
    return m_userName;
  }

  public void setUserName(String userName)
  {
    m_userName = userName;
  }

  public void setPassword(String password)
  {
    m_password = password;
  }

  public String getRole()
  {
    return m_role;
  }

  public void setRole(String role)
  {
    m_role = role;
  }

  public void setSavePrefCreds(boolean save)
  {
    m_savePrefCreds = save;
  }

  public DBMetaConnection getMetaConnection()
  {
    return m_metaConnection;
  }

  /**
   * Connects to the target and, on success, keeps the login for the session.
   * @param errors gets "titleText" and "mainText" when the login fails
   * @return the connection, or null when the login failed
   */
  public EMConnection login(Hashtable errors, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    DBMetaConnection meta = m_metaConnection;
    EMConnection conn = null;
    try
    {
      // The repository is consulted only when no address is set, so a caller that set one skips
      // the lookup.
      if (!meta.hasAddress())
        lookupAddress(pageInfo);
      conn = new EMConnection(meta.getConnectURL(), m_userName, m_password, m_role);
    }
    catch (SQLException e)
    {
      // A SQL failure in either the lookup or the connect ends the login here, with errors filled
      // and nothing stored in the session.
      errors.put("titleText", "Error");
      errors.put("mainText", e.getMessage());
      return null;
    }
    // Reached only once the connection has opened.
    meta.setCredentials(m_userName, m_password, m_role);
    meta.setDBConnection(conn);
    // getSession(true) creates a session when the request has none.
    DBMetaConnectionMgr.getMetaConnectionMgr(request.getSession(true)).addMetaConnection(meta);
    DBCredentialsManager.setCredentials(request.getSession(true), meta.getTarget(),
                                        meta.getTargetType(), m_userName, m_password,
                                        m_role, meta.getConnectURL());
    return conn;
  }

  /**
   * Adds the address of the target's properties MachineName, Port and SID.
   */
  private void lookupAddress(PageInfo pageInfo) throws SQLException
  {
    ConnectionService connSrv = (ConnectionService)ServiceUtil.getService(
      pageInfo.getServletContext(), ConnectionService.class.getName());
    Connection repConn = connSrv.getConnection(pageInfo.getServletRequest());
    // A missing repository connection becomes a SQLException, so login reports it the same way as
    // a failed connect.
    if (repConn == null)
      throw new SQLException("The repository is not available");
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Hashtable props = new Hashtable();
    try
    {
      stmt = repConn.prepareStatement(CONNECT_DATA_SQL);
      stmt.setString(1, m_metaConnection.getTarget());
      stmt.setString(2, m_metaConnection.getTargetType());
      rs = stmt.executeQuery();
      while (rs.next())
      {
        // Null values are skipped because Hashtable rejects them; a later row with the same name
        // replaces an earlier one.
        if (rs.getString(2) != null)
          props.put(rs.getString(1), rs.getString(2));
      }
    }
    finally
    {
      // In finally, so the statement and result set are closed even when the query throws.
      JDBCUtil.close(stmt, rs);
    }
    // SID is the only property checked; MachineName and Port are passed on as found, or null if
    // absent.
    if (props.get("SID") == null)
      throw new SQLException("No connect data for target " + m_metaConnection.getTarget());
    m_metaConnection.addAddressList((String)props.get("MachineName"),
                                    (String)props.get("Port"), (String)props.get("SID"));
  }
}
