/*
 * Stand-in for the UI toolkit (not the toolkit itself): a plain HTML page renderer that lists
 * what a page controller left in the request, in place of the product's page definitions.
 */
package oracle.cabo.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.cabo.ui.data.BundleDataObject;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.DictionaryData;

/**
 * Writes one plain HTML page for any page name: the page name, title, header, navigator links,
 * global buttons, error and information messages, and every request attribute the controller set.
 */
public class PageRenderer
{
  /** Attribute name prefixes of the container and the console servlet, not listed. */
  private static final String[] s_hiddenPrefixes =
    { "javax.", "org.eclipse.", "oracle.sysman.emSDK.svlt." };

  /**
   * Writes the page.
   * @param navigator     {text, url} pairs of the breadcrumb, may be null
   * @param globalButtons {text, url} pairs of the global buttons, may be null
   * @param errors        error messages, may be null
   * @param infos         information messages, may be null
   */
  public static void render(HttpServletRequest req, HttpServletResponse resp, String pageName,
                            String title, String header, String[][] navigator,
                            String[][] globalButtons, List errors, List infos)
    throws IOException
  {
    StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">");
    b.append("<title>").append(esc(title != null ? title : pageName)).append("</title></head>\n");
    b.append("<body>\n<div id=\"page\">").append(esc(pageName)).append("</div>\n");
    if (header != null)
      b.append("<h1>").append(esc(header)).append("</h1>\n");
    links(b, "<nav class=\"breadcrumb\">", "</nav>\n", navigator);
    links(b, "<div class=\"buttons\">", "</div>\n", globalButtons);
    messages(b, "errors", errors);
    messages(b, "infos", infos);

    List names = Collections.list(req.getAttributeNames());
    Collections.sort(names);
    for (Iterator it = names.iterator(); it.hasNext(); )
    {
      String name = (String)it.next();
      Object value = req.getAttribute(name);
      if (isHidden(name) || value instanceof ResourceBundle || value instanceof BundleDataObject)
        continue;
      b.append("<div class=\"attr\" id=\"attr-").append(esc(name)).append("\"><h2>")
       .append(esc(name)).append("</h2>");
      value(b, value, Collections.newSetFromMap(new IdentityHashMap()));
      b.append("</div>\n");
    }
    b.append("</body></html>\n");

