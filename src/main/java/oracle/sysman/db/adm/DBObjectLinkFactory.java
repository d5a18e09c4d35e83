package oracle.sysman.db.adm;

import java.util.Vector;

import oracle.sysman.emSDK.svlt.PageInfo;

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
    DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, 1);
  }
}
