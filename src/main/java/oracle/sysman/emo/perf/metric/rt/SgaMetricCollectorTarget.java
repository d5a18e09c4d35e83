/*
 * Collects SGA wait, throughput and host metrics for a database by querying the agent for metrics
 * of the matching oracle_database target. getEMDClient lazily builds a remote agent client from a
 * URL found through the offline topology in embedded console mode, or else through the connection
 * service. getMetricLine runs each query under m_emdClientGate and returns the first value of the
 * first row; host name and CPU count are cached from such queries. The nested SgaStatus, one
 * lazily created instance shared by every collector, remembers per target whether SGA collection
 * is enabled; getMetricHistory returns null while it is disabled. A recorded error expires after
 * two minutes, and needToHandleErr reports false for five minutes after enabling.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.db.uix.DBUtil;
import oracle.sysman.db.util.EMDLocator;
import oracle.sysman.emSDK.emd.comm.CommException;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.MetricGetException;
import oracle.sysman.emSDK.emd.comm.MetricQuery;
import oracle.sysman.emSDK.emd.comm.NoSuchMetricException;
import oracle.sysman.emSDK.emd.comm.NoSuchTargetException;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.ValueRow;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorSession;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorTargetFactory;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorThread;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Collects the SGA based performance metrics for a database target by querying the agent
 * (EMD) for the SGA metrics of the corresponding oracle_database target.
 */
public class SgaMetricCollectorTarget extends DbMetricCollectorTarget
{
	/**
	 * All six rows share the SGA_THREAD value and the 180 and 60 values; only DB_WAIT differs,
	 * with false in its sixth column.
	 */
	private static final String[][] s_metricDetails = new String[][] {

		{ "DB_WAIT_CLASS", "DbWaitClass", "SGA_THREAD", "true", "180", "true", "60"},
		{"DB_THROUGHPUT","DbThroughput","SGA_THREAD", "true", "180", "true", "60"},
		{"DB_HOST",        "DbHost",        "SGA_THREAD", "true", "180", "true", "60"},
		{"DB_WAIT",        "DbWait",        "SGA_THREAD", "true", "180", "false", "60"},
		{ "WAIT_EVENTS_BY_CLASS", "DbWaitEventsByClass", "SGA_THREAD", "true", "180", "true", "60"},
		{"WAIT_ROLLUP",        "DbWaitRollup",        "SGA_THREAD", "true", "180", "true", "60"},
	};

	public String[][] getMetricDetails()
	{
		// Returns the shared static array itself, so a caller writing into it changes the details
		// seen by every instance.
		return s_metricDetails;
	}

	/**
	 * Last collection error and the time it was recorded; getError discards it once
	 * SGA_ERROR_DURATION has passed.
	 */
	private Exception          m_lastError = null;
	private long               m_errorTime = 0l;

	/**
	 * Lock for agent queries, kept apart from this object's monitor so a slow agent call does not
	 * block the synchronized error and enable methods.
	 */
	private Object             m_emdClientGate = new Object ();
	private String             m_hostname = null;
	private String             m_cpucount = null;
	/**
	 * Zero means collection is not marked enabled; otherwise it holds the millisecond time
	 * setEnabled(true) was called.
	 */
	private long               m_enableTime = 0l;

	/**
	 * Static, so one SgaStatus and its enable map serve all collector instances; created on first
	 * getStatus call under the class lock.
	 */
	private static SgaStatus   m_status = null;

	public static synchronized SgaStatus getStatus ()
	{
		if (m_status == null)
			m_status = new SgaStatus ();

		return m_status;
	}

	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes; the error duration below is 120000 ms, two minutes.
	 */
	private static final long SGA_DATA_DELAY = 5* 60* 1000l;
	private static final long SGA_ERROR_DURATION = 2* 60* 1000l;

