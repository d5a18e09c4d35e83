/*
 * Wraps a driver connection opened from a URL, user, password and role, passes every Connection
 * method to it, and adds helpers that run small queries against the instance's dynamic views. open
 * logs in and reads the instance version straight away, so a failed version read fails the login.
 * refresh reruns open with the stored login details, so anyone holding this object keeps a working
 * session. The helpers build on executeQuery and queryValue, which read every column as a string;
 * the numeric helpers parse those strings. The version read at login is cached for the version and
 * feature checks.
 */
package oracle.sysman.util.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import oracle.jdbc.OracleConnection;
import oracle.sysman.util.jdk.VersionUtil;

import org.apache.log4j.Category;

/**
 * A logged-in session of the console with a database (a target or the repository). It wraps the
 * driver's connection, can be used wherever a java.sql.Connection or an OracleConnection is, and
 * adds what the console asks of the session: who is logged in and how, the instance's identity,
 * version, options and clocks, and reconnecting with the same login.
 */
public class EMConnection implements OracleConnection
{
  private static Category s_log = Category.getInstance(EMConnection.class.getName());

  /**
   * Loads the driver class so that DriverManager can find a driver for jdbc:oracle URLs; a missing
   * driver is only logged, and later logins then fail in DriverManager.
   */
  static
  {
    try
    {
      Class.forName("oracle.jdbc.driver.OracleDriver");
    }
    catch (ClassNotFoundException e)
    {
      s_log.error("The database driver is missing", e);
    }
  }

  /**
   * The login details are kept so that refresh can log in again with the same values.
   */
  private final String m_url;
  private final String m_userName;
  private final String m_password;
  private final String m_role;
  /**
   * The driver connection; replaced by each refresh.
   */
  private Connection m_conn;
  /** The instance's version, read at login. */
  private String m_version;
  /** The console page that last used this session. */
  private String m_currentURL;

  /**
   * Logs in.
   * @param url a jdbc:oracle:thin: URL
   * @param role SYSDBA, SYSOPER, or NORMAL (or null), without case
   * @throws SQLException when the login is refused
   */
  public EMConnection(String url, String userName, String password, String role)
    throws SQLException
  {
    m_url = url;
    m_userName = userName;
    m_password = password;
    // Lowered once, so every role check compares with lower-case names; for example, SYSDBA is
    // stored as sysdba.
    m_role = role == null ? "normal" : role.toLowerCase();
    open();
  }

  private void open() throws SQLException
  {
    Properties props = new Properties();
    // a missing user or password is refused by the database like a wrong one
    props.setProperty("user", m_userName == null ? "" : m_userName);
    props.setProperty("password", m_password == null ? "" : m_password);
    // Only a privileged role adds internal_logon; normal opens an ordinary session.
    if (!m_role.equals("normal"))
      props.setProperty("internal_logon", m_role);
    m_conn = DriverManager.getConnection(m_url, props);
    try
    {
      // Reading the version also checks that the new session can query V$INSTANCE; no row leaves
      // m_version null.
      m_version = queryValue("SELECT VERSION FROM V$INSTANCE", null);
    }
    catch (SQLException | RuntimeException e)
    {
      // Closes the session just opened before rethrowing, so a failed version read does not leave
      // it open; m_conn still refers to the closed connection.
      JDBCUtil.close(m_conn);
      throw e;
    }
  }

  /**
   * Closes the session and logs in again with the same URL, user, password and role.
   */
  public void refresh() throws SQLException
  {
    // Statements and result sets of the old connection close with it; callers holding this object
    // then use the new session.
    JDBCUtil.close(m_conn);
    open();
  }

  /**
   * @param url the console page that uses this session now
   */
  public void setCurrentURL(String url)
  {
    m_currentURL = url;
  }

  /**
   * @return the login user, in upper case as the database keeps user names
   */
  public String getUsername()
  {
    return m_userName.toUpperCase();
  }

  /**
   * @return the login user; same as getUsername
   */
  public String getUserName()
  {
    return getUsername();
  }

  public String getPassword()
  {
    return m_password;
  }

  /**
   * @return sysdba, sysoper or normal
   */
  public String getConnectingRole()
  {
    return m_role;
  }

  /**
   * @return whether the session holds the SYSDBA or SYSOPER privilege
   */
  public boolean checkSysPrivs() throws SQLException
  {
    // Decided from the login role alone, with no query.
    return !m_role.equals("normal");
  }

  /**
   * @param version a dotted version such as 10.2.0.1
   * @return whether the instance's version (V$INSTANCE.VERSION) is that version or later
   */
  public boolean isVersionEqualOrHigher(String version)
  {
    // With a null version, read when V$INSTANCE had no row at login, every check gives false.
    return m_version != null && VersionUtil.compareVersion(m_version, version) >= 0;
  }

  /**
   * @param option an option code: 2 is Real Application Clusters
   * @return whether V$OPTION says the option is installed
   */
  public boolean isOptionSupported(short option) throws SQLException
  {
    // Any code other than 2 gives false without a query; for 2, the V$OPTION value must read TRUE,
    // ignoring case.
    return option == 2 &&
      "TRUE".equalsIgnoreCase(queryValue("SELECT VALUE FROM V$OPTION WHERE PARAMETER = ?",
                                         "Real Application Clusters"));
  }

