/*
 * Keeps the request, context path and query parameters of a chart's dynamic update;
 * setDynamicUpdate sets all three together and the getters read them back.
 */
package oracle.sysman.emSDK.chart;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A chart of a console page. A chart that updates itself keeps the request
 * that asked for the update, with its context path and query parameters.
 */
public class EmChartBean
{
  private HttpServletRequest m_request;
  private String m_ctxPath;
  private Map m_ctxQueryParams;

  public void setDynamicUpdate(HttpServletRequest request, String ctxPath, Map ctxQueryParams)
  {
    m_request = request;
    m_ctxPath = ctxPath;
    m_ctxQueryParams = ctxQueryParams;
  }

  public HttpServletRequest getDynamicUpdateRequest()
  {
    return m_request;
  }

  public String getDynamicUpdateCtxPath()
  {
    return m_ctxPath;
  }

  public Map getDynamicUpdateCtxQueryParams()
  {
    return m_ctxQueryParams;
  }

  public HttpSession getDynamicUpdateSession()
  {
    // This throws NullPointerException if setDynamicUpdate was not first given a request;
    // getSession() creates a session when there is none.
    return m_request.getSession();
  }
}
