/*
 * Manages the capture process named by the context attribute captureName, which is looked up again
 * on each call rather than stored. setEMConnection must be called before any query or action,
 * because every method uses m_conn. The details bean and the stats bean are read once and cached
 * on this object. Searches fill the details bean's rules table, and refreshStatsBean replaces the
 * cached statistics. SQL failures are rethrown as AdminObjectException carrying only the message.
 */
package oracle.sysman.emo.dist.streams.capture;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emo.dist.streams.propagate.ObjectsDataSource;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * One capture process: its status, start and stop, details with the rules
 * it captures by, statistics and the parallelism limit of its parameters.
 * The context attribute captureName names it.
 */
public class CaptureAdminObject
{
  /**
   * These names label DETAILS_QUERY's columns in select order, and isCaptureEnabled relies on
   * STATUS being at index 5.
   */
  private static final String[] s_detailColumns =
    { "CAPTURE_NAME", "QUEUE_OWNER", "QUEUE_NAME", "RULE_SET_NAME", "NEGATIVE_RULE_SET_NAME",
      "STATUS" };

  private static final String DETAILS_QUERY =
    "SELECT capture_name, queue_owner, queue_name, rule_set_name, negative_rule_set_name, " +
    "status FROM dba_capture WHERE capture_name = ?";

  private static final String[] s_statColumns =
    { "STATE", "TOTAL_MESSAGES_CAPTURED", "TOTAL_MESSAGES_ENQUEUED" };

  /**
   * V$STREAMS_APPLY has no row for a capture that is not running, which is why refreshStatsBean
   * allows an empty result.
   */
  private static final String STATS_QUERY =
    "SELECT state, total_messages_captured, total_messages_enqueued " +
    "FROM v$streams_capture WHERE capture_name = ?";

  private static final String PARALLEL_QUERY =
    "SELECT value FROM v$parameter WHERE name = 'parallel_max_servers'";

  /**
   * Lookups read the capture name from this context each time, so a setContext call takes effect
   * on the next call, but the cached beans keep the old capture's data.
   */
  private AdminObjectContext m_context;
  private EMConnection m_conn;
  private Locale m_locale = Locale.getDefault();
  /**
   * This stays null until the first call to getCaptureDetailsBean and is then reused; no method
   * here clears it.
   */
  private CaptureDetailsBean m_detailsBean;
  private CaptureStatsBean m_statsBean;

  public CaptureAdminObject(AdminObjectContext ctx)
  {
    m_context = ctx;
  }

