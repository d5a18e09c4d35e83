/*
 * Holds one message state together with the rows that QueueMessageList.getMessageStateDetails
 * reads for that state; the state is fixed when the object is built.
 */
package oracle.sysman.emo.dist.streams;

/**
 * The messages of a queue in one state: message id, priority, enqueue time and consumer.
 */
public class QueueMessageDetails extends QueueStatsList
{
  private String m_state;

  QueueMessageDetails(String state)
  {
    m_state = state;
  }

  public String getMessageState()
  {
    return m_state;
  }
}
