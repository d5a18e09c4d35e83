/*
 * Serves the apply pages of the streams administration console. onEvent maps the request's "event"
 * parameter to a page path, and setRequestAttributes then builds that page's beans, URLs, titles
 * and messages as request attributes. State is kept per console user in the controller cache: one
 * ApplyMainBean, and one ApplyAdminObject and one ApplyParamsList for each apply name. A shared
 * Hashtable of list beans is also cached, and getUIXDataSource serves it by the "source"
 * parameter. The apply name comes from the "applyName" parameter, or else from the selected row of
 * the main table. Most failures store the exception text in the session under ERRORINFO and
 * redirect to the error event, and drop, stop and handler deletes run only after a confirmation
 * round trip.
 */
package oracle.sysman.db.adm.dist.streams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.beans.table.MultipleSelectionBean;
import oracle.cabo.ui.beans.table.SingleSelectionBean;
import oracle.cabo.ui.data.ServletRequestDataSet;
import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.admObj.AdminObjectFactory;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.page.prog.ProcessBean;
import oracle.sysman.emSDK.page.prog.ProgressPageUtils;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.dist.streams.apply.ApplyAdminObject;
import oracle.sysman.emo.dist.streams.apply.ApplyDetailsBean;
import oracle.sysman.emo.dist.streams.apply.ApplyErrorList;
import oracle.sysman.emo.dist.streams.apply.ApplyMainBean;
import oracle.sysman.emo.dist.streams.apply.ApplyParamsList;
import oracle.sysman.emo.dist.streams.apply.ApplyServerDetailsBean;
import oracle.sysman.emo.dist.streams.apply.ApplyStatsBean;
import oracle.sysman.emo.dist.streams.apply.CompareList;
import oracle.sysman.emo.dist.streams.apply.CoordStatsBean;
import oracle.sysman.emo.dist.streams.apply.HandlerList;
import oracle.sysman.emo.dist.streams.apply.LCRList;
import oracle.sysman.emo.dist.streams.apply.ObjectsDataSource;
import oracle.sysman.emo.dist.streams.apply.ReaderStatsBean;
import oracle.sysman.emo.dist.streams.apply.ServerStatsBean;
import oracle.sysman.emo.dist.streams.apply.TableHandlerList;
import oracle.sysman.emo.dist.streams.apply.TableList;

import org.apache.log4j.Category;

public class ApplyController extends StreamsController
{
  // Category for logging
  private static final Category s_log = 
    Category.getInstance("eml.streams.apply");
  /**
   * Each page constant is both the value onEvent returns and the file name that
   * setRequestAttributes, addApplyLink, getPageTitle and getHelpTopic compare against
   * pageInfo.getFileName(), so a path changed here must still match exactly in all of those
   * places.
   */
  protected static final String APPLY_MAIN_PAGE = 
    "/database/dist/streams/apply/applyMain";
  
  /**
   * Event constants are compared with the "event" request parameter; APPLY_MAIN_EVENT is also the
   * event put into the Streams breadcrumb link, into getMainPageURL and into the cancel and OK
   * destinations of several pages.
   */
  protected static final String APPLY_MAIN_EVENT = "applyMain";
  protected static final String APPLY_DETAILS_PAGE = 
    "/database/dist/streams/apply/viewApplyDetails";
    
  protected static final String APPLY_DETAILS_EVENT = "applyDetails";
  /**
   * FILTER_DATA runs a search on the details page through populateSearchData, while
   * VIEW_TYPE_EVENT only changes which search type is shown; both render the same details page.
   */
  protected static final String FILTER_DATA = "filterData";
  protected static final String VIEW_TYPE_EVENT = "viewType";
  
  protected static final String QUEUE_STATS_PAGE = 
    "/database/dist/streams/apply/queueStats";
  
  protected static final String QUEUE_STATS_EVENT = "applyStats";
  /**
   * onEvent has no branch for this event, so it falls through to the superclass; it is the event
   * inside the auto-refresh URL built by setupRefreshChoices, and addApplyLink and getPageTitle
   * then take the real page from the "pageName" parameter.
   */
  protected static final String REFRESH_QSTATS_EVENT = "refreshStatistics";
  
  protected static final String COORD_STATS_PAGE = 
    "/database/dist/streams/apply/coordinator";
  
  protected static final String COORD_STATS_EVENT = "coordStats";
  
  protected static final String READER_STATS_PAGE = 
    "/database/dist/streams/apply/reader";
  
  protected static final String READER_STATS_EVENT = "readerStats";

  protected static final String SERVER_STATS_PAGE = 
    "/database/dist/streams/apply/server";
  
  protected static final String SERVER_STATS_EVENT = "serverStats";
  
  protected static final String CONFIRMATION_PAGE = 
    "/database/dist/streams/apply/confirmation";
    
  /**
   * Stop and drop only open the confirmation page; the action itself runs when that page is
   * requested again with conf=yes. Start has no confirmation: it maps to the main page and
   * onMainPage performs it while rendering.
   */
  protected static final String STOP_APPLY_EVENT = "stopApply";
  protected static final String START_APPLY_EVENT = "startApply";
  protected static final String DROP_APPLY_EVENT = "dropApply";
  /**
   * With a "pageName" parameter the sort returns to that page; without one the superclass decides
   * the page (see the sort branch in onEvent).
   */
  protected static final String SORT_EVENT = "sort";
  
  protected static final String ERROR_PAGE = 
    "/database/dist/streams/apply/errorInfo";
  
  protected static final String ERROR_EVENT = "applyError";
  
  /**
   * Hide and show only change the tag section of the params page, and only when the "source"
   * parameter is "headTag"; other sources leave dispTag as posted.
   */
  protected static final String HIDE_EVENT = "hide";
  protected static final String SHOW_EVENT = "show";

  protected static final String SERVER_DETAILS_PAGE = 
    "/database/dist/streams/apply/applyServerStats";
  
  protected static final String SERVER_DETAILS_EVENT = "applyServerDetails";

  protected static final String APPLY_PARAMS_PAGE = 
    "/database/dist/streams/apply/applyParams";
  
  protected static final String APPLY_PARAMS_EVENT = "applyParams";  

  protected static final String APPLY_HANDLERS_PAGE = 
    "/database/dist/streams/apply/applyHandlers";
  
  protected static final String APPLY_HANDLERS_EVENT = "applyHandlers";  

  protected static final String DML_ERROR_HANDLERS_PAGE = 
    "/database/dist/streams/apply/dmlErrorHandlers";
  
  protected static final String DML_ERROR_HANDLERS_EVENT = "errorHandlers";  

  protected static final String ADD_DML_ERROR_HANDLERS_PAGE = 
    "/database/dist/streams/apply/addDmlErrHandler";
  
  protected static final String ADD_DML_ERROR_HANDLERS_EVENT = "addDmlErrorHandler";  

  protected static final String MODIFY_HANDLERS_PAGE = 
    "/database/dist/streams/apply/modifyDmlErrorHandlers";
  
  protected static final String MODIFY_HANDLERS_EVENT = "modifyHandler";  


  protected static final String APPLY_ERRORS_PAGE = 
    "/database/dist/streams/apply/applyErrors";
  
  protected static final String APPLY_ERRORS_EVENT = "applyErrors";  
  /**
   * All four error actions render the errors page, and onApplyErrorsPage carries out the action
   * before building the list, so the page shows the state after the action.
   */
  protected static final String EXECUTE_ERROR_EVENT = "executeError";
  protected static final String DELETE_ERROR_EVENT = "deleteError";
  protected static final String EXECUTE_ALL_ERRORS_EVENT = "executeAllErrors";
  protected static final String DELETE_ALL_ERRORS_EVENT = "deleteAllErrors";
  
  protected static final String VIEW_ERROR_LCRS_PAGE = 
    "/database/dist/streams/apply/viewLCRs";
  
  protected static final String VIEW_ERROR_LCRS_EVENT = "viewLCRs";  
  /**
   * The progress event builds the LCR list of one error row behind a progress page; the return URL
   * of that page carries VIEW_ERROR_LCRS_EVENT, which then shows the list.
   */
  protected static final String VIEW_ERROR_LCRS_PROGRESS_EVENT = "viewErrorLCRsProgress";  

  protected static final String COMPARE_VAL_PAGE = 
    "/database/dist/streams/apply/compareColValues";
  
  protected static final String COMPARE_VAL_EVENT = "compareColValues";  

  protected static final String SEARCHTABLES_EVENT = "searchTables";
  /**
   * Add and edit choose the table whose DML handlers are managed; modify saves the posted handler
   * fields and delete removes the handlers of the selected table, all on the modify handlers page.
   */
  protected static final String ADD_HANDLERS_EVENT = "addHandler";
  protected static final String EDIT_HANDLERS_EVENT = "editHandler";
  protected static final String DELETE_HANDLERS_EVENT = "deleteHandler";
  
  /**
   * These deletes go through the confirmation page; after confirming, the general handlers page
   * receives an info code of "ddl_handler", "msg_handler" or "precommit_handler", which
   * onGeneralHandlersPage uppercases into a bundle key.
   */
  protected static final String DELETE_DDL_HANDLER_EVENT = "deleteDDLHandler";
  protected static final String DELETE_MSG_HANDLER_EVENT = "deleteMsgHandler";
  protected static final String DELETE_PRECOMMIT_HANDLER_EVENT = "deletePrecommitHandler";

  /**
   * Save, revert and restore defaults on the params page are carried out by onSubmitForm, which
   * onApplyParamsPage calls for any non-null event.
   */
  protected static final String APPLY_EVENT = "apply_params";
  protected static final String REVERT_EVENT = "revert";
  protected static final String RESTORE_DEFAULTS_EVENT = "default_params";
  
  /**
   * Paging event; with sort it makes getPageTitle read the target page from "pageName", and
   * onApplyErrorsPage does not repopulate the error list for it.
   */
  protected static final String GOTO_EVENT = "goto";
  
  /**
   * Request attribute name under which each page branch stores its main bean for the page to bind
   * to.
   */
  protected static final String DEFAULT_BEAN = "defaultBean";
  /**
   * Values of the "refreshHome" parameter; setupRefreshChoices treats REAL_TIME_MANUAL as manual
   * refresh and any other present value as automatic refresh.
   */
  public static final String REAL_TIME_60= "RT_60";
  public static final String REAL_TIME_MANUAL = "RT_MAN"; 

  // The base URL.
  private static final String baseURL = "/console/database/dist/streams/apply";
  /**
   * Base path of the rules pages, used for the positive and negative rule set links on the details
   * page.
   */
  private static final String baseURLRules = "/console/database/dist/streams/rules";

  // Lazily resolved classes used for resource bundle names
  static Class applyMsgClass;
  /**
   * These Class fields are filled on first use by the expression "(field == null) ? (field =
   * classForName(...)) : field"; only getName() is taken, as a resource bundle name or as the
   * class name handed to AdminObjectFactory. Two threads that race on first use both store the
   * same Class.
   */
  static Class applyAdminObjectClass;
  static Class streamsMsgClass;
  static Class dbObjectMsgClass;
  static Class captureMsgClass;

  /**
   * Returns a page path for the framework to render. A null return means the response was already
   * produced here, through a progress page forward or an error redirect. Events not listed fall
   * through to StreamsController.onEvent.
   */
  protected String onEvent(String event, PageInfo pageInfo) 
    throws ServletException, IOException 
  {
    if (s_log.isDebugEnabled())
      s_log.debug("ApplyController.onEvent() " + event);
    
    // Start shares the main page route; the start request itself is issued by onMainPage during
    // setRequestAttributes, so this branch does nothing but choose the page.
    if (event.equals(APPLY_MAIN_EVENT) || event.equals(START_APPLY_EVENT)) {
      return APPLY_MAIN_PAGE;
    }
    else if (event.equals(DELETE_DDL_HANDLER_EVENT)||
             event.equals(DELETE_MSG_HANDLER_EVENT)||
             event.equals(DELETE_PRECOMMIT_HANDLER_EVENT)){
     // The three handler deletes share the confirmation page with stop and drop;
     // onConfirmationPage tells them apart by the event again.
     return CONFIRMATION_PAGE;
    }
    else if (event.equals(STOP_APPLY_EVENT) || event.equals(DROP_APPLY_EVENT)) {
      return CONFIRMATION_PAGE;
    }
    else if (event.equals(ERROR_EVENT)){
      return ERROR_PAGE;
    }
    else if (event.equals(APPLY_DETAILS_EVENT) || 
      event.equals(FILTER_DATA) || 
      event.equals(VIEW_TYPE_EVENT)){
      // All three details events render the same page; setRequestAttributes decides per event
      // whether to search, change the view type or clear the results.
      return APPLY_DETAILS_PAGE;
    }
    else if (event.equals(QUEUE_STATS_EVENT)){
      return QUEUE_STATS_PAGE;
    }
    else if (event.equals(COORD_STATS_EVENT)){
      return COORD_STATS_PAGE;
    }
    else if (event.equals(READER_STATS_EVENT)){
      return READER_STATS_PAGE;
    }
    else if (event.equals(SERVER_STATS_EVENT)){
      return SERVER_STATS_PAGE;
    }
    else if (event.equals(SERVER_DETAILS_EVENT)){
      return SERVER_DETAILS_PAGE;
    }
    else if (event.equals(APPLY_PARAMS_EVENT) ||
             event.equals(HIDE_EVENT) ||
             event.equals(SHOW_EVENT) ||
             event.equals(APPLY_EVENT) ||
             event.equals(REVERT_EVENT) ||
             event.equals(RESTORE_DEFAULTS_EVENT)){
      // Every params page event, including save, revert and restore defaults, re-renders the
      // params page; the work is done in onApplyParamsPage through onSubmitForm.
      return APPLY_PARAMS_PAGE;
    }
    else if (event.equals(APPLY_HANDLERS_EVENT)){
      return APPLY_HANDLERS_PAGE;
    }
    else if (event.equals(DML_ERROR_HANDLERS_EVENT)){
      return DML_ERROR_HANDLERS_PAGE;
    }
    else if (event.equals(ADD_DML_ERROR_HANDLERS_EVENT) ||
      event.equals(SEARCHTABLES_EVENT)){
      return ADD_DML_ERROR_HANDLERS_PAGE;
    }
    else if (event.equals(MODIFY_HANDLERS_EVENT) ||
      event.equals(ADD_HANDLERS_EVENT) ||
      event.equals(EDIT_HANDLERS_EVENT) ||
      event.equals(DELETE_HANDLERS_EVENT)){
      return MODIFY_HANDLERS_PAGE;
    }
    else if (event.equals(APPLY_ERRORS_EVENT) ||
             event.equals(EXECUTE_ERROR_EVENT) ||
             event.equals(DELETE_ERROR_EVENT) ||
             event.equals(EXECUTE_ALL_ERRORS_EVENT) ||
             event.equals(DELETE_ALL_ERRORS_EVENT)){
      return APPLY_ERRORS_PAGE;
    }
    else if (event.equals(VIEW_ERROR_LCRS_PROGRESS_EVENT)){
      // Builds the LCR list of one error behind a progress page. A ProcessingCode gets the error
      // row number and the admin object, and a ProcessBean gets a single step named
      // "createLCRList", the same name as the ProcessingCode method that builds the list.
      HttpServletRequest request = pageInfo.getServletRequest();
      String applyName = "";
      try {
        ProcessingCode    processingObject = new ProcessingCode();
        String rowNum = request.getParameter("rowNum");
        applyName = request.getParameter("applyName");
        ApplyAdminObject adminObject = getAdminObject(pageInfo);
       
        // The apply message bundle supplies the progress page header; it is looked up again in
        // most methods instead of being kept in a field.
        ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(),request);
                   
         // rowNum must be a decimal integer; a missing or non-numeric value makes Integer.parseInt
         // throw NumberFormatException, which is not an AdminObjectException and so is not handled
         // by the catch below.
         processingObject.setMsgNum(Integer.parseInt(rowNum));
         processingObject.setPageInfo(pageInfo);
         processingObject.setAdminObject(adminObject);
         
            
         ProcessBean pb = new ProcessBean();
         pb.setProcessingObject(processingObject);
         pb.setPrimaryMessage("");
         pb.addStep("createLCRList", "");
         pb.setPageHeader(rba.getString("PROGRESS_MSG"));
         pb.setSecondaryMessage("");
         String target = request.getParameter("target");
         String type = request.getParameter("type");
         Hashtable hash = new Hashtable();
         hash.put("type", type);
         hash.put("target", target);
         hash.put("event", VIEW_ERROR_LCRS_EVENT);
         hash.put("applyName",applyName);
         hash.put("rowNum",rowNum);
         String selfURL = URLUtil.getURL(baseURL, hash);
         // The return URL is built by hand with encodeParam, so each value is URL-encoded as
         // UTF-8; for example an applyName of "APPLY 1" becomes "APPLY+1", and a missing parameter
         // becomes the text "null".
         pb.setReturnURL(request.getContextPath() + baseURL +"?event=" + 
              VIEW_ERROR_LCRS_EVENT +
                  "&applyName="+encodeParam(applyName)+"&rowNum="+encodeParam(rowNum)+
                  "&type=" + encodeParam(type) +
                 "&target=" + encodeParam(target));
         // Keeps the global "targets" tab and "allTargets" header selected while the progress page
         // is shown.
         pb.setSelectedGlobalTabOrButton("targets");
         pb.setSelectedGlobalHeader("allTargets");
         // The bean is stored on the request before the forward is built from it; setPageForward
         // then hands that forward to the framework, which is why this branch returns null instead
         // of a page.
         pb.storeData(request);
         PageForward pageForward = 
            ProgressPageUtils.getPageForwardForProgressPage(request, pb);
         setPageForward(pageInfo, pageForward);
      }
      catch(AdminObjectException aex){
        if (s_log.isDebugEnabled())
          s_log.debug("Exception in getUIXDataSource() -> ", aex);
        String errorInfo = aex.toString();
        request.getSession().setAttribute("ERRORINFO", errorInfo);
        String target = request.getParameter("target");
        String type = request.getParameter("type");
        String errorUrl = request.getContextPath() + baseURL + 
                "?event=" + ERROR_EVENT + "&target=" + target + "&" + 
                "type=" + type;
        String errorPageURL = request.getContextPath() + baseURL + "?event=" +
             ERROR_EVENT + "&target=" + target + "&type=" + type;
           
         try{       
           // encodeRedirectURL lets the servlet container add the session id to the URL when the
           // session is not tracked by cookie; a failed redirect is only logged.
           pageInfo.getServletResponse().sendRedirect(pageInfo.
                      getServletResponse().encodeRedirectURL(errorPageURL));
         }
         catch(Exception exio){
           if (s_log.isDebugEnabled())
             s_log.debug("Exception in setRequestAttributes() -> ", exio);
         }                                              
      }
      // Null on both paths: either the progress forward or the error redirect has already been set
      // up.
      return null;
    }
    else if (event.equals(VIEW_ERROR_LCRS_EVENT)){
      return VIEW_ERROR_LCRS_PAGE;
    }
    else if (event.equals(COMPARE_VAL_EVENT)){
      return COMPARE_VAL_PAGE;
    }

