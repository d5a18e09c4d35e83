/*
 * Runs one console page request through a fixed row of overridable steps, each of which does
 * nothing by default, so a subclass overrides only the steps it needs. handleRequest builds one
 * PageInfo and passes it to every step. The first step that returns a PageForward ends the request
 * and skips rendering, and cleanup always runs last. render gathers a help topic, a header,
 * breadcrumbs, global buttons and a request-scoped error message, and hands them to PageRenderer.
 * filterPageProperties and keepSpecificPageProperties decide which query parameters go on as page
 * properties.
 */
package oracle.sysman.emSDK.svlt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.cabo.servlet.PageRenderer;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.nav.LinkUtil;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emo.adm.ErrorBean;

/**
 * Handles the requests of one console page. The request runs through
 * validate, handleEvent, prepareData, render and cleanup; a non-null result
 * of validate, handleEvent or prepareData ends it there and is returned to
 * the console servlet. A null result of handleEvent renders the page file
 * named by <code>PageInfo.getFileName()</code>.
 */
public abstract class PageHandler
{
  public PageForward handleRequest(String path, Map properties, Map queryParams,
                                   ServletContext context,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
    throws IOException, ServletException
  {
    if (getPageBase() != null && queryParams != null)
    {
      // A handler with pages of its own takes the page properties it keeps from the parameters.
      Map kept = filterPageProperties(path, queryParams);
      // The explicit properties are copied in after filtering, so they win over a query parameter
      // of the same name: query target=db1 with property target=db2 leaves target=db2.
      kept.putAll(properties);
      properties = kept;
    }
    PageInfo pi = new PageInfo(path, properties, queryParams, context, request, response);
    try
    {
      // Each later step runs only while the earlier ones returned null, so a forward from validate
      // skips event handling and data loading.
      PageForward fwd = validate(pi);
      if (fwd == null)
        fwd = handleEvent(pi);
      if (fwd == null)
        fwd = prepareData(pi);
      if (fwd != null)
        return fwd;
      // Reached only when no step asked for a forward; a null result means the page was drawn
      // here.
      render(pi);
      return null;
    }
    finally
    {
      // Because this is in finally, cleanup also runs after a forward or after an exception from
      // any step, including render.
      cleanup(pi);
    }
  }

  /**
   * @return null when the request may go on
   */
  protected PageForward validate(PageInfo pi) throws IOException, ServletException
  {
    return null;
  }

  protected PageForward handleEvent(PageInfo pi) throws ServletException, IOException
  {
    return null;
  }

  protected PageForward prepareData(PageInfo pi) throws IOException, ServletException
  {
    return null;
  }

  /**
   * Draws the page file with its header, navigator path, help topic,
   * global buttons and messages.
   */
  protected void render(PageInfo pi) throws IOException, ServletException
  {
    HttpServletRequest request = pi.getServletRequest();
    String topic = getHelpTopic(pi);
    if (topic != null)
      Help.setHelpTopic(request, topic);
    String header = getPageHeader(pi);
    List errors = new ArrayList();
    Object errorBean = request.getAttribute("errorBean");
    // The message is added only for a real ErrorBean that is not the shared NO_ERROR instance,
    // which is compared by identity; an attribute of any other type is ignored.
    if (errorBean instanceof ErrorBean && errorBean != ErrorBean.NO_ERROR)
      errors.add(((ErrorBean)errorBean).getMessage());
    // Breadcrumbs and global buttons reach the renderer as {text, destination} pairs, and errors
    // is an empty list, not null, when there is no message.
    PageRenderer.render(request, pi.getServletResponse(), pi.getFileName(),
                        header, header, toPairs(getNavigatorPath(pi)),
                        toPairs(LinkUtil.getGlobalButtons(pi.getServletContext(), request,
                                                          pi.getServletResponse())),
                        errors, null);
  }

  protected void cleanup(PageInfo pi)
  {
  }

  /**
   * @return the breadcrumb links of the page, or null
   */
  public Link[] getNavigatorPath(PageInfo pi)
  {
    return null;
  }

  protected String getPageHeader(PageInfo pi)
  {
    return null;
  }

  protected String getHelpTopic(PageInfo pi)
  {
    return null;
  }

  /**
   * @return the handler of this handler's events, reached at its event base; null when the
   *         handler takes its events itself
   */
  public PageHandler getEventHandler()
  {
    return null;
  }

  /**
   * @return the path under which this handler's pages are registered, or null
   */
  public String getPageBase()
  {
    return null;
  }

  /**
   * @return the path at which this handler's events are sent to its event handler, or null
   */
  public String getEventBase()
  {
    return null;
  }

  /**
   * Chooses the properties that go on to a page of this handler: the target's name and type.
   * @param path the page path
   * @param candidates the properties at hand
   * @return a new map of the properties kept
   */
  public Map filterPageProperties(String path, Map candidates)
    throws IllegalArgumentException
  {
    Map kept = new HashMap();
    // Only target and type are kept. Because kept starts empty, the no-overwrite rule has nothing
    // to protect here.
    keepSpecificPageProperties(candidates, kept, new Object[] { "target", "type" }, false);
    return kept;
  }

  /**
   * Copies the named properties that the candidates hold into the kept properties.
   * @param overwrite whether a value already kept is replaced
   */
  protected void keepSpecificPageProperties(Map candidates, Map kept, Object[] names,
                                            boolean overwrite)
  {
    // A null candidate value counts as absent and is never copied; with overwrite false, the first
    // value kept for a name stays.
    for (int i = 0; i < names.length; i++)
      if (candidates.get(names[i]) != null && (overwrite || !kept.containsKey(names[i])))
        kept.put(names[i], candidates.get(names[i]));
  }

  private static String[][] toPairs(Link[] links)
  {
    // Null in gives null out, so a handler without links passes no array at all rather than an
    // empty one.
    if (links == null)
      return null;
    // One row per link, in link order, each holding the text and then the destination.
    String[][] pairs = new String[links.length][];
    for (int i = 0; i < links.length; i++)
      pairs[i] = new String[] { links[i].getText(), links[i].getDestination() };
    return pairs;
  }
}
