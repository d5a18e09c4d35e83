/*
 * Stand-in for the database's built-in SQL functions that H2 lacks, made SQL functions of every
 * database by stubs/db/workload.sql (CREATE ALIAS).
 */
package oracle.jdbc.driver.plsql;

/**
 * The database's STANDARD package: its SQL functions.
 */
public class STANDARD
{
  /**
   * ASCIISTR(s): the text in ASCII, each other character (and the backslash) written as a
   * backslash and its four hexadecimal UTF-16 digits, so an a with umlaut (U+00E4) becomes \00E4.
   */
  public static String asciistr(String s)
  {
    if (s == null)
      return null;
    StringBuffer ascii = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c < 128 && c != '\\')
        ascii.append(c);
      else
        ascii.append('\\').append(String.format("%04X", (int)c));
    }
    return ascii.toString();
  }
}
