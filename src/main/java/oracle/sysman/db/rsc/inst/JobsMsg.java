/*
 * Holds the English error label of the scheduler job pages for ListResourceBundle look-up.
 */
package oracle.sysman.db.rsc.inst;

import java.util.ListResourceBundle;

/**
 * Messages of the scheduler job pages.
 */
public class JobsMsg extends ListResourceBundle
{
  private static final Object[][] s_contents = {
    { "ERROR", "Error" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
