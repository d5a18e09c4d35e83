/*
 * Picks, from a baseline view, the shown metrics of one chart category and exposes them, together
 * with a session key, to the SVG chart. Only the category is stored, so every call filters the
 * baseline view's current metrics again.
 */
package oracle.sysman.db.bsln;

import java.util.Vector;

/**
 * The shown metrics of one chart category of a baseline ("performance", "demand" or
 * "workload"), with the data an SVG chart reads of them from the session.
 */
public class MetricCategoryView
{
  private BaselineView m_baselineView;
  private String m_category;

  public MetricCategoryView(BaselineView baselineView, String category)
  {
    m_baselineView = baselineView;
    m_category = category;
  }

  public String getCategory()
  {
    return m_category;
  }

  /** @return the shown metrics of this category */
  public DataSourceView[] getDataSources()
  {
    // Keeps the order in which the metrics are shown; a category without metrics gives an empty
    // array, never null.
    Vector views = new Vector();
    DataSourceView[] all = m_baselineView.getDataSources().getItems();
    for (int i = 0; i < all.length; i++)
      if (m_category.equals(all[i].getDataSource().getCategory()))
        views.addElement(all[i]);
    return (DataSourceView[])views.toArray(new DataSourceView[0]);
  }

  public SVGDataSource getSvgDataSource()
  {
    return new SVGDataSource();
  }

  /**
   * The chart data of the category, kept in the session under its key.
   */
  public class SVGDataSource
  {
    /** @return "bsln:" target name, type, baseline name and category, separated by ':' */
    public String getKey()
    {
      // Uses the baseline's own name, not its shown name: target "t1", type "x", baseline "B1" and
      // category "demand" give "bsln:t1:x:B1:demand".
      return "bsln:" + m_baselineView.getBaseline().getTargetName() + ":" +
             m_baselineView.getBaseline().getTargetType() + ":" +
             m_baselineView.getBaseline().getName() + ":" + m_category;
    }

    public DataSourceView[] getDataSources()
    {
      return MetricCategoryView.this.getDataSources();
    }
  }
}
