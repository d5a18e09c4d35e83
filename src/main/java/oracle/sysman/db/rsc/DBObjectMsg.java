/*
 * Maps message keys of the database object pages to English texts, which ListResourceBundle turns
 * into a key table on first look-up. Translations are found under this class name with a locale
 * suffix, falling back to these texts.
 */
package oracle.sysman.db.rsc;

import java.util.ListResourceBundle;

/**
 * Messages of the database object pages.
 */
public class DBObjectMsg extends ListResourceBundle
{
  /**
   * Keys and values must be non-null, or ListResourceBundle throws NullPointerException when
   * loading them. Placeholders such as {0} and {1} are positional, filled in argument order.
   */
  private static final Object[][] s_contents = {
    { "CONFIRMATION", "Confirmation" },
    { "LOGGED_IN_AS", "Logged in as {0}" },
    { "OBJECT_TIMEOUT_MSG", "The page has expired. Please start again." },
    { "SQL_ERROR", "SQL Error" },
    { "UPDATE_MESSAGE", "Update Message" },
    { "INFORMATION", "Information" },
    { "ERRORS", "Errors" },
    { "SUCCESS_CREATE_OBJ", "The object has been created successfully." },
    { "SUCCESS_CREATE_OBJ_WITH_ARGS", "The {0} {1} has been created successfully." },
    { "DB_ERROR", "Database Error" },
    { "VALIDATION_ERROR", "Validation Error" },
    { "CORRECT_ERROR", "Correct the errors and try again." },
    { "EXAMINE_AND_CORRECT", "Examine and correct the following errors, then try again." },
    { "SURE_DELETE", "Are you sure you want to delete {0} {1}?" },
    { "SUCCESS_DEL_OBJ_WITH_ARGS", "The {0} {1} has been deleted successfully." },
    { "RESTORED_ORIGINAL", "Nothing was chosen: the original values stay." },
    { "LRS_REFINE", "Only the first {0} rows are shown. Refine the search." },
    { "LRS_SORTING_REFINE", "Only the first {0} rows were sorted. Refine the search." },
    { "QUEUE", "Queue" },
    { "SUBSCRIBER", "Subscriber" },
    { "WARNING", "Warning" },
  };

  /**
   * The same array is returned on every call, so its entries must not be changed at run time.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
