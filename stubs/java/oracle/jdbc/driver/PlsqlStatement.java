/*
 * Part of the database server stand-in (see OracleDriver): its PL/SQL engine, for anonymous
 * blocks that call packaged procedures and functions. H2 has no PL/SQL, so each call runs a Java
 * method of the stand-in (see PlsqlCall for the convention).
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sql.CLOB;

/**
 * A callable statement for a block <code>begin [? :=] pkg.proc(args); ... end;</code>, whose
 * statements may also be queries, <code>open ? for select ...</code> or <code>select ... into
 * ?, ... from ...</code> (see PlsqlQuery), after an optional
 * <code>declare name type := ?; ...</code> of variables that take an IN bind. An
 * argument is <code>?</code>, <code>name =&gt; ?</code>, or an SQL expression without binds
 * (a literal, SYSTIMESTAMP, ...), optionally named too. Binds are numbered from 1 in the order
 * of their ? in the text.
 */
class PlsqlStatement implements InvocationHandler
{
  private static final Pattern BLOCK_START =
    Pattern.compile("\\s*(?:BEGIN|DECLARE)\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern BLOCK =
    Pattern.compile("\\s*BEGIN\\s(.*)\\bEND\\s*;?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern CALL = Pattern.compile(
    "(\\?\\s*:=\\s*)?([\\w$#.]+)\\s*(?:\\((.*)\\))?", Pattern.DOTALL);
  private static final Pattern NAMED_ARG = Pattern.compile("(\\w+)\\s*=>\\s*(.*)", Pattern.DOTALL);
  private static final Pattern DECLARED = Pattern.compile(
    "\\s*DECLARE\\s(.*?)\\b(BEGIN\\s.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern VARIABLE =
    Pattern.compile("(\\w+)\\s+[\\w().$#]+\\s*(:=\\s*\\?)?");
  private static final Pattern OPEN = Pattern.compile("OPEN\\s+(\\?|\\w+)\\s+FOR\\s(.*)",
                                                      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /** A query of a table function's rows: SELECT VALUE(p) FROM TABLE(pkg.function(args)) p. */
  private static final Pattern TABLE_FUNCTION = Pattern.compile(
    "SELECT\\s+VALUE\\s*\\(\\s*(\\w+)\\s*\\)\\s+FROM\\s+TABLE\\s*\\(\\s*([\\w$#.]+)\\s*" +
    "\\((.*)\\)\\s*\\)\\s+\\1\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern SELECT_INTO = Pattern.compile(
    "(SELECT\\s.*?)\\bINTO\\s+([?,\\s]+)\\b(FROM\\s.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  /** The session's H2 connection. */
  private final Connection m_conn;
  /** The connection that made this statement. */
  private final OracleConnection m_owner;
  private final List m_calls;
  private final Map m_in = new HashMap();
  private final Map m_out = new HashMap();
  private boolean m_wasNull;
  private boolean m_closed;

  private PlsqlStatement(Connection conn, OracleConnection owner, List calls)
  {
    m_conn = conn;
    m_owner = owner;
    m_calls = calls;
  }

  /**
   * @return whether the SQL is a PL/SQL block
   */
  static boolean isBlock(String sql)
  {
    return BLOCK_START.matcher(sql).matches();
  }

  /**
   * Parses a block into its calls.
   */
  static OracleCallableStatement create(Connection conn, OracleConnection owner, String sql)
    throws SQLException
  {
    // declared variables: name type := ? takes an IN bind; name type is a variable of the block,
    // numbered below 0, whose value the block's calls set and read
    Map variables = new HashMap();
    int[] bind = { 0 };
    int locals = 0;
    Matcher declared = DECLARED.matcher(sql);
    if (declared.matches())
    {
      for (Object text : splitTop(declared.group(1), ';'))
      {
        Matcher variable = VARIABLE.matcher((String) text);
        if (variable.matches())
          variables.put(variable.group(1).toUpperCase(),
                        Integer.valueOf(variable.group(2) != null ? ++bind[0] : --locals));
        else if (!((String) text).isEmpty())
          throw unsupported(sql);
      }
      sql = declared.group(2);
    }
    Matcher block = BLOCK.matcher(sql);
    if (!block.matches())
      throw unsupported(sql);
    List calls = new ArrayList();
    for (Object text : splitTop(block.group(1), ';'))
    {
      if (((String) text).isEmpty())
        continue;
      Matcher open = OPEN.matcher((String) text);
      if (open.matches())
      {
        Object cursor = open.group(1).equals("?") ? Integer.valueOf(++bind[0])
                                                  : variables.get(open.group(1).toUpperCase());
        if (cursor == null)
          throw unsupported(sql);
        // a table function's rows are the cursor that its stand-in method returns
        Matcher function = TABLE_FUNCTION.matcher(open.group(2));
        calls.add(function.matches()
                  ? call(function.group(2), ((Integer) cursor).intValue(), function.group(3),
                         variables, bind)
                  : new PlsqlQuery(new int[] { ((Integer) cursor).intValue() }, true,
                                   open.group(2), variables));
        continue;
      }
      Matcher into = SELECT_INTO.matcher((String) text);
      if (into.matches())
      {
        int[] outs = new int[into.group(2).replaceAll("[^?]", "").length()];
        for (int i = 0; i < outs.length; i++)
          outs[i] = ++bind[0];
        calls.add(new PlsqlQuery(outs, false, into.group(1) + into.group(3), variables));
        continue;
      }
      Matcher call = CALL.matcher((String) text);
      if (!call.matches())
        throw unsupported(sql);
      int returnBind = call.group(1) == null ? 0 : ++bind[0];
      calls.add(call(call.group(2), returnBind, call.group(3), variables, bind));
    }
    return (OracleCallableStatement) Proxy.newProxyInstance(
      PlsqlStatement.class.getClassLoader(), new Class[] { OracleCallableStatement.class },
      new PlsqlStatement(conn, owner, calls));
  }

  /**
   * Parses one call's arguments: ?, a declared variable, or an expression, each optionally
   * named.
   * @param text the arguments, or null for none
   * @param bind the last bind index used, which the call's binds advance
   */
  private static PlsqlCall call(String name, int returnBind, String text, Map variables,
                                int[] bind)
  {
    List args = text == null ? new ArrayList() : splitTop(text, ',');
    if (args.size() == 1 && ((String) args.get(0)).isEmpty())
      args.clear();
    String[] names = new String[args.size()];
    String[] expressions = new String[args.size()];
    int[] binds = new int[args.size()];
    for (int i = 0; i < args.size(); i++)
    {
      expressions[i] = (String) args.get(i);
      Matcher named = NAMED_ARG.matcher(expressions[i]);
      if (named.matches())
      {
        names[i] = named.group(1);
        expressions[i] = named.group(2).trim();
      }
      if (expressions[i].equals("?"))
        binds[i] = ++bind[0];
      else if (variables.containsKey(expressions[i].toUpperCase()))
        binds[i] = ((Integer) variables.get(expressions[i].toUpperCase())).intValue();
      else
      {
        // binds inside an expression, such as an object constructor's arguments, become {?n}
        StringBuilder expr = new StringBuilder();
        boolean quoted = false;
        for (char c : expressions[i].toCharArray())
        {
          quoted ^= c == '\'';
          if (c == '?' && !quoted)
            expr.append("{?").append(++bind[0]).append('}');
          else
            expr.append(c);
        }
        expressions[i] = expr.toString();
      }
    }
    return new PlsqlCall(name, returnBind, names, expressions, binds);
  }

  private static SQLException unsupported(String sql)
  {
    return new SQLException("ORA-06550: the database stand-in runs only blocks of procedure " +
                            "calls: " + sql, "65000", 6550);
  }

  /**
   * Splits text at a separator outside parentheses and quotes.
   * @return the trimmed parts
   */
  private static List splitTop(String text, char separator)
  {
    List parts = new ArrayList();
    int level = 0;
    int start = 0;
    boolean quoted = false;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '\'')
        quoted = !quoted;
      else if (!quoted && c == '(')
        level++;
      else if (!quoted && c == ')')
        level--;
      else if (!quoted && level == 0 && c == separator)
      {
        parts.add(text.substring(start, i).trim());
        start = i + 1;
      }
    }
    parts.add(text.substring(start).trim());
    return parts;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    int index = args != null && args[0] instanceof Integer ? ((Integer) args[0]).intValue() : 0;
    if (method.getDeclaringClass() == Object.class)
      return method.invoke(this, args);
    if (name.equals("execute") || name.equals("executeUpdate"))
    {
      closeCursors();
      m_out.clear();
      for (Iterator i = m_calls.iterator(); i.hasNext(); )
        ((PlsqlCall) i.next()).run(m_conn, m_in, m_out);
      return name.equals("execute") ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
    }
    // The registered SQL type is not recorded. Each getter converts the stored value to its own
    // return type, whereas Oracle's driver returns getObject values of the registered type.
    if (name.equals("registerOutParameter"))
      return null;
    if (name.equals("clearParameters"))
    {
      m_in.clear();
      return null;
    }
    if (name.equals("close"))
    {
      closeCursors();
      m_closed = true;
      return null;
    }
    if (name.equals("isClosed"))
      return Boolean.valueOf(m_closed);
    if (name.equals("wasNull"))
      return Boolean.valueOf(m_wasNull);
    if (name.equals("getConnection"))
      return m_owner;
    if (name.startsWith("set") && index > 0 && args.length >= 2)
    {
      m_in.put(Integer.valueOf(index), name.equals("setNull") ? null : args[1]);
      return null;
    }
    // Options such as the fetch size or query timeout are accepted and dropped, so they have no
    // effect here, unlike on Oracle's driver.
    if (name.startsWith("set") && args != null && args.length == 1)
      return null; // statement options, such as the fetch size
    if (name.startsWith("get") && index > 0 && args.length == 1)
    {
      Object value = m_out.get(Integer.valueOf(index));
      m_wasNull = value == null;
      return convert(value, method.getReturnType());
    }
    // Members not handled above throw SQLFeatureNotSupportedException. These include getters and
    // setters by parameter name and batching, which Oracle's callable statements support.
    throw new SQLFeatureNotSupportedException(name);
  }

  /**
   * Converts an OUT value to the type of the getter that reads it.
   */
  private static Object convert(Object value, Class type) throws SQLException
  {
    if (type == ResultSet.class)
      return OracleWrapper.wrapResultSet((ResultSet) value);
    if (type == CLOB.class && value != null && !(value instanceof CLOB))
      return new CLOB(value.toString());
    if (value == null)
      return type.isPrimitive() ? convert(Integer.valueOf(0), type) : null;
    value = OracleWrapper.plainNumber(value);
    if (type.isInstance(value))
      return value;
    if (type == String.class)
      return value.toString();
    BigDecimal number = new BigDecimal(value.toString());
    if (type == int.class)
      return Integer.valueOf(number.intValue());
    if (type == long.class)
      return Long.valueOf(number.longValue());
    if (type == double.class)
      return Double.valueOf(number.doubleValue());
    if (type == BigDecimal.class)
      return number;
    throw new SQLException("Cannot read a " + value.getClass().getName() + " as " + type.getName());
  }

  /**
   * Closes the REF CURSORs of the last run that are still open, with their statements.
   */
  private void closeCursors() throws SQLException
  {
    for (Iterator i = m_out.values().iterator(); i.hasNext(); )
    {
      Object value = i.next();
      if (value instanceof ResultSet && !((ResultSet) value).isClosed())
        ((ResultSet) value).getStatement().close();
    }
  }
}