  /**
   * @param feature a feature code: 0 is the server manageability infrastructure (workload
   *        repository and active session history), which comes with release 10
   * @return whether the database has the feature
   */
  public boolean isFeatureEnabled(int feature)
  {
    // Only feature 0 is known, and it is judged from the cached version without a query.
    return feature == 0 && isVersionEqualOrHigher("10.0");
  }

  /**
   * @return V$DATABASE.DBID, or -1 when it has no row
   */
  public long getDBID() throws SQLException
  {
    String dbid = queryValue("SELECT DBID FROM V$DATABASE", null);
    // Parsed from the string form of the DBID; both a missing row and a null value give -1.
    return dbid == null ? -1 : Long.parseLong(dbid);
  }

  /**
   * @return V$INSTANCE.INSTANCE_NUMBER, or 0 when it has no row
   */
  public int getInstanceNumber() throws SQLException
  {
    String number = queryValue("SELECT INSTANCE_NUMBER FROM V$INSTANCE", null);
    return number == null ? 0 : Integer.parseInt(number);
  }

  /**
   * @return V$INSTANCE.INSTANCE_NAME
   */
  public String getInstanceName() throws SQLException
  {
    // null when V$INSTANCE has no row.
    return queryValue("SELECT INSTANCE_NAME FROM V$INSTANCE", null);
  }

  /**
   * @return the time zone of the instance's clock (the offset of SYSTIMESTAMP)
   */
  public TimeZone getInstanceTimeZone() throws SQLException
  {
    // The offset, such as +05:30, is appended to give the id GMT+05:30; TimeZone falls back to GMT
    // for an id it cannot parse, including one built from a null offset.
    return TimeZone.getTimeZone("GMT" + queryValue("SELECT TO_CHAR(SYSTIMESTAMP, 'TZH:TZM') FROM DUAL", null));
  }

  /**
   * @return the numeric value of an initialization parameter (V$PARAMETER), 0 when not set
   */
  public int getDatabaseParameterInt(String name) throws SQLException
  {
    String value = queryValue("SELECT VALUE FROM V$PARAMETER WHERE NAME = ?", name);
    // Trimmed before parsing; a value that is not an integer throws NumberFormatException.
    return value == null ? 0 : Integer.parseInt(value.trim());
  }

  /**
   * @return the database time zone, or null when the database gives none
   */
  public String getDBTimeZone() throws SQLException
  {
    return queryValue("SELECT PROPERTY_VALUE FROM DATABASE_PROPERTIES WHERE PROPERTY_NAME = ?",
                      "DBTIMEZONE");
  }

  /**
   * @return the console's clock less the database's clock, in milliseconds
   */
  public long getDeltaTime() throws SQLException
  {
    // Subtracts the database time from the local clock taken after the query returns, so a console
    // 2,000 ms ahead gives about 2000, plus the time the query took.
    Statement stmt = m_conn.createStatement();
    try
    {
      ResultSet rs = stmt.executeQuery("SELECT SYSTIMESTAMP FROM DUAL");
      rs.next();
      return System.currentTimeMillis() - rs.getTimestamp(1).getTime();
    }
    finally
    {
      // Closing the statement also closes its result set, on both normal and failing exits.
      JDBCUtil.close(stmt);
    }
  }

  /**
   * Runs a query with string binds.
   * @param columns the number of columns to read
   * @return a List of String[columns], one per row
   */
  public List executeQuery(String sql, String[] binds, int columns) throws SQLException
  {
    List rows = new ArrayList();
    PreparedStatement stmt = m_conn.prepareStatement(sql);
    try
    {
      // A null binds array means no binds; bind positions start at 1.
      for (int i = 0; binds != null && i < binds.length; i++)
        stmt.setString(i + 1, binds[i]);
      ResultSet rs = stmt.executeQuery();
      while (rs.next())
      {
        String[] row = new String[columns];
        // Every column is read as a string, so numbers and dates come back in the driver's string
        // form.
        for (int i = 0; i < columns; i++)
          row[i] = rs.getString(i + 1);
        rows.add(row);
      }
    }
    finally
    {
      // Only the statement is closed, which also closes the result set, even when reading fails.
      JDBCUtil.close(stmt);
    }
    return rows;
  }

  /**
   * @param bind the query's one bind value, or null when it has none
   * @return the first column of the first row, or null when there is no row
   */
  private String queryValue(String sql, String bind) throws SQLException
  {
    List rows = executeQuery(sql, bind == null ? null : new String[] { bind }, 1);
    // Only the first column of the first row is returned; any further rows are read and ignored.
    return rows.isEmpty() ? null : ((String[]) rows.get(0))[0];
  }

  // java.sql.Connection, by delegation to the driver's connection

