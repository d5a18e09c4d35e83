/*
 * Stand-in for the UI toolkit (not the toolkit itself): a growable list of data objects.
 */
package oracle.cabo.ui.data;

import java.util.Vector;

/**
 * A list of data objects that items are added to.
 */
public class ListDataObjectList implements DataObjectList
{
  private Vector m_items = new Vector();

  /**
   * Adds an item at the end.
   */
  public void addItem(DataObject item)
  {
    m_items.addElement(item);
  }

  public int getLength()
  {
    return m_items.size();
  }

  public DataObject getItem(int index)
  {
    return (DataObject)m_items.elementAt(index);
  }
}
