/*
 * Passes the host user name and password, with the target and its type, to
 * DBHostCredsBean.checkHostCreds and returns its answer unchanged; the locale is not passed on.
 */
package oracle.sysman.emo.dist.streams;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import oracle.sysman.emSDK.creds.DBHostCredsBean;

/**
 * Checks the credentials of the host a Streams database runs on.
 */
public class StreamsRemoteHelper
{
  /**
   * @param repConn the console repository
   * @return whether the host user and password are those the repository
   *         holds for the target's host
   */
  public static boolean verifyCredentials(Connection repConn, String userName,
                                          String password, String target,
                                          String type, Locale locale)
    throws SQLException
  {
    return DBHostCredsBean.checkHostCreds(repConn, target, type, userName, password);
  }
}
