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
  }
}
