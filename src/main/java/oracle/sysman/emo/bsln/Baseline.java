/*
 * Persists a target's metric baseline in the MGMT_BSLN tables and computes its statistics. A
 * baseline is keyed by its target name, target type and name joined with dots. load reads the
 * type, subinterval key, days and intervals. create writes the header row, then the intervals,
 * then the per-data-source statistics from computeStatistics, which builds DataSource objects and
 * hands them the time spans. A baseline turns static once addInterval is called, so intervals must
 * be added before create. queryRow and update are shared helpers that bind parameters by position
 * and close their statements, and DataSource uses them too.
 */
package oracle.sysman.emo.bsln;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * One metric baseline of a target: static, over fixed time intervals, or rolling, over the
 * trailing days up to now. Its statistics are computed per baselined metric (data source) over
 * the metric values collected within its time span.
 */
public class Baseline
{
  private EMConnection m_connection;
  private String m_name;
  private String m_targetName;
  private String m_targetType;
  /**
   * Trailing days of a rolling baseline; load sets 0 when the stored value is null, and create
   * never stores it for a static one.
   */
  private int m_intervalDays;
  /**
   * Subinterval key such as HX or XD that DataSource reads from here to bucket values; a null key
   * puts every value in the single bucket X/X.
   */
  private String m_subdividedBy;
  /** Intervals of a static baseline, each a Timestamp[] { begin, end }. */
  private Vector m_intervals = new Vector();
  /**
   * True once an interval is added or when the stored type is S; it decides the stored type, the
   * spans and whether create may replace an existing row.
   */
  private boolean m_static;

  /**
   * Nothing is read from the store until load is called, so a new instance is rolling, with no
   * intervals and 0 days.
   */
  Baseline(EMConnection conn, String name, String targetName, String targetType)
  {
    m_connection = conn;
    m_name = name;
    m_targetName = targetName;
    m_targetType = targetType;
  }

  public boolean isStatic()
  {
    return m_static;
  }

  public String getName()
  {
    return m_name;
  }

  public String getTargetName()
  {
    return m_targetName;
  }

  public String getTargetType()
  {
    return m_targetType;
  }

  public int getIntervalDays()
  {
    return m_intervalDays;
  }

  public void setIntervalDays(int days)
  {
    m_intervalDays = days;
  }

  public String getSubdividedBy()
  {
    return m_subdividedBy;
  }

  public void setSubdividedBy(String key)
  {
    m_subdividedBy = key;
  }

  /**
   * Adds a time interval; a baseline with intervals is static.
   */
  public void addInterval(Timestamp begin, Timestamp end)
  {
    m_intervals.addElement(new Timestamp[] { begin, end });
    // Any interval turns the baseline static, so create will then refuse to replace an existing
    // baseline of the same name.
    m_static = true;
  }

  /** @return the key of the baseline in the store */
  private String _getGuid()
  {
    // Example: target db1, type host and baseline name weekday give the key db1.host.weekday.
    return m_targetName + "." + m_targetType + "." + m_name;
  }

