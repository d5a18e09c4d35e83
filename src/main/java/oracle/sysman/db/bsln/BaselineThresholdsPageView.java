/*
 * View data of the baseline thresholds page: the shared page state plus the URI of the page
 * managing baselines, with its own help topic.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;

/**
 * View object of the page listing the alert thresholds of a baseline's metrics.
 */
public class BaselineThresholdsPageView extends BaselinePageView
{
  private String m_manageBaselinesURI;

  public BaselineThresholdsPageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    super(results, state, locale, contextPath);
  }

  protected void _initialize()
  {
    // Help topic key of this page, set by the base constructor's call to _initialize.
    m_helpTopic = "oemdba_consens_baseline_thresholds_page";
  }

  public void setManageBaselinesURI(String value)
  {
    m_manageBaselinesURI = value;
  }

  public String getManageBaselinesURI()
  {
    return m_manageBaselinesURI;
  }
}
