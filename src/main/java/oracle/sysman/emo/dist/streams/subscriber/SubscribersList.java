/*
 * Keeps the subscribers of one queue as a paged table of seven-column rows. populate reads them
 * and records their names in m_original, and rows added with addARow follow those, so an index
 * below m_original.size() always means a row read from the database. applyChanges adds the new
 * rows' subscribers and reads again, doDelete removes one row, and checkForUserChanges tells
 * whether read names were edited.
 */
package oracle.sysman.emo.dist.streams.subscriber;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.sysman.emo.util.UIXDataSource;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The subscribers of a queue. Columns: 0 name, 1 address (a queue), 2 its
 * database link, 3 rule, 4 transformation, 5 protocol, 6 the database user
 * of the agent of a secure queue. The rule is kept in the queue table's own
 * view, which the list does not read, so column 3 stays empty. On the page
 * of a non-persistent queue the user adds subscribers by name.
 */
public class SubscribersList extends UIXDataSource
{
  /**
   * The outer join keeps a subscriber that has no agent privilege row, with its db_username then
   * null; sorting by name and address keeps the page order stable.
   */
  private static final String SUBSCRIBERS_QUERY =
    "SELECT s.consumer_name, s.address, s.transformation, s.protocol, p.db_username " +
    "FROM dba_queue_subscribers s, dba_aq_agent_privs p " +
    "WHERE s.owner = ? AND s.queue_name = ? AND p.agent_name (+) = s.consumer_name " +
    "ORDER BY s.consumer_name, s.address";

  private static final String REMOVE_SUBSCRIBER =
    "BEGIN DBMS_AQADM.REMOVE_SUBSCRIBER(queue_name => ?, " +
    "subscriber => SYS.AQ$_AGENT(?, ?, NULL)); END;";

  /** rows shown per page */
  private static final int PAGE_SIZE = 10;

  private String m_qName;
  private String m_qTable;
  private String m_qSchema;
  private String m_qType;
  private String m_dbName;
  private String m_dbType;
  private boolean m_compatibleWith80;
  private Locale m_locale = Locale.getDefault();
  /** the names read, row by row; the rows after them were added by the user */
  private Vector m_original = new Vector();

  /**
   * is80Compatible counts as true only for "true" in any letter case; null or any other text gives
   * false.
   */
  public SubscribersList(String qName, String qTable, String qSchema, String qType,
                         String dbName, String dbType, String is80Compatible)
  {
    m_qName = qName;
    m_qTable = qTable;
    m_qSchema = qSchema;
    m_qType = qType;
    m_dbName = dbName;
    m_dbType = dbType;
    m_compatibleWith80 = "true".equalsIgnoreCase(is80Compatible);
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public boolean isCompatibleWith80()
  {
    return m_compatibleWith80;
  }

  /**
   * @return the queue's name and "Subscribers"
   */
  public String getHeader(Locale locale)
  {
    ResourceBundle rb = ResourceBundle.getBundle("oracle.sysman.db.rsc.streams.SubscriberMsg", locale);
    return MessageFormat.format("{0}: {1}", new Object[] {m_qName, rb.getString("SUBSCRIBERS")});
  }

  /**
   * Reads the queue's subscribers, dropping rows the user added.
   */
  public void populate(EMConnection conn) throws SQLException
  {
    List rows = conn.executeQuery(SUBSCRIBERS_QUERY, new String[] {m_qSchema, m_qName}, 5);
    // Clearing first restarts both vectors together, so index i of m_original matches row i of
    // m_rows below.
    reset();
    for (int i = 0; i < rows.size(); i++)
    {
      String[] row = (String[])rows.get(i);
      String address = row[1];
      String dbLink = null;
      // The address is split at its first '@': "Q1@LINK" gives address "Q1" and link "LINK"; a
      // null address, or one without '@', keeps the link null.
      if (address != null && address.indexOf('@') >= 0)
      {
        dbLink = address.substring(address.indexOf('@') + 1);
        address = address.substring(0, address.indexOf('@'));
      }
      // Column 3, the rule, is left null; the transformation, protocol and db_username fill
      // columns 4 to 6.
      m_rows.addElement(new Object[] {row[0], address, dbLink, null, row[2], row[3], row[4]});
      m_original.addElement(row[0]);
    }
  }

  /**
   * Empties the list and shows its first page.
   */
  public void reset()
  {
    m_rows = new Vector();
    m_original = new Vector();
    setStartIndex(1);
  }

  public int getLength()
  {
    return m_rows.size();
  }

  public void putNPDataAt(int row, int column, Object value)
  {
    ((Object[])m_rows.elementAt(row))[column] = value;
  }

  /**
   * Adds an empty row for a new subscriber name.
   */
  public void addARow()
  {
    m_rows.addElement(new Object[7]);
  }

  /**
   * Shows the page that holds the last row.
   */
  public void setNewStartIndex()
  {
    // With 23 rows this gives (22 / 10) * 10 + 1 = 21, the third page; with no rows, -1 / 10 is 0
    // in Java, so the index is 1.
    setStartIndex(((m_rows.size() - 1) / PAGE_SIZE) * PAGE_SIZE + 1);
  }

  /**
   * @return whether the user changed the name of a subscriber read from the
   *         database: those are not changed, only new ones are added
   */
  public boolean checkForUserChanges()
  {
    // Compares the texts at the same index, so it relies on the read rows staying at the front of
    // m_rows.
    for (int i = 0; i < m_original.size(); i++)
      if (!String.valueOf(m_original.elementAt(i)).equals(String.valueOf(getDataAt(i, 0))))
        return true;
    return false;
  }

  /**
   * Adds the subscribers of the rows the user added, then reads the list again.
   * @return the database's errors, by subscriber name
   */
  public Hashtable applyChanges(EMConnection conn) throws SQLException
  {
    Hashtable errors = new Hashtable();
    // Starts after the read rows, so only user-added rows are sent; names blank per
    // Subscriber.isEmpty are skipped, the rest are trimmed, and the last three parameters are
    // null.
    for (int i = m_original.size(); i < m_rows.size(); i++)
    {
      String name = (String)getDataAt(i, 0);
      if (Subscriber.isEmpty(name))
        continue;
      try
      {
        Subscriber.call(conn, Subscriber.ADD_SUBSCRIBER,
                        new String[] {m_qSchema + "." + m_qName, name.trim(), null, null, null});
      }
      catch (SQLException e)
      {
        // A failure is recorded under the untrimmed name and the loop goes on; two rows with the
        // same name keep only the later message.
        errors.put(name, e.getMessage());
      }
    }
    // Reading again drops every added row, failed ones too, so the list then holds only what the
    // database returned.
    populate(conn);
    return errors;
  }

  /**
   * Removes the subscriber of a row from the queue and the list.
   * @param oname the subscriber's name; null takes the row's
   */
  public void doDelete(EMConnection conn, String oname, int row) throws SQLException
  {
    String name = oname != null ? oname : (String)getDataAt(row, 0);
    // Only read rows exist in the queue; an added row is just dropped from the list, with no
    // database call.
    if (row < m_original.size())
      Subscriber.call(conn, REMOVE_SUBSCRIBER, new String[] {m_qSchema + "." + m_qName, name,
        Subscriber.agentAddress((String)getDataAt(row, 1), (String)getDataAt(row, 2))});
    m_rows.removeElementAt(row);
    // Removing the matching name keeps m_original aligned with the remaining rows.
    if (row < m_original.size())
      m_original.removeElementAt(row);
  }
}
