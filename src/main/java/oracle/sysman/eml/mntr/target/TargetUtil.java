/*
 * Builds monitoring page URLs for a target: the context path, /console/ and the page, then a query
 * of target, type and whichever optional values are given.
 */
package oracle.sysman.eml.mntr.target;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * Links to the console's monitoring pages of a target.
 */
public class TargetUtil
{
  /**
   * @param page   the page below /console, such as monitoring/statusCurrent
   * @param event  the page's event, or null
   * @param metric the metric shown, or null
   * @param period the period shown, such as byDay, or null
   * @return the page's URL for the target
   */
  public static String getDestination(HttpServletRequest request, String event,
                                      String targetName, String targetType, String metric,
                                      String page, String period)
  {
    // Same as the eight-argument form with no severity.
    return getDestination(request, event, targetName, targetType, metric, page, period, null);
  }

  /**
   * @param severity the alert severity listed (warning, critical), or null
   */
  public static String getDestination(HttpServletRequest request, String event,
                                      String targetName, String targetType, String metric,
                                      String page, String period, String severity)
  {
    HashMap props = new HashMap();
    props.put("target", targetName);
    props.put("type", targetType);
    // Optional values enter the map only when non-null. A null target or type is also dropped,
    // later, by getURL.
    String[][] optional = { { "event", event }, { "metric", metric }, { "period", period },
                            { "severity", severity } };
    for (int i = 0; i < optional.length; i++)
      if (optional[i][1] != null)
        props.put(optional[i][0], optional[i][1]);
    // Parameter order follows HashMap iteration, not insertion: page monitoring/statusCurrent with
    // target db1 and type host gives /ctx/console/monitoring/statusCurrent?target=db1&type=host,
    // or the same pairs in another order.
    return URLUtil.getURL(request.getContextPath() + "/console/" + page, props);
  }
}
