/*
 * Submits console jobs of type RemoveStreamsConfig that run
 * DBMS_STREAMS_ADM.REMOVE_STREAMS_CONFIGURATION on a target database. removeStreams takes a
 * repository connection from the ServletContext's ConnectionService and turns the schedule bean
 * into a start time. It then passes the database and host credentials, with the PL/SQL, as named
 * job parameters to JobManager.submitJob. One shared instance, created on first use, serves all
 * callers.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import oracle.sysman.emSDK.job.JobManager;
import oracle.sysman.emSDK.sch.ScheduleBean;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageInfo;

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
    // Only the schedule type "later" gives a start date; any other type passes a null start to
    // submitJob.
    Calendar start = "later".equals(schBean.getScheduleTypeSB())
      ? schBean.getStartDate() : null;
    String[][] params = { {"db_username", dbUser}, {"db_password", dbPwd},
                          {"host_username", hostUser}, {"host_password", hostPwd},
                          {"command", REMOVE_STREAMS_COMMAND} };
    // The target type comes from the request's type parameter rather than from a method argument,
    // so the request must carry it.
    String[] ids = JobManager.submitJob(repConn, jobName, REMOVE_STREAMS_JOB_TYPE, dbUser, target,
      pageInfo.getServletRequest().getParameter("type"),
      start == null ? null : new Timestamp(start.getTimeInMillis()), params);
    // The check avoids building the message when debug logging is off; ids[0] and ids[1] are the
    // job id and the execution id.
    if (s_log.isDebugEnabled()) s_log.debug("removeStreams job " + ids[0] + " exec " + ids[1]);
    return ids;
  }
}
