/*
 * Stand-in for the UI toolkit (not the toolkit itself): one page of a list of data objects.
 */
package oracle.cabo.ui.data;

/**
 * The items of a list from a 0-based start, at most one block of them.
 */
public class PagedDataObjectList implements DataObjectList
{
  private DataObjectList m_list;
  private int m_blockSize;
  private int m_start;

  /**
   * @param list      the whole list
   * @param blockSize the most items shown
   * @param start     the 0-based index of the first item shown
   */
  public PagedDataObjectList(DataObjectList list, int blockSize, int start)
  {
    m_list = list;
    m_blockSize = blockSize;
    m_start = start;
  }

  public int getLength()
  {
    return Math.max(0, Math.min(m_blockSize, m_list.getLength() - m_start));
  }

  public DataObject getItem(int index)
  {
    return m_list.getItem(m_start + index);
  }
}
