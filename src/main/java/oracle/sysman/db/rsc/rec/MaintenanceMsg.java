/*
 * Holds the messages of the backup and recovery maintenance pages as a ListResourceBundle keyed by
 * constant names.
 */
package oracle.sysman.db.rsc.rec;

import java.util.ListResourceBundle;

/**
 * Messages of the backup and recovery maintenance pages.
 */
public class MaintenanceMsg extends ListResourceBundle
{
  /**
   * There is one message for each case of unavailability: the catalog only, the database with no
   * catalog configured, or the database and its catalog together.
   */
  private static final Object[][] s_contents = {
    { "CATA_UNAVAIL_MSG", "The recovery catalog is not available; the database's control file is used instead." },
    { "DB_DOWN_NO_CATA", "The database is not available and no recovery catalog is configured." },
    { "DB_DOWN_REC_CATA_DOWN", "Neither the database nor its recovery catalog is available." },
    { "ERROR", "Error" },
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
