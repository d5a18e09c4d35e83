/*
 * Stand-in for the database driver's object value type (see oracle.jdbc.driver.OracleDriver): an
 * object of a SQL object type, as a PL/SQL procedure of the database stand-in hands it out.
 */
package oracle.sql;

import java.sql.SQLException;

/**
 * A value of a database object type.
 */
public class STRUCT
{
  private final Object[] m_attributes;

  /**
   * @param attributes the attribute values, in the object type's attribute order
   */
  public STRUCT(Object[] attributes)
  {
    // No type descriptor or connection is taken, unlike the driver's STRUCT constructors.
    m_attributes = attributes;
  }

  public Object[] getAttributes() throws SQLException
  {
    return m_attributes;
  }
}
