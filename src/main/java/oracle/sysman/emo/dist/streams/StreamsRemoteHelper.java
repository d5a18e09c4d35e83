package oracle.sysman.emo.dist.streams;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Checks the credentials of the host a Streams database runs on.
 */
public class StreamsRemoteHelper
{
  private static final String HOST_CREDS_SQL =
    "SELECT c.password FROM mgmt_targets t, mgmt_host_credentials c " +
    "WHERE t.target_name = ? AND t.target_type = ? " +
    "AND c.host_name = t.host_name AND c.user_name = ?";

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
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = repConn.prepareStatement(HOST_CREDS_SQL);
      stmt.setString(1, target);
      stmt.setString(2, type);
      stmt.setString(3, userName);
      rs = stmt.executeQuery();
      return rs.next() && password.equals(rs.getString(1));
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }
}
