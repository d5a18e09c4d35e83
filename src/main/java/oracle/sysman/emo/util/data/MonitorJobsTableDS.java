/*
 * A five-column data source of Data Pump jobs, built from the rows MonitorJobsBean reads.
 */
package oracle.sysman.emo.util.data;

import java.util.List;

import oracle.sysman.emSDK.data.RowsDataSource;

/**
 * The Data Pump jobs of a database: job name, owner, operation, mode and state.
 */
public class MonitorJobsTableDS extends RowsDataSource
{
  /**
   * Named by position after job_name, owner_name, operation, job_mode and state as JOBS_SQL
   * selects them, so the two lists must keep the same order.
   */
  private static final String[] s_columns = { "jobName", "owner", "operation", "jobMode", "state" };

  /**
   * @param rows String[] of the columns each
   */
  public MonitorJobsTableDS(List rows)
  {
    super(s_columns);
    setRows(rows);
  }
}
