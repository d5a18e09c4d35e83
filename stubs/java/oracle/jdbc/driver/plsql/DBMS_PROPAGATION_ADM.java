/*
 * Stand-in for the database's DBMS_PROPAGATION_ADM PL/SQL package (see
 * oracle.jdbc.driver.PlsqlCall for the convention), over the propagation views of
 * stubs/db/streams.sql. It changes the views as the procedures would; no messages propagate.
 */
package oracle.jdbc.driver.plsql;

import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The propagation administration procedures.
 */
public class DBMS_PROPAGATION_ADM
{
  /**
   * create_propagation(propagation_name, source_queue, destination_queue, destination_dblink,
   * rule_set_name, negative_rule_set_name): records an enabled propagation and the schedule of
   * its source queue to the database link, starting now with a latency of 60 seconds.
   */
  public static void create_propagation(PlsqlCall call) throws SQLException
  {
    Object name = upper(call.get(0, "propagation_name"));
    String[] source = queue(call.get(1, "source_queue"));
    String[] dest = queue(call.get(2, "destination_queue"));
    Object dblink = upper(call.get(3, "destination_dblink"));
    if (call.update("UPDATE dba_propagation SET status = status WHERE propagation_name = ?",
                    new Object[] { name }) > 0)
      throw new SQLException("ORA-23458: propagation " + name + " already exists", "72000", 23458);
    call.update("INSERT INTO dba_propagation (propagation_name, source_queue_owner, " +
                "source_queue_name, destination_queue_owner, destination_queue_name, " +
                "destination_dblink, rule_set_name, negative_rule_set_name, status) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, 'ENABLED')",
                new Object[] { name, source[0], source[1], dest[0], dest[1], dblink,
                          upper(call.get(4, "rule_set_name")),
                          upper(call.get(5, "negative_rule_set_name")) });
    call.update("INSERT INTO dba_queue_schedules (schema, qname, destination, start_date, " +
           "start_time, latency, schedule_disabled) SELECT ?, ?, ?, CURRENT_DATE, " +
           "FORMATDATETIME(CURRENT_TIMESTAMP, 'HH:mm:ss'), 60, 'N' FROM DUAL WHERE NOT EXISTS " +
           "(SELECT 1 FROM dba_queue_schedules WHERE schema = ? AND qname = ? AND destination = ?)",
           new Object[] { source[0], source[1], dblink, source[0], source[1], dblink });
  }

  /** drop_propagation(propagation_name, drop_unused_rule_sets). */
  public static void drop_propagation(PlsqlCall call) throws SQLException
  {
    // The drop_unused_rule_sets argument that the database honours is never read here.
    Object name = upper(call.get(0, "propagation_name"));
    if (call.update("DELETE FROM dba_propagation WHERE propagation_name = ?",
                    new Object[] { name }) == 0)
      throw new SQLException("ORA-23459: propagation " + name + " does not exist", "72000", 23459);
  }

  /**
   * @return owner and name of [owner.]name, upper-cased
   */
  private static String[] queue(Object text) throws SQLException
  {
    String[] parts = String.valueOf(text).toUpperCase().split("\\.", 2);
    // In this stub a queue name without an owner is refused with ORA-24010, while the database
    // takes the current user's schema. No lookup is made, so a queue that does not exist passes.
    if (parts.length != 2)
      throw new SQLException("ORA-24010: QUEUE " + text + " does not exist", "72000", 24010);
    return parts;
  }

  private static Object upper(Object value)
  {
    return value == null ? null : String.valueOf(value).toUpperCase();
  }
}
