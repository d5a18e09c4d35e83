/*
 * Holds the titles and messages of the backup report pages as a ListResourceBundle looked up by
 * key.
 */
package oracle.sysman.db.rsc.rec;

import java.util.ListResourceBundle;

/**
 * Messages of the backup report pages.
 */
public class BkpMgmtMsg extends ListResourceBundle
{
  /**
   * The three BACKUP_REPORT keys differ in arguments: BY_DATE takes {0} and {1}, BY_JOB takes {0},
   * and NO_JOB takes none.
   */
  private static final Object[][] s_contents = {
    { "BACKUP_JOB", "Backup Job" },
    { "BACKUP_REPORT_BY_DATE", "Backup Report: {0} to {1}" },
    { "BACKUP_REPORT_BY_JOB", "Backup Report: {0}" },
    { "BACKUP_REPORT_NO_JOB", "Backup Report" },
    { "INPUT_ERR_NO_JOB_SELECTED", "Select a backup job." },
    { "SUMMARY_TITLE", "Summary of Backup Job {0}" },
    { "VIEW_BACKUP_REPORT", "View Backup Report" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
