/*
 * Servlet controller for the pages that list, create, edit and delete subscribers of a Streams
 * queue. One SubscribersList bean backs both list pages. It is cached under a key built from the
 * queue schema, table and name (see getCachedKey). Persistent queues go through the inherited
 * admin-object flow with a Subscriber bean. Non-persistent queues are edited in place through the
 * addRow, applynp, deleteNP and doDeleteNP events. handleEvent copies the selected row into
 * request attributes before delegating, and onEvent maps each event to a page path or a forward.
 * setRequestAttributes, getHeader and getNavigatorPath then prepare display attributes, header and
 * breadcrumbs for the chosen page.
 */
package oracle.sysman.db.adm.dist.streams;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.db.adm.DBObjectLinkFactory;
import oracle.sysman.db.adm.RootController;
import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.admObj.AdminObject;
import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.admObj.AdminObjectFactory;
import oracle.sysman.emSDK.nav.Link;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.http.Em2goUtil;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.DBObjectCommandHandler;
import oracle.sysman.emo.adm.DBObjectDescriptor;
import oracle.sysman.emo.adm.DBObjectDescriptors;
import oracle.sysman.emo.adm.Validation;
import oracle.sysman.emo.dist.streams.subscriber.Subscriber;
import oracle.sysman.emo.dist.streams.subscriber.SubscriberAttributes;
import oracle.sysman.emo.dist.streams.subscriber.SubscribersList;

import org.apache.log4j.Category;

public class QueueSubscriberController extends StreamsController {
    /**
     * Debug messages are built only inside isDebugEnabled checks, so their string concatenation
     * costs nothing when debug logging is off.
     */
    private static final Category s_log = Category.getInstance("eml.streams");

    /**
     * Page file names are compared both with PageInfo.getFileName() and with the pageName request
     * parameter to pick beans, help topics, headers and breadcrumbs.
     */
    private static final String SUBSCRIBERS_LIST_PAGE = "/database/dist/streams/queue/subscr/subscribersList";
    private static final String NP_SUBSCRIBERS_LIST_PAGE = "/database/dist/streams/queue/subscr/npSubscribersList";
    /**
     * Redisplay target relative to the context path; confirmation, back, cancel, delete and
     * database-link return URLs all point here.
     */
    private static final String SUBSCRIBERS_REDISPLAY_PAGE = "/console/database/dist/streams/queueSubscriber";
    /**
     * Comma-separated names for ParamUtil.appendParams, which copies their current request values
     * onto a URL so the queue context survives the round trip back to this controller.
     */
    private static final String REDISPLAY_PAGE_PARAMS = "target,type,otype, oname, objectType,QTYPE,QNAME, QTABLENAME, IS_SECURE_QTABLE, QSCHEMA";
    /**
     * Same queue context as the redisplay list but without oname, because a create has no selected
     * subscriber yet.
     */
    private static final String CREATE_CANCEL_PARAMS = "target,type,otype,objectType,QNAME,QTYPE,QTABLENAME, IS_SECURE_QTABLE, QSCHEMA";
    /**
     * Used both as the cache key prefix and as the request attribute name for the list;
     * getCachedKey leaves subscriber identity out of the key for this name only.
     */
    private static final String SUBSCRIBERS_LIST_BEAN = "subscribersListBean";
    private static final String SUBSCRIBER_EDIT_PAGE     ="/database/dist/streams/queue/subscr/editSubscriber";
    private static final String SUBSCRIBER_CREATE_PAGE ="/database/dist/streams/queue/subscr/createSubscriber";
    private static final String     SUBSCRIBER_MAIN_BEAN = "subscriberMainBean";
    private static final String TRANSFORMATIONS_URL = "TransformationsURL";

    /**
     * Both list pages share one help topic; create and edit have their own, and any other page
     * defers to the superclass.
     */
    public String getHelpTopic(PageInfo pageInfo) {
        String         pageName = pageInfo.getFileName();
        String         topic = null;
        if (pageName.equals(SUBSCRIBERS_LIST_PAGE)||pageName.equals(NP_SUBSCRIBERS_LIST_PAGE)){
            topic = "strms_cs_queue_name_subscribers";
        }
        else if(pageName.equals(SUBSCRIBER_CREATE_PAGE)){
            topic = "strms_cs_create_subscriber";
        }
        else if(pageName.equals(SUBSCRIBER_EDIT_PAGE)){
            topic = "strms_cs_edit_subscriber_name";
        }else
            topic = super.getHelpTopic(pageInfo);
        return topic;
    }

