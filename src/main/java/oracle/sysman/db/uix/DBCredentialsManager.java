/*
 * Stores and returns a four-string credentials array for each target, per HTTP session. Each array
 * sits under a session attribute whose name joins this class's name, the target name and the
 * target type. setCredentials must run for a target before any getCredentials finds it. The
 * cluster overload derives a per-instance copy with a fifth element. Stored values live as long as
 * the session.
 */
package oracle.sysman.db.uix;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps, in the HTTP session, the credentials a user logged in to a database target with, for
 * the metric collectors that open their own connection to it. The credentials are the array
 * {user name, password, role, JDBC URL of the database}.
 */
public class DBCredentialsManager
{
  /**
   * Prefix of every attribute name. The target name and type are appended with no separator, so
   * target "orcl" of type "t" gives a name ending in "orclt".
   */
  private static final String CREDS_KEY = DBCredentialsManager.class.getName();

  /**
   * Keeps the credentials of a successful login to the target.
   */
  public static void setCredentials(HttpSession session, String targetName, String targetType,
                                    String userName, String password, String role,
                                    String connectURL)
  {
    // A later call for the same target name and type replaces the stored array.
    session.setAttribute(CREDS_KEY + targetName + targetType,
                         new String[] { userName, password, role, connectURL });
  }

  /**
   * @return the target's credentials, or null if the session has not logged in to it
   */
  public static String[] getCredentials(HttpSession session, String targetName, String targetType)
  {
    // Returns whatever array was stored, not a copy, so changing its elements changes the
    // session's credentials.
    return (String[]) session.getAttribute(CREDS_KEY + targetName + targetType);
  }

  public static String[] getCredentials(HttpServletRequest request, String targetName,
                                        String targetType)
  {
    // getSession(true) creates a session when the request has none, so a first request gets null
    // back rather than an exception.
    return getCredentials(request.getSession(true), targetName, targetType);
  }

  /**
   * Returns the credentials of a cluster database for one of its instances.
   *
   * @param instName the instance
   * @param cluster true for the credentials of the whole cluster database, false to append the
   *                instance name as a fifth element
   * @return the credentials, or null if the session has not logged in to the cluster database
   */
  public static String[] getCredentials(HttpSession session, String targetName, String targetType,
                                        String instName, boolean cluster)
  {
    // Falls back to the same session lookup; a null result or the cluster flag returns the stored
    // array as it is.
    String[] creds = getCredentials(session, targetName, targetType);
    if (creds == null || cluster)
      return creds;
    // Builds a new array and leaves the stored one unchanged. For example, {u, p, r, url} with
    // "inst2" gives {u, p, r, url, inst2}.
    return new String[] { creds[0], creds[1], creds[2], creds[3], instName };
  }
}
