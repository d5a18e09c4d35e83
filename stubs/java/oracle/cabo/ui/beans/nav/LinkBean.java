/*
 * Stand-in for the UI toolkit (not the toolkit itself): a link of a page, shown by the plain
 * page renderer through its getters.
 */
package oracle.cabo.ui.beans.nav;

/**
 * A link with its text, short description and the script it runs when clicked.
 */
public class LinkBean
{
  private String m_text;
  private String m_shortDesc;
  private String m_onClick;

  public String getText()
  {
    return m_text;
  }

  public void setText(String text)
  {
    m_text = text;
  }

  public String getShortDesc()
  {
    return m_shortDesc;
  }

  public void setShortDesc(String shortDesc)
  {
    m_shortDesc = shortDesc;
  }

  public String getOnClick()
  {
    return m_onClick;
  }

  public void setOnClick(String onClick)
  {
    m_onClick = onClick;
  }
}
