package oracle.sysman.db.adm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * Base of the controllers whose pages show one default page: it sends a
 * user who is not logged in to the login page, and pages and sorts the
 * page's tables on the <code>goto</code> and <code>sort</code> events.
 */
public abstract class DBController extends RootController
{
  /** Cache key of the page to return to after login. */
  public static final String LOGIN_REFERER_ATTR = DBController.class.getName() + ".loginReferer";

  /**
   * @return the page file shown by default
   */
  protected abstract String getDefaultPage();

  protected PageForward handleEvent(PageInfo pi) throws ServletException, IOException
  {
    HttpServletRequest request = pi.getServletRequest();
    if (getEMConnection(pi) == null)
    {
      String referer = request.getRequestURI();
      if (request.getQueryString() != null)
        referer = referer + '?' + request.getQueryString();
      setPostLoginRedirect(pi, referer);
      return new PageForward(ParamUtil.appendParams(
        request.getContextPath() + "/console" + LoginController.LOGIN_PAGE, "target,type", request), true);
    }
    String event = request.getParameter("event");
    if ("goto".equals(event))
      onGoto(pi);
    else if ("sort".equals(event))
      onSort(pi);
    pi.setFileName(getDefaultPage());
    return null;
  }
}
