/*
 * Six-column table of the statements one recommendation affects, with costs before and after and
 * the improvement.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.util.Vector;

/**
 * The workload statements a recommendation serves.
 */
public class AccessRecStmtsUIXDataSource extends AccessUIXDataSource
{
  public AccessRecStmtsUIXDataSource(Vector rows)
  {
    super(new String[] { "sqlId", "user", "costBefore", "costAfter", "improvement", "sqlText" }, rows);
  }
}
