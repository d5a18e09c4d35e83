/*
 * A static helper that runs the workload repository's create_snapshot procedure on the given
 * connection and turns the outcome into a return value instead of an exception.
 */
package oracle.sysman.emo.adm.instance.swrf;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Snapshots of the workload repository.
 */
public class SnapshotsInitializer
{
  private static Category s_log = Category.getInstance("em.db.inst.swrf");

  /**
   * Takes a snapshot now (dbms_workload_repository.create_snapshot).
   * @return null on success, else the error message
   */
  public static String takeSnapshot(EMConnection conn)
  {
    CallableStatement call = null;
    try
    {
      call = conn.prepareCall("begin dbms_workload_repository.create_snapshot; end;");
      call.execute();
      return null;
    }
    catch (SQLException e)
    {
      s_log.error(e, e);
      // The error is logged with its stack trace and its message returned, so a caller tests for
      // null to know the snapshot was taken.
      return e.getMessage();
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }
}