    // master sort event
    else if (event.equals(SORT_EVENT)) {
      HttpServletRequest request = pageInfo.getServletRequest();
      String pageName = request.getParameter("pageName");
      if(pageName != null && !pageName.equals(""))
      {
        super.handleSort(pageInfo);
        return pageName;
      }		
      return super.handleSort(pageInfo);
    }			
    else {
      return super.onEvent(event,pageInfo);
    }
  }

  /**
   * Page used when no event selects another one.
   */
  protected String getDefaultPage() {
    return APPLY_MAIN_PAGE;
  }

  
  /**
   * Holds the inputs for the progress step. createLCRList reads only adminObject and msgNum, so
   * setMsgNum and setAdminObject must be called before the step runs; pageInfo is stored but not
   * read by this class.
   */
  public class ProcessingCode 
  {
    /**
     * Zero until setMsgNum is called; the progress branch always sets it from the parsed "rowNum"
     * parameter.
     */
    int msgNum = 0;
    PageInfo pageInfo = null;   
    ApplyAdminObject  adminObject = null;              
                           
     public void setMsgNum(int n){                          
       msgNum = n;
     }
                          
                          
     public void setPageInfo(PageInfo pi){
       pageInfo = pi;
     }   

     public void setAdminObject(ApplyAdminObject admObj){
       adminObject = admObj;
     }
     
       
     /**
      * Builds the LCR list inside the admin object, where the view LCRs page later reads it
      * through getLCRList. Any exception is printed to standard error and not rethrown, so the
      * step returns normally.
      */
     public void createLCRList() {
      try{
        adminObject.createLCRList(msgNum);
      }
      catch(Exception ex){
        ex.printStackTrace();
      }                  
     }     
   }  

    /**
   * This method is called to get the navigator path for the current page. 
   * The page path compromises of a list of Link objects. 
   * @param pageInfo the controller's state
   */
 public Link[] getNavigatorPath(PageInfo pageInfo) {
    // Breadcrumb is assembled from the database target down to the current page; the confirmation
    // page returns null instead of an empty array.
    String pageName = pageInfo.getFileName();
    
    if (pageName.equals("/database/dist/streams/apply/confirmation"))
      return null;

    // Elements of the path
    Vector links = new Vector();
    
    // Add database target link first
    DBObjectLinkFactory.addTargetLinks(pageInfo,links,
      4);
    
    // Add streams link next
    addStreamLink(pageInfo,links);
    // Order matters because the Vector order is the breadcrumb order: database target links (depth
    // 4 passed to the factory), then the Streams link, then the apply-specific links and finally
    // the current page title.
    addApplyLink (pageInfo,links);

    // Vector.copyInto fills an array sized to the number of links added above.
    Link[] path = new Link[links.size()];
    links.copyInto(path);
    return path;    
  }
  
  /**
   * Adds, for nested pages, the parent page links that lead back to them, and then a text-only
   * link with the current page title. Any exception, including one from getPageTitle, sends the
   * user to the error page instead of failing the breadcrumb.
   */
  private void addApplyLink(PageInfo pageInfo, Vector links)
  {
    try {
      Link link = new Link();  
      String pageName = pageInfo.getFileName();
      HttpServletRequest request = pageInfo.getServletRequest();
      // The event parameter is read to recognise the auto-refresh request, whose file name is not
      // the page being refreshed.
      String event = request.getParameter("event");
      
      ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(),request);
            
      // For an auto-refresh the page name comes from the "pageName" parameter, so the refreshed
      // stats page keeps the breadcrumb of the page it refreshes.
      if (REFRESH_QSTATS_EVENT.equals(event)){
          pageName = request.getParameter("pageName");
      }
      
      // The manage handlers page hangs under the DML error handlers list, labelled with the
      // APPLY_HANDLERS text.
      if(pageName.equals(MODIFY_HANDLERS_PAGE))
      {
        String applyName = request.getParameter("applyName");
        String target = request.getParameter("target");
        String type = request.getParameter("type");        
        
        Hashtable hash = new Hashtable();
        hash.put("type", type);
        hash.put("target", target);
        hash.put("event", DML_ERROR_HANDLERS_EVENT);
        hash.put("applyName",applyName);
         
        String dmlHandlersURL = URLUtil.getURL(baseURL, hash);                        
        
        DBObjectLinkFactory.addLink
          (pageInfo.getServletRequest(),
           links,
           rba.getString("APPLY_HANDLERS"),
           dmlHandlersURL, null, null,
           rba.getString("APPLY_HANDLERS"));      
      }

      // The LCR view hangs under the apply errors list.
      if(pageName.equals(VIEW_ERROR_LCRS_PAGE))
      {
        String applyName = request.getParameter("applyName");
        String target = request.getParameter("target");
        String type = request.getParameter("type");        
        
        Hashtable hash = new Hashtable();
        hash.put("type", type);
        hash.put("target", target);
        hash.put("event", APPLY_ERRORS_EVENT);
        hash.put("applyName",applyName);
         
        String errorPageURL = URLUtil.getURL(baseURL, hash);                        
        DBObjectLinkFactory.addLink
          (pageInfo.getServletRequest(),
           links,
           rba.getString("ERRORS_TITLE"),
           errorPageURL, null, null,
           rba.getString("ERRORS_TITLE"));      
      }

      // The add handler page also hangs under the DML error handlers list, with the same label and
      // URL as the manage page.
      if(pageName.equals(ADD_DML_ERROR_HANDLERS_PAGE))
      {
        String applyName = request.getParameter("applyName");
        String target = request.getParameter("target");
        String type = request.getParameter("type");        
        
        Hashtable hash = new Hashtable();
        hash.put("type", type);
        hash.put("target", target);
        hash.put("event", DML_ERROR_HANDLERS_EVENT);
        hash.put("applyName",applyName);
         
        String dmlHandlersURL = URLUtil.getURL(baseURL, hash);                        
        DBObjectLinkFactory.addLink
          (pageInfo.getServletRequest(),
           links,
           rba.getString("APPLY_HANDLERS"),
           dmlHandlersURL, null, null,
           rba.getString("APPLY_HANDLERS"));      
      }
      
      // The compare page has two parent links, errors list then LCR view; the same hash is reused
      // with only its event swapped, so both links carry the same type, target and applyName.
      if(pageName.equals(COMPARE_VAL_PAGE))
      {
        String applyName = request.getParameter("applyName");
        String target = request.getParameter("target");
        String type = request.getParameter("type");        
        
        Hashtable hash = new Hashtable();
        hash.put("type", type);
        hash.put("target", target);
        hash.put("event", APPLY_ERRORS_EVENT);
        hash.put("applyName",applyName);
        String errorPageURL = URLUtil.getURL(baseURL, hash);              
        DBObjectLinkFactory.addLink
          (pageInfo.getServletRequest(),
           links,
           rba.getString("ERRORS_TITLE"),
           errorPageURL, null, null,
           rba.getString("ERRORS_TITLE"));
           
        hash.remove("event");
        hash.put("event",VIEW_ERROR_LCRS_EVENT);
        String lcrPageURL = URLUtil.getURL(baseURL, hash);         
        DBObjectLinkFactory.addLink
          (pageInfo.getServletRequest(),
           links,
           rba.getString("VIEW_LCRS"),
           lcrPageURL, null, null,
           rba.getString("VIEW_LCRS"));              
      }
      
      // Server details hang under the server statistics page.
      if(pageName.equals(SERVER_DETAILS_PAGE))
      {
        String applyName = request.getParameter("applyName");
        String target = request.getParameter("target");
        String type = request.getParameter("type");        
        
        Hashtable hash = new Hashtable();
        hash.put("type", type);
        hash.put("target", target);
        hash.put("event", SERVER_STATS_EVENT);
        hash.put("applyName",applyName);
        String serverStatsURL = URLUtil.getURL(baseURL, hash);
         
        DBObjectLinkFactory.addLink
          (pageInfo.getServletRequest(),
           links,
           rba.getString("VIEW_STATS"),
           serverStatsURL, null, null,
           rba.getString("VIEW_STATS"));   
      }

      // Add Apply link
      if(!pageName.equals(APPLY_MAIN_PAGE))
      {
        // No destination is set on this Link, so the last crumb is only text. The main page gets
        // no crumb of its own because the Streams link already leads to it.
        link.setText(getPageTitle(pageInfo));
        links.addElement(link);
      }    
    }
     catch(Exception ex){
      if (s_log.isDebugEnabled())
         s_log.debug("Exception in getUIXDataSource() -> ", ex);
      // Same error path as the other handlers: text into the session under ERRORINFO, then a
      // redirect to the error event with target and type.
      HttpServletRequest request = pageInfo.getServletRequest();
      String target = request.getParameter("target");
      String type = request.getParameter("type");
      String errorUrl = request.getContextPath() + baseURL + 
                  "?event=" + ERROR_EVENT + "&target=" + target + "&" + 
                  "type=" + type;
      String errorInfo = "";
      errorInfo = ex.toString();
      request.getSession().setAttribute("ERRORINFO", errorInfo);
      
         String errorPageURL = request.getContextPath() + baseURL + "?event=" +
             ERROR_EVENT + "&target=" + target + "&type=" + type;
         
         try{
            pageInfo.getServletResponse().sendRedirect(pageInfo.
                getServletResponse().encodeRedirectURL(errorPageURL));
         }
         catch(Exception exio){
            if (s_log.isDebugEnabled())
            s_log.debug("Exception in setRequestAttributes() -> ", exio);
         }                                       
     }
  }
    
  // helper method - Used by getNavigatorPath		
  protected void addStreamLink(PageInfo pageInfo, Vector links)
  {
    
    // The Streams crumb leads to the apply main event for the current target. Hashtable rejects
    // null values, so the target and type parameters must be present or building the link throws
    // NullPointerException.
    HttpServletRequest request = pageInfo.getServletRequest();
    String target = request.getParameter("target");
    String type = request.getParameter("type");    
    String pageName = pageInfo.getFileName();

    Hashtable hash = new Hashtable();
    hash.put("type", type);
    hash.put("target", target);
    hash.put("event", APPLY_MAIN_EVENT);
     
    // URLUtil.getURL combines the base path with the hash entries as query parameters; the result
    // has no context path here, unlike several other URLs in this class.
    String newURL = URLUtil.getURL(baseURL, hash);                  

    DBObjectLinkFactory.addLink
      (pageInfo.getServletRequest(),
       links,
       "Streams",
       newURL, null, null,
       getDefaultStreamsHeader(pageInfo));
  }
  
   /**
    * One ApplyMainBean per console user, cached under "ApplyMainBean_" plus the user name. Each
    * call overwrites its locale, connection, database name and type from the current request, so a
    * cached bean follows whichever target the latest request named.
    */
   private ApplyMainBean getApplyMainBean(PageInfo pageInfo) 
     throws AdminObjectException {
           
    HttpServletRequest request = pageInfo.getServletRequest();
 	   
    ApplyMainBean mainBean = 
      (ApplyMainBean) getCachedObject(pageInfo,"ApplyMainBean_"+
      getEMConnection(pageInfo).getUsername());

    if (mainBean == null)
    {
      // The context path is passed only when the bean is first created; later requests reuse that
      // value.
      mainBean = 
        new ApplyMainBean(request.getContextPath());
      setCachedObject(pageInfo,"ApplyMainBean_"+
        getEMConnection(pageInfo).getUsername(), mainBean);
    }
    mainBean.setLocale(NLSUtil.getClientLocale(request));
    mainBean.setEMConnection(getEMConnection(pageInfo));
    mainBean.setDbName(pageInfo.getServletRequest().getParameter("target"));
    mainBean.setDbType(pageInfo.getServletRequest().getParameter("type"));
    return mainBean;
   }

  /**
   * One admin object per user and apply name, cached under "ApplyAdminObject_<user>_<applyName>";
   * for example user SYS and apply APP1 give "ApplyAdminObject_SYS_APP1". When neither the
   * parameter nor a selected row gives a name, the key ends in "_null".
   */
  private ApplyAdminObject getAdminObject(PageInfo pageInfo) 
    throws AdminObjectException {
    
    HttpServletRequest request = pageInfo.getServletRequest();
    
    String applyName = request.getParameter("applyName");
    if ((applyName == null)||(applyName.equals("")))
      applyName = getApplyName(pageInfo);
      
    if (s_log.isDebugEnabled())
      s_log.debug("ApplyController : getAdminObject -> applyName : "+ applyName );
         
    
    ApplyAdminObject applyAdminObj = (ApplyAdminObject) 
      getCachedObject(pageInfo,"ApplyAdminObject_"+
        getEMConnection(pageInfo).getUsername()+"_"+applyName);
 
    if (applyAdminObj == null)
    {
           
      AdminObjectContext ctx = new AdminObjectContext();
      // The factory receives the apply name through the APPLY_NAME context attribute only when the
      // object is first created.
      ctx.setContextAttribute("APPLY_NAME", applyName);

      applyAdminObj = (ApplyAdminObject) AdminObjectFactory.getObjectForCreate(
        ((applyAdminObjectClass == null) ? (applyAdminObjectClass = classForName("oracle.sysman.emo.dist.streams.apply.ApplyAdminObject")) : applyAdminObjectClass).getName(), 
        ctx);
      
      setCachedObject(pageInfo,"ApplyAdminObject_"+
        getEMConnection(pageInfo).getUsername()+"_"+applyName, applyAdminObj);
     }
     
     
     // Locale, connection and apply name are reset on every call, so a cached object always uses
     // the current request's connection.
     applyAdminObj.setLocale(NLSUtil.getClientLocale(pageInfo.getServletRequest()));
     applyAdminObj.setEMConnection(getEMConnection(pageInfo));
     applyAdminObj.setApplyName(applyName);

     return applyAdminObj;   
   }
  
  /**
   * This method is used to get the bean corresponding to the page.
   * The admin object is actually the bean that is tied to the pages.
   * The bean here denotes the default bean that is tied to the 
   * page.
   * @param pageInfo the controller's state
   */
  protected Object getBean(PageInfo pageInfo) { 
           
    // Chooses between the main bean and the admin object of one apply process; an
    // AdminObjectException is turned into a request error message and a null return.
    String pageName = pageInfo.getFileName();
    HttpServletRequest request = pageInfo.getServletRequest();
    
    String applyName = request.getParameter("applyName");
    try {
       
       if ((applyName == null)||(applyName.equals("")))
         applyName = getApplyName(pageInfo);
     
       String source = request.getParameter("source");
       String event = request.getParameter("event"); 
       
       // A request whose source is the main table's data source is answered by the main bean,
       // except on the apply errors event. The event parameter must be present when source is
       // "applyUIDataSource".
       if(source != null && source.equals("applyUIDataSource") && 
         !event.equals(APPLY_ERRORS_EVENT)){    
            return getApplyMainBean(pageInfo);
       }              
       
       // The main page, or any page where no apply name can be found, gets the main bean; every
       // other page gets the admin object. Page branches that cast the result to ApplyAdminObject
       // therefore need an apply name to be available.
       if ( (pageName.equals(APPLY_MAIN_PAGE)) || 
            (applyName == null) || (applyName.equals("")) )
       {
         return getApplyMainBean(pageInfo);
       }
       else {
         return getAdminObject(pageInfo);
       }
    }
   catch(AdminObjectException ex){
     // The errors table receives the title text and the exception message; callers that
     // dereference the null result at once throw, and the catch in setRequestAttributes then
     // redirects to the error page.
     Hashtable errors = new Hashtable();
     ResourceBundle rb = NLSUtil.getBundle
                   (((streamsMsgClass == null) ? (streamsMsgClass = classForName("oracle.sysman.db.rsc.streams.StreamsMsg")) : streamsMsgClass).getName(),request);
      String errText = rb.getString("ERROR");
      
      setErrorMessage(request, 
                  ex.getMessage(), 
                  "error",
                  errText,
                  errors);
     return null;
    }      
  }
  
  /**
   * Builds the page title from the apply message bundle. The key is chosen from the event first,
   * then from the page name, and for refresh, goto and sort from the "pageName" parameter; the
   * apply name is appended unless the event is the error event.
   */
  private String getPageTitle(PageInfo pageInfo) throws AdminObjectException
  {
     HttpServletRequest request = pageInfo.getServletRequest();
	 
	 ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(),request);
                   
     String applyName = request.getParameter("applyName");

     if ((applyName == null)||(applyName.equals("")))
       applyName = getApplyName(pageInfo);

     String event = request.getParameter("event"); 
     String eventId = "";
     String pageName = pageInfo.getFileName();
     
     // Event checks come first, so an event that matches here decides the title even when the page
     // is one of those tested further down.
     if (event.equals(STOP_APPLY_EVENT))
       eventId = "STOP";
     else if (event.equals(DROP_APPLY_EVENT))
       eventId = "DELETE";
     else if (event.equals(DELETE_DDL_HANDLER_EVENT) ||
              event.equals(DELETE_MSG_HANDLER_EVENT) ||
              event.equals(DELETE_PRECOMMIT_HANDLER_EVENT)
       )
       eventId = "DELETE";
     else if (event.equals(ERROR_EVENT))
       eventId = "EXCEPTION";
     else if (event.equals(APPLY_DETAILS_EVENT) || 
              event.equals(FILTER_DATA) ||
              event.equals(VIEW_TYPE_EVENT))
       eventId = "VIEW_DETAILS";
     else if (event.equals(SERVER_DETAILS_EVENT))
       eventId = "SERVER_STATS";
     else if (event.equals(APPLY_PARAMS_EVENT) ||
              event.equals(SHOW_EVENT) ||
              event.equals(HIDE_EVENT) ||
              event.equals(APPLY_EVENT) ||
              event.equals(REVERT_EVENT) ||
              event.equals(RESTORE_DEFAULTS_EVENT))
       eventId = "EDIT_PARAMS_TITLE";
     else if (event.equals(APPLY_HANDLERS_EVENT) ||
              event.equals(DML_ERROR_HANDLERS_EVENT)||
              event.equals(SEARCHTABLES_EVENT))
       eventId = "APPLY_HANDLERS";
     else if (event.equals(APPLY_ERRORS_EVENT) ||
       event.equals(EXECUTE_ERROR_EVENT) ||
       event.equals(DELETE_ERROR_EVENT) ||
       event.equals(EXECUTE_ALL_ERRORS_EVENT) ||
       event.equals(DELETE_ALL_ERRORS_EVENT))
       eventId = "ERRORS_TITLE";
     else if (event.equals(VIEW_ERROR_LCRS_EVENT))
       eventId = "VIEW_LCRS";
     else if (event.equals(COMPARE_VAL_EVENT)){
       // Compare values is named both from its event and, below, from its page, so paging within
       // the compare page keeps the same title.
       eventId = "COMPARE_VALUES";
     }
     else if (event.equals(MODIFY_HANDLERS_EVENT) ||
              event.equals(ADD_HANDLERS_EVENT) ||
              event.equals(EDIT_HANDLERS_EVENT) ||
              event.equals(DELETE_HANDLERS_EVENT))
       eventId = "MANAGE_DML_ERROR_HANDLER";
     else if (pageName.equals(DML_ERROR_HANDLERS_PAGE))
       eventId = "APPLY_HANDLERS";
     else if (pageName.equals(ADD_DML_ERROR_HANDLERS_PAGE))
       eventId = "ADD_DML_ERROR_HANDLERS";
     else if (pageName.equals(QUEUE_STATS_PAGE) ||
				  pageName.equals(COORD_STATS_PAGE) || 
				  pageName.equals(READER_STATS_PAGE) ||
				  pageName.equals(SERVER_STATS_PAGE))
       eventId = "VIEW_STATS";
     else if (pageName.equals(COMPARE_VAL_PAGE)){
       // The page-name checks are reached only when the event matched none of the tests above; for
       // example a refresh of the queue statistics page gets VIEW_STATS here.
       eventId = "COMPARE_VALUES";
     }
     else if (event.equals(REFRESH_QSTATS_EVENT)){
       // A refresh reaches this test only when the rendered page is none of those listed above;
       // then only the server details page gets a key, SERVER_STATS.
       String page = request.getParameter("pageName");
       if (page.equals(SERVER_DETAILS_PAGE))
         eventId = "SERVER_STATS";
     }
     else if (event.equals(GOTO_EVENT) || event.equals(SORT_EVENT)) {
       // Paging and sorting post the page's own "pageName", which picks the title; a missing
       // pageName leaves the key unchanged.
       String page = request.getParameter("pageName");
       if (page != null) {
         if (page.equals(ADD_DML_ERROR_HANDLERS_PAGE))
           eventId = "ADD_DML_ERROR_HANDLERS";
         else if (page.equals(COMPARE_VAL_PAGE))
           eventId = "COMPARE_VALUES";
         else if (page.equals(VIEW_ERROR_LCRS_PAGE))
           eventId = "VIEW_LCRS";
         else if (page.equals(APPLY_ERRORS_PAGE))
           eventId = "ERRORS_TITLE";
         else if (page.equals(APPLY_PARAMS_PAGE))
           eventId = "EDIT_PARAMS_TITLE";
         else if (page.equals(APPLY_DETAILS_PAGE))
           eventId = "VIEW_DETAILS";
       }
     }
         
     // Example: event applyErrors with applyName APP1 gives the ERRORS_TITLE text followed by ":
     // APP1".
     String title = rba.getString(eventId);
    
     // The error page title stands alone, since the failure may concern no particular apply
     // process.
     if (!(event.equals(ERROR_EVENT)))
       title =  title + ": "+ applyName ;
       
     return title;    
  }
  
  /**
   * Returns the per-user Hashtable in which pages register their list beans under fixed names such
   * as "errorList", "tableList", "LCRList", "paramsList" and "applyUIDataSource". It is keyed only
   * by user, so two apply processes viewed by the same user share the entries and the last page to
   * register a name wins.
   */
  private Hashtable getTableDataSourceList(PageInfo pageInfo) 
    throws AdminObjectException {
    
    Hashtable htDataSource = (Hashtable) getCachedObject(pageInfo, "DataSourceList_"+
        getEMConnection(pageInfo).getUsername());

    if (htDataSource == null) {
      htDataSource = new Hashtable();
      setCachedObject(pageInfo,"DataSourceList_"+getEMConnection(pageInfo).getUsername(),
          htDataSource);
     }
    return htDataSource;    
  }
  
   /**
    * Answers the framework's request for a table model by looking up the "source" parameter in the
    * registered list beans; an unknown name returns null.
    */
   protected Object getUIXDataSource(PageInfo pageInfo) {

    try {
    
          
      Hashtable htDataSource = getTableDataSourceList(pageInfo);
      String tablename = pageInfo.getServletRequest().getParameter("source");      
      // Hashtable rejects null keys, so a request without a "source" parameter throws
      // NullPointerException here and ends up in the error redirect below.
      Object ds = htDataSource.get(tablename);

      if (s_log.isDebugEnabled()){     
        s_log.debug("ApplyController.getUIXDataSource() -> getting from " +
          "htDataSource key: " + 
          tablename+ " \tvalue:" + ds);
          
        s_log.debug("ApplyController.getUIXDataSource() -> classname of datasource  "+(ds == null ? null : ds.getClass().getName()) );
        s_log.debug("ApplyController.getUIXDataSource() -> is instance of TableUIDataSource : "+(ds instanceof TableUIDataSource));
      }
        
      return ds;
    }
    catch(Exception ex){
      if (s_log.isDebugEnabled())
        s_log.debug("Exception in getUIXDataSource() -> ", ex);
      HttpServletRequest request = pageInfo.getServletRequest();
      String target = request.getParameter("target");
      String type = request.getParameter("type");
      String errorUrl = request.getContextPath() + baseURL + 
                  "?event=" + ERROR_EVENT + "&target=" + target + "&" + 
                  "type=" + type;
      String errorInfo = "";
      errorInfo = ex.toString();
      request.getSession().setAttribute("ERRORINFO", errorInfo);
      
         String errorPageURL = request.getContextPath() + baseURL + "?event=" +
             ERROR_EVENT + "&target=" + target + "&type=" + type;
         
         try{
            pageInfo.getServletResponse().sendRedirect(pageInfo.
                getServletResponse().encodeRedirectURL(errorPageURL));
         }
         catch(Exception exio){
            if (s_log.isDebugEnabled())
            s_log.debug("Exception in setRequestAttributes() -> ", exio);
         }
      return null;
    }                  
   }  
   
  /**
   * Sets the four URLs that link the statistics pages to each other; they differ only in event
   * (applyStats, coordStats, readerStats, serverStats). The target, type and applyName values must
   * be present, because Hashtable rejects nulls.
   */
  public void setStatPageURLs(HttpServletRequest request, String applyName){
	  // To link from stat page to another stat page
      String target = request.getParameter("target");
      String type = request.getParameter("type");    
	  String qDest, cDest, rDest, sDest = "";

	  // The following URLs are used to allow navigation from 
	  // one stats page to another.
      Hashtable hash = new Hashtable();
      hash.put("type", type);
      hash.put("target", target);
      hash.put("event", "applyStats");
      hash.put("ctxType", "databases");
      hash.put("applyName", applyName);
      // Each URL gets the context path, so the page can use it as an absolute link.
      qDest = request.getContextPath() + URLUtil.getURL(baseURL, hash);
		
      Hashtable hash1 = new Hashtable();
      hash1.put("type", type);
      hash1.put("target", target);
      hash1.put("event", "coordStats");
      hash1.put("ctxType", "databases");
      hash1.put("applyName", applyName);
      cDest = request.getContextPath() + URLUtil.getURL(baseURL, hash1);

      Hashtable hash2 = new Hashtable();
      hash2.put("type", type);
      hash2.put("target", target);
      hash2.put("event", "readerStats");
      hash2.put("ctxType", "databases");
      hash2.put("applyName", applyName);
      rDest = request.getContextPath() + URLUtil.getURL(baseURL, hash2);
		
      Hashtable hash3 = new Hashtable();
      hash3.put("type", type);
      hash3.put("target", target);
      hash3.put("event", "serverStats");
      hash3.put("ctxType", "databases");
      hash3.put("applyName", applyName);
      sDest = request.getContextPath() + URLUtil.getURL(baseURL, hash3);
	  
	  // The pages read these under the names qDest, cDest, rDest and sDest.
	  request.setAttribute("qDest",qDest); 
	  request.setAttribute("cDest",cDest); 
	  request.setAttribute("rDest",rDest); 
	  request.setAttribute("sDest",sDest); 
  }
   
  /**
   * This method is used to set the request attributes that are specific to 
   * the page. The navigator line for example is a request attribute that 
   * differs from page to page. The attributes to be set here can be got on
   * the JSP page by request.getAttribute(<attr>) as against 
   * session.getAttribute(<attr>).
   * @param pageInfo the controller's state
   */
  protected void setRequestAttributes(PageInfo pageInfo) {  
   
   // The superclass attributes are set first; the page branches below may overwrite some of them.
   super.setRequestAttributes(pageInfo);
    
    String pageName = pageInfo.getFileName();

    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter("event");
    
    String target = request.getParameter("target");
    String type = request.getParameter("type");      
    // getSession() with no argument creates a session when none exists, so the later ERRORINFO
    // reads and writes have a session to use.
    request.getSession();
     
    ResourceBundle rbs = NLSUtil.getBundle
                   (((streamsMsgClass == null) ? (streamsMsgClass = classForName("oracle.sysman.db.rsc.streams.StreamsMsg")) : streamsMsgClass).getName(),request);
     
    ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(),request);
       
    try{
    // onMainPage handles the main page; the administration link gets backURL=applyMain so that it
    // can return here.
    if (pageName.equals(APPLY_MAIN_PAGE)) {
        onMainPage(pageInfo);             

       request.setAttribute("AdministrationURL",  
                super.getAdministrationURL(pageInfo)+"&backURL=applyMain");
    }
    else if (pageName.equals(CONFIRMATION_PAGE)) {
       onConfirmationPage(pageInfo);
    }
    else if (pageName.equals(ERROR_PAGE)){

        // The error page has two sources. errorCode "dropEnabled" comes from onConfirmationPage
        // when a running process is asked to be dropped. No errorCode means an exception whose
        // text was left in the session under ERRORINFO.
        String applyName = request.getParameter("applyName");
        if ((applyName == null)||(applyName.equals("")))
          applyName = getApplyName(pageInfo);
    
        String errorCode = request.getParameter("errorCode");
        
        Hashtable hash = new Hashtable();
        hash.put("type", type);
        hash.put("target", target);
        hash.put("event", APPLY_MAIN_EVENT);
        // The OK button of the error page always leads to the apply main event for the same
        // target.
        String okDest = URLUtil.getURL(baseURL, hash);
        String errorInfo = "", title= "", checkPriv = "";
        
        if (errorCode != null && !errorCode.equals(""))
        {
          // Only "dropEnabled" is recognised; another non-empty errorCode leaves the message and
          // title empty.
          if (errorCode.equals("dropEnabled")){
            errorInfo = rba.getString("DROPENABLED");               
            title =  getPageTitle(pageInfo);             
          }
        }
        else
        {
          // The session text is shown together with the insufficient privileges hint and the
          // EXCEPTION title.
          errorInfo = (String) request.getSession().getAttribute("ERRORINFO");
          checkPriv = rbs.getString("INSUFF_PRIVILEGES");
          request.setAttribute("INSUFF_PRIVILEGES", checkPriv);
          title = rba.getString("EXCEPTION");
        }
        request.setAttribute("ERRORINFO",errorInfo);
        request.setAttribute("OKDEST",okDest);   
        request.setAttribute("TITLE",title);
      }
      else if(pageName.equals(APPLY_DETAILS_PAGE))
     {

       String applyName = request.getParameter("applyName");
       if ((applyName == null)||(applyName.equals("")))
           applyName = getApplyName(pageInfo);
        
       // getBean returns the admin object here only when an apply name is known; with none, the
       // cast to ApplyAdminObject fails and the catch at the end of this method redirects to the
       // error page.
       ApplyAdminObject adminObject = 
          (ApplyAdminObject) getBean(pageInfo);
       
       // Default search type when the event supplies none; FILTER_DATA and VIEW_TYPE_EVENT replace
       // it with the "search_options" parameter.
       String searchType = "Rule Type";

       ApplyDetailsBean detailsBean = adminObject.getApplyDetailsBean();             
       detailsBean.setLocale(NLSUtil.getClientLocale(request));       
       
       
       // A filter runs the search in the admin object with the posted type and string, and echoes
       // the string back to the page.
       if(event.equals(FILTER_DATA)){
         
	 searchType = request.getParameter("search_options");
	
         String searchString = request.getParameter("search_string");
         
         adminObject.populateSearchData(searchType,searchString);

	 request.setAttribute("searchStr", searchString);
       }
       else if(event.equals(VIEW_TYPE_EVENT)){
	 searchType = request.getParameter("search_options");
       }
       else if(event.equals(APPLY_DETAILS_EVENT))
       {
         // Opening the details page afresh clears the object results, so the table stays empty
         // until a search is run.
         ObjectsDataSource ds = 
            (ObjectsDataSource)detailsBean.getDataSource().getTwoDDataSource();
         ds.clearDataSource(); 
       }
       
       // A missing "search_options" parameter on filter or view type makes searchType null, and
       // the bean then keeps its previous search type.
       if(searchType != null)
       {
         if (s_log.isDebugEnabled())
           s_log.debug("ApplyController.setRequestAttributes() -> "+
              "searchType" + " : " + searchType);
         detailsBean.setSearchType(searchType);
	 request.setAttribute("searchType", searchType);
       }

       // Settings for link near navigator bar
         Hashtable hash = new Hashtable();
         hash.put("type", type);
         hash.put("target", target);
         hash.put("event", APPLY_HANDLERS_EVENT);
         hash.put("ctxType", "databases");
         hash.put("applyName",applyName);
         String pcURL=request.getContextPath() + URLUtil.getURL(baseURL, hash);               
         String ddURL=request.getContextPath() + URLUtil.getURL(baseURL, hash);               
         String msgURL=request.getContextPath() + URLUtil.getURL(baseURL, hash);               
     
         // The tag link opens the params page with the tag section disclosed; source "headTag" is
         // the value that the hide and show events check.
         Hashtable hash1 = new Hashtable();
         hash1.put("event", APPLY_PARAMS_EVENT); 
         hash1.put("type",type);
         hash1.put("target",target);
         hash1.put("ctxType", "databases");
         hash1.put("applyName",applyName);
         hash1.put("dispTag", "true");
         hash1.put("source","headTag");
         //add the pageName to the URL to return to this page from 
         // the error page when user clicks Cancel or OK.
         hash1.put("pageName",pageName);
         String tagURL = request.getContextPath() + URLUtil.getURL(baseURL, hash1);                   
         Hashtable hash2 = new Hashtable();
         hash2.put("type", type);
         hash2.put("target", target);
         hash2.put("stream_type", "apply");
         hash2.put("ctxType", "databases");
         hash2.put("previousPage","applyMain");
         hash2.put("stream_name",applyName);
         hash2.put("event", "viewRuleSet");

         // The rule_type value is appended after URL encoding; the positive and negative links
         // differ only in it.
         StringBuffer posURLBuff = new StringBuffer(URLUtil.getURL(baseURLRules, hash2));
         posURLBuff.append("&rule_type=").append(URLUtil.encode("positive", "UTF-8"));
         String posURL = posURLBuff.toString();
         
         Hashtable hash3 = new Hashtable();
         hash3.clear();

         hash3.put("type", type);
         hash3.put("target", target);
         hash3.put("stream_type", "apply");
         hash3.put("ctxType", "databases");
         hash3.put("previousPage","applyMain");
         hash3.put("stream_name",applyName);
         hash3.put("event", "viewRuleSet");

         StringBuffer negURLBuff = new StringBuffer(URLUtil.getURL(baseURLRules, hash3));

         negURLBuff.append("&rule_type=").append(URLUtil.encode("negative","UTF-8"));
         String negURL = negURLBuff.toString() ;
         
         request.setAttribute(DEFAULT_BEAN, detailsBean);
         request.setAttribute("TITLE",getPageTitle(pageInfo));
         request.setAttribute("POSLINK",posURL);
         request.setAttribute("NEGLINK",negURL);

         request.setAttribute("PCLINK",pcURL);
         request.setAttribute("DDLINK",ddURL);
         request.setAttribute("MSGLINK",msgURL);
         request.setAttribute("TAGLINK",tagURL);
         // getPageTitle is called a second time to build the browser window title, which is the
         // superclass prefix plus the page title.
         String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
         request.setAttribute("WINDOW_TITLE",pageTitle);
     }
     
     else if(pageName.equals(QUEUE_STATS_PAGE)){
       // Determine applyName 
       String applyName = request.getParameter("applyName");
       // The queue statistics page needs the apply type, which the main bean looks up by apply
       // name.
       if ((applyName == null)||(applyName.equals("")))
           applyName = getApplyName(pageInfo);
     
       // Determine applyType		   
       String applyType = getApplyMainBean(pageInfo).getApplyType(applyName);

       request.setAttribute("applyType", applyType);
        
       ApplyAdminObject adminObject = 
          (ApplyAdminObject) getBean(pageInfo);
       
       ApplyStatsBean statsBean =adminObject.getApplyStatsBean();
       
       request.setAttribute(DEFAULT_BEAN, statsBean);
       request.setAttribute("TITLE",getPageTitle(pageInfo));
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
       request.setAttribute("WINDOW_TITLE",pageTitle);
       request.setAttribute("applyName", applyName);       
       // Gives the page links to the coordinator, reader and server statistics pages for the same
       // apply name.
       setStatPageURLs(request, applyName);       
	}
	else if (pageName.equals(COORD_STATS_PAGE)){
       String applyName = request.getParameter("applyName");
       if ((applyName == null)||(applyName.equals("")))
           applyName = getApplyName(pageInfo);
        
       ApplyAdminObject adminObject = 
          (ApplyAdminObject) getBean(pageInfo);
       
       CoordStatsBean statsBean =adminObject.getCoordStatsBean();
       
       request.setAttribute(DEFAULT_BEAN, statsBean);
       request.setAttribute("TITLE",getPageTitle(pageInfo));       
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
       request.setAttribute("WINDOW_TITLE",pageTitle);
       request.setAttribute("applyName", applyName);       
       setStatPageURLs(request, applyName);       
	}
	else if (pageName.equals(SERVER_STATS_PAGE)){
	 
	  if (s_log.isDebugEnabled())
        s_log.debug("ApplyController .setRequestAttributes() -> " + 
			      "page : " + SERVER_STATS_PAGE );
	
	  // This branch uses only the "applyName" parameter; with none, getBean falls back to the
	  // selected row or to the main bean.
	  String applyName = request.getParameter("applyName");      
       
      ApplyAdminObject adminObject = 
          (ApplyAdminObject) getBean(pageInfo);
       
       
       ServerStatsBean statsBean = adminObject.getServerStatsBean();
       statsBean.setLocale(NLSUtil.getClientLocale(request));
       // Registered so getUIXDataSource can answer requests for source=serverStatsBean.
       getTableDataSourceList(pageInfo).put("serverStatsBean", statsBean);
       request.setAttribute(DEFAULT_BEAN, statsBean);
       request.setAttribute("TITLE",getPageTitle(pageInfo));
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
       request.setAttribute("WINDOW_TITLE",pageTitle);
       // A null applyName here reaches setStatPageURLs, where the Hashtable put rejects it.
       setStatPageURLs(request, applyName);       
	}
	else if (pageName.equals(READER_STATS_PAGE)){
       String applyName = request.getParameter("applyName");
       
       ApplyAdminObject adminObject = 
          (ApplyAdminObject) getBean(pageInfo);
       
       ReaderStatsBean statsBean =adminObject.getReaderStatsBean();
       
       request.setAttribute(DEFAULT_BEAN, statsBean);
       request.setAttribute("TITLE",getPageTitle(pageInfo));       
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
       request.setAttribute("WINDOW_TITLE",pageTitle);
       request.setAttribute("applyName", applyName);              
       setStatPageURLs(request, applyName);       
	}
	else if(pageName.equals(SERVER_DETAILS_PAGE)){
       String applyName = request.getParameter("applyName");
              
       ApplyAdminObject adminObject = 
          (ApplyAdminObject) getBean(pageInfo);
       
       ServerStatsBean statsBean = adminObject.getServerStatsBean();

       //Get the selected server
       int selectedRow = getSelectedIndex(pageInfo,"dataSource");

       String serverID = "0";
       
       if (selectedRow >= 0)
         serverID = statsBean.getServerID(selectedRow);
       
       // The details bean is built for the chosen server id and becomes the page's default bean.
       ApplyServerDetailsBean detailsBean =
         adminObject.getApplyServerDetails(serverID);
       
       request.setAttribute(DEFAULT_BEAN, detailsBean);
       request.setAttribute("TITLE",getPageTitle(pageInfo));       
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
       request.setAttribute("WINDOW_TITLE",pageTitle);
    }
    else if(pageName.equals(APPLY_PARAMS_PAGE)){
      onApplyParamsPage(pageInfo);
    }
    else if (pageName.equals(APPLY_HANDLERS_PAGE)){
      onGeneralHandlersPage(pageInfo);
    }
    else if(pageName.equals(ADD_DML_ERROR_HANDLERS_PAGE)){
       // Page for choosing a table to add DML error handlers to. The add event starts with an
       // empty table list and a table search fills it, while paging and sorting keep the current
       // list.
       ApplyAdminObject adminObject = getAdminObject(pageInfo);
       
       String applyName = request.getParameter("applyName");
       String action = request.getParameter("action");
       String info = request.getParameter("info");       
       
       //Remove the schema and table list if the user clicks on manage button 
       // on the dml error handler
       if(event.equals(ADD_DML_ERROR_HANDLERS_EVENT))
         adminObject.clearTableList();

       if(event.equals(SEARCHTABLES_EVENT))
       {
         String schemaName = request.getParameter("schemaName");
         String tableName = request.getParameter("searchTableName");
         
         // Fills the admin object's table list for the given schema and table search strings; the
         // schema name is echoed back to the page.
         adminObject.populateTableList(schemaName, tableName);
         
         request.setAttribute("schemaName",schemaName);
       }
       
       String msg = "";
       MessageFormat msgFmt;

       if (s_log.isDebugEnabled())
           s_log.debug("ApplyController.setRequestAttributes() -> "+
              "info" + ":" + info);
       
       // "handlersAdded" shows the HANDLERS_UPDATED message formatted with the apply name as its
       // single argument.
       if (info != null && info.equals("handlersAdded")) 
       {
         msgFmt = new MessageFormat(rba.getString("HANDLERS_UPDATED"));

         Object[] args = {applyName};

         msg = msgFmt.format(args);
         
      // Set success message
         request.setAttribute("SUCC", msg);
         request.setAttribute("display", "info");
       }
       // The table list is registered as "tableList" so that getUIXDataSource can serve it to the
       // table on later requests.
       TableList tableHandlerList = adminObject.getTableList();
       tableHandlerList.setLocale(NLSUtil.getClientLocale(request));

       Hashtable htDataSource = getTableDataSourceList(pageInfo);
       htDataSource.put("tableList", tableHandlerList);
  
       
       request.setAttribute("tableList",tableHandlerList);
       Hashtable hash = new Hashtable();
       hash.put("type", type);
       hash.put("target", target);
       hash.put("event", APPLY_MAIN_EVENT);
       hash.put("ctxType", "databases");
       
       // The cancel destination leads to the apply main page and is built without the context
       // path.
       String cancelDest = URLUtil.getURL(baseURL, hash);
       request.setAttribute("cancelDest", cancelDest);            

       request.setAttribute("TITLE",getPageTitle(pageInfo));
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
         
       request.setAttribute("WINDOW_TITLE",pageTitle);
       request.setAttribute("applyName",applyName);
       request.setAttribute("loggedUser",getEMConnection(pageInfo).getUserName());	   
	   
       Hashtable hash1= new Hashtable();
       hash1.put("type", type);
       hash1.put("target", target);
       hash1.put("event", APPLY_HANDLERS_EVENT);
       hash1.put("applyName",applyName);
       String generalDest = request.getContextPath() + URLUtil.getURL(baseURL, hash1);
       request.setAttribute("generalDest", generalDest);

       // The same hash is reused for the DML error handlers link; only its event changes.
       hash1.remove("event");	   
       hash1.put("event", DML_ERROR_HANDLERS_EVENT);
       String dmlErrorDest = request.getContextPath() + URLUtil.getURL(baseURL, hash1);
       request.setAttribute("dmlErrorDest", dmlErrorDest);
       
	   // Create Procedures destination link
       Hashtable hash3 = new Hashtable();
       hash3.put("type", type);
       hash3.put("target", target);
	   // The create procedures link opens the database object search for procedures; it is built
	   // without the context path, unlike generalDest and dmlErrorDest.
	   hash3.put("event","noSearch");
       hash3.put("otype","schema");
       hash3.put("objectType","PROCEDURE");
       String createProceduresDest = URLUtil.getURL("/console/database/databaseObjectsSearch", hash3);
       request.setAttribute("createProceduresDest", createProceduresDest);
	
    }
    else if(pageName.equals(DML_ERROR_HANDLERS_PAGE)){
       // Lists the tables that have DML or error handlers. The list is populated on every render,
       // so it reflects changes made by the modify handlers page.
       ApplyAdminObject adminObject = getAdminObject(pageInfo);
       String applyName = request.getParameter("applyName");
       if ((applyName == null)||(applyName.equals("")))
         applyName = getApplyName(pageInfo);

       String action = request.getParameter("action");
       String info = request.getParameter("info");       
       
       String msg = "";
       MessageFormat msgFmt;
       
       if (s_log.isDebugEnabled())
           s_log.debug("ApplyController.setRequestAttributes() -> "+
              "info" + ":" + info);
           
       
       // "handlersUpdated" arrives on the redirect that follows a save or delete on the modify
       // handlers page.
       if (info != null && info.equals("handlersUpdated")) 
       {
         msgFmt = new MessageFormat(rba.getString("HANDLERS_UPDATED"));

         Object[] args = {applyName};
         
         msg = msgFmt.format(args);
         
      // Set success message
         request.setAttribute("SUCC", msg);
         request.setAttribute("display", "info");
       }

       TableHandlerList tableHandlerList = adminObject.getTableHandlerList();
       tableHandlerList.setLocale(NLSUtil.getClientLocale(request));
       adminObject.populateTableHandlerList();

       Hashtable htDataSource = getTableDataSourceList(pageInfo);
       // Registered as "tableHandlerList"; the edit and delete events on the modify page read the
       // selected row from this list.
       htDataSource.put("tableHandlerList", tableHandlerList);
       
       request.setAttribute("tableHandlerList",tableHandlerList);
         
       request.setAttribute("TITLE",getPageTitle(pageInfo));       
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
         
       request.setAttribute("WINDOW_TITLE",pageTitle);
       request.setAttribute("applyName",applyName);
       request.setAttribute("loggedUser",getEMConnection(pageInfo).getUserName());	   
       Hashtable hash1 = new Hashtable();
       hash1.put("type", type);
       hash1.put("target", target);
       hash1.put("event", APPLY_HANDLERS_EVENT);
       hash1.put("applyName",applyName);
       String generalDest = request.getContextPath() + URLUtil.getURL(baseURL, hash1);
       request.setAttribute("generalDest", generalDest);
	   
       hash1.remove("event");	   
       hash1.put("event", DML_ERROR_HANDLERS_EVENT);
       String dmlErrorDest = request.getContextPath() + URLUtil.getURL(baseURL, hash1);
       request.setAttribute("dmlErrorDest", dmlErrorDest);
	   // Create Procedures destination link
       Hashtable hash3 = new Hashtable();
       hash3.put("type", type);
       hash3.put("target", target);
	   hash3.put("event","noSearch");
       hash3.put("otype","schema");
       hash3.put("objectType","PROCEDURE");	   
       String createProceduresDest = URLUtil.getURL("/console/database/databaseObjectsSearch", hash3);
       request.setAttribute("createProceduresDest", createProceduresDest);
    }
    else if(pageName.equals(MODIFY_HANDLERS_PAGE)){
      
       // Page for the DML and error handlers of one table. Add and edit pick the table from a list
       // row and load its handlers, while modify and delete apply the change and redirect back to
       // the list.
       ApplyAdminObject adminObject = getAdminObject(pageInfo);
       String applyName = request.getParameter("applyName");
	  
	   String action = null;
       String schemaName = "";
       String tableName = "";

       if(event.equals(ADD_HANDLERS_EVENT))
       {
         //Get the selected table
         int selectedRow = getSelectedIndex(pageInfo,"tableList");
            
         TableList tableList = adminObject.getTableList();
         tableList.setLocale(NLSUtil.getClientLocale(request));
         Hashtable htDataSource = getTableDataSourceList(pageInfo);
         htDataSource.put("tableList", tableList);
         // The selected index counts from 0 on the visible page and the list start index counts
         // from 1, hence the -1. Example: the third row (index 2) on a page starting at row 11
         // gives absolute row 2 + 11 - 1 = 12.
         selectedRow += tableList.getStartIndex() - 1;
  
         action="add" ;
         // Column 0 of the list holds the schema and column 1 the table; both become the page
         // subtitle and the key for populateHandlerList.
         schemaName = (String) tableList.getDataAt(selectedRow, 0);
         tableName = (String) tableList.getDataAt(selectedRow, 1);
      
         request.setAttribute("schemaName",schemaName);
         request.setAttribute("tableName",tableName);
         
         adminObject.populateHandlerList(schemaName,tableName);
       }
       else if (event.equals(EDIT_HANDLERS_EVENT))
       {
         //Get the selected table
         int selectedRow = getSelectedIndex(pageInfo,"tableHandlerList");
         
         TableHandlerList tableHandlerList = adminObject.getTableHandlerList();
         tableHandlerList.setLocale(NLSUtil.getClientLocale(request));
         Hashtable htDataSource = getTableDataSourceList(pageInfo);
         htDataSource.put("tableHandlerList", tableHandlerList);
         // Same row arithmetic as the add branch, applied to the table handler list.
         selectedRow += tableHandlerList.getStartIndex() - 1;
  
         
         action = "manage";
         schemaName = (String) tableHandlerList.getDataAt(selectedRow, 0);
         tableName = (String) tableHandlerList.getDataAt(selectedRow, 1);
         
         adminObject.populateHandlerList(schemaName,tableName);
         
         request.setAttribute("schemaName",schemaName);
         request.setAttribute("tableName",tableName);
         
       }
       else if(event.equals(MODIFY_HANDLERS_EVENT) || event.equals(DELETE_HANDLERS_EVENT)){
         
         // Modify and delete read the table from the posted fields, not from a list selection.
         schemaName = request.getParameter("schemaName");
         tableName = request.getParameter("tableName");
         
         
         try{
           // Save redirects to the DML handlers list and adds info=handlersUpdated only when
           // something changed. A failure stays on this page with the message in FAIL. Delete
           // removes every handler of the table selected in tableHandlerList.
           boolean updated = true;
           if (event.equals(DELETE_HANDLERS_EVENT))
           {
             TableHandlerList tableHandlerList = adminObject.getTableHandlerList();
             int selectedRow = getSelectedIndex(pageInfo,"tableHandlerList") +
                               tableHandlerList.getStartIndex() - 1;
             adminObject.deleteDMLHandlers((String) tableHandlerList.getDataAt(selectedRow, 0),
                                           (String) tableHandlerList.getDataAt(selectedRow, 1));
           }
           else
             updated = editDmlErrorHandlers(request,adminObject);
           Hashtable hash = new Hashtable();
           hash.put("type", type);
           hash.put("target", target);
           hash.put("event", DML_ERROR_HANDLERS_EVENT);
           hash.put("applyName", applyName);
           // The delete branch never changes updated, so a successful delete always carries the
           // handlersUpdated message.
           if (updated)
             hash.put("info", "handlersUpdated");
           
           String applyMainUrl = URLUtil.getURL(baseURL, hash);
          
           // The redirect includes the context path, so the browser goes straight to the DML error
           // handlers list.
           pageInfo.getServletResponse().sendRedirect(request.getContextPath()+
           applyMainUrl);
         }
         catch(Exception exhnd){
           // On failure no redirect is made; the page renders again with the exception text as an
           // error.
           request.setAttribute("FAIL", exhnd.toString());
           request.setAttribute("display", "error");
         }
       }
       
       // An action is set only by the add and edit events. Example: action "add" with schema SCOTT
       // and table EMP gives the ADD text, a space, the HANDLER text and ": SCOTT.EMP".
       if(action != null)
       {
         String pageSubTitle = rba.getString(action.toUpperCase()) + 
           " " + rba.getString("HANDLER")+ 
           ": "+ 
           schemaName+ "."+tableName;
         
         request.setAttribute("pageSubTitle", pageSubTitle);

       if(action.equals("OK")){
          boolean updated = editDmlErrorHandlers(request,adminObject);
          if (updated)
         {
           Hashtable hash = new Hashtable();
           hash.put("type", type);
           hash.put("target", target);
           hash.put("event", DML_ERROR_HANDLERS_EVENT);
           hash.put("applyName", applyName);
           
           String applyMainUrl = URLUtil.getURL(baseURL, hash);
           pageInfo.getServletResponse().sendRedirect(applyMainUrl);
           
         }
         else
         {
           Hashtable hash = new Hashtable();
           hash.put("type", type);
           hash.put("target", target);
           hash.put("event", DML_ERROR_HANDLERS_EVENT);
           hash.put("applyName", applyName);
           
           String applyMainUrl = URLUtil.getURL(baseURL, hash);
           pageInfo.getServletResponse().sendRedirect(applyMainUrl);                   
         }
       }
       }
       
       // A "pageSubTitle" parameter replaces the subtitle set above, so modify and delete requests
       // that stay on this page can still show one.
       String pageSubTitle = request.getParameter("pageSubTitle");

       if(pageSubTitle != null)
         request.setAttribute("pageSubTitle", pageSubTitle);
       
       
       // The handler list was filled by populateHandlerList in the add or edit branch, or by
       // editDmlErrorHandlers after a save.
       HandlerList handlerList = adminObject.getHandlerList();
       handlerList.setLocale(NLSUtil.getClientLocale(request));
       request.setAttribute("handlerList",handlerList);
        
       Hashtable hash= new Hashtable();
       hash.put("type", type);
       hash.put("target", target);
       hash.put("event", DML_ERROR_HANDLERS_EVENT);
       hash.put("applyName", applyName);
       // Cancel returns to the DML error handlers list of the same apply process.
       String cancelDest = URLUtil.getURL(baseURL, hash);
     
       request.setAttribute("cancelDest", cancelDest);
       request.setAttribute("TITLE",getPageTitle(pageInfo));
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
         
       request.setAttribute("WINDOW_TITLE",pageTitle);
       request.setAttribute("applyName",applyName);
       request.setAttribute("schemaName",schemaName);
       request.setAttribute("tableName",tableName);
       request.setAttribute("loggedUser",getEMConnection(pageInfo).getUserName());

    }
    else if (pageName.equals(APPLY_ERRORS_PAGE)){
	  onApplyErrorsPage(pageInfo);
    }
    else if (pageName.equals(VIEW_ERROR_LCRS_PAGE)){
       
       // Shows the LCRs of one error. When "rowNum" is given, the list built by the progress step
       // is fetched, the row is saved in the session and the list is registered as "LCRList".
       // Without it, as on paging or sorting, the registered list is reused.
       ApplyAdminObject adminObject = getAdminObject(pageInfo);
       String applyName = request.getParameter("applyName");
      	   
       String action = request.getParameter("action");
       // Get the error num specified by the user.
       int rowNum = 0;
       
       LCRList lcrList = null;
       String rowNumStr = request.getParameter("rowNum");       
       
       if(rowNumStr != null && 
          !rowNumStr.equals(""))
       { 
         // A non-numeric rowNum throws NumberFormatException, which the catch at the end of this
         // method turns into an error redirect.
         rowNum = Integer.parseInt(rowNumStr);

       request.getSession().setAttribute("rowNum", String.valueOf(rowNum));
     	   
         lcrList = adminObject.getLCRList();
         lcrList.setLocale(NLSUtil.getClientLocale(request));
         Hashtable htDataSource = getTableDataSourceList(pageInfo);
         htDataSource.put("LCRList", lcrList);
       }
       else {
         Hashtable htDataSource = getTableDataSourceList(pageInfo);
         lcrList = (LCRList)htDataSource.get("LCRList");
         
       }
       
       request.setAttribute("LCRList",lcrList);
       

       request.setAttribute("TITLE",getPageTitle(pageInfo));
       request.setAttribute("applyName",applyName);
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
       request.setAttribute("WINDOW_TITLE",pageTitle);
    }
    else if (pageName.equals(COMPARE_VAL_PAGE)){
	   ApplyAdminObject adminObject = getAdminObject(pageInfo);
       String applyName = request.getParameter("applyName");      

       // The selection posted from the LCR table picks one LCR, and its page-relative index
       // becomes an absolute message number. Example: a page starting at row 21 with the fifth row
       // (index 4) selected gives msgNum 20 + 4 = 24.
       ServletRequestDataSet curTable = 
       new ServletRequestDataSet(request,"LCRList");

       int selRow = SingleSelectionBean.getSelectedIndex(curTable);
       int msgNum;
       
       Hashtable htDataSource = getTableDataSourceList(pageInfo);
       // The LCR list must already be registered by an earlier view LCRs request; without it this
       // dereference throws, and the request ends on the error page.
       LCRList lcrList = (LCRList) htDataSource.get("LCRList");             
       msgNum = (lcrList.getStartIndex()-1) + selRow;

       if (s_log.isDebugEnabled())
        s_log.debug("ApplyController : setRequestAttributes -> "+
              "calling  adminObject.createCompareList" + "(" + msgNum + ")");
     
       CompareList compareList = null;
       // Only the compare event builds a new comparison; paging and sorting reuse the list already
       // held by the admin object.
       if(event.equals(COMPARE_VAL_EVENT))
         compareList = adminObject.createCompareList(msgNum);
       else
         compareList = adminObject.getCompareList();
         
       compareList.setLocale(NLSUtil.getClientLocale(request));
       request.setAttribute("CompareList",compareList);
       // Registered as "CompareList" so the table can page and sort through getUIXDataSource.
       htDataSource.put("CompareList", compareList);
       request.setAttribute("TITLE",getPageTitle(pageInfo));
       String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
       request.setAttribute("WINDOW_TITLE",pageTitle);
       request.setAttribute("applyName",applyName);                     
	}    
    }
    catch(Exception ex){
      // Any exception in a page branch sends the user to the error page with the exception text.
      // sendRedirect throws IllegalStateException once the response is committed, and that is only
      // logged.
      if (s_log.isDebugEnabled()){
        s_log.debug("Exception in setRequestAttributes() -> ", ex);
      }
      
      String errorUrl = request.getContextPath() + baseURL + 
                "?event=" + ERROR_EVENT + "&target=" + target + "&" + 
                "type=" + type;
      String errorInfo = "";
      errorInfo = ex.toString();
      request.getSession().setAttribute("ERRORINFO", errorInfo);
      
      String errorPageURL = request.getContextPath() + baseURL + "?event=" +
             ERROR_EVENT + "&target=" + target + "&type=" + type;
         
         try{
            pageInfo.getServletResponse().sendRedirect(pageInfo.
                getServletResponse().encodeRedirectURL(errorPageURL));
         }
         catch(Exception exio){
            if (s_log.isDebugEnabled())
            s_log.debug("Exception in setRequestAttributes() -> ", exio);
         }            
    }      
  }

 /**
  * Renders the error queue of the apply process and first carries out an execute or delete event
  * if one arrived. A failure of the action is shown as FAIL on the same page, and the list is
  * still registered and shown.
  */
 public  void onApplyErrorsPage(PageInfo pageInfo) 
   throws AdminObjectException
 {
   HttpServletRequest request = pageInfo.getServletRequest();
   ApplyAdminObject adminObject = getAdminObject(pageInfo);
   
   String applyName = request.getParameter("applyName");
   ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(), request);
                   
       
   if ((applyName == null)||(applyName.equals("")))
      applyName = getApplyName(pageInfo);
        
   // The target and type parameters are passed on to the admin object when it fetches the error
   // list.
   ApplyErrorList errorList = adminObject.getErrorList(request.getParameter("target"),
                                                       request.getParameter("type"));
   errorList.setLocale(NLSUtil.getClientLocale(request));
   //Perform Execute or delete 
   try{
   String event = request.getParameter("event");
   boolean succ = false;

   // With an empty error list no action is attempted, even when an action event arrived, and the
   // list is not repopulated.
   if((event != null) && (errorList.getSize()> 0))
   {
        
     String msg = "";
     // The boolean results of these calls are stored in succ, but the success message is chosen
     // only by which event arrived.
     if(event.equals(EXECUTE_ERROR_EVENT))
     {
          
       succ = executeErrors(request,adminObject, false );
       msg = rba.getString("EXECUTED_SUCC");
         
     }
     else if(event.equals(EXECUTE_ALL_ERRORS_EVENT))
     {
          
          
       succ = executeErrors(request,adminObject, true );
       msg = rba.getString("ALL_EXECUTED_SUCC");
     }
      
     else if(event.equals(DELETE_ERROR_EVENT))
     {
       succ = deleteErrors(request,adminObject, false);
       msg = rba.getString("DELETED_SUCC");
     }
     else if(event.equals(DELETE_ALL_ERRORS_EVENT))
     {
       succ = deleteErrors(request,adminObject, true);
       msg =  rba.getString("ALL_DELETED_SUCC");
     } 
       
     // An event that is none of the four actions, such as sort or goto, leaves msg empty and sets
     // no success message.
     if (!msg.equals("")){
         // Set success message
         request.setAttribute("SUCC", msg);
         request.setAttribute("display", "info");
     }
         
     // Do not set the errorlist again for go, next, pprevious, next and sort as the error info
     // gets printed again and again
     if(!(event.equals(SORT_EVENT) || event.equals(GOTO_EVENT)))
     {
       adminObject.populateErrorList();
     }
   }
 }
 catch(Exception exhnd){
   request.setAttribute("FAIL", exhnd.toString());
   request.setAttribute("display", "error");
 }

 // Registered as "errorList" on every render, so later paging and sorting requests find it.
 Hashtable htDataSource = getTableDataSourceList(pageInfo);
 htDataSource.put("errorList", errorList);
 if(s_log.isDebugEnabled())
    s_log.debug("ApplyController.setRequestAttributes() -> "+
                "put to htDataSource key: errorList" + " \tvalue:" + errorList);
 request.setAttribute("errorList",errorList);
 request.setAttribute("TITLE",getPageTitle(pageInfo));
 String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
         
 request.setAttribute("WINDOW_TITLE",pageTitle);
 request.setAttribute("applyName",applyName);
}
  
