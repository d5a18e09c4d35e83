package oracle.sysman.emo.util.rconfig;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.osm.OsmLoginController;
import oracle.sysman.db.conn.DBMetaConnection;
import oracle.sysman.db.rac.util.ClusterUtil;
import oracle.sysman.db.rsc.rconfig.RconfigMsg;
import oracle.sysman.emSDK.creds.DBCredsBean;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.job.dtd.Parameter;
import oracle.sysman.emSDK.job.dtd.Target;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emo.util.DBJobObject;
import oracle.sysman.emo.util.DBVerify;
import oracle.sysman.emo.util.convert.ConvertUtil;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * This class represents the Rconfig Object.
 */
public class RconfigObject extends DBJobObject
{
  private ASMComboCredsBean m_asmComboCredsBean;
  
  
  // Database Credentials
  private DBCredsBean m_dbCredsBean;

  // Recovery Area details 
  private String m_recoveryArea;
  private String m_databaseArea;
  private boolean m_isRecoveryAreaConfigured = false;

  // Local Database information  
  private String m_dbName;
  private String m_asmTargetName;
  private String m_asmTargetType;
  private String m_instancePrefix;
  private boolean m_isASMDatabase = false;
  private boolean m_isStorageShared = false;
  private boolean m_isRACDatabase = false;
  private boolean m_isStandby = false;
  protected int m_listenerPort = -1;
  
  private String m_localStorageType;
  
  private String m_invoker;

  // Host information 
  protected ArrayList m_hostList;  
  protected String    m_localHost;
  private String      m_cluster;    // null for non-cluster
  private Vector      m_clusterHosts;    
  
  // Rconfig XML Request
  protected String _stepXML;

  /** 
   * The rconfig message bundle
   */
    protected ResourceBundle m_rconfigBundle;
    
    /** Request name */
    protected String m_requestName;

    /**
     * Page information
     */
    protected PageInfo m_pageInfo;
    
   /* instance name if specified. if user does not specifye and hence is generated
    * e.g in case of duplex, then this is null */ 
    private String m_newInstanceName=null;
    
   /* ASM Instance */
    private String m_asmSID = null;
    //Agent Home 
    private String m_agentHome = null;
    
    //Cancel Url
    private String m_cancelUrl = null;
    
    //target OS
    private String m_targetOS = null;
                    
   /**
     * Rconfig Listener Information
     */

    protected  String m_lsnrType = null;
    protected  String m_dbAreaType=null;
    protected  String m_recoveryAreaType=null;
    
    /**
     * Existing Storage Information
     */
   
    protected  String m_existing_lsnr=null;
    protected  String m_existing_recovery=null;
    protected  String m_existing_data=null;
    protected boolean m_clusterListenerRunning=false;


  /**
   * Constructor for RconfigObject
   * @param pageInfo Page information
   */
  public RconfigObject(PageInfo pageInfo) 
  {
    HttpServletRequest oReq = pageInfo.getServletRequest();
    m_rconfigBundle = NLSUtil.getBundle(RconfigMsg.class.getName(), oReq);
    // The host list starts empty and never null. The null checks elsewhere matter only after
    // setHostList(null).
    m_hostList = new ArrayList();
    boolean isEnterprise = 
    EMServletUtil.isEnterpriseMode(pageInfo.getServletContext());
    RConfigLogger.debug("enterpriseMode=" + isEnterprise);
    // The invoker is fixed for the object's lifetime and is sent to the job as the emflag
    // parameter.
    if (isEnterprise)
    {
      m_invoker =  "GRIDCONTROL";
    }
    else
    {
      m_invoker =  "DBCONTROL";
    }
    m_pageInfo = pageInfo;
    RConfigLogger.info("calling constructor for RconfigObject");
  }

  /**
   * Prints the RconfigObject
   */
  public void printObject()
  {
    // This method is used for debugging purposes
    RConfigLogger.info("RconfigObject: printing object..");

    RConfigLogger.info(
        "\nm_recoveryArea = " + m_recoveryArea
                   + "\nm_databaseArea= " + m_databaseArea
                   + "\nm_isRecoveryAreaConfigured= " + m_isRecoveryAreaConfigured
                   + "\nm_dbName= " + m_dbName
                   + "\nm_instancePrefix= " + m_instancePrefix
                   + "\nm_isASMDatabase= " + m_isASMDatabase
                   + "\nm_isStorageShared= " + m_isStorageShared
                   + "\nm_isRACDatabase= " + m_isRACDatabase
                   + "\nm_isStandby= " + m_isStandby
                   + "\nm_listenerPort = " + m_listenerPort
                   + "\nhostUser = " + getHostUserName()
                   + "\nasmSID = " + m_asmSID
                 + "\nasmTargetName = " + m_asmTargetName
                   + "\nasmTargetType = " + m_asmTargetType
                   + "\nm_hostList= " + m_hostList
                   + "\nm_localHost= " + m_localHost
                   + "\nm_targetOS= " + m_targetOS
                   + "\nm_cluster = " + m_cluster
                   + "\nm_clusterHosts = " + m_clusterHosts);
  }

