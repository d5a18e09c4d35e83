/*
 * Logs out of one target: removes its meta connection from the session's manager, closes its JDBC
 * connection, and removes every cache entry listed among the meta connection's cache keys. Then it
 * redirects to the login page for the same target and type. Without a meta connection it only
 * redirects.
 */
package oracle.sysman.db.adm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.db.conn.DBMetaConnection;
import oracle.sysman.db.conn.DBMetaConnectionMgr;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.cache.CacheManager;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Ends the login to a database target
 * (<code>database/logout?target=&amp;type=</code>): closes its connection,
 * empties the page caches filled for it, and shows the login page.
 */
public class LogoutController extends RootController
{
  protected Object getBean(PageInfo pageInfo)
  {
    return null;
  }

  protected PageForward handleEvent(PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    DBMetaConnection meta = getMetaConnection(pageInfo, target, type);
    if (meta != null)
    {
      // Removed from the manager first; the local meta reference still serves the connection and
      // cache keys below.
      DBMetaConnectionMgr.getMetaConnectionMgr(session).removeMetaConnection(meta.getTarget(), meta.getTargetType());
      JDBCUtil.close(meta.lookupDBConnection());
      CacheManager cacheManager = (CacheManager)ServiceUtil.getService(
        pageInfo.getServletContext(), CacheManager.class.getName());
      // Each listed key is removed from the session through the CacheManager service, so the
      // target's cached page objects go with the login.
      for (int i = 0; i < meta.getCacheKeys().size(); i++)
        cacheManager.removeCachedObject(session, (String)meta.getCacheKeys().elementAt(i));
    }
    return new PageForward(request.getContextPath() + "/console" + LoginController.LOGIN_PAGE +
                           "?target=" + URLUtil.encode(target) + "&type=" + URLUtil.encode(type), true);
  }
}
