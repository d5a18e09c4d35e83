/*
 * Turns the wait-class roll-up history of a database instance into arrays of average active
 * sessions, one per collection, and paints them as a stacked area chart. populate must run first:
 * it rebuilds the legend list, the collection times and the value arrays, which share one index
 * per collection. getImage reads all three, together with the subclass hooks for colours, header,
 * axis format and reference level. populate reads m_instance, which must be set beforehand, and
 * each call replaces the previous data rather than appending to it.
 */
package oracle.sysman.emo.smap;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.text.Format;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.uix.DBUtil;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.perf.metric.ash.AshProcessedData;
import oracle.sysman.emo.perf.metric.ash.DimensionData;
import oracle.sysman.emo.perf.metric.rt.PerfColorUtil;
import oracle.sysman.emo.perf.metric.rt.SGAWaitSubMetric;

/**
 * The base of the performance page's charts of a database instance: the active sessions of each
 * wait state (CPU, then the wait classes in the order of PerfColorUtil's colours) at each
 * collection of the WAIT_ROLLUP (or ASH_ROLLUP) metric, drawn as a stacked area chart into an image. Subclasses
 * give the names, colours, axis format and reference line.
 */
public abstract class GenericChart
{
  /**
   * Icon type of an icon that runs the performance diagnosis.
   */
  public static String ICON_HDM_RUN = "/images/hdmRun.gif";

  /**
   * populate reads this object's datasource, target name, target type, server manageability flag
   * and RAC flag, so it must be non-null before populate runs.
   */
  protected DBInstance m_instance;

  /**
   * populate replaces all three vectors. The empty defaults let getCurveCount and getImage run
   * before it, drawing only the frame and labels.
   */
  private Vector m_legends = new Vector();
  private Vector m_times = new Vector();
  private Vector m_values = new Vector();

  public abstract String getChartName();

  public abstract String getChartHeader();

  public abstract String getYAxisTitle();

  public abstract Format getYAxisLabelFormat();

  public abstract Object getMaxLevelValue();

  public abstract String getMaxLevelLabel();

  public abstract Color getMaxLevelColor();

  public abstract Color getCurveColor(int curveIndex);

  /**
   * Collects the instance's sessions now and reads the curves from the collected history (the
   * SGA target when the instance's datasource is SGA; the active session history roll-up on a
   * database that keeps one).
   */
  public void populate(ServletContext context, HttpServletRequest request)
    throws Exception
  {
    // An SGA datasource always uses the oracle_database_sga target type with WAIT_ROLLUP.
    // Otherwise the instance's own type is used, with ASH_ROLLUP when isSvrMan is true.
    boolean sga = "SGA".equals(m_instance.getDatasource());
    String targetType = sga ? "oracle_database_sga" : m_instance.getTargetType();
    // a database with the server manageability features keeps its active session history
    String metric = !sga && m_instance.isSvrMan() ? "ASH_ROLLUP" : "WAIT_ROLLUP";
    DBUtil.getMetricResult(request, m_instance.getTargetName(), targetType, metric);
    Vector history = DBUtil.getMetricHistory(request, m_instance.getTargetName(), targetType,
                                             metric);
    // The number of wait colours for the instance's RAC flag fixes both how many legend entries
    // are built and how many values each collection contributes.
    int count = PerfColorUtil.getWaitColorsList(m_instance.m_isRacInstance).size();
    m_legends = new Vector();
    m_legends.addElement("CPU Used");
    // CPU takes the first slot, followed by class names in CLASSNAMES order with Idle left out.
    // The loop stops once the legend holds count entries, so curve index c lines up with
    // values[c]. Example: with count 4 the legend is CPU Used plus the first three non-Idle class
    // names.
    for (int i = 0; i < SGAWaitSubMetric.CLASSNAMES.length && m_legends.size() < count; i++)
      if (!"Idle".equals(SGAWaitSubMetric.CLASSNAMES[i]))
        m_legends.addElement(SGAWaitSubMetric.CLASSNAMES[i]);
    m_times = new Vector();
    m_values = new Vector();
    for (int t = 0; history != null && t < history.size(); t++)
    {
      MetricResult result = (MetricResult)history.elementAt(t);
      // Collections without a data object are skipped for both times and values, so the two
      // vectors stay the same length and aligned by index.
      if (result.getDataObject() == null)
        continue;
      AshProcessedData data = (AshProcessedData)result.getDataObject();
      DimensionData sessions = data.getDimensionData(1);
      // Example: if a collection rolled up 60 samples and slot 0 counted 90, CPU gets 90 / 60 =
      // 1.5 average active sessions. The cast to double avoids integer division.
      double[] values = new double[count];
      // the average over the samples the collection rolled up
      for (int s = 0; s < count; s++)
        values[s] = sessions.getCount(0, s) / (double)data.getSampleCount();
      // The compute time is boxed as a Long, matching what getTimes documents.
      m_times.addElement(new Long(result.getComputeTime()));
      m_values.addElement(values);
    }
  }

