/*
 * Thrown by StatementResults.reload when the task and object id match no advisor object.
 */
package oracle.sysman.emo.perf.bean.sqlt;

/**
 * The tuning task, or its statement, does not exist.
 */
public class InvalidTaskException extends SQLTuningException
{
  public InvalidTaskException(String message)
  {
    super(message);
  }
}
