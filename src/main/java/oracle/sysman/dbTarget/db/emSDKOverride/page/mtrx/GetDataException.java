/*
 * Wraps the exception a data bean hit while reading, keeping that exception's message and its
 * cause.
 */
package oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx;

/**
 * A data bean could not read its data; the cause tells why.
 */
public class GetDataException extends Exception
{
  public GetDataException(Exception cause)
  {
    super(cause.getMessage(), cause);
  }
}
