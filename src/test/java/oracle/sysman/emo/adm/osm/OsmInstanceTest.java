package oracle.sysman.emo.adm.osm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.emo.adm.JobObjectTest;
import oracle.sysman.util.jdbc.EMConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ASM instance home page's data, from the repository: the instance, the databases using its
 * disk groups and the space each uses, and its alerts.
 */
public class OsmInstanceTest extends ConsoleTestSupport
{
  @BeforeClass
  public static void addRows() throws Exception
  {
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

  private static OsmInstance asm(String target) throws Exception
  {
    HashMap req = new HashMap();
    req.put("getContextPath", "/em");
    OsmInstance asm = new OsmInstance();
    asm.setTargetName(target);
    asm.setTargetType("osm_instance");
    asm.setLocale(Locale.US);
    asm.setCredentials(new Object[] { JobObjectTest.proxy(ServletContext.class, new HashMap()),
                                      JobObjectTest.proxy(HttpServletRequest.class, req), null });
    asm.initialize(new EMConnection("jdbc:oracle:thin:@localhost:1521:EMREP", "SYSMAN", "sysman", null));
    return asm;
  }

  @Test
  public void homePageDataComesFromTheRepository() throws Exception
  {
    OsmInstance asm = asm("+ASM_host1");

    assertEquals("host1", asm.m_hostName);
    assertEquals("+ASM1", asm.m_instanceName);
    assertEquals(1, asm.m_currentStatus);
    assertEquals("/u01/asm", asm.m_oracleHome);

    assertEquals(2, asm.m_databases.size());
    String[] orcl = (String[])asm.m_databases.get(0);
    assertEquals("orcl.example", orcl[0]);
    assertEquals("DATA", orcl[1]);
    assertEquals("0.29", orcl[2]);
    assertEquals("1", orcl[5]);
    assertTrue(orcl[7].startsWith("/em/console/database/instance/sitemap?") && orcl[7].contains("target=orcl"));
    assertEquals("TEST", ((String[])asm.m_databases.get(1))[0]);
    // used space less each database's part, then each database's MB
    assertEquals(new Vector(java.util.Arrays.asList("DATA", "400", "200", "300", "100")),
                 asm.m_diskgroups.get(0));

    assertEquals(1, asm.m_alerts.size());
    assertEquals(25, ((Object[])asm.m_alerts.get(0))[0]);
    assertEquals("Disk Group Usage: Free (MB)", ((Object[])asm.m_alerts.get(0))[1]);
  }

  @Test
  public void unknownInstanceGivesEmptyListsWithoutFailing() throws Exception
  {
    OsmInstance asm = asm("+ASM_gone");
    assertEquals(null, asm.m_hostName);
    assertEquals(0, asm.m_databases.size());
    assertEquals(0, asm.m_diskgroups.size());
    assertEquals(0, asm.m_alerts.size());
  }
}
