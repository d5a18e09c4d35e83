/*
 * Checked exception with only a message; getTimestampAndSnapIDSets throws it with null.
 */
package oracle.sysman.emo.perf.hist;

/**
 * The workload repository holds no snapshots of the instance.
 */
public class NoSuchInstanceException extends Exception
{
  public NoSuchInstanceException(String message)
  {
    super(message);
  }
}
