/*
 * Checks the wait chart of the performance page against two seeded databases. addRows gives
 * CHARTDB a 9.2 version and a few sessions and waits. instance builds a page bean bound to one
 * database through proxied servlet objects, and each test wraps that bean in a WaitsAreaChart. The
 * first test populates the chart and checks its curves, values, colours and drawn image; the
 * second only constructs it and reads the action icons offered from 10.2 on. Both targets must be
 * added before instance is called, because the credentials and the connection name them.
 */
package oracle.sysman.emo.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.db.uix.DBCredentialsManager;
import oracle.sysman.emo.adm.JobObjectTest;
import oracle.sysman.util.jdbc.EMConnection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The performance page's Average Active Sessions chart of a 9i database: the current sessions
 * rolled up by wait class, drawn stacked in the wait colours.
 */
public class WaitsAreaChartTest extends ConsoleTestSupport
{
  /**
   * The SID is appended to this thin-driver prefix, so instance("chart_db", "CHARTDB") connects to
   * ...:1521:CHARTDB.
   */
  static final String URL = "jdbc:oracle:thin:@localhost:1521:";

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("chart_db", "oracle_database", "CHARTDB", "SYSTEM", "manager");
    addTarget("chart10", "oracle_database", "CHART10", "SYSTEM", "manager");
    // Five sessions feed the expected values. Sessions 10 and 11 wait on a User I/O event and 12
    // on an Application event. Session 13 waits on an Idle-class event and is not counted. That
    // leaves 14, with non-zero values in the last two wait columns, as the one session on CPU.
    sql("CHARTDB", "UPDATE V$INSTANCE SET VERSION = '9.2.0.8.0'",
        "INSERT INTO V$EVENT_NAME VALUES (1, 'db file sequential read', 'User I/O')",
        "INSERT INTO V$EVENT_NAME VALUES (2, 'enq: TX - row lock contention', 'Application')",
        "INSERT INTO V$EVENT_NAME VALUES (3, 'SQL*Net message from client', 'Idle')",
        "INSERT INTO V$SESSION VALUES (10, 1, 5, 'app', 'A1', 111)",
        "INSERT INTO V$SESSION VALUES (11, 7, 5, 'app', 'A1', 111)",
        "INSERT INTO V$SESSION VALUES (12, 3, 6, 'batch', 'B2', 222)",
        "INSERT INTO V$SESSION VALUES (13, 4, 6, 'batch', 'C3', 333)",
        "INSERT INTO V$SESSION VALUES (14, 5, 6, 'batch', 'B2', 222)",
        "INSERT INTO V$SESSION_WAIT VALUES (10, 'db file sequential read', 4, 0)",
        "INSERT INTO V$SESSION_WAIT VALUES (11, 'db file sequential read', 4, 0)",
        "INSERT INTO V$SESSION_WAIT VALUES (12, 'enq: TX - row lock contention', 0, 0)",
        "INSERT INTO V$SESSION_WAIT VALUES (13, 'SQL*Net message from client', 0, 0)",
        "INSERT INTO V$SESSION_WAIT VALUES (14, 'db file sequential read', 7, 3)");
  }

  /** The instance bean of the page, with a logged-in session's request. */
  static DBInstance instance(String target, String sid) throws Exception
  {
    // The maps are keyed by method name for JobObjectTest.proxy: the session hands back the
    // servlet context, and the request hands back the session that holds the credentials.
    Map ctx = new HashMap();
    Map session = new HashMap();
    session.put("getServletContext", JobObjectTest.proxy(ServletContext.class, ctx));
    HttpSession httpSession = (HttpSession)JobObjectTest.proxy(HttpSession.class, session);
    // Credentials are saved in the session under the target name, with the same SID-specific URL
    // that the connection below uses.
    DBCredentialsManager.setCredentials(httpSession, target, "oracle_database", "SYSTEM", "manager", null, URL + sid);
    Map req = new HashMap();
    req.put("getSession", httpSession);
    DBInstance inst = new DBInstance()
    {
      public String getHeader()
      {
        return target;
      }

      protected void init(EMConnection conn)
      {
      }
    };
    inst.setTargetName(target);
    inst.setTargetType("oracle_database");
    inst.setContextPath("/em");
    inst.setCredentials(new Object[] { JobObjectTest.proxy(ServletContext.class, ctx),
                                       JobObjectTest.proxy(HttpServletRequest.class, req), null });
    inst.initialize(new EMConnection(URL + sid, "SYSTEM", "manager", null));
    // Set after initialize, so the chart sees 4 whatever initialize left in the field.
    inst.m_maxCpu = 4;
    return inst;
  }

  @Test
  public void chartStacksTheSessionsOfEachWaitClass() throws Exception
  {
    DBInstance inst = instance("chart_db", "CHARTDB");
    WaitsAreaChart chart = new WaitsAreaChart(inst);
    chart.populate(inst.getServletContext(), inst.getServletRequest());

    // There are eleven curves, with CPU Used first and User I/O at index 8; the values array has
    // one entry per curve in the same order.
    assertEquals(11, chart.getCurveCount());
    assertEquals("CPU Used", chart.getCurveLegend(0));
    assertEquals("User I/O", chart.getCurveLegend(8));
    // one collection: a session on CPU, one waiting on Application, two on User I/O
    double[] values = (double[])chart.getValues().lastElement();
    // Index 0 (CPU) holds session 14, index 2 the Application waiter and index 8 the two User I/O
    // waiters. The idle session appears nowhere, so the values sum to 4 of the 5 sessions.
    assertEquals("[1.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 2.0, 0.0, 0.0]", Arrays.toString(values));
    assertEquals("Average Active Sessions", chart.getChartHeader());
    // The User I/O curve is drawn in blue, which the image check below relies on.
    assertEquals(Color.blue, chart.getCurveColor(8));
    // The 9.2 database gets no action icons; compare the 10.2 case in the other test.
    assertNull(chart.getActionIconURLs());
    // populate also records the collection time on the instance bean.
    assertNotNull(inst.m_lastUpdatedTime);

    // the bottom of the plot, at the right edge, is CPU; above it Application, then User I/O
    BufferedImage image = chart.getImage(600, 300);
    // x 479 of a 600-wide image lies near the right end of the plot, where the only collection is
    // drawn. y 265 is near the bottom of the 300-high image, inside the CPU band, which is green.
    assertEquals(Color.green.getRGB(), image.getRGB(479, 265));
    // y 40 is near the top, inside the User I/O band stacked above CPU and Application.
    assertEquals(Color.blue.getRGB(), image.getRGB(479, 40));
  }

  /** From 10.2 the chart offers ADDM and the ASH report, each with its tip. */
  @Test
  public void tenGR2OffersAddmAndAshReport() throws Exception
  {
    // addRows sets no version for CHART10, unlike CHARTDB, and no populate call is made before the
    // icons are read.
    WaitsAreaChart chart = new WaitsAreaChart(instance("chart10", "CHART10"));
    // There are two icons, ADDM then the ASH report, with the tips in the same order.
    assertEquals(2, chart.getActionIconURLs().length);
    assertEquals("[Run ADDM Now, Run ASH Report]", Arrays.toString(chart.getActionIconTips()));
  }
}
