/*
 * Holds the page views of the shown metrics, in the order given, and the index of the selected
 * one, which starts at the first.
 */
package oracle.sysman.db.bsln;

import oracle.sysman.emo.bsln.DataSource;

/**
 * View of the metrics a page shows, one of them selected (the first, unless chosen).
 */
public class DataSourcesView
{
  private DataSourceView[] m_items;
  private int m_selected;

  public DataSourcesView(BaselinePageView pageView, DataSource[] dataSrcs)
  {
    m_items = new DataSourceView[dataSrcs.length];
    for (int i = 0; i < dataSrcs.length; i++)
      m_items[i] = new DataSourceView(pageView, dataSrcs[i]);
  }

  public DataSourceView[] getItems()
  {
    return m_items;
  }

  /** @return the selected metric, or null when there is none */
  public DataSourceView getDataSource()
  {
    // An empty list gives null instead of an index error.
    return m_items.length == 0 ? null : m_items[m_selected];
  }

  /** Selects the metric of this GUID; an unknown GUID changes nothing. */
  public void setDataSource(String guid)
  {
    // The loop does not stop at a match, so when a GUID repeats, the last metric with it is
    // selected.
    for (int i = 0; i < m_items.length; i++)
      if (m_items[i].getGuid().equals(guid))
        m_selected = i;
  }
}
