package oracle.sysman.emo.util.workload;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.LoginController;
import oracle.sysman.db.rsc.workload.WorkloadMsg;
import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * <p>Filename:    ActiveOperationDataSource.java
 * <br><b>Description:</b> This class lists the workload capture operations currently in progress.
 */
public class ActiveOperationDataSource extends AbstractTwoDDataSource
{  
  /**
   * Must equal the length of s_columnNames, s_columnTypes and m_sortingStatus, and exceed every
   * COLUMN_INDEX_* value used by getRow.
   */
  public static final int COLUMN_SIZE                         = 5;  
  public static final int COLUMN_INDEX_ID                     = 0;
  public static final int COLUMN_INDEX_NAME                   = 1;   
  public static final int COLUMN_INDEX_TYPE                   = 2;
  public static final int COLUMN_INDEX_DIRECTORY              = 3; 
  public static final int COLUMN_INDEX_START_TIME             = 4; 
  
  public static final int TYPE_CAPTURE                        = 0;
  public static final int TYPE_REPLAY                         = 1;
    
  // resource key and resource bundle name of each column header
  private static final String[][] s_columnNames = 
  {
    null, 
    {"NAME", WorkloadMsg.class.getName()},
    {"TYPE", WorkloadMsg.class.getName()},
    {"DIRECTORY_OBJECT", WorkloadMsg.class.getName()},
    {"START_TIME", WorkloadMsg.class.getName()}
  };
  
  /**
   * Indexed by the COLUMN_INDEX_* constants; any index outside this array is answered by the
   * superclass.
   */
  private static final int[] s_columnTypes =
  {
    1,
    100,
    0,
    0,
    2
  };
  
  // 0: sorting not permitted, 1: sortable, 2: sorted ascending, 3: sorted descending
  private int[] m_sortingStatus = 
  {
    SORTING_STATUS_UNSORTABLE,
    SORTING_STATUS_UNSORTED,   
    SORTING_STATUS_UNSORTED,
    SORTING_STATUS_UNSORTED,
    SORTING_STATUS_UNSORTED
  };
  
  private String m_targetTimeZone;
  private List   m_dataSource;
  
  public ActiveOperationDataSource()
  {
    // Holds one Object[] of COLUMN_SIZE entries per operation, in the column order defined above.
    m_dataSource = new ArrayList();
  }
  
  /**
   * Get number of columns in the data source.
   * @return the number of columns in the data source.
   */
  public int getColumnCount()
  {
    return COLUMN_SIZE;
  }
  
  /**
   * Get type of the specified column.
   * @param columnIndex the column index, starting at 0.
   * @return the column type, one of the constants COLUMN_TYPE_* defined in DataSource.
   */
  public int getColumnType(int columnIndex)
  {
    if (columnIndex >= 0 && columnIndex < s_columnTypes.length)
      return s_columnTypes[columnIndex];
    else
      return super.getColumnType(columnIndex);
  }
  
  /**
   * Get column names of the data source.
   * The column names will be displayed to use in the header row.
   * The column names will have been localized already.
   * @return the column names of the data source.
   */
  public String[] getColumnNames()
  {
    String[] columnNames = new String[s_columnNames.length];
    for (int i=0; i<columnNames.length; i++)
    {
      // The ID column has no header entry, so it gets an empty header instead of a bundle lookup.
      if (s_columnNames[i] == null)
      {
        columnNames[i] = "";
      }
      else
      {
        ResourceBundle resourceBundle = ResourceBundle.getBundle(s_columnNames[i][1], getLocale());
        columnNames[i] = resourceBundle.getString(s_columnNames[i][0]);
      }
    }
    return columnNames;
  }
  
