/*
 * Turns the index actions of a tuning result into rows of index, table and columns for the
 * recommendations table.
 */
package oracle.sysman.db.adm.inst;

import java.util.Vector;

/**
 * The indexes to create: index, table and columns.
 */
public class IndexRecomTableUI extends RowsTableUI
{
  private static final String[] COLUMNS = { "index", "table", "columns" };

  /**
   * @param actions StatementResults.getActionsForIndexRecommendations
   */
  public IndexRecomTableUI(Vector actions)
  {
    super(COLUMNS, rows(actions));
  }

  private static Vector rows(Vector actions)
  {
    Vector rows = new Vector();
    for (int i = 0; i < actions.size(); i++)
    {
      Object[] action = (Object[])actions.elementAt(i);
      // Both names take action[1] and a dot as prefix: {x, "HR", "EMP_IDX", "EMP", "ENAME"} gives
      // "HR.EMP_IDX", "HR.EMP" and "ENAME". A null element shows as the text null.
      rows.addElement(new Object[] { action[1] + "." + action[2], action[1] + "." + action[3],
                                     action[4] });
    }
    return rows;
  }
}
