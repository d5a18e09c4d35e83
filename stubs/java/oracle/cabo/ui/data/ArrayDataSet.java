/*
 * Stand-in for the UI toolkit (not the toolkit itself): a list of data objects held in an array.
 */
package oracle.cabo.ui.data;

/**
 * The data objects of an array, in order.
 */
public class ArrayDataSet implements DataObjectList
{
  private DataObject[] m_items;

  public ArrayDataSet(DataObject[] items)
  {
    m_items = items;
  }

  public int getLength()
  {
    return m_items.length;
  }

  public DataObject getItem(int index)
  {
    return m_items[index];
  }
}
