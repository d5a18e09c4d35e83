package oracle.sysman.db.util.rec;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import oracle.sysman.db.adm.LoginController;
import oracle.sysman.db.rsc.rec.CommonMsg;
import oracle.sysman.db.rsc.rec.RecoveryMsg;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.DBLoginUtil;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emo.adm.LoginBean;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

public class RecoveryController extends DBJobController 
{
    private static final Category m_logger =  Category.getInstance("em.jobs");

 //------------------------------------------------------------
 // Page handlers --

  /** getRecoveryTypePage - set up messages and object type for
   *  the recovery type page.
   */
    protected String getRecoveryTypePage(PageInfo pageInfo, boolean init)
    {
    
    Hashtable   infoUrls = new Hashtable();
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    ResourceBundle rb = NLSUtil.getBundle(RecoveryMsg.class.getName(), request);
    ResourceBundle commonBundle = NLSUtil.getBundle(CommonMsg.class.getName(), request);
    Hashtable info = (Hashtable)request.getAttribute("errors");
    String dbErr = null;
    String dbErrTitle = null;
    if(info == null) {
	info = new Hashtable();
    }
    else{//if this page is re-directed from an exception page
	// Only a forwarded error whose title equals the DB_ERROR text is carried over. Other error
	// payloads leave dbErr null.
	dbErrTitle = getDBMsgBundle(pageInfo).getString("DB_ERROR");
	if(dbErrTitle.equals(info.get("titleText")))
	    dbErr = (String)info.get("mainText");
    }
    
    if(!init){

        ArrayList result = obj.getRemoteOpResult();
	if(obj.getDbStatus().equals("MOUNTED")){
	    if(obj.getObjectType().equals("controlfile")){

		//success message
		String title = rb.getString("RESTORE_CONTROLFILE_SUCCESS");
		info.put("mainText", title);
		request.setAttribute("messageType","info");	

	    }
	}else{

	    if(obj.getObjectType().equals("spfile")){
                 String title = rb.getString("RESTORE_SPFILE_SUCCESS");
	    }
	    request.setAttribute("messageType","info");
		
	}
	if(dbErr != null)
	    info.put(dbErrTitle, dbErr);
		

	if(result != null){
	    // The remote result needs at least two entries. [1] holds the error text.
	    String errMsg = (String)result.get(1);
	    info.put(commonBundle.getString("VIEW_DETAILS"),"");
	    if(obj.getTargetConnection() == null ){	
 
		infoUrls.put(commonBundle.getString("VIEW_DETAILS"), 
                   ParamUtil.appendParams(getControllerURI(pageInfo) + "?event=viewError&ignoreRelogin=true","target,type",request));
	    }else{
		infoUrls.put(commonBundle.getString("VIEW_DETAILS"), 
                   ParamUtil.appendParams(getControllerURI(pageInfo) + "?event=viewError","target,type",request));
	    }
	   
	    request.setAttribute("msgBox",info);
	    request.setAttribute("msgUrls",infoUrls);
	    // infoUrls is already stored as a request attribute, and the request holds that same map,
	    // so these later entries are still seen by the page.
	    infoUrls.put("__ERR_MSG",errMsg);
	    infoUrls.put("__MSG_TYPE", request.getAttribute("messageType"));
	    if(dbErr != null)
		infoUrls.put(dbErrTitle,"");
	    setCachedObject(pageInfo, "errorHashtable", info);
	    setCachedObject(pageInfo, "errorURLHashtable", infoUrls);
	    setCachedObject(pageInfo, "returnURL", DBJobParams.pageNames[41] ); 
         } 
    }
    // ARCHIVELOG mode allows restore plus recover of datafiles. Otherwise only a restore is
    // offered, and the object type changes to tables only on 10g or later.
    if(obj.getAlMode().equals("ARCHIVELOG")){
	obj.setObjectType("datafiles");
	obj.setDBOperationType("restore_recover");
    }
    else{
	if(obj.isDB10orHigher()) 
	    obj.setObjectType("tables");
	obj.setDBOperationType("restore_only");
    }
    checkDBHealth(info,infoUrls,obj,commonBundle,pageInfo);
    obj.setRmanScript("");
    // The message box is published only when some entry carries a URL. Text-only entries added to
    // info earlier are not set here.
    if(!infoUrls.isEmpty()){
	request.setAttribute("msgBox",info);
	request.setAttribute("msgUrls",infoUrls);
    }

    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_recover_object");
    return DBJobParams.pageNames[41];
    
    }

/** onCheckDbStatus - check the remote db status and the existence
 *   of the original oracle home and modify the parameter values
 *   for spfile 
 */ 

