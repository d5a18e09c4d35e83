/*
 * Builds URLs by adding name=value pairs, taken either from named request parameters or from a
 * map. Both paths go through one append helper, which picks the separator by looking for a ?
 * already in the buffer.
 */
package oracle.sysman.db.util;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * Appends parameters to a URL, each value URL-encoded, after "?" when the
 * URL has no query yet and after "&amp;" otherwise.
 */
public class ParamUtil
{
  /**
   * @param names comma-separated names of request parameters; those absent
   *              from the request are left out
   */
  public static String appendParams(String url, String names, HttpServletRequest request)
  {
    StringBuffer buf = new StringBuffer(url);
    // Names are split on commas and trimmed, so "a, b" asks for a and b.
    String[] list = names.split(",");
    for (int i = 0; i < list.length; i++)
    {
      String name = list[i].trim();
      String value = request.getParameter(name);
      if (value != null)
        append(buf, name, value);
    }
    return buf.toString();
  }

  public static String appendParams(String url, Map params)
  {
    StringBuffer buf = new StringBuffer(url);
    for (Iterator it = params.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)it.next();
      // Keys and values go through String.valueOf, so a null value is written as the text null.
      append(buf, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
    }
    return buf.toString();
  }

  private static void append(StringBuffer buf, String name, String value)
  {
    // The whole buffer is searched each time. Appending a=1 and b=2 to /page gives /page?a=1&b=2,
    // and appending them to /page?x=0 gives /page?x=0&a=1&b=2.
    buf.append(buf.indexOf("?") < 0 ? '?' : '&');
    buf.append(name).append('=').append(URLUtil.encode(value));
  }
}
