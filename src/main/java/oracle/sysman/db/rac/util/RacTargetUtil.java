/*
 * Decides from a target's type and its repository memberships whether it is a cluster database, an
 * instance of one, or neither, and reads single target properties. Every look-up first takes the
 * request's connection from the connection service in getRepositoryConnection. It then goes
 * through query, which binds text values, copies rows into String arrays, and logs and swallows
 * SQL failures. Membership look-ups go to ClusterUtil, whose SQL in turn runs through query here.
 * The other static helpers rewrite URL parameters, log failures and map statuses to labels and
 * icons; no state is kept except the logger.
 */
package oracle.sysman.db.rac.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emSDK.util.mtrx.MetricUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Facts about cluster (RAC) database targets, read from the repository: whether a database is a
 * cluster database or one of its instances, the cluster database an instance belongs to, and
 * target properties. A repository failure is logged and answered as "not known" (false or null).
 */
public class RacTargetUtil
{
  private static final Category s_log = Category.getInstance("em.rac.db");

  /**
   * Callers' type strings are compared against these with equals, so case and spelling must match
   * exactly.
   */
  public static final String RAC_DATABASE = "rac_database";
  public static final String ORACLE_DATABASE = "oracle_database";

  private static final String PROPERTY_SQL =
    "SELECT p.property_value FROM mgmt_targets t, mgmt_target_properties p " +
    "WHERE t.target_name = ? AND t.target_type = ? AND p.target_guid = t.target_guid " +
    "AND p.property_name = ?";

  /**
   * @return true for a cluster database, and for a database instance that is a member of one
   */
  public static boolean isRac(ServletContext ctx, HttpServletRequest request, String target,
                              String type)
  {
    return isRac(ctx, request, target, type, false);
  }

  /**
   * @param cached asks for an answer kept from an earlier look-up; the answer is always read from
   *               the repository here
   * @return true for a cluster database, and for a database instance that is a member of one
   */
  public static boolean isRac(ServletContext ctx, HttpServletRequest request, String target,
                              String type, boolean cached)
  {
    // A cluster database answers true without a repository call. Any type other than the two
    // database types, null included, answers false.
    if (RAC_DATABASE.equals(type))
      return true;
    if (!ORACLE_DATABASE.equals(type))
      return false;
    return getRacTargetName(ctx, request, target, type, cached) != null;
  }

  /**
   * Whether the page's target (request parameters target and type, else the session's) is a
   * cluster database or one of its instances.
   */
  public static boolean isRac(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    // The session is used only when either parameter is missing, and then both come from it so the
    // pair stays consistent. getSession(true) creates a session if there is none. With nothing in
    // the session, both values are null and the answer is false.
    if (target == null || type == null)
    {
      target = (String)request.getSession(true).getAttribute("target");
      type = (String)request.getSession(true).getAttribute("type");
    }
    return isRac(pageInfo.getServletContext(), request, target, type, false);
  }

  /**
   * Whether the page's target (request parameters target and type) is an instance of a cluster
   * database.
   */
  public static boolean isLaunchedFromRacInstance(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String type = request.getParameter("type");
    // There is no fallback to the session here, and a cluster database itself answers false
    // because only oracle_database passes the first test.
    return ORACLE_DATABASE.equals(type) &&
      getRacTargetName(pageInfo.getServletContext(), request, request.getParameter("target"),
                       type, false) != null;
  }

  /**
   * @return the name of the cluster database: the target itself for a cluster database, the
   *         cluster database it belongs to for an instance, else null
   */
  public static String getRacTargetName(ServletContext ctx, HttpServletRequest request,
                                        String target, String type, boolean cached)
  {
    // For any other type the answer comes from ClusterUtil.getParent, which pairs oracle_database
    // with rac_database. A repository failure reads as null, the same as no membership.
    if (RAC_DATABASE.equals(type))
      return target;
    return ClusterUtil.getParent(getRepositoryConnection(ctx, request), target, type);
  }

  /**
   * @return the instance name (property SID) of a cluster database's instance, else null
   */
  public static String getRacInstName(ServletContext ctx, HttpServletRequest request,
                                      String target, String type, boolean cached)
  {
    if (RAC_DATABASE.equals(type))
      return null;
    // The SID is read from the target's own properties; a missing property or a failed query gives
    // null.
    return getPropValue(getRepositoryConnection(ctx, request), target, type, "SID");
  }

  /**
   * @return the value of a target property (such as ClusterName), or null when it has none
   */
  public static String getPropValue(PageInfo pageInfo, String target, String type, String name)
  {
    return getPropValue(getRepositoryConnection(pageInfo.getServletContext(),
                                                pageInfo.getServletRequest()), target, type, name);
  }

  private static String getPropValue(Connection conn, String target, String type, String name)
  {
    Vector rows = query(conn, PROPERTY_SQL, new String[] {target, type, name}, 1);
    return rows.isEmpty() ? null : ((String[])rows.get(0))[0];
  }

