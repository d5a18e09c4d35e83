package oracle.sysman.db.adm.util;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.jdbc.OracleCallableStatement;
import oracle.sysman.db.adm.LoginController;
import oracle.sysman.db.uix.DBUtil;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Utility class for DB feature usage data collection based on the OEM feature usage tracking framework 
 */
public class FeatureUsageUtils 
{
	
	/*------------------*
	 * Constants        *	 
	 *------------------*/
	public static final String DB_CONTROL   = "DBC";
	public static final String GRID_CONTROL = "GC";
	
	public static final String DIAGNOSTIC = "Diagnostic";
	public static final String TUNING     = "Tuning";
	
	
	public static final String VER_10_2_0_5 = "10.2.0.5.0";
	


	/*
	 * Calls mgmt_update_db_feature_log to record the usage of a feature
	 */
	public static final String updateLog = "begin dbsnmp.mgmt_update_db_feature_log(?); end; ";

	private static Category s_log = Category.getInstance("em.db.featureUsage");
 
	
	/**
	 * Minimum version on which to track usage of a given featureId  
	 */
	public static final Map FEATURE_VERSION_MAP = new HashMap()
	{
		{
			// A feature with no entry here is logged without any version check.
			put(DB_CONTROL, VER_10_2_0_5);
			put(GRID_CONTROL, VER_10_2_0_5);
			put(DIAGNOSTIC, VER_10_2_0_5);
			put(TUNING, VER_10_2_0_5);
		}
	};


	/*-----------------*
	 * API             *
	 *-----------------*/
	public static void logFeatureUsage(PageInfo pageInfo, String featureName, boolean checkVersion)
	{
		HttpServletRequest request = pageInfo.getServletRequest();
		logFeatureUsage(request, featureName, checkVersion);
	}
 

	/**
	 * Logs feature usage
	 * @param featureName The feature name / identifier
	 * @param request The HTTP servlet request 
	 * @param checkVersion Whether to check the minimum version required for tracking this feature.  If the target is 
	 *   on a version lower than this the call is ignored.  
	 */
 	public static void logFeatureUsage(HttpServletRequest request, String featureName, boolean checkVersion)
 	{
 		// The version gate applies only when requested, and it is skipped when there is no EM
 		// connection or the feature has no map entry; logging then goes ahead.
 		if (checkVersion)
 		{
	 		EMConnection conn = LoginController.getEMConnection(request); 		
	 		boolean isVersion = false;
	 		
	 		if (conn != null)
	 		{
	 			String version = (String) FEATURE_VERSION_MAP.get(featureName);
	 			if (version != null)
	 			{
	 				isVersion = conn.isVersionEqualOrHigher(version);	 				
	 				if (!isVersion)
	 					return;
	        	}
	 		}
 		}
 		
 		logFeatureUsage(request, featureName);
 	}


	/**
	 * Logs once per session feature usage for oracle_database type targets only.  
	 *   
	 * @param featureName The feature name / identifier  
	 */
	public static void logFeatureUsage(HttpServletRequest request, String featureName)
	{	
		String type = request.getParameter("type");
		// Only oracle_database targets are logged; any other or missing type returns before a
		// session is created.
		if (!"oracle_database".equals(type))
			return;
		
		// Track feature usage once per session
		HttpSession session = request.getSession(true);
		// One session key per feature, for example "DBFeatureUsage_Tuning".
		String attr = "DBFeatureUsage_" + featureName;
		Boolean isTrack = (Boolean) session.getAttribute(attr); 
		// Any stored value, even false, counts as already tracked.
		if (isTrack != null)
			return;
		
		String target = request.getParameter("target");
		// Returning here leaves the session unmarked, so a later request that carries a target can
		// still log the feature.
		if (target == null)
			return;
		
		
		// Dispatch the call to the target database  
		OracleCallableStatement stmt = null; 
		
		try 
		{
			Connection conn = DBUtil.getDBConnection(request, target);			
			if (s_log.isDebugEnabled())
				s_log.debug("FeatureUsageUtils.logFeatureUsage: " + conn);
			
			if (conn != null)
			{
				stmt = (OracleCallableStatement) conn.prepareCall(updateLog);
				stmt.clearParameters();
				stmt.setString(1, featureName);
				stmt.execute();
				
				if (s_log.isDebugEnabled())
					s_log.debug("FeatureUsageUtils.logFeatureUsage: Done");
				// Marked only once the usage is recorded, so a visit before login does not use up
				// the session's one recording.
				session.setAttribute(attr, new Boolean(true));
					
			}
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, so feature logging never breaks the calling page.
			s_log.error(e, e);	
		}
		finally
		{
			// Only the statement is closed here; the connection comes from DBUtil.getDBConnection
			// and is left open.
			JDBCUtil.close(stmt);
		}
	}	



	
}
