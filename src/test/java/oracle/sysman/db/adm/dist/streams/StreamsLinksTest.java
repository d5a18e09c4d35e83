/*
 * Checks that the links rendered on the capture, apply and remove-Streams pages lead to real
 * pages, by pulling each link out of its page and requesting it from the server root as a browser
 * would. follow opens a page for target lk_db and finds the first anchor at or after the named
 * attribute. It asserts that the link is rooted at /em/console/ and answers 200. The test then
 * spot-checks some of the opened pages for their content.
 */
package oracle.sysman.db.adm.dist.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.ConsoleTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The links the Streams pages show are followed as a browser follows them, from the server's
 * root: each opens its page.
 */
public class StreamsLinksTest extends ConsoleTestSupport
{
  private static final String STREAMS = "/console/database/dist/streams/";

  private static final String TARGET = "target=lk_db&type=oracle_database";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("lk_db", "oracle_database", "LKDB", "SYSTEM", "manager");
    sql("LKDB", "INSERT INTO DBA_CAPTURE (CAPTURE_NAME, QUEUE_NAME, STATUS) VALUES ('CAP_A', 'Q1', 'ENABLED')",
        "INSERT INTO DBA_APPLY (APPLY_NAME, QUEUE_OWNER, QUEUE_NAME, APPLY_CAPTURED, STATUS) " +
        "VALUES ('APPLY_A', 'STRMADMIN', 'Q_A', 'YES', 'ENABLED')");
    login("lk_db", "oracle_database", "SYSTEM", "manager");
  }

  private static String follow(String page, String attribute) throws Exception
  {
    return follow(page, attribute, "");
  }

  /**
   * Follows the link of a page attribute.
   * @param form the parameters a form adds to the link, or ""
   * @return the page the link opens
   */
  private static String follow(String page, String attribute, String form) throws Exception
  {
    String body = get(STREAMS + page + "&" + TARGET).body();
    int start = body.indexOf("id=\"attr-" + attribute + "\"");
    assertTrue(attribute + " missing", start >= 0);
    // The pattern runs over the rest of the body from the attribute on, so it takes the first
    // anchor at or after that block.
    Matcher href = Pattern.compile("<a href=\"([^\"]*)\"").matcher(body.substring(start));
    assertTrue(attribute + " is no link", href.find());
    String link = href.group(1).replace("&amp;", "&");
    assertTrue(link, link.startsWith("/em/console/"));
    // s_base ends with "/em", which the link already carries, so those last three characters are
    // dropped before the link is added.
    HttpResponse<String> r = get(s_base.substring(0, s_base.length() - 3) + link + form);
    assertEquals(link, 200, r.statusCode());
    return r.body();
  }

  @Test
  public void linksOfCaptureApplyAndRemoveStreamsOpenTheirPages() throws Exception
  {
    String details = "capture?event=viewCaptureDetails&captureName=CAP_A";
    // The GO link needs the search form's fields, which are appended as a browser would submit
    // them.
    String go = follow(details, "goBinding", "&event=GO&searchType=RULE_TYPE&searchString=x");
    assertTrue(go, go.contains("<div id=\"page\">/database/dist/streams/capture/viewCaptureDetails"));
    String scn = follow(details, "firstSCNURL");
    assertTrue(scn, scn.contains("CAP_A"));

    String stats = "apply?event=coordStats&applyName=APPLY_A";
    assertTrue(follow(stats, "qDest").contains("<div id=\"page\">/database/dist/streams/apply/"));
    // These tabs are checked only for opening with status 200.
    for (String tab : new String[] { "cDest", "rDest", "sDest" })
      follow(stats, tab);
    assertTrue(follow("apply?event=applyDetails&applyName=APPLY_A", "DDLINK").contains("applyHandlers"));
    for (String link : new String[] { "TAGLINK", "PCLINK", "MSGLINK" })
      follow("apply?event=applyDetails&applyName=APPLY_A", link);
    follow("apply?event=applyHandlers&applyName=APPLY_A", "dmlErrorDest");
    follow("apply?event=applyHandlers&applyName=APPLY_A", "generalDest");
    assertTrue(follow("apply?event=applyHandlers&applyName=APPLY_A", "OKDest").contains("applyHandlers"));

    // For each back target, Cancel must return to a Streams page.
    for (String back : new String[] { "applyMain", "captureMain", "propagateMain" })
      assertTrue(follow("streams?event=removeStreams&backURL=" + back, "cancelURL")
                 .contains("<div id=\"page\">/database/dist/streams/"));
    // The page the delete link opens still names the target.
    assertTrue(follow("streams?event=removeStreams&backURL=applyMain", "deleteURL").contains("lk_db"));
  }
}
