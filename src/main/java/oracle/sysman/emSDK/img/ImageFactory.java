package oracle.sysman.emSDK.img;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;

/**
 * Draws the images served at <code>/dynamicImage/&lt;name&gt;</code>.
 */
public interface ImageFactory
{
  /**
   * @return the name the factory is served under
   */
  public String getName();

  /**
   * @param request the image request, whose parameters say which image
   * @return the image, or null if there is none
   */
  public BufferedImage getImage(HttpServletRequest request) throws Exception;
}
