/*
 * Builds one row per statement of an OverviewMatrix: the SQL id, the shortened text, one cell per
 * kind of recommendation and the advisor object id, all in the order of COLUMNS.
 */
package oracle.sysman.db.adm.inst;

import java.util.Vector;

import oracle.sysman.emo.perf.bean.sqlt.OverviewMatrix;

/**
 * A tuning task's statements with recommendations: per kind of recommendation, the check image
 * when the statement has one; the last column, "oid", is the statement's advisor object id that
 * the page posts as ovw:oid:&lt;row&gt;.
 */
public class OverviewTableUI extends RowsTableUI
{
  private static final String[] COLUMNS =
    { "sqlId", "sqlText", "statistics", "sqlProfile", "index", "restructureSql", "oid" };

  /**
   * @param trueGif the image shown for a kind of recommendation the statement has
   */
  public OverviewTableUI(OverviewMatrix matrix, String trueGif)
  {
    super(COLUMNS, rows(matrix, trueGif));
  }

  private static Vector rows(OverviewMatrix matrix, String trueGif)
  {
    Vector rows = new Vector();
    for (int i = 0; i < matrix.getRowCount(); i++)
    {
      Object[] row = new Object[COLUMNS.length];
      row[0] = matrix.getStatement(i).getSqlId();
      row[1] = shorten(matrix.getStatement(i).getFirstPortion());
      // The kind columns 2 to 5 follow OverviewMatrix.TYPES in order, so TYPES may hold at most
      // four kinds before the loop reaches the oid column. A kind the statement has gets trueGif
      // and any other gets null.
      for (int type = 0; type < OverviewMatrix.TYPES.length; type++)
        row[2 + type] = matrix.hasRecommendation(i, type) ? trueGif : null;
      // Written last, so this column always holds the object id, boxed as an Integer.
      row[COLUMNS.length - 1] = new Integer(matrix.getObjectId(i));
      rows.addElement(row);
    }
    return rows;
  }
}
