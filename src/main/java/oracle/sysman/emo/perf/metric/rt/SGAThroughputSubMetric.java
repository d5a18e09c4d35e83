package oracle.sysman.emo.perf.metric.rt;

import java.util.ArrayList;
import java.util.Date;

import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.emd.dtd.Metric;
import oracle.sysman.emSDK.emd.dtd.MetricResult;
import oracle.sysman.emSDK.emd.dtd.TypeHeader;
import oracle.sysman.emSDK.emd.dtd.ValueRow;
import oracle.sysman.emo.perf.metric.eng.MetricColType;
import oracle.sysman.emo.perf.metric.eng.MetricCollectorThread;
import oracle.sysman.emo.perf.metric.eng.SubMetric;

import org.apache.log4j.Category;

public class SGAThroughputSubMetric extends SubMetric
{

  // Logger
  private static Category s_log =
                         Category.getInstance(SGAThroughputSubMetric.class);

  

  private ArrayList histTData = null;
  private ArrayList histCData = null;
  private boolean isFirst  =  true;
  private long[] time1vals = null;
  private long[] time2vals = null;
  private long[] diffvals  = null;

  private float[] rateDiffVals = null;
  private float[] transDiffVals = null;
  private int[] indices = null;
  
  private Date time1date;
  private Date time2date;
  private Date   prevCPUDate;
  private EMDClient m_clnt;
  private String    m_targetName;
  private String    m_targetType;

  // Constants for the names of the six statistics needed
  private static String statsNames[] =
	  {
	  "user commits",
	  "user rollbacks",
	  "logons cumulative",
	  "physical reads",
	  "redo size",
	  "CPU used when call started"
	  };

  // Positions of the statistics in statsNames and in the
  // per-statistic value arrays
  private static final int USER_COMMITS      = 0;
  private static final int USER_ROLLBACKS    = 1;
  private static final int LOGONS_CUMULATIVE = 2;
  private static final int PHYSICAL_READS    = 3;
  private static final int REDO_SIZE         = 4;
  private static final int CPU_USED_WHEN_CALL_STARTED = 5;
  
  // Number of statistics processed per sample
  private static final int NUM_PROC_STATS = 6;
  
  public static final String PER_SEC_COL = "perSec";
  public static final String PER_TXN_COL = "perTxn";
  
  private static TypeHeader s_header = new TypeHeader();
  static
  {
	s_header.addColType(new MetricColType(PER_SEC_COL, 
										Metric.TYPES[0], 
										0));
    s_header.addColType(new MetricColType(PER_TXN_COL, 
										Metric.TYPES[0], 
										0));
  }

  /**
   * This is the bound applied to both histTData and histCData when new entries are appended.
   */
  private static int MAX_HIST_SIZE = 240;

  /**
   * Construction
   * @exception Exception when target is not configured correctly
   */
  public SGAThroughputSubMetric(MetricCollectorThread thread) throws Exception
  {
    super(thread);

    histTData = new ArrayList();
    histCData = new ArrayList();

    
    time1vals = new long[NUM_PROC_STATS];
    time2vals = new long[NUM_PROC_STATS];
    diffvals = new long[NUM_PROC_STATS];

    rateDiffVals = new float[NUM_PROC_STATS];
    transDiffVals = new float[NUM_PROC_STATS];

    // Initialize our EMDClient and other member variables
    DbMetricCollectorTarget target = (DbMetricCollectorTarget) getCollectorThread().getTarget();
    m_clnt = target.getEMDClient();
    m_targetName = target.getTargetName();
    m_targetType = "oracle_database";

    // The result is ignored here. A failed mapping is retried from processSample.
    initStatIndices();
    if(s_log.isDebugEnabled())
    {
      s_log.debug("SGADEBUG: Printing thunked historical data AFTER creation");
    }
    // This must run after initStatIndices. It sets time1vals and time1date, so the first live
    // sample already yields a delta instead of being used as the baseline.
    thunkHistoricalData();

  }
  
  
  /**
   * Do everything that needs to be done each time the engine ticks.
   * @exception Exception
   */

