/*
 * Collects what the metric baselines status page shows. That is the names of the target's static
 * baselines, with one selected, offered for activation, plus the shown name of the active
 * baseline. It also holds the days of metric data collected and kept, the subinterval keys and the
 * URIs of the linked actions. _getMaximumInterval combines the collected and kept days into the
 * longest rolling interval the page may offer.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;
import java.util.Vector;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;
import oracle.sysman.emo.bsln.Baseline;

/**
 * View object of the baseline system status page: the target's static baselines to choose the
 * active one from, the rolling choice, the collected and kept days of metric data, and the
 * subinterval keys offered.
 */
public class SystemStatusPageView extends BaselinePageView
{
  /**
   * Created with the view and filled only through addStaticBaselines, which writes straight into
   * its package-private name list.
   */
  private StaticBaselines m_staticBaselines = new StaticBaselines();
  private int m_accumulation;
  private int m_retention;
  private String m_activeBaselineName;
  private String[] m_subintervalKeys;
  private String m_enableBaseliningURI;
  private String m_retentionURI;
  private String m_baselineThresholdsURI;

  public SystemStatusPageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    super(results, state, locale, contextPath);
  }

  protected void _initialize()
  {
    m_helpTopic = "oemdba_consens_metric_baselines_page";
  }

  /**
   * Offers the static ones of the given baselines.
   */
  public void addStaticBaselines(Baseline[] bslns)
  {
    // Rolling baselines are skipped. Each call appends, so a second call adds the same names
    // again.
    for (int i = 0; i < bslns.length; i++)
      if (bslns[i].isStatic())
        m_staticBaselines.m_names.addElement(bslns[i].getName());
  }

  public StaticBaselines getStaticBaselines()
  {
    return m_staticBaselines;
  }

  /**
   * @param accumulation the days of metric data collected
   * @param retention the days metric data is kept
   */
  public void setAccumulationAndRetention(int accumulation, int retention)
  {
    m_accumulation = accumulation;
    m_retention = retention;
  }

  public int getAccumulation()
  {
    return m_accumulation;
  }

  public int getRetention()
  {
    return m_retention;
  }

  /**
   * @return the longest rolling interval, in days: the data collected, within what is kept
   */
  int _getMaximumInterval()
  {
    // A retention of zero or less counts as no limit. For example, 20 days collected and 8 kept
    // give 8, while 20 collected and 0 kept give 20.
    return (m_retention > 0) ? Math.min(m_accumulation, m_retention) : m_accumulation;
  }

  public void setActiveBaseline(Baseline active)
  {
    // active must not be null, because getName calls its methods; a rolling baseline yields its
    // "Trailing N Days" text.
    m_activeBaselineName = BaselineView.getName(active, m_locale);
  }

  public String getActiveBaselineName()
  {
    return m_activeBaselineName;
  }

  public void setSubintervalKeys(String[] keys)
  {
    m_subintervalKeys = keys;
  }

  public String[] getSubintervalKeys()
  {
    return m_subintervalKeys;
  }

  public void setEnableBaseliningURI(String uri)
  {
    m_enableBaseliningURI = uri;
  }

  public String getEnableBaseliningURI()
  {
    return m_enableBaseliningURI;
  }

  public void setRetentionURI(String uri)
  {
    m_retentionURI = uri;
  }

  public String getRetentionURI()
  {
    return m_retentionURI;
  }

  public void setBaselineThresholdsURI(String uri)
  {
    m_baselineThresholdsURI = uri;
  }

  public String getBaselineThresholdsURI()
  {
    return m_baselineThresholdsURI;
  }

  /**
   * The names of the static baselines, one of them selected.
   */
  public static class StaticBaselines
  {
    Vector m_names = new Vector();
    /**
     * Not checked against the names, so any string is accepted.
     */
    private String m_selected;

    public Vector getNames()
    {
      return m_names;
    }

    public void setSelectedBaseline(String name)
    {
      m_selected = name;
    }

    public String getSelectedBaseline()
    {
      return m_selected;
    }
  }
}
