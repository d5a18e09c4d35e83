/*
 * Appends breadcrumb links to a caller's Vector in order: the database home first and, for deeper
 * pages, its performance tab. Each destination carries the request's target and type, so the
 * crumbs stay on the same database. The interval form edits the last link that the plain form
 * added.
 */
package oracle.sysman.db.adm;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.perf.hist.Interval;

/**
 * Builds the breadcrumb links of database monitoring pages: the database
 * home page and, below it, the performance page.
 */
public class DBMonitoringLinkFactory
{
  /**
   * @param pageNum 1 for a page under the database home, 2 for a page under
   *                its performance page
   */
  public static void addTargetLinks(PageInfo pageInfo, Vector links, int pageNum)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String console = request.getContextPath() + "/console";
    Link link = new Link();
    link.setName("dbHome");
    // The label shows the raw target parameter; a missing target gives Database Instance: null.
    link.setText("Database Instance: " + request.getParameter("target"));
    link.setDestination(ParamUtil.appendParams(console + "/database/instance/sitemap?event=doLoad",
                                               "target,type", request));
    links.addElement(link);
    // Any pageNum of 2 or more adds the performance link; 1 or less adds only the home link.
    if (pageNum >= 2)
    {
      link = new Link();
      link.setName("dbPerformance");
      link.setText("Performance");
      link.setDestination(ParamUtil.appendParams(console + "/database/instance/sitemap?event=doLoad&tab=perf",
                                                 "target,type", request));
      links.addElement(link);
    }
  }

  /**
   * As addTargetLinks(pageInfo, links, pageNum), the performance page's link showing the
   * interval.
   */
  public static void addTargetLinks(PageInfo pageInfo, Vector links, int pageNum, Interval interval)
  {
    addTargetLinks(pageInfo, links, pageNum);
    if (pageNum >= 2)
    {
      // The performance link is the last element because the plain form appended it just before;
      // the interval's parameters are appended to its URL as they are.
      Link link = (Link)links.lastElement();
      link.setDestination(link.getDestination() + interval.getParametersForLink());
    }
  }

  /**
   * Adds a breadcrumb without destination.
   */
  public static void addPlainTextLink(PageInfo pageInfo, Vector links, String text)
  {
    Link link = new Link();
    link.setText(text);
    links.addElement(link);
  }
}
