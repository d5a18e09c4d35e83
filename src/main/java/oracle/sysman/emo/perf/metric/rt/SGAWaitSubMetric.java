/*
 * Converts cumulative database wait-event totals into per-second wait rates for each wait class,
 * plus a CPU figure taken from the throughput sub-metric, and into per-event wait deltas grouped
 * by class. The constructor replays the TOTALWAITSHISTORY payloads through processSample to seed
 * histCData and histEData. After that, getNewData fetches TOTALWAITS and runs processSample only
 * when the sample is newer than the last one processed; otherwise it returns the newest cached
 * entry. processSample keeps running baselines in time1vals, time1date and eventMap, so samples
 * must arrive in time order. The two output builders read whatever state the latest processSample
 * left behind.
 */
package oracle.sysman.emo.perf.metric.rt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.dtd.ColType;
import oracle.sysman.emSDK.emd.dtd.Metric;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TypeHeader;
import oracle.sysman.emSDK.emd.dtd.ValueRow;
import oracle.sysman.emo.perf.metric.eng.MetricColType;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorThread;
import oracle.sysman.emo.perf.metric.eng.SubMetric;

import org.apache.log4j.Category;

public class SGAWaitSubMetric extends SubMetric
{
  /**
   * Each entry is Object[]{MetricResult, Date}, where the result is the class-rate table for that
   * sample date.
   */
  private ArrayList histCData;
  /**
   * Each entry is Object[]{ArrayList[] per-class event deltas, Date}.
   */
  private ArrayList histEData;
  private float[] time1vals;
  private float[] time2vals;
  private float[] diffvals;
  /**
   * Has one slot more than the class arrays; index CPU_NUM holds the CPU value, not a computed
   * rate.
   */
  private float[] ratevals;
  /**
   * Indexed by class number; each list holds Object[]{eventName, Float delta} for events whose
   * wait time grew in the latest sample.
   */
  private ArrayList[] time1sample;
  /**
   * Maps an event name to its last cumulative wait time (Float), so each sample can report
   * per-event growth.
   */
  private Map eventMap;
  private Date time1date;
  private Date time2date;
  private EMDClient m_clnt;
  private String    m_targetName;
  private String    m_targetType;
  
  public static final String[] CLASSNAMES = {"Other", "Application",
                                      "Configuration", "Administrative", "Concurrency", "Commit", "Idle",
                                      "Network", "User I/O", "System I/O", "Scheduler", "Cluster" };
  public static final int NUM_CLASSES = CLASSNAMES.length;
  /**
   * While true, the next processSample only sets the baselines and computes no rates.
   */
  private boolean isFirst = true;
  /**
   * These indices match the positions in CLASSNAMES; the class number parsed from each payload row
   * indexes the arrays directly.
   */
  public static final int OTHER_NUM = 0;
  public static final int APPLICATION_NUM = 1;
  public static final int CONFIGURATION_NUM = 2;
  public static final int ADMINISTRATIVE_NUM = 3;
  public static final int CONCURRENCY_NUM = 4;
  public static final int COMMIT_NUM = 5;
  public static final int IDLE_NUM = 6;
  public static final int NETWORK_NUM = 7;
  public static final int USER_NUM = 8;
  public static final int SYSTEM_NUM = 9;
  public static final int SCHEDULER_NUM = 10;
  public static final int CLUSTER_NUM = 11;
  private static final String CPU_STRING = "CPU Used";
  /**
   * Equals 12, one past the last class index, so the CPU value sits after the class rates in
   * ratevals.
   */
  private static final int CPU_NUM = NUM_CLASSES;
  private static int MAX_HIST_SIZE = 240;
  
  private static final String WAIT_NAME_COL = "waitName";
  private static final String WAIT_TIME_COL = "waitTime";
  
  private static TypeHeader s_header;
  private static Category s_log;
  
  public SGAWaitSubMetric(MetricCollectorThread thread)
  throws Exception
  {
    super(thread);
    time1vals = new float[NUM_CLASSES];
    time2vals = new float[NUM_CLASSES];
    diffvals = new float[NUM_CLASSES];
    ratevals = new float[NUM_CLASSES + 1];
    histCData = new ArrayList();
    histEData = new ArrayList();
    eventMap = new HashMap();
    DbMetricCollectorTarget target = (DbMetricCollectorTarget)getCollectorThread().getTarget();
    m_clnt = target.getEMDClient();
    m_targetName = target.getTargetName();
    m_targetType = "oracle_database";
    // Requires the collector thread to supply SGAThroughputSubMetric state, because CPU history is
    // paired with the wait history.
    thunkHistoricalData();
  }
  
  protected void getSample(Date date)
  throws Exception
  {
    getNewData(date, true);
  }
  
  public ArrayList getCHistoricalData()
  {
    return histCData;
  }
  
  public ArrayList getEHistoricalData()
  {
    return histEData;
  }
  
