/*
 * Handles commands on one queue subscriber. commandIssued accepts only DELETE, removes the
 * subscriber through DBMS_AQADM, and then disables its agent's database access when the context
 * names a user. Both calls go through Subscriber.call with positional string parameters.
 */
package oracle.sysman.emo.dist.streams.subscriber;

import java.sql.SQLException;

import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emo.adm.DBObjectCommandHandler;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * DELETE removes the queue subscriber the context names (oname, ADDRESS,
 * DBLINK of queue QSCHEMA.QNAME) and, for a secure queue, the access of its
 * agent's database user (SECURE_USER).
 */
public class SubscriberCommandHandler implements DBObjectCommandHandler
{
  /**
   * The parameters, in order, are the qualified queue name, the agent name and the agent address.
   */
  private static final String REMOVE_SUBSCRIBER =
    "BEGIN DBMS_AQADM.REMOVE_SUBSCRIBER(queue_name => ?, " +
    "subscriber => SYS.AQ$_AGENT(?, ?, NULL)); END;";

  private static final String DISABLE_DB_ACCESS =
    "BEGIN DBMS_AQADM.DISABLE_DB_ACCESS(agent_name => ?, db_username => ?); END;";

  public void commandIssued(String command, EMConnection conn, AdminObjectContext ctx)
    throws SQLException
  {
    // Any other command, null included, fails before the database is touched.
    if (!"DELETE".equals(command))
      throw new SQLException("Unknown subscriber command " + command);
    String name = (String)ctx.getContextAttribute("oname");
    // The queue is named as QSCHEMA.QNAME, and the agent's address is built from ADDRESS and
    // DBLINK by Subscriber.agentAddress.
    Subscriber.call(conn, REMOVE_SUBSCRIBER, new String[] {
      ctx.getContextAttribute("QSCHEMA") + "." + ctx.getContextAttribute("QNAME"), name,
      Subscriber.agentAddress((String)ctx.getContextAttribute("ADDRESS"),
                              (String)ctx.getContextAttribute("DBLINK")) });
    // Skipped when SECURE_USER is empty as judged by Subscriber.isEmpty; the agent name passed is
    // the subscriber name itself.
    String secureUser = (String)ctx.getContextAttribute("SECURE_USER");
    if (!Subscriber.isEmpty(secureUser))
      Subscriber.call(conn, DISABLE_DB_ACCESS, new String[] {name, secureUser});
  }
}
