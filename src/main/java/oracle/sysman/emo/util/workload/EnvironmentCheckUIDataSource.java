/*
 * Adds a checkbox column to the prerequisites table and keeps each row's checked state in two
 * fields that the page's posted properties set. isAllSelected is true only when both are checked,
 * and reset clears them. Column 0 still comes from the wrapped EnvironmentCheckDataSource.
 */
package oracle.sysman.emo.util.workload;

import oracle.sysman.emSDK.data.SimpleTableUIDataSource;

/**
 * The prerequisites table with a checkbox per check: column 1 tells whether the user checked
 * it. The page posts the checkboxes as properties diskSpaceChecked and databaseBackupChecked.
 */
public class EnvironmentCheckUIDataSource extends SimpleTableUIDataSource
{
  private boolean m_diskSpaceChecked = false;
  private boolean m_databaseBackupChecked = false;

  public EnvironmentCheckUIDataSource(EnvironmentCheckDataSource dataSource)
  {
    super(dataSource);
  }

  public int getColumnCount()
  {
    return 2;
  }

  public Object getDataAt(int rowIndex, int columnIndex)
  {
    // Row 0 maps to the disk space check and any other row to the backup check, which matches the
    // order of the check ids in EnvironmentCheckDataSource.
    if (columnIndex == 1)
      return Boolean.valueOf(rowIndex == 0 ? m_diskSpaceChecked : m_databaseBackupChecked);
    return super.getDataAt(rowIndex, columnIndex);
  }

  /**
   * @return true when every check is checked
   */
  public boolean isAllSelected()
  {
    return m_diskSpaceChecked && m_databaseBackupChecked;
  }

  /**
   * Unchecks every check.
   */
  public void reset()
  {
    m_diskSpaceChecked = false;
    m_databaseBackupChecked = false;
  }

  public void setDiskSpaceChecked(boolean checked)
  {
    m_diskSpaceChecked = checked;
  }

  public void setDatabaseBackupChecked(boolean checked)
  {
    m_databaseBackupChecked = checked;
  }
}