/**
 * Shows and saves the three general handlers of one apply process. Action "OK" saves the posted
 * DDL, message and precommit handler names; the info parameter then chooses a success message.
 * Each handler gets an enabled delete icon only when one is set.
 */
private void onGeneralHandlersPage(PageInfo pageInfo) 
   throws AdminObjectException, IOException, SQLException
{
   String pageName = pageInfo.getFileName();
   HttpServletRequest request = pageInfo.getServletRequest();
   String event = request.getParameter("event");
   String target = request.getParameter("target");
   String type = request.getParameter("type");      
   request.getSession();
     
   ResourceBundle rbs = NLSUtil.getBundle
                   (((streamsMsgClass == null) ? (streamsMsgClass = classForName("oracle.sysman.db.rsc.streams.StreamsMsg")) : streamsMsgClass).getName(),
                   request);
   ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(),
                   request);
                   
   ApplyAdminObject adminObject = getAdminObject(pageInfo);
   String applyName = request.getParameter("applyName");
   
   if ((applyName == null)||(applyName.equals("")))
      applyName = getApplyName(pageInfo);
   
   String action = request.getParameter("action");
   String info = request.getParameter("info");     
     
   // Saves only on an explicit OK; updateApplyHandlers reports whether anything changed, and only
   // a change produces the handlersUpdated message.
   if(action != null && action.equals("OK"))
   {
     String ddlHandler = request.getParameter("ddlHandler");
     String msgHandler = request.getParameter("msgHandler");
     String precommitHandler = request.getParameter("precommitHandler");

     if(s_log.isDebugEnabled())
       s_log.debug("ApplyController.setRequestAttributes()->"+
                   "calling updateApplyHandlers()");
     try{
       boolean updated = 
       adminObject.updateApplyHandlers(ddlHandler,
                                       msgHandler,
                                       precommitHandler);
       if (updated)
         info = "handlersUpdated";
     }
     catch(Exception exhnd){
       request.setAttribute("FAIL", exhnd.toString());
       request.setAttribute("display", "error");
     }
          
   }        
     
   if (info != null  )
   {
     // "handlersUpdated" comes from a save, here or on a redirect; any other non-empty info is a
     // handler type code from onConfirmationPage.
     if(info.equals("handlersUpdated")){
       MessageFormat msgFmt = 
          new MessageFormat(rba.getString("HANDLERS_UPDATED"));
          
       Object[] args = {applyName};
          
       request.setAttribute("SUCC",msgFmt.format(args));
       request.setAttribute("display", "info");

     }
     else if( ! info.equals(""))
     {
       MessageFormat msgFmt = 
          new MessageFormat(rba.getString("SUCCESSFULLY_DELETED_HANDLER"));
       // Example: info "ddl_handler" looks up key "DDL_HANDLER", and the deleted-handler message
       // is formatted with that text and the apply name.
       String handlerType = rba.getString(info.toUpperCase());
          
       Object[] args = {handlerType,applyName};
          
       request.setAttribute("SUCC",msgFmt.format(args));
       request.setAttribute("display", "info");
	 }
   }
     
   // The handler names are reloaded after any save, so the fields show what the admin object now
   // reports.
   Hashtable htHandlers =  adminObject.getApplyHandlers();
     
     String ddlHandler = (String) htHandlers.get("ddlHandler");
     
     request.setAttribute("ddlHandler",ddlHandler);

     // A delete icon is only active when a handler is set; the click script posts the matching
     // delete event, which onEvent routes to the confirmation page.
     if ((ddlHandler != null) && 
         (!ddlHandler.equals("")))
     {
       request.setAttribute("removeDDLHandlerImage", 
             "/em/images/deleteicon_enabled.gif");
       // For the DDL handler the script reads submitForm(form0,true,{event:'deleteDDLHandler'}).
       String removeDDLHandlerEnabled="submitForm(form0,true,{event:'" + 
       DELETE_DDL_HANDLER_EVENT + "'})";
       request.setAttribute("removeDDLHandlerClicked", removeDDLHandlerEnabled);
     }
     else
        request.setAttribute("removeDDLHandlerImage",
         "/em/images/deleteicon_disabled.gif");
         
     String msgHandler = (String) htHandlers.get("msgHandler");
     
     request.setAttribute("msgHandler",msgHandler);
     
     if ((msgHandler != null) &&
        (!msgHandler.equals("")))
     {
       request.setAttribute("removeMsgHandlerImage", 
             "/em/images/deleteicon_enabled.gif");
       String removeMsgHandlerEnabled="submitForm(form0,true,{event:'" + 
       DELETE_MSG_HANDLER_EVENT + "'})";
       request.setAttribute("removeMsgHandlerClicked", 
       removeMsgHandlerEnabled);
     }
     else
        request.setAttribute("removeMsgHandlerImage",
        "/em/images/deleteicon_disabled.gif");
     
          
     String precommitHandler = (String) htHandlers.get("precommitHandler");
     
     request.setAttribute("precommitHandler",precommitHandler);
     

     if ((precommitHandler != null) && 
         (!precommitHandler.equals("")))
     {
       request.setAttribute("removePrecommitHandlerImage", 
             "/em/images/deleteicon_enabled.gif");
       String removePrecommitHandlerEnabled="submitForm(form0,true,{event:'" + 
       DELETE_PRECOMMIT_HANDLER_EVENT + "'})";
       request.setAttribute("removePrecommitHandlerClicked", 
       removePrecommitHandlerEnabled);
     }
     else
        request.setAttribute("removePrecommitHandlerImage",
        "/em/images/deleteicon_disabled.gif");
          
      Hashtable hash = new Hashtable();
      hash.put("type", type);
      hash.put("target", target);
      hash.put("event", APPLY_HANDLERS_EVENT);
      hash.put("applyName",applyName);
      // The OK destination reloads this page for the same apply process, and the general handlers
      // tab link uses the same URL.
      String okDest = request.getContextPath() + URLUtil.getURL(baseURL, hash);

      request.setAttribute("OKDest", okDest);
   
      // The cancel destination is relative ("apply?event=applyMain...") and so resolves against
      // the path of the current page.
      request.setAttribute("CANCELDest", "apply?event=applyMain&target=" +
        encodeParam(target) + "&type=" + encodeParam(type));

       
      request.setAttribute("TITLE",getPageTitle(pageInfo));
      String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
         
      request.setAttribute("WINDOW_TITLE",pageTitle);
      request.setAttribute("loggedUser",getEMConnection(pageInfo).getUserName());
      request.setAttribute("generalDest",okDest);
         
      Hashtable hash1 = new Hashtable();
      hash1.put("type", type);
      hash1.put("target", target);
      hash1.put("event", DML_ERROR_HANDLERS_EVENT);
      hash1.put("applyName",applyName);
      String dmlErrorDest = request.getContextPath() + URLUtil.getURL(baseURL, hash1);
      request.setAttribute("dmlErrorDest", dmlErrorDest);
}


 /**
  * Renders the parameter list of one apply process. The hide and show events toggle the tag
  * section, and any event goes through onSubmitForm, which saves, reverts or restores defaults.
  * Validation errors come back as a table with the DB_ERROR title.
  */
 private void onApplyParamsPage(PageInfo pageInfo) 
   throws AdminObjectException, IOException
 {
   String pageName = pageInfo.getFileName();
   HttpServletRequest request = pageInfo.getServletRequest();
   String event = request.getParameter("event");
   String target = request.getParameter("target");
   String type = request.getParameter("type");      
   request.getSession();
     
   ResourceBundle rbs = NLSUtil.getBundle
                   (((streamsMsgClass == null) ? (streamsMsgClass = classForName("oracle.sysman.db.rsc.streams.StreamsMsg")) : streamsMsgClass).getName(),
                   request);
   ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(),
                   request);
   String applyName = request.getParameter("applyName");
   // The cached list is fetched before the apply name is resolved; getApplyParamsListBean resolves
   // the name the same way on its own.
   ApplyParamsList paramsList = getApplyParamsListBean(pageInfo);
     
   if ((applyName == null)||(applyName.equals("")))
      applyName = getApplyName(pageInfo);
   
   ApplyAdminObject adminObject = 
          (ApplyAdminObject) getBean(pageInfo);
   String dispTag = request.getParameter("dispTag");
   // The tag section starts closed unless the request asks for it with dispTag.
   if ((dispTag ==null)||(dispTag.equals("")))
     dispTag = "false";
     
   if (event != null)
   {
     if (event.equals(HIDE_EVENT)){
         String sourceID= request.getParameter("source");
         // The source parameter must be present on hide and show; only the "headTag" source
         // changes the disclosure.
         if (sourceID.equals("headTag"))
           dispTag = "false";
     }
     else if (event.equals(SHOW_EVENT)){
         String sourceID= request.getParameter("source");
         if (sourceID.equals("headTag"))
           dispTag = "true";
     }

     // onSubmitForm returns null after a successful save, which is why the null check comes before
     // size().
     Hashtable errors = onSubmitForm(pageInfo);
     ResourceBundle  rbd = NLSUtil.getBundle
                   (((dbObjectMsgClass == null) ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(),
                   request);
     if (errors != null && errors.size() > 0)
     {
       errors.put("titleText", rbd.getString("DB_ERROR"));
       request.setAttribute("errors", errors);
     }
   }//event != null
   
     // The disclosure state is given both as a Boolean for the component and as the raw string for
     // links that carry it on.
     request.setAttribute("disclosedTag", Boolean.valueOf(dispTag));
     request.setAttribute("dispTag", dispTag);
      Hashtable hash = new Hashtable();
      hash.put("type", type);
      hash.put("target", target);
      hash.put("event", APPLY_HANDLERS_EVENT);
      hash.put("ctxType", "databases");
      hash.put("applyName",applyName);
      hash.put("dispTag", dispTag);
      String dispURL = URLUtil.getURL(baseURL, hash);
      request.setAttribute("displayDest", dispURL);
     
      request.setAttribute("TITLE",getPageTitle(pageInfo));
      String pageTitle = getWindowTitleText(pageInfo) + 
                           getPageTitle(pageInfo);
         
      request.setAttribute("WINDOW_TITLE",pageTitle);
      request.setAttribute("TARGET",target);
      request.setAttribute("TYPE",type);
      Hashtable htDataSource = getTableDataSourceList(pageInfo);
      // Registered as "paramsList" so the table can page through getUIXDataSource.
      htDataSource.put("paramsList", paramsList);
      request.setAttribute("paramsList", paramsList);
     
  } 
  
  /**
   * Builds the absolute URL of the apply main event. Apply name, info and error are added only
   * when extrainfo has entries, so a null or empty extrainfo gives just type, target and event.
   */
  private String getMainPageURL(PageInfo pageInfo,Hashtable extrainfo) 
   throws AdminObjectException, IOException
  {
     HttpServletRequest request = pageInfo.getServletRequest();
      String target = request.getParameter("target");
     String type = request.getParameter("type");  
     Hashtable hash = new Hashtable();
     hash.put("type", type);
     hash.put("target", target);
     hash.put("event", APPLY_MAIN_EVENT);
           
     if(extrainfo!=null && extrainfo.size()>0){       
       String applyName = request.getParameter("applyName");
       if ((applyName == null)||(applyName.equals("")))
          applyName = getApplyName(pageInfo);
    
       // Hashtable rejects null values, so this put throws when no apply name can be found.
       hash.put("applyName",applyName);
       
       if(extrainfo.containsKey("info")){
         String info = (String)extrainfo.get("info");         
         hash.put("info",info);
       }
       
       if(extrainfo.containsKey("error")){
         String error = (String)extrainfo.get("error");         
         hash.put("error",error);
       }
     }//extrainfo
     String mainPageURL = request.getContextPath() + URLUtil.getURL(baseURL, hash);
    
     return mainPageURL;
   }
   
   /**
    * Builds the absolute URL of the general handlers page; unlike getMainPageURL it always
    * includes the apply name, and it adds info or error from extrainfo.
    */
   private String getGenHandlersPageURL(PageInfo pageInfo,Hashtable extrainfo) 
   throws AdminObjectException, IOException
   {
     HttpServletRequest request = pageInfo.getServletRequest();
     String target = request.getParameter("target");
     String type = request.getParameter("type");  
     Hashtable hash = new Hashtable();
     hash.put("type", type);
     hash.put("target", target);
     hash.put("event", APPLY_HANDLERS_EVENT);
       
     String applyName = request.getParameter("applyName");
     if ((applyName == null)||(applyName.equals("")))
        applyName = getApplyName(pageInfo);
    
     hash.put("applyName",applyName);
       
     if(extrainfo!=null && extrainfo.size()>0){
       
       if(extrainfo.containsKey("info")){
         String info = (String)extrainfo.get("info");         
         hash.put("info",info);
       }
       
       if(extrainfo.containsKey("error")){
         String error = (String)extrainfo.get("error");         
         hash.put("error",error);
       }
     }
     String mainPageURL = request.getContextPath() + URLUtil.getURL(baseURL, hash);
     
     return mainPageURL;
   }
     
   
  /**
   * Works in two passes. Without "conf" it builds the yes and no links and the warning for the
   * event. With conf=yes it carries out the drop, stop or handler delete and redirects with an
   * info code. Any other conf value only sets the title.
   */
  private void onConfirmationPage(PageInfo pageInfo) 
   throws AdminObjectException, IOException {
       
    String pageName = pageInfo.getFileName();
    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter("event");
    String target = request.getParameter("target");
    String type = request.getParameter("type");      
    request.getSession();
     
    ResourceBundle rbs = NLSUtil.getBundle
                   (((streamsMsgClass == null) ? (streamsMsgClass = classForName("oracle.sysman.db.rsc.streams.StreamsMsg")) : streamsMsgClass).getName(),
                   request);
    ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(),
                   request);
   
    String applyName = request.getParameter("applyName");
    if ((applyName == null)||(applyName.equals("")))
       applyName = getApplyName(pageInfo);

    String conf = request.getParameter("conf");
    try{         
        
     
     request.setAttribute("TITLE",getPageTitle(pageInfo));

     if(conf != null && !conf.equals(""))
     {
       if(conf.equals("yes"))
       {
         // A drop redirects to the main page with info "deletedApply", which onMainPage formats
         // with the DELETED_APPLY text.
         if(event.equals(DROP_APPLY_EVENT)){
              ApplyMainBean mainBean = getApplyMainBean(pageInfo);
              mainBean.dropApply(applyName);
              Hashtable exinfo = new Hashtable();
              exinfo.put("info","deletedApply");
              String newURL = getMainPageURL(pageInfo,exinfo);
              
              pageInfo.getServletResponse().sendRedirect(newURL);
          }
          else if(event.equals(STOP_APPLY_EVENT)){
            ApplyMainBean mainBean = getApplyMainBean(pageInfo);
            mainBean.stopApply(applyName);
            
            Hashtable exinfo = new Hashtable();
            exinfo.put("info","stoppedApply");
            String newURL = getMainPageURL(pageInfo,exinfo);
            
            pageInfo.getServletResponse().sendRedirect(newURL);
          }
          
          else if (event.equals(DELETE_DDL_HANDLER_EVENT))
          {
            // Each handler delete names the handler by the same key that getApplyHandlers uses
            // ("ddlHandler", "msgHandler", "precommitHandler") and returns to the general handlers
            // page with the matching info code.
            ApplyAdminObject adminObject = getAdminObject(pageInfo);
            
            adminObject.deleteHandler("ddlHandler");
            
            Hashtable exinfo = new Hashtable();
            exinfo.put("info","ddl_handler");
            String newURL = getGenHandlersPageURL(pageInfo,exinfo);
           
            pageInfo.getServletResponse().sendRedirect(newURL);
            
          }else if (event.equals(DELETE_MSG_HANDLER_EVENT)){
            ApplyAdminObject adminObject = getAdminObject(pageInfo);
            
            adminObject.deleteHandler("msgHandler");
            
            Hashtable exinfo = new Hashtable();
            exinfo.put("info","msg_handler");
            String newURL = getGenHandlersPageURL(pageInfo,exinfo);
           
            pageInfo.getServletResponse().sendRedirect(newURL);
          }else if (event.equals(DELETE_PRECOMMIT_HANDLER_EVENT)){
            ApplyAdminObject adminObject = getAdminObject(pageInfo);
            
            adminObject.deleteHandler("precommitHandler");
            
            Hashtable exinfo = new Hashtable();
            exinfo.put("info","precommit_handler");
            String newURL = getGenHandlersPageURL(pageInfo,exinfo);
           
            pageInfo.getServletResponse().sendRedirect(newURL);
          }
            
       }
    }
    else
    {
      // The yes link repeats the current event with conf=yes, each value URL-encoded, so the
      // second request reaches the action branch above.
      String yesDest = request.getContextPath() + baseURL + "?conf=yes&event=" + 
      encodeParam(event) + "&applyName=" + 
            encodeParam(applyName) + "&target=" +  
            encodeParam(target) + "&type=" + 
            encodeParam(type);     
       
     String noDest;
     // By default No returns to the main page; the handler deletes change it to the general
     // handlers page below.
     noDest =  getMainPageURL(pageInfo,null);
     MessageFormat msgFmt;
     String msg;
         
     ApplyMainBean mainBean = getApplyMainBean(pageInfo);
	 
     if(event.equals(DROP_APPLY_EVENT)){
        // A drop is only offered for a process that is not enabled; an enabled one goes to the
        // error page with errorCode=dropEnabled, which shows the DROPENABLED message.
        if (!mainBean.isEnabled(applyName))  
          request.setAttribute("CONFMSG", rba.getString("DELETE_APPLY_WARN"));
        else
        {
           String errorUrl = request.getContextPath() + baseURL + 
                  "?event=" + ERROR_EVENT + "&errorCode=dropEnabled&target=" + encodeParam(target) + "&" + 
                  "type=" + encodeParam(type) + "&applyName=" + encodeParam(applyName);		  
          String errorPageURL = errorUrl;         
          pageInfo.getServletResponse().sendRedirect(pageInfo.
                getServletResponse().encodeRedirectURL(errorPageURL));
        }
     }
          
     else if(event.equals(STOP_APPLY_EVENT)){
       request.setAttribute("CONFMSG", rba.getString("STOP_APPLY_WARN"));
     }
     else if(event.equals(DELETE_DDL_HANDLER_EVENT)){
       
         // The handler warnings are MessageFormat patterns with the apply name as their only
         // argument.
         msgFmt = 
                  new MessageFormat(rba.getString("DELETE_DDL_HANDLER_WARN"));
           
         Object[] args = {applyName};
           
         msg = msgFmt.format(args);
        request.setAttribute("CONFMSG", msg);
       noDest = getGenHandlersPageURL(pageInfo,null);
     }
     else if(event.equals(DELETE_MSG_HANDLER_EVENT)){
       
         msgFmt = 
                  new MessageFormat(rba.getString("DELETE_MSG_HANDLER_WARN"));
           
         Object[] args = {applyName};
           
         msg = msgFmt.format(args);
        request.setAttribute("CONFMSG", msg);
       noDest = getGenHandlersPageURL(pageInfo,null);
     }
     else if(event.equals(DELETE_PRECOMMIT_HANDLER_EVENT)){
       
         msgFmt = 
                  new MessageFormat(rba.getString("DELETE_PRECOMMIT_HANDLER_WARN"));
           
         Object[] args = {applyName};
           
         msg = msgFmt.format(args);
        request.setAttribute("CONFMSG", msg);
        noDest = getGenHandlersPageURL(pageInfo,null);
     }

     request.setAttribute("YES",yesDest);
     request.setAttribute("NO",noDest);

     // Tells the page to render as a confirmation with the CONFMSG text and the YES and NO links.
     request.setAttribute("MSGTYPE","confirmation");
    }
}
 catch(Exception excnf){
            // A failure returns to the main page with errorInfo=conf; onMainPage then reads
            // ERRORINFO from the session and shows it as FAIL.
            String errorInfo = excnf.toString();
            request.getSession().setAttribute("ERRORINFO", errorInfo);
            String mainPageURL = request.getContextPath() + baseURL + 
             "?event=" + APPLY_MAIN_EVENT + "&errorInfo" + 
              "=conf" + "&target=" + target + 
              "&type=" + type;
         
           try{
          pageInfo.getServletResponse().sendRedirect(pageInfo.getServletResponse().
                             encodeRedirectURL(mainPageURL));
            }
         catch(Exception exio){
            if (s_log.isDebugEnabled())
            s_log.debug("Exception in setRequestAttributes() -> ", exio);
         }
 }      
  }
  
  /*
   * Method to handle requests on the Main Page
   */
  private void onMainPage(PageInfo pageInfo) 
   throws AdminObjectException, IOException {
 
    // Renders the main table of apply processes, starts a process when asked, and turns the info
    // and errorInfo parameters into a success or failure message. It also registers the main
    // bean's table model and sets the links to the other streams pages.
    String pageName = pageInfo.getFileName();
    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter("event");
    String target = request.getParameter("target");
    String type = request.getParameter("type");      
    request.getSession();
     
    ResourceBundle rbs = NLSUtil.getBundle
                   (((streamsMsgClass == null) ? (streamsMsgClass = classForName("oracle.sysman.db.rsc.streams.StreamsMsg")) : streamsMsgClass).getName(),
                   request);
    ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(),
                   request);
    //get the ApplyMainBean
    ApplyMainBean mainBean = 
            (ApplyMainBean) getBean(pageInfo); 
            
    // Link to the tablespace replication page, which can return here through
    // previousPage=applyMain.
    String ttsDest = request.getContextPath() +
       "/console/database/dist/streams/tts?event=replicateTTS&previousPage=applyMain&" +
       "target=" + encodeParam(target) + "&type=" + encodeParam(type);

    request.setAttribute("TTSLINK", ttsDest);
    
    String action = request.getParameter("action");
    String info = request.getParameter("info");
    String errorInfo = request.getParameter("errorInfo");      

    //For events on ApplyMain table
    String applyName = "";
    // When any event is present the apply name comes from the selected row of the main table, not
    // from the "applyName" parameter.
    if(event != null)
    {
      //Get the applyName from the selected row index
      applyName = getApplyName(pageInfo);
      

      if(event.equals(START_APPLY_EVENT))
      {
        // The process is started only when its current status is not ENABLED (compared ignoring
        // case); otherwise the alreadyRunning message is shown and nothing is started.
        try{
          // If status is not enabled
          
          String status = mainBean.getCurrentStatus(applyName);
          if(!status.equalsIgnoreCase("ENABLED"))
          {
            
            //call the startApply method of mainbean
            mainBean.startApply(applyName);
            
            Hashtable exinfo = new Hashtable();
            // The start is reported in this same response: info is set locally and the message
            // block below formats it, without any redirect.
            info = "startedApply";
                        
            String newURL = getMainPageURL(pageInfo,exinfo);
          }
          else
            info = "alreadyRunning";
        }
        catch(Exception exst){
          // A failed start sets errorInfo to "conf" and leaves the exception text in the session,
          // so the FAIL block below shows it in this response.
          errorInfo = "conf";
          request.getSession().setAttribute("ERRORINFO", exst.toString());
          
          
        }
      }
      
       if (event.equals(APPLY_MAIN_EVENT) || event.equals(START_APPLY_EVENT))
       {
         
          // After a start, or on the plain main event, the data is reloaded so the table shows the
          // new status; paging and sorting keep the loaded data.
          mainBean.refreshData();
          
       }
         
    }

    String msg = "";

    MessageFormat msgFmt;
        
    if (info != null && (!info.equals(""))) 
    {
      // Redirects that carry info also carry applyName; without it the selected row is used.
      applyName = request.getParameter("applyName");
      if(applyName == null)
        //Get the applyName from the selected row index 
        applyName = getApplyName(pageInfo);

      // Each info code is formatted with the apply name; for example "stoppedApply" with APP1
      // gives the STOPPED_APPLY text with APP1 filled in. An unknown code leaves msg empty but
      // still sets SUCC and display.
      if (info.equals("paramsUpdated"))
      {
        msgFmt = new MessageFormat(rba.getString("PARAMS_UPDATED"));

        Object[] args = {applyName};
      
        msg = msgFmt.format(args);
      }
      if (info.equals("paramsDefault"))
      {
        msgFmt = new MessageFormat(rba.getString("PARAMS_DEFAULT"));

        Object[] args = {applyName};
      
        msg = msgFmt.format(args);
      }
      if (info.equals("handlersUpdated"))
      {
        msgFmt = new MessageFormat(rba.getString("HANDLERS_UPDATED"));

        Object[] args = {applyName};
      
        msg = msgFmt.format(args);
      }
      if (info.equals("startedApply"))
      {
        
        msgFmt = new MessageFormat(rba.getString("STARTED_APPLY"));

        Object[] args = {applyName};
      
        msg = msgFmt.format(args);
      }
      if (info.equals("alreadyRunning"))
      {
        
        msgFmt = new MessageFormat(rba.getString("ALREADY_RUNNING_ERROR"));

        Object[] args = {applyName};
      
        msg = msgFmt.format(args);
      }
      if (info.equals("stoppedApply"))
      {
        
        msgFmt = new MessageFormat(rba.getString("STOPPED_APPLY"));

        Object[] args = {applyName};
      
        msg = msgFmt.format(args);
      }
      if (info.equals("deletedApply"))
      {
        
        msgFmt = new MessageFormat(rba.getString("DELETED_APPLY"));

        Object[] args = {applyName};
      
        msg = msgFmt.format(args);
      }
      // Set success message
      request.setAttribute("SUCC", msg);
      // alreadyRunning is shown with the "information" display style; every other info code uses
      // "true".
      if(info.equalsIgnoreCase("alreadyRunning")){
        request.setAttribute("display", "information");
      }
      else{
      request.setAttribute("display", "true");
      }  
    }

    String errorMsg = "";
    if (errorInfo != null && (!errorInfo.equals("")))
    {
      // Only errorInfo "conf" has text, taken from the session; any other non-empty value shows
      // the error style with an empty message.
      if(errorInfo.equals("conf")){
        errorMsg = (String) request.getSession().getAttribute("ERRORINFO");
      }
       
      request.setAttribute("FAIL", errorMsg);
      request.setAttribute("display", "error");
    }
      
      
      request.setAttribute(DEFAULT_BEAN, mainBean);
      
      Hashtable hashc = new Hashtable();
      hashc.put("type", type);
      hashc.put("target", target);
      hashc.put("event", "captureMain"); 
      String captureDest = request.getContextPath() +
                           URLUtil.getURL("/console/database/dist/streams/capture", hashc);
                      
      Hashtable hashp = new Hashtable();
      hashp.put("type", type);
      hashp.put("target", target);
      hashp.put("event", "propagateMain"); 
      String propDest = request.getContextPath() +
                           URLUtil.getURL("/console/database/dist/streams/propagate", hashp);
       
      // The apply link of the streams navigation is the main page URL without extra parameters.
      String applyDest = getMainPageURL(pageInfo,null);
      Hashtable hashq = new Hashtable();
      hashq.put("type", type);
      hashq.put("target", target);
      hashq.put("otype", "schema"); 
      hashq.put("objectType", "QUEUE"); 
      String msgDest = request.getContextPath() +
                           URLUtil.getURL("/console/database/dist/streams/queue", hashq);

      Hashtable hashs = new Hashtable();
      hashs.put("type", type);
      hashs.put("target", target);
      hashs.put("event", "configStrm");
      hashs.put("previousPage","applyMain");	  
      String setupDest = request.getContextPath ()+
                           URLUtil.getURL("/console/database/dist/streams/setup", hashs);
                           
      Hashtable hashr = new Hashtable();
      hashr.put("type", type);
      hashr.put("target", target);
      hashr.put("event", "removeStreams");
      hashr.put("backURL","applyMain");  
      String remDest = request.getContextPath() +
                           URLUtil.getURL("/console/database/dist/streams/streams", hashr);
 
      request.setAttribute("CAPTUREDEST",captureDest);
      request.setAttribute("PROPAGATEDEST",propDest);
      request.setAttribute("APPLYDEST",applyDest);
      request.setAttribute("MSGDEST",msgDest);
      request.setAttribute("SETUPLINK",setupDest);
      request.setAttribute("REMOVELINK",remDest);
    
      // Registered as "applyUIDataSource", the same name that makes getBean answer with the main
      // bean for table requests.
      Hashtable htDataSource = getTableDataSourceList(pageInfo);
      htDataSource.put("applyUIDataSource", 
                       mainBean.getApplyUIDataSource());
       
       // The window title uses the STRM_MSG text instead of getPageTitle.
       String pageTitle = getWindowTitleText(pageInfo) +
                            rba.getString("STRM_MSG");
         
       request.setAttribute("WINDOW_TITLE",pageTitle);
   }
