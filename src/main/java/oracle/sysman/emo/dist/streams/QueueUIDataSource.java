/*
 * Wraps a QueueDataSource as the queue list table and carries the action the user picked for the
 * selected queue; the setter stores the action without checking it against the listed values.
 */
package oracle.sysman.emo.dist.streams;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;

/**
 * The queue list table, and the action chosen for its selected queue.
 */
public class QueueUIDataSource extends SimpleTableUIDataSource
{
  private String m_actionType;

  public QueueUIDataSource(QueueDataSource queues)
  {
    super(queues);
  }

  /**
   * @param actionType QUEUE_START, QUEUE_STOP, DISPLAY_MESSAGES, PURGE, SUBSCRIBERS,
   *        SHOW_STATISTICS or PROPAGATION_SCHEDULES; null for none
   */
  public void setActionType(String actionType)
  {
    m_actionType = actionType;
  }

  /**
   * @return the action chosen, or null
   */
  public String getSelectedActionTypeID()
  {
    return m_actionType;
  }
}
