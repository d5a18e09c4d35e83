/*
 * Uses one lazily created shared instance to read the database's archive log mode from V$DATABASE
 * through the caller's connection.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.SQLException;
import java.util.List;

import oracle.sysman.util.jdbc.EMConnection;

/**
 * Reads the database settings a Streams setup depends on.
 */
public class StreamSetupCommandHandler
{
  private static final String LOG_MODE_SQL = "SELECT log_mode FROM v$database";

  private static StreamSetupCommandHandler s_instance = null;

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized StreamSetupCommandHandler getInstance()
  {
    if (s_instance == null)
      s_instance = new StreamSetupCommandHandler();
    return s_instance;
  }

  /**
   * @return ARCHIVELOG or NOARCHIVELOG
   */
  public String getDBLogMode(EMConnection conn) throws SQLException
  {
    // The 1 is the number of columns read; an empty result becomes an SQLException, so callers see
    // one kind of failure.
    List rows = conn.executeQuery(LOG_MODE_SQL, null, 1);
    if (rows.isEmpty())
      throw new SQLException("no row in v$database");
    return ((String[])rows.get(0))[0];
  }
}
