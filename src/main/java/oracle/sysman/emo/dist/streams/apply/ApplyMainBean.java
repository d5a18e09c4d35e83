package oracle.sysman.emo.dist.streams.apply;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * The apply processes of a database, for the apply main page, and the start, stop and drop
 * actions on one of them. Rows are read by refreshData; the table model shows them with column 0
 * the apply name.
 */
public class ApplyMainBean
{
  private static final Category s_log = Category.getInstance("emo.streams.apply");

  private static final String APPLY_QUERY =
    "SELECT a.apply_name, a.status, a.queue_owner, a.queue_name, a.apply_captured, " +
    "(SELECT COUNT(*) FROM dba_apply_error e WHERE e.apply_name = a.apply_name) " +
    "FROM dba_apply a ORDER BY a.apply_name";

  private static final String[] s_columns =
    { "APPLY_NAME", "STATUS", "QUEUE_OWNER", "QUEUE_NAME", "APPLY_CAPTURED", "ERRORS" };

  private String m_contextPath;
  private Locale m_locale;
  private EMConnection m_conn;
  private String m_dbName;
  private String m_dbType;
  /** the rows read last, each a String[] in the order of s_columns */
  private List m_rows = new Vector();
  private TableUIDataSource m_uiDataSource;

  /**
   * @param contextPath the web application's context path, for the links the bean builds
   */
  public ApplyMainBean(String contextPath)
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
        return ((String[]) m_rows.get(row))[column];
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
   * Reads the apply processes again.
   */
  public void refreshData() throws AdminObjectException
  {
    try
    {
      m_rows = m_conn.executeQuery(APPLY_QUERY, null, s_columns.length);
    }
    catch (SQLException e)
    {
      s_log.error("reading the apply processes of " + m_dbName, e);
      throw new AdminObjectException(e.getMessage());
    }
  }

  /**
   * @return the table of apply processes of the last refreshData
   */
  public TableUIDataSource getApplyUIDataSource()
  {
    return m_uiDataSource;
  }

  /**
   * @param row a row of the apply table
   * @return its apply name, or null past the last row
   */
  public String getApplyName(int row)
  {
    return row < m_rows.size() ? ((String[]) m_rows.get(row))[0] : null;
  }

  /**
   * @return CAPTURED for an apply of captured messages, USER_ENQUEUED for one of enqueued
   *         messages
   */
  public String getApplyType(String applyName) throws AdminObjectException
  {
    return "YES".equals(queryApply("apply_captured", applyName)) ? "CAPTURED" : "USER_ENQUEUED";
  }

  /**
   * @return the apply's status (ENABLED, DISABLED or ABORTED)
   */
  public String getCurrentStatus(String applyName) throws AdminObjectException
  {
    String status = queryApply("status", applyName);
    if (status == null)
      throw new AdminObjectException("Apply process " + applyName + " does not exist");
    return status;
  }

  public boolean isEnabled(String applyName) throws AdminObjectException
  {
    return "ENABLED".equalsIgnoreCase(getCurrentStatus(applyName));
  }

  public void startApply(String applyName) throws AdminObjectException
  {
    call("begin dbms_apply_adm.start_apply(apply_name => ?); end;", applyName);
  }

  public void stopApply(String applyName) throws AdminObjectException
  {
    call("begin dbms_apply_adm.stop_apply(apply_name => ?); end;", applyName);
  }

  public void dropApply(String applyName) throws AdminObjectException
  {
    call("begin dbms_apply_adm.drop_apply(apply_name => ?); end;", applyName);
  }

  private String queryApply(String column, String applyName) throws AdminObjectException
  {
    try
    {
      List rows = m_conn.executeQuery("SELECT " + column + " FROM dba_apply WHERE apply_name = ?",
                                      new String[] { applyName }, 1);
      return rows.isEmpty() ? null : ((String[]) rows.get(0))[0];
    }
    catch (SQLException e)
    {
      throw new AdminObjectException(e.getMessage());
    }
  }

  private void call(String block, String applyName) throws AdminObjectException
  {
    ApplyAdminObject.execute(m_conn, block, new Object[] { applyName });
  }
}
