/*
 * Maps the message keys of the Data Pump job monitor pages to English titles, confirmations and
 * errors, looked up through ListResourceBundle. Locale variants are found under this class name
 * with a locale suffix, and a missing key throws MissingResourceException.
 */
package oracle.sysman.db.rsc.impexp;

import java.util.ListResourceBundle;

/**
 * Messages of the Data Pump job monitor pages.
 */
public class MonitorMsg extends ListResourceBundle
{
  /**
   * Most keys come in title and text pairs, such as ADD_FILE_SUCCESS_TITLE and
   * ADD_FILE_SUCCESS_TEXT. ADD_FILE_TITLE takes one argument and JOB_NOT_FOUND takes two, in
   * positional order. Every key and value must be non-null, or loading throws
   * NullPointerException.
   */
  private static final Object[][] s_contents = {
    { "ADD_FILE_SUCCESS_TEXT", "The dump file has been added to the job." },
    { "ADD_FILE_SUCCESS_TITLE", "Dump File Added" },
    { "ADD_FILE_TITLE", "Add Dump File to Job {0}" },
    { "CHANGE_JOB_STATE_SUCCESS_TEXT", "The state of the job has been changed." },
    { "CHANGE_JOB_STATE_SUCCESS_TITLE", "Job State Changed" },
    { "CHANGE_JOB_STATE_TITLE", "Change Job State" },
    { "CHANGE_PARALLELISM_SUCCESS_TEXT", "The number of threads of the job has been changed." },
    { "CHANGE_PARALLELISM_SUCCESS_TITLE", "Parallelism Changed" },
    { "CHANGE_PARALLELISM_TITLE", "Change Parallelism" },
    { "DATABASE_NOT_AVAILABLE", "The database is not available." },
    { "DATAPUMP_JOBS_TITLE", "Export and Import Jobs" },
    { "ERROR_ADD_FILE_FAILURE_TITLE", "The dump file could not be added" },
    { "ERROR_CHANGE_JOB_STATE_FAILURE_TITLE", "The job state could not be changed" },
    { "ERROR_CHANGE_PARALLELISM_FAILURE_TITLE", "The parallelism could not be changed" },
    { "HOST_CREDENTIALS_INVALID", "The host user name or password is not valid." },
    { "HOST_USER_REQUIRED", "Enter the host user name." },
    { "JOB_ACTIVITY_TITLE", "Job Run" },
    { "JOB_NOT_FOUND", "The job {0} of {1} does not exist." },
    { "MONITOR_JOB_FAILURE_TITLE", "The job cannot be monitored" },
    { "MONITOR_NOT_OWNER_ERROR", "Only the owner of the job can monitor it." },
    { "PARALLELISM_ERROR", "The number of threads must be a whole number of at least 1." },
    { "TITLE_INTRO", "Monitor Job" },
    { "VIEW_LOG_FILE", "View Log File" },
  };

  /**
   * Returns the shared array itself; ListResourceBundle reads it once to build its key table.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
