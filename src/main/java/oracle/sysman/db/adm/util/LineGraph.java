/*
 * Renders a LineGraphDataSource into an RGB image of a fixed size. getRange derives the axis
 * bounds from all rows, and toPixelX and toPixelY map data values into the plot area inside the
 * borders. getImage draws, in order, the background, grid and axis labels, titles and frame, the
 * line, the drawExtras hook and the highlighted point. hitDetect uses the same mapping to turn a
 * click back into a data point. Every pixel conversion recomputes the range from the data source's
 * current rows. Subclasses can change formatY and drawExtras.
 */
package oracle.sysman.db.adm.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;

/**
 * A line chart of the points of a LineGraphDataSource, drawn into an image inside the given
 * borders, with a grid, labelled axes and the data source's highlighted point marked. A click
 * on the image finds the point of the line at the clicked x.
 */
public class LineGraph
{
  private LineGraphDataSource m_ds;
  /**
   * The four borders are the pixels between the image edge and the plot area, and they hold the
   * labels and titles.
   */
  private int m_top = 10;
  private int m_left = 50;
  private int m_right = 10;
  private int m_bottom = 50;
  /**
   * The number of grid intervals is the plot size divided by this spacing, rounded down.
   */
  private int m_gridX = 50;
  private int m_gridY = 50;
  private boolean m_drawMarkers = true;
  private boolean m_xFromZero = false;
  private boolean m_yFromZero = false;
  private Dimension m_dimension = new Dimension(400, 300);

  public LineGraph(LineGraphDataSource ds)
  {
    m_ds = ds;
  }

  public LineGraphDataSource getDataSource()
  {
    return m_ds;
  }

  public void setTopBorder(int border)
  {
    m_top = border;
  }

  public void setLeftBorder(int border)
  {
    m_left = border;
  }

  public void setRightBorder(int border)
  {
    m_right = border;
  }

  public void setBottomBorder(int border)
  {
    m_bottom = border;
  }

  /**
   * @param spacing the wished pixels between the vertical grid lines
   */
  public void setIdealGridSpacingX(int spacing)
  {
    m_gridX = spacing;
  }

  public void setIdealGridSpacingY(int spacing)
  {
    m_gridY = spacing;
  }

  public void setDrawMarkers(boolean drawMarkers)
  {
    m_drawMarkers = drawMarkers;
  }

  public void setDimension(Dimension dimension)
  {
    m_dimension = dimension;
  }

  public void setXAxisMustStartAtZero(boolean fromZero)
  {
    m_xFromZero = fromZero;
  }

  public void setYAxisMustStartAtZero(boolean fromZero)
  {
    m_yFromZero = fromZero;
  }

  /**
   * @return the smallest and largest x, then y, of the axes
   */
  private double[] getRange()
  {
    // The minimums start at MAX_VALUE so the first point replaces them, or at 0 when the axis must
    // start at zero, which keeps 0 in range for non-negative data.
    double[] r = { m_xFromZero ? 0 : Double.MAX_VALUE, -Double.MAX_VALUE,
                   m_yFromZero ? 0 : Double.MAX_VALUE, -Double.MAX_VALUE };
    for (int i = 0; i < m_ds.getRowCount(); i++)
    {
      r[0] = Math.min(r[0], m_ds.getX(i));
      r[1] = Math.max(r[1], m_ds.getX(i));
      r[2] = Math.min(r[2], m_ds.getY(i));
      r[3] = Math.max(r[3], m_ds.getY(i));
    }
    // Equal values widen the range by 1, so every y equal to 5 gives an axis from 5 to 6 and the
    // scale never divides by zero.
    if (r[1] <= r[0])
      r[1] = r[0] + 1;
    if (r[3] <= r[2])
      r[3] = r[2] + 1;
    return r;
  }

  protected int toPixelX(double x)
  {
    double[] r = getRange();
    // With the defaults the plot is 400-50-10 = 340 pixels wide, so on a range from 0 to 10, x = 5
    // maps to 50 + 170 = 220.
    return m_left + (int) Math.round((x - r[0]) / (r[1] - r[0]) *
                                     (m_dimension.width - m_left - m_right));
  }

  protected int toPixelY(double y)
  {
    double[] r = getRange();
    // Pixel y grows downwards, so the value is subtracted from the plot bottom. With the defaults
    // the plot is 240 pixels high, so on a range from 0 to 10, y = 5 maps to 250 - 120 = 130.
    return m_dimension.height - m_bottom -
      (int) Math.round((y - r[2]) / (r[3] - r[2]) * (m_dimension.height - m_top - m_bottom));
  }

