/*
 * Provides the fixed capture prerequisites as a one-column table whose texts come from the capture
 * message bundle. populate must be called before display; until then the table has no rows.
 */
package oracle.sysman.emo.util.workload;

import java.util.ResourceBundle;

import oracle.sysman.db.rsc.workload.CaptureMsg;
import oracle.sysman.emSDK.data.AbstractTwoDDataSource;

/**
 * The prerequisites a user confirms before capturing a workload: one row per check, column 0
 * its text.
 */
public class EnvironmentCheckDataSource extends AbstractTwoDDataSource
{
  /** The message ids of the checks, in row order. */
  private static final String[] s_checkIds = { "CHECK_DISK_SPACE", "CHECK_DATABASE_BACKUP" };

  /**
   * Empty until populate runs, so getRowCount gives 0.
   */
  private String[] m_checks = new String[0];

  /**
   * Reads the checks' texts in the data source's locale.
   */
  public void populate()
  {
    ResourceBundle bundle = ResourceBundle.getBundle(CaptureMsg.class.getName(), getLocale());
    m_checks = new String[s_checkIds.length];
    for (int i = 0; i < s_checkIds.length; i++)
      m_checks[i] = bundle.getString(s_checkIds[i]);
  }

  public int getRowCount()
  {
    return m_checks.length;
  }

  public int getColumnCount()
  {
    return 1;
  }

  public Object getDataAt(int rowIndex, int columnIndex)
  {
    // columnIndex is ignored because the table has only one column.
    return m_checks[rowIndex];
  }
}
