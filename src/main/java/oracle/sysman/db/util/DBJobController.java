/*
 * Drives multi-page job wizards on a database target. handleEvent first sends users who are not
 * logged in to the login page, then dispatches the request's "event" parameter to a handler that
 * returns a page name. The wizard's position lives in three cached objects: the current page
 * number, the step number, and a table mapping each earlier step to the page shown at it. start
 * clears them, next and finish add to them, and prev walks back and trims them. Subclasses supply
 * the page choice (onNext), validation and check-box binding; the handlers always submit the form
 * before moving.
 */
package oracle.sysman.db.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.DBController;
import oracle.sysman.db.adm.LoginController;
import oracle.sysman.emSDK.svc.ServiceUtil;
import oracle.sysman.emSDK.svc.conn.ConnectionService;
import oracle.sysman.emSDK.svlt.PageForward;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.util.DBJobObject;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * Base of the controllers of pages that prepare jobs on a database: the page bean is kept in the
 * cache under "defaultBean", and a subclass decides whether a page needs the login to the
 * target (redirectIfNotLoggedIn). A wizard moves with the events start, next, prev and finish
 * through the pages DBJobParams.pageNames; the current page's number, the step it stands at and
 * the pages of the earlier steps are kept in the cache.
 */
public abstract class DBJobController extends DBController
{
  /**
   * Cache key of the page bean; setBean stores under it and resetBean removes it.
   */
  protected static final String DEFAULT_BEAN = "defaultBean";

  /**
   * @return the forward to the login page when the target is not logged in to, else null
   */
  protected PageForward redirectIfNotLoggedIn(PageInfo pageInfo)
    throws ServletException, IOException
  {
    // Any connection to the target counts as logged in, so no redirect is needed.
    if (getEMConnection(pageInfo) != null)
      return null;
    HttpServletRequest request = pageInfo.getServletRequest();
    // The requested address is rebuilt with its query string, so login can return to it; for
    // example, URI /a/b with query x=1 gives /a/b?x=1.
    String referer = request.getRequestURI();
    if (request.getQueryString() != null)
      referer = referer + '?' + request.getQueryString();
    setPostLoginRedirect(pageInfo, referer);
    // The login address is the context path plus /console plus LOGIN_PAGE, with the request's
    // target and type parameters appended.
    return new PageForward(ParamUtil.appendParams(request.getContextPath() + "/console" +
                           LoginController.LOGIN_PAGE, "target,type", request), true);
  }

  /**
   * Dispatches the event as DBController does, with the login check of redirectIfNotLoggedIn.
   */
  protected PageForward handleEvent(PageInfo pageInfo) throws ServletException, IOException
  {
    // The login check runs before any event handler, so no handler runs without a target
    // connection.
    PageForward login = redirectIfNotLoggedIn(pageInfo);
    if (login != null)
      return login;
    HttpServletRequest request = pageInfo.getServletRequest();
    String event = request.getParameter("event");
    String page;
    // A progress page is only considered when an event was given; the default hook returns null.
    PageForward progress = event == null ? null : getPageForwardForProgressPage(pageInfo, event);
    if (progress != null)
      return progress;
    // Events outside the six wizard and sort names, including a missing event, go to onEvent,
    // which receives "" rather than null.
    if ("start".equals(event))
      page = handleStart(pageInfo);
    else if ("next".equals(event))
      page = handleNext(pageInfo);
    else if ("prev".equals(event))
      page = handlePrev(pageInfo);
    else if ("finish".equals(event))
      page = handleFinish(pageInfo);
    else if ("goto".equals(event))
      page = handleGoto(pageInfo);
    else if ("sort".equals(event))
      page = handleSort(pageInfo);
    else
      page = onEvent(event == null ? "" : event, pageInfo);
    // A forward from getPageForward takes precedence, and the handler's page name is then ignored.
    PageForward fwd = getPageForward(pageInfo);
    if (fwd != null)
      return fwd;
    // A null page name, as from handleStart or handleFinish, falls back to getDefaultPage.
    pageInfo.setFileName(page == null ? getDefaultPage() : page);
    setRequestAttributes(pageInfo);
    return null;
  }

  /**
   * Drops the cached page bean.
   */
  protected void resetBean(PageInfo pageInfo)
  {
    // The next setBean or initializeBean call must supply a fresh bean.
    removeCachedObject(pageInfo, DEFAULT_BEAN);
  }

  /**
   * Gives a job bean the target's and the repository's connections, the target and the locale
   * of the request.
   */
  protected void initializeBean(DBJobObject bean, PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // The target name and type come from the request's target and type parameters, and are null
    // when those are absent.
    bean.initialize(getEMConnection(pageInfo), getRepositoryConnection(pageInfo),
                    request.getParameter("target"), request.getParameter("type"));
    bean.setLocale(request.getLocale());
  }

