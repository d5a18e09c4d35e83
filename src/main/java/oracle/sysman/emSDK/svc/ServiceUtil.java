/*
 * Creates console services and caches them as servlet context attributes keyed by class name.
 */
package oracle.sysman.emSDK.svc;

import javax.servlet.ServletContext;

/**
 * Hands out the console's services, one instance of each service class per
 * web application, created on first use with the servlet context where the
 * class has such a constructor.
 */
public class ServiceUtil
{
  public static synchronized Object getService(ServletContext ctx, String className)
  {
    Object service = ctx.getAttribute(className);
    if (service == null)
    {
      try
      {
        Class serviceClass = Class.forName(className);
        try
        {
          // The context-taking constructor is tried first, with a fallback to a no-argument one
          // when the class has none.
          service = serviceClass.getDeclaredConstructor(ServletContext.class).newInstance(ctx);
        }
        catch (NoSuchMethodException e)
        {
          service = serviceClass.getDeclaredConstructor().newInstance();
        }
      }
      catch (Exception e)
      {
        // Any failure to load or construct the class, including a constructor that throws, is
        // reported as an unknown service.
        throw new IllegalArgumentException("No such service: " + className);
      }
      ctx.setAttribute(className, service);
    }
    return service;
  }
}
