package oracle.sysman.db.adm;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * Base of the controllers whose events come back to one default page: it
 * sends a user who is not logged in to the login page, pages and sorts the
 * page's tables on the <code>goto</code> and <code>sort</code> events, and
 * hands any other event to <code>onEvent</code>.
 */
public abstract class DBController extends RootController
{
  /** Cache key of the page to return to after login. */
  public static final String LOGIN_REFERER_ATTR = DBController.class.getName() + ".loginReferer";

  /**
   * @return the page file shown by default; null for a controller that chooses its page itself
   */
  protected String getDefaultPage()
  {
    return null;
  }

  /**
   * @return the page's bean; null for a controller without one
   */
  protected Object getBean(PageInfo pageInfo)
  {
    return null;
  }

  /**
   * @return the page file to show after the event, or null for the default
   */
  protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
  {
    return getDefaultPage();
  }

  /**
   * Sets the bean's properties from the request.
   * @return the properties that could not be set, with the reason
   */
  protected Hashtable onSubmitForm(PageInfo pageInfo)
  {
    Hashtable errors = new Hashtable();
    Object bean = getBean(pageInfo);
    if (bean != null)
      BeanUtils.setPropertiesFromRequest(bean, pageInfo.getServletRequest(), errors);
    return errors;
  }

  protected String handleGoto(PageInfo pageInfo) throws ServletException, IOException
  {
    onSubmitForm(pageInfo);
    onGoto(pageInfo);
    return getDefaultPage();
  }

  protected String handleSort(PageInfo pageInfo) throws ServletException, IOException
  {
    onSubmitForm(pageInfo);
    onSort(pageInfo);
    return getDefaultPage();
  }

  protected void setRequestAttributes(PageInfo pageInfo)
  {
    setLoggedInUserNameInRequest(pageInfo);
  }

  protected PageForward handleEvent(PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    if (getEMConnection(pageInfo) == null)
    {
      String referer = request.getRequestURI();
      if (request.getQueryString() != null)
        referer = referer + '?' + request.getQueryString();
      setPostLoginRedirect(pageInfo, referer);
      return new PageForward(ParamUtil.appendParams(
        request.getContextPath() + "/console" + LoginController.LOGIN_PAGE, "target,type", request), true);
    }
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
}
