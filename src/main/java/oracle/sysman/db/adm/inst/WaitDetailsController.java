/*
 * Controls the wait-details page. It gives the base controller the page, the WaitDetails bean
 * class and the bean name, and copies four request parameters into a new bean. Both onDoLoad and
 * onEvent call moveSlider before returning the page, so a timeClick parameter is applied whatever
 * event arrives. A failure while moving the slider is recorded as an error bean rather than
 * thrown, and the page is still shown.
 */
package oracle.sysman.db.adm.inst;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.BaseController;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.ErrorBean;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.emo.perf.bean.wait.WaitDetails;

/**
 * The wait details ("Top Activity") page of a wait class, the Overview or CPU Used: the sessions,
 * SQL and files sampled in the wait class, from the target's WAIT_ROLLUP metric. Events doLoad
 * (waitClass, refreshChoice, datasource, tabName) and changeTab (tabName); a chart click's
 * timeClick moves the detail window.
 */
public class WaitDetailsController extends BaseController
{
  /**
   * The bean name that getDefaultBeanName hands to the base controller.
   */
  public static final String WAITDETAILSBEAN_NAME = "waitDetailsBean";

  protected String getDefaultPage(PageInfo pageInfo)
  {
    return "/database/instance/waitDetails";
  }

  protected Class getBeanClass(PageInfo pageInfo)
  {
    return WaitDetails.class;
  }

  protected String getDefaultBeanName(PageInfo pageInfo)
  {
    return WAITDETAILSBEAN_NAME;
  }

  protected String getPageHeader(PageInfo pageInfo)
  {
    // The header text comes from the bean itself, so it follows whichever wait class the bean was
    // loaded with.
    return ((WaitDetails)getBean(pageInfo)).getHeader();
  }

  /**
   * Gives a new bean the wait class, refresh choice, datasource and tab of the request before
   * it is initialized.
   */
  protected void setBeanProperties(PageInfo pageInfo, DBMonitoringObject dbObject)
  {
    // The base properties are set first. A parameter that is absent from the request is passed to
    // its setter as null.
    super.setBeanProperties(pageInfo, dbObject);
    HttpServletRequest req = pageInfo.getServletRequest();
    WaitDetails bean = (WaitDetails)dbObject;
    bean.setWaitClass(req.getParameter("waitClass"));
    bean.setRefreshChoice(req.getParameter("refreshChoice"));
    bean.setDatasource(req.getParameter("datasource"));
    bean.setTabName(req.getParameter("tabName"));
  }

  protected String onDoLoad(PageInfo pageInfo)
  {
    moveSlider(pageInfo);
    return super.onDoLoad(pageInfo);
  }

  protected String onEvent(String event, PageInfo pageInfo)
  {
    WaitDetails bean = (WaitDetails)getBean(pageInfo);
    // Only changeTab switches the tab, and only when a bean exists; every other event keeps the
    // tab the bean already has.
    if ("changeTab".equals(event) && bean != null)
      bean.setTabName(pageInfo.getServletRequest().getParameter("tabName"));
    // The slider moves after any tab change, and the same page is returned for every event name.
    moveSlider(pageInfo);
    return getDefaultPage(pageInfo);
  }

  /**
   * A click on a chart (timeClick, a time in milliseconds) moves the detail window to end there;
   * the pies and tables follow it.
   */
  private void moveSlider(PageInfo pageInfo)
  {
    String click = pageInfo.getServletRequest().getParameter("timeClick");
    WaitDetails bean = (WaitDetails)getBean(pageInfo);
    // With no click or no bean there is nothing to move.
    if (click == null || bean == null)
      return;
    try
    {
      // Long.valueOf throws NumberFormatException for a non-numeric click; the catch below records
      // it.
      bean.updateSlider(null, Long.valueOf(click));
    }
    catch (Exception e)
    {
      // Any failure, a malformed click included, becomes an error bean in the bean's locale.
      setErrorBean(pageInfo.getServletRequest(), new ErrorBean(bean.getLocale(), e));
    }
  }
}
