package oracle.viz.iview.ds;

import java.util.Vector;

import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * Stand-in for the graph library's topology data (the library can't be had here): the nodes and
 * links of a topology, in the order they were created, and the node the layout starts from.
 */
public class DataSource
{
  private Vector m_nodes = new Vector();
  private Vector m_links = new Vector();
  private Node m_root = null;
  private boolean m_expand = true;

  public void clearAllData()
  {
    m_nodes.removeAllElements();
    m_links.removeAllElements();
    m_root = null;
  }

  /**
   * @param expand whether nodes show their children; the stand-in always shows them
   */
  public void setDefaultExpandNode(boolean expand)
  {
    m_expand = expand;
  }

  public Node createNode(String id, String label)
  {
    Node node = new Node(id, label);
    m_nodes.addElement(node);
    return node;
  }

  /**
   * @return the link, or null if a node is missing
   */
  public Link createLink(Node from, Node to)
  {
    if (from == null || to == null)
      return null;
    Link link = new Link(from, to);
    m_links.addElement(link);
    return link;
  }

  public void setRoot(Node root)
  {
    m_root = root;
  }

  public Node getRoot()
  {
    return m_root;
  }

  public Vector getNodes()
  {
    return m_nodes;
  }

  public Vector getLinks()
  {
    return m_links;
  }
}
