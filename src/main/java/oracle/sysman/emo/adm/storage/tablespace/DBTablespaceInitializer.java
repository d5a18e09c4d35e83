/*
 * Loads the current settings of one named tablespace into a TablespaceAttributes object by running
 * a single callable statement. The SQL text depends on the database version, takes the name as
 * parameter 1 and returns parameters 2 to 9 as cursors. initialize reads cursor 2 for status,
 * contents, logging, extent and storage values. On 10.0 and later it then passes the executed
 * statement to initTablespaceFullInfo for cursors 3 to 7, and calls initThresholds, which runs a
 * second call for alert thresholds. initialize reads cursors 8 and 9 last, and all cursors come
 * from the same executed statement, so they must be read before it is closed.
 */
package oracle.sysman.emo.adm.storage.tablespace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.admObj.Attributes;
import oracle.sysman.emo.adm.EMObjectInitializer;
import oracle.sysman.emo.adm.StorageClauseAttributesNLS;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * This class is responsible to initialize tablespace Attributes.
 *
 */
public class DBTablespaceInitializer extends EMObjectInitializer
{
  /**
   * Shared instance returned by getInstance; the static block sets it to null and getInstance
   * creates it on first use.
   */
  private static DBTablespaceInitializer s_instance;

  private static Category logger = Category.getInstance("emo.adm.stg.tbspinit");

  /**
   * Writes the full stack trace of the throwable to the class logger at error level, so the trace
   * reaches the log rather than the console.
   */
  protected final static void logException(Throwable t)
  {
    StringWriter sw = new StringWriter(1000);
    t.printStackTrace(new PrintWriter(sw));
    logger.error(sw.toString());
  }

  static
  {
    s_instance = null;
  }

  /**
   * Creates the instance on the first call and returns the same object on later calls; there is no
   * locking around the check.
   */
  public static DBTablespaceInitializer getInstance()
  {
    if(s_instance == null)
    {
      s_instance = new DBTablespaceInitializer();
    }
    return s_instance;
  }

