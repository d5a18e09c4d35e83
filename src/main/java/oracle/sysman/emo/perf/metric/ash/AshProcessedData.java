/*
 * A fixed-size array of DimensionData slots plus a sample count; a slot never set returns null,
 * and an index outside dimensionCount throws.
 */
package oracle.sysman.emo.perf.metric.ash;

/**
 * The rolled-up samples of one collection, one DimensionData per dimension slot (0 sql,
 * 1 session, 2 file, ...).
 */
public class AshProcessedData
{
  private DimensionData[] m_dimensions;
  /** The number of samples rolled up, 1 unless the collection sets it. */
  private int m_sampleCount = 1;

  public AshProcessedData(int dimensionCount)
  {
    m_dimensions = new DimensionData[dimensionCount];
  }

  public void setDimensionData(int idx, DimensionData data)
  {
    m_dimensions[idx] = data;
  }

  public DimensionData getDimensionData(int idx)
  {
    return m_dimensions[idx];
  }

  /**
   * The value is kept as given, zero included; nothing checks it.
   */
  public void setSampleCount(int count)
  {
    m_sampleCount = count;
  }

  public int getSampleCount()
  {
    return m_sampleCount;
  }
}
