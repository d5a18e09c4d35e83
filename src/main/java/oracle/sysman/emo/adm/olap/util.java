/*
 * Holds one static text replacement helper.
 */
package oracle.sysman.emo.adm.olap;

/**
 * String helpers.
 */
public class util
{
  /**
   * Replaces every occurrence of from in src with to. A null src is returned as is.
   */
  public static String stringSubstitute(String src, String from, String to)
  {
    // An empty from would match at every index without advancing, so src is returned unchanged.
    if (src == null || from == null || from.length() == 0)
      return src;
    StringBuffer sb = new StringBuffer();
    int start = 0;
    int pos;
    while ((pos = src.indexOf(from, start)) >= 0)
    {
      sb.append(src, start, pos).append(to);
      // The search resumes after each match, so matches never overlap and inserted text is not
      // searched again: replacing "aa" with "a" in "aaaa" gives "aa".
      start = pos + from.length();
    }
    return sb.append(src.substring(start)).toString();
  }
}
