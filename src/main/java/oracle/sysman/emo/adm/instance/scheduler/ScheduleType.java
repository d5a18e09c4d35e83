/*
 * Holds the schedule choice of the job pages and the flags that show or hide their create and stop
 * controls, and builds the links to the scheduler's picker pages for a time zone, a schedule or a
 * window. The connection must be set before getViewSchedBean, the one method here that reads the
 * database.
 */
package oracle.sysman.emo.adm.instance.scheduler;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.util.ParamUtil;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * How a job is scheduled: "1" by its own schedule (now or from a start date), "3" by a named
 * schedule, "4" in a window or window group.
 */
public class ScheduleType
{
  /**
   * Starts as "1", the job's own schedule; the types are compared as strings, so only exactly "4"
   * counts as a window.
   */
  private String m_uiScheduleType = "1";
  private String m_scheduleName;
  private String m_windowName;
  private EMConnection m_conn;
  private Locale m_locale = Locale.getDefault();
  /**
   * Both create links are shown unless a page turns them off.
   */
  private boolean m_showCreateWin = true;
  private boolean m_showCreateSched = true;
  private boolean m_stopWinExit = false;

  public String getUiScheduleType()
  {
    return m_uiScheduleType;
  }

  public void setUiScheduleType(String type)
  {
    m_uiScheduleType = type;
  }

  public String getScheduleName()
  {
    return m_scheduleName;
  }

  public void setScheduleName(String name)
  {
    m_scheduleName = name;
  }

  public String getWindowName()
  {
    return m_windowName;
  }

  public void setWindowName(String name)
  {
    m_windowName = name;
  }

  public void setEMConnection(EMConnection conn)
  {
    m_conn = conn;
  }

  public void setLocale(Locale locale)
  {
    m_locale = locale;
  }

  /**
   * @return whether the page offers to create a window
   */
  public boolean getShowCreateWin()
  {
    return m_showCreateWin;
  }

  public void setShowCreateWin(boolean show)
  {
    m_showCreateWin = show;
  }

  /**
   * @return whether the page offers to create a named schedule
   */
  public boolean getShowCreateSched()
  {
    return m_showCreateSched;
  }

  public void setShowCreateSched(boolean show)
  {
    m_showCreateSched = show;
  }

  /**
   * @return whether the job stops when its window closes
   */
  public boolean getStopWinExit()
  {
    return m_stopWinExit;
  }

  public void setStopWinExit(boolean stop)
  {
    m_stopWinExit = stop;
  }

  public String getSelectTimeZoneURLWithPath(PageInfo pageInfo)
  {
    return getURL(pageInfo, "timezone");
  }

  public String getScheduleURLWithPath(PageInfo pageInfo)
  {
    return getURL(pageInfo, "schedule");
  }

  public String getWindowURLWithPath(PageInfo pageInfo)
  {
    return getURL(pageInfo, "window");
  }

  /**
   * @return the URL of the scheduler's page that picks an object of a kind
   */
  private static String getURL(PageInfo pageInfo, String kind)
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    // For kind "window" and context path /ctx, the base is
    // /ctx/console/database/instance/schr/window?event=select, which is passed with the request
    // and the parameter names target and type to ParamUtil.appendParams.
    return ParamUtil.appendParams(request.getContextPath() + "/console/database/instance/schr/" +
                                  kind + "?event=select", "target,type", request);
  }

  /**
   * @return the window group or window the job is to run in, or null for any other schedule
   */
  public Object getViewSchedBean()
  {
    // Any type but "4", or a missing or empty window name, gives null without touching the
    // database.
    if (!"4".equals(m_uiScheduleType) || m_windowName == null || m_windowName.length() == 0)
      return null;
    // The name may be a group or a single window, so it is first looked up as a group: with any
    // member rows the group is returned, else the name is taken as a window. A group with no
    // members, or one whose member query failed (getMembers logs it and returns an empty list),
    // therefore comes back as a Window.
    WindowGroup group = new WindowGroup(m_conn, m_windowName);
    if (group.getMembers().getTwoDUIDataSource().getRowCount() > 0)
      return group;
    return new Window(m_conn, m_windowName);
  }
}
