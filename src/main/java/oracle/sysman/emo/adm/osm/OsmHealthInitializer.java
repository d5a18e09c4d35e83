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
 * Builds the display tree for an OsmHealth object: a root node for the target, one child per disk
 * group, and one grandchild per disk, each carrying formatted I/O statistics.
 */
public class OsmHealthInitializer
{

  /**
   * Logs SQL failures together with the stack trace.
   */
  private static final Category m_log = Category.getInstance(
      OsmHealthInitializer.class);

  /**
   * Formats the calculated numbers; set up with the locale of each request
   */
  static NumberFormat m_numberFormat = null;

  /**
   * Filled lazily by initialize through loadClass and then reused; only the class name is needed,
   * as the bundle base name.
   */
  static Class osmObjectMsgClass;

  static Class dbMsgClass;



  public OsmHealthInitializer()
  {
  }


  public static synchronized void initialize(OsmHealth obj, EMConnection conn)
  {
    // Define icons to use for the top level object
    String ctx = obj.getContextPath();
    String osmImg = ctx + "/images/database/storage/ioTopSymDev.gif";
    // Bundles are looked up in the caller's locale, so labels and the error message match the
    // request.
    ResourceBundle rb = ResourceBundle.getBundle((osmObjectMsgClass == null ? (osmObjectMsgClass = loadClass(
        "oracle.sysman.db.rsc.osm.OsmObjectMsg")) : osmObjectMsgClass).getName(),
                                                 obj.getLocale());
    // Construct the text for the root node
    String rootText = rb.getString("OSM") + " - " + obj.getTargetName();

    // The "not available" text comes from this bundle and fills every column of a dismounted disk
    // group.
    ResourceBundle dbrb = ResourceBundle.getBundle((dbMsgClass == null ? (dbMsgClass = loadClass(
      "oracle.sysman.db.rsc.inst.DBMsg")) : dbMsgClass).getName(),
                                                   obj.getLocale());
    // Read once before the loop because every dismounted group reuses it.
    String n_a = dbrb.getString("N_A");

    // Create the root node and populate it with the information supplied
    DictionaryData rootNode = createRootNode(rootText, // display text
                                             null, // destination
                                             osmImg, // source
                                             "expanded"); // expandable


    // Instance the NumberFormat for formatting the calulated numbers
    m_numberFormat = NumberFormat.getInstance(obj.getLocale());

    // Set the maximum number of fraction digits
    // to be displayed to two places
    m_numberFormat.setMaximumFractionDigits(2);

    PreparedStatement sqlStmt = null;
    OracleResultSet resultSet = null;

    try
    {
      // Select the key values from the database
      sqlStmt = conn.prepareStatement(
        "SELECT V$ASM_DISKGROUP.NAME, V$ASM_DISK.NAME, V$ASM_DISK.READS, V$ASM_DISK.WRITES, V$ASM_DISK.READ_ERRS, "
        + "V$ASM_DISK.WRITE_ERRS, V$ASM_DISK.READ_TIME, V$ASM_DISK.WRITE_TIME, V$ASM_DISK.BYTES_READ, "
        + "V$ASM_DISK.BYTES_WRITTEN, V$ASM_DISKGROUP.STATE,  (SYSDATE -  V$ASM_DISK.MOUNT_DATE)*24*60*60 "
        + "FROM  V$ASM_DISKGROUP, V$ASM_DISK " +
        " WHERE V$ASM_DISKGROUP.GROUP_NUMBER = V$ASM_DISK.GROUP_NUMBER "
        + "ORDER BY 1, 2");
      // ORDER BY 1, 2 keeps all disks of one disk group on adjacent rows. The grouping loop below
      // depends on this: a group is closed the first time its name changes.
      resultSet = (OracleResultSet) sqlStmt.executeQuery();

      // These positions must follow the SELECT list order. The last column converts the mount age
      // from days to seconds, so 0.5 days becomes 43200.
      int dgNameIndex = 1, diskNameIndex = 2, readsIndex = 3, writesIndex = 4,
          rerrIndex = 5, werrIndex = 6, rtimeIndex = 7, wtimeIndex = 8,
          rbytesIndex = 9, wbytesIndex = 10, dgState = 11, secondsIndex = 12;

      // Per-group totals. They are reset each time a new disk group starts.
      NUMBER total_reads = new NUMBER(), total_writes = new NUMBER(),
          total_rtime = new NUMBER(), total_wtime = new NUMBER();
      int total_rerrs = 0, total_werrs = 0;
      double total_rbytes = 0.0, total_wbytes = 0.0, total_seconds = 0;
      // Totals over every row, shown on the root node.
      NUMBER osm_total_reads = new NUMBER(), osm_total_writes = new NUMBER(),
          osm_total_rtime = new NUMBER(), osm_total_wtime = new NUMBER();
      int osm_total_rerrs = 0, osm_total_werrs = 0;
      double osm_total_rbytes = 0.0, osm_total_wbytes = 0.0, osm_total_seconds =
          0;

      DictionaryData dgNode = null, diskNode = null;

      String prevDGName = null;
      String prevDGState = null;
      DictionaryData prevDGNode = null;
      // One map is reused for every row. It is cleared each time so no key carries over from the
      // previous disk.
      HashMap params = new HashMap();

      // Loop through the ResultSet, adding the information retrieved
      // from each result row to the displayed data nodes
      while (resultSet != null && resultSet.next())
      {
        String dgName = resultSet.getString(dgNameIndex);
        String diskName = resultSet.getString(diskNameIndex);
        String diskGroupState = resultSet.getString(dgState);

        params.clear();

        NUMBER reads = resultSet.getNUMBER(readsIndex);
        NUMBER writes = resultSet.getNUMBER(writesIndex);
        NUMBER rtime = resultSet.getNUMBER(rtimeIndex);
        NUMBER wtime = resultSet.getNUMBER(wtimeIndex);
        // With standard JDBC, getInt and getDouble return 0 for SQL NULL, so a missing value adds
        // nothing to the totals.
        int rerrs = resultSet.getInt(rerrIndex);
        int werrs = resultSet.getInt(werrIndex);
        double rbytes = resultSet.getDouble(rbytesIndex);
        double wbytes = resultSet.getDouble(wbytesIndex);
        double seconds = resultSet.getDouble(secondsIndex);

        params.put("type", obj.getTargetType());
        params.put("target",
                   obj.getTargetName());
        params.put("event", "performanceTab");
        params.put("oname", dgName);

        // Check if we're past the current disk group and need to start
        // another.
        if (!dgName.equals(prevDGName))
        {
          // Be sure to stick the stats in the previous node before we start
          // another
          if (prevDGNode != null)
          {
            // Closes the previous group with its finished totals before the counters are reset
            // below.
            if (prevDGState != null && prevDGState.equals("DISMOUNTED"))
              updateDisMountedNode(prevDGNode, total_reads,
                                   total_writes, total_rtime, total_wtime,
                                   total_rerrs, total_werrs, total_rbytes,
                                   total_wbytes, n_a);
            else
              updateNode(prevDGNode, total_reads, total_writes, total_rtime,
                         total_wtime,
                         total_rerrs, total_werrs, total_rbytes, total_wbytes,
                         total_seconds);
          }
          String destination = null;
          // Dismounted groups get no link, so their nodes are not clickable.
          if (diskGroupState == null || !diskGroupState.equals("DISMOUNTED"))
            destination = URLUtil.getURL(ctx +
                                         "/console/database/osm/diskGroupHealth",
                                         params);

          String img = ctx + "/images/database/storage/ioTopVolume.gif";
          // The first row always starts a group, so dgNode is set before any disk is added to it.
          dgNode = createRootNode(dgName,
                                  destination,
                                  img,
                                  "collapsed");
          addChildToParent(rootNode, dgNode);
          prevDGNode = dgNode;
          prevDGName = dgName;
          prevDGState = diskGroupState;
          total_reads = new NUMBER();
          total_writes = new NUMBER();
          total_rtime = new NUMBER();
          total_wtime = new NUMBER();
          total_rerrs = 0;
          total_werrs = 0;
          total_rbytes = 0.0;
          total_wbytes = 0.0;
          total_seconds = 0;
        }

        // The group URL has already been built, so switching the event and adding mname here
        // affects only the disk link.
        params.put("event", "diskProp");
        params.put("mname", diskName);

        String destination = null;
        if (diskGroupState == null || !diskGroupState.equals("DISMOUNTED"))
          destination = URLUtil.getURL(ctx +
                                       "/console/database/osm/diskGroup",
                                       params);

        String img = ctx + "/images/database/storage/ioTopPhyDisk.gif";

        // Build up the value maps that will displayed in the data table
        // for the child rows
        if (diskName != null)
        {
          // A row without a disk name still counts toward the group and root totals, but it gets
          // no node of its own.
          diskNode = createNode(diskName, destination, img, "no", reads,
                                writes,
                                rtime, wtime, rerrs, werrs, rbytes, wbytes,
                                seconds);
          addChildToParent(dgNode, diskNode);
        }

        // NUMBER results are immutable, so every sum must be assigned back.
        total_reads = total_reads.add(reads);
        total_writes = total_writes.add(writes);
        total_rtime = total_rtime.add(rtime);
        total_wtime = total_wtime.add(wtime);
        total_rerrs += rerrs;
        total_werrs += werrs;
        total_rbytes += rbytes;
        total_wbytes += wbytes;
        total_seconds += seconds;

        osm_total_reads = osm_total_reads.add(reads);
        osm_total_writes = osm_total_writes.add(writes);
        osm_total_rtime = osm_total_rtime.add(rtime);
        osm_total_wtime = osm_total_wtime.add(wtime);
        osm_total_rerrs += rerrs;
        osm_total_werrs += werrs;
        osm_total_rbytes += rbytes;
        osm_total_wbytes += wbytes;
        osm_total_seconds += seconds;

      } // while

      // The last group has no following row to trigger its update, so it is closed here.
      if (prevDGNode != null)
      {
        if (prevDGState != null && prevDGState.equals("DISMOUNTED"))
          updateDisMountedNode(prevDGNode, total_reads,
                               total_writes, total_rtime, total_wtime,
                               total_rerrs, total_werrs, total_rbytes,
                               total_wbytes, n_a);
        else
          updateNode(prevDGNode, total_reads,
                     total_writes, total_rtime, total_wtime, total_rerrs,
                     total_werrs, total_rbytes, total_wbytes, total_seconds);
      }

      // The root node is always updated. With no rows, every count is 0, and response and
      // throughput both show 0.
      updateNode(rootNode, osm_total_reads, osm_total_writes,
                 osm_total_rtime, osm_total_wtime, osm_total_rerrs,
                 osm_total_werrs, osm_total_rbytes, osm_total_wbytes,
                 osm_total_seconds);
      // Set the root node of the hierarchy
      obj.m_rootNode = rootNode;

      // Set the value to be displayed on the data table
      // indicating that the node of the hierarchy displayed correctly
      obj.m_nodeValue = "okNode";


    }
    catch (SQLException e)
    {
      // Only SQLException is handled. The tree is left unset and the node is marked as an error.
      m_log.error(e.getMessage(), e);
      // Set the value to be displayed on the data table
      // indicating there was an error
      obj.m_nodeValue = "errNode";

      // Set the message to describe the error
      obj.m_errMsg = MessageFormat.format(rb.getString(
        "ERR_GET_DISK_IO_DATA"),
                                          obj.getTargetName(), e.toString());
    }
    finally
    {
      // Runs on success and on failure. The result set is closed before its statement.
      JDBCUtil.close(resultSet);
      JDBCUtil.close(sqlStmt);
    }


  }