  protected void getSample(Date date) throws Exception
  {
    /*
	 * This gets called from the collector thread 
	 * and must lock the data updating
	 * method to prevent any changes while reading out
	 *the data structure
	 */
    if(s_log.isDebugEnabled())
      s_log.debug("SGADEBUG: getSample..." + date);
    
    getNewData(date, true);

    if(s_log.isDebugEnabled())
    {
      s_log.debug("SGADEBUG: Printing thunked historical data AFTER getSample");
    }
    for(int i=0;i<histCData.size();i++)
    {
      Object[] objArr = (Object[]) histCData.get(i);
      s_log.debug("SGADEBUG: history element " + i + 
                  " has date " + objArr[1] + 
                  " and value " + objArr[0]);
    }
  }

  /**
   * Gets the historical data.
   * @return the historical throughput data
   */
  public ArrayList getTHistoricalData()
  {
    return histTData;
  }


  /**
   * Gets the historical CPU data
   * @return the historical CPU percentage data
   */
  public ArrayList getCHistoricalData()
  {
    if(s_log.isDebugEnabled())
      s_log.debug("SGADEBUG: getCHistoricalData");

    return histCData;
  } 

  /**
   * Gets the current data. Returns current throughput
   * statistics information
   * @return the current throughput data
   */
  public MetricResult getTNewData(Date collectDate) throws Exception
  {
    return (MetricResult) getNewData(collectDate, true);
  }  


  /**
   * Gets the current data. Returns the current CPU
   * percentage
   * @return the current CPU data
   */
  public java.lang.Float getCNewData(Date collectDate) throws Exception
  {
    return (Float) getNewData(collectDate, false);
  }  

  
  /**
  * Calculates average CPU
  * @return the average CPU
  */
  
  private float calcAvgCPU(ArrayList payloads, int pos)
   {
     Date finishDate = (Date) ((Object[]) payloads.get(pos))[1];
     float totalCPU = 0.0f;
	 float currentCPU = 0.0f;
	 
     Object[] payloadObj = (Object[]) payloads.get(pos);

	  String payloadObjStr = (String) payloadObj[0];
	  Date payloadObjDate = (Date) payloadObj[1];

     // share of the 15 second interval spent on CPU, as a percentage
     currentCPU = getTotalCPUWaits(payloadObjStr)/15.0f;
     // For example, 3 rows marked "C" give 3/15 * 100 = 20.0.
     currentCPU *= 100.0f;
     return currentCPU;
  }


  /**
   * Function to get historical CCPU readings
   * @exception Exception indicating unable to get Data
   */
  private void getHistoricalCPUReading() throws Exception
  {
     ArrayList payloads = getHistoricalCPUPayloads();
     ArrayList resultList = new ArrayList();
				 
     // Position 0 holds the newest payload, as getCurrentCPUReading reads it. Walking backwards
     // builds the list oldest to newest. The whole list replaces histCData and is trimmed to
     // MAX_HIST_SIZE only when new readings are appended later.
     for(int i = payloads.size()-1; i >= 0; i--)
     {
      float avgCPU = calcAvgCPU(payloads, i);
      Object[] payloadObj = (Object[]) payloads.get(i);
      Date payloadObjDate = (Date) payloadObj[1];
      Object[] result = new Object[2];

      result[0] = new Float(avgCPU);
      result[1] = payloadObjDate;
      resultList.add(result);
    }
      histCData = resultList;
  }

  
/**
   * Function to get historical CCPU Payloads
   * @exception Exception indicating unable to get Payloads
   */
  private ArrayList getHistoricalCPUPayloads() throws Exception
  {
    MetricResult metRes = SGASubMetricUtils.getData(m_clnt,
													m_targetName,
													m_targetType,
													"WAITEVENTSHISTORY");
													
    ArrayList payloads = SGASubMetricUtils.getPayloads(metRes);
    
    return payloads;
  }

