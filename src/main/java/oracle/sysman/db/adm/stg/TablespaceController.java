/*
 * For every event, builds a TablespaceAttributes named by oname and fills it through
 * DBTablespaceInitializer over the EM connection. Its public fields are then flattened by
 * reflection into nested LinkedHashMaps under the request attribute tablespace. Any exception,
 * from the initializer or from reflection, is put instead into an errors table under mainText. The
 * tablespace page is returned either way.
 */
package oracle.sysman.db.adm.stg;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import oracle.sysman.db.adm.DBController;
import oracle.sysman.emSDK.admObj.Attributes;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.storage.tablespace.DBTablespaceInitializer;
import oracle.sysman.emo.adm.storage.tablespace.TablespaceAttributes;

/**
 * The properties of a tablespace (oname): its status, storage and extent management, its space
 * use and the space thresholds of its alerts.
 */
public class TablespaceController extends DBController
{
  protected String getDefaultPage()
  {
    return "/database/storage/tablespace";
  }

  protected String onEvent(String event, PageInfo pageInfo) throws ServletException, IOException
  {
    HttpServletRequest request = pageInfo.getServletRequest();
    TablespaceAttributes tablespace = new TablespaceAttributes();
    // The name must be set before initialize, because it is the only input given to the
    // initializer apart from the connection.
    tablespace.name = getOname(pageInfo);
    try
    {
      DBTablespaceInitializer.getInstance().initialize(tablespace, getEMConnection(pageInfo));
      // Reached only when initialize returned normally, so the page never sees a half-filled
      // tablespace map together with an error.
      request.setAttribute("tablespace", getFields(tablespace));
    }
    catch (Exception e)
    {
      Hashtable errors = new Hashtable();
      // String.valueOf turns a null message into the text "null", because Hashtable rejects null
      // values.
      errors.put("mainText", String.valueOf(e.getMessage()));
      request.setAttribute("errors", errors);
    }
    return getDefaultPage();
  }

  /**
   * @return the public fields of the attributes by name, nested attributes as their own maps
   */
  private static LinkedHashMap getFields(Attributes attributes) throws IllegalAccessException
  {
    LinkedHashMap values = new LinkedHashMap();
    // getFields returns all public fields, inherited ones included, and the JDK guarantees no
    // particular order, so the map's order follows this array.
    Field[] fields = attributes.getClass().getFields();
    for (int i = 0; i < fields.length; i++)
    {
      Object value = fields[i].get(attributes);
      // Nested Attributes become maps of their own through recursion; any other value, null
      // included, is stored as it is.
      values.put(fields[i].getName(), value instanceof Attributes
                                      ? getFields((Attributes)value) : value);
    }
    return values;
  }
}