    /*
    * Creates data object from given input
    */
    private static DictionaryData createNode(String nodeLabel,
                                             String destination,
                                             String image, String expandKey,
                                             NUMBER reads, NUMBER writes,
                                             NUMBER rtime, NUMBER wtime,
                                             int rerrs, int werrs,
                                             double bytesread,
                                             double byteswritten, double seconds)  throws SQLException
  {
    DictionaryData data = new DictionaryData();
    // Add key and value to the Dictionary Data object
    data.put("text", nodeLabel);
    if (destination != null)
      data.put("destination", destination);
    if (image != null)
    {
      data.put("source", image);
      data.put("height", "16") ;
      data.put("width", "16");
    }

    // The average I/O response time = (total read time + total write time) /
    // (number of reads + number of writes), scaled by ten.
    
    NUMBER zeroValue = new NUMBER(0);
    // Example: a read time plus write time of 5 over 100 reads plus writes gives 0.05, which is
    // scaled to 0.5. With no I/O the result is 0, and the division is skipped.
    NUMBER tenValue = new NUMBER(10);
    // The io column shows the sum of reads and writes.
    NUMBER rw = reads.add(writes);
    NUMBER rwt = rtime.add(wtime);
    // A formatted value keeps at most two fraction digits, so 0.4567 is shown as 0.46 in an
    // English locale.
    double response =
        ( (( rw.compareTo(zeroValue) ) > 0) ?
        ( rwt.div(rw) ) : zeroValue ).mul(tenValue).doubleValue();

    // Throughput in megabytes per second since the disk was mounted
    double throughput = seconds > 0.0 ?
      (bytesread + byteswritten) / (double) 1024 /
      (double) 1024 / seconds
      : 0.0;

    // Format the values for displaying in the data table using the
    // NumberFormat initaialized above
    data.put("response", m_numberFormat.format(response));
    data.put("throughput", m_numberFormat.format(throughput));
    data.put("io", rw.stringValue());
    data.put("reads", reads.stringValue());
    data.put("writes", writes.stringValue());
    data.put("rerrs", String.valueOf(rerrs));
    data.put("werrs", String.valueOf(werrs));

    // Indicates the node to be expandable so that he user can see the nodes.
    if (expandKey != null)
      data.put("expandable", expandKey);

    // Set to an empty list of data objects
    data.put("nodes", new GenDataObjectList(false));

    // Disk nodes start with an empty "nodes" list, like every node built here.
    return data;
  }

