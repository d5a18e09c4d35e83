/*
 * Stand-in for the database's DBMS_STREAMS_ADM PL/SQL package (see oracle.jdbc.driver.PlsqlCall
 * for the convention), over the queue views of stubs/db/streamsB.sql.
 */
package oracle.jdbc.driver.plsql;

import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The Streams administration procedures.
 */
public class DBMS_STREAMS_ADM
{
  /**
   * set_up_queue(queue_table, storage_clause, queue_name, queue_user, comment): an ANYDATA queue
   * of multiple consumers, started, in its queue table, which is created when it is new.
   */
  public static void set_up_queue(PlsqlCall call) throws SQLException
  {
    String[] table = name(call.get(0, "queue_table"));
    String[] queue = name(call.get(2, "queue_name"));
    if (count(call, "SELECT COUNT(*) FROM dba_queue_tables WHERE owner = ? AND queue_table = ?",
              table) == 0)
      call.update("INSERT INTO dba_queue_tables (owner, queue_table, object_type, recipients, " +
                  "compatible, secure) VALUES (?, ?, 'SYS.ANYDATA', 'MULTIPLE', '10.0.0', 'NO')",
                  table);
    if (count(call, "SELECT COUNT(*) FROM dba_queues WHERE owner = ? AND name = ?", queue) > 0)
      throw new SQLException("ORA-24006: cannot create QUEUE, " + queue[0] + "." + queue[1] +
                             " already exists", "72000", 24006);
    // The queue_user argument (3) and storage_clause argument (1) are never read, so no enqueue or
    // dequeue privileges are granted, unlike the database's SET_UP_QUEUE, which grants them to
    // queue_user.
    call.update("INSERT INTO dba_queues (owner, name, queue_table, queue_type, " +
                "enqueue_enabled, dequeue_enabled, user_comment) " +
                "VALUES (?, ?, ?, 'NORMAL_QUEUE', 'YES', 'YES', ?)",
                new String[] { queue[0], queue[1], table[1], (String) call.get(4, "comment") });
  }

  /**
   * @return owner and name of schema.name, each part in double quotes keeping its case and an
   *         unquoted one upper-cased
   */
  private static String[] name(Object value)
  {
    String[] parts = String.valueOf(value).split("\\.(?=([^\"]*\"[^\"]*\")*[^\"]*$)", 2);
    for (int i = 0; i < parts.length; i++)
      parts[i] = parts[i].startsWith("\"") && parts[i].endsWith("\"") && parts[i].length() > 1
        ? parts[i].substring(1, parts[i].length() - 1).replace("\"\"", "\"")
        : parts[i].toUpperCase();
    return parts;
  }

  private static int count(PlsqlCall call, String sql, String[] binds) throws SQLException
  {
    return ((Number)call.queryValue(sql, binds)).intValue();
  }
}
