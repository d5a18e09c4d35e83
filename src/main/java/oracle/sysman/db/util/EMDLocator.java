/*
 * Looks up an agent URL in the repository's target table by target name and type. Callers with a
 * request use the session's repository connection, which is not closed here. Callers with only the
 * connection service get a private connection, which is closed once the query ends. Both paths
 * meet in the private overload, which returns null for a missing connection or a failed query and
 * logs the failure.
 */
package oracle.sysman.db.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Finds the URL of the agent that monitors a target, as the repository records it.
 */
public class EMDLocator
{
  private static final String EMD_URL_QUERY =
    "SELECT emd_url FROM mgmt_targets WHERE target_name = ? AND target_type = ?";

  /**
   * Looks the target up through the repository connection of the request's session.
   *
   * @return the agent URL, or null if the repository has none
   */
  public static String locateEMD(ServletContext context, HttpServletRequest request,
                                 String targetName, String targetType)
  {
    // The request's repository connection is used as is and is not closed here, unlike the private
    // connection in the next overload.
    ConnectionService connSvc =
      (ConnectionService) ServiceUtil.getService(context, ConnectionService.class.getName());
    return locateEMD(connSvc.getConnection(request), targetName, targetType);
  }

  /**
   * Looks the target up through a private repository connection, for callers without a request.
   *
   * @return the agent URL, or null if the repository has none
   */
  public static String locateEMD(ConnectionService connSvc, String targetName, String targetType)
  {
    // A private connection is opened for this one lookup and closed in the finally block, even
    // when the query fails; a failure to close is only logged.
    Connection conn = connSvc.getPrivateConnection();
    try
    {
      return locateEMD(conn, targetName, targetType);
    }
    finally
    {
      try
      {
        if (conn != null)
          conn.close();
      }
      catch (SQLException e)
      {
        s_log.error(e, e);
      }
    }
  }

  private static String locateEMD(Connection conn, String targetName, String targetType)
  {
    // Without a connection the result is null and no query is run.
    if (conn == null)
      return null;
    try
    {
      return JDBCUtil.queryString(conn, EMD_URL_QUERY, new Object[] { targetName, targetType });
    }
    catch (SQLException e)
    {
      // A failed query is logged and answered with null, so callers can't tell it apart from a
      // target that has no agent URL.
      s_log.error(e, e);
      return null;
    }
  }

  /**
   * Static fields are initialised before any static method runs, so s_log is ready even though it
   * is declared last.
   */
  private static Category s_log = Category.getInstance("em.db.util");
}
