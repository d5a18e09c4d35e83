/*
 * Stand-in for the database's DBMS_ADVISOR PL/SQL package (see oracle.jdbc.driver.PlsqlCall for
 * the convention), over the advisor tables of stubs/db/sql.sql. The advisors' analysis is not
 * stood in: executing a task completes it, and its recommendations are the rows a test or run
 * inserts.
 */
package oracle.jdbc.driver.plsql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The advisor task procedures.
 */
public class DBMS_ADVISOR
{
  /**
   * create_task(advisor_name, task_id OUT, task_name, task_desc, template): creates a task, with
   * the parameters of the template when one is named; a task without name is named TASK_id.
   */
  public static void create_task(PlsqlCall call) throws SQLException
  {
    Object name = call.get(2, "task_name");
    // Task names are checked across all owners, so a name held by any user counts as taken; the
    // package keeps task names per owner.
    if (name != null && value(call, "SELECT task_id FROM dba_advisor_tasks WHERE task_name = ?",
                              name) != null)
      throw new SQLException("ORA-13607: The specified task or object " + name +
                             " already exists", "72000", 13607);
    Object max = value(call, "SELECT MAX(task_id) FROM dba_advisor_tasks", null);
    long id = max == null ? 1 : ((Number)max).longValue() + 1;
    call.update("INSERT INTO dba_advisor_tasks (task_id, task_name, advisor_name, status, " +
      "owner) VALUES (?, ?, ?, 'INITIAL', @LOGIN_USER)",
      new Object[] { id, name == null ? "TASK_" + id : name, call.get(0, "advisor_name") });
    Object template = call.get(4, "template");
    if (template != null)
      call.update("INSERT INTO dba_advisor_parameters (task_id, parameter_name, " +
        "parameter_value) SELECT ?, p.parameter_name, p.parameter_value FROM " +
        "dba_advisor_parameters p, dba_advisor_templates t WHERE t.task_name = ? AND " +
        "p.task_id = t.task_id", new Object[] { id, template });
    call.set(1, "task_id", new Long(id));
  }

  /**
   * set_task_parameter(task_name, parameter, value): sets a parameter of a task.
   */
  public static void set_task_parameter(PlsqlCall call) throws SQLException
  {
    // Any parameter name and value is accepted without checks, whereas the package rejects a
    // parameter its advisor does not define.
    Object id = taskId(call, call.get(0, "task_name"));
    Object parameter = call.get(1, "parameter");
    call.update("DELETE FROM dba_advisor_parameters WHERE task_id = ? AND parameter_name = ?",
                new Object[] { id, parameter });
    call.update("INSERT INTO dba_advisor_parameters (task_id, parameter_name, parameter_value) " +
                "VALUES (?, ?, ?)", new Object[] { id, parameter, call.get(2, "value") });
  }

  /**
   * execute_task(task_name): runs a task, which completes it.
   */
  public static void execute_task(PlsqlCall call) throws SQLException
  {
    complete(call, call.get(0, "task_name"));
  }

