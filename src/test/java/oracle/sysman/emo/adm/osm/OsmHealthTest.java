/*
 * Checks the ASM I/O pages against rows written straight into the ASM instance's views. addRows
 * seeds two disk groups and their disks once for the class. The navigation test then walks from
 * the tree page to one group's page and on to one disk's page, following the first matching link
 * each page renders, and follow does the link extraction. The second test drives the bean directly
 * with a connection closed before use, so every query it makes fails. Figures are compared as
 * exact rendered text, so any change to rounding or column order shows up here.
 */
package oracle.sysman.emo.adm.osm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.util.jdbc.EMConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ASM I/O pages: the tree of instance, disk groups and disks (database/osm/osmHealth), one
 * disk group's disks summed over the instances of the cluster (database/osm/diskGroupHealth)
 * and a disk's properties (database/osm/diskGroup).
 */
public class OsmHealthTest extends ConsoleTestSupport
{
  /**
   * Prefix for one V$ASM_DISK row; callers append the value tuple in exactly this column order.
   */
  private static final String DISK = "INSERT INTO V$ASM_DISK (GROUP_NUMBER, NAME, READS, WRITES, " +
    "READ_ERRS, WRITE_ERRS, READ_TIME, WRITE_TIME, BYTES_READ, BYTES_WRITTEN, MOUNT_DATE) VALUES ";

  @BeforeClass
  public static void addRows() throws Exception
  {
    // The third argument names the schema that the following sql call writes into.
    addTarget("+ASM_host1", "osm_instance", "ASM", "SYS", "asm");
    sql("ASM", "INSERT INTO V$ASM_DISKGROUP (GROUP_NUMBER, NAME, STATE) VALUES (1, 'DATA', 'MOUNTED'), (2, 'FRA', 'DISMOUNTED')",
        // 100 I/Os in 5, then 100 in 10: group response 15 / 200 * 10
        DISK + "(1, 'DATA_0001', 60, 40, 1, 0, 3, 2, 3774873600, 0, SYSDATE - INTERVAL '1' HOUR)",
        DISK + "(1, 'DATA_0000', 100, 0, 0, 2, 10, 0, 0, 3774873600, SYSDATE - INTERVAL '1' HOUR)",
        DISK + "(2, 'FRA_0000', 7, 7, 0, 0, 1, 1, 0, 0, SYSDATE - INTERVAL '1' HOUR)",
        "UPDATE V$ASM_DISK SET LABEL = 'L0', PATH = '/dev/sdb1', FAILGROUP = 'FG0', STATE = 'NORMAL', " +
        "HEADER_STATUS = 'MEMBER', TOTAL_MB = 1024, FREE_MB = 512 WHERE NAME = 'DATA_0000'",
        "INSERT INTO GV$ASM_DISKGROUP VALUES (1, 1, 'DATA'), (2, 1, 'DATA'), (1, 2, 'FRA')",
        "INSERT INTO GV$ASM_DISK VALUES (1, 1, 'DATA_0000', 10, 30, 0, 1, 2, 2, 0, 0, SYSDATE)",
        "INSERT INTO GV$ASM_DISK VALUES (2, 1, 'DATA_0000', 50, 10, 1, 0, 4, 4, 0, 0, SYSDATE)",
        "INSERT INTO GV$ASM_DISK VALUES (1, 2, 'FRA_0000', 99, 99, 0, 0, 1, 1, 0, 0, SYSDATE)");
  }

  /** @return the page of the first link of the body to the path */
  private static String follow(String body, String path) throws Exception
  {
    // Requiring the '?' after the path keeps a link to diskGroupHealth from matching when
    // diskGroup is asked for.
    int start = body.indexOf("href=\"/em/console/database/osm/" + path + "?");
    assertTrue(path + " link missing", start >= 0);
    // Skipping 9 characters drops href=" and the leading /em, leaving the /console path that get
    // expects. The closing quote is searched from past the opening one, and &amp; is turned back
    // into & so the query string arrives intact.
    String link = body.substring(start + 9, body.indexOf('"', start + 6)).replace("&amp;", "&");
    return get(link).body();
  }

