/*
 * Stand-in for the database's DBMS_AQADM PL/SQL package (see oracle.jdbc.driver.PlsqlCall for
 * the convention), over the queue views of stubs/db/streamsB.sql. It changes the views as the
 * procedures would; no messages are queued.
 */
package oracle.jdbc.driver.plsql;

import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The queue administration procedures.
 */
public class DBMS_AQADM
{
  /** start_queue(queue_name, enqueue, dequeue): enables what is true (both by default). */
  public static void start_queue(PlsqlCall call) throws SQLException
  {
    setEnabled(call, "YES");
  }

  /** stop_queue(queue_name, enqueue, dequeue, wait): disables what is true (both by default). */
  public static void stop_queue(PlsqlCall call) throws SQLException
  {
    // The wait argument is not read; the package can wait for transactions on the queue to finish
    // before it stops the queue.
    setEnabled(call, "NO");
  }

  /** drop_queue(queue_name, auto_commit): the queue must be stopped first. */
  public static void drop_queue(PlsqlCall call) throws SQLException
  {
    String[] name = queueName(call);
    if (call.update("DELETE FROM dba_queues WHERE owner = ? AND name = ? AND " +
                    "enqueue_enabled = 'NO' AND dequeue_enabled = 'NO'", name) == 0)
      throw new SQLException(exists(call, name)
        ? "ORA-24023: Queue " + name[1] + " must be stopped before it is dropped"
        : "ORA-24010: QUEUE " + name[0] + "." + name[1] + " does not exist", "72000",
        exists(call, name) ? 24023 : 24010);
  }

  /**
   * create_queue(queue_name, queue_table, queue_type, max_retries, retry_delay,
   * retention_time, dependency_tracking, comment): a stopped queue of the queue table; queue_type
   * 1 makes an exception queue.
   */
  public static void create_queue(PlsqlCall call) throws SQLException
  {
    String[] name = queueName(call);
    String table = String.valueOf(call.get(1, "queue_table"));
    // The schema part of queue_table is dropped, and the table is looked up in the queue's schema.
    // Quotes are removed, but an unquoted name is not upper-cased as the database would do.
    table = table.substring(table.indexOf('.') + 1).replace("\"", "");
    if (call.update("UPDATE dba_queue_tables SET owner = owner WHERE owner = ? AND " +
                    "queue_table = ?", new String[] { name[0], table }) == 0)
      throw new SQLException("ORA-24002: QUEUE_TABLE " + name[0] + "." + table +
                             " does not exist", "72000", 24002);
    if (exists(call, name))
      throw new SQLException("ORA-24006: cannot create QUEUE, " + name[0] + "." + name[1] +
                             " already exists", "72000", 24006);
    Object type = call.get(2, "queue_type");
    // max_retries, retry_delay, retention_time and dependency_tracking are not stored, whereas the
    // package records them for the queue.
    call.update("INSERT INTO dba_queues (owner, name, queue_table, queue_type, " +
           "enqueue_enabled, dequeue_enabled, user_comment) VALUES (?, ?, ?, ?, 'NO', 'NO', ?)",
           new String[] { name[0], name[1], table,
                          type != null && "1".equals(type.toString()) ? "EXCEPTION_QUEUE"
                            : "NORMAL_QUEUE", (String) call.get(7, "comment") });
  }

  /** alter_queue(queue_name, max_retries, retry_delay, retention_time, auto_commit, comment) */
  public static void alter_queue(PlsqlCall call) throws SQLException
  {
    String[] name = queueName(call);
    // Only the comment changes, and a null comment clears the old one. The package leaves a NULL
    // argument's setting unchanged, comment included, and also alters max_retries, retry_delay and
    // retention_time.
    if (call.update("UPDATE dba_queues SET user_comment = ? WHERE owner = ? AND name = ?",
                    new String[] { (String) call.get(5, "comment"), name[0], name[1] }) == 0)
      throw new SQLException("ORA-24010: QUEUE " + name[0] + "." + name[1] + " does not exist",
                             "72000", 24010);
  }

