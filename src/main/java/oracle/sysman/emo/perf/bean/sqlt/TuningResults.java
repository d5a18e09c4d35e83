/*
 * Reads one SQL Tuning Advisor task from the advisor's dictionary views and caches its state, what
 * it tuned and its statements. The task is found by id, or by name when no id is set. reload runs
 * the queries, and load runs reload only while the statement list is null; the setters clear that
 * list, so the next lazy getter reads the new task. getActionOverviewMatrix joins findings to
 * recommendations and maps each finding's object id back to a cached statement, and
 * getReportAsText asks DBMS_SQLTUNE for the report by the task's name.
 */
package oracle.sysman.emo.perf.bean.sqlt;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The results of one SQL Tuning Advisor task, named by id or by name: its state, what it tuned,
 * and which of its statements have which recommendations.
 */
public class TuningResults extends SqltResults
{
  /** The advisor's object type of a SQL tuning set. */
  private static final int TYPE_STS = 8;

  /**
   * -1 means no id is set, and the task is then found by m_taskName.
   */
  private int m_taskId = -1;
  private String m_taskName;
  private String m_taskStatus;
  private Date m_executionStart;
  private Date m_executionEnd;
  private int m_tunedObjectType = -1;
  private String m_tunedStsName;
  private String m_tunedStsOwner;
  /** The task's statements, SQLStmt each; null until loaded. */
  private Vector m_stmts;

  public String getHeader()
  {
    return m_taskName == null ? "" : m_taskName;
  }

  /**
   * Reads the task and its statements.
   * @throws InvalidTaskException when there is no such task
   */
  public void reload() throws SQLException, SQLTuningException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = getConnection().prepareStatement(
        "SELECT task_id, task_name, status, execution_start, execution_end " +
        "FROM dba_advisor_tasks WHERE task_id = ? OR task_name = ?");
      stmt.setInt(1, m_taskId);
      // When an id is set the name is bound as null, and an equality with null is never true in
      // SQL, so only the id can match the row; with id -1 the name selects it.
      stmt.setString(2, m_taskId == -1 ? m_taskName : null);
      rs = stmt.executeQuery();
      if (!rs.next())
        throw new InvalidTaskException(getMessage("TASK_NOT_EXIST"));
      // The row's id and name replace the ones asked for, so a task found by name now has the id
      // that the objects query below binds.
      m_taskId = rs.getInt(1);
      m_taskName = rs.getString(2);
      m_taskStatus = rs.getString(3);
      m_executionStart = rs.getTimestamp(4);
      m_executionEnd = rs.getTimestamp(5);
      // Closes the first query before the variables are reused; the finally block closes only the
      // second pair.
      JDBCUtil.close(stmt, rs);

      stmt = getConnection().prepareStatement(
        "SELECT object_id, type_id, attr1, attr2, attr4 FROM dba_advisor_objects " +
        "WHERE task_id = ? ORDER BY object_id");
      stmt.setInt(1, m_taskId);
      rs = stmt.executeQuery();
      m_stmts = new Vector();
      // Reset so that a reload doesn't keep the type of the task read before.
      m_tunedObjectType = -1;
      while (rs.next())
      {
        // A tuning-set row only names the set, and every other row is a statement. Because the
        // first statement's type is only taken while the type is still -1, a set row anywhere in
        // the list leaves the type as TYPE_STS.
        if (rs.getInt(2) == TYPE_STS)
        {
          m_tunedObjectType = TYPE_STS;
          m_tunedStsName = rs.getString(3);
          m_tunedStsOwner = rs.getString(4);
        }
        else
        {
          if (m_tunedObjectType == -1)
            m_tunedObjectType = rs.getInt(2);
          // attr2 holds the plan hash value as text, and a null one becomes -1, which
          // TuningTask.planHashValue treats as no plan.
          String plan = rs.getString(4);
          m_stmts.addElement(new SQLStmt(rs.getString(3), plan == null ? -1L : Long.parseLong(plan),
                                         rs.getString(5), rs.getInt(1)));
        }
      }
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  private void load() throws SQLException, SQLTuningException
  {
    // Reads once per task, because the setters null m_stmts to force the next read.
    if (m_stmts == null)
      reload();
  }

