/*
 * Lists the titles, labels and messages that the backup and recovery wizards share, as a
 * ListResourceBundle. Pages fetch each text by its key. A locale-specific subclass found by
 * ResourceBundle.getBundle can replace any of these texts.
 */
package oracle.sysman.db.rsc.rec;

import java.util.ListResourceBundle;

/**
 * Messages shared by the backup and recovery wizards.
 */
public class CommonMsg extends ListResourceBundle
{
  /**
   * Keys are kept in alphabetical order, although the lookup does not need it. ListResourceBundle
   * puts the pairs into a map in array order, so a key given twice would keep only its later text,
   * and a null key or value throws NullPointerException. STEP ends in a space that is part of its
   * value.
   */
  private static final Object[][] s_contents = {
    { "BACKUP_CF", "Backup CF" },
    { "BOUNCE_DB_DBCONTROL", "The database is being restarted; the console is unavailable until it is up again." },
    { "CF_TYPE", "CF type" },
    { "CREATED_CF", "Created CF" },
    { "DB_STATUS", "DB status" },
    { "EDIT_RC", "Edit RC" },
    { "EDIT_RMAN_SCRIPT", "Edit RMAN script" },
    { "ERROR", "Error" },
    { "ERROR_VALIDATION_TEXT", "Correct the errors below and try again." },
    { "ERROR_VALIDATION_TITLE", "Validation Error" },
    { "INFORMATION", "Information" },
    { "JOB_FAILURE", "The recovery job could not be submitted." },
    { "JOB_SUCCESS", "The recovery job has been submitted." },
    { "NO_DATAFILE_ERROR", "Select at least one datafile." },
    { "NO_TABLESPACE_ERROR", "Select at least one tablespace." },
    { "NUM_DF_CORRUPTED", "Datafiles with corrupted blocks" },
    { "NUM_DF_NEED_RECOVERY", "Datafiles that need recovery" },
    { "OFFLINE_TS", "Offline tablespaces" },
    { "ONGOING_BACKUPS", "Ongoing backups" },
    { "ONGOING_BACKUP_WARNING", "A backup is running on the database." },
    { "RC_DB", "RC DB" },
    { "RC_ERROR_TITLE", "Recovery catalog error" },
    { "STANDBY_CF", "Standby CF" },
    { "STEP", "Step: " },
    { "SYSDBA_REQUIRED", "Recovering the whole database in NOARCHIVELOG mode needs a SYSDBA connection." },
    { "VIEW_DETAILS", "View details" },
    { "WARNING", "Warning" },
  };

  /**
   * Returns the shared static array itself, not a copy. ListResourceBundle reads it once per
   * bundle instance to build its lookup map.
   */
  protected Object[][] getContents()
  {
    return s_contents;
  }
}
