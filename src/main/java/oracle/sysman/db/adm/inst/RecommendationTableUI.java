/*
 * Lists a statement's recommendations as type, finding and benefit rows. The rows start empty and
 * are read from the StatementResults only when initialize is called. Each row's type text maps
 * back to a numeric code, so the page can tell whether any recommendation can be implemented.
 */
package oracle.sysman.db.adm.inst;

import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emo.perf.bean.sqlt.SQLTuningException;
import oracle.sysman.emo.perf.bean.sqlt.StatementResults;

/**
 * A statement's recommendations: kind, finding and benefit.
 */
public class RecommendationTableUI extends RowsTableUI
{
  private static final String[] COLUMNS = { "type", "finding", "benefit" };
  /** The kinds of recommendation by their type code: 1 statistics, 2 index, 4 SQL profile. */
  private static final String[] TYPES = { null, "STATISTICS", "INDEX", null, "SQL PROFILE" };

  private StatementResults m_results;

  public RecommendationTableUI(StatementResults results, HttpServletRequest request)
  {
    super(COLUMNS, new Vector());
    m_results = results;
  }

  /**
   * Reads the recommendations.
   */
  public void initialize() throws SQLException, SQLTuningException
  {
    Vector recommendations = m_results.getRecommendations();
    // Clearing first keeps repeated calls from doubling the rows. The vector is the one the table
    // reads, so the new rows show at once.
    m_rows.removeAllElements();
    for (int i = 0; i < recommendations.size(); i++)
    {
      Object[] rec = (Object[])recommendations.elementAt(i);
      // Element 0 of each recommendation is dropped, and elements 1 to 3 become type, finding and
      // benefit.
      m_rows.addElement(new Object[] { rec[1], rec[2], rec[3] });
    }
  }

  /**
   * @return the row's type code: 1 statistics, 2 index, 4 SQL profile, 0 a kind that cannot be
   *         implemented here
   */
  public int getRecommendationType(int row)
  {
    // Row indexes follow the table's current order, because a sort reorders this same vector.
    Object type = ((Object[])m_rows.elementAt(row))[0];
    // The type text is matched against TYPES and its index returned: "INDEX" gives 2, "SQL
    // PROFILE" gives 4.
    for (int i = 0; i < TYPES.length; i++)
      if (TYPES[i] != null && TYPES[i].equals(type))
        return i;
    // Any other text, or null, gives 0.
    return 0;
  }

  /**
   * @return whether a recommendation can be implemented
   */
  public boolean couldImplement()
  {
    // Returns false when initialize has not run or found nothing.
    for (int i = 0; i < m_rows.size(); i++)
      if (getRecommendationType(i) != 0)
        return true;
    return false;
  }
}
