/*
 * Holds the login state of each database target and runs the login page. getLoginBean keeps one
 * LoginBean per target and type in the session, mapping a database that RacTargetUtil reports as
 * part of a cluster to its cluster target. doLogin fills the bean from the request and logs in.
 * handleEvent then either redirects to the URL DBController cached before login, or shows the
 * login page again with the bean and any errors. getEMConnection and getLoggedinUserName read the
 * live connection through getMetaConnection.
 */
package oracle.sysman.db.adm;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.db.conn.DBMetaConnection;
import oracle.sysman.db.rac.util.RacTargetUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.LoginBean;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The database login page (<code>database/login?target=&amp;type=</code>):
 * the user gives user name, password and role (event <code>login</code>);
 * a refused login shows the database's answer, an accepted one goes back to
 * the page that asked for it.
 */
public class LoginController extends RootController
{
  public static final String LOGIN_PAGE = "/database/login";

  private static final String LOGIN_BEAN_ATTR = "loginBean";

  /**
   * @return the live connection of the request's target, or null before login
   */
  public static EMConnection getEMConnection(HttpServletRequest request)
  {
    // Creates a session if none exists, so the fallback below always has one to read.
    HttpSession session = request.getSession(true);
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    // A request lacking either parameter uses the target and type kept in the session; one missing
    // parameter discards the other as well.
    if (target == null || type == null)
    {
      target = (String)session.getAttribute("target");
      type = (String)session.getAttribute("type");
    }
    DBMetaConnection meta = getMetaConnection(session.getServletContext(), request, target, type);
    // No meta connection means not logged in, which DBController.handleEvent turns into a login
    // redirect.
    return meta == null ? null : meta.lookupDBConnection();
  }

  /**
   * @return the login bean of the request's target, kept in the session
   */
  public static Object getLoginBean(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String target = request.getParameter("target");
    String type = request.getParameter("type");
    // An instance of a cluster database shares the cluster's login: the key and bean are those of
    // the rac_database target, so one login serves every instance.
    if ("oracle_database".equals(type) &&
        RacTargetUtil.isRac(pageInfo.getServletContext(), request, target, type, false))
    {
      target = RacTargetUtil.getRacTargetName(pageInfo.getServletContext(), request, target, type, false);
      type = "rac_database";
    }
    HttpSession session = request.getSession(true);
    // For target orcl and type oracle_database the session key is loginBeanorcloracle_database.
    String key = LOGIN_BEAN_ATTR + target + type;
    LoginBean bean = (LoginBean)session.getAttribute(key);
    if (bean == null)
    {
      bean = new LoginBean(target, type);
      session.setAttribute(key, bean);
    }
    return bean;
  }

  /**
   * Logs in with the user name, password and role of the request, where
   * given.
   * @return the errors; empty when the login succeeded
   */
  public static Hashtable doLogin(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    LoginBean bean = (LoginBean)getLoginBean(pageInfo);
    // Only posted parameters overwrite the bean, so values from an earlier attempt, such as the
    // role, stay when a form omits them.
    if (request.getParameter("userName") != null)
      bean.setUserName(request.getParameter("userName"));
    if (request.getParameter("password") != null)
      bean.setPassword(request.getParameter("password"));
    if (request.getParameter("role") != null)
      bean.setRole(request.getParameter("role"));
    Hashtable errors = new Hashtable();
    // login reports failures by filling errors, which are returned as they are; an empty table
    // means success.
    bean.login(errors, pageInfo);
    return errors;
  }

  /**
   * @return the user logged in to the request's target, or null
   */
  public static String getLoggedinUserName(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Reads only the request parameters, with no fallback to the session's target and type as in
    // getEMConnection.
    DBMetaConnection meta = getMetaConnection(pageInfo, request.getParameter("target"),
                                              request.getParameter("type"));
    return meta == null ? null : meta.getUserName();
  }

  protected Object getBean(PageInfo pageInfo)
  {
    return getLoginBean(pageInfo);
  }

  protected PageForward handleEvent(PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    if ("login".equals(request.getParameter("event")))
    {
      Hashtable errors = doLogin(pageInfo);
      if (errors.isEmpty())
      {
        // The referer is read from DBController's cache compartment under the key DBController
        // defines, so both classes must use the same key.
        String referer = (String)getCachedObject(pageInfo, DBController.class.getName(),
                                                 DBController.LOGIN_REFERER_ATTR);
        if (referer != null)
        {
          // Removed before the redirect, so a later login does not return to the same page again.
          removeCachedObject(pageInfo, DBController.class.getName(), DBController.LOGIN_REFERER_ATTR);
          return new PageForward(referer, true);
        }
        // Logged in with no page to return to: the login page is shown again with the user name.
        setLoggedInUserNameInRequest(pageInfo);
      }
      else
      {
        request.setAttribute("errors", errors);
      }
    }
    // Reached on every path but the redirect, so the page always gets the bean, target, type and
    // needSYSDBA flag.
    LoginBean bean = (LoginBean)getLoginBean(pageInfo);
    request.setAttribute(LOGIN_BEAN_ATTR, bean);
    request.setAttribute("target", request.getParameter("target"));
    request.setAttribute("type", request.getParameter("type"));
    request.setAttribute("needSYSDBA", request.getParameter("needSYSDBA"));
    pageInfo.setFileName(LOGIN_PAGE);
    return null;
  }
}
