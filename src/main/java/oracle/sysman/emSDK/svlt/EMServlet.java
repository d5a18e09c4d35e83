/*
 * Loads a path-to-handler registry at init. For each request it parses the path info into a page
 * path and $-separated key=value properties, gathers the query parameters and dispatches to a
 * cached handler. A handler may return a PageForward, which the servlet follows as a redirect or a
 * server-side forward unless the response is already committed. ServletExceptions are logged and
 * rendered as an error page, with 404 for an unknown path and 500 otherwise.
 */
package oracle.sysman.emSDK.svlt;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.cabo.servlet.PageRenderer;

import org.apache.log4j.Category;

/**
 * The console servlet. It splits <code>/database/instance/hdm$k=v?q</code>
 * into the page path, the page properties and the query parameters, picks
 * the page handler whose registered path is the longest prefix of the page
 * path (registry <code>WEB-INF/handlers.properties</code>), and calls it.
 */
public class EMServlet extends HttpServlet
{
  private static Category s_log = Category.getInstance("em.svlt");

  /** Registered path to handler class name. */
  private Properties m_registry = new Properties();
  /** Handler class name to its one instance. */
  private Hashtable m_handlers = new Hashtable();

  public void init() throws ServletException
  {
    try
    {
      InputStream in = getServletContext().getResourceAsStream("/WEB-INF/handlers.properties");
      // A missing registry file leaves the registry empty, and every request then fails as an
      // invalid URL.
      if (in != null)
      {
        m_registry.load(in);
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new ServletException(e);
    }
  }

  protected void service(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // The encoding must be set before the parameters are read below, or it has no effect on them.
    request.setCharacterEncoding("UTF-8");
    String pathInfo = request.getPathInfo();
    if (pathInfo == null)
      pathInfo = "/";
    // For example, /database/instance/hdm$k=v$x=y splits into the path database/instance/hdm and
    // the properties k=v and x=y.
    String[] segments = pathInfo.split("\\$");
    String path = segments[0];
    while (path.startsWith("/"))
      path = path.substring(1);
    Map properties = new HashMap();
    for (int i = 1; i < segments.length; i++)
    {
      int eq = segments[i].indexOf('=');
      // Segments with no = or starting with = are ignored, and a repeated key keeps its last
      // value.
      if (eq > 0)
        properties.put(segments[i].substring(0, eq), segments[i].substring(eq + 1));
    }
    Map queryParams = new HashMap();
    for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); )
    {
      String name = (String)e.nextElement();
      // Only the first value of a repeated query parameter is kept.
      queryParams.put(name, request.getParameter(name));
    }
    request.setAttribute(EMServlet.class.getName(), this);
    try
    {
      PageHandler handler = getHandler(path);
      // When the path is exactly the handler's event base, its event handler takes the request
      // instead.
      if (handler.getEventHandler() != null && path.equals(handler.getEventBase()))
        handler = handler.getEventHandler();
      PageForward fwd = handler.handleRequest(path, properties, queryParams,
                                              getServletContext(), request, response);
      if (fwd != null && !response.isCommitted())
      {
        if (fwd.isRedirect())
          response.sendRedirect(fwd.getPath());
        else
          request.getRequestDispatcher(fwd.getPath()).forward(request, response);
      }
    }
    catch (ServletException e)
    {
      s_log.error("Request " + pathInfo + " failed", e);
      if (response.isCommitted())
        return;
      // The 404 choice relies on the message prefix set in getHandler; changing that text turns
      // unknown paths into 500s.
      response.setStatus(String.valueOf(e.getMessage()).startsWith("Invalid URL") ?
                         HttpServletResponse.SC_NOT_FOUND :
                         HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      PageRenderer.render(request, response, path, "Error", "Error", null, null,
                          Collections.singletonList(e.getMessage()), null);
    }
  }

  /**
   * @return the handler registered under the longest prefix of the path
   */
  private PageHandler getHandler(String path) throws ServletException
  {
    String best = null;
    for (Enumeration e = m_registry.propertyNames(); e.hasMoreElements(); )
    {
      String key = (String)e.nextElement();
      // Matching on whole segments keeps key db from matching path dbx; with keys a and a/b, path
      // a/b/c picks a/b.
      if ((path.equals(key) || path.startsWith(key + "/")) &&
          (best == null || key.length() > best.length()))
        best = key;
    }
    if (best == null)
      throw new ServletException("Invalid URL: No handler exists for this path");
    String className = m_registry.getProperty(best).trim();
    // Handlers are created once per class name and shared by all requests, so they must hold no
    // per-request state.
    synchronized (m_handlers)
    {
      PageHandler handler = (PageHandler)m_handlers.get(className);
      if (handler == null)
      {
        try
        {
          handler = (PageHandler)Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
          throw new ServletException("Cannot create handler " + className, e);
        }
        m_handlers.put(className, handler);
      }
      return handler;
    }
  }
}
