/*
 * Builds a tree of display nodes that shows I/O health for one ASM disk group, named by the
 * attribute's target name. initialize creates a localized root node and queries per-disk I/O sums
 * from GV$ASM_DISK joined to GV$ASM_DISKGROUP on group number and instance. It adds one child node
 * per disk, with a link to that disk's property page, and then writes the summed totals into the
 * root. The tree goes into m_rootNode with m_nodeValue set to "okNode"; on an SQLException,
 * m_nodeValue becomes "errNode" and m_errMsg a localized message. createNode and updateNode format
 * numbers with the static m_numberFormat, which initialize resets on each call while holding the
 * class lock.
 */
package oracle.sysman.emo.adm.osm;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.ResourceBundle;

import oracle.cabo.ui.data.DictionaryData;
import oracle.jdbc.OracleResultSet;
import oracle.sql.NUMBER;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.db.util.GenDataObjectList;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * This class performs the initialization of the Disk Group health node attributes.
 */
public class DiskGroupHealthInitializer {

  /**
   * The category is named after this class, whose Class object is loaded once by name and cached
   * in diskGroupHealthInitializerClass.
   */
  private static final Category m_log = Category.getInstance(
      DiskGroupHealthInitializer.diskGroupHealthInitializerClass == null ? (DiskGroupHealthInitializer.diskGroupHealthInitializerClass =
        loadClass("oracle.sysman.emo.adm.osm.DiskGroupHealthInitializer")) : DiskGroupHealthInitializer.diskGroupHealthInitializerClass);

  /**
   * Shared by all calls: initialize sets it for the caller's locale before createNode and
   * updateNode use it, and the synchronized initialize keeps one call's locale out of another's
   * formatting.
   */
  static NumberFormat m_numberFormat = null;

  /**
   * Lazily filled Class caches, used by the logger setup and by the resource bundle lookup.
   */
  static Class       diskGroupHealthInitializerClass;
  static Class       osmObjectMsgClass;

