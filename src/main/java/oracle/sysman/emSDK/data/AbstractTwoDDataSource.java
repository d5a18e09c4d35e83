/*
 * Supplies defaults so that a table source need only give its rows, columns and cells: every
 * column is text and unsortable, and sort does nothing.
 */
package oracle.sysman.emSDK.data;

import java.util.Locale;

/**
 * Defaults for a TwoDDataSource: text columns that cannot be sorted, in the
 * default locale.
 */
public abstract class AbstractTwoDDataSource implements TwoDDataSource
{
  /**
   * The locale starts as the JVM default at construction time.
   */
  private Locale m_locale = Locale.getDefault();

  public Locale getLocale()
  {
    return m_locale;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  public int getColumnType(int columnIndex)
  {
    return COLUMN_TYPE_STRING;
  }

  public int getColumnSortingStatus(int columnIndex)
  {
    return SORTING_STATUS_UNSORTABLE;
  }

  public String[] getColumnNames()
  {
    // The names array has one null entry per column, so a subclass with named columns overrides
    // this.
    return new String[getColumnCount()];
  }

  public void sort(int columnIndex, boolean ascending)
  {
  }
}
