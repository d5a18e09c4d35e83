/*
 * Builds the link strings for the console's database performance pages, including sessions, locks,
 * SQL detail and tuning, waits, workload repository snapshots, ADDM and init parameters. Every
 * method is static and shares no state; each one joins a context path, a controller path, a query
 * with an event and, in most cases, target and type parameters. Many overloads fill in defaults
 * such as doLoad, RT_15 or null and pass on to the fullest form. Several builders call another
 * builder and append more "&name=value" pairs, so the base link they extend must already contain
 * its '?'. Target names and some free-text values go through URLUtil.encode, and every other value
 * is appended exactly as given.
 */
package oracle.sysman.db.adm;

import java.util.HashMap;

import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.DBObjectDescriptor;
import oracle.sysman.emo.adm.DBObjectDescriptors;
import oracle.sysman.emo.perf.hist.Interval;

/*
 * This class defines various methods which provide performance page level URLs
 */
public class LinkingUtil
{
  /**
   * Links to the instance sitemap with event doLoad. The int page number is appended as decimal
   * digits, so getRunADDMNowURLFromDBPerfPage passing 2 produces a link ending in "&pageNum=2".
   * Only the target name goes through URLUtil.encode; the type is written as given.
   */
  public static String getHomepageURL(int nPageNum, String sContextPath, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath)
      .append("/console/")
      .append("database/instance/sitemap")
      .append("?event=doLoad")
      .append("&target=")
      .append(URLUtil.encode(sTarget))
      .append("&type=")
      .append(sTargetType)
      .append("&pageNum=")
      .append(nPageNum)
      .toString();
  }

  /**
   * Passes a null serial number, so the five-argument form leaves the serialNum parameter out
   * entirely instead of writing an empty value.
   */
  public static String getSessionDetailsURL(String sContextPath, String sSessionID, String sTarget, String sTargetType)
  {
    return getSessionDetailsURL( sContextPath,  sSessionID,  null,  sTarget,  sTargetType);
  }
  
  /**
   * Uses the fixed sessionDetails controller with event doLoad and always ends with
   * viewBy=userLocks and source=locks. A null sSerialNum drops the whole "&serialNum=..." pair.
   * The session ID is not checked, and StringBuffer writes a null one as the text "null". Here the
   * session ID comes before the target, which is a different order from the longer overloads, so
   * arguments must be passed in this exact order.
   */
  public static String getSessionDetailsURL(String sContextPath, String sSessionID, String sSerialNum, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/sessionDetails").append("?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&SID=").append(sSessionID).append(sSerialNum == null ? "" : new StringBuffer().append("&serialNum=").append(sSerialNum).toString()).append("&viewBy=userLocks&source=locks").toString();
  }

  /**
   * This is the shortest overload of the chain that takes a controller path from the caller. It
   * supplies a null serial number, and the next overloads add "RT_15" and then null edges.
   */
  public static String getSessionDetailsURL(String sContextPath, String sControllerPath, String sEvent, String sTarget, String sTargetType, String sSessionID, String sSourcePage, String sPageNum)
  {
    return getSessionDetailsURL(sContextPath, sControllerPath, sEvent, sTarget, sTargetType, sSessionID, null, sSourcePage, sPageNum); 
  }


  /**
   * Supplies "RT_15" as the refresh choice. This is the only non-null default the session details
   * chain adds.
   */
  public static String getSessionDetailsURL(String sContextPath, String sControllerPath, String sEvent, String sTarget, String sTargetType, String sSessionID, String sSerialNum, String sSourcePage, String sPageNum)
  {
    return getSessionDetailsURL(sContextPath,  sControllerPath,  sEvent,  sTarget,  sTargetType,  sSessionID,  sSerialNum,  sSourcePage,  sPageNum,  "RT_15");
  }

  /**
   * Passes null for both edges, so the final builder writes neither leftEdge nor rightEdge.
   */
  public static String getSessionDetailsURL(String sContextPath, String sControllerPath, String sEvent, String sTarget, String sTargetType, String sSessionID, String sSerialNum, String sSourcePage, String sPageNum, String sRefreshChoice)
  {
	  return getSessionDetailsURL( sContextPath,  sControllerPath,  sEvent,  sTarget,  sTargetType, sSessionID, sSerialNum, sSourcePage,  sPageNum,  sRefreshChoice,  null,  null);
  }
  /**
   * This is the fullest real-time session details form. The controller path is appended right
   * after the context path and "?event=" follows it, so the path must start with a slash and carry
   * no query of its own. Serial number, leftEdge and rightEdge are optional and are skipped when
   * null. source, pageNum and refreshChoice are always written, and a null value appears as
   * "null".
   */
  public static String getSessionDetailsURL(String sContextPath, String sControllerPath, String sEvent, String sTarget, String sTargetType, String sSessionID, String sSerialNum, 
		  String sSourcePage, String sPageNum, String sRefreshChoice, String sLeftEdge, String sRightEdge)
  {
    return new StringBuffer().append(sContextPath).append(sControllerPath).append("?event=")
      .append(sEvent).append("&target=")
      .append(URLUtil.encode(sTarget))
      .append("&type=")
      .append(sTargetType).append("&SID=")
      .append(sSessionID)
      .append(sSerialNum == null ? "" : new StringBuffer().append("&serialNum=").append(sSerialNum).toString())
      .append("&source=")
      .append(sSourcePage)
      .append("&pageNum=")
      .append(sPageNum)
      .append("&refreshChoice=")
      .append(sRefreshChoice)
      .append(sLeftEdge == null ? "" : new StringBuffer().append("&leftEdge=").append(sLeftEdge).toString())
      .append(sRightEdge == null ? "" : new StringBuffer().append("&rightEdge=").append(sRightEdge).toString())
      .toString();
  }
  
  /**
   * Historical form of the session details link. It writes startTimestamp and endTimestamp and
   * always ends with refreshChoice=HIST_CUST, so it takes no refresh argument. Only the serial
   * number and the two edges are skipped when null. The timestamps are written even when null.
   */
  public static String getSessionDetailsHistoricalURL (String sContextPath, String sControllerPath, String sEvent, String sTarget, String sTargetType, String sSessionID, String sSerialNum, String sSourcePage, String sPageNum, String sStartTime, String sEndTime, String sLeftEdge, String sRightEdge)
  {
	return new StringBuffer().append(sContextPath).append(sControllerPath)
		  .append("?event=").append(sEvent)
		  .append("&target=").append(URLUtil.encode(sTarget))
		  .append("&type=").append(sTargetType)
		  .append("&SID=").append(sSessionID)
		  .append(sSerialNum == null ? "" : new StringBuffer().append("&serialNum=").append(sSerialNum).toString())
		  .append("&source=").append(sSourcePage)
		  .append("&pageNum=").append(sPageNum)
		  .append("&startTimestamp=").append(sStartTime)
		  .append("&endTimestamp=").append(sEndTime)
		  .append(sLeftEdge == null ? "" : new StringBuffer().append("&leftEdge=").append(sLeftEdge).toString())
		  .append(sRightEdge == null ? "" : new StringBuffer().append("&rightEdge=").append(sRightEdge).toString())
		  .append("&refreshChoice=").append("HIST_CUST")
		  .toString();
  }

  /**
   * Unlike the session details builders, this one writes the serial number with no null check. The
   * sReferenceValue argument is emitted under the name refreshChoice.
   */
  public static String getSessionStatisticsURL(String sContextPath, String sControllerPath, String sEvent, String sTarget, String sTargetType, String sSessionID, String sSerialNum, String sReferenceValue)
  {
    return new StringBuffer().append(sContextPath).append(sControllerPath)
      .append("?event=").append(sEvent)
      .append("&target=").append(URLUtil.encode(sTarget))
      .append("&type=").append(sTargetType).append("&SID=")
      .append(sSessionID)
      .append("&serialNum=")
      .append(sSerialNum)
      .append("&refreshChoice=")
      .append(sReferenceValue)
      .toString();
  }

  /**
   * Both the target name and the service name go through URLUtil.encode. The page number and
   * refresh choice are appended as given, and a null for either appears as "null".
   */
  public static String getServiceDetailsURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sService, String sPageNum, String sRefreshChoice)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/serviceDetails").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&service=").append(URLUtil.encode(sService)).append("&pageNum=").append(sPageNum).append("&refreshChoice=").append(sRefreshChoice).toString();
  }

  /**
   * Same layout as getServiceDetailsURL, with an encoded module parameter placed between service
   * and pageNum.
   */
  public static String getSMDetailsURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sService, String sModule, String sPageNum, String sRefreshChoice)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/SMDetails").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&service=").append(URLUtil.encode(sService)).append("&module=").append(URLUtil.encode(sModule)).append("&pageNum=").append(sPageNum).append("&refreshChoice=").append(sRefreshChoice).toString();
  }

  /**
   * Service, module and action each go through URLUtil.encode before being appended on the
   * SMADetails controller.
   */
  public static String getSMADetailsURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sService, String sModule, String sAction, String sPageNum)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/SMADetails").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&service=").append(URLUtil.encode(sService)).append("&module=").append(URLUtil.encode(sModule)).append("&action=").append(URLUtil.encode(sAction)).append("&refreshChoice=").append(sPageNum).toString();
  }

  /**
   * The client identifier goes through URLUtil.encode, and the final argument is written as the
   * refreshChoice parameter.
   */
  public static String getClientDetailsURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sClient, String sPageNum)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/clientDetails").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&client=").append(URLUtil.encode(sClient)).append("&refreshChoice=").append(sPageNum).toString();
  }

  /**
   * The five SQL trace admin builders from here on share one layout and differ only in the
   * controller path. In each, sBackPageNum is written as refreshChoice and sBackPage as source,
   * and only the target is encoded.
   */
  public static String getSQLTraceAdminServiceURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/SQLTraceEnableService").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).toString();
  }

  /**
   * Same parameters as getSQLTraceAdminServiceURL, sent to the SQLTraceEnableSM controller.
   */
  public static String getSQLTraceAdminSMURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/SQLTraceEnableSM").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).toString();
  }

  /**
   * Same parameters as getSQLTraceAdminServiceURL, sent to the SQLTraceEnableSMA controller.
   */
  public static String getSQLTraceAdminSMAURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/SQLTraceEnableSMA").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).toString();
  }

  /**
   * Same parameters as getSQLTraceAdminServiceURL, sent to the SQLTraceEnableClient controller.
   */
  public static String getSQLTraceAdminClientURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/SQLTraceEnableClient").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).toString();
  }

  /**
   * Same parameters as getSQLTraceAdminServiceURL, sent to the SQLTraceEnableSession controller.
   */
  public static String getSQLTraceAdminSessionURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/SQLTraceEnableSession").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).toString();
  }

  /**
   * The three public trace wrappers differ only in the event name they pass to _getSQLTraceURLs.
   * This one passes enableSQLTrace.
   */
  public static String getSQLTraceEnable10g(String sContextPath, String sTarget, String sTargetType, int sid, int serial, String cancelURL)
  {
    return _getSQLTraceURLs(sContextPath, "enableSQLTrace", sTarget, sTargetType, sid, serial, cancelURL);
  }

  /**
   * Passes the event doEnableSQLTrace to the same topSessions controller.
   */
  public static String getSQLTraceEnablePre10g(String sContextPath, String sTarget, String sTargetType, int sid, int serial, String cancelURL)
  {
    return _getSQLTraceURLs(sContextPath, "doEnableSQLTrace", sTarget, sTargetType, sid, serial, cancelURL);
  }

  /**
   * Passes the event disableSQLTrace. The sid, serial and cancel link are handled the same way as
   * in the enable variants.
   */
  public static String getSQLTraceDisable(String sContextPath, String sTarget, String sTargetType, int sid, int serial, String cancelURL)
  {
    return _getSQLTraceURLs(sContextPath, "disableSQLTrace", sTarget, sTargetType, sid, serial, cancelURL);
  }

  /**
   * Shared builder for the topSessions trace actions. sid and serial are ints appended as decimal,
   * so sid 42 and serial 7 give "&sid=42&selectedSerial=7". The whole cancelURL goes through
   * URLUtil.encode and travels as the value of one parameter. The parameter name here is lowercase
   * sid, unlike the SID used by the session details links.
   */
  private static String _getSQLTraceURLs(String sContextPath, String sEvent, String sTarget, String sTargetType, int sid, int serial, String cancelURL)
  {
    return new StringBuffer().append(sContextPath)  
      .append("/console/database/instance/topSessions")
      .append("?event=")
      .append(sEvent)
      .append("&target=")
      .append(URLUtil.encode(sTarget))
      .append("&type=")
      .append(sTargetType)
      .append("&sid=")
      .append(sid)
      .append("&selectedSerial=")
      .append(serial)
      .append("&cancelURL=")
      .append(URLUtil.encode(cancelURL)).toString();
  }

  /**
   * sBackPage is written as viewChoice here, not as source as in the trace and aggregation admin
   * builders. The page number follows it.
   */
  public static String getSqlHistoryURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPage, String sPageNum)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/sqlHistory").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&viewChoice=").append(sBackPage).append("&pageNum=").append(sPageNum).toString();
  }

  /**
   * The aggregation admin builders use the SQL trace admin layout, with refreshChoice taken from
   * sBackPageNum and source from sBackPage. They differ only in the controller path, here SMAdmin.
   */
  public static String getAggregationAdminSMURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/SMAdmin").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).toString();
  }

  /**
   * Same layout as getAggregationAdminSMURL on the SMAAdmin controller.
   */
  public static String getAggregationAdminSMAURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/SMAAdmin").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).toString();
  }

  /**
   * Same layout as getAggregationAdminSMURL on the clientAdmin controller.
   */
  public static String getAggregationAdminClientURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/clientAdmin").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).toString();
  }

  /**
   * Extends the trace admin layout with a trailing service parameter. The service is appended as
   * given, while the service details builders pass it through URLUtil.encode.
   */
  public static String getModuleSQLTraceAdminURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage, String sService)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/moduleSQLTraceEnable").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).append("&service=").append(sService).toString();
  }

  /**
   * Same parameters as getModuleSQLTraceAdminURL, sent to the moduleAdmin controller.
   */
  public static String getModuleAggregationAdminURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage, String sService)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/moduleAdmin").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).append("&service=").append(sService).toString();
  }

  /**
   * Adds module after service, and both are appended as given. Callers scoping down to an action
   * pass both the parent service and the parent module.
   */
  public static String getActionSQLTraceAdminURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage, String sService, String sModule)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/actionSQLTraceEnable").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).append("&service=").append(sService).append("&module=").append(sModule).toString();
  }

  /**
   * Same parameters as getActionSQLTraceAdminURL, sent to the actionAdmin controller.
   */
  public static String getActionAggregationAdminURL(String sContextPath, String sEvent, String sTarget, String sTargetType, String sBackPageNum, String sBackPage, String sService, String sModule)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/actionAdmin").append("?event=").append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&refreshChoice=").append(sBackPageNum).append("&source=").append(sBackPage).append("&service=").append(sService).append("&module=").append(sModule).toString();
  }

  /**
   * Passes null for the target name and type, so the property map holds null under both the target
   * key and the type key.
   */
  public static String getObjectURL(String event, String schema, String objName, String objType, String contextPath, String cancelURL)
  {
    return getObjectURL(event, schema, objName, objType, contextPath, cancelURL, null, null);
  }

  /**
   * Builds the link to a database object's page. Partition types are folded into their parent
   * type, props collects the query values, and DBObjectDescriptors.getDescriptor supplies the
   * controller path for the folded type. The method returns null when no descriptor exists, so
   * callers must handle a null link. For example, objType "INDEX PARTITION" is looked up, and sent
   * as otype, as "INDEX".
   */
  public static String getObjectURL(String event, String schema, String objName, String objType, String contextPath, String cancelURL, String targetName, String targetType)
  {

    // The folding happens before both the otype entry and the descriptor lookup, so both use the
    // parent type. Any other type string, including null, passes through unchanged.
    if ("TABLE PARTITION".equals(objType))
    {
      objType = "TABLE";
    }
    else if ("INDEX PARTITION".equals(objType))
    {
      objType = "INDEX";
    }

    // The map keys become the query parameter names that URLUtil.getURL receives together with the
    // controller path.
    HashMap props = new HashMap();
    props.put("sname", schema);
    props.put("oname", objName);
    props.put("otype", objType);
    props.put("target", targetName);
    props.put("type", targetType);

    DBObjectDescriptor objectDesc = DBObjectDescriptors.getDescriptor(objType);
    // Without a descriptor there is no controller path to build on, so the method stops here and
    // the map is discarded.
    if (objectDesc == null)
    {
      return null;
    }

    // The descriptor's path is appended straight to the context path with no separator added, so
    // the path must supply its own leading slash.
    String controllerURL = new StringBuffer().append(contextPath).append(objectDesc.getUrl()).toString();
    // event and cancelURL join the map only after the lookup succeeds. Their position in the final
    // query is whatever URLUtil.getURL produces from the map.
    props.put("event", event);
    props.put("cancelURL", cancelURL);

    return URLUtil.getURL(controllerURL, props);
  }

  /**
   * Produces the same string as getBlockingLocksURL. "?event=doLoad" is part of the fixed path
   * text, so every later parameter starts with '&'.
   */
  public static String getBlockingLocksURLforCancel(String sContextPath, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/lock?event=doLoad").append("&viewBy=blockingLocks").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).toString();
  }

  /**
   * Opens the lock page filtered to blocking locks, with the encoded target after the viewBy
   * parameter.
   */
  public static String getBlockingLocksURL(String sContextPath, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/lock?event=doLoad").append("&viewBy=blockingLocks").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).toString();
  }

  /**
   * Uses the same lock controller with viewBy=allLocks. The other parameters are the same as in
   * getBlockingLocksURL.
   */
  public static String getAllLocksURL(String sContextPath, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/lock?event=doLoad").append("&viewBy=allLocks").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).toString();
  }

  /**
   * Opens the kill-session page on the fixed sessionDetails controller with event loadKillSession.
   * This form writes no serial number.
   */
  public static String getKillSessionURL(String sContextPath, String sSessionID, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/sessionDetails").append("?event=loadKillSession").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&SID=").append(sSessionID).toString();
  }

  /**
   * Variant that takes the controller path from the caller. It always writes the serial number,
   * and a null one appears as "null".
   */
  public static String getKillSessionURL(String sContextPath, String sControllerPath, String sTarget, String sTargetType, String sSessionID, String sSerialNum)
  {
    return new StringBuffer().append(sContextPath).append(sControllerPath).append("?event=loadKillSession").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&SID=").append(sSessionID).append("&serialNum=").append(sSerialNum).toString();
  }

  /**
   * Em2go path variant of top sessions with a fixed doLoad event and no refresh choice.
   */
  public static String getTopSessionsEm2goURL(String sContextPath, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/em2go/instance/topSessions?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).toString();
  }
  
  /**
   * Defaults the event to doLoad. The next overload then defaults the refresh choice to RT_15.
   */
  public static String getTopSessionsURL(String sContextPath, String sTarget, String sTargetType)
  {
    return getTopSessionsURL(sContextPath, "doLoad", sTarget,  sTargetType); 
  }
  
  /**
   * Supplies "RT_15", so the shorter overloads of this name all produce links ending in
   * "&refreshChoice=RT_15".
   */
  public static String getTopSessionsURL(String sContextPath, String event, String sTarget, String sTargetType)
  {
	return getTopSessionsURL( sContextPath,  event,  sTarget,  sTargetType,  "RT_15");
  }
  
  /**
   * The argument named sPageNum is written as refreshChoice. The query starts right after the '?'
   * in the path text with "event=".
   */
  public static String getTopSessionsURL(String sContextPath, String event, String sTarget, String sTargetType, String sPageNum)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/topSessions?")
    .append("event=")
    .append(event)
    .append("&target=")
    .append(URLUtil.encode(sTarget)).append("&type=")
    .append(sTargetType)
    .append("&refreshChoice=")
    .append(sPageNum)
    .toString();
  }

  /**
   * Extends the default top sessions link (doLoad, RT_15) with a tsvb parameter that has been
   * passed through URLUtil.encode. The result ends "&refreshChoice=RT_15&tsvb=" followed by the
   * encoded view name.
   */
  public static String getTopSessionsViewBy(String sContextPath, String sTarget, String sTargetType, String sViewBy)
  {
    return new StringBuffer().append(getTopSessionsURL(sContextPath, sTarget, sTargetType)).append("&tsvb=")
      .append(URLUtil.encode(sViewBy)).toString();
  }

  /**
   * Extends the em2go top sessions link with tsvb. The view name is appended as given.
   */
  public static String getTopSessionsEm2goViewBy(String sContextPath, String sTarget, String sTargetType, String sViewBy)
  {
    return new StringBuffer().append(getTopSessionsEm2goURL(sContextPath, sTarget, sTargetType)).append("&tsvb=")
      .append(sViewBy).toString();
  }

  /**
   * Lists all sessions on the allSessions controller with an event chosen by the caller and no
   * refresh choice.
   */
  public static String getBrowseSessionsURL(String sContextPath, String event, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/allSessions")
      .append("?event=").append(event).append("&target=")
      .append(URLUtil.encode(sTarget))
      .append("&type=")
      .append(sTargetType).toString();
  }

  /**
   * This link puts '$'-separated segments right after the controller path and places the
   * "?event=doLoad" query last. The target is encoded, and the metric values are appended as
   * given. sMetricColDesc is written as metric and sMetricDesc as metricColumn.
   */
  public static String getMetricDetailURL(String sContextPath, String sMetricColDesc, String sMetricDesc, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath)
      .append("/console/monitoring/metricDetail")
      .append("$hasInfo=false$pageType=byDay")
      .append("$type=")
      .append(sTargetType)
      .append("$target=")
      .append(URLUtil.encode(sTarget))
      .append("$metric=")
      .append(sMetricColDesc)
      .append("$metricColumn=")
      .append(sMetricDesc)
      .append("?event=doLoad").toString();
  }

  /**
   * Passes keepOriginal false, so a refresh choice of RT_15 is turned into RT_MAN.
   */
  public static String getSQLDetailsURL10g(String contextPath, String targetName,String targetType, String sqlID, String planHash, String refreshChoice, String beginTime, String endTime, String scLeft, String scRight, String event, String pageNum)
  {
      return getSQLDetailsURL10g( contextPath,  targetName, targetType,  sqlID,  planHash,  refreshChoice,  beginTime,  endTime,  scLeft,  scRight,  event,  pageNum, false);
  }
  
  /**
   * Builds the SQL detail link keyed by sql_id. The event defaults to doLoad. The timestamps,
   * edges and page number are each added only when non-null and non-empty. For example, with
   * planHash "-1", refreshChoice null, beginTime "" and pageNum "3", the query holds event,
   * target, type, sql_id, refreshChoice=RT_MAN and pageNum=3.
   */
  public static String getSQLDetailsURL10g(String contextPath, String targetName,String targetType, String sqlID, String planHash, String refreshChoice, String beginTime, String endTime, String scLeft, String scRight, String event, String pageNum, boolean keepOriginal)
  {
    // The StringBuffer(String) constructor throws NullPointerException on a null contextPath. The
    // append-based builders would write "null" instead.
    StringBuffer url = new StringBuffer(contextPath);
    url.append("/console/database/instance/sqlDetail");

    if (event == null){
      event = "doLoad";
    }

    url.append("?event=").append(event);
    url.append("&target=").append(URLUtil.encode(targetName));
    url.append("&type=").append(targetType);
    // sqlID is appended with no null check and no encoding.
    url.append("&").append("sql_id").append("=").append(sqlID);

    // Both null and "-1" suppress planHashValue. An empty string is not filtered, so it produces
    // "&planHashValue=" with no value.
    if (planHash != null && !planHash.equals("-1")){
      url.append("&").append("planHashValue").
        append("=").append(planHash);
    }

    // default to manual refresh unless the caller wants to keep a real-time choice
    if (refreshChoice == null || refreshChoice.length() == 0 || (!keepOriginal && "RT_15".equals(refreshChoice))){
      refreshChoice = "RT_MAN";
    }

    // The refresh choice is always written after normalization. Null becomes RT_MAN. "RT_15"
    // becomes RT_MAN when keepOriginal is false and stays RT_15 when it is true. "HIST_CUST" is
    // kept in both cases.
    url.append("&refreshChoice=").append(refreshChoice);

    // The two timestamps and the two edges are tested independently, so one of a pair can appear
    // without the other.
    if (beginTime != null && beginTime.length() > 0) {
      url.append("&beginTimestamp=").append(beginTime);
    }
    if (endTime != null && endTime.length() > 0) {
      url.append("&endTimestamp=").append(endTime);
    }
    if (scLeft != null && scLeft.length() > 0) {
      url.append("&leftEdge=").append(scLeft);
    }
    if (scRight != null && scRight.length() >0) {
      url.append("&rightEdge=").append(scRight);
    }
    if (pageNum != null && pageNum.length() > 0) {
      url.append("&pageNum=").append(pageNum);
    }
    return url.toString();
  }

  /**
   * Passes keepOriginal false, which under the condition below always produces RT_MAN.
   */
  public static String getRTSQLDetailsURLPre10g(String contextPath, String targetName,String targetType, String user, String hash, String address, String child, String planHash, String refreshChoice, String event, String pageNum)
  {
    return getRTSQLDetailsURLPre10g( contextPath,  targetName, targetType,  user,  hash,  address,  child,  planHash, refreshChoice,  event,  pageNum,  false);
  }
  
  /**
   * Builds the link for pre-10g SQL, which is identified by hash, optionally narrowed by address
   * and child number. Address and user are skipped when null or empty. Child and plan hash are
   * skipped when null or "-1". Event and page number follow the same rules as in
   * getSQLDetailsURL10g.
   */
  public static String getRTSQLDetailsURLPre10g(String contextPath, String targetName,String targetType, String user, String hash, String address, String child, String planHash, String refreshChoice, String event, String pageNum, boolean keepOriginal)
  {
    // As in the 10g form, a null contextPath makes the constructor throw NullPointerException.
    StringBuffer url = new StringBuffer(contextPath);
    url.append("/console/database/instance/sqlDetail");
    if (event == null) event = "doLoad";
    url.append("?event=").append(event);
    url.append("&target=").append(URLUtil.encode(targetName));
    url.append("&type=").append(targetType);
    // The hash is appended with no check, so a null hash appears as "sqlHash=null".
    url.append("&").append("sqlHash").append("=").append(hash);

    if (address != null && address.length() > 0){
      url.append("&").append("sqlAddr").append("=").append(address);
    }
    // Only the exact string "-1" is filtered, so a child number of "0" is kept.
    if (child != null && !child.equals("-1")){
      url.append("&").append("childNum").append("=").append(child);
    }
    if (planHash != null && !planHash.equals("-1")){
      url.append("&").append("planHashValue").
        append("=").append(planHash);
    }

    // The user is written as dbUser and is the last identifying parameter before refreshChoice.
    if (user != null && user.length() > 0){
      url.append("&").append("dbUser").append("=").append(user);
    }

    // real-time details never carry a historical refresh choice
    if (!keepOriginal || refreshChoice == null || refreshChoice.length() == 0 || "HIST_CUST".equals(refreshChoice)){
      refreshChoice = "RT_MAN";
    }
    // With keepOriginal false the result is RT_MAN whatever was passed. With keepOriginal true,
    // "RT_15" stays RT_15, while "HIST_CUST", null or "" become RT_MAN.
    url.append("&refreshChoice=").append(refreshChoice);

    if (pageNum != null && pageNum.length() > 0){
      url.append("&pageNum=").append(pageNum);
    }

    return url.toString();
  }

  /**
   * Historical pre-10g SQL detail link. It has no refresh argument, and the hash, plan hash,
   * timestamps, edges and page number follow the same presence rules as the other SQL detail
   * builders.
   */
  public static String getHistSQLDetailsURLPre10g(String contextPath, String targetName,String targetType, String hash, String planHash, String beginTime, String endTime, String scLeft, String scRight, String event, String pageNum)
  {
    // A null contextPath throws NullPointerException from this constructor.
    StringBuffer url = new StringBuffer(contextPath);

    url.append("/console/database/instance/sqlDetail");

    if (event == null){
      event = "doLoad";
    }
    url.append("?event=").append(event);
    url.append("&target=").append(URLUtil.encode(targetName));
    url.append("&type=").append(targetType);
    url.append("&").append("sqlHash").append("=").append(hash);

    if (planHash != null && !planHash.equals("-1")){
      url.append("&").append("planHashValue").
        append("=").append(planHash);
    }

    // Always written as HIST_CUST, placed before the optional time and edge parameters.
    url.append("&refreshChoice=").append("HIST_CUST");

    if (beginTime != null && beginTime.length() > 0) {
      url.append("&beginTimestamp=").append(beginTime);
    }

    if (endTime != null && endTime.length() > 0) {
      url.append("&endTimestamp=").append(endTime);
    }

    if (scLeft != null && scLeft.length() > 0) {
      url.append("&leftEdge=").append(scLeft);
    }

    if (scRight != null && scRight.length() >0) {
      url.append("&rightEdge=").append(scRight);
    }

    if (pageNum != null && pageNum.length() > 0) {
      url.append("&pageNum=").append(pageNum);
    }

    return url.toString();
  }

  /**
   * Sends user viewing through getObjectURL with type USER and an empty schema. The result depends
   * on the descriptor registered for USER and is null when none exists.
   */
  public static String getViewUserURL(String contextPath, String targetName,String targetType, String user,String cancelUrl)
  {
    return getObjectURL("view", "", user, "USER", contextPath, cancelUrl, targetName, targetType);
  }

  /**
   * The event comes from the caller and no refresh choice is written. The historical top SQL
   * builders append to this link.
   */
  public static String getTopSqlURL(String contextPath, String targetName,String targetType, String event)
  {
    return new StringBuffer().append(contextPath)
      .append("/console/database/instance/topSqls").append("?event=")
      .append(event).append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .toString();
  }

  /**
   * Appends refreshChoice=1 to the plain top SQL link, so the result ends
   * "&type=<type>&refreshChoice=1".
   */
  public static String getTopSqlHistoricalURL(String contextPath, String targetName,String targetType, String event)
  {
    return new StringBuffer().append(getTopSqlURL(contextPath, targetName, targetType,  event))
      .append("&refreshChoice=1")
      .toString();
  }

  /**
   * Defaults the event to doLoad for the historical top SQL link.
   */
  public static String getTopSqlHistoricalURL(String contextPath, String targetName,String targetType)
  {
    return getTopSqlHistoricalURL(contextPath, targetName, targetType, "doLoad");
  }

  /**
   * Builds the doLoad historical link with refreshChoice=1. When img is non-null, the string
   * returned by img.getParametersForLink() is appended exactly as returned. A null img gives the
   * plain historical link.
   */
  public static String getTopSqlHistoricalURL(String contextPath, String targetName,String targetType, Interval img) {
    String url = getTopSqlURL(contextPath, targetName, targetType, "doLoad");
    StringBuffer urlBuf = new StringBuffer(url);
    urlBuf.append("&refreshChoice=1");
    if (img != null){
      urlBuf.append(img.getParametersForLink());
    }
    return urlBuf.toString();
  }

  /**
   * Opens the top SQL report with event doLoad and no report type.
   */
  public static String getTopSqlReportURL(String contextPath, String targetName,String targetType)
  {
    return new StringBuffer().append(contextPath)
      .append("/console/database/instance/topSqlReport")
      .append("?event=doLoad")
      .append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .toString();
  }

  /**
   * Adds reportType, with viewBy appended as given.
   */
  public static String getTopSqlReportURL(String contextPath, String targetName,String targetType,String viewBy)
  {
    return new StringBuffer().append(contextPath)
      .append("/console/database/instance/topSqlReport")
      .append("?event=doLoad")
      .append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .append("&reportType=").append(viewBy)
      .toString();
  }

  /**
   * The controller path comes from the caller. pageNum, rateType, refreshChoice and formatChoice
   * are always written, and only the target is encoded.
   */
  public static String getInstanceActivityURL(String sContextPath, String sControlPath, String sEvent, String sTarget, String sTargetType, String sPageNum, String sRateType,  String sRefreshChoice, String sFormatChoice)
  {
    return new StringBuffer().append(sContextPath).append(sControlPath).append("?event=")
      .append(sEvent).append("&target=").append(URLUtil.encode(sTarget)).append("&type=")
      .append(sTargetType).append("&pageNum=")
      .append(sPageNum).append("&rateType=").append(sRateType).
      append("&refreshChoice=").append(sRefreshChoice).
      append("&formatChoice=").append(sFormatChoice).toString();
  }

  /**
   * Fixes pageNum=1 and writes no refresh choice. The historical variant appends to this link.
   */
  public static String getInstanceActivityDefaultURL(String sContextPath, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/instanceActivity").append("?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&pageNum=1").toString();
  }

  /**
   * Appends refreshChoice=1 to the default instance activity link.
   */
  public static String getInstanceActivityHistoricalURL(String sContextPath, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(getInstanceActivityDefaultURL(sContextPath, sTarget, sTargetType)).append("&refreshChoice=1").toString();
  }

  /**
   * Drills into waiting sessions filtered by wait class, which goes through URLUtil.encode.
   */
  public static String getWaitingSessionsURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/waitDrilldown").append("?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&waitClass=").append(URLUtil.encode(sWaitClass)).toString();
  }

  /**
   * Em2go variant of the wait drilldown. The wait class is appended as given.
   */
  public static String getWaitingSessionsEm2goURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/em2go/instance/waitDrilldown").append("?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&waitClass=").append(sWaitClass).toString();
  }

  /**
   * Base wait details link with event doLoad. The timeline and tab overloads append to it.
   */
  public static String getWaitDetailsURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/waitDetails").append("?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&waitClass=").append(URLUtil.encode(sWaitClass)).toString();
  }

  /**
   * timeClick is the midpoint of the two times, using integer division that truncates. For
   * example, 1000 and 1501 give 1250.
   */
  public static String getWaitDetailsURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass, long nTimeline, long nTimeline1)
  {
    long nMidPointTime = (nTimeline + nTimeline1) / 2;
    return new StringBuffer().append(getWaitDetailsURL(sContextPath, sTarget, sTargetType, sWaitClass)).
      append("&timeClick=").append(nMidPointTime).
      toString();
  }

  /**
   * Appends tabName after timeClick with no null check, so a null tab appears as "tabName=null".
   */
  public static String getWaitDetailsURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass,String tab, long nTimeline, long nTimeline1)
  {
    return new StringBuffer().append(getWaitDetailsURL(sContextPath, sTarget, sTargetType, sWaitClass, nTimeline, nTimeline1)).
      append("&tabName=").append(tab).
      toString();
  }

  /**
   * Builds the historic link with the interval's parameters, then appends the same truncated
   * midpoint as timeClick.
   */
  public static String getWaitDetailsHistoricURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass, Interval objInterval, long nTimeline, long nTimeline1)
  {
    long nMidPointTime = (nTimeline + nTimeline1) / 2;
    return new StringBuffer().
      append(getWaitDetailsHistoricURL(sContextPath, sTarget, sTargetType, sWaitClass, objInterval)).
      append("&timeClick=").append(nMidPointTime).
      toString();
  }
  
  /**
   * Appends tabName after the historic timeClick link. Parameter order is base, interval
   * parameters, timeClick, then tabName.
   */
  public static String getWaitDetailsHistoricURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass, Interval objInterval, String tab, long nTimeline, long nTimeline1)
  {
    return new StringBuffer().
      append(getWaitDetailsHistoricURL(sContextPath, sTarget, sTargetType, sWaitClass, objInterval, nTimeline, nTimeline1)).
      append("&tabName=").append(tab).
      toString();
  }
  
  /**
   * Uses the changeTab event. The tab name is appended only when it is non-null and non-empty, so
   * an empty tab gives the base link unchanged.
   */
  public static String getWaitDetailsTabURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass, String tabName)
  {
    String url = new StringBuffer().append(sContextPath).append("/console/database/instance/waitDetails").append("?event=changeTab").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&waitClass=").append(URLUtil.encode(sWaitClass)).toString();
        if(tabName!=null&& !tabName.equals(""))
        {
          url=new StringBuffer().append(url).append("&tabName=").append(tabName).toString();
        }
        return url;
  }

  /**
   * Historical tab switch. tabName is written unconditionally, before the target. img must not be
   * null, because getParametersForLink is called on it with no check. Its parameters follow
   * refreshChoice=HIST_CUST.
   */
  public static String getWaitDetailsTabURL(String contextPath, String targetName,String targetType, String waitClass, String tabName, Interval img)  
  {
    return new StringBuffer(contextPath)
      .append("/console/database/instance/waitDetails").append("?event=changeTab")
      .append("&tabName=").append(tabName).append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=").append(targetType)
      .append("&waitClass=")
      .append(URLUtil.encode(waitClass))
      .append("&refreshChoice=").append("HIST_CUST")
      .append(img.getParametersForLink())
      .toString();
  }

  /**
   * objInterval must not be null, because its getParametersForLink result is appended with no
   * check after the HIST_CUST base link.
   */
  public static String getWaitDetailsHistoricURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass, Interval objInterval)
  {
    return new StringBuffer().append(getWaitDetailsHistoricURL(sContextPath, sTarget, sTargetType, sWaitClass)).
      append(objInterval.getParametersForLink()).
      toString();
  }

  /**
   * Base historic wait details link ending in refreshChoice=HIST_CUST. Every interval-based
   * overload builds on it.
   */
  public static String getWaitDetailsHistoricURL(String sContextPath, String sTarget, String sTargetType, String sWaitClass)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/waitDetails").append("?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&waitClass=").append(URLUtil.encode(sWaitClass)).append("&refreshChoice=").append("HIST_CUST").
      toString();
  }

  /**
   * Uses the same waitDrilldown controller as getWaitingSessionsURL but filters by an encoded
   * waitEvent instead of a wait class.
   */
  public static String getWaitingSessionsURLForWaitEvent(String sContextPath, String sTarget, String sTargetType, String sWaitEvent)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/waitDrilldown").append("?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&waitEvent=").append(URLUtil.encode(sWaitEvent)).toString();
  }

  /**
   * Opens the wait histogram for one wait event, which goes through URLUtil.encode.
   */
  public static String getWaitHistogramURL(String sContextPath, String sTarget, String sTargetType, String sWaitEvent)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/waitHistogram").append("?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).append("&waitEvent=").append(URLUtil.encode(sWaitEvent)).toString();
  }

  /**
   * Opens the blocking sessions page with event doLoad and the encoded target.
   */
  public static String getBlockingSessionsURL(String sContextPath, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/blockingSessions").append("?event=doLoad").append("&target=").append(URLUtil.encode(sTarget)).append("&type=").append(sTargetType).toString();
  }

  /**
   * Opens the hang analysis page with event doLoad.
   */
  public static String getHangAnalysisURL(String contextPath, String targetName, String targetType){
    return new StringBuffer().append(contextPath)
    .append("/console/database/instance/hangAnalysis")
    .append("?event=doLoad")
    .append("&target=")
    .append(URLUtil.encode(targetName))
    .append("&type=")
    .append(targetType)
    .toString();
  }

  /**
   * Like getMetricDetailURL, target and type are '$'-separated segments after the controller path,
   * and the doLoad query comes last.
   */
  public static String getLatchAnalysisURL(String sContextPath, String sTarget, String sTargetType)
  {
    return new StringBuffer().append(sContextPath)
      .append("/console/database/latchAnalysis")
      .append("$target=")
      .append(URLUtil.encode(sTarget))
      .append("$type=")
      .append(sTargetType)
      .append("?event=doLoad")
      .toString();
  }

  /**
   * Opens the workload repository page with event doLoad.
   */
  public static String getWorkloadRepositoryURL(String contextPath, String targetName,String targetType) {
    return new StringBuffer().append(contextPath)
      .append("/console/database/instance/workloadRepos")
      .append("?event=doLoad")
      .append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .toString();
  }

  /**
   * Lists workload repository snapshots with event doLoad.
   */
  public static String getSwrfSnapshotsURL(String contextPath, String targetName,String targetType) {
    return new StringBuffer().append(contextPath)
      .append("/console/database/instance/swrfSnapshots")
      .append("?event=doLoad")
      .append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .toString();
  }

  /**
   * The event stays doLoad, and handlerEvent is written as a separate action parameter, appended
   * as given.
   */
  public static String getSwrfSnapshotsURL(String contextPath, String targetName,String targetType, String handlerEvent) {
    return new StringBuffer().append(contextPath)
      .append("/console/database/instance/swrfSnapshots")
      .append("?event=doLoad")
      .append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .append("&action=")
      .append(handlerEvent)
      .toString();
  }
  
  /**
   * Opens one snapshot's details. endId is written as endID and no start ID is given.
   */
  public static String getSwrfSnapshotDetailsURL(String contextPath, String targetName,String targetType, String endId) {
    return new StringBuffer().append(contextPath)
      .append("/console/database/instance/swrfSnapshotDetails")
      .append("?event=doLoad")
      .append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .append("&endID=")
      .append(endId)
      .toString();
  }

    /**
     * Lists workload repository baselines with event doLoad.
     */
    public static String getSwrfBaselinesURL(String contextPath, String targetName,String targetType) {
      return new StringBuffer().append(contextPath)
        .append("/console/database/instance/swrfBaselines")
        .append("?event=doLoad")
        .append("&target=")
        .append(URLUtil.encode(targetName))
        .append("&type=")
        .append(targetType)
        .toString();
    }

  /**
   * Opens the SQL tuning set list on the sqlSet controller.
   */
  public static String getSqlTuningSetsURL(String contextPath, String targetName,String targetType) {
    return new StringBuffer().append(contextPath)
      .append("/console/database/instance/sqlSet")
      .append("?event=doLoad")
      .append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .toString();
  }

  /**
   * Opens the STS create wizard with event createSts. A non-null backURL is encoded and appended
   * as backURL, and a null one leaves the parameter out.
   */
  public static String getStsCreateWziardURL(String contextPath, String targetName,String targetType,String backURL){
    String url = new StringBuffer().append(contextPath)
      .append("/console/database/instance/stsCreate")
      .append("?event=createSts")
      .append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .toString();
    if(backURL!=null)
    {
      url = new StringBuffer().append(url).append("&backURL=").append(URLUtil.encode(backURL)).toString();
    }
    return url;
  }

  /**
   * Builds the wizard link, then appends emptyStsAllowed as "yes" or "no" from the boolean. For
   * example, true gives "&emptyStsAllowed=yes".
   */
  public static String getStsCreateWziardURL(String contextPath, String targetName,String targetType,String backURL,boolean emptyStsAllowed){
    String url = getStsCreateWziardURL(contextPath, targetName,targetType, backURL);
    url = new StringBuffer().append(url).append("&emptyStsAllowed=").append(emptyStsAllowed?"yes":"no").toString();
    return url;
  }

  /**
   * The STS name and owner go through URLUtil.encode. backURL is optional and is encoded only when
   * non-null.
   */
  public static String getStsExportURL(String contextPath, String targetName,String targetType, String stsName,String stsOwner,String backURL){
    return new   StringBuffer().append(contextPath)
      .append("/console/database/instance/stsExport")
      .append("?event=exportSts")
      .append("&target=").append(targetName)
      .append("&type=").append(targetType)
      .append("&stsName=").append(URLUtil.encode(stsName))
      .append("&stsOwner=").append(URLUtil.encode(stsOwner))
      .append((backURL!=null)?(new StringBuffer().append("&backURL=").append(URLUtil.encode(backURL)).toString()):"")
      .toString();
  }

  /**
   * Passes a null backURL, so the tuning link carries no backURL parameter.
   */
  public static String getSqlTuningURL(String contextPath, String targetName,String targetType,String stsOwner, String stsName){
    return getSqlTuningURL( contextPath,  targetName, targetType, stsOwner,  stsName, null);
  }
  
  /**
   * Uses the tunests event. The STS owner and name are encoded, and the STS name goes under the
   * parameter name sts. backURL is added only when non-null.
   */
  public static String getSqlTuningURL(String contextPath, String targetName,String targetType,String stsOwner, String stsName, String backURL){
    String url = new StringBuffer().append(contextPath)
      .append("/console/database/instance/sqltune")
      .append("?event=tunests")
      .append("&target=").append(URLUtil.encode(targetName))
      .append("&type=").append(targetType)
      .append("&stsOwner=").append(URLUtil.encode(stsOwner))
      .append("&sts=").append(URLUtil.encode(stsName))
      .toString();
    if(backURL!=null){
      url=new StringBuffer().append(url).append("&backURL=").append(URLUtil.encode(backURL)).toString();
    }
    return url;
  }

  /**
   * Uses the tunesqls event with an encoded defaultSTSName. backURL is added only when non-null.
   */
  public static String getSqlTuningOptionsURL(String contextPath, String targetName,String targetType,String defaultSTSName,String backURL) {
    String url = new StringBuffer().append(contextPath)
      .append("/console/database/instance/sqltune")
      .append("?event=tunesqls")
      .append("&target=").append(URLUtil.encode(targetName))
      .append("&type=").append(targetType)
      .append("&defaultSTSName=").append(URLUtil.encode(defaultSTSName))
      .toString();
    if(backURL!=null){
      url=new StringBuffer().append(url).append("&backURL=").append(URLUtil.encode(backURL)).toString();
    }
    return url;
  }

  /**
   * Uses the createSTS event on the sqlSet controller, not the stsCreate wizard path. backURL is
   * added only when non-null.
   */
  public static String getCreateStsURL(String contextPath, String targetName,String targetType, String backURL){
    String url = new StringBuffer().append(contextPath)
      .append("/console/database/instance/sqlSet")
      .append("?event=createSTS")
      .append("&target=").append(URLUtil.encode(targetName))
      .append("&type=").append(targetType)
      .toString();
    if(backURL!=null){
      url=new StringBuffer().append(url).append("&backURL=").append(URLUtil.encode(backURL)).toString();
    }
    return url;
  }

  /**
   * Opens an ADDM task view. runID is written as task_id, before the target, and dbPageNum is
   * always written.
   */
  public static String getAddmDetailsURL(String contextPath, String targetName,String targetType, String runID, String dbPageNum)
  {
    return new StringBuffer().append(contextPath).append("/console/database/instance/hdm")
      .append("?event=view")
      .append("&task_id=").append(runID)
      .append("&target=").append(URLUtil.encode(targetName))
      .append("&type=").append(targetType)
      .append("&dbPageNum=").append(dbPageNum)
      .toString();
  }

  /**
   * Extends the ADDM task link with refreshChoice, startTimestamp and endTimestamp, all written
   * unconditionally.
   */
  public static String getAddmDetailsURL(String contextPath, String targetName,String targetType, String runID, String dbPageNum, String typeChoice, String st_time, String end_time)
  {
    return new StringBuffer().append(contextPath).append("/console/database/instance/hdm")
      .append("?event=view")
      .append("&task_id=").append(runID)
      .append("&target=").append(URLUtil.encode(targetName))
      .append("&type=").append(targetType)
      .append("&dbPageNum=").append(dbPageNum)
      .append("&refreshChoice=").append(typeChoice)
      .append("&startTimestamp=").append(st_time)
      .append("&endTimestamp=").append(end_time)
      .toString();
  }

  /**
   * Tunes one statement by sql_id. The plan hash is skipped only when null or empty, so "-1" is
   * written here, unlike in the SQL detail builders. backURL is always encoded and appended.
   */
  public static String getSqlTuningOneStmtURL(String contextPath, String targetName,String targetType,String sqlID, String planHashValue,String backURL) {
    StringBuffer url = new StringBuffer(contextPath);
    url.append("/console/database/instance/sqltune")
      .append("?event=tunesql")
      .append(new StringBuffer().append("&target=").append(URLUtil.encode(targetName)).toString())
      .append(new StringBuffer().append("&type=").append(targetType).toString())
      .append("&").append("sql_id").append("=").append(sqlID);
    if (planHashValue != null && planHashValue.length() > 0){
      url.append("&").append("planHashValue").append("=").append(planHashValue);
    }
    url.append("&").append("backURL").append("=").append(URLUtil.encode(backURL));
    return url.toString();
  }

  /**
   * Adds beginSnapId and endSnapId only when both are non-null and non-empty. If either is
   * missing, neither is written.
   */
  public static String getSqlTuningOneStmtURLHist(String contextPath, String targetName,String targetType,String sqlID, String planHashValue,String backURL, String beginSnapId, String endSnapId) {
    StringBuffer url = new StringBuffer(getSqlTuningOneStmtURL( contextPath,  targetName, targetType, sqlID,  planHashValue, backURL));
    if (beginSnapId != null && beginSnapId.length() > 0 && endSnapId != null && endSnapId.length() > 0){
      url.append("&beginSnapId=").append(beginSnapId);
      url.append("&endSnapId=").append(endSnapId);
    }
    return url.toString();
  }

  /**
   * Baseline details use the swrfSnapshotDetails controller with startID, endID, baselineID and
   * baselineName, all appended as given.
   */
  public static String getSwrfBaselineDetailsURL(String contextPath, String targetName,String targetType,String startSnapId,String endSnapId,String baselineId,String baselineName)
  {
    return new StringBuffer().append(contextPath).append("/console/database/instance/swrfSnapshotDetails")
      .append("?event=doLoad")
      .append("&target=").append(URLUtil.encode(targetName))
      .append("&type=").append(targetType)
      .append("&startID=").append(startSnapId)
      .append("&endID=").append(endSnapId)
      .append("&baselineID=").append(baselineId)
      .append("&baselineName=").append(baselineName)
      .toString();
  }

  /**
   * Lists advisor tasks with an event from the caller and a dbPageNum.
   */
  public static String getAdvTasksURL(String contextPath, String targetName,String targetType, String event, String dbPageNum)
  {
    return new StringBuffer().append(contextPath)
      .append("/console/database/instance/advisorTasks").append("?event=")
      .append(event).append("&target=")
      .append(URLUtil.encode(targetName))
      .append("&type=")
      .append(targetType)
      .append("&dbPageNum=")
      .append(dbPageNum)
      .toString();
  }

  /**
   * The five top-activity builders from here on share one layout: event, encoded target, type and
   * refreshChoice. They differ only in the controller path.
   */
  public static String getTopConsumersOverviewURL(String sContextPath, String sEvent, String sTarget, String sType, 
                                                  String sRefreshChoice)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(sContextPath).
      append("/console/database/instance/topConsumersOverview").
      append("?event=").append(sEvent).
      append("&target=").append(URLUtil.encode(sTarget)).
      append("&type=").append(sType).
      append("&refreshChoice=").append(sRefreshChoice);

    return sb.toString();
  }

  /**
   * Same layout as getTopConsumersOverviewURL on the topServices controller.
   */
  public static String getTopServicesURL(String sContextPath, String sEvent, String sTarget, String sType, 
                                         String sRefreshChoice)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(sContextPath).
      append("/console/database/instance/topServices").
      append("?event=").append(sEvent).
      append("&target=").append(URLUtil.encode(sTarget)).
      append("&type=").append(sType).
      append("&refreshChoice=").append(sRefreshChoice);

    return sb.toString();
  }

  /**
   * Same layout as getTopConsumersOverviewURL on the topSM controller.
   */
  public static String getTopSMURL(String sContextPath, String sEvent, String sTarget, String sType, 
                                   String sRefreshChoice)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(sContextPath).
      append("/console/database/instance/topSM").
      append("?event=").append(sEvent).
      append("&target=").append(URLUtil.encode(sTarget)).
      append("&type=").append(sType).
      append("&refreshChoice=").append(sRefreshChoice);
    return sb.toString();
  }

    /**
     * Same layout as getTopConsumersOverviewURL on the topSMA controller.
     */
    public static String getTopSMAURL(String sContextPath, String sEvent, String sTarget, String sType, 
                                    String sRefreshChoice)
    {
      StringBuffer sb = new StringBuffer();
      sb.append(sContextPath).
        append("/console/database/instance/topSMA").
        append("?event=").append(sEvent).
        append("&target=").append(URLUtil.encode(sTarget)).
        append("&type=").append(sType).
        append("&refreshChoice=").append(sRefreshChoice);
      return sb.toString();
    }
  
  /**
   * Same layout as getTopConsumersOverviewURL on the topClients controller.
   */
  public static String getTopClientsURL(String sContextPath, String sEvent, String sTarget, String sType, 
                                        String sRefreshChoice)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(sContextPath).
      append("/console/database/instance/topClients").
      append("?event=").append(sEvent).
      append("&target=").append(URLUtil.encode(sTarget)).
      append("&type=").append(sType).
      append("&refreshChoice=").append(sRefreshChoice);
    return sb.toString();
  }

  /**
   * Views an ADDM run by snapshot range, with startSnapID and endSnapID, rather than by task_id.
   */
  public static String getViewHdmRunURL(String contextPath, String targetName,String targetType, String startSnapId,String endSnapId) 
  {
    return new StringBuffer().append(contextPath).append("/console/database/instance/hdm")
      .append("?event=view")
      .append("&target=").append(URLUtil.encode(targetName))
      .append("&type=").append(targetType)
      .append("&startSnapID=").append(startSnapId)
      .append("&endSnapID=").append(endSnapId)
      .toString();
  }

  /**
   * Uses the findParameter event. The parameter name is appended as given.
   */
  public static String getInitParametersFindParamURL(String sContextPath, String sTarget, String sType, String sParamName) {
   return new StringBuffer()
        .append(sContextPath)
        .append("/console/database/instance/initParameters?event=findParameter")
        .append("&target=")
        .append(URLUtil.encode(sTarget))
        .append("&type=")
        .append(sType)
        .append("&initParamName=")
        .append(sParamName)
        .toString();
  }

  /**
   * Starts from the find-parameter link and appends optional pairs. The new value and back URL are
   * added when non-null, so an empty string is still written. Message text and message type are
   * added only when non-null and non-empty. For example, value "100", back URL null and message ""
   * give the find link plus "&newParamValue=100".
   */
  public static String getInitParametersParamWithNewValueURL(String sContextPath, String sTarget, String sType, String sParamName, String sParamNewValue, String sBackUrl, String sMsgText, String sMsgComponent)
  {
    String url = getInitParametersFindParamURL(sContextPath, sTarget, sType, sParamName);

    if (sParamNewValue != null)
    {
        url = new StringBuffer().append(url).append("&newParamValue=").append(sParamNewValue).toString();
    }
    if (sBackUrl != null) 
    {
      url = new StringBuffer().append(url).append("&backURL=").append(URLUtil.encode(sBackUrl)).toString();
    }
    if (sMsgText!=null && !sMsgText.equals("")) 
    {
      url = new StringBuffer().append(url).append("&messageText=").append(sMsgText).toString();
    }
    if (sMsgComponent!=null && !sMsgComponent.equals("")) 
    {
      url = new StringBuffer().append(url).append("&messageType=").append(sMsgComponent).toString();
    }
    return url;
  }

  /**
   * Passes null message text and type, so only the new value and back URL can be added.
   */
  public static String getInitParametersParamWithNewValueURL(String sContextPath, String sTarget, String sType, String sParamName, String sParamNewValue, String sBackUrl)
  {
    return getInitParametersParamWithNewValueURL(sContextPath,  sTarget,  sType,  sParamName,  sParamNewValue,  sBackUrl,null,null);
  }
  
  /**
   * Opens the baseline SQL response page with event doLoad.
   */
  public static String getBaselineSQLURL(String sContextPath, String sTarget, String sType) {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/response?event=doLoad").
      append("&target=").append(URLUtil.encode(sTarget)).
      append("&type=").append(sType).toString();
  }

  /**
   * Uses the runADDMNow event on the hdm controller with no cancel link.
   */
  public static String getRunADDMNowURL(String sContextPath, String sTarget, String sType) {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/hdm?event=runADDMNow").
      append("&target=").append(URLUtil.encode(sTarget)).
      append("&type=").append(sType).toString();
  }

  /**
   * Same as getRunADDMNowURL, plus dbPageNum=2 and a cancelURL. The cancel link is the sitemap
   * link for page 2, passed through URLUtil.encode so it travels as a single parameter value.
   */
  public static String getRunADDMNowURLFromDBPerfPage(String sContextPath, String sTarget, String sType) {
    return new StringBuffer().append(sContextPath).append("/console/database/instance/hdm?event=runADDMNow").
      append("&target=").append(URLUtil.encode(sTarget)).
      append("&type=").append(sType).
      append("&dbPageNum=2").
      append("&cancelURL=").
      append(URLUtil.encode(getHomepageURL(2,sContextPath,sTarget,sType))).toString();
  }

  /**
   * The StringBuffer constructor throws NullPointerException on a null context path.
   */
  public static String getAshReportURL(String sContextPath, String targetName, String targetType){
    StringBuffer url = new StringBuffer(sContextPath).append("/console/database/instance/ashReport?event=doLoad").
      append("&target=").append(URLUtil.encode(targetName)).
      append("&type=").append(targetType);
    return url.toString();
  }

  /**
   * Appends the two long values as decimal startLong and intervalLong after the base ASH report
   * link.
   */
  public static String getAshReportURL(String sContextPath, String targetName,String targetType, long startTime, long intervalTime){
    StringBuffer url = new StringBuffer(getAshReportURL(sContextPath, targetName, targetType));

    url.append("&startLong=").append(startTime);
    url.append("&intervalLong=").append(intervalTime);

    return url.toString();
  }

  /**
   * Opens session search with event doLoad. A null context path throws from the constructor.
   */
  public static String getSearchSessionsURL(String sContextPath, String targetName, String targetType){
    StringBuffer url = new StringBuffer(sContextPath).append("/console/database/instance/searchSessions?event=doLoad").
      append("&target=").append(URLUtil.encode(targetName)).
      append("&type=").append(targetType);
    return url.toString();
  }

  /**
   * Opens the duplicate SQL page with event doLoad.
   */
  public static String getDuplicateSqlURL(String sContextPath, String targetName, String targetType){
    StringBuffer url = new StringBuffer(sContextPath).append("/console/database/instance/duplicateSql?event=doLoad").
      append("&target=").append(URLUtil.encode(targetName)).
      append("&type=").append(targetType);
    return url.toString();
  }

  /**
   * source is appended as given, while lastUpdatedTime and sids go through URLUtil.encode before
   * the link is returned.
   */
  public static String getActiveSqlsURL(String sContextPath, String targetName, String targetType, String source,String lastUpdatedTime,String sids){
    StringBuffer url = new StringBuffer(sContextPath).append("/console/database/instance/activeSqls?event=doLoad").
      append("&target=").append(URLUtil.encode(targetName)).append("&type=").append(targetType).
      append("&").append("source").append("=").append(source).
      append("&").append("lastUpdatedTime").append("=").append(URLUtil.encode(lastUpdatedTime)).
      append("&").append("sids").append("=").append(URLUtil.encode(sids));
    return url.toString();
  }

}
