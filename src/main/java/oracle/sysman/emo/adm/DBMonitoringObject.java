package oracle.sysman.emo.adm;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.sysman.emo.perf.hist.ExceptionLogger;
import oracle.sysman.emo.util.BigNumDecimalFormat;
import oracle.sysman.util.jdbc.EMConnection;

// Common state and helper functions shared by DB monitoring objects.
public abstract class DBMonitoringObject
{

  /**
   * Rows to prefetch per query; only stored here, and subclasses read it through getPrefetchRows.
   */
  private int m_prefetchRows = 100;

  private Locale m_locale = Locale.getDefault();

  private NumberFormat m_numberFormat = NumberFormat.getInstance();

  private boolean m_bInit = false;
  private Timestamp m_timestamp = null;

  private String m_targetName = null;
  private String m_targetType = null;

  private Object[] m_credentials = null;

  private Map m_pageProperties;

  private String m_contextPath = null;

  private EMConnection m_conn;
  private TimeZone m_targetTz;

    // Returns the header information shown on pages that use this bean.
    public abstract String getHeader();

    /**
     * Use the provided EMConnection to initialize a persistent database connection
     * EMConnection can be shared among several DBMonitoringObjects, and is therefore required
     * to be passed in rather than being opened within this DBMonitoringObject
     * @param conn
     * @throws Exception
     */
    public void initialize(EMConnection conn) throws Exception
    {
      // The zone is cleared so the next now() reads the instance time zone from this connection
      // rather than reusing one cached from an earlier connection.
      m_conn = conn;
      m_targetTz = null;

      // The init flag is set only after init returns, so an exception from init leaves the flag at
      // its previous value.
      init(conn);
      setInit(true);
    }

    /**
     * Establish a database connection - for use on a new request
     * @param conn
     * @throws Exception
     */
    public void setupConnection(EMConnection conn) throws Exception
    {
      //Setup a persistent DB connection
      m_conn = conn;
      // The zone is cleared for the same reason as in initialize, but the init flag is reset
      // without running init.
      m_targetTz = null;

      //But, don't call init in this case, because this is called on a new request cycle,
      //and initialization is only supposed to be done once per course of commands
      setInit(false);
    }

    public EMConnection getConnection()
    {
      return m_conn;
    }

    public java.sql.Timestamp now()
    {
     Timestamp now = null;
      // The target zone is looked up once per connection and cached. On SQLException the JVM
      // default zone is cached instead, so the lookup is not retried until a connection is set
      // again.
      if(m_targetTz == null && getConnection() != null)
      {
        try
        {
          //Retrieve the time zone representing the Calendar yielding the current db timestamp
          m_targetTz = getConnection().getInstanceTimeZone();
        }
        catch(SQLException sqlx)
        {
          ExceptionLogger logger = new ExceptionLogger("em.database");
          if(logger.isErrorEnabled())
          {
            logger.error("Error determining target's time zone: " + sqlx.getMessage());
            logger.logStackTrace(sqlx);
          }
          m_targetTz = TimeZone.getDefault();
        }

      }

      // With no connection and no cached zone this returns null. Otherwise the offset is the
      // target's total offset minus the local total offset at this instant. For example, a target
      // at UTC+2 and a local zone at UTC+0 give 7,200,000 ms, so the timestamp reads two hours
      // ahead of local time.
      if(m_targetTz != null)
      {
        //Get a calendar in the currently determined time zone
        Calendar targetTime = Calendar.getInstance(m_targetTz);
        //Also, get a calendar in local default time zone
        Calendar localTime = Calendar.getInstance();
        //Compute the difference between target and local in milis
        int offset = (targetTime.get(Calendar.ZONE_OFFSET) + targetTime.get(Calendar.DST_OFFSET)) - (localTime.get(Calendar.ZONE_OFFSET) + localTime.get(Calendar.DST_OFFSET));
        //Create a timestamp at the local time shifted to the target's time zone


        now = new Timestamp(System.currentTimeMillis() + offset);
      }
      return now;
    }

    public void refresh(EMConnection conn) throws Exception {
      initialize(conn);
    }

    public void setPrefetchRows(int rows) {
      m_prefetchRows = rows;
    }

    public int getPrefetchRows() {
      return m_prefetchRows;
    }

