/*
 * View data of the page choosing a custom time interval for the normalized charts; it adds only
 * its help topic to the shared page data.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;

/**
 * View object of the page choosing a custom time interval of the normalized charts.
 */
public class ConfigureCustomNormalizationPageView extends BaselinePageView
{
  public ConfigureCustomNormalizationPageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    super(results, state, locale, contextPath);
  }

  protected void _initialize()
  {
    m_helpTopic = "oemdba_consens_configure_custom_normalization_page";
  }
}
