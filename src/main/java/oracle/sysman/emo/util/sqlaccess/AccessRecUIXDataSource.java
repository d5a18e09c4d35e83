/*
 * Five-column table of recommendations; SqlAccessBean updates the Boolean in the last column in
 * place whenever the selection changes.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.util.Vector;

/**
 * A task's recommendations: id, benefit, actions, statements, and whether selected to implement.
 */
public class AccessRecUIXDataSource extends AccessUIXDataSource
{
  public AccessRecUIXDataSource(Vector rows)
  {
    super(new String[] { "recId", "benefit", "actions", "statements", "selected" }, rows);
  }
}
