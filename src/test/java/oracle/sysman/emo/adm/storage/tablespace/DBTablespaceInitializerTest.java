/*
 * Checks how a tablespace's attributes are read from the database dictionary, once through the
 * tablespace page and otherwise by calling the initializer directly through load. addDatabase
 * writes four tablespaces into one schema, each set up for one case. USERS has two data files and
 * free extents, ARCH is read only with its file offline, TEMP has a temp file header, and UNDO2 is
 * a bigfile undo tablespace named by one instance of a two-instance cluster. The threshold rows
 * give database-wide defaults, an override for USERS and a system-generated warning for TEMP.
 */
package oracle.sysman.emo.adm.storage.tablespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.util.jdbc.EMConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A tablespace's properties, space use and space alert thresholds (database/storage/tablespace).
 */
public class DBTablespaceInitializerTest extends ConsoleTestSupport
{
  @BeforeClass
  public static void addDatabase() throws Exception
  {
    addTarget("tsdb", "oracle_database", "TSDB", "dba1", "pw");
    // Sizes are in bytes: USERS has a 6 MB and a 4 MB file with 1 MB free in each, and TEMP's
    // header holds 3 MB used and 1 MB free. The threshold rows with a NULL object name are the
    // database-wide ones.
    sql("TSDB",
        "INSERT INTO DBA_TABLESPACES (TABLESPACE_NAME, STATUS, CONTENTS, LOGGING, EXTENT_MANAGEMENT, " +
        "BLOCK_SIZE, INITIAL_EXTENT, NEXT_EXTENT, MIN_EXTENTS, MAX_EXTENTS, PCT_INCREASE, MIN_EXTLEN, " +
        "ALLOCATION_TYPE, SEGMENT_SPACE_MANAGEMENT, BIGFILE, RETENTION) VALUES " +
        "('USERS', 'ONLINE', 'PERMANENT', 'LOGGING', 'LOCAL', 8192, 1048576, 1048576, 1, 2147483645, " +
        "0, 1048576, 'UNIFORM', 'AUTO', 'NO', 'NOT APPLY'), " +
        "('ARCH', 'READ ONLY', 'PERMANENT', 'NOLOGGING', 'DICTIONARY', 8192, 40960, 40960, 1, 505, " +
        "50, 0, 'USER', 'MANUAL', 'NO', 'NOT APPLY'), " +
        "('TEMP', 'ONLINE', 'TEMPORARY', 'NOLOGGING', 'LOCAL', 8192, 1048576, 1048576, 1, NULL, " +
        "0, 1048576, 'UNIFORM', 'MANUAL', 'NO', 'NOT APPLY'), " +
        "('UNDO2', 'ONLINE', 'UNDO', 'LOGGING', 'LOCAL', 8192, 65536, NULL, 1, 2147483645, " +
        "NULL, 65536, 'SYSTEM', 'MANUAL', 'YES', 'GUARANTEE')",
        "INSERT INTO DBA_DATA_FILES (FILE_NAME, FILE_ID, TABLESPACE_NAME, BYTES) VALUES " +
        "('/u01/users01.dbf', 4, 'USERS', 6291456), " +
        "('/u01/users02.dbf', 5, 'USERS', 4194304), ('/u01/arch01.dbf', 6, 'ARCH', 1048576)",
        "INSERT INTO DBA_FREE_SPACE (TABLESPACE_NAME, FILE_ID, BYTES) VALUES ('USERS', 4, 1048576), " +
        "('USERS', 5, 1048576)",
        "INSERT INTO V$DATAFILE (FILE#, STATUS) VALUES (4, 'ONLINE'), (5, 'ONLINE'), (6, 'OFFLINE')",
        "INSERT INTO V$TEMP_SPACE_HEADER (TABLESPACE_NAME, FILE_ID, BYTES_USED, BYTES_FREE) " +
        "VALUES ('TEMP', 1, 3145728, 1048576)",
        "INSERT INTO DATABASE_PROPERTIES (PROPERTY_NAME, PROPERTY_VALUE) VALUES " +
        "('DEFAULT_TEMP_TABLESPACE', 'TEMP'), " +
        "('DEFAULT_PERMANENT_TABLESPACE', 'USERS')",
        "INSERT INTO DBA_OBJECTS (OWNER, OBJECT_NAME, OBJECT_TYPE) VALUES " +
        "('SYS', 'DBMS_SERVER_ALERT', 'PACKAGE')",
        "INSERT INTO DBA_THRESHOLDS (METRICS_NAME, WARNING_OPERATOR, WARNING_VALUE, " +
        "CRITICAL_OPERATOR, CRITICAL_VALUE, OBSERVATION_PERIOD, CONSECUTIVE_OCCURRENCES, OBJECT_TYPE, " +
        "OBJECT_NAME) VALUES ('Tablespace Space Usage', 'GE', '85', 'GE', '97', 1, 1, " +
        "'TABLESPACE', NULL), ('Tablespace Space Usage', 'GE', '80', 'GE', '95', 1, 1, 'TABLESPACE', " +
        "'USERS'), ('Tablespace Bytes Space Usage', 'LE', '0', 'LE', '0', 1, 1, 'TABLESPACE', NULL), " +
        "('Tablespace Space Usage', 'GE', '<SYSTEM-GENERATED THRESHOLD>', 'GE', '90', 1, 1, " +
        "'TABLESPACE', 'TEMP')",
        "INSERT INTO V$OPTION (PARAMETER, VALUE) VALUES ('Real Application Clusters', 'TRUE')",
        "INSERT INTO GV$INSTANCE (INST_ID, INSTANCE_NAME) VALUES (1, 'tsdb1'), (2, 'tsdb2')",
        "INSERT INTO GV$PARAMETER (INST_ID, NAME, VALUE) VALUES (1, 'undo_tablespace', 'UNDO1'), " +
        "(2, 'undo_tablespace', 'UNDO2')");
  }

