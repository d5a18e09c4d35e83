/*
 * An abstract two-column data source for LineGraph. The constructor sets the locale and resolves
 * the axis titles from a message bundle. populate replaces the points with the rows of a query and
 * picks the highlighted point, and the accessors read the points back by row. Subclasses call
 * populate and use getOriginalX for the current setting's x.
 */
package oracle.sysman.db.adm.util;

import java.awt.geom.Point2D;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The points of a LineGraph, in ascending x: column 0 holds the x values, column 1 the y values.
 * It also holds the titles of the axes, the font to draw with and the highlighted point.
 */
public abstract class LineGraphDataSource extends AbstractTwoDDataSource
{
  /**
   * Each element is a double[2] of {x, y}, in the order the rows were added.
   */
  private Vector m_points = new Vector();
  /**
   * The titles are resolved once, in the constructor's locale.
   */
  private String[] m_titles;
  private String m_font = "SansSerif";
  private Point2D.Double m_highlight = null;

  /**
   * @param bundle the class name of the message bundle holding the titles of the axes
   * @param xTitle the key of the x axis title
   * @param yTitle the key of the y axis title
   */
  protected LineGraphDataSource(Locale locale, String bundle, String xTitle, String yTitle)
  {
    // The locale is set before anything else, and LineGraph uses it for number formats.
    setLocale(locale);
    // A missing bundle or key throws MissingResourceException out of the constructor.
    ResourceBundle rb = ResourceBundle.getBundle(bundle, locale);
    m_titles = new String[] { rb.getString(xTitle), rb.getString(yTitle) };
  }

  public int getRowCount()
  {
    return m_points.size();
  }

  public int getColumnCount()
  {
    return 2;
  }

  public String[] getColumnNames()
  {
    return m_titles;
  }

  public Object getDataAt(int rowIndex, int columnIndex)
  {
    // The value is boxed as a Double; a column index other than 0 or 1 throws
    // ArrayIndexOutOfBoundsException.
    return new Double(((double[]) m_points.elementAt(rowIndex))[columnIndex]);
  }

  public double getX(int rowIndex)
  {
    return ((double[]) m_points.elementAt(rowIndex))[0];
  }

  public double getY(int rowIndex)
  {
    return ((double[]) m_points.elementAt(rowIndex))[1];
  }

  public String getFont()
  {
    return m_font;
  }

  /**
   * @param font the name of the font the graph draws its text with
   */
  public void setFont(String font)
  {
    m_font = font;
  }

  public void setHighlightPoint(double x, double y)
  {
    m_highlight = new Point2D.Double(x, y);
  }

  /**
   * @return the highlighted point, or null
   */
  public Point2D.Double getHighlightPoint()
  {
    return m_highlight;
  }

  /**
   * Reads the points from a query whose columns are x, y and the factor of x to the current
   * setting. The point whose factor is 1, the current setting, becomes the highlighted point.
   * A failed query leaves no points, and is logged.
   */
  protected void populate(EMConnection conn, String query)
  {
    // Clearing first makes repeated calls replace the points and the highlight instead of adding
    // to them.
    m_points.removeAllElements();
    m_highlight = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(query);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        // Rows are kept in the query's order, so an ascending x depends on the query ordering
        // them.
        m_points.addElement(new double[] { rs.getDouble(1), rs.getDouble(2) });
        // The factor is compared exactly. If several rows have factor 1 the last one wins, and an
        // SQL NULL reads as 0 and is never highlighted.
        if (rs.getDouble(3) == 1)
          setHighlightPoint(rs.getDouble(1), rs.getDouble(2));
      }
    }
    catch (SQLException e)
    {
      // The exception is logged, not rethrown; rows read before a failure partway through the
      // result stay in the list.
      s_log.error(e, e);
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * @return the x of the current setting (factor 1), or 0 if there is none
   */
  protected float getOriginalX()
  {
    // The value is narrowed to float.
    return m_highlight == null ? 0 : (float) m_highlight.getX();
  }

  private static Category s_log = Category.getInstance("em.db.adm.memory");
}
