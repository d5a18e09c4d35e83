/*
 * Supplies the column labels and headings of the top consumers pages as a standard
 * ListResourceBundle, so ResourceBundle.getString returns the text paired with each key.
 */
package oracle.sysman.db.rsc.inst;

import java.util.ListResourceBundle;

/**
 * Messages of the top consumers pages.
 */
public class TopConsumersMsg extends ListResourceBundle
{
  /**
   * Key and text pairs; the {0} in TOP_CONSUMERS_HEADER is an argument number the caller fills in.
   */
  private static final Object[][] s_contents =
  {
    {"TOP_CONSUMERS", "Top Consumers"},
    {"TOP_CONSUMERS_HEADER", "Top Consumers: {0}"},
    {"SERVICE", "Service"},
    {"MODULE", "Module"},
    {"ACTION", "Action"},
    {"CLIENT_ID", "Client ID"},
    {"INSTANCE", "Instance"},
    {"SID", "SID"},
    {"USERNAME", "User"},
    {"DB_TIME", "DB Time (seconds)"},
    {"CPU_TIME", "CPU Time (seconds)"},
    {"USER_CALLS", "User Calls"},
    {"PHYSICAL_READS", "Physical Reads"},
    {"LOGICAL_READS", "Logical Reads"},
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
