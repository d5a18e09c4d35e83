/*
 * A table of samples keyed by SQL that keeps every key column.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * The table of the samples by SQL.
 */
public class WaitDetailsSqlTable extends WaitDetailsTable
{
  public WaitDetailsSqlTable(WaitDetails waitDetails)
  {
    super(waitDetails);
  }
}
