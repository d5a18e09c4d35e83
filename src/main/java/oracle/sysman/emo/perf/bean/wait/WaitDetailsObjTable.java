/*
 * A table of samples by object that holds the pie it is shown beside.
 */
package oracle.sysman.emo.perf.bean.wait;

/**
 * The table of the samples by object, shown beside its pie.
 */
public class WaitDetailsObjTable extends WaitDetailsTable
{
  private WaitDetailsObjPie m_pie;

  public WaitDetailsObjTable(WaitDetails waitDetails, WaitDetailsObjPie pie)
  {
    super(waitDetails);
    m_pie = pie;
  }
}
