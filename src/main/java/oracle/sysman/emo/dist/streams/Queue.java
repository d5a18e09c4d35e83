/*
 * Holds one queue for the create and edit pages and writes it to the database. The constructor
 * reads the queue named in the context unless the event is create or no oname is given; for
 * createLike it keeps the settings but clears the name. validate reports missing required values
 * into an errors table. commit calls the dbms_aqadm or dbms_streams_adm procedure chosen by
 * whether the queue is new and by its type, then marks the queue as existing, so later commits
 * only write the comment.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.emSDK.admObj.AdminObject;
import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emo.adm.Validation;
import oracle.sysman.emo.dist.streams.qtable.QueueTableSegment;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * A queue the create and edit pages work on, with the storage of a queue table created with it.
 */
public class Queue implements AdminObject, Validation
{
  private EMConnection m_conn;
  private boolean m_creating;
  private QueueAttributes m_attributes = new QueueAttributes();
  private QueueTableSegment m_segment;

  /**
   * @param ctx EMConnection, the event that opens the queue's page, and sname and oname of an
   *        existing queue: its settings are read, as those of a new queue for createLike
   */
  public Queue(AdminObjectContext ctx) throws SQLException
  {
    m_conn = (EMConnection) ctx.getContextAttribute("EMConnection");
    String event = (String) ctx.getContextAttribute("event");
    String oname = (String) ctx.getContextAttribute("oname");
    // Both create and createLike count as creating; createLike still reads the existing queue
    // below.
    m_creating = oname == null || "create".equals(event) || "createLike".equals(event);
    // The segment is made even when nothing is read, because commit reads its tablespace for an
    // ANYDATA queue.
    m_segment = new QueueTableSegment(m_conn);
    if (oname == null || "create".equals(event))
      return;
    // The LEFT JOIN keeps a queue whose queue table row is missing; object_type is then null and
    // the type falls to 4.
    List rows = m_conn.executeQuery(
      "SELECT q.owner, q.name, q.queue_table, q.user_comment, q.queue_type, t.object_type " +
      "FROM dba_queues q LEFT JOIN dba_queue_tables t ON t.owner = q.owner AND " +
      "t.queue_table = q.queue_table WHERE q.owner = ? AND q.name = ?",
      new String[] { (String) ctx.getContextAttribute("sname"), oname }, 6);
    if (rows.isEmpty())
      throw new SQLException("Queue " + ctx.getContextAttribute("sname") + "." + oname +
                             " does not exist");
    String[] row = (String[]) rows.get(0);
    m_attributes.setSchemaName(row[0]);
    // For createLike the name is cleared, so validate demands a new one.
    m_attributes.setName(m_creating ? null : row[1]);
    m_attributes.setQueueTableName(row[2]);
    m_attributes.setComment(row[3]);
    // EXCEPTION_QUEUE maps to 2, a queue table of SYS.ANYDATA payloads to 3, and every other queue
    // read here, including a non-persistent one, to 4.
    m_attributes.setQueueTypeForCreate("EXCEPTION_QUEUE".equals(row[4]) ? 2
      : "SYS.ANYDATA".equals(row[5]) ? 3 : 4);
  }

  public QueueAttributes getCurrentAttributes()
  {
    return m_attributes;
  }

  public QueueTableSegment getQueueTableSegment() throws AdminObjectException
  {
    return m_segment;
  }

  public boolean isCreating()
  {
    return m_creating;
  }

  public String getName()
  {
    return m_attributes.getName();
  }

  public String getSchemaName()
  {
    return m_attributes.getSchemaName();
  }

  /**
   * Needs a schema, a name and a queue table, which a new non-persistent queue (1) has not.
   */
  public void validate(Hashtable errors)
  {
    // For a new type 1 queue, a non-empty dash is checked in place of the table name, so the queue
    // table field never raises an error.
    boolean noTable = m_creating && m_attributes.getQueueTypeForCreate() == 1;
    String[][] required = { { "schemaName", getSchemaName() }, { "name", getName() },
                            { "queueTableName", noTable ? "-" : m_attributes.getQueueTableName() } };
    for (int i = 0; i < required.length; i++)
      if (required[i][1] == null || required[i][1].trim().equals(""))
        errors.put(required[i][0], "A value is required");
  }

  /**
   * Creates the queue in its queue table: a normal queue of a fixed type (4) or an exception
   * queue (2) in an existing table, an ANYDATA queue (3) with its table when the table is new,
   * else a non-persistent queue; or writes the comment of an existing queue.
   */
  public void commit() throws AdminObjectException
  {
    // Schema and name are quoted separately and joined with a dot; the same string is bound as
    // queue_name for every procedure.
    String name = BeanUtils.addQuotes(getSchemaName()) + "." + BeanUtils.addQuotes(getName());
    try
    {
      int type = m_attributes.getQueueTypeForCreate();
      // An existing queue only gets alter_queue with its comment. Otherwise type 3 uses
      // set_up_queue, types 4 and 2 use create_queue, and any other value uses create_np_queue.
      CallableStatement stmt = m_conn.prepareCall(!m_creating
        ? "begin dbms_aqadm.alter_queue(queue_name => ?, comment => ?); end;"
        : type == 3
        ? "begin dbms_streams_adm.set_up_queue(queue_name => ?, comment => ?, " +
          "queue_table => ?, storage_clause => ?); end;"
        : type == 4 || type == 2
        ? "begin dbms_aqadm.create_queue(queue_name => ?, comment => ?, queue_table => ?, " +
          "queue_type => ?); end;"
        : "begin dbms_aqadm.create_np_queue(queue_name => ?, comment => ?, " +
          "multiple_consumers => ?); end;");
      try
      {
        stmt.setString(1, name);
        stmt.setString(2, m_attributes.getComment());
        // Parameter 3 is the quoted schema.table for the three types that name a queue table.
        if (m_creating && (type == 3 || type == 4 || type == 2))
          stmt.setString(3, BeanUtils.addQuotes(getSchemaName()) + "." +
                            BeanUtils.addQuotes(m_attributes.getQueueTableName()));
        // Parameter 4 depends on the type. For type 3 it is the storage clause, null when no
        // tablespace was chosen. For create_queue it is the queue type, 1 for an exception queue
        // and 0 otherwise. A non-persistent queue instead binds its multiple-consumers flag as
        // parameter 3.
        if (m_creating && type == 3)
          stmt.setString(4, m_segment.getTablespace() == null ? null
                            : "TABLESPACE " + BeanUtils.prepForSQL(m_segment.getTablespace()));
        else if (m_creating && (type == 4 || type == 2))
          stmt.setInt(4, type == 2 ? 1 : 0);
        else if (m_creating)
          stmt.setBoolean(3, m_attributes.isMultiSubsAllowed());
        stmt.execute();
      }
      finally
      {
        JDBCUtil.close(stmt);
      }
    }
    catch (SQLException e)
    {
      // A database error reaches the page as an AdminObjectException that carries only its
      // message, and m_creating stays true.
      throw new AdminObjectException(e.getMessage());
    }
    // Reached only after success, so later commits alter the comment instead of creating the
    // queue.
    m_creating = false;
  }
}
