package oracle.sysman.db.util.rec;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.db.util.rec.ftb.FlashbackBean;
import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emSDK.page.prog.ProcessBean;
import oracle.sysman.emSDK.page.prog.ProgressPageUtils;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * Controller for the recovery wizard. Each handler first calls onSubmitForm and then returns
 * DBJobParams.pageNames at a chosen index. Handlers that move to a new page also record that index
 * with setPageNameIndex, and the add, remove, select and cancel handlers read it back to pick
 * their data source.
 */
public class RecoveryController extends DBJobController
{
  /**
   * Holds the RecoveryMsg class once it has been looked up. It stays null until onRecoverObject
   * first reports a missing flashback privilege.
   */
  static Class class$oracle$sysman$db$rsc$rec$RecoveryMsg; // RecoveryMsg

  /**
   * Handles the onRecoverObject event, where the user has chosen the type of
   * object to recover and the operation type. Populates the data source the
   * chosen object needs and picks the next page.
   */
  protected String onRecoverObject(PageInfo pageInfo)
  {
    // The form must be submitted before the bean is read, so the branches below see the values the
    // user just posted.
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    // An invalid object page keeps the user on page 41 and returns before the stored page index or
    // the cached errors are touched.
    if(!validatePage(pageInfo, 41))
    {
      return DBJobParams.pageNames[41];
    }
    int pageIdx = -1;
    String objectType = obj.getObjectType();

    // remove errors saved in jobController
    removeCachedObject(pageInfo, "errorHashtable");
    removeCachedObject(pageInfo, "errorURLHashtable");

    // The bean's object type must be non-null here, since equals is called on it directly.
    if(objectType.equals("datafiles"))
    {
      if(obj.getOperationType().equals("bmr"))
      {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_block_recovery_page");
        pageIdx = 51;
      }
      else
      {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_datafiles_page");
        pageIdx = 48;
        // populate datafiles data source
        populateDatafilesDataSourceBean(pageInfo, true);
      }
    }
    else if(objectType.equals("tablespaces"))
    {
      // All four conditions must hold to reach page 44. Any other combination falls through to the
      // plain tablespaces page 47.
      if(obj.getDbStatus().equals("OPEN") &&
         obj.getOperationType().equals("restore_recover") &&
         !obj.isTSPITRSupported() && obj.isDB10orHigher())
      {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");
        pageIdx = 44;
      }
      else
      {
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_page");
        pageIdx = 47;
        // populate tablespaces data source
        populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
      }
    }
    else if(objectType.equals("archivelogs"))
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_range_page");
      pageIdx = 50;
    }
    else if(obj.getOperationType().equals("flashback_table") &&
            !FlashbackBean.hasFlashbackPriv(obj.getTargetConnection()))
    {
      ResourceBundle rb = NLSUtil.getBundle((class$oracle$sysman$db$rsc$rec$RecoveryMsg == null ? class$oracle$sysman$db$rsc$rec$RecoveryMsg = class$("oracle.sysman.db.rsc.rec.RecoveryMsg") : class$oracle$sysman$db$rsc$rec$RecoveryMsg).getName(), request);
      String errorMsg = rb.getString("INSUFFICIENT_PRIVILEGE");
      FlashbackController.setError(errorMsg, pageInfo);

      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_object_page");
      pageIdx = 41;
    }
    else
    {
      // Every other case, including flashback table with the privilege, is routed by
      // selectObjectType with "tables".
      pageIdx = selectObjectType(pageInfo, "tables");
    }
    // The add, remove, select and cancel handlers later branch on this recorded index.
    setPageNameIndex(pageInfo, pageIdx);
    return DBJobParams.pageNames[pageIdx];
  }

  /**
   * Handles the onRestart event. This is to get
   * recovery wizard back to the point as when user first
   * enters it.
   */
  protected String onRestart(PageInfo pageInfo)
  {
    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    onSubmitForm(pageInfo);

    // The sequence and the previous-page stack are cleared so Back cannot return to pages from the
    // abandoned pass.
    resetPageSequence(pageInfo);
    clearPrevPageIndices(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_object_page");

    int firstPageNameIdx = 41;
    setPageNameIndex(pageInfo, firstPageNameIdx);
    // An object type of database does not stay: it becomes datafiles in
    // ARCHIVELOG mode, or tables for 10g or higher.
    if(obj.getObjectType().equals("database"))
    {
      // With NOARCHIVELOG mode before 10g, neither branch applies and the object type stays
      // "database".
      if(obj.getAlMode().equals("ARCHIVELOG"))
        obj.setObjectType("datafiles");
      else if (obj.isDB10orHigher())
        obj.setObjectType("tables");
    }
    return DBJobParams.pageNames[firstPageNameIdx];
  }


  /**
   * Handles the onCheckDependency event. This is to get
   * check dependency and init recovery set.
   */
  protected String onCheckDependency(PageInfo pageInfo)
  {
    Hashtable errors =  onSubmitForm(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();

    // When the dependency check fails, no success message is set, but the user still lands on page
    // 43.
    if(checkDependency(pageInfo, errors))
    {
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
      setRequestInfo(request, recoveryBundle.getString("RECOVERY_SET_SUCCESS"), "");
    }
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");

    return DBJobParams.pageNames[43];
  }

  /*
   * Handles the onRevertScript event, where the user is switching from rman script to
   * standard template.
   */
  protected String onRevertScript(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);

    String dbStatus = obj.getDbStatus();
    HttpServletRequest request = pageInfo.getServletRequest();
    HttpSession session = request.getSession(true);

    //check db status to see whether it is operating on spfile, or controlfile
    if( dbStatus.equals("CLOSED"))
    {
      obj.setRmanScript("");
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_restore_spfile_page");
      // Under the Servlet API, setting a session attribute to null removes it.
      session.setAttribute("returnUrl", null);
      setPageNameIndex(pageInfo, 66);
      return DBJobParams.pageNames[66];
    }
    else if(dbStatus.equals("STARTED"))
    {
      obj.setRmanScript("");
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_restore_controlfile_page");
      session.setAttribute("returnUrl", null);
      setPageNameIndex(pageInfo, 66);
      return DBJobParams.pageNames[66];
    }

    obj.revertRmanScript();
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
    int pageNameIdx = 60;
    setPageNameIndex(pageInfo, pageNameIdx);
    return DBJobParams.pageNames[pageNameIdx];
  }

  protected String onAddTablespaces(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    int currPageNameIdx = getPageNameIndex(pageInfo);
    // Index 47 is the recovery tablespaces page. Any other index is handled as TSPITR, and the
    // backupTSPITR checkbox counts as set only when its parameter is present.
    if( currPageNameIdx == 47 )
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, false, "Recovery");
    else
    {
      RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
      HttpServletRequest request = pageInfo.getServletRequest();
      obj.setBackupTSPITR(request.getParameter("backupTSPITR") != null);

      populateTablespacesDataSourceBean(pageInfo, false, "tspitr");
    }
    HttpServletRequest request = pageInfo.getServletRequest();
    Help.setHelpTopic(request,
        "oembkup_cs_recovery_wizard_available_tablespaces_page");
    // The handler always goes to page 42, whichever list was populated.
    return DBJobParams.pageNames[42];
  }

  protected String onRemoveTablespaces(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    int currPageNameIdx = getPageNameIndex(pageInfo);
    TablespacesDS dataSource =
      (TablespacesDS)getTablespacesDataSourceBean(pageInfo);
    // The flag is set to false here and to true in onSelectTablespaces, and it is set before the
    // list is repopulated.
    dataSource.setSelectedTablespaces(false);

    if( currPageNameIdx == 47 )
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
    else
      populateTablespacesDataSourceBean(pageInfo, true, "tspitr");

    // The user stays on the page the event came from.
    return DBJobParams.pageNames[currPageNameIdx];
  }

  /*
   * select tablespaces handler
   */
  protected String onSelectTablespaces(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    TablespacesDS dataSource =
      (TablespacesDS)getTablespacesDataSourceBean(pageInfo);
    dataSource.setSelectedTablespaces(true);

    int currPageNameIdx = getPageNameIndex(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    if( currPageNameIdx == 47 )
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_page");
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
    }
    else
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");
      populateTablespacesDataSourceBean(pageInfo, true, "tspitr");
    }

    return DBJobParams.pageNames[currPageNameIdx];
  }

  /*
   * add datafiles handler
   */
  protected String onAddDatafiles(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);
    populateDatafilesDataSourceBean(pageInfo, false);
    HttpServletRequest request = pageInfo.getServletRequest();
    Help.setHelpTopic(request,
            "oembkup_cs_recovery_wizard_available_datafiles_page");
    return DBJobParams.pageNames[64];
  }

  /*
   *  Remove datafiles handler
   */
  protected String onRemoveDatafiles(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);
    DatafilesDS dataSource = (DatafilesDS)getDatafilesDataSourceBean(pageInfo);
    dataSource.setSelectedDatafiles(false);
    populateDatafilesDataSourceBean(pageInfo, true);

    int currPageNameIdx = getPageNameIndex(pageInfo);
    return DBJobParams.pageNames[currPageNameIdx];
  }

  /*
   * select datafiles handler
   */
  protected String onSelectDatafiles(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);
    DatafilesDS dataSource = (DatafilesDS)getDatafilesDataSourceBean(pageInfo);
    dataSource.setSelectedDatafiles(true);
    populateDatafilesDataSourceBean(pageInfo, true);

    HttpServletRequest request = pageInfo.getServletRequest();
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_datafiles_page");
    int currPageNameIdx = getPageNameIndex(pageInfo);
    return DBJobParams.pageNames[currPageNameIdx];
  }
  /*
   * cancel select handler, clear the previous selected
   */
  protected String onCancelSelect(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);
    int currPageNameIdx = getPageNameIndex(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    // Index 47 means recovery tablespaces and 43 means TSPITR tablespaces. Every other index is
    // treated as the datafiles page.
    if( currPageNameIdx == 47 )
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_page");
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
    }
    else if ( currPageNameIdx == 43 )
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");
      // populate tablespaces data source
      populateTablespacesDataSourceBean(pageInfo, true, "tspitr");
    }
    else  // datafiles
    {
      Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_datafiles_page");
      // populate datafiles data source
      populateDatafilesDataSourceBean(pageInfo, true);
    }
    return DBJobParams.pageNames[currPageNameIdx];
  }


  /**
   * Prepares the recovery bean for restoring the spfile: sets the SYSDBA role
   * and the repository connection or the repository's Oracle home, SID and
   * agent URL.
   */
  protected void preRestoreSpfile(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.setTargetRole("SYSDBA");
    EMConnection repConn = getRepositoryConnection(pageInfo);
    if( repConn != null )
    {
      obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
    }
    else
    {
      // no repository connection: store the repository's Oracle home, SID
      // and agent URL in the bean
      ServletContext context = pageInfo.getServletContext();
      ConfigManager mgr = ConfigManager.getInstance(context);
      String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
      // ORACLE_HOME is read from a JVM system property, not from the process environment, so it is
      // null unless the property was set.
      String oracleHome = System.getProperty("ORACLE_HOME");
      String emdUrl = mgr.getProperty("EMD_URL");
      obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl);
    }
  }

  /**
   * Handles the onRestoreSpfile event, where the page is going to restore the
   * spfile, create the password file if needed and start the database to mount.
   */
  protected PageForward onRestoreSpfile(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.setTargetRole("SYSDBA");
    EMConnection repConn = getRepositoryConnection(pageInfo);
    if( repConn != null )
    {
      obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
    }
    else
    {
      // no repository connection: store the repository's Oracle home, SID
      // and agent URL in the bean
      ServletContext context = pageInfo.getServletContext();
      ConfigManager mgr = ConfigManager.getInstance(context);
      String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
      String oracleHome = System.getProperty("ORACLE_HOME");
      String emdUrl = mgr.getProperty("EMD_URL");
      obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl);
    }

    ProcessBean pb = null;
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle recoveryBundle =  getMsgBundle(pageInfo);
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    pb = new ProcessBean();
    // Only the spfile progress sets client-updated status and a method name. The controlfile
    // progress sets neither.
    pb.setClientUpdatedStatus(true);
    pb.setProcessingObject(obj);
    pb.setMethodName("restoreSpfileOps");

    pb.addStep("restoreSpfile", commonBundle.getString("STEP") +
                                recoveryBundle.getString("RESTORE_SPFILE"));

    // The steps are added in run order: restore spfile, then the password file only when a SYS
    // password is required, then start to mount.
    if( obj.getSYSPasswordRequired() )
    {
      pb.addStep("createPasswordFile", commonBundle.getString("STEP") +
                                recoveryBundle.getString("CREATE_PASSWORD_FILE"));
    }
    pb.addStep("startDbToMount", commonBundle.getString("STEP") +
                                recoveryBundle.getString("STARTUP_DB"));
    pb.setPageHeader(recoveryBundle.getString("RECOVERY_RESTORE_SPFILE"));
    pb.setPrimaryMessage(recoveryBundle.getString("RESTORE_SPFILE"));
    pb.setSecondaryMessage("");
    // After the progress page, control returns to checkDbStatus. The target and type parameters of
    // the current request are carried over so the check applies to the same database.
    String returnUrl = getControllerURI(pageInfo) + "?event=checkDbStatus&ignoreRelogin=true";
    returnUrl = ParamUtil.appendParams(returnUrl, "target,type", pageInfo.getServletRequest());
    pb.setReturnURL(returnUrl);
    pb.setSelectedGlobalTabOrButton("targets");
    pb.setSelectedGlobalHeader("allTargets");
    // The process data is stored on the request before the forward to the progress page is built
    // from that request.
    pb.storeData(request);

    return ProgressPageUtils.getPageForwardForProgressPage(request, pb);
  }

  /**
   * Handles the onRestoreControlfile event: restores the controlfile through a
   * progress page, which then returns to the database status check.
   * The target connection uses the SYSDBA role. If a repository connection is
   * available, the private repository connection is used; otherwise the
   * Oracle home, SID and agent URL are set in the bean.
   */
  protected PageForward onRestoreControlfile(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.setTargetRole("SYSDBA");
    EMConnection repConn = getRepositoryConnection(pageInfo);
    if( repConn != null )
    {
      obj.setRepositoryConnection(getPrivateRepConnection(pageInfo));
    }
    else
    {
      // no repository connection: store the repository's Oracle home, SID
      // and agent URL in the bean
      ServletContext context = pageInfo.getServletContext();
      ConfigManager mgr = ConfigManager.getInstance(context);
      String oracleSid = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
      String oracleHome = System.getProperty("ORACLE_HOME");
      String emdUrl = mgr.getProperty("EMD_URL");
      obj.setOracleHomeSidUrl(oracleHome, oracleSid, emdUrl);
    }

    ProcessBean pb = null;
    HttpServletRequest request = pageInfo.getServletRequest();
    ResourceBundle recoveryBundle =  getMsgBundle(pageInfo);
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    pb = new ProcessBean();
    pb.setProcessingObject(obj);

    pb.addStep("restoreControlfile", commonBundle.getString("STEP") +
                                recoveryBundle.getString("RESTORE_CONTROLFILE"));

    pb.setPageHeader(recoveryBundle.getString("RECOVERY_RESTORE_CONTROLFILE"));
    pb.setPrimaryMessage(recoveryBundle.getString("RESTORE_CONTROLFILE"));
    pb.setSecondaryMessage("");
    String returnUrl = getControllerURI(pageInfo) + "?event=checkDbStatus&ignoreRelogin=true";
    returnUrl = ParamUtil.appendParams(returnUrl, "target,type", pageInfo.getServletRequest());
    pb.setReturnURL(returnUrl);
    pb.setSelectedGlobalTabOrButton("targets");
    pb.setSelectedGlobalHeader("allTargets");
    pb.storeData(request);

    return ProgressPageUtils.getPageForwardForProgressPage(request, pb);
  }

  /*
   * edit repository recovery catalog handler
   */
  protected String onEditRC(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    // check dbid is there
    if(obj.getDbid() == 0)
    {
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);

      // generate error hashmap
      Hashtable errors= new Hashtable();
      errors.put("titleText", commonBundle.getString("ERROR_VALIDATION_TITLE"));
      errors.put("mainText", commonBundle.getString("ERROR_VALIDATION_TEXT"));
      errors.put(recoveryBundle.getString("DBID"),
                 recoveryBundle.getString("DBID_REQUIRED"));

      HttpServletRequest request = pageInfo.getServletRequest();
      request.setAttribute("messageType", "error" );
      request.setAttribute("msgBox", errors);
      return DBJobParams.pageNames[54];
    }

    // Discovered databases are loaded only outside embedded DB Console mode.
    if (!EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
      obj.populateDiscoveredDatabases(getRepositoryConnection(pageInfo));

    // The current catalog settings are saved here so that onCancelRC can restore them.
    obj.saveOrigRCInfo();
    return DBJobParams.pageNames[65];
  }
  /*
   * cancel edit repository recovery catalog handler
   */
  protected String onCancelRC(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    obj.revertToOrigRCInfo();
    return DBJobParams.pageNames[54];
  }
  /*
   * save edit repository recovery catalog handler
   */
  protected String onSaveRC(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    EMConnection repConn = getRepositoryConnection(pageInfo);
    // The target check runs only if the schema check passes. On any failure, useRC is left
    // unchanged and the user stays on page 65 with the bean's error.
    if(obj.verifyRcvcatSchema(repConn) && obj.verifyTargetInRC(repConn))
    {
      obj.setUseRC(true);
      return DBJobParams.pageNames[54];
    }
    HttpServletRequest request = pageInfo.getServletRequest();
    setRequestErrors(request,obj.getErrTitle(),obj.getErrMsg());
    return DBJobParams.pageNames[65];
  }