  /**
   * This method is used to initialize the RconfigObject.
   */
  public void initialize(EMConnection  conn, 
                         EMConnection repConn,
                         String       targetName, 
                         String       targetType)
  {
    String bindVars[] = new String[2];
    bindVars[0] = targetName;
    bindVars[1] = targetType;
    String result[]=null;
    try
    {
      RConfigLogger.debug("RconfigObject:Enter initialize conn = "
                                      + conn + " repConn=" +repConn
                                      + " targetName = "
                                      + targetName + " targetType = "
                                      + targetType);
      
      /* Discover the host of the database from the repository */
      ArrayList oArr = ConvertUtil.executeQuery(repConn, 
        "\nSELECT    host.target_name " +
        "\nFROM      mgmt_targets host, " +
        "\n          mgmt_targets db " +
        "\nWHERE     db.target_name   = ? AND " +
        "\n          db.target_type   = ? AND  " +
        "\n          host.target_type = 'host' AND " +
        "\n          db.emd_url       =  host.emd_url " +
        "\n",
        bindVars);
      if(oArr.size()>3)
      {
        // ConvertUtil.executeQuery returns three leading rows before the data, so "size() > 3"
        // means at least one real row. Only the first matching host is used; with no match
        // m_localHost stays null and is passed on to ClusterUtil.getParent as is.
        result = (String[])oArr.get(3); // first 3 rows have special meaning 
        m_localHost = result[0];
      }
      
      // find out if this database is part of a cluster
      m_cluster = ClusterUtil.getParent(repConn, m_localHost, "host");
      if((m_cluster !=null) && (m_cluster.length() !=0))
      {
        m_clusterHosts = ClusterUtil.getMembers(repConn, m_cluster, "cluster");
      }

      RConfigLogger.debug("Host to check OS="+m_localHost);
      // If the query fails or returns no row, "Linux" stays. getRConfigCommand only switches to
      // the .bat script when this equals "Windows", ignoring case.
      m_targetOS="Linux"; // default to Linux
      // This lookup has its own try, so a failure here is logged and initialization still reads
      // the database attributes.
      try{
      oArr = ConvertUtil.executeQuery(repConn,         
      "\nSELECT property_value " +
      " FROM mgmt_targets, mgmt_target_properties " +
      "\nWHERE mgmt_targets.TARGET_GUID=mgmt_target_properties.TARGET_GUID " +
      "\nAND target_name = ? AND target_type = ? AND property_name = ? " +
      "\n",
      new String[]{m_localHost, "host", "OS"});

            if (oArr.size() > 3)
            {
                result = (String[]) oArr.get(3);
                m_targetOS = result[0];
            }          
      }
      catch(Exception e)
      { RConfigLogger.debug("Exception getting OS:", e);
        e.printStackTrace();
      }
      RConfigLogger.debug("Target is running on OS="+m_targetOS);
      
      // Read the database attributes
      initDatabaseAttributes(conn);
      if (m_asmSID !=null)
      { bindVars = new String[1];
        // Both sides are upper-cased, so the SID match ignores case.
        bindVars[0] = m_asmSID.toUpperCase();
        oArr = ConvertUtil.executeQuery(repConn,
                     "\nSELECT target_name, target_type " +
                     " FROM mgmt_targets, mgmt_target_properties " +
                     "\nWHERE mgmt_targets.TARGET_GUID=mgmt_target_properties.TARGET_GUID " +
                     "\nAND UPPER(property_value) = ? AND property_name = 'SID' " +
                     "\nAND target_type= 'osm_instance' " +
                     "\n",
                     bindVars);
        if ((oArr != null) && (oArr.size()>3))
        {
          result = (String[])oArr.get(3);
          m_asmTargetName = result[0];
          m_asmTargetType = result[1];
        }
      }
    }
    catch(Exception e)
    {
      // Any exception above skips the remaining lookups. It is only logged, and the
      // caller is not told.
      RConfigLogger.error("RconfigObject.initialize(): Exception: "+ e.getMessage());
    }
    try
    {
      super.initialize(conn, repConn, targetName, targetType);
      printObject();
    }
    catch(Exception e)
    {
      RConfigLogger.error("RconfigObject.initialize(): Exception: "+ e.getMessage());
    }
    RConfigLogger.debug("RconfigObject: initialize Leave");
  }