  /**
   * Initializes the specified attributes object using the specified connection.
   * 
   * @param attribute
   *          A reference to the TablespaceAttributes object that will be
   *          populated.
   * @param conn
   *          A reference to the EMConnection object to be used for data access.
   * @exception AdminObjectException
   *              Indicates the generic errors occur.
   */
  public void initialize(Attributes attribute, EMConnection conn) throws AdminObjectException
  {

    // The cast requires a TablespaceAttributes argument; any other Attributes type raises
    // ClassCastException before any database work.
    TablespaceAttributes tablespaceAttr = (TablespaceAttributes) attribute;
    OracleCallableStatement cstmt = null;
    ResultSet result = null;

    // Missing nested holders are created so the reads below can assign fields directly; holders
    // that already exist are reused and overwritten field by field.
    if(tablespaceAttr.m_tsStorageAttr == null)
    {
      tablespaceAttr.m_tsStorageAttr = new TSStorageAttributes();
    }
    if(tablespaceAttr.m_tsStorageAttr.m_extentMgmtAttr == null)
    {
      tablespaceAttr.m_tsStorageAttr.m_extentMgmtAttr = new TSExtentMgmtAttributes();
    }
    if(tablespaceAttr.m_tsStorageAttr.m_storageClauseAttr == null)
    {
      tablespaceAttr.m_tsStorageAttr.m_storageClauseAttr = new StorageClauseAttributesNLS();
    }

    try
    {
      String tmpVal;

      // A null connection is turned into an SQLException so that it leaves through the same catch
      // and reaches the caller as an AdminObjectException.
      if(conn == null)
        throw new SQLException();

      // Checked once here; it decides whether block size (column 5) and segment management (column
      // 13) are read from the main cursor.
      boolean b82OrHigher = conn.isVersionEqualOrHigher("8.2");

      // Parameter 1 is the tablespace name and 2 through 9 are cursor outputs; each output is
      // registered by index, so the order of the registration calls has no effect.
      cstmt = (OracleCallableStatement) conn.prepareCall(getTablespaceInitializationSQL(conn));

      cstmt.setString(1, tablespaceAttr.name);

      cstmt.registerOutParameter(2, OracleTypes.CURSOR);
      cstmt.registerOutParameter(3, OracleTypes.CURSOR);
      cstmt.registerOutParameter(5, OracleTypes.CURSOR);
      cstmt.registerOutParameter(4, OracleTypes.CURSOR);
      cstmt.registerOutParameter(6, OracleTypes.CURSOR);
      cstmt.registerOutParameter(7, OracleTypes.CURSOR);
      cstmt.registerOutParameter(8, OracleTypes.CURSOR);
      cstmt.registerOutParameter(9, OracleTypes.CURSOR);

      cstmt.execute();

      // Cursor 2 carries the main row; when it is empty no field is read and the method returns
      // normally with only the nested holders created.
      result = cstmt.getCursor(2);

      if(result.next())
      {
        // ----------------------
        // tablespace attributes
        // ----------------------
        tmpVal = result.getString(1);
        // The read-only flag is cleared first, so a reused object does not keep an earlier true.
        // OFFLINE gives mode 7, READ ONLY gives mode 6 and sets the flag, and any other status
        // gives mode 5.
        tablespaceAttr.m_bReadOnly = false;
        if(tmpVal.equals("OFFLINE"))
        {
          tablespaceAttr.m_mode = 7;
        }
        else if(tmpVal.equals("READ ONLY"))
        {
          tablespaceAttr.m_bReadOnly = true;
          tablespaceAttr.m_mode = 6;
        }
        else
        {
          tablespaceAttr.m_mode = 5;
        }

        tmpVal = result.getString(2);
        // Both flags come from the contents column; a value such as PERMANENT leaves both false.
        tablespaceAttr.m_bTemp = tmpVal.equals("TEMPORARY");
        tablespaceAttr.m_bUndo = tmpVal.equals("UNDO");

        TSStorageAttributes tsStorageAttr = tablespaceAttr.m_tsStorageAttr;
        TSExtentMgmtAttributes tsExtentMgmtAttr = tablespaceAttr.m_tsStorageAttr.m_extentMgmtAttr;
        StorageClauseAttributesNLS storageClauseAttr = tablespaceAttr.m_tsStorageAttr.m_storageClauseAttr;

        // Logging is true only when column 3 equals LOGGING, ignoring case; any other text or null
        // gives false.
        tsStorageAttr.m_bUseDefaults = false;
        tsStorageAttr.m_bLogging = "LOGGING".equalsIgnoreCase(result.getString(3));

        // Local extent management is set the same way, from column 4 against LOCAL.
        tsExtentMgmtAttr.m_bLocal = "LOCAL".equalsIgnoreCase(result.getString(4));

        // ----------------------
        // block size
        // Only read for 8.2 or higher, otherwise left at 0
        // ----------------------
        if(b82OrHigher)
          tsStorageAttr.m_blockSize = result.getInt(5);
        else
          tsStorageAttr.m_blockSize = 0;

        // ----------------------
        // storage clause
        // ----------------------
        storageClauseAttr.m_initExtentSize = result.getInt(6);
        // Both extent size units are fixed at 2 no matter what columns 6 and 7 contain; the
        // uniform allocation below copies this unit.
        storageClauseAttr.m_initExtentSizeUnit = 2;
        storageClauseAttr.m_nextExtentSize = result.getInt(7);
        storageClauseAttr.m_nextExtentSizeUnit = 2;
        storageClauseAttr.m_minExtents = result.getInt(8);
        storageClauseAttr.m_maxExtents = result.getInt(9);
        storageClauseAttr.m_pctIncrease = result.getInt(10);

        // Column 11 goes to the storage holder, not to the storage clause.
        tsStorageAttr.m_minExtentSize = result.getInt(11);

        tmpVal = result.getString(12);

        // SYSTEM gives allocation 0 and UNIFORM gives 1, while any other text gives 2. Only
        // UNIFORM copies the initial extent: an initial extent of 1048576 in unit 2 becomes a
        // uniform size of 1048576 in unit 2.
        if(tmpVal.equalsIgnoreCase("SYSTEM"))
          tsExtentMgmtAttr.m_allocation = 0;
        else if(tmpVal.equalsIgnoreCase("UNIFORM"))
        {
          tsExtentMgmtAttr.m_allocation = 1;
          tsExtentMgmtAttr.m_uniAllocSize = storageClauseAttr.m_initExtentSize;
          tsExtentMgmtAttr.m_uniAllocSizeUnit = storageClauseAttr.m_initExtentSizeUnit;
        }
        else
          tsExtentMgmtAttr.m_allocation = 2;

        // Below 8.2 the segment management flag is not assigned and keeps whatever value the
        // object already held.
        if(b82OrHigher)
          tsExtentMgmtAttr.m_bAutoSegmentMgmt = result.getString(13).equalsIgnoreCase("AUTO");

        // Columns 14 and 15 and cursors 3 to 7 are read only in this branch, which matches the
        // 10.0 SQL chosen by getTablespaceInitializationSQL. bft is only ever set to true here,
        // never to false.
        if(conn.isVersionEqualOrHigher("10.0"))
        {
          // ------------
          // bft
          // ------------
          if(result.getString(14).equalsIgnoreCase("YES"))
            tablespaceAttr.bft = true;

          tablespaceAttr.retention_guarantee = "GUARANTEE".equalsIgnoreCase(result.getString(15));

          // The main cursor is closed before the other cursors are read. It is also set to null so
          // that the finally block does not close it a second time.
          JDBCUtil.close(result);
          result = null;

          // A failure while reading the extra cursors or the thresholds is logged and recorded in
          // thresholdinitfailed. It does not abort initialize, so the attributes already read stay
          // in place.
          try
          {
            initTablespaceFullInfo(cstmt, tablespaceAttr);

            // initTablespaceFullInfo creates the thresholds holder when it is missing, so this
            // field can be read safely. The second call runs only when cursor 3 reported a
            // positive count.
            if(tablespaceAttr.m_tsThresholdsAttr.m_alertsPackageAvailable)
              initThresholds(conn, tablespaceAttr);
          }
          catch(SQLException sqle)
          {
            logException(sqle);
            tablespaceAttr.thresholdinitfailed = true;
          }
        }
        else
        {
          // Below 10.0 only the main cursor is closed; the size, default-tablespace and threshold
          // fields are left untouched.
          JDBCUtil.close(result);
          result = null;
        }

        // ---------------
        // A read only tablespace whose datafile count is 0
        // is reported as offline
        // ----------------
        if(tablespaceAttr.m_bReadOnly)
        {
          // Cursor 8's first column is a count. A read-only tablespace with a count of 0 gets mode
          // 7, the same as OFFLINE, while m_bReadOnly stays true.
          result = cstmt.getCursor(8);

          if(result.next())
          {
            if(result.getInt(1) == 0)
            {
              tablespaceAttr.m_mode = 7;
            }
          }
          JDBCUtil.close(result);
          result = null;

        }

        // -----------------
        // Assigned instance
        // ----------------

        if(tablespaceAttr.m_bUndo && conn.isVersionEqualOrHigher("9.0") && conn.isOptionSupported((short) 2))
        {
          // Read only for undo tablespaces on 9.0 or later when option 2 is supported. The value
          // is trimmed and a blank result becomes null, so "  " yields null. This cursor stays
          // open until the finally block.
          result = cstmt.getCursor(9);

          if(result.next())
          {
            tablespaceAttr.m_assignedInstance = result.getString(1);

            if(tablespaceAttr.m_assignedInstance != null)
            {
              tablespaceAttr.m_assignedInstance = tablespaceAttr.m_assignedInstance.trim();

              if(tablespaceAttr.m_assignedInstance.equals(""))
                tablespaceAttr.m_assignedInstance = null;
            }
          }
        }
      }
    }
    catch(SQLException e)
    {
      // Any SQLException from preparing, executing or reading cursors is logged and rethrown
      // carrying only its message.
      logException(e);

      throw new AdminObjectException(e.getMessage());
    }
    finally
    {
      // Closes the statement and whichever cursor is still held; every cursor closed earlier was
      // set to null for this reason.
      JDBCUtil.close(cstmt, result);
    }
  }

