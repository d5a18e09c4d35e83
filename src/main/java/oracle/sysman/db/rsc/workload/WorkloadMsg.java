/*
 * Supplies the status words, field labels, validation messages, job texts and statistic names that
 * the workload capture and replay pages share, as a ListResourceBundle. Pages look texts up by key
 * and fill in any numbered arguments.
 */
package oracle.sysman.db.rsc.workload;

import java.util.ListResourceBundle;

/**
 * Messages shared by the workload capture and replay pages.
 */
public class WorkloadMsg extends ListResourceBundle
{
  /**
   * The status words INITIALIZED, IN_PROGRESS, COMPLETED, FAILED, CANCELLED and INCOMPLETE take no
   * arguments. END_DURATION_STRING takes hours as {0} and minutes as {1}, so 2 and 5 give "2 hours
   * 5 minutes". The MESSAGE_ keys take the checked field or directory as {0}.
   * SUCCESS_DEL_OBJ_WITH_ARGS takes a kind and a name. EXPORT_AWR_JOB_PREFIX and
   * IMPORT_AWR_JOB_PREFIX are upper-case words without spaces.
   */
  private static final Object[][] s_contents = {
    { "CANCELLED", "Cancelled" },
    { "CAPTURE", "Capture" },
    { "CAPTURE_CURRENTLY_RUNNING", "A workload capture is already running on this database." },
    { "CAPTURE_NAME", "Capture Name" },
    { "COMPLETED", "Completed" },
    { "DIRECTORY_OBJECT", "Directory Object" },
    { "DIRECTORY_OBJECT_CREATED", "The directory object has been created." },
    { "END_DURATION_STRING", "{0} hours {1} minutes" },
    { "EXPORT_AWR_JOB_PREFIX", "EXPORT_AWR" },
    { "EXPORT_AWR_JOB_SUBMITTED", "The job {0} that exports the AWR data has been submitted." },
    { "FAILED", "Failed" },
    { "IMPORT_AWR_JOB_PREFIX", "IMPORT_AWR" },
    { "INCOMPLETE", "Incomplete" },
    { "INFO_CAPTURE_DIRECTORY", "The directory object must be empty." },
    { "INITIALIZED", "Initialized" },
    { "IN_PROGRESS", "In Progress" },
    { "JOB_NAME", "Job Name" },
    { "MESSAGE_EMPTY_VALUE", "{0} must have a value." },
    { "MESSAGE_INVALID_CAPTURE_DIRECTORY", "{0} does not hold a workload capture." },
    { "MESSAGE_INVALID_VALUE", "{0} has an invalid value." },
    { "MESSAGE_VALUE_NOT_UNIQUE", "{0} is already in use." },
    { "NAME", "Name" },
    { "NO", "No" },
    { "NOT_POSSIBLE", "Not Possible" },
    { "NOT_SPECIFIED", "Not Specified" },
    { "PREPARE", "Prepare" },
    { "PROCESSING_PERIOD", "Processing" },
    { "REPLAY", "Replay" },
    { "START_TIME", "Start Time" },
    { "SUCCESS_DEL_OBJ_WITH_ARGS", "{0} {1} has been deleted." },
    { "TIME_REMAINING", "{0} remaining" },
    { "TYPE", "Type" },
    { "UNKNOWN", "Unknown" },
    { "VALUE", "Value" },
    { "VIEW_JOB", "View Job" },
    { "WHY_EXPORT_AWR_DATA", "Export the AWR data to compare the capture with its replays." },
    { "WHY_EXPORT_AWR_DATA_NO_DIAG_PACK", "Exporting the AWR data needs the Diagnostic Pack." },
    { "WORKLOAD_CAPTURE", "Workload Capture" },
    { "WORKLOAD_REPORT", "Workload Report" },
    { "YES", "Yes" },
    // statistics compared on the capture details page
    { "STAT_DB_TIME", "DB Time (microseconds)" },
    { "STAT_USER_CALLS", "User Calls" },
    { "STAT_TRANSACTIONS", "Transactions" },
    { "STAT_CONNECTS", "Sessions" },
    { "STATISTIC", "Statistic" },
    // column names of the capture and filter tables
    { "ATTRIBUTE", "Session Attribute" },
    { "AWR_EXPORTED", "AWR Data Exported" },
    { "DURATION", "Duration" },
    { "END_TIME", "End Time" },
    { "STATUS", "Status" },
    { "CAPTURED", "Captured" },
    { "TOTAL", "Total" },
    { "PERCENTAGE", "Percentage" },
  };

  /**
   * Returns the array above; the trailing comma after the last pair is legal Java and adds no
   * element.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
