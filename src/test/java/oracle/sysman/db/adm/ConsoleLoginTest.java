/*
 * Drives the console's routing and login end to end over three targets added once per class: orcl
 * and crs_db at the default version, and old with its instance version lowered. Tests that depend
 * on login state call newSession first, because the HttpClient and its cookies are static. The
 * checks cover the 404 and the log line for an unknown path, the redirect to the login page and
 * back, one usage record per session in the target's DBSNMP.MGMT_DB_FEATURE_LOG, and how
 * DBControllerResolver turns a path into a class name.
 */
package oracle.sysman.db.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.http.HttpResponse;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start, routing and login: the console servlet, the handler registry,
 * DBControllerResolver, the login and logout pages.
 */
public class ConsoleLoginTest extends ConsoleTestSupport
{
  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("orcl", "oracle_database", "ORCL", "SCOTT", "tiger");
    addTarget("crs_db", "rac_database", "CRS", "SYSTEM", "manager");
    addTarget("old", "oracle_database", "OLDDB", "SCOTT", "tiger");
    // 10.2.0.4.0 is below the 10.2.0.5.0 that addTarget writes, which is what
    // usageIsNotRecordedBelowTheTrackedVersion depends on.
    sql("OLDDB", "UPDATE V$INSTANCE SET VERSION = '10.2.0.4.0'");
  }

  @Test
  public void unknownPathAnswersInvalidURLAndLogsTheError() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // System.out is captured only around the request, so the buffer holds the server's error line
    // for this path; the assertions run after the real stream is back.
    System.setOut(new PrintStream(console, true));
    HttpResponse<String> page;
    try
    {
      page = get("/console/database/nothing/here");
    }
    finally
    {
      System.setOut(out);
    }
    assertEquals(404, page.statusCode());
    assertTrue(page.body().contains("Invalid URL: No controller exists for this path"));
    assertTrue(console.toString().contains("ERROR em.svlt - Request /database/nothing/here failed"));
  }

  @Test
  public void loginRefusesWrongPasswordThenReturnsToFirstPageAndLogoutEndsIt() throws Exception
  {
    newSession();
    // A login request without user or password gets the ORA-01017 text rather than a session.
    HttpResponse<String> page = get("/console/database/login?event=login&target=crs_db&type=rac_database");
    assertTrue(page.body().contains("ORA-01017"));
    String first = "/console/rac/racTopConsumersOverview?target=crs_db&type=rac_database&event=doLoad";
    page = get(first);
    assertEquals(302, page.statusCode());
    String loginURL = page.headers().firstValue("Location").get();
    assertTrue(loginURL, loginURL.contains("/em/console/database/login?target=crs_db&type=rac_database"));

    page = login("crs_db", "rac_database", "SYSTEM", "wrong");
    assertEquals(200, page.statusCode());
    assertTrue(page.body().contains("ORA-01017"));
    // After the refused login the protected page still redirects, so the wrong password left no
    // session behind.
    assertEquals(302, get(first).statusCode());

    page = login("crs_db", "rac_database", "SYSTEM", "manager");
    assertEquals(302, page.statusCode());
    // A successful login redirects back under /em to the page that first sent the browser to the
    // login page.
    assertTrue(page.headers().firstValue("Location").get().endsWith("/em" + first));
    page = get(first);
    assertEquals(200, page.statusCode());
    assertTrue(page.body().contains("Logged in as SYSTEM"));

    page = get("/console/database/logout?target=crs_db&type=rac_database");
    assertEquals(302, page.statusCode());
    assertEquals(302, get(first).statusCode());
  }

  @Test
  public void diagnosticUsageIsRecordedOncePerSessionAfterLogin() throws Exception
  {
    newSession();
    String hdm = "/console/database/instance/hdm?target=orcl&type=oracle_database";
    // before login: nothing recorded, and the try is not used up
    get(hdm);
    // No row at all shows that the visit before login recorded nothing.
    assertEquals(null, query("ORCL", "SELECT USAGE_COUNT FROM DBSNMP.MGMT_DB_FEATURE_LOG WHERE FEATURE_NAME = 'Diagnostic'"));
    // the login leads back to the ADDM page that asked for it
    assertEquals(302, login("orcl", "oracle_database", "scott", "tiger").statusCode());
    get(hdm);
    get(hdm);
    // Two visits after login still leave a count of 1.
    assertEquals(1, ((Number)query("ORCL", "SELECT USAGE_COUNT FROM DBSNMP.MGMT_DB_FEATURE_LOG WHERE FEATURE_NAME = 'Diagnostic'")).intValue());
  }

  @Test
  public void usageIsNotRecordedBelowTheTrackedVersion() throws Exception
  {
    newSession();
    login("old", "oracle_database", "scott", "tiger");
    get("/console/database/instance/hdm?target=old&type=oracle_database");
    assertEquals(null, query("OLDDB", "SELECT USAGE_COUNT FROM DBSNMP.MGMT_DB_FEATURE_LOG"));
  }

  @Test
  public void pathSegmentsBuildTheControllerClassName()
  {
    DBControllerResolver resolver = new DBControllerResolver();
    assertEquals("oracle.sysman.db.adm.inst.HdmController",
                 resolver.constructClassNameFromPath("database/instance/hdm"));
    // The expected names show the first segment dropped, an empty segment skipped,
    // storage/security/schema mapped to stg.sec.schm, and the last segment capitalised with
    // Controller appended.
    assertEquals("oracle.sysman.db.adm.stg.sec.schm.XController",
                 resolver.constructClassNameFromPath("x//storage/security/schema/x"));
    assertEquals("oracle.sysman.db.adm.dist.streams.ApplyController",
                 resolver.constructClassNameFromPath("database/dist/streams/apply"));
  }
}