  private void thunkHistoricalData()
  throws Exception
  {
    ArrayList output1 = new ArrayList();
    ArrayList output2 = new ArrayList();
    MetricResult metRes = SGASubMetricUtils.getData(m_clnt, m_targetName, m_targetType, "TOTALWAITSHISTORY");
    ArrayList payloads = SGASubMetricUtils.getPayloads(metRes);
    if(payloads == null)
    {
      s_log.error("Could not obtain TOTALWAITSHISTORY");
      return;
    }

    SGAThroughputSubMetric sub = null;
    try
    {
     sub = (SGAThroughputSubMetric)getCollectorThread().getThreadState(SGAThroughputSubMetric.class, new Date());
    }
    catch (Exception e)
    {
      s_log.error(e, e);
      return;
    }
    ArrayList cpuhist = sub.getCHistoricalData();
    
    // Walks payloads from last to first while walking cpuhist from first, and stops at the shorter
    // list. With 5 payloads and 3 CPU entries, payloads 4, 3 and 2 pair with CPU entries 0, 1 and
    // 2.
    for(int i = payloads.size() - 1, j = 0 ; i >= 0 && j < cpuhist.size() ; i--, j++)
    {
      Object[] payloadObj = (Object[])payloads.get(i);
      String payloadObjStr = (String)payloadObj[0];
      Date payloadObjDate = (Date)payloadObj[1];
      
      Object[] cpuObj = (Object[])cpuhist.get(j);
      float cpuVal = ((Float)cpuObj[0]).floatValue();
      
      // Each call moves the baselines forward, so the outputs must be captured right after it,
      // before the next sample.
      processSample(payloadObjStr, payloadObjDate, cpuVal);
      MetricResult outputRes1 = getCOutputResult();
      ArrayList[] outputRes2 = getEOutputResult();
      Object[] outPair1 = new Object[2];
      outPair1[0] = outputRes1;
      outPair1[1] = payloadObjDate;
      Object[] outPair2 = new Object[2];
      outPair2[0] = outputRes2;
      outPair2[1] = payloadObjDate;
      output1.add(outPair1);
      output2.add(outPair2);
    }
    // Only the event list is trimmed, and only when it holds more than three entries, so after
    // trimming it is three entries shorter than histCData.
    if(output2.size() > 3)
    {
      output2.remove(0);
      output2.remove(0);
      output2.remove(0);
    }
    // On either early return above, the empty lists from the constructor stay in place.
    histCData = output1;
    histEData = output2;
  }
  
  public MetricResult getCNewData(Date collectDate)
  throws Exception
  {
    return (MetricResult)getNewData(collectDate, true);
  }
  
  public ArrayList[] getENewData(Date collectDate)
  throws Exception
  {
    return (ArrayList[])getNewData(collectDate, false);
  }
  
  /**
   * Synchronized because processSample changes baselines that are shared across calls. isC picks
   * the class-rate table or the per-event array.
   */
  public synchronized Object getNewData(Date collectDate, boolean isC)
  throws Exception
  {
    boolean updateHist = false;
    MetricResult outputRes1 = null;
    ArrayList[] outputRes2 = null;
    MetricResult metRes = SGASubMetricUtils.getData(m_clnt, m_targetName, m_targetType, "TOTALWAITS");
    ArrayList payloads = SGASubMetricUtils.getPayloads(metRes);
    if(payloads == null)
    {
      s_log.error("Could not obtain TOTALWAITS");
      return null;
    }
    // Only the first payload of the current-data result is used.
    Object[] payloadObj = (Object[])payloads.get(0);
    String payloadObjStr = (String)payloadObj[0];
    Date payloadObjDate = (Date)payloadObj[1];


    SGAThroughputSubMetric sub = null;
    try
    {
     sub = (SGAThroughputSubMetric)getCollectorThread().getThreadState(SGAThroughputSubMetric.class, collectDate);
    }
    catch (Exception e)
    {
      s_log.error(e, e);
      return null;
    }
    float cpuVal = 0.0f;
    // A null CPU value from the throughput metric is reported as 0.
    Float cpunew = sub.getCNewData(collectDate);
    if(cpunew != null)
      cpuVal = cpunew.floatValue();
    
    // time1date stays null until the first sample is processed. A compareTo result below zero
    // means the payload is newer than the last processed sample.
    if(time1date == null) // first in list
      updateHist = true;
    else if(time1date.compareTo(payloadObjDate) < 0)
      updateHist = true;

    if(updateHist)
    {
      processSample(payloadObjStr, payloadObjDate, cpuVal);
      outputRes1 = getCOutputResult();
      outputRes2 = getEOutputResult();
      // The oldest entry is dropped when the size equals MAX_HIST_SIZE, before the add.
      if(histCData.size() == MAX_HIST_SIZE)
        histCData.remove(0);
      if(histEData.size() == MAX_HIST_SIZE)
        histEData.remove(0);
      Object[] currAdd1 = new Object[2];
      currAdd1[0] = outputRes1;
      currAdd1[1] = payloadObjDate;
      Object[] currAdd2 = new Object[2];
      currAdd2[0] = outputRes2;
      currAdd2[1] = payloadObjDate;
      histCData.add(currAdd1);
      histEData.add(currAdd2);
    }
    else
    {
      // A repeated or older sample reuses the newest cached entry; with empty history the method
      // returns null.
      if(histCData.size()>0)
      {
        Object[] outputArr1 = (Object[])histCData.get(histCData.size()-1);
        outputRes1 = (MetricResult)outputArr1[0];
      }
      if(histEData.size()>0)
      {
        Object[] outputArr2 = (Object[])histEData.get(histEData.size()-1);
        outputRes2 = (ArrayList[])outputArr2[0];
      }
    }
    if(isC)
      return outputRes1;
    else
      return outputRes2;
  }
  
