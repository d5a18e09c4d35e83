/*
 * Looks up which packs the repository records as licensed for one target, named by the request's
 * target and type parameters. One manager per servlet context is kept as a context attribute. Each
 * lookup borrows the session's repository connection from ConnectionService, runs a single join
 * query and returns the pack names, logging and swallowing any SQL failure.
 */
package oracle.sysman.emSDK.license;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The management packs licensed for the console's targets, as the repository records them.
 */
public class LicenseManager
{
  private static final Category s_logger = Category.getInstance(LicenseManager.class);

  /**
   * Joins licence rows to targets by GUID so the caller can match on name and type; each matching
   * row yields one pack name.
   */
  private static final String PACKS_SQL =
    "SELECT l.pack_name FROM mgmt_licensed_targets l, mgmt_targets t " +
    "WHERE t.target_name = ? AND t.target_type = ? AND l.target_guid = t.target_guid";

  private static final String INSTANCE_KEY = LicenseManager.class.getName();

  private ServletContext m_context;

  private LicenseManager(ServletContext context)
  {
    m_context = context;
  }

  /**
   * @return the console's license manager
   */
  public static synchronized LicenseManager getInstance(ServletContext context)
  {
    // Because the method is synchronized, the check and the set happen together, so concurrent
    // first calls in one context share one manager.
    LicenseManager lm = (LicenseManager)context.getAttribute(INSTANCE_KEY);
    if (lm == null)
    {
      lm = new LicenseManager(context);
      context.setAttribute(INSTANCE_KEY, lm);
    }
    return lm;
  }

  /**
   * @return the packs licensed for the request's target (parameters target and type); empty
   *         when the repository records none or cannot be read
   */
  public Vector getLicenseSetupDetails(HttpServletRequest request)
  {
    Vector packs = new Vector();
    ConnectionService connSrv = (ConnectionService)ServiceUtil.getService(
      m_context, ConnectionService.class.getName());
    Connection conn = connSrv.getConnection(request);
    // A null connection means the repository refused it, and the empty list is returned rather
    // than an error.
    if (conn == null)
      return packs;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(PACKS_SQL);
      stmt.setString(1, request.getParameter("target"));
      stmt.setString(2, request.getParameter("type"));
      rs = stmt.executeQuery();
      while (rs.next())
        packs.addElement(rs.getString(1));
    }
    catch (SQLException e)
    {
      s_logger.error("Cannot read the licensed packs: " + e.getMessage());
    }
    finally
    {
      // Only the statement and result set are closed; the connection is the session's own and
      // stays open for its later requests.
      JDBCUtil.close(stmt, rs);
    }
    return packs;
  }
}
