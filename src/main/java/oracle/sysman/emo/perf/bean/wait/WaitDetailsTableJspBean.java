/*
 * Declares a single accessor that hands a wait details table's rows over as one untyped Vector.
 */
package oracle.sysman.emo.perf.bean.wait;

import java.util.Vector;

/**
 * What the wait details page reads from a table: its rows (key columns, the sample count, then
 * its percentage of the samples).
 */
public interface WaitDetailsTableJspBean
{
  Vector getRows();
}
