package oracle.sysman.emo.smap;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.LinkingUtil;
import oracle.sysman.emo.perf.metric.rt.PerfColorUtil;

/**
 * 
 * Area chart of the wait metrics. Overrides and implements the chart format
 * defined in GenericChart.
 * 
 */

public class WaitsAreaChart extends GenericChart
{

private ResourceBundle m_rb;

private String[] m_iconsURLs;
protected Long[] m_iconPositions = null;

public static String ICON_RUN_ADDM_NOW = "/images/runADDMNow.gif";

/**
 * Lazily resolved class of the DBMsg resource bundle.
 */
static Class s_dbMsgClass;

/**
 * Constructor for WaitAreaChart
 * 
 * @param i
 *            Instance of the Wait Metric Page
 */
public WaitsAreaChart(DBInstance i)
{
  m_instance = i;

}

/**
 * Utility method to return the resource bundle associated with this page.
 * 
 * @returns resource bundle
 */
private ResourceBundle getBundle()
{
  // The bundle is loaded once per chart and cached, using the instance's locale at the first call.
  // The DBMsg class is resolved once and shared by all charts.
  if ( m_rb == null)
    m_rb =
        ResourceBundle.getBundle(
            (s_dbMsgClass == null
              ? (s_dbMsgClass = classForName("oracle.sysman.db.rsc.inst.DBMsg"))
              : s_dbMsgClass).getName(), m_instance.getLocale());

  return m_rb;
}

/**
 * This method returns the name of the Chart
 * 
 */
public String getChartName()
{

  return "waitMetricsChart";
}

/**
 * This method returns the Chart heading
 * 
 */
public String getChartHeader()
{

  return getBundle().getString("AVERAGE_ACTIVE_SESSIONS");

}

/**
 * Override of GenericChart to poulate the MetrciData for this chart.
 * 
 * @params servletContext
 * @params request
 */
public void populate(ServletContext context, HttpServletRequest request)
    throws Exception
{

  super.populate(context, request);
  // The generic chart data is populated first, then the instance's SVG charts are initialised.
  m_instance.initSVGCharts();

}

/**
 * returns the max cpu level to draw reference line
 * 
 */
public Object getMaxLevelValue()
{

  // The maximum CPU level is returned boxed, because the reference line value is typed as Object.
  return new Integer(m_instance.m_maxCpu);
}

/**
 * This method returns the Label for Max Level Threashold
 * 
 */
public String getMaxLevelLabel()
{

  return getBundle().getString("MAX_CPU");
}

/**
 * This method returns the color for the Reference Line
 */
public Color getMaxLevelColor()
{
  return Color.red;
}

/**
 * This method returns the format for the format for the Slider Label
 */
public Format getYAxisLabelFormat()
{

  return new DecimalFormat("#0.0");
}

/**
 * This method returns URL for the specific data curve
 */
public String getCurveURL(int curveIndex)
{

  String s =
      LinkingUtil.getWaitDetailsURL(m_instance.getContextPath(),
          m_instance.getTargetName(), m_instance.getTargetType(),
          getCurveLegend(curveIndex));
  // For the SGA datasource the parameter is appended so the details page reads from the same
  // source. getRightSideHeaderURL applies the same rule.
  if ("SGA".equals(m_instance.getDatasource()))
  {
    s += "&datasource=SGA";
  }
  return s;

}

/**
 * returns Y axis tittle value to be used for drawing the chart
 * 
 */
public String getYAxisTitle()
{

  return getBundle().getString("ACTIVE_SESSIONS");
}

/**
 * This method returns the icon for each of the instances
 */
public String[] getIconURLs()
{
  return m_iconsURLs;
}

/**
 * This method sets the icon URL
 */
public void setIconURLs(String[] urls)
{
  m_iconsURLs = urls;
}

/**
 * This method returns the x-coordinate for each of the icons
 */
public Object[] getIconPositions()
{
  return m_iconPositions;
}

/**
 * This method will return string array of Icon tyes used. This is used for
 * deciding what icon showld be diplayed in the SVG Forms.
 */
public String[] getIconTypes()
{
  // m_iconPositions starts as null and must be set before this is called. Every icon gets the same
  // type, one per position.
  String[] iconTypes = new String[m_iconPositions.length];
  for (int i = 0; i < iconTypes.length; i++)
  {
    iconTypes[i] = ICON_HDM_RUN;
  }
  return iconTypes;
}

/**
 * This method will return the color being displayed for the given curve of
 * the metrics in the graph.
 */
public Color getCurveColor(int curveIndex)
{
  // curveIndex indexes the RAC or non-RAC wait colour list directly, so it must be within that
  // list's size.
  return (Color) PerfColorUtil.getWaitColorsList(m_instance.m_isRacInstance).get(curveIndex);

}

/**
 * This method returns an array of strings which contains urls that need to be
 * applied to an Action icon
 */
public String[] getActionIconURLs()
{
  int i = 0;

  // This returns null rather than an empty array when the instance is not server-managed.
  // getActionIconTypes and getActionIconTips test the same conditions in the same order. That
  // keeps URL, type and tip aligned by index; if a condition is added or reordered in one method,
  // change all three.
  if ( !m_instance.isSvrMan()) return null;

  ArrayList actionIconURLs = new ArrayList(2);

  if (m_instance.getRunADDMSupported())
  {
    actionIconURLs.add(i++, LinkingUtil.getRunADDMNowURLFromDBPerfPage(m_instance.getContextPath(), m_instance.getTargetName(), m_instance.getTargetType()));
  }

  if (m_instance.getInstanceVersion_gte10gR2())
  {
    actionIconURLs.add(i++, LinkingUtil.getAshReportURL(m_instance.getContextPath(), m_instance.getTargetName(), m_instance.getTargetType()));
  }
  // This holds zero, one or two entries depending on the ADDM support and version checks.
  return (String[])(actionIconURLs.toArray(new String[actionIconURLs.size()]));

}

/*
 * This method returns an array the Types of Action Icon
 */
public String[] getActionIconTypes()
{
  int j = 0;

  if ( !m_instance.isSvrMan()) return null;

  ArrayList actionIconTypes = new ArrayList(2);

  if (m_instance.getRunADDMSupported())
  {
    actionIconTypes.add(j++, ICON_RUN_ADDM_NOW);
  }

  if (m_instance.getInstanceVersion_gte10gR2())
  {
    actionIconTypes.add(j++, ICON_RUN_ADDM_NOW);
  }

  return (String[])(actionIconTypes.toArray(new String[actionIconTypes.size()]));

}

/*
 * This method returns an array of the tips of the Action Icons
 */
public String[] getActionIconTips()
{
  int j = 0;

  if ( !m_instance.isSvrMan()) return null;

  ArrayList actionIconTips = new ArrayList(2);

  if (m_instance.getRunADDMSupported())
  {
    actionIconTips.add(j++, getBundle().getString("ADDM_REPORT"));
  }

  if (m_instance.getInstanceVersion_gte10gR2())
  {
    actionIconTips.add(j++, getBundle().getString("ASH_REPORT"));
  }

  return (String[])(actionIconTips.toArray(new String[actionIconTips.size()]));

}

/**
 * This menthod will be called to print the text in the upper right side of
 * the chart
 * 
 */
public String getRightSideHeaderText()
{
  return getBundle().getString("ACTIVITY_DETAILS");
}

/**
 * This method returns the action URL for Right side header part of the chart
 * 
 */
public String getRightSideHeaderURL()
{

  String urlStr =
      LinkingUtil.getWaitDetailsURL(m_instance.getContextPath(),
          m_instance.getTargetName(), m_instance.getTargetType(), "Overview");
  if ("SGA".equals(m_instance.getDatasource()))
  {
    urlStr += "&datasource=SGA";
  }
  return urlStr;

}

/**
 * Need this method to convert from the type to the class object that is
 * suitable for use with class name literals like "Foo.class".
 */
static Class classForName( String className)
{
  try
  {
    return Class.forName( className);

  }
  catch ( ClassNotFoundException e)
  {
    // The checked exception is turned into an Error, so callers such as getBundle need not declare
    // it.
    throw new NoClassDefFoundError( e.getMessage());

  }
  
}

}
