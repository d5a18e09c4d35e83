package oracle.sysman.emo.dist.streams;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Runs the Streams commands that span the whole configuration, such as
 * removing it, as console jobs.
 */
public class StreamsCommandHandler
{
  private static final Category s_log = Category.getInstance("eml.streams");

  /** the job type of the remove Streams configuration job */
  public static final String REMOVE_STREAMS_JOB_TYPE = "RemoveStreamsConfig";

  /** the PL/SQL the job runs on the target */
  public static final String REMOVE_STREAMS_COMMAND =
    "BEGIN DBMS_STREAMS_ADM.REMOVE_STREAMS_CONFIGURATION; END;";

  private static StreamsCommandHandler s_instance = null;

  public static synchronized StreamsCommandHandler getInstance()
  {
    if (s_instance == null)
      s_instance = new StreamsCommandHandler();
    return s_instance;
  }

  /**
   * Submits the job that removes the Streams configuration of a database.
   *
   * @return the job id and the execution id
   */
  public String[] removeStreams(PageInfo pageInfo, String jobName, String target,
                                String dbUser, String dbPwd, String hostUser,
                                String hostPwd, ScheduleBean schBean)
    throws SQLException
  {
    ConnectionService connSrvc = (ConnectionService)ServiceUtil.getService(
      pageInfo.getServletContext(), ConnectionService.class.getName());
    Connection repConn = connSrvc.getConnection(pageInfo.getServletRequest());
    Calendar start = "later".equals(schBean.getScheduleTypeSB())
      ? schBean.getStartDate() : null;
    String[] ids = new String[2];
    CallableStatement stmt = null;
    try
    {
      stmt = repConn.prepareCall("BEGIN mgmt_jobs.submit_job(?, ?, ?, ?, ?, ?, ?, ?); END;");
      stmt.setString(1, jobName);
      stmt.setString(2, REMOVE_STREAMS_JOB_TYPE);
      stmt.setString(3, dbUser);
      stmt.setString(4, target);
      stmt.setString(5, pageInfo.getServletRequest().getParameter("type"));
      stmt.setTimestamp(6, start == null ? null : new Timestamp(start.getTimeInMillis()));
      stmt.registerOutParameter(7, Types.VARCHAR);
      stmt.registerOutParameter(8, Types.VARCHAR);
      stmt.execute();
      ids[0] = stmt.getString(7);
      ids[1] = stmt.getString(8);
      JDBCUtil.close(stmt);
      stmt = repConn.prepareCall("BEGIN mgmt_jobs.add_job_parameter(?, ?, ?); END;");
      String[][] params = { {"db_username", dbUser}, {"host_username", hostUser},
                            {"command", REMOVE_STREAMS_COMMAND} };
      for (int i = 0; i < params.length; i++)
      {
        stmt.setString(1, ids[0]);
        stmt.setString(2, params[i][0]);
        stmt.setString(3, params[i][1]);
        stmt.execute();
      }
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
    if (s_log.isDebugEnabled()) s_log.debug("removeStreams job " + ids[0] + " exec " + ids[1]);
    return ids;
  }
}
