/*
 * Supplies the English text for the single message key of the database object commands, through
 * ListResourceBundle look-up.
 */
package oracle.sysman.db.rsc;

import java.util.ListResourceBundle;

/**
 * Messages of the commands on database objects.
 */
public class DBObjectCommandMsg extends ListResourceBundle
{
  private static final Object[][] s_contents = {
    { "DATABASE_NOT_AVAILABLE", "The database is not available." },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
