/*
 * Holds the one title of the workload capture and replay home as a ListResourceBundle.
 */
package oracle.sysman.db.rsc.workload;

import java.util.ListResourceBundle;

/**
 * Messages of the workload capture and replay home.
 */
public class CaptureReplayMsg extends ListResourceBundle
{
  /**
   * Only TITLE_HOME is defined here.
   */
  private static final Object[][] s_contents = {
    { "TITLE_HOME", "Real Application Testing" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