    public Locale getLocale(){
      return m_locale;
    }

    public void setLocale(Locale l){
      m_locale = l;
      // Replaces the default-locale format with a number format capped at two fraction digits. For
      // example, 3.14159 formats as "3.14" in an English locale.
      m_numberFormat = NumberFormat.getNumberInstance(l);
      m_numberFormat.setMaximumFractionDigits(2);
    }

    public String formatDouble(double d){
      return  m_numberFormat.format(d);
    }

    public String getTargetName(){
        return m_targetName;
    }

    public void setTargetName(String targetName){
        m_targetName = targetName;
    }

    public String getTargetType(){
        return m_targetType;
    }

    public void setTargetType(String targetType){
        m_targetType = targetType;
    }

    protected void setInit(boolean value){
      m_bInit = value;
    }

    protected boolean getInit(){
      return m_bInit;
    }

    public void setTimestamp(java.sql.Timestamp time){
        m_timestamp = time;
    }

    public java.sql.Timestamp getTimestamp(){
      // The timestamp is fixed on first read and kept until setTimestamp replaces it. If now()
      // returns null, the field stays null and is computed again on the next call.
      if(m_timestamp == null)
      {
        setTimestamp(now());
      }
      return m_timestamp;
    }

    protected abstract void init(EMConnection conn) throws Exception;

    public void setCredentials(Object[] obj){
      m_credentials = obj;
    }

    public Object[] getCredentials(){
      return m_credentials;
    }

  public OurBajaContext getBajaContext(){
      // Expects credentials as [0] ServletContext, [1] request and [2] response. A null or shorter
      // array throws.
      return new OurBajaContext((ServletContext)m_credentials[0],
                                null,
                                (HttpServletRequest)m_credentials[1],
                                (HttpServletResponse)m_credentials[2]);
  }
  public HttpServletRequest getServletRequest() {
      return (HttpServletRequest)m_credentials[1];
  }
  public ServletContext getServletContext() {
      return (ServletContext)m_credentials[0];
  }
  public void setPageProperties(Map pageProperties){ m_pageProperties = pageProperties;}

  public Map getPageProperties(){ return m_pageProperties;}


  public void setContextPath(String cp)
  {
    m_contextPath = cp;
  }

  public String getContextPath()
  {
    return(m_contextPath);
  }


  /***************************************************************************
   * Returns a BigNumDecimalFormat instance for the current locale.
   ***************************************************************************/
  public NumberFormat getBigNumChartFormat()
  {
    BigNumDecimalFormat df = BigNumDecimalFormat.getBigNumInstance(getLocale());

    return (df);
  }


  /***************************************************************************
   * Compare the CPU count to the maximum value and return the axis maximum as a
   * string
   *
   * @param maxCpu
   * @param maxValue
   * @return
   ***************************************************************************/
  public static String getAxisMaxValue(int maxCpu, double maxValue)
  {
    // The comparison is strict, so a CPU count equal to maxValue goes through convertAxisMax. For
    // example, (4, 3.5) gives "4" and (4, 4.0) gives "4".
    if(maxCpu > maxValue)
    {
      return (Integer.toString(maxCpu));
    }
    else
    {
      return (Long.toString(convertAxisMax(maxValue)));
    }
  }

  /**
   * Rounds a positive maximum up to a value whose first two digits are followed only by zeros. For
   * example, 1234.5 becomes 1235; the loop reduces j to 12 with i = 100, and since 1200 < 1235 the
   * result is 1300. Values below 100 are only rounded up, so 57.2 gives 58.
   */
  public static long convertAxisMax(double max)
  {
    Double dmax = new Double(max);
    long i = 1;
    long j;

    // longValue truncates toward zero, so a negative max is not rounded up by the next step.
    long lmax = dmax.longValue();

    // The lmax gotten is truncated, so this will round it up
    // to the next whole number if it is less than max.
    lmax = ((max > lmax) ? lmax + 1 : lmax);

    // Reduce j to its two leading digits, with i the matching power of ten
    for(j = lmax; j >= 100; j = j / 10, i *= 10)
    {
      /* no op */
    }

    // The result is j * 10^n (or (j+1) * 10^n) where j is < 100
    lmax = ((lmax > (i * j)) ? i * (j+1) : i * j);
    return (lmax);
  }


}
