/*
 * An exception for broken internal assumptions, together with a helper that throws it when a
 * condition is false.
 */
package oracle.sysman.emo.cmu;

/**
 * Thrown when an internal assumption of a change manager or reorganisation object does not hold.
 */
public class CMUtilAssertionException extends Exception
{
  public CMUtilAssertionException(String msg)
  {
    super(msg);
  }

  /**
   * @param condition what must hold
   * @param msg the message when it does not
   */
  public static void assertException(boolean condition, String msg)
    throws CMUtilAssertionException
  {
    // Nothing happens when the condition holds; the message is used only on failure.
    if (!condition)
      throw new CMUtilAssertionException(msg);
  }
}