  /**
   * @return the session's repository connection, or null when there is no repository
   */
  protected EMConnection getRepositoryConnection(PageInfo pageInfo)
  {
    // The connection service is looked up from the servlet context under its class name on every
    // call.
    ConnectionService connSrv = (ConnectionService) ServiceUtil.getService(
      pageInfo.getServletContext(), ConnectionService.class.getName());
    return (EMConnection) connSrv.getConnection(pageInfo.getServletRequest());
  }

  /**
   * @return the forward to a progress page that runs the event in the background, or null
   */
  protected PageForward getPageForwardForProgressPage(PageInfo pageInfo, String event)
  {
    // Default hook: no event runs behind a progress page.
    return null;
  }

  /**
   * Starts the wizard afresh: drops the page bean and the steps walked.
   * @return null; a subclass picks the first page
   */
  protected String handleStart(PageInfo pageInfo) throws ServletException, IOException
  {
    resetBean(pageInfo);
    resetPageSequence(pageInfo);
    clearPrevPageIndices(pageInfo);
    // An index of -1 makes the first next event call onNext with -1, letting the subclass pick the
    // first page.
    setPageNameIndex(pageInfo, -1);
    return null;
  }

  /**
   * Takes the current page's form, and moves to the page onNext picks. The current page is kept
   * as the previous page of the next step; where onNext did not move the step on, it moves by
   * one.
   */
  protected String handleNext(PageInfo pageInfo) throws ServletException, IOException
  {
    // Called before pageNames is indexed below.
    DBJobParams.initPageNames();
    int idx = getPageNameIndex(pageInfo);
    // The form is submitted before onNext, so the values and check boxes belong to the page being
    // left.
    onSubmitForm(pageInfo);
    int seq = getPageSequence(pageInfo);
    int next = onNext(pageInfo, idx);
    // When onNext keeps the same number, nothing is recorded and the same page is shown again.
    if (next != idx)
    {
      addPageIntoPrevPageIndices(pageInfo, seq, idx);
      // onNext may set the step itself; the step only advances by one when it did not.
      if (getPageSequence(pageInfo) == seq)
        setPageSequence(pageInfo, seq + 1);
      setPageNameIndex(pageInfo, next);
    }
    // A negative page number yields null, so handleEvent uses the default page.
    return next < 0 ? null : DBJobParams.pageNames[next];
  }

  /**
   * Takes the current page's form and goes back to the page of the latest earlier step.
   */
  protected String handlePrev(PageInfo pageInfo) throws ServletException, IOException
  {
    onSubmitForm(pageInfo);
    Hashtable prev = getPrevPageIndices(pageInfo);
    int seq = getPageSequence(pageInfo);
    // Finds the largest recorded step below the current one; for example, {1:0, 2:3} at step 3
    // gives step 2.
    int best = -1;
    for (Enumeration e = prev.keys(); e.hasMoreElements(); )
    {
      int key = ((Integer) e.nextElement()).intValue();
      if (key < seq && key > best)
        best = key;
    }
    // With no earlier step recorded, the current page is shown again.
    if (best < 0)
      return DBJobParams.pageNames[getPageNameIndex(pageInfo)];
    int idx = ((Integer) prev.get(new Integer(best))).intValue();
    // Iterates over a copy, so removing entries from prev does not disturb the enumeration.
    // Dropping every step from best upward means, in the example, that {1:0, 2:3} becomes {1:0}.
    for (Enumeration e = new Hashtable(prev).keys(); e.hasMoreElements(); )
    {
      Integer key = (Integer) e.nextElement();
      if (key.intValue() >= best)
        prev.remove(key);
    }
    // The wizard returns to step 2 and page 3 in the example, so a later next records page 3 at
    // step 2 again.
    setPageSequence(pageInfo, best);
    setPageNameIndex(pageInfo, idx);
    return DBJobParams.pageNames[idx];
  }

  /**
   * Takes the current page's form; a page that validates leaves the wizard at its review step.
   */
  protected String handleFinish(PageInfo pageInfo) throws ServletException, IOException
  {
    int idx = getPageNameIndex(pageInfo);
    onSubmitForm(pageInfo);
    // Only a page that validates is recorded, which lets prev from the following page come back to
    // it.
    if (validatePage(pageInfo, idx))
    {
      int seq = getPageSequence(pageInfo);
      addPageIntoPrevPageIndices(pageInfo, seq, idx);
      setPageSequence(pageInfo, seq + 1);
    }
    // Returns null, so handleEvent shows getPageForward's target or the default page.
    return null;
  }

  /**
   * Sets the bean's properties from the request, then the current page's check boxes.
   */
  protected Hashtable onSubmitForm(PageInfo pageInfo)
  {
    Hashtable errors = super.onSubmitForm(pageInfo);
    // Check boxes are bound for the page whose number is cached, which is the page just posted.
    setCheckBoxes(pageInfo, getPageNameIndex(pageInfo));
    return errors;
  }

