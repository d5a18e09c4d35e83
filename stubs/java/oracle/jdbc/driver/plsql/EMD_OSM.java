/*
 * Stand-in for the console repository's ASM PL/SQL package (see oracle.jdbc.driver.PlsqlCall for
 * the convention), over the repository tables MGMT_TARGETS, MGMT_TARGET_PROPERTIES,
 * MGMT_CURRENT_AVAILABILITY, MGMT_CURRENT_SEVERITY, MGMT_METRICS and MGMT_CURRENT_METRICS.
 */
package oracle.jdbc.driver.plsql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;
import oracle.sql.STRUCT;

/**
 * The ASM instance home page's procedures. An ASM instance's disk groups are its current
 * values of metric DiskGroup_Usage (key: the disk group; columns total_mb, free_mb); the space
 * a database uses in a disk group is metric Database_DiskGroup_Usage (key:
 * "disk group;database name", column total_mb). A database target is matched by its DBName
 * property.
 */
public class EMD_OSM
{
  /** The metric definitions that fit the ASM target's metadata version and categories. */
  private static final String METRIC =
    "FROM mgmt_current_metrics m, mgmt_metrics d WHERE m.metric_guid = d.metric_guid " +
    "AND m.target_guid = ? AND d.type_meta_ver = ? " +
    "AND (d.category_prop_1 = ? OR d.category_prop_1 = ' ') " +
    "AND (d.category_prop_2 = ? OR d.category_prop_2 = ' ') " +
    "AND (d.category_prop_3 = ? OR d.category_prop_3 = ' ') " +
    "AND (d.category_prop_4 = ? OR d.category_prop_4 = ' ') " +
    "AND (d.category_prop_5 = ? OR d.category_prop_5 = ' ') AND d.metric_name = ";

  /**
   * getOsmSiteMapInfo(target_name, target_type, OUT SMP_EMD_OSMSITEMAP_OBJ): the target's type
   * name, last collection, availability status and its start, instance name (property SID) and
   * version, host, guid, metadata version and category properties. The repository keeps no
   * availability percentage, instance start or alert log state: those are null.
   */
  public static void getOsmSiteMapInfo(PlsqlCall call) throws SQLException
  {
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "SELECT t.type_display_name, " +
      "(SELECT MAX(m.collection_timestamp) FROM mgmt_current_metrics m WHERE m.target_guid = t.target_guid), " +
      "a.current_status, a.start_collection_timestamp, " +
      "(SELECT p.property_value FROM mgmt_target_properties p WHERE p.target_guid = t.target_guid AND p.property_name = 'SID'), " +
      "(SELECT p.property_value FROM mgmt_target_properties p WHERE p.target_guid = t.target_guid AND p.property_name = 'Version'), " +
      "t.host_name, t.target_guid, t.type_meta_ver, t.category_prop_1, t.category_prop_2, " +
      "t.category_prop_3, t.category_prop_4, t.category_prop_5 " +
      "FROM mgmt_targets t LEFT JOIN mgmt_current_availability a ON a.target_guid = t.target_guid " +
      "WHERE t.target_name = ? AND t.target_type = ?");
    try
    {
      stmt.setObject(1, call.get(0, "target_name"));
      stmt.setObject(2, call.get(1, "target_type"));
      ResultSet rs = stmt.executeQuery();
      if (!rs.next())
        throw new SQLException("ORA-01403: no data found", "02000", 1403);
      Object[] attrs = new Object[19];
      attrs[0] = rs.getString(1);
      attrs[1] = rs.getString(2);
      attrs[2] = rs.getObject(3);
      attrs[4] = rs.getTimestamp(4);
      attrs[5] = rs.getString(5);
      attrs[8] = rs.getString(6);
      for (int i = 11; i < 19; i++)
        attrs[i] = rs.getString(i - 4);
      call.set(2, "osm_sitemap_obj", new STRUCT(attrs));
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * getDatabasesInfo(target_guid, type_meta_ver, category_prop_1..5, OUT databases, OUT
   * diskgroups, OUT usage): the monitored databases that use the disk groups (name, type,
   * display name, host, 0, status, status, warning and critical alert counts, null, database
   * name), the disk groups (name, total MB, free MB) and the MB each database uses in each disk
   * group (disk group, database name, MB).
   */
  public static void getDatabasesInfo(PlsqlCall call) throws SQLException
  {
    Object[] binds = new Object[7];
    for (int i = 0; i < 7; i++)
      binds[i] = call.get(i, null);
    String usage = "SELECT SUBSTR(m.key_value, 1, INSTR(m.key_value, ';') - 1) dg, " +
      "SUBSTR(m.key_value, INSTR(m.key_value, ';') + 1) db, m.value mb " + METRIC +
      "'Database_DiskGroup_Usage' AND d.metric_column = 'total_mb'";
    call.set(7, "databases", query(call,
      "SELECT t.target_name, t.target_type, t.display_name, t.host_name, 0, a.current_status, " +
      "a.current_status, " +
      "(SELECT COUNT(*) FROM mgmt_current_severity s WHERE s.target_guid = t.target_guid AND s.severity_code = 20), " +
      "(SELECT COUNT(*) FROM mgmt_current_severity s WHERE s.target_guid = t.target_guid AND s.severity_code = 25), " +
      "NULL, p.property_value FROM mgmt_targets t " +
      "JOIN mgmt_target_properties p ON p.target_guid = t.target_guid AND p.property_name = 'DBName' " +
      "LEFT JOIN mgmt_current_availability a ON a.target_guid = t.target_guid " +
      "WHERE p.property_value IN (SELECT u.db FROM (" + usage + ") u) ORDER BY t.display_name",
      binds));
    call.set(8, "diskgroups", query(call,
      "SELECT m.key_value, SUM(CASE WHEN d.metric_column = 'total_mb' THEN m.value END), " +
      "SUM(CASE WHEN d.metric_column = 'free_mb' THEN m.value END) " + METRIC +
      "'DiskGroup_Usage' GROUP BY m.key_value ORDER BY 1", binds));
    call.set(9, "usage", query(call, usage + " ORDER BY 1, 2", binds));
  }

  private static ResultSet query(PlsqlCall call, String sql, Object[] binds)
    throws SQLException
  {
    PreparedStatement stmt = call.getConnection().prepareStatement(sql);
    for (int i = 0; i < binds.length; i++)
      stmt.setObject(i + 1, binds[i]);
    return stmt.executeQuery();
  }
}