  /**
   * create_np_queue(queue_name, multiple_consumers, comment): a stopped non-persistent queue, in
   * the schema's in-memory queue table of single (AQ$_MEM_SC) or multiple (AQ$_MEM_MC)
   * consumers, created with the first such queue.
   */
  public static void create_np_queue(PlsqlCall call) throws SQLException
  {
    String[] name = queueName(call);
    if (exists(call, name))
      throw new SQLException("ORA-24006: cannot create QUEUE, " + name[0] + "." + name[1] +
                             " already exists", "72000", 24006);
    Object multiple = call.get(1, "multiple_consumers");
    String table = Boolean.TRUE.equals(multiple) ? "AQ$_MEM_MC" : "AQ$_MEM_SC";
    if (call.update("UPDATE dba_queue_tables SET owner = owner WHERE owner = ? AND " +
                    "queue_table = ?", new String[] { name[0], table }) == 0)
      call.update("INSERT INTO dba_queue_tables (owner, queue_table, recipients, compatible, " +
                  "secure) VALUES (?, ?, ?, '8.1.3', 'NO')", new String[] { name[0], table,
                  Boolean.TRUE.equals(multiple) ? "MULTIPLE" : "SINGLE" });
    call.update("INSERT INTO dba_queues (owner, name, queue_table, queue_type, " +
                "enqueue_enabled, dequeue_enabled, user_comment) VALUES (?, ?, ?, " +
                "'NON_PERSISTENT_QUEUE', 'NO', 'NO', ?)",
                new String[] { name[0], name[1], table, (String) call.get(2, "comment") });
  }

  private static void setEnabled(PlsqlCall call, String value) throws SQLException
  {
    String[] name = queueName(call);
    String[] columns = { "enqueue", "dequeue" };
    for (int i = 0; i < columns.length; i++)
    {
      Object flag = call.get(1 + i, columns[i]);
      if (flag == null || Boolean.TRUE.equals(flag) || "TRUE".equalsIgnoreCase(flag.toString()))
        call.update("UPDATE dba_queues SET " + columns[i] + "_enabled = ? WHERE owner = ? AND " +
                    "name = ?", new String[] { value, name[0], name[1] });
    }
    if (!exists(call, name))
      throw new SQLException("ORA-24010: QUEUE " + name[0] + "." + name[1] + " does not exist",
                             "72000", 24010);
  }

  /**
   * add_subscriber(queue_name, subscriber, rule, transformation): subscriber is an aq$_agent
   * (name, address, protocol); records it as a subscriber of the queue (the views of
   * stubs/db/streams.sql). The stand-in lists no rules, so the rule is not kept.
   */
  public static void add_subscriber(PlsqlCall call) throws SQLException
  {
    String[] key = subscriberKey(call);
    if (!exists(call, new String[] { key[0], key[1] }))
      throw new SQLException("ORA-24010: QUEUE " + key[0] + "." + key[1] + " does not exist",
                             "72000", 24010);
    if (call.update("UPDATE dba_queue_subscribers SET owner = owner" + SUBSCRIBER_WHERE, key) > 0)
      throw new SQLException("ORA-24034: application " + key[2] + " is already a subscriber "
                             + "for queue " + key[0] + "." + key[1], "72000", 24034);
    Object transformation = call.get(3, "transformation");
    call.update("INSERT INTO dba_queue_subscribers (owner, queue_name, consumer_name, address, " +
           "transformation) VALUES (?, ?, ?, ?, ?)", new String[] { key[0], key[1], key[2], key[3],
           transformation == null ? null : String.valueOf(transformation) });
  }

  /** alter_subscriber(queue_name, subscriber, rule, transformation): sets the transformation. */
  public static void alter_subscriber(PlsqlCall call) throws SQLException
  {
    String[] key = subscriberKey(call);
    Object transformation = call.get(3, "transformation");
    String[] binds = new String[5];
    binds[0] = transformation == null ? null : String.valueOf(transformation);
    System.arraycopy(key, 0, binds, 1, 4);
    if (call.update("UPDATE dba_queue_subscribers SET transformation = ?" + SUBSCRIBER_WHERE,
                    binds) == 0)
      throw noSubscriber(key);
  }

  /** remove_subscriber(queue_name, subscriber). */
  public static void remove_subscriber(PlsqlCall call) throws SQLException
  {
    String[] key = subscriberKey(call);
    if (call.update("DELETE FROM dba_queue_subscribers" + SUBSCRIBER_WHERE, key) == 0)
      throw noSubscriber(key);
  }

