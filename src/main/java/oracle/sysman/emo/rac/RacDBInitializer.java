/*
 * Reads gv$instance and gv$osstat on one connection and writes the results straight into a RacDB's
 * public fields. The three-argument form swallows and logs a SQLException, while the four-argument
 * form throws it. Instances are read in inst_id order, and the database state is folded from their
 * status column row by row.
 */
package oracle.sysman.emo.rac;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Fills the cluster-wide fields of a RacDB from the GV$ views of the cluster database: the running
 * instances, the database status and version, and the CPU count of the cluster.
 */
public class RacDBInitializer
{
  private static final Category s_log = Category.getInstance("em.rac.db");

  private static final String INSTANCES_SQL =
    "SELECT instance_name, host_name, version, status FROM gv$instance ORDER BY inst_id";

  private static final String CPU_SQL =
    "SELECT SUM(value) FROM gv$osstat WHERE stat_name = ?";

  /**
   * As initialize(db, conn, 1, incComp); a failing query is logged and leaves the fields as they
   * were.
   */
  public static void initialize(RacDB db, EMConnection conn, boolean incComp)
  {
    try
    {
      // Page 1 is passed; per the doc of the four-argument form, the page does not change what is
      // read.
      initialize(db, conn, 1, incComp);
    }
    catch (SQLException e)
    {
      if (s_log.isEnabledFor(Priority.ERROR))
        s_log.error("RacDBInitializer.initialize failed", e);
    }
  }

  /**
   * Reads the running instances: each is a row [instance name, status 1 (up), host, version] of
   * m_insts, and of m_comps when incComp is set. The database is OPEN when an instance is open,
   * else MOUNTED when one is mounted, else STARTED, and DOWN when none runs.
   * @param page the page of the home being shown; every page reads the same fields
   */
  public static void initialize(RacDB db, EMConnection conn, int page, boolean incComp)
    throws SQLException
  {
    ArrayList insts = new ArrayList();
    String dbStatus = "DOWN";
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(INSTANCES_SQL);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        String status = rs.getString(4);
        // Every row read is marked up (1); the database state is worked out separately from the
        // status column.
        insts.add(new Object[] {rs.getString(1), new Integer(1), rs.getString(2), rs.getString(3)});
        // The version comes from the first row, which is the lowest inst_id given the ORDER BY.
        if (insts.size() == 1)
          db.m_dbVersion = rs.getString(3);
        // Example: MOUNTED then STARTED gives MOUNTED, because the last branch changes only DOWN.
        // OPEN then MOUNTED stays OPEN, since neither later branch can override OPEN.
        if (status != null && status.startsWith("OPEN"))
          dbStatus = "OPEN";
        else if ("MOUNTED".equals(status) && !dbStatus.equals("OPEN"))
          dbStatus = "MOUNTED";
        else if (dbStatus.equals("DOWN"))
          dbStatus = "STARTED";
      }
      // The first statement is closed before its variables are reused. The finally block closes
      // the second one, or the first if the first query throws.
      JDBCUtil.close(stmt, rs);

      stmt = conn.prepareStatement(CPU_SQL);
      stmt.setString(1, "NUM_CPUS");
      rs = stmt.executeQuery();
      // SUM over no rows gives NULL, so the null check leaves m_maxCpu unchanged when no NUM_CPUS
      // row exists.
      if (rs.next() && rs.getObject(1) != null)
        db.m_maxCpu = rs.getInt(1);
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }

    // The remaining fields are written only after both queries succeed; a failure leaves them as
    // they were, though m_dbVersion may already be set.
    db.m_insts = insts;
    // m_comps and m_insts then refer to the same list object.
    if (incComp)
      db.m_comps = insts;
    db.m_dbStatus = dbStatus;
    db.m_startedOrHigher = db.isStartedOrHigher();
    db.m_mountedOrHigher = db.isMountedOrHigher();
    // The up and total counts are the same number, taken from the rows read. No rows gives 0
    // instances, status DOWN and m_currentStatus 0.
    db.m_upInstCount = insts.size();
    db.m_totalInstCount = insts.size();
    db.m_upInsts = String.valueOf(insts.size());
    db.m_currentStatus = insts.isEmpty() ? 0 : 1;
    db.m_isRacInstance = true;
  }
}