  /**
   * Builds attributes with only the name set and fills them through the initializer on a direct
   * JDBC connection to the TSDB schema. The finally closes the connection even when initialize
   * throws.
   */
  private static TablespaceAttributes load(String name) throws Exception
  {
    TablespaceAttributes ts = new TablespaceAttributes();
    ts.name = name;
    EMConnection conn = new EMConnection("jdbc:oracle:thin:@localhost:1521:TSDB", "dba1", "pw", null);
    try
    {
      DBTablespaceInitializer.getInstance().initialize(ts, conn);
    }
    finally
    {
      conn.close();
    }
    return ts;
  }

  @Test
  public void tablespacePageShowsItsPropertiesSpaceAndThresholds() throws Exception
  {
    newSession();
    login("tsdb", "oracle_database", "dba1", "pw");
    // oname names the tablespace the page loads.
    String body = get("/console/database/storage/tablespace?target=tsdb&type=oracle_database&oname=USERS").body();
    assertTrue(body.contains("<dt>name</dt><dd>USERS</dd>"));
    assertTrue(body.contains("<dt>m_mode</dt><dd>5</dd>"));
    assertTrue(body.contains("<dl><dt>m_bLocal</dt><dd>true</dd><dt>m_allocation</dt><dd>1</dd><dt>m_uniAllocSize</dt><dd>1048576</dd>" +
      "<dt>m_uniAllocSizeUnit</dt><dd>2</dd><dt>m_bAutoSegmentMgmt</dt><dd>true</dd></dl>"));
    assertTrue(body.contains("<dt>m_bLogging</dt><dd>true</dd><dt>m_blockSize</dt><dd>8192</dd>"));
    // USERS is flagged as the default permanent tablespace because DATABASE_PROPERTIES names it
    // so. The threshold pair 85/97 below comes from the NULL-object row, and 80/95 from the USERS
    // row.
    assertTrue(body.contains("<dt>m_bDefaultPermanent</dt><dd>true</dd>"));
    // 10 MB, 8 used, 80%, 2 free; the database's default thresholds, and the tablespace's own
    assertTrue(body.contains("<dt>m_size</dt><dd>10.0</dd><dt>m_used</dt><dd>8.0</dd><dt>m_perc</dt><dd>80.0</dd><dt>m_free</dt><dd>2.0</dd>" +
      "<dt>m_spaceThresholdDbWarning</dt><dd>85</dd><dt>m_spaceThresholdDbCritical</dt><dd>97</dd>" +
      "<dt>m_spaceThresholdPercWarning</dt><dd>80</dd><dt>m_spaceThresholdPercCritical</dt><dd>95</dd>" +
      "<dt>m_spaceUsedOption</dt><dd>percent</dd>"));
    assertTrue(body.contains("<dt>m_freeSpaceOption</dt><dd>defaults</dd></dl></dd><dt>thresholdinitfailed</dt><dd>false</dd>"));
  }