  /**
   * @return the point of the line nearest to the clicked x, or null for a click outside the
   *         plot area or a graph without points
   */
  public HitData hitDetect(int x, int y)
  {
    // The click's y only has to lie inside the plot; the point is chosen by x alone.
    if (m_ds.getRowCount() == 0 || x < m_left || x > m_dimension.width - m_right ||
        y < m_top || y > m_dimension.height - m_bottom)
      return null;
    int nearest = 0;
    // The strict less-than keeps the earlier point when two are equally near.
    for (int i = 1; i < m_ds.getRowCount(); i++)
      if (Math.abs(toPixelX(m_ds.getX(i)) - x) < Math.abs(toPixelX(m_ds.getX(nearest)) - x))
        nearest = i;
    return new HitData(m_ds.getX(nearest), m_ds.getY(nearest));
  }

  /**
   * @return the text of a value on the y axis
   */
  protected String formatY(double y)
  {
    // The number keeps at most one fraction digit, with the locale's grouping, so 1234.56 shows as
    // 1,234.6 in a US locale.
    NumberFormat nf = NumberFormat.getInstance(m_ds.getLocale());
    nf.setMaximumFractionDigits(1);
    return nf.format(y);
  }

  /**
   * Draws what a kind of graph adds over the line; nothing here.
   *
   * @param top the pixel y of the top of the plot area
   * @param bottom the pixel y of its bottom
   */
  protected void drawExtras(Graphics2D g, int top, int bottom)
  {
  }

  /**
   * @return the graph drawn at its dimension
   */
  public BufferedImage getImage()
  {
    int w = m_dimension.width;
    int h = m_dimension.height;
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, w, h);
    g.setFont(new Font(m_ds.getFont(), Font.PLAIN, 10));
    NumberFormat nf = NumberFormat.getInstance(m_ds.getLocale());
    double[] r = getRange();
    // With the defaults there are 340/50 = 6 intervals and so 7 lines. Math.max keeps at least one
    // interval for a plot smaller than the spacing.
    int linesX = Math.max(1, (w - m_left - m_right) / m_gridX);
    int linesY = Math.max(1, (h - m_top - m_bottom) / m_gridY);
    for (int i = 0; i <= linesX; i++)
    {
      // Grid values are spaced evenly over the range.
      double x = r[0] + (r[1] - r[0]) * i / linesX;
      g.setColor(Color.lightGray);
      g.drawLine(toPixelX(x), m_top, toPixelX(x), h - m_bottom);
      g.setColor(Color.black);
      // X labels are rounded to whole numbers and placed 8 pixels left of the line and 14 pixels
      // below the plot.
      g.drawString(nf.format(Math.round(x)), toPixelX(x) - 8, h - m_bottom + 14);
    }
    for (int i = 0; i <= linesY; i++)
    {
      double y = r[2] + (r[3] - r[2]) * i / linesY;
      g.setColor(Color.lightGray);
      g.drawLine(m_left, toPixelY(y), w - m_right, toPixelY(y));
      g.setColor(Color.black);
      // Y labels sit 4 pixels from the image edge, inside the left border.
      g.drawString(formatY(y), 4, toPixelY(y) + 4);
    }
    String[] titles = m_ds.getColumnNames();
    // The two titles are drawn 32 and 46 pixels below the plot, inside the default 50-pixel bottom
    // border.
    g.drawString(titles[0], m_left, h - m_bottom + 32);
    g.drawString(titles[1], m_left, h - m_bottom + 46);
    g.drawRect(m_left, m_top, w - m_left - m_right, h - m_top - m_bottom);

    g.setColor(Color.blue);
    g.setStroke(new BasicStroke(2));
    // Points are joined in row order, so the line is only monotonic in x if the rows are in
    // ascending x.
    for (int i = 0; i < m_ds.getRowCount(); i++)
    {
      int px = toPixelX(m_ds.getX(i));
      int py = toPixelY(m_ds.getY(i));
      if (i > 0)
        g.drawLine(toPixelX(m_ds.getX(i - 1)), toPixelY(m_ds.getY(i - 1)), px, py);
      if (m_drawMarkers)
        g.fillRect(px - 2, py - 2, 5, 5);
    }
    // Extras are drawn over the line but under the highlight, so the highlight stays visible.
    drawExtras(g, m_top, h - m_bottom);
    // The highlight is drawn as a red vertical line at its x and a 9-pixel dot at the point.
    Point2D.Double highlight = m_ds.getHighlightPoint();
    if (highlight != null)
    {
      g.setColor(Color.red);
      g.setStroke(new BasicStroke(1));
      g.drawLine(toPixelX(highlight.getX()), m_top, toPixelX(highlight.getX()), h - m_bottom);
      g.fillOval(toPixelX(highlight.getX()) - 4, toPixelY(highlight.getY()) - 4, 9, 9);
    }
    return image;
  }

  /**
   * A point of the line found by hitDetect, in the data's units.
   */
  public static class HitData
  {
    private double m_x;
    private double m_y;

    public HitData(double x, double y)
    {
      m_x = x;
      m_y = y;
    }

    public double getHitX()
    {
      return m_x;
    }

    public double getHitY()
    {
      return m_y;
    }
  }
}
