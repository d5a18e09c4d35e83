/*
 * Runs a ProcessBean's steps by reflection and turns the outcome into a redirect back to the
 * bean's return URL.
 */
package oracle.sysman.emSDK.page.prog;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.svlt.PageForward;

import org.apache.log4j.Category;

/**
 * Runs a progress page's steps. The console shows no page while they run: the steps run in the
 * request, in order, and the browser goes on to the bean's return URL.
 */
public class ProgressPageUtils
{
  private static final Category s_log = Category.getInstance("emSDK.page.prog");

  /**
   * Runs each step of the bean on its processing object, then answers a redirect to the return
   * URL. A step that throws is logged and the next one runs.
   * @param request the request that started the process
   * @param pb the process, stored with storeData
   */
  public static PageForward getPageForwardForProgressPage(HttpServletRequest request,
                                                          ProcessBean pb)
  {
    Object obj = pb.getProcessingObject();
    boolean failed = false;
    // With a single method name set, the loop runs once and the step list is ignored; otherwise it
    // makes one pass per added step.
    int steps = pb.getMethodName() != null ? 1 : pb.getSteps().size();
    for (int i = 0; i < steps; i++)
    {
      String step = pb.getMethodName() != null ? pb.getMethodName()
                                               : (String) pb.getSteps().elementAt(i);
      try
      {
        // Each step must be a public method taking no arguments; getMethod finds public methods,
        // inherited ones included.
        obj.getClass().getMethod(step, new Class[0]).invoke(obj, new Object[0]);
      }
      catch (InvocationTargetException e)
      {
        // The step's own exception is unwrapped from the reflection wrapper so the log shows its
        // real cause.
        s_log.error("progress step " + step + " failed", e.getTargetException());
        failed = true;
      }
      catch (Exception e)
      {
        s_log.error("progress step " + step + " cannot run", e);
        failed = true;
      }
    }
    // One failure anywhere makes the whole run report the error event; for example, with steps a,
    // b and c where b throws, c still runs and the error event is sent.
    String event = failed ? pb.getErrorEventName() : pb.getSuccessEventName();
    String url = pb.getReturnURL();
    if (event != null)
      url += (url.indexOf('?') < 0 ? "?" : "&") + "event=" + event;
    return new PageForward(url, true);
  }
}
