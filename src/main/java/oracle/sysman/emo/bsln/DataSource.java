/*
 * Holds one metric of a baseline: its names, statistics, recent values and threshold parameters,
 * read from the MGMT_BSLN tables through Baseline's queryRow helper. Baseline calls
 * computeStatistics with its spans to bucket collected values by subinterval and compute count,
 * average, minimum, maximum and sample deviation. Baseline calls retrieveStatistics to read the
 * stored statistics of the current subinterval, and retrieveValues then loads a time window that
 * getNormalizedValues scales against those statistics. The subinterval key is always taken from
 * the owning baseline at call time, so it must be set there first.
 */
package oracle.sysman.emo.bsln;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * One metric of a target as a baseline sees it: its statistics over the baseline's time span, in
 * each subinterval of the baseline's subinterval key (those of the current subinterval at hand),
 * its recent values, normalized against them, and the alert threshold parameters set on it.
 */
public class DataSource
{
  private Baseline m_baseline;
  private EMConnection m_connection;
  private String m_guid;
  private String m_metricName;
  private String m_metricColumn;
  private String m_category;
  /**
   * Set only by _setStatistics, so it stays false when no stored row matches the current
   * subinterval.
   */
  private boolean m_baselined;
  /**
   * These statistics are those of the current subinterval only; average, minimum and maximum are
   * null with no values, and the deviation is null with fewer than two.
   */
  private int m_sampleCount;
  private Double m_average;
  private Double m_minimum;
  private Double m_maximum;
  private Double m_deviation;
  /**
   * Kept as text and parsed when normalizing, so a non-numeric value makes getNormalizedValues
   * throw NumberFormatException.
   */
  private String m_damp;
  /** Computed statistics by subinterval, each an Object[] { count, average, min, max, sdev }. */
  private Hashtable m_subintervalStatistics = new Hashtable();
  /** Values of a trend, each an Object[] { Timestamp, Double }. */
  private Vector m_values = new Vector();
  /**
   * The threshold fields stay null until read or set, and Baseline stores them as they are.
   */
  private String m_thresholdMethod;
  private Float m_warningParameter;
  private Float m_criticalParameter;
  private Integer m_occurrences;
  private String m_noDataAction;

  DataSource(Baseline bsln, EMConnection conn, String guid)
  {
    m_baseline = bsln;
    m_connection = conn;
    m_guid = guid;
  }

  public String getGuid()
  {
    return m_guid;
  }

  public Baseline getBaseline()
  {
    return m_baseline;
  }

  /** @return whether the metric's statistics have been computed or read */
  public boolean isBaselined()
  {
    return m_baselined;
  }

  public String getMetricName()
  {
    return m_metricName;
  }

  public String getMetricColumn()
  {
    return m_metricColumn;
  }

  /** @return the chart category: "performance", "demand" or "workload" */
  public String getCategory()
  {
    return m_category;
  }

  public int getSampleCount()
  {
    return m_sampleCount;
  }

  public Double getAverage()
  {
    return m_average;
  }

  public Double getMinimum()
  {
    return m_minimum;
  }

  public Double getMaximum()
  {
    return m_maximum;
  }

  public Double getDeviation()
  {
    return m_deviation;
  }

  /** Sets the damping of the metric's normalized chart. */
  public void setDamp(String damp)
  {
    m_damp = damp;
  }

  public Vector getValues()
  {
    return m_values;
  }

  /**
   * @return the values normalized against the statistics, each Object[] { Timestamp, Double }:
   *         the value's distance from the average in standard deviations, divided by the damping
   *         (1 when none is set); none without a deviation
   */
  public Vector getNormalizedValues()
  {
    Vector normalized = new Vector();
    // Missing statistics or a zero deviation would divide by null or zero, so an empty list is
    // returned instead.
    if (m_average == null || m_deviation == null || m_deviation.doubleValue() == 0)
      return normalized;
    // Example: value 14, average 10, deviation 2 and damp "2" give (14 - 10) / (2 * 2) = 1.0.
    double damp = m_damp == null ? 1 : Double.parseDouble(m_damp);
    for (int i = 0; i < m_values.size(); i++)
    {
      Object[] value = (Object[])m_values.elementAt(i);
      normalized.addElement(new Object[] { value[0], Double.valueOf((((Double)value[1]).doubleValue() -
        m_average.doubleValue()) / (m_deviation.doubleValue() * damp)) });
    }
    return normalized;
  }

  /**
   * @return the computed statistics by subinterval
   */
  Hashtable getSubintervalStatistics()
  {
    return m_subintervalStatistics;
  }

