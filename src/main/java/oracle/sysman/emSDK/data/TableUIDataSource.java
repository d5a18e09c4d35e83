/*
 * Adds paging to a TwoDDataSource. A first shown row, a block size and a show-all switch together
 * choose which rows a page shows.
 */
package oracle.sysman.emSDK.data;

/**
 * A TwoDDataSource shown a block of rows at a time.
 */
public interface TableUIDataSource extends TwoDDataSource
{
  /**
   * @return the index of the first row shown, or -1 when paging is off
   */
  public int getIndexOfFirstVisibleRow();

  public void setIndexOfFirstVisibleRow(int index);

  /**
   * @param showAll "yes" to show every row, "no" to show one block
   */
  public void setShowAll(String showAll);

  public String getShowAll();

  /**
   * @return the number of rows in one block
   */
  public int getBlockSize();

  /**
   * Adds empty rows; a table that takes no new rows keeps its rows.
   * @param count the number of rows to add
   */
  public default void addRows(int count)
  {
  }
}
