/*
 * Checks the ASM instance home page, which is built only from repository tables. addRows writes
 * the instance and one database as targets, their properties and availability, three Disk Group
 * Usage metrics with current values, and one alert on each target. The main test reads the
 * rendered page, and the second asks for a target with no rows at all. Disk group DATA has 1000 MB
 * of which 400 are free, and ORCL and TEST report 300 and 100 MB in it, so the space left to other
 * use is 600 - 300 - 100 = 200.
 */
package oracle.sysman.emo.adm.osm;

import static org.junit.Assert.assertTrue;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ASM instance home page (database/osm/osmInstance), from the repository: the instance, the databases using its
 * disk groups and the space each uses, and its alerts.
 */
public class OsmInstanceTest extends ConsoleTestSupport
{
  @BeforeClass
  public static void addRows() throws Exception
  {
    // Template for one MGMT_METRICS row of the osm_instance type. The four placeholders take the
    // metric id, metric name, column and column label, and the label reappears in the alert text,
    // as in "Disk Group Usage: Free (MB)".
    String metric = "INSERT INTO MGMT_METRICS VALUES ('%s', 'osm_instance', '1.0', '%s', '%s', 'Disk Group Usage', '%s', ' ', ' ', ' ', ' ', ' ')";
    sql("EMREP",
        "INSERT INTO MGMT_TARGETS (TARGET_NAME, TARGET_TYPE, TARGET_GUID, TYPE_DISPLAY_NAME, HOST_NAME, TYPE_META_VER, CATEGORY_PROP_1) " +
        "VALUES ('+ASM_host1', 'osm_instance', 'GA', 'Automatic Storage Management', 'host1', '1.0', '10.2')",
        "INSERT INTO MGMT_TARGETS (TARGET_NAME, TARGET_TYPE, TARGET_GUID, DISPLAY_NAME) VALUES ('orcl', 'oracle_database', 'GO', 'orcl.example')",
        "INSERT INTO MGMT_TARGET_PROPERTIES VALUES ('GA', 'SID', '+ASM1'), ('GA', 'OracleHome', '/u01/asm'), ('GO', 'DBName', 'ORCL')",
        "INSERT INTO MGMT_CURRENT_AVAILABILITY VALUES ('GA', 1, SYSDATE), ('GO', 1, SYSDATE)",
        String.format(metric, "M1", "DiskGroup_Usage", "total_mb", "Size (MB)"),
        String.format(metric, "M2", "DiskGroup_Usage", "free_mb", "Free (MB)"),
        String.format(metric, "M3", "Database_DiskGroup_Usage", "total_mb", "Used (MB)"),
        "INSERT INTO MGMT_CURRENT_METRICS VALUES ('GA', 'M1', 'DATA', 1000, SYSDATE), ('GA', 'M2', 'DATA', 400, SYSDATE)",
        // TEST is not a monitored database
        "INSERT INTO MGMT_CURRENT_METRICS VALUES ('GA', 'M3', 'DATA;ORCL', 300, SYSDATE), ('GA', 'M3', 'DATA;TEST', 100, SYSDATE)",
        "INSERT INTO MGMT_CURRENT_SEVERITY (TARGET_GUID, METRIC_GUID, KEY_VALUE, SEVERITY_CODE, MESSAGE, COLLECTION_TIMESTAMP) " +
        "VALUES ('GO', 'X', 'k', 20, 'Archive area is 80% full', SYSDATE), ('GA', 'M2', 'DATA', 25, 'DATA has 400 MB free', SYSDATE)");
  }

  /**
   * Each call starts a fresh session, and the target goes through enc since a raw '+' in a query
   * string reads as a space.
   */
  private static String home(String target) throws Exception
  {
    newSession();
    return get("/console/database/osm/osmInstance?type=osm_instance&target=" + enc(target)).body();
  }

  @Test
  public void homePageDataComesFromTheRepository() throws Exception
  {
    String body = home("+ASM_host1");
    // The host name comes from the target row, and the instance name from its SID property.
    assertTrue(body.contains("<dt>hostName</dt><dd>host1</dd><dt>instanceName</dt><dd>+ASM1</dd>"));
    assertTrue(body.contains("<dt>currentStatus</dt><dd>1</dd>"));
    assertTrue(body.contains("<dt>oracleHome</dt><dd><a href=\"/u01/asm\">"));
    // the databases: display name, disk groups, GB used, availability, ..., home page link
    String dbs = body.substring(body.indexOf("<dt>databases</dt>"), body.indexOf("<dt>diskgroups</dt>"));
    // The metric key DATA;ORCL is matched to the target orcl through its DBName property, so the
    // row shows the display name orcl.example. ORCL's 300 MB are shown in GB as 300 / 1024 = 0.29,
    // followed by availability status 1.
    assertTrue(dbs.contains("<td>orcl.example</td></tr><tr><td>DATA</td></tr><tr><td>0.29</td></tr><tr><td>1</td>"));
    // The home page link uses the target name orcl, not its display name.
    assertTrue(dbs.contains("/em/console/database/instance/sitemap?type=oracle_database&amp;target=orcl"));
    // TEST is not a monitored database
    assertTrue(dbs.contains("<td>TEST</td></tr><tr><td>DATA</td></tr><tr><td>0.1</td>"));
    // used space less each database's part, then each database's MB
    assertTrue(body.contains("<dt>diskgroups</dt><dd><table><tr><td><table><tr><td>DATA</td></tr><tr><td>400</td></tr>" +
                             "<tr><td>200</td></tr><tr><td>300</td></tr><tr><td>100</td></tr></table>"));
    // the instance's alert, not the database's
    assertTrue(body.contains("<dt>alerts</dt><dd><table><tr><td><table><tr><td>25</td></tr>" +
                             "<tr><td>Disk Group Usage: Free (MB)</td></tr><tr><td>DATA has 400 MB free</td>"));
  }

  @Test
  public void unknownInstanceGivesEmptyListsWithoutFailing() throws Exception
  {
    // With no rows for the target the page still renders, each list as an empty table.
    String body = home("+ASM_gone");
    assertTrue(body.contains("<dt>targetName</dt><dd>+ASM_gone</dd>"));
    assertTrue(body.contains("<dt>databases</dt><dd><table></table>"));
    assertTrue(body.contains("<dt>diskgroups</dt><dd><table></table>"));
    assertTrue(body.contains("<dt>alerts</dt><dd><table></table>"));
  }
}
