/*
 * Orders dotted version strings numerically, component by component, so "10.2.0.5.0" ranks above
 * "10.2.0.4.0"; a null is read as an empty version.
 */
package oracle.sysman.util.jdk;

import java.util.StringTokenizer;

/**
 * Compares dotted version strings such as "10.2.0.1.0".
 */
public class VersionUtil
{
  /**
   * Compares two dotted versions number by number; a missing number counts as 0, so "10.2" equals
   * "10.2.0". Only the leading digits of each number count ("1a" is 1).
   *
   * @return -1 if v1 is lower than v2, 0 if equal, 1 if higher
   */
  public static int compareVersion(String v1, String v2)
  {
    StringTokenizer t1 = new StringTokenizer(v1 == null ? "" : v1.trim(), ".");
    StringTokenizer t2 = new StringTokenizer(v2 == null ? "" : v2.trim(), ".");
    while (t1.hasMoreTokens() || t2.hasMoreTokens())
    {
      long n1 = t1.hasMoreTokens() ? toNumber(t1.nextToken()) : 0;
      long n2 = t2.hasMoreTokens() ? toNumber(t2.nextToken()) : 0;
      if (n1 != n2)
        return n1 < n2 ? -1 : 1;
    }
    return 0;
  }

  private static long toNumber(String s)
  {
    long n = 0;
    // Stops at the first non-digit, so an empty or non-numeric token counts as 0.
    for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++)
      n = n * 10 + (s.charAt(i) - '0');
    return n;
  }
}