  /**
   * This method is used to initialize database attributes. This includes recovery
   * area, database area, Rac Database etc.
   */
  private void initDatabaseAttributes(EMConnection conn)
  {
    String result[]=null;
    try
    {
      RConfigLogger.debug("RconfigObject:Enter initDatabaseAttributes conn = "
                                      + conn);
      ArrayList oArr = ConvertUtil.executeQuery(conn,
        "SELECT name, value FROM v$parameter" +
        " WHERE name in " +
        "('db_create_file_dest', 'db_recovery_file_dest', 'db_name', 'cluster_database')", null);
      if(oArr.size()>3)
      {
        // Start at index 3 to skip the three leading rows of the result. Each parameter name is
        // matched ignoring case.
        for(int i=3; i<oArr.size(); i++)
        {
          result = (String[])oArr.get(i);
          if(result[0].equalsIgnoreCase("db_recovery_file_dest"))
          {
            m_recoveryArea = result[1];
            m_isRecoveryAreaConfigured = true;
          }
          else if(result[0].equalsIgnoreCase("db_create_file_dest"))
          {
            m_databaseArea = result[1];
          }
          else if(result[0].equalsIgnoreCase("db_name"))
          {
            m_dbName = result[1];
          }
          else if(result[0].equalsIgnoreCase("cluster_database") &&
                    result[1].equalsIgnoreCase("true"))
          {
            m_isRACDatabase = true;
          }
        }
      }
      oArr = ConvertUtil.executeQuery(conn,
        "\nSELECT database_role FROM v$database\n", null);
      if(oArr.size()>3)
      {
        result = (String[])oArr.get(3);
        // Any role other than PRIMARY counts as standby.
        if(result[0].equalsIgnoreCase("primary"))
        {
          m_isStandby = false;
        }
        else
        {
          m_isStandby = true;
        }
      }
      
      //for ASM databases, attempt to get the ASM instance name. This helps discovery ASM target
      oArr = ConvertUtil.executeQuery(conn,
        "\nSELECT instance_name FROM v$asm_client\n",
        null);
      // The first ASM client row gives the ASM SID. No row, or a null result, marks the database
      // as non-ASM.
      if (oArr != null && oArr.size()>3)
      {
        result = (String[])oArr.get(3);
        m_asmSID = result[0];
        m_isASMDatabase =true;
      }
      else
      { m_isASMDatabase = false; }
      RConfigLogger.debug("ASM_INSTANCE="+m_asmSID);
    }
    catch(Exception e)
    {
      RConfigLogger.error("RconfigObject.initialize(): Exception: "+ e.getMessage());
    }
    RConfigLogger.debug("RconfigObject: initDatabaseAttributes Leave");
  }


  /**
   * This is the DBCredsBean for database credentials (SYS credentials,
   * Normal credentials and Host credentials)
   * @return The DBCredsBean for the RconfigObject.
   */
  public DBCredsBean getDBCredsBean(PageInfo pageInfo)
  {
    // Created lazily on the first call. Later calls return the same bean and ignore their pageInfo
    // argument.
    if(m_dbCredsBean == null)
    {
      m_dbCredsBean = new DBCredsBean(pageInfo, m_targetName, m_targetType);
    }
    return m_dbCredsBean;
  }


  /**
   * This is the asm combo credential bean. It is used to gather information
   * regarding database credentials, asm credentials and host credentials.
   * @return The ASMComboCredsBean associated with the RconfigObject.
   */
  public ASMComboCredsBean getASMComboCredsBean(PageInfo pageInfo)
  {
    RConfigLogger.debug("ASM Target Name="+m_asmTargetName +
       " ASM Target Type="+ m_asmTargetType);
    if(m_asmComboCredsBean == null)
    {
      // The credential target is fixed on the first call. Without a discovered ASM target it falls
      // back to the database target, and a later initialize does not change an existing bean.
      if (m_asmTargetName != null)
      {
        m_asmComboCredsBean = new ASMComboCredsBean(pageInfo, m_asmTargetName, m_asmTargetType);        
      }
      else
      { // no ASM target known, use the database target name and type
        m_asmComboCredsBean = new ASMComboCredsBean(pageInfo, m_targetName, m_targetType);        
      }
    }
    return m_asmComboCredsBean;
  }  
  
  
  public String getASMTargetName()
  {
    return m_asmTargetName;
  }

  /* Setter for the ASM combo credentials bean */
  public void setASMComboCredsBean(ASMComboCredsBean bean)
  {
    m_asmComboCredsBean = bean;
    // The exception is only created so the log records the caller's stack trace. It is never
    // thrown.
    RConfigLogger.debug("m_asmComboCredsBean is being set:", new Exception());
  }
  /**
   * @return The host where the local database resides.
   */
  public String getLocalHost()
  {
    return m_localHost;
  }

  /**
   * @return The cluster where the local database resides.
   *         In case the database is non-cluster will return Null
   */
  public String getClusterName()
  {
    // An empty cluster name means the host is not in a cluster, so it is reported as null.
    if((m_cluster !=null) && (m_cluster.length() !=0))
    {
      return m_cluster;
    }
    return null;
  }


  public void setHostList(ArrayList hostlist)
  {
    m_hostList = hostlist;
  }
  
  /**
   * @return The hosts for the corresponding cluster.
   */
  public Vector getClusterHosts()
  {
    return m_clusterHosts;
  }

