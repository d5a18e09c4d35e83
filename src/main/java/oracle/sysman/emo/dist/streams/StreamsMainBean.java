/*
 * Shared base of the capture, propagate and apply main beans. A subclass passes its select and its
 * column names. refreshData runs the select on the connection set through setEMConnection and
 * replaces the rows of a RowsDataSource. The page's table reads those rows through a
 * SimpleTableUIDataSource built over it once. Subclasses pick a process by row through getRowName
 * and act on it with callBlock or queryRow, which turn SQL errors into AdminObjectException
 * carrying the driver's message.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.data.RowsDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The part the capture, propagate and apply main beans share: the settings of the page, the
 * table of the processes a query reads, with column 0 the process name, and the calls on one of
 * them.
 */
public abstract class StreamsMainBean
{
  private Category m_log;
  private String m_query;
  private String m_what;
  private String m_contextPath;
  private Locale m_locale;
  private EMConnection m_conn;
  private String m_dbName;
  private String m_dbType;
  /** the rows read last, each a String[] in the order of the columns */
  private RowsDataSource m_rows;
  private TableUIDataSource m_uiDataSource;

  /**
   * @param contextPath the web application's context path
   * @param query the select of the processes, its columns in the order of columns
   * @param columns the names of the table's columns
   * @param what the processes, for the log
   * @param log the log of the subclass
   */
  protected StreamsMainBean(String contextPath, String query, String[] columns, String what,
                            Category log)
  {
    m_contextPath = contextPath;
    m_query = query;
    // The column names fix the column count that refreshData asks executeQuery for.
    m_rows = new RowsDataSource(columns);
    m_what = what;
    m_log = log;
    // Built once over m_rows, so it sees every later setRows without being rebuilt.
    m_uiDataSource = new SimpleTableUIDataSource(m_rows);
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

  protected EMConnection getEMConnection()
  {
    return m_conn;
  }

  /**
   * Reads the processes again.
   */
  public void refreshData() throws AdminObjectException
  {
    try
    {
      // Needs setEMConnection first. The rows are replaced only when the query succeeds, so a
      // failure keeps the previous rows.
      m_rows.setRows(m_conn.executeQuery(m_query, null, m_rows.getColumnCount()));
    }
    catch (SQLException e)
    {
      // The full exception is logged here because only its message survives in the
      // AdminObjectException.
      m_log.error("reading the " + m_what + " of " + m_dbName, e);
      throw new AdminObjectException(e.getMessage());
    }
  }

  /**
   * @return the table of processes of the last refreshData
   */
  protected TableUIDataSource getUIDataSource()
  {
    return m_uiDataSource;
  }

  /**
   * @param row a row of the table
   * @return its process name, or null past the last row
   */
  protected String getRowName(int row)
  {
    // Column 0 holds the process name because the subclass's select puts it first.
    return row < m_rows.getRowCount() ? (String)m_rows.getDataAt(row, 0) : null;
  }

  /**
   * Runs a PL/SQL block with the process name as its one parameter.
   */
  protected void callBlock(String block, String name) throws AdminObjectException
  {
    CallableStatement stmt = null;
    try
    {
      // The block must hold exactly one placeholder, which is bound to the process name.
      stmt = m_conn.prepareCall(block);
      stmt.setString(1, name);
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
   * @param query a select of two columns with the process name as its one parameter
   * @param missing the message when the process does not exist
   * @return the first row of the query
   */
  protected String[] queryRow(String query, String name, String missing)
    throws AdminObjectException
  {
    try
    {
      // Reads two columns. The exception for a missing process is thrown inside the try, but it is
      // not an SQLException, so it passes the catch unchanged.
      List rows = m_conn.executeQuery(query, new String[] {name}, 2);
      if (rows.isEmpty())
        throw new AdminObjectException(missing);
      return (String[])rows.get(0);
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }
}
