/*
 * Holds the state of a cluster database target for the console pages and turns it into display
 * strings, URLs and table data sources. An init overload runs DBInstanceInitializer first and then
 * RacDBInitializer, which fill the public fields, so init must run before the getters are used.
 * The table getters build their data source from m_comps, m_alerts, m_relatedAlerts, m_insts or
 * m_topNInstsList on the first call, cache it, and on later calls only reload its rows. The
 * per-status instance counts are worked out once from the component data source. Resource bundle
 * classes are loaded once and kept in static fields shared by every object.
 */
package oracle.sysman.emo.rac;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.DictionaryData;
import oracle.sysman.db.rac.util.RacTargetUtil;
import oracle.sysman.db.util.GenDataObjectList;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emSDK.util.mtrx.MetricUtil;
import oracle.sysman.eml.jobs.GrpJobUIDataSource;
import oracle.sysman.emo.adm.olap.util;
import oracle.sysman.emo.perf.metric.rt.PerfColorUtil;
import oracle.sysman.emo.smap.DBInstance;
import oracle.sysman.emo.smap.DBInstanceInitializer;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdk.VersionUtil;

public class RacDB extends DBInstance {
  // Cluster database status.
  public String             m_dbStatus;
  public String             m_dbName;
  public String             m_clusterName;
  public String             m_serviceName;
  public String             m_dbVersion;
  public String             m_tnsAddress;
  /**
   * When set, getDisplayType returns it as is and skips the resource bundle lookup.
   */
  public String             m_displayType; //The display type for this DB
  public String             m_healthDest;
  /**
   * A null value makes getUpInsts return the localized not-available message instead.
   */
  public String             m_upInsts;
  public String             m_targetGuid;
  public Timestamp          m_startTimestamp = null; // Database start time
  public String             m_instanceName;
  public String             m_host;

  // The start time of the current instance
  public String             m_startupTime;

  public boolean            m_startedOrHigher;
  public boolean            m_mountedOrHigher;

  /**
   * Rows for the instance table; getRacInstDataSource uses them to build its data source, or to
   * reload it on later calls.
   */
  public ArrayList          m_insts       = null;
  private RacInstDataSource m_instsDataSource = null;

  /**
   * Optional column names for the component table; getRacCompDataSource copies them into a String
   * array.
   */
  public Vector             m_compCols;

  /**
   * Component rows, each an Object[] whose column 0 getInstActivityDest reads as an instance
   * target name; the list size is also the fallback total instance count.
   */
  public ArrayList          m_comps             = null;
  private RacCompDataSource m_compsDataSource   = null;
  private RacAlertsDataSource m_alertsDataSource   = null;

  public ArrayList          m_relatedAlerts       = null;
  private RacAlertsDataSource m_relatedAlertsDataSource   = null;

  /**
   * Static, so one value is shared by every RacDB object; it switches the status text, the traffic
   * image and the header to their DB-admin-only forms.
   */
  public static boolean     m_isDBAdminOnly = false;
  /**
   * Static like m_isDBAdminOnly; when true and admin-only is false, the status is clamped to 1 or
   * 5 in getTrafficStatusStr and getTrafficImage.
   */
  public static boolean m_isEmbedded =false;

  /**
   * Rows for the top-N instance table that getRacTopNInstsDS wraps and reloads.
   */
  public ArrayList m_topNInstsList= null;
  public ArrayList m_racdbList = null;
  /**
   * Filled on first use by getNotApplicableShortMsg and kept, so it stays in the locale in effect
   * at that first call.
   */
  private String   m_notApplicableShortMsg = null;
  public ArrayList m_waitsColor;

  /**
   * Returns the DBMS job status table assigned to m_jobTable; nothing in this class creates it.
   */
  public GrpJobUIDataSource getJobStatusTable()
  {
    return m_jobTable;
  }

  public boolean            m_dbmsJobStatusReady;
  public GrpJobUIDataSource m_jobTable;  //for DBMS job status

  /**
   * Returned as is by getUpInstanceCount; unlike the total count, it has no fallback.
   */
  public int                m_upInstCount   = 0;
  /**
   * Zero means not yet known; getTotalInstanceCount then fills it from the size of m_comps.
   */
  public int                m_totalInstCount= 0;
  public Boolean            m_hasLoad       = null;// We use null, rather than boolean, to signify not yet initialized/retrieved.

  /**
   * Seven counters indexed by status code 0 to 6, built once by getInstCountForStatus and not
   * rebuilt when m_comps changes.
   */
  public int                m_instStatusTable[] = null;

  /**
   * Page paths that the URL builders append to the context path.
   */
  public static final String HEALTH_OVERVIEW_PATH = "/console/rac/racHealth";
  public static final String TOP_SESSIONS_PATH = "/console/rac/racTopSessions";
  public static final String TOP_CONSUMERS_PATH = "/console/rac/racTopConsumersOverview";
  public static final String TOP_LOCKS_PATH = "/console/rac/racLock";
  public static final String STATE_PATH = "/console/rac/racState";
  public static final String CLUSTER_SITEMAP_PATH = "/console/rac/cluster/racClusterSitemap";
  public static final String INSTANCE_ACTIVITY_PATH = "/console/database/instance/instanceActivity";
  public static final String TOP_SEGMENTS_PATH = "/console/rac/racSegStats";

  // Cached resource bundle classes
  static Class racCommonMsgClass;
  static Class dbMsgClass;
  static Class sdkUiMsgClass;

