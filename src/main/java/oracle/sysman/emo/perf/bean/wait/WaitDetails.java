package oracle.sysman.emo.perf.bean.wait;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import oracle.sysman.db.uix.DBUtil;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.emo.perf.metric.ash.AshHelper;
import oracle.sysman.emo.perf.metric.ash.AshProcessedData;
import oracle.sysman.emo.perf.metric.ash.DimensionData;
import oracle.sysman.emo.perf.metric.ash.FileData;
import oracle.sysman.emo.perf.metric.ash.SMAData;
import oracle.sysman.emo.perf.metric.rt.SgaMetricCollectorTarget;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

/**
 * Wait details bean for a wait class, the Overview or CPU Used.
 */
public class
WaitDetails extends
DBMonitoringObject
implements
WaitDetailsJspBean
{

private boolean m_useSVG = true;
private String m_datasource = null;
private String m_waitClass;
private String m_refreshChoice;
private boolean m_isSvrMan = false;
private ResourceBundle m_resBundle = null;
private WaitDetailsAreaChart m_waitAreaChart;
private String m_waitKey;

protected WaitDetailsSqlPie m_sqlPie;

protected WaitDetailsSqlTable m_sqlTable;
protected boolean m_isSqlInit = false;

private WaitDetailsSessionPie m_sessionPie;
private WaitDetailsSessionTable m_sessionTable;
private boolean m_isSessionInit = false;

private WaitDetailsFileBar m_fileBar;
private WaitDetailsFileTable m_fileTable;

private WaitDetailsObjPie m_objPie;
private WaitDetailsObjTable m_objTable;

private WaitDetailsServiceTable m_serviceTable;
private WaitDetailsModuleTable m_moduleTable;
private WaitDetailsActionTable m_actionTable;

private boolean m_isCpu;

protected String m_tabName = null;

/**
 * 300 * 1000 ms gives a 5-minute detail window when no slider position is set.
 */
static long RT_DETAIL_WINDOW_MILLI = 300 * 1000;

/**
 * This is a 15 000 ms (15 s) granularity, used when looking up the metric at the slider's right
 * edge.
 */
private static long SLIDER_GRANULARITY_SHORT_MILLI = 15000L;

private static long SLIDER_GRANULARITY_LONG_MILLI = 60000L;

private static Category s_log =
  Category.getInstance("em.db.perf.waits");

/**
 * Zero-arg constructor
 */
public
WaitDetails()
{
  // The chart is created here because setWaitClass and init both call into it, and either may run
  // first.
  m_waitAreaChart = new WaitDetailsAreaChart(this);
}

/**
 * Gets a HashMap with all the current colours, used for setting the colours on the Wait Details Area Chart.
 */
public HashMap
getMasterChartColors()
{

  int count = m_waitAreaChart.getWaitAreaChart().getCurveCount();
  HashMap colors = new HashMap();

  // In overview mode the keys are wait-state indexes; otherwise they are event names. Either way
  // each key maps to its legend position. If two legends share a name, the later position wins.
  for(int legendIndex=0; legendIndex<count; legendIndex++)
  {
    //Get event name
    if(isOverview())
    {
      String className = m_waitAreaChart.getWaitAreaChart().getCurveLegend(legendIndex);
      int classIdx = AshHelper.getWaitStateIndexForClass(className);
      colors.put(new Integer(classIdx),new Integer(legendIndex));
    }
    else
    {
      String eventName = m_waitAreaChart.getWaitAreaChart().getCurveLegend(legendIndex);
      colors.put(eventName,new Integer(legendIndex));
    }
  }

  return colors;
}

/**
 * <p>Initializes the Java Bean with the request-scope connection
 * for the area chart and collects the metric result along
 * which to set up the pies and tables.
 * In SGA mode, no connection is used.
 * @param conn the EM repository connection
 * @exception Exception is thrown if we are unable to process the
 * retrieved metric result.
 */
protected void
init(EMConnection conn) throws Exception
{
  // In SGA mode the connection is dropped, which leaves server manager off and gives the chart no
  // connection.
  if (SgaMetricCollectorTarget.isSGAMode(getServletRequest()))
    conn = null;

  // feature 0: server manager
  m_isSvrMan = conn == null ? false : conn.isFeatureEnabled(0);
  m_waitAreaChart.setEMConnection(conn);

  MetricResult result = null;

  try
  {
    // This relies on m_isSvrMan being set above, because that flag picks the ASH or WAIT metric.
    result = collectMetricResult();
  }
  catch (Exception e)
  {
    // The dimension beans are reset before rethrowing, so the page does not show the previous
    // request's pies and tables.
    _setUpPieAndTable(null); // to reset dimension level data
    throw e;
  }

  _setUpPieAndTable(result); // to setup dimension level data
}

/** Sets the wait class name.
 * @param waitClass the name of the wait class associated with this instance.
 */
public void
setWaitClass(String waitClass)
{
  // Either CPU spelling sets the CPU flag. That flag makes the table setters pass 1 instead of 0
  // as the level argument. Nothing here clears the flag.
  if ("CPU".equals(waitClass) || "CPU Used".equals(waitClass))
  {
    m_isCpu = true;
    m_waitClass = "CPU Used";
  }
  else
    m_waitClass = waitClass;

  m_waitAreaChart.setWaitClass(m_waitClass);

  // The key becomes the chart name suffix. For example, "User I/O" gives
  // "current.waitEventAreaChartuserio".
  if ("User I/O".equals(m_waitClass))
  {
    m_waitKey = "userio";
  }
  else
  {
    if ("System I/O".equals(m_waitClass))
      m_waitKey = "systemio";
    else
      m_waitKey = m_waitClass;
  }
}

/**
 * Sets the refresh choice for the page.
 * @param refreshChoice
 */
public void
setRefreshChoice(String refreshChoice)
{
  m_refreshChoice = refreshChoice;
}

/** Returns the current refresh choice
 * @return refresh choice
 */
public String getRefreshChoice()
{
  return m_refreshChoice;
}

/** Returns the MetricResult for the current request.
* @return MetricResult
* @exception Exception db exceptions.
*/
public MetricResult
collectMetricResult() throws Exception
{
  boolean isSGA = SgaMetricCollectorTarget.isSGAMode(getServletRequest());
  // In SGA mode the SGA target type is used whatever type the bean holds.
  String targetType = isSGA ? "oracle_database_sga" : getTargetType();

  // Only use ASH on a normal database.
  if (m_isSvrMan && !isSGA)
    return DBUtil.getMetricResult(getServletRequest(), getTargetName(),
                                                   targetType, "ASH_ROLLUP");
  else
    return DBUtil.getMetricResult(getServletRequest(), getTargetName(), targetType,
                                                  "WAIT_ROLLUP");
}

/** Gets the pie charts, tables and file bar ready.
* @param metricResult
*/
private void
_setUpPieAndTable(MetricResult metricResult)
{
  // A null result is how both init and updateSlider report a failed or missing collection.
  if (metricResult != null)
  {
    int waitIdx = AshHelper.getWaitStateIndexForClass(m_waitClass);

    // The data object is assumed to be AshProcessedData for both ASH_ROLLUP and WAIT_ROLLUP. Any
    // other type throws ClassCastException.
    AshProcessedData procData = (AshProcessedData)metricResult.getDataObject();

    _setSessionDimension(procData, waitIdx);

    _setSqlDimension(procData, waitIdx);

    // All remaining dimensions are created before the conditional fills, so their getters return
    // beans even when the fills below are skipped.
    _initObjDimension();
    _initFileDimension();
    _initServiceDimension();
    _initModuleDimension();
    _initActionDimension();

    // File and object data are filled only when the droplist is shown. The object fill also
    // returns early unless server manager is on.
    if (getShowDroplist())
    {
      _setFileDimension(procData, waitIdx);
      _setObjDimension(procData, waitIdx);
    }

    if (getIsSvrMan())
    {
      _setServiceDimension(procData, waitIdx);
      _setModuleDimension(procData, waitIdx);
      _setActionDimension(procData, waitIdx);
    }
  }
  else
  {
    // When there is an error on the metric collection, try to reset all dimension bean level data.

    _resetSessionDimension();
    _resetSqlDimension();

    _initObjDimension();
    _initFileDimension();
    _initServiceDimension();
    _initModuleDimension();
    _initActionDimension();

    // On reset, file and object beans are cleared only for the User I/O class, which is narrower
    // than the condition used when filling them.
    if (getIsUserIOWaitClass())
    {
      _resetFileDimension();
      _resetObjDimension();
    }

    if (getIsSvrMan())
    {
      _resetServiceDimension();
      _resetModuleDimension();
      _resetActionDimension();
    }
  }
}


private void _initSessionDimension()
{
  // The pair is created only once per bean, so pages keep referring to the same pie and table
  // across refreshes.
  if(!m_isSessionInit)
  {
    m_sessionPie = new WaitDetailsSessionPie(this);
    m_sessionTable = new WaitDetailsSessionTable(this);

    m_isSessionInit = true;
  }
}

private void _setSessionDimension(AshProcessedData procData, int waitIdx)
{
  _initSessionDimension();

  // Dimension 1 holds session data, and dimension 0 holds SQL data.
  DimensionData sessData = procData.getDimensionData(1);

  // wait index 100: aggregated over all wait states
  if (waitIdx == AshHelper.OVERVIEW_IDX)
  {
    // In the aggregated case only the table is refreshed. The pie keeps its earlier data.
    m_sessionTable.setData(sessData.getLevelData(0, 1),
                           sessData.getCount(0));
  }
  else
  {
    m_sessionPie.setData(sessData.getLevelDataForWaitState(0, 1, waitIdx),
                         sessData.getCount(0, waitIdx),
                         sessData.getTopCount(0, 1));

    // The pie always uses level 1, while the table uses level 1 only for CPU and level 0
    // otherwise.
    m_sessionTable.setData(sessData.getLevelDataForWaitState(0, m_isCpu ? 1 : 0, waitIdx),
                           sessData.getCount(0, waitIdx));
  }
}

private void _resetSessionDimension()
{
  _initSessionDimension();

  m_sessionPie.reset();
  m_sessionTable.reset();
}


protected void _initSqlDimension()
{
  if(!m_isSqlInit)
  {
    m_sqlPie = new WaitDetailsSqlPie(this);
    m_sqlTable = new WaitDetailsSqlTable(this);

    m_isSqlInit = true;
  }
}

private void _initObjDimension()
{
  if (m_objPie == null)
  {
    m_objPie = new WaitDetailsObjPie(this);
    m_objTable = new WaitDetailsObjTable(this, m_objPie);
  }
}

private void _initFileDimension()
{
  if (m_fileBar == null)
  {
    m_fileBar = new WaitDetailsFileBar(this);
    m_fileBar.setWaitDetails(this);
    m_fileTable = new WaitDetailsFileTable(this, m_fileBar);
  }
}

private void _initServiceDimension()
{
  if (m_serviceTable == null)
    m_serviceTable = new WaitDetailsServiceTable(this);
}

private void _initModuleDimension()
{
  if (m_moduleTable == null)
    m_moduleTable = new WaitDetailsModuleTable(this);
}

private void _initActionDimension()
{
  if (m_actionTable == null)
    m_actionTable = new WaitDetailsActionTable(this);
}


private void _setSqlDimension(AshProcessedData procData, int waitIdx)
{
  _initSqlDimension();

  DimensionData sqlData = procData.getDimensionData(0);
  if (waitIdx == AshHelper.OVERVIEW_IDX)
  {
    m_sqlTable.setData(sqlData.getLevelData(0, 1),
                       sqlData.getCount(0));
  }
  else
  {
    m_sqlPie.setData(sqlData.getLevelDataForWaitState(0, 1, waitIdx),
                     sqlData.getCount(0, waitIdx),
                     sqlData.getTopCount(0, 1));

    m_sqlTable.setData(sqlData.getLevelDataForWaitState(0, m_isCpu ? 1 : 0, waitIdx),
                       sqlData.getCount(0, waitIdx));
  }
}

private void
_setObjDimension(AshProcessedData procData, int waitIdx)
{
  // Top objects are shown only for User I/O or overview with server manager on.
  if(!getShowTopObj())
    return;

  _initObjDimension();

  DimensionData objData = procData.getDimensionData(3);

  // Dimension 3 is always read at wait state 2, whatever waitIdx is. The branches differ only in
  // the table's level argument.
  if (waitIdx == AshHelper.OVERVIEW_IDX)
  {
    m_objPie.setData(objData.getLevelDataForWaitState(0, 1, 2),
                     objData.getCount(0, 2),
                     objData.getTopCount(0, 1));

    m_objTable.setData(objData.getLevelDataForWaitState(0, 1, 2),
                       objData.getCount(0, 2));
  }
  else
  {
    m_objPie.setData(objData.getLevelDataForWaitState(0, 1, 2),
                     objData.getCount(0, 2),
                     objData.getTopCount(0, 1));

    m_objTable.setData(objData.getLevelDataForWaitState(0, 0, 2),
                       objData.getCount(0, 2));
  }
}

private void
_setFileDimension(AshProcessedData procData, int waitIdx)
{
  _initFileDimension();

  // Dimension 2 must be a FileData, because the bar also needs the time totals.
  FileData fileData = (FileData)procData.getDimensionData(2);
  // The bar always uses wait state 0. Only the table switches to the aggregate when waitIdx is
  // 100.
  m_fileBar.setData(fileData.getLevelDataForWaitState(0, 1, 0),
                    fileData.getCount(0, 0),
                    fileData.getTime(0, 0),
                    fileData.getTopCount(0, 1));

  if (waitIdx == AshHelper.OVERVIEW_IDX)
  {
    m_fileTable.setData(fileData.getLevelData(0, 1),
                        fileData.getCount(0));
  }
  else
  {
    m_fileTable.setData(fileData.getLevelDataForWaitState(0, 1, 0),
                        fileData.getCount(0, 0));
  }
}

private void _setServiceDimension(AshProcessedData procData, int waitIdx)
{

  if (!getIsSvrMan())
    return;

  _initServiceDimension();

  // Dimension 4 is shared by the service, module and action tables, and each takes its own slice.
  SMAData smaData = (SMAData)procData.getDimensionData(4);
  if (waitIdx == AshHelper.OVERVIEW_IDX)
  {

    m_serviceTable.setData(smaData.getLevelData(0, 1),
                           smaData.getCount(0));
  }
  else
  {
    m_serviceTable.setData(smaData.getLevelDataForWaitState(0, m_isCpu ? 1 : 0, waitIdx),
                           smaData.getCount(0, waitIdx));
  }
}


private void
_setModuleDimension(AshProcessedData procData, int waitIdx)
{

  if (!getIsSvrMan())
    return;

  _initModuleDimension();

  SMAData smaData = (SMAData)procData.getDimensionData(4);
  if (waitIdx == AshHelper.OVERVIEW_IDX)
  {
    m_moduleTable.setData(smaData.getLevelData(0, 1),
                          smaData.getCount(0));
  }
  else
  {
    m_moduleTable.setData(smaData.getLevelDataForWaitState(0, m_isCpu ? 1 : 0, waitIdx),
                          smaData.getCount(0, waitIdx));
  }
}

private void
_setActionDimension(AshProcessedData procData, int waitIdx)
{

  if (!getIsSvrMan())
    return;

  _initActionDimension();

  SMAData smaData = (SMAData)procData.getDimensionData(4);
  if (waitIdx == AshHelper.OVERVIEW_IDX)
  {
    m_actionTable.setData(smaData.getLevelData(0, 1),
                          smaData.getCount(0));
  }
  else
  {
    m_actionTable.setData(smaData.getLevelDataForWaitState(0, m_isCpu ? 1 : 0, waitIdx),
                          smaData.getCount(0, waitIdx));
  }
}


private void _resetSqlDimension()
{
  _initSqlDimension();

  m_sqlPie.reset();
  m_sqlTable.reset();
}

private void _resetObjDimension()
{
  _initObjDimension();

  m_objPie.reset();
  m_objTable.reset();
}

private void _resetFileDimension()
{
  _initFileDimension();

  m_fileBar.reset();
  m_fileTable.reset();
}

private void _resetServiceDimension()
{
  _initServiceDimension();

  m_serviceTable.reset();
}

private void _resetModuleDimension()
{
  _initModuleDimension();

  m_moduleTable.reset();
}

private void _resetActionDimension()
{
  _initActionDimension();

  m_actionTable.reset();
}

/** Returns the WaitDetailsPie for this instance which contains SQL data.
 * @return Returns a WaitDetailsPie
 */
public WaitDetailsPieJspBean
getSqlPie()
{
  return m_sqlPie;
}

/** Returns the WaitDetailsTable for this instance which contains SQL data.
 * @return returns WaitDetailsTable
 */
public WaitDetailsTableJspBean
getSqlTable()
{
  return m_sqlTable;
}

/**
 * Returns the WaitDetailsPie for this instance which contains Object data.
 */
public WaitDetailsPieJspBean
getObjPie()
{
  return m_objPie;
}

/**
 * Returns the WaitDetailsTable for this instance which contains Object data.
 */
public WaitDetailsTableJspBean
getObjTable()
{
  return m_objTable;
}

/** Returns the wait details session pie.
 */
public WaitDetailsPieJspBean
getSessionPie()
{
  return m_sessionPie;
}

/** Returns the wait details session table.
 */
public WaitDetailsTableJspBean
getSessionTable()
{
  return m_sessionTable;
}


/** Returns the wait details file bar.
 */
public WaitDetailsFileBarJspBean
getFileBar()
{

  return m_fileBar;
}

/** Returns the wait details file table.
 */
public WaitDetailsTableJspBean
getFileTable()
{
  return m_fileTable;
}

/** Returns the wait details service table.
 */
public WaitDetailsTableJspBean
getServiceTable()
{
  return m_serviceTable;
}

/** Returns the wait details module table.
 */
public WaitDetailsTableJspBean
getModuleTable()
{
  return m_moduleTable;
}

/** Returns the wait details action table.
 */
public WaitDetailsTableJspBean
getActionTable()
{
  return m_actionTable;
}

/** Gets the sample count message. e.g. Total Sample Count = 10
 * @return sample count message
 */
public String
getSampleCountMessage()
{
  // This needs the session pie, so init or updateSlider must have run first. Otherwise it throws
  // NullPointerException.
  String sampleCountStr = String.valueOf(m_sessionPie.getSampleCount());
  String[] args = { sampleCountStr };
  return MessageFormat.format(getBundle().getString("TOTAL_SAMPLE_COUNT"), args);
}

/** Gets the sample count message for the sql pie. e.g. Total Sample Count = 10
 * @return sample count message
 */
public String
getSqlSampleCountMessage()
{
  String sampleCountStr = String.valueOf(m_sqlPie.getSampleCount());
  String[] args = { sampleCountStr };
  return MessageFormat.format(getBundle().getString("TOTAL_SAMPLE_COUNT"), args);
}

/** Gets the header message. e.g. Active Sessions Waiting: <Wait Class Name>
 * @return header message
 */
public String
getHeader()
{
  String args[] = new String[1];
  args[0] = m_waitClass;

  // CPU is tested before overview. Only a plain wait class gets its name filled into the message.
  if (isCpu())
    return getBundle().getString("ACTIVE_SESSIONS_WORKING_CPU");
  else if (isOverview()) return getBundle().getString("ACTIVITY_DETAILS");
  else return MessageFormat.format(getBundle().getString("ACTIVE_SESSIONS_WAITING"), args);
}

public boolean getIsUserIOWaitClass()
{
  return "User I/O".equals(getWaitClass());
}

public boolean getShowTopFiles()
{
  return getIsUserIOWaitClass() || isOverview();
}

public boolean getShowTopObj()
{
  return (getIsUserIOWaitClass() || isOverview()) && m_isSvrMan;
}

public boolean getShowDroplist()
{
  return (getIsUserIOWaitClass() || isOverview()) || getIsSvrMan();
}

private java.util.ResourceBundle getBundle()
{
  if(m_resBundle == null)
  {
    // The bundle is loaded on first use and kept, so later locale changes do not affect this bean.
    m_resBundle = java.util.ResourceBundle.getBundle(classForName("oracle.sysman.db.rsc.inst.DBMsg").getName()
                                                    , getLocale());
  }

  return m_resBundle;
}

/**
 * Returns the current date.
 */
public Date
getDate()
{
  return new Date();
}


/**
 * Returns the wait class.
 */
public String
getWaitClass()
{
  return m_waitClass;
}

/**
 * Returns the wait area chart.
 */
public WaitEventAreaChart
getWaitAreaChart()
{
  WaitEventAreaChart chart = m_waitAreaChart.getWaitAreaChart();
  // The name is reset on every call. Before setWaitClass runs, the suffix is "null".
  chart.setChartName("current.waitEventAreaChart" + m_waitKey);
  return chart;
}

/**
 * Tests if the current range is the far right.
 */
public boolean
isStuckRight()
{
  return m_waitAreaChart.isStuckRight();
}


/**
 * Updates the sliders and reinit the pies and tables.
 * @param leftEdge
 * @param rightEdge
 */
public void
updateSlider(Long leftEdge, Long rightEdge) throws Exception
{
  // The returned edge replaces the argument. A null edge means there is no data to align to.
  rightEdge = m_waitAreaChart.setSlider(true, null, null, leftEdge, rightEdge);

  if(rightEdge == null)
  {
    s_log.info("rightEdge is null. Agent may be down");
    // The pies and tables keep their previous contents when no right edge is available.
    return;
  }

  MetricResult metResult = _getMetricResult(rightEdge);

  _setUpPieAndTable(metResult);
}

private MetricResult
_getMetricResult(Long rightEdge) throws Exception
{
  MetricResult metResult = null;

  // The SGA datasource uses the SGA target type.
  String datasource = getDatasource();
  // Here SGA is decided by the datasource property, not by the request as in collectMetricResult.
  String targetType = "SGA".equals(datasource) ?
                        "oracle_database_sga" : getTargetType();

  // With server manager enabled and a non-SGA datasource, the ASH metric
  // is used; otherwise the wait metric, as a time series result if
  // rightEdge is non-null.
  if (m_isSvrMan && (datasource == null || !datasource.equals("SGA")))
  {
    // Get short granularity results for DB targets w/ Svr Manager
    metResult = DBUtil.getMetricForTimestamp(getServletRequest(), getTargetName(), targetType,
                                             "ASH_ROLLUP", null, rightEdge, SLIDER_GRANULARITY_SHORT_MILLI );

    // If no 15 s result is found at the edge, the result at that time is used instead.
    if (metResult == null)
      metResult = DBUtil.getMetricResultAtTime(getServletRequest(), getTargetName(), targetType,
                                               "ASH_ROLLUP", null, rightEdge);
  }
  else
  {
    if (rightEdge != null)
    {
      metResult = DBUtil.getMetricForTimestamp(getServletRequest(), getTargetName(), targetType,
                                               "WAIT_ROLLUP",
                                               null, rightEdge, "SGA".equals(datasource) ?
                                               SLIDER_GRANULARITY_LONG_MILLI : SLIDER_GRANULARITY_SHORT_MILLI);
    }
    else
      metResult = DBUtil.getMetricResult(getServletRequest(), getTargetName(), targetType, "WAIT_ROLLUP");
  }

  return metResult;
}


/** Set a String that represents the datasource that we are looking at, e.g. SGA.
* @param s the datasource
**/
public void
setDatasource(String s)
{
  m_datasource = s;
}

/** Return a String that represents the datasource, e.g. SGA.
* @return the datasource
**/
public String
getDatasource()
{
  return m_datasource;
}

/** Returns true if server manager is enabled. False otherwise.
* @return boolean
*/
public boolean isSvrMan()
{
  return m_isSvrMan;
}

public boolean getIsSvrMan()
{
  return isSvrMan();
}

/** Get detail interval header : Spot SQL Details in one of the detail intervals
* @return string
*/
public String
getDetailIntervalHeader()
{
  return getBundle().getString("SPOT_SQL_DETAIL_HEADER");
}

/** Returns the formatted detail interval start time
* @return start time
*/
public String
getDetailStartTime()
{
  DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, getLocale());
  // Without a slider position the window ends now. For example, a time of 12:05:00 gives a start
  // of 12:00:00.
  if(getWaitAreaChart().getSliderLeft() == null)
    return formatter.format(new Date(getDate().getTime() - RT_DETAIL_WINDOW_MILLI));

  return formatter.format(new Date(((Long)getWaitAreaChart().getSliderLeft()).longValue()));
}

