/*
 * Stand-in for the database's DBMS_APPLY_ADM PL/SQL package (see oracle.jdbc.driver.PlsqlCall
 * for the convention), over the apply views of stubs/db/streamsB.sql. It changes the views as
 * the procedures would; no apply process runs, so executing an error transaction removes it.
 */
package oracle.jdbc.driver.plsql;

import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The apply administration procedures.
 */
public class DBMS_APPLY_ADM
{
  /** start_apply(apply_name): the apply becomes ENABLED. */
  public static void start_apply(PlsqlCall call) throws SQLException
  {
    setStatus(call, "ENABLED");
  }

  /** stop_apply(apply_name, force): the apply becomes DISABLED. */
  public static void stop_apply(PlsqlCall call) throws SQLException
  {
    // The force argument is ignored; the package's force stops the apply at once instead of
    // letting the current work finish.
    setStatus(call, "DISABLED");
  }

  /** drop_apply(apply_name, drop_unused_rule_sets): removes the apply and its settings. */
  public static void drop_apply(PlsqlCall call) throws SQLException
  {
    String name = applyName(call);
    String[] tables = { "dba_apply_parameters", "dba_apply_error", "dba_apply" };
    for (int i = 0; i < tables.length; i++)
      call.update("DELETE FROM " + tables[i] + " WHERE apply_name = ?", new Object[] { name });
  }

  /**
   * alter_apply(apply_name, rule_set_name, remove_rule_set, message_handler,
   * remove_message_handler, ddl_handler, remove_ddl_handler, apply_user, apply_tag,
   * remove_apply_tag, precommit_handler, remove_precommit_handler): sets the handlers and the
   * tag that are given, and clears those whose remove_ flag is true.
   */
  public static void alter_apply(PlsqlCall call) throws SQLException
  {
    // rule_set_name, remove_rule_set and apply_user are not read, whereas the package changes the
    // apply's rule set and apply user.
    alter(call, "message_handler", 3, "message_handler", 4);
    alter(call, "ddl_handler", 5, "ddl_handler", 6);
    alter(call, "apply_tag", 8, "apply_tag", 9);
    alter(call, "precommit_handler", 10, "precommit_handler", 11);
  }

  /** The parameters' default values, which a null value restores. */
  private static final String[][] DEFAULTS = {
    { "ALLOW_DUPLICATE_ROWS", "N" }, { "COMMIT_SERIALIZATION", "FULL" },
    { "DISABLE_ON_ERROR", "Y" }, { "DISABLE_ON_LIMIT", "N" }, { "MAXIMUM_SCN", "INFINITE" },
    { "PARALLELISM", "1" }, { "STARTUP_SECONDS", "0" }, { "TIME_LIMIT", "INFINITE" },
    { "TRACE_LEVEL", "0" }, { "TRANSACTION_LIMIT", "INFINITE" },
    { "TXN_LCR_SPILL_THRESHOLD", "10000" }, { "WRITE_ALERT_LOG", "Y" } };

  /**
   * set_parameter(apply_name, parameter, value): records a value set by the user; a null value
   * sets the parameter back to its default value.
   */
  public static void set_parameter(PlsqlCall call) throws SQLException
  {
    // Any parameter name is accepted, and one not in DEFAULTS gets a null default on reset,
    // whereas the package rejects unknown parameters.
    Object[] key = { applyName(call), String.valueOf(call.get(1, "parameter")).toUpperCase() };
    call.update("DELETE FROM dba_apply_parameters WHERE apply_name = ? AND parameter = ?", key);
    Object value = call.get(2, "value");
    call.update("INSERT INTO dba_apply_parameters (apply_name, parameter, value, set_by_user) " +
                "VALUES (?, ?, ?, ?)", new Object[] { key[0], key[1],
                value == null ? defaultValue(DEFAULTS, key[1]) : value,
                value == null ? "NO" : "YES" });
  }

