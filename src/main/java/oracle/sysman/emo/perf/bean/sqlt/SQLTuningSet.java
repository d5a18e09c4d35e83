/*
 * Describes a SQL tuning set by name and owner for SqlTuningProcessBean and the advisor pages. For
 * an existing set, getStatements queries the database on each call. For a set assembled in the
 * console, setStatements supplies the statements and doCreateSTS creates the set and loads them
 * between the two snapshot ids, so name, owner, description and snapshots must be set before
 * doCreateSTS runs.
 */
package oracle.sysman.emo.perf.bean.sqlt;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * A SQL tuning set to tune: an existing one, read from DBA_SQLSET_DEFINITIONS and
 * DBA_SQLSET_STATEMENTS, or a new one that doCreateSTS creates.
 */
public class SQLTuningSet extends DBMonitoringObject
{
  private String m_stsName;
  private String m_stsOwner;
  private String m_stsDescription;
  /** The statements of a set built in the console, not yet in the database; else null. */
  private Vector m_statements;
  private String m_startSnapID;
  private String m_endSnapID;

  public String getHeader()
  {
    // An unnamed set gives an empty header, never null.
    return m_stsName == null ? "" : m_stsName;
  }

  /**
   * The statements are read when asked for.
   */
  protected void init(EMConnection conn)
  {
  }

  public String getSTSName()
  {
    return m_stsName;
  }

  public void setSTSName(String name)
  {
    m_stsName = name;
  }

  /**
   * @return the owner, or null for the set of that name of any owner
   */
  public String getSTSOwner()
  {
    return m_stsOwner;
  }

  public void setSTSOwner(String owner)
  {
    m_stsOwner = owner;
  }

  /**
   * @return the set's statements, SQLStmt each
   * @throws InvalidSTSException when the set does not exist
   */
  public Vector getStatements() throws InvalidSTSException, SQLException
  {
    // Statements given through setStatements take precedence; a query result is not kept, so each
    // call on an existing set queries again.
    if (m_statements != null)
      return m_statements;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // The outer join keeps the definition row of a set without statements, which tells an empty
      // set from a missing one; the owner is compared without regard to case.
      stmt = getConnection().prepareStatement(
        "SELECT d.id, s.sql_id, s.sql_text FROM dba_sqlset_definitions d, " +
        "dba_sqlset_statements s WHERE d.name = ? AND (UPPER(d.owner) = UPPER(?) OR " +
        "? IS NULL) AND s.sqlset_id(+) = d.id ORDER BY s.sql_id");
      stmt.setString(1, m_stsName);
      stmt.setString(2, m_stsOwner);
      stmt.setString(3, m_stsOwner);
      rs = stmt.executeQuery();
      Vector statements = new Vector();
      // Any row, even one with a null sql_id, marks the set as existing, so an empty set returns
      // an empty Vector and only a missing set throws.
      boolean exists = false;
      while (rs.next())
      {
        exists = true;
        if (rs.getString(2) != null)
          statements.addElement(new SQLStmt(rs.getString(2), -1L, rs.getString(3), -1));
      }
      if (!exists)
        throw new InvalidSTSException(ResourceBundle.getBundle(
          "oracle.sysman.db.rsc.inst.SQLMsg", getLocale()).getString("STS_NOT_EXIST"));
      return statements;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  public void setSTSDescription(String description)
  {
    m_stsDescription = description;
  }

  public String getSTSDescription()
  {
    return m_stsDescription;
  }

  /**
   * @param statements the set's statements (SQLStmt), for a set built in the console
   */
  public void setStatements(Vector statements)
  {
    m_statements = statements;
  }

  /**
   * @param id the workload repository snapshot the statements are taken from
   */
  public void setStartSnapID(String id)
  {
    m_startSnapID = id;
  }

  public String getStartSnapID()
  {
    return m_startSnapID;
  }

  public void setEndSnapID(String id)
  {
    m_endSnapID = id;
  }

  public String getEndSnapID()
  {
    return m_endSnapID;
  }

  /**
   * Creates the set in the database, with its description, and loads the statements of a set
   * built in the console from the workload repository, between its snapshots.
   */
  public void doCreateSTS(EMConnection conn) throws SQLException
  {
    CallableStatement call = null;
    try
    {
      call = conn.prepareCall("begin dbms_sqltune.create_sqlset(sqlset_name => ?, " +
                              "description => ?, sqlset_owner => ?); end;");
      call.setString(1, m_stsName);
      call.setString(2, m_stsDescription);
      call.setString(3, m_stsOwner);
      call.execute();
      // Without console statements the set is created empty and the load step is skipped.
      if (m_statements == null || m_statements.isEmpty())
        return;
      // The first call is closed before the variable is reused, since the finally block closes
      // only the last one.
      JDBCUtil.close(call);
      // Doubles quotes inside the ids: abc and d'e give sql_id IN ('abc', 'd''e').
      StringBuffer filter = new StringBuffer("sql_id IN (");
      for (int i = 0; i < m_statements.size(); i++)
        filter.append(i == 0 ? "'" : ", '")
              .append(((SQLStmt)m_statements.elementAt(i)).getSqlId().replace("'", "''"))
              .append('\'');
      // Opens a cursor over the workload repository rows between the two snapshots that pass the
      // filter and loads them into the set just created.
      call = conn.prepareCall(
        "declare\n" +
        "  begin_snap number := ?;\n" +
        "  end_snap number := ?;\n" +
        "  filter varchar2(4000) := ?;\n" +
        "  cur dbms_sqltune.sqlset_cursor;\n" +
        "begin\n" +
        "  open cur for select value(p) from table(dbms_sqltune.select_workload_repository(" +
        "begin_snap, end_snap, filter)) p;\n" +
        "  dbms_sqltune.load_sqlset(sqlset_name => ?, populate_cursor => cur, " +
        "sqlset_owner => ?);\n" +
        "end;");
      // The snapshot ids are bound as strings into the block's number variables.
      call.setString(1, m_startSnapID);
      call.setString(2, m_endSnapID);
      call.setString(3, filter.append(')').toString());
      call.setString(4, m_stsName);
      call.setString(5, m_stsOwner);
      call.execute();
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }
}
