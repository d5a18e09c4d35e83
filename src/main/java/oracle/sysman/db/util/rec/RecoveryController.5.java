package oracle.sysman.db.util.rec;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emSDK.emd.comm.EMDClient;
import oracle.sysman.emSDK.page.prog.ProcessBean;
import oracle.sysman.emSDK.page.prog.ProgressPageUtils;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emo.util.DBVerify;
import oracle.sysman.util.jdbc.EMConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class RecoveryController extends DBJobController {
  private static final Category m_logger = Category.getInstance("em.jobs");
  
  // Performs the web bounce of the database in a separate thread.
  private class BounceDBProcessThread implements Runnable{
    RecoveryBean m_recBean;
    boolean m_bounceToMount = true;

    /**
     * bounceToMount true bounces to "mount", false to "nomount"; the bean's repository connection
     * is closed afterwards in either case.
     */
    public BounceDBProcessThread(RecoveryBean recBean, boolean bounceToMount){
      m_recBean = recBean;
      m_bounceToMount = bounceToMount;
    }
    

    public void run(){
      if(m_bounceToMount)
        m_recBean.bounceDb("mount");
      else
        m_recBean.bounceDb("nomount");

      m_recBean.closeRepConnection();
    }
    
  }
  

  public String onRestoreConfirmScript(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    HttpServletRequest request = pageInfo.getServletRequest();    
    HttpSession session = request.getSession(true);
    // onCancelConfirm returns to this page once and then clears the attribute.
    session.setAttribute("returnUrl", DBJobParams.pageNames[59]);    

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.getRmanScript(); /* get the RMAN script */    
    request.setAttribute("dispCmd", obj.getRmanScriptForDisplay());
    return DBJobParams.pageNames[67];    
  }


  public String onBounceDb(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    HttpServletRequest request = pageInfo.getServletRequest();
    
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    String logMode = obj.getAlMode();
           
    // A NOARCHIVELOG database without a restored control file is bounced to NOMOUNT. In embedded
    // console mode this runs on a separate thread and the warning page is returned at once;
    // otherwise it runs as a progress-page step.
    if (logMode.equals("NOARCHIVELOG") && obj.getControlfileRestored() == false) {
      if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {
        EMConnection privConn= getPrivateRepConnection(pageInfo);
        if(privConn!=null)
        {
          obj.setRepositoryConnection(privConn);
          ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
          String emdRepRAC = mgr.getProperty("oracle.sysman.eml.mntr.emdRepRAC");
          // Only for a RAC repository is a remote EMD client for the console host stored with
          // ORACLE_HOME, SID and EMD URL. A SQLException leaves the client null, and the bounce
          // still starts without it.
          if(emdRepRAC!=null && emdRepRAC.equals("TRUE"))
          {
            String consoleHost = mgr.getProperty("oracle.sysman.emSDK.svlt.ConsoleServerHost");
            EMDClient client = null;
            try {
              client = DBVerify.createRemoteEMDClient(privConn, consoleHost, "host");
            } catch (SQLException e) {
            
            }
            if(client != null) {
              String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
              String oracleHome = System.getProperty("ORACLE_HOME");
              String emdUrl = mgr.getProperty("EMD_URL"); 
              obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl); 
              obj.setSaveEMDClient(true);
              obj.setEMDClient(client); 
            }
          }
        }
              
        // Start the thread which will perform the bounce.
        Thread bounceThread = new Thread(new BounceDBProcessThread(obj, false));
        bounceThread.start();
        
        // Set the text for the webbounce warning page.
        String webBounceWarningMsg = "";
        webBounceWarningMsg = getCommonMsgBundle(pageInfo).getString("BOUNCE_DB_DBCONTROL");
        request.setAttribute("webBounceWarningMsg",webBounceWarningMsg);
        request.setAttribute("currentOperationHeader", getMsgBundle(pageInfo).getString("RECOVERY_WIZARD"));
        request.setAttribute("refreshUrl", getCancelURL(pageInfo));
        return "/database/instance/changeState/webBounceWarningPage";
      }
      obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
      
      // Go to the progress page.
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
      ProcessBean pb = null;
      pb = new ProcessBean();
      pb.setProcessingObject(obj);
      pb.addStep("bounceDbToNomountRemoteOp", new StringBuffer().append(commonBundle.getString("STEP"))
                                                                .append(recoveryBundle.getString("CHANGE_DB_STATE"))
                                                                .toString());
      pb.setPageHeader(recoveryBundle.getString("PERFORM_RECOVERY_DB"));
      pb.setPrimaryMessage(recoveryBundle.getString("PERFORM_RECOVERY_DB"));
      pb.setSecondaryMessage("");
      // The progress page returns to the checkDbStatus event, carrying the target and type request
      // parameters.
      String returnUrl = ParamUtil.appendParams(new StringBuffer().append(getControllerURI(pageInfo)).append("?event=checkDbStatus&ignoreRelogin=true").toString(), "target,type", pageInfo.getServletRequest());
      pb.setReturnURL(returnUrl);
      pb.setSelectedGlobalTabOrButton("targets");
      pb.setSelectedGlobalHeader("allTargets");
      pb.storeData(request);
      setPageForward(pageInfo, ProgressPageUtils.getPageForwardForProgressPage(request, pb));
    }

    // The progress-page branch above also reaches this test. Its log mode is NOARCHIVELOG, so this
    // ARCHIVELOG test fails and pageNames[67] is returned alongside the page forward already set.
    if(obj.getDbStatus().equals("OPEN") && obj.getAlMode().equals("ARCHIVELOG") && EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
    {
      EMConnection privConn= getPrivateRepConnection(pageInfo);
      if(privConn!=null)
      {
        obj.setRepositoryConnection(privConn);
        ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
        String emdRepRAC = mgr.getProperty("oracle.sysman.eml.mntr.emdRepRAC");
        if(emdRepRAC!=null && emdRepRAC.equals("TRUE"))
        {
          String consoleHost = mgr.getProperty("oracle.sysman.emSDK.svlt.ConsoleServerHost");
          EMDClient client = null;
          try {
            client = DBVerify.createRemoteEMDClient(privConn, consoleHost, "host");          
          } catch (SQLException e) {
          
          }
          if(client != null) {
            String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
            String oracleHome = System.getProperty("ORACLE_HOME");
            String emdUrl = mgr.getProperty("EMD_URL"); 
            obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl); 
            obj.setSaveEMDClient(true);
            obj.setEMDClient(client); 
          }
        }
      }
      // Start the thread which will perform the bounce.
      Thread bounceThread = new Thread(new BounceDBProcessThread(obj, true));
      bounceThread.start();
      
      // Set the text for the webbounce warning page.
      String webBounceWarningMsg = "";
      webBounceWarningMsg = getCommonMsgBundle(pageInfo).getString("BOUNCE_DB_DBCONTROL");
      request.setAttribute("webBounceWarningMsg",webBounceWarningMsg);
      request.setAttribute("currentOperationHeader", getMsgBundle(pageInfo).getString("RECOVERY_WIZARD"));
      request.setAttribute("refreshUrl", getCancelURL(pageInfo));
      return "/database/instance/changeState/webBounceWarningPage";
    }
        
    return DBJobParams.pageNames[67];
  }
  
  
  public String onCancelConfirm(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    HttpServletRequest request = pageInfo.getServletRequest();    
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    String status = obj.getDbStatus();
    // For an OPEN or MOUNTED database, cancel returns to pageNames[41]. The object type defaults
    // to datafiles in ARCHIVELOG mode and to tables on 10g or higher; otherwise it is left as it
    // was.
    if (status.equals("OPEN") || status.equals("MOUNTED")) {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_recover_object");
      if (obj.getAlMode().equals("ARCHIVELOG")) {
        obj.setObjectType("datafiles");
      }else if(obj.isDB10orHigher())
        obj.setObjectType("tables");
      return DBJobParams.pageNames[41];
    }
    HttpSession session = request.getSession(true);    
    String retPage = (String)session.getAttribute("returnUrl");
    // With no stored return page, cancel falls back to pageNames[54]. A stored page is cleared
    // before use, so it serves a single cancel.
    if (retPage == null || retPage.length() == 0)
    { 
      return DBJobParams.pageNames[54];
    }
    else
    {   
      session.setAttribute("returnUrl", null);
      return retPage;
    }
  }

  
  public String onViewError(PageInfo pageInfo) {
    Hashtable errorUrls = (Hashtable)getCachedObject(pageInfo, "errorURLHashtable");
    HttpServletRequest request = pageInfo.getServletRequest();
    request.setAttribute("errorMsg", errorUrls.get("__ERR_MSG"));
    request.setAttribute("messageType", errorUrls.get("__MSG_TYPE"));
    // redisplay with the error event
    request.setAttribute("okUrl", ParamUtil.appendParams(new StringBuffer().append(getControllerURI(pageInfo)).append("?event=redisplayWithError&ignoreRelogin=true").toString(), "target,type", pageInfo.getServletRequest()));
    return DBJobParams.pageNames[68];
  }

  public String onRedisplayWithError(PageInfo pageInfo) {
    Hashtable errors = (Hashtable)getCachedObject(pageInfo, "errorHashtable");
    Hashtable errorUrls = (Hashtable)getCachedObject(pageInfo, "errorURLHashtable");
    String returnURL = (String)getCachedObject(pageInfo, "returnURL");
    // Without cached errors the return page is shown with no message box.
    if (errors != null) {
      HttpServletRequest request = pageInfo.getServletRequest();
      request.setAttribute("messageType", "error");
      request.setAttribute("msgBox", errors);
      request.setAttribute("msgUrls", errorUrls);
    }

    return returnURL;
  }

  public String onValidateDatabase(PageInfo pageInfo) {
    Hashtable errors = new Hashtable();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    ArrayList result = (ArrayList)obj.getRemoteOpResult();
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
   if (result != null) {
      String exitVal = (String)result.get(0);
      String errMsg = (String)result.get(1);
   
      // Exit values 0 and 1 both continue to the corrupted-block count, and 1 also records its
      // message. Any other value stops on pageNames[51] with that message shown as an error.
      int errCode = Integer.parseInt(exitVal);
      if (errCode == 0 || errCode == 1) {
        if (errCode == 1) {
          errors.put(recoveryBundle.getString("VALIDATE_DATABASE"), errMsg);
        }
      }
      else{
        errors.put(recoveryBundle.getString("VALIDATE_DATABASE"), errMsg);
        setRequestErrors(request, recoveryBundle.getString("ERROR_TITLE"), errMsg);
        return DBJobParams.pageNames[51];
      }
    }
    // The count must be initialized before it is read; a count of zero stays on pageNames[51] with
    // an error.
    obj.initializeNumDFCorrupted(); 
    // Check whether number of datafiles corrupted is zero
    if(obj.getNumDFCorrupted() == 0) {
      setRequestErrors(request, recoveryBundle.getString("ERROR_TITLE"), recoveryBundle.getString("NO_CORRUPTED_BLOCKS"));
      return DBJobParams.pageNames[51];
    }
    
    populateBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");
    
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_corrupted_blocks_page");
    // The current page 51 is recorded at the current sequence before it is incremented, so going
    // back can return to it. Example: sequence 3 records 51, then becomes 4 with page index 52.
    int pageSeq = getPageSequence(pageInfo);
    //Store the current page in the page array    
    addPageIntoPrevPageIndices(pageInfo, pageSeq, 51);
    pageSeq++;
    setPageSequence(pageInfo, pageSeq);
    setPageNameIndex(pageInfo, 52);    
    
    return DBJobParams.pageNames[52]; 

  }

  public String onRecoveryRemoteOp(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);

    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    ArrayList result = (ArrayList)obj.getRemoteOpResult();   
    String exitVal = (String)result.get(0);
    String errMsg = (String)result.get(1);
    
    obj.setErrMsg(errMsg);
    String pageIntro;
    int errCode = Integer.parseInt(exitVal);
    // Only exit values 0 and 1 count as success; anything else shows the failure page with the
    // error message kept on the bean.
    if (errCode != 0 && errCode != 1)  {
      
      String title = recoveryBundle.getString("OPERATION_FAILURE");
      setRequestErrors(request, title, "");      
      pageIntro = recoveryBundle.getString("DETAILS");
      request.setAttribute("pageIntro", pageIntro);
      return DBJobParams.pageNames[63];
    }

    String title = recoveryBundle.getString("OPERATION_SUCCESS");
    setRequestInfo(request, title, "");
    
      
    // Only a MOUNTED database needs the log and control-file type, which decides whether the next
    // step offers an open with RESETLOGS.
    if (obj.getDbStatus().equals("MOUNTED")) {  
      obj.getDbLogAndCFTypeRemoteOp();

      if (obj.isOpenResetlogsRequired()) {
        pageIntro = recoveryBundle.getString("DETAILS_OPEN_DB_RESETLOGS");      
        } else {
          pageIntro = recoveryBundle.getString("DETAILS_OPEN_DB");
        }
     }else {
      pageIntro = recoveryBundle.getString("DETAILS");
     }      
     
     request.setAttribute("pageIntro", pageIntro);
     return DBJobParams.pageNames[62];
    }


   public String onOpenDb(PageInfo pageInfo) {
     onSubmitForm(pageInfo);
     
     RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
     HttpServletRequest request = pageInfo.getServletRequest();
    
     ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
     String title = "";
     
     EMConnection repConn = getRepositoryConnection(pageInfo);
     boolean isRAC = false;
     // With a repository connection the bean uses it, and RAC stays false. Without one, RAC is
     // taken from the repository configuration.
     if(repConn != null)
        obj.setRepositoryConnection(repConn);
     else
     {
       ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
        String emdRepRAC = mgr.getProperty("oracle.sysman.eml.mntr.emdRepRAC");
        if(emdRepRAC!=null && emdRepRAC.equals("TRUE"))
          isRAC = true;
     }
     boolean openStatus = obj.openDb(false, isRAC);
     
     // Index 0 of the remote result holds the exit value and index 1 the message, which is kept on
     // the bean whether or not the open succeeded.
     ArrayList result = (ArrayList)obj.getRemoteOpResult(); 
     String errMsg = (String)result.get(1);
     obj.setErrMsg(errMsg);
 
     if (openStatus == true) {
        obj.getDbStatusRemoteOp();
        title = recoveryBundle.getString("OPEN_DB_SUCCESS");    
        setRequestInfo(request, title, "");    
        return DBJobParams.pageNames[62];   
      }
      else {
        title = recoveryBundle.getString("OPEN_DB_FAILURE");
        setRequestErrors(request, title, "");     
        // A failed open after an spfile recovery goes back to the recovery type page rather than
        // the failure page.
        if (obj.getObjectType().equals("spfile"))
          return getRecoveryTypePage(pageInfo, false);
        else       
          return DBJobParams.pageNames[63];
      }      
      }


  public String onOpenDbResetlogs(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();    
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    String title = "";      

    EMConnection repConn = getRepositoryConnection(pageInfo);
    boolean isRAC = false;
    if(repConn != null)
       obj.setRepositoryConnection(repConn);
    else
    {
      ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
       String emdRepRAC = mgr.getProperty("oracle.sysman.eml.mntr.emdRepRAC");
       if(emdRepRAC!=null && emdRepRAC.equals("TRUE"))
         isRAC = true;
    }
    boolean openStatus = obj.openDb(true, isRAC);
 
    // Index 1 of the remote result holds the message, kept on the bean whatever the outcome.
    ArrayList result = (ArrayList)obj.getRemoteOpResult(); 
    String errMsg = (String)result.get(1);
    obj.setErrMsg(errMsg);
 
    if (openStatus == true) {
       obj.getDbStatusRemoteOp();
       title = recoveryBundle.getString("OPEN_DB_SUCCESS");     
       setRequestInfo(request, title, "");
       return DBJobParams.pageNames[62];      
    }
     else {
       title = recoveryBundle.getString("OPEN_DB_FAILURE");
       setRequestErrors(request, title, "");     
       // A failed open after an spfile recovery goes back to the recovery type page.
       if (obj.getObjectType().equals("spfile"))
         return getRecoveryTypePage(pageInfo, false);
       else
         return DBJobParams.pageNames[63];
     }
   }


  public static boolean isSameDatabase(EMConnection conn, EMConnection repConn){
		long repDBID = 0;
		long targetDBID = 0;
		if( repConn != null && conn != null )	{
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = repConn.prepareStatement("SELECT dbid FROM v$database");
				rs = stmt.executeQuery();
				if(rs.next()){
					repDBID = rs.getLong(1);
				}
			}
			catch(SQLException e) {
				m_logger.error(e,e);
			}
			finally {
				JDBCUtil.close(stmt, rs);
			}
			// The target is queried only once the repository DBID is known, because the result
			// would be false anyway.
			if( repDBID != 0 ) {
				try	{
					stmt = conn.prepareStatement("SELECT dbid FROM v$database");
					rs = stmt.executeQuery();
					if(rs.next()){
						targetDBID = rs.getLong(1);
					}
				}
				catch(SQLException e) {
					m_logger.error(e,e);
				}
				finally {
					JDBCUtil.close(stmt, rs);
				}
			}
		}
		// True only when the repository DBID could be read as nonzero and the target DBID equals
		// it. Zero marks "not read", so a query error or an empty result gives false rather than a
		// match.
		return ((repDBID !=0) && (repDBID == targetDBID));
  }


  protected String onRecoverDatabase(PageInfo pageInfo) {
    onSubmitForm(pageInfo);
    
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    // The object and operation types are switched to the database forms for validation and
    // restored if it fails, so pageNames[41] shows the user's own choices.
    String objType = obj.getObjectType();
    String opType = obj.getOperationType();
    obj.setObjectType("database");
    obj.setOperationType(obj.getDBOperationType());
    // Page 41 is validated only when a target connection exists.
    if (obj.getTargetConnection() != null) {
      boolean destInfoValid = validatePage(pageInfo, 41);
      if (destInfoValid == false)
      {
      obj.setObjectType(objType);
      obj.setOperationType(opType);
      
      return DBJobParams.pageNames[41];
      }
    }   
   
    EMConnection repConn = getRepositoryConnection(pageInfo);
    obj.setRepositoryConnection(repConn);   

    String logMode = obj.getAlMode();    
    int pageIdx;
    // get rid of the cached error hashtable
    removeCachedObject(pageInfo, "errorHashtable");
    removeCachedObject(pageInfo, "errorURLHashtable");
        
    // These two conditions match onBounceDb: both cases go to pageNames[67], which leads to the
    // bounce.
    if (logMode.equals("NOARCHIVELOG") && obj.getControlfileRestored() == false)
    {      
      return DBJobParams.pageNames[67];
    }
    if(obj.getDbStatus().equals("OPEN") && obj.getAlMode().equals("ARCHIVELOG") && EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
    {
        return DBJobParams.pageNames[67];
    }

    if (obj.getOperationType().equals("restore_only")) {
      if (obj.getAlMode().equals("ARCHIVELOG")) { 
         Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_backup_page");
        obj.getBackupTags();
        pageIdx = 49;                
      }
      else {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
        pageIdx = 46;                
      }
    }
    else { // (restore and recover) or (recover only)
       // The flashback range is set up only for restore-and-recover with flashback on and the
       // control file not restored.
       if (obj.getOperationType().equals("restore_recover") && obj.getFlashbackOn() == true && obj.getControlfileRestored() == false) {
            obj.initializeFlashbackRange();
       }

      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_database_pointintime_page");
      pageIdx = 45;      
    }
    
    // The chosen index is recorded so later navigation knows the current page.
    setPageNameIndex(pageInfo, pageIdx);
    return DBJobParams.pageNames[pageIdx];
  }
}
