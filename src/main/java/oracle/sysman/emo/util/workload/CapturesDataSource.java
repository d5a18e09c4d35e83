/*
 * Loads the target's workload captures into an in-memory table of Object[] rows and remembers
 * which column the rows are sorted by. populate reads every row over the request's login
 * connection and then calls resort, so a refreshed table keeps the user's last sort. sort orders
 * the rows with RowComparator and records the column in m_sortingStatus, which is the only sort
 * state. removeRowAt deletes through CaptureBean and then drops the local row, so the indexes of
 * later rows shift down by one.
 */
package oracle.sysman.emo.util.workload;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import oracle.sysman.db.adm.LoginController;
import oracle.sysman.db.rsc.workload.WorkloadMsg;
import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The workload captures of the target, from DBA_WORKLOAD_CAPTURES. Columns: 0 id (Integer),
 * 1 name, 2 status, 3 start time, 4 end time (Timestamp), 5 duration in seconds (Long, -1 for
 * none), 6 directory, 7 AWR exported (YES, NO or NOT POSSIBLE), 8 AWR database id (Long), 9 and
 * 10 AWR begin and end snapshot (Integer; -1 for none), 11 AWR exported again, for the export
 * action.
 */
public class CapturesDataSource extends AbstractTwoDDataSource
{
  /**
   * Length of every row; the name and type arrays and m_sortingStatus must all have this length,
   * because every per-column loop runs up to it.
   */
  public static final int COLUMN_SIZE = 12;

  private static final String CAPTURES_SQL =
    "SELECT id, name, status, start_time, end_time, duration_secs, directory, awr_exported, " +
    "awr_dbid, awr_begin_snap, awr_end_snap FROM dba_workload_captures";

  /**
   * Message keys of the column headers, indexed like the row columns; null marks a column with no
   * header, which getColumnNames shows as an empty string.
   */
  private static final String[] s_columnNames =
  {
    null, "NAME", "STATUS", "START_TIME", "END_TIME", "DURATION", "DIRECTORY_OBJECT",
    "AWR_EXPORTED", null, null, null, null
  };

  private static final int[] s_columnTypes =
  {
    COLUMN_TYPE_NUMBER, COLUMN_TYPE_STRING, COLUMN_TYPE_STRING, COLUMN_TYPE_DATE,
    COLUMN_TYPE_DATE, COLUMN_TYPE_NUMBER, COLUMN_TYPE_STRING, COLUMN_TYPE_STRING,
    COLUMN_TYPE_NUMBER, COLUMN_TYPE_NUMBER, COLUMN_TYPE_NUMBER, COLUMN_TYPE_STRING
  };

  /**
   * Sort state per column; at most one entry is ascending or descending at a time, because sort
   * clears every entry before marking its own column.
   */
  private int[] m_sortingStatus = new int[COLUMN_SIZE];
  /**
   * Rows as Object[COLUMN_SIZE] in display order; emptied and refilled on every populate.
   */
  private List m_rows = new ArrayList();

  public CapturesDataSource()
  {
    resetSortingStatus();
  }

  public int getColumnCount()
  {
    return COLUMN_SIZE;
  }

  public int getColumnType(int columnIndex)
  {
    return s_columnTypes[columnIndex];
  }

  public String[] getColumnNames()
  {
    ResourceBundle bundle = getResourceBundle(WorkloadMsg.class.getName());
    String[] names = new String[COLUMN_SIZE];
    // A key missing from the bundle also gives an empty header instead of the exception that
    // getString would throw. For example, column 0 has a null key, so it gets "".
    for (int i = 0; i < COLUMN_SIZE; i++)
      names[i] = (s_columnNames[i] == null || !bundle.containsKey(s_columnNames[i]))
        ? "" : bundle.getString(s_columnNames[i]);
    return names;
  }

  public int getColumnSortingStatus(int columnIndex)
  {
    return m_sortingStatus[columnIndex];
  }

  public int getRowCount()
  {
    return m_rows.size();
  }

  public Object getDataAt(int rowIndex, int columnIndex)
  {
    // An out-of-range index gives null rather than an exception; removeRowAt relies on this to
    // ignore an index that no longer exists.
    if (rowIndex < 0 || rowIndex >= m_rows.size())
      return null;
    return ((Object[])m_rows.get(rowIndex))[columnIndex];
  }

