/*
 * Lists schema names from dba_users for a picker page and remembers the page the chosen name goes
 * to. The connection and criteria must be set before the first getSchemaDataSource call, which
 * queries once and caches the list. After the criteria change, resetSchemaDataSource must be
 * called, or the earlier list is returned.
 */
package oracle.sysman.emo.adm;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * The schema picker: the database's schemas whose names match the search
 * criteria, and the page the chosen name goes back to.
 */
public class SelectSchemaObject
{
  private static final Category s_log = Category.getInstance("eml.adm");

  private static final String SCHEMA_SQL =
    "SELECT username FROM dba_users WHERE username LIKE ? ORDER BY username";

  private EMConnection m_conn = null;
  private String m_criteria = null;
  private String m_destination = null;
  private Locale m_locale = Locale.getDefault();
  private Vector m_schemas = null;

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  /**
   * @param criteria the start of the schema names to list; null lists all
   */
  public void setSchemaSearchCriteria(String criteria)
  {
    m_criteria = criteria;
  }

  public void setDestination(String destination)
  {
    m_destination = destination;
  }

  public String getDestination()
  {
    return m_destination;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  /**
   * Drops the listed schemas so that the next read queries them again.
   */
  public void resetSchemaDataSource()
  {
    m_schemas = null;
  }

  /**
   * @return the names of the schemas matching the criteria
   */
  public Vector getSchemaDataSource()
  {
    // With no connection, or after a failed query, this returns null and queries again on the next
    // call.
    if (m_schemas == null && m_conn != null)
    {
      // The criteria becomes a prefix pattern: " scott " gives SCOTT%, and null or blank gives %,
      // which matches every user. A % or _ typed in the criteria acts as a LIKE wildcard.
      String like = (m_criteria == null ? "" : m_criteria.trim().toUpperCase()) + "%";
      try
      {
        // Each row comes back as an Object[] whose element 0 is the username.
        List rows = m_conn.executeQuery(SCHEMA_SQL, new String[] {like}, 1);
        m_schemas = new Vector();
        for (int i = 0; i < rows.size(); i++)
          m_schemas.addElement(((Object[])rows.get(i))[0]);
      }
      catch (SQLException e)
      {
        // The error is logged only at debug level and swallowed, so callers just see null.
        if (s_log.isDebugEnabled()) s_log.debug("SelectSchemaObject: " + e);
      }
    }
    return m_schemas;
  }
}
