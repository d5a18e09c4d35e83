/*
 * Exposes the protected connection as the public getEMConnection and resolves SQLMsg keys for the
 * bean's locale; a missing key makes getMessage throw MissingResourceException.
 */
package oracle.sysman.emo.perf.bean.sqlt;

import java.util.ResourceBundle;

import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The part TuningResults and StatementResults share: results read by reload, not by init, and
 * the messages of SQLMsg.
 */
abstract class SqltResults extends DBMonitoringObject
{
  /**
   * The results are read by reload, once the ids or names are set.
   */
  protected void init(EMConnection conn)
  {
  }

  public EMConnection getEMConnection()
  {
    return getConnection();
  }

  String getMessage(String key)
  {
    return ResourceBundle.getBundle("oracle.sysman.db.rsc.inst.SQLMsg", getLocale()).getString(key);
  }
}
