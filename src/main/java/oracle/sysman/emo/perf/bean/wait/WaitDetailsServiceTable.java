package oracle.sysman.emo.perf.bean.wait;

/**
 * The table of the samples by service.
 */
public class WaitDetailsServiceTable extends WaitDetailsTable
{
  public WaitDetailsServiceTable(WaitDetails waitDetails)
  {
    super(waitDetails);
  }
}
