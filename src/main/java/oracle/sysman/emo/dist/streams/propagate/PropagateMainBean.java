package oracle.sysman.emo.dist.streams.propagate;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The propagations of a database, for the propagate main page, and the drop
 * action on one of them. Column 0 of the table is the propagation name.
 */
public class PropagateMainBean
{
  private static final Category s_log = Category.getInstance("emo.streams.propagate");

  private static final String PROPAGATION_QUERY =
    "SELECT propagation_name, status, source_queue_owner, source_queue_name, " +
    "destination_queue_owner, destination_queue_name, destination_dblink " +
    "FROM dba_propagation ORDER BY propagation_name";

  private static final String ERROR_QUERY =
    "SELECT error_date, error_message FROM dba_propagation WHERE propagation_name = ?";

  private static final String VERSION_QUERY = "SELECT version FROM v$instance";

  private static final String[] s_columns =
    { "PROPAGATION_NAME", "STATUS", "SOURCE_QUEUE_OWNER", "SOURCE_QUEUE_NAME",
      "DESTINATION_QUEUE_OWNER", "DESTINATION_QUEUE_NAME", "DESTINATION_DBLINK" };

  private String m_contextPath;
  private Locale m_locale;
  private EMConnection m_conn;
  private String m_dbName;
  private String m_dbType;
  /** the rows read last, each a String[] in the order of s_columns */
  private List m_rows = new Vector();
  private TableUIDataSource m_uiDataSource;

  /**
   * @param contextPath the web application's context path
   */
  public PropagateMainBean(String contextPath)
  {
    m_contextPath = contextPath;
    m_uiDataSource = new SimpleTableUIDataSource(new AbstractTwoDDataSource()
    {
      public int getRowCount()
      {
        return m_rows.size();
      }

      public int getColumnCount()
      {
        return s_columns.length;
      }

      public String[] getColumnNames()
      {
        return s_columns;
      }

      public Object getDataAt(int row, int column)
      {
        return ((String[])m_rows.get(row))[column];
      }
    });
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public void setDbName(String dbName)
  {
    m_dbName = dbName;
  }

  public void setDbType(String dbType)
  {
    m_dbType = dbType;
  }

  /**
   * Reads the propagations again.
   */
  public void refreshData() throws AdminObjectException
  {
    try
    {
      m_rows = m_conn.executeQuery(PROPAGATION_QUERY, null, s_columns.length);
    }
    catch (SQLException e)
    {
      s_log.error("reading the propagations of " + m_dbName, e);
      throw new AdminObjectException(e.getMessage());
    }
  }

  /**
   * @return the table of propagations of the last refreshData
   */
  public TableUIDataSource getPropagateUIDataSource()
  {
    return m_uiDataSource;
  }

  /**
   * @param row a row of the propagation table
   * @return its propagation name, or null past the last row
   */
  public String getPropagateName(int row)
  {
    return row < m_rows.size() ? ((String[])m_rows.get(row))[0] : null;
  }

  /**
   * @return the date of the propagation's last error and its message
   */
  public Vector getErrorDetails(String propagateName) throws AdminObjectException
  {
    try
    {
      List rows = m_conn.executeQuery(ERROR_QUERY, new String[] {propagateName}, 2);
      if (rows.isEmpty())
        throw new AdminObjectException("Propagation " + propagateName + " does not exist");
      Vector details = new Vector();
      details.addElement(((String[])rows.get(0))[0]);
      details.addElement(((String[])rows.get(0))[1]);
      return details;
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }

  /**
   * Drops a propagation.
   */
  public void dropPropagation(String propagateName) throws AdminObjectException
  {
    CallableStatement stmt = null;
    try
    {
      stmt = m_conn.prepareCall(
        "BEGIN DBMS_PROPAGATION_ADM.DROP_PROPAGATION(propagation_name => ?); END;");
      stmt.setString(1, propagateName);
      stmt.execute();
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  /**
   * @return the version of the database the connection leads to, or null
   *         when it lists no instance
   */
  public String getDbVersion(Connection conn) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(VERSION_QUERY);
    ResultSet rs = null;
    try
    {
      rs = stmt.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }
}