  /**
   * Checks whether the named tablespace has any online datafile.
   * @param name
   * @param conn
   * @return true if the count of online datafiles is not 0
   */
  private boolean allDatafilesOnline(String name, EMConnection conn)
  {
    // Returns true when the joined count of ONLINE datafiles for the name is non-zero. On an
    // SQLException the trace is printed and false is returned.
    boolean online = false;
    PreparedStatement stmt = null;
    ResultSet result = null;
    try
    {
      stmt = conn
          .prepareStatement("SELECT count(*) from v$datafile, dba_data_files "
              + "WHERE v$datafile.FILE# = dba_data_files.FILE_ID "
              + "AND v$datafile.status = 'ONLINE' "
              + "and dba_data_files.tablespace_name = ?");
      stmt.setString(1, name);
      result = stmt.executeQuery();
      // The count query yields one row; the loop keeps the value from the last row read.
      while(result.next())
      {
        int status = result.getInt(1);

        if(status == 0)
          online = false;
        else
          online = true;
      }

    }
    catch(SQLException e)
    {
      e.printStackTrace();
    }
    finally
    {
      JDBCUtil.close(stmt, result);
    }

    return online;
  }

  /**
   * This gets SQL required to initialize tablespace.
   * 
   * @param conn
   *          A reference to the EMConnection object to be used for data access.
   * @return the SQL matching the database version
   */
  protected String getTablespaceInitializationSQL(EMConnection conn)
  {
    // The checks run from the highest version down, because a 10.0 connection also passes the 8.2
    // check. The 8.2 and 10.0 variants share parts 1 and 3, and below 8.2 both later parts use the
    // 8i text.
    if(conn.isVersionEqualOrHigher("10.0"))
      return new StringBuffer().append(
          TablespaceSQLList.GET_TABLESPACE_INFO1).append(
          TablespaceSQLList.GET_TABLESPACE_INFO2_10g).append(
          TablespaceSQLList.GET_TABLESPACE_INFO3).toString();

    if(conn.isVersionEqualOrHigher("8.2"))
    {
      return new StringBuffer().append(TablespaceSQLList.GET_TABLESPACE_INFO1).append(
          TablespaceSQLList.GET_TABLESPACE_INFO2_82).append(TablespaceSQLList.GET_TABLESPACE_INFO3)
          .toString();
    }

    return new StringBuffer().append(TablespaceSQLList.GET_TABLESPACE_INFO1).append(
        TablespaceSQLList.GET_TABLESPACE_INFO2_8i).append(TablespaceSQLList.GET_TABLESPACE_INFO3_8i)
        .toString();
  }