  /**
   * Runs the generic instance setup first, then the RAC setup with components included; the RAC
   * step can rely on fields the first step sets.
   */
  public void init(EMConnection conn)
  {
    DBInstanceInitializer.initialize(this, conn);
    RacDBInitializer.initialize(this, conn, true);
  }

  /**
   * Same order as the no-page overload, for one page number; components are always included.
   */
  public void init(EMConnection conn, int page) throws SQLException
  {
      DBInstanceInitializer.initialize(this, conn, page);
      RacDBInitializer.initialize(this, conn, page, true);
  }

  /**
   * Lets the caller pass incComp to the RAC initializer, which decides whether component data is
   * loaded.
   */
  public void init(EMConnection conn, int page, boolean incComp) throws SQLException
  {
      DBInstanceInitializer.initialize(this, conn, page);
      RacDBInitializer.initialize(this, conn, page, incComp);
  }

  public String getStartupTime()
  {
    return m_startupTime;
  }

  /**
   * In embedded mode without admin-only, any status other than 5 is rewritten to 1 and stored back
   * in m_currentStatus, so later callers see the changed value; e.g. 0 becomes 1. Admin-only mode
   * returns the raw number as text, e.g. "3"; otherwise RacTargetUtil gives the localized status
   * text.
   */
  public String getTrafficStatusStr()
  {
    if (m_isEmbedded && !m_isDBAdminOnly)
    {
    	if(m_currentStatus != 5)
    		m_currentStatus = 1;
 	   return RacTargetUtil.getTrafficStatusStr(String.valueOf( m_currentStatus), getLocale());
    }
    else
    {
        if (m_isDBAdminOnly)
        {
          return String.valueOf(m_currentStatus);
        }
        else
        {
            return RacTargetUtil.getTrafficStatusStr(String.valueOf(m_currentStatus), getLocale());
        }
    }
  }

  /**
   * Uses the same clamping of m_currentStatus as getTrafficStatusStr, then returns contextPath +
   * "/" + the image source for that status. Admin-only mode instead takes the image from
   * m_dbStatus through RacTargetUtil.getDBImage.
   */
  public String getTrafficImage()
  {
	  if (m_isEmbedded && !m_isDBAdminOnly)
	  {
		  if(m_currentStatus != 5)
			  m_currentStatus = 1;
	  StringBuffer buff;
      buff = new StringBuffer();
      buff.append(getContextPath()).append("/").append(getTrafficImageSource(m_currentStatus));
      return buff.toString();
	  }
      else
      {
          if (m_isDBAdminOnly)
          {
            return RacTargetUtil.getDBImage(m_dbStatus, getContextPath());
          }
          else
          {
          StringBuffer buff;
          buff = new StringBuffer();
          buff.append(getContextPath()).append("/").append(getTrafficImageSource(m_currentStatus));
          return buff.toString();
          }
      }
  }

  public String getDisplayType()
  {
    // If the display type has been set, return that
    if (m_displayType != null) return m_displayType;

    // The class is loaded only when the static cache is still null; its name becomes the bundle
    // base name, resolved for the page locale.
    ResourceBundle msgRb = ResourceBundle.getBundle((racCommonMsgClass == null ?
                                                      racCommonMsgClass = loadClass("oracle.sysman.db.rsc.rac.RacCommonMsg") :
                                                      racCommonMsgClass).getName(), getLocale());
    return(msgRb.getString("RAC_DATABASE"));
  }

  public String getTnsAddress()
  {
    return m_tnsAddress;
  }

  public void setTnsAddress(String connString)
  {
    m_tnsAddress = connString;
  }

  public void setDbName(String dbName)
  {
    this.m_dbName = dbName;
  }

  /**
   * Falls back to the target name when no name was set, and caches it so later calls return the
   * same value.
   */
  public String getDbName()
  {
    if (m_dbName == null)
    {
      m_dbName = getTargetName();
    }
    return m_dbName;
  }

  public String getDbVersion()
  {
    return   m_dbVersion ;
  }

  public void setDbVersion(String dbVersion)
  {
    this.m_dbVersion = dbVersion;
  }

  public String getClusterName()
  {
    return m_clusterName;
  }

  public void setClusterName(String clust)
  {
    m_clusterName = clust;
  }

  public String getServiceName()
  {
    return m_serviceName;
  }

  public String getUpInsts()
  {
    if (m_upInsts == null)
    {
      return getNotAvailableMsg();
    }

    return m_upInsts;
  }


  public String getInstanceName()
  {
    return this.m_instanceName;
  }

  private int m_hostChartNum;

  /**
   * Returns the chart index as text so it matches the "val" entries of getHostChartChoices, e.g. 1
   * gives "1".
   */
  public String getHostChartSelected()
  {
    return new Integer(m_hostChartNum).toString();
  }

  public void setHostChart(int t)
  {
    m_hostChartNum = t;
  }

  /**
   * Two fixed options, val "0" and "1", with labels that are not localized; setHostChart stores
   * the chosen index.
   */
  public DataObjectList getHostChartChoices()
  {
    GenDataObjectList roptions = new GenDataObjectList(false);
    DictionaryData column = new DictionaryData();

    column.put("text", "Run Queue Length");
    column.put("val", "0");

    roptions.addItem(column);

    column = new DictionaryData();
    column.put("text", "Paging");
    column.put("val", "1");

    roptions.addItem(column);

    return roptions;
  }

