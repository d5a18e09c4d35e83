/*
 * Wraps the filters data source for the capture pages. populate reloads the filters of one capture
 * or replay, using the id given to setId; before setId, the query runs with -1. The row methods
 * pass edits on to the underlying data source, and validate collects faults into an errors table
 * keyed by column header. The include type and the editable flag are only stored here, for the
 * page to read.
 */
package oracle.sysman.emo.util.workload;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Set;

import oracle.sysman.db.adm.LoginController;
import oracle.sysman.db.rsc.workload.WorkloadMsg;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * The filters table of the capture wizard and of a capture's details: editable rows, and the
 * include type, INCLUDE (capture everything but the filtered sessions) or EXCLUDE (only them).
 */
public class WorkloadFiltersUIDataSource extends SimpleTableUIDataSource
{
  private static final String FILTERS_SQL =
    "SELECT name, attribute, value FROM dba_workload_filters WHERE type = ? AND id = ? " +
    "ORDER BY name";

  /**
   * The same object the superclass wraps, kept with its own type so that addRow, setDataAt and
   * removeRowAt can be reached.
   */
  private WorkloadFiltersDataSource m_dataSource;
  private String m_contextPath;
  private boolean m_editable = true;
  private String m_includeType = "INCLUDE";
  /**
   * Capture or replay id used by populate.
   */
  private int m_id = -1;

  public WorkloadFiltersUIDataSource(WorkloadFiltersDataSource dataSource)
  {
    super(dataSource);
    m_dataSource = dataSource;
  }

  public void setContextPath(String contextPath)
  {
    m_contextPath = contextPath;
  }

  public void setEditable(boolean editable)
  {
    m_editable = editable;
  }

  public boolean isEditable()
  {
    return m_editable;
  }

  public void setIncludeType(String includeType)
  {
    m_includeType = includeType;
  }

  public String getIncludeType()
  {
    return m_includeType;
  }

  /**
   * @param id the capture whose filters populate reads
   */
  public void setId(int id)
  {
    m_id = id;
  }

  /**
   * @return the session attribute the row's filter tests
   */
  public String getAttributeKey(int rowIndex)
  {
    return (String)m_dataSource.getDataAt(rowIndex, 1);
  }

  /**
   * Sets a cell the user edited.
   */
  public void setDataAt(int rowIndex, int columnIndex, String value)
  {
    // The data source drops edits to column 2, the derived type.
    m_dataSource.setDataAt(rowIndex, columnIndex, value);
  }

  /**
   * Adds empty rows for new filters.
   */
  public void addRows(int count)
  {
    // New rows have null name, attribute and value, which validate reports until the user fills
    // them in.
    for (int i = 0; i < count; i++)
      m_dataSource.addRow(null, null, null);
  }

  public void removeRowAt(int rowIndex)
  {
    m_dataSource.removeRowAt(rowIndex);
    // A removal can leave the first visible row past the end, so the window moves back one block.
    // Example: with 11 rows, block size 10 and the page starting at row 10, deleting row 10 leaves
    // 10 rows, and the page moves to 10 - 10 = 0.
    if (getIndexOfFirstVisibleRow() >= getRowCount())
      setIndexOfFirstVisibleRow(getRowCount() - getBlockSize());
  }

  /**
   * Checks that every filter has a name of its own, a known attribute and a value, a number for
   * SESSION_ID.
   * @param errors gets the column name and the message of each fault
   */
  public void validate(Hashtable errors)
  {
    ResourceBundle bundle = ResourceBundle.getBundle(WorkloadMsg.class.getName(),
                                                     m_dataSource.getLocale());
    String[] columns = m_dataSource.getColumnNames();
    // Names seen so far; add returns false for a repeat, so the second and later rows with the
    // same name get the not-unique error.
    Set names = new HashSet();
    for (int i = 0; i < getRowCount(); i++)
    {
      String name = (String)getDataAt(i, 0);
      String attribute = getAttributeKey(i);
      String value = (String)getDataAt(i, 3);
      // Errors are keyed by column header, so each column keeps only the last fault found across
      // all rows.
      if (isEmpty(name))
        putError(errors, bundle, columns[0], "MESSAGE_EMPTY_VALUE");
      else if (!names.add(name))
        putError(errors, bundle, columns[0], "MESSAGE_VALUE_NOT_UNIQUE");
      // Null, or an attribute not in the list, is invalid; matching is exact, so "user" in lower
      // case fails.
      if (!Arrays.asList(WorkloadFiltersDataSource.ATTRIBUTES).contains(attribute))
        putError(errors, bundle, columns[1], "MESSAGE_INVALID_VALUE");
      // A value must be present, and for SESSION_ID it must be digits only after trimming: " 42 "
      // passes and "4a" fails.
      if (isEmpty(value))
        putError(errors, bundle, columns[3], "MESSAGE_EMPTY_VALUE");
      else if ("SESSION_ID".equals(attribute) && !value.trim().matches("[0-9]+"))
        putError(errors, bundle, columns[3], "MESSAGE_INVALID_VALUE");
    }
  }

  /**
   * Reads the filters of the capture or replay of the id.
   * @param type CAPTURE or REPLAY
   */
  public void populate(PageInfo pageInfo, String type) throws SQLException
  {
    // Clears and rewinds to the first row before the connection check, so with no login the table
    // shows empty.
    m_dataSource.clear();
    setIndexOfFirstVisibleRow(0);
    EMConnection conn = LoginController.getEMConnection(pageInfo.getServletRequest());
    if (conn == null)
      return;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(FILTERS_SQL);
      stmt.setString(1, type);
      stmt.setInt(2, m_id);
      rs = stmt.executeQuery();
      while (rs.next())
        m_dataSource.addRow(rs.getString(1), rs.getString(2), rs.getString(3));
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  private static boolean isEmpty(String s)
  {
    // A string of spaces only also counts as empty.
    return s == null || s.trim().length() == 0;
  }

  private static void putError(Hashtable errors, ResourceBundle bundle, String column,
                               String messageId)
  {
    // The column header is passed as argument {0} of the message pattern.
    errors.put(column, MessageFormat.format(bundle.getString(messageId), new Object[] { column }));
  }
}
