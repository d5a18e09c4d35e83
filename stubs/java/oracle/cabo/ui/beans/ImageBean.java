/*
 * Stand-in for the UI toolkit (not the toolkit itself): an image of a page, shown by the plain
 * page renderer through its getters.
 */
package oracle.cabo.ui.beans;

/**
 * An image with its source URL and short description.
 */
public class ImageBean
{
  private String m_source;
  private String m_shortDesc;

  public String getSource()
  {
    return m_source;
  }

  public void setSource(String source)
  {
    m_source = source;
  }

  public String getShortDesc()
  {
    return m_shortDesc;
  }

  public void setShortDesc(String shortDesc)
  {
    m_shortDesc = shortDesc;
  }
}
