/*
 * Supplies the English texts for the credential field names and their validation messages.
 * CredentialsBean looks these keys up with getString, so removing one makes that lookup throw.
 */
package oracle.sysman.resources.eml.creds;

import java.util.ListResourceBundle;

/**
 * Messages of the preferred credentials fields, handed to the pages.
 */
public class PrefCredsMsg extends ListResourceBundle
{
  private static final Object[][] s_contents = {
    { "DB_PASSWORD", "Database Password" },
    { "DB_USER_NAME", "Database User Name" },
    { "HOST_PASSWORD", "Host Password" },
    { "HOST_USER_NAME", "Host User Name" },
    { "PASSWORDS_DIFFER", "The password and its confirmation differ." },
    { "REQUIRED", "a value is required" },
    { "SAVE_AS_PREFERRED", "Save as Preferred Credential" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
