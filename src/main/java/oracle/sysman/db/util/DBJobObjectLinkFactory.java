/*
 * Adds the database home page link to a job page's breadcrumb list by handing the call to the
 * monitoring link factory, with 1 as its third argument.
 */
package oracle.sysman.db.util;

import java.util.Vector;

import oracle.sysman.db.adm.DBMonitoringLinkFactory;
import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * Builds the breadcrumb links of the job pages of a database.
 */
public class DBJobObjectLinkFactory
{
  /**
   * Adds the link to the database home page.
   */
  public static void addTargetLinks(PageInfo pageInfo, Vector links)
  {
    DBMonitoringLinkFactory.addTargetLinks(pageInfo, links, 1);
  }
}
