/*
 * Checked exception that carries only a message and adds no fields of its own.
 */
package oracle.sysman.emo.perf.hist;

/**
 * The instance was shut down within the interval, so its statistics restarted.
 */
public class InstanceShutdownException extends Exception
{
  public InstanceShutdownException(String message)
  {
    super(message);
  }
}
