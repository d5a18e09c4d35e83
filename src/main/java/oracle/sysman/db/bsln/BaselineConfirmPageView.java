/*
 * Adds nothing to BaselinePageView but its own help topic; the constructor passes everything
 * through unchanged.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;

/**
 * View object of the page confirming a pending baseline operation; the operation's values are the results.
 */
public class BaselineConfirmPageView extends BaselinePageView
{
  public BaselineConfirmPageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    super(results, state, locale, contextPath);
  }

  protected void _initialize()
  {
    m_helpTopic = "oemdba_consens_metric_baselines_page";
  }
}
