/*
 * Wraps the HttpSession of the caller; the wrapper exposes no accessor for it.
 */
package oracle.sysman.emo.perf.metric.eng;

import javax.servlet.http.HttpSession;

/**
 * The HTTP session on whose behalf metrics are asked of a collector target.
 */
public class MetricCollectorSession
{
  private HttpSession m_session;

  public MetricCollectorSession(HttpSession session)
  {
    m_session = session;
  }
}
