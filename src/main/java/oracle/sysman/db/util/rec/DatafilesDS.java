/*
 * Lists the target's datafiles for the recovery wizard. It gives the base recovery-items source
 * its query, ordered by file_id, and item factories for DatafileItem, and builds a paged table
 * view over itself.
 */
package oracle.sysman.db.util.rec;

import oracle.sysman.emo.util.rec.DatafileItem;
import oracle.sysman.emo.util.rec.RecoveryItem;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The target's datafiles for the recovery wizard: either the chosen ones or the ones still
 * available, with a check box column.
 */
public class DatafilesDS extends RecoveryItemsDS
{
  /**
   * Field initialisers run after the super constructor returns, so the table view is built over a
   * finished base part.
   */
  private DatafilesUI m_ui = new DatafilesUI(this);

  public DatafilesDS(EMConnection conn)
  {
    super(conn, "SELECT file_name FROM dba_data_files ORDER BY file_id", "datafile");
  }

  /**
   * The cast in getItems holds only for arrays made by newItems.
   */
  protected RecoveryItem[] newItems(int size) { return new DatafileItem[size]; }
  protected RecoveryItem newItem(String name) { return new DatafileItem(name); }

  /**
   * @return all datafiles of the target, read once
   */
  public DatafileItem[] getItems() { return (DatafileItem[]) super.getItems(); }

  /**
   * Adds the checked datafiles to the chosen ones, or removes them.
   */
  public void setSelectedDatafiles(boolean selected) { setSelectedItems(selected); }

  public DatafilesUI getDatafilesUI() { return m_ui; }
}