  public int       m_throughputChart = 0;
  /**
   * getTransSelected and getRateTypesList compare this value with "statPerSec" and "statPerTran";
   * the default is per second.
   */
  public String    m_racRateType         = "statPerSec";

  public void setThroughputChart(int t)
  {
    m_throughputChart = t;
  }

  public String getRacRateType()
  {
    return m_racRateType;
  }

  public void setRacRateType(String t)
  {
    m_racRateType = t;
  }

  /**
   * True only when the rate type is exactly "statPerTran"; any other value, including
   * "statPerSec", gives false.
   */
  public Boolean getTransSelected()
  {
    return new Boolean(m_racRateType.equals("statPerTran"));
  }

  public String getThroughputChartSelected()
  {
    return new Integer(m_throughputChart).toString();
  }

  public DataObjectList getThroughputChartChoices()
  {
    GenDataObjectList roptions = new GenDataObjectList(false);
    DictionaryData column = new DictionaryData();

    column.put("text", "Counts");
    column.put("val", "0");

    roptions.addItem(column);

    column = new DictionaryData();

    column.put("text", "Blocks");
    column.put("val", "1");

    roptions.addItem(column);

    return roptions;
  }

  /**
   * Builds two radio-style entries, per second (val "0") and per transaction (val "1"), marks as
   * selected the one matching m_racRateType, and gives each an onclick that resubmits perfForm for
   * page 2 with rateType 0 or 1.
   */
  public ArrayList getRateTypesList()
  {
    ArrayList list = new ArrayList();

    ResourceBundle msgRb = ResourceBundle.getBundle((dbMsgClass == null ?
                                                    dbMsgClass = loadClass("oracle.sysman.db.rsc.inst.DBMsg") :
                                                    dbMsgClass).getName(),
                                                    getLocale());

    HashMap column = new HashMap();
    column.put("text", msgRb.getString("SP_PER_SECOND"));
    column.put("val", "0");
    column.put("selected", new Boolean(m_racRateType.equals("statPerSec")));
    column.put("onclick", "submitForm('perfForm', true, {'event':'doLoad','pageNum':'2','rateType':'0'})");

    list.add(column);

    column = new HashMap();
    column.put("text", msgRb.getString("SP_PER_TRANSACTION"));
    column.put("val", "1");
    column.put("selected", new Boolean(m_racRateType.equals("statPerTran")));
    column.put("onclick", "submitForm('perfForm', true, {'event':'doLoad','pageNum':'2','rateType':'1'})");

    list.add(column);

    return list;
  }

  /**
   * On the first call with rows present, the data source is set up once: the HDM and OSM columns
   * are shown for version 10.1.0 or later, column names come from m_compCols, and rows are sorted
   * ascending on column 0. With no rows yet it gets an empty list and none of that setup; later
   * calls only reload m_comps and do not sort again.
   */
  public RacCompDataSource getRacCompDataSource()
  {
    if (m_compsDataSource == null)
    {
      if (m_comps != null)
      {
        m_compsDataSource = new RacCompDataSource(m_comps);
        m_compsDataSource.setIsHdmColumnVisible(this.getInstanceVersion_gte10iR1());
        m_compsDataSource.setIsOsmColumnVisible(this.getInstanceVersion_gte10iR1());
        m_compsDataSource.setLocale(getLocale());

        // Column names are set whenever an extra column is shown or names were given; with version
        // 10.1.0 or later and no m_compCols, null is passed.
        if(m_compsDataSource.isHdmColumnVisible() || m_compsDataSource.isOsmColumnVisible() || m_compCols != null)
        {
            String columnNames[] = null;
            if (m_compCols != null)
            {
                //need to copy the content of the vector
                columnNames = new String[m_compCols.size()];
                // copyInto needs the array to be at least as long as the vector, which the sizing
                // on the line before ensures.
                m_compCols.copyInto(columnNames);
            }
            m_compsDataSource.setColumnNames(columnNames);
        }

        m_compsDataSource.setIndexOfFirstVisibleRow(0);
        m_compsDataSource.setContextPath(getContextPath());
        m_compsDataSource.sort(0, true);
      }
      else
      {
        m_compsDataSource = new RacCompDataSource(new ArrayList());
      }
    }
    else // refill the populated data
    {
	    m_compsDataSource.setObjects(m_comps);
    }
    return m_compsDataSource;
  }
 
  /**
   * Column index of the alert table that setAlertsFilter filters on; both use 3.
   */
  public int getAlertFilterIndex ()
  {
    return 3;
  }
 
  /**
   * getRacAlertsDataSource must have run first, because the filter is applied directly to the
   * cached alerts data source.
   */
  public void setAlertsFilter(String filter)
  {
 	 m_alertsFilter = filter;
 	 m_alertsDataSource.setFilter(3, m_alertsFilter);
  }
  
  /**
   * Built on the first call from the inherited m_alerts list and sorted descending on column 0;
   * later calls only reload the rows and keep the current sort.
   */
  public RacAlertsDataSource getRacAlertsDataSource()
  {
    if (m_alertsDataSource == null)
    {
      m_alertsDataSource = new RacAlertsDataSource(m_alerts);
      m_alertsDataSource.setLocale(getLocale());
      m_alertsDataSource.setIndexOfFirstVisibleRow(0);
      m_alertsDataSource.setContextPath(getContextPath());
      m_alertsDataSource.sort(0, false);
    }
    else // refill the populated data
    {
	    m_alertsDataSource.setObjects(m_alerts);
    }
    return m_alertsDataSource;
  }

