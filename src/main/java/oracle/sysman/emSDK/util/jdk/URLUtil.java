/*
 * Encodes and decodes query values in UTF-8 and builds a query string from a map; getURL passes
 * both keys and values through encode.
 */
package oracle.sysman.emSDK.util.jdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for building console URLs: UTF-8 encoding of query values and a query string made from
 * a property map.
 */
public class URLUtil
{
  /**
   * Every JVM supports UTF-8, so the catch blocks never fire for this encoding.
   */
  private static final String ENCODING = "UTF-8";

  /**
   * Encodes a value for use in a URL query. A null value gives the empty string, so a missing
   * value appends as "name=".
   */
  public static String encode(String s)
  {
    return encode(s, ENCODING);
  }

  /**
   * Encodes a value for use in a URL query in the named character encoding. A null value gives
   * the empty string.
   */
  public static String encode(String s, String encoding)
  {
    if (s == null)
      return "";
    try
    {
      // URLEncoder turns a space into + rather than %20: "a b&c" becomes "a+b%26c".
      return URLEncoder.encode(s, encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      // An unknown encoding name comes out as an unchecked IllegalArgumentException, so callers
      // need no catch.
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  /**
   * Decodes a value encoded by encode. A null value gives the empty string.
   */
  public static String decode(String s)
  {
    if (s == null)
      return "";
    try
    {
      return URLDecoder.decode(s, ENCODING);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e.getMessage());
    }
  }

  /**
   * Returns base followed by "?" and the encoded name=value pairs of props joined by "&".
   * Entries with a null value are left out. A null or empty map gives base unchanged.
   */
  public static String getURL(String base, Map props)
  {
    StringBuffer url = new StringBuffer(base);
    if (props == null)
      return url.toString();
    // The first entry written takes ? and every later one takes &, so skipped null values leave no
    // stray separator: {a=1, b=null, c=2} gives base?a=1&c=2, in the map's iteration order.
    char sep = '?';
    for (Iterator it = props.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry)it.next();
      if (e.getValue() == null)
        continue;
      // Keys and values go through String.valueOf, so non-String entries are written as their
      // toString text.
      url.append(sep).append(encode(String.valueOf(e.getKey())))
        .append('=').append(encode(String.valueOf(e.getValue())));
      sep = '&';
    }
    return url.toString();
  }
}
