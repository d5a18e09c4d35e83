package oracle.sysman.db.uix;

/**
 * Constants shared by the database console's helpers; DBUtil implements it.
 */
public interface DBConstants
{
}