  /**
   * Same as getRacAlertsDataSource, but over m_relatedAlerts with its own cached data source.
   */
  public RacAlertsDataSource getRacRelatedAlertsDataSource()
  {
    if (m_relatedAlertsDataSource == null)
    {
      m_relatedAlertsDataSource = new RacAlertsDataSource(m_relatedAlerts);
      m_relatedAlertsDataSource.setLocale(getLocale());
      m_relatedAlertsDataSource.setIndexOfFirstVisibleRow(0);
      m_relatedAlertsDataSource.setContextPath(getContextPath());
      m_relatedAlertsDataSource.sort(0, false);
    }
    else // refill the populated data
    {
	    m_relatedAlertsDataSource.setObjects(m_relatedAlerts);
    }

    return m_relatedAlertsDataSource;
  }


  /**
   * The first call with rows marks m_instanceName as the current instance, passes the target name
   * as the database name and sorts ascending on column 0. With null rows an empty, unconfigured
   * source is cached, and later calls reload from m_insts.
   */
  public RacInstDataSource getRacInstDataSource()
  {
    if (m_instsDataSource == null)
    {
      if (m_insts != null)
      {
        m_instsDataSource = new RacInstDataSource(m_insts);
        m_instsDataSource.setLocale(getLocale());
        m_instsDataSource.setIndexOfFirstVisibleRow(0);
        m_instsDataSource.setContextPath(getContextPath());
        m_instsDataSource.setCurInst(m_instanceName);
        m_instsDataSource.setDbName(getTargetName());
        m_instsDataSource.sort(0, true);
      }
      else
      {
        m_instsDataSource = new RacInstDataSource(new ArrayList());
      }
    }
    else // refill the populated data
    {
	    m_instsDataSource.setObjects(m_insts);
    }

    return m_instsDataSource;
  }

  /**
   * When no time was set, stamps the current time once and returns that same value on later calls.
   */
  public Date getLastUpdatedTime()
  {
    if (m_lastUpdatedTime == null)
    {
      m_lastUpdatedTime = new Timestamp(System.currentTimeMillis());
    }
    return m_lastUpdatedTime;
  }

  /**
   * Produces "<localized RAC database label>: <target name>", using getDbName in place of the
   * target name in DB-admin-only mode.
   */
  public String getHeader()
  {
    ResourceBundle msgRb = ResourceBundle.getBundle((RacDB.racCommonMsgClass == null ?
                                                    racCommonMsgClass=loadClass("oracle.sysman.db.rsc.rac.RacCommonMsg") :
                                                    racCommonMsgClass).getName(),
                                                    getLocale());
    String typeName = msgRb.getString("RAC_DATABASE");
    String s = typeName + ": " + getTargetName();
    if (m_isDBAdminOnly)
    {
        s = typeName + ": " + getDbName();
    }
    return s;
  }

  /* Return an encoded and escaped URL String to view a cluster overview page */
  public String getClusterDest()
  {
      Hashtable params = new Hashtable();
      params.put("target", getClusterName());
      params.put("type", "cluster");
      params.put("pageNum", "1");
      params.put("event", "doLoad");

      // The literal matches CLUSTER_SITEMAP_PATH; page 1 of the cluster site map is opened for
      // this database's cluster.
      String  url= URLUtil.getURL(getContextPath() + "/console/rac/cluster/racClusterSitemap", params);
      return url;
  }
	
  /**
   * Links to the health overview in chart view for this target.
   */
  public String getHealthDest()
  {
     Hashtable params = new Hashtable();

     params.put("target", getTargetName());
     params.put("type",  getTargetType());
     params.put("event", "doLoad");
     params.put("viewChoice","CHART");

     return URLUtil.getURL(getContextPath()  + HEALTH_OVERVIEW_PATH, params);
  }

  /**
   * Same page as getHealthDest, but with advanced=true instead of a view choice.
   */
  public String getAdvHealthDest()
  {
     Hashtable params = new Hashtable();

     params.put("target", getTargetName());
     params.put("type",  getTargetType());
     params.put("advanced", "true");
     params.put("event", "doLoad");

     return URLUtil.getURL(getContextPath()  + HEALTH_OVERVIEW_PATH, params);
  }

  public String getInstActivityDest()
  {
     Hashtable params = new Hashtable();

     //for getting activity data for a cluster or a hosted db, using cluster name/dbname can give you the activity info you need, but
     //you can always pick up the first inst and get you activity
     String target = getTargetName();
     if(m_comps!=null && !m_comps.isEmpty())
     {
        // An empty m_comps keeps the database target name. Column 0
        // of the first row is taken as the instance target, so the type is fixed to
        // oracle_database.
        Object row[] = (Object[]) m_comps.get(0);
        target = (String) row[0];
     }

     params.put("target", target);
     params.put("type",  "oracle_database");
     params.put("event", "doLoad");
     params.put("pageNum", "1");

     return URLUtil.getURL(getContextPath() + INSTANCE_ACTIVITY_PATH, params);
  }

  /**
   * Links to the segment statistics page for this target.
   */
  public String getTopSegmentsDest()
  {
     Hashtable params = new Hashtable();

     params.put("target", getTargetName());
     params.put("type",  getTargetType());
     params.put("event", "doLoad");
     return URLUtil.getURL(getContextPath() + TOP_SEGMENTS_PATH, params);
  }

