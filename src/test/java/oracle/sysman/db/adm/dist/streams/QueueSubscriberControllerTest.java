package oracle.sysman.db.adm.dist.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oracle.sysman.ConsoleTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The queue subscriber pages, reached at database/dist/streams/queueSubscriber.
 */
public class QueueSubscriberControllerTest extends ConsoleTestSupport
{
  /**
   * These are the shared queue parameters. The two constants below add the queue name and type
   * that choose the persistent or the non-persistent page.
   */
  private static final String QUEUE = "/console/database/dist/streams/queueSubscriber"
    + "?target=aq_db&type=oracle_database&otype=SUBSCRIBER&QSCHEMA=STRMADMIN&QTABLENAME=QT_A"
    + "&IS_80_COMPATIBLE=false&IS_SECURE_QTABLE=false";
  private static final String PERSISTENT = QUEUE + "&QNAME=Q_A&QTYPE=NORMAL_ANYDATA_QUEUE";
  private static final String NON_PERSISTENT = QUEUE + "&QNAME=Q_NP&QTYPE=NON_PERSISTENT_QUEUE";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("aq_db", "oracle_database", "AQSUB", "SYSTEM", "manager");
    sql("AQSUB", "INSERT INTO DBA_QUEUES (OWNER, NAME) VALUES ('STRMADMIN', 'Q_A'), ('STRMADMIN', 'Q_NP')");
    // A single login serves every test, since no test here replaces the session.
    login("aq_db", "oracle_database", "SYSTEM", "manager");
  }

  @Before
  public void subscribers() throws Exception
  {
    // Deleting first restores the same three rows whatever earlier tests added or removed.
    sql("AQSUB", "DELETE FROM DBA_QUEUE_SUBSCRIBERS",
        "INSERT INTO DBA_QUEUE_SUBSCRIBERS (OWNER, QUEUE_NAME, CONSUMER_NAME, ADDRESS) VALUES "
        + "('STRMADMIN', 'Q_A', 'APP1', NULL), ('STRMADMIN', 'Q_A', 'APP2', 'Q_B@REMOTE.WORLD'), "
        + "('STRMADMIN', 'Q_NP', 'NP1', NULL)");
    get(PERSISTENT);
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  private static long count(String where) throws Exception
  {
    // COUNT(*) comes back as some Number type and is widened to long. The where text is pasted
    // into the SQL unchanged.
    return ((Number)query("AQSUB", "SELECT COUNT(*) FROM DBA_QUEUE_SUBSCRIBERS WHERE " + where)).longValue();
  }

  @Test
  public void listShowsTheSubscribersWithAddressAndLinkApart() throws Exception
  {
    String body = get(PERSISTENT).body();
    assertTrue(body.contains("/database/dist/streams/queue/subscr/subscribersList"));
    String list = attr(body, "subscribersListBean");
    assertTrue(list.indexOf("APP1") < list.indexOf("APP2"));
    assertTrue(list.contains(">Q_B<") && list.contains(">REMOTE.WORLD<"));
    assertTrue(attr(body, "header").contains("Q_A: Subscribers"));
  }

  @Test
  public void createAddsTheSubscriberAtTheRemoteQueueAndChecksTheForm() throws Exception
  {
    String create = PERSISTENT + "&pageName=/database/dist/streams/queue/subscr/createSubscriber";
    assertTrue(get(PERSISTENT + "&event=create").body().contains("/database/dist/streams/queue/subscr/createSubscriber"));
    // dbLocation=1 with no name, address or link triggers both checks in one request.
    String body = get(create + "&event=apply&dbLocation=1").body();
    assertTrue(body.contains("name or address."));
    assertTrue(body.contains("Enter the database link of the remote database."));

    get(create + "&event=apply&name=app3&address=q_c&dbLink=remote.world&dbLocation=1");
    assertEquals(1, count("CONSUMER_NAME = 'APP3' AND ADDRESS = 'Q_C@REMOTE.WORLD'"));
  }

  @Test
  public void editChangesTheTransformationOfTheSelectedSubscriber() throws Exception
  {
    // Index 1 is APP2, the second row of the list opened in the setup.
    String body = get(PERSISTENT + "&event=edit&subscribersListBean:selected=1").body();
    assertTrue(body.contains("/database/dist/streams/queue/subscr/editSubscriber"));
    assertTrue(attr(body, "subscriberMainBean").contains("Q_B"));
    get(PERSISTENT + "&pageName=/database/dist/streams/queue/subscr/editSubscriber&event=apply"
        + "&oname=APP2&ADDRESS=Q_B&DBLINK=REMOTE.WORLD&transformation=strmadmin.to_xml");
    // The transformation is stored exactly as posted, keeping its lower case.
    assertEquals("strmadmin.to_xml", query("AQSUB", "SELECT TRANSFORMATION FROM DBA_QUEUE_SUBSCRIBERS WHERE CONSUMER_NAME = 'APP2'"));
  }

  @Test
  public void deleteAsksThenRemovesTheSelectedSubscriber() throws Exception
  {
    String body = get(PERSISTENT + "&event=delete&subscribersListBean:selected=1").body();
    assertTrue(body.contains("/database/confirmation"));
    assertTrue(attr(body, "msgTable").contains("Are you sure you want to delete Subscriber APP2?"));
    String deleteURL = attr(body, "deleteURL");
    // 6 is the length of href=" so the substring starts at the URL itself. The count of 1 below
    // shows that nothing is deleted before the link is followed.
    int href = deleteURL.indexOf("href=\"") + 6;
    deleteURL = deleteURL.substring(href, deleteURL.indexOf('"', href)).replace("&amp;", "&");
    assertEquals(1, count("CONSUMER_NAME = 'APP2'"));

    // The link carries the "/em" prefix that get adds itself, so that prefix is stripped.
    body = get(deleteURL.substring("/em".length())).body();
    assertEquals(0, count("CONSUMER_NAME = 'APP2'"));
    assertTrue(attr(body, "info").contains("The Subscriber APP2 has been deleted successfully."));
    assertTrue(!attr(body, "subscribersListBean").contains("APP2"));
  }

  @Test
  public void nonPersistentListAddsNewNamesAndDeletesARow() throws Exception
  {
    String body = get(NON_PERSISTENT).body();
    assertTrue(body.contains("/database/dist/streams/queue/subscr/npSubscribersList"));
    get(NON_PERSISTENT + "&event=addRow");
    get(NON_PERSISTENT + "&event=applynp&subscribersListBean:subscriberName:1=np2");
    // addRow appended an empty row at index 1 after NP1, so naming that row np2 inserts NP2.
    assertEquals(1, count("QUEUE_NAME = 'Q_NP' AND CONSUMER_NAME = 'NP2'"));

    // Typing over an existing row does not rename it: the page reports that nothing was chosen,
    // and NP1 stays.
    body = get(NON_PERSISTENT + "&event=applynp&subscribersListBean:subscriberName:0=renamed").body();
    assertTrue(attr(body, "info").contains("Nothing was chosen"));
    assertEquals(1, count("QUEUE_NAME = 'Q_NP' AND CONSUMER_NAME = 'NP1'"));

    get(NON_PERSISTENT + "&event=doDeleteNP&rowIndex=0&oname=NP1");
    // doDeleteNP removes the subscriber named by oname; rowIndex 0 is NP1's position in the list.
    assertEquals(0, count("QUEUE_NAME = 'Q_NP' AND CONSUMER_NAME = 'NP1'"));
  }
}