  /**
   * Reads cursors 3 to 7 from the statement initialize has already executed. It must run before
   * initialize reads m_alertsPackageAvailable, because it creates the thresholds holder when none
   * exists.
   */
  private void initTablespaceFullInfo(OracleCallableStatement cstmt, TablespaceAttributes tsb)
                                                                                               throws SQLException
  {
    ResultSet result = null;

    if(tsb.m_tsThresholdsAttr == null)
    {
      tsb.m_tsThresholdsAttr = new TSThresholdsAttributes();
    }

    TSThresholdsAttributes thAttr = tsb.m_tsThresholdsAttr;

    try
    {
      result = cstmt.getCursor(3);// ALERTS package
      if(result.next())
      {
        // Only a positive count sets the flag; it is never reset to false here, so a reused object
        // keeps an earlier true.
        int iAvailable = result.getInt(1);
        if(iAvailable > 0)
          thAttr.m_alertsPackageAvailable = true;
      }
      JDBCUtil.close(result);
      result = null;

      /*
       * size, used and percentage come from cursor 5 for
       * temporary tablespaces, from cursor 4 otherwise
       */
      if(tsb.m_bTemp)
      {
        // Temporary tablespaces take their size figures from cursor 5 and all others from cursor
        // 4; both are read in the same column layout.
        result = cstmt.getCursor(5);
      }
      else
      {
        result = cstmt.getCursor((4));
      }

      if(result.next())
      {
        // Size and used are divided by 1024 twice, so 2147483648 becomes 2048.0. Free is derived
        // as size minus used, and the percentage is stored unscaled.
        thAttr.m_size = result.getDouble(1) / 1024.0 / 1024.0;
        thAttr.m_used = result.getDouble(2) / 1024.0 / 1024.0;
        thAttr.m_perc = result.getDouble(3);
        thAttr.m_free = thAttr.m_size - thAttr.m_used;
      }
      JDBCUtil.close(result);
      result = null;
      

      result = cstmt.getCursor(6);
      // Cleared first so that it is true only when the first row of cursor 6 names exactly this
      // tablespace, with case-sensitive matching.
      tsb.m_bDefaultTemp = false;
      if(result.next())
      {
        String tablespace = result.getString(1);
        if(tablespace != null)
        {
          if(tablespace.equals(tsb.name))
            tsb.m_bDefaultTemp = true;
        }
      }

      JDBCUtil.close(result);
      result = null;

      result = cstmt.getCursor(7);
      // Same rule as the default temporary flag, applied to cursor 7 and the permanent default.
      tsb.m_bDefaultPermanent = false;
      if(result.next())
      {
        String tablespace = result.getString(1);
        if(tablespace != null)
        {
          if(tablespace.equals(tsb.name))
            tsb.m_bDefaultPermanent = true;
        }
      }
    }
    catch(Exception e)
    {
      // failures leave the values read so far in place
    }
    finally
    {
      // Closes whichever cursor was open when the exception was swallowed, or the last one read.
      JDBCUtil.close(result);
    }
  }

