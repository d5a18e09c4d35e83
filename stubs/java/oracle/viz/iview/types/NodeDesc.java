package oracle.viz.iview.types;

import java.util.Hashtable;

/**
 * Stand-in for the graph library's node description (the library can't be had here): the
 * drawing attributes of a node, see NodeAttribute.
 */
public class NodeDesc
{
  private Hashtable m_attributes = new Hashtable();

  public void setAttribute(String name, Object value)
  {
    m_attributes.put(name, value);
  }

  public Object getAttribute(String name, Object unset)
  {
    Object value = m_attributes.get(name);
    return value == null ? unset : value;
  }
}
