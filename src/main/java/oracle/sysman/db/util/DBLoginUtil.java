/*
 * Returns the user name, password or role stored for the session's login to a target, for callers
 * that hold either a servlet request or a PageInfo. Every getter ends in get, which keys the
 * lookup on the request's target and type parameters and reads position 0, 1 or 2 of the stored
 * array.
 */
package oracle.sysman.db.util;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.uix.DBCredentialsManager;
import oracle.sysman.emSDK.svlt.PageInfo;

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

  public static String getUsername(PageInfo pageInfo)
  {
    return getUsername(pageInfo.getServletRequest());
  }

  public static String getPassword(PageInfo pageInfo)
  {
    return getPassword(pageInfo.getServletRequest());
  }

  public static String getRole(PageInfo pageInfo)
  {
    return getRole(pageInfo.getServletRequest());
  }

  /**
   * @return the credentials element, or null before login
   */
  private static String get(HttpServletRequest request, int index)
  {
    // A missing target or type parameter is passed on as null.
    String[] creds = DBCredentialsManager.getCredentials(request, request.getParameter("target"),
                                                         request.getParameter("type"));
    // Without stored credentials every getter gives null instead of throwing.
    return creds == null ? null : creds[index];
  }
}
