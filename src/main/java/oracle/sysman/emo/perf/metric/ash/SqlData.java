/*
 * Keys samples by sql id and plan hash; a row shows those two columns before the count.
 */
package oracle.sysman.emo.perf.metric.ash;

/**
 * Sample counts by the SQL statement (sql id, plan hash).
 */
public class SqlData extends DimensionData
{
  public SqlData(AshRawData[] rows)
  {
    super(rows, 1);
  }

  protected Object[] getKey(AshRawData row, int hierarchy)
  {
    return new Object[] { row.getSqlId(), new Long(row.getSqlPlanHash()) };
  }
}
