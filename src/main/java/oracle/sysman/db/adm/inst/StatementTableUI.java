/*
 * Turns the SQLStmt statements into rows of SQL id, shortened text and plan hash value.
 */
package oracle.sysman.db.adm.inst;

import java.util.Vector;

import oracle.sysman.emo.perf.bean.sqlt.SQLStmt;

/**
 * The statements to tune: SQL id, start of the text and plan hash value.
 */
public class StatementTableUI extends RowsTableUI
{
  private static final String[] COLUMNS = { "sqlId", "sqlText", "planHashValue" };

  /**
   * @param stmts the statements, SQLStmt each
   */
  public StatementTableUI(Vector stmts)
  {
    super(COLUMNS, rows(stmts));
  }

  private static Vector rows(Vector stmts)
  {
    Vector rows = new Vector();
    for (int i = 0; i < stmts.size(); i++)
    {
      SQLStmt stmt = (SQLStmt)stmts.elementAt(i);
      // Text longer than 60 characters is cut by shorten. A plan hash value of -1 leaves the cell
      // null, and any other value is boxed as a Long.
      rows.addElement(new Object[] { stmt.getSqlId(), shorten(stmt.getFirstPortion()),
        stmt.getPlanHashValue() == -1 ? null : new Long(stmt.getPlanHashValue()) });
    }
    return rows;
  }
}
