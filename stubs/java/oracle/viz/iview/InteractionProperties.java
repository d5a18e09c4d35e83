package oracle.viz.iview;

/**
 * Stand-in for the graph library's image map interaction (the library can't be had here): the
 * attributes written into each area of an image map. $LABEL$ and $DATAID$ stand for the node's
 * label and id; in a navigator, $PANX$ and $PANY$ for the offset that centres the view there.
 */
public class InteractionProperties
{
  public String onClick = null;
  public String onMouseOver = null;
  public String onMouseOut = null;
  public String alt = null;
  public String hRef = null;

  /**
   * @return the HTML attributes of an area, with the place holders replaced
   */
  String toAttributes(String[] placeHolders, String[] values)
  {
    String[] names = { "href", "onclick", "onmouseover", "onmouseout", "alt" };
    String[] texts = { hRef, onClick, onMouseOver, onMouseOut, alt };
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < names.length; i++)
    {
      if (texts[i] == null)
        continue;
      String text = texts[i];
      for (int j = 0; j < placeHolders.length; j++)
        text = text.replace(placeHolders[j], String.valueOf(values[j]));
      text = text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
      buf.append(' ').append(names[i]).append("=\"").append(text).append('"');
    }
    return buf.toString();
  }
}