/**
 * Executes queued errors. With all set, one call handles the whole queue; otherwise each checked
 * row is turned into an absolute row and executed in turn. The result is true when at least one
 * execution reported success.
 */
private boolean executeErrors(HttpServletRequest request, 
                              ApplyAdminObject adminObject, boolean all) 
 throws AdminObjectException
 {
   if(s_log.isDebugEnabled())
     s_log.debug("ApplyController : executeErrors -> IN" );

   boolean bExecuted = false;

   if(all){
     return adminObject.executeAllErrors();
   }
   else{
     //Get the array of indexes specified in the checkbox
       ServletRequestDataSet dset = new ServletRequestDataSet(request, "errorList");

       int[] selectedIndices = MultipleSelectionBean.getSelectedIndices(dset);

       for (int i=0; i < selectedIndices.length; i++)
       {
         // Checkbox indices count from 0 on the page and the start index from 1. Example: page
         // start 11 with rows 0 and 3 checked gives rows 10 and 13.
         int xcRow = (adminObject.getErrorList(request.getParameter("target"),
                                               request.getParameter("type")).getStartIndex()-1) + 
           (selectedIndices[i]);
       
         
         boolean execSucc = adminObject.executeErrors(xcRow);
         // The call comes before the OR in its own statement, so every selected row is executed
         // whatever earlier rows returned.
         bExecuted = bExecuted || execSucc;
         
       }
       // The list is repopulated once, after the loop, so the start index read inside the loop is
       // the same for every selected row.
       adminObject.populateErrorList();      
   }
   if(s_log.isDebugEnabled())
     s_log.debug("ApplyController : executeErrors -> OUT" );

   return bExecuted;
  }
 
 /**
  * Deletes queued errors in the same way as executeErrors: one call for all, or each checked row
  * turned into an absolute row, then one repopulation. The result is true when any delete
  * succeeded.
  */
 private boolean deleteErrors(HttpServletRequest request, 
                              ApplyAdminObject adminObject, boolean all) 
 throws AdminObjectException
 {
   if(s_log.isDebugEnabled())
     s_log.debug("ApplyController : deleteErrors -> IN" );

   boolean bDeleted = false;

   if(all){
     return adminObject.deleteAllErrors();
   }
   else{
     //Get the array of indexes specified in the checkbox
       ServletRequestDataSet dset = new ServletRequestDataSet(request, "errorList");

       int[] selectedIndices = MultipleSelectionBean.getSelectedIndices(dset);

       for (int i=0; i < selectedIndices.length; i++)
       {
         if(s_log.isDebugEnabled())
    s_log.debug("ApplyController : executeErrors -> no "+selectedIndices[i]);   
         

         // Same row arithmetic as executeErrors: start index minus one plus the page-relative
         // checkbox index.
         int delRow = adminObject.getErrorList(request.getParameter("target"),
                                               request.getParameter("type")).getStartIndex()-1 + 
                                               selectedIndices[i];
       
         
         boolean deletedSucc = adminObject.deleteErrors(delRow);
         bDeleted = bDeleted || deletedSucc;
         
       }
       adminObject.populateErrorList();      
   }
   if(s_log.isDebugEnabled())
     s_log.debug("ApplyController : deleteErrors -> OUT" );

   return bDeleted;
  }


  
  /**
   * Saves the posted handlers for the first four rows of the handler list, one operation per row.
   * Each row posts dmlHandler, errorHandler, generalDmlHandler and generalErrorHandler fields
   * named "handlersList:<field>:<row>". The handler list is reloaded only when something changed.
   */
  private boolean editDmlErrorHandlers(HttpServletRequest request, 
                                       ApplyAdminObject adminObject) 
                                       throws AdminObjectException
  {
    HandlerList hList = adminObject.getHandlerList();
    String schemaName = request.getParameter("schemaName");
    String tableName = request.getParameter("tableName");
      
    boolean bChanged = false;                                       
    
    //Get the dml and error handler for each operation name
    //Call the corresponding admin object methods to update
      
    for(int i=0; i<4; i++)
    {
      // Column 0 of each row holds the operation name that setDMLHandler receives.
      String opName = (String) hList.getDataAt(i,0);
      
      String dmlHandler = request.getParameter("handlersList:dmlHandler:"+
        i);
      
      // The last two arguments differ per field: "N","N" for dmlHandler, "N","Y" for errorHandler,
      // "Y","N" for generalDmlHandler and "Y","Y" for generalErrorHandler.
      boolean bChangedD = adminObject.setDMLHandler(schemaName, tableName, 
        opName, dmlHandler, "N", "N");
      
      String errorHandler = request.getParameter("handlersList:errorHandler:"+
        i);
      boolean bChangedE = adminObject.setDMLHandler(schemaName, tableName, 
        opName, errorHandler, "N", "Y");

	  String generalDmlHandler = request.getParameter("handlersList:generalDmlHandler:"+i);

      boolean bChangedGD = adminObject.setDMLHandler(schemaName, tableName, 
        opName, generalDmlHandler, "Y", "N");
		
	  String generalErrorHandler = request.getParameter("handlersList:generalErrorHandler:"+
        i);		
		
      boolean bChangedGE = adminObject.setDMLHandler(schemaName, tableName, 
        opName, generalErrorHandler, "Y", "Y");	
		
	  if(s_log.isDebugEnabled())
		s_log.debug("ApplyController.editDmlErrorHandlers() -> "+
                "opName : "+ opName+",bChangedD:"+bChangedD+ ",bChangedE: "+
                bChangedE+" ,bChangedGD:"+bChangedGD+ " ,bChangedGE:"+bChangedGE);
                
      // All four setDMLHandler calls run in their own statements before this OR, so none is
      // skipped when an earlier one already reported a change.
      bChanged = bChanged || bChangedD || bChangedE || bChangedGD || bChangedGE ;
    }
    
    if(bChanged){
      adminObject.populateHandlerList(schemaName,tableName);
    }
    
    return bChanged;
  }                                            
                                           
  // Helper method to get elements from the DataSource
  private String getApplyName(PageInfo pageInfo)
   throws AdminObjectException
  {
    // Returns the apply name of the row selected in the main table, or null when no row is
    // selected.
    String applyName = null; 
    
    ApplyMainBean mainBean = getApplyMainBean(pageInfo);
    
    if (mainBean != null)
    {
      //get selected row id 
      int selectedRow = getSelectedIndex(pageInfo, "applyUIDataSource");
       
      // A negative index means no row is selected, and the result stays null.
      if (selectedRow >= 0)
        applyName = mainBean.getApplyName(selectedRow);
    
    }

    return applyName;
  }
  

