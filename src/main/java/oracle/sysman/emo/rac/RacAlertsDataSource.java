/*
 * Keeps the full alert rows itself and hands the parent table only the rows that pass the filter.
 * Every setFilter reruns the filter over the full rows, and the parent then reapplies its sort to
 * the survivors.
 */
package oracle.sysman.emo.rac;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts table of a cluster database, as DBInstanceInitializer.initializeAlerts builds its
 * rows. A filter keeps only the rows whose value in one column equals the filter text.
 */
public class RacAlertsDataSource extends RacTableDataSource
{
  /**
   * The unfiltered rows, kept so that a new filter can run again over all of them; the parent
   * holds only the filtered copy.
   */
  private List   m_allRows;
  private int    m_filterColumn;
  private String m_filter;

  public RacAlertsDataSource(List rows)
  {
    super(rows);
  }

  /**
   * Keeps the rows that pass the filter.
   */
  public void setObjects(List rows)
  {
    // The parent constructor calls this override before this class's fields are set. m_filter is
    // still null then, so every row is shown, and m_allRows keeps that list because it has no
    // initializer.
    m_allRows = (rows == null) ? new ArrayList() : rows;
    List shown = new ArrayList();
    for (int i = 0; i < m_allRows.size(); i++)
    {
      Object[] row = (Object[])m_allRows.get(i);
      // Example: with column 1 and filter "2", a row whose [1] is Integer 2 is kept, since
      // String.valueOf gives "2". A row too short to have the column is left out.
      if (m_filter == null || m_filter.equals("") ||
          (m_filterColumn < row.length && m_filter.equals(String.valueOf(row[m_filterColumn]))))
        shown.add(row);
    }
    super.setObjects(shown);
  }

  /**
   * @param column the column compared with the filter
   * @param filter the value to keep; null or "" keeps every row
   */
  public void setFilter(int column, String filter)
  {
    m_filterColumn = column;
    m_filter = filter;
    // Reruns the filter over the full rows instead of only the rows shown so far, so widening a
    // filter brings rows back.
    setObjects(m_allRows);
  }
}
