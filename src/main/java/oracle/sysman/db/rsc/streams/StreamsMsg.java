/*
 * Holds the titles, confirmations and privilege messages the Streams pages share as a
 * ListResourceBundle, fetched by key.
 */
package oracle.sysman.db.rsc.streams;

import java.util.ListResourceBundle;

/**
 * Messages shared by the Streams pages.
 */
public class StreamsMsg extends ListResourceBundle
{
  /**
   * OEM takes {0} and ends in a dash and a space, so its text reads as the start of a longer
   * title. REMOVE_STREAMS has its own key as its value.
   */
  private static final Object[][] s_contents = {
    { "MAIN_LINK", "Streams" },
    { "OEM", "Database Control ({0}) - " },
    { "STREAMS", "Streams" },
    { "ERROR", "Error" },
    { "INSUFF_PRIVILEGES", "Check that the user has the privileges the operation needs." },
    { "CONFIRMATION", "Confirmation" },
    { "NO_HOST_CREDS", "Enter the host user name and password." },
    { "REMOVE_STREAMS", "REMOVE_STREAMS" },
    { "INFO_MSG", "Are you sure you want to remove the Streams configuration of database {0}?" },
    { "NO_PRIV_MESG", "You need the SYSDBA privilege on database {0} to remove its Streams configuration." },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
