/*
 * Checks the hang analysis controller, which reads agent samples kept in each target's database.
 * It shows them as counts, a tree image with its image map, and per-session wait rows. addAnalysis
 * writes those samples, attr cuts a request attribute out of a page, area finds a node in the
 * image map, and graph fetches the tree PNG. Zoom, pan, drilldown and graph requests build on a
 * doLoad made earlier in the same session, so every test starts with a new session and login.
 */
package oracle.sysman.db.adm.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import oracle.sysman.ConsoleTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hang analysis page: the agent's latest analysis (its sga_stats metric) drawn as a tree of
 * blocking and waiting sessions.
 */
public class HangAnalysisTest extends ConsoleTestSupport
{
  private static final String PAGE = "/console/database/instance/hangAnalysis?target=hang_db&type=oracle_database";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("hang_db", "oracle_database", "HANGDB", "SYSTEM", "manager");
    // The target's EMD_URL is pointed at the database that holds its samples. hang_lost below is
    // never given one and gets the agent error instead.
    sql("EMREP", "UPDATE MGMT_TARGETS SET EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:HANGDB' WHERE TARGET_NAME = 'hang_db'");
    // session 101 blocks 205 and 307; 307 blocks 409
    addAnalysis("HANGDB", "hang_db", "oracle_database", "HANGANALYZE", 0, "42\n1,none,1,101\n2,1,1,205\n3,1,1,307\n4,3,1,409");
    // sid, SQL id, plan hash, event, file#, -, serial#, user, program, -
    addAnalysis("HANGDB", "hang_db", "oracle_database", "WAITEVENTS", 0,
      "101,sqlA,11,SQL*Net message from client,0,0,5,SCOTT,sqlplus,0\n205,sqlB,22,enq: TX - row lock contention,4,0,9,HR,batch,0");
  }

  @Before
  public void loginAgain() throws Exception
  {
    // A fresh session keeps one test's zoom, pan, analysis area and last loaded page from reaching
    // the next test.
    newSession();
    login("hang_db", "oracle_database", "SYSTEM", "manager");
  }

  /** Stores an agent sample of a hang analysis, taken the given seconds ago. */
  private static void addAnalysis(String sid, String target, String type, String query, int age, String rows) throws Exception
  {
    // The sample's own time is age seconds before now, and age * 1000L is computed in long. The
    // colour tests depend on it: an age of 0 is drawn green, and 100 is drawn red.
    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - age * 1000L));
    // The stored text is the sample time, then one line per row, then a closing '$'. The first
    // line of rows is the total session count, 42 for hang_db. In a HANGANALYZE row the fields are
    // node, parent node ('none' for a root), instance and SID.
    sql(sid, "INSERT INTO EMD_METRIC_SGA_STATS VALUES ('" + target + "', '" + type + "', CURRENT_TIMESTAMP, '"
        + query + "', '" + time + "\n" + rows + "$')");
  }

  /** @return the HTML of one request attribute's block */
  private static String attr(String body, String name)
  {
    // The block ends at the next attribute block's opening div, or at the end of the body. An
    // absent id fails the test.
    int start = body.indexOf("id=\"attr-" + name + "\"");
    assertTrue(name + " missing", start >= 0);
    int end = body.indexOf("<div class=\"attr\"", start + 1);
    return body.substring(start, end < 0 ? body.length() : end);
  }

  /** @return the top, left corner of the area of a node label in the page's tree image map */
  private static int[] area(String body, String label)
  {
    // The bean prints the image map escaped, so quotes appear as &quot;. The pattern takes an
    // area's first two coords and allows no '&lt;' before alt, which keeps coords and alt within
    // one tag. Negative values occur after panning. Index 0 of the result is the left x and index
    // 1 the top y.
    Matcher m = Pattern.compile("coords=&quot;(-?\\d+),(-?\\d+),[^&]*&quot;(?:(?!&lt;).)*alt=&quot;" + label + "&quot;").matcher(body);
    assertTrue(label + " missing", m.find());
    return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
  }

  @Test
  public void loadCountsBlockersAndDrawsTheTree() throws Exception
  {
    HttpResponse<String> page = get(PAGE + "&event=doLoad");
    assertEquals(200, page.statusCode());
    String bean = attr(page.body(), "hangAnalyzeBean");
    // The expected counts are 42 from the sample's first line and 4 waiting rows. Blockers is 1
    // because only root 101 counts, though 307 also blocks 409. Blocked is 3: 205, 307 and 409.
    assertTrue(bean.contains("<dt>totalSessions</dt><dd>42</dd>"));
    assertTrue(bean.contains("<dt>totalWaitingSessions</dt><dd>4</dd>"));
    assertTrue(bean.contains("<dt>blockers</dt><dd>1</dd>"));
    assertTrue(bean.contains("<dt>blocked</dt><dd>3</dd>"));
    // the blocker above its waiters, 409 below the 307 it waits on
    assertTrue(area(bean, "SID:101")[1] < area(bean, "SID:205")[1]);
    // 205 and 307 both wait on 101, so they sit on one level.
    assertEquals(area(bean, "SID:205")[1], area(bean, "SID:307")[1]);
    assertTrue(area(bean, "SID:307")[1] < area(bean, "SID:409")[1]);
    assertTrue(attr(page.body(), "refreshDest").contains("hangAnalysis?event=doLoad&amp;target=hang_db&amp;type=oracle_database"));
    assertTrue(bean.contains("HangAnalyzeGraph?graphid=1&amp;target=hang_db&amp;type=oracle_database"));
  }

  @Test
  public void clickedSessionShowsItsWaits() throws Exception
  {
    String bean = attr(get(PAGE + "&event=doLoad").body(), "hangAnalyzeBean");
    // The drilldown link lies inside the escaped image map, so its '&' is escaped twice.
    assertTrue(bean.contains("hangAnalysis?event=drilldown&amp;amp;target=hang_db&amp;amp;type=oracle_database&amp;amp;sid=205"));
    String rows = attr(get(PAGE + "&event=drilldown&sid=205").body(), "hangDrilldownRows");
    // The cells follow session 205's WAITEVENTS fields, but show file# 4 before the event and
    // leave out the two unnamed fields.
    assertTrue(rows.contains("<td>205</td></tr><tr><td>sqlB</td></tr><tr><td>22</td></tr><tr><td>4</td></tr>"
      + "<tr><td>enq: TX - row lock contention</td></tr><tr><td>9</td></tr><tr><td>HR</td></tr><tr><td>batch</td>"));
    // Only the clicked session is listed.
    assertFalse(rows.contains("<td>101</td>"));
  }

  @Test
  public void graphImageShowsFreshWaitsGreen() throws Exception
  {
    int[] node = area(get(PAGE + "&event=doLoad").body(), "SID:101");
    BufferedImage image = graph("");
    assertEquals(800, image.getWidth());
    // The pixel is sampled 2 pixels inside the node's area, off its border. The sample is 0
    // seconds old, so the node must be green.
    assertEquals(Color.green.getRGB(), image.getRGB(node[0] + 2, node[1] + 2));
  }

  /** @return the tree image of the session's hang analysis */
  private static BufferedImage graph(String targetAndType) throws Exception
  {
    // With an empty argument no target is named, and the image follows the analysis this session
    // loaded last.
    HttpResponse<byte[]> png = s_client.send(HttpRequest.newBuilder(
      URI.create(s_base + "/dynamicImage/HangAnalyzeGraph?graphid=1" + targetAndType)).build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, png.statusCode());
    assertEquals("image/png", png.headers().firstValue("Content-Type").get());
    return ImageIO.read(new ByteArrayInputStream(png.body()));
  }

  @Test
  public void waitSeenMinutesAgoIsRed() throws Exception
  {
    addTarget("hang_old", "oracle_database", "HANGOLD", "SYSTEM", "manager");
    sql("EMREP", "UPDATE MGMT_TARGETS SET EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:HANGOLD' WHERE TARGET_NAME = 'hang_old'");
    // This sample is 100 seconds old, and its node is expected red.
    addAnalysis("HANGOLD", "hang_old", "oracle_database", "HANGANALYZE", 100, "3\n1,none,1,7");
    login("hang_old", "oracle_database", "SYSTEM", "manager");
    // SID 7's area comes from hang_old's page. The following doLoad makes hang_db the session's
    // last page before hang_old's image is requested.
    int[] node = area(get("/console/database/instance/hangAnalysis?target=hang_old&type=oracle_database&event=doLoad").body(), "SID:7");
    get(PAGE + "&event=doLoad");
    // the image of the target named, not of the page viewed last
    assertEquals(Color.red.getRGB(), graph("&target=hang_old&type=oracle_database").getRGB(node[0] + 2, node[1] + 2));
  }

  @Test
  public void waiterOnASessionOfAnotherInstanceIsDrawn() throws Exception
  {
    addTarget("hang_far", "oracle_database", "HANGFAR", "SYSTEM", "manager");
    sql("EMREP", "UPDATE MGMT_TARGETS SET EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:HANGFAR' WHERE TARGET_NAME = 'hang_far'");
    // the local analysis: session 88 waits on node 9, a session of another instance
    addAnalysis("HANGFAR", "hang_far", "oracle_database", "HANGANALYZE", 0, "7\n1,none,1,12\n2,9,1,88");
    login("hang_far", "oracle_database", "SYSTEM", "manager");
    String bean = attr(get("/console/database/instance/hangAnalysis?target=hang_far&type=oracle_database&event=doLoad").body(), "hangAnalyzeBean");
    // Session 88's parent node 9 is not in this analysis, yet 88 still counts as blocked. The area
    // call then fails the test unless 88 has a node.
    assertTrue(bean.contains("<dt>blocked</dt><dd>1</dd>"));
    area(bean, "SID:88");
  }

  @Test
  public void zoomAndPanMoveTheTree() throws Exception
  {
    get(PAGE + "&event=doLoad");
    // The zoom applies to the tree the preceding doLoad left in the session.
    String bean = attr(get(PAGE + "&event=zoom&zoomFactor=160").body(), "hangAnalyzeBean");
    assertTrue(bean.contains("<dt>zoomFactor</dt><dd>160</dd>"));
    int[] zoomed = area(bean, "SID:409");
    // The event value itself contains '=' characters, so it goes through enc. Panning by X=30 and
    // Y=40 moves every area 30 pixels left and 40 up.
    bean = attr(get(PAGE + "&event=" + enc("navPanX=30Y=40")).body(), "hangAnalyzeBean");
    assertTrue(bean.contains("<dt>panned</dt><dd>true</dd>"));
    int[] panned = area(bean, "SID:409");
    assertEquals(zoomed[0] - 30, panned[0]);
    assertEquals(zoomed[1] - 40, panned[1]);
    bean = attr(get(PAGE + "&event=zoom&zoomFactor=80").body(), "hangAnalyzeBean");
    // Going from 160 to 80 halves the unpanned y while the pan of 40 stays unscaled. For example,
    // a y of 200 at 160 becomes 100 - 40 = 60.
    assertEquals(zoomed[1] / 2 - 40, area(bean, "SID:409")[1]);
  }

  @Test
  public void clusterDatabaseKeepsTheChosenAnalysisArea() throws Exception
  {
    addTarget("hang_rac", "rac_database", "HANGRAC", "SYSTEM", "manager");
    sql("EMREP", "UPDATE MGMT_TARGETS SET EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:HANGRAC' WHERE TARGET_NAME = 'hang_rac'");
    addAnalysis("HANGRAC", "hang_rac", "rac_database", "HANGANALYZE", 0, "9\n1,none,1,11");
    // The cluster target has both a local sample and a GLOBALHANGANALYZE one. The global sample
    // has 20 sessions and a waiter, 77, on instance 2.
    addAnalysis("HANGRAC", "hang_rac", "rac_database", "GLOBALHANGANALYZE", 0, "20\n1,none,1,11\n2,1,2,77");
    login("hang_rac", "rac_database", "SYSTEM", "manager");
    String rac = "/console/database/instance/hangAnalysis?target=hang_rac&type=rac_database&event=doLoad";
    // Without analysisArea the local sample is shown, with 9 sessions.
    assertTrue(attr(get(rac).body(), "hangAnalyzeBean").contains("<dt>totalSessions</dt><dd>9</dd>"));
    // the new area is analysed at once
    String bean = attr(get(rac + "&analysisArea=global").body(), "hangAnalyzeBean");
    assertTrue(bean.contains("<dt>renderAnalysisArea</dt><dd>true</dd>"));
    assertTrue(bean.contains("<dt>totalSessions</dt><dd>20</dd>"));
    // Session 77 of instance 2 is labelled with its instance as well as its SID.
    area(bean, "Instance:2,SID:77");
    bean = attr(get(rac).body(), "hangAnalyzeBean");
    // A later load without analysisArea keeps global selected, and that option's onclick reloads
    // with analysisArea=global.
    assertTrue(bean.contains("<dt>val</dt><dd>global</dd><dt>onclick</dt><dd>submitForm(&#39;foo&#39;, true, {&#39;event&#39;:&#39;doLoad&#39;,&#39;analysisArea&#39;:&#39;global&#39;})</dd><dt>text</dt><dd>All instances</dd><dt>selected</dt><dd>true</dd>"));
  }

  @Test
  public void agentWithoutDataWarnsAndMissingAgentIsAnError() throws Exception
  {
    addTarget("hang_new", "oracle_database", "HANGNEW", "SYSTEM", "manager");
    sql("EMREP", "UPDATE MGMT_TARGETS SET EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:HANGNEW' WHERE TARGET_NAME = 'hang_new'");
    login("hang_new", "oracle_database", "SYSTEM", "manager");
    String body = get("/console/database/instance/hangAnalysis?target=hang_new&type=oracle_database&event=doLoad").body();
    // hang_new has an EMD_URL but no sample yet, which gives a warning rather than an error.
    assertTrue(body.contains("The hang analysis data is not available yet."));

    addTarget("hang_lost", "oracle_database", "HANGLOST", "SYSTEM", "manager");
    login("hang_lost", "oracle_database", "SYSTEM", "manager");
    body = get("/console/database/instance/hangAnalysis?target=hang_lost&type=oracle_database&event=doLoad").body();
    assertTrue(body.contains("Could not communicate with the monitoring agent."));
  }
}