  /**
   * Get sorting status of the specified column.
   * @param columnIndex the column index, starting at 0.
   * @return the sorting status of the column, one of the constants SORTING_STATUS_* defined in DataSource.
   */
  public int getColumnSortingStatus(int columnIndex)
  {
    if (columnIndex >= 0 && columnIndex < m_sortingStatus.length)
      return m_sortingStatus[columnIndex];
    else
      return super.getColumnSortingStatus(columnIndex);
  }  
  
  /**
   * Get number of rows in the data source.
   * @return the number of rows in the data source.
   */
  public int getRowCount()
  {
    return m_dataSource.size();
  }
  
  /**
   * Get data at the specified cell.
   * @param rowIndex the row index.
   * @param columnIndex the column index.
   * @return the data at the specified cell.
   */
  public Object getDataAt(int rowIndex, int columnIndex)
  {
    // An out-of-range row or column yields null rather than an exception.
    if(rowIndex >=0 && rowIndex < m_dataSource.size())
    {
      Object[] row = (Object[])m_dataSource.get(rowIndex);  
      if(columnIndex >=0 && columnIndex < row.length)
        return row[columnIndex];
      else
        return null;  
    }
    else
      return null;    
  }
  
  /**
   * Sort.
   * @param columnIndex the column from which to sort.
   * @param ascending the order of sorting; 
   * true if it is to be sorted in ascending order;
   * false if it is to be sorted in descending order.
   */
  public void sort(int columnIndex, boolean ascending)
  {
    if (columnIndex >= 0 && columnIndex < m_sortingStatus.length)
    {
      int columnSortingStatus = m_sortingStatus[columnIndex];
      // Columns with status 0 (the ID column) are never sorted; the call is silently ignored.
      if (columnSortingStatus != SORTING_STATUS_UNSORTABLE)
      {
        Collections.sort(m_dataSource, new RowComparator(columnIndex, ascending));
        resetSortingStatus();
        // resetSortingStatus has just cleared every other column's mark, so only this column ends
        // up sorted and resort can find it.
        m_sortingStatus[columnIndex] = (ascending ? SORTING_STATUS_ASCENDING : SORTING_STATUS_DESCENDING);
      } 
    }
  }

  /**
   * Resort
   */
  public void resort()
  {
    int sortColumn = -1;
    boolean ascending = false;
    // The first column marked ascending or descending wins. If none is marked, sortColumn stays -1
    // and rows keep their current order.
    for (int i = 0; i < m_sortingStatus.length; i++)
    {
      if (m_sortingStatus[i] == SORTING_STATUS_ASCENDING)
      {
        sortColumn = i;
        ascending = true;
        break;
      }
      else if (m_sortingStatus[i] == SORTING_STATUS_DESCENDING)
      {
        sortColumn = i;
        break;
      } 
    }
    if (sortColumn != -1)
      sort(sortColumn, ascending);
  }

  /**
   * Reset sorting satatus.
   */
  public void resetSortingStatus()
  {
    for (int i = 0; i < m_sortingStatus.length; i++)
    {
      // Unsortable columns stay 0; every sorted column goes back to plain sortable (1).
      if (m_sortingStatus[i] != SORTING_STATUS_UNSORTABLE)
        m_sortingStatus[i] = SORTING_STATUS_UNSORTED;
    }
  }
  