	/**
	 * Metric names sent to the agent through getMetricLine; start, resume and stop act as commands
	 * whose result value is ignored.
	 */
	private static final String SGA_MET_NAME      = "sga_hostname";
	private static final String CPU_MET_NAME      = "sga_physicalcpu";
	private static final String SGASTART_MET_NAME      = "sga_start";
	private static final String SGARESUME_MET_NAME     = "sga_resume";
	private static final String SGASTOP_MET_NAME		= "sga_stop";
	private static final String GETSGASTATUS_MET_NAME  = "sga_status";

	private static Category s_log = Category.getInstance ("em.db.perf.sgatarget");

    public synchronized Object getConnection (MetricCollectorThread mc) throws Exception
	{
		// Always returns null: this collector reads its data through agent metric queries rather
		// than through a connection of its own.
		return null;
	}


	public static void startMonitoringEMDUrls (ServletContext ctxt)
	{
		EMDUrlMonitor.startMonitoring (ctxt);
	}


	public static SgaMetricCollectorTarget getSgaCollector (HttpServletRequest request, String targetName, String targetType)
	{
		try{
			// The targetType argument is discarded, so the lookup always uses the
			// oracle_database_sga type; any exception, including a failed cast, is logged and null
			// is returned.
			targetType = "oracle_database_sga";
			return (SgaMetricCollectorTarget) DBUtil.getCollectorTarget (request, targetName, targetType);
		}
		catch (Exception e){
			s_log.error ( "failed to getCollectorTarget", e);
		}
		return null;
	}


	public static boolean isSGAMode (HttpServletRequest request)
	{
//		parse session or UI to find out if in SGA or not....
		HttpSession sess = request.getSession (true);

    	// True when the datasource parameter is SGA, or when it is absent and the session holds
    	// SGA under "viewMode" + target + target_type, e.g. target orcl and type oracle_database
    	// give the key viewModeorcloracle_database.
    	return
			"SGA".equals (request.getParameter ("datasource"))
			||
			((request.getParameter ("datasource") == null)
				&&
				"SGA".equals (sess.getAttribute ("viewMode" + request.getParameter ("target") + request.getParameter ("target_type")))
			)
		;
	}


	public static String getDatasource (HttpServletRequest request)
	{
//		parse session or UI
		String dsrc;
		// An explicit parameter wins over the session value; the result is null when neither is
		// set.
		if ((dsrc=request.getParameter ("datasource")) != null)
			return dsrc;

		HttpSession sess = request.getSession (true);
		return (String)sess.getAttribute ("viewMode" + request.getParameter ("target") + request.getParameter ("target_type"));
	}

	public static String getEmdURL (ServletContext  context, String targetName, String targetType)
	{
		String  emdUrl = null;

		// The offline topology is tried only in embedded console mode; its failures are logged and
		// leave emdUrl null so the connection service lookup below still runs.
		if ((context != null) && (EMServletUtil.isEmbeddedDBConsoleMode (context)))
		{
			//try to get EM topology via the OfflineTopologyManager
			OfflineTopologyManager  topoMgr = OfflineTopologyManager.getInstance ();
			try
			{
				emdUrl = topoMgr.getTargetEmdUrl (new ConfigFileTargetAccess (context), targetName, targetType);
			}
			catch (Exception ex)
			{
				s_log.error (ex.getMessage (), ex);
			}
		}

		if (emdUrl == null)
		{
			ConnectionService    connSvc = (ConnectionService)ServiceUtil.getService (context, ConnectionService.class.getName ());

			if (connSvc != null)
				emdUrl = EMDLocator.locateEMD (connSvc, targetName, targetType);
		}
		return  emdUrl;
	}

	EMDClient getEMDClient ()
	{
		// m_emdClient is inherited; when no agent URL is found it stays null and the lookup is
		// repeated on the next call.
		if (m_emdClient == null)
		{
			String               targetName = getTargetName ();
			String               targetType = "oracle_database";
			MetricCollectorTargetFactory  factory = getTargetFactory ();

			String  emdUrl = null;
			ServletContext context = factory.getServletContext ();

			emdUrl = getEmdURL (context, targetName, targetType);

			if (emdUrl == null)
			{
				if (s_log.isEnabledFor (Priority.ERROR))
					s_log.error ("Failed to retrieve Agent URL for SGA Metric Collector Target");
			}
			else
			{
				//* Initialize an EMD client interface
				m_emdClient = EMDClient.createRemoteEMDClient (emdUrl);
			}
		}
		return m_emdClient;
	}

