package oracle.sysman.emo.perf.metric.ash;

/**
 * The rolled-up samples of one collection, one DimensionData per dimension slot (0 sql,
 * 1 session, 2 file, ...).
 */
public class AshProcessedData
{
  private DimensionData[] m_dimensions;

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
}
