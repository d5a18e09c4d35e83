/*
 * Stand-in for the database driver's result set type, over H2 (see
 * oracle.jdbc.driver.OracleDriver).
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.NUMBER;

/**
 * A result set of the database driver, with the driver's own value types.
 */
public interface OracleResultSet extends ResultSet
{
  /**
   * @param columnIndex the column, from 1
   * @return the column's value as a NUMBER, or null for SQL NULL
   */
  NUMBER getNUMBER(int columnIndex) throws SQLException;
}
