package oracle.sysman.emo.adm;

import java.sql.SQLException;

import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * Runs a command, such as DELETE, on a database object of one type.
 */
public interface DBObjectCommandHandler
{
  /**
   * @param command the command, e.g. DELETE
   * @param ctx names the object: oname, sname and the type's own attributes
   */
  public void commandIssued(String command, EMConnection conn, AdminObjectContext ctx)
    throws SQLException;
}
