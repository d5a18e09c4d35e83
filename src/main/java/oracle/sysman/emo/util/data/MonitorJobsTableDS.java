package oracle.sysman.emo.util.data;

import java.util.List;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;

/**
 * The Data Pump jobs of a database: job name, owner, operation, mode and state.
 */
public class MonitorJobsTableDS extends AbstractTwoDDataSource
{
  private static final String[] s_columns = { "jobName", "owner", "operation", "jobMode", "state" };
  private List m_rows;

  /**
   * @param rows String[] of the columns each
   */
  public MonitorJobsTableDS(List rows)
  {
    m_rows = rows;
  }

  public int getRowCount()
  {
    return m_rows.size();
  }

  public int getColumnCount()
  {
    return s_columns.length;
  }

  public String[] getColumnNames()
  {
    return s_columns;
  }

  public Object getDataAt(int rowIndex, int columnIndex)
  {
    return ((String[]) m_rows.get(rowIndex))[columnIndex];
  }
}