  /**
   * Function to get current CCPU Payload
   * @exception Exception indicating unable to get Payload
   */
  private ArrayList getCurrentCPUPayload() throws Exception{
                          
				 MetricResult metRes = SGASubMetricUtils.getData(m_clnt,
				 												 m_targetName,
																 m_targetType,
																 "WAITEVENTS");
             
                                 ArrayList payloads = SGASubMetricUtils.getPayloads(metRes);
                                 
                                 return payloads;
                                 
  }

 
/**
  * Calculates total CPU
  * @return the total CPU
   */
  
  private int getTotalCPUWaits(String payloadObjStr){


  int cpuWaits = 0;
  ArrayList rows = SGASubMetricUtils.getPayloadRows(payloadObjStr);
	
  for(int i = 0; i < rows.size(); i++)
    {
	ArrayList cols = (ArrayList) rows.get(i);
	// Only rows whose sixth column is exactly "C" are counted, so every row needs at least six
	// columns.
	if (((String) cols.get(5)).equals("C"))
		cpuWaits++;
    }

   return cpuWaits;
                       
  }
  /**
   * Function to get Current CPU Reading
   * @exception Exception indicating unable to get Data
   */
  private Float getCurrentCPUReading() throws Exception 
  {

   
   if(s_log.isDebugEnabled())
     s_log.debug("SGADEBUG: getCurrentCpuReading entering...");

    boolean updateHist = false;
    float avgCPU = 0.0f;
    int pos = 0;
                         
    ArrayList payloads = getCurrentCPUPayload();
	
    // get latest data
    Object [] payloadObj = (Object[]) payloads.get(pos);
    Date payloadObjDate = (Date) payloadObj[1];
    

    // check to see if we have updated values
    if( (prevCPUDate != null) && (prevCPUDate.compareTo(payloadObjDate) < 0) )
    {
         // History grows only when the payload is strictly newer than the last one seen. On the
         // first call prevCPUDate is null, so no reading is added.
         updateHist = true;
    }
    Object[] result = null;
    if(updateHist)
	 {
      // calculate new CPU reading
      avgCPU = calcAvgCPU(payloads, pos);

      result = new Object[2];
      result[0] = new Float(avgCPU);
      result[1] = payloadObjDate;


      // Dropping the oldest entry first keeps histCData at no more than MAX_HIST_SIZE entries.
      if(histCData.size() == MAX_HIST_SIZE)
		histCData.remove(0);
      histCData.add(result);
      
      if(s_log.isDebugEnabled())
	s_log.debug("SGADEBUG: getCurrentCPU: avg CPU this 15 sec: " + payloadObjDate + " : " + avgCPU); 
    }
    
    else{
	   
	   	// send old data since no new data yet
		
		result = (Object[]) histCData.get(histCData.size()-1);
    }
   
    // This is recorded on every call, whether or not history was updated.
    prevCPUDate = payloadObjDate;
    return (Float) result[0];
  }

