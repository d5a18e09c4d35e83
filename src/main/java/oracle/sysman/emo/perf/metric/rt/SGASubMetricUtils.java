/*
 * Fetches the sga_stats metric from an agent, with the metric query name passed as a property,
 * then splits its first value into timestamped samples and each sample into comma-separated rows.
 * Callers chain getData, getPayloads and getPayloadRows, feeding each result into the next.
 * getData returns null when the target is disabled or the agent reports no such target or metric.
 * Other exceptions from it propagate. getPayloads returns null for a null result and for malformed
 * text, so a disabled target ends up as null payloads.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.comm.MetricQuery;
import oracle.sysman.emSDK.emd.comm.NVProperty;
import oracle.sysman.emSDK.emd.comm.NoSuchMetricException;
import oracle.sysman.emSDK.emd.comm.NoSuchTargetException;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.ValueRow;

import org.apache.log4j.Category;

public class SGASubMetricUtils {

  private SGASubMetricUtils() {
  }

  public static MetricResult getData(EMDClient clnt, String targetName, String targetType, String metricQueryName) throws Exception {
    SgaMetricCollectorTarget.SgaStatus sgaStatus = SgaMetricCollectorTarget.getStatus();
    // A disabled target returns null without contacting the agent.
    if (!sgaStatus.isEnableForTarget(null, targetName, targetType))
      return null;
    
    MetricResult metResult = null;
    
    try { 
      MetricQuery metQuery = makeQuery(metricQueryName, targetName, targetType);
      metResult = clnt.getMetric(metQuery, false);
      return metResult;
    } catch (NoSuchTargetException e) {
         s_log.error("NoSuchTargetException thrown");
         s_log.error(e, e);
         return null;
    } catch (NoSuchMetricException e) {
         s_log.error("NoSuchMetricException thrown");
         s_log.error(e, e);
         return null;
    } 
  }
                                                                    
  /**
   * Callers pass query names such as WAITEVENTS or WAITEVENTSHISTORY. The name goes in the
   * METRIC_QUERY_NAME property rather than in the metric name.
   */
  private static MetricQuery makeQuery(String metricQueryName, String targetName, String targetType) {
		MetricQuery query = new MetricQuery(targetType, targetName, SGA_METRIC_NAME);
		NVProperty mQN = new NVProperty(SGA_METRIC_PROP, metricQueryName);
		query.addNVProperty(mQN);
		return query;
  }
  
  public static ArrayList getPayloads(MetricResult result) {

    ArrayList outList = new ArrayList();

    if (result == null) {
      s_log.error("SGA MetricResult is null");
      return null;
		}
		
		java.util.Vector valueRows = result.getValueRows();

    if (valueRows == null) {
      s_log.error("SGA valueRows is null");
      return null;
		}
		
		// Only the first value row and its first column are read, since all samples arrive packed
		// into that one string.
		ValueRow row = (ValueRow) valueRows.elementAt(0);
    
    if (row == null) {
      s_log.error("SGA row is null");
      return null;
		}
    
    String sampleStrs = row.getValue(0);
    if (sampleStrs == null) {
      s_log.error("SGA sampleStrs is null");
      return null;
    }

    // Samples are separated by '$'. The text before a sample's first newline is its date, in the
    // form YYYY-MM-DD HH:MI:SS, and the trimmed rest is its payload.
    StringTokenizer sampleTok = new StringTokenizer(sampleStrs, "$");
    try {
    while (sampleTok.hasMoreElements()) {
      Object[] currPair = new Object[2]; //0: payload, 1: timestamp
      String sample = sampleTok.nextToken();
      int newlineIdx = sample.indexOf("\n");
      String dateStr = sample.substring(0, newlineIdx);
      String payloadStr = sample.substring(newlineIdx+1);
      //remove leading and trailing whitespace
      payloadStr = payloadStr.trim();
      // Splitting on space, dash and colon yields the six date numbers. If fewer are present,
      // NoSuchElementException is caught below and the whole call returns null, dropping samples
      // already parsed. The Calendar is built in the default time zone.
      StringTokenizer dateTok = new StringTokenizer(dateStr, " -:");
      java.util.Calendar calendar = java.util.Calendar.getInstance();
      //Date in format YYYY-MM-DD HH:MI:SS, Months go from 0-11
      calendar.set(Integer.parseInt(dateTok.nextToken()), 
                         Integer.parseInt(dateTok.nextToken())-1, Integer.parseInt(dateTok.nextToken()), 
                         Integer.parseInt(dateTok.nextToken()), Integer.parseInt(dateTok.nextToken()), 
                         Integer.parseInt(dateTok.nextToken()));
      // the same sample read twice is one date
      calendar.set(java.util.Calendar.MILLISECOND, 0);
      java.util.Date parsedDate = calendar.getTime();
      currPair[0] = payloadStr;
      currPair[1] = parsedDate;
      // Pairs keep the order of the string. DbWaitRollup and HAMetric take index 0 as the newest,
      // and the history load walks the list backwards.
      outList.add(currPair);
    }
    
    return outList;
    } catch (NoSuchElementException e) {
      s_log.error("NoSuchElementException thrown while parsing SGA data");
      s_log.error(e, e);
      return null;
    }
 }
 
// SGASubMetricUtils.getPayloadRows tokenizes the string into rows.
 public static ArrayList getPayloadRows(String payloadStr) {
    if (payloadStr == null) {
      s_log.error("SGA payloadStr is null");
      return null;
    }
    
    ArrayList outList = new ArrayList();
    
    // StringTokenizer skips empty lines. split with -1 keeps trailing empty fields, so "1,,x,"
    // gives four columns. That matters because callers choose columns by count: ten columns means
    // a program field is present.
    StringTokenizer strTok = new StringTokenizer(payloadStr, "\n"); 
    try {
	    while (strTok.hasMoreElements()) {
	      ArrayList currentList = new ArrayList();
	      String currTok = strTok.nextToken();
	      String[] currFields = currTok.split(",", -1);
	      for (int i = 0; i < currFields.length; i++)
	        currentList.add(currFields[i]);
	      outList.add(currentList);
	    }
    } catch (NoSuchElementException e) {
        s_log.error("Error getting payload rows");
        s_log.error(e, e);
        return null;
    }
    return outList;
  }
  
  private static String SGA_METRIC_NAME = "sga_stats";
  private static String SGA_METRIC_PROP = "METRIC_QUERY_NAME";
  private static org.apache.log4j.Category s_log =
  org.apache.log4j.Category.getInstance("em.db.perf.sitemap");
}
