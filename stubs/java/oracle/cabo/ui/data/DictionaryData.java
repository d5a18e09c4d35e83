/*
 * Stand-in for the UI toolkit (not the toolkit itself): a data object backed by a map.
 */
package oracle.cabo.ui.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.cabo.ui.RenderingContext;

/**
 * A data object holding its values by key, in the order they were first put.
 */
public class DictionaryData implements DataObject
{
  /**
   * Creates an empty dictionary.
   */
  public DictionaryData()
  {
  }

  /**
   * Sets the value for a key; a null value removes the key.
   */
  public void put(Object key, Object value)
  {
    if (value == null)
      m_values.remove(key);
    else
      m_values.put(key, value);
  }

  /**
   * @return the value for the key, or null
   */
  public Object selectValue(RenderingContext context, Object select)
  {
    return m_values.get(select);
  }

  /**
   * @return the keys, in the order they were first put
   */
  public Set keySet()
  {
    return m_values.keySet();
  }

  private Map m_values = new LinkedHashMap();
}
