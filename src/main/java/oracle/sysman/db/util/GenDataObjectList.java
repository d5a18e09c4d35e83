/*
 * Backs a DataObjectList with a list that callers fill through addItem and that readers walk by
 * index. When it is built thread-safe, the list is wrapped in a synchronized view, so each single
 * add or read takes the lock.
 */
package oracle.sysman.db.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataObjectList;

/**
 * A growable list of data objects, such as the options of a choice list.
 */
public class GenDataObjectList implements DataObjectList
{
  private List m_items;

  /**
   * @param threadSafe true when several threads add to the list
   */
  public GenDataObjectList(boolean threadSafe)
  {
    // Starts with room for 10 items; the list grows past that as needed.
    this(threadSafe, 10);
  }

  /**
   * @param threadSafe true when several threads add to the list
   * @param capacity   the number of items expected
   */
  public GenDataObjectList(boolean threadSafe, int capacity)
  {
    m_items = new ArrayList(capacity);
    if (threadSafe)
      m_items = Collections.synchronizedList(m_items);
  }

  public void addItem(DataObject item)
  {
    m_items.add(item);
  }

  public int getLength()
  {
    return m_items.size();
  }

  public DataObject getItem(int index)
  {
    // An index outside 0 to getLength() - 1 throws IndexOutOfBoundsException.
    return (DataObject)m_items.get(index);
  }
}
