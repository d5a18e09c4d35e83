/*
 * One cluster host offered for extending the database, with the instance name planned for it and
 * flags for whether it is chosen and whether it can be chosen; equality and hash code depend on
 * the host name alone.
 */
package oracle.sysman.emo.util.rconfig;

/**
 * A host of the cluster that the database may be extended to, with the instance it gets there.
 */
public class HostListItem
{
  private String m_name;
  private String m_instanceName;
  private boolean m_selected;
  private boolean m_disabled;

  public HostListItem(String name, String instanceName)
  {
    m_name = name;
    m_instanceName = instanceName;
  }

  public String getName()
  {
    return m_name;
  }

  public String getInstanceName()
  {
    return m_instanceName;
  }

  public boolean getSelected()
  {
    return m_selected;
  }

  public void setSelected(boolean selected)
  {
    m_selected = selected;
  }

  public void setDisabled(boolean disabled)
  {
    m_disabled = disabled;
  }

  /**
   * Items of the same host are equal.
   */
  public boolean equals(Object o)
  {
    // The instance name and the flags play no part, so two items for one host are equal even with
    // different instances; an item with a null name equals no other item.
    return o instanceof HostListItem && m_name != null &&
      m_name.equals(((HostListItem) o).m_name);
  }

  public int hashCode()
  {
    // Consistent with equals, since equal names give equal hashes; a null name hashes to 0.
    return m_name == null ? 0 : m_name.hashCode();
  }
}