  public int getCurveCount()
  {
    return m_legends.size();
  }

  public String getCurveLegend(int curveIndex)
  {
    return (String)m_legends.elementAt(curveIndex);
  }

  /**
   * @return the collection times (Long, milliseconds)
   */
  public Vector getTimes()
  {
    return m_times;
  }

  /**
   * @return per collection time, the value of each curve (double[])
   */
  public Vector getValues()
  {
    return m_values;
  }

  /**
   * @return the chart drawn: the curves stacked from the first, the reference line at the
   *         maximum level, the header and a legend of the curves
   */
  public BufferedImage getImage(int width, int height)
  {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, width, height);
    g.setFont(new Font("SansSerif", Font.PLAIN, 10));
    // The plot box leaves 50 pixels on the left for axis labels, 20 on top for the header, 120 on
    // the right for the legend and 30 below for the axis title. Example: a 400 by 200 image gives
    // a box from x 50 to 280 and y 20 to 170, 150 pixels tall.
    int left = 50, top = 20, right = width - 120, bottom = height - 30;

    // The vertical scale is the larger of the reference level (when it is a Number) and the
    // tallest stacked total over all collections, so both the line and every stack fit inside the
    // box.
    double max = 0;
    Object level = getMaxLevelValue();
    if (level instanceof Number)
      max = ((Number)level).doubleValue();
    for (int t = 0; t < m_values.size(); t++)
    {
      double sum = 0;
      double[] v = (double[])m_values.elementAt(t);
      for (int c = 0; c < v.length; c++)
        sum += v[c];
      max = Math.max(max, sum);
    }
    // With no data and no positive level, max would stay 0 and the scaling below would divide by
    // zero. Setting it to 1 keeps the scale finite.
    if (max <= 0)
      max = 1;
    // a single collection is drawn across the whole width
    int n = m_times.size() == 1 ? 2 : m_times.size();
    // Collections are spaced evenly by index, not by their timestamps. Example: three collections
    // in the 50 to 280 box land at x 50, 165 and 280.
    int[] xs = new int[n];
    for (int t = 0; t < n; t++)
      xs[t] = left + (right - left) * t / (n - 1);
    // The first curve's lower edge is the box bottom. Each later curve uses the previous curve's
    // upper edge, handed on at the end of the loop.
    int[] lower = new int[n];
    for (int t = 0; t < n; t++)
      lower[t] = bottom;
    for (int c = 0; c < getCurveCount(); c++)
    {
      Polygon area = new Polygon();
      int[] upper = new int[n];
      double[] sums = new double[n];
      for (int t = 0; t < n; t++)
      {
        // Math.min repeats the only collection at both x positions when n was widened from 1 to 2.
        double[] v = (double[])m_values.elementAt(Math.min(t, m_values.size() - 1));
        for (int k = 0; k <= c; k++)
          sums[t] += v[k];
        // The upper edge sits at the running total of curves 0 to c, scaled to the box. Example: a
        // total of 2 with max 4 in a 150-pixel box gives y = 170 - 75 = 95.
        upper[t] = bottom - (int)Math.round(sums[t] / max * (bottom - top));
        area.addPoint(xs[t], upper[t]);
      }
      // Walking back along the lower edge closes the polygon, so the filled area is only the band
      // this curve adds on top of the curves below it.
      for (int t = n - 1; t >= 0; t--)
        area.addPoint(xs[t], lower[t]);
      g.setColor(getCurveColor(c));
      g.fillPolygon(area);
      lower = upper;
      // The legend swatch still uses the curve colour set on g. Entries are stacked 14 pixels
      // apart beside the box.
      g.fillRect(right + 10, top + c * 14, 10, 10);
      g.setColor(Color.black);
      g.drawString(getCurveLegend(c), right + 24, top + c * 14 + 9);
    }
    g.setColor(Color.black);
    g.drawRect(left, top, right - left, bottom - top);
    g.drawString(getChartHeader(), left, top - 6);
    g.drawString(getYAxisTitle(), left, height - 8);
    Format f = getYAxisLabelFormat();
    // Only the ends of the scale are labelled, max at the top and 0 at the bottom, both through
    // the subclass's format.
    g.drawString(f.format(new Double(max)), 4, top + 4);
    g.drawString(f.format(new Double(0)), 4, bottom);
    if (level instanceof Number)
    {
      // The line uses the same scale as the curves, so a level equal to max lies on the top of the
      // box.
      int y = bottom - (int)Math.round(((Number)level).doubleValue() / max * (bottom - top));
      g.setColor(getMaxLevelColor());
      g.drawLine(left, y, right, y);
      g.drawString(getMaxLevelLabel(), left + 4, y - 2);
    }
    return image;
  }
}
