/*
 * The base item of the recovery lists, with a fixed name and a selected flag that starts false;
 * DatafileItem and TablespaceItem add what to recover.
 */
package oracle.sysman.emo.util.rec;

/**
 * An item of the recovery wizard's lists: its name and whether it is chosen.
 */
public class RecoveryItem
{
  private String m_name;
  private boolean m_selected;

  public RecoveryItem(String name)
  {
    m_name = name;
  }

  public String getName() { return m_name; }
  public boolean isSelected() { return m_selected; }
  public void setSelected(boolean selected) { m_selected = selected; }
}
