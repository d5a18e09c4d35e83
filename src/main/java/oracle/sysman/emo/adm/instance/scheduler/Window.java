package oracle.sysman.emo.adm.instance.scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = m_conn.prepareStatement(
        "SELECT schedule_name FROM dba_scheduler_windows WHERE window_name = ?");
      stmt.setString(1, m_name);
      rs = stmt.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    }
    catch (SQLException e)
    {
      s_log.error(e, e);
      return null;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }
}
