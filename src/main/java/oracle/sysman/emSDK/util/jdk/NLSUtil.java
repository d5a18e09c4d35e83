/*
 * Finds the locale of the browser that sent a request and uses it to load message bundles; also
 * formats dates for a given locale. getBundle goes through getClientLocale, so a bundle and any
 * other caller of that method agree on the locale.
 */
package oracle.sysman.emSDK.util.jdk;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Message bundles and locale of the browser that sent a request.
 */
public class NLSUtil
{
  public static Locale getClientLocale(HttpServletRequest request)
  {
    Locale locale = request.getLocale();
    // Falls back to the JVM default locale when the request yields none.
    return locale == null ? Locale.getDefault() : locale;
  }

  /**
   * @param className the bundle class name
   */
  public static ResourceBundle getBundle(String className, HttpServletRequest request)
  {
    // ResourceBundle.getBundle throws MissingResourceException when no bundle of that name exists
    // for the locale or its fallbacks.
    return ResourceBundle.getBundle(className, getClientLocale(request));
  }

  /**
   * @param style the date style of java.text.DateFormat (1 for LONG); the time shows in the
   *              same style
   * @return the date and time in the locale's format of that style, or "" for no date
   */
  public static String getFormattedDate(Locale locale, Date date, int style)
  {
    // A null date returns the empty string before any formatter is built.
    return date == null ? "" :
      DateFormat.getDateTimeInstance(style, style, locale).format(date);
  }

  /**
   * @return the date and time in the locale's medium format, or "" for no date
   */
  public static String getFormattedDate(Locale locale, Date date)
  {
    return date == null ? "" :
      DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(date);
  }
}
