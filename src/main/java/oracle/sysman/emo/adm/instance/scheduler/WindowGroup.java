/*
 * Names one window group and reads its member windows, sorted by name, from
 * dba_scheduler_wingroup_members each time getMembers is called. ScheduleType takes an empty
 * result to mean the name is a single window and not a group.
 */
package oracle.sysman.emo.adm.instance.scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * A window group of the database's scheduler.
 */
public class WindowGroup
{
  private static Category s_log = Category.getInstance("em.db.adm.inst.scheduler");

  private EMConnection m_conn;
  private String m_name;

  public WindowGroup(EMConnection conn, String name)
  {
    m_conn = conn;
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  /**
   * @return the group's windows; none when there is no such group
   */
  public SchedulerObjects getMembers()
  {
    Vector names = new Vector();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = m_conn.prepareStatement("SELECT window_name FROM dba_scheduler_wingroup_members " +
                                     "WHERE window_group_name = ? ORDER BY window_name");
      stmt.setString(1, m_name);
      rs = stmt.executeQuery();
      while (rs.next())
        names.addElement(rs.getString(1));
    }
    catch (SQLException e)
    {
      // The error is logged and the names read before it are kept, so a failure yields a partial
      // or empty list instead of an exception.
      s_log.error(e, e);
    }
    finally
    {
      // Closes the statement and result set whether or not the query succeeded.
      JDBCUtil.close(stmt, rs);
    }
    return new SchedulerObjects(names);
  }
}