  /*
    * Creates data object from given input
    */
  private static DictionaryData createRootNode(String nodeLabel,
                                               String destination,
                                               String image,
                                               String expandKey)
  {
    // Has the same keys as createNode except the statistics, which updateNode fills in later.
    DictionaryData data = new DictionaryData();
    // Add key and value to the Dictionary Data object
    data.put("text", nodeLabel);
    if (destination != null)
      data.put("destination", destination);
    if (image != null)
    {
      data.put("source", image);
      data.put("height", "16") ;
      data.put("width", "16");
    }
    // Indicates the node to be expandable so that he user can see the nodes.
    if (expandKey != null)
      data.put("expandable", expandKey);

    // Set to an empty list of data objects
    data.put("nodes", new GenDataObjectList(false));

    // Every node created here carries a "nodes" list, which addChildToParent expects to find.
    return data;
  }

    /*
    * Update the statistics (reads, writes, etc) a node of the hierarchy.
    * The data displayed in the columns for each node is
    * updated with the information for each disk group.
    */
  private static void updateNode(DictionaryData data, NUMBER reads, NUMBER writes,
                                 NUMBER rtime, NUMBER wtime, int rerrs,
                                 int werrs, double bytesread,
                                 double byteswritten, double seconds) throws SQLException
  {
    // The average I/O response time = (total read time + total write time) /
    // (number of reads + number of writes), scaled by ten.
    
    NUMBER zeroValue = new NUMBER(0);
    NUMBER tenValue = new NUMBER(10);

    // Same formulas as createNode. Here, seconds is the sum of the mount ages of all disks added
    // in.
    NUMBER rw = reads.add(writes);
    NUMBER rwt = rtime.add(wtime);
    double response =
        ( (( rw.compareTo(zeroValue) ) > 0) ?
        ( rwt.div(rw) ) : zeroValue ).mul(tenValue).doubleValue();

    // Throughput in megabytes per second over the given number of seconds
    double throughput = seconds > 0.0 ?
      (bytesread + byteswritten) / (double) 1024 /
      (double) 1024 / seconds
      : 0.0;

    // Format the values for displaying in the data table using the
    // NumberFormat initaialized above
    data.put("response", m_numberFormat.format(response));
    data.put("throughput", m_numberFormat.format(throughput));
    data.put("io", rw.stringValue());
    data.put("reads", reads.stringValue());
    data.put("writes", writes.stringValue());
    data.put("rerrs", String.valueOf(rerrs));
    data.put("werrs", String.valueOf(werrs));
  }

