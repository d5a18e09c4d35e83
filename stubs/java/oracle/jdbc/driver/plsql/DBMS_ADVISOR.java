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

  /** @return the id of the task of that name; ORA-13605 when there is none */
  private static Object taskId(PlsqlCall call, Object name) throws SQLException
  {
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
