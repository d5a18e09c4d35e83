/*
 * A table of samples keyed by session that keeps every key column.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * The table of the samples by session.
 */
public class WaitDetailsSessionTable extends WaitDetailsTable
{
  public WaitDetailsSessionTable(WaitDetails waitDetails)
  {
    super(waitDetails);
  }
}
