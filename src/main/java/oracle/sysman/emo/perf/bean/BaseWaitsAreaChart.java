package oracle.sysman.emo.perf.bean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The area chart of a database's waits over time, with a slider that picks
 * the detail interval. Times are in milliseconds.
 */
public class BaseWaitsAreaChart
{
  private Locale m_locale;
  private long[][] m_times = new long[0][];
  private Object m_sliderLeft;
  private Object m_sliderRight;

  private int m_curveCount;
  private ArrayList m_names = new ArrayList();
  private ArrayList m_values = new ArrayList();
  private double m_maxValue = -1;
  private int m_indexOfSelectedIcon = -1;

  /**
   * The icons' times (Long, milliseconds) and their image names, by icon.
   */
  public ArrayList m_icons = new ArrayList();
  public ArrayList m_iconTypes = new ArrayList();

  public BaseWaitsAreaChart(Locale locale)
  {
    m_locale = locale;
  }

  /**
   * @param times the point times of each curve
   */
  public void setTimes(long[][] times)
  {
    m_times = times;
  }

  public int getPointCount(int curve)
  {
    return curve < m_times.length ? m_times[curve].length : 0;
  }

  public long getBeginTime()
  {
    return getPointCount(0) == 0 ? 0 : m_times[0][0];
  }

  public long getEndTime()
  {
    return getPointCount(0) == 0 ? 0 : m_times[0][m_times[0].length - 1];
  }

  /**
   * @return the slider's start time as a Long, or null when not set
   */
  public Object getSliderLeft()
  {
    return m_sliderLeft;
  }

  public Object getSliderRight()
  {
    return m_sliderRight;
  }

  public void setSliderStartTime(Long time)
  {
    m_sliderLeft = time;
  }

  public void setSliderEndTime(Long time)
  {
    m_sliderRight = time;
  }

  public void setCurveCount(int count)
  {
    m_curveCount = count;
  }

  public int getCurveCount()
  {
    return m_curveCount;
  }

  /**
   * @param names the curves' names
   */
  public void setNames(ArrayList names)
  {
    m_names = names;
  }

  public ArrayList getNames()
  {
    return m_names;
  }

  /**
   * Gives every curve the same point times.
   * @param times the times (Long, milliseconds)
   */
  public void setTimes(ArrayList times)
  {
    long[] t = new long[times.size()];
    for (int i = 0; i < t.length; i++)
      t[i] = ((Long)times.get(i)).longValue();
    long[][] all = new long[Math.max(m_curveCount, 1)][];
    for (int i = 0; i < all.length; i++)
      all[i] = t;
    setTimes(all);
  }

  /**
   * @param values the points' values (Double), curve after curve
   */
  public void setValues(ArrayList values)
  {
    m_values = values;
  }

  public ArrayList getValues()
  {
    return m_values;
  }

  /**
   * @param maxValue the top of the value axis
   */
  public void setMaxValue(double maxValue)
  {
    m_maxValue = maxValue;
  }

  public double getMaxValue()
  {
    return m_maxValue;
  }

  public void setIcons(ArrayList icons)
  {
    m_icons = icons;
  }

  public void setIconTypes(ArrayList iconTypes)
  {
    m_iconTypes = iconTypes;
  }

  public int getIndexOfSelectedIcon()
  {
    return m_indexOfSelectedIcon;
  }

  public void setIndexOfSelectedIcon(int index)
  {
    m_indexOfSelectedIcon = index;
  }
}
