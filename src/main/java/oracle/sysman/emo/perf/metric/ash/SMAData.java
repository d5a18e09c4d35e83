/*
 * Keys samples by service, module and action together and keeps each sample's own wait state, in a
 * single hierarchy.
 */
package oracle.sysman.emo.perf.metric.ash;

/**
 * Sample counts by service, module and action, which the ASH rollup of a database with the
 * server manager feature gives (the wait rollup does not sample them). The service, module and
 * action tables each show their own column of the rows.
 */
public class SMAData extends DimensionData
{
  public SMAData(AshRawData[] rows)
  {
    super(rows, 1);
  }

  protected Object[] getKey(AshRawData row, int hierarchy)
  {
    return new Object[] { row.getService(), row.getModule(), row.getAction() };
  }
}
