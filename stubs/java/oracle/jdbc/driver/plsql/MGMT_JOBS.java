/*
 * Stand-in for the console repository's job system PL/SQL (see oracle.jdbc.driver.PlsqlCall for
 * the convention), over the tables MGMT_JOB, MGMT_JOB_PARAMETER and MGMT_JOB_EXEC_SUMMARY of
 * stubs/db/workload.sql. It records jobs and their executions as scheduled; the job system and
 * agents that would run them are not stood in.
 */
package oracle.jdbc.driver.plsql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The job system's procedures.
 */
public class MGMT_JOBS
{
  /**
   * submit_job(job_name, job_type, job_owner, target_name, target_type, start_time, job_id OUT,
   * execution_id OUT): records a job for a target and its first execution, scheduled at the
   * start time (null: at once). A job name may be used once.
   */
  public static void submit_job(PlsqlCall call) throws SQLException
  {
    Object name = call.get(0, "job_name");
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "SELECT COUNT(*) + 1, (SELECT COUNT(*) FROM mgmt_job WHERE job_name = ?) FROM mgmt_job");
    String id;
    try
    {
      stmt.setObject(1, name);
      ResultSet rs = stmt.executeQuery();
      rs.next();
      if (name == null || rs.getInt(2) > 0)
        throw new SQLException("ORA-20601: job name " + name + " is missing or in use",
                               "72000", 20601);
      id = String.valueOf(rs.getInt(1));
    }
    finally
    {
      stmt.close();
    }
    call.update("INSERT INTO mgmt_job (job_id, job_name, job_type, job_owner, target_name, " +
                "target_type) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] { id, name, call.get(1, "job_type"), call.get(2, "job_owner"),
                               call.get(3, "target_name"), call.get(4, "target_type") });
    call.update("INSERT INTO mgmt_job_exec_summary (execution_id, job_id, status, start_time) " +
                "VALUES (?, ?, 'SCHEDULED', ?)",
                new Object[] { "E" + id, id, call.get(5, "start_time") });
    call.set(6, "job_id", id);
    call.set(7, "execution_id", "E" + id);
  }

  /**
   * add_job_parameter(job_id, parameter_name, parameter_value).
   */
  public static void add_job_parameter(PlsqlCall call) throws SQLException
  {
    call.update("INSERT INTO mgmt_job_parameter (job_id, parameter_name, parameter_value) " +
                "VALUES (?, ?, ?)",
                new Object[] { call.get(0, "job_id"), call.get(1, "parameter_name"),
                               call.get(2, "parameter_value") });
  }

  /**
   * add_job_credential(job_id, target_name, target_type, em_user, credential_set, column_name,
   * value): one column of the credentials a job uses instead of the preferred ones
   * (MGMT_JOB_CREDENTIALS, stubs/db/emomisc.sql).
   */
  public static void add_job_credential(PlsqlCall call) throws SQLException
  {
    call.update("INSERT INTO mgmt_job_credentials (job_id, target_name, target_type, em_user, " +
                "credential_set, column_name, value) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[] { call.get(0, "job_id"), call.get(1, "target_name"),
                               call.get(2, "target_type"), call.get(3, "em_user"),
                               call.get(4, "credential_set"), call.get(5, "column_name"),
                               call.get(6, "value") });
  }
}