  /** @return the default value of a parameter in a table of name and value pairs, or null */
  static String defaultValue(String[][] defaults, Object parameter)
  {
    for (int i = 0; i < defaults.length; i++)
      if (defaults[i][0].equals(parameter))
        return defaults[i][1];
    return null;
  }

  /** execute_error(local_transaction_id): the transaction is applied and leaves the queue. */
  public static void execute_error(PlsqlCall call) throws SQLException
  {
    delete_error(call);
  }

  /** delete_error(local_transaction_id). */
  public static void delete_error(PlsqlCall call) throws SQLException
  {
    Object id = call.get(0, "local_transaction_id");
    if (call.update("DELETE FROM dba_apply_error WHERE local_transaction_id = ?",
                    new Object[] { id }) == 0)
      throw new SQLException("ORA-26688: missing key in LCR: transaction " + id, "72000", 26688);
  }

  /** execute_all_errors(apply_name). */
  public static void execute_all_errors(PlsqlCall call) throws SQLException
  {
    delete_all_errors(call);
  }

  /** delete_all_errors(apply_name). */
  public static void delete_all_errors(PlsqlCall call) throws SQLException
  {
    call.update("DELETE FROM dba_apply_error WHERE apply_name = ?",
                new Object[] { applyName(call) });
  }

  /**
   * set_dml_handler(object_name, object_type, operation_name, error_handler, user_procedure,
   * apply_database_link, apply_name): records the handler, or removes it when user_procedure is
   * null.
   */
  public static void set_dml_handler(PlsqlCall call) throws SQLException
  {
    String object = String.valueOf(call.get(0, "object_name")).toUpperCase();
    int dot = object.indexOf('.');
    String error = Boolean.TRUE.equals(call.get(3, "error_handler")) ||
      "TRUE".equalsIgnoreCase(String.valueOf(call.get(3, "error_handler"))) ? "Y" : "N";
    // apply_database_link is not read, so a handler meant for a remote database is recorded like a
    // local one.
    Object[] key = { object.substring(0, Math.max(dot, 0)), object.substring(dot + 1),
                     String.valueOf(call.get(2, "operation_name")).toUpperCase(), error,
                     call.get(6, "apply_name") };
    call.update("DELETE FROM dba_apply_dml_handlers WHERE object_owner = ? AND " +
                "object_name = ? AND operation_name = ? AND error_handler = ? AND " +
                "COALESCE(apply_name, ' ') = COALESCE(?, ' ')", key);
    Object procedure = call.get(4, "user_procedure");
    if (procedure != null)
      call.update("INSERT INTO dba_apply_dml_handlers (object_owner, object_name, " +
             "operation_name, error_handler, apply_name, user_procedure) VALUES (?, ?, ?, ?, ?, ?)",
             new Object[] { key[0], key[1], key[2], key[3], key[4], procedure });
  }

  private static void setStatus(PlsqlCall call, String status) throws SQLException
  {
    String name = applyName(call);
    if (call.update("UPDATE dba_apply SET status = ? WHERE apply_name = ?",
                    new Object[] { status, name }) == 0)
      throw new SQLException("ORA-26701: STREAMS process " + name + " does not exist",
                             "72000", 26701);
  }

  /** Sets a column from an argument, or clears it when the argument's remove flag is true. */
  private static void alter(PlsqlCall call, String param, int pos, String column, int removePos)
    throws SQLException
  {
    Object value = call.get(pos, param);
    Object remove = call.get(removePos, "remove_" + param);
    if (Boolean.TRUE.equals(remove) || "TRUE".equalsIgnoreCase(String.valueOf(remove)))
      value = null;
    else if (value == null)
      return;
    call.update("UPDATE dba_apply SET " + column + " = ? WHERE apply_name = ?",
                new Object[] { value, applyName(call) });
  }

  private static String applyName(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "apply_name");
    return name == null ? null : name.toString().toUpperCase();
  }
}
