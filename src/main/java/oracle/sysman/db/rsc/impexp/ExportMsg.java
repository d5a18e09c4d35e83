/*
 * Declares an empty export message bundle; any look-up fails with MissingResourceException unless
 * a parent bundle has the key.
 */
package oracle.sysman.db.rsc.impexp;

import java.util.ListResourceBundle;

/**
 * Messages of the export pages, handed to the Data Pump job monitor pages.
 */
public class ExportMsg extends ListResourceBundle
{
  private static final Object[][] s_contents = {
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
