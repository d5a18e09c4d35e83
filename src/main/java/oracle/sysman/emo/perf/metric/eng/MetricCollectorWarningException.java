/*
 * Checked exception carrying only a message, for metric conditions shown as warnings.
 */
package oracle.sysman.emo.perf.metric.eng;

/**
 * A metric that cannot be shown yet, reported to the user as a warning rather than an error.
 */
public class MetricCollectorWarningException extends Exception
{
  public MetricCollectorWarningException(String message)
  {
    super(message);
  }
}
