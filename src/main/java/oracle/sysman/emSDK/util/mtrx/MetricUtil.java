/*
 * Turns an availability status code into an icon path and a localized label. Both go through
 * index, so an unknown code gets the same fallback in each. The two arrays are parallel by status,
 * so adding a status means adding entries to both at the same position.
 */
package oracle.sysman.emSDK.util.mtrx;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.eml.SDKUIMsg;

/**
 * Icons and labels of a target's availability status: 0 down, 1 up, 2 metric collection error,
 * 3 agent down, 4 unreachable, 5 blackout, 6 status pending.
 */
public class MetricUtil
{
  /**
   * Indexed by status code. The last entry also serves as the fallback chosen by index.
   */
  private static final String[] s_statusNames =
    {"down", "up", "error", "agentDown", "unreachable", "blackout", "unknown"};

  private static final String[] s_labelKeys =
    {"AVAIL_DOWN", "AVAIL_UP", "AVAIL_ERROR", "AVAIL_AGENT_DOWN", "AVAIL_UNREACHABLE",
     "AVAIL_BLACKOUT", "AVAIL_UNKNOWN"};

  /**
   * @param status the availability status, 0 to 6; any other value counts as status pending
   * @return the path of the small status icon, below the context path ("/images/...")
   */
  public static String getAvailShortIconSource(int status)
  {
    return "/images/availability/" + s_statusNames[index(status)] + "Short.gif";
  }

  /**
   * @return the localized name of the availability status
   */
  public static String getAvailabilityLabel(Locale locale, int status)
  {
    // A status key missing from the bundle makes getString throw MissingResourceException.
    ResourceBundle rb = ResourceBundle.getBundle(SDKUIMsg.class.getName(), locale);
    return rb.getString(s_labelKeys[index(status)]);
  }

  /**
   * @return the URL of the small status icon that links to the availability page, with the
   *         request's context path
   */
  public static String getAvailClickableShortIconDest(HttpServletRequest request, int status)
  {
    // With context path /em and status 1 the result is /em/images/availability/upShort.gif.
    return request.getContextPath() + getAvailShortIconSource(status);
  }

  private static int index(int status)
  {
    // Any status below 0 or at or above the array length maps to the last entry, so the arrays are
    // never read out of bounds: status -1 or 9 gives unknownShort.gif.
    return (status >= 0 && status < s_statusNames.length) ? status : 6;
  }
}
