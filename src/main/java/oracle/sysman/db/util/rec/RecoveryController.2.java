package oracle.sysman.db.util.rec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import oracle.sysman.db.util.DBJobController;
import oracle.sysman.db.util.DBJobParams;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.db.util.rec.ftb.FlashbackBean;
import oracle.sysman.emSDK.page.prog.ProcessBean;
import oracle.sysman.emSDK.page.prog.ProgressPageUtils;
import oracle.sysman.emSDK.svlt.EMServletUtil;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.help.Help;
import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * Controller for the recovery wizard pages.
 */
public class RecoveryController extends DBJobController 
{

  /**
   * Builds a goto request back into this controller with source=tableNav, value=1 and the chosen
   * object type, keeping the current target and type parameters. handleGoto branches on
   * source=tableNav, and onGoto branches on index 71, which is the value returned here.
   */
  protected int selectObjectType(PageInfo pageInfo,  String objType)
  {
     HttpServletRequest request = pageInfo.getServletRequest();
     String url;

     HashMap props = new HashMap();
     props.put("source", "tableNav");
     props.put("value", "1");
     props.put("event", "goto");
     props.put("objectType", objType);

     url = URLUtil.getURL("/console/database/rec/flashback", props);
     url = ParamUtil.appendParams(url, "target,type", request);

     // The built path has no context path, so it is prefixed here.
     PageForward newPage = new PageForward(request.getContextPath() + url, true);
     setPageForward(pageInfo, newPage);

     return 71;
  }


