/*
 * Keeps named attributes in a Hashtable for an administration object's constructor to read.
 */
package oracle.sysman.emSDK.admObj;

import java.util.Hashtable;

/**
 * The attributes an administration object works with: connection, names, locale.
 */
public class AdminObjectContext
{
  private Hashtable m_attributes = new Hashtable();

  public void setContextAttribute(String name, Object value)
  {
    // A null value removes the name instead, because Hashtable rejects null values; a later get
    // then returns null.
    if (value == null)
      m_attributes.remove(name);
    else
      m_attributes.put(name, value);
  }

  public Object getContextAttribute(String name)
  {
    return m_attributes.get(name);
  }
}
