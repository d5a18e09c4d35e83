package oracle.sysman.emo.perf.bean.wait;

/**
 * The table of the samples by module.
 */
public class WaitDetailsModuleTable extends WaitDetailsTable
{
  public WaitDetailsModuleTable(WaitDetails waitDetails)
  {
    super(waitDetails);
  }
}
