/*
 * Gives the backup report pages a recovery catalog check. It asks the backup object for its
 * catalog connection and, if that throws, logs the reason and copies it both to the object and to
 * the errors map.
 */
package oracle.sysman.db.util.rec;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Locale;

import oracle.sysman.db.util.DBJobController;
import oracle.sysman.emo.util.rec.bkpmgt.BkpMgmtObject;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * Controller of the backup and recovery maintenance pages; the backup report pages use its
 * recovery catalog check.
 */
public class MntController extends DBJobController
{
  private final static Category m_logger = Category.getInstance("em.jobs");

  /**
   * Connects to the recovery catalog the backup reports read.
   * @param repConn the repository connection
   * @param errors gets the reason when the catalog can't be reached
   * @return true when the catalog connection is open; else the reason is also the object's
   *         error message
   */
  public static boolean verifyRC(BkpMgmtObject obj, EMConnection repConn, Hashtable errors,
                                 Locale locale)
  {
    try
    {
      // A null connection returned without an exception gives false, with no reason recorded.
      return obj.getRcConnection() != null;
    }
    catch (SQLException e)
    {
      m_logger.error("Cannot reach the recovery catalog: " + e.getMessage());
      // The same message goes to the object and to the errors map under mainText.
      obj.setErrMsg(e.getMessage());
      errors.put("mainText", e.getMessage());
      return false;
    }
  }
}
