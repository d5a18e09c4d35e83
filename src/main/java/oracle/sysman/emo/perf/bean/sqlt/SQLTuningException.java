/*
 * Checked base of InvalidSTSException and InvalidTaskException, carrying only a message.
 */
package oracle.sysman.emo.perf.bean.sqlt;

/**
 * A SQL Tuning Advisor object or result could not be found or used.
 */
public class SQLTuningException extends Exception
{
  public SQLTuningException(String message)
  {
    super(message);
  }
}