/** Returns the detail interval start time in long
 *@return start time in long
 */
public long getDetailStartLong()
{
  if(getWaitAreaChart().getSliderLeft() == null)
    return (getDate().getTime() - RT_DETAIL_WINDOW_MILLI);

  return ((Long)getWaitAreaChart().getSliderLeft()).longValue();
}

/** Returns the detail interval window length
* @return interval length
*/
public long
getDetailIntervalLength()
{
  return RT_DETAIL_WINDOW_MILLI;
}

/** get the use SVG flag.
* @return boolean.
*/
public boolean
getUseSVG()
{
  return m_useSVG;
}

/** set the use SVG flag.
* @param b the use SVG flag
*/
public void
setUseSVG(boolean b)
{
  m_useSVG = b;
}

/** Returns the negation of the use SVG flag
* @return boolean
*/
public boolean
getNotUseSVG()
{
  return !m_useSVG;
}

/** Returns the show chart flag of the wait area chart.
 */
public boolean
getShowChart()
{
  return m_waitAreaChart.getShowChart();
}

/** Returns if this instance represents CPU Used.
 */
public boolean
isCpu()
{
  return m_isCpu;
}

public boolean
isOverview()
{
  return "Overview".equals(m_waitClass);
}

/**
* @return tab name
*/
public String
getTabName()
{
  // A missing tab name is returned as an empty string so pages never see null.
  if(m_tabName == null) return "";

  return m_tabName;
}

public void
setTabName(String tabName)
{
  m_tabName = tabName;
}



/* Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */

static Class
classForName(String className)
{
  try
  {
    return Class.forName(className);
  }
  catch (ClassNotFoundException e)
  {
    // The checked exception is rethrown as an Error, so getBundle need not declare it.
    throw new NoClassDefFoundError(e.getMessage());
  }
}

} // WaitDetails
