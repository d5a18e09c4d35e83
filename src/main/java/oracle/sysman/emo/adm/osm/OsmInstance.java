/*
 * Keeps the home page values in package-visible fields that OsmInstanceInitializer sets during
 * init, and the getters return those fields as stored, the lists included, so a change made
 * through a returned list changes the object.
 */
package oracle.sysman.emo.adm.osm;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * The home page data of an ASM instance target, read from the repository by
 * OsmInstanceInitializer: its status, instance and host, the databases that store their files in
 * its disk groups, the space each of them uses per disk group, and the current alerts of the
 * instance and of its host.
 */
public class OsmInstance extends oracle.sysman.emo.adm.DBMonitoringObject
{
  String m_typeDisplayName;
  String m_lastUpdatedTime;
  short m_currentStatus;
  double m_availPct;
  Timestamp m_startTimestamp;
  String m_instanceName;
  Timestamp m_instanceStartTime;
  String m_instanceStartStr;
  String m_instanceVersion;
  Timestamp m_alertLogTimestamp;
  short m_alertLogSeverity;
  String m_hostName;
  String m_targetGuid;
  String m_metaVer;
  String m_catProp1;
  String m_catProp2;
  String m_catProp3;
  String m_catProp4;
  String m_catProp5;
  String m_oracleHome;

  /** Per database: display name, disk groups, GB used, availability, links, name (index 11). */
  ArrayList m_databases;
  /** Per disk group (Vector): name, free MB, used MB, then MB used by each database. */
  Vector m_diskgroups;
  /** The instance's alerts and its host's alerts (rows of DBInstanceInitializer.initializeAlerts). */
  ArrayList m_alerts;
  ArrayList m_relatedAlerts;

  /**
   * @param conn a repository connection
   */
  protected void init(EMConnection conn) throws Exception
  {
    // All values are read in this one call; before it runs every getter returns null, except
    // getCurrentStatus, which returns 0, the value read as down.
    OsmInstanceInitializer.initialize(this, conn);
  }

  public String getHeader()
  {
    // Built from the display name the initializer set: for display name X and target T the header
    // reads "X: T".
    return m_typeDisplayName + ": " + getTargetName();
  }

  public String getInstanceName()
  {
    return m_instanceName;
  }

  public String getInstanceVersion()
  {
    return m_instanceVersion;
  }

  public Timestamp getInstanceStartTime()
  {
    return m_instanceStartTime;
  }

  /** @return the availability: 1 up, 0 down */
  public short getCurrentStatus()
  {
    return m_currentStatus;
  }

  public String getHostName()
  {
    return m_hostName;
  }

  public String getOracleHome()
  {
    return m_oracleHome;
  }

  public ArrayList getDatabases()
  {
    return m_databases;
  }

  public Vector getDiskgroups()
  {
    return m_diskgroups;
  }

  public ArrayList getAlerts()
  {
    return m_alerts;
  }

  public ArrayList getRelatedAlerts()
  {
    return m_relatedAlerts;
  }
}
