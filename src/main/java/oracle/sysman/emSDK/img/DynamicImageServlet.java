/*
 * Answers a GET by taking the factory name from the path after the servlet mapping, asking the web
 * application's ImageFactoryManager for that factory and writing its image as PNG. An unknown name
 * or a null image gives 404, and a factory failure is logged and rethrown as ServletException.
 */
package oracle.sysman.emSDK.img;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * Serves <code>/dynamicImage/&lt;name&gt;</code> as a PNG image drawn by the image factory
 * registered under that name.
 */
public class DynamicImageServlet extends HttpServlet
{
  private static Category s_log = Category.getInstance("em.svlt");

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // The path info's leading slash is dropped, so a request for /dynamicImage/cpu looks up cpu.
    String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
    ImageFactory factory = ImageFactoryManager.getInstance(getServletContext()).getImageFactory(name);
    BufferedImage image = null;
    try
    {
      if (factory != null)
        image = factory.getImage(request);
    }
    catch (Exception e)
    {
      s_log.error(e, e);
      throw new ServletException(e);
    }
    if (image == null)
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, name);
      return;
    }
    response.setContentType("image/png");
    // no-cache makes the browser ask again each time, so a changed image is drawn afresh.
    response.setHeader("Cache-Control", "no-cache");
    ImageIO.write(image, "png", response.getOutputStream());
  }
}
