/*
 * Formats a time in the request's locale, with medium date and time styles, and stores it with the
 * refresh link as request attributes for the page.
 */
package oracle.sysman.util.gui;

import java.text.DateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Puts on the request when the page's data was read, and the link that
 * reads it again.
 */
public class TimeUtil
{
  /**
   * @param refreshURL the URL that draws the page again
   */
  public static void setRefreshTime(HttpServletRequest request, Date time, String refreshURL)
  {
    request.setAttribute("refreshTime", format(request, time));
    request.setAttribute("refreshURL", refreshURL);
  }

  /**
   * @param collected when the data was collected from the target; may be null
   */
  public static void setCollectedFromTarget(HttpServletRequest request, Date collected,
                                            String refreshURL)
  {
    // With no collection time the attribute stays unset, but the refresh link is still stored.
    if (collected != null)
      request.setAttribute("collectedFromTarget", format(request, collected));
    request.setAttribute("refreshURL", refreshURL);
  }

  private static String format(HttpServletRequest request, Date time)
  {
    // The request's locale chooses the pattern, and a new formatter is made on every call.
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                                          request.getLocale()).format(time);
  }
}
