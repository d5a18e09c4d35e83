/*
 * Keeps one table of database logins per HTTP session, keyed by target name and type.
 * getMetaConnectionMgr creates the table on first use and stores it under the class name as the
 * attribute key.
 */
package oracle.sysman.db.conn;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * The database logins of one session, by target name and type.
 */
public class DBMetaConnectionMgr
{
  private static final String SESSION_KEY = DBMetaConnectionMgr.class.getName();

  private Hashtable m_connections = new Hashtable();

  public static DBMetaConnectionMgr getMetaConnectionMgr(HttpSession session)
  {
    // Locks the session so that two concurrent requests cannot each create and store their own
    // manager.
    synchronized (session)
    {
      DBMetaConnectionMgr mgr = (DBMetaConnectionMgr)session.getAttribute(SESSION_KEY);
      if (mgr == null)
      {
        mgr = new DBMetaConnectionMgr();
        session.setAttribute(SESSION_KEY, mgr);
      }
      return mgr;
    }
  }

  private static String key(String target, String type)
  {
    // Target "t1" of type "y" gives the key "t1@@y".
    return target + "@@" + type;
  }

  /**
   * @return the login to the target, or null before login
   */
  public DBMetaConnection getMetaConnection(String target, String type)
  {
    // A null target or type returns null without looking up the table.
    if (target == null || type == null)
      return null;
    return (DBMetaConnection)m_connections.get(key(target, type));
  }

  public void addMetaConnection(DBMetaConnection conn)
  {
    m_connections.put(key(conn.getTarget(), conn.getTargetType()), conn);
  }

  public DBMetaConnection removeMetaConnection(String target, String type)
  {
    return (DBMetaConnection)m_connections.remove(key(target, type));
  }
}
