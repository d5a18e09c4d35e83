/*
 * Drives the database home page data beans inside the running console, against rows seeded in the
 * repository and in the target's own database. addRows registers home_db and points its EMD_URL at
 * that database. It then seeds metric definitions, current severities, one current value and AWR
 * summary rows. Each test builds a bean with init, using the console's servlet context and a proxy
 * request. It then calls populate and reads the bean's cursor, so init must come before populate
 * and populate before any data is read.
 */
package oracle.sysman.dbTarget.db.console.databeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.ConsoleTestSupport;
import oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.DetailBaseDB;
import oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.GetDataException;
import oracle.sysman.emSDK.emd.comm.NoSuchTargetException;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database home page data beans, called as the home page would, in the running console.
 */
public class DatabeansTest extends ConsoleTestSupport
{
  /**
   * T1 is the snap time of the first last-day row and of the custom row; T2 is the snap time of
   * the later last-day row, which makes it the latest one.
   */
  private static final Timestamp T1 = Timestamp.valueOf("2026-12-01 10:00:00");
  private static final Timestamp T2 = Timestamp.valueOf("2026-12-01 11:00:00");

  @BeforeClass
  public static void addRows() throws Exception
  {
    addTarget("home_db", "oracle_database", "HOMEDB", "SYSTEM", "manager");
    // The target's TYPE_META_VER '1.0' and CATEGORY_PROP_1 'Linux' decide which metrics apply. M1
    // has a blank category and M2 has 'Linux', so both match, while M3 has 'Windows' and its
    // severity must be dropped. Only M1 gets a current value, collected five minutes after its
    // severity.
    sql("EMREP",
        "UPDATE MGMT_TARGETS SET TYPE_META_VER = '1.0', CATEGORY_PROP_1 = 'Linux', " +
        "EMD_URL = 'jdbc:oracle:thin:SYSTEM/manager@localhost:1521:HOMEDB' WHERE TARGET_NAME = 'home_db'",
        "INSERT INTO MGMT_METRICS (METRIC_GUID, TARGET_TYPE, TYPE_META_VER, METRIC_NAME, METRIC_COLUMN, " +
        "METRIC_LABEL, COLUMN_LABEL, CATEGORY_PROP_1, CATEGORY_PROP_2, CATEGORY_PROP_3, CATEGORY_PROP_4, " +
        "CATEGORY_PROP_5) VALUES ('M1', 'oracle_database', '1.0', 'Load', 'cpu', 'Load', 'CPU %', " +
        "' ', ' ', ' ', ' ', ' '), ('M2', 'oracle_database', '1.0', 'Space', 'pct', 'Tablespace', " +
        "'Used %', 'Linux', ' ', ' ', ' ', ' '), ('M3', 'oracle_database', '1.0', 'Io', 'rate', 'IO', " +
        "'Rate', 'Windows', ' ', ' ', ' ', ' ')",
        "INSERT INTO MGMT_CURRENT_SEVERITY (TARGET_GUID, METRIC_GUID, KEY_VALUE, SEVERITY_CODE, MESSAGE, " +
        "COLLECTION_TIMESTAMP) VALUES ('G_home_db', 'M2', 'USERS', 20, 'USERS is 86% full', " +
        "TIMESTAMP '2026-12-01 09:00:00'), ('G_home_db', 'M1', ' ', 25, 'CPU is 93%', " +
        "TIMESTAMP '2026-12-01 10:00:00'), ('G_home_db', 'M3', ' ', 25, 'IO is high', " +
        "TIMESTAMP '2026-12-01 10:00:00')",
        "INSERT INTO MGMT_CURRENT_METRICS VALUES ('G_home_db', 'M1', ' ', 93.5, TIMESTAMP '2026-12-01 10:05:00')");
    // Two AWR_LAST_DAY snapshots have min/max/avg 1/5/3 and 2/8/4. One AWR_CUSTOM row has 7/9/8,
    // with start and end strings that name the hour.
    sql("HOMEDB",
        "INSERT INTO EMD_METRIC_AWR_SUMMARY (TARGET_NAME, TARGET_TYPE, COLLECTION_TIME, METRIC_NAME, " +
        "METRIC_COLUMN, AWR_PERIOD, SNAP_TIME, MIN_VALUE, MAX_VALUE, AVG_VALUE, START_TIME, END_TIME) VALUES " +
        "('home_db', 'oracle_database', TIMESTAMP '2026-12-02 00:00:00', 'Load', 'cpu', 'AWR_LAST_DAY', " +
        "TIMESTAMP '2026-12-01 10:00:00', 1, 5, 3, NULL, NULL), " +
        "('home_db', 'oracle_database', TIMESTAMP '2026-12-02 00:00:00', 'Load', 'cpu', 'AWR_LAST_DAY', " +
        "TIMESTAMP '2026-12-01 11:00:00', 2, 8, 4, NULL, NULL), " +
        "('home_db', 'oracle_database', TIMESTAMP '2026-12-02 00:00:00', 'Load', 'cpu', 'AWR_CUSTOM', " +
        "TIMESTAMP '2026-12-01 10:00:00', 7, 9, 8, '1/12/2026 10', '1/12/2026 11')");
  }

  private static ServletContext context()
  {
    // s_server comes from ConsoleTestSupport; its handler is cast to WebAppContext so the beans
    // see the console's real servlet context.
    return ((WebAppContext) s_server.getHandler()).getServletContext();
  }

