/*
 * Lists the queues of a database for the queue list page, filtered by LIKE patterns on schema and
 * queue name. populate runs one query that joins dba_queues with dba_queue_tables and counts
 * matching v$buffered_queues rows. It converts each row to an eleven-column Object array and stops
 * after MAX_ROWS, recording that more existed. The table-model methods, sort and the row helpers
 * then read these rows by column index; the QueueUIDataSource built over this source receives the
 * chosen action.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The queues of a database for the queue list page, found by schema and queue name: name, queue
 * table, schema, queue type, enqueue and dequeue enabled (Integer 1 or 0), payload type,
 * recipients, compatibility, secure, and whether messages are buffered (Integer 1 or 0).
 */
public class QueueDataSource extends AbstractTwoDDataSource
{
  /** the most rows read; more are left out and isExcessRows answers true */
  public static final int MAX_ROWS = 2000;

  /**
   * This order matches QUERY's select list and each row array; the helpers below read columns 3,
   * 7, 8 and 9 by these positions.
   */
  private static final String[] s_columns =
    { "NAME", "QUEUE_TABLE", "OWNER", "QUEUE_TYPE", "ENQUEUE_ENABLED", "DEQUEUE_ENABLED",
      "OBJECT_TYPE", "RECIPIENTS", "COMPATIBLE", "SECURE", "BUFFERED" };

  /**
   * The inner join leaves out a queue whose queue table row is missing; the buffered count can be
   * 0 or more, and populate turns it into 1 or 0.
   */
  private static final String QUERY =
    "SELECT q.name, q.queue_table, q.owner, q.queue_type, " +
    "CASE WHEN TRIM(q.enqueue_enabled) = 'YES' THEN 1 ELSE 0 END, " +
    "CASE WHEN TRIM(q.dequeue_enabled) = 'YES' THEN 1 ELSE 0 END, " +
    "t.object_type, t.recipients, t.compatible, t.secure, " +
    "(SELECT COUNT(*) FROM v$buffered_queues b WHERE b.queue_schema = q.owner AND " +
    "b.queue_name = q.name) " +
    "FROM dba_queues q, dba_queue_tables t WHERE t.owner = q.owner AND " +
    "t.queue_table = q.queue_table AND q.owner LIKE ? AND q.name LIKE ? ORDER BY q.owner, q.name";

  private EMConnection m_conn;
  private PageInfo m_pageInfo;
  private Vector m_rows = new Vector();
  private boolean m_excessRows;
  private String m_schemaSearchName;
  private String m_queueSearchName;
  private QueueUIDataSource m_uiDataSource = new QueueUIDataSource(this);

