package oracle.sysman.db.rsc;

import java.util.ListResourceBundle;

/**
 * Messages of the database object pages.
 */
public class DBObjectMsg extends ListResourceBundle
{
  private static final Object[][] s_contents = {
    { "CONFIRMATION", "Confirmation" },
    { "LOGGED_IN_AS", "Logged in as {0}" },
    { "OBJECT_TIMEOUT_MSG", "The page has expired. Please start again." },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