    protected String onCheckDbStatus(PageInfo pageInfo, boolean init )
    {
	    // The submitted form is applied to the bean before any of its fields are read.
	    onSubmitForm(pageInfo);
	    RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	    HttpServletRequest request = pageInfo.getServletRequest();
	    ResourceBundle rb = NLSUtil.getBundle(RecoveryMsg.class.getName(), request);

	    ResourceBundle commonBundle = NLSUtil.getBundle(CommonMsg.class.getName(), request);

	    Hashtable errors = new Hashtable();			

	    // Host credentials are checked only on the first pass.
	    if( init )
	    { 
	        String userName = obj.getTargetUserName();
	        String password = obj.getTargetPassword();	 
	    

                DBHostCredsBean dbHostCredsBean = (DBHostCredsBean)getDBHostCredsBean(pageInfo);		    
	        String error = null; 
	        try{
	            error = dbHostCredsBean.validateCreds(pageInfo);  
	            obj.setShowCredsOpError(false);		
	        }
	        catch(Exception e){
		    m_logger.error("RecoveryController.onCheckDbStatus() exception: ", e);
		    // When the page-name table is null, no page can be indexed, so the request is
		    // forwarded to the recovery URL and null is returned.
		    if(DBJobParams.pageNames == null) {
                        String url = getRecoveryURL(pageInfo);
                        setPageForward(pageInfo,new PageForward(url,true));
	    	        return null;
		    }
		    obj.setShowCredsOpError(true);
		    error = rb.getString("CREDS_OP_ERROR");
	        }
	        // An empty error string counts as valid credentials.
	        if(error != null && error.length() > 0){

		    errors.put("HostPassword",error);	        
	        }
	        if(error == null){
		    error = dbHostCredsBean.verifyIsDBA();
	        }
		if(!errors.isEmpty()){	
	            request.setAttribute("messageType","errors");
	            request.setAttribute("msgBox",errors);
		    return DBJobParams.pageNames[58];
		}

	    }	

	    //get repository connection.
	    EMConnection repConn = getRepositoryConnection(pageInfo);
            ConfigManager mgr=null;
	    if(repConn == null){
 	        mgr = ConfigManager.getInstance(pageInfo.getServletContext());
	        String dbid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepDBID");
		// An unparsable DBID is logged and the bean's DBID is left as it was.
		if(dbid != null && dbid.length() > 0){		
                    try{
			obj.setDbid(Long.parseLong(dbid));
                    }
                    catch(NumberFormatException e){
                        m_logger.error("RecoveryController.onCheckDbStatus: "+e);
                    }
		}

	        if(obj.getDbUniqueName().length() == 0){
		    String dbName = mgr.getProperty("oracle.sysman.eml.mntr.emdRepDBName");
		    // The domain is dropped from the name, e.g. "db1.world" becomes "db1".
		    if(dbName.indexOf(".") != -1){
		        int pos = dbName.indexOf(".");
		        dbName = dbName.substring(0,pos);
		    }
		    obj.setDbUniqueName(dbName);
	        }
	    }

	    if(repConn != null ){
	        //User is already logged in via DB console
		obj.setRepositoryConnection(repConn);
	    }else{
		// mgr is non-null here because it was set under the same repConn == null test.
		String oracleSid = (String)mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
		String oracleHome = (String)System.getProperty("ORACLE_HOME");
		String emdUrl = (String)mgr.getProperty("EMD_URL");			           
	        obj.setOracleHomeSidUrl(oracleHome,oracleSid,emdUrl);
	    }
            
	    // Target name and type come from the request only when not already set on the bean.
	    if(obj.getTargetName() == null)
	        obj.setTargetName(request.getParameter("target"));
	    if(obj.getTargetType() == null)
	        obj.setTargetType(request.getParameter("type"));

	    ArrayList result = null; 
            String exitVal = null;
	    int errCode = 0;
	    String errMsg = null;
	    String retVal = null;
	    String title = getCommonMsgBundle(pageInfo).getString("ERROR");

	    //check orig_oracle_home
	    if(obj.getDbStatus().equals("DOWN") && repConn != null && init){
	        result =  obj.oracleHomeExists();
                exitVal = (String)result.get(0);
	        errCode = Integer.parseInt(exitVal);
		if(errCode != 0){ //retrieve operation failed
		    errMsg = (String)result.get(2);
		    setRequestErrors(pageInfo,title,errMsg);
		    setCachedObject(pageInfo, "returnURL", DBJobParams.pageNames[58]); 
		    return DBJobParams.pageNames[58]; 
		}

		retVal = (String)result.get(3);
		// A result other than "OK" means the original Oracle home is missing. The wizard then
		// switches to an spfile restore with status CLOSED, saving the original home and spfile
		// name before the user supplies new ones.
		if(!retVal.equals("OK")){
		    obj.setNewHomeRequired(true);
		    obj.setDbStatus("CLOSED");
		    obj.setObjectType("spfile");
		    obj.saveOrigOracleHome();
		    obj.initSpfileName();
		    obj.saveOrigSpfileName(); 
		    obj.initDbName(repConn);
		    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_restore_spfile_page");

	            errMsg = rb.getString("ORIG_ORACLE_HOME_ERROR");  
		    setRequestErrors(request,title,errMsg);


		    return DBJobParams.pageNames[54]; 
		}
	    }
	    // The status is read back from the bean after this call. Here [1] holds the error text,
	    // unlike [2] in the Oracle home check.
	    result = obj.getDbStatusRemoteOp();
            exitVal = (String)result.get(0);
            errCode = Integer.parseInt(exitVal);
	    errMsg = (String)result.get(1);
	    if(errCode != 0){//retrieve operation failed

		setRequestErrors(pageInfo,title,errMsg);
		setCachedObject(pageInfo, "returnURL", DBJobParams.pageNames[58]); 
		return DBJobParams.pageNames[58]; 
	    }

	    String dbStatus = obj.getDbStatus();
	    if(m_logger.isDebugEnabled())
	        m_logger.debug("RecoveryController onCheckDbStatus dbStatus: "+dbStatus);
	    // A CLOSED database goes to the spfile page before any target login, so no database
	    // connection is needed.
	    if(dbStatus.equals("CLOSED")) // DB is in shutdown state
	    {
	        obj.saveOrigOracleHome();
	        obj.initSpfileName();
	        obj.saveOrigSpfileName();
	        obj.initDbName(repConn); 
	        return getRestoreSpfilePage(pageInfo, init);
	    }	
	    // With no target connection, the console login is reused. If there is none, the user is
	    // sent to log in and null is returned. Values are copied only when no target user is set
	    // yet, so entered credentials are kept, and the role defaults to sysdba.
	    if(obj.getTargetConnection() == null ){
                String dbUserName = DBLoginUtil.getUsername(pageInfo);
                String dbPassword = DBLoginUtil.getPassword(pageInfo);
                String role = DBLoginUtil.getRole(pageInfo);
		m_logger.debug("RecoveryController.onCheckDbStatus dbUserName: "+dbUserName); 
                if(dbUserName == null){	
		    LoginBean loginBean = (LoginBean)LoginController.getLoginBean( pageInfo );
		    // In embedded console mode, the login connection is first pointed at the repository
		    // descriptor and address.
		    if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
		    {
		        if(mgr == null){
	                    mgr = ConfigManager.getInstance(pageInfo.getServletContext());
		        }
		        String descriptor = mgr.getProperty("oracle.sysman.eml.mntr.emdRepConnectDescriptor");
		        String host = mgr.getProperty("oracle.sysman.eml.mntr.emdRepServer");
		        String port = mgr.getProperty("oracle.sysman.eml.mntr.emdRepPort");
		        String sid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
		        if(descriptor != null && !descriptor.equals(""))
       		            loginBean.getMetaConnection().setDescriptor(descriptor);
                        loginBean.getMetaConnection().addAddressList(host, port, sid);
		    }
		    redirectToDBLoggedIn(pageInfo, init);
		    return null;
                }
                else{
                    if (obj.getTargetUserName() == null ){
                        obj.setTargetUserName(dbUserName);
                        obj.setTargetPassword(dbPassword);
			if(role == null)
			    role = "sysdba";
                        obj.setTargetRole(role);
			obj.setIgnoreRelogin(true);
                    }
                }
            }
	    
	    // A STARTED (nomount) database goes to the controlfile restore page.
	    if(dbStatus.equals("STARTED")) // DB is in nomount state
	    {    
	        refreshTargetConnection(pageInfo,obj);
	        return getRestoreControlfilePage(pageInfo, init);           
	    }
	    //check archive mode, and controlfile type
	    refreshTargetConnection(pageInfo,obj);
	    obj.getDbLogAndCFTypeRemoteOp();
	    // An spfile object type at this point picks the intro by whether an open with resetlogs is
	    // required.
	    if(obj.getObjectType().equals("spfile")){
		if(obj.isOpenResetlogsRequired() ){
		    title = rb.getString("RESTORE_SPFILE_SUCCESS4");	
		}else{
	        title = rb.getString("RESTORE_SPFILE_SUCCESS3");
		}
		request.setAttribute("pageIntro",title);
		return DBJobParams.pageNames[62];	        
	    }	
	    return getRecoveryTypePage(pageInfo, init);	
    }    
  

/** onRestoreControlfileOptions - validate the restore option
 *   parameters saved in java bean.
 */