  /**
   * Initialize the Disk Group health node attributes.
   */
  public static synchronized void initialize(DiskGroupHealth attribute, EMConnection con) {
    // Get the icon URL
    String osmImg = new StringBuffer().append(attribute.getContextPath())
          .append("/images/database/storage/ioTopVolume.gif").toString();

    // The bundle base name comes from the Class object of OsmObjectMsg, loaded on first use; the
    // locale comes from the attribute.
    ResourceBundle rb = ResourceBundle.getBundle((osmObjectMsgClass == null ?
                                                  (osmObjectMsgClass = loadClass("oracle.sysman.db.rsc.osm.OsmObjectMsg")) : osmObjectMsgClass).getName(),
                                                 attribute.getLocale());
    String rootText = new StringBuffer().append(rb.getString("DISKGROUP")).append(" - ").append(attribute.getTargetName())
          .toString();
    // The root has no link and starts expanded; its stats are filled only after all rows have been
    // read.
    DictionaryData rootNode = createRootNode(rootText, null, osmImg, "expanded");

    m_numberFormat = NumberFormat.getInstance(attribute.getLocale());
    // With at most two fraction digits, 3.14159 formats as 3.14, using the locale's separator.
    m_numberFormat.setMaximumFractionDigits(2);

    PreparedStatement sqlStmt = null;
    OracleResultSet resultSet = null;

    try {
      // Execute the query
      sqlStmt = con.prepareStatement("SELECT GV$ASM_DISK.NAME, " +
                                     "sum(GV$ASM_DISK.READS), sum(GV$ASM_DISK.WRITES), " +
                                     "sum(GV$ASM_DISK.READ_ERRS), sum(GV$ASM_DISK.WRITE_ERRS), " +
                                     "sum(GV$ASM_DISK.READ_TIME), sum(GV$ASM_DISK.WRITE_TIME), " +
                                     "sum(GV$ASM_DISK.BYTES_READ), sum(GV$ASM_DISK.BYTES_WRITTEN), " +
                                     "max(sysdate - GV$ASM_DISK.MOUNT_DATE)*24*60*60 " +
                                     "FROM  GV$ASM_DISKGROUP, GV$ASM_DISK  " +
                                     "WHERE GV$ASM_DISKGROUP.GROUP_NUMBER = GV$ASM_DISK.GROUP_NUMBER " +
                                     "AND GV$ASM_DISKGROUP.INST_ID = GV$ASM_DISK.INST_ID " +
                                     "AND GV$ASM_DISKGROUP.NAME = ? " +
                                     "GROUP BY GV$ASM_DISK.NAME " +
                                     "ORDER BY 1");
      // Rows are summed per disk name across all instances; the tenth column takes the longest
      // time since mount and turns days into seconds with 24*60*60.
      sqlStmt.setString(1, attribute.getTargetName());
      resultSet = (OracleResultSet) sqlStmt.executeQuery();

      int diskNameIndex = 1;
      int readsIndex = 2;
      int writesIndex = 3;
      int rerrIndex = 4;
      int werrIndex = 5;
      int rtimeIndex = 6;
      int wtimeIndex = 7;
      int rbytesIndex = 8;
      int wbytesIndex = 9;
      int secondsIndex = 10;

      NUMBER total_reads = new NUMBER();
      NUMBER total_writes = new NUMBER();
      NUMBER total_rtime = new NUMBER();
      NUMBER total_wtime = new NUMBER();
      int total_rerrs = 0;
      int total_werrs = 0;
      double total_rbytes = 0.0;
      double total_wbytes = 0.0;
      double total_seconds = 0.0;

      DictionaryData diskNode = null;
      // One map is reused for every row, and each row overwrites the same keys before its URL is
      // built.
      HashMap params = new HashMap();

      while ((resultSet != null) && resultSet.next()) {
        // Get the disk name and the node attribute values.
        String diskName = resultSet.getString(diskNameIndex);
        NUMBER reads = resultSet.getNUMBER(readsIndex);
        NUMBER writes = resultSet.getNUMBER(writesIndex);
        NUMBER rtime = resultSet.getNUMBER(rtimeIndex);
        NUMBER wtime = resultSet.getNUMBER(wtimeIndex);
        int rerrs = resultSet.getInt(rerrIndex);
        int werrs = resultSet.getInt(werrIndex);
        double rbytes = resultSet.getDouble(rbytesIndex);
        double wbytes = resultSet.getDouble(wbytesIndex);
        double seconds = resultSet.getDouble(secondsIndex);

        // Set the destination url for the disk node.
        params.put("type", attribute.getPageProperties().get("type"));
        params.put("target", attribute.getPageProperties().get("target"));
        params.put("event", "edit");
        params.put("oname", attribute.getTargetName());
        // This second "event" entry replaces "edit", so the URL carries "diskProp".
        params.put("event", "diskProp");
        params.put("mname", diskName);

        String destination =
            URLUtil.getURL(new StringBuffer().append(attribute.getContextPath()).append("/console/database/osm/diskGroup")
                           .toString(), params);

        String img =
            new StringBuffer().append(attribute.getContextPath())
                .append("/images/database/storage/ioTopPhyDisk.gif").toString();

        // Rows without a disk name add no child node, but they still count in the totals below.
        if (diskName != null) {
          // Add a disk node under the root node
          diskNode =
              createNode(diskName, destination, img, "no", reads, writes, rtime, wtime, rerrs, werrs, rbytes, wbytes,
                         seconds);
          addChildToParent(rootNode, diskNode);
        }

        // Compute the sum of the I/O stats for the disks.
        total_reads = total_reads.add(reads);
        total_writes = total_writes.add(writes);
        total_rtime = total_rtime.add(rtime);
        total_wtime = total_wtime.add(wtime);
        total_rerrs += rerrs;
        total_werrs += werrs;
        total_rbytes += rbytes;
        total_wbytes += wbytes;
        total_seconds += seconds;
      }

      // The root's seconds are the sum of each disk's mount age, so two disks of 1 MB each over 10
      // s apiece give a root throughput of 2 / 20 = 0.1.
      updateNode(rootNode, total_reads, total_writes, total_rtime, total_wtime, total_rerrs, total_werrs, total_rbytes,
                 total_wbytes, total_seconds);

      // Store the DictionaryData object.
      attribute.m_rootNode = rootNode;

      // Set the root node status to OK.
      attribute.m_nodeValue = "okNode";
    }
    catch (SQLException e) {
      // m_rootNode keeps its previous value here, because it is assigned only after the loop
      // completes.
      m_log.error(e.getMessage(), e);
      attribute.m_nodeValue = "errNode";
      attribute.m_errMsg =
          MessageFormat.format(rb.getString("ERR_GET_DISK_IO_DATA"), attribute.getTargetName(), e.toString());
    }
    finally {
      // Closes the result set before its statement, on both success and failure.
      JDBCUtil.close(resultSet);
      JDBCUtil.close(sqlStmt);
    }
  }

