/*
 * Creates administration objects by reflection from a class name. It uses either a no-argument
 * constructor or one that takes an AdminObjectContext, and getExistingObject first sets the
 * object's name in the context. Every reflection failure becomes an AdminObjectException carrying
 * the caught exception's text.
 */
package oracle.sysman.emSDK.admObj;

/**
 * Makes administration objects from their class names.
 */
public class AdminObjectFactory
{
  /**
   * @return a new instance of the named class, of the type the caller takes it as
   */
  public static <T> T getObjectForCreate(String className) throws AdminObjectException
  {
    try
    {
      // The cast is unchecked, so a wrong target type surfaces as a ClassCastException at the
      // caller, not here.
      return (T)Class.forName(className).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new AdminObjectException(e.toString());
    }
  }

  /**
   * @return a new instance of the named class, made with its constructor that takes the context
   */
  public static Object getObjectForCreate(String className, AdminObjectContext ctx)
    throws AdminObjectException
  {
    try
    {
      return Class.forName(className).getConstructor(new Class[] { AdminObjectContext.class })
        .newInstance(new Object[] { ctx });
    }
    catch (Exception e)
    {
      throw new AdminObjectException(e.toString());
    }
  }

  /**
   * @param name the name of the existing object, set in the context as oname
   * @param initialize whether the object reads its attributes now; the console's callers
   *                   pass false and initialize the object themselves
   * @return the object, made with its constructor that takes the context
   */
  public static <T> T getExistingObject(String className, String name, AdminObjectContext ctx,
                                        boolean initialize) throws AdminObjectException
  {
    // The name goes into the context before construction so the constructor can read it under
    // oname; a null name removes any earlier oname.
    ctx.setContextAttribute("oname", name);
    return (T)getObjectForCreate(className, ctx);
  }
}
