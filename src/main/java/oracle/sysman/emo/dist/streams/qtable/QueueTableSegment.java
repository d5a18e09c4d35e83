/*
 * Chooses the tablespace for a new queue table. initialize fills in the database's default
 * permanent tablespace unless changeTablespace has already named one, and getTablespace reports
 * the current choice.
 */
package oracle.sysman.emo.dist.streams.qtable;

import java.sql.SQLException;
import java.util.List;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The storage of a queue table created with a queue: its tablespace, by default the database's
 * default permanent tablespace.
 */
public class QueueTableSegment
{
  private EMConnection m_conn;
  private String m_tablespace;

  public QueueTableSegment(EMConnection conn)
  {
    m_conn = conn;
  }

  /**
   * Takes the database's default tablespace while no other was chosen.
   */
  public void initialize() throws AdminObjectException
  {
    // A choice made with changeTablespace before or after initialize is kept. Calling initialize
    // again does not overwrite it.
    if (m_tablespace != null)
      return;
    try
    {
      List rows = m_conn.executeQuery("SELECT property_value FROM database_properties WHERE " +
                                      "property_name = ?",
                                      new String[] { "DEFAULT_PERMANENT_TABLESPACE" }, 1);
      // If database_properties has no such row, the tablespace stays null, so a later initialize
      // queries again.
      m_tablespace = rows.isEmpty() ? null : ((String[]) rows.get(0))[0];
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }

  public void changeTablespace(String tablespace)
  {
    m_tablespace = tablespace;
  }

  /**
   * @return the tablespace, or null when the database names no default
   */
  public String getTablespace()
  {
    return m_tablespace;
  }
}
