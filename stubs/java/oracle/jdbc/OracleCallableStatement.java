/*
 * Stand-in for the database driver's callable statement type, over H2 (see
 * oracle.jdbc.driver.OracleDriver and oracle.jdbc.driver.PlsqlStatement).
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.CLOB;
import oracle.sql.STRUCT;

/**
 * A callable statement of the database driver, with the driver's own OUT value types.
 */
public interface OracleCallableStatement extends CallableStatement
{
  /**
   * @param parameterIndex an OUT parameter registered as OracleTypes.CURSOR
   * @return the REF CURSOR's rows
   */
  ResultSet getCursor(int parameterIndex) throws SQLException;

  /**
   * @param parameterIndex an OUT parameter registered as Types.CLOB
   * @return the CLOB, or null
   */
  CLOB getCLOB(int parameterIndex) throws SQLException;

  /**
   * @param parameterIndex an OUT parameter registered as Types.STRUCT
   * @return the object value, or null
   */
  STRUCT getSTRUCT(int parameterIndex) throws SQLException;
}
