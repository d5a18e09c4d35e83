/*
 * Answers baseline questions about one target by querying the MGMT_BSLN_* tables through the bound
 * connection: which baselines exist, which one is active, how many days of values are stored, how
 * long values are kept and whether collection is on. It also switches collection on or off.
 * newBaseline builds a Baseline object and getBaseline loads it, and both getBaselines and
 * getActiveBaseline go through getBaseline, so a baseline that fails to load comes back as null.
 * The collecting flag is cached per target in m_collecting. enableCollection drops the cached
 * entry before it updates, and forgetCollecting drops it so the next isCollecting reads the table
 * again.
 */
package oracle.sysman.emo.bsln;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The baseline service over the repository's baseline store (tables MGMT_BSLN_*). It works on
 * the connection it is bound to; baselines it hands out keep the connection they were made with.
 */
public class EmBaselineEngine implements BaselineEngine
{
  private static final Category s_log = Category.getInstance("oracle.sysman.emo.bsln");

  /**
   * Subinterval keys, coarsest first, with the days a baseline needs for each: none, day and
   * night, weekdays and weekend, both, day of week, day and night by day of week.
   */
  static final String[] s_subintervalKeys = { "XX", "HX", "XW", "HW", "XD", "HD" };
  /**
   * Parallel to s_subintervalKeys: entry i is the fewest baseline days that offer key i, so the
   * two arrays must keep the same length and order.
   */
  static final int[] s_subintervalDays = { 1, 1, 7, 7, 14, 14 };

  private EMConnection m_connection;
  /** Collecting state by "name.type", as last read. */
  private Hashtable m_collecting = new Hashtable();
  private String m_targetType;
  private String m_genBundle;
  private String m_extBundle;

  public EmBaselineEngine(EMConnection conn)
  {
    m_connection = conn;
  }

  public void setConnection(EMConnection conn)
  {
    // Later queries and later newBaseline calls use this connection; the cached collecting flags
    // are kept, not cleared.
    m_connection = conn;
  }

  /**
   * Names the bundles that label the metrics of a target type.
   */
  public void initializeResources(String targetType, String genBundle, String extBundle)
  {
    m_targetType = targetType;
    m_genBundle = genBundle;
    m_extBundle = extBundle;
  }

  public void forgetCollecting(String targetName, String targetType)
  {
    // The key joins name and type with a dot, the same way isCollecting builds it, so the next
    // isCollecting for this target queries MGMT_BSLN_TARGETS again.
    m_collecting.remove(targetName + "." + targetType);
  }

