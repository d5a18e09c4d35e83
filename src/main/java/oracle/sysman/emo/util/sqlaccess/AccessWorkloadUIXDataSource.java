/*
 * Seven-column table of workload statements; column 1 holds the recommendation id that selection
 * and filtering go by.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.util.Vector;

/**
 * A task's workload statements, with the recommendation that serves each.
 */
public class AccessWorkloadUIXDataSource extends AccessUIXDataSource
{
  public AccessWorkloadUIXDataSource(Vector rows)
  {
    super(new String[] { "sqlId", "recId", "user", "costBefore", "costAfter", "improvement", "sqlText" }, rows);
  }
}