  /*
    * Update the statistics (reads, writes, etc) of a node of the hierarchy for dismounted disk group.
    * The data displayed in the columns for each node is
    * updated with the information for each disk group.
    */
  private static void updateDisMountedNode(DictionaryData data, NUMBER reads,
                                           NUMBER writes,
                                           NUMBER rtime, NUMBER wtime,
                                           int rerrs, int werrs,
                                           double bytesread,
                                           double byteswritten, String n_a)
  {
    // No statistics are available for a dismounted disk group,
    // so every column shows the "not available" text
    data.put("response", n_a);
    data.put("throughput", n_a);
    data.put("io", n_a);
    data.put("reads", n_a);
    data.put("writes", n_a);
    data.put("rerrs", n_a);
    data.put("werrs", n_a);
  }

  /*
    * Used to add the newly created data nodes to their
    * corresponding parent nodes
    */
  private static void addChildToParent(DictionaryData parentNode,
                                       DictionaryData childNode)
  {
    // Nodes built by createNode and createRootNode always carry a "nodes" list, so the lookup
    // finds that list and the child is added in place.
    GenDataObjectList childList = (GenDataObjectList) parentNode.
      selectValue(null, "nodes");

    // No nodes in child list yet so we have to allocate one
    if (childList == null)
    {
      childList = new GenDataObjectList(false);
    }
    // Add new data Node object to the hierarchy
    childList.addItem(childNode);
  }

  /**
   * Throws an unchecked error so the call can be used inside the lazy field assignments in
   * initialize.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
