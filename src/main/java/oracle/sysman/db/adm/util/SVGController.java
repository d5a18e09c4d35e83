/*
 * A single static check of whether charts are drawn as SVG: the session's choice wins, and the
 * console setting is the fallback.
 */
package oracle.sysman.db.adm.util;

import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * Whether charts are drawn as SVG: setting
 * <code>oracle.sysman.db.useSVG</code> of the console settings file, or the
 * session's choice (session attribute <code>svgVersion</code>).
 */
public class SVGController
{
  public static boolean usingSVG(PageInfo pageInfo)
  {
    // getSession(true) creates a session when the request has none.
    Object choice = pageInfo.getServletRequest().getSession(true).getAttribute("svgVersion");
    if (choice != null)
      return !"none".equals(choice);
    // Only the exact text "true" enables SVG; a missing setting leaves it off.
    return "true".equals(ConfigManager.getInstance(pageInfo.getServletContext())
                         .getProperty("oracle.sysman.db.useSVG"));
  }
}
