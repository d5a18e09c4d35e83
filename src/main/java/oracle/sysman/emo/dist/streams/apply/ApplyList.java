/*
 * Gives the apply pages' tables a shared locale field and one call that swaps in a new query
 * result.
 */
package oracle.sysman.emo.dist.streams.apply;

import java.util.List;
import java.util.Locale;

import oracle.sysman.emo.util.UIXDataSource;

/**
 * A table of the apply pages, filled from a query's rows.
 */
abstract class ApplyList extends UIXDataSource
{
  protected Locale m_locale;

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  /**
   * Replaces the rows and shows the first page.
   * @param rows Object[] per row
   */
  void setRows(List rows)
  {
    // Clearing before adding makes this replace the rows rather than append to them.
    m_rows.clear();
    m_rows.addAll(rows);
    // Going back to row 1 keeps the view off a page past the end when the new list is shorter than
    // the old one.
    setStartIndex(1);
  }
}
