/*
 * Keeps a capture's filters as String[3] rows of name, attribute and value and shows them as four
 * columns. The type column is derived from the attribute and never stored. View column 3 reads and
 * writes stored index 2, while columns 0 and 1 map straight through. WorkloadFiltersUIDataSource
 * makes its edits through setDataAt, addRow and removeRowAt.
 */
package oracle.sysman.emo.util.workload;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import oracle.sysman.db.rsc.workload.WorkloadMsg;
import oracle.sysman.emSDK.data.AbstractTwoDDataSource;

/**
 * The filters of a workload capture: which sessions the capture leaves out (or, with the
 * EXCLUDE default action, takes in). Columns: 0 filter name, 1 session attribute (USER,
 * PROGRAM, MODULE, ACTION, SERVICE, INSTANCE_NUMBER or SESSION_ID), 2 the value's type (NUMBER
 * for SESSION_ID, else STRING), 3 the attribute's value.
 */
public class WorkloadFiltersDataSource extends AbstractTwoDDataSource
{
  /** The session attributes a filter may test. */
  public static final String[] ATTRIBUTES =
    { "USER", "PROGRAM", "MODULE", "ACTION", "SERVICE", "INSTANCE_NUMBER", "SESSION_ID" };

  private static final String[] s_columnNames = { "NAME", "ATTRIBUTE", "TYPE", "VALUE" };

  /**
   * Each row is String[] {name, attribute, value}; entries may be null in a row the user has not
   * filled in.
   */
  private List m_rows = new ArrayList();

  /**
   * Sets the filters a new capture starts with: the sessions of the console's own users, the
   * monitoring agent's DBSNMP and the repository's SYSMAN, are left out.
   */
  public void populateDefault()
  {
    // Clears first, so calling this twice still leaves only the two defaults.
    m_rows.clear();
    addRow("DBSNMP", "USER", "DBSNMP");
    addRow("SYSMAN", "USER", "SYSMAN");
  }

  /**
   * Adds a filter; null values make an empty row for the user to fill.
   */
  public void addRow(String name, String attribute, String value)
  {
    m_rows.add(new String[] { name, attribute, value });
  }

  public void removeRowAt(int rowIndex)
  {
    // An out-of-range index is ignored.
    if (rowIndex >= 0 && rowIndex < m_rows.size())
      m_rows.remove(rowIndex);
  }

  public void clear()
  {
    m_rows.clear();
  }

  public int getRowCount()
  {
    return m_rows.size();
  }

  public int getColumnCount()
  {
    return s_columnNames.length;
  }

  public String[] getColumnNames()
  {
    ResourceBundle bundle = ResourceBundle.getBundle(WorkloadMsg.class.getName(), getLocale());
    String[] names = new String[s_columnNames.length];
    for (int i = 0; i < names.length; i++)
      names[i] = bundle.getString(s_columnNames[i]);
    return names;
  }

  public Object getDataAt(int rowIndex, int columnIndex)
  {
    String[] row = (String[])m_rows.get(rowIndex);
    if (columnIndex == 2)
      return "SESSION_ID".equals(row[1]) ? "NUMBER" : "STRING";
    // Maps view column 3 to stored index 2: getDataAt(r, 3) returns the value and getDataAt(r, 1)
    // returns the attribute.
    return row[columnIndex == 3 ? 2 : columnIndex];
  }

  /**
   * Sets the name (column 0), attribute (1) or value (3) of a filter.
   */
  public void setDataAt(int rowIndex, int columnIndex, String value)
  {
    // Writes to the derived type column are dropped.
    if (columnIndex != 2)
      ((String[])m_rows.get(rowIndex))[columnIndex == 3 ? 2 : columnIndex] = value;
  }
}
