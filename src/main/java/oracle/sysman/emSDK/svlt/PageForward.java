/*
 * Carries where a handler sends the request next: a path, and a flag that chooses a redirect over
 * a forward inside the application.
 */
package oracle.sysman.emSDK.svlt;

/**
 * Where a page handler sends the browser next: a redirect to an absolute URL
 * (context path included), or a forward inside the web application.
 */
public class PageForward
{
  private String m_path;
  private boolean m_redirect;

  public PageForward(String path)
  {
    // With a single argument the result is always a forward, because redirect is false.
    this(path, false);
  }

  public PageForward(String path, boolean redirect)
  {
    m_path = path;
    m_redirect = redirect;
  }

  public String getPath()
  {
    return m_path;
  }

  public boolean isRedirect()
  {
    return m_redirect;
  }
}