	/** returns the first value of the first row of the given metric of the oracle_database target */
	String getMetricLine (String metric) throws Exception
	{
		String    result = null;

		if (s_log.isDebugEnabled ())
			s_log.debug ("SGADEBUG: getMetricLine "+metric);

		Exception mx = null;

		// Only the four agent exception types are captured into mx; any other exception propagates
		// at once. The captured one is rethrown after the lock is released.
		synchronized (m_emdClientGate)
		{
			try
			{
				if (s_log.isDebugEnabled ())
					s_log.debug ("SGADEBUG: getMetricLine "+metric+".. enter");

				MetricQuery     metQuery = new MetricQuery ("oracle_database", getTargetName (), metric);

				if (s_log.isDebugEnabled ())
					s_log.debug ("SGADEBUG: getMetricLine " + metric + ".. getMetric..call");

				MetricResult    metResult = getEMDClient ().getMetric (metQuery, false);

				if (s_log.isDebugEnabled ())
					s_log.debug ("SGADEBUG: getMetricLine " + metric + ".. getMetric..return");

				Vector          rows = metResult.getValueRows ();

				// An empty result yields null rather than an error.
				if (rows.size () > 0)
				{
					ValueRow       row = (ValueRow) rows.elementAt (0);

					result = row.getValue (0);
				}
			}
			catch (NoSuchTargetException e)
			{
				s_log.error ("NoSuchTargetException thrown");
				s_log.error (e, e);

				mx=e;
			}
			catch (NoSuchMetricException e)
			{
				s_log.error ("NoSuchMetricException thrown");
				s_log.error (e, e);

				mx=e;
			}
			catch (MetricGetException e)
			{
				s_log.error ("MetricGetException thrown");
				s_log.error (e, e);

				mx=e;
			}
			catch (CommException e)
			{
				s_log.error ("CommException thrown");
				s_log.error (e, e);

				mx=e;
			}
		}

		if (s_log.isDebugEnabled ())
			s_log.debug ("SGADEBUG: getMetricLine " + metric + ".. leave");

		if (mx != null)
			throw mx;

		return result;
	}

	String getHostName ()
	{
		// Only a non-null value is cached, so a failed or empty query is logged and retried on the
		// next call.
		if (m_hostname != null)
			return m_hostname;

		try {
			m_hostname = getMetricLine (SGA_MET_NAME);
		}
		catch (Exception e){m_hostname = null;}

		if (m_hostname == null)
			s_log.error ("Could not get hostname successfully");

		return m_hostname;
	}

	public String getCpuCount ()
	{
		if (m_cpucount != null)
			return m_cpucount;

		try{
			// Same caching rule as getHostName: null results and exceptions are not stored.
			m_cpucount = getMetricLine (CPU_MET_NAME); }
		catch (Exception e){m_cpucount = null;}

		if (m_cpucount == null)
			s_log.error ("Could not get cpu count successfully");

		return m_cpucount;
	}


	public synchronized void setEnabled (boolean enable)
	{
		// Disabling resets the time to zero, which makes needToHandleErr report every error again.
		m_enableTime = enable? System.currentTimeMillis () : 0l;
	}


	/** insert the historical data for later retrieval by getMetric */
	public Vector getMetricHistory(
		MetricCollectorSession			session,
		String							metricId,
		Object							context,
		int								collInterval
		) throws Exception
	{
		SgaStatus	sgaStatus = getStatus ();
		// A disabled target produces no history; an enabled or unknown one falls through to the
		// inherited collection.
		if (!sgaStatus.isEnableForTarget (this, getTargetName (), getTargetType ()))
			return null;

		return super.getMetricHistory (session, metricId, context, collInterval);
	}


