/*
 * A checked exception for a step that could not be run; the cause constructor copies the cause's
 * message, so the cause must not be null.
 */
package oracle.sysman.emo.util.rconfig;

/**
 * A step of the conversion could not be run.
 */
public class StepExecutionException extends Exception
{
  public StepExecutionException(String message)
  {
    super(message);
  }

  public StepExecutionException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
