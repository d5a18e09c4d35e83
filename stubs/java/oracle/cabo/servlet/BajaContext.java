/*
 * Stand-in for the UI toolkit: the servlet objects of the request a page is
 * drawn for.
 */
package oracle.cabo.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BajaContext
{
  private HttpServletRequest m_request;
  private HttpServletResponse m_response;

  public BajaContext(HttpServletRequest request, HttpServletResponse response)
  {
    m_request = request;
    m_response = response;
  }

  public HttpServletRequest getServletRequest()
  {
    return m_request;
  }

  public HttpServletResponse getServletResponse()
  {
    return m_response;
  }
}
