/*
 * Builds the Help and Logout buttons once per request and keeps the array as a request attribute.
 */
package oracle.sysman.emSDK.nav;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.sysman.emSDK.svlt.EMServletUtil;

/**
 * The global buttons shown on every console page. The same array is handed
 * out for the whole request, so a controller may change a button in place
 * before the page is drawn.
 */
public class LinkUtil
{
  private static final String BUTTONS_ATTR = LinkUtil.class.getName() + ".globalButtons";

  public static Link[] getGlobalButtons(ServletContext ctx, HttpServletRequest req,
                                        HttpServletResponse resp)
  {
    Link[] buttons = (Link[])req.getAttribute(BUTTONS_ATTR);
    if (buttons == null)
    {
      // Both destinations hang off the console prefix; for example, a context path /em gives
      // /em/console/help and /em/console/database/logout.
      String console = EMServletUtil.getConsoleServletPath(ctx);
      buttons = new Link[] {
        new Link("help", "Help", console + "/help"),
        new Link("logout", "Logout", console + "/database/logout")
      };
      // Keeping the array in the request rather than the context stops one request's changes from
      // reaching other requests.
      req.setAttribute(BUTTONS_ATTR, buttons);
    }
    return buttons;
  }
}