  @Test
  public void readOnlyWithoutOnlineFileIsOffline() throws Exception
  {
    TablespaceAttributes ts = load("ARCH");
    // ARCH's READ ONLY status sets m_bReadOnly. Its only file, 6, is OFFLINE in V$DATAFILE, so the
    // expected mode differs from USERS's 5, and NOLOGGING clears m_bLogging.
    assertTrue(ts.m_bReadOnly);
    assertEquals(7, ts.m_mode);
    assertEquals(2, ts.m_tsStorageAttr.m_extentMgmtAttr.m_allocation);
    assertFalse(ts.m_tsStorageAttr.m_bLogging);
  }

  @Test
  public void temporarySpaceComesFromItsTempFiles() throws Exception
  {
    // For a temporary tablespace, size and use come from V$TEMP_SPACE_HEADER rather than the data
    // files: 3 MB used plus 1 MB free gives 4 MB, and 3 / 4 gives 75%. DEFAULT_TEMP_TABLESPACE
    // names TEMP, so m_bDefaultTemp is set.
    TablespaceAttributes ts = load("TEMP");
    assertTrue(ts.m_bTemp);
    assertTrue(ts.m_bDefaultTemp);
    assertEquals(4.0, ts.m_tsThresholdsAttr.m_size, 0);
    assertEquals(3.0, ts.m_tsThresholdsAttr.m_used, 0);
    assertEquals(75.0, ts.m_tsThresholdsAttr.m_perc, 0);
    // a system-generated threshold counts as 0, which disables the alert
    assertEquals("disable", ts.m_tsThresholdsAttr.m_spaceUsedOption);
  }

  @Test
  public void undoTablespaceNamesTheInstanceUsingIt() throws Exception
  {
    // BIGFILE YES sets bft and RETENTION GUARANTEE sets retention_guarantee. With the cluster
    // option TRUE, instance 2's undo_tablespace parameter names UNDO2, and GV$INSTANCE maps
    // instance 2 to tsdb2.
    TablespaceAttributes ts = load("UNDO2");
    assertTrue(ts.m_bUndo);
    assertTrue(ts.bft);
    assertTrue(ts.retention_guarantee);
    assertEquals("tsdb2", ts.m_assignedInstance);
  }

  @Test
  public void unknownTablespaceLeavesTheAttributesUnset() throws Exception
  {
    // A name with no dictionary rows leaves m_mode at its default 0 and the thresholds object
    // unset, without an exception.
    TablespaceAttributes ts = load("NONE");
    assertEquals(0, ts.m_mode);
    assertEquals(null, ts.m_tsThresholdsAttr);
  }

  @Test
  public void noConnectionIsAnAdminObjectError() throws Exception
  {
    try
    {
      // fail() raises an AssertionError, which the catch below does not take, so a call that
      // returns normally fails the test.
      DBTablespaceInitializer.getInstance().initialize(new TablespaceAttributes(), null);
      fail();
    }
    catch (AdminObjectException e)
    {
      // expected
    }
  }
}
