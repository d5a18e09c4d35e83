/*
 * A plain mutable holder with public fields, filled and read directly by the table code, with no
 * logic beyond allocating its items.
 */
package oracle.sysman.emo.util.stats;

/**
 * One cell of a StatsUID table: its value and how it is shown. The row flags (selected,
 * rendered, disabled) are kept in the first cell of a row. A cell of a column of type 103 holds
 * several items, each a cell of its own.
 */
public class StatsUIDCell
{
  public Object data;
  public boolean readOnly = false;
  public boolean isSelected = false;
  public boolean isRendered = true;
  public boolean isDisabled = false;
  public String url;
  public String image;
  public String shortDesc;
  public String styleClass;
  public String onClick;
  public String imageWidth;
  public String imageHeight;
  public StatsUIDCell[] items;

  public StatsUIDCell()
  {
  }

  /**
   * @param itemCount the number of items in the cell
   */
  public StatsUIDCell(int itemCount)
  {
    // Every slot gets an empty cell, so items never holds null; an itemCount of 0 gives an empty
    // array, and a negative count throws NegativeArraySizeException.
    items = new StatsUIDCell[itemCount];
    for (int i = 0; i < itemCount; i++)
      items[i] = new StatsUIDCell();
  }
}
