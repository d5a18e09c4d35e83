/*
 * Nine-column table of a recommendation's actions whose cells can be edited in place, one row per
 * action.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.util.Vector;

/**
 * The actions of a recommendation, whose name (column 3), owner (7) and tablespace (8) the user
 * may change before implementing them.
 */
public class AccessRecActionsUIXDataSource extends AccessUIXDataSource
{
  public AccessRecActionsUIXDataSource(Vector rows)
  {
    super(new String[] { "recId", "actionId", "command", "name", "table", "definition",
                         "message", "owner", "tablespace" }, rows);
  }

  /**
   * @param rowIndex the index among the rows shown
   */
  public void setDataAt(int rowIndex, int columnIndex, String value)
  {
    // Writes into the shared row array, so the edit also reaches the action list in SqlAccessBean,
    // which holds the same arrays.
    getRow(rowIndex)[columnIndex] = value;
  }
}
