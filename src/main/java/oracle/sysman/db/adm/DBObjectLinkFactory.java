/*
 * Adds breadcrumb links for database object pages: the home link comes from
 * DBMonitoringLinkFactory at level 1, and addLink builds further crumbs from a name, a label, a
 * path and optional target and type.
 */
package oracle.sysman.db.adm;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * Builds the breadcrumb links of database object pages.
 */
public class DBObjectLinkFactory
{
  /**
   * Adds the link to the database home page.
   * @param pageNum the site map page the object pages belong to
   */
  public static void addTargetLinks(PageInfo pageInfo, Vector links, int pageNum)
  {
    // pageNum is not passed on: object pages get only the home link.
    DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, 1);
  }

  /**
   * Adds the link to the database home page, for pages reached from its tabs.
   */
  public static void addTabsInfo(PageInfo pageInfo, Vector links)
  {
    DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, 1);
  }

  /**
   * Adds a breadcrumb.
   * @param destination the page it leads to, below the context path; "www"
   *                    for the current page, which has no destination
   * @param target the target to append to the destination, or null
   * @param type the target's type, or null
   */
  public static void addLink(HttpServletRequest request, Vector links, String name,
                             String destination, String target, String type, String text)
  {
    Link link = new Link();
    link.setName(name);
    link.setText(text);
    if (destination != null && !destination.equals("www"))
    {
      // Only paths under /console/ get the context path; other destinations are used as given.
      if (destination.startsWith("/console/"))
        destination = request.getContextPath() + destination;
      // Appended only when both are given, each URL-encoded: /em/console/x?a=1 with target db1 and
      // type oracle_database becomes /em/console/x?a=1&target=db1&type=oracle_database; the
      // separator is ? when the path has no query yet.
      if (target != null && type != null)
        destination = destination + (destination.indexOf('?') < 0 ? "?" : "&") + "target="
          + URLUtil.encode(target) + "&type=" + URLUtil.encode(type);
      link.setDestination(destination);
    }
    links.addElement(link);
  }
}
