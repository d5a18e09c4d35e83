/*
 * Holds an id and label, set once.
 */
package oracle.viz.nodenet;

/**
 * Stand-in for the graph library's node (the library can't be had here): an id and a label.
 */
public class Node
{
  private String m_id;
  private String m_label;

  public Node(String id, String label)
  {
    m_id = id;
    m_label = label;
  }

  public String getId()
  {
    return m_id;
  }

  public String getLabel()
  {
    return m_label;
  }
}
