/*
 * Collects statements through add, one row per distinct statement in first-added order, with one
 * boolean column per entry of TYPES for a page to show as a grid. The two Vectors grow together
 * and stay parallel by row index. The locale is only stored and returned.
 */
package oracle.sysman.emo.perf.bean.sqlt;

import java.util.Locale;
import java.util.Vector;

/**
 * The statements of a tuning task that have recommendations, with the kinds of recommendation
 * each has.
 */
public class OverviewMatrix
{
  /** The kinds of recommendation, in column order. */
  public static final String[] TYPES = { "STATISTICS", "SQL PROFILE", "INDEX", "RESTRUCTURE SQL" };

  /**
   * Rows are matched with indexOf, and SQLStmt does not override equals, so only the same object
   * shares a row.
   */
  private Vector m_stmts = new Vector();
  /** Per row, a boolean[] parallel to TYPES. */
  private Vector m_flags = new Vector();
  private Locale m_locale = Locale.getDefault();

  /**
   * Marks a recommendation of a kind for a statement, adding the statement's row when needed.
   */
  void add(SQLStmt stmt, String type)
  {
    int row = m_stmts.indexOf(stmt);
    if (row < 0)
    {
      m_stmts.addElement(stmt);
      m_flags.addElement(new boolean[TYPES.length]);
      row = m_stmts.size() - 1;
    }
    // A type not in TYPES still adds the statement's row but sets no flag, leaving every column
    // false.
    for (int i = 0; i < TYPES.length; i++)
      if (TYPES[i].equals(type))
        ((boolean[])m_flags.elementAt(row))[i] = true;
  }

  public int getRowCount()
  {
    return m_stmts.size();
  }

  public SQLStmt getStatement(int row)
  {
    return (SQLStmt)m_stmts.elementAt(row);
  }

  /**
   * @return the advisor's object id of the row's statement
   */
  public int getObjectId(int row)
  {
    return getStatement(row).getObjectId();
  }

  /**
   * @param type an index into TYPES
   */
  public boolean hasRecommendation(int row, int type)
  {
    // A type outside 0 to TYPES.length - 1, or a row past getRowCount, throws
    // ArrayIndexOutOfBoundsException.
    return ((boolean[])m_flags.elementAt(row))[type];
  }

  public Locale getLocale()
  {
    return m_locale;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }
}
