/*
 * View data of the page choosing which metrics the normalized charts show; it adds only its help
 * topic to the shared page data.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;

/**
 * View object of the page choosing the metrics of the normalized charts.
 */
public class ConfigureNormalizationPageView extends BaselinePageView
{
  public ConfigureNormalizationPageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    super(results, state, locale, contextPath);
  }

  protected void _initialize()
  {
    m_helpTopic = "oemdba_consens_configure_normalization_page";
  }
}