  public Statement createStatement() throws SQLException { return m_conn.createStatement(); }
  public Statement createStatement(int type, int concurrency) throws SQLException { return m_conn.createStatement(type, concurrency); }
  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { return m_conn.createStatement(type, concurrency, holdability); }
  public PreparedStatement prepareStatement(String sql) throws SQLException { return m_conn.prepareStatement(sql); }
  public PreparedStatement prepareStatement(String sql, int keys) throws SQLException { return m_conn.prepareStatement(sql, keys); }
  public PreparedStatement prepareStatement(String sql, int[] columns) throws SQLException { return m_conn.prepareStatement(sql, columns); }
  public PreparedStatement prepareStatement(String sql, String[] columns) throws SQLException { return m_conn.prepareStatement(sql, columns); }
  public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { return m_conn.prepareStatement(sql, type, concurrency); }
  public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { return m_conn.prepareStatement(sql, type, concurrency, holdability); }
  public CallableStatement prepareCall(String sql) throws SQLException { return m_conn.prepareCall(sql); }
  public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { return m_conn.prepareCall(sql, type, concurrency); }
  public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { return m_conn.prepareCall(sql, type, concurrency, holdability); }
  public String nativeSQL(String sql) throws SQLException { return m_conn.nativeSQL(sql); }
  /**
   * Commit mode and transactions belong to the current driver connection, so after a refresh they
   * start again from the new connection's settings.
   */
  public void setAutoCommit(boolean autoCommit) throws SQLException { m_conn.setAutoCommit(autoCommit); }
  public boolean getAutoCommit() throws SQLException { return m_conn.getAutoCommit(); }
  public void commit() throws SQLException { m_conn.commit(); }
  public void rollback() throws SQLException { m_conn.rollback(); }
  public void rollback(Savepoint savepoint) throws SQLException { m_conn.rollback(savepoint); }
  public Savepoint setSavepoint() throws SQLException { return m_conn.setSavepoint(); }
  public Savepoint setSavepoint(String name) throws SQLException { return m_conn.setSavepoint(name); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { m_conn.releaseSavepoint(savepoint); }
  /**
   * Closes the current driver connection; refresh can still open a new one afterward.
   */
  public void close() throws SQLException { m_conn.close(); }
  public boolean isClosed() throws SQLException { return m_conn.isClosed(); }
  public boolean isValid(int timeout) throws SQLException { return m_conn.isValid(timeout); }
  public void abort(Executor executor) throws SQLException { m_conn.abort(executor); }
  public DatabaseMetaData getMetaData() throws SQLException { return m_conn.getMetaData(); }
  public void setReadOnly(boolean readOnly) throws SQLException { m_conn.setReadOnly(readOnly); }
  public boolean isReadOnly() throws SQLException { return m_conn.isReadOnly(); }
  public void setCatalog(String catalog) throws SQLException { m_conn.setCatalog(catalog); }
  public String getCatalog() throws SQLException { return m_conn.getCatalog(); }
  public void setSchema(String schema) throws SQLException { m_conn.setSchema(schema); }
  public String getSchema() throws SQLException { return m_conn.getSchema(); }
  public void setTransactionIsolation(int level) throws SQLException { m_conn.setTransactionIsolation(level); }
  public int getTransactionIsolation() throws SQLException { return m_conn.getTransactionIsolation(); }
  public void setHoldability(int holdability) throws SQLException { m_conn.setHoldability(holdability); }
  public int getHoldability() throws SQLException { return m_conn.getHoldability(); }
  public void setNetworkTimeout(Executor executor, int millis) throws SQLException { m_conn.setNetworkTimeout(executor, millis); }
  public int getNetworkTimeout() throws SQLException { return m_conn.getNetworkTimeout(); }
  public SQLWarning getWarnings() throws SQLException { return m_conn.getWarnings(); }
  public void clearWarnings() throws SQLException { m_conn.clearWarnings(); }
  public Map<String, Class<?>> getTypeMap() throws SQLException { return m_conn.getTypeMap(); }
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException { m_conn.setTypeMap(map); }
  public void setClientInfo(String name, String value) throws SQLClientInfoException { m_conn.setClientInfo(name, value); }
  public void setClientInfo(Properties props) throws SQLClientInfoException { m_conn.setClientInfo(props); }
  public String getClientInfo(String name) throws SQLException { return m_conn.getClientInfo(name); }
  public Properties getClientInfo() throws SQLException { return m_conn.getClientInfo(); }
  public Clob createClob() throws SQLException { return m_conn.createClob(); }
  public Blob createBlob() throws SQLException { return m_conn.createBlob(); }
  public NClob createNClob() throws SQLException { return m_conn.createNClob(); }
  public SQLXML createSQLXML() throws SQLException { return m_conn.createSQLXML(); }
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException { return m_conn.createArrayOf(typeName, elements); }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException { return m_conn.createStruct(typeName, attributes); }
  /**
   * unwrap and isWrapperFor ask the driver connection, so they answer for its types rather than
   * for this wrapper.
   */
  public <T> T unwrap(Class<T> type) throws SQLException { return m_conn.unwrap(type); }
  public boolean isWrapperFor(Class<?> type) throws SQLException { return m_conn.isWrapperFor(type); }
}
