package oracle.sysman.emo.dist.streams.capture;

import java.sql.CallableStatement;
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
 * The capture processes of a database, for the capture main page, and the
 * drop action on one of them. Column 0 of the table is the capture name.
 */
public class CaptureMainBean
{
  private static final Category s_log = Category.getInstance("emo.streams.capture");

  private static final String CAPTURE_QUERY =
    "SELECT capture_name, status, queue_owner, queue_name, rule_set_name, " +
    "negative_rule_set_name FROM dba_capture ORDER BY capture_name";

  private static final String ERROR_QUERY =
    "SELECT status_change_time, error_message FROM dba_capture WHERE capture_name = ?";

  private static final String[] s_columns =
    { "CAPTURE_NAME", "STATUS", "QUEUE_OWNER", "QUEUE_NAME", "RULE_SET_NAME",
      "NEGATIVE_RULE_SET_NAME" };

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
  public CaptureMainBean(String contextPath)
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
   * Reads the capture processes again.
   */
  public void refreshData() throws AdminObjectException
  {
    try
    {
      m_rows = m_conn.executeQuery(CAPTURE_QUERY, null, s_columns.length);
    }
    catch (SQLException e)
    {
      s_log.error("reading the capture processes of " + m_dbName, e);
      throw new AdminObjectException(e.getMessage());
    }
  }

  /**
   * @return the table of capture processes of the last refreshData
   */
  public TableUIDataSource getCaptureUIDataSource()
  {
    return m_uiDataSource;
  }

  /**
   * @param row a row of the capture table
   * @return its capture name, or null past the last row
   */
  public String getCaptureName(int row)
  {
    return row < m_rows.size() ? ((String[])m_rows.get(row))[0] : null;
  }

  /**
   * Drops a capture process; the database refuses one that runs.
   */
  public void deleteCapture(String captureName) throws AdminObjectException
  {
    CallableStatement stmt = null;
    try
    {
      stmt = m_conn.prepareCall("BEGIN DBMS_CAPTURE_ADM.DROP_CAPTURE(capture_name => ?); END;");
      stmt.setString(1, captureName);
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
   * @return when the capture process last changed status, and the error that
   *         stopped it
   */
  public String[] getErrorDetails(String captureName) throws AdminObjectException
  {
    try
    {
      List rows = m_conn.executeQuery(ERROR_QUERY, new String[] {captureName}, 2);
      if (rows.isEmpty())
        throw new AdminObjectException("Capture process " + captureName + " does not exist");
      return (String[])rows.get(0);
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }
}
