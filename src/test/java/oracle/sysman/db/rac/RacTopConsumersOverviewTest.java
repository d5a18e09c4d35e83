/*
 * Drives the cluster database Top Consumers page over HTTP, one event parameter per request, and
 * checks the services table that the page builds from GV$SERVICE_STATS. Class setup registers the
 * target, seeds three DB time rows and logs in once, so every test shares one session. Each test
 * first sends doLoad and then sends sort, goto, reload or changeRefreshChoice. Assertions look
 * only inside the HTML block of one request attribute, which attr cuts out.
 */
package oracle.sysman.db.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cluster database's Top Consumers overview, reached through the
 * handler registry at rac/racTopConsumersOverview.
 */
public class RacTopConsumersOverviewTest extends ConsoleTestSupport
{
  private static final String PAGE = "/console/rac/racTopConsumersOverview?target=crs_db&type=rac_database";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("crs_db", "rac_database", "CRS", "SYSTEM", "manager");
    // svcA gets two rows and svcB one, so the page must sum per service: svcA is 1500000 + 500000
    // = 2000000, shown as 2.0, and svcB 3000000 is shown as 3.0.
    sql("CRS",
        "INSERT INTO GV$SERVICE_STATS VALUES ('svcA', 'DB time', 1500000)",
        "INSERT INTO GV$SERVICE_STATS VALUES ('svcA', 'DB time', 500000)",
        "INSERT INTO GV$SERVICE_STATS VALUES ('svcB', 'DB time', 3000000)");
    // The login happens once for the class, so the session carries over between tests, and each
    // test sends doLoad itself rather than relying on whichever test ran before.
    login("crs_db", "rac_database", "SYSTEM", "manager");
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    // The block starts at its id marker and ends just before the next attribute div, or at the end
    // of the body for the last block. Asserting that the marker exists makes a missing attribute
    // fail with its name instead of a substring error.
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  @Test
  public void showsTopServicesComputedFromTheViewsWithHeaderAndBreadcrumbs() throws Exception
  {
    HttpResponse<String> page = get(PAGE + "&event=doLoad");
    assertEquals(200, page.statusCode());
    String body = page.body();
    assertTrue(body.contains("/rac/perform/consumer/overview"));
    assertTrue(body.contains("<h1>Top Consumers: crs_db</h1>"));
    assertTrue(body.contains("racTopConsumersOverview?"));
    String services = attr(body, "racOverviewBean");
    // DB time summed over the rows, in seconds, highest first
    assertTrue(services.indexOf("svcB") < services.indexOf("svcA"));
    assertTrue(services.contains("2.0"));
    assertTrue(services.contains("3.0"));
  }

  @Test
  public void sortOrdersAndReloadReadsNewRows() throws Exception
  {
    get(PAGE + "&event=doLoad");
    // Sorting column 1 with state=descending puts svcA (2.0) before svcB (3.0), which is the
    // reverse of the load order.
    String body = get(PAGE + "&event=sort&source=topServices&value=1&state=descending").body();
    String services = attr(body, "racOverviewBean");
    assertTrue(services.indexOf("svcA") < services.indexOf("svcB"));

    // svcC is added after the load. goto only moves within the rows already held, so svcC stays
    // hidden, and only reload reads the view again and shows it.
    sql("CRS", "INSERT INTO GV$SERVICE_STATS VALUES ('svcC', 'DB time', 9000000)");
    assertFalse(attr(get(PAGE + "&event=goto&source=topServices&value=1").body(), "racOverviewBean").contains("svcC"));
    assertTrue(attr(get(PAGE + "&event=reload").body(), "racOverviewBean").contains("svcC"));
  }

  @Test
  public void refreshChoiceChangesAndStays() throws Exception
  {
    get(PAGE + "&event=doLoad");
    // The chosen refresh value of -1 must survive a later reload and must also be carried into the
    // refresh destination URL.
    String body = get(PAGE + "&event=changeRefreshChoice&refreshChoice=-1").body();
    assertTrue(attr(body, "refreshChoice").contains("-1"));
    body = get(PAGE + "&event=reload").body();
    assertTrue(attr(body, "refreshChoice").contains("-1"));
    assertTrue(attr(body, "refreshDest").contains("refreshChoice=-1"));
  }

  @Test
  public void gotoShowsTheBlockFromTheOneBasedRowOrAllRows() throws Exception
  {
    get(PAGE + "&event=doLoad");
    // The row number in value is one-based, so value=2 starts the block at the second row and
    // drops svcB, which is ranked first; value=all brings it back.
    String services = attr(get(PAGE + "&event=goto&source=topServices&value=2").body(), "racOverviewBean");
    assertFalse(services.contains("svcB"));
    assertTrue(services.contains("svcA"));
    services = attr(get(PAGE + "&event=goto&source=topServices&value=all").body(), "racOverviewBean");
    assertTrue(services.contains("svcB"));
  }

  @Test
  public void scriptInTheRefreshChoiceBecomesManualRefresh() throws Exception
  {
    // Markup sent as the refresh choice is not echoed back: the choice falls back to -1 (manual
    // refresh) and the tag never appears in the page.
    String body = get(PAGE + "&event=changeRefreshChoice&refreshChoice=" + enc("<SCRIPT>x")).body();
    assertTrue(attr(body, "refreshChoice").contains("-1"));
    assertFalse(body.contains("<SCRIPT>"));
  }
}