  /**
   * This method returns host list. The HostObject has the host and
   * corresponding instance name information.
   * @return Host list
   */
  public ArrayList getHostList()
  {
    // An empty list is logged as an error but still returned.
    if(m_hostList.size() == 0)
    {
       RConfigLogger.error("RconfigObject: Unexpected - hostlist must " +
                                         "not be empty");
    }
    return m_hostList;
  }

  /**
   * This method returns the list of selected hosts.
   * @return Selected Host list. This is a subset of list {@see getHostList}
   */
  public ArrayList getSelectedHostList()
  {
    // Helper method to return selected hosts
    ArrayList selectedHostList = new ArrayList();

    try
    {
      // Returns null only when the list is null, and an empty list when nothing is selected. On an
      // exception, such as a non-HostListItem element, the items collected so far are returned.
      if (m_hostList == null)
      {
        return null;
      }

      for (int i=0; i<m_hostList.size(); i++)
      {
        if(((HostListItem)(m_hostList.get(i))).getSelected())
        {
          selectedHostList.add((HostListItem)(m_hostList.get(i)));
        }
      }
      RConfigLogger.debug("size of selectedHostList =" + 
                                       selectedHostList.size());
    }
    catch(Exception e)
    {
      RConfigLogger.error("Exception: RconfigObject.getSelectedHostList(): "
                          + e.getMessage());
    }

    return selectedHostList;
  }


  /**
   * This method is used to set selected hosts. This helper method is used to
   * match the host list and the selected host list.
   * @param selectedHostListItems Selected Hostlist Items. This is a list
   * where each element is of type HostListItem.
   */
  public void setSelectedHostList(ArrayList selectedHostListItems)
  {
    try
    {
      if (m_hostList == null)
      {
        return;
      }
      HostListItem oItem = null;
      for (int i=0; i<m_hostList.size(); i++)
      {
        oItem = (HostListItem)(m_hostList.get(i));
        /* While converting to a RACDatabase, the localHost is automatically 
         * selected */
        if(getRequestName().equals("ConvertToRAC") &&
           oItem.getName().equals(getLocalHost()))
        {
          oItem.setDisabled(true);
          oItem.setSelected(true);
          selectedHostListItems.add(oItem);
        }
        
        // Selection follows the contains() test, which means HostListItem.equals against the
        // caller's list. Hosts not in the list are explicitly deselected.
        if(selectedHostListItems.contains(oItem))
        {
          oItem.setSelected(true);
        }
        else
        {
          oItem.setSelected(false);
        }
        RConfigLogger.debug("#######setting Host=" + oItem.getName() +
                 "instance=" + oItem.getInstanceName() +
                 " selected=" + oItem.getSelected());
      }
    }
    catch(Exception e)
    {
      RConfigLogger.error("Exception: RconfigObject.setSelectedHostList(): "
                          + e.getMessage());
    }
    return;
  }

  /**
   * This method sets the selection in the host list for a given item.
   * @param item Hostlist item. {@ see HostListItem}
   * @param selected Flag - currently selected or not.
   * @return void
   */
  public void setHostListItemSelection(HostListItem item, boolean selected)
  {
    RConfigLogger.debug("Size of hostlist:" + m_hostList.size());
    for(int i=0; i<m_hostList.size();i++)
    {
      String name = ((HostListItem)(m_hostList.get(i))).getName();
      // The name comparison handles null, so two null names match. Only the first matching item is
      // changed.
      if(name == item.getName() || (name != null && name.equals(item.getName())))
      {
        ((HostListItem)(m_hostList.get(i))).setSelected(selected);
        break;
      }
    }
 }

