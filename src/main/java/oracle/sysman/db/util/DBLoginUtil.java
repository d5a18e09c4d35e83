package oracle.sysman.db.util;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.uix.DBCredentialsManager;

/**
 * The credentials the session logged in to the request's target with.
 */
public class DBLoginUtil
{
  public static String getUsername(HttpServletRequest request)
  {
    return get(request, 0);
  }

  public static String getPassword(HttpServletRequest request)
  {
    return get(request, 1);
  }

  public static String getRole(HttpServletRequest request)
  {
    return get(request, 2);
  }

  /**
   * @return the credentials element, or null before login
   */
  private static String get(HttpServletRequest request, int index)
  {
    String[] creds = DBCredentialsManager.getCredentials(request, request.getParameter("target"),
                                                         request.getParameter("type"));
    return creds == null ? null : creds[index];
  }
}
