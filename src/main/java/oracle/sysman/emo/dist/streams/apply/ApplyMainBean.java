/*
 * Reads the apply processes for the main page and runs start, stop and drop on one apply by name.
 * The list query, its column names, the log and the context path go to StreamsMainBean, which
 * fills the table on refreshData. The single-apply lookups go through queryApply, which reads one
 * column of DBA_APPLY for one name. The PL/SQL actions go through ApplyAdminObject.execute with
 * the name as the only bind.
 */
package oracle.sysman.emo.dist.streams.apply;

import java.sql.SQLException;
import java.util.List;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.emo.dist.streams.StreamsMainBean;

import org.apache.log4j.Category;

/**
 * The apply processes of a database, for the apply main page, and the start, stop and drop
 * actions on one of them. Rows are read by refreshData; the table model shows them with column 0
 * the apply name.
 */
public class ApplyMainBean extends StreamsMainBean
{
  private static final Category s_log = Category.getInstance("emo.streams.apply");

  /**
   * The correlated subquery counts each apply's rows in DBA_APPLY_ERROR, so an apply with no
   * errors shows 0 rather than being dropped as an inner join would drop it.
   */
  private static final String APPLY_QUERY =
    "SELECT a.apply_name, a.status, a.queue_owner, a.queue_name, a.apply_captured, " +
    "(SELECT COUNT(*) FROM dba_apply_error e WHERE e.apply_name = a.apply_name) " +
    "FROM dba_apply a ORDER BY a.apply_name";

  /**
   * The names follow the query's select order one for one; ERRORS labels the unnamed count column,
   * so adding a query column means adding a name at the same position.
   */
  private static final String[] s_columns =
    { "APPLY_NAME", "STATUS", "QUEUE_OWNER", "QUEUE_NAME", "APPLY_CAPTURED", "ERRORS" };

  /**
   * @param contextPath the web application's context path, for the links the bean builds
   */
  public ApplyMainBean(String contextPath)
  {
    super(contextPath, APPLY_QUERY, s_columns, "apply processes", s_log);
  }

  /**
   * @return the table of apply processes of the last refreshData
   */
  public TableUIDataSource getApplyUIDataSource()
  {
    return getUIDataSource();
  }

  /**
   * @param row a row of the apply table
   * @return its apply name, or null past the last row
   */
  public String getApplyName(int row)
  {
    return getRowName(row);
  }

  /**
   * @return CAPTURED for an apply of captured messages, USER_ENQUEUED for one of enqueued
   *         messages
   */
  public String getApplyType(String applyName) throws AdminObjectException
  {
    // An apply that does not exist also gives USER_ENQUEUED, because queryApply returns null and
    // null never equals "YES".
    return "YES".equals(queryApply("apply_captured", applyName)) ? "CAPTURED" : "USER_ENQUEUED";
  }

  /**
   * @return the apply's status (ENABLED, DISABLED or ABORTED)
   */
  public String getCurrentStatus(String applyName) throws AdminObjectException
  {
    String status = queryApply("status", applyName);
    // An empty result is the only way queryApply gives null, so it is reported as a missing apply.
    if (status == null)
      throw new AdminObjectException("Apply process " + applyName + " does not exist");
    return status;
  }

  public boolean isEnabled(String applyName) throws AdminObjectException
  {
    // The status comparison ignores case, and any value but ENABLED, such as DISABLED or ABORTED,
    // gives false; the exception from getCurrentStatus passes through for a missing apply.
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

  /**
   * The column name is joined into the SQL text, while the apply name is a bind; the shown callers
   * pass only the fixed names "status" and "apply_captured".
   */
  private String queryApply(String column, String applyName) throws AdminObjectException
  {
    try
    {
      List rows = getEMConnection().executeQuery(
        "SELECT " + column + " FROM dba_apply WHERE apply_name = ?", new String[] { applyName }, 1);
      // Only the first row's single column is used, and no row means null; apply names are unique
      // in DBA_APPLY, so at most one row comes back.
      return rows.isEmpty() ? null : ((String[]) rows.get(0))[0];
    }
    catch (SQLException e)
    {
      // Only the message is carried over, so callers see the database error text but not the
      // SQLException's error code.
      throw new AdminObjectException(e.getMessage());
    }
  }

  private void call(String block, String applyName) throws AdminObjectException
  {
    // Every action block has exactly one bind, the apply name, in first position.
    ApplyAdminObject.execute(getEMConnection(), block, new Object[] { applyName });
  }
}
