/*
 * Collector target for SGA hang analysis that never opens a database connection and reads
 * everything through a remote agent client, built on first use and cached in m_emdClient. HAMetric
 * reaches that client through getEMDClient to fetch its payloads. The detail table lists two
 * metrics, HANG_ANALYSIS run by DbHangAnalyze and HANG_DRILLDOWN run by HAMetric.
 */
package oracle.sysman.emo.perf.metric.rt;

import javax.servlet.ServletContext;

import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorTargetFactory;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorThread;

import org.apache.log4j.Category;

public class HangAnalyzeMetricCollectorTarget extends DbMetricCollectorTarget {

  /**
   * Return the static metric detail array
   */
  public String[][] getMetricDetails() {
    return s_metricDetails;
  }

  /**
   * Overrides the getConnection() method to return null to prevent any connection being 
   * established.
   * 
   * @return null
   * @throws Exception
   */
  public synchronized Object getConnection(MetricCollectorThread thread)
    throws Exception {
    // Collectors on this target get no connection, so they must read through getEMDClient instead.
    return null;
  }

  
  /**
   * Creates an EMDClient for fetching the metric data
   *
   * @return the remote EMDClient
   */
  EMDClient getEMDClient() {

    // Once built, the client is reused. If the URL lookup fails or throws, the field stays null,
    // so callers get null and the next call tries again.
    if (m_emdClient == null) {

      try {
        MetricCollectorTargetFactory factory = 
          this.getTargetFactory();
        String emdUrl = null;
        ServletContext context = factory.getServletContext();

        // Without a servlet context the URL stays null and the error branch below is taken.
        if (context != null) {
          emdUrl = SgaMetricCollectorTarget.getEmdURL(context, this.getTargetName(), "oracle_database");
        }
        if (emdUrl == null) {
           s_log.error("Failed to retrieve Agent URL for SGA Hang Analysis Collector Target");
        }
         else {
          if (s_log.isDebugEnabled()) {
            s_log.debug("SGADEBUG: Agent URL: " + emdUrl);
          }
          m_emdClient = EMDClient.createRemoteEMDClient(emdUrl);
        }
      }
      
      catch (Exception e) {
        s_log.error(e, e);
      }
    }

    return m_emdClient;
  }

  /** Metric detail arrays */
  private static final String[][] s_metricDetails = 
  {
      {"HANG_ANALYSIS",
      "DbHangAnalyze",  
      "SGA_THREAD2",
      "true",
      "2",
      "true",
      "60"},
      {"HANG_DRILLDOWN",
      "HAMetric",  
      "SGA_THREAD2",
      "false",
      "1",
      "false",
      "60"}
  };

  private static org.apache.log4j.Category s_log = 
    org.apache.log4j.Category.getInstance("em.db.perf.sgatarget");
}
