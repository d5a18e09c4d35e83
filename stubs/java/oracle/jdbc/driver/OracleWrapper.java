/*
 * Part of the database driver stand-in (see OracleDriver): hands out H2's connection, statements
 * and result sets as the driver's oracle.jdbc types.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.sql.NUMBER;

/**
 * Passes every call on to the H2 object. On the way, SQL text is rewritten for H2
 * (OuterJoinRewriter), PL/SQL blocks given to prepareCall go to PlsqlStatement, the instance's
 * commands go to InstanceCommand, the driver's own
 * members are answered here, and the statements and result sets handed back are wrapped too.
 */
class OracleWrapper implements InvocationHandler
{
  /** Methods whose first argument is SQL text. */
  private static final Set s_sqlMethods = new HashSet(Arrays.asList(new String[] {
    "prepareStatement", "prepareCall", "execute", "executeQuery", "executeUpdate",
    "executeLargeUpdate", "addBatch" }));

  private final Object m_target;

  private OracleWrapper(Object target)
  {
    m_target = target;
  }

  static OracleConnection wrapConnection(Connection h2)
  {
    return (OracleConnection) wrap(h2, OracleConnection.class);
  }

  /**
   * Wraps a result set as the driver's type.
   */
  static OracleResultSet wrapResultSet(ResultSet rs)
  {
    return rs == null ? null : (OracleResultSet) wrap(rs, OracleResultSet.class);
  }

  private static Object wrap(Object target, Class type)
  {
    return Proxy.newProxyInstance(OracleWrapper.class.getClassLoader(), new Class[] { type },
                                  new OracleWrapper(target));
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    if ((name.equals("execute") || name.equals("executeUpdate")) && args != null &&
        args.length == 1 && args[0] instanceof String && InstanceCommand.isCommand((String) args[0]))
    {
      InstanceCommand.run(((Statement) m_target).getConnection(), (String) args[0]);
      return name.equals("execute") ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
    }
    if (args != null && args.length > 0 && args[0] instanceof String && s_sqlMethods.contains(name))
    {
      if (name.equals("prepareCall") && PlsqlStatement.isBlock((String) args[0]))
        return PlsqlStatement.create((Connection) m_target, (OracleConnection) proxy,
                                     (String) args[0]);
      // Oracle's driver sends (+) joins to the server, which runs them as written; here each SQL
      // string is first rewritten into ANSI joins, because H2 has no (+).
      args[0] = OuterJoinRewriter.rewrite((String) args[0]);
    }
    if (name.equals("getNUMBER"))
    {
      BigDecimal value = ((ResultSet) m_target).getBigDecimal(((Integer) args[0]).intValue());
      return value == null ? null : new NUMBER(value);
    }
    if (name.equals("getString") && m_target instanceof ResultSet)
    {
      // a NUMBER reads as plain decimal text, as the database's driver gives it
      Object value = method.getParameterTypes()[0] == int.class
        ? ((ResultSet) m_target).getObject(((Integer) args[0]).intValue())
        : ((ResultSet) m_target).getObject((String) args[0]);
      if (value instanceof BigDecimal)
        return ((BigDecimal) plainNumber(value)).toPlainString();
      // text needs no second read
      if (value == null || value instanceof String)
        return value;
    }
    Object result;
    try
    {
      result = method.invoke(m_target, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
    if (result instanceof CallableStatement)
      return wrap(result, OracleCallableStatement.class);
    // Prepared and plain statements come back as proxies of the java.sql interfaces only. A cast
    // to OraclePreparedStatement or OracleStatement therefore fails here, while it succeeds on
    // Oracle's driver; only callable statements get their oracle.jdbc type.
    if (result instanceof PreparedStatement)
      return wrap(result, PreparedStatement.class);
    if (result instanceof Statement)
      return wrap(result, Statement.class);
    if (result instanceof ResultSet)
      return wrapResultSet((ResultSet) result);
    return plainNumber(result);
  }

  /**
   * H2 keeps a NUMBER without precision as a DECFLOAT, whose BigDecimal may have a negative scale
   * (4.1E+2). The database's driver gives the plain value (410), without trailing zeros.
   * @return a BigDecimal so made plain, any other value as it is
   */
  static Object plainNumber(Object value)
  {
    if (!(value instanceof BigDecimal))
      return value;
    BigDecimal number = ((BigDecimal) value).stripTrailingZeros();
    return number.scale() < 0 ? number.setScale(0) : number;
  }
}
