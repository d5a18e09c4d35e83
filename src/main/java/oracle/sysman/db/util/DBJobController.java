package oracle.sysman.db.util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.DBController;
import oracle.sysman.db.adm.LoginController;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.util.DBJobObject;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * Base of the controllers of pages that prepare jobs on a database: the page bean is kept in the
 * cache under "defaultBean", and a subclass decides whether a page needs the login to the
 * target (redirectIfNotLoggedIn).
 */
public abstract class DBJobController extends DBController
{
  protected static final String DEFAULT_BEAN = "defaultBean";

  /**
   * @return the forward to the login page when the target is not logged in to, else null
   */
  protected PageForward redirectIfNotLoggedIn(PageInfo pageInfo)
    throws ServletException, IOException
  {
    if (getEMConnection(pageInfo) != null)
      return null;
    HttpServletRequest request = pageInfo.getServletRequest();
    String referer = request.getRequestURI();
    if (request.getQueryString() != null)
      referer = referer + '?' + request.getQueryString();
    setPostLoginRedirect(pageInfo, referer);
    return new PageForward(ParamUtil.appendParams(request.getContextPath() + "/console" +
                           LoginController.LOGIN_PAGE, "target,type", request), true);
  }

  /**
   * Dispatches the event as DBController does, with the login check of redirectIfNotLoggedIn.
   */
  protected PageForward handleEvent(PageInfo pageInfo) throws ServletException, IOException
  {
    PageForward login = redirectIfNotLoggedIn(pageInfo);
    if (login != null)
      return login;
    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter("event");
    String page;
    if ("goto".equals(event))
      page = handleGoto(pageInfo);
    else if ("sort".equals(event))
      page = handleSort(pageInfo);
    else
      page = onEvent(event == null ? "" : event, pageInfo);
    PageForward fwd = getPageForward(pageInfo);
    if (fwd != null)
      return fwd;
    pageInfo.setFileName(page == null ? getDefaultPage() : page);
    setRequestAttributes(pageInfo);
    return null;
  }

  /**
   * Drops the cached page bean.
   */
  protected void resetBean(PageInfo pageInfo)
  {
    removeCachedObject(pageInfo, DEFAULT_BEAN);
  }

  /**
   * Gives a job bean the target's and the repository's connections, the target and the locale
   * of the request.
   */
  protected void initializeBean(DBJobObject bean, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    bean.initialize(getEMConnection(pageInfo), getRepositoryConnection(pageInfo),
                    request.getParameter("target"), request.getParameter("type"));
    bean.setLocale(request.getLocale());
  }

  /**
   * @return the session's repository connection, or null when there is no repository
   */
  protected EMConnection getRepositoryConnection(PageInfo pageInfo)
  {
    ConnectionService connSrv = (ConnectionService) ServiceUtil.getService(
      pageInfo.getServletContext(), ConnectionService.class.getName());
    return (EMConnection) connSrv.getConnection(pageInfo.getServletRequest());
  }
}