  /* Function to initialize statistics indeces
   * This maps the statsNames String array to the
   * arrays indeces
   */
  private boolean initStatIndices()
  {
    try
    {
      MetricResult result = SGASubMetricUtils.getData(m_clnt,m_targetName,
													  m_targetType,
													  "NUMSTATSQUERY");
		
      ArrayList payloads = SGASubMetricUtils.getPayloads(result);
      if (payloads == null)
      {
		s_log.error("Could not obtain number of statistics");
		throw new Exception();
      }
      // Row 0, column 0 holds the count as a decimal string. A parse failure is caught below and
      // reported as false.
      String numStatsStr = (String) ((Object[])payloads.get(0))[0];
      int numStats = Integer.parseInt(numStatsStr);
      
      result = SGASubMetricUtils.getData(m_clnt,m_targetName,m_targetType,
										 "STATSNUMQUERY");
	  
      payloads = SGASubMetricUtils.getPayloads(result);
      if (payloads == null)
      {
		s_log.error("Could not obtain statistic numbers");
		throw new Exception();
      }
      
      String statsNumStr = (String) ((Object[])payloads.get(0))[0];
      ArrayList resultList = SGASubMetricUtils.getPayloadRows(statsNumStr);
      
      int[] tindices = new int[NUM_PROC_STATS];
      for (int j = 0; j < NUM_PROC_STATS; j++)
	    tindices[j] = -1;

      // Map each statistic to its index based on the statsNames array
      for (int i = 0; i < numStats; i++)
      {
		ArrayList tmpList = (ArrayList) resultList.get(i);
		String currStatNumStr = (String) tmpList.get(0);
		
		int currStatNumInt = Integer.parseInt((String) tmpList.get(1));
		
		for (int j = 0; j < statsNames.length; j++)
		{
	  	  // Names are matched exactly and are case sensitive. A later row with the same name
	  	  // overwrites the earlier number.
	  	  if (currStatNumStr.equals(statsNames[j]))
	  	  {	  
			tindices[j] = currStatNumInt;
      	  
          }
		}
	  }
	  
      //Don't change this!
      
      if (tindices[USER_COMMITS] < 0 || tindices[USER_ROLLBACKS] < 0 
		  || tindices[LOGONS_CUMULATIVE] < 0 
		  || tindices[PHYSICAL_READS] < 0 
		  || tindices[REDO_SIZE] < 0)
      {
		s_log.error("Could not map statistic names to statistic numbers");
		s_log.error("Numbers are: " + 
					tindices[USER_COMMITS] + 
					" "+ 
					tindices[USER_ROLLBACKS] + 
					" "+ 
					tindices[LOGONS_CUMULATIVE] + 
					" "+ 
					tindices[PHYSICAL_READS] + 
					" "+ 
					tindices[REDO_SIZE]);
		// On failure indices stays null, so processSample retries the lookup on each sample.
		return false; 
      }

      // Success, save this array
      indices = tindices;
      
      return true;
      
    }
    catch (Exception e)
    {
      // Any exception, including parse errors, is logged and turned into false instead of being
      // thrown.
      s_log.error("SGADEBUG: Exception thrown while constructing Throughput");
      s_log.error(e, e);
      return false;
    }
         
  }

  /*
   * Primes the statistics from the historical samples and loads
   * the historical CPU data. Must run this before collection.
   */
  private void thunkHistoricalData() throws Exception
  {
    ArrayList output1 = new ArrayList();

	MetricResult metRes = SGASubMetricUtils.getData(m_clnt,m_targetName,m_targetType,
													"ALLSTATSHISTORY");
    ArrayList payloads = SGASubMetricUtils.getPayloads(metRes);
    
    if (payloads == null)
    {
      s_log.error("Could not obtain ALLSTATSHISTORY");
      throw new Exception();
    }
    
    // Oldest first, so each delta runs forward in time and each sample moves the baseline ahead.
    for(int i = payloads.size()-1; i >= 0; i--)
    {
      Object[] payloadObj = (Object[]) payloads.get(i);
    	
      String payloadObjStr = (String) payloadObj[0];
      Date payloadObjDate = (Date) payloadObj[1];
      
      processSample(payloadObjStr, payloadObjDate);
      
      // TODO: encapsulate this data in some common way
      MetricResult outputRes1 = getTOutputResult();

      Object[] outPair1 = new Object[2];
      
      outPair1[0] = outputRes1;
      outPair1[1] = payloadObjDate;

      output1.add(outPair1);
    }
    histTData = output1;
    
    // CPU history is loaded only after the statistics history succeeded. A null ALLSTATSHISTORY
    // throws before this line.
    getHistoricalCPUReading();

  }


