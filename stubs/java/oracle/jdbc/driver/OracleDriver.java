/*
 * Stand-in for the database driver, over H2. The target databases and the console's repository
 * are a database server that can't be had here: each SID named in a jdbc:oracle:thin: URL is an
 * embedded H2 file database (Oracle mode) of that name, opened with AUTO_SERVER so that another
 * process can add rows while the console runs. Host and port in the URL are ignored: everything
 * is on this machine.
 */
package oracle.jdbc.driver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

/**
 * The database driver. It takes the URL forms <code>jdbc:oracle:thin:@host:port:SID</code>,
 * <code>jdbc:oracle:thin:@//host:port/SID</code> and
 * <code>jdbc:oracle:thin:@(DESCRIPTION=...(SID=x)...)</code> (or SERVICE_NAME=x), checks the
 * user and password against the database's STUB_USERS table (USERNAME without case, PASSWORD,
 * SYSDBA='Y' for users who may connect with the property internal_logon=sysdba or sysoper), and
 * hands out connections, statements and result sets of the oracle.jdbc types.
 * <p>
 * Settings (system properties): <code>em.data.dir</code>, the folder of the databases (default
 * target/emdata); <code>em.db.scripts</code>, the folder of the schema scripts (default: the
 * class path folder stubs/db, else stubs/db under the working folder). When a database is first
 * opened in this JVM, or made anew, the schemas SYS and DBSNMP are created and every *.sql
 * script of that folder runs, in name order. Unqualified names are looked up in PUBLIC, then SYS, then DBSNMP.
 */
public class OracleDriver implements Driver
{
  public static final String DATA_DIR_PROPERTY = "em.data.dir";
  public static final String SCRIPTS_PROPERTY = "em.db.scripts";

  private static final String URL_PREFIX = "jdbc:oracle:thin:";

  private static final Pattern DESCRIPTOR_NAME =
    Pattern.compile("\\(\\s*(?:SID|SERVICE_NAME)\\s*=\\s*([^)\\s]+)", Pattern.CASE_INSENSITIVE);

  /**
   * The databases whose schema scripts have run in this JVM, by file path. A database file made
   * anew (a test's fresh database) gets them again.
   */
  private static final Set s_ready = new HashSet();

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    Connection h2 = openDatabase(getSID(url));
    try
    {
      // No instance state is checked here, so a login succeeds even while SYS.V$INSTANCE shows the
      // instance down or not open. The real database refuses users who do not connect as SYSDBA or
      // SYSOPER until it is open.
      login(h2, info.getProperty("user"), info.getProperty("password"),
            info.getProperty("internal_logon"));
    }
    catch (SQLException e)
    {
      h2.close();
      throw e;
    }
    return OracleWrapper.wrapConnection(h2);
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(URL_PREFIX);
  }

  /**
   * Opens the stand-in's own H2 connection to the database of a SID, creating the database and
   * its schema when needed. Tests and tools add their rows through it.
   * @param sid the SID, without case
   * @return a plain H2 connection, without a login
   */
  public static Connection openDatabase(String sid) throws SQLException
  {
    String path = new File(System.getProperty(DATA_DIR_PROPERTY, "target/emdata"),
                           sid.toUpperCase()).getAbsolutePath();
    boolean fresh = !new File(path + ".mv.db").exists();
    Properties props = new Properties();
    props.setProperty("user", "sa");
    props.setProperty("password", "");
    Connection h2 = org.h2.Driver.load().connect("jdbc:h2:file:" + path +
      ";MODE=Oracle;AUTO_SERVER=TRUE;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,KEY", props);
    Statement stmt = h2.createStatement();
    try
    {
      synchronized (s_ready)
      {
        if (fresh || !s_ready.contains(path))
        {
          stmt.execute("CREATE SCHEMA IF NOT EXISTS SYS");
          stmt.execute("CREATE SCHEMA IF NOT EXISTS DBSNMP");
          runScripts(h2);
          s_ready.add(path);
        }
      }
      stmt.execute("SET SCHEMA_SEARCH_PATH PUBLIC, SYS, DBSNMP");
    }
    catch (SQLException e)
    {
      h2.close();
      throw e;
    }
    finally
    {
      stmt.close();
    }
    return h2;
  }

  /**
   * Runs every *.sql file of the scripts folder, in name order.
   */
  private static void runScripts(Connection h2) throws SQLException
  {
    File[] files = getScriptDir().listFiles((dir, name) -> name.endsWith(".sql"));
    if (files == null)
      return;
    Arrays.sort(files);
    for (File file : files)
    {
      try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
      {
        RunScript.execute(h2, in);
      }
      catch (IOException e)
      {
        throw new SQLException("Cannot read " + file + ": " + e);
      }
    }
  }

  private static File getScriptDir()
  {
    String dir = System.getProperty(SCRIPTS_PROPERTY);
    if (dir != null)
      return new File(dir);
    URL url = OracleDriver.class.getClassLoader().getResource("stubs/db");
    if (url != null && "file".equals(url.getProtocol()))
    {
      try
      {
        return new File(url.toURI());
      }
      catch (URISyntaxException e)
      {
        // fall back to the working folder
      }
    }
    return new File("stubs/db");
  }

  /**
   * @return the SID or service name of a URL, in upper case
   */
  private static String getSID(String url) throws SQLException
  {
    String address = url.substring(url.indexOf('@') + 1).trim();
    if (!address.startsWith("("))
      return address.substring(Math.max(address.lastIndexOf(':'), address.lastIndexOf('/')) + 1)
                    .toUpperCase();
    Matcher m = DESCRIPTOR_NAME.matcher(address);
    if (!m.find())
      throw new SQLException("ORA-12504: TNS:listener was not given the SID in CONNECT_DATA",
                             "08001", 12504);
    return m.group(1).toUpperCase();
  }

  /**
   * Checks a login against the STUB_USERS table, and records the user as the session's.
   * @param role the internal_logon property (sysdba or sysoper), or null
   */
  private static void login(Connection h2, String user, String password, String role)
    throws SQLException
  {
    PreparedStatement stmt =
      h2.prepareStatement("SELECT PASSWORD, SYSDBA FROM STUB_USERS WHERE UPPER(USERNAME) = UPPER(?)");
    try
    {
      stmt.setString(1, user);
      ResultSet rs = stmt.executeQuery();
      if (!rs.next() || password == null || !password.equals(rs.getString(1)))
        throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
      if (role != null && !"Y".equals(rs.getString(2)))
        throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
    }
    finally
    {
      stmt.close();
    }
    // the session's user, for the PL/SQL stand-ins: SELECT @LOGIN_USER
    stmt = h2.prepareStatement("SET @LOGIN_USER = ?");
    try
    {
      stmt.setString(1, user.toUpperCase());
      stmt.execute();
    }
    finally
    {
      stmt.close();
    }
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    // The real driver reports its own release number here.
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    // The real driver answers true here.
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
