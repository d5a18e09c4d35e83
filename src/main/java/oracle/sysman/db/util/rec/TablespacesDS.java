/*
 * Points the shared RecoveryItemsDS logic at the target's tablespaces, sorted by name, and makes
 * its items TablespaceItem objects. getItems can therefore return the narrower array type. m_ui is
 * the paged table built over this source.
 */
package oracle.sysman.db.util.rec;

import oracle.sysman.emo.util.rec.TablespaceItem;
import oracle.sysman.emo.util.rec.RecoveryItem;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The target's tablespaces for the recovery wizard: either the chosen ones or the ones still
 * available, with a check box column.
 */
public class TablespacesDS extends RecoveryItemsDS
{
  private TablespacesUI m_ui = new TablespacesUI(this);

  public TablespacesDS(EMConnection conn)
  {
    super(conn, "SELECT tablespace_name FROM dba_tablespaces ORDER BY tablespace_name", "tablespace");
  }

  /**
   * The array must really be a TablespaceItem[]; otherwise the cast in getItems fails with a
   * ClassCastException.
   */
  protected RecoveryItem[] newItems(int size) { return new TablespaceItem[size]; }
  protected RecoveryItem newItem(String name) { return new TablespaceItem(name); }

  /**
   * @return all tablespaces of the target, read once
   */
  public TablespaceItem[] getItems() { return (TablespaceItem[]) super.getItems(); }

  /**
   * Adds the checked tablespaces to the chosen ones, or removes them.
   */
  public void setSelectedTablespaces(boolean selected) { setSelectedItems(selected); }

  public TablespacesUI getTablespacesUI() { return m_ui; }
}