  public Baseline[] getBaselines(String targetName, String targetType) throws SQLException
  {
    // Names are gathered first, and the statement is closed before any baseline is loaded through
    // getBaseline.
    Vector bslns = new Vector();
    PreparedStatement stmt = m_connection.prepareStatement(
      "SELECT NAME FROM MGMT_BSLN_BASELINES WHERE TARGET_NAME = ? AND TARGET_TYPE = ? ORDER BY NAME");
    ResultSet rs = null;
    try
    {
      stmt.setString(1, targetName);
      stmt.setString(2, targetType);
      rs = stmt.executeQuery();
      while (rs.next())
        bslns.addElement(rs.getString(1));
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    // A name whose baseline fails to load leaves null in its slot, since getBaseline returns null
    // then; the array length always equals the number of names found.
    Baseline[] result = new Baseline[bslns.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = getBaseline((String)bslns.elementAt(i), targetName, targetType);
    return result;
  }

  public int getAccumulation(String targetName, String targetType) throws SQLException
  {
    PreparedStatement stmt = m_connection.prepareStatement(
      "SELECT MIN(v.COLLECTION_TIME), MAX(v.COLLECTION_TIME) FROM MGMT_BSLN_METRIC_VALUES v, " +
      "MGMT_BSLN_DATASOURCES d WHERE v.DATASOURCE_GUID = d.DATASOURCE_GUID AND " +
      "d.TARGET_NAME = ? AND d.TARGET_TYPE = ?");
    ResultSet rs = null;
    try
    {
      stmt.setString(1, targetName);
      stmt.setString(2, targetType);
      rs = stmt.executeQuery();
      // MIN and MAX with no GROUP BY always return one row, with nulls when nothing is stored, so
      // an empty store gives 0 through the null check.
      if (!rs.next() || rs.getTimestamp(1) == null)
        return 0;
      long span = rs.getTimestamp(2).getTime() - rs.getTimestamp(1).getTime();
      // Whole days between the first and last stored value, rounded down: values from 9:00 on one
      // day to 8:00 three days later span 71 hours, giving 2.
      return (int)(span / (24L * 60L * 60L * 1000L));
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  public int getRetention(String targetName, String targetType) throws SQLException
  {
    Object[] row = _queryRow("SELECT RETENTION_DAYS FROM MGMT_BSLN_TARGETS " +
                             "WHERE TARGET_NAME = ? AND TARGET_TYPE = ?", targetName, targetType);
    // No target row and a null column both read as 0 days.
    return (row == null || row[0] == null) ? 0 : ((Number)row[0]).intValue();
  }

  public Baseline getActiveBaseline(String targetName, String targetType) throws SQLException
  {
    Object[] row = _queryRow("SELECT NAME FROM MGMT_BSLN_BASELINES WHERE TARGET_NAME = ? AND " +
                             "TARGET_TYPE = ? AND STATUS = 'ACTIVE'", targetName, targetType);
    // The first ACTIVE row found is used; if it cannot be loaded the result is null, the same as
    // when no baseline is active.
    return row == null ? null : getBaseline((String)row[0], targetName, targetType);
  }

  /**
   * A key is offered when the baseline spans at least its days; with no days chosen (0) every
   * key is offered.
   */
  public String[] getSubintervalKeys(String targetName, String targetType, int intervalDays)
  {
    Vector keys = new Vector();
    // With intervalDays 7 the keys XX, HX, XW and HW are offered; with 3 only XX and HX.
    for (int i = 0; i < s_subintervalKeys.length; i++)
      if (intervalDays <= 0 || s_subintervalDays[i] <= intervalDays)
        keys.addElement(s_subintervalKeys[i]);
    return (String[])keys.toArray(new String[0]);
  }

  public String getPreferredSubintervalKey(String targetName, String targetType, int intervalDays)
  {
    String[] keys = getSubintervalKeys(targetName, targetType, intervalDays);
    // Keys come coarsest first, so the last one is the finest the interval allows. The list is
    // never empty: any interval of 1 day or more keeps the two 1-day keys, and 0 or less keeps all
    // of them.
    return keys[keys.length - 1];
  }

  public int getDataAvailabilityGranularity(String targetName, String targetType)
    throws SQLException
  {
    // Only tells whether the target row exists, 1 if it does and 0 if not; no finer granularity is
    // read.
    return _queryRow("SELECT 1 FROM MGMT_BSLN_TARGETS WHERE TARGET_NAME = ? AND TARGET_TYPE = ?",
                     targetName, targetType) == null ? 0 : 1;
  }

  public boolean isCollecting(String targetName, String targetType) throws SQLException
  {
    String key = targetName + "." + targetType;
    // A cached false is kept too, so a target without a row is queried only once until
    // forgetCollecting or enableCollection clears the entry.
    Boolean collecting = (Boolean)m_collecting.get(key);
    if (collecting == null)
    {
      Object[] row = _queryRow("SELECT COLLECTING FROM MGMT_BSLN_TARGETS WHERE TARGET_NAME = ? " +
                               "AND TARGET_TYPE = ?", targetName, targetType);
      // Only the exact value Y counts as collecting; a missing row or any other value is cached as
      // false.
      collecting = Boolean.valueOf(row != null && "Y".equals(row[0]));
      m_collecting.put(key, collecting);
    }
    return collecting.booleanValue();
  }

  /**
   * @return the baseline, or null when there is none or it cannot be read (logged)
   */
  public Baseline getBaseline(String name, String targetName, String targetType)
  {
    Baseline bsln = newBaseline(name, targetName, targetType);
    try
    {
      // load answering false means there is no such baseline; a database error is logged and also
      // gives null, so callers cannot tell the two cases apart.
      return bsln.load() ? bsln : null;
    }
    catch (SQLException e)
    {
      s_log.error(e.getMessage(), e);
      return null;
    }
  }

  public Baseline newBaseline(String name, String targetName, String targetType)
  {
    // The baseline is only constructed, not loaded; getBaseline is the path that reads its stored
    // state.
    return new Baseline(m_connection, name, targetName, targetType);
  }

  /**
   * Baselines are administered only for targets that the repository knows.
   */
  public boolean canAdminister(String targetName, String targetType)
  {
    try
    {
      // Checks MGMT_TARGETS rather than the baseline tables, so a known target can be administered
      // before it has any baseline row; a query failure is logged and answers false.
      return _queryRow("SELECT 1 FROM MGMT_TARGETS WHERE TARGET_NAME = ? AND TARGET_TYPE = ?",
                       targetName, targetType) != null;
    }
    catch (SQLException e)
    {
      s_log.error(e.getMessage(), e);
      return false;
    }
  }

  /**
   * @throws SQLException also when the target's metrics may not be baselined
   */
  public void enableCollection(String targetName, String targetType, boolean enable)
    throws SQLException
  {
    // The cache entry is dropped before the update, so even after a failed update the next
    // isCollecting reads the table.
    forgetCollecting(targetName, targetType);
    PreparedStatement stmt = m_connection.prepareStatement(
      "UPDATE MGMT_BSLN_TARGETS SET COLLECTING = ? WHERE TARGET_NAME = ? AND TARGET_TYPE = ?");
    try
    {
      stmt.setString(1, enable ? "Y" : "N");
      stmt.setString(2, targetName);
      stmt.setString(3, targetType);
      // Zero updated rows means the target has no MGMT_BSLN_TARGETS row, and this is reported as
      // an SQLException rather than ignored.
      if (stmt.executeUpdate() == 0)
        throw new SQLException("Metrics of target " + targetName + " cannot be baselined");
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  /**
   * @return the first row of a query with two string parameters, or null
   */
  private Object[] _queryRow(String sql, String p1, String p2) throws SQLException
  {
    // The two strings become the first and second bind parameters, in that order.
    return Baseline.queryRow(m_connection, sql, new Object[] { p1, p2 });
  }
}
