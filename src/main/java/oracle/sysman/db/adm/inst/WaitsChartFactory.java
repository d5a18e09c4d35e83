/*
 * Turns a chart object that a page left in the HTTP session into an image. The request's chart
 * parameter names the session attribute, and the chart is always rendered at 600 by 250 pixels.
 */
package oracle.sysman.db.adm.inst;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.sysman.emSDK.img.ImageFactory;
import oracle.sysman.emo.perf.bean.BaseWaitsAreaChart;

/**
 * Serves the waits charts of the ADDM pages at <code>/dynamicImage/database/instance/hdm/waits</code>:
 * the chart that the page last stored in the session under the parameter chart,
 * <code>waitsChart</code> (a task's results) or <code>createWaitsChart</code> (Run ADDM).
 */
public class WaitsChartFactory implements ImageFactory
{
  public static final String NAME = "database/instance/hdm/waits";

  public String getName()
  {
    return NAME;
  }

  /**
   * @return the chart, or null if the session has none of that name
   */
  public BufferedImage getImage(HttpServletRequest request)
  {
    // getSession(false) does not create a session, so a request without one gets a null image.
    HttpSession session = request.getSession(false);
    Object chart = (session == null || request.getParameter("chart") == null) ? null
      : session.getAttribute(request.getParameter("chart"));
    // Anything under that name that is not a BaseWaitsAreaChart also yields null.
    return (chart instanceof BaseWaitsAreaChart) ? ((BaseWaitsAreaChart) chart).getImage(600, 250) : null;
  }
}