	public  void handleCollectionException (Exception collectException)
	{
		synchronized (this)
		{
			// Guarded by this monitor so getError and clearError see the error and its time
			// together.
			m_lastError = collectException;
			m_errorTime = System.currentTimeMillis ();
		}
	}


	/** @return true if the error should be raised and logged */
	public synchronized boolean needToHandleErr ()
	{
		// With collection marked enabled at time t, a call at t plus 4 minutes returns false and
		// one at t plus 5 minutes returns true.
		if (m_enableTime == 0)
			return true;

		long  currentTime = System.currentTimeMillis ();

		//if it just came back online then must wait SGA_DATA_DELAY for valid data.
		return ((currentTime - m_enableTime) >= SGA_DATA_DELAY);
	}

	public synchronized Exception getError ()
	{
		long currentTime = System.currentTimeMillis ();
		// An error recorded at 1000 ms is still returned at 120999 ms and cleared from 121000 ms
		// on.
		if ((m_lastError != null) && ((currentTime - m_errorTime) >= SGA_ERROR_DURATION))
			m_lastError = null;

		return m_lastError;
	}


	public synchronized void clearError ()
	{
		m_lastError = null;
	}


	public static class SgaStatus
	{
		public SgaStatus ()
		{
			m_enableMap = new HashMap ();
		}

		/**
		 * The SGA type maps to oracle_database, so "orcl" with either type gives
		 * "orcl_oracle_database" and both share one entry.
		 */
		private String getId (String targetName, String targetType)
		{
			//the sga target type is keyed as oracle_database
			if ("oracle_database_sga".equals (targetType))
				targetType = "oracle_database";

			return new StringBuffer ().append (targetName).append ("_").append (targetType).toString ();
		}

		private Boolean get (String targetName, String targetType)
		{
			return (Boolean)m_enableMap.get (getId (targetName, targetType));
		}

		private Boolean set (String targetName, String targetType, boolean enable)
		{
			Boolean enabled = new Boolean (enable);
			m_enableMap.put (getId (targetName, targetType), enabled);
			return enabled;
		}

		public synchronized boolean isEnable (HttpServletRequest request, String targetName, String targetType) throws Exception
		{
			SgaMetricCollectorTarget sgaTarget = null;

			// Without a request no collector is looked up, so an uncached target is reported as
			// enabled.
			if (request != null)
				sgaTarget = SgaMetricCollectorTarget.getSgaCollector (request, targetName, targetType);

			return isEnableForTarget (sgaTarget, targetName, targetType);
		}

		public synchronized boolean isEnableForTarget (SgaMetricCollectorTarget sgaTarget, String targetName, String targetType) throws Exception
		{
			// A cached answer is returned without contacting the agent; only the first check per
			// target queries sga_status.
			Boolean enabled = get (targetName, targetType);

			if (enabled == null)
			{
				//no sga collector so assume it is enabled
				if (sgaTarget == null)
					return true;

				String status = sgaTarget.getMetricLine (GETSGASTATUS_MET_NAME);
				// Only the exact string "enable" counts as enabled; null or any other status is
				// cached as disabled.
				enabled = set (targetName, targetType, ((status != null) && status.equals ("enable")));
			}

			return enabled.booleanValue ();
		}

		public synchronized void setEnable (HttpServletRequest request, String targetName, String targetType, boolean enable) throws Exception
		{
			//check if current value is the same
			Boolean enabled = get (targetName, targetType);

			// Nothing is sent when the cached state already matches; with no cached state the
			// command is always sent.
			if ((enabled != null) && (enabled.booleanValue () == enable))
				return;

			SgaMetricCollectorTarget sga = SgaMetricCollectorTarget.getSgaCollector (request, targetName, targetType);
			// If the agent query throws, the map and the collector's enable time are left
			// unchanged.
			sga.getMetricLine (enable? SGARESUME_MET_NAME:SGASTOP_MET_NAME);

			set (targetName, targetType, enable);
			sga.setEnabled (enable);
		}

		/**
		 * Keys come from getId and values are Boolean; every access goes through the synchronized
		 * public methods.
		 */
		private HashMap  m_enableMap = null;
	}
}
