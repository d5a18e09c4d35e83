/*
 * Checked exception carrying only the message passed to its constructor.
 */
package oracle.sysman.emo.perf.hist;

/**
 * The interval chosen holds too few snapshots of the workload repository.
 */
public class InvalidIntervalException extends Exception
{
  public InvalidIntervalException(String message)
  {
    super(message);
  }
}
