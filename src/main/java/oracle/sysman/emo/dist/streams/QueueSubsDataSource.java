/*
 * Lists the subscribers of one queue from the queue table's subscriber view, ordered by name and
 * capped at MAX_ROWS. All inputs come through the constructor; populate runs the query through
 * QueueStatsList.fill and may be called again to refresh.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.SQLException;
import java.util.Locale;

import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The subscribers of a queue, from its queue table's AQ$..._S view: name, address and protocol.
 */
public class QueueSubsDataSource extends QueueStatsList
{
  /** the most rows read */
  public static final int MAX_ROWS = 1200;

  private EMConnection m_conn;
  private String m_schema;
  private String m_queueTable;
  private String m_qName;

  public QueueSubsDataSource(EMConnection conn, String schema, String queueTable, String qName,
                             Locale locale, Boolean compatibleWith80)
  {
    m_conn = conn;
    m_schema = schema;
    m_queueTable = queueTable;
    m_qName = qName;
    setLocale(locale);
  }

  public void populate() throws SQLException
  {
    // The view name is AQ$, then the queue table, then _S, spliced in through the BeanUtils
    // helpers; the queue name is bound.
    fill(m_conn, "SELECT name, address, protocol FROM " + BeanUtils.prepForSQL(m_schema) + "." +
         BeanUtils.addQuotes("AQ$" + m_queueTable + "_S") + " WHERE queue = ? ORDER BY name",
         new String[] { m_qName }, MAX_ROWS);
  }
}