  /**
   * Links to the top sessions page for this target.
   */
  public String getTopSessionsDest()
  {
     Hashtable params = new Hashtable();

     params.put("target", getTargetName());
     params.put("type",  getTargetType());
     params.put("event", "doLoad");

     return URLUtil.getURL(getContextPath() + TOP_SESSIONS_PATH, params);
  }

  /**
   * Before building the link, < and > in target and type become entities, e.g. "a<b" gives
   * "a&lt;b". The "script" check runs after that, case-insensitively, so "<Script>" still matches:
   * target then becomes "error_target" and type "rac_database". The page is asked to refresh every
   * 15.
   */
  public String getTopConsumersDest()
  {
    Hashtable params = new Hashtable();

    String target = getTargetName();
    String type = getTargetType();

    // Sanity checks for target param...
    if((target != null) && (target.indexOf("<") >= 0))
      target = util.stringSubstitute(target, "<", "&lt;");

    if((target != null) && (target.indexOf(">") >= 0))
      target = util.stringSubstitute(target, ">", "&gt;");

    if((target != null) && (target.toLowerCase().indexOf("script") >= 0))
      target = "error_target";

    // Sanity checks for type param...
    if((type != null) && (type.indexOf("<") >= 0))
      type = util.stringSubstitute(type, "<", "&lt;");

    if((type != null) && (type.indexOf(">") >= 0))
      type = util.stringSubstitute(type, ">", "&gt;");

    if((type != null) && (type.toLowerCase().indexOf("script") >= 0))
      type = "rac_database";

    params.put("target", target);
    params.put("type",  type);
    params.put("event", "doLoad");
    params.put("refreshChoice", "15");

    return URLUtil.getURL(getContextPath() + TOP_CONSUMERS_PATH, params);
  }

  /**
   * Opens the lock page with the blocking-locks view.
   */
  public String getLocksDest()
  {
     Hashtable params = new Hashtable();

     params.put("target", getTargetName());
     params.put("type",  getTargetType());
     params.put("event", "doLoad");
     params.put("viewBy","blockingLocks");

     return URLUtil.getURL(getContextPath() + TOP_LOCKS_PATH, params);
  }

   /**
    * The four state links share STATE_PATH and differ only in the operation parameter: view, none,
    * startup or shutdown.
    */
   public String getViewStateUrl()
   {
      Hashtable params = new Hashtable();

      params.put("target", getTargetName());
      params.put("type", getTargetType());
      params.put("operation", "view");
      return URLUtil.getURL(getContextPath() + STATE_PATH, params);
   }

   public String getChangeStateUrl()
   {
      Hashtable params = new Hashtable();

      params.put("target", getTargetName());
      params.put("type", getTargetType());
      return URLUtil.getURL(getContextPath() + STATE_PATH, params);
   }

   public String getStartupUrl()
   {
       Hashtable params = new Hashtable();

       params.put("target", getTargetName());
       params.put("type", getTargetType());
       params.put("operation", "startup");
       return URLUtil.getURL(getContextPath() + STATE_PATH, params);
   }

   public String getShutdownUrl()
   {
      Hashtable params = new Hashtable();

      params.put("target", getTargetName());
      params.put("type", getTargetType());
      params.put("operation", "shutdown");
      return URLUtil.getURL(getContextPath() + STATE_PATH, params);
   }

   /**
    * getShowBackup as defined here returns true, so the result is true and the flashback checks
    * after it are not evaluated; getShowDG is still called first.
    */
   public boolean getShowHA()
   {
      return  (getShowDG() ||
               getShowBackup() ||
               getShowFlashbackLogging() ||
               getShowFlashbackTime());
   }


   public boolean getShowBackup()
   {
      return true;
   }

   /**
    * Only "MOUNTED" and "OPEN" count; null or any other text gives false.
    */
   public boolean isMountedOrHigher()
   {
      if (m_dbStatus == null)
        return false;
      if (m_dbStatus.equals("MOUNTED") || m_dbStatus.equals("OPEN"))
        return true;
      return false;
   }

   /**
    * Everything except null and "DOWN" counts as started, including states such as "MOUNTED".
    */
   public boolean isStartedOrHigher()
   {
      if (m_dbStatus == null || m_dbStatus.equals("DOWN"))
        return false;
      return true;
   }

   /**
    * A null version counts as below 10, and the null check runs first so compareVersion never gets
    * null.
    */
   public boolean isVersion10iOrHigher()
   {
      if (m_dbVersion == null || VersionUtil.compareVersion(m_dbVersion, "10") < 0)
        return false;
      return true;
   }

   /**
    * Instance version and database version share m_dbVersion, so setInstanceVersion and
    * setDbVersion overwrite each other.
    */
   public String getInstanceVersion()
   {
     return getDbVersion();
   }

   public void setInstanceVersion(String instanceVersion)
   {
       this.m_dbVersion= instanceVersion;
   }

   /**
    * Returns true when compareVersion does not return -1, that is when the version is 10.2.0 or
    * later; null or blank versions give false.
    */
   public boolean getInstanceVersion_gte10gR2()
   {
     boolean isGte10gR2 = false;
     String m_instanceVersion = getInstanceVersion();

     if ((null != m_instanceVersion) && (0 != m_instanceVersion.trim().length()))
     {
       isGte10gR2 = (-1 != VersionUtil.compareVersion(m_instanceVersion, "10.2.0"));
     }
     return (isGte10gR2);
   }

