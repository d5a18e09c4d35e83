/*
 * Builds the session key of the hang analysis bean from the optional target and type parameters,
 * fetches the bean through HangAnalysisController and returns the image for the requested graph
 * id; getName gives the name the factory is registered under.
 */
package oracle.sysman.emo.perf.bean.sesn;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.inst.HangAnalysisController;
import oracle.sysman.emSDK.img.ImageFactory;

/**
 * Serves the graphs of the hang analysis page at <code>/dynamicImage/HangAnalyzeGraph</code>:
 * parameter graphid 1 for the blocking tree, 2 for its navigator, both of the hang analysis
 * bean of the parameters target and type, or, without them, of the bean the session viewed last.
 */
public class HangAnalyzeImageFactory implements ImageFactory
{
  public String getName()
  {
    return "HangAnalyzeGraph";
  }

  public BufferedImage getImage(HttpServletRequest request)
  {
    String key = HangAnalysisController.HANGANALYZEBEAN_NAME;
    // Only target is tested. Target db1 with type host gives the bean name followed by @db1&host,
    // and a missing type puts the text null after the ampersand.
    if (request.getParameter("target") != null)
      key += "@" + request.getParameter("target") + "&" + request.getParameter("type");
    HangAnalyze bean = (HangAnalyze) HangAnalysisController.getHangAnalyzeCachedObject(
      request.getServletContext(), request, key);
    String graphId = request.getParameter("graphid");
    // A missing bean or graph id yields no image rather than an exception.
    return (bean == null || graphId == null) ? null : bean.getBufferedImage(graphId);
  }
}
