/*
 * A plain bean for one console link: an identifying name, the text shown and the destination it
 * points to, set either through the three-argument constructor or through the setters.
 */
package oracle.sysman.emSDK.nav;

/**
 * A named link of the console: a breadcrumb, a global button or a page link.
 */
public class Link
{
  private String m_name;
  private String m_text;
  private String m_destination;

  public Link()
  {
  }

  public Link(String name, String text, String destination)
  {
    m_name = name;
    m_text = text;
    m_destination = destination;
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getText()
  {
    return m_text;
  }

  public void setText(String text)
  {
    m_text = text;
  }

  public String getDestination()
  {
    return m_destination;
  }

  public void setDestination(String destination)
  {
    m_destination = destination;
  }
}
