/*
 * Stand-in for the UI toolkit (not the toolkit itself): the expansion state a hierarchical table
 * posted.
 */
package oracle.cabo.ui.data.tree;

/**
 * A hierarchical table's expansion state as the browser sent it: the state, the focused root,
 * and the node to expand, or all nodes expanded or collapsed.
 */
public class ClientStateHGridDataProxy implements HGridDataProxy
{
  private String m_state;
  private String m_root;
  private String m_node;
  /** TRUE: all expanded; FALSE: all collapsed; null: as the state says. */
  private Boolean m_expandAll;
  private boolean m_breadCrumbsEnabled = true;

  /** The initial state: the root, unexpanded. */
  public ClientStateHGridDataProxy()
  {
  }

  public ClientStateHGridDataProxy(String state, String root)
  {
    m_state = state;
    m_root = root;
  }

  public ClientStateHGridDataProxy(String state, String root, String node)
  {
    this(state, root);
    m_node = node;
  }

  public ClientStateHGridDataProxy(String state, String root, boolean expandAll)
  {
    this(state, root);
    m_expandAll = Boolean.valueOf(expandAll);
  }

  public String getState()
  {
    return m_state;
  }

  public String getRoot()
  {
    return m_root;
  }

  public String getNode()
  {
    return m_node;
  }

  public Boolean getExpandAll()
  {
    return m_expandAll;
  }

  public boolean isBreadCrumbsEnabled()
  {
    return m_breadCrumbsEnabled;
  }

  public void setBreadCrumbsEnabled(boolean enabled)
  {
    m_breadCrumbsEnabled = enabled;
  }
}
