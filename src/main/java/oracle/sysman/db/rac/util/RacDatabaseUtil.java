/*
 * Unwraps a page's servlet context and request and hands the cluster database check to
 * RacTargetUtil.isRac, passing the cached flag through unchanged.
 */
package oracle.sysman.db.rac.util;

import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * Cluster database checks for a page.
 */
public class RacDatabaseUtil
{
  /**
   * @return true for a cluster database, and for a database instance that is a member of one
   * @see RacTargetUtil#isRac(javax.servlet.ServletContext, javax.servlet.http.HttpServletRequest, String, String, boolean)
   */
  public static boolean isRac(PageInfo pageInfo, String target, String type, boolean cached)
  {
    return RacTargetUtil.isRac(pageInfo.getServletContext(), pageInfo.getServletRequest(),
                               target, type, cached);
  }
}
