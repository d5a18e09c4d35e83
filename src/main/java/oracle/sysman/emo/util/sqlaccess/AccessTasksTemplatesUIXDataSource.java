/*
 * Table of advisor tasks followed by templates, with a remembered selection. SqlAccessBean reads
 * the selected row's task id (column 5) and name (column 0) to load parameters.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.util.Vector;

/**
 * The SQL Access Advisor's tasks and templates to start from, with the one selected.
 */
public class AccessTasksTemplatesUIXDataSource extends AccessUIXDataSource
{
  /**
   * An index among the rows shown; it starts at the first row.
   */
  private int m_selectedIndex = 0;

  public AccessTasksTemplatesUIXDataSource(Vector rows)
  {
    super(new String[] { "name", "kind", "owner", "status", "description", "taskId" }, rows);
  }

  /**
   * @param index the index of the selected row among the rows shown
   */
  public void setSelectedIndex(int index)
  {
    m_selectedIndex = index;
  }

  public int getSelectedIndex()
  {
    return m_selectedIndex;
  }

  /**
   * @return the task id of the selected row, or null when no row is shown
   */
  String getSelectedTaskId()
  {
    // Checked against the rows shown, so an empty table or an index past the block gives null
    // rather than an exception.
    if (m_selectedIndex < 0 || m_selectedIndex >= getRowCount())
      return null;
    // String.valueOf turns whatever object the driver returned for the id into text.
    return String.valueOf(getRow(m_selectedIndex)[5]);
  }

  /**
   * @return the name of the selected row, or null when no row is shown
   */
  String getSelectedName()
  {
    if (m_selectedIndex < 0 || m_selectedIndex >= getRowCount())
      return null;
    return (String)getRow(m_selectedIndex)[0];
  }
}
