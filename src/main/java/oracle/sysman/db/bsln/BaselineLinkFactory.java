/*
 * Builds links with the page's tgnm and tgtp and the load event for the main baseline pages,
 * leaving out the page being shown. Titles come from BaselineMsg in the request's locale.
 */
package oracle.sysman.db.bsln;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * The related links of the baseline pages: the other main baseline pages of the same target.
 */
public class BaselineLinkFactory
{
  /**
   * Each row holds a path segment under baselines/ and the message key of its title.
   */
  private static final String[][] s_pages = {
    { "systemStatus", "TITLE_SYSTEMSTATUS" },
    { "allBaselines", "TITLE_ALLBASELINES" },
    { "normalizedBaseline", "TITLE_NORMALIZATION" },
  };

  /**
   * @return links to the main baseline pages but the current one, for the page's target
   */
  public static Link[] getRelatedLinks(PageInfo pageInfo)
  {
    HttpServletRequest req = pageInfo.getServletRequest();
    ResourceBundle msgs = ResourceBundle.getBundle(BaselineMsg.class.getName(), req.getLocale());
    Map props = new HashMap();
    props.put("tgnm", pageInfo.getProperties().get("tgnm"));
    props.put("tgtp", pageInfo.getProperties().get("tgtp"));
    props.put("event", BaselineController.EVENT_DOLOAD);
    // Counts the pages left out so the remaining links pack to the front. For example, on
    // allBaselines, slot 0 gets systemStatus and slot 1 gets normalizedBaseline.
    int skip = 0;
    Link[] links = new Link[s_pages.length];
    for (int i = 0; i < s_pages.length; i++)
    {
      String path = "baselines/" + s_pages[i][0];
      if (path.equals(pageInfo.getPath()))
      {
        skip++;
        continue;
      }
      links[i - skip] = new Link(s_pages[i][0], msgs.getString(s_pages[i][1]),
                                 URLUtil.getURL(req.getContextPath() + "/console/" + path, props));
    }
    // The copy trims the unused slots at the end, giving two links on a main baseline page and
    // three on any other.
    Link[] result = new Link[s_pages.length - skip];
    System.arraycopy(links, 0, result, 0, result.length);
    return result;
  }
}
