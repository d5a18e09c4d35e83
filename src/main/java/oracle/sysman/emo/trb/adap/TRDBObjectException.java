/*
 * An exception whose message names the reorganisation object the database lacks.
 */
package oracle.sysman.emo.trb.adap;

/**
 * Thrown when an object of a reorganisation is not found in the database.
 */
public class TRDBObjectException extends Exception
{
  public TRDBObjectException(String msg)
  {
    super(msg);
  }
}
