/*
 * Runs dbms_aqadm.start_queue or stop_queue on one queue, choosing by the action id, with the
 * enqueue and dequeue flags the page set. When neither flag is set, performAction does nothing and
 * answers false.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Starts or stops a queue: enables (QUEUE_START) or disables (QUEUE_STOP) the enqueue and
 * dequeue chosen.
 */
public class QueueActionObject
{
  private EMConnection m_conn;
  private String m_queueName;
  private String m_actionID;
  private boolean m_enqueue;
  private boolean m_dequeue;

  /**
   * @param queueName schema.name, each part quoted as SQL needs
   */
  public QueueActionObject(EMConnection conn, String queueName)
  {
    m_conn = conn;
    m_queueName = queueName;
  }

  public void setActionID(String actionID)
  {
    m_actionID = actionID;
  }

  public String getActionID()
  {
    return m_actionID;
  }

  public boolean isStartQueueAction()
  {
    // Any action id other than QUEUE_START, null included, stops the queue.
    return "QUEUE_START".equals(m_actionID);
  }

  public void setEnqueue(boolean enqueue)
  {
    m_enqueue = enqueue;
  }

  public boolean isEnqueue()
  {
    return m_enqueue;
  }

  public void setDequeue(boolean dequeue)
  {
    m_dequeue = dequeue;
  }

  public boolean isDequeue()
  {
    return m_dequeue;
  }

  /**
   * @return false when neither enqueue nor dequeue was chosen, so nothing was done
   */
  public boolean performAction() throws SQLException
  {
    if (!m_enqueue && !m_dequeue)
      return false;
    CallableStatement stmt = m_conn.prepareCall("begin dbms_aqadm." +
      (isStartQueueAction() ? "start_queue" : "stop_queue") +
      "(queue_name => ?, enqueue => ?, dequeue => ?); end;");
    try
    {
      // The name is bound as given, so the caller must already have quoted each part.
      stmt.setString(1, m_queueName);
      stmt.setBoolean(2, m_enqueue);
      stmt.setBoolean(3, m_dequeue);
      stmt.execute();
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
    return true;
  }
}
