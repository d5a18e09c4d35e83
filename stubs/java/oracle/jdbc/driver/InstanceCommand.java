/*
 * Part of the database driver stand-in (see OracleDriver): the commands that start, mount, open
 * and shut down the instance, which H2 has no notion of. The instance's state is the STATUS of
 * SYS.V$INSTANCE: empty while the instance is down, else STARTED, MOUNTED or OPEN.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * Runs STARTUP [NOMOUNT | MOUNT | OPEN], SHUTDOWN [NORMAL | IMMEDIATE | TRANSACTIONAL | ABORT],
 * ALTER DATABASE MOUNT and ALTER DATABASE OPEN [RESETLOGS] given to a statement's execute or
 * executeUpdate, refusing them with the database's errors where the instance's state doesn't
 * allow them. Opening with a backup control file needs RESETLOGS, which makes it current.
 */
class InstanceCommand
{
  private static final Pattern COMMAND = Pattern.compile(
    "\\s*(STARTUP(\\s+(NOMOUNT|MOUNT|OPEN))?|SHUTDOWN(\\s+(NORMAL|IMMEDIATE|TRANSACTIONAL|ABORT))?" +
    "|ALTER\\s+DATABASE\\s+(MOUNT|OPEN(\\s+RESETLOGS)?))\\s*;?\\s*", Pattern.CASE_INSENSITIVE);

  static boolean isCommand(String sql)
  {
    return COMMAND.matcher(sql).matches();
  }

  /**
   * This stub takes STARTUP and SHUTDOWN as statement SQL. The real database rejects them with
   * ORA-00900, since they are client tool commands, and it needs a SYSDBA or SYSOPER session for
   * them, which this stub never checks.
   */
  static void run(Connection h2, String sql) throws SQLException
  {
    String cmd = sql.trim().toUpperCase().replaceAll("\\s+", " ").replaceAll(" ?;$", "");
    String status = query(h2, "SELECT status FROM sys.v$instance");
    String newStatus;
    if (cmd.startsWith("SHUTDOWN"))
    {
      if (status == null)
        throw error("ORA-01034: ORACLE not available", 1034);
      // Every SHUTDOWN mode takes the instance down at once here and leaves open sessions usable,
      // whereas the real SHUTDOWN NORMAL waits for users to disconnect.
      newStatus = null;
    }
    else if (cmd.startsWith("STARTUP"))
    {
      if (status != null)
        throw error("ORA-01081: cannot start already-running ORACLE - shut it down first", 1081);
      newStatus = cmd.endsWith("NOMOUNT") ? "STARTED" : cmd.endsWith("MOUNT") ? "MOUNTED" : "OPEN";
    }
    else if (cmd.endsWith("MOUNT"))
    {
      if (status == null)
        throw error("ORA-01034: ORACLE not available", 1034);
      if (!status.equals("STARTED"))
        throw error("ORA-01100: database already mounted", 1100);
      newStatus = "MOUNTED";
    }
    else
    {
      if (status == null)
        throw error("ORA-01034: ORACLE not available", 1034);
      if (status.equals("OPEN"))
        throw error("ORA-01531: a database already open by the instance", 1531);
      if (!status.equals("MOUNTED"))
        throw error("ORA-01507: database not mounted", 1507);
      boolean resetlogs = cmd.endsWith("RESETLOGS");
      if (!resetlogs && "BACKUP".equals(query(h2, "SELECT controlfile_type FROM sys.v$database")))
        throw error("ORA-01589: must use RESETLOGS or NORESETLOGS option for database open", 1589);
      if (resetlogs)
        update(h2, "UPDATE sys.v$database SET controlfile_type = ?", "CURRENT");
      newStatus = "OPEN";
    }
    update(h2, "UPDATE sys.v$instance SET status = ?", newStatus);
  }

  private static void update(Connection h2, String sql, String value) throws SQLException
  {
    PreparedStatement stmt = h2.prepareStatement(sql);
    try
    {
      stmt.setString(1, value);
      stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }

  private static String query(Connection h2, String sql) throws SQLException
  {
    PreparedStatement stmt = h2.prepareStatement(sql);
    try
    {
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      stmt.close();
    }
  }

  private static SQLException error(String text, int code)
  {
    return new SQLException(text, "72000", code);
  }
}
