/*
 * The read side of a pie: its slices and the number of samples they are out of.
 */
package oracle.sysman.emo.perf.bean.wait;

import java.util.Vector;

/**
 * What the wait details page reads from a pie: its slices (key columns, then the sample count)
 * and the number of samples.
 */
public interface WaitDetailsPieJspBean
{
  Vector getSlices();

  int getSampleCount();
}
