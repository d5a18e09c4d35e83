/*
 * A table of samples keyed by service, module and action that keeps every key column.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * The table of the samples by action.
 */
public class WaitDetailsActionTable extends WaitDetailsTable
{
  public WaitDetailsActionTable(WaitDetails waitDetails)
  {
    super(waitDetails);
  }
}
