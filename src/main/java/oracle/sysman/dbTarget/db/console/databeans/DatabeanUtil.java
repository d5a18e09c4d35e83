/*
 * Maps the data beans' period constants to the period names sent to the agent as AWR_PERIOD, by
 * position in one array.
 */
package oracle.sysman.dbTarget.db.console.databeans;

/**
 * Conversions between the data beans' periods and the agent's AWR periods.
 */
public class DatabeanUtil
{
  public static final int PERIOD_LAST_DAY = 0;
  public static final int PERIOD_LAST_WEEK = 1;
  public static final int PERIOD_LAST_MONTH = 2;
  public static final int PERIOD_CUSTOM = 3;

  /**
   * The order must match the PERIOD_ values, since each value is used as an index.
   */
  private static final String[] s_awrPeriods =
    { "AWR_LAST_DAY", "AWR_LAST_WEEK", "AWR_LAST_MONTH", "AWR_CUSTOM" };

  /**
   * @param period one of the PERIOD_ values
   * @return the AWR period the agent is asked for; "AWR_CUSTOM" takes an explicit start and end
   */
  public static String BeanPeriodToAwrPeriod(int period)
  {
    // Example: PERIOD_LAST_WEEK (1) gives "AWR_LAST_WEEK". A value outside 0 to 3 throws
    // ArrayIndexOutOfBoundsException.
    return s_awrPeriods[period];
  }
}
