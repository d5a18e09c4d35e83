package oracle.sysman.db.util.rec;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import oracle.sysman.db.rsc.rec.CommonMsg;
import oracle.sysman.db.rsc.rec.RecoveryMsg;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emSDK.page.prog.ProcessBean;
import oracle.sysman.emSDK.page.prog.ProgressPageUtils;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.util.jdbc.EMConnection;

public class RecoveryController extends DBJobController
{
	/* ----------------------------------------------------
	 * overridden methods
	 * ----------------------------------------------------
	 */

	protected String onSubmitJob(PageInfo pageInfo) throws ServletException, IOException
	{
		// Pull the submitted form values into the bean first, so getShowJob and the object type
		// reflect this request.
		onSubmitForm(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

		Hashtable errors = new Hashtable();
		// All messages displayed in progress page or in errors/info page
		// from remote operations will be obtained using this resource bundle
		ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
		ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

		/* ----------------------------------------------------------------------------
		 * obj.getShowJob() to find if user wants to submit the job immediately or
		 * view the job
		 * ---------------------------------------------------------------------------- */
		EMConnection repConn = getRepositoryConnection(pageInfo);
		obj.setRepositoryConnection(repConn);
		if (obj.getShowJob())
		{
			// A submit failure is caught, not thrown; its message becomes the mainText of the
			// failure page.
			Exception saveException = null;
			try
			{
				obj.submitJob();
			}
			catch (Exception e)
			{
				saveException = e;
			}

			if (saveException != null)
			{
				errors.put("titleText", commonBundle.getString("JOB_FAILURE"));
				errors.put("mainText", saveException.getMessage());
				request.setAttribute("errors", errors);
				// Failure goes to page 63 under the "errors" attribute, and success to page 62
				// under "info", with the same titleText and mainText keys.
				return DBJobParams.pageNames[63];
			}
			else
			{
				errors.put("titleText", commonBundle.getString("JOB_SUCCESS"));
				errors.put("mainText", "");
				request.setAttribute("info", errors);
				return DBJobParams.pageNames[62];
			}
		}
		else
		{
			// if repository connection, use it
			if (repConn != null)
			{
				// Replace the connection set before the branch with a private repository
				// connection for the background operation.
				obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
			}
			else
			// No repository connection available.
			// Set up the connection with oracleHome, Osid
			// and emd url
			{
				// Without a repository, the bean is set up from ORACLE_HOME, the repository SID
				// property and the EMD URL, and connects as SYSDBA.
				ServletContext context = pageInfo.getServletContext();
				ConfigManager mgr = ConfigManager.getInstance(context);
				String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
				String oracleHome = System.getProperty("ORACLE_HOME");
				String emdUrl = mgr.getProperty("EMD_URL");
				obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl);
				obj.setTargetRole("SYSDBA");
			}

			ProcessBean pb = null;
			pb = new ProcessBean();
			pb.setProcessingObject(obj);

			// Only "database" gets the database label; every other object type, spfile and
			// controlfile included, uses the object label. getObjectType must not be null here.
			if (obj.getObjectType().equals("database"))
			{

				// The step name must match the "recoveryRemoteOp" event in the return URL, which
				// onEvent routes to onRecoveryRemoteOp.
				pb.addStep("recoveryRemoteOp", commonBundle.getString("STEP") + recoveryBundle.getString("PERFORM_RECOVERY_DB"));
				pb.setPageHeader(recoveryBundle.getString("PERFORM_RECOVERY_DB"));
				pb.setPrimaryMessage(recoveryBundle.getString("PERFORM_RECOVERY_DB"));
			}
			else
			{
				pb.addStep("recoveryRemoteOp", commonBundle.getString("STEP") + recoveryBundle.getString("PERFORM_RECOVERY_OBJ"));
				pb.setPageHeader(recoveryBundle.getString("PERFORM_RECOVERY_OBJ"));
				pb.setPrimaryMessage(recoveryBundle.getString("PERFORM_RECOVERY_OBJ"));
			}

			pb.setSecondaryMessage("");
			// Example: a controller URI "/rec" becomes
			// "/rec?event=recoveryRemoteOp&ignoreRelogin=true", then the request's target and type
			// are appended.
			String returnUrl = getControllerURI(pageInfo) + "?event=recoveryRemoteOp&ignoreRelogin=true";
			returnUrl = ParamUtil.appendParams(returnUrl, "target,type", pageInfo.getServletRequest());
			pb.setReturnURL(returnUrl);
			pb.setSelectedGlobalTabOrButton("targets");
			pb.setSelectedGlobalHeader("allTargets");

			pb.storeData(request);

			setPageForward(pageInfo, ProgressPageUtils.getPageForwardForProgressPage(request, pb));
			// Null means the response is the progress page forward set above, not a named page.
			return null;
		}
	}

