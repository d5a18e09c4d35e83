/*
 * Creates a SQL Tuning Advisor task through DBMS_SQLTUNE for one of three sources: a statement of
 * the cursor cache, a statement of the workload repository between two snapshots, or a SQL tuning
 * set. It then runs the task at once or hands it to a DBMS_SCHEDULER job, and it can cancel the
 * task. Each create method passes named PL/SQL arguments and their values to create. create stores
 * the returned task name, then looks up the task's id and the object id of its first statement.
 * execute and cancel use the stored name, so they need a create call first.
 */
package oracle.sysman.emo.perf.bean.sqlt;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * A SQL Tuning Advisor task: created through DBMS_SQLTUNE for one statement of the cursor cache
 * or of the workload repository, or for a SQL tuning set, then executed now, or later by a job
 * of the database's scheduler.
 */
public class TuningTask extends DBMonitoringObject
{
  private String m_taskName;
  /**
   * -1 until create finds the task's row. When the task has no object of type 7, getInt reads the
   * SQL null as 0, so m_objectId then becomes 0.
   */
  private int m_taskId = -1;
  private int m_objectId = -1;

  public String getHeader()
  {
    return m_taskName == null ? "" : m_taskName;
  }

  /**
   * A new task has nothing to read.
   */
  protected void init(EMConnection conn)
  {
  }

  public EMConnection getEMConnection()
  {
    return getConnection();
  }

  /**
   * @return the name of the new task for a statement of the cursor cache
   */
  public String createFromCacheForOneSQL(SQLStmt stmt) throws SQLException
  {
    return create("sql_id => ?, plan_hash_value => ?",
                  new Object[] { stmt.getSqlId(), planHashValue(stmt) });
  }

  /**
   * @return the name of the new task for a statement of the workload repository, between the
   *         statement's snapshots
   */
  public String createFromSWRFForOneSQL(SQLStmt stmt) throws SQLException
  {
    return create("sql_id => ?, plan_hash_value => ?, begin_snap => ?, end_snap => ?",
                  new Object[] { stmt.getSqlId(), planHashValue(stmt),
                                 new Integer(stmt.getBeginSnapId()),
                                 new Integer(stmt.getEndSnapId()) });
  }

  /**
   * @return the name of the new task for the statements of a SQL tuning set
   */
  public String createFromSTS(String stsName, String stsOwner) throws SQLException
  {
    return create("sqlset_name => ?, sqlset_owner => ?", new Object[] { stsName, stsOwner });
  }

  private static Object planHashValue(SQLStmt stmt)
  {
    // -1 means no plan and is passed as null rather than as a number.
    return stmt.getPlanHashValue() == -1 ? null : new Long(stmt.getPlanHashValue());
  }

  private String create(String args, Object[] values) throws SQLException
  {
    CallableStatement call = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // args names the parameters in the order of values, and values[i] binds at position i+2
      // because position 1 is the returned task name. For a workload statement, sql_id,
      // plan_hash_value, begin_snap and end_snap bind at positions 2 to 5.
      call = getConnection().prepareCall("begin ? := dbms_sqltune.create_tuning_task(" + args +
                                         "); end;");
      call.registerOutParameter(1, Types.VARCHAR);
      for (int i = 0; i < values.length; i++)
        call.setObject(i + 2, values[i]);
      call.execute();
      m_taskName = call.getString(1);
      // The subquery takes the lowest object id of type 7, which getObjectId returns.
      stmt = getConnection().prepareStatement(
        "SELECT task_id, (SELECT MIN(object_id) FROM dba_advisor_objects o " +
        "WHERE o.task_id = t.task_id AND o.type_id = 7) FROM dba_advisor_tasks t " +
        "WHERE task_name = ?");
      stmt.setString(1, m_taskName);
      rs = stmt.executeQuery();
      // With no row, the id and object id keep their earlier values while the name is still
      // returned.
      if (rs.next())
      {
        m_taskId = rs.getInt(1);
        m_objectId = rs.getInt(2);
      }
      return m_taskName;
    }
    finally
    {
      JDBCUtil.close(call);
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * Executes the task: now when the schedule is null or "now", else from the schedule's start
   * date, as a job of the database's scheduler.
   */
  public void execute(ScheduleBean schedule) throws SQLException
  {
    CallableStatement call = null;
    try
    {
      // With no schedule or any schedule type but "later", the task is executed directly on this
      // call.
      if (schedule == null || !"later".equals(schedule.getScheduleTypeSB()))
      {
        call = getConnection().prepareCall(
          "begin dbms_sqltune.execute_tuning_task(task_name => ?); end;");
        call.setString(1, m_taskName);
      }
      else
      {
        call = getConnection().prepareCall(
          "begin dbms_scheduler.create_job(job_name => ?, job_type => 'PLSQL_BLOCK', " +
          "job_action => ?, start_date => ?, enabled => TRUE); end;");
        // The job is named SQLT_ followed by the task name.
        call.setString(1, "SQLT_" + m_taskName);
        // The name is written into the job's PL/SQL text rather than bound, so each single quote
        // is doubled: a task named O'X becomes 'O''X'.
        call.setString(2, "begin dbms_sqltune.execute_tuning_task(task_name => '" +
                          m_taskName.replace("'", "''") + "'); end;");
        // The schedule's start calendar becomes the job's start date, and the job is created
        // enabled.
        call.setTimestamp(3, new Timestamp(schedule.getStartDate().getTimeInMillis()));
      }
      call.execute();
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  /**
   * Cancels the task, once created, unless it has completed.
   */
  public void cancel() throws SQLException
  {
    // Before create there is no task to cancel, so nothing is called.
    if (m_taskName == null)
      return;
    CallableStatement call = getConnection().prepareCall(
      "begin dbms_sqltune.cancel_tuning_task(task_name => ?); end;");
    try
    {
      call.setString(1, m_taskName);
      call.execute();
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }

  int getTaskId()
  {
    return m_taskId;
  }

  /**
   * @return the advisor's object id of the task's first statement
   */
  int getObjectId()
  {
    return m_objectId;
  }
}