    public String onRestoreControlfileOptions(PageInfo pageInfo)
    {
        onSubmitForm(pageInfo);
	// The page-name table is initialised before any pageNames index is read below.
	DBJobParams.initPageNames();
	
	RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	boolean validated = true;
	ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
	ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
	Hashtable errors = new Hashtable();
	
	// The Oracle home is checked only when that field is shown and a repository connection exists.
	// Without a connection the check is skipped.
	if(obj.getShowOracleHome()){
	    EMConnection repConn = getRepositoryConnection(pageInfo);
	    if(repConn != null ){
		obj.setRepositoryConnection(repConn);
		ArrayList result = obj.oracleHomeExists();
		String exitVal = (String)result.get(0);
		int errCode = Integer.parseInt(exitVal);
		String errMsg = null;
		if(errCode != 0){ //retrieve operation failed
		    errMsg = (String)result.get(2);
		    errors.put(recoveryBundle.getString("ORACLE_HOME"),errMsg);
		    validated = false;
		}
		else{
		    String retVal = (String)result.get(3);
		    if(!retVal.equals("OK")){
			errors.put(recoveryBundle.getString("ORACLE_HOME"),recoveryBundle.getString("ORACLE_HOME_ERROR"));
			validated = false;
		    }
		}
	    }
	}

	//dbid validation
	if(obj.getFromRC().equals("true")){
	    String errMsg = obj.getErrMsg();
	    if(errMsg.length() > 0){
		errors.put(commonBundle.getString("RC_DB"),errMsg);
		validated = false;
	    }
	    else if(!obj.getTargetRegistered()){
		errors.put(commonBundle.getString("RC_DB"),recoveryBundle.getString("TARGET_NOT_IN_RC"));
	    }
	}
	else if(obj.getFromAutoBackup().equals("true")){
 	    // For 10g and later autobackup, a DBID of 0 is accepted when both the unique name and the
 	    // recovery area are given. Older releases always need a DBID.
 	    if(obj.isDB10orHigher()){
	        if(obj.getDbid() == 0){
	            String dbName = obj.getDbUniqueName();
	            String area = obj.getRecoveryArea();
	            if(dbName == null || dbName.length() == 0 ||
		        area == null || area.length() == 0){
		        errors.put(recoveryBundle.getString("DBID"),recoveryBundle.getString("AUTOBACKUP_REQUIRED_INFO"));
		        validated = false;
	            }
		}
	    }else{
	        if(obj.getDbid() == 0){
		    errors.put(recoveryBundle.getString("DBID"),recoveryBundle.getString("DBID_REQUIRED"));
		    validated = false;
	        }
	    }
	}
	else{
	    if(obj.getDbid() == 0){
	        errors.put(recoveryBundle.getString("DBID"),recoveryBundle.getString("DBID_REQUIRED"));
	        validated = false;
	    }
	}    

	if(validated ){

	    // Backup tags are loaded only for recovery catalog restores.
	    if(obj.getFromRC().equals("true")){
	        obj.getBackupTags();
	    }
	    setPageNameIndex(pageInfo,66);
	    return DBJobParams.pageNames[66];
	}
	else{

	    // Failed validation returns to the file options page with the validation title and text in
	    // the error map.
	    errors.put("titleText", commonBundle.getString("ERROR_VALIDATION_TITLE"));
	    errors.put("mainText", commonBundle.getString("ERROR_VALIDATION_TEXT"));
	    HttpServletRequest request = pageInfo.getServletRequest();
	    request.setAttribute("messageType","error");
	    request.setAttribute("msgBox",errors);

	    return DBJobParams.pageNames[54];
	}
	    
    }

