/*
 * Loads and changes one propagation, named by the PROPAGATE_NAME context attribute or by setName.
 * The details bean, the two statistics beans and the schedule bean are each read from the database
 * on first request and then cached. The refresh methods read a cached bean again.
 * updatePropagateSchedule drops the cached schedule so the next request reads it afresh. Every
 * query binds the propagation name as its only parameter, so setEMConnection must be called before
 * any read.
 */
package oracle.sysman.emo.dist.streams.propagate;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * One propagation: its details with the rules it propagates by, the
 * statistics of its persistent and buffered queue, and its schedule. The
 * context attribute PROPAGATE_NAME names it.
 */
public class PropagateAdminObject
{
  private static final Category s_log = Category.getInstance("emo.streams.propagate");

  /** the events of the statistics pages of the buffered queue */
  private static final String VIEW_STATS_BUFFQ = "viewStatsBuffQ";

  /**
   * Listed in the order of the select list of DETAILS_QUERY. getPropagateDetailsBean pairs them by
   * index.
   */
  private static final String[] s_detailColumns =
    { "PROPAGATION_NAME", "SOURCE_QUEUE_OWNER", "SOURCE_QUEUE_NAME", "DESTINATION_QUEUE_OWNER",
      "DESTINATION_QUEUE_NAME", "DESTINATION_DBLINK", "RULE_SET_NAME", "NEGATIVE_RULE_SET_NAME",
      "STATUS" };

  private static final String DETAILS_QUERY =
    "SELECT propagation_name, source_queue_owner, source_queue_name, destination_queue_owner, " +
    "destination_queue_name, destination_dblink, rule_set_name, negative_rule_set_name, status " +
    "FROM dba_propagation WHERE propagation_name = ?";

  /** the schedule of the propagation's source queue to its destination */
  private static final String SCHEDULE_JOIN =
    " FROM dba_queue_schedules s, dba_propagation p WHERE p.propagation_name = ? " +
    "AND s.schema = p.source_queue_owner AND s.qname = p.source_queue_name " +
    "AND s.destination = p.destination_dblink";

  private static final String[] s_queueStatColumns =
    { "TOTAL_NUMBER", "TOTAL_BYTES", "FAILURES", "LAST_ERROR_MSG" };

  private static final String QUEUE_STATS_QUERY =
    "SELECT s.total_number, s.total_bytes, s.failures, s.last_error_msg" + SCHEDULE_JOIN;

  private static final String[] s_senderStatColumns = { "TOTAL_MSGS", "TOTAL_BYTES" };

  private static final String SENDER_STATS_QUERY =
    "SELECT v.total_msgs, v.total_bytes FROM v$propagation_sender v, dba_propagation p " +
    "WHERE p.propagation_name = ? AND v.queue_schema = p.source_queue_owner " +
    "AND v.queue_name = p.source_queue_name AND v.dblink = p.destination_dblink";

  /**
   * The column order follows the constructor parameters of PropagateScheduleBean, which
   * refreshScheduleBean fills by position from 1 to 6.
   */
  private static final String SCHEDULE_QUERY =
    "SELECT s.schedule_disabled, s.start_date, s.start_time, s.propagation_window, " +
    "s.next_time, s.latency" + SCHEDULE_JOIN;

  private EMConnection m_conn;
  private Locale m_locale = Locale.getDefault();
  private String m_name;
  private PropagateDetailsBean m_detailsBean;
  /**
   * Keyed by VIEW_STATS_BUFFQ for the buffered-queue bean and by the empty string for the
   * persistent-queue bean.
   */
  private Hashtable m_statsBeans = new Hashtable();
  private PropagateScheduleBean m_scheduleBean;