/**
 * Checks that a parameter value is a whole number in the allowed range and records a message from
 * the capture message bundle under the parameter's name. MAXIMUM_SCN, TIME_LIMIT,
 * TRANSACTION_LIMIT and TXN_LCR_SPILL_THRESHOLD also accept INFINITE, and STARTUP_SECONDS accepts
 * INFINITE or 0. TRACE_LEVEL accepts 0, and the rest need a value above 0.
 */
private void posIntegerCheck(String paramName,String paramValue, Hashtable errors,
                             HttpServletRequest request)
{
          
     boolean isInt = false;

     String key = "ENTER_POS_INT";
            
     if(paramName.equalsIgnoreCase("MAXIMUM_SCN") ||
        paramName.equalsIgnoreCase("TIME_LIMIT") ||
        paramName.equalsIgnoreCase("TRANSACTION_LIMIT")||
        paramName.equalsIgnoreCase("TXN_LCR_SPILL_THRESHOLD")
       )
     {
       key = "POSINT_OR_INFINITE";
     }

     if (paramName.equalsIgnoreCase("STARTUP_SECONDS"))
         key = "POSINT_OR_0_INFINITE";
            
     // The value is parsed unless the key allows INFINITE and the value is INFINITE in any case;
     // for example TIME_LIMIT "infinite" passes without parsing.
     if ( !(key.equalsIgnoreCase("POSINT_OR_INFINITE") ||
            key.equalsIgnoreCase("POSINT_OR_0_INFINITE")) ||
          !paramValue.equalsIgnoreCase("INFINITE"))
     {
       try
       {
         // Values outside the long range, or that are not numbers, throw NumberFormatException and
         // are rejected. Examples: PARALLELISM "0" fails with ENTER_POS_INT, STARTUP_SECONDS "0"
         // passes, and TIME_LIMIT "0" fails with POSINT_OR_INFINITE.
         long i = Long.parseLong(paramValue);
         // TRACE_LEVEL is matched by exact case here, while the names above are compared ignoring
         // case.
         if(key.equalsIgnoreCase("POSINT_OR_0_INFINITE") ||
            paramName.equals("TRACE_LEVEL"))
         {
           if( i >= 0)
             isInt = true;
           
         }
         else if( i > 0)
             isInt = true;
         
       }
       catch(NumberFormatException ex)
       {
         isInt = false;
       }
     }
     else
     {
       isInt = true;
     }

     if(!isInt)
     {
       ResourceBundle rbc = NLSUtil.getBundle
                   (((captureMsgClass == null) ? (captureMsgClass = classForName("oracle.sysman.db.rsc.streams.CaptureMsg")) : captureMsgClass).getName(), request);
                   
       MessageFormat msgFmt = new MessageFormat(rbc.getString(key));
         
       Object[] args = {paramName};
       String msg = msgFmt.format(args);
       // The error is keyed by the parameter name, so each parameter has at most one message.
       errors.put(paramName, msg);
     }
  }
  

