/*
 * A pie whose slices are samples grouped by SQL.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * The pie of the samples by SQL.
 */
public class WaitDetailsSqlPie extends WaitDetailsPie
{
  public WaitDetailsSqlPie(WaitDetails waitDetails)
  {
    super(waitDetails);
  }
}
