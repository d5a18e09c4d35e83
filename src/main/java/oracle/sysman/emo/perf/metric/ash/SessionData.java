/*
 * Each row lists sid, serial#, user# and program in that order before the count, and each sample
 * keeps its own wait state.
 */
package oracle.sysman.emo.perf.metric.ash;

/**
 * Sample counts by the session (sid, serial#, user#, program).
 */
public class SessionData extends DimensionData
{
  public SessionData(AshRawData[] rows)
  {
    super(rows, 1);
  }

  protected Object[] getKey(AshRawData row, int hierarchy)
  {
    return new Object[] { new Long(row.getSessionId()), new Long(row.getSessionSerialNumber()), new Long(row.getUserId()), row.getProgram() };
  }
}
