/*
 * View data of the normalized metrics chart page: how often the page refreshes, whether the charts
 * are drawn as SVG, and the URIs of its configure, edit and OK actions.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;

/**
 * View object of the page charting the metrics of a baseline, normalized.
 */
public class NormalizedBaselinePageView extends BaselinePageView
{
  /**
   * Zero until setRefreshRate is called.
   */
  private int m_refreshRate;
  /**
   * False until setUsingSVG is called.
   */
  private boolean m_usingSVG;
  private String m_configureURI;
  private String m_editURI;
  private String m_okURI;

  public NormalizedBaselinePageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    super(results, state, locale, contextPath);
  }

  protected void _initialize()
  {
    // Help topic key of this page, set through _initialize.
    m_helpTopic = "oemdba_consens_baseline_normalized_metrics_page";
  }

  public void setRefreshRate(int value)
  {
    m_refreshRate = value;
  }

  public int getRefreshRate()
  {
    return m_refreshRate;
  }

  public void setUsingSVG(boolean value)
  {
    m_usingSVG = value;
  }

  public boolean isUsingSVG()
  {
    return m_usingSVG;
  }

  public void setConfigureURI(String value)
  {
    m_configureURI = value;
  }

  public String getConfigureURI()
  {
    return m_configureURI;
  }

  public void setEditURI(String value)
  {
    m_editURI = value;
  }

  public String getEditURI()
  {
    return m_editURI;
  }

  public void setOkURI(String value)
  {
    m_okURI = value;
  }

  public String getOkURI()
  {
    return m_okURI;
  }
}
