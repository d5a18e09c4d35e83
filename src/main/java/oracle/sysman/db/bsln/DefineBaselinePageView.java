/*
 * View data of the page defining a new baseline: the views of the statistics computed before the
 * baseline is stored, the URI of the define page, and a flag telling whether those results are
 * still pending.
 */
package oracle.sysman.db.bsln;

import java.util.Locale;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.MessageData;

/**
 * View object of the page defining a new baseline, with the statistics computed for it.
 */
public class DefineBaselinePageView extends BaselinePageView
{
  /**
   * Null until set, and not kept in step with the baseline view of the base class.
   */
  private DataSourceView[] m_preCreateDataSources;
  private String m_defineBaselineURI;
  /**
   * False until resultsArePending sets it; nothing here checks it against getPreCreateDataSources.
   */
  private boolean m_resultsPending;

  public DefineBaselinePageView(MessageData results, DataObject state, Locale locale, String contextPath)
  {
    super(results, state, locale, contextPath);
  }

  protected void _initialize()
  {
    m_helpTopic = "oemdba_consens_create_metric_baseline_page";
  }

  public void setPreCreateDataSources(DataSourceView[] value)
  {
    m_preCreateDataSources = value;
  }

  public DataSourceView[] getPreCreateDataSources()
  {
    return m_preCreateDataSources;
  }

  public void setDefineBaselineURI(String value)
  {
    m_defineBaselineURI = value;
  }

  public String getDefineBaselineURI()
  {
    return m_defineBaselineURI;
  }

  public void resultsArePending(boolean value)
  {
    m_resultsPending = value;
  }

  public boolean isResultsPending()
  {
    return m_resultsPending;
  }
}
