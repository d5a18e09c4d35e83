package oracle.sysman.emo.model;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * One instance of one database (database id and instance number), with the
 * connection its historical data is read through.
 */
public class OraInstance
{
  private EMConnection m_conn;
  private long m_dbId;
  private int m_instanceNumber;

  public OraInstance(EMConnection conn, long dbId, int instanceNumber)
  {
    m_conn = conn;
    m_dbId = dbId;
    m_instanceNumber = instanceNumber;
  }

  public long getDbId()
  {
    return m_dbId;
  }

  public int getInstanceNumber()
  {
    return m_instanceNumber;
  }

  public EMConnection getConnection()
  {
    return m_conn;
  }

  /**
   * Takes the connection of the current request.
   */
  public void refreshConnection(EMConnection conn)
  {
    m_conn = conn;
  }
}