  /** onBackToFilePage - back to file options  page
   *   
   */

    public String onBackToFilePage(PageInfo pageInfo)
    {
        onSubmitForm(pageInfo);
	return DBJobParams.pageNames[54];	
    }

  /** onShowAdvancedOptions - show the advanced backup selection
   *   or alternate name options
   */

    public String onShowAdvancedOptions(PageInfo pageInfo, String src)
    {
        onSubmitForm(pageInfo);
        RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	// "hideShowBS" toggles backup selection. Any other source toggles alternate names, which also
	// reinitialises the spfile name.
	if("hideShowBS".equals(src))
	    obj.setShowAdvBackupSelection(true);
	else {
            obj.setShowAdvAltName(true);
	    obj.initSpfileName(); 
	}
	setPageNameIndex(pageInfo,66);
	return DBJobParams.pageNames[66];	
    }

  /** onHideAdvancedOptions - hide the advanced backup selection
   *   or alternate name options
   */

    public String onHideAdvancedOptions(PageInfo pageInfo, String src)
    {
        onSubmitForm(pageInfo);
        RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	if("hideShowBS".equals(src))
            obj.setShowAdvBackupSelection(false);
	else
            obj.setShowAdvAltName(false);
	setPageNameIndex(pageInfo,66);
	return DBJobParams.pageNames[66];	
    }

