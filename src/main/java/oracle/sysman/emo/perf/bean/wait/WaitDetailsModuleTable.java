/*
 * A table that rolls rows up to service and module, summing the counts of their actions.
 */
package oracle.sysman.emo.perf.bean.wait;

import java.util.Vector;

/**
 * The table of the samples by module.
 */
public class WaitDetailsModuleTable extends WaitDetailsTable
{
  public WaitDetailsModuleTable(WaitDetails waitDetails)
  {
    super(waitDetails);
  }

  /**
   * @return the row of the service and module, without the action
   */
  protected Vector rollUp(Vector row)
  {
    // Index 2 is the action, so [service, module, action, event, count] becomes [service, module,
    // event, count].
    row.remove(2);
    return row;
  }
}
