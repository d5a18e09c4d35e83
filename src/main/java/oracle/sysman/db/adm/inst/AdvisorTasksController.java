/*
 * Lists the rows of dba_advisor_tasks, newest task first, into a RowsDataSource page bean. Before
 * that it shows the errors and information that this page or the SQL Tuning Advisor pages left in
 * the cache, each only once. enhanceMessage is a helper the advisor pages share that strips PL/SQL
 * backtrace lines from database errors.
 */
package oracle.sysman.db.adm.inst;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.BaseController;
import oracle.sysman.emSDK.data.RowsDataSource;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Advisor central: the advisor tasks of a database, with the information and errors that the
 * advisor pages left for it. The advisor pages share its message handling.
 */
public class AdvisorTasksController extends BaseController
{
  private static final String[] COLUMNS =
    { "taskName", "advisorName", "owner", "status", "executionStart", "executionEnd" };

  /**
   * Makes a database error readable: drops the PL/SQL backtrace lines (ORA-06512) that follow
   * the error itself.
   * @return the message without its backtrace; null stays null
   */
  public static String enhanceMessage(String msg, PageInfo pageInfo)
  {
    if (msg == null)
      return null;
    StringBuffer enhanced = new StringBuffer();
    // Lines are split on newline only: a first error line followed by two ORA-06512 lines leaves
    // just the first, and newlines are added only between kept lines, so there is none at either
    // end.
    String[] lines = msg.split("\n");
    for (int i = 0; i < lines.length; i++)
    {
      if (lines[i].startsWith("ORA-06512"))
        continue;
      if (enhanced.length() > 0)
        enhanced.append('\n');
      enhanced.append(lines[i]);
    }
    return enhanced.toString();
  }

  protected String getDefaultPage(PageInfo pageInfo)
  {
    return "/database/instance/advisorTasks";
  }

  protected Class getBeanClass(PageInfo pageInfo)
  {
    return RowsDataSource.class;
  }

  /**
   * The page bean is the table of the tasks, read on each event.
   */
  protected Object getNewBean(PageInfo pageInfo, String event)
  {
    // The column names follow the order of the SELECT below, which the rows copy by position.
    return new RowsDataSource(COLUMNS);
  }

  protected String onDoLoad(PageInfo pageInfo)
  {
    return onEvent("doLoad", pageInfo);
  }

  /**
   * Shows the messages the advisor pages cached for this page, once, and the tasks.
   */
  protected String onEvent(String event, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Set before the query, so a SQL failure below replaces the cached error with its own message.
    request.setAttribute("errors", takeMessage(pageInfo, "errors", "sqlTuningTask_error"));
    request.setAttribute("info", takeMessage(pageInfo, "info", "sqlTuningTask_info"));
    RowsDataSource tasks = (RowsDataSource)getBean(pageInfo);
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = getEMConnection(pageInfo).prepareStatement(
        "SELECT task_name, advisor_name, owner, status, execution_start, execution_end " +
        "FROM dba_advisor_tasks ORDER BY task_id DESC");
      rs = stmt.executeQuery();
      Vector rows = new Vector();
      // Every column is read as a string, the execution times included.
      while (rs.next())
        rows.addElement(new String[] { rs.getString(1), rs.getString(2), rs.getString(3),
                                       rs.getString(4), rs.getString(5), rs.getString(6) });
      tasks.setRows(rows);
    }
    catch (SQLException e)
    {
      // The raw message is shown here, and the bean keeps its earlier rows because setRows was not
      // reached.
      request.setAttribute("errors", e.getMessage());
    }
    finally
    {
      // Runs on success and failure alike, closing both statement and result set.
      JDBCUtil.close(stmt, rs);
    }
    return getDefaultPage(pageInfo);
  }

  /**
   * @return the message cached for this page under a key, else the one the SQL Tuning Advisor
   *         pages cached under theirs; both are removed
   */
  private Object takeMessage(PageInfo pageInfo, String key, String sqltuneKey)
  {
    String sqltune = SqltuneController.class.getName();
    // This page's own message wins; the SQL tuning one is only the fallback.
    Object msg = getCachedObject(pageInfo, key);
    if (msg == null)
      msg = getCachedObject(pageInfo, sqltune, sqltuneKey);
    // Both keys are removed whatever was found, so a message shows once and the unused one is
    // dropped rather than shown later.
    removeCachedObject(pageInfo, key);
    removeCachedObject(pageInfo, sqltune, sqltuneKey);
    return msg;
  }
}
