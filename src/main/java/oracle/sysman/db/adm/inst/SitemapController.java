/*
 * Routes the database home, performance, administration and maintenance pages by request
 * parameters and fills each with its data. getDefaultPage picks the page, every event resolves to
 * that page, and setRequestAttributes adds the alerts and AWR summary for the home page or the
 * chart and memory mode series for the performance page. The performance chart is stored in the
 * session and drawn later by ChartFactory when the browser asks for its image. The two requests
 * meet on a key of chart name, target name and target type.
 */
package oracle.sysman.db.adm.inst;

import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.BaseController;
import oracle.sysman.db.uix.DBUtil;
import oracle.sysman.dbTarget.db.console.databeans.DBHomeBaseDB;
import oracle.sysman.dbTarget.db.console.databeans.DBHomeDB;
import oracle.sysman.dbTarget.db.console.databeans.DetailAwrDB;
import oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.DetailBaseDB;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.ValueRow;
import oracle.sysman.emSDK.img.ImageFactory;
import oracle.sysman.emSDK.img.ImageFactoryManager;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.rac.RacDB;
import oracle.sysman.emo.smap.DBInstance;
import oracle.sysman.emo.smap.WaitsAreaChart;

import org.apache.log4j.Category;

/**
 * The database home page and the pages beside it: pageNum 1 (or none) the home with the target's
 * current alerts, and the AWR summary of a metric the request names (metricName, metricColumn,
 * keyValue, timePeriod, startDateTime, endDateTime); pageNum 2 (or tab=perf) the performance page
 * with the average active sessions chart, and in memory mode (datasource=SGA) the throughput,
 * wait class and CPU series of the agent's samples; 3 administration, 4 maintenance. The bean is the
 * target's DBInstance, a RacDB for a cluster database.
 */
public class SitemapController extends BaseController
{
  public static final String DBINSTANCEBEAN_NAME = "dbInstanceBean";

  /**
   * The home data beans' source type of the current alerts.
   */
  public static final String ALERTS_SOURCE = "alerts";

  /**
   * Indexed by page number less one.
   */
  private static final String[] PAGES = { "/database/instance/home",
    "/database/instance/performance", "/database/instance/administration",
    "/database/instance/maintenance" };

  /**
   * The metrics of the agent's memory sampling that the performance page shows in memory mode.
   */
  private static final String[] MEMORY_MODE_METRICS = { "DB_THROUGHPUT", "DB_WAIT_CLASS", "DB_HOST" };

  private static Category s_log = Category.getInstance("em.db.sitemap");

  static
  {
    // Runs once when the class loads, so the DBHomeBaseDB.construct call in getAlerts can build a
    // DBHomeDB for ALERTS_SOURCE.
    DBHomeBaseDB.registerClass(ALERTS_SOURCE, DBHomeDB.class.getName());
  }

  protected String getDefaultPage(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // tab=perf wins over pageNum and selects page 2.
    String pageNum = "perf".equals(request.getParameter("tab")) ? "2" : request.getParameter("pageNum");
    int page = 1;
    try
    {
      // A missing pageNum lands in the catch too, since parseInt of null throws
      // NumberFormatException, and page stays 1.
      page = Integer.parseInt(pageNum);
    }
    catch (NumberFormatException e)
    {
    }
    // Out-of-range numbers fall back to the home page: pageNum=3 gives administration, while 0 or
    // 7 gives home.
    return PAGES[page >= 1 && page <= PAGES.length ? page - 1 : 0];
  }

  protected Class getBeanClass(PageInfo pageInfo)
  {
    // The session's type attribute decides: rac_database makes a RacDB, and anything else,
    // including no attribute, makes a DBInstance.
    return "rac_database".equals(pageInfo.getServletRequest().getSession().getAttribute("type")) ?
             RacDB.class : DBInstance.class;
  }

  protected String getDefaultBeanName(PageInfo pageInfo)
  {
    return DBINSTANCEBEAN_NAME;
  }

  protected String getPageHeader(PageInfo pageInfo)
  {
    Object bean = getBean(pageInfo);
    // No bean means no header; otherwise the bean is cast to DBInstance whichever class
    // getBeanClass chose.
    return bean == null ? null : ((DBInstance)bean).getHeader();
  }

  protected String onEvent(String event, PageInfo pageInfo)
  {
    // Events carry no action of their own; each one just shows the page the parameters select.
    return getDefaultPage(pageInfo);
  }

