/*
 * Holds one hang analysis entry as four strings and a time, all fixed at construction, with its
 * identity defined by its comma-joined text form.
 */
package oracle.sysman.emo.perf.metric.rt;

/**
 * One waiting or blocking session of a hang analysis: its node in the wait-for graph, the node
 * of the session blocking it ("none" when it waits on nobody), its instance and session id, and
 * the time the analysis first saw it. Two records are equal when they describe the same wait,
 * whenever they were seen, so a hang that lasts keeps its first record.
 */
public class HangAnalyzeRecord
{
  private String m_nodeNum;
  private String m_blockerNum;
  private String m_instNum;
  private String m_sid;
  private long m_computeTime;

  public HangAnalyzeRecord(String nodeNum, String blockerNum, String instNum, String sid,
                           long computeTime)
  {
    m_nodeNum = nodeNum;
    m_blockerNum = blockerNum;
    m_instNum = instNum;
    m_sid = sid;
    m_computeTime = computeTime;
  }

  public String getNodeNum()
  {
    return m_nodeNum;
  }

  public String getBlockerNum()
  {
    return m_blockerNum;
  }

  public String getInstNum()
  {
    return m_instNum;
  }

  public String getSid()
  {
    return m_sid;
  }

  /**
   * @return the time the analysis computed the record, in milliseconds
   */
  public long getComputeTime()
  {
    return m_computeTime;
  }

  /**
   * Compares the comma-joined node, blocker, instance and session id, so compute time never takes
   * part. For example, records printing "3,none,1,42" with times 1000 and 2000 are equal. A null
   * field prints as "null" and matches another null field.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof HangAnalyzeRecord))
      return false;
    HangAnalyzeRecord other = (HangAnalyzeRecord) obj;
    return toString().equals(other.toString());
  }

  /**
   * Hashes the same string that equals compares, so equal records land together in hash sets and
   * maps.
   */
  public int hashCode()
  {
    return toString().hashCode();
  }

  /**
   * Order is node, blocker, instance, sid; equals and hashCode depend on exactly this text.
   */
  public String toString()
  {
    return m_nodeNum + "," + m_blockerNum + "," + m_instNum + "," + m_sid;
  }
}
