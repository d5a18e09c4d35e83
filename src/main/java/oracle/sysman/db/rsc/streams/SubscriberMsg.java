/*
 * Holds the labels and empty-field messages of the queue subscriber pages as a ListResourceBundle.
 */
package oracle.sysman.db.rsc.streams;

import java.util.ListResourceBundle;

/**
 * Messages of the queue subscriber pages.
 */
public class SubscriberMsg extends ListResourceBundle
{
  /**
   * NO_DBLINK here is separate from the key of the same name in the propagation bundle; each
   * bundle resolves its own keys.
   */
  private static final Object[][] s_contents = {
    { "SUBSCRIBERS", "Subscribers" },
    { "LOCAL_DB", "Local Database" },
    { "REMOTE_DB", "Remote Database" },
    { "NO_NAME_OR_ADDRESS", "Enter the subscriber's name or address." },
    { "NO_DBLINK", "Enter the database link of the remote database." },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
