/*
 * Maps the message keys of the ADDM pages to English texts for ListResourceBundle look-up: task
 * errors, run results, headers and snapshot navigation. Translations are found under this class
 * name with a locale suffix.
 */
package oracle.sysman.db.rsc.inst;

import java.util.ListResourceBundle;

/**
 * Messages of the ADDM (HDM) pages.
 */
public class HDMMsg extends ListResourceBundle
{
  /**
   * HDM_CREATED_WITH_EXECUTION_ERROR takes the task name and the failure text as {0} and {1}.
   * INVALID_HDM_TASK and HDM_RUN_SUCCESS_MSG take only the task name.
   */
  private static final Object[][] s_contents = {
    { "INVALID_HDM_TASK", "Task {0} is not an ADDM task." },
    { "NO_HDM_TASK_FOR_SNAPSHOT", "No ADDM task analysed the snapshots chosen." },
    { "NO_REPORT_ALLOWED", "Only the owner of the task can view its report." },
    { "NO_ACTIVE_SESSIONS_DATA_AVAILABLE", "No active sessions data is available for the period of the task." },
    { "HDM_CREATED_WITH_EXECUTION_ERROR", "ADDM task {0} was created, but it failed: {1}" },
    { "HDM_RUN_SUCCESS_MSG", "ADDM task {0} has been created and executed." },
    { "FINDING_DETAILS_HEADER", "Performance Finding Details" },
    { "HDM_FINDINGS_HEADER", "Automatic Database Diagnostic Monitor (ADDM)" },
    { "REPORT_HEADER", "ADDM Report" },
    { "RUN_ADDM_HEADER", "Run ADDM" },
    { "END_TIME", "End Time" },
    { "INVALID_DURATION", "Choose a start snapshot earlier than the end snapshot." },
    { "RESET_CONFIRMATION_MSG", "The task's results will be replaced by a new run. Continue?" },
    { "NO_SCROLL_LEFT", "There are no earlier snapshots." },
    { "NO_SCROLL_RIGHT", "There are no later snapshots." },
    { "RUN_ADDM_NOW", "Run ADDM Now" },
    { "RUN_ADDM_NOW_SUCCESSFUL", "A snapshot has been taken; ADDM analyses the period up to it." },
    { "RUN_ADDM_PROCESSING", "A snapshot is being taken for ADDM to analyse." },
    { "RUNNING_ADDM", "Running ADDM" },
  };

  /**
   * The shared array is returned as it stands.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
