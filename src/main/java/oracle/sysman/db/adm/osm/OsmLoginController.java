/*
 * One static helper that builds a LoginBean for the target, fills in the user, password, role and
 * the save-preferred-credentials flag, and tries to log in. The caller gets the bean's meta
 * connection or null, with the failure reasons in the errors table it passed.
 */
package oracle.sysman.db.adm.osm;

import java.sql.SQLException;
import java.util.Hashtable;

import oracle.sysman.db.conn.DBMetaConnection;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.LoginBean;

/**
 * Logs in to an ASM instance.
 */
public class OsmLoginController
{
  /**
   * Logs in to the target with the given login, which the session keeps.
   * @param errors gets "titleText" and "mainText" when the login fails
   * @return the target's connection data with its live connection, or null when the login failed
   */
  public static DBMetaConnection getDBMetaConnection(PageInfo pageInfo, String target,
    String targetType, String userName, String password, String role, boolean savePrefCreds,
    Hashtable errors) throws SQLException
  {
    LoginBean login = new LoginBean(target, targetType);
    login.setUserName(userName);
    login.setPassword(password);
    login.setRole(role);
    login.setSavePrefCreds(savePrefCreds);
    // A null result from login counts as failure. Otherwise the connection is taken from the same
    // bean that just logged in.
    return login.login(errors, pageInfo) == null ? null : login.getMetaConnection();
  }
}
