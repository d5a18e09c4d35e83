/*
 * Holds a named map of cached objects whose get, put and remove are synchronized on the instance,
 * so concurrent requests of one session can share one compartment.
 */
package oracle.sysman.db.adm;

import java.util.HashMap;

/**
 * The cached objects of one page for one target, kept in the session cache.
 * A null value may be stored: it empties the slot.
 */
public class Compartment
{
  private String m_name;
  private HashMap m_objects = new HashMap();

  public Compartment(String name)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public synchronized Object get(Object key)
  {
    return m_objects.get(key);
  }

  public synchronized void put(Object key, Object value)
  {
    m_objects.put(key, value);
  }

  public synchronized void remove(Object key)
  {
    m_objects.remove(key);
  }
}