  public void setContext(AdminObjectContext ctx)
  {
    m_context = ctx;
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  private String getCaptureName()
  {
    return (String)m_context.getContextAttribute("captureName");
  }

  /**
   * @return the capture's DBA_CAPTURE row, as strings in the order of the query
   */
  private String[] queryRow(String sql, int columns) throws AdminObjectException
  {
    try
    {
      // Every query passed here has exactly one bind, the capture name, and `columns` tells
      // executeQuery how many columns to read into each String[].
      List rows = m_conn.executeQuery(sql, new String[] {getCaptureName()}, columns);
      // A missing capture is reported as an exception rather than returned as null, so callers can
      // index the row directly.
      if (rows.isEmpty())
        throw new AdminObjectException("Capture process " + getCaptureName() + " does not exist");
      return (String[])rows.get(0);
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }

  public boolean isCaptureEnabled() throws AdminObjectException
  {
    // The DBA_CAPTURE row is read on every call instead of from the cached bean, so the status is
    // current. The comparison is case-sensitive.
    return "ENABLED".equals(queryRow(DETAILS_QUERY, s_detailColumns.length)[5]);
  }

  public void startCapture() throws AdminObjectException
  {
    call("BEGIN DBMS_CAPTURE_ADM.START_CAPTURE(capture_name => ?); END;");
  }

  public void stopCapture() throws AdminObjectException
  {
    call("BEGIN DBMS_CAPTURE_ADM.STOP_CAPTURE(capture_name => ?); END;");
  }

  private void call(String block) throws AdminObjectException
  {
    // The statement is set up before the try so that the finally block can close it whether the
    // prepare, the bind or the execute fails.
    CallableStatement stmt = null;
    try
    {
      stmt = m_conn.prepareCall(block);
      stmt.setString(1, getCaptureName());
      stmt.execute();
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

  /**
   * @return the details, read from the database on first use
   */
  public CaptureDetailsBean getCaptureDetailsBean() throws AdminObjectException
  {
    if (m_detailsBean == null)
    {
      String[] row = queryRow(DETAILS_QUERY, s_detailColumns.length);
      CaptureDetailsBean bean = new CaptureDetailsBean(getCaptureName());
      // Null columns are left out of the map, so a capture without a negative rule set has no
      // NEGATIVE_RULE_SET_NAME key at all.
      for (int i = 0; i < row.length; i++)
        if (row[i] != null)
          bean.getDetails().put(s_detailColumns[i], row[i]);
      // The locale is applied as the bean is built, so a later setLocale here does not reach a
      // bean that is already cached.
      bean.setLocale(m_locale);
      m_detailsBean = bean;
    }
    return m_detailsBean;
  }

  /**
   * @return the table of the rules found by the last search
   */
  public SimpleTableUIDataSource getDataSource() throws AdminObjectException
  {
    return getCaptureDetailsBean().getDataSource();
  }

  /**
   * Finds the capture's rules of a level (TABLE, SCHEMA or GLOBAL) whose
   * schema or object name contains the search string.
   */
  public void populateSearchData(String searchType, String searchString)
    throws AdminObjectException
  {
    // The search string is trimmed, upper-cased and wrapped in wildcards, so " emp " becomes
    // "%EMP%". A null string gives "%%", which matches any name that is not null.
    String like = "%" + (searchString == null ? "" : searchString.trim().toUpperCase()) + "%";
    ObjectsDataSource objects = getCaptureDetailsBean().getObjectsDataSource();
    try
    {
      // The binds follow the order RULES_QUERY expects: the process type "CAPTURE", the capture
      // name, the rule level, then the same pattern twice for schema and object. Six columns are
      // read per row.
      objects.setRows(m_conn.executeQuery(ObjectsDataSource.RULES_QUERY,
        new String[] {"CAPTURE", getCaptureName(), searchType, like, like}, 6));
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }

  /**
   * @return the statistics, read from the database on first use
   */
  public CaptureStatsBean getCaptureStatsBean() throws AdminObjectException
  {
    if (m_statsBean == null)
      refreshStatsBean();
    return m_statsBean;
  }

  /**
   * Reads the statistics again; a capture that does not run has none.
   */
  public void refreshStatsBean() throws AdminObjectException
  {
    Hashtable stats = new Hashtable();
    try
    {
      List rows = m_conn.executeQuery(STATS_QUERY, new String[] {getCaptureName()},
                                      s_statColumns.length);
      // The empty check sits in the loop condition, so a capture that is not running leaves the
      // map empty instead of failing on rows.get(0).
      for (int i = 0; !rows.isEmpty() && i < s_statColumns.length; i++)
        if (((String[])rows.get(0))[i] != null)
          stats.put(s_statColumns[i], ((String[])rows.get(0))[i]);
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
    // A new bean always replaces the cached one, even when it is empty, so a capture that stopped
    // shows no statistics rather than its old ones.
    m_statsBean = new CaptureStatsBean(getCaptureName(), stats);
    m_statsBean.setLocale(m_locale);
  }

  /**
   * @return the instance's parallel_max_servers, or -1 when it can't be read
   */
  public int getParallelServersMaxValue() throws AdminObjectException
  {
    try
    {
      List rows = m_conn.executeQuery(PARALLEL_QUERY, null, 1);
      // The value is trimmed before parsing, so " 40 " gives 40. With no row the method returns -1
      // instead of throwing.
      return rows.isEmpty() ? -1 : Integer.parseInt(((String[])rows.get(0))[0].trim());
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }
}
