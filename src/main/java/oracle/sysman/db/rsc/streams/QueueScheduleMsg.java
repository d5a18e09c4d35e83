/*
 * Holds the field labels and empty-field messages of the set up propagation page as a
 * ListResourceBundle.
 */
package oracle.sysman.db.rsc.streams;

import java.util.ListResourceBundle;

/**
 * Messages of the set up propagation page.
 */
public class QueueScheduleMsg extends ListResourceBundle
{
  /**
   * Each field label is followed by its NO_ message for an empty value: name, source queue,
   * destination queue and database link.
   */
  private static final Object[][] s_contents = {
    { "SETUP_PROPAGATION", "Set Up Propagation" },
    { "PROPAGATION_NAME", "Propagation Name" },
    { "NO_PROP_NAME", "Enter the propagation name." },
    { "SOURCE_QUEUE", "Source Queue" },
    { "NO_SRC_Q", "Enter the source queue." },
    { "DESTINATION_QUEUE", "Destination Queue" },
    { "NO_DEST_Q", "Enter the destination queue." },
    { "DESTINATION_DBLINK", "Destination Database Link" },
    { "NO_DBLINK", "Enter the destination database link." },
    { "VALIDATION_ERROR", "Validation Error" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