	/* This method overrides the parent class one with additional logic
	 * to get the bmrDataSource bean.
	 */
	protected Hashtable onSubmitForm(PageInfo pageInfo)
	{
		Hashtable errors = super.onSubmitForm(pageInfo);

		// carry over the information of the bmrDatafilesDataSource bean
		// so that it is not lost in this page
		getBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");

		return errors;
	}

	/**
	 * Only restoreSpfile and restoreControlfile produce a forward; any other event returns null.
	 */
	protected PageForward getPageForwardForProgressPage(PageInfo pageInfo, String event)
	{
		// This method returns the PageForward for some events that run as background
		// Jobs.

		PageForward pageForward = null;

		if (event.equals("restoreSpfile"))
			return onRestoreSpfile(pageInfo);
		if (event.equals("restoreControlfile"))
			return onRestoreControlfile(pageInfo);

		return pageForward;
	}

	/*-------------------------------------------------------------------------
	 * Methods to scroll through the pages.
	 * --------------------------------------------------------------------------
	 */
	protected String onEvent(String event, PageInfo pageInfo) throws ServletException,
		IOException
	{
		HttpServletRequest request = pageInfo.getServletRequest();

		request.getParameter("pageName");

		// Unknown events fall through to getDefaultPage.
		if( event.equals("cancel"))
		{
			return onCancel( pageInfo);
		}
		else if( event.equals("viewDFCorrupted"))
		{
			return onViewDFCorrupted( pageInfo);
			
		}
		else if( event.equals("viewDFNeedRecovery"))
		{
			return onViewDFNeedRecovery( pageInfo);
		}
		else if( event.equals("recoverDatabaseToRestorePoint"))
		{
			return onRecoverDatabaseToRestorePoint( pageInfo);
		}
		else if( event.equals("selectRestorePointLov"))
		{
			return onSelectRestorePointLov( pageInfo);
		}
		else if( event.equals("showScript"))
		{
			return onShowScript( pageInfo );
		}
		else if (event.equals("submitJob"))
		{
			return onSubmitJob(pageInfo);
		}
		else if( event.equals("switchObject"))
		{
			return onSwitchObject( pageInfo);
		}
		else if( event.equals("switchDisablePitr"))
		{
			return onSwitchDisablePitr( pageInfo);
		}
		else if( event.equals("switchEnablePitr"))
		{
			return onSwitchEnablePitr( pageInfo);
		}		
		else if( event.equals("recoverDatabase"))
		{
			return onRecoverDatabase( pageInfo);
		}
		else if( event.equals("recoverObject"))
		{
			return onRecoverObject( pageInfo);
		}
		else if( event.equals("restart"))
		{
			return onRestart( pageInfo);
		}
		else if( event.equals("checkDependency"))
		{
			return onCheckDependency( pageInfo);
		}
		else if( event.equals("revertScript"))
		{
			return onRevertScript( pageInfo);
		}
		else if( event.equals("addTablespaces"))
		{
			return onAddTablespaces( pageInfo);
		}
		else if( event.equals("removeTablespaces"))
		{
			return onRemoveTablespaces( pageInfo);
		}
		else if( event.equals("selectTablespaces"))
		{
			return onSelectTablespaces( pageInfo);
		}
		else if( event.equals("addDatafiles"))
		{
			return onAddDatafiles( pageInfo);
		}
		else if( event.equals("removeDatafiles"))
		{
			return onRemoveDatafiles( pageInfo);
		}
		else if( event.equals("selectDatafiles"))
		{
			return onSelectDatafiles( pageInfo);
		}
		else if( event.equals("cancelSelect"))
		{	
			return onCancelSelect( pageInfo);
		}
		else if( event.equals("editRC"))
		{
			return onEditRC( pageInfo);
		}
		else if( event.equals("cancelRC"))
		{
			return onCancelRC( pageInfo);
		}
		else if( event.equals("saveRC"))
		{
			return onSaveRC( pageInfo);
		}
		else if( event.equals("initDbStatus"))
		{
			// initDbStatus and checkDbStatus share one handler; the flag marks the first check.
			return onCheckDbStatus( pageInfo, true);
		}
		else if( event.equals("checkDbStatus"))
		{
			return onCheckDbStatus( pageInfo, false);
		}
		else if( event.equals("restoreControlfileOptions"))
		{
			return onRestoreControlfileOptions( pageInfo);
		}
		else if( event.equals("backToFilePage"))
		{
			return onBackToFilePage( pageInfo);
		}
		else if( event.equals("show"))
		{
			// Show and hide events must carry a source parameter. The encryption header source is
			// toggled on its own, and any other source is passed on as the advanced-options
			// section.
			String src = request.getParameter("source");
			if(src.equals("hideShowEncryptionHeader"))
			{
				return onHideShowEncryptionHeader(pageInfo,event);
			}
			return onShowAdvancedOptions( pageInfo, src);
		}
		else if( event.equals("hide"))
		{
			String src = request.getParameter("source");
			if(src.equals("hideShowEncryptionHeader"))
			{
				return onHideShowEncryptionHeader(pageInfo, event );
			}
			return onHideAdvancedOptions( pageInfo, src);
		}
		else if( event.equals("restoreConfirm"))
		{
			return onRestoreConfirm( pageInfo);
		}
		else if( event.equals("restoreConfirmScript"))
		{
			return onRestoreConfirmScript( pageInfo);
		}
		else if( event.equals("cancelConfirm"))
		{
			return onCancelConfirm( pageInfo);
		}
		else if (event.equals("viewError"))
		{
			return onViewError( pageInfo);
		}
		else if (event.equals("redisplayWithError"))
		{
			return onRedisplayWithError( pageInfo);
		}
		else if (event.equals("refreshRestoreFilePage"))
		{
			// get all the submitted values before redisplaying the page
			onSubmitForm( pageInfo);
			RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
			// A warning is added only when the catalog is the file source but cannot be used; the
			// page redisplays either way.
			if(obj.getFileSrc().equals("recoveryCatalog"))
			{
				if (obj.getUseRC() != true)
				{
					setRequestWarnings( request, obj.getErrTitle(),obj.getErrMsg() );	
				}
			}
			return DBJobParams.pageNames[54];
		}
		else if (event.equals("validateDatabase"))
		{
			return onValidateDatabase(pageInfo);
		}
		else if (event.equals("bounceDb"))
		{
			return onBounceDb(pageInfo);
		}
		else if (event.equals("recoveryRemoteOp"))
		{
			return onRecoveryRemoteOp(pageInfo);
		}
		else if (event.equals("openDb"))
		{
			return onOpenDb(pageInfo);
		}
		else if (event.equals("openDbResetlogs"))
		{
			return onOpenDbResetlogs(pageInfo);
		}
		return getDefaultPage();
	}