  /** A request of a session of its own. */
  private static HttpServletRequest request()
  {
    // A fresh attribute map on every call keeps one bean's session state from reaching another
    // test.
    Map attrs = new HashMap();
    HttpSession session = (HttpSession) proxy(HttpSession.class, attrs, null);
    return (HttpServletRequest) proxy(HttpServletRequest.class, new HashMap(), session);
  }

  private static Object proxy(Class type, Map attrs, Object session)
  {
    // getSession answers with the given session, which is null for the session proxy itself, and
    // get/setAttribute go to the map.
    return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, args) -> {
      switch (m.getName())
      {
        case "getSession": return session;
        case "getAttribute": return attrs.get(args[0]);
        case "setAttribute": return attrs.put(args[0], args[1]);
        // Boolean.FALSE keeps a boolean method such as isNew from unboxing null and throwing;
        // every other unhandled method returns null.
        default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
      }
    });
  }

  private static DBHomeBaseDB alertsBean()
  {
    // getAlertData is overridden to build a new AlertData on this bean at each call, so the cursor
    // is made after populate has run.
    return new DBHomeBaseDB()
    {
      public AlertData getAlertData() throws GetDataException
      {
        return new AlertData(this);
      }
    };
  }

  @Test
  public void currentAlertsComeWithTheirMetricLabelsAndValuesHighestSeverityFirst() throws Exception
  {
    DBHomeBaseDB bean = alertsBean();
    bean.init(context(), request(), "home_db", "oracle_database");
    // populate must report true before getAlertData is read.
    assertTrue(bean.populate());
    DBHomeBaseDB.AlertData alerts = bean.getAlertData();

    // M1 comes first because its severity is 25 against M2's 20. Its column label comes from
    // MGMT_METRICS and its value and load time from MGMT_CURRENT_METRICS, which is why the time is
    // the later one and not the severity's.
    assertTrue(alerts.next());
    assertEquals(25, alerts.getSeverity());
    assertEquals("CPU is 93%", alerts.getMessage());
    assertEquals("CPU %", alerts.getColLabel());
    assertEquals(93.5f, alerts.getValue(), 0.001);
    assertEquals(Timestamp.valueOf("2026-12-01 10:05:00"), alerts.getLoadTime());

    // a metric of another category (Windows) is left out; one without a current value has none
    assertTrue(alerts.next());
    assertEquals(20, alerts.getSeverity());
    // The key value and metric label come from M2's severity and definition rows.
    assertEquals("USERS", alerts.getKeyVal());
    assertEquals("Tablespace", alerts.getMetLabel());
    assertEquals(0f, alerts.getValue(), 0);
    assertNull(alerts.getLoadTime());
    // Exactly two alerts remain once the Windows metric is excluded.
    assertFalse(alerts.next());
    bean.close();
  }

  private static DetailAwrDB awrBean(String target, int period, Timestamp start, Timestamp end)
  {
    DetailAwrDB bean = new DetailAwrDB();
    // The bean is only initialised here; each test calls populate itself.
    bean.init(context(), request(), target, "oracle_database", "Load", "cpu", null, period,
              "detail", 0, start, end);
    return bean;
  }

  @Test
  public void awrSummaryIsOnePointOfTheLowestTheHighestAndTheMeanAverage() throws Exception
  {
    DetailAwrDB bean = awrBean("home_db", DatabeanUtil.PERIOD_LAST_DAY, null, null);
    assertTrue(bean.populate());
    DetailBaseDB.PointData point = bean.getPointData();
    // The two last-day snapshots fold into one point: the minimum of the minimums is 1, the
    // maximum of the maximums is 8, and the mean of the averages is (3 + 4) / 2 = 3.5. Whole
    // numbers come back without a decimal part.
    assertTrue(point.nextNumeric());
    assertEquals("1", point.getMinValue());
    assertEquals("8", point.getMaxValue());
    assertEquals("3.5", point.getAvgValue());
    assertFalse(point.nextNumeric());
    // The latest value is the average of the newest snapshot, 4 at T2.
    assertEquals("4", bean.getLatestValue());
    assertEquals(T2, bean.getLatestTime());
    bean.close();
  }

  @Test
  public void customPeriodAsksForItsStartAndEndHour() throws Exception
  {
    // With the custom period only the AWR_CUSTOM row matches the T1 to T2 hours, so its average 8
    // is the point and its snap time T1 is the latest time.
    DetailAwrDB bean = awrBean("home_db", DatabeanUtil.PERIOD_CUSTOM, T1, T2);
    bean.populate();
    DetailBaseDB.PointData point = bean.getPointData();
    assertTrue(point.nextNumeric());
    assertEquals("8", point.getAvgValue());
    assertEquals(T1, bean.getLatestTime());
  }

  @Test
  public void targetWithoutAnAgentFailsToPopulate() throws Exception
  {
    // no_such_db was never registered, so populate must throw a GetDataException that wraps
    // NoSuchTargetException; fail() catches the case where it does not throw.
    DetailAwrDB bean = awrBean("no_such_db", DatabeanUtil.PERIOD_LAST_DAY, null, null);
    try
    {
      bean.populate();
      fail();
    }
    catch (GetDataException e)
    {
      assertTrue(e.getCause() instanceof NoSuchTargetException);
    }
  }
}
