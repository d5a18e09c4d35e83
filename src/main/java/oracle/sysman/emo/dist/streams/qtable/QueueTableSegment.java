package oracle.sysman.emo.dist.streams.qtable;

/**
 * The storage of a queue table being created: its tablespace.
 */
public class QueueTableSegment
{
  private String m_tablespace;

  /**
   * Sets the storage back to the defaults: the schema's default tablespace.
   */
  public void initialize()
  {
    m_tablespace = null;
  }

  public void changeTablespace(String tablespace)
  {
    m_tablespace = tablespace;
  }

  /**
   * @return the tablespace, or null for the schema's default
   */
  public String getTablespace()
  {
    return m_tablespace;
  }
}
