/*
 * Stand-in for the database's DBMS_CAPTURE_ADM PL/SQL package (see oracle.jdbc.driver.PlsqlCall
 * for the convention), over the capture views of stubs/db/streams.sql. It changes the views as
 * the procedures would; no capture process runs.
 */
package oracle.jdbc.driver.plsql;

import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The capture administration procedures.
 */
public class DBMS_CAPTURE_ADM
{
  /** start_capture(capture_name): the capture becomes ENABLED. */
  public static void start_capture(PlsqlCall call) throws SQLException
  {
    setStatus(call, "ENABLED");
  }

  /** stop_capture(capture_name, force): the capture becomes DISABLED. */
  public static void stop_capture(PlsqlCall call) throws SQLException
  {
    setStatus(call, "DISABLED");
  }

  /** drop_capture(capture_name, drop_unused_rule_sets): refused while the capture runs. */
  public static void drop_capture(PlsqlCall call) throws SQLException
  {
    Object name = captureName(call);
    if (call.update("DELETE FROM dba_capture WHERE capture_name = ? AND status <> 'ENABLED'",
                    new Object[] { name }) == 0)
      throw new SQLException("ORA-26666: cannot alter STREAMS process " + name
                             + ": it does not exist or is running", "72000", 26666);
    call.update("DELETE FROM dba_capture_parameters WHERE capture_name = ?", new Object[] { name });
  }

  /** The parameters' default values, which a null value restores. */
  private static final String[][] DEFAULTS = {
    { "DISABLE_ON_LIMIT", "N" }, { "DOWNSTREAM_REAL_TIME_MINE", "N" },
    { "MAXIMUM_SCN", "INFINITE" }, { "MESSAGE_LIMIT", "INFINITE" }, { "PARALLELISM", "1" },
    { "STARTUP_SECONDS", "0" }, { "TIME_LIMIT", "INFINITE" }, { "TRACE_LEVEL", "0" },
    { "WRITE_ALERT_LOG", "Y" } };

  /**
   * set_parameter(capture_name, parameter, value): records a value set by the user; a null
   * value sets the parameter back to its default value.
   */
  public static void set_parameter(PlsqlCall call) throws SQLException
  {
    Object value = call.get(2, "value");
    String parameter = String.valueOf(call.get(1, "parameter")).toUpperCase();
    Object[] binds = { value == null ? DBMS_APPLY_ADM.defaultValue(DEFAULTS, parameter) : value,
                       value == null ? "NO" : "YES", captureName(call), parameter };
    if (call.update("UPDATE dba_capture_parameters SET value = ?, set_by_user = ? " +
                    "WHERE capture_name = ? AND parameter = ?", binds) == 0)
      throw new SQLException("ORA-26671: maximum number of STREAMS processes exceeded or unknown "
                             + "parameter " + binds[3], "72000", 26671);
  }

  /** alter_capture(capture_name, ..., start_scn, ..., first_scn): sets the SCNs given. */
  public static void alter_capture(PlsqlCall call) throws SQLException
  {
    // Only start_scn and first_scn are read, so the rule set and other arguments that the
    // database's alter_capture applies are ignored in this stub. A capture name that matches no
    // row changes nothing and raises no error.
    Object name = captureName(call);
    Object start = call.get(4, "start_scn");
    Object first = call.get(7, "first_scn");
    if (start != null)
      call.update("UPDATE dba_capture SET start_scn = ? WHERE capture_name = ?",
                  new Object[] { start, name });
    if (first != null)
      call.update("UPDATE dba_capture SET first_scn = ? WHERE capture_name = ?",
                  new Object[] { first, name });
  }

  private static void setStatus(PlsqlCall call, String status) throws SQLException
  {
    Object name = captureName(call);
    if (call.update("UPDATE dba_capture SET status = ?, status_change_time = CURRENT_TIMESTAMP " +
                    "WHERE capture_name = ?", new Object[] { status, name }) == 0)
      throw new SQLException("ORA-26701: STREAMS process " + name + " does not exist",
                             "72000", 26701);
  }

  private static Object captureName(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "capture_name");
    return name == null ? null : String.valueOf(name).toUpperCase();
  }
}
