/*
 * Maps wait class names and event numbers to the wait state indexes that size and index the
 * per-state count arrays of DimensionData.
 */
package oracle.sysman.emo.perf.metric.ash;

import oracle.sysman.emo.perf.metric.rt.SGAWaitSubMetric;
import oracle.sysman.emo.perf.metric.rt.WaitsList;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * Wait state indexes of sampled sessions: 0 on CPU, then the wait classes in the order of
 * SGAWaitSubMetric.CLASSNAMES without Idle (the order of PerfColorUtil's colours), Idle last.
 * The Overview of all states is 100.
 */
public class AshHelper
{
  /** number of wait states: CPU, the wait classes */
  public static final int WAIT_STATE_COUNT = SGAWaitSubMetric.CLASSNAMES.length + 1;

  public static final int OVERVIEW_IDX = 100;

  private AshHelper()
  {
  }

  /**
   * @param className a wait class, "CPU Used" or "Overview"
   * @return its wait state index, -1 for an unknown name
   */
  public static int getWaitStateIndexForClass(String className)
  {
    if ("CPU Used".equals(className))
      return 0;
    if ("Overview".equals(className))
      return OVERVIEW_IDX;
    if ("Idle".equals(className))
      return WAIT_STATE_COUNT - 1;
    // Numbering starts after CPU and skips Idle, which always takes the last slot. Example:
    // classes A, Idle, B give CPU 0, A 1, B 2, Idle 3, with WAIT_STATE_COUNT 4. A null name
    // matches nothing and gives -1.
    int idx = 1;
    for (int i = 0; i < SGAWaitSubMetric.CLASSNAMES.length; i++)
    {
      if (SGAWaitSubMetric.CLASSNAMES[i].equals(className))
        return idx;
      if (!"Idle".equals(SGAWaitSubMetric.CLASSNAMES[i]))
        idx++;
    }
    return -1;
  }

  /**
   * @param eventNum an event number of v$event_name
   * @return the wait state index of the event's wait class
   */
  public static int getWaitStateIndexForEvent(int eventNum, EMConnection conn)
  {
    return getWaitStateIndexForClass(WaitsList.getWaitClass(eventNum, conn));
  }
}
