/*
 * Loads the publisher and subscriber statistics of one buffered queue into two QueueStatsList
 * tables that share the caller's locale. The constructor fixes the queue and schema, and populate
 * runs both queries with them as bind parameters. The getters return the same list objects every
 * time, so they show whatever the latest populate loaded.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.SQLException;
import java.util.Locale;

import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The buffered messages of a queue: its publishers (V$BUFFERED_PUBLISHERS: sender name and
 * address, messages, cumulative messages) and its subscribers (V$BUFFERED_SUBSCRIBERS:
 * subscriber name and address, messages, cumulative messages, messages spilled).
 */
public class BufferedQueueStats
{
  private EMConnection m_conn;
  private String m_qName;
  private String m_schema;
  private PageInfo m_pageInfo;
  private QueueStatsList m_pubStats = new QueueStatsList();
  private QueueStatsList m_subsStats = new QueueStatsList();

  public BufferedQueueStats(EMConnection conn, Locale locale, String qName, String schema)
  {
    m_conn = conn;
    m_qName = qName;
    m_schema = schema;
    m_pubStats.setLocale(locale);
    m_subsStats.setLocale(locale);
  }

  public void setPageInfo(PageInfo pageInfo)
  {
    m_pageInfo = pageInfo;
  }

  public void populate() throws SQLException
  {
    // The order matches the queries' placeholders: queue_schema first, then queue_name.
    String[] queue = { m_schema, m_qName };
    m_pubStats.fill(m_conn, "SELECT sender_name, sender_address, num_msgs, cnum_msgs FROM " +
                    "v$buffered_publishers WHERE queue_schema = ? AND queue_name = ? " +
                    "ORDER BY sender_name", queue, Integer.MAX_VALUE);
    // Subscribers carry one more column than publishers, the spilled-message total, so the two
    // lists have different widths.
    m_subsStats.fill(m_conn, "SELECT subscriber_name, subscriber_address, num_msgs, " +
                     "cnum_msgs, total_spilled_msg FROM v$buffered_subscribers WHERE " +
                     "queue_schema = ? AND queue_name = ? ORDER BY subscriber_name", queue,
                     Integer.MAX_VALUE);
  }

  public QueueStatsList getPubStats()
  {
    return m_pubStats;
  }

  public QueueStatsList getSubsStats()
  {
    return m_subsStats;
  }
}