  private synchronized void processSample(String payload, Date sampleDate, float cpuVal)
  {
    // A fresh set of lists per sample keeps arrays already stored in histEData unchanged.
    ArrayList[] thisSample = new ArrayList[NUM_CLASSES];
    for(int i = 0 ; i < NUM_CLASSES ; i++)
      thisSample[i] = new ArrayList();
    for(int i = 0 ; i < NUM_CLASSES ; i++)
      time2vals[i] = 0.0f;
    
    ArrayList resultList = SGASubMetricUtils.getPayloadRows(payload);
    
    for(int i = 0 ; i < resultList.size() ; i++)
    {
      ArrayList listRow = (ArrayList)resultList.get(i);
      // Uses row column 0 as the event name, column 1 as the class number and column 4 as the time
      // waited. The class number must be within 0..11 to index time2vals.
      String classnumStr = (String)listRow.get(1);
      String timeWaitedStr = (String)listRow.get(4);
      
      int classnum = Integer.parseInt(classnumStr);
      float timeWaited = Float.parseFloat(timeWaitedStr);
      
      time2vals[classnum] += timeWaited;
      
      String eventName = (String)listRow.get(0);
      Float eventF = (Float)eventMap.get(eventName);
      float difference;
      // An event seen for the first time counts its whole cumulative value as the delta.
      if (eventF == null)
      {
        eventMap.put(eventName, new Float(timeWaited));
        difference = timeWaited;
      }
      else
      {
        float eventFVal = eventF.floatValue();
        // With a previous value of 10, a new value of 14 gives 4, and a new value of 8 is clamped
        // to 0. Either way the stored value becomes the new total.
        difference = timeWaited - eventFVal;
        if (difference < 0f)
          difference = 0f;
        eventMap.remove(eventName);
        eventMap.put(eventName, new Float(timeWaited));
      }
     // Zero deltas are left out, so quiet events do not appear in the per-class lists.
     if(difference > 0f)
      {
        Object[] thisEvent = new Object[2];
        thisEvent[0] = eventName;
        thisEvent[1] = new Float(difference);
        thisSample[classnum].add(thisEvent);
      }
    }
    
    time1sample = thisSample;
    time2date = sampleDate;
    
    // ratevals is not touched here, so it keeps its earlier contents, which are zeros before any
    // rate has been computed.
    if(isFirst)
    {
      isFirst = false;
      time1date = time2date;
      System.arraycopy(time2vals, 0, time1vals, 0, NUM_CLASSES);
      return; 
    }
    else
    {
      for(int i = 0 ; i < NUM_CLASSES ; i++)
        diffvals[i] = time2vals[i] - time1vals[i];
      // Converts milliseconds to seconds. With samples 60000 ms apart, a class total going from
      // 1200 to 1500 gives a rate of 300/60 = 5.
      float timediff = ((float)(time2date.getTime() - time1date.getTime()))/1000f;
      for(int i = 0 ; i < NUM_CLASSES ; i++)
        ratevals[i] = diffvals[i]/timediff;
      ratevals[CPU_NUM] = cpuVal;
    }
    // The current totals and date become the baseline for the next sample.
    System.arraycopy(time2vals, 0, time1vals, 0, NUM_CLASSES); 
    time1date = time2date;
  }
  
  /**
   * Builds 13 rows, CPU first and then the 12 classes in CLASSNAMES order, all sharing the static
   * header.
   */
  private MetricResult getCOutputResult()
  {
    MetricResult result = new MetricResult();
    result.setTypeHdr(s_header);    
    ValueRow row1 = result.addValueRow(result.getTypeHdr().getColTypes().size());
    row1.setValue("waitName", CPU_STRING);
    row1.setValue("waitTime", ratevals[CPU_NUM]);
    for(int i = 0 ; i < NUM_CLASSES ; i++)
    {
      ValueRow row2 = result.addValueRow(result.getTypeHdr().getColTypes().size());
      row2.setValue("waitName", CLASSNAMES[i]);
      row2.setValue("waitTime", ratevals[i]);
    }

    return result;
  }
  
  private ArrayList[] getEOutputResult()
  {
    // Returns the same array that processSample stored, not a copy.
    return time1sample;
  }
  
  private int getCpuCount()
  {
    return 1;
  }

  /**
   * Builds the two-column header used by every class-rate result: a name column and a numeric time
   * column.
   */
  static 
  {
    s_header = new TypeHeader();
    s_header.addColType(new ColType("waitName", Metric.TYPES[1]));
    s_header.addColType(new MetricColType("waitTime", Metric.TYPES[0], 0));
    s_log = Category.getInstance("em.db.perf.sitemap");
  }
}
