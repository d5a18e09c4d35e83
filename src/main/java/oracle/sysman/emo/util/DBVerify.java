/*
 * Answers two questions about a target's host for the console pages. The first is whether an
 * operating system login is accepted, which DBHostCredsBean checks against the repository. The
 * second is how to reach the agent that monitors the target, found by reading its URL from
 * MGMT_TARGETS. verifyCredentials does not pass SQLExceptions on: it logs them and reports a
 * refusal in the same three-entry list a rejected login gets.
 */
package oracle.sysman.emo.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Checks operating system credentials on the host of a target, against the host credentials
 * the repository keeps for that host (MGMT_HOST_CREDENTIALS).
 */
public class DBVerify
{
  private static final Category s_log = Category.getInstance(DBVerify.class);

  private static final String EMD_URL_SQL =
    "SELECT emd_url FROM mgmt_targets WHERE target_name = ? AND target_type = ?";

  /**
   * @return the exit value ("0" accepted, "1" refused), the severity ("" or "ERROR") and the
   *         message ("" when accepted)
   */
  public static ArrayList verifyCredentials(Connection repConn, String userName,
                                            String password, String targetName,
                                            String targetType, Locale locale)
  {
    boolean accepted = false;
    try
    {
      // A SQLException leaves accepted false, so a failed check reads as a refused login.
      accepted = DBHostCredsBean.checkHostCreds(repConn, targetName, targetType, userName,
                                                password);
    }
    catch (SQLException e)
    {
      s_log.error("Cannot check the host credentials: " + e.getMessage());
    }
    ArrayList result = new ArrayList();
    // Index 0 holds the exit value, 1 the severity and 2 the message. Example: an accepted login
    // gives ["0", "", ""].
    result.add(accepted ? "0" : "1");
    result.add(accepted ? "" : "ERROR");
    // The message is looked up only for a refusal, in the caller's locale.
    result.add(accepted ? "" : ResourceBundle.getBundle("oracle.sysman.db.rsc.inst.DBMsg", locale)
                                             .getString("ERROR_VALIDATION_TEXT"));
    return result;
  }

  /**
   * @return a client of the agent that monitors the target, as the repository names it
   */
  public static EMDClient createRemoteEMDClient(Connection repConn, String targetName,
                                                String targetType) throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = repConn.prepareStatement(EMD_URL_SQL);
      stmt.setString(1, targetName);
      stmt.setString(2, targetType);
      rs = stmt.executeQuery();
      // No row means the repository lists no agent for that name and type. If several rows match,
      // the first one's URL is used.
      if (!rs.next())
        throw new SQLException("No agent monitors " + targetName);
      return EMDClient.createRemoteEMDClient(rs.getString(1));
    }
    finally
    {
      // The statement and result set are closed on both the return path and the throw path.
      JDBCUtil.close(stmt, rs);
    }
  }
}
