/*
 * Holds what the steps of one PageHandler request share; handleRequest builds it once and passes
 * it to every step. Everything except the file name is fixed at construction. The file name starts
 * as null and must be set by a step through setFileName before render reads it.
 */
package oracle.sysman.emSDK.svlt;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a page handler knows of one request: the page path, the
 * <code>$k=v</code> page properties, the query parameters, the servlet
 * objects, and the name of the page file to render.
 */
public class PageInfo
{
  private String m_path;
  private Map m_properties;
  private Map m_queryParams;
  private ServletContext m_context;
  private HttpServletRequest m_request;
  private HttpServletResponse m_response;
  /**
   * Null until setFileName is called; render passes it straight to PageRenderer as the page to
   * draw.
   */
  private String m_fileName;

  public PageInfo(String path, Map properties, Map queryParams,
                  ServletContext context, HttpServletRequest request,
                  HttpServletResponse response)
  {
    m_path = path;
    m_properties = properties;
    m_queryParams = queryParams;
    m_context = context;
    m_request = request;
    m_response = response;
  }

  public String getPath()
  {
    return m_path;
  }

  public Map getProperties()
  {
    // For a handler with a page base, this is the merged map: the filtered query parameters
    // overlaid with the explicit properties.
    return m_properties;
  }

  public Map getQueryParams()
  {
    return m_queryParams;
  }

  public ServletContext getServletContext()
  {
    return m_context;
  }

  public HttpServletRequest getServletRequest()
  {
    return m_request;
  }

  public HttpServletResponse getServletResponse()
  {
    return m_response;
  }

  public String getFileName()
  {
    return m_fileName;
  }

  public void setFileName(String fileName)
  {
    m_fileName = fileName;
  }
}
