/*
 * Holds a database's home and performance page state in public fields that initializer classes
 * write directly and the pages read through getters. init fills them from the connection, or from
 * no connection in memory mode. The capability checks ask the live connection on every call and
 * answer false when there is none.
 */
package oracle.sysman.emo.smap;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.ResourceBundle;

import oracle.sysman.emSDK.eml.SDKUIMsg;
import oracle.sysman.emSDK.util.mtrx.MetricUtil;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The bean of a database's home and performance pages: availability, alerts, CPU count and which
 * high availability sections are shown. DBInstanceInitializer fills the fields. A database
 * instance's bean; RacDB extends it for a cluster database.
 */
public class DBInstance extends DBMonitoringObject
{
  /**
   * Availability status, 0 to 6 as MetricUtil counts them; 6 (pending) until initialized.
   */
  public int       m_currentStatus = 6;

  /**
   * Alert rows as DBInstanceInitializer.initializeAlerts builds them.
   */
  public ArrayList m_alerts = new ArrayList();
  public String    m_alertsFilter = null;
  public Timestamp m_lastUpdatedTime = null;

  /**
   * Number of CPUs; negative when not known.
   */
  public int       m_maxCpu = -1;

  /**
   * Whether the instance is one of a cluster database: its charts show the Cluster wait class.
   */
  public boolean   m_isRacInstance = false;

  /**
   * Section flags read by the getters below; false until set.
   */
  public boolean   m_showDG = false;
  public boolean   m_showFlashbackLogging = false;
  public boolean   m_showFlashbackTime = false;

  /**
   * Reads the status, and the CPU count the performance chart draws its reference line at; in
   * memory mode there is no connection.
   */
  protected void init(EMConnection conn) throws Exception
  {
    // Runs first, so the cpu_count read below replaces any CPU count the initializer stored.
    DBInstanceInitializer.initialize(this, conn);
    // In memory mode conn is null and cpus is 0. Then, as with any non-positive cpu_count,
    // m_maxCpu keeps its earlier value.
    int cpus = conn == null ? 0 : conn.getDatabaseParameterInt("cpu_count");
    if (cpus > 0)
      m_maxCpu = cpus;
  }

  public String getHeader()
  {
    return "Database Instance: " + getTargetName();
  }

  /**
   * @return the localized text shown for a value that is not available
   */
  public String getNotAvailableMsg()
  {
    return ResourceBundle.getBundle(SDKUIMsg.class.getName(), getLocale()).getString("NOT_AVAILABLE");
  }

  /**
   * @return the status icon's path relative to the context path, without a leading "/"
   */
  public String getTrafficImageSource(int status)
  {
    // substring(1) drops the first character of the path MetricUtil returns, which is the leading
    // "/".
    return MetricUtil.getAvailShortIconSource(status).substring(1);
  }

  public boolean getShowDG()
  {
    return m_showDG;
  }

  public boolean getShowFlashbackLogging()
  {
    return m_showFlashbackLogging;
  }

  public boolean getShowFlashbackTime()
  {
    return m_showFlashbackTime;
  }

  /**
   * @return the datasource of the performance data, "SGA" for the agent's memory sampling; the
   *         request parameter datasource, as the wait details links carry it
   */
  public String getDatasource()
  {
    // Returns null when the bean has no credentials, without reading the request.
    return getCredentials() == null ? null : getServletRequest().getParameter("datasource");
  }

  /**
   * @return whether the database has the server manageability features (10g on)
   */
  public boolean isSvrMan()
  {
    // The connection is checked for null first, so a bean without one answers false instead of
    // throwing.
    return getConnection() != null && getConnection().isFeatureEnabled(0);
  }

  /**
   * @return whether ADDM can be run on the database: it needs the server manageability features
   */
  public boolean getRunADDMSupported()
  {
    return isSvrMan();
  }

  /**
   * @return whether the instance's version is 10.2 or later
   */
  public boolean getInstanceVersion_gte10gR2()
  {
    return getConnection() != null && getConnection().isVersionEqualOrHigher("10.2");
  }

  /**
   * Called once the performance charts are populated: marks the instance's data as updated now.
   */
  public void initSVGCharts()
  {
    // Sets only the timestamp; no chart data is touched here.
    m_lastUpdatedTime = now();
  }
}
