/*
 * A file table that keeps every key column and holds the file bar it is shown beside.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * The table of the samples by file, shown beside its bar.
 */
public class WaitDetailsFileTable extends WaitDetailsTable
{
  private WaitDetailsFileBar m_bar;

  public WaitDetailsFileTable(WaitDetails waitDetails, WaitDetailsFileBar bar)
  {
    super(waitDetails);
    m_bar = bar;
  }
}
