/*
 * Keeps one login to a database target for the session. It holds the connect details, either as a
 * descriptor or as host, port and SID addresses, plus the credentials, the current connection and
 * the keys of the caches filled for the target. getConnectURL builds a thin-driver JDBC URL from
 * these details. getDBConnection uses that URL with the saved credentials to open a connection
 * whenever none is open.
 */
package oracle.sysman.db.conn;

import java.sql.SQLException;
import java.util.Vector;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * What the console keeps of a login to one database target: where the
 * database listens, who logged in, the live connection, and the keys of the
 * page caches filled for the target (emptied at logout).
 */
public class DBMetaConnection
{
  private String m_target;
  private String m_targetType;
  private String m_descriptor;
  /**
   * Each element is a String[] of host, port and SID, in that order, as addAddressList stores it.
   */
  private Vector m_addresses = new Vector();
  private String m_userName;
  private String m_password;
  private String m_role;
  private EMConnection m_conn;
  private Vector m_cacheKeys = new Vector();

  public DBMetaConnection(String target, String targetType)
  {
    m_target = target;
    m_targetType = targetType;
  }

  public String getTarget()
  {
    return m_target;
  }

  public String getTargetType()
  {
    return m_targetType;
  }

  /**
   * @param descriptor a connect descriptor, used in place of the addresses
   */
  public void setDescriptor(String descriptor)
  {
    m_descriptor = descriptor;
  }

  public void addAddressList(String host, String port, String sid)
  {
    m_addresses.addElement(new String[] { host, port, sid });
  }

  public boolean hasAddress()
  {
    return m_descriptor != null || !m_addresses.isEmpty();
  }

  /**
   * @return the JDBC URL of the descriptor, or else of the first address
   */
  public String getConnectURL()
  {
    if (m_descriptor != null)
      return "jdbc:oracle:thin:@" + m_descriptor;
    // With neither descriptor nor address, firstElement throws NoSuchElementException, so check
    // hasAddress first. Host "h", port "1521" and SID "s1" give "jdbc:oracle:thin:@h:1521:s1".
    String[] address = (String[])m_addresses.firstElement();
    return "jdbc:oracle:thin:@" + address[0] + ":" + address[1] + ":" + address[2];
  }

  public void setCredentials(String userName, String password, String role)
  {
    m_userName = userName;
    m_password = password;
    m_role = role;
  }

  public String getUserName()
  {
    return m_userName;
  }

  public String getRole()
  {
    return m_role;
  }

  public void setDBConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  /**
   * @return the live connection, without connecting
   */
  public EMConnection lookupDBConnection()
  {
    return m_conn;
  }

  /**
   * @return the live connection, connecting again with the saved
   *         credentials when it was closed
   */
  public EMConnection getDBConnection() throws SQLException
  {
    // isClosed can throw SQLException, which passes to the caller; a new connection replaces the
    // old one.
    if (m_conn == null || m_conn.isClosed())
      m_conn = new EMConnection(getConnectURL(), m_userName, m_password, m_role);
    return m_conn;
  }

  public void addCacheKey(String key)
  {
    // Duplicates are ignored, so each cache key appears only once.
    if (!m_cacheKeys.contains(key))
      m_cacheKeys.addElement(key);
  }

  public Vector getCacheKeys()
  {
    return m_cacheKeys;
  }
}
