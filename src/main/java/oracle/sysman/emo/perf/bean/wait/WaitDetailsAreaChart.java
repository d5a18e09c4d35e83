/*
 * Turns a target's collected rollup history into the curves of a stacked area chart and places its
 * slider. getWaitAreaChart reads the history, one MetricResult per collection. It builds one curve
 * per legend: one per wait state for the overview index, otherwise from the level data of the
 * class's wait state. Each point is that collection's session count divided by its sample count.
 * setSlider reads the history again to find the latest collection time. The wait class must be set
 * before the chart is built.
 */
package oracle.sysman.emo.perf.bean.wait;

import java.util.Vector;

import oracle.sysman.db.uix.DBUtil;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.perf.metric.ash.AshHelper;
import oracle.sysman.emo.perf.metric.ash.AshProcessedData;
import oracle.sysman.emo.perf.metric.ash.DimensionData;
import oracle.sysman.emo.perf.metric.rt.SGAWaitSubMetric;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * Builds the wait details area chart from the collected WAIT_ROLLUP (or ASH_ROLLUP) history: for
 * the Overview one
 * curve per wait state, otherwise one curve per wait event of the class, the sessions of each
 * collection averaged over the samples it rolls up.
 */
public class WaitDetailsAreaChart
{
  private WaitDetails m_waitDetails;
  private EMConnection m_conn;
  private String m_waitClass;
  private WaitEventAreaChart m_chart = new WaitEventAreaChart();
  private boolean m_stuckRight = true;
  private boolean m_showChart;

  public WaitDetailsAreaChart(WaitDetails waitDetails)
  {
    m_waitDetails = waitDetails;
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public void setWaitClass(String waitClass)
  {
    m_waitClass = waitClass;
  }

  /**
   * @return the chart, its curves rebuilt from the history collected so far
   */
  public WaitEventAreaChart getWaitAreaChart()
  {
    Vector history = _getHistory();
    Vector legends = new Vector();
    Vector times = new Vector();
    Vector values = new Vector();
    // An index that is neither the overview one nor zero or more gives every collection no curves,
    // so only the times are filled.
    int waitIdx = AshHelper.getWaitStateIndexForClass(m_waitClass);
    for (int t = 0; t < history.size(); t++)
    {
      MetricResult result = (MetricResult)history.elementAt(t);
      times.addElement(new Long(result.getComputeTime()));
      AshProcessedData data = (AshProcessedData)result.getDataObject();
      DimensionData sessions = data.getDimensionData(1);
      Vector curves = new Vector();
      if (waitIdx == AshHelper.OVERVIEW_IDX)
      {
        // The last wait state is left out of the overview; state 0 is labelled CPU Used and the
        // others by their class name.
        for (int s = 0; s < AshHelper.WAIT_STATE_COUNT - 1; s++)
        {
          Vector curve = new Vector();
          curve.addElement(s == 0 ? "CPU Used" : _stateName(s));
          curve.addElement(new Integer(sessions.getCount(0, s)));
          curves.addElement(curve);
        }
      }
      else if (waitIdx >= 0)
        curves = sessions.getLevelDataForWaitState(0, 0, waitIdx);
      // Example: a count of 12 over 4 samples adds 3.0 at slot t. The += lets curves that share a
      // legend add up.
      for (int c = 0; c < curves.size(); c++)
      {
        Vector curve = (Vector)curves.elementAt(c);
        // A curve holds its legend second to last and its session count last; the overview curves
        // built above are [name, count].
        String legend = (String)curve.elementAt(curve.size() - 2);
        int idx = legends.indexOf(legend);
        // A legend first seen at collection t gets a zeroed array with one slot per collection, so
        // its earlier points read 0 and every array lines up with times.
        if (idx < 0)
        {
          idx = legends.size();
          legends.addElement(legend);
          values.addElement(new double[history.size()]);
        }
        // the average over the samples the collection rolled up
        ((double[])values.elementAt(idx))[t] += ((Integer)curve.lastElement()).intValue() /
                                                (double)data.getSampleCount();
      }
    }
    m_chart.setCurves(legends, times, values);
    // The chart shows only once at least one collection exists.
    m_showChart = history.size() > 0;
    return m_chart;
  }

  /**
   * @return the name of a wait state that is a wait class
   */
  private static String _stateName(int waitIdx)
  {
    for (int i = 0; i < SGAWaitSubMetric.CLASSNAMES.length; i++)
      if (AshHelper.getWaitStateIndexForClass(SGAWaitSubMetric.CLASSNAMES[i]) == waitIdx)
        return SGAWaitSubMetric.CLASSNAMES[i];
    return null;
  }

  private Vector _getHistory()
  {
    // The SGA data source uses the oracle_database_sga target type and always WAIT_ROLLUP;
    // otherwise the page's own target type is used.
    boolean sga = "SGA".equals(m_waitDetails.getDatasource());
    String targetType = sga ? "oracle_database_sga" : m_waitDetails.getTargetType();
    // a database with the server manageability features keeps its active session history
    String metric = !sga && m_waitDetails.getIsSvrMan() ? "ASH_ROLLUP" : "WAIT_ROLLUP";
    Vector history = null;
    try
    {
      history = DBUtil.getMetricHistory(m_waitDetails.getServletRequest(),
                                        m_waitDetails.getTargetName(), targetType, metric);
    }
    catch (Exception e)
    {
      // A failed read is logged and treated as no history, so the chart comes out empty and
      // setSlider returns null.
      s_log.error(e, e);
    }
    return history == null ? new Vector() : history;
  }

  /**
   * Places the slider. Without a right edge, or with stuckRight and a right edge at or after the
   * latest collection, the interval ends at the latest collection.
   * @return the right edge, null when nothing has been collected
   */
  public Long setSlider(boolean stuckRight, Object leftLabel, Object rightLabel,
                        Long leftEdge, Long rightEdge)
  {
    Vector history = _getHistory();
    if (history.size() == 0)
      return null;
    long latest = ((MetricResult)history.lastElement()).getComputeTime();
    // Example: with the latest collection at 1000 and stuckRight true, a right edge of 1200 stays
    // stuck and moves to 1000, while a right edge of 900 stays at 900 and leaves the slider
    // unstuck.
    m_stuckRight = rightEdge == null || (stuckRight && rightEdge.longValue() >= latest);
    if (m_stuckRight)
      rightEdge = new Long(latest);
    if (leftEdge == null)
      leftEdge = new Long(rightEdge.longValue() - WaitDetails.RT_DETAIL_WINDOW_MILLI);
    m_chart.setSlider(leftEdge, rightEdge);
    return rightEdge;
  }

  public boolean isStuckRight()
  {
    return m_stuckRight;
  }

  public boolean getShowChart()
  {
    return m_showChart;
  }

  private static Category s_log = Category.getInstance("em.db.perf.waits");
}
