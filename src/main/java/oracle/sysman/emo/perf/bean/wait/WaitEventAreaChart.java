/*
 * Holds the data of an active-session area chart: curve names and curve values that pair up by
 * position over one shared list of sample times, plus an optional slider range. Package-private
 * setters fill it, and the public getters hand the stored objects back as they are.
 */
package oracle.sysman.emo.perf.bean.wait;

import java.util.Vector;

/**
 * The stacked area chart of active sessions over time: one curve per wait state (Overview) or
 * per wait event of a class, with the slider that selects the detail interval.
 */
public class WaitEventAreaChart
{
  private String m_chartName;
  private Vector m_legends = new Vector();
  private Vector m_times = new Vector();
  private Vector m_values = new Vector();
  private Long m_sliderLeft;
  private Long m_sliderRight;

  /**
   * Replaces the curves.
   * @param legends the curve names
   * @param times the sample times (Long)
   * @param values per curve, a double[] of the active sessions at each time
   */
  void setCurves(Vector legends, Vector times, Vector values)
  {
    // The given Vectors are kept, not copied, so later changes by the caller show in the chart;
    // getCurveCount counts legends only, so values must hold one entry per legend.
    m_legends = legends;
    m_times = times;
    m_values = values;
  }

  void setSlider(Long left, Long right)
  {
    m_sliderLeft = left;
    m_sliderRight = right;
  }

  public int getCurveCount()
  {
    return m_legends.size();
  }

  public String getCurveLegend(int idx)
  {
    return (String)m_legends.elementAt(idx);
  }

  public Vector getTimes()
  {
    return m_times;
  }

  public Vector getValues()
  {
    return m_values;
  }

  public void setChartName(String name)
  {
    m_chartName = name;
  }

  public String getChartName()
  {
    return m_chartName;
  }

  /**
   * @return the start of the detail interval, null when none is chosen
   */
  public Object getSliderLeft()
  {
    return m_sliderLeft;
  }

  public Object getSliderRight()
  {
    return m_sliderRight;
  }
}
