/*
 * Stateless handler for queue commands: existence checks against dba_queues and dba_queue_tables,
 * propagation creation through dbms_propagation_adm, and the DELETE command that drops a queue.
 * Every caller passes its own connection, so the single instance from getInstance serves all of
 * them.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.List;

import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emo.adm.DBObjectCommandHandler;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The commands on queues and queue tables: checks before a create, and DELETE, which drops the
 * queue named by the context's sname and oname.
 */
public class QueueCommandHandler implements DBObjectCommandHandler
{
  private static QueueCommandHandler s_instance = null;

  public static synchronized QueueCommandHandler getInstance()
  {
    // Synchronized, so concurrent first calls still create only one instance.
    if (s_instance == null)
      s_instance = new QueueCommandHandler();
    return s_instance;
  }

  /**
   * @throws AdminObjectException when the schema has a queue of that name
   */
  public void checkForDuplicateQueue(EMConnection conn, String schema, String name)
    throws AdminObjectException
  {
    try
    {
      // The lookup compares owner and name for equality exactly as given, so their case must match
      // what the dictionary stores.
      if (exists(conn, "SELECT 1 FROM dba_queues WHERE owner = ? AND name = ?", schema, name))
        throw new AdminObjectException("Queue " + schema + "." + name + " already exists");
    }
    catch (SQLException e)
    {
      // A database error during the check surfaces the same way as a duplicate, as an
      // AdminObjectException carrying the error's message.
      throw new AdminObjectException(e.getMessage());
    }
  }

  public boolean queueTableExists(EMConnection conn, String schema, String queueTable)
    throws SQLException
  {
    return exists(conn, "SELECT 1 FROM dba_queue_tables WHERE owner = ? AND queue_table = ?",
                  schema, queueTable);
  }

  /**
   * Creates a propagation from a source queue to a queue at another database.
   * @param srcQ the source queue, schema.name
   * @param destQ the destination queue, schema.name
   * @return 1 when the propagation was created
   */
  public int createPropagation(EMConnection conn, String propName, String dbLink, String srcQ,
                               String destQ, String posRuleSet, String negRuleSet)
    throws SQLException
  {
    CallableStatement stmt = conn.prepareCall(
      "begin dbms_propagation_adm.create_propagation(propagation_name => ?, source_queue => ?, " +
      "destination_queue => ?, destination_dblink => ?, rule_set_name => ?, " +
      "negative_rule_set_name => ?); end;");
    try
    {
      String[] args = { propName, srcQ, destQ, dbLink, posRuleSet, negRuleSet };
      for (int i = 0; i < args.length; i++)
        stmt.setString(i + 1, args[i] == null || args[i].trim().length() == 0 ? null : args[i].trim());
      stmt.execute();
      // Always 1 on return; any failure surfaces as the SQLException instead.
      return 1;
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  public void commandIssued(String command, EMConnection conn, AdminObjectContext ctx)
    throws SQLException
  {
    // DELETE is the only command; any other is refused before a statement is prepared.
    if (!"DELETE".equals(command))
      throw new SQLException("Unknown queue command " + command);
    CallableStatement stmt = conn.prepareCall(
      "begin dbms_aqadm.drop_queue(queue_name => ?); end;");
    try
    {
      // Schema and queue come from the context's sname and oname, each quoted and joined with a
      // dot.
      stmt.setString(1, BeanUtils.addQuotes((String) ctx.getContextAttribute("sname")) + "." +
                        BeanUtils.addQuotes((String) ctx.getContextAttribute("oname")));
      stmt.execute();
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  private static boolean exists(EMConnection conn, String sql, String schema, String name)
    throws SQLException
  {
    List rows = conn.executeQuery(sql, new String[] { schema, name }, 1);
    // Any row at all means the object exists.
    return !rows.isEmpty();
  }
}
