/*
 * Turns the purge page's choices into a PL/SQL block that purges a queue's messages, and submits
 * that block as a console job. The setters record purge-all, message state, consumer and blocking.
 * getFinalPurgeQueryList builds the block from them, and doPurge puts its first entry into the
 * job's command parameter next to the credentials. Every value placed in the block is quoted as a
 * string literal, and the whole condition is then quoted again as the purge condition argument.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.emSDK.job.JobManager;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The messages of a queue to purge, as the purge page binds them: all of them, or those in a
 * state, of a consumer, or both; and the PL/SQL that purges them, run by a console job.
 */
public class PurgeCondition
{
  /** the job type of the purge job */
  public static final String PURGE_JOB_TYPE = "PurgeQueueMessages";

  private EMConnection m_conn;
  private String m_schema;
  private String m_queueTable;
  private String m_qName;
  private boolean m_purgeAll;
  private String m_msgState;
  private String m_fullConsName;
  private boolean m_block;

  public PurgeCondition(EMConnection conn, String schema, String queueTable, String qName)
  {
    m_conn = conn;
    m_schema = schema;
    m_queueTable = queueTable;
    m_qName = qName;
  }

  public boolean isPurgeAll()
  {
    return m_purgeAll;
  }

  public void setPurgeAll(boolean purgeAll)
  {
    m_purgeAll = purgeAll;
  }

  public String getMsgState()
  {
    return m_msgState;
  }

  /**
   * @param state READY, WAITING, PROCESSED or EXPIRED; empty for any
   */
  public void setMsgState(String state)
  {
    m_msgState = state;
  }

  public String getFullConsName()
  {
    return m_fullConsName;
  }

  public void setFullConsName(String name)
  {
    m_fullConsName = name;
  }

  public boolean isBlock()
  {
    return m_block;
  }

  /**
   * @param block true to lock the queue table while purging
   */
  public void setBlock(boolean block)
  {
    m_block = block;
  }

  /**
   * @return the PL/SQL that purges the chosen messages, one entry; an empty entry when nothing
   *         is chosen
   */
  public Vector getFinalPurgeQueryList()
  {
    Vector list = new Vector();
    // The condition always limits the purge to this queue. Because the whole condition is quoted a
    // second time below, apostrophes are doubled twice: the name O'Q appears as 'O''Q' in the
    // condition and as ''O''''Q'' in the block.
    String condition = "qtview.queue = " + literal(m_qName);
    boolean chosen = m_purgeAll;
    // When purge-all is set, the state and consumer are ignored and the condition is the queue
    // alone.
    if (!m_purgeAll && m_msgState != null && !m_msgState.trim().equals(""))
    {
      // The state is trimmed and upper-cased, so ready and READY select the same rows.
      condition += " AND qtview.msg_state = " + literal(m_msgState.trim().toUpperCase());
      chosen = true;
    }
    if (!m_purgeAll && m_fullConsName != null && !m_fullConsName.trim().equals(""))
    {
      // The consumer name is trimmed but keeps its case.
      condition += " AND qtview.consumer_name = " + literal(m_fullConsName.trim());
      chosen = true;
    }
    // When nothing is chosen the result is one empty entry rather than an empty list, so
    // elementAt(0) in doPurge still finds a command, an empty one.
    if (!chosen)
    {
      list.addElement("");
      return list;
    }
    // The block sets po.block from m_block, passes the queue table as schema.table with each part
    // run through prepForSQL, and then passes the quoted condition.
    list.addElement("DECLARE po dbms_aqadm.aq$_purge_options_t; BEGIN po.block := " +
                    (m_block ? "TRUE" : "FALSE") + "; dbms_aqadm.purge_queue_table(" +
                    literal(BeanUtils.prepForSQL(m_schema) + "." +
                            BeanUtils.prepForSQL(m_queueTable)) + ", " +
                    literal(condition) + ", po); END;");
    return list;
  }

  /**
   * Submits the console job that runs the purge on the target.
   * @return the job id and the execution id
   */
  public String[] doPurge(ServletContext context, HttpServletRequest request, String target,
                          String type, String dbUser, String dbPassword, String dbRole,
                          String hostUser, String hostPassword, String jobName,
                          String jobDesc) throws SQLException
  {
    // The job is submitted over the repository connection of this request, not over m_conn.
    ConnectionService connSrvc = (ConnectionService) ServiceUtil.getService(
      context, ConnectionService.class.getName());
    Connection repConn = connSrvc.getConnection(request);
    // The command is the first entry of getFinalPurgeQueryList; the credentials and the
    // description go in as named job parameters.
    String[][] params = { { "db_username", dbUser }, { "db_password", dbPassword },
                          { "db_role", dbRole }, { "host_username", hostUser },
                          { "host_password", hostPassword }, { "description", jobDesc },
                          { "command", (String) getFinalPurgeQueryList().elementAt(0) } };
    return JobManager.submitJob(repConn, jobName, PURGE_JOB_TYPE, dbUser, target, type, null,
                                params);
  }

  /**
   * @return the text as a SQL string literal
   */
  private static String literal(String text)
  {
    // Only apostrophes are escaped, by doubling them: it's becomes 'it''s'.
    return "'" + text.replace("'", "''") + "'";
  }
}
