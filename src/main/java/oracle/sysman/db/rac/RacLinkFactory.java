/*
 * Builds breadcrumb links for the cluster database pages and appends them, in order, to the
 * caller's Vector. addTargetLinks is the base: it adds an optional link to the cluster's site map
 * and then a link to the cluster database's home. The instance and Advisor Central methods first
 * find the cluster name through RacTargetUtil, call addTargetLinks, and then append their own
 * link. addRacTopConsumersLink adds only its one link. Each link text comes from a resource bundle
 * for the request's locale, and each URL is built by URLUtil.getURL from a console path and a
 * parameter table.
 */
package oracle.sysman.db.rac;

import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.DBMonitoringLinkFactory;
import oracle.sysman.db.rac.util.RacLinkingUtil;
import oracle.sysman.db.rac.util.RacTargetUtil;
import oracle.sysman.db.rsc.inst.AdvisorTasksMsg;
import oracle.sysman.db.rsc.inst.TopConsumersMsg;
import oracle.sysman.db.rsc.rac.RacCommonMsg;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * Builds the breadcrumb links of the cluster database pages.
 */
public class RacLinkFactory
{
  /**
   * Adds the links to the cluster's home (when the database belongs to a cluster) and to the
   * cluster database's home.
   * @param clusterName the cluster, or null
   * @param dbName      the cluster database
   * @param pageNum     the page of the cluster database home to link to
   * @param links       the breadcrumb, to which the links are added
   */
  public static void addTargetLinks(ServletContext ctx, HttpServletRequest request,
                                    String clusterName, String dbName, int pageNum, Vector links)
  {
    ResourceBundle rb = NLSUtil.getBundle(RacCommonMsg.class.getName(), request);
    String contextPath = request.getContextPath();

    // With a null or empty cluster name, only the database link is added.
    if (clusterName != null && clusterName.length() > 0)
    {
      Hashtable params = new Hashtable();
      params.put("target", clusterName);
      params.put("type", "cluster");
      // The cluster link always opens page 1, whatever pageNum is; pageNum applies only to the
      // database home.
      params.put("pageNum", "1");
      params.put("event", "doLoad");
      links.add(newLink(rb.getString("CLUSTER") + ": " + clusterName,
                        URLUtil.getURL(contextPath + "/console/rac/cluster/racClusterSitemap", params)));
    }
    links.add(newLink(rb.getString("RAC_DATABASE") + ": " + dbName,
                      RacLinkingUtil.getHomepageURL(contextPath, "doLoad", dbName, "rac_database",
                                                    String.valueOf(pageNum))));
  }

  /**
   * Adds the links of a cluster database's instance: the cluster's and the cluster database's
   * homes, then the instance's home.
   * @param target  the instance
   * @param pageNum the page of the homes to link to
   */
  public static void addCompositeLinks(PageInfo pageInfo, String target, String type,
                                       int pageNum, Vector links)
  {
    ServletContext ctx = pageInfo.getServletContext();
    HttpServletRequest request = pageInfo.getServletRequest();
    // Turns the instance into the name of its cluster database, which is then used to read the
    // ClusterName property for the cluster link.
    String dbName = RacTargetUtil.getRacTargetName(ctx, request, target, type, false);
    addTargetLinks(ctx, request, RacTargetUtil.getPropValue(pageInfo, dbName,
                   RacTargetUtil.RAC_DATABASE, "ClusterName"), dbName, pageNum, links);
    // Appended last, so the instance links follow the cluster and database links.
    DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, pageNum);
  }

  /**
   * Adds the links of the page's instance (request parameters target and type).
   */
  public static void addCompositeLinks(PageInfo pageInfo, Vector links, int pageNum)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Reads target and type from the request; getParameter gives null for a parameter that is
    // missing.
    addCompositeLinks(pageInfo, request.getParameter("target"), request.getParameter("type"),
                      pageNum, links);
  }

  /**
   * Adds the links of the cluster database (target, of type rac_database) and its Advisor
   * Central.
   */
  public static void addRacAdvisoryCentralLinks(PageInfo pageInfo, String target, String type,
                                                Vector links, int pageNum)
  {
    ServletContext ctx = pageInfo.getServletContext();
    HttpServletRequest request = pageInfo.getServletRequest();
    // Here the target is the cluster database itself, so ClusterName is read without a name lookup
    // first.
    addTargetLinks(ctx, request, RacTargetUtil.getPropValue(pageInfo, target,
                   RacTargetUtil.RAC_DATABASE, "ClusterName"), target, pageNum, links);
    Hashtable params = new Hashtable();
    params.put("target", target);
    params.put("type", type);
    // Uses the "reload" event, unlike the "doLoad" of the other links.
    params.put("event", "reload");
    links.add(newLink(NLSUtil.getBundle(AdvisorTasksMsg.class.getName(), request).getString("ADVISORY_CENTRAL"),
                      URLUtil.getURL(request.getContextPath() + "/console/database/instance/advisorTasks",
                                     params)));
  }

  /**
   * Adds the link to the cluster database's Top Consumers overview.
   * @param refresh the refresh choice the page gets, or null to keep the page's own
   */
  public static void addRacTopConsumersLink(ServletContext ctx, HttpServletRequest request,
                                            String dbName, String refresh, Vector links)
  {
    ResourceBundle rb = NLSUtil.getBundle(TopConsumersMsg.class.getName(), request);
    Hashtable params = new Hashtable();
    params.put("target", dbName);
    params.put("type", "rac_database");
    params.put("event", "doLoad");
    // Without refresh, the URL carries no refreshChoice parameter.
    if (refresh != null)
      params.put("refreshChoice", refresh);
    links.add(newLink(rb.getString("TOP_CONSUMERS"),
                      URLUtil.getURL(request.getContextPath() + "/console/rac/racTopConsumersOverview",
                                     params)));
  }

  /**
   * Every method uses this to build a Link with only its text and destination set.
   */
  private static Link newLink(String text, String destination)
  {
    Link link = new Link();
    link.setText(text);
    link.setDestination(destination);
    return link;
  }
}
