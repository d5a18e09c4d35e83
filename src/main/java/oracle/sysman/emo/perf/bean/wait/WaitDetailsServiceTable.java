/*
 * A table that rolls rows up to service, summing the counts of all its modules and actions.
 */
package oracle.sysman.emo.perf.bean.wait;

import java.util.Vector;

/**
 * The table of the samples by service.
 */
public class WaitDetailsServiceTable extends WaitDetailsTable
{
  public WaitDetailsServiceTable(WaitDetails waitDetails)
  {
    super(waitDetails);
  }

  /**
   * @return the row without its module and action
   */
  protected Vector rollUp(Vector row)
  {
    // Removes indexes 1 and 2, the module and action, so [service, module, action, event, count]
    // becomes [service, event, count].
    row.subList(1, 3).clear();
    return row;
  }
}
