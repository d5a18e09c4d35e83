/*
 * Wraps one row of a queue's propagation list and returns its columns by position as strings.
 */
package oracle.sysman.emo.dist.streams;

/**
 * The propagation of a queue to one destination: messages and bytes sent, failures and the last
 * error.
 */
public class PropagationStats
{
  private Object[] m_row;

  /**
   * @param row destination, total number, total bytes, failures, last error message
   */
  PropagationStats(Object[] row)
  {
    // The array is kept as given rather than copied, so it must hold at least five entries in the
    // order above; each getter casts its entry to String.
    m_row = row;
  }

  public String getDestination()
  {
    return (String) m_row[0];
  }

  public String getTotalNumber()
  {
    return (String) m_row[1];
  }

  public String getTotalBytes()
  {
    return (String) m_row[2];
  }

  public String getFailures()
  {
    return (String) m_row[3];
  }

  public String getLastErrorMsg()
  {
    return (String) m_row[4];
  }
}
