package oracle.sysman.db.uix;

import java.sql.Connection;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.db.rac.util.RacTargetUtil;
import oracle.sysman.db.util.EMDLocator;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emo.perf.metric.eng.MetricCollRequest;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorSession;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorTarget;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorTargetFactory;
import oracle.sysman.emo.perf.metric.rt.DbMetricCollectorTarget;

import org.apache.log4j.Category;

/**
 * Static helpers that tie servlet requests to the metric collector: sessions, collector targets,
 * credentials and metric lookups.
 */
public class DBUtil
    implements DBConstants
{
  /**
   * Private constructor so the class is used only through its static methods.
   */
  private DBUtil()
  {
  }
  /**
   * Wrapper method for servlet uormally called by servlet code.
   * This gets the session and credentials before calling the main collection method.
   * It calls for the registered metrics, not for any contexts.
   *
   * @param target - Target we try to get the metrics for.
   * @param targetType - Type of target; host, oracle_database, etc.
   * @param metrics - Metrics we collect data for.
   * @return Vector of metric collection results
   */
  static public Vector getMetricResults( HttpServletRequest request, String target, String targetType, String [] metrics ) throws Exception
  {
    // A null contexts array means only the registered metrics are collected.
    return getMetricResults( request, target, targetType, metrics, (Object []) null );
  }

  /**
   * Wrapper method for servlet uormally called by servlet code.
   * This gets the session and credentials before calling the main collection method.
   *
   * @param target - Target we try to get the metrics for.
   * @param targetType - Type of target; host, oracle_database, etc.
   * @param metrics - Metrics we collect data for.
   * @param contexts - context to provide to the metric collector
   * @return Vector of metric collection results
   */
  static public Vector getMetricResults( HttpServletRequest request, String target, String targetType, String [] metrics, Object [] contexts ) throws Exception
  {
    // getSession(true) creates an HTTP session if the request has none.
    HttpSession httpSession = request.getSession(true);

    MetricCollectorSession collSess = getCollectorSession( httpSession );
    MetricCollectorTarget collector = getCollectorTarget( request, target, targetType );

    Vector results = null;
    // Stays null when the factory returns no collector, so callers must check for null.
    if ( collector != null )
      results = collector.getMetricResults( collSess, metrics, contexts );
    return results;
  }

  /**
   * Get the metric collection result for a single metric for the most recent time that metric was collected.
   *
   * @param target - Target we try to get the metrics for.
   * @param targetType - Type of target; host, oracle_database, etc.
   * @param metric - metric we are trying to get data for.
   * @return MetricResult
   */
  static public MetricResult getMetricResult( HttpServletRequest request, String target, String targetType, String metric ) throws Exception
  {
    return getMetricResult( request, target, targetType, metric, null );
  }

  static public MetricResult getMetricResult( HttpServletRequest request, String target, String targetType, String metric ,Object context ) throws Exception
  {
    // The request overload also creates a session if needed.
    MetricCollectorSession collSess = getCollectorSession( request );

    MetricCollectorTarget collector = getCollectorTarget( request, target, targetType );

    MetricResult result = null;
    if ( collector != null )
      result = collector.getMetricResult( collSess, metric, context );

    return result;
  }

  /**
   * Set the metric option and send it to the metric collector.
   *
   * @param request - HttpServletRequest
   * @param target - Target we try to get the metrics for.
   * @param targetType - Type of target; host, oracle_database, etc.
   * @param metric - metric we are trying to get data for.
   * @param clientContext - context of the metric, if any
   * @param metricOption - Object describing the metric option being set.
   */
  static public void setMetricOption( HttpServletRequest request, String target, String targetType, String metric, Object clientContext, Object metricOption ) throws Exception
  {
    MetricCollectorTarget collector = getCollectorTarget( request, target, targetType );
    HttpSession session = request.getSession();
    // This call is handed the HTTP session itself, not a MetricCollectorSession as the getters
    // use.
    collector.setMetricOption( session, metric, clientContext, metricOption );
  }

  /**
   * Get the collected metrics for a given metric.
   *
   * @param target - Target we try to get the metrics for.
   * @param targetType - Type of target; host, oracle_database, etc.
   * @param metric - metric we are trying to get data for.
   * @return Vector of MetricResult
   */
  static public Vector getMetricHistory( HttpServletRequest request, String target, String targetType, String metric ) throws Exception
  {
    return getMetricHistory(request, target, targetType, metric, null);
  }

  static public Vector getMetricHistory( HttpServletRequest request, String target, String targetType, String metric ,Object context) throws Exception
  {
    HttpSession httpSession=null;

    try{
    	// If the session cannot be obtained, the stack trace is printed and null is returned
    	// instead of throwing. Callers see the same null as when there is no collector.
    	httpSession = request.getSession(true);
    } catch (Exception e){
     e.printStackTrace();
      return null;
    }
    MetricCollectorSession collSess = getCollectorSession( httpSession );
    MetricCollectorTarget collector = getCollectorTarget( request, target, targetType );

    Vector results = null;
    if ( collector != null )
      results = collector.getMetricHistory(collSess, metric, context);

    return results;
  }



  /**
   * Binary search of the metric history for a result whose compute time lies
   * within the given tolerance of the desired time.
   */
 static public MetricResult getMetricForTimestamp(HttpServletRequest request, String target, String targetType, String metric, Object context, long desiredTime, long tolerance) throws Exception
   {
     // Holds the last element probed, which is not always a match. Only the found flag decides
     // whether it is returned.
     MetricResult metricRes = null;
     boolean found = false;
     try
     {
       // The search below assumes the history is ordered by ascending compute time.
       Vector metricHist = getMetricHistory( request, target, targetType, metric, context );

       if ( metricHist != null && metricHist.size() > 0 )
       {
         int numDataPoints = metricHist.size();
         int beginIdx = 0;
         int endIdx = numDataPoints-1;

         // Returns the first probe within tolerance, not necessarily the closest one. The
         // difference must be strictly less than tolerance, so tolerance 0 accepts only an exact
         // time.
         while(beginIdx <= endIdx )
         {
           int currArraySize = endIdx - beginIdx + 1;
           int currElementIdx;

           // For an even range the lower middle is taken: begin 0, end 3 (size 4) probes index 1,
           // and size 5 probes index 2.
           if( currArraySize % 2 == 0 )
           {
             currElementIdx = beginIdx + (currArraySize) / 2 - 1;
           }
           else
           {
             currElementIdx = beginIdx + (currArraySize) / 2;
           }

           metricRes = (MetricResult) metricHist.elementAt(currElementIdx);
           long currElementTime = new Long(metricRes.getComputeTime()).longValue();

           if(currElementTime == desiredTime)
           {
             found = true;
             break;
           }
           else if(currElementTime < desiredTime)
           {
             if(desiredTime - currElementTime < tolerance)
             {
               found = true;
               break;
             }
             else if(currElementIdx == numDataPoints -1)
             {
               // The probe is at the last element and still earlier than desired, so no later data
               // point exists.
               break;
             }
             else
             {
               beginIdx = currElementIdx + 1;
             }
           }
           else
           {
             if(currElementTime - desiredTime < tolerance)
             {
               found = true;
               break;
             }
             else if(currElementIdx == 0)
             {
               // The probe is at the first element and still later than desired, so no earlier
               // data point exists.
               break;
             }
             else
             {
               endIdx = currElementIdx - 1;
             }
           }
         }
       }
     } catch ( Exception e )
     {
       // Any failure, including from the history lookup, is logged and ends in a null return
       // rather than an exception.
       s_log.error(e);
     }

     if(found)
     {
       return metricRes;
     }
     else
     {
       return null;
     }
   }


 /**
   * Get the metric collection result for a single metric at the specified time.
   *
   * @param target     - Target for which to get the metric
   * @param targetType - Type of target; host, oracle_database, etc.
   * @param metric     - metric the data for which is requested
   * @param context    - context for the metric
   * @param desiredTime - Time for which the metric is requested
   *
   * @return MetricResult response for the metric for the requested time
   */
  static public MetricResult getMetricResultAtTime( HttpServletRequest request, String target,
                                                    String targetType, String metric, Object context,
                                                    long desiredTime)  throws Exception
  {
    // The point-in-time lookup is left to the collector; null is returned when there is no
    // collector.
    MetricCollectorSession collSess = getCollectorSession( request );

    MetricCollectorTarget collector = getCollectorTarget( request, target, targetType );

    MetricResult result = null;
    if ( collector != null )
      result = collector.getMetricResultAtTime(collSess, metric, context, desiredTime);

    return result;
  }

 



  /**
   * Creates/refreshes the collector target.
   *
   * @param request - HttpServletRequest
   * @param targetName - target to create
   * @param targetType - type of target
   * @param create - create this target? Will be true in most cases unless really trying to get target and nothing else.
   *
   * @return MetricCollectorTarget created
   */
  static public MetricCollectorTarget getCollectorTarget( HttpServletRequest request, String targetName, String targetType ) throws Exception
  {
    // By default we'll create the target if it's not totally created.
    return getCollectorTarget(request, targetName, targetType, true);
  }

  /**
   * Credentials are looked up again on every call. They may be null for target types other than
   * database and host, and are passed on to the factory that way.
   */
  static public MetricCollectorTarget getCollectorTarget( HttpServletRequest request, String targetName, String targetType, boolean create ) throws Exception
  {
    MetricCollectorTarget target = null;

    HttpSession httpSess = request.getSession(true);
    ServletContext servletContext = httpSess.getServletContext();

    // For RAC members these are the RAC database credentials for this instance, as resolved below.
    String creds[] = getCredential( request, targetName, targetType );

    target =
        MetricCollectorTargetFactory.getFactory(servletContext).
          getTarget( httpSess, targetName, targetType, creds, create );

    return target;
  }

  static public String[] getCredential( HttpServletRequest request, String targetName, String targetType )
  {
	  
	    HttpSession httpSess = request.getSession(true);
	    ServletContext servletContext = httpSess.getServletContext();
    String [] creds = null;
    // compareTo == 0 is an exact, case-sensitive match. targetType must not be null or this line
    // throws.
    if ( targetType.compareTo( "oracle_database" ) == 0 ||
         targetType.compareTo( "rac_database" ) == 0 )
    {
      // If the target is part of a RAC database, the credentials are looked up
      // under the RAC database name and type, together with the instance name.
      if ( RacTargetUtil.isRac(servletContext, request, targetName, targetType) )
      {
    	  String racTargetName = RacTargetUtil.getRacTargetName(servletContext, request, targetName, targetType, false);
    	  String instName = RacTargetUtil.getRacInstName(servletContext, request, targetName, targetType, false);
    	  // Only the local copy changes. The lookup below uses rac_database whatever type the
    	  // caller passed, and the caller's value is unaffected.
    	  targetType = "rac_database";
    	  creds = DBCredentialsManager.getCredentials( httpSess, racTargetName, targetType, instName, false );
      }
      else
        creds = DBCredentialsManager.getCredentials( httpSess, targetName, targetType );
    }
    else if ( targetType.compareTo( "host" ) == 0 )
    {
      // For hosts the only credential is the located EMD url
      creds = new String[1];
      // Hosts get a one-element array holding the located EMD url.
      creds[0] = EMDLocator.locateEMD(servletContext, request, targetName, targetType);
    }

    // null for any target type other than database, RAC database and host.
    return creds;
  }


  static public String getDbCredentialsString( HttpServletRequest request, String targetName, String targetType ) throws Exception
  {
    String credentials = null;
    // Goes straight to DBCredentialsManager, so the RAC name mapping in getCredential does not
    // apply here.
    String[] creds = DBCredentialsManager.getCredentials( request, targetName, targetType );
    // Expects at least four elements, joined with commas: {"a","b","c","d"} gives "a,b,c,d".
    if ( creds != null )
      credentials =
        new StringBuffer().append(creds[0]).append(",")
                          .append(creds[1]).append(",")
                          .append(creds[2]).append(",")
                          .append(creds[3]).toString();

    return credentials;
  }


  static public MetricCollectorSession getCollectorSession( HttpServletRequest request )
  {
    // A new wrapper is made on every call; nothing is cached here.
    MetricCollectorSession collSess = new MetricCollectorSession(request.getSession(true));
    return collSess;
  }

  static public MetricCollectorSession getCollectorSession( HttpSession httpSess )
  {
    MetricCollectorSession collSess = new MetricCollectorSession(httpSess);
    return collSess;
  }

  static public MetricResult getResultFromSet( String metric, Vector resList )
  {
    // A null metric or list gives null instead of an exception.
    if ( metric == null || resList == null )
      return null;

    MetricResult result = null;

    for ( int i = 0; i < resList.size(); ++i )
    {
      // Every element must be a MetricCollRequest, or the cast throws ClassCastException. The
      // first request with a matching id wins, even if its result is null.
      MetricCollRequest request = (MetricCollRequest) resList.elementAt(i);
      if ( metric.equals( request.getMetricId() ) )
      {
        return request.getResult();
      }
    }

    return null;
  }




  static private String AUTO_REFRESH_RATE = "15";
  static private String MANUAL_REFRESH_RATE = "-1";
  static private String REFRESH_MODE = "REFRESH_MODE";
  static private String AUTO_MODE = "AUTO";
  static private String MANUAL_MODE = "MANUAL";


  /**
   * The target is always looked up as oracle_database. getCredential still maps it to the RAC
   * database when the name belongs to one.
   */
  static  public Connection getDBConnection( HttpServletRequest request, String target ) throws Exception
  {
    HttpSession httpSession=null;

    try{
    	httpSession = request.getSession(true);
    } catch (Exception e){
     e.printStackTrace();
      return null;
    }

    MetricCollectorTarget collector = getCollectorTarget( request, target, "oracle_database" );
    DbMetricCollectorTarget dbCollector = null;
    // Only the database collector can supply a JDBC connection; any other collector, or none,
    // gives null.
    if ( collector instanceof DbMetricCollectorTarget )
    {
      dbCollector = (DbMetricCollectorTarget) collector;
      Connection conn = (Connection)dbCollector.getConnection( null );
      return conn;
    }
    else
    {
      return null;
    }
  }

  /**
   * Log category used when a timestamp lookup fails.
   */
  static private Category s_log = Category.getInstance("em.db.perf.misc");
}
