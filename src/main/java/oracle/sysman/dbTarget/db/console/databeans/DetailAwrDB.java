/*
 * Fills a detail metric bean from an AWR agent query instead of the base detail source. init runs
 * the base init and creates the AWRAgentQuery. populate runs the base populate and, if that
 * succeeds, maps the bean's time period to an AWR period and runs the agent query, adding
 * formatted start and end times for the custom period. getPointData builds the PointData cursor,
 * which gives one numeric point whose average, minimum and maximum span all agent rows, plus the
 * latest value and time from the last row. String data is not supported. close closes both the
 * base bean and the agent query.
 */
package oracle.sysman.dbTarget.db.console.databeans;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.DatabeanBase;
import oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.DetailBaseDB;
import oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.GetDataException;
import oracle.sysman.emSDK.emd.comm.CommException;
import oracle.sysman.emSDK.emd.comm.MetricGetException;
import oracle.sysman.emSDK.emd.comm.NoSuchMetricException;
import oracle.sysman.emSDK.emd.comm.NoSuchTargetException;
import oracle.sysman.emSDK.util.jdk.NLSUtil;

import org.apache.log4j.Category;

public class DetailAwrDB extends DetailBaseDB
{
  private static final Category m_log = Category.getInstance((DetailAwrDB.detailAwrDBClass == null)  ? (detailAwrDBClass = loadClass("oracle.sysman.dbTarget.db.console.databeans.DetailAwrDB")) : DetailAwrDB.detailAwrDBClass);
  
  /**
   * Created in init, queried in populate, read by PointData and closed in close.
   */
  AWRAgentQuery m_agent;
  Locale locale;

  public void init (ServletContext servletContext, HttpServletRequest request, 
		    String targetName, String targetType, 
		    String metricName, String metricColumn,
		    String keyValue, int timePeriod, String pageType,
		    int mode, Timestamp startDateTime, Timestamp endDateTime)
  {
    super.init(servletContext, request, targetName, targetType, metricName, metricColumn, keyValue, 
	       timePeriod, pageType, mode, startDateTime, endDateTime);
    m_agent = new AWRAgentQuery(servletContext, request, targetName, targetType);
    
    if (m_log.isDebugEnabled()) 
    {	
      m_log.debug("inside DetailAwrDB:init");
      m_log.debug("m_startDateTime : "+super.getStartDateTime());
      m_log.debug("m_endDateTime : "+super.getEndDateTime());
      m_log.debug("m_mode : "+super.getMode());
    }
    NLSUtil.getClientLocale(request);
  }

  /**
   * A false result from the base populate returns at once without querying the agent. The four
   * agent exceptions are each recorded with setException and rethrown as GetDataException.
   */
  public boolean populate () throws oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.GetDataException
  {
    if ( m_log.isDebugEnabled() ) m_log.debug("Populating databean from AWR");

    boolean bSucc = false;
    
    // Both strings are built before the query; a null timestamp gives null. Only the custom-period
    // branch uses them.
    String startDateTimeStr = getTimestampAsString(super.getStartDateTime());
    String endDateTimeStr = getTimestampAsString(super.getEndDateTime());

    try
    {
      bSucc = super.populate();
      
      if ( !bSucc )
	return bSucc;
      
      String awrPeriod = DatabeanUtil.BeanPeriodToAwrPeriod(super.getTimePeriod());
    
      // Only the "AWR_CUSTOM" period passes an explicit start and end; every other period is sent
      // by name alone.
      if("AWR_CUSTOM".equals(awrPeriod))
      {
         if ( m_log.isDebugEnabled() ) m_log.debug("Custom awrPeriod:= "+awrPeriod);
         m_agent.executeQuery(super.getMetricName(), super.getMetricColumn(), super.getKeyValue(), awrPeriod, startDateTimeStr, endDateTimeStr);
      }
      else
      {
         if ( m_log.isDebugEnabled() ) m_log.debug("awrPeriod:= "+awrPeriod);  
         m_agent.executeQuery(super.getMetricName(), super.getMetricColumn(), super.getKeyValue(), awrPeriod);
      } 	    
    }
    catch ( NoSuchTargetException e)
    {
      setException(e);
      throw new GetDataException(e);
    }
    catch (NoSuchMetricException e)
    {
      setException(e);
      throw new GetDataException(e);
    }
    catch (MetricGetException e)
    {
      setException(e);
      throw new GetDataException(e);
    }
    catch (CommException e)
    {
      setException(e);
      throw new GetDataException(e);
    }

    bSucc = true;
    return bSucc;
  }

  /**
   * Reads m_pd, which only getPointData assigns, so getPointData must be called before
   * getLatestValue and getLatestTime.
   */
  public String getLatestValue()
  { 
    return m_pd.getLatestValue();
  }
  
  public java.sql.Timestamp getLatestTime()
  { 
    return m_pd.getLatestTime();
  }
  public void close ()
  {
    super.close();
    m_agent.close();
  }

  public DetailBaseDB.PointData getPointData()
  {
    // Each call replaces m_pd with a new cursor positioned before its single point.
    m_pd = new DetailAwrDB.PointData(this);
    return m_pd;
  }

