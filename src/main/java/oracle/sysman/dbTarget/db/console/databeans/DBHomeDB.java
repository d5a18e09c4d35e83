/*
 * Each getAlertData call builds a new AlertData over this bean, and any GetDataException from
 * building it passes to the caller.
 */
package oracle.sysman.dbTarget.db.console.databeans;

import oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.GetDataException;

/**
 * The database home page's bean of the target's current alerts, as the repository's current
 * severities read them.
 */
public class DBHomeDB extends DBHomeBaseDB
{
  public AlertData getAlertData() throws GetDataException
  {
    return new AlertData(this);
  }
}
