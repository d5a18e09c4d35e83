/*
 * Holds the two host login error texts of the Streams host login steps as a ListResourceBundle.
 */
package oracle.sysman.db.rsc.streams;

import java.util.ListResourceBundle;

/**
 * Messages of the Streams host login steps.
 */
public class TTSMsg extends ListResourceBundle
{
  private static final Object[][] s_contents = {
    { "LOGIN_ERROR", "Host Login Error" },
    { "INVALID_HOST_CREDS", "The host user name or password is not valid." },
  };

  /**
   * Returns the two pairs above.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
