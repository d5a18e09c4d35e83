/*
 * Keys samples by file number alone and remaps every User I/O sample to state 0, dropping the
 * rest, so all its counts sit in one slot.
 */
package oracle.sysman.emo.perf.metric.ash;

/**
 * Sample counts by the data file (file#) of the samples waiting on User I/O, all counted under
 * wait state 0, where the wait details page reads them.
 */
public class FileData extends DimensionData
{
  public FileData(AshRawData[] rows)
  {
    super(rows, 1);
  }

  protected Object[] getKey(AshRawData row, int hierarchy)
  {
    return new Object[] { new Integer(row.getFileNum()) };
  }

  protected int getWaitState(AshRawData row)
  {
    return row.getWaitStateIdx() == AshHelper.getWaitStateIndexForClass("User I/O") ? 0 : -1;
  }

  /**
   * @return the seconds of database time that the samples in the wait state stand for, one
   * second a sample
   */
  public int getTime(int hierarchy, int waitState)
  {
    // Returns the count unchanged, so 12 samples read as 12 seconds.
    return getCount(hierarchy, waitState);
  }
}
