/*
 * Schedules a repository job in steps. scheduleJob flattens the parameters into name-value pairs,
 * and submitJob creates the job for the first target and start time and adds those pairs.
 * scheduleJob then adds each credential row under the new job id. Everything runs on the caller's
 * connection without committing, so the caller commits or rolls back the whole job.
 */
package oracle.sysman.emSDK.job;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import oracle.sysman.emSDK.creds.CredRowRecord;
import oracle.sysman.emSDK.creds.JobCredRecord;
import oracle.sysman.emSDK.job.dtd.Parameter;
import oracle.sysman.emSDK.job.dtd.Target;
import oracle.sysman.emSDK.sch.Schedule;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The console's job system in the repository: schedules a job with its parameters and the
 * credentials it uses instead of the preferred ones, through the repository's mgmt_jobs
 * package. The repository keeps one target per job: the first one given.
 */
public class JobManager
{
  /**
   * The class holds no state, so this one instance serves every caller.
   */
  private static JobManager s_instance = new JobManager();

  public static JobManager instance()
  {
    return s_instance;
  }

  /**
   * Schedules a job; the caller commits.
   * @param creds the credential overrides, or null
   * @return the job id and the id of its first execution
   */
  public String[] scheduleJob(Connection conn, String name, String type, String description,
                              Target[] targets, Parameter[] params, Schedule schedule,
                              JobCredRecord[] creds) throws SQLException
  {
    // a list parameter is kept as one row per value, in order
    Vector values = new Vector();
    for (int i = 0; i < params.length; i++)
    {
      // A parameter with a values array gives one pair per element; otherwise its single value,
      // possibly null, gives one pair. For example, list a with values x and y plus plain b with z
      // give (a,x), (a,y), (b,z).
      String[] v = params[i].getValues() != null ? params[i].getValues()
                                                 : new String[] { params[i].getValue() };
      for (int j = 0; j < v.length; j++)
        values.addElement(new String[] { params[i].getName(), v[j] });
    }
    String[][] pairs = new String[values.size()][];
    values.copyInto(pairs);
    // Only targets[0] reaches the repository, so an empty targets array fails here. The start time
    // is the only part of the schedule passed on.
    String[] id = submitJob(conn, name, type, null, targets[0].getName(), targets[0].getType(),
                            schedule.getStartTime(), pairs);
    CallableStatement stmt = null;
    try
    {
      // One prepared call is reused for every row, and all seven binds are reset each time.
      stmt = conn.prepareCall("BEGIN mgmt_jobs.add_job_credential(?, ?, ?, ?, ?, ?, ?); END;");
      // A null creds array adds no credentials.
      for (int i = 0; creds != null && i < creds.length; i++)
      {
        CredRowRecord[] rows = creds[i].getRows();
        for (int j = 0; j < rows.length; j++)
        {
          // id[0] is the job id from submitJob, and every credential row is tied to it.
          stmt.setString(1, id[0]);
          stmt.setString(2, creds[i].getTargetName());
          stmt.setString(3, creds[i].getTargetType());
          stmt.setString(4, creds[i].getUser());
          stmt.setString(5, creds[i].getSetName());
          stmt.setString(6, rows[j].getColumn());
          stmt.setString(7, rows[j].getValue());
          stmt.execute();
        }
      }
      return id;
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  /**
   * Submits a job and its parameters to the repository's mgmt_jobs package; the caller commits.
   * @param start when the job first runs; null for now
   * @param params the parameters, each { name, value }, in order
   * @return the job id and the id of its first execution
   */
  public static String[] submitJob(Connection conn, String name, String type, String owner,
                                   String target, String targetType, Timestamp start,
                                   String[][] params) throws SQLException
  {
    CallableStatement stmt = null;
    try
    {
      stmt = conn.prepareCall("BEGIN mgmt_jobs.submit_job(?, ?, ?, ?, ?, ?, ?, ?); END;");
      stmt.setString(1, name);
      stmt.setString(2, type);
      // The owner is bound as given; scheduleJob passes null.
      stmt.setString(3, owner);
      stmt.setString(4, target);
      stmt.setString(5, targetType);
      stmt.setTimestamp(6, start);
      // Outputs 7 and 8 carry the job id and its first execution id, which are read after execute.
      stmt.registerOutParameter(7, Types.VARCHAR);
      stmt.registerOutParameter(8, Types.VARCHAR);
      stmt.execute();
      String[] id = { stmt.getString(7), stmt.getString(8) };
      // The submit call is closed before stmt is reused, because finally closes only the last
      // statement.
      JDBCUtil.close(stmt);
      stmt = conn.prepareCall("BEGIN mgmt_jobs.add_job_parameter(?, ?, ?); END;");
      for (int i = 0; i < params.length; i++)
      {
        stmt.setString(1, id[0]);
        stmt.setString(2, params[i][0]);
        stmt.setString(3, params[i][1]);
        // Each pair is a separate call made in array order, so a list parameter's values arrive in
        // the order given.
        stmt.execute();
      }
      return id;
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }
}
