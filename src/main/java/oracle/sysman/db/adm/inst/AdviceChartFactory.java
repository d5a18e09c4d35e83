/*
 * Maps a chartid parameter to the session attribute holding that advice's LineGraph and returns
 * its image; AdviceController must have stored the graph under the matching key first. A missing
 * session, an unknown id or an absent graph gives null.
 */
package oracle.sysman.db.adm.inst;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.sysman.db.adm.util.LineGraph;
import oracle.sysman.emSDK.img.ImageFactory;

/**
 * Serves the memory advice charts at <code>/dynamicImage/database/instance/charts</code>: the
 * graph that the advice page last stored in the session for the parameter chartid, an advice
 * id of AdviceController.
 */
public class AdviceChartFactory implements ImageFactory
{
  public static final String NAME = "database/instance/charts";

  /**
   * Pairs of advice id as text and session key; chartid is compared as a string, so a chartid
   * equal to the text of ID_SGA_ADVICE selects SGA_GRAPH_KEY.
   */
  private static final String[][] s_graphKeys = {
    { "" + AdviceController.ID_BUFFER_CACHE_ADVICE, AdviceController.BUFFER_CACHE_GRAPH_KEY },
    { "" + AdviceController.ID_JAVAPOOL_ADVICE, AdviceController.JAVAPOOL_GRAPH_KEY },
    { "" + AdviceController.ID_SHARED_POOL_ADVICE, AdviceController.SHARED_POOL_GRAPH_KEY },
    { "" + AdviceController.ID_SGA_ADVICE, AdviceController.SGA_GRAPH_KEY },
    { "" + AdviceController.ID_PGA_ADVICE, AdviceController.PGA_ADVICE_GRAPH_KEY },
  };

  public String getName()
  {
    return NAME;
  }

  /**
   * @return the chart, or null if the session has none of that id
   */
  public BufferedImage getImage(HttpServletRequest request)
  {
    // false: no session is created for an image request, and without one the loop does not run.
    HttpSession session = request.getSession(false);
    for (int i = 0; session != null && i < s_graphKeys.length; i++)
      if (s_graphKeys[i][0].equals(request.getParameter("chartid")))
      {
        LineGraph graph = (LineGraph) session.getAttribute(s_graphKeys[i][1]);
        return graph == null ? null : graph.getImage();
      }
    return null;
  }

  /**
   * @return the name of the font the charts draw their text with: the logical font that holds
   *         the characters of every language the browser may ask for
   */
  public static String getBrowserSpecifiedFont(HttpServletRequest request,
                                               HttpServletResponse response)
  {
    return "Dialog";
  }
}
