/*
 * Connects a CapturedWorkloadBean to the statistics data source. initialize must come first;
 * populate then takes the request's connection and fills the data source for that capture's id.
 */
package oracle.sysman.emo.util.workload;

import java.sql.SQLException;

import oracle.sysman.db.adm.LoginController;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The statistics comparison table of a capture's details page.
 */
public class CaptureStatisticsComparisonUIDataSource extends SimpleTableUIDataSource
{
  private CaptureStatisticsComparisonDataSource m_dataSource;
  private CapturedWorkloadBean m_workload;

  public CaptureStatisticsComparisonUIDataSource(CaptureStatisticsComparisonDataSource dataSource)
  {
    super(dataSource);
    m_dataSource = dataSource;
  }

  /**
   * @param workload the capture whose statistics populate reads
   */
  public void initialize(CapturedWorkloadBean workload)
  {
    // Without this call, populate does nothing.
    m_workload = workload;
  }

  public void populate(PageInfo pageInfo) throws SQLException
  {
    EMConnection conn = LoginController.getEMConnection(pageInfo.getServletRequest());
    // With no connection or no workload, the data source is not called and keeps whatever rows it
    // already held.
    if (conn != null && m_workload != null)
      m_dataSource.populate(conn, m_workload.getId());
  }
}
