/*
 * Supplies the titles, wizard step labels, checklist texts and confirmations of the workload
 * capture pages as a ListResourceBundle. Its simple class name is also used by the Streams capture
 * bundle, so lookups must name this package. Argument numbers such as {0} are filled in by the
 * page code that fetches a text.
 */
package oracle.sysman.db.rsc.workload;

import java.util.ListResourceBundle;

/**
 * Messages of the workload capture pages.
 */
public class CaptureMsg extends ListResourceBundle
{
  /**
   * AFTER_CAPTURE_STEP_1 to _5 continue AFTER_CAPTURE_INSTRUCTION in order. Each TRAIN_LINK_ key
   * is the short label of the step whose page title is the TITLE_ key with the same ending, for
   * example TRAIN_LINK_REVIEW "Review" and TITLE_REVIEW "Capture Workload: Review". The four
   * TEXT_SHUTDOWN_ values name shutdown modes. SURE_DELETE takes two arguments, so "Capture" and
   * "C1" give "Are you sure you want to delete Capture C1?"
   */
  private static final Object[][] s_contents = {
    { "AFTER_CAPTURE_INSTRUCTION", "After the capture:" },
    { "AFTER_CAPTURE_STEP_1", "Stop the capture when the workload of interest has run." },
    { "AFTER_CAPTURE_STEP_2", "Export the AWR data of the capture." },
    { "AFTER_CAPTURE_STEP_3", "Copy the capture files to the test system." },
    { "AFTER_CAPTURE_STEP_4", "Preprocess the captured workload." },
    { "AFTER_CAPTURE_STEP_5", "Replay the workload on the test system." },
    { "CHECK_DATABASE_BACKUP", "A backup of the database lets the test system start from the capture's starting point." },
    { "CHECK_DISK_SPACE", "The capture directory has room for the captured workload." },
    { "CAPTURE_STARTED", "The workload capture has started." },
    { "CURRENT_SPFILE", "Current server parameter file" },
    { "DEFAULT_CAPTURE_NAME_PREFIX", "CAPTURE" },
    { "ENVIRONMENT_CHECKS_NOT_VERIFIED", "Not all prerequisites have been checked. Go on to proceed anyway." },
    { "INFO_STARTUP_PFILE", "The parameter file on the database host to start the database with." },
    { "JOB_CREATED", "The job {0} has been created." },
    { "PARAMETER_FILE", "Parameter File" },
    { "PFILE", "PFILE" },
    { "PREPROCESS_WORKLOAD", "Preprocess Workload" },
    { "PROMPT_STARTUP_NO_SPFILE", "The database was not started with a server parameter file." },
    { "STOP_CAPTURE", "Stop Capture" },
    { "SURE_DELETE", "Are you sure you want to delete {0} {1}?" },
    { "SURE_STOP_CAPTURE", "Are you sure you want to stop the workload capture?" },
    { "TEXT_SHUTDOWN_ABORT", "Abort" },
    { "TEXT_SHUTDOWN_IMMEDIATE", "Immediate" },
    { "TEXT_SHUTDOWN_NORMAL", "Normal" },
    { "TEXT_SHUTDOWN_TRANSACTIONAL", "Transactional" },
    { "TITLE_CAPTURE_SUMMARY", "Capture Summary" },
    { "TITLE_CONFIRM_RESTART", "Confirm Database Restart" },
    { "TITLE_ENVIRONMENT_CHECK", "Capture Workload: Plan Environment" },
    { "TITLE_HOME", "Capture Workload" },
    { "TITLE_OPTIONS", "Capture Workload: Options" },
    { "TITLE_PARAMETERS", "Capture Workload: Parameters" },
    { "TITLE_RESTART_PROGRESS", "Database Restart Progress" },
    { "TITLE_REVIEW", "Capture Workload: Review" },
    { "TITLE_SCHEDULE", "Capture Workload: Schedule" },
    { "TITLE_VIEW_CAPTURE_DETAILS", "View Workload Capture: {0}" },
    { "TITLE_VIEW_CAPTURE_HISTORY", "View Workload Capture History" },
    { "TRAIN_LINK_ENVIRONMENT_CHECK", "Plan Environment" },
    { "TRAIN_LINK_OPTIONS", "Options" },
    { "TRAIN_LINK_PARAMETERS", "Parameters" },
    { "TRAIN_LINK_REVIEW", "Review" },
    { "TRAIN_LINK_SCHEDULE", "Schedule" },
  };

  /**
   * Returns the static pair array; ListResourceBundle builds its key map from it once per bundle
   * instance.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
