/*
 * Bundles the four parameters of a hang drilldown into one object that the constructor sets and
 * the getters only read afterwards.
 */
package oracle.sysman.emo.perf.metric.rt;

import oracle.sysman.emSDK.emd.comm.EMDClient;

/**
 * What a hang analysis drilldown asks about: the session, the analysis area ("local" or
 * "global") and, for the global area, the agent client and target of the instance the session
 * runs on.
 */
public class HangDrilldownContext
{
  private String m_analysisArea;
  private EMDClient m_instNumClnt;
  private String m_instNumTgtName;
  private String m_sid;

  /**
   * No argument is checked or copied: whatever the caller passes, null included, is what the
   * getters return, and the analysis area is kept as given.
   */
  public HangDrilldownContext(String analysisArea, EMDClient instNumClnt, String instNumTgtName,
                              String sid)
  {
    m_sid = sid;
    m_analysisArea = analysisArea;
    m_instNumClnt = instNumClnt;
    m_instNumTgtName = instNumTgtName;
  }

  public String getAnalysisArea()
  {
    return m_analysisArea;
  }

  public EMDClient getInstNumClnt()
  {
    return m_instNumClnt;
  }

  public String getInstNumTgtName()
  {
    return m_instNumTgtName;
  }

  public String getSid()
  {
    return m_sid;
  }
}
