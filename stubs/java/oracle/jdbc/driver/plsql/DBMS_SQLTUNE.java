/*
 * Stand-in for the database's DBMS_SQLTUNE PL/SQL package (see oracle.jdbc.driver.PlsqlCall for
 * the convention), over the SQL tuning set, advisor task and SQL profile tables of
 * stubs/db/sql.sql. The optimizer's analysis is not stood in: executing a task completes it, and
 * its findings are the rows a test or run inserts.
 */
package oracle.jdbc.driver.plsql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The SQL tuning set, tuning task and SQL profile procedures.
 */
public class DBMS_SQLTUNE
{
  /**
   * create_tuning_task(sql_id, plan_hash_value, begin_snap, end_snap) for one statement of the
   * cursor cache (V$SQL) or, with the snapshots, of the workload repository (DBA_HIST_SQLTEXT);
   * create_tuning_task(sqlset_name, sqlset_owner) for the statements of a tuning set.
   * @return the new task's name
   */
  public static Object create_tuning_task(PlsqlCall call) throws SQLException
  {
    Object sqlset = call.get(PlsqlCall.NAMED, "sqlset_name");
    long id = nextValue(call, "SELECT MAX(task_id) FROM dba_advisor_tasks");
    String name = "TASK_" + id;
    if (sqlset != null)
    {
      Object owner = call.get(PlsqlCall.NAMED, "sqlset_owner");
      Object setId = sqlsetId(call, sqlset, owner);
      call.update("INSERT INTO dba_advisor_objects (task_id, object_id, type_id, attr1, attr2) " +
        "VALUES (?, 1, 8, ?, ?)", new Object[] { id, sqlset, owner });
      call.update("INSERT INTO dba_advisor_objects (task_id, object_id, type_id, attr1, attr4) " +
        "SELECT ?, 1 + ROWNUM, 7, sql_id, sql_text FROM dba_sqlset_statements WHERE sqlset_id = ?",
        new Object[] { id, setId });
    }
    else
    {
      Object sqlId = call.get(0, "sql_id");
      boolean awr = call.get(PlsqlCall.NAMED, "end_snap") != null;
      PreparedStatement stmt = call.getConnection().prepareStatement(awr
        ? "SELECT sql_text, NULL FROM dba_hist_sqltext WHERE sql_id = ?"
        : "SELECT sql_fulltext, plan_hash_value FROM v$sql WHERE sql_id = ? ORDER BY child_number");
      try
      {
        stmt.setObject(1, sqlId);
        ResultSet rs = stmt.executeQuery();
        if (!rs.next())
          throw new SQLException("ORA-13780: SQL statement does not exist.", "72000", 13780);
        Object plan = call.get(1, "plan_hash_value");
        call.update("INSERT INTO dba_advisor_objects (task_id, object_id, type_id, attr1, " +
          "attr2, attr4) VALUES (?, 1, 7, ?, ?, ?)",
          new Object[] { id, sqlId, plan != null ? plan : rs.getObject(2), rs.getString(1) });
      }
      finally
      {
        stmt.close();
      }
    }
    call.update("INSERT INTO dba_advisor_tasks (task_id, task_name, advisor_name, status, " +
      "owner) VALUES (?, ?, 'SQL Tuning Advisor', 'INITIAL', @LOGIN_USER)",
      new Object[] { id, name });
    return name;
  }

