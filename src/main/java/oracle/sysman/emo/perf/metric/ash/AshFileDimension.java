/*
 * Holds one FileData, rebuilt from scratch on each processHierarchies call. Only hierarchy 0
 * exists, and any other index throws ArrayIndexOutOfBoundsException. Starting from an empty
 * FileData means getData never returns null.
 */
package oracle.sysman.emo.perf.metric.ash;

/**
 * The file dimension of the sampled sessions: rolls samples up by the data file (file#).
 */
public class AshFileDimension
{
  private DimensionData[] m_data = new DimensionData[] { new FileData(new AshRawData[0]) };

  /**
   * Replaces the dimension's data by the counts of the given samples.
   */
  public void processHierarchies(AshRawData[] rows)
  {
    m_data = new DimensionData[] { new FileData(rows) };
  }

  /**
   * @return the data of a hierarchy, empty before the first processing
   */
  public DimensionData getData(int hierarchy)
  {
    return m_data[hierarchy];
  }
}