  public PropagateAdminObject(AdminObjectContext ctx)
  {
    m_name = (String)ctx.getContextAttribute("PROPAGATE_NAME");
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  /**
   * @return the details, read from the database on first use
   */
  public PropagateDetailsBean getPropagateDetailsBean() throws AdminObjectException
  {
    if (m_detailsBean == null)
    {
      String[] row = queryRow(DETAILS_QUERY, s_detailColumns.length);
      PropagateDetailsBean bean = new PropagateDetailsBean(m_name);
      // Columns that came back null are left out, so a key is missing from the details table
      // rather than mapped to null.
      for (int i = 0; i < row.length; i++)
        if (row[i] != null)
          bean.getDetails().put(s_detailColumns[i], row[i]);
      bean.setLocale(m_locale);
      m_detailsBean = bean;
    }
    return m_detailsBean;
  }

  /**
   * Finds the propagation's rules of a level (TABLE, SCHEMA or GLOBAL) whose
   * schema or object name contains the search string; a database error
   * leaves no rules found.
   */
  public void populateSearchData(String searchType, String searchString)
  {
    // The search text is trimmed, upper-cased and wrapped in wildcards: " emp " becomes %EMP%. A
    // null search text becomes %%, which matches every rule of the level.
    String like = "%" + (searchString == null ? "" : searchString.trim().toUpperCase()) + "%";
    try
    {
      ObjectsDataSource objects =
        (ObjectsDataSource)getPropagateDetailsBean().getDataSource().getTwoDDataSource();
      // The table is emptied before the query runs. Any failure, including a failure to load the
      // details bean, therefore leaves no rows, and the error is only logged.
      objects.clearDataSource();
      objects.setRows(m_conn.executeQuery(ObjectsDataSource.RULES_QUERY,
        new String[] {"PROPAGATION", m_name, searchType, like, like}, 6));
    }
    catch (Exception e)
    {
      s_log.error("searching the rules of propagation " + m_name, e);
    }
  }

  /**
   * @param event the statistics page's event: the buffered queue's, else the persistent queue's
   * @return the statistics of that page, read from the database on first use
   */
  public PropagateStatsBean getPropagateStatsBean(String event) throws AdminObjectException
  {
    // Any event other than VIEW_STATS_BUFFQ, including null, selects the persistent-queue
    // statistics.
    String key = VIEW_STATS_BUFFQ.equals(event) ? VIEW_STATS_BUFFQ : "";
    if (m_statsBeans.get(key) == null)
      refreshStatsBean(event);
    return (PropagateStatsBean)m_statsBeans.get(key);
  }

  /**
   * Reads the statistics of a statistics page again.
   */
  public void refreshStatsBean(String event) throws AdminObjectException
  {
    boolean buffered = VIEW_STATS_BUFFQ.equals(event);
    String[] columns = buffered ? s_senderStatColumns : s_queueStatColumns;
    Hashtable stats = new Hashtable();
    try
    {
      List rows = m_conn.executeQuery(buffered ? SENDER_STATS_QUERY : QUEUE_STATS_QUERY,
                                      new String[] {m_name}, columns.length);
      // Only the first row is used, and null values are left out. When there is no row, the bean
      // is given an empty table.
      for (int i = 0; !rows.isEmpty() && i < columns.length; i++)
        if (((String[])rows.get(0))[i] != null)
          stats.put(columns[i], ((String[])rows.get(0))[i]);
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
    PropagateStatsBean bean = new PropagateStatsBean(m_name,
      buffered ? "BUFFQ_STATS_TITLE" : "STATS_TITLE", stats);
    bean.setLocale(m_locale);
    // This replaces the cached bean for the same key, so getPropagateStatsBean returns the new
    // values afterwards.
    m_statsBeans.put(buffered ? VIEW_STATS_BUFFQ : "", bean);
  }

  /**
   * @return the schedule, read from the database on first use
   */
  public PropagateScheduleBean getPropagateScheduleBean() throws AdminObjectException
  {
    if (m_scheduleBean == null)
      refreshScheduleBean();
    return m_scheduleBean;
  }

  /**
   * Reads the schedule again.
   */
  public void refreshScheduleBean() throws AdminObjectException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = m_conn.prepareStatement(SCHEDULE_QUERY);
      stmt.setString(1, m_name);
      rs = stmt.executeQuery();
      // When there is no matching schedule row, this exception is not a SQLException, so it passes
      // the catch unchanged. The finally block still closes the statement and result set.
      if (!rs.next())
        throw new AdminObjectException("Propagation " + m_name + " has no schedule");
      m_scheduleBean = new PropagateScheduleBean(rs.getString(1), rs.getDate(2), rs.getString(3),
        rs.getString(4), rs.getString(5), rs.getString(6));
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * Changes the schedule and enables or disables it.
   * @param disabled Y or true to disable the schedule
   * @param startDate unused: the schedule keeps its start
   * @param startTime unused: the schedule keeps its start
   * @param duration the propagation window in seconds; empty for none
   * @param nextTime the date expression of the next window; empty for none
   * @param latency the latency in seconds; empty for the default
   * @return whether the schedule was changed
   */
  public boolean updatePropagateSchedule(String disabled, String startDate, String startTime,
                                         String duration, String nextTime, String latency)
    throws AdminObjectException
  {
    // First resolves the queue as owner.name and the destination link through the same join the
    // schedule query uses. If there is no schedule row, queryRow throws before any change is made.
    String[] schedule = queryRow("SELECT p.source_queue_owner || '.' || p.source_queue_name, " +
                                 "p.destination_dblink" + SCHEDULE_JOIN, 2);
    CallableStatement stmt = null;
    try
    {
      stmt = m_conn.prepareCall("BEGIN DBMS_AQADM.ALTER_PROPAGATION_SCHEDULE(queue_name => ?, " +
        "destination => ?, duration => ?, next_time => ?, latency => ?); END;");
      stmt.setString(1, schedule[0]);
      stmt.setString(2, schedule[1]);
      stmt.setString(3, emptyToNull(duration));
      stmt.setString(4, emptyToNull(nextTime));
      stmt.setString(5, emptyToNull(latency));
      stmt.execute();
      // The first statement is closed here because the variable is reused. The finally block only
      // closes whichever statement it holds last.
      JDBCUtil.close(stmt);
      // Only Y or true, in any case, disables the schedule. Any other value, including null,
      // enables it. If this second call fails, the ALTER call above has already run.
      boolean disable = "Y".equalsIgnoreCase(disabled) || "true".equalsIgnoreCase(disabled);
      stmt = m_conn.prepareCall("BEGIN DBMS_AQADM." + (disable ? "DISABLE" : "ENABLE") +
        "_PROPAGATION_SCHEDULE(queue_name => ?, destination => ?); END;");
      stmt.setString(1, schedule[0]);
      stmt.setString(2, schedule[1]);
      stmt.execute();
      // Dropping the cached bean makes the next getPropagateScheduleBean read the changed
      // schedule. The method either returns true or throws.
      m_scheduleBean = null;
      return true;
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  private static String emptyToNull(String value)
  {
    return value == null || value.trim().length() == 0 ? null : value.trim();
  }

  /**
   * Binds the propagation name, returns the first row only, and treats an empty result as a
   * missing propagation.
   */
  private String[] queryRow(String sql, int columns) throws AdminObjectException
  {
    try
    {
      List rows = m_conn.executeQuery(sql, new String[] {m_name}, columns);
      if (rows.isEmpty())
        throw new AdminObjectException("Propagation " + m_name + " does not exist");
      return (String[])rows.get(0);
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }
}
