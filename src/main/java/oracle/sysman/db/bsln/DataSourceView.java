/*
 * Page view of one metric of a baseline. Every getter reads the wrapped DataSource at call time,
 * so nothing is cached here and the values follow any change to that object.
 */
package oracle.sysman.db.bsln;

import oracle.sysman.emo.bsln.DataSource;

/**
 * View of one metric of a baseline: its names and statistics.
 */
public class DataSourceView
{
  private BaselinePageView m_pageView;
  private DataSource m_dataSource;

  public DataSourceView(BaselinePageView pageView, DataSource dataSource)
  {
    m_pageView = pageView;
    m_dataSource = dataSource;
  }

  /**
   * Exposes the wrapped metric; MetricCategoryView reads its category through it.
   */
  public DataSource getDataSource()
  {
    return m_dataSource;
  }

  public String getGuid()
  {
    return m_dataSource.getGuid();
  }

  public String getMetricName()
  {
    return m_dataSource.getMetricName();
  }

  public String getMetricColumn()
  {
    return m_dataSource.getMetricColumn();
  }

  public int getSampleCount()
  {
    return m_dataSource.getSampleCount();
  }

  public Double getAverage()
  {
    return m_dataSource.getAverage();
  }

  public Double getMinimum()
  {
    return m_dataSource.getMinimum();
  }

  public Double getMaximum()
  {
    return m_dataSource.getMaximum();
  }

  /**
   * @return the normalized chart's points, as DataSource.getNormalizedValues gives them
   */
  public java.util.Vector getNormalizedValues()
  {
    return m_dataSource.getNormalizedValues();
  }

  public String getThresholdMethod()
  {
    return m_dataSource.getThresholdMethod();
  }
}
