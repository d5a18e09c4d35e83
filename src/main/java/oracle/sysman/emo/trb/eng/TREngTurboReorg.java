/*
 * Holds the connection of a reorganisation and, in a table shared by every instance, the names of
 * the object type codes read from tr_object_types. The constructor fills a fresh table and only
 * then replaces the shared one, so a failed read keeps the previous names and throws
 * TRDBAccessException. The last engine built decides what typeIndextoName returns.
 */
package oracle.sysman.emo.trb.eng;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import oracle.sysman.emo.trb.adap.TRDBAccessException;

/**
 * The reorganisation engine over a connection to the database being reorganised. It reads the
 * table of object type names (type code to SQL name) when it is created.
 */
public class TREngTurboReorg
{
  /**
   * Static, so every engine and typeIndextoName read the same map. It is empty until an engine has
   * been built.
   */
  private static Hashtable s_typeNames = new Hashtable();

  private Connection m_conn;

  public TREngTurboReorg(Connection conn) throws TRDBAccessException
  {
    m_conn = conn;
    Hashtable names = new Hashtable();
    Statement st = null;
    try
    {
      st = conn.createStatement();
      ResultSet rs = st.executeQuery("SELECT type_index, type_name FROM tr_object_types");
      while (rs.next())
        names.put(new Integer(rs.getInt(1)), rs.getString(2));
    }
    catch (SQLException e)
    {
      throw new TRDBAccessException(e);
    }
    finally
    {
      // Errors while closing are ignored so they do not replace the exception being thrown.
      try { if (st != null) st.close(); } catch (SQLException e) { }
    }
    // The shared table is assigned only after the whole read, so lookups see either the old table
    // or the full new one.
    s_typeNames = names;
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  /**
   * @return the SQL name of an object type code, null for an unknown code
   */
  public static String typeIndextoName(int type)
  {
    return (String)s_typeNames.get(new Integer(type));
  }
}
