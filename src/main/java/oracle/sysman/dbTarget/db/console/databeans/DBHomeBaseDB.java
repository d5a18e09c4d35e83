/*
 * Loads the current severity alerts of one target from a repository database with a single
 * prepared query, and walks the rows through the inner AlertData cursor. init looks up the
 * connection service and stores the target name and type. populate opens a connection, binds those
 * two values and keeps the connection, statement and result set in fields. AlertData reads that
 * same result set row by row. close releases all three. The calls must run in the order init,
 * populate, getAlertData and next, then close; subclasses decide which AlertData is returned.
 */
package oracle.sysman.dbTarget.db.console.databeans;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.jdbc.OracleConnection;
import oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.DatabeanBase;
import oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.GetDataException;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public abstract class DBHomeBaseDB extends DBCommonDB
{
  /**
   * The class object is loaded once through loadClass and cached in dbHomeBaseDBClass. That field
   * has no initializer, so the value stored here is not reset when later static fields are set up.
   */
  private static final Category m_log = Category.getInstance((DBHomeBaseDB.dbHomeBaseDBClass == null)  ? (dbHomeBaseDBClass = loadClass("oracle.sysman.dbTarget.db.console.databeans.DBHomeBaseDB")) : DBHomeBaseDB.dbHomeBaseDBClass);
  
  protected String m_targetType;
  protected String m_targetName;
  ConnectionService m_connSrv;
  /**
   * m_conn, m_stmt and m_result are set by populate and stay open after it returns, because
   * AlertData still reads m_result; close releases them.
   */
  OracleConnection m_conn = null;
  protected PreparedStatement m_stmt = null;
  ResultSet m_result;

  public String getTargetName ()
  {
    return m_targetName;
  }
  
  public String getTargetType ()
  {
    return m_targetType;
  }

  /**
   * Delegates to the DatabeanBase factory, keyed by this base class's qualified name, and returns
   * whatever object that factory builds from the request, target and metric arguments.
   */
  public static Object construct (ServletContext context, HttpServletRequest request, String targetName, String targetType, String metricCategory, String metricName, int duration, int mode)
  {
    return DatabeanBase.construct("oracle.sysman.dbTarget.db.console.databeans.DBHomeBaseDB",
                                  context, request,
                                  targetName, targetType,
                                  metricCategory, metricName,
                                  duration, mode);
  }
  
  /**
   * Passes sourceType and classPath to DatabeanBase under the same base class name that construct
   * uses.
   */
  public static void registerClass (String sourceType, String classPath)
  {
    DatabeanBase.registerClass("oracle.sysman.dbTarget.db.console.databeans.DBHomeBaseDB",
                               sourceType, classPath);
  }

  /**
   * Must run before populate, which needs m_connSrv, m_targetName and m_targetType. The service is
   * looked up by the ConnectionService class name.
   */
  public void init (ServletContext servletContext, HttpServletRequest request, String targetName, String targetType)
  {
    super.init(servletContext, request, targetName, targetType);
    m_connSrv = (ConnectionService)ServiceUtil.getService(servletContext, ((connectionServiceClass == null) ? (connectionServiceClass = loadClass("oracle.sysman.emSDK.svc.conn.ConnectionService")) : connectionServiceClass).getName());
    m_targetType = targetType;
    m_targetName = targetName;
  }

  /**
   * Bind 1 is the target name and bind 2 the target type. The (+) outer joins keep a severity even
   * when it has no current metric row, leaving the value and its timestamp null. A blank ' '
   * category property on the metric matches any property of the target. ORDER BY 1 desc puts the
   * highest severity_code first. A SQLException is recorded through setException and rethrown as
   * GetDataException, so the method returns true whenever it returns normally.
   */
  public boolean populate () throws oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx.GetDataException
  {
    if ( m_log.isDebugEnabled() ) m_log.debug("Populating databean from EM REPOS (base bean)");
    
    boolean bSucc = false;
    String query = null;

    // current severities of the target, joined with their metric labels and current values
    query = "select severity_code, message, b.collection_timestamp, d.value, "
               +"d.collection_timestamp, metric_name, metric_column, b.key_value, "
               +"c.metric_label, c.column_label, a.target_name, b.message_nlsid, b.message_params "
               +"from mgmt_targets a, mgmt_current_severity b, mgmt_metrics c, mgmt_current_metrics d "
               +"where a.target_guid = b.target_guid "
               +"and b.metric_guid = c.metric_guid "
               +"and c.target_type = a.target_type "
               +"and b.metric_guid = d.metric_guid(+) "
               +"and b.target_guid = d.target_guid(+) "
               +"and b.key_value = d.key_value(+) "
               +"and a.target_name = ?"
               +" and a.target_type = ?"
               + " and c.type_meta_ver = a.type_meta_ver AND (c.category_prop_1 = a.category_prop_1 OR "
                + "          c.category_prop_1 = ' ') "
                + "     AND (c.category_prop_2 = a.category_prop_2 OR "
                + "           c.category_prop_2 = ' ') "
                + "     AND (c.category_prop_3 = a.category_prop_3 OR "
                + "           c.category_prop_3 = ' ') "
                + "     AND (c.category_prop_4 = a.category_prop_4 OR "
                + "           c.category_prop_4 = ' ') "
                + "     AND (c.category_prop_5 = a.category_prop_5 OR "
                + "           c.category_prop_5 = ' ') "
                + "ORDER BY 1 desc";

    try
    {
      // The connection is not closed here, because the open result set depends on it until close
      // is called.
      m_conn = (OracleConnection)m_connSrv.getConnection(m_request);
      
      m_stmt = m_conn.prepareStatement(query);
      m_stmt.setString(1, m_targetName);
      m_stmt.setString(2, m_targetType);
      
      m_result = m_stmt.executeQuery();
      bSucc = true;
    }
    catch (SQLException e)
    {
      if ( m_log.isDebugEnabled() ) m_log.debug("failed to populate databean: "+e.getMessage());
      setException(e);
      throw new GetDataException(e);
    }
    
    return bSucc;    
  }
  
  public PreparedStatement getStmt() 
  {
    return m_stmt;
  }
  public ResultSet getResult()
  {
    return m_result;
  }
  
  /**
   * @return concrete subclass of AlertData
   */
  public abstract AlertData getAlertData() throws GetDataException;
  

  /**
   * A cursor over the parent's alert rows. Its fields hold the current row and keep their defaults
   * (0, "" or null) until the first successful next. m_target_type and m_type_label are never set
   * in next.
   */
  public class AlertData
  {
    DBHomeBaseDB m_parent;
    ResultSet m_alertInfo;

    Timestamp m_timestamp = null;
    int m_severity = 0;
    String m_message = "";
    String m_metric_name ="";
    String m_metric_col = "";
    String m_key_val = "";
    Timestamp m_load_time = null;
    float m_value = 0;
    String m_met_label = "";
    String m_col_label = "";
    String m_target_name = "";
    String m_messageId = "";
    String m_messageParams = "";
    String m_target_type = "";
    String m_type_label = "";

    
    public AlertData (DBHomeBaseDB parent) throws GetDataException
    {
      m_parent = parent;
      // Shares the parent's result set instead of running its own query, so populate must have
      // succeeded before an AlertData is built.
      m_alertInfo = m_parent.getResult();
    }
    
    /**
     * Advances the shared result set. On a new row it copies columns 1 to 13 in select-list order:
     * column 3 is the severity timestamp, column 4 the current value and column 5 that value's
     * collection time. When no row remains it returns false and the fields keep the previous row.
     */
    public boolean next() throws GetDataException
    {
      boolean result = false;
      try
      {
	result = m_alertInfo.next();
	if (result == true)
	{
	  m_severity  = DBHomeBaseDB.this.getInt( m_alertInfo, 1);
	  m_message  = DBHomeBaseDB.this.getString( m_alertInfo, 2);
	  m_timestamp  = m_alertInfo.getTimestamp( 3);
	  // JDBC getFloat returns 0 for SQL NULL, which is what arrives when the outer join found no
	  // current metric row.
	  m_value  = m_alertInfo.getFloat( 4);
	  m_load_time  = m_alertInfo.getTimestamp( 5);
	  m_metric_name  = DBHomeBaseDB.this.getString( m_alertInfo, 6); 
	  m_metric_col  = DBHomeBaseDB.this.getString( m_alertInfo, 7); 
	  m_key_val  = DBHomeBaseDB.this.getString( m_alertInfo, 8); 
	  m_met_label  = DBHomeBaseDB.this.getString( m_alertInfo, 9); 
	  m_col_label  = DBHomeBaseDB.this.getString( m_alertInfo, 10);
	  m_target_name  = DBHomeBaseDB.this.getString( m_alertInfo, 11);
	  m_messageId  = DBHomeBaseDB.this.getString( m_alertInfo, 12);
	  m_messageParams  = DBHomeBaseDB.this.getString( m_alertInfo, 13);
	}
	  
      }
      catch (SQLException e)
      {
	if ( m_log.isDebugEnabled() )
	{
	  m_log.debug("error loading alert data");
	  m_log.debug(e, e);
	}
	DBHomeBaseDB.this.setException(e);
	throw new GetDataException(e);
      }
      return result;
    }
    
    public int getSeverity() { return m_severity;}
    public String getMessage() { return m_message; }
    public Timestamp getTimestamp() { return m_timestamp; }
    public float getValue() { return m_value; }
    public Timestamp getLoadTime() { return m_load_time; }
    public String getMetricName() { return m_metric_name; }
    public String getMetricCol() { return m_metric_col; }
    public String getKeyVal() { return m_key_val; }
    public String getMetLabel() {return m_met_label; }
    public String getColLabel() { return m_col_label; }
    public String getTargetName() { return m_target_name; }
    public String getMessageId() { return m_messageId; }
    public String getMessageParams() { return m_messageParams; }
    
    /**
     * Releases nothing, since the outer bean owns the statement, result set and connection.
     */
    public void close()
    {
    }
  }

  /**
   * Closes the statement and result set, then the connection. It should follow the last
   * AlertData.next, since the cursor reads the same result set.
   */
  public void close()
  {
    if ( m_log.isDebugEnabled() ) m_log.debug("closing databean's data");
    JDBCUtil.close(m_stmt, m_result);
    JDBCUtil.close(m_conn);
  }
  
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the loader can be
   * used inside static field initializers.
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
  
  static Class connectionServiceClass;
  static Class dbHomeBaseDBClass;
}