  /** disable_db_access(agent_name, db_username): the agent's user loses its access. */
  public static void disable_db_access(PlsqlCall call) throws SQLException
  {
    call.update("DELETE FROM dba_aq_agent_privs WHERE agent_name = ? AND db_username = ?",
                new String[] { String.valueOf(call.get(0, "agent_name")).toUpperCase(),
                          String.valueOf(call.get(1, "db_username")).toUpperCase() });
  }

  private static final String SUBSCRIBER_WHERE = " WHERE owner = ? AND queue_name = ? AND " +
    "NVL(consumer_name, ' ') = NVL(?, ' ') AND NVL(address, ' ') = NVL(?, ' ')";

  /**
   * @return queue owner and name, subscriber name (upper-cased) and address
   */
  private static String[] subscriberKey(PlsqlCall call) throws SQLException
  {
    String[] queue = queueName(call);
    Object[] agent = (Object[]) call.get(1, "subscriber");
    return new String[] { queue[0], queue[1],
                          agent[0] == null ? null : String.valueOf(agent[0]).toUpperCase(),
                          agent[1] == null ? null : String.valueOf(agent[1]).toUpperCase() };
  }

  private static SQLException noSubscriber(String[] key)
  {
    return new SQLException("ORA-24035: application " + key[2] + " is not a subscriber for queue "
                            + key[0] + "." + key[1], "72000", 24035);
  }

  /**
   * alter_propagation_schedule(queue_name, destination, duration, next_time, latency): sets the
   * window in seconds, the next window's date expression and the latency of the queue's schedule
   * to the destination (the views of stubs/db/streams.sql).
   */
  public static void alter_propagation_schedule(PlsqlCall call) throws SQLException
  {
    String[] name = queueName(call);
    Object[] values = { call.get(2, "duration"), call.get(3, "next_time"), call.get(4, "latency") };
    String[] binds = { values[0] == null ? null : String.valueOf(values[0]),
                       values[1] == null ? null : String.valueOf(values[1]),
                       values[2] == null ? "60" : String.valueOf(values[2]),
                       name[0], name[1], String.valueOf(call.get(1, "destination")) };
    scheduleUpdate(call, "propagation_window = ?, next_time = ?, latency = ?", binds);
  }

  /** enable_propagation_schedule(queue_name, destination). */
  public static void enable_propagation_schedule(PlsqlCall call) throws SQLException
  {
    String[] name = queueName(call);
    scheduleUpdate(call, "schedule_disabled = 'N'",
                   new String[] { name[0], name[1], String.valueOf(call.get(1, "destination")) });
  }

  /** disable_propagation_schedule(queue_name, destination). */
  public static void disable_propagation_schedule(PlsqlCall call) throws SQLException
  {
    String[] name = queueName(call);
    scheduleUpdate(call, "schedule_disabled = 'Y'",
                   new String[] { name[0], name[1], String.valueOf(call.get(1, "destination")) });
  }

  private static void scheduleUpdate(PlsqlCall call, String set, String[] binds)
    throws SQLException
  {
    if (call.update("UPDATE dba_queue_schedules SET " + set +
                    " WHERE schema = ? AND qname = ? AND destination = ?", binds) == 0)
      throw new SQLException("ORA-24042: no propagation schedule exists for QUEUE "
                             + binds[binds.length - 3] + "." + binds[binds.length - 2]
                             + " and DESTINATION " + binds[binds.length - 1], "72000", 24042);
  }

  /**
   * @return owner and name of the queue_name argument, [schema.]name (the session's schema by
   *         default) with each part in double quotes keeping its case and an unquoted one
   *         upper-cased
   */
  private static String[] queueName(PlsqlCall call) throws SQLException
  {
    String text = String.valueOf(call.get(0, "queue_name"));
    String[] parts = text.split("\\.(?=([^\"]*\"[^\"]*\")*[^\"]*$)", 2);
    for (int i = 0; i < parts.length; i++)
      parts[i] = parts[i].startsWith("\"") && parts[i].endsWith("\"") && parts[i].length() > 1
        ? parts[i].substring(1, parts[i].length() - 1).replace("\"\"", "\"")
        : parts[i].toUpperCase();
    return parts.length == 2 ? parts
      : new String[] { call.getConnection().getMetaData().getUserName(), parts[0] };
  }

  private static boolean exists(PlsqlCall call, String[] name) throws SQLException
  {
    return call.update("UPDATE dba_queues SET owner = owner WHERE owner = ? AND name = ?",
                       name) > 0;
  }
}
