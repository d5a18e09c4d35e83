/*
 * Stand-in for the UI toolkit (not the toolkit itself): an indexed list of data objects.
 */
package oracle.cabo.ui.data;

/**
 * An indexed list of data objects.
 */
public interface DataObjectList
{
  /**
   * @return the number of items
   */
  public int getLength();

  /**
   * @return the item at the 0-based index
   */
  public DataObject getItem(int index);
}
