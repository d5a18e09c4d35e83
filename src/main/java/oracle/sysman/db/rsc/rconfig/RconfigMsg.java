/*
 * Holds the error and validation texts of the convert-to-cluster-database pages as a
 * ListResourceBundle.
 */
package oracle.sysman.db.rsc.rconfig;

import java.util.ListResourceBundle;

/**
 * Messages of the convert-to-cluster-database pages.
 */
public class RconfigMsg extends ListResourceBundle
{
  /**
   * ORAHOME_ERROR begins with a space, and that space is part of the text returned for it.
   */
  private static final Object[][] s_contents = {
    { "ERROR", "Error" },
    { "ORAHOME_ERROR", " Check that the Oracle home holds the conversion tool bin/rconfig." },
    { "VALIDATION_ERROR", "Validation error" },
    { "VALIDATION_WARNING", "Validation warning" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
