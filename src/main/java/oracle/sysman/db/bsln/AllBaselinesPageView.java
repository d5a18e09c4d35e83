/*
 * A view object that carries the target's baselines and two URIs for the page. The caller sets
 * them and the page reads them, while the help topic and locale fields come from BaselinePageView.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;
import oracle.sysman.emo.bsln.Baseline;

/**
 * View object of the page listing the baselines of a target.
 */
public class AllBaselinesPageView extends BaselinePageView
{
  private Baseline[] m_baselines;
  private String m_baselineThresholdsURI;
  private String m_defineBaselineURI;

  public AllBaselinesPageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    super(results, state, locale, contextPath);
  }

  protected void _initialize()
  {
    // Sets the help topic key inherited from BaselinePageView.
    m_helpTopic = "oemdba_consens_manage_static_baselines_page";
  }

  public void setBaselines(Baseline[] value)
  {
    m_baselines = value;
  }

  public Baseline[] getBaselines()
  {
    return m_baselines;
  }

  /** @return the names users see of the baselines */
  public String[] getBaselineNames()
  {
    // No baselines give an empty array. Names keep the array's order and are made in the view's
    // locale.
    String[] names = new String[m_baselines == null ? 0 : m_baselines.length];
    for (int i = 0; i < names.length; i++)
      names[i] = BaselineView.getName(m_baselines[i], m_locale);
    return names;
  }

  public void setBaselineThresholdsURI(String value)
  {
    m_baselineThresholdsURI = value;
  }

  public String getBaselineThresholdsURI()
  {
    return m_baselineThresholdsURI;
  }

  public void setDefineBaselineURI(String value)
  {
    m_defineBaselineURI = value;
  }

  public String getDefineBaselineURI()
  {
    return m_defineBaselineURI;
  }
}
