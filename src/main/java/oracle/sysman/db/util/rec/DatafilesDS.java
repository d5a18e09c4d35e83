package oracle.sysman.db.util.rec;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.data.TwoDDataSource;
import oracle.sysman.emo.util.rec.DatafileItem;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * The target's datafiles for the recovery wizard: either the chosen ones or the ones still
 * available, with a check box column.
 */
public class DatafilesDS implements TwoDDataSource
{
  private static final Category m_logger = Category.getInstance("em.jobs");

  private EMConnection m_conn;
  private DatafileItem[] m_items;
  private Vector m_rows = new Vector();
  private Vector m_checked = new Vector();
  private DatafilesUI m_ui = new DatafilesUI(this);

  public DatafilesDS(EMConnection conn)
  {
    m_conn = conn;
  }

  /**
   * @return all datafiles of the target, read once
   */
  public DatafileItem[] getItems()
  {
    if (m_items == null)
    {
      m_items = new DatafileItem[0];
      try
      {
        if (m_conn != null)
        {
          List rows = m_conn.executeQuery(
            "SELECT file_name FROM dba_data_files ORDER BY file_id", new String[0], 1);
          m_items = new DatafileItem[rows.size()];
          for (int i = 0; i < m_items.length; i++)
            m_items[i] = new DatafileItem(((String[]) rows.get(i))[0]);
        }
      }
      catch (SQLException e)
      {
        m_logger.error("DatafilesDS: " + e.getMessage());
      }
    }
    return m_items;
  }

  /**
   * Shows the chosen datafiles, or the ones not chosen.
   * @param type "Recovery"
   */
  public void populate(boolean showSelected, String type)
  {
    m_rows = new Vector();
    DatafileItem[] items = getItems();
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
    String[] names = request.getParameterValues(uiName + ":selected");
    for (int i = 0; names != null && i < names.length; i++)
      m_checked.addElement(names[i]);
  }

  /**
   * Adds the checked datafiles to the chosen ones, or removes them.
   */
  public void setSelectedDatafiles(boolean selected)
  {
    DatafileItem[] items = getItems();
    for (int i = 0; i < items.length; i++)
      if (m_checked.contains(items[i].getName()))
        items[i].setSelected(selected);
    m_checked = new Vector();
  }

  /**
   * @return the chosen datafiles, comma separated
   */
  public String getSelectedNames()
  {
    StringBuffer sb = new StringBuffer();
    DatafileItem[] items = getItems();
    for (int i = 0; i < items.length; i++)
      if (items[i].isSelected())
        sb.append(sb.length() > 0 ? ", " : "").append(items[i].getName());
    return sb.toString();
  }

  public DatafilesUI getDatafilesUI() { return m_ui; }

  public int getRowCount() { return m_rows.size(); }
  public int getColumnCount() { return 1; }
  public String[] getColumnNames() { return new String[] { "datafile" }; }
  public int getColumnType(int col) { return COLUMN_TYPE_STRING; }
  public int getColumnSortingStatus(int col) { return SORTING_STATUS_UNSORTABLE; }
  public Object getDataAt(int row, int col) { return ((DatafileItem) m_rows.elementAt(row)).getName(); }
  public void sort(int col, boolean ascending) { }
}