  /**
   * reset_task(task_name): returns a task to its initial state, its results deleted, so that it
   * may be executed again.
   */
  public static void reset_task(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "task_name");
    Object[] id = { taskId(call, name) };
    String[] results = { "findings", "recommendations", "actions", "rationale" };
    for (int i = 0; i < results.length; i++)
      call.update("DELETE FROM dba_advisor_" + results[i] + " WHERE task_id = ?", id);
    call.update("UPDATE dba_advisor_tasks SET status = 'INITIAL', execution_start = NULL, " +
                "execution_end = NULL WHERE task_name = ?", new Object[] { name });
  }

  private static void complete(PlsqlCall call, Object name) throws SQLException
  {
    taskId(call, name);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    call.update("UPDATE dba_advisor_tasks SET status = 'COMPLETED', execution_start = ?, " +
                "execution_end = ? WHERE task_name = ?", new Object[] { now, now, name });
  }

  /**
   * quick_tune(advisor_name, task_name, attr1): creates a task whose workload is the one
   * statement attr1, and executes it.
   */
  public static void quick_tune(PlsqlCall call) throws SQLException
  {
    Object sql = call.get(2, "attr1");
    if (sql == null || String.valueOf(sql).trim().length() == 0)
      throw new SQLException("ORA-13600: error encountered in Advisor\nQSM-00794: the statement " +
                             "can not be stored due to a violation of the invalid table list",
                             "72000", 13600);
    create_task(call);
    Object name = call.get(1, "task_name");
    call.update("INSERT INTO dba_advisor_sqla_wk_stmts (task_id, sql_id, username, sql_text) " +
                "VALUES (?, 1, @LOGIN_USER, ?)", new Object[] { taskId(call, name), sql });
    complete(call, name);
  }

  /**
   * get_task_report(task_name): the task's report in text, its findings largest impact first,
   * each with its recommendations' actions.
   */
  public static Object get_task_report(PlsqlCall call) throws SQLException
  {
    // Only task_name is read. The type, level, section, owner and execution arguments of the
    // package's function are ignored. The result is a plain String with one line per finding and
    // action, not the formatted CLOB report the package returns.
    Object name = call.get(0, "task_name");
    Object id = taskId(call, name);
    StringBuffer report = new StringBuffer("Task: ").append(name).append('\n');
    PreparedStatement stmt = call.getConnection().prepareStatement("SELECT f.finding_id, " +
      "f.impact, f.message, a.message FROM dba_advisor_findings f LEFT JOIN " +
      "dba_advisor_recommendations r ON r.task_id = f.task_id AND r.finding_id = f.finding_id " +
      "LEFT JOIN dba_advisor_actions a ON a.task_id = r.task_id AND a.rec_id = r.rec_id " +
      "WHERE f.task_id = ? ORDER BY f.impact DESC, f.finding_id, r.rec_id");
    try
    {
      stmt.setObject(1, id);
      ResultSet rs = stmt.executeQuery();
      Object last = null;
      while (rs.next())
      {
        if (!rs.getObject(1).equals(last))
          report.append("FINDING ").append(rs.getObject(1)).append(" (impact ")
            .append(rs.getObject(2)).append("): ").append(rs.getString(3)).append('\n');
        last = rs.getObject(1);
        if (rs.getString(4) != null)
          report.append("  ACTION: ").append(rs.getString(4)).append('\n');
      }
    }
    finally
    {
      stmt.close();
    }
    return report.toString();
  }

  /**
   * create_sqlwkld(workload_name IN OUT, description): records a SQL workload; one without a
   * name is named SQLWKLD_n.
   */
  public static void create_sqlwkld(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "workload_name");
    if (name == null)
      name = "SQLWKLD_" + (1 + ((Number)value(call, "SELECT COUNT(*) FROM dba_advisor_sqlw_sum",
                                              null)).longValue());
    else if (value(call, "SELECT workload_name FROM dba_advisor_sqlw_sum WHERE " +
                   "workload_name = ?", name) != null)
      throw new SQLException("ORA-13607: The specified task or object " + name +
                             " already exists", "72000", 13607);
    call.update("INSERT INTO dba_advisor_sqlw_sum (workload_name, owner) VALUES " +
                "(?, @LOGIN_USER)", new Object[] { name });
    call.set(0, "workload_name", name);
  }

  /**
   * set_sqlwkld_parameter(workload_name, parameter, value): sets a parameter of a workload.
   */
  public static void set_sqlwkld_parameter(PlsqlCall call) throws SQLException
  {
    Object[] key = { workload(call, 0), call.get(1, "parameter") };
    call.update("DELETE FROM dba_advisor_sqlw_parameters WHERE workload_name = ? AND " +
                "parameter_name = ?", key);
    call.update("INSERT INTO dba_advisor_sqlw_parameters (workload_name, parameter_name, " +
      "parameter_value) VALUES (?, ?, ?)", new Object[] { key[0], key[1], call.get(2, "value") });
  }

  /**
   * import_sqlwkld_sqlcache(workload_name, import_mode, priority, saved_rows OUT, failed_rows
   * OUT): adds the statements of the cursor cache (V$SQL), each once, to a workload.
   */
  public static void import_sqlwkld_sqlcache(PlsqlCall call) throws SQLException
  {
    importStatements(call, 3, "SELECT NULL, s.sql_fulltext FROM v$sql s WHERE s.child_number = " +
      "(SELECT MIN(c.child_number) FROM v$sql c WHERE c.sql_id = s.sql_id) ORDER BY s.sql_id");
  }

  /**
   * import_sqlwkld_user(workload_name, import_mode, owner_name, table_name, saved_rows OUT,
   * failed_rows OUT): adds the statements of a table with the columns USERNAME and SQL_TEXT.
   */
  public static void import_sqlwkld_user(PlsqlCall call) throws SQLException
  {
    importStatements(call, 4, "SELECT username, sql_text FROM " + name(call.get(2, "owner_name")) +
                     "." + name(call.get(3, "table_name")));
  }

  /**
   * import_sqlwkld_schema(workload_name, import_mode, priority, saved_rows OUT, failed_rows OUT):
   * a hypothetical workload of the tables of the workload's VALID_TABLE_LIST. The statements
   * the advisor derives from them are its analysis, which is not stood in: none is saved.
   */
  public static void import_sqlwkld_schema(PlsqlCall call) throws SQLException
  {
    if (value(call, "SELECT parameter_value FROM dba_advisor_sqlw_parameters WHERE " +
              "workload_name = ? AND parameter_name = 'VALID_TABLE_LIST'",
              workload(call, 0)) == null)
      throw new SQLException("ORA-13600: error encountered in Advisor\nthe workload has no " +
                             "VALID_TABLE_LIST", "72000", 13600);
    call.set(3, "saved_rows", new Long(0));
    call.set(4, "failed_rows", new Long(0));
  }

  /**
   * add_sqlwkld_ref(task_name, workload_name): the workload's statements become the task's.
   */
  public static void add_sqlwkld_ref(PlsqlCall call) throws SQLException
  {
    addStatements(call, "SELECT username, sql_text FROM dba_advisor_sqlw_stmts WHERE " +
                  "workload_name = ? ORDER BY sql_id", workload(call, 1));
  }

  /**
   * add_sts_ref(task_name, sts_owner, workload_name): the SQL tuning set's statements become
   * the task's.
   */
  public static void add_sts_ref(PlsqlCall call) throws SQLException
  {
    Object name = call.get(2, "workload_name");
    Object set = call.queryValue("SELECT id FROM dba_sqlset_definitions WHERE owner = ? AND " +
                                 "name = ?", new Object[] { call.get(1, "sts_owner"), name });
    if (set == null)
      throw new SQLException("ORA-13754: SQL Tuning Set " + name + " does not exist", "72000",
                             13754);
    addStatements(call, "SELECT u.username, s.sql_text FROM dba_sqlset_statements s LEFT JOIN " +
      "dba_users u ON u.user_id = s.parsing_schema_id WHERE s.sqlset_id = ? ORDER BY s.sql_id",
      set);
  }

  /**
   * @param position the position of the workload_name argument
   * @return the named workload; ORA-13605 when there is none
   */
  private static Object workload(PlsqlCall call, int position) throws SQLException
  {
    Object name = call.get(position, "workload_name");
    if (value(call, "SELECT workload_name FROM dba_advisor_sqlw_sum WHERE workload_name = ?",
              name) == null)
      throw new SQLException("ORA-13605: The specified task or object " + name +
                             " does not exist for the current user.", "72000", 13605);
    return name;
  }

  /**
   * Adds the rows of a query, username and sql_text, to the workload's statements.
   * @param saved the position of the saved_rows argument, failed_rows following
   */
  private static void importStatements(PlsqlCall call, int saved, String select)
    throws SQLException
  {
    Object name = workload(call, 0);
    // Statements are always appended after the workload's existing ones and numbered on from their
    // count, whatever import_mode and priority say; the package's REPLACE mode removes the
    // existing statements first. failed_rows is always 0.
    int rows = call.update("INSERT INTO dba_advisor_sqlw_stmts (workload_name, sql_id, " +
      "username, sql_text) SELECT ?, (SELECT COUNT(*) FROM dba_advisor_sqlw_stmts WHERE " +
      "workload_name = ?) + ROWNUM, w.* FROM (" + select + ") w", new Object[] { name, name });
    call.set(saved, "saved_rows", new Long(rows));
    call.set(saved + 1, "failed_rows", new Long(0));
  }

  /**
   * Adds the rows of a query of one parameter, username and sql_text, to the statements of the
   * task named by the first argument.
   */
  private static void addStatements(PlsqlCall call, String select, Object key)
    throws SQLException
  {
    Object id = taskId(call, call.get(0, "task_name"));
    call.update("INSERT INTO dba_advisor_sqla_wk_stmts (task_id, sql_id, username, sql_text) " +
      "SELECT ?, (SELECT COUNT(*) FROM dba_advisor_sqla_wk_stmts WHERE task_id = ?) + ROWNUM, " +
      "w.* FROM (" + select + ") w", new Object[] { id, id, key });
  }

  /** @return an identifier in double quotes */
  private static String name(Object identifier)
  {
    return "\"" + String.valueOf(identifier).replace("\"", "\"\"") + "\"";
  }

  /** @return the id of the task of that name; ORA-13605 when there is none */
  private static Object taskId(PlsqlCall call, Object name) throws SQLException
  {
    // The lookup is not filtered by owner, so a task of another user is found too, though the
    // package scopes tasks to the current user.
    Object id = value(call, "SELECT task_id FROM dba_advisor_tasks WHERE task_name = ?", name);
    if (id == null)
      throw new SQLException("ORA-13605: The specified task or object " + name +
                             " does not exist for the current user.", "72000", 13605);
    return id;
  }

  private static Object value(PlsqlCall call, String sql, Object arg) throws SQLException
  {
    return call.queryValue(sql, new Object[] { arg });
  }
}