  /*
   * Does everything between a tick of the engine, this is what draws
   * the data set, always provides the latest Script result.
   */
  private synchronized Object getNewData(Date CollectDate, boolean isT) 
	  throws Exception
  {
    /*
     * now we don't need to sort these
     * numStats = size of data set
     * rows = numStats
     * cols =
     * [0] PayloadObjStr
     * [1] PayloadObjDate
     */

    if(s_log.isDebugEnabled())
      s_log.debug("SGADEBUG: getNewData: " + CollectDate + " : " + isT);
    
	boolean updateHist = false;

    MetricResult outputRes1 = null;
    Float outputRes2 = null;

    MetricResult metRes = SGASubMetricUtils.getData(m_clnt,m_targetName,m_targetType,
													"ALLSTATS");
	
	ArrayList payloads = SGASubMetricUtils.getPayloads(metRes);
     if (payloads == null)
     {
      s_log.error("Could not obtain ALLSTATS");
      // Returning null makes both getTNewData and getCNewData yield null.
      return null;
     }

    Object[] payloadObj = (Object[]) payloads.get(0);

    String payloadObjStr = (String) payloadObj[0];
    Date payloadObjDate = (Date) payloadObj[1];
    
    // Only a strictly newer ALLSTATS sample is processed. Repeated polls within one interval reuse
    // the last history entry, so a delta is never computed twice for the same pair of samples.
    if(time1date == null || 
       (time1date != null && time1date.compareTo(payloadObjDate) < 0) )
      { 
	updateHist = true;
      }

    // The CPU reading is taken on every call, whether or not throughput was asked for, so CPU
    // history keeps advancing either way. With no new reading it repeats the newest entry of
    // histCData, so that list must not be empty.
    outputRes2 = getCurrentCPUReading();
    
    if(updateHist)
    {
      processSample(payloadObjStr, payloadObjDate);
      
      outputRes1 =  getTOutputResult();

      // Oldest entry is dropped first, keeping histTData at no more than MAX_HIST_SIZE entries.
      if(histTData.size() == MAX_HIST_SIZE)
	histTData.remove(0);

      Object[] currAdd1 = new Object[2];
      
      currAdd1[0] = outputRes1;
      currAdd1[1] = payloadObjDate;

      histTData.add(currAdd1);

    }
    
    else if (histTData.size() > 0)
    { 
      // No new sample yet, send the last result from the history
      Object[] outputArr1 = (Object[]) histTData.get(histTData.size() -1);
      
      // If there is no new sample and the history is empty, outputRes1 stays null.
      outputRes1 = (MetricResult) outputArr1[0];
    }
    
    if(isT)
      return outputRes1; 
    else
      return outputRes2;

  }


  /* 
   * This is called either from thunkHistoricalData, or getNewData.
   * The indices array is initialized here if it does not exist yet.
   * Input is the current executed script portion; updates the
   * per second and per transaction values
   */
  private synchronized void processSample(String payload, Date sampleDate)
  {

	if (indices == null)
	{
	  if (!initStatIndices())
		return;
	}
	
    ArrayList resultList = SGASubMetricUtils.getPayloadRows(payload);
    ArrayList listRow = null;
    String listRowVal = "";
    float trans = 0.0f;
    float timediff = 0.0f;

    // Figure out what samples were taken and
    // use those to generate values
    // This is necessary because data could come back in a different
    // order
    
    // Initialize total array
    // from current set of samples
    for (int i = 0; i < time2vals.length; i++)
    {
      // indices[i] is used as a row position, so the statistic number from STATSNUMQUERY must
      // equal that statistic's row position in an ALLSTATS payload.
      listRow = (ArrayList) resultList.get(indices[i]);
      listRowVal = (String) listRow.get(0);
		
      time2vals[i] = Long.parseLong(listRowVal);
    }
    time2date = sampleDate;


    // initializing time1 vals to data read in first pass...
    // nothing relative to which data can be collected,
    // so calling this an initialization
    if(isFirst){
      // The first sample has nothing before it, so it only becomes the baseline. Rates keep their
      // previous values, which start at zero.
      isFirst = false;
      time1date = time2date;
      System.arraycopy(time2vals, 0, time1vals, 0, NUM_PROC_STATS);
      return;
    } 

    // raw stat. values
    for(int i = 0; i<NUM_PROC_STATS; i++)
      {
        // A counter that went down gives 0 here rather than a negative rate.
        diffvals[i] = time2vals[i] - time1vals[i];
        if (diffvals[i] < 0) diffvals[i] = 0;
      }

    // trans = user commits + user rollbacks;
    trans = (time2vals[0] + time2vals[1]) - (time1vals[0] +time1vals[1]);
    // A negative count is treated as 1. A count of exactly zero makes every per-transaction value
    // 0 below.
    if(trans < 0) trans = 1.0f;

    // Milliseconds become seconds: samples 15000 ms apart give 15.0.
    timediff = ((float)(time2date.getTime() - time1date.getTime()))/1000.0f;
    
    // per seconds
    for(int i=0;i<NUM_PROC_STATS;i++)
      rateDiffVals[i] = diffvals[i]/timediff;
    
    // per transactions
    for(int i=0;i<NUM_PROC_STATS;i++)
      if(trans == 0) transDiffVals[i] = 0.0f;
      else transDiffVals[i] = diffvals[i]/trans;

	//update the indeces
    System.arraycopy(time2vals, 0, time1vals, 0, NUM_PROC_STATS);
    // The current sample becomes the baseline for the next delta.
    time1date = time2date;
    
  }


