/*
 * Holds what every baseline page renders: the result data and page state from the controller, the
 * locale, and the view of one baseline with the metrics shown. The constructor calls the
 * overridable _initialize, which each subclass uses to set its help topic. The target name, target
 * type and baseline name getters read their values straight from the result data. setBaseline must
 * come before setDataSources, which only rebuilds a baseline view that already exists.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;
import oracle.sysman.emo.bsln.Baseline;
import oracle.sysman.emo.bsln.DataSource;

/**
 * View object of a baseline page: the page's values and messages, its state, and the view of
 * the baseline it shows.
 */
public class BaselinePageView
{
  protected MessageData m_results;
  protected DataObject m_state;
  protected Locale m_locale;
  protected String m_contextPath;
  protected BaselineView m_baselineView;
  protected String m_helpTopic;
  protected Object m_relatedLinks;
  protected Boolean m_baseliningDisabled;
  protected String m_cancelURI;

  public BaselinePageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    m_results = results;
    m_state = state;
    m_locale = locale;
    m_contextPath = contextPath;
    // _initialize runs before any subclass field initializer, so an override should set only
    // fields declared here; a subclass field that has an initializer would be reset after it.
    _initialize();
  }

  /** Sets the page's help topic. */
  protected void _initialize()
  {
  }

  /** @return the page's values and messages */
  public MessageData getResults()
  {
    return m_results;
  }

  public DataObject getState()
  {
    return m_state;
  }

  public Locale getLocale()
  {
    return m_locale;
  }

  public String getTargetName()
  {
    return (String)m_results.selectValue(null, "tgnm");
  }

  public String getTargetType()
  {
    return (String)m_results.selectValue(null, "tgtp");
  }

  public String getBaselineName()
  {
    return (String)m_results.selectValue(null, "bsln");
  }

  /**
   * Shows a baseline, with none of its metrics yet.
   */
  public void setBaseline(Baseline bsln)
  {
    // Calling this again discards the metrics and the selection of the previous view.
    m_baselineView = (bsln == null) ? null : new BaselineView(this, bsln, new DataSource[0]);
  }

  /**
   * Shows the given metrics of the baseline; without a baseline it has no effect.
   */
  public void setDataSources(DataSource[] dataSrcs)
  {
    // Builds a new view each time, so the metric chosen on the old view through
    // DataSourcesView.setDataSource is lost. A null array becomes an empty one because
    // DataSourcesView reads its length.
    if (m_baselineView != null)
      m_baselineView = new BaselineView(this, m_baselineView.getBaseline(),
                                        (dataSrcs == null) ? new DataSource[0] : dataSrcs);
  }

  public BaselineView getBaselineView()
  {
    return m_baselineView;
  }

  public String getHelpTopic()
  {
    return m_helpTopic;
  }

  public void setRelatedLinks(Object links)
  {
    m_relatedLinks = links;
  }

  public Object getRelatedLinks()
  {
    return m_relatedLinks;
  }

  /** Notes whether baseline collection is off on the target. */
  public void setBaseliningDisabled(Boolean disabled)
  {
    m_baseliningDisabled = disabled;
  }

  public Boolean getBaseliningDisabled()
  {
    return m_baseliningDisabled;
  }

  public void setCancelURI(String uri)
  {
    m_cancelURI = uri;
  }

  public String getCancelURI()
  {
    return m_cancelURI;
  }
}
