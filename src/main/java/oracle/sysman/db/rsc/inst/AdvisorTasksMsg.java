/*
 * Holds the single English title of advisor central for ListResourceBundle look-up.
 */
package oracle.sysman.db.rsc.inst;

import java.util.ListResourceBundle;

/**
 * Messages of advisor central.
 */
public class AdvisorTasksMsg extends ListResourceBundle
{
  private static final Object[][] s_contents = {
    { "ADVISORY_CENTRAL", "Advisor Central" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