/**
 * Puts the title and the message under the given name into the errors table, and exposes the
 * message type and the table as request attributes.
 */
public void setErrorMessage(HttpServletRequest request, 
                              String message, 
                              String type,
                              String title,
                              Hashtable errors,
                              String name)
 {
     
     errors.put("titleText", title);
     errors.put(name, message);
     request.setAttribute("messageType", type);
     request.setAttribute("errors", errors);
     
}
    
  /**
   * Handles a refresh of a statistics page. The refresh choices are set up first, then the admin
   * object reloads the statistics of the page named by "pageName". That page is returned for
   * rendering, or null for a manual reload or a failure.
   */
  protected String onRefreshStatistics(PageInfo pageInfo) 
  { 
	setupRefreshChoices(pageInfo);
    String currentPage=null;
    HttpServletRequest request = pageInfo.getServletRequest();   
    try{  
      String pageName;

      pageName = request.getParameter("pageName");

      // The admin object is fetched before the page name is checked, so a failure to get it
      // redirects to the error page even on a manual reload.
      ApplyAdminObject adminObject = getAdminObject(pageInfo);
      
      if(pageName == null || pageName.trim().equals("")) {
      // Must be a manual reload.  Don't bother udating the adminobject.
      } else {
        currentPage = pageName;
        // Each statistics page has its own refresh method; a page name that matches none of them
        // is still returned, without refreshing anything.
        if(currentPage.equals(QUEUE_STATS_PAGE)){
          adminObject.refreshStatsBean();
        } else if (currentPage.equals(COORD_STATS_PAGE)){
          adminObject.refreshCoordStatsBean();
        } else if (currentPage.equals(READER_STATS_PAGE)){
          adminObject.refreshReaderStatsBean();
        } else if (currentPage.equals(SERVER_STATS_PAGE)){
          adminObject.refreshServerStatsBean();
        } else if (currentPage.equals(SERVER_DETAILS_PAGE)){
          adminObject.refreshServerDetailsBean();
        }
      }
	  
      if (s_log.isDebugEnabled()){
         s_log.debug(" #### ApplyController:onRefreshStatistics() : currentPage: " + currentPage);
      }

    }catch(Exception ex){ 
      if (s_log.isDebugEnabled())
         s_log.debug("Exception in getUIXDataSource() -> ", ex);
      String errorInfo = ex.toString();
      request.getSession().setAttribute("ERRORINFO", errorInfo);
      String target = request.getParameter("target");
      String type = request.getParameter("type");
      String errorUrl = request.getContextPath() + baseURL + 
                  "?event=" + ERROR_EVENT + "&target=" + target + "&" + 
                  "type=" + type;
      String errorPageURL = request.getContextPath() + baseURL + "?event=" +
             ERROR_EVENT + "&target=" + target + "&type=" + type;
         
         try{
            pageInfo.getServletResponse().sendRedirect(pageInfo.
                getServletResponse().encodeRedirectURL(errorPageURL));
         }
         catch(Exception exio){
            if (s_log.isDebugEnabled())
            s_log.debug("Exception in setRequestAttributes() -> ", exio);
         }                                       
     }
  
	return currentPage;  
  } 
  
  /**
   * Sets the refresh choice and the auto-refresh URL for the statistics pages. With no
   * "refreshHome" parameter the choice is manual and automatic refresh is off; any value other
   * than REAL_TIME_MANUAL, such as "RT_60", switches it on.
   */
  protected void setupRefreshChoices (PageInfo pageInfo){
    HttpServletRequest request = pageInfo.getServletRequest();

    String choice = request.getParameter("refreshHome");
    if (choice == null) {
      request.setAttribute( "refreshHomeSelected", REAL_TIME_MANUAL ) ;
      request.setAttribute( "autoHomeRefresh", "false" ) ;
    } else {
      request.setAttribute( "refreshHomeSelected", choice ) ;
      // The choice is compared by exact value against REAL_TIME_MANUAL.
      request.setAttribute( "autoHomeRefresh", REAL_TIME_MANUAL.equals( choice  ) ? "false" : "true" ) ;
    }
    // Set the URL that will be used by the JavaScript auto refresh function.
    String autoRefreshUrl = request.getContextPath() + baseURL + "?event=" +
      REFRESH_QSTATS_EVENT + super.getTargetInfoForLink(pageInfo)  + 
	  "&applyName=" + encodeParam(request.getParameter("applyName")) +
      "&pageName=" + encodeParam(request.getParameter("pageName")) + "&refreshHome=" + 
      encodeParam(request.getParameter("refreshHome")); 
          
    // The URL repeats the refresh event with the current apply name, page name and choice;
    // encodeParam turns a missing value into the text "null".
    request.setAttribute("autoRefreshUrl", autoRefreshUrl); 
  }
  
  public  String getHelpTopic(PageInfo pageInfo)
  {
	  // Returns the help topic for the rendered page, or null when the page has none. On the
	  // confirmation page the topic depends on the event, and handler deletes get no topic.
	  String pageName = pageInfo.getFileName ();
	  String topic = null;
	  if (pageName.equals(APPLY_MAIN_PAGE) ) 
	  	topic = "strms_cs_apply_page";
	  else if( pageName.equals(APPLY_PARAMS_PAGE)  )
		topic =  "strms_cs_apply_edit";
	  else if( pageName.equals(APPLY_DETAILS_PAGE)  )
		topic =  "strms_cs_apply_details";
  	 else if( pageName.equals(QUEUE_STATS_PAGE))
		topic = "strms_cs_apply_stats_queue";
	 else if( pageName.equals(READER_STATS_PAGE ))
		topic = "strms_cs_apply_stats_reader";
	 else if( pageName.equals(COORD_STATS_PAGE ) )
		topic = "strms_cs_apply_stats_coordinator";
	 else if( pageName.equals(SERVER_STATS_PAGE ))
		topic = "strms_cs_apply_stats_server";
	 else if( pageName.equals(SERVER_DETAILS_PAGE))
		topic = "strms_cs_apply_server_details";
	 else if( pageName.equals(APPLY_HANDLERS_PAGE ) )
		topic = "strms_cs_apply_handlers_gen";
	 else if( pageName.equals(DML_ERROR_HANDLERS_PAGE ))
		topic = "strms_cs_apply_handlers_dml";
	 else if( pageName.equals(ADD_DML_ERROR_HANDLERS_PAGE))
		topic = "strms_cs_apply_handler_add";
	 else if( pageName.equals(APPLY_ERRORS_PAGE ) )
		topic = "strms_cs_apply_errors";
	 else if( pageName.equals(VIEW_ERROR_LCRS_PAGE ))
		topic = "strms_cs_apply_errors_view";
	 else if( pageName.equals(COMPARE_VAL_PAGE  ))
		topic = "strms_cs_apply_errors_compare";
	 else if( pageName.equals(CONFIRMATION_PAGE ))	
	 {
		HttpServletRequest request = pageInfo.getServletRequest();
	    String event = request.getParameter(  "event" ) ;
		if( event.equals( STOP_APPLY_EVENT ) )
			topic = "strms_cs_apply_stop_confirm";
		else if( event.equals( DROP_APPLY_EVENT ) )
			topic = "strms_cs_apply_delete_confirm";
		else 
		{
			topic = null;
		}
		
	 }
	 else if( pageName.equals(  MODIFY_HANDLERS_PAGE ) )
	 	topic = "strms_cs_apply_handlers_manage";
	 else
	 	topic = null;
		
	  return topic;
  }
  
  
  /**
   * Returns the parameter list of one apply process, cached under
   * "ApplyParamsList_<user>_<applyName>". It is populated only when first created; later calls
   * only reset its locale. On an exception the result is null, or an uncached list when
   * populateList itself failed, so the next call tries again.
   */
  public ApplyParamsList getApplyParamsListBean(PageInfo pageInfo)  
  {
	  HttpServletRequest request = pageInfo.getServletRequest();

	  String applyName = request.getParameter("applyName");

	  ApplyParamsList mainBean = null;
	  try{
	  if ((applyName == null)||(applyName.equals("")))
	    applyName = getApplyName(pageInfo);
     
	   mainBean = 
        (ApplyParamsList) getCachedObject(pageInfo,"ApplyParamsList_"+
      getEMConnection(pageInfo).getUsername()+"_"+applyName);

		if (mainBean == null)
		{
			mainBean = new ApplyParamsList(getEMConnection(pageInfo),applyName, 
			                                NLSUtil.getClientLocale(request));
            
			mainBean.populateList();

			setCachedObject(pageInfo,"ApplyParamsList_"+
			getEMConnection(pageInfo).getUsername()+"_"+applyName, mainBean);
		}
		mainBean.setLocale(NLSUtil.getClientLocale(request));
		
			
	  }
	  catch(Exception ex){
	    if (s_log.isDebugEnabled())
                      s_log.debug("Exception creating ApplyParamsList "+
                        ":: getApplyParamsListBean method " + ex.toString());
	  }
      return mainBean;
  }
  
  /**
   * Applies a form post on the params page and returns the errors table, or null after a
   * successful save; other pages go to the superclass. Posted values are copied into the list
   * first, so a save validates what the user typed, and revert and restore defaults work on the
   * list after that copy.
   */
  public Hashtable onSubmitForm(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
     
    String pageName = request.getParameter("pageName");
     
    String event = request.getParameter( "event" );
     
    Hashtable errors = new Hashtable();
    
    ResourceBundle rbs = NLSUtil.getBundle
                   (((streamsMsgClass == null) ? (streamsMsgClass = classForName("oracle.sysman.db.rsc.streams.StreamsMsg")) : streamsMsgClass).getName(), request);
                                               
    ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(), request);
                         
    ResourceBundle rbd = NLSUtil.getBundle
                   (((dbObjectMsgClass == null) ? (dbObjectMsgClass = classForName("oracle.sysman.db.rsc.DBObjectMsg")) : dbObjectMsgClass).getName(), request);
                         
    if(pageName.equals(APPLY_PARAMS_PAGE) )
    {
       
      ApplyParamsList paramList = getApplyParamsListBean(pageInfo);
      String lengthStr = "paramsList.length";
      String lengthValue = request.getParameter( lengthStr );
      // Without "paramsList.length" the form is assumed to hold 25 rows.
      int numRows = 25;
      if( lengthValue != null )
         numRows = Integer.parseInt( lengthValue );
      // The list start index counts from 1; subtracting 1 turns posted row numbers into list rows.
      int startIndex = paramList.getStartIndex()-1;
      // Only rows that exist in the list are updated
      int rowCount = paramList.getRowCount();
      
      for( int i = 0; i<numRows; i++ )
      {
        String paramValue = request.getParameter( "paramsList:paramValueIndex:"+ i );
        int rowIndex = i+startIndex;

        // Fields not posted, and fields past the end of the list, are ignored. Example: with 40
        // rows and a start at row 25, fields 15 to 24 would map to rows 40 to 49 and are dropped.
        if(rowIndex<rowCount && paramValue != null){
          paramList.setData(rowIndex, 1, paramValue );
        }
      } 
       
       
      // An empty or missing apply tag leaves the list's current tag unchanged.
      String applyTag = request.getParameter("applyTag");
      if(applyTag != null && !applyTag.equals(""))
      {
        paramList.setApplyTag(applyTag);
      }      
       
      // On save the whole list is validated, not only the posted rows. Parameters and tag are
      // written only when there are no errors, and the counts of changed items are added up so
      // that zero changes shows NO_CHANGES_MADE instead of PARAMS_UPDATED.
      if( event.equals( APPLY_EVENT ) )
      {
         errors = validateApplyParams( pageInfo );
	 int affectedParams = 0;
         if( errors.size() <= 0 )
         {
            affectedParams = paramList.updateParamsList( errors );
	    affectedParams += paramList.updateApplyTag(errors);
                               
           try
           {
              // The list is reloaded after writing, so the page shows the stored values.
              paramList.populateList();
           }
           catch( Exception ex )
           {
              // A reload failure is recorded under the localized ERROR text as its key, which
              // keeps it beside the per-parameter messages.
              errors.put( rbs.getString("ERROR"), ex.toString() );
           }
         }
          
         if( errors.size() <= 0 )
         {
	    String key = "PARAMS_UPDATED";
	    if (affectedParams == 0)
	    {
	      key = "NO_CHANGES_MADE";
	    }
            MessageFormat msgFmt = new MessageFormat(rba.getString(key));
            Object[] args = {paramList.getApplyName()};
            String msg = msgFmt.format(args);
            Hashtable info = new Hashtable();
            info.put("titleText", rbd.getString("INFORMATION"));
            info.put("mainText", msg);
            request.setAttribute("info", info);
            // Null tells onApplyParamsPage that there are no errors to show; the information
            // message is already on the request.
            return null;
         }
       }
       else if( event.equals( RESTORE_DEFAULTS_EVENT ) )
       {
         // Restore defaults returns the errors table even when it is empty; onApplyParamsPage
         // shows it only when it has entries.
         paramList.restoreDefaultParams(errors);
          
         try
         {
            paramList.populateList();
         }
         catch( Exception ex )
         {
            errors.put(rbs.getString("ERROR" ), ex.toString() );
         }
         if( errors.size() <= 0 )
         {
            MessageFormat msgFmt = 
               new MessageFormat(rba.getString("PARAMS_DEFAULT"));
            Object[] args = {paramList.getApplyName()};
            String msg = msgFmt.format(args);
            Hashtable info = new Hashtable();
            info.put("titleText", rbd.getString("INFORMATION"));
            info.put("mainText", msg);
            request.setAttribute("info", info);
         }
       }
       else if( event.equals( REVERT_EVENT ) )
       {
          // Revert discards the values copied in from the form and sets no message.
          paramList.revertToOriginal();
       }
       return errors;
    }
     
    return super.onSubmitForm( pageInfo);
  }
  
  /**
   * Validates every row of the cached parameter list and returns a table of messages keyed by
   * parameter name, which is empty when all values pass. PARALLELISM must be a positive integer,
   * and COMMIT_SERIALIZATION must be FULL or NONE. The four flag parameters must be Y or N, names
   * starting with "_" are not checked, and all other names go through posIntegerCheck.
   */
  private Hashtable validateApplyParams( PageInfo pageInfo )
  {
    Hashtable errors = new Hashtable();
    HttpServletRequest request = pageInfo.getServletRequest();

    ResourceBundle rbs = NLSUtil.getBundle
                    (((streamsMsgClass == null) ? (streamsMsgClass = classForName("oracle.sysman.db.rsc.streams.StreamsMsg")) : streamsMsgClass).getName(), request);
    
    ResourceBundle rbc = NLSUtil.getBundle
                   (((captureMsgClass == null) ? (captureMsgClass = classForName("oracle.sysman.db.rsc.streams.CaptureMsg")) : captureMsgClass).getName(), request);
                                     
    ResourceBundle rba = NLSUtil.getBundle
                   (((applyMsgClass == null) ? (applyMsgClass = classForName("oracle.sysman.db.rsc.streams.ApplyMsg")) : applyMsgClass).getName(), request);

    ApplyParamsList paramList = getApplyParamsListBean(pageInfo);

    String applyName = paramList.getApplyName();

    //Loop through all rows
    for( int i = 0; i < paramList.getRowCount(); i++ )
    {
       
      String paramName = (String) paramList.getDataAt(i,0);
      String paramValue = (String) paramList.getDataAt(i,1);


     
      // Value comparisons ignore case, so "full" or "y" pass; the four flag names below are
      // matched by exact case.
      if( paramName.equalsIgnoreCase( "PARALLELISM" ) )
      {                  
         //paramValue should be positive integer
         posIntegerCheck(paramName,paramValue,errors,request);
      }
      else if( paramName.equalsIgnoreCase("COMMIT_SERIALIZATION"))
      {
        if( !paramValue.equalsIgnoreCase("FULL") &&
	        !paramValue.equalsIgnoreCase("NONE"))
          {
	    MessageFormat msgFmt = 
              new MessageFormat(rba.getString("FULL_OR_NONE"));
            Object[]args = {paramName};
            String msg = msgFmt.format(args);
            errors.put(paramName, msg);
           }
      }
      else if( paramName.equals( "WRITE_ALERT_LOG") ||
               paramName.equals("DISABLE_ON_LIMIT") ||
               paramName.equals("DISABLE_ON_ERROR") ||
               paramName.equals("ALLOW_DUPLICATE_ROWS"))
      {
	   if(!paramValue.equalsIgnoreCase("Y") &&
              !paramValue.equalsIgnoreCase("N"))
           {
            MessageFormat msgFmt = 
              new MessageFormat(rbc.getString("Y_OR_N"));
            Object[]args = {paramName};
            String msg = msgFmt.format(args);
            errors.put(paramName, msg);
           }
            
      }
      else
      {
	// skip hidden parameter starting with _
	if( !paramName.startsWith("_") )
       	 posIntegerCheck(paramName,paramValue,errors,request);
      }
    }
    return errors;
  }
    /**
     * URL-encodes a value as UTF-8. String.valueOf turns null into the text "null", and the
     * empty-string fallback is only for UnsupportedEncodingException, which the platform's
     * required UTF-8 support does not raise.
     */
    private static String encodeParam(String value) {
	try {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	} catch (UnsupportedEncodingException e) {
		return "";
	}
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the lookups
     * above need no throws clause and a missing class stops the request.
     */
    static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
