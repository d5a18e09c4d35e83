package oracle.sysman.emo.perf.metric.ash;

/**
 * Sample counts by the data file (file#).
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

  /**
   * @return the seconds of database time that the samples in the wait state stand for, one
   * second a sample
   */
  public int getTime(int hierarchy, int waitState)
  {
    return getCount(hierarchy, waitState);
  }
}
