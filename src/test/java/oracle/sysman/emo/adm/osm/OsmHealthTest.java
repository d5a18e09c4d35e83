package oracle.sysman.emo.adm.osm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Locale;

import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.DictionaryData;
import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.util.jdbc.EMConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ASM I/O trees: instance, disk groups and disks (OsmHealth), and one disk group's disks
 * summed over the instances of the cluster (DiskGroupHealth).
 */
public class OsmHealthTest extends ConsoleTestSupport
{
  private static final String URL = "jdbc:oracle:thin:@localhost:1521:ASM";

  @BeforeClass
  public static void addRows() throws Exception
  {
    sql("ASM", "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('SYS', 'asm', 'Y')",
        "INSERT INTO V$ASM_DISKGROUP VALUES (1, 'DATA', 'MOUNTED'), (2, 'FRA', 'DISMOUNTED')",
        // 100 I/Os in 5, then 100 in 10: group response 15 / 200 * 10
        "INSERT INTO V$ASM_DISK VALUES (1, 'DATA_0001', 60, 40, 1, 0, 3, 2, 3774873600, 0, SYSDATE - INTERVAL '1' HOUR)",
        "INSERT INTO V$ASM_DISK VALUES (1, 'DATA_0000', 100, 0, 0, 2, 10, 0, 0, 3774873600, SYSDATE - INTERVAL '1' HOUR)",
        "INSERT INTO V$ASM_DISK VALUES (2, 'FRA_0000', 7, 7, 0, 0, 1, 1, 0, 0, SYSDATE - INTERVAL '1' HOUR)",
        "INSERT INTO GV$ASM_DISKGROUP VALUES (1, 1, 'DATA'), (2, 1, 'DATA'), (1, 2, 'FRA')",
        "INSERT INTO GV$ASM_DISK VALUES (1, 1, 'DATA_0000', 10, 30, 0, 1, 2, 2, 0, 0, SYSDATE)",
        "INSERT INTO GV$ASM_DISK VALUES (2, 1, 'DATA_0000', 50, 10, 1, 0, 4, 4, 0, 0, SYSDATE)",
        "INSERT INTO GV$ASM_DISK VALUES (1, 2, 'FRA_0000', 99, 99, 0, 0, 1, 1, 0, 0, SYSDATE)");
  }

  private static DictionaryData child(DictionaryData node, int i)
  {
    return (DictionaryData)((DataObjectList)node.selectValue(null, "nodes")).getItem(i);
  }

  private static Object value(DictionaryData node, String key)
  {
    return node.selectValue(null, key);
  }

  @Test
  public void instanceTreeSumsDisksIntoGroupsAndRoot() throws Exception
  {
    OsmHealth bean = new OsmHealth();
    bean.setTargetName("+ASM_host1");
    bean.setTargetType("osm_instance");
    bean.setLocale(Locale.US);
    bean.setContextPath("/em");
    bean.initialize(new EMConnection(URL, "sys", "asm", "SYSDBA"));

    assertEquals("okNode", bean.getNodeValue());
    DictionaryData root = bean.getRootNode();
    assertEquals("Automatic Storage Management - +ASM_host1", value(root, "text"));
    assertEquals("214", value(root, "io"));
    assertEquals("1", value(root, "rerrs"));

    DictionaryData data = child(root, 0);
    assertEquals("DATA", value(data, "text"));
    assertEquals("200", value(data, "io"));
    assertEquals("0.75", value(data, "response"));
    // 2 MB over two disks mounted for an hour each
    assertEquals("1", value(data, "throughput"));
    assertTrue(((String)value(data, "destination")).startsWith(
        "/em/console/database/osm/diskGroupHealth?"));
    DictionaryData disk = child(data, 0);
    assertEquals("DATA_0000", value(disk, "text"));
    assertEquals("1", value(disk, "response"));
    assertTrue(((String)value(disk, "destination")).contains("mname=DATA_0000"));

    // a dismounted group shows no statistics and no link
    DictionaryData fra = child(root, 1);
    assertEquals("n/a", value(fra, "io"));
    assertNull(value(fra, "destination"));
    assertNull(value(child(fra, 0), "destination"));
  }

  @Test
  public void diskGroupTreeSumsEachDiskOverInstances() throws Exception
  {
    DiskGroupHealth bean = new DiskGroupHealth();
    bean.setTargetName("DATA");
    bean.setLocale(Locale.US);
    bean.setContextPath("/em");
    HashMap props = new HashMap();
    props.put("target", "+ASM_host1");
    props.put("type", "osm_instance");
    bean.setPageProperties(props);
    bean.initialize(new EMConnection(URL, "sys", "asm", "SYSDBA"));

    assertEquals("okNode", bean.getNodeValue());
    DictionaryData root = bean.getRootNode();
    assertEquals("Disk Group - DATA", value(root, "text"));
    DictionaryData disk = child(root, 0);
    assertEquals("DATA_0000", value(disk, "text"));
    assertEquals("100", value(disk, "io"));
    assertEquals("1", value(disk, "werrs"));
    assertEquals("1.2", value(disk, "response"));
    assertTrue(((String)value(disk, "destination")).contains("target=%2BASM_host1"));
    assertEquals(1, ((DataObjectList)root.selectValue(null, "nodes")).getLength());
  }

  @Test
  public void failedQueryMarksTheTreeAsError() throws Exception
  {
    OsmHealth bean = new OsmHealth();
    bean.setTargetName("+ASM_host1");
    bean.setLocale(Locale.US);
    EMConnection conn = new EMConnection(URL, "sys", "asm", "SYSDBA");
    conn.close();
    bean.initialize(conn);

    assertEquals("errNode", bean.getNodeValue());
    assertNull(bean.getRootNode());
    assertTrue(bean.getErrMsg().startsWith("The disk I/O statistics of +ASM_host1 could not be read: "));
  }
}
