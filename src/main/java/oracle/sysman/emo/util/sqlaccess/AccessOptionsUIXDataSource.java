/*
 * Two-column table of option name and value; SqlAccessBean fills it for the review page and sorts
 * it by name.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.util.Vector;

/**
 * The options a task runs with, for review: option and value.
 */
public class AccessOptionsUIXDataSource extends AccessUIXDataSource
{
  public AccessOptionsUIXDataSource(Vector rows)
  {
    super(new String[] { "option", "value" }, rows);
  }
}
