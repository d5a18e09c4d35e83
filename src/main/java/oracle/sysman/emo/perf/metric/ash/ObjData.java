/*
 * Keys samples by object number; User I/O samples move to state 2 and all others get -1, which
 * DimensionData drops, so WAIT_STATE_COUNT must exceed 2.
 */
package oracle.sysman.emo.perf.metric.ash;

/**
 * Sample counts by database object (object#) of the samples waiting on User I/O, which the ASH
 * rollup gives, all counted under wait state 2, where the wait details page reads them.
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

  protected int getWaitState(AshRawData row)
  {
    return row.getWaitStateIdx() == AshHelper.getWaitStateIndexForClass("User I/O") ? 2 : -1;
  }
}
