/*
 * Stand-in for the UI toolkit (not the toolkit itself): the rendering context of a servlet request.
 */
package oracle.cabo.ui;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.cabo.share.config.Configuration;

/**
 * A rendering context for one servlet request.
 */
public class ServletRenderingContext implements RenderingContext
{
  /**
   * @param request  the request being rendered
   * @param response its response, may be null
   * @param config   the rendering servlet's configuration, may be null
   */
  public ServletRenderingContext(HttpServletRequest request, HttpServletResponse response,
                                 ServletConfig config)
  {
    m_request = request;
    m_response = response;
    m_config = config;
  }

  /**
   * @return the request of a servlet rendering context, else null
   */
  public static ServletRequest getServletRequest(RenderingContext context)
  {
    if (context instanceof ServletRenderingContext)
      return ((ServletRenderingContext)context).m_request;
    return null;
  }

  /**
   * @return the settings from the request and the web application's context
   */
  public Configuration getConfiguration()
  {
    ServletContext context = (m_config != null) ? m_config.getServletContext()
                                                : m_request.getServletContext();
    return new Configuration(m_request, context);
  }

  private HttpServletRequest m_request;
  private HttpServletResponse m_response;
  private ServletConfig m_config;
}
