/*
 * Thrown by SQLTuningSet.getStatements when no definition matches name and owner.
 */
package oracle.sysman.emo.perf.bean.sqlt;

/**
 * The SQL tuning set does not exist.
 */
public class InvalidSTSException extends SQLTuningException
{
  public InvalidSTSException(String message)
  {
    super(message);
  }
}