  /** onRestoreConfirm - generate the rman desciption for display
   *   
   */
    
    public String onRestoreConfirm(PageInfo pageInfo)
    {
        onSubmitForm(pageInfo);
        RecoveryBean obj = (RecoveryBean)getBean( pageInfo );
	HttpServletRequest request = pageInfo.getServletRequest();  
        HttpSession session = request.getSession(true);
	String errMsg = null;
	Hashtable errors = new Hashtable();

	// A STARTED (nomount) database restores the controlfile, so the SYS password checks are
	// skipped and no display command is set.
	if(obj.getDbStatus().equals("STARTED")){	    
	    session.setAttribute("returnUrl", DBJobParams.pageNames[66] );
	    setControlfileNames(request,obj);
	    obj.generateRmanScript();	
	    return DBJobParams.pageNames[67];
	}

	//check sys password
	if(obj.getSYSPasswordRequired()){
	    String sysPassword = obj.getSysPassword();
	    String sysPassword2 = obj.getSysPassword2();
	    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);			    
	    // Whitespace-only passwords count as empty. Both fields must be filled and must match.
	    if(sysPassword != null && !sysPassword.trim().equals("")){
		if(sysPassword2 != null && !sysPassword2.trim().equals("")){
		    if(!obj.isSysPasswordMatch())
			errors.put(recoveryBundle.getString("PROVIDE_SYS_PASSWORD"),
				recoveryBundle.getString("SYS_PASSWORD_MISMATCH"));
	     	}
		else{
		   errors.put(recoveryBundle.getString("CONFIRM_SYS_PASSWORD"),
				recoveryBundle.getString("SYS_PASSWORD2_EMPTY"));		
	 	}
	    }
	    else{
	  	errors.put(recoveryBundle.getString("PROVIDE_SYS_PASSWORD"),
				recoveryBundle.getString("SYS_PASSWORD_EMPTY"));
	    }
	    
	}
	if(!errors.isEmpty()){
	    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
	    request.setAttribute("titleText", commonBundle.getString("ERROR"));
	    request.setAttribute("messageType","error");
	    request.setAttribute("msgBox",errors);
	    setPageNameIndex(pageInfo,66);
	    return DBJobParams.pageNames[66];
	}  
 

        session.setAttribute("returnUrl", DBJobParams.pageNames[66] );
        // The spfile name is reset unless the alternate-name section is shown, so a typed name
        // survives only while that section is visible.
        if(!obj.getShowAdvAltName())
	    obj.initSpfileName();
        obj.generateRmanScript();
        obj.getRmanScript();
        //set dispCmd for display
	request.setAttribute("dispCmd",obj.getRmanScriptForDisplay());
	return DBJobParams.pageNames[67];
    }

  /** setControlfileNames - set up controlfile names for restore
   *  
   */
    
    private void setControlfileNames(HttpServletRequest request, RecoveryBean obj)
    {
    	// Writes into the array returned by getControlfiles. Form fields are named controlfile0,
    	// controlfile1 and so on, and a blank field falls back to the original name. orig_cfs must
    	// be at least as long as cfs.
    	String[] cfs = obj.getControlfiles();
	String[] orig_cfs = obj.getOrigCFs();
    	
	if(cfs != null){
	    for(int i = 0; i < cfs.length; i++){
	        if(obj.getShowAdvAltName()){
		    String cfName = request.getParameter("controlfile"+i);
		    if(cfName == null || cfName.length() == 0)
		        cfs[i] = orig_cfs[i];
		    else 
		        cfs[i] = cfName;
	       	}else{
		    cfs[i] = orig_cfs[i];
 	        }
	    }
        }
	
    }
}
