/*
 * A recovery list item for a tablespace, which adds to RecoveryItem's name and selection the data
 * block addresses to recover, held as one string.
 */
package oracle.sysman.emo.util.rec;

/**
 * A tablespace of the recovery wizard's lists: its name, whether it is chosen, and the data block
 * addresses to recover in it.
 */
public class TablespaceItem extends RecoveryItem
{
  private String m_dbas;

  public TablespaceItem(String name)
  {
    super(name);
  }

  public String getDBAs() { return m_dbas; }
  public void setDBAs(String dbas) { m_dbas = dbas; }
}
