/*
 * Keeps one registry of image factories per web application, stored as a servlet context attribute
 * under the class name and created on first request. Factories are registered by name and looked
 * up by DynamicImageServlet.
 */
package oracle.sysman.emSDK.img;

import java.util.Hashtable;

import javax.servlet.ServletContext;

/**
 * The image factories of the web application, by the name they are served under.
 */
public class ImageFactoryManager
{
  private static final String KEY = ImageFactoryManager.class.getName();

  /**
   * Hashtable is synchronized, so registrations and lookups from different requests need no
   * further lock; it rejects a null name or factory.
   */
  private Hashtable m_factories = new Hashtable();

  /**
   * @return the manager of the web application, created on first use
   */
  public static synchronized ImageFactoryManager getInstance(ServletContext context)
  {
    // getInstance is synchronized on the class, so two simultaneous first calls cannot create two
    // managers for one application.
    ImageFactoryManager manager = (ImageFactoryManager) context.getAttribute(KEY);
    if (manager == null)
    {
      manager = new ImageFactoryManager();
      context.setAttribute(KEY, manager);
    }
    return manager;
  }

  /**
   * Registers a factory, replacing any of the same name.
   */
  public void addImageFactory(String name, ImageFactory factory)
  {
    m_factories.put(name, factory);
  }

  /**
   * @return the factory of that name, or null
   */
  public ImageFactory getImageFactory(String name)
  {
    return (ImageFactory) m_factories.get(name);
  }
}
