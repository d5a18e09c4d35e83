/*
 * Stand-in for the database driver's NUMBER value type (see oracle.jdbc.driver.OracleDriver):
 * an exact decimal, held as a BigDecimal.
 */
package oracle.sql;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;

/**
 * An immutable database NUMBER.
 */
public class NUMBER implements Comparable
{
  private final BigDecimal m_value;

  /** Zero. */
  public NUMBER()
  {
    this(BigDecimal.ZERO);
  }

  public NUMBER(int value)
  {
    this(BigDecimal.valueOf(value));
  }

  public NUMBER(BigDecimal value)
  {
    m_value = value;
  }

  public NUMBER add(NUMBER other)
  {
    // Sums and products keep every digit here, unlike the driver's NUMBER, which is held in the
    // database's format and keeps about 38 significant digits.
    return new NUMBER(m_value.add(other.m_value));
  }

  public NUMBER mul(NUMBER other)
  {
    return new NUMBER(m_value.multiply(other.m_value));
  }

  /**
   * @throws SQLException when other is zero
   */
  public NUMBER div(NUMBER other) throws SQLException
  {
    if (other.m_value.signum() == 0)
      throw new SQLException("ORA-01476: divisor is equal to zero", "22012", 1476);
    return new NUMBER(m_value.divide(other.m_value, MathContext.DECIMAL128));
  }

  public int compareTo(Object other)
  {
    return m_value.compareTo(((NUMBER) other).m_value);
  }

  public double doubleValue()
  {
    return m_value.doubleValue();
  }

  /**
   * @return the value in plain decimal notation, without trailing zeros
   */
  public String stringValue()
  {
    return m_value.stripTrailingZeros().toPlainString();
  }
}