  /**
   * execute_tuning_task(task_name): runs a task, which completes it.
   */
  public static void execute_tuning_task(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "task_name");
    taskId(call, name);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    call.update("UPDATE dba_advisor_tasks SET status = 'COMPLETED', execution_start = ?, " +
      "execution_end = ? WHERE task_name = ?", new Object[] { now, now, name });
  }

  /**
   * cancel_tuning_task(task_name): cancels a task that has not completed.
   */
  public static void cancel_tuning_task(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "task_name");
    taskId(call, name);
    call.update("UPDATE dba_advisor_tasks SET status = 'CANCELLED' WHERE task_name = ? " +
      "AND status <> 'COMPLETED'", new Object[] { name });
  }

  /**
   * report_tuning_task(task_name): the text report of a task's findings and recommendations.
   */
  public static Object report_tuning_task(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "task_name");
    long id = taskId(call, name);
    StringBuffer report = new StringBuffer("GENERAL INFORMATION SECTION\n")
      .append("Tuning Task Name : ").append(name).append('\n')
      .append("Status           : ")
      .append(value(call, "SELECT status FROM dba_advisor_tasks WHERE task_id = ?", id, null, null))
      .append("\n\nFINDINGS SECTION\n");
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "SELECT o.attr1, f.message, r.type, r.benefit FROM dba_advisor_findings f, " +
      "dba_advisor_objects o, dba_advisor_recommendations r WHERE f.task_id = ? " +
      "AND o.task_id = f.task_id AND o.object_id = f.object_id AND r.task_id = f.task_id " +
      "AND r.finding_id = f.finding_id ORDER BY f.object_id, r.rec_id");
    try
    {
      stmt.setLong(1, id);
      ResultSet rs = stmt.executeQuery();
      while (rs.next())
        report.append("SQL ID ").append(rs.getString(1)).append(": ").append(rs.getString(2))
              .append("\n  Recommendation (").append(rs.getString(3)).append(", benefit ")
              .append(rs.getDouble(4)).append("%)\n");
    }
    finally
    {
      stmt.close();
    }
    return report.toString();
  }

  /**
   * accept_sql_profile(task_name, object_id, name): records the SQL profile recommended for a
   * task's statement.
   * @return the profile's name
   */
  public static Object accept_sql_profile(PlsqlCall call) throws SQLException
  {
    long id = taskId(call, call.get(0, "task_name"));
    Object objectId = call.get(1, "object_id");
    Object name = call.get(2, "name");
    if (objectId == null)
      objectId = value(call, "SELECT MIN(object_id) FROM dba_advisor_objects WHERE task_id = ? " +
                       "AND type_id = 7", id, null, null);
    Object text = value(call, "SELECT attr4 FROM dba_advisor_objects WHERE task_id = ? " +
                        "AND object_id = ?", id, objectId, null);
    if (value(call, "SELECT COUNT(*) FROM dba_advisor_findings f, dba_advisor_recommendations r " +
              "WHERE f.task_id = ? AND f.object_id = ? AND r.task_id = f.task_id AND " +
              "r.finding_id = f.finding_id AND r.type = 'SQL PROFILE'", id, objectId, null)
        .toString().equals("0"))
      throw new SQLException("ORA-13786: no SQL profile is recommended for object " + objectId +
                             " of tuning task " + id, "72000", 13786);
    if (name == null)
      name = "SYS_SQLPROF_" + id + "_" + objectId;
    if (value(call, "SELECT name FROM dba_sql_profiles WHERE name = ?", name, null, null) != null)
      throw new SQLException("ORA-13830: SQL profile with category DEFAULT already exists for " +
                             "this SQL statement", "72000", 13830);
    call.update("INSERT INTO dba_sql_profiles (name, sql_text, status) VALUES (?, ?, 'ENABLED')",
                new Object[] { name, text });
    return name;
  }

  /**
   * drop_sql_profile(name): drops a SQL profile.
   */
  public static void drop_sql_profile(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "name");
    if (call.update("DELETE FROM dba_sql_profiles WHERE name = ?", new Object[] { name }) == 0)
      throw new SQLException("ORA-13833: SQL Profile \"" + name + "\" does not exist", "72000",
                             13833);
  }

  /**
   * create_sqlset(sqlset_name, description, sqlset_owner): creates an empty tuning set.
   */
  public static void create_sqlset(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "sqlset_name");
    Object owner = call.get(2, "sqlset_owner");
    if (value(call, "SELECT id FROM dba_sqlset_definitions WHERE name = ? AND owner = ?", name,
              owner, null) != null)
      throw new SQLException("ORA-13753: SQL Tuning Set " + name + " already exists for user " +
                             owner, "72000", 13753);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    call.update("INSERT INTO dba_sqlset_definitions (id, name, owner, description, created, " +
      "last_modified) VALUES (?, ?, ?, ?, ?, ?)", new Object[] {
        nextValue(call, "SELECT MAX(id) FROM dba_sqlset_definitions"), name, owner,
        call.get(1, "description"), now, now });
  }
  /**
   * select_workload_repository(begin_snap, end_snap, basic_filter): the statements of the
   * workload repository (DBA_HIST_SQLTEXT) that the filter, an SQL condition, selects; the
   * stand-in keeps no snapshot of a statement, so all snapshots count.
   * @return the rows sql_id, sql_text, as the cursor of a table function
   */
  public static Object select_workload_repository(PlsqlCall call) throws SQLException
  {
    Object filter = call.get(2, "basic_filter");
    return call.getConnection().prepareStatement("SELECT sql_id, sql_text FROM dba_hist_sqltext" +
      (filter == null ? "" : " WHERE " + filter)).executeQuery();
  }

  /**
   * load_sqlset(sqlset_name, populate_cursor, ..., sqlset_owner): adds the statements of the
   * cursor (sql_id, sql_text) that the tuning set does not hold yet.
   */
  public static void load_sqlset(PlsqlCall call) throws SQLException
  {
    Object id = sqlsetId(call, call.get(0, "sqlset_name"), call.get(PlsqlCall.NAMED, "sqlset_owner"));
    ResultSet rows = (ResultSet)call.get(1, "populate_cursor");
    while (rows.next())
      call.update("INSERT INTO dba_sqlset_statements (sqlset_id, sql_id, sql_text) SELECT ?, ?, ? " +
        "FROM dual WHERE NOT EXISTS (SELECT 1 FROM dba_sqlset_statements WHERE sqlset_id = ? " +
        "AND sql_id = ?)", new Object[] { id, rows.getString(1), rows.getString(2), id,
                                           rows.getString(1) });
  }

  /**
   * drop_sqlset(sqlset_name, sqlset_owner): drops a tuning set and its statements; without an
   * owner, the set of that name (the stand-in's sessions all run as one user).
   */
  public static void drop_sqlset(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "sqlset_name");
    Object owner = call.get(1, "sqlset_owner");
    Object[] id = { sqlsetId(call, name, owner) };
    call.update("DELETE FROM dba_sqlset_statements WHERE sqlset_id = ?", id);
    call.update("DELETE FROM dba_sqlset_definitions WHERE id = ?", id);
  }

  /** @return the id of a tuning set, of any owner when none is given; ORA-13754 when none */
  private static Object sqlsetId(PlsqlCall call, Object name, Object owner) throws SQLException
  {
    Object id = value(call, "SELECT MIN(id) FROM dba_sqlset_definitions WHERE name = ? " +
      "AND (CAST(? AS VARCHAR) IS NULL OR UPPER(owner) = UPPER(?))", name, owner, owner);
    if (id == null)
      throw new SQLException("ORA-13754: SQL Tuning Set " + name + " does not exist",
                             "72000", 13754);
    return id;
  }

  /** @return the id of the task of that name; ORA-13605 when there is none */
  private static long taskId(PlsqlCall call, Object name) throws SQLException
  {
    Object id = value(call, "SELECT task_id FROM dba_advisor_tasks WHERE task_name = ?", name,
                      null, null);
    if (id == null)
      throw new SQLException("ORA-13605: The specified task or object " + name +
                             " does not exist for the current user.", "72000", 13605);
    return ((Number)id).longValue();
  }

  /** @return one more than the query's value, or 1 */
  private static long nextValue(PlsqlCall call, String sql) throws SQLException
  {
    Object max = value(call, sql, null, null, null);
    return max == null ? 1 : ((Number)max).longValue() + 1;
  }

  /** @return the first column of the first row, or null; null arguments past the SQL's binds */
  private static Object value(PlsqlCall call, String sql, Object a, Object b, Object c)
    throws SQLException
  {
    return call.queryValue(sql, new Object[] { a, b, c });
  }
}