  @Test
  public void ioTreeLeadsToAGroupsDisksOverInstancesAndToADisksProperties() throws Exception
  {
    newSession();
    login("+ASM_host1", "osm_instance", "SYS", "asm");
    String body = get("/console/database/osm/osmHealth?target=%2BASM_host1&type=osm_instance").body();
    // root, groups and disks: response, throughput, I/Os, reads, writes, read and write errors
    assertTrue(body.contains("<dt>text</dt><dd>Automatic Storage Management - +ASM_host1</dd>"));
    // The root sums all three disks, the dismounted group's included: 214 I/Os (200 + 14), and 17
    // time units over them gives 17 / 214 * 10 = 0.79. Likewise 7200 MB over three disks, each
    // mounted 3600 seconds, gives 0.67.
    assertTrue(body.contains("<dt>response</dt><dd>0.79</dd><dt>throughput</dt><dd>0.67</dd><dt>io</dt><dd>214</dd>" +
                             "<dt>reads</dt><dd>167</dd><dt>writes</dt><dd>47</dd><dt>rerrs</dt><dd>1</dd><dt>werrs</dt><dd>2</dd>"));
    assertTrue(body.contains("<td>DATA</td>"));
    // 2 MB over two disks mounted for an hour each
    assertTrue(body.contains("<td>0.75</td><td>1</td><td>200</td><td>160</td><td>40</td><td>1</td><td>2</td>"));
    // a dismounted group shows no statistics and no link
    assertTrue(body.contains("<td>FRA</td><td></td>"));
    // One n/a for each statistic column of the dismounted group.
    assertTrue(body.contains("<td>n/a</td><td>n/a</td><td>n/a</td><td>n/a</td><td>n/a</td><td>n/a</td><td>n/a</td>"));
    assertTrue(!body.contains("mname=FRA_0000"));

    // FRA renders no link, so the first diskGroupHealth link is DATA's.
    body = follow(body, "diskGroupHealth");
    assertTrue(body.contains("<dt>text</dt><dd>Disk Group - DATA</dd>"));
    // DATA_0000 summed over both instances
    assertTrue(body.contains("<td>DATA_0000</td>"));
    // The two GV$ASM_DISK rows of group 1 add up to 60 reads, 40 writes, 1 read error, 1 write
    // error and 12 time units, so response is 12 / 100 * 10 = 1.2. Their zero byte counts give
    // throughput 0, and FRA's instance-1 row is left out.
    assertTrue(body.contains("<td>1.2</td><td>0</td><td>100</td><td>60</td><td>40</td><td>1</td><td>1</td>"));

    // The first disk link here leads to DATA_0000, whose label, failure group and sizes come from
    // the UPDATE in addRows.
    body = follow(body, "diskGroup");
    assertTrue(body.contains("<dt>NAME</dt><dd>DATA_0000</dd><dt>LABEL</dt><dd>L0</dd>"));
    assertTrue(body.contains("<dt>FAILGROUP</dt><dd>FG0</dd>"));
    assertTrue(body.contains("<dt>TOTAL_MB</dt><dd>1024</dd><dt>FREE_MB</dt><dd>512</dd>"));
  }

  @Test
  public void failedQueryMarksTheTreeAsError() throws Exception
  {
    OsmHealth bean = new OsmHealth();
    bean.setTargetName("+ASM_host1");
    bean.setLocale(Locale.US);
    // Closing the connection before initialize makes the bean's first query fail, which is the
    // path under test.
    EMConnection conn = new EMConnection("jdbc:oracle:thin:@localhost:1521:ASM", "sys", "asm", null);
    conn.close();
    bean.initialize(conn);

    // On failure the bean reports the error node in place of a tree and keeps the failure text
    // behind a fixed prefix naming the target.
    assertEquals("errNode", bean.getNodeValue());
    assertNull(bean.getRootNode());
    assertTrue(bean.getErrMsg().startsWith("The disk I/O statistics of +ASM_host1 could not be read: "));
  }
}