  public QueueDataSource(Locale locale)
  {
    setLocale(locale);
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public void setPageInfo(PageInfo pageInfo)
  {
    m_pageInfo = pageInfo;
  }

  /**
   * @param name the schemas to list, LIKE pattern without case; empty lists all
   */
  public void setSchemaSearchName(String name)
  {
    m_schemaSearchName = name;
  }

  public String getSchemaSearchName()
  {
    return m_schemaSearchName;
  }

  /**
   * @param name the queues to list, LIKE pattern without case; empty lists all
   */
  public void setQueueSearchName(String name)
  {
    m_queueSearchName = name;
  }

  public String getQueueSearchName()
  {
    return m_queueSearchName;
  }

  /**
   * @param actionType the action chosen for the selected queue, e.g. QUEUE_START
   */
  public void setActionType(String actionType)
  {
    m_uiDataSource.setActionType(actionType);
  }

  /**
   * Reads the queues that match the search.
   */
  public void populate() throws SQLException
  {
    Vector rows = new Vector();
    PreparedStatement stmt = m_conn.prepareStatement(QUERY);
    try
    {
      // Schema binds first and queue name second, matching the two LIKE clauses.
      stmt.setString(1, pattern(m_schemaSearchName));
      stmt.setString(2, pattern(m_queueSearchName));
      ResultSet rs = stmt.executeQuery();
      // The flag is reset only after the query has run, so a failing query keeps the previous
      // flag.
      m_excessRows = false;
      while (rs.next())
      {
        // This check comes after rs.next, so the flag is set only when a 2001st row really exists;
        // exactly 2000 matches leave it false.
        if (rows.size() == MAX_ROWS)
        {
          m_excessRows = true;
          break;
        }
        Object[] row = new Object[s_columns.length];
        for (int i = 0; i < row.length; i++)
          row[i] = (i == 4 || i == 5 || i == 10) ? (Object) Integer.valueOf(rs.getInt(i + 1) > 0
            ? 1 : 0) : rs.getString(i + 1);
        rows.addElement(row);
      }
    }
    finally
    {
      // Under JDBC, closing the statement also closes its result set.
      JDBCUtil.close(stmt);
    }
    // Rows are replaced only after the whole read succeeds, so a failure leaves the earlier list
    // in place.
    m_rows = rows;
  }

  /**
   * @return whether the search found more queues than are listed
   */
  public boolean isExcessRows()
  {
    return m_excessRows;
  }

  /**
   * @return the table the queue list page shows
   */
  public QueueUIDataSource getUIDataSource()
  {
    return m_uiDataSource;
  }

  public int getRowCount()
  {
    return m_rows.size();
  }

  public int getColumnCount()
  {
    return s_columns.length;
  }

  public String[] getColumnNames()
  {
    return s_columns;
  }

  public int getColumnSortingStatus(int column)
  {
    // Every column is reported unsorted, even after sort has run.
    return SORTING_STATUS_UNSORTED;
  }

  public Object getDataAt(int row, int column)
  {
    // Row numbers follow the current order, so after sort the same number can name a different
    // queue.
    return ((Object[]) m_rows.elementAt(row))[column];
  }

  public void sort(final int column, boolean ascending)
  {
    Comparator cmp = new Comparator()
    {
      public int compare(Object a, Object b)
      {
        Object x = ((Object[]) a)[column];
        Object y = ((Object[]) b)[column];
        // When ascending, nulls sort first: null against a value gives -1, and two nulls compare
        // equal.
        if (x == null || y == null)
          return x == null ? (y == null ? 0 : -1) : 1;
        // The non-null values of a column share one type, String or Integer, and compare in
        // natural order; strings compare character by character and are case-sensitive.
        return ((Comparable) x).compareTo(y);
      }
    };
    // Descending reverses the whole comparator, so nulls then come last.
    Collections.sort(m_rows, ascending ? cmp : Collections.reverseOrder(cmp));
  }

  /**
   * @return EXCEPTION_QUEUE, NON_PERSISTENT_QUEUE, or NORMAL_QUEUE_ID for a normal queue
   */
  public String getQueueTypeID(int row)
  {
    String type = (String) getDataAt(row, 3);
    // Only these two types pass through; any other value, null included, maps to NORMAL_QUEUE_ID.
    if ("EXCEPTION_QUEUE".equals(type) || "NON_PERSISTENT_QUEUE".equals(type))
      return type;
    return "NORMAL_QUEUE_ID";
  }

  public boolean isCompatibleWith80(int row)
  {
    String compatible = (String) getDataAt(row, 8);
    // A null compatibility counts as false; a value such as 8.0.0 answers true.
    return compatible != null && compatible.startsWith("8.0");
  }

  public boolean isSecureQueueTable(int row)
  {
    return "YES".equals(getDataAt(row, 9));
  }

  public boolean getAllowMultipleSubscribers(int row)
  {
    return "MULTIPLE".equals(getDataAt(row, 7));
  }

  private static String pattern(String value)
  {
    // Null or blank becomes %, which matches everything; other values are trimmed and upper-cased,
    // so the search scott matches the schema SCOTT.
    return value == null || value.trim().equals("") ? "%" : value.trim().toUpperCase();
  }
}
