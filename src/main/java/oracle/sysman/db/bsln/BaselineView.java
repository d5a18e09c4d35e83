/*
 * Wraps a Baseline and the metrics a page shows of it, for rendering. The static getName gives the
 * name users see and also serves messages built outside a page. The category getters build fresh
 * MetricCategoryView objects, which filter the shown metrics by category each time they are asked.
 */
package oracle.sysman.db.bsln;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.sysman.emo.bsln.Baseline;
import oracle.sysman.emo.bsln.DataSource;

/**
 * View of one baseline and the metrics a page shows of it, with the metrics grouped into the
 * performance, demand and workload categories of the normalized charts.
 */
public class BaselineView
{
  private BaselinePageView m_pageView;
  private Baseline m_baseline;
  private DataSourcesView m_dataSources;

  public BaselineView(BaselinePageView pageView, Baseline bsln, DataSource[] dataSrcs)
  {
    m_pageView = pageView;
    m_baseline = bsln;
    m_dataSources = new DataSourcesView(pageView, dataSrcs);
  }

  /**
   * @return the name users see: a static baseline's own name, or "Trailing N Days"
   */
  public static String getName(Baseline bsln, Locale locale)
  {
    if (bsln.isStatic())
      return bsln.getName();
    // A rolling baseline shows no name of its own, so its interval fills the pattern: 7 days gives
    // "Trailing 7 Days" in the English texts. MessageFormat formats the number for the locale, so
    // 1000 shows as "1,000" in English.
    return MessageFormat.format(ResourceBundle.getBundle(BaselineMsg.class.getName(), locale)
                                  .getString("ATTRVALFMT_NAMEMOVING"),
                                new Object[] { Integer.valueOf(bsln.getIntervalDays()) });
  }

  public Baseline getBaseline()
  {
    return m_baseline;
  }

  public String getName()
  {
    return getName(m_baseline, m_pageView.getLocale());
  }

  public DataSourcesView getDataSources()
  {
    return m_dataSources;
  }

  /** @return the GUIDs of the shown metrics, comma separated */
  public String getDataSourceGuids()
  {
    // GUIDs "A" and "B" give "A,B"; no metrics give an empty string.
    StringBuffer guids = new StringBuffer();
    DataSourceView[] views = m_dataSources.getItems();
    for (int i = 0; i < views.length; i++)
      guids.append(i > 0 ? "," : "").append(views[i].getGuid());
    return guids.toString();
  }

  public MetricCategoryView getPerformanceCategory()
  {
    return new MetricCategoryView(this, "performance");
  }

  public MetricCategoryView getDemandCategory()
  {
    return new MetricCategoryView(this, "demand");
  }

  public MetricCategoryView getWorkloadCategory()
  {
    return new MetricCategoryView(this, "workload");
  }
}