   /**
    * Same comparison against "10.2.0" as getInstanceVersion_gte10gR2, so both give the same
    * result.
    */
   public boolean getInstanceVersion_gte10iR2()
   {
     boolean isGte10iR2 = false;
     String m_instanceVersion = getInstanceVersion();

     if ((null != m_instanceVersion) && (0 != m_instanceVersion.trim().length()))
     {
       isGte10iR2 = (-1 != VersionUtil.compareVersion(m_instanceVersion, "10.2.0"));
     }
     return (isGte10iR2);
   }

  /**
   * Opens page 4 of the cluster site map, filtered to this database; the "#dbintr" anchor is
   * appended after URLUtil has built the URL, so it is not taken as a parameter.
   */
  public String getInterconnDest()
  {
    Hashtable params = new Hashtable();
    params.put("target", getClusterName());
    params.put("type", "cluster");
    params.put("pageNum", "4");
    params.put("event", "doLoad");
    params.put("filterDB", getDbName());
    
    String url = URLUtil.getURL(getContextPath() + "/console/rac/cluster/racClusterSitemap", params);
    url += "#dbintr";
    return url;
  }


   /**
    * True for 10.1.0 or later; getRacCompDataSource uses it to show the HDM and OSM columns.
    */
   public boolean getInstanceVersion_gte10iR1()
   {
     boolean isGte10iR1 = false;
     String m_instanceVersion = getInstanceVersion();

     if ((null != m_instanceVersion) && (0 != m_instanceVersion.trim().length()))
     {
       isGte10iR1 = (-1 != VersionUtil.compareVersion(m_instanceVersion, "10.1.0"));
     }
     return (isGte10iR1);
   }

  /**
   * Compares against "10.0"; null or blank versions give false.
   */
  public boolean getInstanceVersion_gte10()
  {
    boolean isGte10 = false;
    String m_instanceVersion = getInstanceVersion();

    if ((null != m_instanceVersion) && (0 != m_instanceVersion.trim().length()))
    {
      isGte10 = (-1 != VersionUtil.compareVersion(m_instanceVersion, "10.0"));
    }
    return (isGte10);
  }

  /**
   * Compares against "9.0"; null or blank versions give false.
   */
  public boolean getInstanceVersion_gte9()
   {
     boolean isGte9 = false;
     String m_instanceVersion = getInstanceVersion();

     if ((null != m_instanceVersion) && (0 != m_instanceVersion.trim().length()))
     {
       isGte9 = (-1 != VersionUtil.compareVersion(m_instanceVersion, "9.0"));
     }
     return (isGte9);
   }

   /**
    * Looks up NOT_APPLICABLE_SHORT in the SDK UI bundle once, then returns the cached text.
    */
   private String getNotApplicableShortMsg()
   {
     if(m_notApplicableShortMsg==null)
     {
      ResourceBundle msgRb = ResourceBundle.getBundle((RacDB.sdkUiMsgClass == null ?
                                                      sdkUiMsgClass = loadClass("oracle.sysman.emSDK.eml.SDKUIMsg") :
                                                      sdkUiMsgClass).getName(),
                                                      getLocale());

      m_notApplicableShortMsg =msgRb.getString("NOT_APPLICABLE_SHORT");
     }
     
     return m_notApplicableShortMsg;
   }

 /**
  * Instance Selection
  * Selection Management
  */
  private Vector m_availInsts;
  /**
   * Instance names chosen in the top-N table; setSelection fills it and getSelection reads it.
   */
  private Vector m_selInsts;
  /**
   * Default view choice; getContentChoices lists val "0" for status and "1" for configuration.
   */
  private Boolean m_contentChoice = Boolean.FALSE;
  private String m_customizeCancelUrl = null;

  /**
   * Creates an empty vector on first access so callers never get null, even before setAvailInsts
   * runs.
   */
  public Vector getAvailInsts()
  {
      if (m_availInsts == null) m_availInsts = new Vector();
      return m_availInsts;
  }

  public void setAvailInsts(Vector availInsts)
  {
     m_availInsts = availInsts;
  }

  /**
   * Same lazy creation as getAvailInsts; setSelection clears and refills this vector.
   */
  public Vector getSelInsts()
  {
      if (m_selInsts == null) m_selInsts = new Vector();
      return m_selInsts;
  }

  public void setSelInsts(Vector selInsts)
  {
     m_selInsts = selInsts;
  }

  //This counts for all instances regardless of status
  public int getTotalInstanceCount()
  {
    // Zero counts as unset, so a database with no instances is checked against m_comps again on
    // every call.
    if(m_totalInstCount==0 && m_comps!=null)
      m_totalInstCount=m_comps.size();
    return m_totalInstCount;
  }

  public int getUpInstanceCount()
  {
    return m_upInstCount;
  }

  public ArrayList getWaitsColor()
  {
	return PerfColorUtil.getWaitColorsList(true);
  }

  /**
   * Always false here, whatever state has been loaded.
   */
  public boolean isInstanceInit()
  {
	return false;
  }

  /**
   * On the first call, counts the rows of the component data source by the Integer in column 1,
   * which is used as an index from 0 to 6. E.g. statuses 1, 1, 0 give {1,2,0,0,0,0,0}, so status 1
   * returns 2. The status argument must also be 0 to 6. The getters below use 0 down, 1 up, 2
   * error, 3 agent down, 4 unreachable, 5 blackout and 6 unknown.
   */
  public int getInstCountForStatus(int status)
  {
    if(m_instStatusTable==null)
    {
      RacCompDataSource cmpDS = getRacCompDataSource();
      if(cmpDS!=null)
      {
          //init for the count by status
    	  m_instStatusTable=new int[]{0,0,0,0,0,0,0};
          for(int i=0;i<cmpDS.getRowCount();i++)
          {
          	//column 1 holds the current status of the instance
          	Integer s = (Integer)cmpDS.getDataAt(i, 1);
          	m_instStatusTable[s.intValue()]++;
          }
      }
    }
    if(m_instStatusTable != null)
    {
    	return m_instStatusTable[status];
    }
    else
    	return 0;
  }

