/*
 * Draws a stacked area chart of wait values into an image. Callers set the curve count, names,
 * times, values, maximum and icons, then call getImage. getImage lays every curve over the times
 * of curve 0 only, stacks each curve on the sum of those before it, and marks icons below the time
 * axis. setCurveCount must come before setTimes(ArrayList), which copies one time list to as many
 * curves as were counted at that moment.
 */
package oracle.sysman.emo.perf.bean;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The area chart of a database's waits over time, with a slider that picks
 * the detail interval. Times are in milliseconds.
 */
public class BaseWaitsAreaChart
{
  private Locale m_locale;
  /**
   * One array of times per curve; with no curves there are no points, and the begin and end times
   * then read as 0.
   */
  private long[][] m_times = new long[0][];
  private Object m_sliderLeft;
  private Object m_sliderRight;

  private int m_curveCount;
  private ArrayList m_names = new ArrayList();
  private ArrayList m_values = new ArrayList();
  /**
   * -1 means unset; getImage then uses 1 as the axis top, as it does for any value not above 0.
   */
  private double m_maxValue = -1;
  /**
   * -1 selects no icon, because no icon index matches it.
   */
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
    // Always at least one row, so a count of 0 still keeps the times; all rows share one array, so
    // changing one changes them all.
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

  /** the curves' colours, in the order of their names: CPU, user I/O, other waits */
  private static final Color[] s_colors = { Color.green, Color.blue, Color.pink };

  /**
   * Draws the chart: the curves stacked, each filled down to the one below, on a value axis
   * from 0 to the maximum value, with the legend above and the icons, the selected one red,
   * below the time axis.
   */
  public BufferedImage getImage(int width, int height)
  {
    int left = 50, right = 10, top = 25, bottom = 40;
    int plotW = width - left - right, plotH = height - top - bottom;
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, width, height);
    double max = m_maxValue > 0 ? m_maxValue : 1;
    long begin = getBeginTime();
    // span is at least 1 ms, so one point or no points never divides by zero.
    double span = Math.max(getEndTime() - begin, 1);
    int n = getPointCount(0);
    int[] below = new int[n];
    int[] xs = new int[n];
    for (int i = 0; i < n; i++)
    {
      // x maps time linearly across the plot: with begin 0, end 600000, plotW 500 and a time of
      // 300000, x = 50 + 250 = 300.
      xs[i] = left + (int)Math.round((m_times[0][i] - begin) * plotW / span);
      below[i] = top + plotH;
    }
    double[] sum = new double[n];
    // Values are read n per curve, curve after curve; the loop stops at the first curve whose
    // values are incomplete and skips the later curves too.
    for (int c = 0; c < m_curveCount && m_values.size() >= (c + 1) * n; c++)
    {
      Polygon area = new Polygon();
      int[] upper = new int[n];
      for (int i = 0; i < n; i++)
      {
        sum[i] += ((Number)m_values.get(c * n + i)).doubleValue();
        // The curve's top is the running sum, clipped at max: with plotH 200, max 4 and a sum of
        // 1, upper is top + 200 - 50.
        upper[i] = top + plotH - (int)Math.round(Math.min(sum[i], max) * plotH / max);
        area.addPoint(xs[i], upper[i]);
      }
      // Walking back along the lower edge closes the polygon between this curve's top and the
      // previous curve's top.
      for (int i = n - 1; i >= 0; i--)
        area.addPoint(xs[i], below[i]);
      g.setColor(s_colors[c % s_colors.length]);
      g.fillPolygon(area);
      // The next curve fills down to this curve's top, which gives the stacking; the first curve
      // fills down to the axis.
      below = upper;
      // Legend boxes sit 120 pixels apart, one per drawn curve; the colours repeat after the third
      // curve.
      g.fillRect(left + c * 120, 8, 10, 10);
      g.setColor(Color.black);
      if (c < m_names.size())
        g.drawString(String.valueOf(m_names.get(c)), left + c * 120 + 14, 18);
    }
    g.setColor(Color.black);
    g.drawRect(left, top, plotW, plotH);
    NumberFormat nf = NumberFormat.getNumberInstance(m_locale);
    nf.setMaximumFractionDigits(1);
    // Five labels, from 0 to max in quarters, each with at most one decimal.
    for (int i = 0; i <= 4; i++)
      g.drawString(nf.format(max * i / 4), 4, top + plotH - plotH * i / 4 + 4);
    DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, m_locale);
    if (n > 0)
    {
      g.drawString(df.format(new Date(begin)), left, height - 4);
      g.drawString(df.format(new Date(getEndTime())), left + plotW - 40, height - 4);
    }
    for (int i = 0; i < m_icons.size(); i++)
    {
      // Icons use the same time mapping as the points, so an icon outside the time range is drawn
      // outside the plot.
      int x = left + (int)Math.round((((Long)m_icons.get(i)).longValue() - begin) * plotW / span);
      g.setColor(i == m_indexOfSelectedIcon ? Color.red : Color.darkGray);
      g.fillPolygon(new int[] { x, x - 5, x + 5 }, new int[] { top + plotH + 2, top + plotH + 12,
                                                               top + plotH + 12 }, 3);
    }
    return image;
  }
}
