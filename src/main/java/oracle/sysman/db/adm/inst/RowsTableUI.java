/*
 * Base of the SQL tuning tables. It wraps a vector of Object[] rows in a two-dimensional source
 * whose columns are the given names, and keeps that same vector as m_rows. A subclass that changes
 * m_rows therefore changes what the table shows.
 */
package oracle.sysman.db.adm.inst;

import java.util.Locale;
import java.util.Vector;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emo.util.UIXDataSource;

/**
 * A table of the SQL Tuning Advisor pages: named columns over rows that the subclass builds,
 * an Object[] each.
 */
abstract class RowsTableUI extends SimpleTableUIDataSource
{
  /** The rows, Object[] each. */
  protected Vector m_rows;
  /**
   * Holds the JVM default until setLocale is called.
   */
  private Locale m_locale = Locale.getDefault();

  RowsTableUI(final String[] columnNames, final Vector rows)
  {
    // The anonymous source reads the rows vector directly: cell (r, c) is element c of row r, and
    // a sort reorders m_rows in place.
    super(new AbstractTwoDDataSource()
    {
      public int getRowCount()
      {
        return rows.size();
      }

      public int getColumnCount()
      {
        return columnNames.length;
      }

      public String[] getColumnNames()
      {
        return columnNames;
      }

      public Object getDataAt(int rowIndex, int columnIndex)
      {
        return ((Object[])rows.elementAt(rowIndex))[columnIndex];
      }

      public void sort(int columnIndex, boolean ascending)
      {
        UIXDataSource.sortRows(rows, columnIndex, ascending);
      }
    });
    m_rows = rows;
  }

  public Locale getLocale()
  {
    return m_locale;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  /**
   * @return the text cut after 60 characters, with "..."
   */
  static String shorten(String text)
  {
    // Null, or text of at most 60 characters, passes unchanged. A 75-character text becomes its
    // first 60 characters plus "...", 63 characters in all.
    return text == null || text.length() <= 60 ? text : text.substring(0, 60) + "...";
  }
}
