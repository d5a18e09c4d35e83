/*
 * Supplies the titles, warnings, confirmations and parameter checks of the Streams capture pages
 * as a ListResourceBundle. Its simple class name is shared with the workload bundle, so
 * ResourceBundle.getBundle has to be given the name with its package to reach this one.
 */
package oracle.sysman.db.rsc.streams;

import java.util.ListResourceBundle;

/**
 * Messages of the Streams capture pages, also used by the apply pages' parameter checks. {0} is
 * the parameter name in the checks, else the capture name.
 */
public class CaptureMsg extends ListResourceBundle
{
  /**
   * The first four keys check one parameter value, with {0} as the parameter's name. Y_OR_N
   * accepts Y or N and ENTER_POS_INT a positive integer; POSINT_OR_INFINITE adds INFINITE, and
   * POSINT_OR_0_INFINITE adds 0 as well. PARALLEL_MAX_SERVER_ERROR takes the limit's number as
   * {0}, for example 8 gives "parallel_max_servers (8)".
   */
  private static final Object[][] s_contents = {
    { "Y_OR_N", "{0} must be Y or N." },
    { "ENTER_POS_INT", "{0} must be a positive integer." },
    { "POSINT_OR_INFINITE", "{0} must be a positive integer or INFINITE." },
    { "POSINT_OR_0_INFINITE", "{0} must be 0, a positive integer or INFINITE." },
    { "ERROR", "Error" },
    { "START", "Start Capture" },
    { "STOP", "Stop Capture" },
    { "DELETE", "Delete Capture" },
    { "EFCP", "Error for Capture Process" },
    { "STRM_MSG", "Streams Capture" },
    { "DETAILS_TITLE", "View Capture Details: {0}" },
    { "STATS_TITLE", "View Capture Statistics: {0}" },
    { "PARAMS_TITLE", "Edit Capture Parameters: {0}" },
    { "STOP_CAPTURE_WARN", "Are you sure you want to stop the capture process?" },
    { "DELETE_CAPTURE_WARN", "Are you sure you want to delete the capture process?" },
    { "ALREADY_RUNNING", "Capture process {0} is already running." },
    { "ALREADY_NOT_RUNNING", "Capture process {0} is not running." },
    { "STARTED_CAPTURE", "Capture process {0} has been started." },
    { "STOPPED_CAPTURE", "Capture process {0} has been stopped." },
    { "DELETED_CAPTURE", "Capture process {0} has been deleted." },
    { "STATS_INFO", "Statistics are shown only for a running capture process." },
    { "EDITED_CAPTURE", "The parameters of capture process {0} have been updated." },
    { "NO_CHANGES_MADE", "No changes were made to capture process {0}." },
    { "RESTORED_DEFAULTS", "The parameters of capture process {0} have been restored to their defaults." },
    { "PARALLEL_MAX_SERVER_ERROR", "PARALLELISM may not exceed parallel_max_servers ({0})." },
    { "ERROR_GETTING_PARALLEL_VALUES", "The value of parallel_max_servers could not be read." },
  };

  /**
   * Returns the shared array that ListResourceBundle turns into its key map on first use.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