  /**
   * Runs a second, separate call for alert thresholds. It registers 13 outputs before 10.2.0 and
   * 26 from 10.2.0 on. Its SQLException goes to the inner catch in initialize.
   */
  private void initThresholds(EMConnection conn, TablespaceAttributes tsb) throws SQLException
  {
    OracleCallableStatement cstmt = null;
    TSThresholdsAttributes thAttr = tsb.m_tsThresholdsAttr;

    try
    {
      if(conn.isVersionEqualOrHigher("10.2.0"))
      {
        // The 10.2.0 check appears three times, for the SQL text, for registering outputs 15 to 27
        // and for reading them; all three must agree or the output indexes will not match the
        // statement.
        cstmt = (OracleCallableStatement) conn.prepareCall(TablespaceSQLList.GET_ALL_THRESHOLDS_10GR2);
      }
      else
      {
        cstmt = (OracleCallableStatement) conn.prepareCall(TablespaceSQLList.GET_ALL_THRESHOLDS);
      }

      cstmt.setString(1, tsb.name);

      // space used thresholds
      cstmt.registerOutParameter(2, OracleTypes.NUMBER);
      cstmt.registerOutParameter(3, OracleTypes.VARCHAR);
      cstmt.registerOutParameter(4, OracleTypes.NUMBER);
      cstmt.registerOutParameter(5, OracleTypes.VARCHAR);
      cstmt.registerOutParameter(6, OracleTypes.NUMBER);
      cstmt.registerOutParameter(7, OracleTypes.NUMBER);
      cstmt.registerOutParameter(8, OracleTypes.NUMBER);
      cstmt.registerOutParameter(9, OracleTypes.VARCHAR);
      cstmt.registerOutParameter(10, OracleTypes.NUMBER);
      cstmt.registerOutParameter(11, OracleTypes.VARCHAR);
      cstmt.registerOutParameter(12, OracleTypes.NUMBER);
      cstmt.registerOutParameter(13, OracleTypes.NUMBER);
      cstmt.registerOutParameter(14, OracleTypes.NUMBER);

      if(conn.isVersionEqualOrHigher("10.2.0"))
      {
        // free space thresholds
        cstmt.registerOutParameter(15, OracleTypes.NUMBER);
        cstmt.registerOutParameter(16, OracleTypes.VARCHAR);
        cstmt.registerOutParameter(17, OracleTypes.NUMBER);
        cstmt.registerOutParameter(18, OracleTypes.VARCHAR);
        cstmt.registerOutParameter(19, OracleTypes.NUMBER);
        cstmt.registerOutParameter(20, OracleTypes.NUMBER);
        cstmt.registerOutParameter(21, OracleTypes.NUMBER);
        cstmt.registerOutParameter(22, OracleTypes.VARCHAR);
        cstmt.registerOutParameter(23, OracleTypes.NUMBER);
        cstmt.registerOutParameter(24, OracleTypes.VARCHAR);
        cstmt.registerOutParameter(25, OracleTypes.NUMBER);
        cstmt.registerOutParameter(26, OracleTypes.NUMBER);
        cstmt.registerOutParameter(27, OracleTypes.NUMBER);
      }

      cstmt.execute();

      // The database-level values are read from outputs 3 and 5 whatever branch is taken below.
      thAttr.m_spaceThresholdDbWarning = cstmt.getInt(3);
      thAttr.m_spaceThresholdDbCritical = cstmt.getInt(5);

      // Only an output 14 of exactly 1 means explicit thresholds; any other value selects
      // "defaults" and leaves the percentage fields unchanged.
      if(cstmt.getInt(14) != 1)
      {
        thAttr.m_spaceUsedOption = "defaults";
      }
      else
      {
        String tmpThreshold = cstmt.getString(9);
        // The system-generated marker maps to 0 and any other text is parsed as a decimal integer.
        thAttr.m_spaceThresholdPercWarning = ("<SYSTEM-GENERATED THRESHOLD>".equals(tmpThreshold))? 0
                                                                                                  : Integer
                                                                                                           .valueOf(tmpThreshold)
                                                                                                           .intValue();

        tmpThreshold = cstmt.getString(11);
        thAttr.m_spaceThresholdPercCritical = ("<SYSTEM-GENERATED THRESHOLD>".equals(tmpThreshold))? 0
                                                                                                   : Integer
                                                                                                            .valueOf(
                                                                                                                tmpThreshold)
                                                                                                            .intValue();

        // A zero for either level disables the check: warning 85 with critical 0 gives "disable",
        // while 85 with 97 gives "percent".
        if((thAttr.m_spaceThresholdPercWarning == 0) || (thAttr.m_spaceThresholdPercCritical == 0))
          thAttr.m_spaceUsedOption = "disable";
        else
          thAttr.m_spaceUsedOption = "percent";
      }

      if(conn.isVersionEqualOrHigher("10.2.0"))
      {
        thAttr.m_freeSpaceDbWarning = cstmt.getInt(16);
        thAttr.m_freeSpaceDbCritical = cstmt.getInt(18);

        // Free-space thresholds follow the same rule, using output 27 as the flag and outputs 22
        // and 24 as the two levels.
        if(cstmt.getInt(27) != 1)
        {
          thAttr.m_freeSpaceOption = "defaults";
        }
        else
        {
          thAttr.m_freeSpaceWarning = cstmt.getInt(22);
          thAttr.m_freeSpaceCritical = cstmt.getInt(24);

          if((thAttr.m_freeSpaceWarning == 0) || (thAttr.m_freeSpaceCritical == 0))
            thAttr.m_freeSpaceOption = "disable";
          else
            thAttr.m_freeSpaceOption = "percent";
        }
      }
    }
    finally
    {
      // Closes the second statement whether execute succeeded or threw.
      JDBCUtil.close(cstmt);
    }
  }

  // Rounds the value to two fraction digits
  private final double parseDouble(double val)
  {
    // Rounds by formatting with exactly two fraction digits and parsing the text back, so 3.14159
    // gives "3.14" and then 3.14. The default locale and DecimalFormat's default half-even
    // rounding apply, and the input is returned unchanged if parsing fails.
    double finalVal = 0;
    DecimalFormat df = new DecimalFormat();
    String formatVal = null;

    df.setMinimumFractionDigits(2);
    df.setMaximumFractionDigits(2);
    formatVal = df.format(val);

    try
    {
      finalVal = df.parse(formatVal).doubleValue();
    }
    catch(ParseException e)
    {
      finalVal = val;
    }

    return finalVal;
  }
}
