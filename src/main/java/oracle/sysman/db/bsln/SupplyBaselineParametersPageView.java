/*
 * View data of the page setting the alert thresholds of chosen baseline metrics; it adds only its
 * help topic to the shared page data.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;

/**
 * View object of the page setting the alert thresholds of chosen metrics of a baseline.
 */
public class SupplyBaselineParametersPageView extends BaselinePageView
{
  public SupplyBaselineParametersPageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    super(results, state, locale, contextPath);
  }

  protected void _initialize()
  {
    m_helpTopic = "oemdba_consens_supply_baseline_parameters_page";
  }
}