// Validates the object page and goes on to the corrupted datafiles page for
// block media recovery; if the page is not valid, the number of corrupted
// datafiles and a link are added to the message box.
  protected String onViewDFCorrupted(PageInfo pageInfo)
  {
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean)getBean(pageInfo);
    HttpServletRequest request = pageInfo.getServletRequest();
    if(!validatePage(pageInfo, 41))
    {
      // This step relies on validatePage having already put the msgBox and msgUrls tables on the
      // request, and it adds to them.
      Hashtable info = (Hashtable)request.getAttribute("msgBox");
      Hashtable urls = (Hashtable)request.getAttribute("msgUrls");
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
      // The count is turned into text, for example 3 becomes "3". The same key is used in both
      // tables so the link attaches to that line.
      int num = obj.getNumDFCorrupted();
      info.put(commonBundle.getString("NUM_DF_CORRUPTED"),
               num + "");
      // in ARCHIVELOG mode link to the corrupted datafiles URL, otherwise to
      // the recovery URL labelled with the count
      if(obj.getAlMode().equals("ARCHIVELOG"))
      {
        urls.put(commonBundle.getString("NUM_DF_CORRUPTED"),
                 getDFCorruptedUrl(pageInfo));
      }
      else
      {
        urls.put(commonBundle.getString("NUM_DF_CORRUPTED"),
                getRecoveryURLWithLabel(pageInfo, commonBundle.getString("NUM_DF_CORRUPTED")));
      }
      request.setAttribute("msgBox", info);
      request.setAttribute("msgUrls", urls);

      return DBJobParams.pageNames[41];
    }

    // set object type to datafiles, set operation type to bmr,
    // set bmr type to "corruption_list".
    obj.setObjectType("datafiles");
    obj.setOperationType("bmr");
    obj.setBmrType("corruption_list");

    // insert current page into previous page stack
    int nextPageSeq = getPageSequence(pageInfo);

    addPageIntoPrevPageIndices(pageInfo, nextPageSeq, 51);
    nextPageSeq++;
    setPageSequence(pageInfo, nextPageSeq); // remember the next page
                                            // sequence number

    int pageNameIdx = 52;
    setPageNameIndex(pageInfo, pageNameIdx);
    // The page index is recorded before the corrupted-datafiles source is populated.
    populateBmrDataSourceBean(pageInfo,"bmrDatafilesDataSource");
    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_corrupted_blocks_page");
    return DBJobParams.pageNames[pageNameIdx];
  }

}