  /**
   * Reads the baseline from the store.
   * @return false when there is no baseline of this name
   */
  public boolean load() throws SQLException
  {
    // A missing header row means the baseline is absent, and the object is left unchanged in that
    // case.
    Object[] row = queryRow(m_connection, "SELECT TYPE, SUBINTERVAL_KEY, INTERVAL_DAYS " +
                            "FROM MGMT_BSLN_BASELINES WHERE BSLN_GUID = ?",
                            new Object[] { _getGuid() });
    if (row == null)
      return false;
    // Any type other than S counts as rolling.
    m_static = "S".equals(row[0]);
    m_subdividedBy = (String)row[1];
    m_intervalDays = row[2] == null ? 0 : ((Number)row[2]).intValue();
    // Held intervals are cleared first so that a second load does not append copies of the stored
    // ones.
    m_intervals.removeAllElements();
    PreparedStatement stmt = m_connection.prepareStatement(
      "SELECT INTERVAL_BEGIN, INTERVAL_END FROM MGMT_BSLN_INTERVALS WHERE BSLN_GUID = ? " +
      "ORDER BY INTERVAL_BEGIN");
    ResultSet rs = null;
    try
    {
      stmt.setString(1, _getGuid());
      rs = stmt.executeQuery();
      while (rs.next())
        m_intervals.addElement(new Timestamp[] { rs.getTimestamp(1), rs.getTimestamp(2) });
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    return true;
  }

  /**
   * Stores the baseline with its statistics. A static baseline keeps its intervals; a rolling
   * one spans the given trailing days and replaces a rolling baseline of the same name.
   * @param subdividedBy the subinterval key
   * @param intervalDays the days of a rolling baseline; ignored for a static one
   */
  public void create(String subdividedBy, int intervalDays) throws SQLException
  {
    // The key is set before statistics are computed, because DataSource reads it from this object
    // when it buckets values.
    m_subdividedBy = subdividedBy;
    if (!m_static)
      m_intervalDays = intervalDays;
    // The existing row decides: a static baseline never replaces one, and a rolling one never
    // replaces a static one; only rolling over rolling reaches drop. Example: existing type R and
    // a new rolling baseline give drop then insert, while existing type S throws.
    Object[] row = queryRow(m_connection, "SELECT TYPE FROM MGMT_BSLN_BASELINES WHERE BSLN_GUID = ?",
                            new Object[] { _getGuid() });
    if (row != null && (m_static || "S".equals(row[0])))
      throw new SQLException("Baseline " + m_name + " already exists");
    // drop also removes the old intervals, statistics and threshold parameters, so the new
    // baseline starts without thresholds.
    if (row != null)
      drop();
    // Every new baseline is inserted as INACTIVE; setActive has to be called to make it the
    // target's active one.
    update(m_connection, "INSERT INTO MGMT_BSLN_BASELINES (BSLN_GUID, TARGET_NAME, TARGET_TYPE, " +
           "NAME, TYPE, SUBINTERVAL_KEY, INTERVAL_DAYS, STATUS) VALUES (?, ?, ?, ?, ?, ?, ?, 'INACTIVE')",
           new Object[] { _getGuid(), m_targetName, m_targetType, m_name, m_static ? "S" : "R",
                          m_subdividedBy, m_static ? null : Integer.valueOf(m_intervalDays) });
    // Intervals come from addInterval or load, so a rolling baseline normally writes none here.
    for (int i = 0; i < m_intervals.size(); i++)
    {
      Timestamp[] interval = (Timestamp[])m_intervals.elementAt(i);
      update(m_connection, "INSERT INTO MGMT_BSLN_INTERVALS (BSLN_GUID, INTERVAL_BEGIN, INTERVAL_END) " +
             "VALUES (?, ?, ?)", new Object[] { _getGuid(), interval[0], interval[1] });
    }
    // Statistics come from the values collected in the spans at this moment; a rolling baseline's
    // span ends at the current time.
    DataSource[] dataSources = computeStatistics();
    for (int i = 0; i < dataSources.length; i++)
    {
      Hashtable statistics = dataSources[i].getSubintervalStatistics();
      // There is one row per subinterval that had values, plus the current subinterval even when
      // it had none; stats holds count, average, minimum, maximum and deviation, and the last four
      // may be null.
      for (Enumeration e = statistics.keys(); e.hasMoreElements(); )
      {
        String subinterval = (String)e.nextElement();
        Object[] stats = (Object[])statistics.get(subinterval);
        update(m_connection, "INSERT INTO MGMT_BSLN_STATISTICS (BSLN_GUID, DATASOURCE_GUID, " +
               "SUBINTERVAL, SAMPLE_COUNT, AVERAGE, MINIMUM, MAXIMUM, SDEV) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
               new Object[] { _getGuid(), dataSources[i].getGuid(), subinterval, stats[0], stats[1],
                              stats[2], stats[3], stats[4] });
      }
    }
  }

  /**
   * Removes the baseline with its intervals, statistics and thresholds.
   * @throws SQLException when there is no such baseline
   */
  public void drop() throws SQLException
  {
    Object[] key = { _getGuid() };
    // The header delete alone decides existence: a missing baseline throws before any child row is
    // touched, and the child deletes are not checked.
    if (update(m_connection, "DELETE FROM MGMT_BSLN_BASELINES WHERE BSLN_GUID = ?", key) == 0)
      throw new SQLException("Baseline " + m_name + " does not exist");
    update(m_connection, "DELETE FROM MGMT_BSLN_INTERVALS WHERE BSLN_GUID = ?", key);
    update(m_connection, "DELETE FROM MGMT_BSLN_STATISTICS WHERE BSLN_GUID = ?", key);
    update(m_connection, "DELETE FROM MGMT_BSLN_THRESHOLD_PARMS WHERE BSLN_GUID = ?", key);
  }

  /**
   * Makes the baseline the target's active one, or deactivates it. A target has at most one
   * active baseline.
   */
  public void setActive(boolean active) throws SQLException
  {
    // Activating first sets every baseline of the target inactive, which keeps at most one active;
    // deactivating leaves the other baselines alone.
    if (active)
      update(m_connection, "UPDATE MGMT_BSLN_BASELINES SET STATUS = 'INACTIVE' WHERE " +
             "TARGET_NAME = ? AND TARGET_TYPE = ?", new Object[] { m_targetName, m_targetType });
    // Zero updated rows means the key is absent; when activating, the target's other baselines
    // have already been made inactive by this point.
    if (update(m_connection, "UPDATE MGMT_BSLN_BASELINES SET STATUS = ? WHERE BSLN_GUID = ?",
               new Object[] { active ? "ACTIVE" : "INACTIVE", _getGuid() }) == 0)
      throw new SQLException("Baseline " + m_name + " does not exist");
  }

  /**
   * Computes, without storing them, the statistics of each metric of the target over the
   * baseline's time span.
   */
  public DataSource[] computeStatistics() throws SQLException
  {
    // Every data source registered for the target is included, whether or not it has values in the
    // spans.
    Vector dataSources = new Vector();
    PreparedStatement stmt = m_connection.prepareStatement(
      "SELECT DATASOURCE_GUID FROM MGMT_BSLN_DATASOURCES WHERE TARGET_NAME = ? AND TARGET_TYPE = ? " +
      "ORDER BY DATASOURCE_GUID");
    ResultSet rs = null;
    try
    {
      stmt.setString(1, m_targetName);
      stmt.setString(2, m_targetType);
      rs = stmt.executeQuery();
      while (rs.next())
        dataSources.addElement(newDataSource(rs.getString(1)));
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    // The spans are taken once, so all data sources share the same end time.
    Timestamp[][] spans = _getSpans();
    for (int i = 0; i < dataSources.size(); i++)
      ((DataSource)dataSources.elementAt(i)).computeStatistics(spans);
    return (DataSource[])dataSources.toArray(new DataSource[0]);
  }

  /** @return the time intervals of the baseline; a rolling one's ends now */
  private Timestamp[][] _getSpans()
  {
    // Static intervals come back in the order they were added or loaded, each as { begin, end }.
    if (m_static)
      return (Timestamp[][])m_intervals.toArray(new Timestamp[0][]);
    // Example: 7 days gives a begin 604,800,000 ms before now; the long constants keep the product
    // from overflowing int.
    long now = System.currentTimeMillis();
    return new Timestamp[][] { { new Timestamp(now - m_intervalDays * 24L * 60L * 60L * 1000L),
                                 new Timestamp(now) } };
  }

  /**
   * @return the metrics with stored statistics of this baseline
   */
  public DataSource[] getBaselinedDataSources() throws SQLException
  {
    // Only data sources with at least one stored statistics row for this baseline are returned,
    // and retrieveStatistics then fills each with its names, its current-subinterval statistics
    // and its threshold parameters.
    Vector dataSources = new Vector();
    PreparedStatement stmt = m_connection.prepareStatement(
      "SELECT DISTINCT DATASOURCE_GUID FROM MGMT_BSLN_STATISTICS WHERE BSLN_GUID = ? ORDER BY DATASOURCE_GUID");
    ResultSet rs = null;
    try
    {
      stmt.setString(1, _getGuid());
      rs = stmt.executeQuery();
      while (rs.next())
        dataSources.addElement(newDataSource(rs.getString(1)));
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    for (int i = 0; i < dataSources.size(); i++)
      ((DataSource)dataSources.elementAt(i)).retrieveStatistics();
    return (DataSource[])dataSources.toArray(new DataSource[0]);
  }

  public DataSource newDataSource(String guid)
  {
    // Each data source keeps a reference back to this baseline and shares its connection.
    return new DataSource(this, m_connection, guid);
  }

  /**
   * @return the baselined metrics with their statistics and their values of the last day
   */
  public DataSource[] getDataSourceTrends(HttpServletRequest req) throws SQLException
  {
    long now = System.currentTimeMillis();
    // The one-day window starts 86,400,000 ms before now.
    return getDataSourceTrends(req, new Timestamp(now - 24L * 60L * 60L * 1000L), new Timestamp(now));
  }

  /**
   * @return the baselined metrics with their statistics and their values of the interval
   */
  public DataSource[] getDataSourceTrends(HttpServletRequest req, Timestamp begin, Timestamp end)
    throws SQLException
  {
    // getBaselinedDataSources already reads the statistics, and the overload below reads them
    // again before it reads the values.
    DataSource[] dataSources = getBaselinedDataSources();
    getDataSourceTrends(req, dataSources, begin, end);
    return dataSources;
  }

  /**
   * Fills the given metrics with their statistics and their values of the last day.
   */
  public void getDataSourceTrends(HttpServletRequest req, DataSource[] dataSources)
    throws SQLException
  {
    long now = System.currentTimeMillis();
    getDataSourceTrends(req, dataSources, new Timestamp(now - 24L * 60L * 60L * 1000L),
                        new Timestamp(now));
  }

  /**
   * Fills the given metrics with their statistics and their values of the interval.
   */
  public void getDataSourceTrends(HttpServletRequest req, DataSource[] dataSources,
                                  Timestamp begin, Timestamp end) throws SQLException
  {
    for (int i = 0; i < dataSources.length; i++)
    {
      // Statistics are read again for each given data source, so on arrays from computeStatistics
      // a stored row for the current subinterval replaces the computed values.
      dataSources[i].retrieveStatistics();
      dataSources[i].retrieveValues(begin, end);
    }
  }

  /**
   * Stores the threshold parameters of the given metrics, replacing those set before.
   */
  public void setThresholdParameters(DataSource[] dataSources) throws SQLException
  {
    for (int i = 0; i < dataSources.length; i++)
    {
      DataSource ds = dataSources[i];
      // The old row is always deleted first, so a method of "NULL" clears the parameters without
      // inserting a new row.
      update(m_connection, "DELETE FROM MGMT_BSLN_THRESHOLD_PARMS WHERE BSLN_GUID = ? AND " +
             "DATASOURCE_GUID = ?", new Object[] { _getGuid(), ds.getGuid() });
      if (!"NULL".equals(ds.getThresholdMethod()))
        update(m_connection, "INSERT INTO MGMT_BSLN_THRESHOLD_PARMS (BSLN_GUID, DATASOURCE_GUID, " +
               "THRESHOLD_METHOD, WARNING_PARAM, CRITICAL_PARAM, NUM_OCCURRENCES, FAIL_ACTION) " +
               "VALUES (?, ?, ?, ?, ?, ?, ?)",
               new Object[] { _getGuid(), ds.getGuid(), ds.getThresholdMethod(),
                              ds.getWarningParameter(), ds.getCriticalParameter(),
                              ds.getOccurrences(), ds.getNoDataAction() });
    }
  }

  String getGuid()
  {
    // Gives DataSource the key for its own queries.
    return _getGuid();
  }

  /**
   * @return the first row of a query, or null
   */
  static Object[] queryRow(EMConnection conn, String sql, Object[] params) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    ResultSet rs = null;
    try
    {
      // Parameters bind by position from 1 through setObject; only the first row is read, and the
      // finally block closes the statement even on the early null return.
      for (int i = 0; i < params.length; i++)
        stmt.setObject(i + 1, params[i]);
      rs = stmt.executeQuery();
      if (!rs.next())
        return null;
      // The row length follows the query's columns, so callers index by the order of their SELECT
      // list.
      Object[] row = new Object[rs.getMetaData().getColumnCount()];
      for (int i = 0; i < row.length; i++)
        row[i] = rs.getObject(i + 1);
      return row;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * @return the rows a statement changed
   */
  static int update(EMConnection conn, String sql, Object[] params) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < params.length; i++)
        stmt.setObject(i + 1, params[i]);
      // The count returned here is what drop and setActive use to detect a missing baseline.
      return stmt.executeUpdate();
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }
}
