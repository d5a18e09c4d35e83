/*
 * Immutable pair of a snapshot id and its end time, as getTimestampAndSnapIDSets reads them from
 * each row of dba_hist_snapshot.
 */
package oracle.sysman.emo.perf.hist;

import java.sql.Timestamp;

/**
 * One snapshot of the workload repository: its id and the time it was taken.
 */
public class TimestampAndSnapIDSet
{
  private int m_snapID;
  private Timestamp m_timestamp;

  public TimestampAndSnapIDSet(int snapID, Timestamp timestamp)
  {
    m_snapID = snapID;
    m_timestamp = timestamp;
  }

  public int getSnapID()
  {
    return m_snapID;
  }

  public Timestamp getTimestamp()
  {
    return m_timestamp;
  }
}
