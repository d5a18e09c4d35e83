/*
 * Stand-in for the database driver's connection type (the driver is not available here; see
 * oracle.jdbc.driver.OracleDriver, which runs over H2). It adds nothing the console calls to
 * java.sql.Connection.
 */
package oracle.jdbc;

import java.sql.Connection;

/**
 * A connection handed out by the database driver.
 */
public interface OracleConnection extends Connection
{
}