  /**
   * Binds the check boxes of the page, which are not posted when unchecked.
   */
  protected void setCheckBoxes(PageInfo pageInfo, int pageNameIdx)
  {
  }

  /**
   * @return true when the page's values may be used
   */
  protected boolean validatePage(PageInfo pageInfo, int pageNameIdx)
  {
    // Default: every page is valid, so finish always records its step.
    return true;
  }

  /**
   * @return the number of the page after the given one; the same number stays on the page
   */
  protected int onNext(PageInfo pageInfo, int pageNameIdx) throws ServletException, IOException
  {
    // Default: returns the same number, which makes handleNext re-show the page without recording
    // anything.
    return pageNameIdx;
  }

  protected void setBean(PageInfo pageInfo, Object bean)
  {
    // Replaces any bean cached under defaultBean.
    setCachedObject(pageInfo, DEFAULT_BEAN, bean);
  }

  /**
   * @return the cache key of the job's schedule bean
   */
  protected String getScheduleBeanName()
  {
    // Subclasses may return another key; getScheduleBean reads under whatever this returns.
    return "scheduleBean";
  }

  protected Object getScheduleBean(PageInfo pageInfo)
  {
    // Returns null when nothing is cached under the key.
    return getCachedObject(pageInfo, getScheduleBeanName());
  }

  /**
   * @return the number of the wizard's current page, or -1 before the first
   */
  protected int getPageNameIndex(PageInfo pageInfo)
  {
    Integer idx = (Integer) getCachedObject(pageInfo, "pageNameIndex");
    // No cached value means the wizard has not reached a page yet.
    return idx == null ? -1 : idx.intValue();
  }

  protected void setPageNameIndex(PageInfo pageInfo, int idx)
  {
    // Stored as an Integer object because the cache holds objects.
    setCachedObject(pageInfo, "pageNameIndex", new Integer(idx));
  }

  /**
   * @return the step the wizard stands at, 0 at its first page
   */
  protected int getPageSequence(PageInfo pageInfo)
  {
    Integer seq = (Integer) getCachedObject(pageInfo, "pageSequence");
    // No cached value means the first step.
    return seq == null ? 0 : seq.intValue();
  }

  protected void setPageSequence(PageInfo pageInfo, int seq)
  {
    setCachedObject(pageInfo, "pageSequence", new Integer(seq));
  }

  protected void resetPageSequence(PageInfo pageInfo)
  {
    // Step 0 is the same value getPageSequence returns when nothing is cached.
    setPageSequence(pageInfo, 0);
  }

  /**
   * @return the page numbers of the earlier steps, by step
   */
  private Hashtable getPrevPageIndices(PageInfo pageInfo)
  {
    // The table is created and cached on first use, so callers never receive null.
    Hashtable prev = (Hashtable) getCachedObject(pageInfo, "prevPageIndices");
    if (prev == null)
    {
      prev = new Hashtable();
      setCachedObject(pageInfo, "prevPageIndices", prev);
    }
    // handlePrev and clearPrevPageIndices change the returned table in place without caching it
    // again.
    return prev;
  }

  protected void clearPrevPageIndices(PageInfo pageInfo)
  {
    // Empties the shared table rather than replacing it.
    getPrevPageIndices(pageInfo).clear();
  }

  /**
   * Keeps the page as the one shown at the step.
   */
  protected void addPageIntoPrevPageIndices(PageInfo pageInfo, int seq, int pageNameIdx)
  {
    // A step recorded twice keeps only the later page, since the key is the step number.
    getPrevPageIndices(pageInfo).put(new Integer(seq), new Integer(pageNameIdx));
  }

  /**
   * @return a repository connection of its own, for work that outlives the request
   */
  protected EMConnection getPrivateRepConnection(PageInfo pageInfo)
  {
    // Uses the same service lookup as getRepositoryConnection, but asks for a private connection.
    ConnectionService connSrv = (ConnectionService) ServiceUtil.getService(
      pageInfo.getServletContext(), ConnectionService.class.getName());
    return (EMConnection) connSrv.getPrivateConnection(pageInfo.getServletRequest());
  }

  /**
   * @return the page to go to when the wizard is left: the cancelURL parameter when it is a
   *         path on this site, else the database's home page
   */
  protected String getCancelURL(PageInfo pageInfo)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    String cancelURL = request.getParameter("cancelURL");
    // Only a path on this site is accepted. A value starting with // or /\ is rejected because
    // browsers read it as an address on another host, and so is a value that does not start with /
    // at all.
    if (cancelURL != null && cancelURL.startsWith("/") && !cancelURL.startsWith("//")
        && !cancelURL.startsWith("/\\"))
      return cancelURL;
    // The fallback is the database sitemap under /console, with the request's target and type
    // parameters appended.
    return ParamUtil.appendParams(request.getContextPath() + "/console/database/instance/sitemap",
                                  "target,type", request);
  }
}
