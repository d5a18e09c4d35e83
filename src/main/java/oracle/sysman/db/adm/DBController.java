/*
 * Base controller that routes each request's event to a handler and picks the page to show.
 * handleEvent sends a request without a database connection to the login page, after passing the
 * requested URL to setPostLoginRedirect. It then lets handleCacheMgrTimeout take posts whose
 * cached objects expired, and dispatches on the event parameter. Finally it forwards, redirects to
 * a console URL, or sets the page file and copies cached errors and info into the request. Page
 * beans are administration objects cached per object type under mainBean_ keys; getBean builds
 * them and onSubmitForm binds the request to them before apply, goto or sort.
 */
package oracle.sysman.db.adm;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.util.BeanUtils;
import oracle.sysman.db.rsc.DBObjectMsg;
import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.admObj.AdminObject;
import oracle.sysman.emSDK.admObj.AdminObjectContext;
import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.admObj.AdminObjectFactory;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emSDK.util.jdk.NLSUtil;
import oracle.sysman.emSDK.util.jdk.URLUtil;
import oracle.sysman.emo.adm.DBObjectDescriptor;
import oracle.sysman.emo.adm.DBObjectDescriptors;

/**
 * Base of the controllers whose events come back to one default page: it
 * sends a user who is not logged in to the login page, pages and sorts the
 * page's tables on the <code>goto</code> and <code>sort</code> events, returns
 * to the page a Show SQL page came from on <code>finishShowSql</code>, and
 * hands any other event to <code>onEvent</code>.
 */
public abstract class DBController extends RootController
{
  /** Cache key of the page to return to after login. */
  public static final String LOGIN_REFERER_ATTR = DBController.class.getName() + ".loginReferer";

  /**
   * @return the page file shown by default; null for a controller that chooses its page itself
   */
  protected String getDefaultPage()
  {
    // handleEvent falls back to this whenever an event, or a posted page, gives no page file.
    return null;
  }

  /**
   * @return the page's bean: the administration object of the page's object type (objectType or
   *         otype) when the type has one, kept in the session from the create, edit, createLike
   *         or delete event that made it; else null
   */
  protected Object getBean(PageInfo pageInfo)
  {
    // objectType wins over otype, so the descriptor and the cache key below follow the same type.
    String otype = getRealOType(pageInfo);
    DBObjectDescriptor descriptor = DBObjectDescriptors.getDescriptor(otype,
                                                                      getEMConnection(pageInfo));
    // A type without an administration object class has no page bean, so onSubmitForm binds
    // nothing and onApply commits nothing.
    if (descriptor == null || descriptor.getAdminObjectClass() == null)
      return null;
    // One bean per object type: otype TABLE gives key mainBean_TABLE, which getCachedKey may
    // change further.
    String key = "mainBean_" + otype;
    Object bean = getCachedObject(pageInfo, key);
    String event = pageInfo.getServletRequest().getParameter("event");
    // These events open another object or start afresh, so the cached bean is replaced rather than
    // reused; any other event keeps working on the cached one. Only create passes true for create.
    if (bean == null || "create".equals(event) || "edit".equals(event) ||
        "createLike".equals(event) || "delete".equals(event))
    {
      try
      {
        bean = getBeanForInstantiation(pageInfo, descriptor.getAdminObjectClass(),
                                       "create".equals(event), 0);
      }
      catch (AdminObjectException e)
      {
        // On failure the error goes to the request and nothing is cached, so the next request
        // tries to build the bean again.
        pageInfo.getServletRequest().setAttribute("errors",
          message(pageInfo, "SQL_ERROR", e.getMessage()));
        return null;
      }
      setCachedObject(pageInfo, key, bean);
    }
    return bean;
  }

  /**
   * Makes the administration object of the page's object type, with the names of the object
   * (oname, sname), the connection (EMConnection) and the event in its context.
   * @param create true for an object to create, false for an existing one to edit
   * @param initializeCode how far a subclass initializes the object; unused here
   */
  protected AdminObject getBeanForInstantiation(PageInfo pageInfo, String adminObjectClassName,
                                                boolean create, int initializeCode)
    throws AdminObjectException
  {
    // Adds the connection and the current event to the oname and sname that getContextForOperation
    // put in the context, then asks AdminObjectFactory for an instance of the named class.
    AdminObjectContext ctx = getContextForOperation(pageInfo);
    ctx.setContextAttribute("EMConnection", getEMConnection(pageInfo));
    ctx.setContextAttribute("event", pageInfo.getServletRequest().getParameter("event"));
    return (AdminObject)AdminObjectFactory.getObjectForCreate(adminObjectClassName, ctx);
  }

