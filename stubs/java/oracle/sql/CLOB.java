/*
 * Stand-in for the database driver's CLOB value type (see oracle.jdbc.driver.OracleDriver): a
 * temporary CLOB holding the text a PL/SQL function of the database stand-in returned.
 */
package oracle.sql;

import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

/**
 * A temporary character large object.
 */
public class CLOB
{
  /** Characters handed out per read. */
  private static final int CHUNK_SIZE = 8192;

  private String m_text;

  /**
   * @param text the CLOB's content
   */
  public CLOB(String text)
  {
    m_text = text;
  }

  /**
   * @throws SQLException once the CLOB has been freed
   */
  public Reader getCharacterStream() throws SQLException
  {
    if (m_text == null)
      throw new SQLException("ORA-22922: nonexistent LOB value", "99999", 22922);
    return new StringReader(m_text);
  }

  public int getChunkSize() throws SQLException
  {
    // A fixed 8192 in this stub, unlike the driver's CLOB, which reports the chunk size of the
    // LOB's storage.
    return CHUNK_SIZE;
  }

  /**
   * @return true until the CLOB is freed
   */
  public boolean isTemporary() throws SQLException
  {
    return m_text != null;
  }

  public void freeTemporary() throws SQLException
  {
    m_text = null;
  }
}