  public int getDownInstCount()
  {
      return getInstCountForStatus(0);
  }

  public int getUpInstCount()
   {
       return getInstCountForStatus(1);
   }

  public int getErrorInstCount()
   {
       return getInstCountForStatus(2);
   }


   public int getUnreachableInstCount()
   {
       return getInstCountForStatus(4);
   }


   public int getBlackoutInstCount()
   {
       return getInstCountForStatus(5);
   }

   public int getAgentDownInstCount()
   {
       return getInstCountForStatus(3);
   }

   public int getUnknownInstCount()
   {
       return getInstCountForStatus(6);
   }


  /**
   * Each show flag is true when the count for its status code is above zero, using the same codes
   * as the count getters.
   */
  public boolean getShowDownInstCount()
  {
      return 0 < getInstCountForStatus(0);
  }

  public boolean getShowUpInstCount()
   {
       return 0 < getInstCountForStatus(1);
   }

  public boolean getShowErrorInstCount()
   {
       return 0 < getInstCountForStatus(2);
   }


   public boolean getShowUnreachableInstCount()
   {
       return 0 < getInstCountForStatus(4);
   }


   public boolean getShowBlackoutInstCount()
   {
       return 0 < getInstCountForStatus(5);
   }

   public boolean getShowAgentDownInstCount()
   {
       return 0 < getInstCountForStatus(3);
   }

   public boolean getShowUnknownInstCount()
   {
       return 0 < getInstCountForStatus(6);
   }

   /**
    * Each icon path is the context path followed by MetricUtil's short availability icon for the
    * same status code used by the count getters.
    */
   public String getDownInstIconSource()
   {
        return  new StringBuffer().append(getContextPath()).append(MetricUtil.getAvailShortIconSource(0)).toString();
   }
   public String getUpInstIconSource()
   {
        return  new StringBuffer().append(getContextPath()).append(MetricUtil.getAvailShortIconSource(1)).toString();
   }
   public String getErrorInstIconSource()
   {

        return  new StringBuffer().append(getContextPath()).append(MetricUtil.getAvailShortIconSource(2)).toString();
   }

    public String getUnreachableInstIconSource()
    {

         return  new StringBuffer().append(getContextPath()).append(MetricUtil.getAvailShortIconSource(4)).toString();
    }


    public String getBlackoutInstIconSource()
    {

         return  new StringBuffer().append(getContextPath()).append(MetricUtil.getAvailShortIconSource(5)).toString();
    }

    public String getAgentDownInstIconSource()
    {

         return  new StringBuffer().append(getContextPath()).append(MetricUtil.getAvailShortIconSource(3)).toString();
    }

    public String getUnknownInstIconSource()
    {

         return  new StringBuffer().append(getContextPath()).append(MetricUtil.getAvailShortIconSource(6)).toString();
    }

    /**
     * Localized availability labels for the same status codes, 0 to 6.
     */
    public String getDownStatusShortDesc()
    {
        return MetricUtil.getAvailabilityLabel(getLocale(),0);
    }

    public String getUpStatusShortDesc()
     {
         return MetricUtil.getAvailabilityLabel(getLocale(),1);
     }

    public String getErrorStatusShortDesc()
     {
         return MetricUtil.getAvailabilityLabel(getLocale(),2);
     }
     public String getUnreachableStatusShortDesc()
    {
         return MetricUtil.getAvailabilityLabel(getLocale(),4);
    }
     public String getBlackoutStatusShortDesc()
     {
          return MetricUtil.getAvailabilityLabel(getLocale(),5);
     }
     public String getAgentDownStatusShortDesc()
     {

          return MetricUtil.getAvailabilityLabel(getLocale(),3);
     }
    public String getUnknownStatusShortDesc()
    {

        return MetricUtil.getAvailabilityLabel(getLocale(),6);
    }
  

    /**
     * RAC/DBConsole mode flag.
     */
    protected boolean isDBConsoleMode()
    {
      // Reads the static embedded flag, so the value is the same for every object.
      return m_isEmbedded;
    }
    
    private RacTopNInstsDS m_racTopNInstsDS = null;

    /**
     * The first call wraps m_topNInstsList and sorts descending on column 1. Later calls reload
     * the rows and sort again on the first of columns 0 to 3 whose status is not unsorted, keeping
     * its direction; if none is sorted, column 1 descending is used. Both branches print trace
     * lines to standard output.
     */
    public RacTopNInstsDS getRacTopNInstsDS()
    {
      System.out.println("-- topNinst ds is null?" + (m_racTopNInstsDS == null));
      if(m_racTopNInstsDS!=null)
      {
          m_racTopNInstsDS.setObjects(m_topNInstsList);

          int sortedIndex=-1;
          boolean ascending=false;
          //Let's look for sorted column index

          for(int i=0;i<4;i++)
          {
            if(m_racTopNInstsDS.getColumnSortingStatus(i)!=RacTopNInstsDS.SORTING_STATUS_UNSORTED)
            {
                sortedIndex=i;
                ascending=(m_racTopNInstsDS.getColumnSortingStatus(i)==RacTopNInstsDS.SORTING_STATUS_ASCENDING);
                break;
            }
          }
          System.out.println("--sorted indes is:"+sortedIndex);
          if(sortedIndex==-1)
              sortedIndex=1;
          
          m_racTopNInstsDS.sort(sortedIndex, ascending);
            
      }
      else
      {
        m_racTopNInstsDS = new RacTopNInstsDS(m_topNInstsList);
        m_racTopNInstsDS.setLocale(getLocale());

        m_racTopNInstsDS.setIndexOfFirstVisibleRow(0);
        m_racTopNInstsDS.setContextPath(getContextPath());
        m_racTopNInstsDS.sort(1, false);
      }
      return m_racTopNInstsDS;
    }

