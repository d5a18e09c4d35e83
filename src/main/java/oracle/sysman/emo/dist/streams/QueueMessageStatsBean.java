/*
 * Reads one row of message counts for a queue and stores each non-null column under its
 * upper-cased column name. The constructor fixes which view is read. Buffered queues read
 * V$BUFFERED_QUEUES by schema and name. Other queues join V$AQ to DBA_QUEUES through the queue id.
 * populate must be called after construction and again to refresh.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The message statistics of a queue by column name: from V$BUFFERED_QUEUES for a queue of
 * buffered messages, else from V$AQ (waiting, ready, expired, total and average wait). A
 * column without a value is missing.
 */
public class QueueMessageStatsBean extends Hashtable
{
  private EMConnection m_conn;
  private String m_qName;
  private String m_schema;
  private boolean m_buffered;
  private String m_queueType;
  private PageInfo m_pageInfo;

  /**
   * @param msgType 1 for a queue of buffered messages
   * @param queueType the queue's type, as QueueDataSource.getQueueTypeID gives it
   */
  public QueueMessageStatsBean(EMConnection conn, String qName, String schema, Integer msgType,
                               String queueType)
  {
    m_conn = conn;
    m_qName = qName;
    m_schema = schema;
    // Only a message type of exactly 1 selects the buffered query; null or any other value uses
    // V$AQ.
    m_buffered = msgType != null && msgType.intValue() == 1;
    m_queueType = queueType;
  }

  public void setPageInfo(PageInfo pageInfo)
  {
    m_pageInfo = pageInfo;
  }

  public void populate() throws SQLException
  {
    // Clearing first keeps values from an earlier populate from surviving when the queue now has
    // no row or a column has turned null.
    clear();
    PreparedStatement stmt = m_conn.prepareStatement(m_buffered
      ? "SELECT num_msgs, spill_msgs, cnum_msgs, cspill_msgs FROM v$buffered_queues WHERE " +
        "queue_schema = ? AND queue_name = ?"
      : "SELECT a.waiting, a.ready, a.expired, a.total_wait, a.average_wait FROM v$aq a, " +
        "dba_queues q WHERE q.owner = ? AND q.name = ? AND a.qid = q.qid");
    try
    {
      stmt.setString(1, m_schema);
      stmt.setString(2, m_qName);
      ResultSet rs = stmt.executeQuery();
      // Only the first row is read; with no row the table stays empty.
      if (rs.next())
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
          if (rs.getString(i) != null)
            put(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getString(i));
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }
}
