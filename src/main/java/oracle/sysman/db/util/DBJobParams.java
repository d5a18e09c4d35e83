/*
 * Maps wizard page numbers to page paths in a shared static array that initPageNames fills once. A
 * page number is used directly as the index, and numbers that are never set hold null. Numbers 240
 * to 250 hold the workload capture pages and 41 to 71 hold the recovery wizard pages. Callers must
 * run initPageNames before reading, since the array starts out empty.
 */
package oracle.sysman.db.util;

/**
 * The page files of the database job wizards, by page number.
 */
public class DBJobParams
{
  /** Page files by page number; the numbers not set here are not used. */
  public static final String[] pageNames = new String[251];

  /**
   * Sets the page files; the pages look them up after this.
   */
  public static synchronized void initPageNames()
  {
    // Slot 240 is the first one written, so once it is set a later call returns at once instead of
    // filling the array again. The method is synchronized so that two first callers don't fill it
    // at the same time.
    if (pageNames[240] != null)
      return;
    pageNames[240] = "/database/workload/captureReplayHome";
    pageNames[241] = "/database/workload/captureHistory";
    pageNames[242] = "/database/workload/captureEnvironmentCheck";
    pageNames[243] = "/database/workload/captureOptions";
    pageNames[244] = "/database/workload/captureParameters";
    pageNames[245] = "/database/workload/captureSchedule";
    pageNames[246] = "/database/workload/captureReview";
    pageNames[247] = "/database/workload/captureConfirmRestart";
    pageNames[248] = "/database/workload/captureRestartProgress";
    pageNames[249] = "/database/workload/captureSummary";
    pageNames[250] = "/database/workload/captureDetails";
    // The recovery pages leave 56 and 70 unset, and 0 to 40 and 72 to 239 are never set either, so
    // lookups of those numbers give null.
    pageNames[41] = "/database/rec/recovery/recoveryType";
    pageNames[42] = "/database/rec/recovery/availableTablespaces";
    pageNames[43] = "/database/rec/recovery/tspitrTablespaces";
    pageNames[44] = "/database/rec/recovery/pitrChoice";
    pageNames[45] = "/database/rec/recovery/databasePointInTime";
    pageNames[46] = "/database/rec/recovery/rename";
    pageNames[47] = "/database/rec/recovery/tablespaces";
    pageNames[48] = "/database/rec/recovery/datafiles";
    pageNames[49] = "/database/rec/recovery/backups";
    pageNames[50] = "/database/rec/recovery/archivelogRange";
    pageNames[51] = "/database/rec/recovery/blockRecovery";
    pageNames[52] = "/database/rec/recovery/corruptedDatafileBlocks";
    pageNames[53] = "/database/rec/recovery/corruptedTablespaceBlocks";
    pageNames[54] = "/database/rec/recovery/restoreFile";
    pageNames[55] = "/database/rec/recovery/flashbackDatabase";
    pageNames[57] = "/database/rec/recovery/schedule";
    pageNames[58] = "/database/rec/recovery/credentials";
    pageNames[59] = "/database/rec/recovery/editScript";
    pageNames[60] = "/database/rec/recovery/review";
    pageNames[61] = "/database/rec/recovery/script";
    pageNames[62] = "/database/rec/recovery/resultSuccess";
    pageNames[63] = "/database/rec/recovery/resultFailure";
    pageNames[64] = "/database/rec/recovery/availableDatafiles";
    pageNames[65] = "/database/rec/recovery/editRecoveryCatalog";
    pageNames[66] = "/database/rec/recovery/restoreOptions";
    pageNames[67] = "/database/rec/recovery/confirm";
    pageNames[68] = "/database/rec/recovery/viewDetails";
    pageNames[69] = "/database/rec/recovery/restorePointLov";
    pageNames[71] = "/database/rec/recovery/flashback";
  }
}