  PointData m_pd;
  public class PointData extends DetailBaseDB.PointData
  {
    DetailAwrDB m_parent;
    
    /**
     * Starts at -1, so the first nextNumeric moves it to 0.
     */
    int m_rowPos;

    String m_avgValue;
    String m_minValue;
    String m_maxValue;
    
    public PointData(DetailAwrDB parent)
    {
      m_parent = parent;
      m_rowPos = -1;
    }

    /**
     * A null min, max or average string counts as 0. The first row seeds the running min and max.
     * The average is the mean of the per-row averages: with averages "2" and "4", mins "1" and "3"
     * and maxes "5" and "6", the total is 6 and the results are 3, 1 and 6. nextNumeric calls this
     * only when the agent has at least one row, so numRows is not zero at the division.
     */
    void calculate() 
    {
      double totalValue = 0;
      double runningMax = 0;
      double runningMin = 0;

      int numRows = m_agent.numRows();
      for (int pos = 0; pos < numRows; pos++)
      {
        String min_s = m_agent.getMetricMinValue(pos);
        String max_s = m_agent.getMetricMaxValue(pos);
        String avg_s = m_agent.getMetricAvgValue(pos);

        double min = 0;
        double max = 0;
        double avg = 0;

        if ( min_s != null )
          min = Double.valueOf(min_s).doubleValue();
        if ( max_s != null )
          max = Double.valueOf(max_s).doubleValue();
        if ( avg_s != null )
          avg = Double.valueOf(avg_s).doubleValue();
        
          
        if ( pos == 0 ) // we are looking at the first row
        {
          runningMax = max;
          runningMin = min;
        }
        else
        {
          if ( min < runningMin )
            runningMin = min;
          if ( max > runningMax )
            runningMax = max;
        }

        totalValue += avg;
      }  
      double avgVal = totalValue/numRows;
      m_avgValue = DatabeanBase.doubleToString(avgVal);
      m_minValue = DatabeanBase.doubleToString(runningMin);
      m_maxValue = DatabeanBase.doubleToString(runningMax);
    }
    
    /**
     * Exposes exactly one point. The first call returns true and computes the aggregates if rows
     * exist; later calls return false. With no rows the first call still returns true, but the
     * average, minimum and maximum stay null.
     */
    public boolean nextNumeric ()
    {
      m_rowPos ++;
      if ( m_rowPos == 0 && m_agent.numRows() > 0)
        calculate();
      return ( m_rowPos < 1 );
    }

    /**
     * Uses the average of the last agent row, taking "0" when it is null; with no rows it returns
     * null.
     */
    public String getLatestValue() 
    {
      
      if ( m_agent.numRows() == 0)
        return null;
      
      String value = m_agent.getMetricAvgValue(m_agent.numRows()-1);
      value = value != null ? value : "0";
      return DatabeanBase.doubleToString(value);
    }
    
    public java.sql.Timestamp getLatestTime()
    { 
      if ( m_agent.numRows() == 0)
        return null;
      
      return m_agent.getTimeValue(m_agent.numRows()-1);
    }

    public String getAvgValue (){return m_avgValue;}
    public String getMinValue (){return m_minValue;}
    public String getMaxValue (){return m_maxValue;}

    /**
     * All three string accessors only log an error and return false or null.
     */
    public boolean nextString (){m_log.error("AWR does not support String data"); return false;}
    public String getStringValue (){m_log.error("AWR does not support String data"); return null;}
    public Timestamp getStringTimestamp (){m_log.error("AWR does not support String data");return null;}

    public void close (){}

    }
  
    /*
     * Formats the timestamp as "d/M/yyyy H" for the AWR query; null gives null.
     */
    public String getTimestampAsString(Timestamp timestamp)
    {
      String dateStr= null;
      String ddStr = null;
      String MMStr = null;
      String yyyyStr = null;
      String HStr = null;
      if ( timestamp != null )
      {
       // Uses Calendar.getInstance in the default time zone. Calendar.MONTH counts from 0, so the
       // third month gives 2+1 = "3". No field is zero-padded, so day 5 at hour 9 of that month
       // gives "5/3/yyyy 9".
       Calendar cal = Calendar.getInstance();
       cal.setTime(new Date(timestamp.getTime()));
       HStr = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
       yyyyStr = String.valueOf(cal.get(Calendar.YEAR));
       MMStr = String.valueOf(cal.get(Calendar.MONTH)+1);
       ddStr = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
       dateStr = ddStr+"/"+MMStr+"/"+yyyyStr+" "+HStr;
      }
    if ( m_log.isDebugEnabled() )
      {
        m_log.debug("inside DetailAwrDB:getTimestampAsString");
        m_log.debug("timestamp : "+timestamp);
        m_log.debug("ddStr : "+ddStr);
        m_log.debug("MMStr : "+MMStr);
        m_log.debug("yyyyStr : "+yyyyStr);
        m_log.debug("HStr : "+HStr);
        m_log.debug("dateStr : "+dateStr);
      }
    return dateStr;
  }
  
  /**
   * Same loader as in the base bean; a missing class becomes a NoClassDefFoundError while the
   * static logger is created.
   */
  static Class loadClass (String className)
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
  
  static Class detailAwrDBClass;
}