    public void setSelection(ArrayList selection)
    {

      // The old selection is always cleared, so a null or oversized list leaves nothing selected.
      getSelInsts().clear();

      // getRacTopNInstsDS must have run first, since the row count and visible offset come from
      // the cached data source.
      if(selection!=null && selection.size() <= m_racTopNInstsDS.getRowCount()) {

           int firstVisibleRow = m_racTopNInstsDS.getIndexOfFirstVisibleRow();

           // Entry k of the list maps to row firstVisibleRow + k; e.g. with first visible row 10
           // and three entries, rows 10, 11 and 12 are read, and the column 0 instance name is
           // added for each one marked selected.
           for (int i = firstVisibleRow; i < selection.size() + firstVisibleRow; i++) {
                // the selection list starts at the first visible row
                HashMap map = (HashMap)selection.get(i - firstVisibleRow);
                Boolean selected = (Boolean)map.get("selected");
                if (selected)
                    {
                        String inst = (String)m_racTopNInstsDS.getDataAt(i, 0);
                      getSelInsts().add(inst);
                    }
            }
      }
    }

    /**
     * Gives one map per row from the first visible row to the last, with "selected" true when that
     * row's column 0 instance name is in the selection vector; the list lines up with the one
     * setSelection takes.
     */
    public ArrayList getSelection()
    {
        ArrayList selection = new ArrayList();
        int firstVisibleRow  = m_racTopNInstsDS.getIndexOfFirstVisibleRow();

        for(int i=firstVisibleRow;i<m_racTopNInstsDS.getRowCount();i++)
        {
            HashMap map = new HashMap();
        	String  inst =(String)m_racTopNInstsDS.getDataAt(i, 0);
        	if(getSelInsts().contains(inst))
        	    {
        		map.put("selected", new Boolean(true));
        	    }
        	else
        	    {
        		map.put("selected", new Boolean(false));
        	    }

        	selection.add(map);
            }

        return selection;
    }

    public void setCustomizeCancelUrl(String url)
    {
  	 m_customizeCancelUrl  = url;
    }
  
    public String getCustomizeCancelUrl()
    {
	  return m_customizeCancelUrl ;
    }

    public ArrayList getRacdbList() {
	return m_racdbList;
    }
    
    /**
     * Defaults to TRUE until setExcludeHosts changes it.
     */
    private Boolean m_excludeHosts = Boolean.TRUE;

    public void setExcludeHosts(Boolean boo) {
	m_excludeHosts = boo;
    }
    
    public Boolean getExcludeHosts() {
	return m_excludeHosts;
    }
    
    
    /**
     * Two localized options: val "0" for the status view and "1" for the configuration view.
     */
    public DataObjectList getContentChoices()
    {
        ResourceBundle msgRb = ResourceBundle.getBundle((RacDB.racCommonMsgClass == null ?
                racCommonMsgClass=loadClass("oracle.sysman.db.rsc.rac.RacCommonMsg") :
                racCommonMsgClass).getName(),
                getLocale());

        GenDataObjectList outerList = new GenDataObjectList(false);
        DictionaryData column = new DictionaryData();

    column.put("text", msgRb.getString("VIEW_STATUS_OPTION"));
    column.put("val", "0");
    outerList.addItem(column);

    column = new DictionaryData();
    column.put("text", msgRb.getString("VIEW_CFG_OPTION"));
    column.put("val", "1");
    outerList.addItem(column);

    return outerList;
    }
    
    
    public Boolean getContentChoice() {
	return m_contentChoice;
    }

    public void setContentChoice(Boolean contentChoice) {
    	m_contentChoice = contentChoice;
    }
    
    //if the value is negative, we'll return localized not available msg
    public String getMaximumCpu()
    {
      // The inherited m_maxCpu is shown as a number unless it is negative; e.g. -1 gives the
      // not-available text and 8 gives "8".
      if (m_maxCpu < 0)
      {
        return getNotAvailableMsg();
      }
      else
      {
        return Integer.toString(m_maxCpu);
      }
    }
    
    public boolean getDBMSJobStatusReady() {
        return m_dbmsJobStatusReady;
    }

    /**
     * Null means the load flag has not yet been retrieved, so callers must check for null before
     * unboxing.
     */
    public Boolean getHasLoad()
    {
      return this.m_hasLoad;
    }
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the bundle lookups
     * can call this inside a conditional expression without a try block; the exception's message
     * is kept.
     */
    static Class loadClass(String className)
    {
       try
       {
         return Class.forName(className);
       }
       catch (ClassNotFoundException e)
       {
         throw new NoClassDefFoundError(e.getMessage());
       }
    }
    
}