  /**
   * Picks the next wizard page index from the current one and the bean's choices. A page that
   * fails validation, or an index not handled below, returns pageNameIdx unchanged, so the same
   * page is shown again. Whenever the schedule step is skipped in embedded console mode, the page
   * sequence moves one step further than on the path that shows it.
   */
  protected int onNext(PageInfo pageInfo, int pageNameIdx) 
    throws ServletException, IOException
  {
     int pageSeq;

     if(!validatePage(pageInfo, pageNameIdx)) return pageNameIdx;

     HttpServletRequest request = pageInfo.getServletRequest();
     RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
     
     // Is there a need for showing the flashback database or not page?
     if(pageNameIdx == 45)
     {
        // Order matters below. Usable flashback within range is tried first. The guaranteed
        // restore point case is only the fallback, and it turns flashback on even when flashback
        // is off for the target.
        if(obj.getOperationType().equals("restore_recover"))
        {
           // This is a restore and recover operation
           if(obj.getPitrType().equals("point_in_time"))
           {
              // If this recovery is a point in time recovery to a restore point
              if(obj.getRangeType().equals("restore_point"))
              {
                 // Called only for a point-in-time recovery to a restore point, and before the
                 // flashback checks below. Its return value is not used.
                 obj.getRestorePointAttr();
              }
           }

           // Only for point-in-time recovery there is a possibility 
           // of flashback database being used for recovery
           if(obj.isFlashbackUsable() && 
              obj.getPitrType().equals("point_in_time") && obj.isWithinFlashbackRange())
           {
              // Flashback Database can be used both for restore point and time based recovery to a non Guaranteed Restore Point 
              obj.setUseFlashback("true");
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_flashback_database_page");
              return 55;
           }
           else if(obj.getPitrType().equals("point_in_time") &&
                   obj.getRangeType().equals("restore_point") && "YES".equals(obj.getRestorePointType()))
           {
              // Flashback Database may be used for a point in time recovery to a guaranteed restore point even if flashback database is turned off for the target database   
              obj.setUseFlashback("true");
              // Reached only when the first branch failed. "YES".equals lets a null restore point
              // type fail the check and fall through to the else branch.
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_flashback_database_page");
              return 55;
           }
           else
           {
              // Only the remote, non-embedded path sets the repository connection and a default
              // job name before the schedule step.
              pageSeq = getPageSequence(pageInfo);
              if(obj.getTargetConnection() == null)
              {
                 //Operating on remote database
                 if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
                 {                    
                    // If embedded console mode, we do not need to show schedule page
                    pageSeq = pageSeq+3;
                    // Three steps, one more than the schedule path below, because the schedule
                    // page is skipped.
                    setPageSequence(pageInfo, pageSeq);
                    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                    return 60;
                 }
                 else
                 {
                    // Two steps, one more than the local path, which advances by one to the rename
                    // page.
                    pageSeq=pageSeq+2;
                    setPageSequence(pageInfo, pageSeq);
                    //set repository connection properties
                    obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
                    //set default unique job name
                    obj.setDefaultUniqueJobName();
                    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
                    
                    return 57;
                 }
              }
              else
              {
                  //Operating on local database
                  pageSeq++;
                  setPageSequence(pageInfo, pageSeq);
                  Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
                  return 46;
              }  
           }//end -- else
        }// if(restore_recover)
        else{
           //if operation type is recover_only
            if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
            {                    
               pageSeq = getPageSequence(pageInfo);
               pageSeq++;              
               setPageSequence(pageInfo, pageSeq); 
               Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");               
               return 60;
            }
           // recover_only outside embedded mode leaves the page sequence unchanged.
           Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
           return 57;
           
        }
     }// end -- if(pageNameIdx == 45)
     else if(pageNameIdx == 55)
     {  
        // useFlashback holds the string "true" rather than a boolean.
        if(obj.getUseFlashback().equals("true"))
        {
           // User has opted for flashback   
            pageSeq = getPageSequence(pageInfo);

                      if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
                      {                    
                         // If embedded console mode, we do not need to show schedule page
                         pageSeq = pageSeq+2;
                         setPageSequence(pageInfo, pageSeq);
                         Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                         return 60;
                      }
                      else
                      {
                          pageSeq++;
                          setPageSequence(pageInfo, pageSeq);
                         //set repository connection properties
                         obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
                         Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
                         
                         return 57;
                      }  
        }
        else{
           //User has choosen to Restore the recovery data and skip flashback database
           Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
           return 46;
        }
     }// end -- if(pageNameIdx == 55)
     else if(pageNameIdx == 49)
     {
        pageSeq = getPageSequence(pageInfo); 

        // Without restore validation, the target connection decides between rename (local) and
        // schedule or review (remote). With validation, the rename page is never reached from
        // here.
        if(!obj.getRestoreValidate()) {
              //Operating on remote database
           if(obj.getTargetConnection() == null)
           {
              //if embedded console mode, we do not need to show schedule page
              if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
              {                    
                 pageSeq = pageSeq+2;
                 setPageSequence(pageInfo, pageSeq);
                 Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                 return 60;
              }
              else
              {
                 pageSeq++;
                 setPageSequence(pageInfo, pageSeq);
                 //set repository connection properties
                 obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
                 //set default unique job name
                 obj.setDefaultUniqueJobName();
                 Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
                 
                 return 57;
              }
           }
           //Operating on local database
           else
           {
               Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
               return 46;
            
           } 
        }
          
        else {
           // Embedded console with a mounted database goes straight to review
           if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())
                &&  obj.getDbStatus().equals("MOUNTED")) {
              // Embedded mode skips the schedule step only when the database status is MOUNTED. In
              // any other status the schedule page is still shown.
              pageSeq = pageSeq + 2;
              setPageSequence(pageInfo, pageSeq);
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
              return 60;
           }
           pageSeq++;
           setPageSequence(pageInfo, pageSeq);
           //set repository connection properties
           obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
           //set default unique job name
           obj.setDefaultUniqueJobName();
           Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
           return 57;
        }

     } 
     else if (pageNameIdx == 47) {   
        // Any operation type other than restore_only or recover_only goes to the rename step.
        String operationType = obj.getOperationType();
        
        // Restore only: pick the backups to restore from
        if (operationType.equals("restore_only")) {   
          Help.setHelpTopic(request,
              "oembkup_cs_recovery_wizard_backup_page");
                     
          // set the tags of backup sets
          obj.getBackupTags();
      
          return 49;
        }
        else if (operationType.equals("recover_only")) {
          if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
            //if embedded console mode, we do not need to show schedule page
            pageSeq = getPageSequence(pageInfo);
            pageSeq++;              
            setPageSequence(pageInfo, pageSeq); 
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");               
            return 60;
          }
          else {
            //Recover database
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
            return 57;
          }
        }
        else {
          Help.setHelpTopic(request,
          "oembkup_cs_recovery_wizard_rename_page");
          return 46;
        }    
      }
      else if (pageNameIdx == 48) {
        // Same mapping as the previous index: an operation type other than restore_only or
        // recover_only goes to the rename step.
        String operationType = obj.getOperationType();
        
        // Restore only: pick the backups to restore from
        if(operationType.equals("restore_only")) {
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_backup_page");
          obj.getBackupTags();
          return 49;
        }
      
        else if (operationType.equals("recover_only")) {
          //Recover database
          if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
            //if embedded console mode, we do not need to show schedule page
            pageSeq = getPageSequence(pageInfo);
            pageSeq++;              
            setPageSequence(pageInfo, pageSeq); 
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");               
            return 60;
          }
          else {
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
            return 57;
          }
        }
        else {
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
          return 46;
        }           
      }
      else if( pageNameIdx == 50 )
      {
         if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
         {                    
            // If embedded console mode, we do not need to show schedule page
            pageSeq = getPageSequence(pageInfo);
            pageSeq++;              
            setPageSequence(pageInfo, pageSeq); 
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                    
            return 60;
         }
         else
         {
            Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
            return 57;
         }
      } 
      else if( pageNameIdx == 46 )
      {
        if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
          // If embedded console mode, we do not need to show schedule page
          pageSeq = getPageSequence(pageInfo);
          pageSeq++;              
          setPageSequence(pageInfo, pageSeq); 
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                
          return 60;
        }
        else {
          obj.setRepositoryConnection(getRepositoryConnection(pageInfo));
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
          return 57;
        }
      }
      else if(pageNameIdx == 57)
      {
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
              return 60;
      }      
     else if(pageNameIdx == 51)
     {
        // A bmrType other than the three handled here falls through to the final return and keeps
        // the current page.
        String bmrType = obj.getBmrType();
         
        if (bmrType.equals("corruption_list"))
        {            
          if (obj.getShowValidateDatabase()){
            if(obj.getValidateDatabase()){
              // Create a job to validate database     
              ProcessBean pb=null; 
    
                  ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
                  ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
                   
              // procesing parameters 
              pb = new ProcessBean();
       
              pb.setProcessingObject(obj);
       
              // steps
              pb.addStep("validateDatabase", commonBundle.getString("STEP")+
                  recoveryBundle.getString("VALIDATE_DATABASE"));

              // various text on this page
              pb.setPageHeader(recoveryBundle.getString("RECOVERY_BLOCK_RECOVERY"));
              
                  // main header
              pb.setPrimaryMessage(recoveryBundle.getString("VALIDATE_DATABASE"));
                  //sub header
              pb.setSecondaryMessage("");
                  //submitMethod
                  pb.setReturnURL(ParamUtil.appendParams(getControllerURI(pageInfo)+
                    "?event="+"validateDatabase", "target,type", pageInfo.getServletRequest()));
                          
              // Highlight "All Targets" in the global header
              pb.setSelectedGlobalTabOrButton("targets");
                  pb.setSelectedGlobalHeader("allTargets");
                      
              // The bean is stored on the request before the forward to the progress page is built
              // from that same request.
              pb.storeData(request);
                  setPageForward(pageInfo, ProgressPageUtils.getPageForwardForProgressPage(request, pb));      
              
              // Returns the current index. The page forward set above leads to the progress page,
              // whose return URL carries event=validateDatabase plus the target and type
              // parameters.
              return pageNameIdx;
            }
            else{      
              populateBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");
              Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_corrupted_blocks_page");
              return 52;
            }
          }
          else{
              
              pageSeq = getPageSequence(pageInfo);
                  if(EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext()))
             {                    
                // If embedded console mode, we do not need to show schedule page
                    pageSeq = pageSeq+2;
                    setPageSequence(pageInfo, pageSeq);
                    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                    return 60;
             }
             else
             {
                pageSeq++;
                    setPageSequence(pageInfo, pageSeq);
                    Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
                    return 57;
             }
          }
        }
        // recover a corrupted block with given block id
        else  if (bmrType.equals("block_id"))
        {             
           // The block_id and block_address paths set no help topic.
           populateBmrDataSourceBean(pageInfo, "bmrDatafilesDataSource");               
           return 52;
        }
        // recover a corrupted block with given block address
        else if (bmrType.equals("block_address"))
        {            
           populateBmrDataSourceBean(pageInfo, "bmrTablespacesDataSource");
           return 53;
        }
     }
     else if( pageNameIdx == 52)
     {
        if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
          //if running in embedded console mode, then we do not need to show schedule page
          pageSeq = getPageSequence(pageInfo);
          pageSeq++;              
          setPageSequence(pageInfo, pageSeq); 
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                
          return 60;
        }
        else {
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
          return 57;
        }
        
     }
     else if( pageNameIdx == 53)
     {
        if (EMServletUtil.isEmbeddedDBConsoleMode(pageInfo.getServletContext())) {                    
          //if running in embedded console mode, then we do not need to show schedule page
          pageSeq = getPageSequence(pageInfo);
          pageSeq++;              
          setPageSequence(pageInfo, pageSeq); 
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_review_page");
                
          return 60;
        }
        else {
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_schedule_page");
          return 57;
        }
     }
     else if(pageNameIdx == 44)
     {  
        //Change the help topic
        if(obj.getPitrType().equals("recent"))
        {
          // A "recent" pitrType uses the plain recovery tablespace list. Any other value uses the
          // tspitr list.
          populateTablespacesDataSourceBean(pageInfo, true, "Recovery");
          Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_page");
          return 47;
        }
        
        // Continue with tablespace selection for TSPITR  
        populateTablespacesDataSourceBean(pageInfo, true, "tspitr");
        // Change the help topic
        Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_tablespaces_for_pitr_page");
        return 43;
     }
     else if(pageNameIdx == 43)
     {
         Help.setHelpTopic(request, "oembkup_cs_recovery_wizard_rename_page");
         return 46;
     }
  
     return pageNameIdx;
  }

  // Warns users that shutting down the database will affect system availability
  private void setShutdownDBWarning(PageInfo pageInfo) 
  {
    // Only a whole-database object sets the warning attributes. For other object types the request
    // is left untouched. A missing bundle key throws MissingResourceException.
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    if (obj.getObjectType().equals("database")) {        
      HttpServletRequest request = pageInfo.getServletRequest();
      ResourceBundle commonBundle = getCommonMsgBundle(pageInfo);
      ResourceBundle recoveryBundle = getMsgBundle(pageInfo);
              
      Hashtable warnings = new Hashtable();
      warnings.put("titleText", commonBundle.getString("WARNING"));
      warnings.put(recoveryBundle.getString("WHOLE_DATABASE"), 
              recoveryBundle.getString("SHUTDOWN_DB"));
      request.setAttribute("messageType", "warnings");
      request.setAttribute("msgBox", warnings);
    }
  }
  
  /**
   * On index 71, the value selectObjectType returns, maps the object type to its first wizard
   * page. Tablespaces go to 44 on release 10 or higher and to 47 otherwise. Any other object type
   * leaves the index at 71.
   */
  protected void onGoto(PageInfo  pageInfo) 
    throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
    int pageNameIdx = getPageNameIndex(pageInfo);    
    
    if (pageNameIdx == 71) {
    
      String objectType = obj.getObjectType();
    
      if (objectType.equals("database")) {
        setPageNameIndex(pageInfo, 45);
      }
      else if (objectType.equals("datafiles")) {
        setPageNameIndex(pageInfo, 48);
      }
      else if (objectType.equals("tablespaces")) {
        if (obj.isDB10orHigher())
          setPageNameIndex(pageInfo, 44);
        else
          setPageNameIndex(pageInfo, 47);
      }
      else if (objectType.equals("archivelogs")) {
        setPageNameIndex(pageInfo, 50);
      }
    }     
  }

  /**
   * super.handleSort always runs first, so its effects happen even when a pageSource match
   * replaces its return value.
   */
  protected String handleSort(PageInfo pageInfo) 
    throws ServletException, IOException
  {
      String defaultPage = super.handleSort(pageInfo);
      
      HttpServletRequest request = pageInfo.getServletRequest();
       
      if (request.getParameter("pageSource") != null) {
        String pageSource = request.getParameter("pageSource");

        if (pageSource.equals("availableTS")) {
          return DBJobParams.pageNames[42];
        }
        else if (pageSource.equals("availableDF")) {
          return DBJobParams.pageNames[64];
        }
      }
        
      return defaultPage;    
  }
  
  /**
   * For source=tableNav, copies the object and operation type from a cached FlashbackBean and
   * restarts the page sequence. Other sources save the form, then resolve the source object, and
   * return early for table scrolling. Every other path ends in super.handleGoto.
   */
  protected String handleGoto(PageInfo pageInfo) 
    throws ServletException, IOException
  {
      HttpServletRequest request = pageInfo.getServletRequest();
      Object sourceObject;
      String source = request.getParameter("source");
      
      if (source.equals("tableNav")) {
        // Copy the object and operation type from the flashback bean
        // into the recovery bean
        
        Object oldBean = getCachedObject(pageInfo, "defaultBean");

        // A cached bean of any other type is ignored, so the recovery bean keeps its current
        // values and the sequence is not reset.
        if (oldBean != null && oldBean instanceof FlashbackBean) { 
          RecoveryBean bean = (RecoveryBean)getBean(pageInfo);          
          bean.setObjectType(((FlashbackBean)oldBean).getObjectType());
          bean.setOperationType(((FlashbackBean)oldBean).getOperationType());
          resetPageSequence(pageInfo);
          clearPrevPageIndices(pageInfo);
        }
      }      
      else {  // Non-nav menu clicks
        // Runs before the source object lookup and before every return below.
        onSubmitForm(pageInfo);
        
        try {
          
          sourceObject = getSourceObject(pageInfo, source);
        }
        catch (Exception e) {
          e.printStackTrace();
          // Any lookup failure is rethrown as a ServletException carrying the exception's toString
          // text.
          throw new ServletException(e.toString());
        }
        // With no source object, returns null without calling super.handleGoto.
        if (sourceObject == null)
          return null;
    
        String value     = request.getParameter("value");
        
        // Handle navigation within the available tablespaces and datafiles tables
        if (request.getParameter("pageSource") != null) {
          String  pageSource     = request.getParameter("pageSource");
        
          if (pageSource.equals("availableTS")) {    
            TablespacesUI tablespacesUI = (TablespacesUI)sourceObject;
            if (value != null && !value.equals("")) 
            {                    
              // value is 1-based while the first visible row index is 0-based, so value "11" makes
              // row 10 the first shown. A non-numeric value throws NumberFormatException out of
              // this method.
              int rowIndex = Integer.parseInt(value) - 1;
              tablespacesUI.setIndexOfFirstVisibleRow(rowIndex);
            }

            return DBJobParams.pageNames[42];
          }
          else if (pageSource.equals("availableDF")) {              
            DatafilesUI datafilesUI = (DatafilesUI)sourceObject;
              
            if (value != null && !value.equals("")) {                    
              // Same 1-based to 0-based shift as the tablespaces table. A null or empty value
              // keeps the current scroll position.
              int rowIndex = Integer.parseInt(value) - 1;
              datafilesUI.setIndexOfFirstVisibleRow(rowIndex);
            }

            return DBJobParams.pageNames[64];
          }
        }
      }
      
      return super.handleGoto(pageInfo);
  }
  
  /**
   * Stores the same page name it returns under the session attribute "returnUrl". The session is
   * created if none exists.
   */
  protected String onShowScript(PageInfo pageInfo) 
     throws ServletException, IOException
  {
     // Runs before dbStatus is read from the bean.
     onSubmitForm(pageInfo);
     RecoveryBean obj = (RecoveryBean) getBean(pageInfo);
     String dbStatus = obj.getDbStatus();
     
     HttpServletRequest request = pageInfo.getServletRequest();
     HttpSession session = request.getSession(true);

     // If the database is open or mounted, no RMAN script is generated here
     if (dbStatus.equals("OPEN") || dbStatus.equals("MOUNTED")) {
        session.setAttribute("returnUrl", DBJobParams.pageNames[61]); 
        return DBJobParams.pageNames[61];
     }
     else {
        // Any status other than OPEN, MOUNTED or STARTED still generates a script, but without
        // setting control file names first.
        if (obj.getDbStatus().equals("STARTED")) {
          // During startup, we have to know the names of control files
          // in order to generate the startup pfile.
          setControlfileNames(request, obj);                
        }
        
        obj.generateRmanScript();
        
        session.setAttribute("returnUrl", DBJobParams.pageNames[59]);
        return DBJobParams.pageNames[59];
     }
  }
 
}
