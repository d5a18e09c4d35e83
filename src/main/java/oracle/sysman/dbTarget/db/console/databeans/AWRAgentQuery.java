/*
 * Asks a target's agent for the AWR_SUMMARY metric of one metric column and keeps the value rows
 * the agent returns. Each executeQuery finds the agent's URL for the target, sends the query with
 * its name/value properties and replaces the stored rows. The row accessors then read those rows
 * by column position. executeQuery must run before numRows and the getters, and close empties the
 * rows again.
 */
package oracle.sysman.dbTarget.db.console.databeans;

import java.sql.Timestamp;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.util.EMDLocator;
import oracle.sysman.emSDK.emd.comm.CommException;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.MetricGetException;
import oracle.sysman.emSDK.emd.comm.MetricQuery;
import oracle.sysman.emSDK.emd.comm.NVProperty;
import oracle.sysman.emSDK.emd.comm.NoSuchMetricException;
import oracle.sysman.emSDK.emd.comm.NoSuchTargetException;
import oracle.sysman.emSDK.emd.dtd.ValueRow;

/**
 * Asks the agent of a target for the AWR summary of one metric column over a period: per AWR
 * snapshot, its time and the minimum, maximum and average of the metric (agent metric
 * AWR_SUMMARY, values SNAP_TIME, MIN_VALUE, MAX_VALUE, AVG_VALUE).
 */
public class AWRAgentQuery
{
  private static final String AWR_METRIC = "AWR_SUMMARY";
  /**
   * Column positions inside each value row the agent returns.
   */
  private static final int SNAP_TIME = 0;
  private static final int MIN_VALUE = 1;
  private static final int MAX_VALUE = 2;
  private static final int AVG_VALUE = 3;

  private ServletContext m_context;
  private HttpServletRequest m_request;
  private String m_targetName;
  private String m_targetType;
  private Vector m_rows = new Vector();

  public AWRAgentQuery(ServletContext context, HttpServletRequest request, String targetName,
                       String targetType)
  {
    m_context = context;
    m_request = request;
    m_targetName = targetName;
    m_targetType = targetType;
  }

  public void executeQuery(String metricName, String metricColumn, String keyValue,
                           String awrPeriod)
    throws NoSuchTargetException, NoSuchMetricException, MetricGetException, CommException
  {
    // A period without custom start and end times.
    executeQuery(metricName, metricColumn, keyValue, awrPeriod, null, null);
  }

  /**
   * @param startTime the start of an AWR_CUSTOM period, "d/M/yyyy H"
   * @param endTime the end of an AWR_CUSTOM period, "d/M/yyyy H"
   */
  public void executeQuery(String metricName, String metricColumn, String keyValue,
                           String awrPeriod, String startTime, String endTime)
    throws NoSuchTargetException, NoSuchMetricException, MetricGetException, CommException
  {
    String emdUrl = EMDLocator.locateEMD(m_context, m_request, m_targetName, m_targetType);
    // No agent URL means no agent knows the target; the exception names the target and its type.
    if (emdUrl == null)
      throw new NoSuchTargetException(m_targetName + " (" + m_targetType + ")");
    MetricQuery query = new MetricQuery(m_targetType, m_targetName, AWR_METRIC);
    query.addNVProperty(new NVProperty("METRIC_NAME", metricName));
    query.addNVProperty(new NVProperty("METRIC_COLUMN", metricColumn));
    query.addNVProperty(new NVProperty("AWR_PERIOD", awrPeriod));
    // Optional properties are sent only when given. The start and end times matter only for the
    // AWR_CUSTOM period.
    if (keyValue != null)
      query.addNVProperty(new NVProperty("KEY_VALUE", keyValue));
    if (startTime != null)
      query.addNVProperty(new NVProperty("START_TIME", startTime));
    if (endTime != null)
      query.addNVProperty(new NVProperty("END_TIME", endTime));
    // The rows are replaced only when the call returns; any exception leaves the rows of the
    // previous query in place.
    m_rows = EMDClient.createRemoteEMDClient(emdUrl).getMetric(query, false).getValueRows();
  }

  public int numRows()
  {
    return m_rows.size();
  }

  public String getMetricMinValue(int row) { return value(row, MIN_VALUE); }
  public String getMetricMaxValue(int row) { return value(row, MAX_VALUE); }
  public String getMetricAvgValue(int row) { return value(row, AVG_VALUE); }

  public Timestamp getTimeValue(int row)
  {
    String time = value(row, SNAP_TIME);
    // Timestamp.valueOf needs the JDBC form yyyy-mm-dd hh:mm:ss[.f…] and throws
    // IllegalArgumentException for any other text. A null time gives null.
    return time == null ? null : Timestamp.valueOf(time);
  }

  private String value(int row, int column)
  {
    // A row outside 0 to numRows() - 1 throws ArrayIndexOutOfBoundsException.
    return ((ValueRow) m_rows.elementAt(row)).getValue(column);
  }

  /**
   * Drops the rows read.
   */
  public void close()
  {
    // After this, numRows() returns 0 until the next query.
    m_rows = new Vector();
  }
}