  public int getTaskId() throws SQLException, SQLTuningException
  {
    // Reads only when the task was given by name; reload then fills the id from the row it found.
    if (m_taskId == -1)
      load();
    return m_taskId;
  }

  public void setTaskId(int taskId)
  {
    m_taskId = taskId;
    m_stmts = null;
  }

  public String getTaskName() throws SQLException, SQLTuningException
  {
    // A task set by id has no name until it is read.
    if (m_taskName == null)
      load();
    return m_taskName;
  }

  public void setTaskName(String taskName)
  {
    m_taskName = taskName;
    m_taskId = -1;
    m_stmts = null;
  }

  /**
   * @return the task's status: INITIAL, EXECUTING, COMPLETED, INTERRUPTED, CANCELLED or ERROR
   */
  public String getTaskStatus()
  {
    // Doesn't load: this stays null until reload, a lazy getter or getStmtActionOverview has read
    // the task; the dates and tuned-object getters below behave the same way.
    return m_taskStatus;
  }

  public Date getExecutionStartDate()
  {
    return m_executionStart;
  }

  public Date getExecutionEndDate()
  {
    return m_executionEnd;
  }

  /**
   * @return 8 when the task tuned a SQL tuning set, else the advisor's type of its statement
   */
  public int getTunedObjectType()
  {
    return m_tunedObjectType;
  }

  public String getTunedStsName()
  {
    return m_tunedStsName;
  }

  public String getTunedStsOwner()
  {
    return m_tunedStsOwner;
  }

  /**
   * @return the task's statements, SQLStmt each
   */
  public Vector getStmtActionOverview() throws SQLException, SQLTuningException
  {
    load();
    return m_stmts;
  }

  /**
   * @return the statement of the task with that advisor object id, or null
   */
  public SQLStmt findStmtByAdvisorObjectId(int objectId) throws SQLException, SQLTuningException
  {
    load();
    // A linear search of the cached statements in object id order, so the first match wins.
    for (int i = 0; i < m_stmts.size(); i++)
      if (((SQLStmt)m_stmts.elementAt(i)).getObjectId() == objectId)
        return (SQLStmt)m_stmts.elementAt(i);
    return null;
  }

  /**
   * @return the task's statements that have recommendations, with their kinds
   */
  public OverviewMatrix getActionOverviewMatrix()
    throws SQLException, InvalidTaskException, SQLTuningException
  {
    load();
    OverviewMatrix matrix = new OverviewMatrix();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = getConnection().prepareStatement(
        "SELECT f.object_id, r.type FROM dba_advisor_findings f, " +
        "dba_advisor_recommendations r WHERE f.task_id = ? AND r.task_id = f.task_id " +
        "AND r.finding_id = f.finding_id ORDER BY f.object_id, r.rec_id");
      // load above has set m_taskId, even for a task given only by name.
      stmt.setInt(1, m_taskId);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        // Findings on objects that aren't cached statements, such as a tuning-set row, are
        // dropped. A statement with several recommendations is added once per recommendation, in
        // rec_id order.
        SQLStmt sql = findStmtByAdvisorObjectId(rs.getInt(1));
        if (sql != null)
          matrix.add(sql, rs.getString(2));
      }
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    return matrix;
  }

  /**
   * @return the advisor's text report of the task
   */
  public String getReportAsText() throws SQLException, SQLTuningException
  {
    CallableStatement call = null;
    try
    {
      call = getConnection().prepareCall(
        "begin ? := dbms_sqltune.report_tuning_task(task_name => ?); end;");
      call.registerOutParameter(1, Types.CLOB);
      // getTaskName reads the task first when it was given only by id.
      call.setString(2, getTaskName());
      call.execute();
      return call.getString(1);
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }
}
