/*
 * Builds links to a target's home page, choosing the page from the target type.
 */
package oracle.sysman.emSDK.intg;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * The console pages that other pages link to by target type.
 */
public class IntegrationManager
{
  /**
   * @param props the home page's parameters (target, type)
   * @return the URL of the home page of a target of the type: a cluster database's or a
   *         database's
   */
  public static String getTargetHomepageURL(ServletContext context, HttpServletRequest request,
                                            String targetType, Map props)
  {
    // Only rac_database goes to the cluster page; any other type, null included, goes to the
    // database instance page.
    String page = "rac_database".equals(targetType) ? "/console/rac/racSitemap"
                                                    : "/console/database/instance/sitemap";
    // The context path is prefixed so the link works wherever the application is deployed, and
    // URLUtil combines it with props.
    return URLUtil.getURL(request.getContextPath() + page, props);
  }
}