  /**
   * Drops the page's cached administration object, so that the next getBean makes a new one.
   */
  protected void resetBean(PageInfo pageInfo)
  {
    // The key is built as getBean builds it, mainBean_ plus the real type, so the right cached
    // bean is dropped.
    removeCachedObject(pageInfo, "mainBean_" + getRealOType(pageInfo));
  }

  /**
   * Caches under the key getCachedKey makes of the object's key.
   */
  protected Object getCachedObject(PageInfo pageInfo, String key)
  {
    // Every cache access of this class passes through getCachedKey, so one override of it scopes
    // all of the controller's cached objects, page beans included.
    return super.getCachedObject(pageInfo, getCachedKey(pageInfo, key));
  }

  protected void setCachedObject(PageInfo pageInfo, String key, Object obj)
  {
    super.setCachedObject(pageInfo, getCachedKey(pageInfo, key), obj);
  }

  protected void removeCachedObject(PageInfo pageInfo, String key, int time)
  {
    super.removeCachedObject(pageInfo, getCachedKey(pageInfo, key), time);
  }

  /**
   * @return the page file to show after the event, or null for the default
   */
  protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
  {
    // Events handleEvent does not handle itself end up here and stay on the default page.
    return getDefaultPage();
  }

  /**
   * Sets the bean's properties from the request.
   * @return the properties that could not be set, with the reason
   */
  protected Hashtable onSubmitForm(PageInfo pageInfo)
  {
    return onSubmitForm(pageInfo, null);
  }

  /**
   * Sets the bean's properties from the request.
   * @param checkboxNames the bean's checkbox properties, set to false when not posted; or null
   * @return the properties that could not be set, with the reason
   */
  protected Hashtable onSubmitForm(PageInfo pageInfo, java.util.Vector checkboxNames)
  {
    // The table is never null: with no bean it stays empty, so handleApply goes on to onApply.
    Hashtable errors = new Hashtable();
    Object bean = getBean(pageInfo);
    // The checkbox form is needed because an unchecked box is not posted at all; without the names
    // its property would keep its old value.
    if (bean != null && checkboxNames != null)
      BeanUtils.setPropertiesFromRequest(bean, pageInfo.getServletRequest(), errors,
                                         checkboxNames);
    else if (bean != null)
      BeanUtils.setPropertiesFromRequest(bean, pageInfo.getServletRequest(), errors);
    return errors;
  }

  /**
   * @return the type of the object the page works on: the objectType
   *         parameter, else the otype parameter
   */
  protected String getRealOType(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String objectType = request.getParameter("objectType");
    return objectType != null ? objectType : request.getParameter("otype");
  }

  /**
   * @param path a console page path such as /database/dist/streams/capture
   * @return the page's URL below the context path
   */
  protected String resolveURLPrefix(PageInfo pageInfo, String path)
  {
    // For context /em and path /database/dist/streams/capture the result is
    // /em/console/database/dist/streams/capture.
    return pageInfo.getServletRequest().getContextPath() + "/console" + path;
  }

  /**
   * @return the name of the object the page works on: the oname request attribute an event
   *         handler set from the selected row, else the oname parameter
   */
  protected String getOname(PageInfo pageInfo)
  {
    return getNameOf(pageInfo, "oname");
  }

  /**
   * @return the schema of the object the page works on, found as getOname finds the name
   */
  protected String getSname(PageInfo pageInfo)
  {
    return getNameOf(pageInfo, "sname");
  }

