/*
 * Builds the session attribute keys under which plan data is handed between pages, and stores
 * values under them. The page that stores a plan and the page that reads it must call
 * getSqlPlanTopoKey with the same request, type and suffix, or the keys won't match.
 */
package oracle.sysman.emo.perf.bean.sql.plan.topo;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * Hands the plans a page shows to the plan graph page, in the user's session, under a key made of
 * the target, the tuning task, the statement and the kind of plan.
 */
public class SqlPlanTopoUtil
{
  public static String getSqlPlanTopoKey(HttpServletRequest request)
  {
    return getSqlPlanTopoKey(request, null, null);
  }

  public static String getSqlPlanTopoKey(HttpServletRequest request, String type)
  {
    return getSqlPlanTopoKey(request, type, null);
  }

  /**
   * @param type the kind of plan (original, newIndexPlan, ...), or null
   * @param suffix what the key holds besides the plan (cancelURL), or null for the plan
   */
  public static String getSqlPlanTopoKey(HttpServletRequest request, String type, String suffix)
  {
    // A request attribute takes precedence over the parameter of the same name; when both are
    // absent, null goes into the key.
    Object objectId = request.getAttribute("objectId");
    if (objectId == null)
      objectId = request.getParameter("objectId");
    // Target db1, task_id 7, objectId 3 and type original give sqlPlanTopo@db1@7@3@original; the
    // suffix cancelURL then adds @cancelURL.
    StringBuffer key = new StringBuffer("sqlPlanTopo@").append(request.getParameter("target"))
      .append('@').append(request.getParameter("task_id")).append('@').append(objectId);
    if (type != null)
      key.append('@').append(type);
    if (suffix != null)
      key.append('@').append(suffix);
    return key.toString();
  }

  public static void setCachedObject(PageInfo pageInfo, String key, Object value)
  {
    // getSession(true) creates a session when there is none, so the value is always stored.
    pageInfo.getServletRequest().getSession(true).setAttribute(key, value);
  }
}
