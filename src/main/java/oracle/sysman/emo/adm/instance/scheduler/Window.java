/*
 * Names one scheduler window and reads its named schedule from dba_scheduler_windows through the
 * given connection; nothing is cached, so each getNamedSchedule call queries again.
 */
package oracle.sysman.emo.adm.instance.scheduler;

import java.sql.SQLException;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * A window of the database's scheduler.
 */
public class Window
{
  private static Category s_log = Category.getInstance("em.db.adm.inst.scheduler");

  private EMConnection m_conn;
  private String m_name;

  public Window(EMConnection conn, String name)
  {
    m_conn = conn;
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  /**
   * @return the name of the named schedule the window opens by, or null
   */
  public Object getNamedSchedule()
  {
    try
    {
      return JDBCUtil.queryString(m_conn,
        "SELECT schedule_name FROM dba_scheduler_windows WHERE window_name = ?",
        new Object[] { m_name });
    }
    catch (SQLException e)
    {
      // The error is logged with its stack trace, and null is returned, so a caller cannot tell a
      // failure from a null result.
      s_log.error(e, e);
      return null;
    }
  }
}
