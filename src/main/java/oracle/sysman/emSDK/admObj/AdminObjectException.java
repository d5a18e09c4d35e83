/*
 * Carries only a message, which AdminObjectFactory builds from the exception it caught.
 */
package oracle.sysman.emSDK.admObj;

/**
 * Thrown when an administration object cannot be made or loaded.
 */
public class AdminObjectException extends Exception
{
  public AdminObjectException(String message)
  {
    super(message);
  }
}