  public void sort(int columnIndex, boolean ascending)
  {
    Collections.sort(m_rows, new RowComparator(columnIndex, ascending));
    // Clearing before marking keeps resort from finding an older column first: after sort(3, true)
    // and then sort(1, false), only index 1 is marked.
    resetSortingStatus();
    m_sortingStatus[columnIndex] = ascending ? SORTING_STATUS_ASCENDING : SORTING_STATUS_DESCENDING;
  }

  /**
   * Sorts again by the column the rows were last sorted by.
   */
  public void resort()
  {
    // Scans from column 0 and re-sorts by the first marked column; with nothing marked, as right
    // after construction, the rows stay in query order.
    for (int i = 0; i < COLUMN_SIZE; i++)
    {
      if (m_sortingStatus[i] == SORTING_STATUS_ASCENDING ||
          m_sortingStatus[i] == SORTING_STATUS_DESCENDING)
      {
        sort(i, m_sortingStatus[i] == SORTING_STATUS_ASCENDING);
        return;
      }
    }
  }

  public void resetSortingStatus()
  {
    for (int i = 0; i < COLUMN_SIZE; i++)
      m_sortingStatus[i] = SORTING_STATUS_UNSORTED;
  }

  public ResourceBundle getResourceBundle(String className)
  {
    return ResourceBundle.getBundle(className, getLocale());
  }

  public String getStatusFormatted(String status)
  {
    return CaptureReplayBaseBean.getStatusFormatted(status, getLocale());
  }

  public String getTimeFormatted(Timestamp time)
  {
    return CaptureReplayBaseBean.formatDate(time, getLocale());
  }

  /**
   * Reads the captures of the request's target, in the last sort order.
   */
  public void populate(PageInfo pageInfo) throws SQLException
  {
    // Cleared before the connection check, so with no login the table is left empty rather than
    // showing old rows.
    m_rows.clear();
    EMConnection conn = LoginController.getEMConnection(pageInfo.getServletRequest());
    if (conn == null)
      return;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(CAPTURES_SQL);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        Object[] row = new Object[COLUMN_SIZE];
        // getInt gives 0 for a null id; unlike the other numeric columns, this one is not mapped
        // to -1.
        row[0] = Integer.valueOf(rs.getInt(1));
        row[1] = rs.getString(2);
        row[2] = rs.getString(3);
        row[3] = rs.getTimestamp(4);
        row[4] = rs.getTimestamp(5);
        long duration = rs.getLong(6);
        // wasNull refers to the getter called just before it, so each read must be followed
        // directly by its own check; a null duration becomes -1.
        row[5] = Long.valueOf(rs.wasNull() ? -1 : duration);
        row[6] = rs.getString(7);
        row[7] = rs.getString(8);
        long dbid = rs.getLong(9);
        row[8] = Long.valueOf(rs.wasNull() ? -1 : dbid);
        int snap = rs.getInt(10);
        row[9] = Integer.valueOf(rs.wasNull() ? -1 : snap);
        snap = rs.getInt(11);
        row[10] = Integer.valueOf(rs.wasNull() ? -1 : snap);
        // Copies the AWR exported string into column 11, so that column starts with the same value
        // as column 7.
        row[11] = row[7];
        m_rows.add(row);
      }
    }
    finally
    {
      // Closes the statement and result set on both normal and failing exits; the connection is
      // not closed here.
      JDBCUtil.close(stmt, rs);
    }
    // The previous sort is reapplied only after a successful read; an SQLException skips it and
    // leaves the rows read so far in query order.
    resort();
  }

  /**
   * Deletes the capture of the row from the database's records, then from this table.
   */
  public void removeRowAt(int rowIndex, PageInfo pageInfo) throws SQLException
  {
    // getDataAt returns null for an index outside the rows, and the method then does nothing.
    Integer id = (Integer)getDataAt(rowIndex, 0);
    if (id == null)
      return;
    // The database record is deleted first; if that call throws, the row stays in the table.
    CaptureBean.deleteCaptureInfo(LoginController.getEMConnection(pageInfo.getServletRequest()),
                                  id.intValue());
    m_rows.remove(rowIndex);
  }
}
