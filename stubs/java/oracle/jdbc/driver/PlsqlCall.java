/*
 * Part of the database server stand-in (see OracleDriver): one call of a PL/SQL procedure or
 * function in an anonymous block, run by a Java method of the stand-in.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
 * One call <code>[? :=] pkg.proc(args)</code> of a PL/SQL block, as the Java method that stands
 * in for the procedure sees it.
 * <p>
 * Convention for the PL/SQL packages of the stand-in: a package is a class in package
 * <code>oracle.jdbc.driver.plsql</code> named after it in upper case (DBSNMP, DBMS_SQLTUNE, ...;
 * for <code>a.b.c(...)</code> the package is b). Each procedure or function is a method
 * <pre>
 *   public static Object name(PlsqlCall call) throws SQLException    (or void for a procedure)
 * </pre>
 * named after it (found without case). The method reads its arguments with
 * {@link #get(int, String)}, sets its OUT arguments with {@link #set(int, String, Object)} (a
 * ResultSet for a REF CURSOR, an oracle.sql.STRUCT for an object, a String for a CLOB), reads and
 * changes the stand-in's tables through {@link #getConnection()} (H2 SQL, values as parameters),
 * and returns the function's value. Adding a package is adding a class.
 */
public class PlsqlCall
{
  /** The position to pass to {@link #get(int, String)} for an argument taken only by name (=>). */
  public static final int NAMED = Integer.MAX_VALUE;

  private static final String PACKAGE_PREFIX = "oracle.jdbc.driver.plsql.";
  /** A bind inside an argument's expression: {?n} for bind n. */
  private static final Pattern INNER_BIND = Pattern.compile("\\{\\?(\\d+)\\}");
  /** An object type's constructor call: name(arguments). */
  private static final Pattern OBJECT = Pattern.compile("[\\w$#.]+\\s*\\((.*)\\)", Pattern.DOTALL);

  private final String m_package;
  private final String m_procedure;
  /** The bind that takes a function's value, or 0. */
  private final int m_returnBind;
  /** Per argument: its parameter name when given with =>, else null. */
  private final String[] m_names;
  /** Per argument: its SQL expression, when it is not a bind. */
  private final String[] m_expressions;
  /** Per argument: its bind index, or 0 for an expression. */
  private final int[] m_binds;

  private Connection m_conn;
  private Map m_in;
  private Map m_out;

  PlsqlCall(String name, int returnBind, String[] names, String[] expressions, int[] binds)
  {
    int dot = name.lastIndexOf('.');
    m_package = name.substring(name.lastIndexOf('.', dot - 1) + 1, Math.max(dot, 0));
    m_procedure = name.substring(dot + 1);
    m_returnBind = returnBind;
    m_names = names;
    m_expressions = expressions;
    m_binds = binds;
  }

  /**
   * @return the session's H2 connection
   */
  public Connection getConnection()
  {
    return m_conn;
  }

