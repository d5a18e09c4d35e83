/*
 * Maps request parameters and console paths onto the small-screen console.
 */
package oracle.sysman.emSDK.util.http;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the small-screen console, whose pages lie under an
 * <code>em2go</code> path segment.
 */
public class Em2goUtil
{
  public static String getParameterFromRequest(HttpServletRequest request, String name)
  {
    // Returns null when the parameter is absent.
    return request.getParameter(name);
  }

  /**
   * @param path a console path such as <code>/console/database/login</code>
   * @return the same page of the small-screen console,
   *         <code>/console/database/em2go/login</code>
   */
  public static String getEm2goPathForLink(String path)
  {
    String prefix = "/console/database/";
    // Only paths under the database console prefix are rewritten; any other path, such as
    // /console/home, comes back unchanged. The path must not be null.
    if (path.startsWith(prefix))
      return prefix + "em2go/" + path.substring(prefix.length());
    return path;
  }
}
