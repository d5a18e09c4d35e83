package oracle.sysman.emSDK.admObj;

/**
 * The attributes of an administration object, which an initializer reads from the database.
 */
public interface Attributes
{
}
