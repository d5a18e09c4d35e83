/*
 * Stand-in for the database driver's SQL type codes (see oracle.jdbc.driver.OracleDriver).
 */
package oracle.jdbc;

import java.sql.Types;

/**
 * Type codes for registerOutParameter.
 */
public class OracleTypes
{
  /** A REF CURSOR; read it with OracleCallableStatement.getCursor. */
  public static final int CURSOR = -10;

  public static final int NUMBER = Types.NUMERIC;

  public static final int VARCHAR = Types.VARCHAR;
}