  /**
   * Populate the data source.
   * @param pageInfo the pageInfo object; its EM connection can be used to obtain the data.
   * @exception SQLException if there is a problem with the database.
   */
  public void populate(PageInfo pageInfo) throws SQLException
  {
    HttpServletRequest requst = pageInfo.getServletRequest();
    EMConnection conn = LoginController.getEMConnection(requst);
    // Without a connection, the previous rows, locale and time zone are left untouched.
    if (conn == null)
      return;
    
    setLocale(requst.getLocale());
    String tz = conn.getDBTimeZone();
    // Falls back to the JVM's default zone when the database reports none.
    if (tz == null)
      tz = TimeZone.getDefault().getID();
    setTargetTimeZone(tz);
    
    // Cleared before querying so repeated populate calls do not duplicate rows. If the query
    // throws, the list stays empty or only partly filled.
    m_dataSource.clear();        
    PreparedStatement stmt = null;
    ResultSet result = null;
    try
    {
      // The literal 0 fills the type column with TYPE_CAPTURE, since only in-progress captures are
      // queried; replays never appear in this list.
      String sql = "SELECT id, name, 0, directory, start_time " +
        "FROM dba_workload_captures " +
        "WHERE status = 'IN PROGRESS'";
      stmt = conn.prepareStatement(sql);
      if (stmt != null)
      {
        result = stmt.executeQuery();
        if (result != null)
        {
          while (result.next())
          {
            // Result positions 1 to 5 follow the SELECT order: id, name, type, directory,
            // start_time.
            Operation operation = new Operation
              (result.getInt(1), 
               result.getString(2), 
               result.getInt(3),
               result.getString(4),
               result.getTimestamp(5));
            addOperation(operation);
          }
        }
      }
    }
    finally
    {
      // Runs whether or not the query succeeds, so the statement and result set are always
      // released.
      JDBCUtil.close(stmt, result);
    }
    // The list was cleared and refilled in query order, so the previously chosen sort column and
    // direction are applied again. Sorting status survives populate.
    resort();
  }

  /**
   * Set active operation target time zone
   * @param targetTimeZone active operation target time zone
   */  
  public void setTargetTimeZone(String targetTimeZone)
  {
    m_targetTimeZone = targetTimeZone;
  }  
  
  /**
   * Get active operation target time zone
   */  
  public String getTargetTimeZone()
  {
    return m_targetTimeZone;
  }  
  
  /**
   * Get type as string rendered in localized language.
   * @param type the operation type.
   * @return the type as string formated by locale.
   */
  public String getTypeFormatted(int type)
  {
    ResourceBundle resourceBundle = ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
    // Any type other than TYPE_CAPTURE or TYPE_REPLAY is shown as UNKNOWN.
    return (type == TYPE_CAPTURE ? resourceBundle.getString("CAPTURE") : (type == TYPE_REPLAY ? resourceBundle.getString("REPLAY") : resourceBundle.getString("UNKNOWN")));
  }
  
  /**
   * Get operation status as string rendered in localized language.
   * @param operationStatus the operation status.
   * @return the operation status as string rendered in localized language.
   */
  public String getStatusFormatted(String operationStatus)
  {
    return CaptureReplayBaseBean.getStatusFormatted(operationStatus, getLocale());
  }
  
  /**
   * Get operation start time as string rendered in localized language.
   * @param startTime the start time.
   * @return the operation start time as string rendered in localized language.
   */
  public String getTimeFormatted(Timestamp startTime)
  {
    // target time zone is not used to format time. 
    return CaptureReplayBaseBean.formatDate(startTime, getLocale());
  }
  
  private void addOperation(Operation operation)
  {
    m_dataSource.add(getRow(operation));
  }

  /**
   * Boxes the int fields so every cell can be returned as an Object by getDataAt.
   */
  private Object[] getRow(Operation operation)
  {
    Object[] row = new Object[COLUMN_SIZE];
    row[COLUMN_INDEX_ID] = new Integer(operation.m_id);
    row[COLUMN_INDEX_NAME] = operation.m_name;      
    row[COLUMN_INDEX_TYPE] = new Integer(operation.m_type);
    row[COLUMN_INDEX_DIRECTORY] = operation.m_directory;
    row[COLUMN_INDEX_START_TIME] = operation.m_startTime;      
    return row;
  }

  private static class Operation
  {
    Operation(int id, String name, int type, String directory, Timestamp startTime)
    {
      m_id = id;
      m_name = name;
      m_type = type;
      m_directory = directory;
      m_startTime = startTime;
    }

    int m_id;
    String m_name;
    int m_type;  
    String m_directory;  
    Timestamp m_startTime;
  }  
}
