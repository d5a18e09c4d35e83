/*
 * Drives the queue pages over HTTP against the test database HODB to check four hand-offs between
 * requests: create-like filling the create page from a selected row, the back link of Show SQL, an
 * event answered with a redirect, and an event that comes after the session's cached objects have
 * aged out. Class setup registers the target and its queue rows once. Each test starts a fresh
 * session and logs in again, because the timeout test rewrites its own session's access time. Page
 * bodies are searched through attr, which cuts one request attribute's block out of the rendered
 * HTML.
 */
package oracle.sysman.db.adm.dist.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.http.HttpResponse;

import oracle.sysman.ConsoleTestSupport;

import org.eclipse.jetty.server.session.Session;
import org.eclipse.jetty.server.session.SessionData;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the request flow of the queue pages hands on: create-like, the return from Show SQL, an
 * event answered with a console URL, and an event posted after the cached objects expired.
 */
public class QueueHandOffsTest extends ConsoleTestSupport
{
  private static final String PAGE = "/console/database/dist/streams/queue?target=ho_db&" +
    "type=oracle_database&otype=schema&objectType=QUEUE";

  private static final String LIST = "/database/dist/streams/queue/queuesList";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("ho_db", "oracle_database", "HODB", "SYSTEM", "manager");
    // Q_A sits in queue table QT_A. Q_NP has no queue table and is reached only through the
    // subscriber page in the redirect test.
    sql("HODB", "INSERT INTO DBA_QUEUE_TABLES (OWNER, QUEUE_TABLE, OBJECT_TYPE, RECIPIENTS, " +
        "COMPATIBLE, SECURE) VALUES ('STRMADMIN', 'QT_A', 'SYS.ANYDATA', 'MULTIPLE', '10.0.0', 'NO')",
        "INSERT INTO DBA_QUEUES (OWNER, NAME, QUEUE_TABLE, QUEUE_TYPE, ENQUEUE_ENABLED, " +
        "DEQUEUE_ENABLED, QID) VALUES ('STRMADMIN', 'Q_A', 'QT_A', 'NORMAL_QUEUE', 'YES', 'YES', 7), " +
        "('STRMADMIN', 'Q_NP', NULL, 'NORMAL_QUEUE', 'YES', 'YES', 8)");
  }

  @Before
  public void loginAgain() throws Exception
  {
    // A new session for each test keeps the aged session of the timeout test from leaking into the
    // others.
    newSession();
    login("ho_db", "oracle_database", "SYSTEM", "manager");
  }

  private static String page(String query) throws Exception
  {
    // The query is joined with '&' because PAGE already carries its own parameters, and only the
    // body is returned.
    return get(PAGE + "&" + query).body();
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    // The block ends where the next attribute's div opens, or at the end of the body when name is
    // the last attribute. A missing name fails the test instead of yielding an empty block.
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  @Test
  public void createLikeOpensTheCreateFlowFilledFromTheSelectedQueue() throws Exception
  {
    get(PAGE);
    // The bare GET of PAGE just before this opens the queue list, so the session holds the rows
    // that selected=0 indexes. Row 0 is Q_A, whose queue table QT_A the new queue takes over.
    String body = page("event=createLike&pageName=" + enc(LIST) + "&UIDataSource:selected=0");
    assertTrue(body.contains("<div id=\"page\">/database/dist/streams/queue/createQueue</div>"));
    String queue = attr(body, "queueMainBean");
    assertTrue(queue.contains("<dt>queueTableName</dt><dd>QT_A</dd>"));
    // Create-like copies the settings but leaves the name empty for the user to fill in.
    assertTrue(queue.contains("<dt>name</dt><dd></dd>"));
  }

  @Test
  public void finishShowSqlReturnsToThePageTheSqlWasShownFrom() throws Exception
  {
    get(PAGE);
    String purge = "&pageName=" + enc("/database/dist/streams/queue/purgeMessage") +
      "&sname=STRMADMIN&oname=Q_A&QTABLENAME=QT_A";
    // Opening the purge page first gives the session the page that Show SQL later links back to.
    page("event=specifyPurge" + purge);
    String body = page("event=showPurgeSql&purgeAll=true" + purge);
    assertTrue(body.contains("<div id=\"page\">/database/dist/streams/queue/showPurgeSQL</div>"));
    String back = attr(body, "backURL");
    // Cuts the href from its "/console" to the closing quote, which drops the leading "/em" that
    // get adds through the base address. The "&amp;" entities are undone before the request.
    back = back.substring(back.indexOf("/console"), back.indexOf('"', back.indexOf("/console")));
    body = get(back.replace("&amp;", "&")).body();
    assertTrue(body.contains("<div id=\"page\">/database/dist/streams/queue/purgeMessage</div>"));
  }

  @Test
  public void anEventAnsweredWithAConsoleURLRedirectsToIt() throws Exception
  {
    // Q_NP has no subscribers here, so after addRow the only row is index 0, and applynp fills it
    // with np1.
    String np = "/console/database/dist/streams/queueSubscriber?target=ho_db&type=oracle_database" +
      "&otype=SUBSCRIBER&QSCHEMA=STRMADMIN&QTABLENAME=QT_A&IS_80_COMPATIBLE=false" +
      "&IS_SECURE_QTABLE=false&QNAME=Q_NP&QTYPE=NON_PERSISTENT_QUEUE";
    get(np);
    get(np + "&event=addRow");
    HttpResponse<String> r = get(np + "&event=applynp&subscribersListBean:subscriberName:0=np1");
    // applynp answers with a redirect to a console URL instead of a page, and the list it leads to
    // shows the name upper-cased as NP1.
    assertEquals(302, r.statusCode());
    String location = r.headers().firstValue("Location").get();
    assertTrue(location, location.contains("/em/console/database/dist/streams/queueSubscriber?"));
    String body = get(location).body();
    assertTrue(body.contains("<div id=\"page\">/database/dist/streams/queue/subscr/subscribersList</div>"));
    assertTrue(attr(body, "subscribersListBean").contains("NP1"));
  }

  @Test
  public void anEventPostedAfterTheCacheTimeEndsOnTheSiteMapWithTheTimeoutMessage() throws Exception
  {
    get(PAGE);
    // Edit on row 0 caches the selected queue in the session for the apply below.
    page("event=edit&pageName=" + enc(LIST) + "&UIDataSource:selected=0");
    // the session's last request lies past the cache time (15 minutes)
    String id = null;
    // Finds this client's session cookie. Jetty appends a node suffix after a '.', and the part
    // before it is the id the session handler looks sessions up by.
    for (HttpCookie c : ((CookieManager) s_client.cookieHandler().get()).getCookieStore().getCookies())
      if (c.getName().equals("JSESSIONID"))
        id = c.getValue().substring(0, c.getValue().indexOf('.'));
    Session session = ((WebAppContext) s_server.getHandler()).getSessionHandler().getSession(id);
    // getSessionData is not public, so it is reached by reflection. Setting the last access
    // 1,000,000 ms back, about 16.7 minutes, puts it past the 15-minute cache time without
    // waiting.
    Method data = Session.class.getDeclaredMethod("getSessionData");
    data.setAccessible(true);
    ((SessionData) data.invoke(session)).setAccessed(System.currentTimeMillis() - 1000000);

    HttpResponse<String> r = get(PAGE + "&event=apply&pageName=" +
                                 enc("/database/dist/streams/queue/editQueue") + "&comment=x");
    assertEquals(302, r.statusCode());
    String location = r.headers().firstValue("Location").get();
    // With the cached objects expired, the apply is sent to the database site map, with the
    // timeout message as a parameter.
    assertTrue(location, location.contains("/console/database/instance/sitemap?") &&
               location.contains("timeout_msg="));
  }
}
