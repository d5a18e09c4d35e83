/*
 * Turns the statistics actions of a tuning result into rows of qualified table name and message.
 */
package oracle.sysman.db.adm.inst;

import java.util.Vector;

/**
 * The tables to gather statistics on, with the advisor's message.
 */
public class StatRecomTableUI extends RowsTableUI
{
  private static final String[] COLUMNS = { "table", "message" };

  /**
   * @param actions StatementResults.getActionsForStatisticsRecommendations
   */
  public StatRecomTableUI(Vector actions)
  {
    super(COLUMNS, rows(actions));
  }

  private static Vector rows(Vector actions)
  {
    Vector rows = new Vector();
    for (int i = 0; i < actions.size(); i++)
    {
      Object[] action = (Object[])actions.elementAt(i);
      // action[1] and action[2] are joined with a dot and action[5] is the message: {x, "HR",
      // "EMP", y, z, "m"} gives "HR.EMP" and "m".
      rows.addElement(new Object[] { action[1] + "." + action[2], action[5] });
    }
    return rows;
  }
}
