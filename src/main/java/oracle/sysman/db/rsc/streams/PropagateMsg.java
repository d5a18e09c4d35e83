/*
 * Supplies the titles, warnings and confirmations of the Streams propagation pages, including
 * schedule editing and statistics views, as a ListResourceBundle keyed by constant names.
 */
package oracle.sysman.db.rsc.streams;

import java.util.ListResourceBundle;

/**
 * Messages of the Streams propagation pages. {0} is the propagation name.
 */
public class PropagateMsg extends ListResourceBundle
{
  /**
   * ERROR_MSG_PVEINT is a sentence fragment with a space at each end and no argument number.
   * DURATION, FREQUENCY and LATENCY are the labels of the schedule's fields.
   */
  private static final Object[][] s_contents = {
    { "ERROR", "Error" },
    { "TITLE", "Edit Propagation Schedule" },
    { "DELETE", "Delete Propagation" },
    { "STRM_MSG", "Streams Propagation" },
    { "DETAILS_TITLE", "View Propagation Details: {0}" },
    { "STATS_TITLE", "View Propagation Statistics: {0}" },
    { "BUFFQ_STATS_TITLE", "View Buffered Queue Propagation Statistics: {0}" },
    { "DROP_PROPAGATE_WARN", "Are you sure you want to delete the propagation?" },
    { "SCHEDULE_UPDATED", "The schedule of propagation {0} has been updated." },
    { "SUCC_DROPPED", "Propagation {0} has been deleted." },
    { "ERROR_MSG_PVEINT", " is not a positive integer: " },
    { "DURATION", "Duration" },
    { "FREQUENCY", "Frequency" },
    { "LATENCY", "Latency" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
