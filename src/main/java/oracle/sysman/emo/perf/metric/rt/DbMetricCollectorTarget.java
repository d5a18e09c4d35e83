/*
 * Lists its metrics in s_metricDetails and keeps one JDBC connection shared by all its collector
 * threads. The connection is opened lazily from the current credentials, and closed when the
 * credentials array changes, when it is found closed, or when the target is released.
 */
package oracle.sysman.emo.perf.metric.rt;

import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorTarget;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorThread;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * Collects the real-time performance metrics of a database target through its own JDBC
 * connection, opened with the session's database credentials: user name, password, role and
 * JDBC URL (see DBCredentialsManager). The wait and ASH rollups are collected every 15 seconds
 * and kept for an hour. Subclasses that read the agent instead keep its client in m_emdClient.
 */
public class DbMetricCollectorTarget extends MetricCollectorTarget
{
  /**
   * Both rollups name DB_THREAD, so they share one collector thread and therefore one sampling
   * pass.
   */
  private static final String[][] s_metricDetails = new String[][] {
    { "WAIT_ROLLUP", "DbWaitRollup", "DB_THREAD", "true", "240", "true", "15" },
    { "ASH_ROLLUP", "DbAshRollup", "DB_THREAD", "true", "240", "true", "15" },
  };

  public String[][] getMetricDetails()
  {
    return s_metricDetails;
  }

  /**
   * The client of the agent monitoring the target, for subclasses that read the agent.
   */
  EMDClient m_emdClient = null;

  private EMConnection m_connection = null;
  private String[] m_connectionCreds = null;

  EMDClient getEMDClient()
  {
    return m_emdClient;
  }

  /**
   * Returns the target's connection, opened again when the credentials changed or it was
   * closed. The caller does not close it.
   *
   * @return the connection, or null without credentials
   */
  public synchronized Object getConnection(MetricCollectorThread thread) throws Exception
  {
    String[] creds = getCredentials();
    // Arrays are compared by reference, so a new array with equal values still forces a reopen;
    // credentials becoming null close the connection, and null is returned.
    if (m_connection != null && (creds != m_connectionCreds || m_connection.isClosed()))
      closeConnection();
    if (m_connection == null && creds != null)
    {
      // Index 3 is passed first, then indexes 0 to 2, so the array must hold at least four
      // entries.
      m_connection = new EMConnection(creds[3], creds[0], creds[1], creds[2]);
      m_connectionCreds = creds;
    }
    return m_connection;
  }

  protected synchronized void release()
  {
    // Synchronized like getConnection, so a release cannot interleave with opening a connection.
    super.release();
    if (m_connection != null)
      closeConnection();
  }

  private void closeConnection()
  {
    try
    {
      m_connection.close();
    }
    catch (Exception e)
    {
      // A failed close is only logged; the field is still cleared, so the next call opens a new
      // connection.
      s_log.error(e, e);
    }
    m_connection = null;
  }

  private static Category s_log = Category.getInstance("em.db.perf.metric");
}
