/*
 * Stand-in for the UI toolkit (not the toolkit itself): the settings a rendering context reads.
 */
package oracle.cabo.share.config;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The toolkit settings for one request: a setting is read from the request parameter of its
 * name, else from the web application's context init parameter of that name.
 */
public class Configuration
{
  /**
   * @param request the request being rendered, may be null
   * @param context the web application's context, may be null
   */
  public Configuration(HttpServletRequest request, ServletContext context)
  {
    m_request = request;
    m_context = context;
  }

  /**
   * @return the value of the setting, or null when it is not set
   */
  public String getProperty(String name)
  {
    String value = (m_request == null) ? null : m_request.getParameter(name);
    if (value == null && m_context != null)
      value = m_context.getInitParameter(name);
    return value;
  }

  private HttpServletRequest m_request;
  private ServletContext m_context;
}
