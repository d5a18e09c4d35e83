/*
 * A pie whose slices are samples grouped by object.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * The pie of the samples by object.
 */
public class WaitDetailsObjPie extends WaitDetailsPie
{
  public WaitDetailsObjPie(WaitDetails waitDetails)
  {
    super(waitDetails);
  }
}
