/*
 * Reads a Data Pump job's parameters from the repository by joining the job parameter table to the
 * execution summary on job_id, so an execution id leads to the parameters of the job that ran it.
 */
package oracle.sysman.db.util.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Reads what the job system recorded for Data Pump jobs.
 */
public class MonitorData
{
  private static final String PARAMS_SQL =
    "SELECT p.parameter_name, p.parameter_value FROM mgmt_job_parameter p, " +
    "mgmt_job_exec_summary e WHERE e.execution_id = ? AND p.job_id = e.job_id";

  /**
   * @param conn a repository connection
   * @param execId the execution of the job
   * @return the job's parameters, by name
   */
  public static HashMap getJobParameters(Connection conn, String execId) throws SQLException
  {
    HashMap params = new HashMap();
    // The statement is prepared outside the try, so if preparing fails there is nothing to close;
    // once it is prepared, the statement and the result set are closed in finally.
    PreparedStatement stmt = conn.prepareStatement(PARAMS_SQL);
    ResultSet rs = null;
    try
    {
      stmt.setString(1, execId);
      rs = stmt.executeQuery();
      // A name seen twice keeps the value of its last row; a query with no rows gives an empty
      // map.
      while (rs.next())
        params.put(rs.getString(1), rs.getString(2));
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    return params;
  }
}
