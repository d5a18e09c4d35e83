package oracle.sysman;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.jdbc.driver.OracleDriver;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Runs the console web application in an embedded Jetty on a free port, over
 * a fresh database stand-in, and fetches its pages with one browser session.
 */
public abstract class ConsoleTestSupport
{
  protected static Server s_server;
  protected static String s_base;
  protected static HttpClient s_client;

  @BeforeClass
  public static void startConsole() throws Exception
  {
    File dataDir = Files.createTempDirectory("emdata").toFile();
    // Set before the server starts, so the property is already in place while the webapp starts
    // up.
    System.setProperty("em.data.dir", dataDir.getAbsolutePath());
    s_server = new Server();
    ServerConnector connector = new ServerConnector(s_server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the operating system pick a free port; getLocalPort after start gives the real
    // one for s_base.
    connector.setPort(0);
    s_server.addConnector(connector);
    WebAppContext webapp = new WebAppContext("src/main/webapp", "/em");
    // Parent-first loading makes the webapp take classes from the test classpath, such as
    // OracleDriver, the same ones the tests call directly.
    webapp.setParentLoaderPriority(true);
    s_server.setHandler(webapp);
    s_server.start();
    s_base = "http://127.0.0.1:" + connector.getLocalPort() + "/em";
    // JUnit runs this @BeforeClass before any subclass's, so subclasses can rely on the server,
    // s_client and the EMREP user being ready.
    newSession();
    // the repository user the console settings name
    sql("EMREP", "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('SYSMAN', 'sysman', 'N')");
  }

  @AfterClass
  public static void stopConsole() throws Exception
  {
    s_server.stop();
  }

  /** Starts a new browser session: no cookies. */
  protected static void newSession()
  {
    // Redirects are not followed, so tests can assert a 302 and read its Location; the new
    // CookieManager starts with no session cookie.
    s_client = HttpClient.newBuilder().cookieHandler(new CookieManager())
                         .followRedirects(HttpClient.Redirect.NEVER).build();
  }

  /** Runs statements in the stand-in database of a SID. */
  protected static void sql(String sid, String... statements) throws Exception
  {
    // Each call opens its own connection, runs the statements in order on it and closes it, so
    // nothing is held between calls.
    try (Connection c = OracleDriver.openDatabase(sid); Statement s = c.createStatement())
    {
      for (String st : statements)
        s.execute(st);
    }
  }

  /** @return the first column of the first row of a query in a SID's database, or null */
  protected static Object query(String sid, String select) throws Exception
  {
    try (Connection c = OracleDriver.openDatabase(sid); Statement s = c.createStatement();
         ResultSet rs = s.executeQuery(select))
    {
      // Returns the raw JDBC object, so callers cast counts to Number rather than assume a
      // particular numeric class.
      return rs.next() ? rs.getObject(1) : null;
    }
  }

  /**
   * Adds a target to the repository, with its database in a SID of its own
   * and a user who may log in to it.
   */
  protected static void addTarget(String name, String type, String sid, String user,
                                  String password) throws Exception
  {
    // The GUID is derived from the name, so orcl gives G_orcl; every value is spliced into a SQL
    // literal and must not contain a single quote.
    String guid = "G_" + name;
    sql("EMREP",
        "INSERT INTO MGMT_TARGETS (TARGET_NAME, TARGET_TYPE, TARGET_GUID) VALUES ('" + name + "', '" + type + "', '" + guid + "')",
        "INSERT INTO MGMT_TARGET_PROPERTIES VALUES ('" + guid + "', 'MachineName', 'localhost')",
        "INSERT INTO MGMT_TARGET_PROPERTIES VALUES ('" + guid + "', 'Port', '1521')",
        "INSERT INTO MGMT_TARGET_PROPERTIES VALUES ('" + guid + "', 'SID', '" + sid + "')");
    // The target's own SID gets the login user and one instance at version 10.2.0.5.0, which a
    // test may lower afterwards.
    sql(sid, "INSERT INTO STUB_USERS (USERNAME, PASSWORD, SYSDBA) VALUES ('" + user + "', '" + password + "', 'N')",
        "INSERT INTO V$INSTANCE (INSTANCE_NUMBER, INSTANCE_NAME, VERSION) VALUES (1, '" + sid + "', '10.2.0.5.0')",
        "INSERT INTO V$DATABASE (DBID, DATABASE_ROLE) VALUES (1234, 'PRIMARY')");
  }

  /** Logs in to a target through the login page. */
  protected static HttpResponse<String> login(String target, String type, String user,
                                              String password) throws Exception
  {
    // The login is a GET with the credentials in the query string; target, user and password are
    // URL-encoded, and type is passed as given.
    return get("/console/database/login?event=login&target=" + enc(target) + "&type=" + type +
               "&userName=" + enc(user) + "&password=" + enc(password));
  }

  /** GETs a console URL (under /em); the response is not followed. */
  protected static HttpResponse<String> get(String path) throws Exception
  {
    // A full URL, such as a Location header, is used as given; anything else is appended to
    // s_base.
    HttpRequest req = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : s_base + path)).GET().build();
    return s_client.send(req, HttpResponse.BodyHandlers.ofString());
  }

  protected static String enc(String s)
  {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }
}
