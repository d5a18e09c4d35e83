/*
 * A pie whose slices are samples grouped by session.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * The pie of the samples by session.
 */
public class WaitDetailsSessionPie extends WaitDetailsPie
{
  public WaitDetailsSessionPie(WaitDetails waitDetails)
  {
    super(waitDetails);
  }
}
