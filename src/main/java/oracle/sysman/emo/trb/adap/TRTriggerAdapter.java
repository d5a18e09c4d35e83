/*
 * Reads one trigger's description, WHEN clause, body and status from DBA_TRIGGERS in the
 * constructor, and later rebuilds a CREATE OR REPLACE statement from them. A missing trigger
 * raises TRDBObjectException, and any SQL failure is wrapped in TRDBAccessException; the statement
 * is closed either way.
 */
package oracle.sysman.emo.trb.adap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A trigger's definition as the dictionary holds it, read so that the trigger can be recreated
 * after a reorganisation.
 */
public class TRTriggerAdapter
{
  private String m_description;
  private String m_whenClause;
  private String m_body;
  private boolean m_enabled;

  /**
   * Reads the trigger from DBA_TRIGGERS.
   */
  public TRTriggerAdapter(Connection conn, String schema, String name)
    throws TRDBAccessException, TRDBObjectException
  {
    PreparedStatement ps = null;
    try
    {
      ps = conn.prepareStatement("SELECT description, when_clause, trigger_body, status " +
                                 "FROM dba_triggers WHERE owner = ? AND trigger_name = ?");
      ps.setString(1, schema);
      ps.setString(2, name);
      ResultSet rs = ps.executeQuery();
      // TRDBObjectException is not a SQLException, so it passes the catch below unchanged.
      if (!rs.next())
        throw new TRDBObjectException("Trigger not found: " + schema + "." + name);
      m_description = rs.getString(1);
      m_whenClause = rs.getString(2);
      m_body = rs.getString(3);
      // Any status other than exactly ENABLED, null included, counts as disabled.
      m_enabled = "ENABLED".equals(rs.getString(4));
    }
    catch (SQLException e)
    {
      throw new TRDBAccessException(e);
    }
    finally
    {
      // A failure to close is swallowed so it cannot replace an exception already leaving the
      // method. Closing the statement also closes its result set.
      try { if (ps != null) ps.close(); } catch (SQLException e) { }
    }
  }

  public boolean getEnabled()
  {
    return m_enabled;
  }

  /**
   * @return the statement that creates the trigger as it is defined
   */
  public String getCreateSQL()
  {
    // The WHEN condition is put back in parentheses only when the dictionary holds one. Example:
    // description T BEFORE INSERT ON X, clause NEW.A > 0 and body BEGIN NULL; END; give CREATE OR
    // REPLACE TRIGGER T BEFORE INSERT ON X WHEN (NEW.A > 0), then a line break and the body.
    return "CREATE OR REPLACE TRIGGER " + m_description.trim() +
      (m_whenClause == null ? "" : " WHEN (" + m_whenClause + ")") + "\n" + m_body;
  }
}
