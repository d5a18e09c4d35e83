/*
 * Runs the slow baseline work outside the servlet request. The constructor copies the content map,
 * the result data and the locale out of the request, so the later steps never touch the request
 * itself. Run as a thread, run stores the computed statistics in the content map under
 * "preCreateStats". Used as a progress step object, doCreateStaticBaseline or
 * doActivateRollingBaseline change the baseline and then post a confirmation through
 * BaselineController._setOperationSuccess. The interval and subinterval setters must be called
 * before doCreateStaticBaseline, which reads their fields.
 */
package oracle.sysman.db.bsln;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.data.MessageData;
import oracle.sysman.emo.bsln.Baseline;

import org.apache.log4j.Category;

/**
 * Runs the long baseline operations apart from the page: as a thread it computes the
 * statistics of a baseline being defined into the content map ("preCreateStats"); as the
 * processing object of a progress page it creates a static baseline or activates a rolling one.
 * The baseline keeps the connection it was made with, so the work outlives the request.
 */
public class BaselineOperationThread extends Thread
{
  private static final Category s_log = Category.getInstance("oracle.sysman.db.bsln.BaselineController");

  private Baseline m_baseline;
  private Map m_contentMap;
  private MessageData m_results;
  private Locale m_locale;
  private String m_subdividedBy;
  private Timestamp m_intervalBegin;
  private Timestamp m_intervalEnd;

  public BaselineOperationThread(HttpServletRequest req, Baseline bsln)
  {
    m_baseline = bsln;
    m_contentMap = BaselineController._getContentMap(req);
    m_results = BaselineController._getResultData(req);
    m_locale = req.getLocale();
  }

  /**
   * Reports a step's success to the page that follows it.
   */
  private void _setSuccess(String key)
  {
    // Fills the message's {0} with the baseline's shown name; a message without {0} ignores the
    // name.
    BaselineController._setOperationSuccess(m_results, MessageFormat.format(
      ResourceBundle.getBundle(BaselineMsg.class.getName(), m_locale).getString(key),
      BaselineView.getName(m_baseline, m_locale)));
  }

  public void setSubdividedBy(String key)
  {
    m_subdividedBy = key;
  }

  public void setIntervalBegin(Timestamp begin)
  {
    m_intervalBegin = begin;
  }

  public void setIntervalEnd(Timestamp end)
  {
    m_intervalEnd = end;
  }

  /**
   * Computes the statistics of the baseline being defined.
   */
  public void run()
  {
    try
    {
      // An exception is only logged, so no error reaches the page, and the map keeps whatever
      // "preCreateStats" entry it had before, or none.
      m_contentMap.put("preCreateStats", m_baseline.computeStatistics());
    }
    catch (Exception x)
    {
      s_log.error(x.getMessage(), x);
    }
  }

  /**
   * Progress step: stores the static baseline over its interval.
   */
  public void doCreateStaticBaseline() throws Exception
  {
    m_baseline.addInterval(m_intervalBegin, m_intervalEnd);
    m_baseline.create(m_subdividedBy, -1);
    // Removes the statistics that run left in the map once the baseline has been stored.
    m_contentMap.remove("preCreateStats");
    _setSuccess("MESSAGE_CONF_CREATE");
  }

  /**
   * Progress step: makes the rolling baseline the active one.
   */
  public void doActivateRollingBaseline() throws Exception
  {
    m_baseline.setActive(true);
    _setSuccess("MESSAGE_CONF_ACTIVATE");
  }
}
