/*
 * Lists a queue's messages from the queue table's AQ$ view, filtered by queue name and, when one
 * is set, by consumer, ordered by enqueue time and capped at MAX_ROWS. The constructor stores the
 * connection, schema and queue table. setQName must be called before populate or
 * getMessageStateDetails, since both bind m_qName. populate fills this table through
 * QueueStatsList.fill, and getMessageStateDetails runs a second query into a new
 * QueueMessageDetails for one state.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.SQLException;
import java.util.Locale;

import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The messages of a queue, from its queue table's AQ$ view: message id, state, priority,
 * enqueue time and consumer, filtered by consumer name.
 */
public class QueueMessageList extends QueueStatsList
{
  /** the most rows read */
  public static final int MAX_ROWS = 2000;

  private EMConnection m_conn;
  private String m_schema;
  private String m_queueTable;
  private String m_qName;
  private String m_fullConsName;

  /**
   * @param forQTable true to list the whole queue table rather than one queue
   * @param compatibleWith80 whether the queue table is compatible with 8.0
   */
  public QueueMessageList(EMConnection conn, String type, String target, String schema,
                          String queueTable, Locale locale, boolean forQTable,
                          Boolean compatibleWith80)
  {
    m_conn = conn;
    m_schema = schema;
    m_queueTable = queueTable;
    setLocale(locale);
  }

  public void setQName(String qName)
  {
    m_qName = qName;
  }

  /**
   * @param name the consumer whose messages are listed; empty lists all
   */
  public void setFullConsName(String name)
  {
    m_fullConsName = name;
  }

  public String getFullConsName()
  {
    return m_fullConsName;
  }

  public void populate() throws SQLException
  {
    // A null or blank consumer drops both the consumer_name condition and its bind, so the binds
    // always match the placeholders: " " gives one bind and "C1" gives two.
    String consumer = m_fullConsName == null ? "" : m_fullConsName.trim();
    fill(m_conn, "SELECT msg_id, msg_state, msg_priority, enq_time, consumer_name FROM " +
         view() + " WHERE queue = ?" + (consumer.equals("") ? "" : " AND consumer_name = ?") +
         " ORDER BY enq_time", consumer.equals("") ? new String[] { m_qName }
         : new String[] { m_qName, consumer }, MAX_ROWS);
  }

  /**
   * @param index a row of the list, whose state is used when state is null
   * @return the queue's messages in the state
   */
  public QueueMessageDetails getMessageStateDetails(EMConnection conn, int index, String state)
    throws SQLException
  {
    // Column 1 of a row read by populate is msg_state, so with no state given, the state of the
    // chosen row is used.
    if (state == null)
      state = (String) getDataAt(index, 1);
    QueueMessageDetails details = new QueueMessageDetails(state);
    details.setLocale(m_locale);
    details.fill(conn, "SELECT msg_id, msg_priority, enq_time, consumer_name FROM " + view() +
                 " WHERE queue = ? AND msg_state = ? ORDER BY enq_time",
                 new String[] { m_qName, state }, MAX_ROWS);
    return details;
  }

  /**
   * Schema and table names cannot be binds, so they are spliced into the SQL through the BeanUtils
   * helpers; the view name is AQ$ followed by the queue table.
   */
  private String view()
  {
    return BeanUtils.prepForSQL(m_schema) + "." + BeanUtils.addQuotes("AQ$" + m_queueTable);
  }
}
