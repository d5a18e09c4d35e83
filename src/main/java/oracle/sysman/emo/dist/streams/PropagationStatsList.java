/*
 * Lists a queue's propagation schedules. populate reads DBA_QUEUE_SCHEDULES, for the schema and
 * queue given at construction, into the inherited rows, and getPropStatsAt wraps one row as a
 * PropagationStats. setSelected only records which row is chosen; it starts at -1 for none.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.SQLException;

import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The propagations of a queue (DBA_QUEUE_SCHEDULES): destination, messages and bytes sent,
 * failures and last error, and the row whose details are shown.
 */
public class PropagationStatsList extends QueueStatsList
{
  private EMConnection m_conn;
  private String m_qName;
  private String m_schema;
  private PageInfo m_pageInfo;
  private int m_selected = -1;

  /**
   * @param msgType 1 for a queue of buffered messages
   */
  public PropagationStatsList(EMConnection conn, String qName, String schema, Integer msgType,
                              String queueType)
  {
    m_conn = conn;
    m_qName = qName;
    m_schema = schema;
  }

  public void setPageInfo(PageInfo pageInfo)
  {
    m_pageInfo = pageInfo;
  }

  public void populate() throws SQLException
  {
    // Schema binds before queue name, matching the WHERE clause; rows come back sorted by
    // destination.
    fill(m_conn, "SELECT destination, total_number, total_bytes, failures, last_error_msg " +
         "FROM dba_queue_schedules WHERE schema = ? AND qname = ? ORDER BY destination",
         new String[] { m_schema, m_qName }, Integer.MAX_VALUE);
  }

  /**
   * @param row the row, on the page shown, whose details are shown
   */
  public void setSelected(int row)
  {
    m_selected = row;
  }

  /**
   * @return the propagation of a row, or null past the last one
   */
  public PropagationStats getPropStatsAt(int row)
  {
    // Each call makes a new wrapper over the stored row array itself. Row indexes are positions in
    // the whole list, and a negative row gives null, just as a row past the end does.
    return row >= 0 && row < getRowCount() ? new PropagationStats((Object[]) m_rows.elementAt(row))
      : null;
  }
}