    resp.setContentType("text/html; charset=UTF-8");
    PrintWriter out = resp.getWriter();
    out.write(b.toString());
    out.flush();
  }

  private static boolean isHidden(String name)
  {
    for (int i = 0; i < s_hiddenPrefixes.length; i++)
      if (name.startsWith(s_hiddenPrefixes[i]))
        return true;
    return false;
  }

  private static void links(StringBuilder b, String open, String close, String[][] links)
  {
    if (links == null || links.length == 0)
      return;
    b.append(open);
    for (int i = 0; i < links.length; i++)
      b.append(i > 0 ? " " : "").append("<a href=\"").append(esc(links[i][1])).append("\">")
       .append(esc(links[i][0])).append("</a>");
    b.append(close);
  }

  private static void messages(StringBuilder b, String cls, List messages)
  {
    if (messages == null || messages.isEmpty())
      return;
    b.append("<ul class=\"").append(cls).append("\">");
    for (Iterator it = messages.iterator(); it.hasNext(); )
      b.append("<li>").append(esc(String.valueOf(it.next()))).append("</li>");
    b.append("</ul>\n");
  }

  /**
   * Writes one value by its kind; composite values are opened as deep as they go, and an object
   * that is already being written (a cycle) is written as text.
   */
  private static void value(StringBuilder b, Object v, Set open)
  {
    if (v == null)
      return;
    if (v instanceof String)
    {
      String s = (String)v;
      if (s.startsWith("/") || s.startsWith("http://") || s.startsWith("https://"))
        b.append("<a href=\"").append(esc(s)).append("\">").append(esc(s)).append("</a>");
      else
        b.append(esc(s));
      return;
    }
    if (v instanceof Number || v instanceof Boolean || v instanceof Date
        || v instanceof Character || v instanceof Enum || !open.add(v))
    {
      String s = String.valueOf(v);
      // a number is written as a plain decimal, never in exponent form (4.0E9)
      if ((v instanceof Double || v instanceof Float || v instanceof BigDecimal)
          && s.indexOf('E') > 0)
        s = new BigDecimal(s).toPlainString();
      b.append(esc(s));
      return;
    }
    try
    {
      if (v instanceof Map)
        map(b, (Map)v, open);
      else if (find(v, "getRowCount") != null && find(v, "getColumnCount") != null
               && find(v, "getDataAt", int.class, int.class) != null)
        dataSource(b, v, open);
      else if (v instanceof DataObjectList)
        dataObjectList(b, (DataObjectList)v, open);
      else if (v instanceof DictionaryData)
      {
        Map m = new LinkedHashMap();
        for (Iterator it = ((DictionaryData)v).keySet().iterator(); it.hasNext(); )
        {
          Object key = it.next();
          m.put(key, ((DictionaryData)v).selectValue(null, key));
        }
        map(b, m, open);
      }
      else if (v instanceof Collection || v.getClass().isArray())
      {
        List items = elements(v);
        b.append("<table>");
        for (int i = 0; i < items.size(); i++)
        {
          b.append("<tr><td>");
          value(b, items.get(i), open);
          b.append("</td></tr>");
        }
        b.append("</table>");
      }
      else
        bean(b, v, open);
    }
    finally
    {
      open.remove(v);
    }
  }

  private static void map(StringBuilder b, Map m, Set open)
  {
    b.append("<dl>");
    for (Iterator it = m.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      b.append("<dt>").append(esc(String.valueOf(e.getKey()))).append("</dt><dd>");
      value(b, e.getValue(), open);
      b.append("</dd>");
    }
    b.append("</dl>");
  }

  /**
   * Writes a table of rows and columns; when the source pages its rows, only the visible block
   * (all rows when its first visible row is -1 or it shows all).
   */
  private static void dataSource(StringBuilder b, Object ds, Set open)
  {
    StringBuilder t = new StringBuilder("<table class=\"ds\">");
    try
    {
      int rows = ((Number)call(ds, "getRowCount")).intValue();
      int cols = ((Number)call(ds, "getColumnCount")).intValue();
      String[] names = (find(ds, "getColumnNames") != null) ? (String[])call(ds, "getColumnNames")
                                                              : null;
      Method nameOf = find(ds, "getColumnName", int.class);
      if (names != null || nameOf != null)
      {
        t.append("<tr>");
        for (int c = 0; c < cols; c++)
          t.append("<th>").append(esc(String.valueOf(names != null
            ? (c < names.length ? names[c] : "") : nameOf.invoke(ds, new Object[] { c }))))
           .append("</th>");
        t.append("</tr>");
      }
      int first = 0, last = rows;
      if (find(ds, "getIndexOfFirstVisibleRow") != null && find(ds, "getBlockSize") != null)
      {
        int index = ((Number)call(ds, "getIndexOfFirstVisibleRow")).intValue();
        int block = ((Number)call(ds, "getBlockSize")).intValue();
        Object all = find(ds, "getShowAll") != null ? call(ds, "getShowAll")
                   : find(ds, "isShowAll") != null ? call(ds, "isShowAll") : null;
        if (index >= 0 && block > 0 && !Boolean.TRUE.equals(all) && !"yes".equals(all))
        {
          first = index;
          last = Math.min(rows, index + block);
        }
      }
      Method dataAt = find(ds, "getDataAt", int.class, int.class);
      for (int r = first; r < last; r++)
      {
        t.append("<tr>");
        for (int c = 0; c < cols; c++)
        {
          t.append("<td>");
          value(t, dataAt.invoke(ds, new Object[] { r, c }), open);
          t.append("</td>");
        }
        t.append("</tr>");
      }
      b.append(t).append("</table>");
    }
    catch (Exception e)
    {
      b.append(esc(String.valueOf(ds)));
    }
  }

  /**
   * Writes one row per item; dictionary items have their keys as columns.
   */
  private static void dataObjectList(StringBuilder b, DataObjectList list, Set open)
  {
    List items = new ArrayList();
    Set keys = new LinkedHashSet();
    for (int i = 0; i < list.getLength(); i++)
    {
      DataObject item = list.getItem(i);
      items.add(item);
      if (item instanceof DictionaryData)
        keys.addAll(((DictionaryData)item).keySet());
    }
    b.append("<table>");
    if (!keys.isEmpty())
    {
      b.append("<tr>");
      for (Iterator it = keys.iterator(); it.hasNext(); )
        b.append("<th>").append(esc(String.valueOf(it.next()))).append("</th>");
      b.append("</tr>");
    }
    for (int i = 0; i < items.size(); i++)
    {
      Object item = items.get(i);
      b.append("<tr>");
      if (item instanceof DictionaryData)
        for (Iterator it = keys.iterator(); it.hasNext(); )
        {
          b.append("<td>");
          value(b, ((DictionaryData)item).selectValue(null, it.next()), open);
          b.append("</td>");
        }
      else
      {
        b.append("<td>");
        value(b, item, open);
        b.append("</td>");
      }
      b.append("</tr>");
    }
    b.append("</table>");
  }

  /**
   * Writes the values of the public no-argument getters, by property name; a getter that
   * throws is left out, and so are the getters a class inherits from the Java platform (a
   * thread's class loader, say). Objects of the Java platform or of the web container, and
   * objects without getters, are text.
   */
  private static void bean(StringBuilder b, Object v, Set open)
  {
    Map props = new TreeMap();
    if (!isPlatform(v.getClass()))
    {
      Method[] methods = v.getClass().getMethods();
      for (int i = 0; i < methods.length; i++)
      {
        Method m = methods[i];
        String n = m.getName();
        int prefix = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
        if (prefix == 0 || n.length() == prefix || m.getParameterCount() != 0
            || m.getReturnType() == void.class || Modifier.isStatic(m.getModifiers())
            || isPlatform(m.getDeclaringClass()))
          continue;
        try
        {
          m.trySetAccessible();
          Object pv = m.invoke(v);
          // secrets are not page data
          if (!isServletObject(pv) && n.toLowerCase().indexOf("passw") < 0)
            props.put(Character.toLowerCase(n.charAt(prefix)) + n.substring(prefix + 1),
                      new Object[] { pv });
        }
        catch (Throwable e)
        {
          // a getter that fails is not shown
        }
      }
    }
    if (props.isEmpty())
    {
      b.append(esc(String.valueOf(v)));
      return;
    }
    b.append("<dl>");
    for (Iterator it = props.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      b.append("<dt>").append(esc((String)e.getKey())).append("</dt><dd>");
      value(b, ((Object[])e.getValue())[0], open);
      b.append("</dd>");
    }
    b.append("</dl>");
  }

  /**
   * @return true for the servlet objects and database connections a bean keeps (or an array
   *         holding one), which are not page data
   */
  private static boolean isServletObject(Object v)
  {
    if (v instanceof Object[])
    {
      Object[] a = (Object[])v;
      for (int i = 0; i < a.length; i++)
        if (isServletObject(a[i]))
          return true;
      return false;
    }
    return v instanceof javax.servlet.ServletContext || v instanceof javax.servlet.ServletRequest
      || v instanceof javax.servlet.ServletResponse || v instanceof javax.servlet.http.HttpSession
      || v instanceof BajaContext || v instanceof java.sql.Connection;
  }

  /**
   * @return true for a class of the Java platform or of the web container, whose getters are
   *         not page data
   */
  private static boolean isPlatform(Class c)
  {
    String name = c.getName();
    return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("org.eclipse.");
  }

  private static List elements(Object v)
  {
    if (v instanceof Collection)
      return new ArrayList((Collection)v);
    List items = new ArrayList();
    for (int i = 0; i < Array.getLength(v); i++)
      items.add(Array.get(v, i));
    return items;
  }

  /**
   * @return the public method of the object's class with this name and these parameters, or null
   */
  private static Method find(Object o, String name, Class... params)
  {
    try
    {
      Method m = o.getClass().getMethod(name, params);
      m.trySetAccessible();
      return m;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private static Object call(Object o, String name) throws Exception
  {
    return find(o, name).invoke(o);
  }

  /**
   * @return the text with the HTML special characters escaped
   */
  private static String esc(String s)
  {
    if (s == null)
      return "";
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
}
