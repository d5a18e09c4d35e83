/*
 * Stand-in for the database's DBSNMP PL/SQL procedures (see oracle.jdbc.driver.PlsqlCall for
 * the convention), over the table DBSNMP.MGMT_DB_FEATURE_LOG of stubs/db/dictionary.sql.
 */
package oracle.jdbc.driver.plsql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.driver.PlsqlCall;

/**
 * The DBSNMP schema's procedures.
 */
public class DBSNMP
{
  /**
   * mgmt_update_db_feature_log(feature_name): records one use of a console feature: its usage
   * count goes up by one and its last usage date becomes now.
   */
  public static void mgmt_update_db_feature_log(PlsqlCall call) throws SQLException
  {
    Object feature = call.get(0, "feature_name");
    PreparedStatement stmt = call.getConnection().prepareStatement(
      "UPDATE DBSNMP.MGMT_DB_FEATURE_LOG SET USAGE_COUNT = USAGE_COUNT + 1, " +
      "LAST_USAGE_DATE = SYSDATE WHERE FEATURE_NAME = ?");
    try
    {
      stmt.setObject(1, feature);
      if (stmt.executeUpdate() > 0)
        return;
      stmt.close();
      stmt = call.getConnection().prepareStatement(
        "INSERT INTO DBSNMP.MGMT_DB_FEATURE_LOG (FEATURE_NAME, USAGE_COUNT, FIRST_USAGE_DATE, " +
        "LAST_USAGE_DATE) VALUES (?, 1, SYSDATE, SYSDATE)");
      stmt.setObject(1, feature);
      stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }
}
