/*
 * Stand-in for the database's DBMS_SCHEDULER PL/SQL package (see oracle.jdbc.driver.PlsqlCall
 * for the convention), over the table SYS.DBA_SCHEDULER_JOBS of stubs/db/workload.sql. It
 * records jobs; the database server that would run them is not stood in.
 */
package oracle.jdbc.driver.plsql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

import org.h2.api.ErrorCode;

/**
 * The scheduler's procedures.
 */
public class DBMS_SCHEDULER
{
  /**
   * create_job(job_name, job_type, job_action, number_of_arguments, start_date,
   * repeat_interval, end_date, job_class, enabled, auto_drop), or with schedule_name (given by
   * name) in place of start_date: records a job. A quoted name keeps its case, any other is
   * upper-cased.
   */
  public static void create_job(PlsqlCall call) throws SQLException
  {
    String name = String.valueOf(call.get(0, "job_name"));
    name = (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1)
      ? name.substring(1, name.length() - 1) : name.toUpperCase();
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "INSERT INTO dba_scheduler_jobs (job_name, job_type, job_action, start_date, auto_drop, " +
      "enabled, schedule_name) VALUES (?, ?, ?, ?, ?, ?, ?)");
    try
    {
      stmt.setString(1, name);
      stmt.setObject(2, call.get(1, "job_type"));
      stmt.setObject(3, call.get(2, "job_action"));
      stmt.setObject(4, call.get(4, "start_date"));
      stmt.setString(5, String.valueOf(call.get(9, "auto_drop")).toUpperCase());
      stmt.setString(6, String.valueOf(call.get(8, "enabled")).toUpperCase());
      stmt.setObject(7, call.get(PlsqlCall.NAMED, "schedule_name"));
      stmt.executeUpdate();
    }
    catch (SQLException e)
    {
      if (e.getErrorCode() == ErrorCode.DUPLICATE_KEY_1)
        throw new SQLException("ORA-27477: \"" + name + "\" already exists", "72000", 27477);
      throw e;
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * drop_job(job_name): drops a job. A quoted name keeps its case, any other is upper-cased.
   */
  public static void drop_job(PlsqlCall call) throws SQLException
  {
    String name = String.valueOf(call.get(0, "job_name"));
    name = (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1)
      ? name.substring(1, name.length() - 1) : name.toUpperCase();
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "DELETE FROM dba_scheduler_jobs WHERE job_name = ?");
    try
    {
      stmt.setString(1, name);
      if (stmt.executeUpdate() == 0)
        throw new SQLException("ORA-27475: unknown job " + name, "72000", 27475);
    }
    finally
    {
      stmt.close();
    }
  }
}
