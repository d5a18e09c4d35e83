package oracle.sysman.emo.adm;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.admObj.Attributes;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * Base of the classes that load an administration object's attributes from the database.
 */
public abstract class EMObjectInitializer
{
  /**
   * Fills the attributes of an existing object.
   *
   * @param attribute the attributes to fill; their name says which object
   * @param conn the connection to the object's database
   * @exception AdminObjectException when the attributes cannot be read
   */
  public abstract void initialize(Attributes attribute, EMConnection conn) throws AdminObjectException;
}