  /**
   * Runs a repository query with text binds.
   * @param conn    the repository connection; null when the repository refused it
   * @param columns the number of columns read from each row
   * @return the rows, each a String[]; none when the query fails
   */
  static Vector query(Connection conn, String sql, String[] binds, int columns)
  {
    Vector rows = new Vector();
    // A null connection gives an empty result without touching JDBC, so callers see it as "not
    // found".
    if (conn == null)
      return rows;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(sql);
      // Binds are set 1-based in array order, so the array must follow the order of the ? marks in
      // the SQL.
      for (int i = 0; i < binds.length; i++)
        stmt.setString(i + 1, binds[i]);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        String[] row = new String[columns];
        // Every value is read as text. Asking for more columns than the select list has makes
        // getString throw, which lands in the catch below.
        for (int i = 0; i < columns; i++)
          row[i] = rs.getString(i + 1);
        rows.add(row);
      }
    }
    catch (SQLException e)
    {
      // The failure is logged with the SQL text but not the bind values, and it is not rethrown,
      // so callers cannot tell a failed query from an empty one.
      logStackTrace(s_log, "Repository query failed: " + sql, e);
    }
    finally
    {
      // Only the statement and result set are closed here; the connection is never closed by this
      // code.
      JDBCUtil.close(stmt, rs);
    }
    return rows;
  }

  /**
   * The repository connection of the request.
   */
  static Connection getRepositoryConnection(ServletContext ctx, HttpServletRequest request)
  {
    // The service is looked up by class name on every call, and nothing is cached here.
    ConnectionService connSrv =
      (ConnectionService)ServiceUtil.getService(ctx, ConnectionService.class.getName());
    return connSrv.getConnection(request);
  }

  /**
   * Sets parameters of a URL: each one given replaces the value already in the query, or is added
   * at its end. The new values are encoded.
   * @param url   a URL, with or without a query
   * @param props parameter names and values
   */
  public static String replaceUrl(String url, Map props)
  {
    int q = url.indexOf('?');
    StringBuffer buf = new StringBuffer(q < 0 ? url : url.substring(0, q));
    // Each parameter is removed from this copy of props once written, so whatever is left
    // afterwards is appended as new.
    Map left = new HashMap(props);
    char sep = '?';
    if (q >= 0)
    {
      // Example: url "a.jsp?x=1&y=2&x=3" with props {x=5} gives "a.jsp?x=5&y=2". The first x takes
      // the new value, y is kept as it was, and the second x is dropped. A pair without '=' is
      // matched using its whole text as the key.
      StringTokenizer st = new StringTokenizer(url.substring(q + 1), "&");
      while (st.hasMoreTokens())
      {
        String pair = st.nextToken();
        int eq = pair.indexOf('=');
        String key = (eq < 0) ? pair : pair.substring(0, eq);
        if (props.containsKey(key))
        {
          // a repeated parameter keeps only its first place
          if (!left.containsKey(key))
            continue;
          // Only the new value is encoded; keys and untouched pairs are copied exactly as they
          // appear in the URL.
          pair = key + "=" + URLUtil.encode(String.valueOf(left.remove(key)));
        }
        buf.append(sep).append(pair);
        sep = '&';
      }
    }
    // New parameters follow in HashMap iteration order, which is not fixed. The first one gets '?'
    // when no pair was written before it.
    for (Iterator it = left.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      buf.append(sep).append(e.getKey()).append('=').append(URLUtil.encode(String.valueOf(e.getValue())));
      sep = '&';
    }
    return buf.toString();
  }

  /**
   * Logs a failure with its stack trace.
   */
  public static void logStackTrace(Category log, String message, Throwable t)
  {
    // Nothing is logged when ERROR is disabled for the category.
    if (log.isEnabledFor(Priority.ERROR))
      log.error(message, t);
  }

  /**
   * @param status an availability status, 0 to 6, as text
   * @return its localized label
   */
  public static String getTrafficStatusStr(String status, Locale locale)
  {
    // Integer.parseInt throws NumberFormatException for null or non-numeric text, and nothing here
    // checks the range.
    return MetricUtil.getAvailabilityLabel(locale, Integer.parseInt(status));
  }

  /**
   * @param dbStatus the database status: OPEN, MOUNTED, STARTED or DOWN (null when not known)
   * @return the status icon: down for DOWN or null, up otherwise
   */
  public static String getDBImage(String dbStatus, String contextPath)
  {
    // Only DOWN and null count as down; OPEN, MOUNTED, STARTED and any other text count as up. The
    // context path is prepended exactly as given.
    int status = (dbStatus == null || dbStatus.equals("DOWN")) ? 0 : 1;
    return contextPath + MetricUtil.getAvailShortIconSource(status);
  }
}
