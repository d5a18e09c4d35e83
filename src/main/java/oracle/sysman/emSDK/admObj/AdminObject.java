package oracle.sysman.emSDK.admObj;

/**
 * An administration object that a page creates or edits and then writes to the database.
 */
public interface AdminObject
{
  /**
   * @return true while the object is being created, false when an existing one is edited
   */
  public boolean isCreating();

  /**
   * Creates the object, or writes the changes made to it.
   */
  public void commit() throws AdminObjectException;
}
