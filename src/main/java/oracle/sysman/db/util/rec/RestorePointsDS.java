/*
 * Reads the target's restore points from v$restore_point, newest SCN first, into four named
 * columns that the RowsDataSource base serves. The select list is in the same order as the column
 * names given to the base. m_ui wraps this source as the paged table that pages draw.
 */
package oracle.sysman.db.util.rec;

import java.sql.SQLException;

import oracle.sysman.emSDK.data.RowsDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * The target's restore points: name, SCN, time and whether it is guaranteed.
 */
public class RestorePointsDS extends RowsDataSource
{
  private static final Category m_logger = Category.getInstance("em.jobs");

  private EMConnection m_conn;
  private SimpleTableUIDataSource m_ui = new SimpleTableUIDataSource(this);

  public RestorePointsDS(EMConnection conn)
  {
    // The four names line up by position with the four selected columns;
    // guarantee_flashback_database is shown as "guaranteed".
    super(new String[] { "name", "scn", "time", "guaranteed" });
    m_conn = conn;
  }

  /**
   * Reads the restore points, newest first.
   */
  public void populate() throws SQLException
  {
    // A failed query is thrown to the caller instead of being logged, so the rows stay as they
    // were before the call.
    setRows(m_conn.executeQuery("SELECT name, scn, time, guarantee_flashback_database " +
                                "FROM v$restore_point ORDER BY scn DESC", new String[0], 4));
  }

  public SimpleTableUIDataSource getRestorePointsUI() { return m_ui; }
}
