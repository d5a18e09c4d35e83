/*
 * Marks an administration object's result as information for the user; DBController.onApply
 * catches it apart from errors.
 */
package oracle.sysman.db.adm;

import oracle.sysman.emSDK.admObj.AdminObjectException;

/**
 * An administration object's answer that is information for the user rather than a failure.
 */
public class AdminObjectInfoException extends AdminObjectException
{
  public AdminObjectInfoException(String message)
  {
    super(message);
  }
}