	protected String onCancel( PageInfo pageInfo)
	{
		// Clear the wizard state before redirecting, so a later visit starts fresh.
		resetBean(pageInfo);
		PageForward dbMntPage = new PageForward( getCancelURL( pageInfo), true);
		setPageForward(pageInfo, dbMntPage);
		return null;
	}


	protected String onSwitchObject( PageInfo pageInfo)
	{
		onSubmitForm( pageInfo );
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();

		String objectType = request.getParameter("objectType");
		obj.setObjectType( objectType);

		// Errors cached by an earlier step are shown again on the redisplayed page, with their
		// URLs.
		Hashtable errors = (Hashtable) getCachedObject (pageInfo, "errorHashtable");
		Hashtable errorUrls = (Hashtable) getCachedObject (pageInfo, "errorURLHashtable");
		String returnURL = (String) getCachedObject (pageInfo, "returnURL");
		if (errors != null)
		{
			request.setAttribute ("messageType", "error");
			request.setAttribute ("msgBox", errors);
			request.setAttribute ("msgUrls", errorUrls);
		}
		return DBJobParams.pageNames[41];
	}

	
	protected String onSwitchDisablePitr( PageInfo pageInfo)
	{
		onSubmitForm( pageInfo );
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();

		String pitrType = request.getParameter("pitrType");
		obj.setPitrType( pitrType);

		Hashtable errors = (Hashtable) getCachedObject (pageInfo, "errorHashtable");
		Hashtable errorUrls = (Hashtable) getCachedObject (pageInfo, "errorURLHashtable");
		String returnURL = (String) getCachedObject (pageInfo, "returnURL");
		if (errors != null)
		{
			request.setAttribute ("messageType", "error");
			request.setAttribute ("msgBox", errors);
			request.setAttribute ("msgUrls", errorUrls);
		}
		// Stay on the current page
		int currPageNameIdx = getPageNameIndex(pageInfo);
		return DBJobParams.pageNames[currPageNameIdx];		
	}
	