  /**
   * This method returns if a given host is currently selected or not.
   * @param host Host name.
   * @return true if the host is selected
   */
  public boolean isHostSelected(String host)
  {
    for(int i=0; i<m_hostList.size();i++)
    {
      // An item with a null name that is selected throws NullPointerException here.
      if(((HostListItem)(m_hostList.get(i))).getSelected() &&
         ((HostListItem)(m_hostList.get(i))).getName().equals(host))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the username
   * @return The database username
   */
  public String getUserName()
  {
    if(m_asmComboCredsBean !=null)
    { return m_asmComboCredsBean.getUserName(); }
    // Without the combo bean, "" is returned instead of null.
    RConfigLogger.error(" RconfigObject: Unexpected error - m_asmComboCredsBean should" + 
               " not be null ");
    return "";
  }

  /**
   * Sets the username
   * @param username Database User
   */
  public void setUserName(String username)
  {
    if(m_asmComboCredsBean !=null)
    {  m_asmComboCredsBean.setUserName(username); }
  }

  /**
   * Gets the password
   * @return Database password.
   */
  public String getPassword()
  {
    if(m_asmComboCredsBean !=null)
    { return m_asmComboCredsBean.getPassword(); }
    RConfigLogger.error(" RconfigObject: Unexpected error - m_asmComboCredsBean should" + 
               " not be null ");
    return "";
  }

  /**
   * Gets the secret password (for Usage on the user interface).
   * @return Secret password (char pattern).
   */
  public String getSecretPassword()
  {
    String Password = getHostPassword();
    // Any non-empty value becomes the fixed ten-asterisk mask. Null and "" are returned unchanged,
    // so the page can tell that no password is set.
    if((Password != null) && (!Password.equals("")))
      return "**********";
    else
      return Password;
  }

  /**
   * Sets the Secret Password (for storage).
   * @param password Password.
   */
  public void setSecretPassword(String password)
  {
     if(m_asmComboCredsBean !=null)
     { m_asmComboCredsBean.setSecretPassword(password); }
  }

  /**
   * Gets the hostuser name.
   * @return The hostuser as entered by the user.
   */
  public String getHostUserName()
  {
    // Without the combo bean, the host credentials held by the parent job object are used.
    if(m_asmComboCredsBean !=null)
    { return m_asmComboCredsBean.getHostUserName(); }
    else
      return super.getHostUserName();
  }

  /**
   * Sets the hostuser name
   * @param username Host Credentials Username
   */
  public void setHostUserName(String username)
  {
    if(m_asmComboCredsBean !=null)
    { m_asmComboCredsBean.setHostUserName(username); }
    else
      super.setHostUserName(username);    
  }

  /**
   * Gets the host password
   * @return Host Credentials Password.
   */
  public String getHostPassword()
  {
    if(m_asmComboCredsBean !=null)
    { return m_asmComboCredsBean.getHostPassword(); }
    else  
      return super.getHostPassword();
  }

  /**
   * Gets the secret host password (for Usage on the user interface).
   * @return Secret Host Password (char pattern).
   */
  public String getHostSecretPassword()
  {
    String hostPassword = getHostPassword();
    // Same masking rule as getSecretPassword. setHostSecretPassword recognises this exact mask
    // string.
    if((hostPassword != null) && (!hostPassword.equals("")))
    {
      return "**********";
    }
    else
    {
      return hostPassword;
    }
  }

  /**
   * Sets the host secret password (for storage).
   * @param password Secret Host Password
   */
  public void setHostSecretPassword(String password)
  {
    if(m_asmComboCredsBean !=null)
    { m_asmComboCredsBean.setHostSecretPassword(password); }
    else
    {
      // The ten-asterisk mask is what getHostSecretPassword shows. Posting it back unchanged is
      // ignored so the stored password survives; null is ignored too.
      if(password != null && (!password.equals("**********")))
      {
        super.setHostPassword(password);
      }
    }
  }

  /**
   * Gets the Instance prefix information (for Usage on the user interface).
   * @return Instance prefix chosen by the user.
   */
  public String getInstancePrefix()
  {
    // An empty prefix is reported as null, the same as an unset one.
    if((m_instancePrefix != null) && (m_instancePrefix.length() != 0))
    {
      return m_instancePrefix;
    }
    return null;
  }

  /**
   * Sets the Instance Prefix information - used to generate the list of
   * instance names for target hosts (for Usage on the user interface).
   * @param instancePrefix Instance prefix.
   */
  public void setInstancePrefix(String instancePrefix)
  {
    // Surrounding blanks are removed. A null prefix throws NullPointerException.
    m_instancePrefix = instancePrefix.trim();
  }

  /**
   * Gets the explicitly provided new instance name
   * @return New instance name.
   */
  public String getNewInstanceName()
  {
    return m_newInstanceName;
  }

    /**
   * Sets the explicitly provided new instance name (for Usage on the user interface).
   * @param instanceName New instance name
   */
  public void setNewInstanceName(String instanceName)
  {
    m_newInstanceName = instanceName;
  }

  /**
   * Returns whether recovery area is configured for the local database
   * @return boolean.
   */
  public boolean getIsRecoveryAreaConfigured()
  {
    if (m_existing_recovery!=null)
      return true;
    else
      return false;
  }

  /**
   * Gets the local database name (for Usage on the user interface).
   * @return Database name.
   */
  public String getDBName()
  {
    if((m_dbName != null) && (m_dbName.length() != 0))
    {
      return m_dbName;
    }
    return null;
  }

    /**
   * Gets is database is on ASM Storage
   * @return boolean
   */
  public boolean getIsASMDatabase()
  {
    return m_isASMDatabase;
  }
  
  
  public boolean getIsStorageShared()
  {
    return m_isStorageShared;
  }

  public void setIsStorageShared(boolean isStorageShared)
   {
     m_isStorageShared = isStorageShared;
   }

    public void setLocalStorageType(String localStorageType)
    {
      m_localStorageType = localStorageType;
    }
    
    public String getLocalStorageType()
    {
      return m_localStorageType;
    }

    /**
   * Gets is database is a RAC Database
   * @return boolean
   */
  public boolean getIsRACDatabase()
  {
    return m_isRACDatabase;
  }

  /**
   * Gets is database is Standby
   * @return boolean
   */
  public boolean getIsStandby()
  {
    return m_isStandby;
  }
  
  /**
   *  True for db 10.2.0.0 and higher, or when the version is unknown.
   */
  public boolean isDB10gR2orHigher()
  {
    // An unknown version is treated as new enough.
    if (m_dbVersion == null)
    {
      return true;
    }
    else
    {
      return (compareDBVersionTo("10.2") >= 0);
    }
  }

  /**
   * Gets OracleHome
   * @return Oracle Home
   */
  public String getOracleHome()
  {
    return m_oracleHome;
  }

  /**
   * Gets SID for local database
   * @return SID
   */
  public String getSID()
  {
    return m_sid;
  }

    /**
     * Gets SID for local ASM database instance
     * @return ASMSID
     */
    public String getASMSID(){
        return m_asmSID;
    }

  /**
   * Gets the resource bundle
   * @return rconfigBundle
   */
  public ResourceBundle getMsgBundle()
  {
    return m_rconfigBundle;
  }

  public Parameter[] getJobParameters() throws Exception
  {
    RConfigLogger.debug("set job parameters");
    RConfigLogger.debug("oracleHome=" + getOracleHome());
    RConfigLogger.debug("host_username=" + getHostUserName());
    
    ArrayList params = new ArrayList();
    // "emflag" carries GRIDCONTROL or DBCONTROL, as chosen in the constructor.
    params.add(new Parameter("emflag", m_invoker));
    params.add(new Parameter("oracleHome", getOracleHome()));
    params.add(new Parameter("host_username", getHostUserName()));
    params.add(new Parameter("host_password", getHostPassword()));
    String command = getRConfigCommand();
    RConfigLogger.debug("Rconfig Command to execute job="+command);
    params.add(new Parameter("rcmd", command));
    // The step XML travels as the large parameter named by getLargeJobParameterName. submitJob
    // stores that XML through setStepXML before submitting.
    params.add(new Parameter(getLargeJobParameterName()));
    Parameter[] paramsArr = new Parameter[params.size()];
    params.toArray(paramsArr);
    return paramsArr;
  }
  
  public void setStepXML(String xmlstr)
  {
    _stepXML = xmlstr;
  }
  
  protected String getLargeJobParameterValue()
  { 
    return _stepXML; 
  }
  
  protected String getLargeJobParameterName()
  { 
    return "xmlInput";
  }
    
  /**
   * Gets the request name
   * @return Request Name
   */
  public String getRequestName()
  {
    return m_requestName;
  }

  public String getInvoker()
  {
    return m_invoker;
  }

  public boolean validateASMComboCreds(PageInfo pageInfo, Hashtable errors)
  {
    String error = null;    
    if (m_asmComboCredsBean ==null)
    {
      // All errors are stored under the same localized "ERROR" key, so the Hashtable keeps only
      // the most recent message.
      errors.put(m_rconfigBundle.getString("ERROR"),
                 "Credentials not specified");
      return false;
    }
    
    RConfigLogger.debug("Validate Host and ASM Creds");
    /* verify if SYSDBA connection to DB succeeds */
    m_asmComboCredsBean.setSkipDBValidation(true);
    String origTargetType = m_asmComboCredsBean.getCredType();
    String origTargetName = m_asmComboCredsBean.getCredTarget();
    RConfigLogger.debug("Original credtype saved="+ origTargetType);
    RConfigLogger.debug("Original credName saved="+ origTargetName);
    // The bean is pointed at the database target only for this validation call. The original type
    // and target are restored before the error is examined, so the bean is back on its own target
    // whether or not validation failed.
    m_asmComboCredsBean.setCredType(m_targetType);
    m_asmComboCredsBean.setCredTarget(m_targetName);
    RConfigLogger.debug("Temporary setting credtype to="+ m_targetType);
    RConfigLogger.debug("Temporary setting credTarget to="+ m_targetName);
    error = m_asmComboCredsBean.validateCreds(pageInfo);
    m_asmComboCredsBean.setCredType(origTargetType);
    m_asmComboCredsBean.setCredTarget(origTargetName);    
    RConfigLogger.debug("Validate Host and ASM Creds, error="+error);
    if (error != null)
    {
      errors.put(m_rconfigBundle.getString("ERROR"),
                 error);
      return false;
    }
    
    if(validateASM(pageInfo, errors)==false)
    {
      return false;
    }
    // Credentials are saved only after both the database check and the ASM check have passed.
    m_asmComboCredsBean.saveCreds(pageInfo);
    return true;
  }

  public boolean validateASM(PageInfo pageInfo, Hashtable errors)
  {
    // For a non-ASM database there is nothing to check, and the validation passes.
    if(getIsASMDatabase() == false)
    {
      return true;
    }

    if((m_asmTargetName == null) || (m_asmTargetType == null))
    {
      errors.put(m_rconfigBundle.getString("ERROR"),
                 "An asm target needs to be configured in EM for the asm " +
                 "instance. Configure the asm target with target type as osm_instance");
      return false;
    }
    try
    {
      /* get the DBMetaConnection to ASM instance */
      /* Use user name and password to attempt to connect to the ASM */
      DBMetaConnection metaConn =  OsmLoginController.getDBMetaConnection(pageInfo, m_asmTargetName, m_asmTargetType, m_asmComboCredsBean.getUserName(), m_asmComboCredsBean.getPassword(), m_asmComboCredsBean.getRole(), true, errors);
      RConfigLogger.debug("DBMetaConnection="+metaConn);
      // A null connection returns false without a message of its own here; the errors table was
      // handed to getDBMetaConnection.
      if(metaConn == null)
      {
        return false;
      }
      EMConnection emConn = metaConn.getDBConnection();
      RConfigLogger.debug("ASMConnection="+emConn);
   
      if(emConn == null)
      {
          errors.put(m_rconfigBundle.getString("ERROR"),
                     "Connection to ASM failed");
          return false;
      }
     }
     catch(SQLException se)
     {
       RConfigLogger.debug("Connection to ASM instance failed with exception:", se);
       errors.put(m_rconfigBundle.getString("ERROR"),
                     "Connection to ASM failed. Exception is:"+se.getMessage());
       return false;
     }
    
    /* Connection to ASM succeeded */
    String error = m_asmComboCredsBean.verifyIsDBA();
    if (error !=null)
    {
      errors.put(m_rconfigBundle.getString("ERROR"),
                 error);
      return false;
    }
    
    return true;
  }


  
  /* if caller sets same target as this operation MUST be submitted to, then
   * the caller must set the bAdjustedTarget parameter to true, else this operation
   * will find out the correct target*/
   public String submitJob(Step step, boolean bAdjustedExeTarget) throws Exception
  {
    EMDClient client = getEMDClientForJobExecution(); 
    
      // When the caller has not already chosen the execution target, the SID is resolved from the
      // host of the agent that will run the job. The SID is set on the step before toXML(), so a
      // later change would not reach the submitted XML.
      if(bAdjustedExeTarget==false)
      {
          String host = client.getHost();
          setTargetSID(m_repConn,host,step);
      }

    setStepXML(step.toXML());

    // The key files are copied to the agent before the job is submitted. The ASM key file is
    // copied only for ASM databases, so getASMCredentials() is not consulted otherwise.
    RConfigUtil.performRemotePut(client, this, step.getDBCredentials().getLocalKeyFile(),
                                               step.getDBCredentials().getRemoteKeyFile());
    if(getIsASMDatabase())
    { 
      RConfigLogger.debug("ASM Database, hence put rconfig_asm.key also");
      RConfigUtil.performRemotePut(client, this, step.getASMCredentials().getLocalKeyFile(),
                                               step.getASMCredentials().getRemoteKeyFile());
 
    }

    return super.submitJob();
  }

  protected EMDClient getEMDClientForJobExecution()
  throws Exception
  {
      // Only the first job target is used. An empty target array throws
      // ArrayIndexOutOfBoundsException.
      Target[] jobtargets = getTargets();
      RConfigLogger.debug("jobtarget name="+ jobtargets[0].getName());
      EMDClient client = 
                      DBVerify.createRemoteEMDClient(m_repConn, jobtargets[0].getName(), jobtargets[0].getType());
      if(client == null)
      {
        throw new StepExecutionException("EMDClient not available");
      }
      RConfigLogger.debug("EMDURL for Agent="+ client.getEMDUrl());      
      return client;
  }

  
    
  /* Get the local sid for the target running on the target host*/
  public void setTargetSID(Connection conn, String host, Step step) throws StepExecutionException
  {
     RConfigLogger.debug("Agent host="+host);
      
     /* Set the step execution target */
     String[] member = ClusterUtil.getLocalMemberForTarget(conn, 
                                                             getTargetName(), getTargetType(),
                                                             host, "SID");
     RConfigLogger.debug("Agent host="+host + " relate local member="+ member[0] + " SID="+ member[1]);
     // A null SID means the agent's host runs no instance of this database. The step is rejected
     // instead of being sent to the wrong host.
     if(member[1] == null)
     {
      throw new StepExecutionException("Incorrect Agent selected for execution of this step. There is no local"
                       + " instance running for this database on host="+host);
     }
      
     step.setExecutionSID(member[1]);
  }
  
  public String getAgentHome()
  {
    return m_agentHome;
  }
  
  protected void setAgentHome(String agentHome)
  {
    m_agentHome = agentHome;
  }
  
  public void setCancelUrl(String cancelUrl)
  {
    m_cancelUrl = cancelUrl;
  }
  
  public String getCancelUrl()
  {
    return m_cancelUrl;
  }

    //listener getters and setters
    public String getLsnrType()
{
    // The default is derived once from m_clusterListenerRunning and cached. Later changes to that
    // flag have no effect unless the type is set back to null.
    if (m_lsnrType == null)
    {
        if(getIsListenerNotExisting())
         {  m_lsnrType="new"; }
        else
          m_lsnrType="existing";
    }

    return m_lsnrType;
}

    public void setLsnrType(String lsnrtype)
    {
        m_lsnrType = lsnrtype;
    }

    public String getListenerPort()
    {
      // Only a new listener has a port. An unset port (-1) or an existing listener is shown as "".
      if(getLsnrType().equals("new"))
      {
        if(m_listenerPort == -1)
          return "";

        Integer ii = new Integer(m_listenerPort);

        return ii.toString();
      }
      else
        return "";
    }

    public void setListenerPort(String listenerPort)
    {
      // The listener type must be decided before the port is set, otherwise the port is discarded
      // as -1. Non-numeric input becomes -1. Null input throws NullPointerException, which is not
      // caught here.
      if(getLsnrType().equals("new"))
      {
        try{
          m_listenerPort = Integer.parseInt(listenerPort.trim());
        }catch (NumberFormatException e)
        {
          RConfigLogger.debug("RconfigObject: Input format not a number "+listenerPort);
          m_listenerPort = -1;
        }
      }
      else
      {
        m_listenerPort = -1;
        return;
      }
    }

    public boolean getIsListenerNotExisting()
      {
          // True whenever no cluster listener was recorded as running, which makes "new" the
          // default listener type.
          return (m_clusterListenerRunning==true)?false:true;
      }
    

 //dbarea getters and setters
  public String getDbAreaType()
{
     RConfigLogger.debug("present dbAreaType="+m_dbAreaType);
     
    // Shared storage defaults to reusing the existing area; local storage defaults to a new one.
    // The result is cached on the first call.
    if (m_dbAreaType == null)
    {
        if(getIsStorageShared())
          m_dbAreaType="existing";
        else
          m_dbAreaType="new";
    }
    
    RConfigLogger.debug("returning dbAreaType="+m_dbAreaType);
    
    return m_dbAreaType;
}

      public void setDbAreaType(String dbareaType)
    {
     RConfigLogger.debug("setting dbAreaType="+dbareaType);
      
     m_dbAreaType = dbareaType;
    }

 public String getRecoveryAreaType()
 {
    // Same defaulting and caching as getDbAreaType, also driven by shared storage.
    if (m_recoveryAreaType == null)
    {
        if(getIsStorageShared())
          m_recoveryAreaType="existing";
        else
          m_recoveryAreaType="new";
    }

    return m_recoveryAreaType;
}


    public void setRecoveryAreaType(String recareaType)
    {
        m_recoveryAreaType = recareaType;
    }


     public String getRecoveryArea()
   {
      // Only a "new" recovery area has a location. Initialization pre-fills it from
      // db_recovery_file_dest, and "" is returned as null.
      if(getRecoveryAreaType().equals("new"))
      {
          if((m_recoveryArea != null) && (m_recoveryArea.length() != 0))
          {
           return m_recoveryArea;
          }

         return null;
      }
      else
          return  null;
   }

      public void setRecoveryArea(String recoveryArea)
    {
      // The area type must be set first. For an "existing" area the value is cleared, and a null
      // input stays null.
      if(getRecoveryAreaType().equals("new"))
        m_recoveryArea = (recoveryArea!=null) ?recoveryArea.trim() : null;
      else
          m_recoveryArea = null;
    }

     public String getDatabaseArea()
    {
      if(getDbAreaType().equals("new"))
      {
        RConfigLogger.debug("getDatabaseArea="+m_databaseArea);
        if((m_databaseArea != null) && (m_databaseArea.length() != 0))
        {
          return m_databaseArea;
        }
        else
          return null;
      }
      else
      {  RConfigLogger.debug("returning null for existing");
          return null;}
    }

     public void setDatabaseArea(String databaseArea)
    {
     RConfigLogger.debug("setDatabaseArea="+databaseArea);
     
      // Unlike setRecoveryArea, this stores the value whatever the area type is. getDatabaseArea
      // hides it while the type is "existing".
      m_databaseArea = databaseArea;
    }

 public String getRConfigCommand()
 {
   String command = m_oracleHome + File.separator +"bin"+File.separator+"rconfig";
   // File.separator is that of the JVM running this code, not the target host. Example: oracle
   // home H on a "/" server gives "H/bin/rconfig", or "H/bin/rconfig.bat" for a Windows target.
   // This needs m_targetOS, which initialize sets.
   if(m_targetOS.equalsIgnoreCase("Windows"))
     command = m_oracleHome + File.separator +"bin"+File.separator+"rconfig.bat";
   RConfigLogger.debug("rconfig command="+command);
   return command;
 }

    public String getTargetOS()
    {
        return m_targetOS;
    }
  }
