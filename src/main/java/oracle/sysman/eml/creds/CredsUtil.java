/*
 * Reads a target's stored preferred credentials for one credential set and compares them, column
 * by column, with given values. The set name chooses the query: a name ending in HostCreds reads
 * user name and password, and any other name reads user name, password and role. The statement and
 * result set are closed on every path.
 */
package oracle.sysman.eml.creds;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Compares credentials with the preferred credentials the repository keeps for a target
 * (MGMT_PREFERRED_CREDENTIALS, one row per credential set of a target).
 */
public class CredsUtil
{
  private static final String HOST_SQL =
    "SELECT host_user_name, host_password FROM mgmt_preferred_credentials " +
    "WHERE target_name = ? AND target_type = ? AND credential_set = ?";
  private static final String DB_SQL =
    "SELECT user_name, password, role FROM mgmt_preferred_credentials " +
    "WHERE target_name = ? AND target_type = ? AND credential_set = ?";

  /**
   * @param setName a host credential set (DBHostCreds: user name, password) or a database one
   *                (DBCredsNormal, DBCredsSYSDBA: user name, password, role)
   * @param user    the console user; the repository keeps one preferred set per target
   * @param values  the set's values, in that column order
   * @return true when the target's preferred credentials of the set hold the same values
   */
  public static boolean matchCreds(Connection conn, String targetName, String targetType,
                                   String setName, String user, String[] values)
    throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // DBHostCreds ends with HostCreds and takes HOST_SQL; DBCredsNormal and DBCredsSYSDBA take
      // DB_SQL.
      stmt = conn.prepareStatement(setName.endsWith("HostCreds") ? HOST_SQL : DB_SQL);
      stmt.setString(1, targetName);
      stmt.setString(2, targetType);
      stmt.setString(3, setName);
      rs = stmt.executeQuery();
      // No stored row means no match; only the first row returned is compared.
      if (!rs.next())
        return false;
      // Only as many columns are compared as values holds, in query column order, so two values
      // against DB_SQL check user name and password but not role.
      for (int i = 0; i < values.length; i++)
      {
        String stored = rs.getString(i + 1);
        // Null and empty count as equal on both sides: a null stored role matches an empty given
        // role.
        if (!(stored == null ? "" : stored).equals(values[i] == null ? "" : values[i]))
          return false;
      }
      return true;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }
}
