package oracle.sysman.db.util.rec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.data.TwoDDataSource;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * The target's restore points: name, SCN, time and whether it is guaranteed.
 */
public class RestorePointsDS implements TwoDDataSource
{
  private static final Category m_logger = Category.getInstance("em.jobs");

  private EMConnection m_conn;
  private List m_rows = new ArrayList();
  private SimpleTableUIDataSource m_ui = new SimpleTableUIDataSource(this);

  public RestorePointsDS(EMConnection conn)
  {
    m_conn = conn;
  }

  /**
   * Reads the restore points, newest first.
   */
  public void populate() throws SQLException
  {
    m_rows = m_conn.executeQuery("SELECT name, scn, time, guarantee_flashback_database " +
                                 "FROM v$restore_point ORDER BY scn DESC", new String[0], 4);
  }

  public SimpleTableUIDataSource getRestorePointsUI() { return m_ui; }

  public int getRowCount() { return m_rows.size(); }
  public int getColumnCount() { return 4; }
  public String[] getColumnNames() { return new String[] { "name", "scn", "time", "guaranteed" }; }
  public int getColumnType(int col) { return COLUMN_TYPE_STRING; }
  public int getColumnSortingStatus(int col) { return SORTING_STATUS_UNSORTABLE; }
  public Object getDataAt(int row, int col) { return ((String[]) m_rows.get(row))[col]; }
  public void sort(int col, boolean ascending) { }
}
