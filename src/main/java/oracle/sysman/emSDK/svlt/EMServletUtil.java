/*
 * Answers questions about the console mode by reading the mode setting through ConfigManager on
 * every call, and builds the console's URL prefix.
 */
package oracle.sysman.emSDK.svlt;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.conf.ConfigManager;

/**
 * Facts about how the console is deployed, read from the console settings
 * file: property <code>oracle.sysman.emSDK.svlt.ConsoleMode</code> is
 * <code>standalone</code> (one database, no repository),
 * <code>dbconsole</code> (the single-database console, logged in
 * automatically) or <code>enterprise</code> (the default).
 */
public class EMServletUtil
{
  public static final String CONSOLE_MODE = "oracle.sysman.emSDK.svlt.ConsoleMode";

  private static String getMode(ServletContext ctx)
  {
    // An unset mode reads as enterprise; any other unrecognised value makes all three mode tests
    // false.
    return ConfigManager.getInstance(ctx).getProperty(CONSOLE_MODE, "enterprise");
  }

  public static boolean isDBStandaloneMode(ServletContext ctx)
  {
    return "standalone".equals(getMode(ctx));
  }

  public static boolean isEmbeddedDBConsoleMode(ServletContext ctx)
  {
    return "dbconsole".equals(getMode(ctx));
  }

  public static boolean isEnterpriseMode(ServletContext ctx)
  {
    return "enterprise".equals(getMode(ctx));
  }

  /**
   * @return true for a request of the small-screen console, whose pages lie
   *         under an <code>em2go</code> path segment
   */
  public static boolean isEm2goApp(HttpServletRequest req)
  {
    String path = req.getPathInfo();
    // Matches only a whole em2go segment with a slash on each side, so a path ending in /em2go
    // does not count.
    return path != null && path.indexOf("/em2go/") >= 0;
  }

  /**
   * @return the href prefix of console pages: context path and servlet path
   */
  public static String getConsoleServletPath(ServletContext ctx)
  {
    // The servlet path is fixed as /console; with context path /em the prefix is /em/console.
    return ctx.getContextPath() + "/console";
  }
}