	protected String onSwitchEnablePitr( PageInfo pageInfo)
	{
		onSubmitForm( pageInfo );
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
		HttpServletRequest request = pageInfo.getServletRequest();

		String pitrType = request.getParameter("pitrType");
		obj.setPitrType( pitrType);

		Hashtable errors = (Hashtable) getCachedObject (pageInfo, "errorHashtable");
		Hashtable errorUrls = (Hashtable) getCachedObject (pageInfo, "errorURLHashtable");
		String returnURL = (String) getCachedObject (pageInfo, "returnURL");
		if (errors != null)
		{
			request.setAttribute ("messageType", "error");
			request.setAttribute ("msgBox", errors);
			request.setAttribute ("msgUrls", errorUrls);
		}
		int currPageNameIdx = getPageNameIndex(pageInfo);
		return DBJobParams.pageNames[currPageNameIdx];
	}

	/**
	 * With init true, the page is set up for a new spfile restore; with init false, it handles the
	 * result of the remote restore.
	 */
	protected String getRestoreSpfilePage(PageInfo pageInfo, boolean init)
	{
		Hashtable info = new Hashtable();
		Hashtable infoUrls = new Hashtable();

		HttpServletRequest request = pageInfo.getServletRequest();
		Help.setHelpTopic( request, "oembkup_cs_recovery_wizard_restore_spfile_page");
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
		ResourceBundle rb = 
			NLSUtil.getBundle(RecoveryMsg.class.getName(), request);
		ResourceBundle commonBundle =
			NLSUtil.getBundle(CommonMsg.class.getName(), request);
		if (!init)
		{
			// check the result of the remote operation
			ArrayList result = obj.getRemoteOpResult();
			// Index 0 holds the exit code as a decimal string and index 1 the message; a
			// non-numeric exit value makes parseInt throw.
			String exitVal = (String) result.get(0);
			String errMsg = (String) result.get(1);
			int errCode = Integer.parseInt(exitVal);
			// Exit codes 0 and 1 both count as success and return to the restore page without an
			// error box.
			if(errCode == 0 || errCode == 1)
			{
				return DBJobParams.pageNames[54];
			}
			else
			{
				String title=rb.getString("RESTORE_SPFILE_ERROR");
				setRequestErrors( pageInfo, title, errMsg );
				// The cached returnURL and the cleared script make the error page lead back to
				// page 54 with no stale RMAN script.
				setCachedObject (pageInfo, "returnURL", DBJobParams.pageNames[54]);
				obj.setRmanScript("");
				Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_restore_spfile_page");
				return DBJobParams.pageNames[54];
			}
		}

		obj.setOperationType( "restore_only");
		obj.initFromRC();

		// With a startup parameter, only the closed-database notice is shown; without it, a link
		// to start the database is added.
		if( request.getParameter( "startup") != null)
		{
			info.put( "mainText", rb.getString( "DB_CLOSED_INFO"));
		}
		else
		{
			info.put( "mainText", rb.getString( "DB_CLOSED_INFO_STARTUP"));
			info.put( rb.getString( "STARTUP_DB"), "");
			String dbUrl = getDBHomeUrl(pageInfo);
			infoUrls.put( rb.getString( "STARTUP_DB"), dbUrl);
		}

		obj.setObjectType("spfile");
		obj.initSpfileName();
		// Save the spfile name only after initSpfileName has set it.
		obj.saveOrigSpfileName();
		
		request.setAttribute("messageType", "info");
		request.setAttribute("msgBox", info);
		request.setAttribute("msgUrls", infoUrls);

		// The embedded console and the no-catalog case skip the catalog checks and show page 54
		// directly.
		if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()) == true)
		{
			return DBJobParams.pageNames[54];
		}
		if (obj.getUseRC() != true)
		{
			return DBJobParams.pageNames[54];
		}
		
		EMConnection repConn = getRepositoryConnection(pageInfo);
		obj.populateDiscoveredDatabases(repConn);

		if (!obj.verifyRcvcatSchema(repConn) || !obj.verifyTargetInRC(repConn))
		{
			// The info Hashtable was already set on the request above, so entries added here still
			// appear in the message box; verifyTargetInRC runs only if the schema check passes.
			info.put(commonBundle.getString("RC_ERROR_TITLE"), obj.getErrMsg());
			infoUrls.put(commonBundle.getString("RC_ERROR_TITLE"), "");
		}
		return DBJobParams.pageNames[54];
	}

	/**
	 * With init false, the next step depends on the object type the remote operation ran for.
	 */
	protected String getRestoreControlfilePage(PageInfo pageInfo, boolean init)
	{
		Hashtable info = new Hashtable();
		Hashtable infoUrls = new Hashtable();

		HttpServletRequest request = pageInfo.getServletRequest();
		RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

		ResourceBundle rb = 
			NLSUtil.getBundle(RecoveryMsg.class.getName(), request);
		ResourceBundle commonBundle =
			NLSUtil.getBundle(CommonMsg.class.getName(), request);
		Help.setHelpTopic( request, "oembkup_cs_recovery_wizard_restore_controlfile_page");
		if (!init)
		{
			// Clear the rman script
			obj.setRmanScript("");

			ArrayList result = obj.getRemoteOpResult();
			result.get(0);
			String errMsg = (String) result.get(1);

			if( obj.getObjectType().equals("controlfile"))
			{
				String title=rb.getString("RESTORE_CONTROLFILE_ERROR");
				setRequestErrors( pageInfo, title, errMsg );
				setCachedObject (pageInfo, "returnURL", DBJobParams.pageNames[54]);
				return DBJobParams.pageNames[54];
			}
			else if( obj.getObjectType().equals("spfile"))
			{
				// An spfile result here means the spfile step finished, so its message is shown
				// and the wizard moves on to controlfile restore.
				String title=rb.getString("RESTORE_SPFILE_SUCCESS2");
				setRequestErrors( pageInfo, title, errMsg );
				setCachedObject (pageInfo, "returnURL", DBJobParams.pageNames[66]);
				obj.setObjectType("controlfile");
				obj.setOperationType("restore_only");

				// the db status is not refreshed at this point
				
				obj.initCfNames();
				// Record index 66 so events that stay on the current page, such as the PITR
				// switches, return to this page.
				setPageNameIndex(pageInfo,66);
				return DBJobParams.pageNames[66];
			}
			else
			{
				obj.setObjectType("controlfile");
				obj.setOperationType("restore_only");

				// Refresh the target connection only when a target user name is known.
				if (obj.getTargetUserName() != null)
				{
					refreshTargetConnection(pageInfo, obj);
				}
				obj.initCfNames();
				return DBJobParams.pageNames[54];
			}
		}
		
		obj.setOperationType("restore_only");
		obj.initFromRC();

		info.put("mainText", rb.getString("DB_NOMOUNT_INFO"));

		obj.setObjectType("controlfile");
		obj.initCfNames();

		request.setAttribute("messageType", "info");
		request.setAttribute("msgBox", info);
		request.setAttribute("msgUrls", infoUrls);
		if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()) == true)
		{
			return DBJobParams.pageNames[54];
		}
		if (obj.getUseRC() != true)
		{
			return DBJobParams.pageNames[54];
		}
		
		EMConnection repConn = getRepositoryConnection(pageInfo);
		obj.populateDiscoveredDatabases(repConn);

		if (!obj.verifyRcvcatSchema(repConn) || !obj.verifyTargetInRC(repConn))
		{
			// The info Hashtable is already on the request, so this late entry still shows; the
			// target check runs only after the schema check passes.
			info.put(commonBundle.getString("RC_ERROR_TITLE"), obj.getErrMsg());
			infoUrls.put(commonBundle.getString("RC_ERROR_TITLE"), "");
		}
		return DBJobParams.pageNames[54];
	}
}