  /**
   * @param key a subinterval key: H (hour of day) or X, then D (day of week), W (weekday or
   *        weekend) or X; null for none
   * @return the subinterval of the time under the key, such as "13/X" for 13:20 under HX
   */
  static String getSubinterval(String key, Timestamp time)
  {
    // The default Calendar uses the JVM's time zone, so the hour and weekday buckets depend on the
    // zone where this runs.
    Calendar cal = Calendar.getInstance();
    cal.setTime(time);
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a D key yields "1" to "7".
    int day = cal.get(Calendar.DAY_OF_WEEK);
    // A null key gives X/X, and a non-null key shorter than two characters throws
    // StringIndexOutOfBoundsException.
    char dayKey = key == null ? 'X' : key.charAt(1);
    // Example: key HW at 13:20 on a Saturday gives 13/WE, and key XD on a Tuesday gives X/3.
    return (key != null && key.charAt(0) == 'H' ? String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) : "X")
      + "/" + (dayKey == 'D' ? String.valueOf(day) : dayKey == 'W' ?
               (day == Calendar.SATURDAY || day == Calendar.SUNDAY ? "WE" : "WD") : "X");
  }

  /**
   * @return the current subinterval of the baseline's key
   */
  private String _getCurrentSubinterval()
  {
    // Each call reads the clock anew and uses the baseline's key as it is at that moment.
    return getSubinterval(m_baseline.getSubdividedBy(), new Timestamp(System.currentTimeMillis()));
  }

  /**
   * Reads the metric's names and its statistics stored for the baseline.
   */
  public void retrieveStatistics() throws SQLException
  {
    // Names are read first and are left as they were when the registry has no row for this data
    // source.
    _retrieveNames();
    // Only the current subinterval's row is read, so the statistics follow the hour or day of the
    // call; with no row, the earlier statistics and isBaselined stay unchanged.
    Object[] row = Baseline.queryRow(m_connection, "SELECT SAMPLE_COUNT, AVERAGE, MINIMUM, MAXIMUM, " +
                                     "SDEV FROM MGMT_BSLN_STATISTICS WHERE BSLN_GUID = ? AND " +
                                     "DATASOURCE_GUID = ? AND SUBINTERVAL = ?",
                                     new Object[] { m_baseline.getGuid(), m_guid,
                                                    _getCurrentSubinterval() });
    if (row != null)
      _setStatistics(row);
    row = Baseline.queryRow(m_connection, "SELECT THRESHOLD_METHOD, WARNING_PARAM, CRITICAL_PARAM, " +
                            "NUM_OCCURRENCES, FAIL_ACTION FROM MGMT_BSLN_THRESHOLD_PARMS WHERE " +
                            "BSLN_GUID = ? AND DATASOURCE_GUID = ?",
                            new Object[] { m_baseline.getGuid(), m_guid });
    // Without a threshold row the earlier threshold fields are kept, including any set through the
    // setters.
    if (row != null)
    {
      m_thresholdMethod = (String)row[0];
      // Numeric columns arrive as any Number and are converted, with null kept as null.
      m_warningParameter = row[1] == null ? null : Float.valueOf(((Number)row[1]).floatValue());
      m_criticalParameter = row[2] == null ? null : Float.valueOf(((Number)row[2]).floatValue());
      m_occurrences = row[3] == null ? null : Integer.valueOf(((Number)row[3]).intValue());
      m_noDataAction = (String)row[4];
    }
  }

  /**
   * Computes the metric's statistics over the values collected within the given intervals, in
   * each subinterval of the baseline's key; those of the current subinterval are the metric's.
   */
  void computeStatistics(Timestamp[][] spans) throws SQLException
  {
    _retrieveNames();
    // The 1 = 0 seed lets every span add the same OR term, and with no spans the query matches
    // nothing. Example: two spans give the binds guid, begin1, end1, begin2, end2.
    StringBuffer sql = new StringBuffer("SELECT COLLECTION_TIME, VALUE FROM MGMT_BSLN_METRIC_VALUES " +
                                        "WHERE DATASOURCE_GUID = ? AND (1 = 0");
    Object[] params = new Object[1 + 2 * spans.length];
    params[0] = m_guid;
    for (int i = 0; i < spans.length; i++)
    {
      // BETWEEN includes both ends, and a row inside overlapping spans is still returned only
      // once.
      sql.append(" OR COLLECTION_TIME BETWEEN ? AND ?");
      params[1 + 2 * i] = spans[i][0];
      params[2 + 2 * i] = spans[i][1];
    }
    Hashtable values = new Hashtable();
    PreparedStatement stmt = m_connection.prepareStatement(sql.append(')').toString());
    ResultSet rs = null;
    try
    {
      for (int i = 0; i < params.length; i++)
        stmt.setObject(i + 1, params[i]);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        // Each row is bucketed by the subinterval of its own collection time.
        String subinterval = getSubinterval(m_baseline.getSubdividedBy(), rs.getTimestamp(1));
        if (values.get(subinterval) == null)
          values.put(subinterval, new Vector());
        ((Vector)values.get(subinterval)).addElement(Double.valueOf(rs.getDouble(2)));
      }
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    // Earlier results are discarded so that buckets from a previous key or span do not remain.
    m_subintervalStatistics.clear();
    // The current subinterval always gets an entry, possibly empty, so the lookup below always
    // finds statistics, with count 0 and nulls when no value fell in it.
    if (values.get(_getCurrentSubinterval()) == null)
      values.put(_getCurrentSubinterval(), new Vector());
    for (Enumeration e = values.keys(); e.hasMoreElements(); )
    {
      String subinterval = (String)e.nextElement();
      m_subintervalStatistics.put(subinterval, _computeStatistics((Vector)values.get(subinterval)));
    }
    _setStatistics((Object[])m_subintervalStatistics.get(_getCurrentSubinterval()));
  }

  /**
   * @return the count, average, minimum, maximum and sample standard deviation of the values;
   *         null for those that need more values
   */
  private static Object[] _computeStatistics(Vector values)
  {
    // Two passes: sum, minimum and maximum first, then squared differences from the mean. Example:
    // 2, 4, 6 give count 3, average 4, minimum 2, maximum 6 and deviation sqrt((4 + 0 + 4) / 2) =
    // 2.
    int n = values.size();
    // The start values are replaced by the first value and are returned only when there is at
    // least one value.
    double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
    for (int i = 0; i < n; i++)
    {
      double v = ((Double)values.elementAt(i)).doubleValue();
      sum += v;
      min = Math.min(min, v);
      max = Math.max(max, v);
    }
    double squares = 0;
    for (int i = 0; i < n; i++)
      squares += Math.pow(((Double)values.elementAt(i)).doubleValue() - sum / n, 2);
    // Dividing by n - 1 gives the sample deviation, which needs at least two values, so fewer
    // gives null.
    return new Object[] { Integer.valueOf(n), n == 0 ? null : Double.valueOf(sum / n),
                          n == 0 ? null : Double.valueOf(min), n == 0 ? null : Double.valueOf(max),
                          n < 2 ? null : Double.valueOf(Math.sqrt(squares / (n - 1))) };
  }

  /**
   * Reads the metric's values within an interval, oldest first.
   */
  void retrieveValues(Timestamp begin, Timestamp end) throws SQLException
  {
    // Earlier values are cleared so that each call holds only this window.
    m_values.removeAllElements();
    PreparedStatement stmt = m_connection.prepareStatement(
      "SELECT COLLECTION_TIME, VALUE FROM MGMT_BSLN_METRIC_VALUES WHERE DATASOURCE_GUID = ? AND " +
      "COLLECTION_TIME BETWEEN ? AND ? ORDER BY COLLECTION_TIME");
    ResultSet rs = null;
    try
    {
      stmt.setString(1, m_guid);
      stmt.setTimestamp(2, begin);
      stmt.setTimestamp(3, end);
      rs = stmt.executeQuery();
      while (rs.next())
        m_values.addElement(new Object[] { rs.getTimestamp(1), Double.valueOf(rs.getDouble(2)) });
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  private void _retrieveNames() throws SQLException
  {
    // Names are left untouched when the data source has no registry row.
    Object[] row = Baseline.queryRow(m_connection, "SELECT METRIC_NAME, METRIC_COLUMN, CATEGORY FROM " +
                                     "MGMT_BSLN_DATASOURCES WHERE DATASOURCE_GUID = ?",
                                     new Object[] { m_guid });
    if (row != null)
    {
      m_metricName = (String)row[0];
      m_metricColumn = (String)row[1];
      m_category = (String)row[2];
    }
  }

  private void _setStatistics(Object[] row)
  {
    // row[0] must be a non-null Number, while the other four may be null and stay null.
    m_sampleCount = ((Number)row[0]).intValue();
    m_average = _toDouble(row[1]);
    m_minimum = _toDouble(row[2]);
    m_maximum = _toDouble(row[3]);
    m_deviation = _toDouble(row[4]);
    m_baselined = true;
  }

  private static Double _toDouble(Object value)
  {
    // Converts any Number column type, such as the Integer or Double values computed here, to
    // Double.
    return value == null ? null : Double.valueOf(((Number)value).doubleValue());
  }

  /** @param method "SIGLVL" (significance level), "PCTMAX" (percent of maximum) or "NULL" */
  public void setThresholdMethod(String method)
  {
    m_thresholdMethod = method;
  }

  public String getThresholdMethod()
  {
    return m_thresholdMethod;
  }

  public void setWarningParameter(Float param)
  {
    m_warningParameter = param;
  }

  public Float getWarningParameter()
  {
    return m_warningParameter;
  }

  public void setCriticalParameter(Float param)
  {
    m_criticalParameter = param;
  }

  public Float getCriticalParameter()
  {
    return m_criticalParameter;
  }

  public void setOccurrences(Integer occurrences)
  {
    // Baseline stores this as NUM_OCCURRENCES.
    m_occurrences = occurrences;
  }

  public Integer getOccurrences()
  {
    return m_occurrences;
  }

  public void setNoDataAction(String action)
  {
    // Baseline stores this as FAIL_ACTION.
    m_noDataAction = action;
  }

  public String getNoDataAction()
  {
    return m_noDataAction;
  }
}