  /**
   * Adds the message a hand-off brings, then the data of the page shown.
   */
  protected void setRequestAttributes(PageInfo pageInfo)
  {
    super.setRequestAttributes(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    // The message goes into an info table only when the request carries one.
    if (request.getParameter("timeout_msg") != null)
    {
      Hashtable info = new Hashtable();
      info.put("timeout_msg", request.getParameter("timeout_msg"));
      request.setAttribute("info", info);
    }
    DBInstance bean = (DBInstance)getBean(pageInfo);
    // Without a bean, no page data is added.
    if (bean == null)
      return;
    String page = getDefaultPage(pageInfo);
    // Administration and maintenance get no extra data, and the home page gets the AWR summary
    // only when metricName is given.
    if (page.equals(PAGES[0]))
    {
      request.setAttribute("alerts", getAlerts(pageInfo, bean));
      if (request.getParameter("metricName") != null)
        request.setAttribute("awrSummary", getAwrSummary(pageInfo, bean));
    }
    else if (page.equals(PAGES[1]))
      setChartAttributes(pageInfo, bean);
  }

  /**
   * @return the target's current alerts, highest severity first: severity, metric, message, time
   *         and current value of each
   */
  private Vector getAlerts(PageInfo pageInfo, DBInstance bean)
  {
    Vector alerts = new Vector();
    // Built from the class registered under ALERTS_SOURCE, passing null and zeros for the
    // remaining arguments.
    DBHomeBaseDB db = (DBHomeBaseDB)DBHomeBaseDB.construct(pageInfo.getServletContext(),
      pageInfo.getServletRequest(), bean.getTargetName(), bean.getTargetType(), ALERTS_SOURCE,
      null, 0, 0);
    try
    {
      db.populate();
      DBHomeBaseDB.AlertData data = db.getAlertData();
      // Each alert becomes five cells. The value is null when the alert has no load time, so a
      // missing value stays apart from zero.
      while (data.next())
        alerts.addElement(new Object[] { new Integer(data.getSeverity()),
          data.getMetLabel() + ": " + data.getColLabel(), data.getMessage(), data.getTimestamp(),
          data.getLoadTime() == null ? null : new Float(data.getValue()) });
    }
    catch (Exception e)
    {
      // Failures are logged, and the alerts read so far are still returned.
      s_log.error(e, e);
    }
    finally
    {
      // Closed after success and failure alike.
      db.close();
    }
    return alerts;
  }

  /**
   * @return the minimum, maximum, average and latest value of the metric the request names, over
   *         its period, from the AWR summary
   */
  private Hashtable getAwrSummary(PageInfo pageInfo, DBInstance bean)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Hashtable summary = new Hashtable();
    DetailAwrDB db = new DetailAwrDB();
    String period = request.getParameter("timePeriod");
    String start = request.getParameter("startDateTime");
    String end = request.getParameter("endDateTime");
    // A missing timePeriod becomes 0, and a missing start or end time becomes null. Given times
    // must be in the Timestamp.valueOf form yyyy-mm-dd hh:mm:ss.
    db.init(pageInfo.getServletContext(), request, bean.getTargetName(), bean.getTargetType(),
            request.getParameter("metricName"), request.getParameter("metricColumn"),
            request.getParameter("keyValue"), period == null ? 0 : Integer.parseInt(period),
            getDefaultPage(pageInfo), 0, start == null ? null : Timestamp.valueOf(start),
            end == null ? null : Timestamp.valueOf(end));
    try
    {
      db.populate();
      DetailBaseDB.PointData point = db.getPointData();
      // Only the first numeric point is used, and only when it has an average; otherwise the table
      // stays empty.
      if (point.nextNumeric() && point.getAvgValue() != null)
      {
        summary.put("minimum", point.getMinValue());
        summary.put("maximum", point.getMaxValue());
        summary.put("average", point.getAvgValue());
        summary.put("latestValue", point.getLatestValue());
        summary.put("latestTime", point.getLatestTime());
      }
    }
    catch (Exception e)
    {
      // Errors are logged, and the page gets whatever the table holds.
      s_log.error(e, e);
    }
    finally
    {
      db.close();
    }
    return summary;
  }