  /**
   * Create and return the node DictionaryData.
   */
  private static DictionaryData createNode(String nodeLabel, String destination, String image, String expandKey,
                                           NUMBER reads, NUMBER writes, NUMBER rtime, NUMBER wtime, int rerrs, int werrs,
                                           double bytesread, double byteswritten, double seconds) throws SQLException {
    DictionaryData data = new DictionaryData();

    data.put("text", nodeLabel);

    if (destination != null)
      data.put("destination", destination);

    if (image != null) {
      data.put("source", image);
      data.put("height", "16");
      data.put("width", "16");
    }

    NUMBER zeroValue = new NUMBER(0);
    NUMBER tenValue = new NUMBER(10);

    // Reads plus writes and read time plus write time drive the response figure; the operation sum
    // is also shown as "io".
    NUMBER rw = reads.add(writes);
    NUMBER rwt = rtime.add(wtime);

    // Mean time per operation multiplied by ten, or zero when there is no I/O: 60 reads and 40
    // writes taking 1.5 and 0.5 give 2.0 / 100 = 0.02, then 0.2.
    double response = ((rw.compareTo(zeroValue) > 0) ? rwt.div(rw) : zeroValue).mul(tenValue).doubleValue();
    // Bytes become megabytes per second: 10485760 bytes over 5 seconds gives 10 / 5 = 2, and zero
    // elapsed seconds gives 0.
    double throughput = (seconds > 0.0) ? (bytesread + byteswritten) / 1024.0 / 1024.0 / seconds : 0.0;

    data.put("response", m_numberFormat.format(response));
    data.put("throughput", m_numberFormat.format(throughput));
    data.put("io", rw.stringValue());
    data.put("reads", reads.stringValue());
    data.put("writes", writes.stringValue());
    data.put("rerrs", String.valueOf(rerrs));
    data.put("werrs", String.valueOf(werrs));

    if (expandKey != null)
      data.put("expandable", expandKey);

    // Every node gets an empty "nodes" list, which addChildToParent later looks up to append
    // children.
    data.put("nodes", new GenDataObjectList(false));

    return data;
  }

  /**
   * Create and return the root node DictionaryData.
   */
  private static DictionaryData createRootNode(String nodeLabel, String destination, String image, String expandKey) {
    DictionaryData data = new DictionaryData();

    data.put("text", nodeLabel);

    if (destination != null)
      data.put("destination", destination);

    if (image != null) {
      data.put("source", image);
      data.put("height", "16");
      data.put("width", "16");
    }

    if (expandKey != null)
      data.put("expandable", expandKey);

    data.put("nodes", new GenDataObjectList(false));

    return data;
  }

  /**
   * Update the root node DictionaryData.
   */
  private static void updateNode(DictionaryData data, NUMBER reads, NUMBER writes, NUMBER rtime, NUMBER wtime, int rerrs,
                                 int werrs, double bytesread, double byteswritten, double seconds) throws SQLException {
    NUMBER zeroValue = new NUMBER(0);
    NUMBER tenValue = new NUMBER(10);

    NUMBER rw = reads.add(writes);
    NUMBER rwt = rtime.add(wtime);

    // Applies the same response and throughput formulas as createNode to the disk-group totals.
    double response = ((rw.compareTo(zeroValue) > 0) ? rwt.div(rw) : zeroValue).mul(tenValue).doubleValue();
    double throughput = (seconds > 0.0) ? (bytesread + byteswritten) / 1024.0 / 1024.0 / seconds : 0.0;

    data.put("response", m_numberFormat.format(response));
    data.put("throughput", m_numberFormat.format(throughput));
    data.put("io", rw.stringValue());
    data.put("reads", reads.stringValue());
    data.put("writes", writes.stringValue());
    data.put("rerrs", String.valueOf(rerrs));
    data.put("werrs", String.valueOf(werrs));
  }

  /**
   * Add a child node  DictionaryData to the parent node DictionaryData.
   */
  private static void addChildToParent(DictionaryData parentNode, DictionaryData childNode) {

    GenDataObjectList childList;

    // Looks up the list stored under "nodes" by createRootNode or createNode, so children are
    // appended to it in place.
    childList = (GenDataObjectList) parentNode.selectValue(null, "nodes");
    if (childList == null)
      childList = new GenDataObjectList(false);

    childList.addItem(childNode);
  }

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so the field initializers
   * that call it need no try block.
   */
  static Class loadClass(String className) {
    Class clz = null;
    try {
      clz = Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return clz;
  }

}
