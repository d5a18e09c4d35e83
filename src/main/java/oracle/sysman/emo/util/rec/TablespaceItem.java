package oracle.sysman.emo.util.rec;

/**
 * A tablespace of the recovery wizard's lists: its name, whether it is chosen, and the data block
 * addresses to recover in it.
 */
public class TablespaceItem
{
  private String m_name;
  private boolean m_selected;
  private String m_dbas;

  public TablespaceItem(String name)
  {
    m_name = name;
  }

  public String getName() { return m_name; }
  public boolean isSelected() { return m_selected; }
  public void setSelected(boolean selected) { m_selected = selected; }
  public String getDBAs() { return m_dbas; }
  public void setDBAs(String dbas) { m_dbas = dbas; }
}
