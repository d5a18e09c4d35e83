/*
 * Picks the agent query from the context's analysis area, fetches the latest sample through
 * SGASubMetricUtils and splits its first payload into rows of columns. The first column of row 0
 * becomes the session count. Rows 1 onward become HangAnalyzeRecords stamped with the sample's
 * time, which also becomes the result's compute time. A VersionedContext lets a page switch
 * between local and global analysis; without one, the collector's own target is analysed locally.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.util.ArrayList;
import java.util.Date;

import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.perf.metric.eng.MetricCached;

/**
 * The HANG_ANALYSIS metric of the hang analysis collector target: the agent's latest hang
 * analysis of the database, read from its "sga_stats" metric, query HANGANALYZE for the local
 * instance or GLOBALHANGANALYZE for all instances of a cluster database. The first row of the
 * latest sample holds the number of sessions; each other row describes a waiting or blocking
 * session: its node number, the node number of its blocker ("none" if it waits on nobody), its
 * instance number and its session id. The data object is
 * <code>Object[] { String sessions, Object[] HangAnalyzeRecord }</code>.
 */
public class DbHangAnalyze extends MetricCached
{
  /**
   * @param clientContext the VersionedContext of the page asking, or null for the local analysis
   *                      of the collector's own target
   * @return the analysis, or null if the agent has none
   */
  protected MetricResult getData(Date date, Object clientContext) throws Exception
  {
    // Any client context that is not a VersionedContext makes this cast throw.
    VersionedContext context = (VersionedContext) clientContext;
    if (context == null)
    {
      DbMetricCollectorTarget target =
        (DbMetricCollectorTarget) getCollectorThread().getTarget();
      // The default context always uses type "oracle_database", so its getRacProperty is "NO" and
      // its area "local".
      context = new VersionedContext(target.getEMDClient(), target.getTargetName(),
                                     "oracle_database");
    }
    // Every area other than "global", including the default "local", selects HANGANALYZE.
    String query = "global".equals(context.getAnalysisArea()) ? "GLOBALHANGANALYZE" : "HANGANALYZE";
    MetricResult metRes = SGASubMetricUtils.getData(context.m_client, context.m_targetName,
                                                    context.m_targetType, query);
    if (metRes == null || metRes.getValueRows().size() == 0)
      return null;

    // The payload's first element is the rows text and its second the sample's Date, as used
    // below.
    Object[] payload = (Object[]) SGASubMetricUtils.getPayloads(metRes).get(0);
    ArrayList rows = SGASubMetricUtils.getPayloadRows((String) payload[0]);
    long computeTime = ((Date) payload[1]).getTime();
    // Row 0 holds the count, so there is one record fewer than rows: 4 rows give 3 records,
    // records[0] built from row 1.
    Object[] records = new Object[rows.size() - 1];
    for (int i = 1; i < rows.size(); i++)
    {
      ArrayList cols = (ArrayList) rows.get(i);
      records[i - 1] = new HangAnalyzeRecord((String) cols.get(0), (String) cols.get(1),
                                             (String) cols.get(2), (String) cols.get(3),
                                             computeTime);
    }
    MetricResult result = new MetricResult();
    result.setComputeTime(computeTime);
    // The session count stays the raw string of row 0, column 0.
    result.setDataObject(new Object[] { ((ArrayList) rows.get(0)).get(0), records });
    return result;
  }

  /**
   * The hang analysis settings of one database target: the agent that monitors it and the area
   * analysed, "local" (the default) or "global".
   */
  public static class VersionedContext
  {
    private EMDClient m_client;
    private String m_targetName;
    private String m_targetType;
    /**
     * Read and written only through synchronized accessors, so a change made through one thread is
     * seen by the collection in another.
     */
    private String m_analysisArea = "local";

    public VersionedContext(EMDClient client, String targetName, String targetType)
    {
      m_client = client;
      m_targetName = targetName;
      m_targetType = targetType;
    }

    public synchronized String getAnalysisArea()
    {
      return m_analysisArea;
    }

    /**
     * @param analysisArea the new area; null keeps the current one
     */
    public synchronized void setAnalysisArea(String analysisArea)
    {
      if (analysisArea != null)
        m_analysisArea = analysisArea;
    }

    /**
     * @return "YES" for a cluster database, whose sessions may wait across instances, else "NO"
     */
    public String getRacProperty()
    {
      // For example, type "rac_database" gives "YES"; "oracle_database" gives "NO".
      return "rac_database".equals(m_targetType) ? "YES" : "NO";
    }
  }
}