  private MetricResult getTOutputResult()
  {
    MetricResult result = new MetricResult();
    result.setTypeHdr(s_header);

    ValueRow row1, row2, row3, row4 = null;
	float perSec = 0.0f;
	float perTxn = 0.0f;
    
    // Logons,
    // (sessions/sec) and (sessions/txn)
    perSec = rateDiffVals[LOGONS_CUMULATIVE];

    // Fix big numbers at beginning of graph
    // by setting anything bigger than a million to zero.
    if (perSec > 1000000) perSec = 0.0f;

    perTxn = transDiffVals[LOGONS_CUMULATIVE];

    if (perTxn > 1000000) perTxn = 0.0f;
	
    // Each row gets the two columns from s_header, perSec and perTxn. Rows are added as logons,
    // physical reads, redo size, then transactions, so row1 is the last row despite its name.
    row2 = result.addValueRow(result.getTypeHdr().getColTypes().size());
    row2.setValue(PER_SEC_COL, perSec);
    row2.setValue(PER_TXN_COL, perTxn);
    
    // Physical IO is number of blocks read per second/per transaction
    // as calculated with database's block size
    // (number of physical reads/sec) * (number of blocks in each read/sec)
    // = (blocks read/sec);
    perSec = rateDiffVals[PHYSICAL_READS] * (getDbBlockSize()/1024);
    perTxn = transDiffVals[PHYSICAL_READS] * (getDbBlockSize()/1024);		     
	
    row3 = result.addValueRow(result.getTypeHdr().getColTypes().size());
    row3.setValue(PER_SEC_COL, perSec);
    row3.setValue(PER_TXN_COL, perTxn);
    
    // RedoSize
    // (K bytes/sec)
    // (K bytes/txn)

    perSec = (float) (rateDiffVals[REDO_SIZE]/1024.0);
    perTxn = (float) (transDiffVals[REDO_SIZE]/1024.0);
	
    row4 = result.addValueRow(result.getTypeHdr().getColTypes().size());
    row4.setValue(PER_SEC_COL, perSec);
    row4.setValue(PER_TXN_COL, perTxn);
    
    // Transactions: commits + rollbacks per second/per transaction
    // Clearly, transactions per transactions is 1
    perSec = rateDiffVals[USER_COMMITS] + rateDiffVals[USER_ROLLBACKS];
	// Per-transaction transactions is always 1.
	perTxn = 1.0F;
	
    row1 = result.addValueRow(result.getTypeHdr().getColTypes().size());
    row1.setValue(PER_SEC_COL, perSec);
    row1.setValue(PER_TXN_COL, perTxn);
    
    return result;
  }

  private Float getCOutputResult()
  {

	return new Float(rateDiffVals[CPU_USED_WHEN_CALL_STARTED]);
	  
  }

  private int getDbBlockSize()
  {
    return 2048;
  }
  
}
