/*
 * Stand-in for the database's DBMS_WORKLOAD_REPOSITORY PL/SQL package (see
 * oracle.jdbc.driver.PlsqlCall for the convention), over the workload repository tables of
 * stubs/db/hdm.sql.
 */
package oracle.jdbc.driver.plsql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The workload repository procedures.
 */
public class DBMS_WORKLOAD_REPOSITORY
{
  /**
   * create_snapshot: records a snapshot of the instance (V$DATABASE, V$INSTANCE) taken now, with
   * its current statistics (V$SYS_TIME_MODEL, V$SYSTEM_EVENT), and the ADDM analysis that the
   * database runs after each snapshot: a completed ADDM task from the previous snapshot to this
   * one, whose findings are the rows a run inserts. Returns the snapshot id.
   */
  public static Object create_snapshot(PlsqlCall call) throws SQLException
  {
    // The flush_level argument is never read, and only time model and system event statistics are
    // copied, unlike the database's CREATE_SNAPSHOT, which honours flush_level (TYPICAL or ALL)
    // and fills many more workload repository tables.
    ResultSet rs = call.getConnection().createStatement().executeQuery(
      "SELECT (SELECT COALESCE(MAX(snap_id), 0) + 1 FROM dba_hist_snapshot), " +
      "(SELECT MAX(dbid) FROM v$database), (SELECT MAX(instance_number) FROM v$instance)");
    rs.next();
    Object[] keys = new Object[] { rs.getObject(1), rs.getObject(2), rs.getObject(3) };
    rs.getStatement().close();
    call.update("INSERT INTO dba_hist_snapshot (snap_id, dbid, instance_number, " +
                "end_interval_time) VALUES (?, ?, ?, ?)", new Object[] { keys[0], keys[1],
                keys[2], new Timestamp(System.currentTimeMillis()) });
    call.update("INSERT INTO dba_hist_sys_time_model (snap_id, dbid, instance_number, stat_name, " +
                "value) SELECT ?, ?, ?, stat_name, value FROM v$sys_time_model", keys);
    call.update("INSERT INTO dba_hist_system_event (snap_id, dbid, instance_number, event_name, " +
                "wait_class, time_waited_micro) SELECT ?, ?, ?, event, wait_class, " +
                "time_waited_micro FROM v$system_event", keys);
    Object previous = call.queryValue("SELECT MAX(snap_id) FROM dba_hist_snapshot WHERE snap_id < ?",
                                      keys);
    if (previous != null)
    {
      Object max = call.queryValue("SELECT MAX(task_id) FROM dba_advisor_tasks", new Object[0]);
      Long id = new Long(max == null ? 1 : ((Number)max).longValue() + 1);
      Timestamp now = new Timestamp(System.currentTimeMillis());
      call.update("INSERT INTO dba_advisor_tasks (task_id, task_name, advisor_name, status, " +
                  "execution_start, execution_end, owner) VALUES (?, ?, 'ADDM', 'COMPLETED', ?, ?, " +
                  "'SYS')", new Object[] { id, "ADDM_" + previous + "_" + keys[0], now, now });
      call.update("INSERT INTO dba_advisor_parameters (task_id, parameter_name, parameter_value) " +
                  "VALUES (?, 'START_SNAPSHOT', ?), (?, 'END_SNAPSHOT', ?)",
                  new Object[] { id, String.valueOf(previous), id, String.valueOf(keys[0]) });
    }
    return keys[0];
  }
}
