/*
 * Keeps one list of the target's items, read once by a one-column query, and shows either the
 * chosen or the unchosen ones as a one-column table. All views share the same RecoveryItem
 * objects, so the selection flag on each item decides which view it appears in. The usual order is
 * setSelectedRows with the posted check boxes, then setSelectedItems to move the checked items,
 * then populate to rebuild the rows that the table methods read. Subclasses supply the query, the
 * column name and the concrete item and array types.
 */
package oracle.sysman.db.util.rec;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.data.TwoDDataSource;
import oracle.sysman.emo.util.rec.RecoveryItem;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * The target's items (datafiles or tablespaces) for the recovery wizard: either the chosen ones
 * or the ones still available, with a check box column.
 */
abstract class RecoveryItemsDS implements TwoDDataSource
{
  private static final Category m_logger = Category.getInstance("em.jobs");

  private EMConnection m_conn;
  private String m_query;
  private String m_column;
  /**
   * Null until the first getItems call. After that it is never null again, so the query runs at
   * most once per instance.
   */
  private RecoveryItem[] m_items;
  /**
   * The rows of the current view, rebuilt by populate. getRowCount and getDataAt read only this
   * vector, not m_items.
   */
  private Vector m_rows = new Vector();
  /**
   * Names posted as checked. setSelectedItems empties it after use, so the same check boxes are
   * not applied twice.
   */
  private Vector m_checked = new Vector();

  /**
   * @param query the one-column select of the items' names
   * @param column the name of the table's column
   */
  RecoveryItemsDS(EMConnection conn, String query, String column)
  {
    m_conn = conn;
    m_query = query;
    m_column = column;
  }

  /**
   * @return a new array of the subclass's item type
   */
  protected abstract RecoveryItem[] newItems(int size);

  /**
   * @return a new item of the subclass's item type
   */
  protected abstract RecoveryItem newItem(String name);

  /**
   * @return all items of the target, read once
   */
  public RecoveryItem[] getItems()
  {
    if (m_items == null)
    {
      // The empty array is set before the query runs. When there is no connection or the read
      // fails, later calls return this empty array and do not query again.
      m_items = newItems(0);
      try
      {
        if (m_conn != null)
        {
          // Each row is a String array; only element 0, the item's name, is used.
          List rows = m_conn.executeQuery(m_query, new String[0], 1);
          m_items = newItems(rows.size());
          for (int i = 0; i < m_items.length; i++)
            m_items[i] = newItem(((String[]) rows.get(i))[0]);
        }
      }
      catch (SQLException e)
      {
        m_logger.error(getClass().getSimpleName() + ": " + e.getMessage());
      }
    }
    return m_items;
  }

  /**
   * Shows the chosen items, or the ones not chosen.
   * @param type "Recovery" or "tspitr"
   */
  public void populate(boolean showSelected, String type)
  {
    m_rows = new Vector();
    RecoveryItem[] items = getItems();
    // Example: items A and C are selected and B is not. populate(true, …) shows A and C, and
    // populate(false, …) shows B.
    for (int i = 0; i < items.length; i++)
      if (items[i].isSelected() == showSelected)
        m_rows.addElement(items[i]);
  }

  /**
   * Keeps the rows checked in the posted table.
   */
  public void setSelectedRows(HttpServletRequest request, String uiName)
  {
    m_checked = new Vector();
    // Each value of the "<uiName>:selected" parameter is an item name. When nothing is checked the
    // parameter is absent, and the null check leaves the vector empty.
    String[] names = request.getParameterValues(uiName + ":selected");
    for (int i = 0; names != null && i < names.length; i++)
      m_checked.addElement(names[i]);
  }

  /**
   * Adds the checked items to the chosen ones, or removes them.
   */
  protected void setSelectedItems(boolean selected)
  {
    RecoveryItem[] items = getItems();
    for (int i = 0; i < items.length; i++)
      if (m_checked.contains(items[i].getName()))
        items[i].setSelected(selected);
    m_checked = new Vector();
  }

  /**
   * @return the chosen items, comma separated
   */
  public String getSelectedNames()
  {
    StringBuffer sb = new StringBuffer();
    RecoveryItem[] items = getItems();
    for (int i = 0; i < items.length; i++)
      if (items[i].isSelected())
        sb.append(sb.length() > 0 ? ", " : "").append(items[i].getName());
    return sb.toString();
  }

  public int getRowCount() { return m_rows.size(); }
  public int getColumnCount() { return 1; }
  public String[] getColumnNames() { return new String[] { m_column }; }
  public int getColumnType(int col) { return COLUMN_TYPE_STRING; }
  public int getColumnSortingStatus(int col) { return SORTING_STATUS_UNSORTABLE; }
  /**
   * Only one column exists, so col is not read. Rows stay in the order the query returned them.
   */
  public Object getDataAt(int row, int col) { return ((RecoveryItem) m_rows.elementAt(row)).getName(); }
  public void sort(int col, boolean ascending) { }
}
