package oracle.sysman.emSDK.sec.auth;

import javax.servlet.http.HttpServletRequest;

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
}