  private static String getNameOf(PageInfo pageInfo, String name)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Object value = request.getAttribute(name);
    // A request attribute wins over the parameter, so a handler can point an operation at another
    // object within the same request; the attribute is turned to text with toString.
    return value != null ? value.toString() : request.getParameter(name);
  }

  /**
   * @return the key under which a page bean of the class is cached
   */
  public String getCachedKey(PageInfo pageInfo, String className)
  {
    // Identity here; an override changes the key of every cached object of the controller, since
    // all cache accessors above pass through it.
    return className;
  }

  /**
   * @return the page header for an object: its type, then the name when it has one
   */
  protected String getHeader(PageInfo pageInfo, String otype, String oname)
  {
    // For otype Table and oname EMP the header is Table: EMP; a null or empty name gives just
    // Table.
    return (oname == null || oname.equals("")) ? otype : otype + ": " + oname;
  }

  /**
   * @return the administration object the page creates or edits
   */
  protected Object getMainBean(PageInfo pageInfo)
  {
    // onApply goes through this, not getBean, so overriding it changes what apply commits.
    return getBean(pageInfo);
  }

  /**
   * The apply event: binds the form, then applies it when it is valid.
   * @return the posted page, shown again with the errors or information
   */
  protected String handleApply(PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // Binding comes first: any binding error skips onApply, so nothing is committed from
    // half-bound values.
    Hashtable errors = onSubmitForm(pageInfo);
    if (errors == null || errors.isEmpty())
      errors = onApply(pageInfo);
    if (errors != null && !errors.isEmpty())
      request.setAttribute("errors", errors);
    // Shows the posted page again; a null pageName leaves handleEvent to use the default page.
    return request.getParameter("pageName");
  }

  /**
   * Writes the main bean when it is an administration object.
   * @return the errors, or null
   */
  protected Hashtable onApply(PageInfo pageInfo) throws ServletException, IOException
  {
    Object bean = getMainBean(pageInfo);
    try
    {
      // A bean that is no AdminObject, or none at all, commits nothing and reports no error.
      if (bean instanceof AdminObject)
        ((AdminObject) bean).commit();
    }
    catch (AdminObjectInfoException e)
    {
      // This catch must stay before the general one below, which would otherwise take the
      // information as an error.
      return catchAdminObjectInfoException(e, pageInfo);
    }
    catch (AdminObjectException e)
    {
      return message(pageInfo, "SQL_ERROR", e.getMessage());
    }
    return null;
  }

  /**
   * Shows an administration object's information as the page's information.
   * @return null: information is no error
   */
  protected Hashtable catchAdminObjectInfoException(AdminObjectInfoException e,
                                                    PageInfo pageInfo)
  {
    // Set as info rather than errors, so handleApply gets null and shows the page with no error
    // table.
    pageInfo.getServletRequest().setAttribute("info",
      message(pageInfo, "INFORMATION", e.getMessage()));
    return null;
  }

  /**
   * The delete event, before confirmation.
   * @return the confirmation page, or null for the default page
   */
  protected String onDelete(PageInfo pageInfo) throws ServletException, IOException
  {
    return null;
  }

  /**
   * The confirmed delete: the object type's command handler deletes the object; a failure is
   * set as the request's errors.
   * @return null for the default page
   */
  protected String onDoDelete(PageInfo pageInfo, String objectType)
    throws ServletException, IOException
  {
    DBObjectDescriptor descriptor = DBObjectDescriptors.getDescriptor(objectType,
                                                                      getEMConnection(pageInfo));
    try
    {
      // A missing descriptor or handler goes through the same SQLException path, so the user sees
      // it as a database error.
      if (descriptor == null || descriptor.getCommandHandler() == null)
        throw new SQLException("Objects of type " + objectType + " cannot be deleted here");
      // The command context names the object by oname and sname, so the confirmed object's names
      // must be in the request at this point.
      descriptor.getCommandHandler().commandIssued("DELETE", getEMConnection(pageInfo),
                                                   getContextForOperation(pageInfo));
    }
    catch (SQLException e)
    {
      pageInfo.getServletRequest().setAttribute("errors",
        message(pageInfo, "SQL_ERROR", e.getMessage()));
    }
    return null;
  }

  /**
   * @return the names of the object an operation works on, under oname and sname
   */
  protected AdminObjectContext getContextForOperation(PageInfo pageInfo)
  {
    AdminObjectContext ctx = new AdminObjectContext();
    ctx.setContextAttribute("oname", getOname(pageInfo));
    ctx.setContextAttribute("sname", getSname(pageInfo));
    return ctx;
  }

  /**
   * Sets, under attrName, the URL of a list of values page: the controller at path with the
   * event, the page to return to and the field the chosen value goes to.
   * @param uniqueParams more parameters for the URL, "&a=b" form, or null
   * @param callback the page's function that takes the chosen value
   */
  protected void setModalLOVDest(PageInfo pageInfo, String attrName, String fieldName,
                                 String path, String event, String pageName,
                                 String uniqueParams, String callback)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    Hashtable props = new Hashtable();
    props.put("event", event);
    props.put("pageName", pageName);
    props.put("lovField", fieldName);
    props.put("callback", callback);
    // The fixed parameters go through URLUtil.getURL; target and type are copied from the request,
    // so the list of values page stays on the same database.
    String url = URLUtil.getURL(resolveURLPrefix(pageInfo, path), props);
    url = ParamUtil.appendParams(url, "target,type", request);
    // uniqueParams are appended as given, so they must already be encoded and begin with an
    // ampersand.
    request.setAttribute(attrName, uniqueParams == null ? url : url + uniqueParams);
  }

  /**
   * @return a message table: the DBObjectMsg title under titleText, the text under mainText
   */
  private static Hashtable message(PageInfo pageInfo, String titleKey, String text)
  {
    Hashtable table = new Hashtable();
    // The title is looked up by key in the DBObjectMsg bundle obtained through the request.
    table.put("titleText", NLSUtil.getBundle(DBObjectMsg.class.getName(),
                                             pageInfo.getServletRequest()).getString(titleKey));
    // String.valueOf turns a null message into the text null, since Hashtable rejects null values.
    table.put("mainText", String.valueOf(text));
    return table;
  }

  protected String handleGoto(PageInfo pageInfo) throws ServletException, IOException
  {
    // Binding first keeps what the user typed across the paging; binding errors are ignored here.
    onSubmitForm(pageInfo);
    onGoto(pageInfo);
    return postedOrDefaultPage(pageInfo);
  }

  protected String handleSort(PageInfo pageInfo) throws ServletException, IOException
  {
    // As in handleGoto, the form is bound before sorting and its errors are ignored.
    onSubmitForm(pageInfo);
    onSort(pageInfo);
    return postedOrDefaultPage(pageInfo);
  }

  /**
   * @return the page whose table was paged or sorted (the posted pageName), else the default
   */
  private String postedOrDefaultPage(PageInfo pageInfo)
  {
    String page = pageInfo.getServletRequest().getParameter("pageName");
    return page != null ? page : getDefaultPage();
  }

  protected void setRequestAttributes(PageInfo pageInfo)
  {
    setLoggedInUserNameInRequest(pageInfo);
    // the errors and information an event kept for the page it shows
    HttpServletRequest request = pageInfo.getServletRequest();
    // What the event set in this request wins: a cached message fills only an errors or info
    // attribute still unset.
    if (request.getAttribute("errors") == null && getCachedObject(pageInfo, "errors") != null)
      request.setAttribute("errors", getCachedObject(pageInfo, "errors"));
    if (request.getAttribute("info") == null && getCachedObject(pageInfo, "info") != null)
      request.setAttribute("info", getCachedObject(pageInfo, "info"));
  }

  protected PageForward handleEvent(PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // No connection means this target is not logged in: the URL with its query string goes to
    // setPostLoginRedirect, and the browser goes to the login page carrying target and type.
    if (getEMConnection(pageInfo) == null)
    {
      String referer = request.getRequestURI();
      if (request.getQueryString() != null)
        referer = referer + '?' + request.getQueryString();
      setPostLoginRedirect(pageInfo, referer);
      return new PageForward(ParamUtil.appendParams(
        request.getContextPath() + "/console" + LoginController.LOGIN_PAGE, "target,type", request), true);
    }
    // An event posted from a page whose cached objects have expired goes where
    // handleCacheMgrTimeout sends it.
    if (request.getParameter("pageName") != null &&
        handleCacheMgrTimeout(pageInfo, getRealOType(pageInfo)))
      return getPageForward(pageInfo);
    // Until the event has chosen the page, the page is the one that posted, else the default.
    if (pageInfo.getFileName() == null)
      pageInfo.setFileName(request.getParameter("pageName") != null
                           ? request.getParameter("pageName") : getDefaultPage());
    // event may be null; the chain below then reaches onEvent with an empty string.
    String event = request.getParameter("event");
    String page;
    // Each branch yields a page file, a console URL, or null for the default page.
    if ("goto".equals(event))
      page = handleGoto(pageInfo);
    else if ("sort".equals(event))
      page = handleSort(pageInfo);
    else if ("apply".equals(event))
      page = handleApply(pageInfo);
    else if ("delete".equals(event))
      page = onDelete(pageInfo);
    else if ("doDelete".equals(event))
      page = onDoDelete(pageInfo, getRealOType(pageInfo));
    else if ("finishShowSql".equals(event))
      page = request.getParameter("prevPage");
    else
    {
      // A null event is passed on as empty, so overrides can compare it without a null check.
      page = onEvent(event == null ? "" : event, pageInfo);
      // Without a createLike branch of its own, a controller opens its create flow, on the bean
      // getBean made from the selected object.
      if (page == null && "createLike".equals(event))
        page = onEvent("create", pageInfo);
    }
    // A forward returned by getPageForward after the event takes precedence over the page chosen
    // above.
    PageForward fwd = getPageForward(pageInfo);
    if (fwd != null)
      return fwd;
    // an event may answer with a console URL, such as a redisplay, in place of a page
    if (page != null && page.startsWith(request.getContextPath() + "/console/"))
      return new PageForward(page, true);
    // From here the controller shows a page; null means the default page.
    pageInfo.setFileName(page == null ? getDefaultPage() : page);
    // The page shown is cached under pageName, scoped by getCachedKey.
    setCachedObject(pageInfo, "pageName", pageInfo.getFileName());
    // Called last, so cached messages fill only what the event left unset.
    setRequestAttributes(pageInfo);
    // No forward is returned; the page to show is the file set on pageInfo above.
    return null;
  }
}