    /**
     * Returns the cached list bean, building one from the request's queue parameters on a cache
     * miss and populating it from the database connection.
     */
    private SubscribersList getSubscribersList(PageInfo pageInfo) {
        HttpServletRequest request= pageInfo.getServletRequest();
        SubscribersList   subsList   = (SubscribersList ) getCachedObject(pageInfo, SUBSCRIBERS_LIST_BEAN);
        if (s_log.isDebugEnabled()) {
            s_log.debug("SubscribersList obtained from the cache: "+subsList);
        }
        if (subsList == null) {
            String  qName = request.getParameter("QNAME");
            String  qTable = request.getParameter("QTABLENAME");
            String qSchema = request.getParameter("QSCHEMA");
            String qType = request.getParameter("QTYPE");
            String dbName = request.getParameter("target");
            String dbType = request.getParameter("type");
            String is80Compatible = request.getParameter("IS_80_COMPATIBLE");

            // Any of these arguments is null when the matching request parameter is absent; the
            // list is built from whatever the request carries.
            subsList = new SubscribersList(qName, qTable, qSchema, qType, dbName, dbType, is80Compatible);
            try{
                subsList.populate(getEMConnection(pageInfo));
            }catch(Exception e){
                // A population failure does not propagate. The error text goes into the request's
                // errors table, is logged, and the create button is flagged.
                ResourceBundle rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(),request);
                Hashtable          errors = new Hashtable();

                errors.put("titleText", rb.getString("SQL_ERROR"));
                errors.put("mainText", e.toString());
                request.setAttribute("errors", errors);
                if(errors!= null && errors.size()>0){
                    // Because the errors table was just given two entries, this branch is the one
                    // taken, so a failed population always disables the create button.
                    request.setAttribute("createButtonDisabled", new Boolean("true"));
                }else
                    request.setAttribute("createButtonDisabled", new Boolean("false"));
                s_log.error(e.getMessage());
            }
            // The bean is cached even when populate failed. Later calls with the same cache key
            // reuse it until onEvent removes it on a bare request, or refresh/onSearch repopulate
            // it.
            setCachedObject(pageInfo, SUBSCRIBERS_LIST_BEAN, subsList);
        }
        if (s_log.isDebugEnabled()) {
            s_log.debug("The list bean returned is "+ subsList);
        }
        return subsList;
    }

    /**
     * Narrows the inherited bean to a Subscriber and returns null for null or any other type, so
     * every caller must null-check before use.
     */
    private Subscriber getSubscriberAdminBean(PageInfo pageInfo){
        if(s_log.isDebugEnabled()){
            s_log.debug("QueueSubscriberController.getSubscriberAdminBean:IN");
        }
        Object subsObj = super.getBean(pageInfo);
        if(subsObj instanceof Subscriber){
            if(s_log.isDebugEnabled()){
                s_log.debug("QueueSubscriberController.getSubscriberAdminBean:OUT The bean is "+subsObj);
            }
            return (Subscriber)subsObj;
        }
        return null;
    }

    /**
     * For edit, delete and create events this fills request attributes the later steps read, then
     * always delegates to the inherited handleEvent.
     */
    protected PageForward handleEvent(PageInfo pageInfo)
        throws ServletException, IOException
    {
        HttpServletRequest request= pageInfo.getServletRequest();
        String  event    = Em2goUtil.getParameterFromRequest(request,"event");
        // The event is read through Em2goUtil rather than request.getParameter; any other event
        // skips straight to the superclass.
        if(event != null && (event.equals("edit")||event.equals("delete")||event.equals("create"))){
            SubscribersList   subsList   = getSubscribersList(pageInfo);
            // The IS_80_COMPATIBLE attribute set here is the fallback getBeanForInstantiation
            // reads when the request has no such parameter.
            if(subsList.isCompatibleWith80())
                request.setAttribute("IS_80_COMPATIBLE", "true");
            else
                request.setAttribute("IS_80_COMPATIBLE", "false");
            // Create needs no selected row, so only edit and delete look up the subscriber's
            // identity.
            if(!event.equals("create")){

                // getSelectedIndex returns an absolute row index into the list, or -1 when no
                // radio selection was posted.
                int index = getSelectedIndex(pageInfo);
                String dbLink = null;
                String oName = null;
                if(index !=-1){
                    // Row columns used here: 0 is the subscriber name, 1 the address, 2 the
                    // database link and 6 the secure user. getDeleteURL and getCachedKey read
                    // these attributes later in the same request.
                    String subscriberName = (String)subsList.getDataAt(index, 0);
                    String subscriberAddress = (String)subsList.getDataAt(index, 1);
                    dbLink = (String)subsList.getDataAt(index, 2);
                    request.setAttribute("DBLINK", dbLink);
                    request.setAttribute("ADDRESS", subscriberAddress);
                    request.setAttribute("oname", subscriberName);
                    String secure_user = (String)subsList.getDataAt(index, 6);
                    request.setAttribute("SECURE_USER", secure_user);
                }else{
                    if(s_log.isDebugEnabled()){
                        s_log.debug("Selected Index is null .Will get from the URL");
                    }
                    // With nothing selected, for example when a confirmation link comes back, the
                    // identity must already travel as URL parameters and is copied to attributes
                    // so that later readers find it the same way.
                    request.setAttribute("DBLINK", request.getParameter("DBLINK"));
                    request.setAttribute("ADDRESS", request.getParameter("ADDRESS"));
                    request.setAttribute("oname", request.getParameter("oname"));
                    // Replaces the compatibility attribute set above with the URL value, which is
                    // null when the URL does not carry it.
                    request.setAttribute("IS_80_COMPATIBLE", request.getParameter("IS_80_COMPATIBLE"));
                }
            }
        }
        return super.handleEvent(pageInfo);
    }

    /**
     * Maps an event name to the page path to render. A null return after setPageForward means a
     * redirect was scheduled instead, and unmatched events fall through to the superclass.
     */
    protected String  onEvent(String  event,PageInfo  pageInfo)
        throws  ServletException, IOException
        {
            if (s_log.isDebugEnabled()) {
                s_log.debug("QueueSubscriberController : onEvent -> IN");
            }
            HttpServletRequest   request = pageInfo.getServletRequest();
            if (event == null || event.trim().equals("")) {
                // A bare request drops the cached list so the following getSubscribersList call
                // rebuilds it from the database.
                removeCachedObject(pageInfo, SUBSCRIBERS_LIST_BEAN);
                String qType = request.getParameter("QTYPE");
                if(qType != null){
                    // For example, QTYPE NON_PERSISTENT_QUEUE selects the non-persistent list.
                    // Either normal type, any other value or a missing QTYPE selects the
                    // persistent list.
                    if(qType.equals("NORMAL_ANYDATA_QUEUE")||qType.equals("NORMAL_FIXED_QUEUE")){
                        return SUBSCRIBERS_LIST_PAGE;
                    }else if(qType.equals("NON_PERSISTENT_QUEUE")){
                        return NP_SUBSCRIBERS_LIST_PAGE;
                    }
                }
                return SUBSCRIBERS_LIST_PAGE;
            }
            else{
                if(event.equals("create")){
                    // resetBean is overridden below to keep the bean when the request comes back
                    // from database link creation, so a create form filled in before the detour
                    // keeps its values.
                    resetBean(pageInfo);
                    return SUBSCRIBER_CREATE_PAGE;
                }
                if(event.equals("edit")){
                    return SUBSCRIBER_EDIT_PAGE;
                }
                if(event.equals("redisplay")){
                    return onRedisplay(pageInfo);
                }
                if(event.equals("cancelnp")){
                    return onCancelNP(pageInfo);
                }
                if(event.equals("applynp")){
                    return onApplyNP(pageInfo);
                }
                if(event.equals("addRow")){
                    return onAddRow(pageInfo);
                }
                if(event.equals("deleteNP")){
                    return onDeleteNP(pageInfo);
                }
                if(event.equals("doDeleteNP")){
                    return onDoDeleteNP(pageInfo);
                }
                // Saves the partly filled create form first, then redirects to the database link
                // create page. That page's cancelURL returns here with event=create and
                // dbLinkCreate=yes, which resetBean, getCachedKey and setRequestAttributes all
                // check.
                if(event.equals("createDBLink")) {
                    onSubmitForm(pageInfo);
                    HashMap props= new HashMap();
                    props.put("event", "create");
                    props.put("otype", "SUBSCRIBER");
                    props.put("objectType", "SUBSCRIBER");
                    props.put("QNAME",request.getParameter("QNAME") );
                    props.put("QSCHEMA",request.getParameter("QSCHEMA"));
                    props.put("QTYPE",request.getParameter("QTYPE"));
                    props.put("QTABLENAME",request.getParameter("QTABLENAME"));
                    props.put("IS_SECURE_QTABLE", request.getParameter("IS_SECURE_QTABLE"));
                    props.put("dbLinkCreate","yes");
                    // The return URL is the context path plus the redisplay page with the
                    // properties above, plus target and type appended from the current request.
                    String url= URLUtil.getURL(request.getContextPath() + SUBSCRIBERS_REDISPLAY_PAGE, props);
                    String cancelURL= ParamUtil.appendParams(url, "target,type",  request);
                    String objectType = "DATABASE_LINK";
                    // The link page's URL comes from the DATABASE_LINK descriptor, so this
                    // controller does not hard-code where database links are created.
                    DBObjectDescriptor desc = DBObjectDescriptors.getDescriptor(objectType,getEMConnection(pageInfo));
                    props=new HashMap();
                    props.put("cancelURL", cancelURL);
                    props.put("event", "create");
                    props.put("otype", objectType);
                    String forwardUrl = request.getContextPath()+desc.getUrl();
                    String forwardURL =   URLUtil.getURL(forwardUrl, props);

                    String retURL = ParamUtil.appendParams(forwardURL, "target,type", request);
                    PageForward pageFwd = new PageForward(retURL, true);
                    setPageForward(pageInfo,pageFwd);
                    return null;
                }
                // The pageName parameter decides which page is shown after the search. The form is
                // bound without a checkbox list, then the list is reset and repopulated.
                if (event.equals("search")) {
                    String            pageName = request.getParameter("pageName");
                    onSubmitForm(pageInfo, null);
                    onSearch(pageInfo);
                    if (s_log.isDebugEnabled()) {
                        s_log.debug("##### QueueSubscriberController:OnEvent => page Returned after Search: " + pageName);
                    }
                    return pageName;
                }
                // Both location choices only bind the form so the chosen location is stored on the
                // attributes bean, then re-show the create page.
                if(event.equals("onLocalDBSelect")){
                    onSubmitForm(pageInfo);
                    return SUBSCRIBER_CREATE_PAGE;
                }
                if(event.equals("onRemoteDBSelect")){
                    onSubmitForm(pageInfo);
                    return SUBSCRIBER_CREATE_PAGE;
                }
            }
            return super.onEvent(event, pageInfo);
        }

    /**
     * Re-reads the non-persistent list from the database through refresh, then shows that list
     * again.
     */
    private String onCancelNP(PageInfo pageInfo){
        refresh(pageInfo, NP_SUBSCRIBERS_LIST_PAGE);
        return NP_SUBSCRIBERS_LIST_PAGE;
    }

    /**
     * Builds the confirmation page for deleting a non-persistent subscriber. Yes goes to
     * doDeleteNP with the row index, and back goes to the redisplay page with no event.
     */
    private String onDeleteNP(PageInfo pageInfo){
        HttpServletRequest request = pageInfo.getServletRequest();
        ResourceBundle           rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(),request);
        String otype = "SUBSCRIBER";
        String oname = request.getParameter("oname");
        // The name is prepared for display before being placed into the SURE_DELETE pattern, whose
        // arguments are the localized type and the name.
        oname = BeanUtils.prepForDisplay(oname);
        if (otype!=null) otype= rb.getString(otype.toUpperCase());
        MessageFormat     msgFmt = new MessageFormat(rb.getString("SURE_DELETE"));
        Object[]                   args = { otype ,
                                            oname };
        String                  deleteMsg = msgFmt.format(args);
        Hashtable          hashtable = new Hashtable();

        hashtable.put("titleText", rb.getString("CONFIRMATION"));
        hashtable.put("msgText", deleteMsg);

        request.setAttribute("msgTable", hashtable);

        HashMap          props = new HashMap();
        props.put("event", "doDeleteNP");
        // The rowIndex parameter must be present; its trimmed value is the row onDoDeleteNP
        // deletes.
        props.put("rowIndex", request.getParameter("rowIndex").trim());
        String deleteURL = URLUtil.getURL(request.getContextPath() +SUBSCRIBERS_REDISPLAY_PAGE ,
                                               props);
        deleteURL = ParamUtil.appendParams(deleteURL,REDISPLAY_PAGE_PARAMS,request );
        props = new HashMap();
        // The back URL has no event, so onEvent treats it as a bare request, drops the cached list
        // and picks the list page from QTYPE.
        String backURL = URLUtil.getURL(request.getContextPath() +SUBSCRIBERS_REDISPLAY_PAGE ,
                                               props);
        backURL = ParamUtil.appendParams(backURL,REDISPLAY_PAGE_PARAMS,request );

        request.setAttribute("deleteURL", deleteURL);
        request.setAttribute("backURL", backURL);

        return "/database/confirmation";
    }

    /**
     * Deletes the row named by rowIndex, which must parse as an integer. A failure from doDelete
     * is shown through the errors attribute, and the non-persistent list page is returned either
     * way.
     */
    private String onDoDeleteNP(PageInfo pageInfo){
        HttpServletRequest request = pageInfo.getServletRequest();
        String oname = request.getParameter("oname");
        SubscribersList subsList = getSubscribersList(pageInfo);
        int index =Integer.valueOf(request.getParameter("rowIndex")).intValue();
        try{
            subsList.doDelete(getEMConnection(pageInfo), oname, index);
        }catch(Exception e){
            ResourceBundle           rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(),request);
            Hashtable          errors = new Hashtable();

            errors.put("titleText", rb.getString("SQL_ERROR"));
            errors.put("mainText", e.getMessage());
            request.setAttribute("errors", errors);
        }
        return NP_SUBSCRIBERS_LIST_PAGE;
    }

    /**
     * Copies each edited name field into column 0 of its row before applying, then reports errors
     * or restored data and redirects to the redisplay URL.
     */
    private String onApplyNP(PageInfo pageInfo){
        HttpServletRequest request = pageInfo.getServletRequest();
        SubscribersList subsList = getSubscribersList(pageInfo);
        // Field names are subscribersListBean:subscriberName:<row>. With three rows and fields
        // "A", "  " and " B ", rows 0 and 2 become "A" and "B" while row 1 keeps its old name.
        for(int index=0; index< subsList.getLength(); index++){
            String subscriberName = request.getParameter("subscribersListBean:subscriberName:"+index);
            if(subscriberName!=null&&!subscriberName.trim().equals("")){
                subsList.putNPDataAt(index, 0, subscriberName.trim());
            }
        }
        try{
            // When checkForUserChanges returns true, applyChanges is skipped. An information
            // message says originals were restored, and the list is re-read and shown.
            boolean changed = subsList.checkForUserChanges();
            if(changed){
                ResourceBundle     rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(),request);
                Hashtable info = new Hashtable();
                info.put("titleText", rb.getString("INFORMATION"));
                info.put("mainText", rb.getString("RESTORED_ORIGINAL"));
                request.setAttribute("info",info);
                return onCancelNP(pageInfo);
            }
            // applyChanges reports failures as a table, and only a non-empty table is put on the
            // request.
            Hashtable errors = subsList.applyChanges(getEMConnection(pageInfo));
            if(errors.size()!=0){
                request.setAttribute("errors", errors);
            }
        }catch(Exception e){
            ResourceBundle           rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(),request);
            Hashtable          errors = new Hashtable();

            errors.put("titleText", rb.getString("ERRORS"));
            if(e.getMessage()!=null){
                errors.put("mainText", e.getMessage());
            }
            request.setAttribute("errors", errors);
            s_log.error(e.getMessage());
            if (s_log.isDebugEnabled()) {
                s_log.debug("QueueSubscriberController.onApplyNP:EXCEPTION ! ! " + e.getMessage());
            }
        }
        // The return value is a URL built by getSubscribersRedisplayURL rather than a page path.
        return getSubscribersRedisplayURL(pageInfo);
    }

    /**
     * Keeps names already typed by copying them into the list before appending an empty row, so
     * the new row's redisplay does not lose edits.
     */
    private String onAddRow(PageInfo pageInfo){
        HttpServletRequest request = pageInfo.getServletRequest();

        SubscribersList subsList = getSubscribersList(pageInfo);
        for(int index=0; index< subsList.getLength(); index++){
            String subscriberName = request.getParameter("subscribersListBean:subscriberName:"+index);
            if(subscriberName !=null &&!subscriberName.trim().equals("")){
                subsList.putNPDataAt(index, 0, subscriberName.trim());
            }
        }

        subsList.addARow();
        // Moves the list's start index after the append, which feeds getSelectedIndex's
        // arithmetic.
        subsList.setNewStartIndex();
        return NP_SUBSCRIBERS_LIST_PAGE;
    }

    /**
     * Only the two list pages have a UIX data source. The pageName parameter must be present,
     * since equals is called on it.
     */
    protected Object getUIXDataSource(PageInfo pageInfo) {
        String                   pageName = pageInfo.getServletRequest().getParameter("pageName");
        if (pageName.equals(SUBSCRIBERS_LIST_PAGE)||pageName.equals(NP_SUBSCRIBERS_LIST_PAGE)) {
            return getSubscribersList(pageInfo);
        } else  return null;

    }

    /**
     * Converts the posted selection into an absolute row. For example, selected 2 with a start
     * index of 11 gives 2 + 11 - 1 = 12, and a missing parameter gives -1.
     */
    protected int getSelectedIndex(PageInfo pageInfo){
        HttpServletRequest request = pageInfo.getServletRequest();
        int index = -1;
        SubscribersList bean = getSubscribersList(pageInfo);
        String selectStr = request.getParameter("subscribersListBean:selected");
        if(selectStr !=null){
            // Integer.parseInt throws NumberFormatException for a non-numeric selection, and this
            // method does not catch it.
            int relIndex = Integer.parseInt(selectStr);
            index = relIndex +bean.getStartIndex()-1;
        }
        return index;
    }

    /**
     * Redisplay link carrying the queue context, finished by the inherited replaceString before it
     * is returned.
     */
    private String getSubscribersRedisplayURL(PageInfo pageInfo){
        HttpServletRequest request = pageInfo.getServletRequest();
        HashMap          props = new HashMap();
        props.put("event", "redisplay");
        String url = URLUtil.getURL(request.getContextPath() +SUBSCRIBERS_REDISPLAY_PAGE ,
                                    props);
        url = ParamUtil.appendParams(url,REDISPLAY_PAGE_PARAMS,request );
        url = replaceString(url);
        return url;

    }

    /**
     * Cancel target for the create page; lastEvent=create marks where the user came from, and no
     * oname is added.
     */
    protected String getCreateCancelURL(PageInfo pageInfo){
        HttpServletRequest request = pageInfo.getServletRequest();
        HashMap          props = new HashMap();
        props.put("event", "redisplay");
        props.put("lastEvent", "create");
        String url = URLUtil.getURL(request.getContextPath() +SUBSCRIBERS_REDISPLAY_PAGE ,
                                    props);
        url = ParamUtil.appendParams(url, CREATE_CANCEL_PARAMS,  request);
        return url;

    }

    /**
     * Repopulates the cached list, runs the inherited redisplay processing, and shows the
     * persistent list page.
     */
    protected String onRedisplay(PageInfo pageInfo)
        throws  ServletException, IOException
        {
            refresh(pageInfo, SUBSCRIBERS_LIST_PAGE);
            processOnRedisplay(pageInfo);
            return SUBSCRIBERS_LIST_PAGE;
        }

    /**
     * The superclass reset runs only when dbLinkCreate is absent or blank.
     */
    protected void resetBean(PageInfo pageInfo){
        HttpServletRequest request= pageInfo.getServletRequest();
        String DBLinkCreate = request.getParameter("dbLinkCreate");
        if(DBLinkCreate == null||DBLinkCreate.trim().equals(""))
            super.resetBean(pageInfo);
    }

    /**
     * Resets and repopulates the list bean for a search. Population errors go to the errors
     * attribute and flag the create button, as in getSubscribersList.
     */
    protected void onSearch(PageInfo pageInfo){
        if (s_log.isDebugEnabled()) {
            s_log.debug("QueueSubscriberController.onSearch; IN");
        }
        HttpServletRequest request= pageInfo.getServletRequest();
        String                  pageName           = request.getParameter("pageName");
        // getBean with the list page name resolves to getSubscribersList, which builds the list if
        // it is not cached.
        SubscribersList    subsList = (SubscribersList)getBean(pageInfo, SUBSCRIBERS_LIST_PAGE);
        if(subsList !=null){
            subsList.reset();
            try{
                subsList.populate(getEMConnection(pageInfo));
            }catch(Exception e){
                if (s_log.isDebugEnabled()) {
                    s_log.debug("Exception caught while populating UIXDatasource in search");
                }
                ResourceBundle  rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(),request);
                Hashtable errors = new Hashtable();

                errors.put("titleText", rb.getString("SQL_ERROR"));
                errors.put("mainText", e.getMessage());
                request.setAttribute("errors", errors);
                if(errors!= null && errors.size()>0){
                    request.setAttribute("createButtonDisabled", new Boolean("true"));
                }else
                    request.setAttribute("createButtonDisabled", new Boolean("false"));
            }
        }
        if(s_log.isDebugEnabled()){
            s_log.debug("QueueSubscriberController.onSearch; OUT");
        }
    }

    /**
     * Repopulates whatever bean getBean returns for pageName. Callers pass only the two list
     * pages, so that bean is the list.
     */
    private void refresh(PageInfo pageInfo, String pageName){
        HttpServletRequest request= pageInfo.getServletRequest();
        SubscribersList    subsList =(SubscribersList) getBean(pageInfo,pageName);
        if(subsList !=null){
            if(s_log.isDebugEnabled()){
                s_log.debug("QueueSubscriberController.refresh:IN");
            }
            try{
                subsList.populate(getEMConnection(pageInfo));
            }catch(SQLException e){
                ResourceBundle rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(), request);
                Hashtable errors  = new Hashtable();

                errors.put("titleText", rb.getString("SQL_ERROR"));
                errors.put("mainText", e.toString());
                request.setAttribute("errors", errors);
                s_log.error(e.getMessage());
                if (s_log.isDebugEnabled()) {
                    s_log.debug("QueueSubscriberController.refresh:EXCEPTION ! ! " + e.getMessage());
                }
            }
            if(s_log.isDebugEnabled()){
                s_log.debug("QueueSubscriberController.refresh:OUT");
            }
        }
    }

    /**
     * Binds request parameters onto the page's bean and returns the error table, or null when the
     * page has no bean.
     */
    protected Hashtable onSubmitForm(PageInfo pageInfo, Vector checkboxNames){
        if(s_log.isDebugEnabled()){
            s_log.debug("QueueSubscriberController.onSubmitForm(): IN");
        }
        HttpServletRequest request= pageInfo.getServletRequest();
        String  pageName = request.getParameter("pageName");
        Object bean = getBean(pageInfo, pageName);
        if (bean == null) return null;
        Hashtable errors = new Hashtable();
        if ( null != checkboxNames){
            BeanUtils.setPropertiesFromRequest(bean, request, errors, checkboxNames);
        }else{
            BeanUtils.setPropertiesFromRequest(bean, request, errors);
        }
        // Binding errors return at once, without validation.
        if (errors != null && !errors.isEmpty()) {
            return errors;
        }
        // getBeanForValidation returns a Subscriber only for the create page. On any other page it
        // is null, the instanceof test fails and nothing is validated.
        Subscriber subscriberBean = (Subscriber)getBeanForValidation(pageInfo, pageName);
        if (subscriberBean instanceof Validation) {
            ((Validation)subscriberBean).validate(errors);
            if (errors != null && !errors.isEmpty()) {
                ResourceBundle msgRb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(), request);
                // The title and main text are added only when validation reported field errors, so
                // an empty table still means the form is valid.
                errors.put("titleText", msgRb.getString("VALIDATION_ERROR"));
                errors.put("mainText", msgRb.getString("EXAMINE_AND_CORRECT"));

            }
        }


        return errors;

    }





    /**
     * The one-argument form returns the inherited admin object; onDoDelete casts it to Subscriber.
     */
    protected Object getBean(PageInfo pageInfo) {
        return super.getBean(pageInfo);

    }

    /**
     * A null page name falls back to the persistent list page. Edit and create resolve to the
     * Subscriber's current attributes rather than the Subscriber, so form binding fills the
     * attributes object, and any other page gets null.
     */
    protected Object getBean(PageInfo pageInfo, String pageName) {
        HttpServletRequest request= pageInfo.getServletRequest();
        Object bean = null;

        if ( pageName == null){
            pageName = SUBSCRIBERS_LIST_PAGE;
        }
        if (pageName.equals(SUBSCRIBERS_LIST_PAGE)||pageName.equals(NP_SUBSCRIBERS_LIST_PAGE)) {
            bean = getSubscribersList(pageInfo);
        }else if(pageName.equals(SUBSCRIBER_EDIT_PAGE)||pageName.equals(SUBSCRIBER_CREATE_PAGE)) {
            Subscriber adminBean = getSubscriberAdminBean(pageInfo);
            if(adminBean != null){
                bean = adminBean.getCurrentAttributes() ;
            }
        }
        return bean;
    }

    /**
     * Only the create page is validated, and it returns the Subscriber itself because that object
     * is the one checked against Validation.
     */
    protected Object getBeanForValidation(PageInfo pageInfo, String pageName) {
        if (s_log.isDebugEnabled()) {
            s_log.debug("SubscriberController:getBeanForValidation(pageInfo, pageName) => pageName: " + pageName);
        }
        HttpServletRequest request= pageInfo.getServletRequest();
        Object             bean = null;

        if(pageName  != null && pageName.equals(SUBSCRIBER_CREATE_PAGE) ) {
            bean = getSubscriberAdminBean(pageInfo) ;
        }
        if (s_log.isDebugEnabled()) {
            s_log.debug("SubscriberController:getBeanForValidation(pageInfo, pageName) => Returned bean: " + bean);
        }
        return bean;
    }

    /**
     * Fills the attributes each page renders with. The list bean is fetched for every page, which
     * builds and populates it on a cache miss.
     */
    protected void setRequestAttributes(PageInfo pageInfo) {

        HttpServletRequest request = pageInfo.getServletRequest();
        SubscriberAttributes bean = null;
        super.setRequestAttributes(pageInfo);
        String pageName = pageInfo.getFileName();
        SubscribersList subscribersListBean  = getSubscribersList(pageInfo);
        if(subscribersListBean != null ) {
            if(s_log.isDebugEnabled()) {
                s_log.debug("SubscriberController:setRequestAttributes => subsList.isCompatibleWith80(): " + subscribersListBean.isCompatibleWith80());
            }
            if( subscribersListBean.isCompatibleWith80()) {
                // The attribute is the inverse of compatibility: a list compatible with 80 sets
                // IS_RENDEREDFOR_80_COMPATIBLE to false.
                request.setAttribute("IS_RENDEREDFOR_80_COMPATIBLE", new Boolean("false"));
            } else {
                request.setAttribute("IS_RENDEREDFOR_80_COMPATIBLE", new Boolean("true"));
            }
        }

        if(pageName.equals(SUBSCRIBERS_LIST_PAGE)||pageName.equals(NP_SUBSCRIBERS_LIST_PAGE)){
            if(subscribersListBean != null){
                subscribersListBean.setLocale(NLSUtil.getClientLocale(request));
            }
            request.setAttribute(SUBSCRIBERS_LIST_BEAN, subscribersListBean );
            String manageTransURL = getManageTransformationsURL(pageInfo);
            request.setAttribute(TRANSFORMATIONS_URL,manageTransURL );

        }else if(pageName.equals(SUBSCRIBER_EDIT_PAGE)||pageName.equals(SUBSCRIBER_CREATE_PAGE)){
            // Cancel from edit or create returns to the list through the redisplay URL.
            request.setAttribute("cancelURL", getSubscribersRedisplayURL(pageInfo));
            Subscriber adminBean = getSubscriberAdminBean(pageInfo);
            if(adminBean  != null ){
                bean = (SubscriberAttributes)adminBean.getCurrentAttributes();
            }

            if(s_log.isDebugEnabled()){
                s_log.debug("QueueSubscriberController:setRequestAttributes: SubscriberAttributes is: "+bean);
            }
            int selectedDBLocation = 0;
            if(bean != null){
                request.setAttribute(SUBSCRIBER_MAIN_BEAN, bean);

                ResourceBundle subsRB = NLSUtil.getBundle(oracle.sysman.db.rsc.streams.SubscriberMsg.class.getName(), request);
                StringBuffer destDBForDisplay = new StringBuffer();
                String dbLink = bean.getDbLink();
                // With no database link, the destination is this connection's instance name
                // followed by the LOCAL_DB label in parentheses. If the name cannot be read, the
                // error goes to the errors attribute and the label is not appended.
                if (dbLink == null || dbLink.trim().equals("")) {
                    String dbInstanceName = null;
                    try {
                        dbInstanceName = getEMConnection(pageInfo).getInstanceName();
                        destDBForDisplay.append(dbInstanceName);
                        destDBForDisplay.append(" (").append(subsRB.getString("LOCAL_DB")).append(")");

                    } catch (SQLException sqlEx) {
                        if(s_log.isDebugEnabled()){
                            s_log.error("**** QueueSubscriberController:setRequestAttributes: Could not get Database instance name"+sqlEx.getLocalizedMessage());
                        }
                        ResourceBundle rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(), request);
                        Hashtable errors = new Hashtable();
                        errors.put("titleText", rb.getString("SQL_ERROR"));
                        errors.put("mainText", sqlEx.getLocalizedMessage());
                        request.setAttribute("errors", errors);

                    }


                } else {
                    // A link containing "@" between two parts, for example LINK@SVC, gives two
                    // tokens and the LOCAL_DB label. LINK alone, or @LINK, gives one token and the
                    // REMOTE_DB label.
                    StringTokenizer tokenizer = new StringTokenizer(dbLink, "@");
                    destDBForDisplay.append(dbLink);
                    if (tokenizer.countTokens() > 1) {
                        //this is a local db link
                        destDBForDisplay.append(" (").append(subsRB.getString("LOCAL_DB")).append(")");
                    } else {
                        //this is a remote db link
                        destDBForDisplay.append(" (").append(subsRB.getString("REMOTE_DB")).append(")");

                    }
                }
                request.setAttribute("DBLinkForDisplay", destDBForDisplay);

                // A location of 0 enables the local fields and disables the remote ones; any other
                // value does the reverse and is reported as "1".
                selectedDBLocation = bean.getDbLocation();
                if(selectedDBLocation == 0) {
                    request.setAttribute("selectedDBLocation", "0");
                    request.setAttribute("disableLocalDBFields", new Boolean("false"));
                    request.setAttribute("disableRemoteDBFields", new Boolean("true"));
                } else {
                    request.setAttribute("selectedDBLocation", "1");
                    request.setAttribute("disableLocalDBFields", new Boolean("true"));
                    request.setAttribute("disableRemoteDBFields", new Boolean("false"));
                }
            }

            String isSecureQTable = request.getParameter("IS_SECURE_QTABLE");
            // new Boolean(String) is true only for "true" in any case, so a missing parameter
            // yields false.
            request.setAttribute("IS_SECURE_QTABLE", new Boolean(isSecureQTable));


            String loggedInUser = getEMConnection(pageInfo).getUsername();
            request.setAttribute("loggedInUser",loggedInUser);
            String DBLinkCreate = request.getParameter("dbLinkCreate");

            String localDblinkCreate = request.getParameter("localDBLinkCreate");
            String DBLinkCreated = "false";
            // Coming back from database link creation with createOK=true, the oname parameter
            // holds the new link's name. That name goes to the local or remote field by location,
            // and location stays 0 when there is no attributes bean.
            if(DBLinkCreate !=null&&!DBLinkCreate.trim().equals("")&&DBLinkCreate.equalsIgnoreCase("yes")){
                String DBLinkCreateSuccess = request.getParameter("createOK");
                if(DBLinkCreateSuccess !=null&&!DBLinkCreateSuccess.trim().equals("")&&DBLinkCreateSuccess.equalsIgnoreCase("true")){
                    String newlyCreatedDBLinkName = request.getParameter("oname");
                    DBLinkCreated = "true";

                    if(selectedDBLocation == 0) {

                        request.setAttribute("newlyCreatedLocalDBLinkName", newlyCreatedDBLinkName);
                        request.setAttribute("newlyCreatedDBLinkName", null);
                    } else {
                        request.setAttribute("newlyCreatedLocalDBLinkName", null);
                        request.setAttribute("newlyCreatedDBLinkName", newlyCreatedDBLinkName);

                    }
                }
            }
            request.setAttribute("DBLinkCreated",DBLinkCreated );
        }

        // Every page gets a header, and the window title is the inherited title text followed by
        // that header.
        String header = getHeader(pageInfo);
        request.setAttribute("header", header );
        request.setAttribute("title", getWindowTitleText(pageInfo) + header );
    }

    /**
     * Breadcrumbs are built as the target links, the message tab link and the subscribers list
     * link. Pages other than the two lists add a final link named by the page header.
     */
    public Link[] getNavigatorPath(PageInfo pageInfo) {
        if (s_log.isDebugEnabled()) {
            s_log.debug("QueueSubscriberController : getNavigatorPath : IN");
        }

        String       pageName = pageInfo.getFileName();
        Vector               links = new Vector();
        DBObjectLinkFactory.addTargetLinks(pageInfo, links,4 );
        addMessageTabLink(pageInfo,links );
        addSubscribersLink(pageInfo, links);
        if(!pageName.equals(SUBSCRIBERS_LIST_PAGE)&&!pageName.equals(NP_SUBSCRIBERS_LIST_PAGE)){
            DBObjectLinkFactory.addLink(pageInfo.getServletRequest(), links, pageInfo.getPath(), "www", null, null,getHeader(pageInfo));
        }
        Link[]               path = new Link[links.size()];

        links.copyInto(path);

        if (s_log.isDebugEnabled()) {
            s_log.debug("QueueSubscriberController : getNavigatorPath : OUT");
        }

        return path;
    }

    /**
     * The link label is the queue name, a colon and the SUBSCRIBERS message; QNAME Q1 gives "Q1: "
     * followed by that text.
     */
    private    void    addSubscribersLink(PageInfo    pageInfo,    Vector    links)    {
        HttpServletRequest    request    =    pageInfo.getServletRequest();
        String                  schedulesURL    =    getSubscribersURLForNavigation(pageInfo);
        String schema = request.getParameter("QSCHEMA");
        String qName = request.getParameter("QNAME");
        ResourceBundle   subsRb = ResourceBundle.getBundle(oracle.sysman.db.rsc.streams.SubscriberMsg.class.getName(),
                                                                          NLSUtil.getClientLocale(pageInfo.getServletRequest()));
        String   header = new StringBuffer().append(qName).append(": ").append(subsRb.getString("SUBSCRIBERS")).toString();
        DBObjectLinkFactory.addLink(pageInfo.getServletRequest(),    links,    "Subscriber URL",    schedulesURL,
                                    null,    null,header);
    }

    /**
     * Unlike getSubscribersRedisplayURL, this URL has no context path and is not passed through
     * replaceString.
     */
    protected String getSubscribersURLForNavigation( PageInfo pageInfo) {
        HttpServletRequest   request = pageInfo.getServletRequest();
        HashMap          props = new HashMap();
        props.put("event", "redisplay");
        String url = URLUtil.getURL(SUBSCRIBERS_REDISPLAY_PAGE,
                                    props);
        url = ParamUtil.appendParams(url, REDISPLAY_PAGE_PARAMS, request);
        return url;
    }

    /**
     * Any non-null file name is accepted.
     */
    protected boolean    validateFileNameState(String fileName,    PageInfo pageInfo)    {
        return    (fileName    !=    null);
    }

    /**
     * Compares the time since the session was last accessed with
     * RootController.CACHE_EXPIRATION_TIME. When the gap is larger, a forward to the instance
     * sitemap with a timeout message is scheduled and true is returned; otherwise false.
     */
    protected boolean handleCacheMgrTimeout(PageInfo pageInfo, String objectType){
        if (s_log.isDebugEnabled()) {
            s_log.debug("QueueSubscriberController:handleCacheMgrTimeout: IN");
        }
        HttpServletRequest request = pageInfo.getServletRequest();
        HttpSession session = request.getSession();
        String         pageName = request.getParameter("pageName");
        String className = this.getClass().getName();

        if (s_log.isDebugEnabled()) {
            s_log.debug( className + ": session last accessed time " + new Date(request.getSession().getLastAccessedTime()).toString());
            s_log.debug( className + ": current time in milliseconds is " + System.currentTimeMillis());
            s_log.debug( className + ": cachemgr timeout time " + RootController.CACHE_EXPIRATION_TIME);
            s_log.debug( className + ": current time in string format " +  new Date().toString());
            s_log.debug( className + ": session id is " + session.getId());
        }
        // If the expiration time were 600000 ms and the last access was 700000 ms ago, the
        // difference exceeds it and the forward is taken.
        if (System.currentTimeMillis() - session.getLastAccessedTime() > RootController.CACHE_EXPIRATION_TIME){
            if (s_log.isDebugEnabled()) {
                s_log.debug("Objects in the cachemgr have expired after cachemgrtimeout.");
            }
            String forwardUrl = "";
            HashMap hmForwardUrl = new HashMap();
            ResourceBundle msgRb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(), request);
            hmForwardUrl.put("timeout_msg", msgRb.getString("OBJECT_TIMEOUT_MSG"));
            hmForwardUrl.put("event", "doLoad");
            hmForwardUrl.put("ctxType", "Databases");
            forwardUrl = URLUtil.getURL(pageInfo.getServletRequest().getContextPath() +
                                        "/console/database/instance/sitemap",
                                        hmForwardUrl);
            if (s_log.isDebugEnabled()) {
                s_log.debug("forwardURL is " + forwardUrl);
            }
            // The sitemap URL keeps target and type so the forward stays on the same database
            // target.
            PageForward pageFwd = new PageForward(ParamUtil.appendParams(forwardUrl,
                                                                         "target,type",
                                                                         request),
                                                  true);
            setPageForward(pageInfo, pageFwd);
            return true;
        }
        return false;
    }

    /**
     * List pages take their header from the list bean in the client locale. Other pages combine
     * the SUBSCRIBER label with a name, and a null file name yields a null header.
     */
    private String getHeader(PageInfo pageInfo) {
        String pageName = pageInfo.getFileName() ;
        HttpServletRequest   request = pageInfo.getServletRequest();
        String header = null;
        if (pageName != null)
        {
            if (pageName.equals(SUBSCRIBERS_LIST_PAGE)||pageName.equals( NP_SUBSCRIBERS_LIST_PAGE)){
                header = getSubscribersList(pageInfo).getHeader(NLSUtil.getClientLocale(pageInfo.getServletRequest()));
            }else{
                ResourceBundle rb = ResourceBundle.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(),
                                                             NLSUtil.getClientLocale(pageInfo.getServletRequest()));
                String otype = rb.getString("SUBSCRIBER");
                String oname = null;
                String qType = request.getParameter("QTYPE");
                // Non-persistent queues have no admin bean, so the name comes from the oname
                // parameter. Otherwise the Subscriber's name is used, falling back to its address
                // and then to an empty string.
                if(qType != null&&qType.equals("NON_PERSISTENT_QUEUE")){
                    oname = request.getParameter("oname");
                }else{
                    Subscriber bean = getSubscriberAdminBean(pageInfo);
                    oname = bean.getName();
                    if(oname == null) {
                        SubscriberAttributes subsBean = (SubscriberAttributes)bean.getCurrentAttributes() ;
                        oname = subsBean.getAddress() ;
                        if(oname == null || oname.trim().equals("")) {
                            oname = "";
                        }
                    }

                }
                oname = BeanUtils.prepForDisplay(oname);
                header = super.getHeader(pageInfo, otype, oname);
            }
        }
        return header;

    }
    /**
     * Creates a new admin object or loads the one named by oname. A Subscriber is then given the
     * connection, locale and queue context it needs before any initialize call.
     */
    protected AdminObject getBeanForInstantiation(PageInfo pageInfo, String adminObjectClassName, boolean create, int initializeCode) throws AdminObjectException {
        if (s_log.isDebugEnabled()) s_log.debug("QueueSubscriberController.getBeanForInstantiation :IN");
        AdminObject object = null;
        HttpServletRequest req = pageInfo.getServletRequest();
        AdminObjectContext context = null;
        String name = getOname(pageInfo);
        context = new AdminObjectContext();
        if(create) {
            object = AdminObjectFactory.getObjectForCreate(adminObjectClassName);
        } else {
            object = AdminObjectFactory.getExistingObject(adminObjectClassName, name, context, false);
        }
        if(object instanceof Subscriber) {
            Subscriber subscriberObject = (Subscriber)object;

            subscriberObject.setEMConnection(getEMConnection(pageInfo));
            subscriberObject.setLocale(NLSUtil.getClientLocale(req));
            subscriberObject.setQName(req.getParameter("QNAME"));
            subscriberObject.setQTableName(req.getParameter("QTABLENAME"));
            subscriberObject.setQSchema(req.getParameter("QSCHEMA"));
            String  is80Compatible =req.getParameter("IS_80_COMPATIBLE");
            // The compatibility flag comes from the parameter or, failing that, from the attribute
            // handleEvent sets.
            if(is80Compatible == null) {
                is80Compatible = (String)req.getAttribute("IS_80_COMPATIBLE");
            }

            subscriberObject.setIsCompatibleWith80(is80Compatible);
            if (s_log.isDebugEnabled()) {
                SubscriberAttributes subscriberAttribs = (SubscriberAttributes) subscriberObject.getCurrentAttributes();
                s_log.debug("subscriberAttr.isCompatibleWith80(): " +subscriberAttribs.isCompatibleWith80());
            }

            String isSecureQueueTable = req.getParameter("IS_SECURE_QTABLE");
            // The secure flag is set only when the parameter is non-blank: "true" in any case sets
            // it, and any other text clears it.
            if(isSecureQueueTable != null && !isSecureQueueTable.trim().equals("")) {
                if(isSecureQueueTable.trim().equalsIgnoreCase("true")) {
                    subscriberObject.setIsSecureQueueTable(true);
                } else {
                    subscriberObject.setIsSecureQueueTable(false);
                }
            }
            // For an existing subscriber, columns 1 to 4 of the selected row give the address,
            // link, rule and transformation. The copy is skipped when nothing is selected.
            if(!create) {
                SubscribersList subsList = getSubscribersList(pageInfo);
                int index = getSelectedIndex(pageInfo);
                if( index !=-1 && subsList != null){
                    subscriberObject.setAddress((String)subsList.getDataAt(index, 1));
                    subscriberObject.setDbLink((String)subsList.getDataAt(index, 2));
                    subscriberObject.setRule((String)subsList.getDataAt(index, 3));
                    subscriberObject.setTransformation((String)subsList.getDataAt(index, 4));
                }
            }

            // Code 2 runs initializeAll, 1 runs initialize, and any other value leaves the object
            // uninitialized.
            if(initializeCode == 2) {
                subscriberObject.initializeAll();
            } else if (initializeCode == 1) {
                subscriberObject.initialize();
            }

        }
        if (s_log.isDebugEnabled()) s_log.debug("QueueSubscriberController.getBeanForInstantiation :OUT");
        return object;
    }

    /**
     * Shows the confirmation page with the delete message, a delete URL that runs doDelete, and a
     * back URL to the list.
     */
    protected String onDelete( PageInfo  pageInfo )  throws  ServletException, IOException {
        String  deleteMsg = getSubscriberDeleteMsg( pageInfo );
        if (deleteMsg != null)    {
            HttpServletRequest  request = pageInfo.getServletRequest();
            Hashtable  hashtable = new Hashtable();

            ResourceBundle rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(), request);
            hashtable.put("titleText", rb.getString("CONFIRMATION"));
            hashtable.put("msgText", deleteMsg);
            request.setAttribute("msgTable", hashtable);


            String  deleteURL = getDeleteURL(pageInfo);
            request.setAttribute("deleteURL", deleteURL);

            String  backURL = getSubscribersRedisplayURL(pageInfo);
            request.setAttribute("backURL", backURL);

            return "/database/confirmation";
        }

        return null;
    }

    /**
     * The delete URL carries oname, ADDRESS and DBLINK. getCachedKey builds keys from these, so
     * the doDelete request resolves the same cache entries, including the cached secure user.
     */
    protected String getDeleteURL(PageInfo pageInfo){
        HttpServletRequest request = pageInfo.getServletRequest();
        HashMap          props = new HashMap();
        String oname = request.getParameter("oname");
        if(oname == null){
            oname = (String)request.getAttribute("oname");
        }
        props.put("oname", oname);
        props.put("event", "doDelete");
        props.put("ADDRESS", (String)request.getAttribute("ADDRESS"));
        props.put("DBLINK", (String)request.getAttribute("DBLINK"));

        String secureUser = request.getParameter("SECURE_USER");
        if(secureUser == null) {
            secureUser = (String)request.getAttribute("SECURE_USER");
        }

        if (s_log.isDebugEnabled()) {
            s_log.debug("$$$$$ QueueSubscriberController:getDeleteURL: secureUser => "+secureUser);
        }
        // The secure user travels through the cache rather than the URL; onDoDelete reads it back
        // under the same key.
        setCachedObject(pageInfo, "SECURE_USER", secureUser);


        String url= URLUtil.getURL(request.getContextPath() + SUBSCRIBERS_REDISPLAY_PAGE, props);
        String deleteURL= ParamUtil.appendParams(url, REDISPLAY_PAGE_PARAMS,  request);
        return deleteURL ;
    }

    /**
     * The object type from getRealOType is uppercased to form a bundle key, and SURE_DELETE is
     * formatted with that label and the display name, using "" when no name is known.
     */
    private String getSubscriberDeleteMsg(PageInfo pageInfo){
        HttpServletRequest request = pageInfo.getServletRequest();
        ResourceBundle rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(),request);
        String otype = getRealOType(pageInfo);
        String oname = request.getParameter("oname");
        if(oname == null){
            oname= (String)request.getAttribute("oname");
        }
        oname = BeanUtils.prepForDisplay(oname);
        if (oname == null) oname = "";
        if (otype!=null) otype= rb.getString(otype.toUpperCase());

        MessageFormat msgFmt = new MessageFormat(rb.getString("SURE_DELETE"));
        Object[] args = {otype,
                         oname};
        String msg = msgFmt.format(args);
        return msg;

    }

    /**
     * Binds the form, then issues DELETE through the command handler of the object type's
     * descriptor. The context carries the subscriber's name, address and link from its current
     * attributes, the queue name and schema, and the cached secure user.
     */
    protected String onDoDelete( PageInfo  pageInfo,   String        objectType ) throws  ServletException, IOException{
        onSubmitForm(pageInfo);
        AdminObjectContext context = getContextForOperation(pageInfo);
        HttpServletRequest req = pageInfo.getServletRequest();
        DBObjectDescriptor descriptor = DBObjectDescriptors.getDescriptor(objectType);
        DBObjectCommandHandler handler = null;
        if(descriptor != null){
            handler = descriptor.getCommandHandler();
        }
        try{
            if (handler != null)    {
                Subscriber bean  =  (Subscriber)getBean(pageInfo);
                SubscriberAttributes subsBean = (SubscriberAttributes)bean.getCurrentAttributes();
                if(subsBean.getName() != null)
                    context.setContextAttribute("oname", subsBean.getName());
                if(subsBean.getAddress() != null){
                    context.setContextAttribute("ADDRESS", subsBean.getAddress());
                }
                if(subsBean.getDbLink() != null)
                    context.setContextAttribute("DBLINK", subsBean.getDbLink());

                if(req.getParameter("QNAME") !=null){
                    context.setContextAttribute("QNAME", req.getParameter("QNAME"));
                }
                if(req.getParameter("QSCHEMA") !=null){
                    context.setContextAttribute("QSCHEMA", req.getParameter("QSCHEMA"));
                }

                String secureUser = (String)getCachedObject(pageInfo, "SECURE_USER");
                if (s_log.isDebugEnabled()) {
                    s_log.debug("+++++ getting secureUser from cache: "+secureUser);
                }
                if(secureUser != null)
                    context.setContextAttribute("SECURE_USER", secureUser);

                handler.commandIssued("DELETE", getEMConnection(pageInfo), context);
            }
        }catch( Exception e )    {
            Hashtable errors = new Hashtable();
            ResourceBundle           rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(),req);
            errors.put("titleText", rb.getString("SQL_ERROR"));
            errors.put("mainText", e.getMessage());
            req.setAttribute("errors", errors);
        }

        // An errors table set earlier in the same request also counts, so the success message
        // appears only when the request has no errors at all.
        Hashtable errors = (Hashtable)req.getAttribute("errors");
        if (errors == null || errors.isEmpty()) {
            ResourceBundle rb = NLSUtil.getBundle(oracle.sysman.db.rsc.DBObjectMsg.class.getName(), req);
            String oname = req.getParameter("oname");
            oname = BeanUtils.prepForDisplay(oname);
            // The success message uses the localized object type and the oname parameter, and the
            // list is redisplayed in every case.
            if(objectType != null) objectType= rb.getString(objectType.toUpperCase());
            MessageFormat msgFormat = new MessageFormat(rb.getString("SUCCESS_DEL_OBJ_WITH_ARGS"));
            Object[] args = { objectType, oname };

            String msg = msgFormat.format(args);
            req.setAttribute("operation_successful", msg);
        }
        return onRedisplay(pageInfo);
    }

    public String getCachedKey( PageInfo pageInfo, String key ) {
        HttpServletRequest  request = pageInfo.getServletRequest();
        StringBuffer  newkey = new StringBuffer(key);

        /** Get other objects name in context **/
        String  param = request.getParameter("QSCHEMA");
        if (param != null && !param.equals(""))
            newkey = newkey.append("@@").append(param);

        param = request.getParameter("QTABLENAME");
        if (param != null && !param.equals(""))
            newkey = newkey.append("@@").append(param);

        param = request.getParameter("QNAME");
        if (param != null && !param.equals(""))
            newkey = newkey.append("@@").append(param);

        /** add the subscriber's identity to the key unless this is the subscribers list bean **/
        if (!key.equals(SUBSCRIBERS_LIST_BEAN)) {
            // Database link and address are taken from parameters first and from the attributes
            // handleEvent sets second, so a key built before or after that step matches.
            param = request.getParameter("DBLINK");
            if(param == null)
                param = (String)request.getAttribute("DBLINK");
            if(param != null && !param.equals(""))
                newkey = newkey.append("@@").append(param);
            param = request.getParameter("ADDRESS");
            if(param == null)
                param = (String)request.getAttribute("ADDRESS");
            if(param != null && !param.equals(""))
                newkey = newkey.append("@@").append(param);

            // During the database link detour, oname holds the new link's name, so leaving it out
            // lets the key match the subscriber bean cached before the detour.
            String DBLinkCreate = request.getParameter("dbLinkCreate");
            if(DBLinkCreate == null||DBLinkCreate.trim().equals("")) {

                /** object name, unless returning from database link creation **/
                param = getOname(pageInfo);
                if (param != null && !param.equals(""))
                    newkey = newkey.append("@@").append(param);
            }
        }
        return newkey.toString();
    }
    /**
     * Return link for the show-SQL page. It calls back with event finishShowSql and prevPage set
     * to the current pageName, and carries the subscriber and queue context plus cancelURL.
     */
    protected String getBackURL(PageInfo pageInfo) {
        String backURL= pageInfo.getServletRequest().getContextPath() +
                        "/console/"+
                        pageInfo.getPath() +
                        "?event=finishShowSql" +
                        "&prevPage="+ pageInfo.getServletRequest().getParameter("pageName");

        backURL = ParamUtil.appendParams(backURL,
                                         "target,type,oname,otype,ADDRESS,DBLINK,QSCHEMA, QTABLENAME, IS_SECURE_QTABLE, QNAME, QTYPE,"+
                                         "cancelURL",pageInfo.getServletRequest());
        if (s_log.isDebugEnabled()) {
            s_log.debug("QueueSubscriberController.getBackURL :OUT: BackURL is: " +backURL);
        }
        return backURL;
    }

}
