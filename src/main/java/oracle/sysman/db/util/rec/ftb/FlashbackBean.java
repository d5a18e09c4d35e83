/*
 * Holds the object type and operation of the flashback wizard, starting as tables and
 * flashback_table. It also offers a static check of whether the connected session holds FLASHBACK
 * ANY TABLE.
 */
package oracle.sysman.db.util.rec.ftb;

import java.sql.SQLException;

import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * The flashback wizard's bean: the object and operation the user chose, which the recovery wizard
 * takes over when the user moves between the two wizards.
 */
public class FlashbackBean
{
  private static final Category m_logger = Category.getInstance("em.jobs");

  private String m_objectType = "tables";
  private String m_operationType = "flashback_table";

  public String getObjectType() { return m_objectType; }
  public String getOperationType() { return m_operationType; }

  /**
   * @return true when the connected user may flash back any table
   */
  public static boolean hasFlashbackPriv(EMConnection conn)
  {
    try
    {
      // The query returns a row only when the session has the privilege, so a non-empty result
      // means true. A null connection gives false without any query.
      return conn != null && !conn.executeQuery(
        "SELECT privilege FROM session_privs WHERE privilege = 'FLASHBACK ANY TABLE'",
        new String[0], 1).isEmpty();
    }
    catch (SQLException e)
    {
      // A failed check is logged and reported as no privilege.
      m_logger.error("FlashbackBean.hasFlashbackPriv: " + e.getMessage());
      return false;
    }
  }
}
