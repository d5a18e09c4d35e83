/*
 * Reads the signed-in user from the container and tells whether the console runs outside
 * enterprise mode.
 */
package oracle.sysman.emSDK.sec.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * The console user who signed in to the web application (the container's
 * sign-in).
 */
public class LoginUtil
{
  public static String getUserName(HttpServletRequest request)
  {
    return request.getRemoteUser();
  }

  /**
   * @return true when the console administers only its own database (no enterprise console)
   */
  public static boolean isDBAdminOnly(PageInfo pageInfo)
  {
    // Both standalone and dbconsole modes count as database-only here, since anything but
    // enterprise returns true.
    return !EMServletUtil.isEnterpriseMode(pageInfo.getServletContext());
  }
}
