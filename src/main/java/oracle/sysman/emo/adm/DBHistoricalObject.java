package oracle.sysman.emo.adm;

import oracle.sysman.emo.model.OraInstance;

/**
 * A monitoring object that shows the history of one instance over a time
 * interval.
 */
public abstract class DBHistoricalObject extends DBMonitoringObject
{
  private OraInstance m_instance;
  private TimeInterval m_timeInterval;

  public OraInstance getInstance()
  {
    return m_instance;
  }

  public void setInstance(OraInstance instance)
  {
    m_instance = instance;
  }

  public TimeInterval getTimeInterval()
  {
    return m_timeInterval;
  }

  public void setTimeInterval(TimeInterval timeInterval)
  {
    m_timeInterval = timeInterval;
  }
}
