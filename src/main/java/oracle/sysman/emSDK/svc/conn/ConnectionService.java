/*
 * Opens thin-driver JDBC connections to the repository from the host, port, SID, user and password
 * settings read through ConfigManager. getConnection keeps one connection per session as a session
 * attribute and reopens it when it is missing or closed. getPrivateConnection hands out a fresh
 * connection that the caller owns. Failures to connect are logged and returned as null rather than
 * thrown.
 */
package oracle.sysman.emSDK.svc.conn;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * The connection to the console's repository, one per session, opened with
 * the repository settings of the console settings file
 * (<code>oracle.sysman.eml.mntr.emdRep*</code>).
 */
public class ConnectionService
{
  public static final String REP_SERVER = "oracle.sysman.eml.mntr.emdRepServer";
  public static final String REP_PORT = "oracle.sysman.eml.mntr.emdRepPort";
  public static final String REP_SID = "oracle.sysman.eml.mntr.emdRepSID";
  public static final String REP_USER = "oracle.sysman.eml.mntr.emdRepUser";
  public static final String REP_PASSWORD = "oracle.sysman.eml.mntr.emdRepPwd";

  private static Category s_log = Category.getInstance("em.svc.conn");
  private static final String SESSION_KEY = ConnectionService.class.getName();

  private ServletContext m_context;

  public ConnectionService(ServletContext context)
  {
    m_context = context;
  }

  /**
   * @return the session's repository connection (an EMConnection), or null
   *         when the repository refuses it
   */
  public Connection getConnection(HttpServletRequest request)
  {
    HttpSession session = request.getSession(true);
    // The session lock keeps two concurrent requests of one session from each opening a
    // connection.
    synchronized (session)
    {
      EMConnection conn = (EMConnection)session.getAttribute(SESSION_KEY);
      try
      {
        // A connection found closed is replaced by a new one under the same attribute.
        if (conn == null || conn.isClosed())
        {
          conn = open(m_context);
          session.setAttribute(SESSION_KEY, conn);
        }
      }
      catch (SQLException e)
      {
        s_log.error("Cannot connect to the repository: " + e.getMessage());
        // The caller receives null, and the next request tries to open a connection again.
        return null;
      }
      return conn;
    }
  }

  /**
   * @return a new repository connection of the caller's own, who closes it;
   *         null when the repository refuses it
   */
  public Connection getPrivateConnection()
  {
    try
    {
      return open(m_context);
    }
    catch (SQLException e)
    {
      s_log.error("Cannot connect to the repository: " + e.getMessage());
      return null;
    }
  }

  /**
   * @return a new repository connection for a request's work of its own, which the caller closes
   */
  public Connection getPrivateConnection(HttpServletRequest request)
  {
    // The request is not used; the connection is the same kind that getPrivateConnection()
    // returns.
    return getPrivateConnection();
  }

  private static EMConnection open(ServletContext ctx) throws SQLException
  {
    ConfigManager cm = ConfigManager.getInstance(ctx);
    // A missing server or port defaults to localhost or 1521; for example, SID ORCL with neither
    // set gives jdbc:oracle:thin:@localhost:1521:ORCL.
    String url = "jdbc:oracle:thin:@" + cm.getProperty(REP_SERVER, "localhost") + ":" +
                 cm.getProperty(REP_PORT, "1521") + ":" + cm.getProperty(REP_SID);
    return new EMConnection(url, cm.getProperty(REP_USER), cm.getProperty(REP_PASSWORD), "NORMAL");
  }
}
