/*
 * Part of the database server stand-in (see OracleDriver): a query in an anonymous block,
 * OPEN ? FOR SELECT ... or SELECT ... INTO ?, ... FROM ..., run by H2.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One query of a PL/SQL block. The block's declared variables in the select become binds of
 * their IN values. An opened REF CURSOR is the OUT value of its bind; a SELECT INTO sets its
 * binds to the columns of the first row, and fails with ORA-01403 when there is none.
 */
class PlsqlQuery extends PlsqlCall
{
  /** A quoted literal, or a word. */
  private static final Pattern TOKEN = Pattern.compile("'[^']*'|[\\w$#]+");

  /** The OUT binds; for a cursor, its one bind. */
  private final int[] m_outBinds;
  private final boolean m_cursor;
  private final String m_select;
  /**
   * Per variable name in upper case: the bind of its IN value, or its number below 0 for a
   * variable of the block.
   */
  private final Map m_variables;

  PlsqlQuery(int[] outBinds, boolean cursor, String select, Map variables)
  {
    super("QUERY", 0, new String[0], new String[0], new int[0]);
    m_outBinds = outBinds;
    m_cursor = cursor;
    m_select = select;
    m_variables = variables;
  }

  void run(Connection conn, Map in, Map out) throws SQLException
  {
    List values = new ArrayList();
    StringBuffer sql = new StringBuffer();
    Matcher token = TOKEN.matcher(m_select);
    while (token.find())
    {
      Object bind = m_variables.get(token.group().toUpperCase());
      if (bind == null)
        continue;
      values.add((((Integer) bind).intValue() > 0 ? in : out).get(bind));
      token.appendReplacement(sql, "?");
    }
    token.appendTail(sql);
    PreparedStatement stmt = conn.prepareStatement(sql.toString());
    for (int i = 0; i < values.size(); i++)
      stmt.setObject(i + 1, values.get(i));
    ResultSet rs = stmt.executeQuery();
    if (m_cursor)
    {
      out.put(Integer.valueOf(m_outBinds[0]), rs);
      return;
    }
    try
    {
      // Only the first row is read. A SELECT INTO that matches several rows succeeds here, where
      // Oracle raises ORA-01422.
      if (!rs.next())
        throw new SQLException("ORA-01403: no data found", "02000", 1403);
      for (int i = 0; i < m_outBinds.length; i++)
        out.put(Integer.valueOf(m_outBinds[i]), rs.getObject(i + 1));
    }
    finally
    {
      stmt.close();
    }
  }
}
