/*
 * Static helpers built on JavaBeans introspection. readBeanProperty follows a dotted path of
 * getters. setPropertiesFromRequest converts request parameters into typed setter calls and
 * records each failure by property name instead of stopping. The quote helpers prepare identifiers
 * for SQL text and for display, with addQuotes and prepForDisplay undoing each other.
 * parseCalendar and getDescriptor are the private steps shared by these.
 */
package oracle.sysman.db.adm.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads and sets bean properties by name.
 */
public class BeanUtils
{
  /** The forms a posted date takes, a date and time or a date alone. */
  private static final String[] s_dateFormats =
    { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

  /**
   * @param path a property name, or a dotted path of property names
   * @return the value, or null when a bean on the path has no such property
   */
  public static Object readBeanProperty(Object bean, String path)
    throws IntrospectionException, InvocationTargetException, IllegalAccessException
  {
    // The dot is escaped because split takes a regular expression. For example, "a.b" reads getA()
    // and then getB() on its result.
    String[] names = path.split("\\.");
    Object value = bean;
    // A null value partway along the path stops the loop and is returned as null.
    for (int i = 0; i < names.length && value != null; i++)
    {
      PropertyDescriptor pd = getDescriptor(value.getClass(), names[i]);
      // A missing or write-only property gives null rather than an exception.
      if (pd == null || pd.getReadMethod() == null)
        return null;
      value = pd.getReadMethod().invoke(value);
    }
    return value;
  }

  /**
   * Sets each writable String, number, boolean or Calendar property of the bean that
   * the request has a parameter of the same name for. A Calendar is posted as
   * yyyy-MM-dd HH:mm[:ss], or yyyy-MM-dd for midnight; an empty one is not set.
   * @param errors gets the property name and the reason of each value that
   *               could not be set
   */
  public static void setPropertiesFromRequest(Object bean, HttpServletRequest request,
                                              Hashtable errors)
  {
    PropertyDescriptor[] pds;
    try
    {
      pds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
    }
    catch (IntrospectionException e)
    {
      // The failure is keyed by class name, and nothing is set.
      errors.put(bean.getClass().getName(), e.toString());
      return;
    }
    for (int i = 0; i < pds.length; i++)
    {
      Method setter = pds[i].getWriteMethod();
      String value = request.getParameter(pds[i].getName());
      // Properties with no setter, or with no parameter of that name, are left untouched.
      if (setter == null || value == null)
        continue;
      Class type = pds[i].getPropertyType();
      try
      {
        Object arg;
        // Strings are passed untrimmed, while the other types are trimmed. Boolean.valueOf gives
        // true only for "true" in any case, so "on" or "1" sets false.
        if (type == String.class)
          arg = value;
        else if (type == int.class || type == Integer.class)
          arg = Integer.valueOf(value.trim());
        else if (type == long.class || type == Long.class)
          arg = Long.valueOf(value.trim());
        else if (type == double.class || type == Double.class)
          arg = Double.valueOf(value.trim());
        else if (type == boolean.class || type == Boolean.class)
          arg = Boolean.valueOf(value.trim());
        else if (type == Calendar.class && value.trim().length() > 0)
        {
          // The Calendar branch is reached only for non-blank text; a blank value falls through to
          // the final else and is skipped.
          arg = parseCalendar(value.trim());
          if (arg == null)
          {
            // Nothing is set when the text matches none of the date forms.
            errors.put(pds[i].getName(), "Invalid date: " + value);
            continue;
          }
        }
        else
          continue;
        // An exception thrown by the setter comes wrapped in InvocationTargetException and is
        // caught by the generic handler.
        setter.invoke(bean, arg);
      }
      catch (NumberFormatException e)
      {
        // Covers blank and malformed numbers: "" or "12x" for an int property records "Invalid
        // number: " plus the text.
        errors.put(pds[i].getName(), "Invalid number: " + value);
      }
      catch (Exception e)
      {
        // String.valueOf is needed because Hashtable rejects a null message.
        errors.put(pds[i].getName(), String.valueOf(e.getMessage()));
      }
    }
  }

  /**
   * As setPropertiesFromRequest, then sets each named checkbox property that the form did not
   * post to false: a browser posts no value for an unchecked box. Null names no checkbox.
   */
  public static void setPropertiesFromRequest(Object bean, HttpServletRequest request,
                                              Hashtable errors, java.util.Vector checkboxNames)
  {
    setPropertiesFromRequest(bean, request, errors);
    // A null vector stops the loop at once.
    for (int i = 0; checkboxNames != null && i < checkboxNames.size(); i++)
    {
      String name = (String) checkboxNames.elementAt(i);
      try
      {
        PropertyDescriptor pd = getDescriptor(bean.getClass(), name);
        // Only absent parameters are cleared. A String property gets "false" and any other type
        // gets Boolean.FALSE; a setter that cannot take that value ends in errors.
        if (request.getParameter(name) == null && pd != null && pd.getWriteMethod() != null)
          pd.getWriteMethod().invoke(bean, pd.getPropertyType() == String.class
                                     ? (Object) "false" : Boolean.FALSE);
      }
      catch (Exception e)
      {
        errors.put(name, String.valueOf(e.getMessage()));
      }
    }
  }

  /**
   * @return a database object name in double quotes, inner quotes doubled; a quoted name is
   *         returned as it is
   */
  public static String addQuotes(String name)
  {
    // The length check keeps a lone quote character from counting as a quoted name.
    if (name == null || (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")))
      return name;
    // For example, abc becomes "abc" and a"b becomes "a""b".
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  /**
   * @return a name for SQL text: as it is when it is a plain upper case identifier, else quoted
   */
  public static String prepForSQL(String name)
  {
    // The name is left bare only if it starts with an upper-case letter followed by upper-case
    // letters, digits, _, $ or #. EMP_1 stays as it is, while emp and 1A are quoted.
    if (name == null || name.matches("[A-Z][A-Z0-9_$#]*"))
      return name;
    return addQuotes(name);
  }

  /**
   * @return a name for display: without the double quotes of a quoted name
   */
  public static String prepForDisplay(String name)
  {
    // Reverses addQuotes: "a""b" becomes a"b.
    if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
      return name.substring(1, name.length() - 1).replace("\"\"", "\"");
    return name;
  }

  /**
   * @return the date and time of a text in one of the posted forms, or null when it is none
   */
  private static Calendar parseCalendar(String value)
  {
    for (int i = 0; i < s_dateFormats.length; i++)
    {
      // A new formatter is made on each try because SimpleDateFormat is not thread-safe and each
      // form needs its own pattern.
      SimpleDateFormat format = new SimpleDateFormat(s_dateFormats[i]);
      // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
      // over.
      format.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date date = format.parse(value, pos);
      // Requiring the whole text to be consumed stops a shorter pattern from accepting just the
      // date part of a date and time.
      if (date != null && pos.getIndex() == value.length())
      {
        // The result is in the JVM's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
      }
    }
    return null;
  }

  private static PropertyDescriptor getDescriptor(Class beanClass, String name)
    throws IntrospectionException
  {
    // The descriptors are searched linearly on every call.
    BeanInfo info = Introspector.getBeanInfo(beanClass);
    PropertyDescriptor[] pds = info.getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++)
      if (pds[i].getName().equals(name))
        return pds[i];
    return null;
  }
}
