/*
 * Adds to a monitoring object the instance and the time interval to report on, and keeps the
 * connection the history is read through.
 */
package oracle.sysman.emo.adm;

import oracle.sysman.emo.model.OraInstance;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * A monitoring object that shows the history of one instance over a time
 * interval.
 */
public abstract class DBHistoricalObject extends DBMonitoringObject
{
  protected OraInstance m_oraInstance;
  protected TimeInterval m_timeInterval;

  /**
   * The connection the history is read through, as given to init.
   */
  protected EMConnection m_connection;

  public OraInstance getInstance()
  {
    return m_oraInstance;
  }

  public void setInstance(OraInstance instance)
  {
    m_oraInstance = instance;
  }

  public TimeInterval getTimeInterval()
  {
    return m_timeInterval;
  }

  public void setTimeInterval(TimeInterval timeInterval)
  {
    m_timeInterval = timeInterval;
  }

  protected void init(EMConnection conn) throws Exception
  {
    // init and setupConnection both record the connection, so m_connection holds the one from
    // whichever was called last.
    m_connection = conn;
  }

  public void setupConnection(EMConnection conn) throws Exception
  {
    // The parent's setup runs first; if it throws, m_connection keeps its earlier value.
    super.setupConnection(conn);
    m_connection = conn;
  }
}
