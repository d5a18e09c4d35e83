package oracle.sysman.emo.perf.metric.ash;

/**
 * Sample counts by database object (object#), which the ASH rollup gives.
 */
public class ObjData extends DimensionData
{
  public ObjData(AshRawData[] rows)
  {
    super(rows, 1);
  }

  protected Object[] getKey(AshRawData row, int hierarchy)
  {
    return new Object[] { new Long(row.getObjNum()) };
  }
}
