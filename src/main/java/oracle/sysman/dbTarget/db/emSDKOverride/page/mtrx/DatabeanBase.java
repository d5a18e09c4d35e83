/*
 * Keeps a static registry from a base bean class and a source type to the name of the bean class
 * that reads it. construct looks a bean up by base class and metric category, builds it by
 * reflection and initialises it for the target when it is a DBCommonDB. registerClass must
 * therefore run before construct can find anything. doubleToString formats the beans' numbers with
 * a dot and at most two decimals.
 */
package oracle.sysman.dbTarget.db.emSDKOverride.page.mtrx;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.dbTarget.db.console.databeans.DBCommonDB;

import org.apache.log4j.Category;

/**
 * The registry of the metric pages' data beans: for each base bean class, the class that reads
 * each source type (the metric category a page section shows), and the number format of their
 * values.
 */
public class DatabeanBase
{
  private static final Category s_log = Category.getInstance("em.databeans");
  /**
   * Shared by all threads. Keys are "<baseClass>/<sourceType>" and values are class names.
   */
  private static Hashtable s_registry = new Hashtable();

  /**
   * @param baseClass the base bean class the pages ask for
   * @param sourceType the source type the class reads
   * @param classPath the bean class
   */
  public static void registerClass(String baseClass, String sourceType, String classPath)
  {
    // Example: registerClass("A", "cpu", "x.Y") stores "A/cpu" → "x.Y". Registering the same pair
    // again replaces the earlier class.
    s_registry.put(baseClass + "/" + sourceType, classPath);
  }

  /**
   * Makes the bean registered for the base class and the metric category, initialised for the
   * target when it is a DBCommonDB.
   * @return the bean, or null when none is registered or it can't be made
   */
  public static Object construct(String baseClass, ServletContext context,
                                 HttpServletRequest request, String targetName,
                                 String targetType, String metricCategory, String metricName,
                                 int duration, int mode)
  {
    // The metric category acts as the source type, so it must equal the sourceType given at
    // registration.
    String classPath = (String) s_registry.get(baseClass + "/" + metricCategory);
    if (classPath == null)
      return null;
    try
    {
      // Needs an accessible no-argument constructor. A missing class, a missing constructor or a
      // failing init all end in the catch below.
      Object bean = Class.forName(classPath).getDeclaredConstructor().newInstance();
      if (bean instanceof DBCommonDB)
        ((DBCommonDB) bean).init(context, request, targetName, targetType);
      return bean;
    }
    catch (Exception e)
    {
      s_log.error("Cannot make data bean " + classPath, e);
      return null;
    }
  }

  /**
   * @return the value with at most two decimals, "3.5" for 3.5
   */
  public static String doubleToString(double value)
  {
    // A new format is made on each call because DecimalFormat instances are not thread-safe.
    // Locale.US makes the separator a dot. Rounding is half-even, so 0.125 gives "0.12" and 3.0
    // gives "3".
    return new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(value);
  }

  public static String doubleToString(String value)
  {
    // Text that is not a number throws NumberFormatException, and null throws
    // NullPointerException.
    return doubleToString(Double.parseDouble(value));
  }
}
