/*
 * An exception that keeps the SQLException or other failure met while reading the database as its
 * cause.
 */
package oracle.sysman.emo.trb.adap;

/**
 * Thrown when the database could not be read while a reorganisation is prepared.
 */
public class TRDBAccessException extends Exception
{
  public TRDBAccessException(Throwable cause)
  {
    super(cause);
  }
}
