/*
 * Holds a from and to node, set once.
 */
package oracle.viz.nodenet;

/**
 * Stand-in for the graph library's link (the library can't be had here): a link from one node
 * to another.
 */
public class Link
{
  private Node m_from;
  private Node m_to;

  public Link(Node from, Node to)
  {
    m_from = from;
    m_to = to;
  }

  public Node getFrom()
  {
    return m_from;
  }

  public Node getTo()
  {
    return m_to;
  }
}