  /**
   * Draws the average active sessions chart over the bean; it is served as an image under the
   * chart's name, with its links beside it.
   */
  private void setChartAttributes(PageInfo pageInfo, DBInstance bean)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    WaitsAreaChart chart = new WaitsAreaChart(bean);
    try
    {
      // A populate failure is logged, and the chart is still stored and linked below.
      chart.populate(pageInfo.getServletContext(), request);
    }
    catch (Exception e)
    {
      s_log.error(e, e);
    }
    // The key joins chart name, target name and target type, the same three the image URL carries
    // back to ChartFactory, so each target and type in the session keeps its own chart.
    request.getSession().setAttribute(chart.getChartName() + bean.getTargetName() + bean.getTargetType(), chart);
    // The factory is registered under the chart name on each request and reads the chart back from
    // the session when the image is fetched.
    ImageFactoryManager.getInstance(pageInfo.getServletContext())
      .addImageFactory(chart.getChartName(), new ChartFactory(chart.getChartName()));
    Hashtable params = new Hashtable();
    params.put("target", bean.getTargetName());
    params.put("type", bean.getTargetType());
    // The target and type parameters let ChartFactory rebuild the session key.
    request.setAttribute("waitsChartImage",
      URLUtil.getURL(request.getContextPath() + "/dynamicImage/" + chart.getChartName(), params));
    Hashtable curves = new Hashtable();
    // Legend text maps to the curve's link, so two curves with one legend keep only the last.
    for (int i = 0; i < chart.getCurveCount(); i++)
      curves.put(chart.getCurveLegend(i), chart.getCurveURL(i));
    request.setAttribute("waitsChartCurves", curves);
    request.setAttribute("activityDetailsURL", chart.getRightSideHeaderURL());
    request.setAttribute("actionIconURLs", chart.getActionIconURLs());
    request.setAttribute("actionIconTips", chart.getActionIconTips());
    // Memory mode series are added only when the bean's datasource is SGA, each stored under its
    // metric name.
    if ("SGA".equals(bean.getDatasource()))
    {
      Hashtable series = new Hashtable();
      for (int i = 0; i < MEMORY_MODE_METRICS.length; i++)
        series.put(MEMORY_MODE_METRICS[i], getSeries(request, bean.getTargetName(), MEMORY_MODE_METRICS[i]));
      request.setAttribute("memoryModeSeries", series);
    }
  }

  /**
   * @return per collection of a memory mode metric, oldest first: its time, its data object if
   *         it has one, then the values of each of its rows
   */
  private static Vector getSeries(HttpServletRequest request, String target, String metric)
  {
    Vector series = new Vector();
    try
    {
      DBUtil.getMetricResult(request, target, "oracle_database_sga", metric);
      Vector history = DBUtil.getMetricHistory(request, target, "oracle_database_sga", metric);
      // A null history gives an empty series.
      for (int i = 0; history != null && i < history.size(); i++)
      {
        MetricResult result = (MetricResult)history.elementAt(i);
        Vector point = new Vector();
        // The compute time becomes a Date in milliseconds.
        point.addElement(new Date(result.getComputeTime()));
        if (result.getDataObject() != null)
          point.addElement(result.getDataObject());
        for (int r = 0; result.getValueRows() != null && r < result.getValueRows().size(); r++)
        {
          ValueRow row = (ValueRow)result.getValueRows().elementAt(r);
          Vector values = new Vector();
          // Each row is read for as many columns as the type header declares.
          for (int c = 0; c < result.getTypeHdr().getColTypes().size(); c++)
            values.addElement(row.getValue(c));
          point.addElement(values);
        }
        series.addElement(point);
      }
    }
    catch (Exception e)
    {
      // A failure is logged, and the collections built so far are returned.
      s_log.error(e, e);
    }
    return series;
  }

  /**
   * Draws the chart the session's performance page of the target and type populated last.
   */
  private static class ChartFactory implements ImageFactory
  {
    /**
     * The chart name, which also starts the session key.
     */
    private String m_name;

    ChartFactory(String name)
    {
      m_name = name;
    }

    public String getName()
    {
      return m_name;
    }

    public BufferedImage getImage(HttpServletRequest request)
    {
      // Rebuilds the key that setChartAttributes stored the chart under, from the URL's target and
      // type.
      WaitsAreaChart chart = (WaitsAreaChart)request.getSession().getAttribute(
        m_name + request.getParameter("target") + request.getParameter("type"));
      // Null when this session holds no chart for that target and type, for example when its
      // performance page was not shown; otherwise the chart is drawn at 600 by 250.
      return chart == null ? null : chart.getImage(600, 250);
    }
  }
}
