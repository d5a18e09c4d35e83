/*
 * Two-column table of a task's journal entries, sequence number and text, in the order the rows
 * are given.
 */
package oracle.sysman.emo.util.sqlaccess;

import java.util.Vector;

/**
 * The advisor's journal of a task: its entries in order.
 */
public class AccessJournalUIXDataSource extends AccessUIXDataSource
{
  public AccessJournalUIXDataSource(Vector rows)
  {
    super(new String[] { "seq", "entry" }, rows);
  }
}
