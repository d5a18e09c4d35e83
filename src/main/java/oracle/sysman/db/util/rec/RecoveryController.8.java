package oracle.sysman.db.util.rec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import oracle.sysman.db.adm.LoginController;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emSDK.creds.DBHostCredsBean;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.LoginBean;
import oracle.sysman.util.jdbc.EMConnection;

import org.apache.log4j.Category;

public class RecoveryController extends DBJobController
{
  private static final Category m_logger = Category.getInstance("em.jobs");
  /**
   * Session attribute key for the target connection. A target name and type may be appended to it.
   */
  static final String EMCONNECTION_ATTR = EMConnection.class.getName();

  protected boolean validatePage(PageInfo pageInfo, int pageNameIdx)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    // Get bean
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

    // Get message bundles
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);

    // Create error hash table and its urls hashtable
    Hashtable errors = new Hashtable();
    Hashtable urls = new Hashtable();
    errors.put("titleText", commonBundle.getString("ERROR_VALIDATION_TITLE"));
    errors.put("mainText", commonBundle.getString("ERROR_VALIDATION_TEXT"));

    // Pages 41 and 58 show errors in a message box with per-entry URLs, while every other page
    // uses the "errors" attribute. The tables are stored before being filled, so entries put later
    // still show up through the same objects.
    if (pageNameIdx != 41 && pageNameIdx != 58)
      request.setAttribute("errors", errors);
    else
    {
      request.setAttribute("messageType", "error");
      request.setAttribute("msgBox", errors);
      request.setAttribute("msgUrls", urls);
    }

    // Validate for each page
    boolean valid = true;
    if (pageNameIdx == 41)
    {
      // For object type "tables", page 41 skips every check below.
      if (!obj.getObjectType().equals("tables"))
      {
        // SYSDBA is required for database recovery in NOARCHIVELOG mode unless the controlfile was restored
        if (obj.getObjectType().equals("database") && obj.getAlMode().equals("NOARCHIVELOG") && !obj.getControlfileRestored() && !obj.getTargetRole().toUpperCase().equals("SYSDBA") && !EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
        {
          errors.put(commonBundle.getString("ERROR"), commonBundle.getString("SYSDBA_REQUIRED"));
          urls.put(commonBundle.getString("ERROR"), "#");
          return false;
        }

        // Validate and save the host credentials
        DBHostCredsBean dbHostCredsBean = (DBHostCredsBean) getDBHostCredsBean(pageInfo);
        if (dbHostCredsBean != null)
        {
          String error = dbHostCredsBean.validateCreds(pageInfo);
          // The DBA check runs only when host credentials passed and the target connection is not
          // already sysdba.
          if (error == null && !obj.getTargetConnection().getConnectingRole().equals("sysdba"))
            error = dbHostCredsBean.verifyIsDBA();
          if (error != null)
          {
            errors.put(commonBundle.getString("ERROR"), error);
            urls.put(commonBundle.getString("ERROR"), "#");
            return false;
          }
          // Credentials are saved only after they pass validation.
          dbHostCredsBean.saveCreds(pageInfo);
        }


        if (obj.getObjectType().equals("database"))
        {
          //Check that repository is not on the target database
          EMConnection repConn = getRepositoryConnection(pageInfo);
          // A whole-database restore is refused when the repository is the target database, except
          // in embedded console mode.
          if (!EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()) && isSameDatabase(getEMConnection(pageInfo), repConn))
          {
            errors.put(obj.getTargetName(), recoveryBundle.getString("REP_WHOLEDB_RESTORE_MSG"));
            urls.put(obj.getTargetName(), "#");
            return false;
          }
        }

        // Validate RMAN encryption password
        if (!validateRmanEncryption(pageInfo, errors))
        {
          urls.put(commonBundle.getString("ERROR"), "#");
          return false;
        }
      }
    }
    else if (pageNameIdx == 47)
    {
      // Check that some tablespaces are specified
      TablespacesDS ds = (TablespacesDS) getTablespacesDataSourceBean(pageInfo);
      // An empty tablespace list blocks this page.
      if (ds.getRowCount() == 0)
      {
        String error = commonBundle.getString("NO_TABLESPACE_ERROR");
        errors.put(recoveryBundle.getString("TABLESPACES"), error);
        return false;
      }
    }
    else if (pageNameIdx == 48)
    {
      // Check that some datafiles are specified
      DatafilesDS ds = (DatafilesDS) getDatafilesDataSourceBean(pageInfo);
      // An empty datafile list blocks this page.
      if (ds.getRowCount() == 0)
      {
        String error = commonBundle.getString("NO_DATAFILE_ERROR");
        errors.put(recoveryBundle.getString("DATAFILES"), error);
        return false;
      }
    }
    else if (pageNameIdx == 43)
    {
      // The dependency check runs only once an auxiliary location is given.
      if (obj.getAuxLocation().length() == 0)
      {
        String error = recoveryBundle.getString("AUXILIARY_REQUIRED");
        errors.put(recoveryBundle.getString("AUXILIARY_LOCATION"), error);
        return false;
      }
      else if (!checkDependency(pageInfo, errors))
        return false;
    }
    else if (pageNameIdx == 46)
    {
      // Only the COMMON rename type is validated; other types always pass.
      if (obj.getRenameType().equals("COMMON"))
      {
        if (obj.getCommonDir().length() == 0)
        {
          String error = recoveryBundle.getString("RENAME_COMMON_DIR_ERROR");
          errors.put(recoveryBundle.getString("RENAME_COMMON_DIR"), error);
          return false;
        }
        else
        {
          String commonDir = obj.getCommonDir();
          // Check that the common directory given by the user exists
          if (!commonDir.startsWith("+")) // ASM paths are not validated
          {
            EMConnection repConn = getRepositoryConnection(pageInfo);
            if (repConn != null)
            {
              obj.setRepositoryConnection(repConn);
              // The result list holds an exit code string at index 0 and a status at index 3. A
              // non-numeric exit code makes parseInt throw NumberFormatException.
              ArrayList result = obj.dirExists(commonDir);
              String exitVal = (String) result.get(0);
              int errCode = Integer.parseInt(exitVal);
              // Only a zero exit code with "NOK" counts as missing, so a failed check, or no
              // repository connection, lets the page pass.
              if (errCode == 0 && "NOK".equals(result.get(3)))
              {
                String error = "The specified location does not exist.";
                errors.put(recoveryBundle.getString("RENAME_COMMON_DIR"), error);
                return false;
              }
            }
          }
        }
      }
    }
    else if (pageNameIdx == 51)
    {

      if (obj.getBmrType().equals("corruption_list"))
      {
        EMConnection repConn = getRepositoryConnection(pageInfo);

        // Fails when no corrupted datafiles are counted and the database cannot be validated,
        // either because no repository connection exists or because validation was not chosen.
        if ((repConn == null || (!obj.getValidateDatabase())) && obj.getNumDFCorrupted() == 0)
        {
          errors.put(recoveryBundle.getString("CORRUPTION_LIST"), recoveryBundle.getString("NO_CORRUPTED_BLOCKS"));
          return false;
        }
      }

    }
    else if (pageNameIdx == 52)
    {
      if (! obj.isBlockIdSpecified())
      {
        errors.put(recoveryBundle.getString("CORRUPTED_BLOCKS"), recoveryBundle.getString("NO_CORRUPTED_BLOCKS_SPECIFIED"));
        return false;
      }
    }
    else if (pageNameIdx == 53)
    {
      if (! obj.isDbaSpecified())
      {
        errors.put(recoveryBundle.getString("CORRUPTED_BLOCKS"), recoveryBundle.getString("NO_CORRUPTED_BLOCKS_SPECIFIED"));
        return false;
      }
    }

    // Clears the "errors" attribute set above so a page that passes shows no error block.
    request.setAttribute("errors", null);
    return true;
  }

  protected boolean validateRmanEncryption(PageInfo pageInfo, Hashtable errors)
  {
    pageInfo.getServletRequest();

    // Get bean
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
    ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
    // Only one of the password and its confirmation was given
    if (obj.getEncryptedPassword() != null &&  obj.getEncryptedPassword().length() > 0 && (obj.getConfirmEncryptedPassword() == null || obj.getConfirmEncryptedPassword().length() == 0) 
		|| (obj.getEncryptedPassword() == null || obj.getEncryptedPassword().length() == 0) && obj.getConfirmEncryptedPassword() != null && obj.getConfirmEncryptedPassword().length() > 0)
    {
      String error = recoveryBundle.getString("ENCRYPT_MISMATCHPASSWORD_ERR");
      errors.put(commonBundle.getString("ERROR"), error);
      return false;
    }
    // Both fields are given but differ. Null and empty are treated alike, so leaving both empty
    // passes.
    if (obj.getEncryptedPassword() != null && obj.getEncryptedPassword().length() > 0 && obj.getConfirmEncryptedPassword() != null && obj.getConfirmEncryptedPassword().length() > 0 && !obj.getEncryptedPassword().equals(obj.getConfirmEncryptedPassword()))
    {
      String error = recoveryBundle.getString("ENCRYPT_MISMATCHPASSWORD_ERR");
      errors.put(commonBundle.getString("ERROR"), error);
      return false;
    }
    return true;
  }

  private boolean checkDependency(PageInfo pageInfo, Hashtable errors)
  {
    pageInfo.getServletRequest();
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    // Check that some tablespaces are specified
    TablespacesDS ds = (TablespacesDS) getTablespacesDataSourceBean(pageInfo);
    if (ds.getRowCount() == 0)
    {
      String error = commonBundle.getString("NO_TABLESPACE_ERROR");
      errors.put("Tablespaces", error);
      return false;
    }

    // Get bean
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);

    obj.checkTSPITRDependency();
    if (obj.getValidationErrors().size() > 0)
    {
      getMsgBundle(pageInfo);

      // Validation errors are stored as key/message pairs
      Vector errVector = obj.getValidationErrors();
      // Keys sit at even indexes and messages at odd ones. An odd-sized vector would throw
      // ArrayIndexOutOfBoundsException at elementAt(i + 1).
      for (int i = 0; i < errVector.size(); i = i + 2)
        errors.put((String) errVector.elementAt(i), (String)errVector.elementAt(i + 1));
      
      return false;
    }
     
    return true;
  }

  private void setRequestErrors(PageInfo pageInfo, String title,
                                String error)
  {
    Hashtable errors = new Hashtable();
    Hashtable errorUrls = new Hashtable();
    ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);

    HttpServletRequest request = pageInfo.getServletRequest();

    errors.put("titleText", commonBundle.getString("ERROR"));
    errors.put("mainText", title);
    errors.put(commonBundle.getString("VIEW_DETAILS"), "");

    // The View Details link carries the target and type parameters from this request.
    errorUrls.put(commonBundle.getString("VIEW_DETAILS"), 
                  ParamUtil.appendParams((new StringBuffer()).append(getControllerURI(pageInfo)).append
                                         ("?event=viewError&ignoreRelogin=true").toString(), "target,type", request));


    request.setAttribute("messageType", "errors");
    request.setAttribute("msgBox", errors);
    request.setAttribute("msgUrls", errorUrls);
    // These two entries go into the table already set as "msgUrls", so they are visible on the
    // request as well as in the cached copy.
    errorUrls.put("__ERR_MSG", error);
    errorUrls.put("__MSG_TYPE", "error");
    // Cached so the viewError event in the View Details link can show the full message after this
    // request ends.
    setCachedObject(pageInfo, "errorHashtable", errors);
    setCachedObject(pageInfo, "errorURLHashtable", errorUrls);
  }


  /**
   * Sets one table as both "errors" and "msgBox", so either display style shows it.
   */
  private void setRequestErrors(HttpServletRequest request, String title,
                                String error)
  {
    Hashtable errors = new Hashtable();
    errors.put("titleText", title);
    errors.put("mainText", error);
    request.setAttribute("errors", errors);
    request.setAttribute("msgBox", errors);
    request.setAttribute("messageType", "error");

  }


  private void setRequestInfo(HttpServletRequest request, String title,
                              String msg)
  {
    Hashtable Info = new Hashtable();
    Info.put("titleText", title);
    Info.put("mainText", msg);
    request.setAttribute("info", Info);
  }


  private void setRequestWarnings(HttpServletRequest request, String title,
                                  String warning)
  {
    Hashtable warnings = new Hashtable();
    warnings.put("titleText", title);
    warnings.put("mainText", warning);
    request.setAttribute("messageType", "warning");
    request.setAttribute("msgBox", warnings);
    request.setAttribute("warnings", warnings);
  }

  /**
   * Makes sure the bean has a target connection, logging in again with the
   * stored target credentials if none is available, and refreshes it.
   */
  private boolean refreshTargetConnection(PageInfo pageInfo, RecoveryBean obj)
  {
    EMConnection targetConn = this.getEMConnection(pageInfo);
    if (targetConn == null)
    {
      // No connection available: log in again as SYSDBA
      LoginBean loginBean = (LoginBean) LoginController.getLoginBean(pageInfo);
      loginBean.setUserName(obj.getTargetUserName());
      loginBean.setPassword(obj.getTargetPassword());
      // The role is always SYSDBA here, whatever role the bean was using.
      loginBean.setRole("SYSDBA");

      Hashtable errors = new Hashtable();

      if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
      {
        ConfigManager mgr = ConfigManager.getInstance(pageInfo.getServletContext());
        String descriptor = mgr.getProperty("oracle.sysman.eml.mntr.emdRepConnectDescriptor");
        String host       = mgr.getProperty("oracle.sysman.eml.mntr.emdRepServer");
        String port       = mgr.getProperty("oracle.sysman.eml.mntr.emdRepPort");
        String sid        = mgr.getProperty("oracle.sysman.eml.mntr.emdRepSID");
        
        if(descriptor != null && !descriptor.equals(""))
          loginBean.getMetaConnection().setDescriptor(descriptor);
        
        // The address list is always added, even when a descriptor was set.
        loginBean.getMetaConnection().addAddressList(host, port, sid);
      }

      // disable pref creds saving during this login
      loginBean.setSavePrefCreds(false);

      // Saving preferred credentials is off only for this call and is set back to true afterwards,
      // whatever it was before.
      targetConn = loginBean.login(errors, pageInfo);
      m_logger.debug("RecoveryController.refreshTargetConnection login error: " + errors.get("mainText"));

      // restore pref creds state
      loginBean.setSavePrefCreds(true);

      // The login errors are put on the request so the page can show why reconnecting failed.
      if (targetConn == null)
      {
        HttpServletRequest request = pageInfo.getServletRequest();
        request.setAttribute("errors", errors);
        return false;
      }
      else
      {
        // targetConn is non-null
        String targetName = obj.getTargetName();
        String targetType = obj.getTargetType();
        HttpSession session = pageInfo.getServletRequest().getSession(true);
        // The key joins target name and type so connections to several targets can live in one
        // session. Without a name, the bare class-name key is used.
        if (targetName != null)
          session.setAttribute(EMCONNECTION_ATTR + targetName + targetType,
              targetConn);
        else
          session.setAttribute(EMCONNECTION_ATTR, targetConn);
       }
    }
    obj.setTargetConnection(targetConn);

    // with valid connection, refresh the bean's target connection
    try
    {
      // A SQLException here is shown with CONN_REFRESH_FAIL_MSG followed by the exception text,
      // and the method returns false.
      obj.refreshTargetConnection();
      return true;
    }
    catch(SQLException e)
    {
      m_logger.error("RecoverObject.refreshTargetConnection() SQLException: " + e);
      Hashtable errors = new Hashtable();
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
      errors.put("mainText", recoveryBundle.getString("CONN_REFRESH_FAIL_MSG") + e.toString());
      HttpServletRequest request = pageInfo.getServletRequest();
      request.setAttribute("errors", errors);
      return false;
    }
  }

  /**
   * Redirects to the database login page.
   */
  protected void redirectToDBLoggedIn(PageInfo pageInfo, boolean init)
  {
    HttpServletRequest request = pageInfo.getServletRequest();

    HttpSession session = request.getSession(true);

    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    String target = obj.getTargetName();
    String type = obj.getTargetType();

    // Construct referer to return back to the wizard after login
    String refererUrl = request.getRequestURI();
    String event;
    if (init)
      event = "initDbStatus";
    else
      event = "checkDbStatus";

    // ignoreRelogin=true, and init chooses initDbStatus rather than checkDbStatus.
    refererUrl += "?event=" + event + "&ignoreRelogin=true" + "&target=" + target + "&type=" + type;



    setPostLoginRedirect(pageInfo, refererUrl);

    // Construct cancel URL that will show up if user clicks on the link in
    // the login page instead of login
    String cancelURL;

    // Only "rac_database" goes to the RAC site map. A null type uses the instance site map.
    if (type != null && type.equals("rac_database"))
    {
      cancelURL = request.getContextPath() +
          "/console/rac/racSitemap" + "?event=doLoad" + "&target=" + target +
          "&type=" + type + "&pageNum=4";
    }
    else
    {

      cancelURL = request.getContextPath() +
          "/console/database/instance/sitemap" + "?event=doLoad" + "&target=" + target +
          "&type=" + type + "&pageNum=4";
    }

    session.setAttribute("cancelURL", cancelURL);

    String loginURL = request.getContextPath() + "/console/database/login?" +
        "&target=" + target + "&type=" + type;

    // Forward to the login page
    setPageForward(pageInfo, new PageForward(loginURL, true));
  }

  protected String onHideShowEncryptionHeader(PageInfo pageInfo, String event)
  {
    // Stores the posted form fields before the page is shown again, so toggling the header keeps
    // user input.
    onSubmitForm(pageInfo);

    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    // Any event other than "show" hides the header.
    obj.setShowEncryptionHeader(event.equals("show"));

    int currPageNameIdx = getPageNameIndex(pageInfo);
    // Any index other than 66, including a missing one (negative), falls back to page 41.
    // initPageNames runs before pageNames is read.
    if (currPageNameIdx < 0 || currPageNameIdx != 66)
    {
      DBJobParams.initPageNames();
      return DBJobParams.pageNames[41];
    }
    return DBJobParams.pageNames[currPageNameIdx];
  }

  /**
   * Moves the database to mount or nomount, then releases the bean's repository connection.
   */
  private class BounceDBProcessThread implements Runnable
  {
    RecoveryBean m_recBean;
    boolean m_bounceToMount = true;

    public BounceDBProcessThread(RecoveryBean recBean, boolean bounceToMount)
    {
      m_recBean = recBean;
      m_bounceToMount = bounceToMount;
    }

    public void run()
    {
      if (m_bounceToMount) 
        m_recBean.bounceDb("mount");
      else 
        m_recBean.bounceDb("nomount");
      
      // Release the repository connection
      m_recBean.closeRepConnection();
    }
  }

}