  /**
   * Runs an insert, update or delete on the session's connection, for the procedures that
   * change the stand-in's views.
   * @return the number of rows it changed
   */
  public int update(String sql, Object[] binds) throws SQLException
  {
    PreparedStatement stmt = m_conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < binds.length; i++)
        stmt.setObject(i + 1, binds[i]);
      return stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * Runs a query on the session's connection.
   * @param binds the values of its parameters; those past its parameters are not used
   * @return the first column of the first row (a CLOB as text), or null when there is none
   */
  public Object queryValue(String sql, Object[] binds) throws SQLException
  {
    PreparedStatement stmt = m_conn.prepareStatement(sql);
    try
    {
      for (int i = 0; i < stmt.getParameterMetaData().getParameterCount(); i++)
        stmt.setObject(i + 1, binds[i]);
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? (rs.getObject(1) instanceof java.sql.Clob
                          ? rs.getString(1) : rs.getObject(1)) : null;
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * The value of an argument.
   * @param position the argument's position in the procedure's parameter list, from 0
   * @param name the parameter's name, for arguments given with =>
   * @return the value, or null when the argument is not given; for an object type's
   *         constructor such as sys.aq$_agent(?, ?, 0), an Object[] of its attribute values
   */
  public Object get(int position, String name) throws SQLException
  {
    int arg = indexOf(position, name);
    if (arg < 0)
      return null;
    if (m_binds[arg] != 0) // a bind, or a variable of the block (below 0)
      return (m_binds[arg] > 0 ? m_in : m_out).get(Integer.valueOf(m_binds[arg]));
    List values = new ArrayList();
    Matcher bind = INNER_BIND.matcher(m_expressions[arg]);
    StringBuffer expr = new StringBuffer();
    while (bind.find())
    {
      values.add(m_in.get(Integer.valueOf(bind.group(1))));
      bind.appendReplacement(expr, "?");
    }
    bind.appendTail(expr);
    try
    {
      return select(expr.toString(), values)[0];
    }
    catch (SQLException e)
    {
      // an object type's constructor, type(a, b, ...), reads as the array of its attributes
      Matcher object = OBJECT.matcher(expr);
      if (!object.matches())
        throw e;
      return select(object.group(1), values);
    }
  }

  /**
   * @return the values of the comma separated expressions, with the binds given
   */
  private Object[] select(String expressions, List values) throws SQLException
  {
    PreparedStatement stmt = m_conn.prepareStatement("SELECT " + expressions + " FROM DUAL");
    try
    {
      for (int i = 0; i < values.size(); i++)
        stmt.setObject(i + 1, values.get(i));
      ResultSet rs = stmt.executeQuery();
      rs.next();
      Object[] row = new Object[rs.getMetaData().getColumnCount()];
      for (int i = 0; i < row.length; i++)
        row[i] = rs.getObject(i + 1);
      return row;
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * Sets an OUT argument; nothing happens when the argument is not a bind or variable.
   * @param position the argument's position in the procedure's parameter list, from 0
   * @param name the parameter's name, for arguments given with =>
   */
  public void set(int position, String name, Object value)
  {
    int arg = indexOf(position, name);
    if (arg >= 0 && m_binds[arg] != 0)
      m_out.put(Integer.valueOf(m_binds[arg]), value);
  }

  private int indexOf(int position, String name)
  {
    for (int i = 0; i < m_names.length; i++)
      if (m_names[i] != null && m_names[i].equalsIgnoreCase(name))
        return i;
    return position < m_names.length && m_names[position] == null ? position : -1;
  }

  /**
   * Runs the call.
   * @param in the bound IN values, by bind index
   * @param out receives the OUT values, by bind index
   */
  void run(Connection conn, Map in, Map out) throws SQLException
  {
    m_conn = conn;
    m_in = in;
    m_out = out;
    Class pkg;
    try
    {
      pkg = Class.forName(PACKAGE_PREFIX + m_package.toUpperCase());
    }
    catch (ClassNotFoundException e)
    {
      throw undeclared();
    }
    for (Method method : pkg.getMethods())
    {
      Class[] params = method.getParameterTypes();
      if (!method.getName().equalsIgnoreCase(m_procedure) || params.length != 1 ||
          params[0] != PlsqlCall.class)
        continue;
      try
      {
        Object result = method.invoke(null, new Object[] { this });
        if (m_returnBind != 0)
          out.put(Integer.valueOf(m_returnBind), result);
        return;
      }
      catch (InvocationTargetException e)
      {
        if (e.getCause() instanceof SQLException)
          throw (SQLException) e.getCause();
        throw new SQLException(e.getCause());
      }
      catch (IllegalAccessException e)
      {
        throw new SQLException(e);
      }
    }
    throw undeclared();
  }

  private SQLException undeclared()
  {
    return new SQLException("ORA-06550: PLS-00201: identifier '" + m_package + "." + m_procedure +
                            "' must be declared", "65000", 6550);
  }
}
