/*
 * Declares an empty bundle for the state change pages; look-ups succeed only through a parent
 * bundle, else throw MissingResourceException.
 */
package oracle.sysman.db.rsc.inst;

import java.util.ListResourceBundle;

/**
 * Messages of the pages that change a database's state; the recovery wizard hands them to its
 * pages.
 */
public class ChangeStateMsg extends ListResourceBundle
{
  private static final Object[][] s_contents = {
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
