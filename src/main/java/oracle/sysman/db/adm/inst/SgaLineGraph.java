/*
 * Draws the SGA advice as a line graph, plus a gray vertical line at the instance's largest SGA.
 */
package oracle.sysman.db.adm.inst;

import java.awt.Color;
import java.awt.Graphics2D;

import oracle.sysman.db.adm.util.LineGraph;

/**
 * The SGA target advice graph: a line graph that also marks, with a gray line, the largest SGA
 * the instance can grow to, beyond which a size can't be chosen.
 */
public class SgaLineGraph extends LineGraph
{
  public SgaLineGraph(SgaAdviceDataSource ds)
  {
    super(ds);
  }

  protected void drawExtras(Graphics2D g, int top, int bottom)
  {
    SgaAdviceDataSource ds = (SgaAdviceDataSource) getDataSource();
    // The line is drawn only when there are rows and the maximum lies below the last row's x,
    // which is the largest because the advice is sorted by size. An unknown maximum never draws.
    // With sizes up to 4096 and a maximum of 3072, the line falls at 3072.
    if (ds.getRowCount() > 0 && ds.getMaxSgaMB() < ds.getX(ds.getRowCount() - 1))
    {
      int x = toPixelX(ds.getMaxSgaMB());
      g.setColor(Color.gray);
      g.drawLine(x, top, x, bottom);
    }
  }
}
