/*
 * Stores values in a Hashtable kept as one session attribute, each value wrapped with its idle
 * lifetime and its last-use time. Expiry is checked only when an entry is read, and an expired
 * entry is removed at that point.
 */
package oracle.sysman.emSDK.svc.cache;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * Keeps objects per session. An object expires once it has not been read or
 * stored for longer than its lifetime.
 */
public class CacheManager
{
  private static final String SESSION_KEY = CacheManager.class.getName();

  /** One cached object with its lifetime and last use. */
  private static class Entry
  {
    Object m_value;
    long m_lifetime;
    long m_lastUsed = System.currentTimeMillis();
  }

  private static Hashtable getEntries(HttpSession session)
  {
    // Locking the session stops two concurrent first calls from each creating and storing a
    // separate table.
    synchronized (session)
    {
      Hashtable entries = (Hashtable)session.getAttribute(SESSION_KEY);
      if (entries == null)
      {
        entries = new Hashtable();
        session.setAttribute(SESSION_KEY, entries);
      }
      return entries;
    }
  }

  /**
   * @return the object, or null when it is absent or has expired
   */
  public Object getCachedObject(HttpSession session, String key)
  {
    Hashtable entries = getEntries(session);
    Entry entry = (Entry)entries.get(key);
    if (entry == null)
      return null;
    long now = System.currentTimeMillis();
    // Expiry counts idle time; for example, with a 60000 ms lifetime, a read 61000 ms after the
    // last use returns null and removes the entry.
    if (now - entry.m_lastUsed > entry.m_lifetime)
    {
      entries.remove(key);
      return null;
    }
    // A successful read restarts the idle clock.
    entry.m_lastUsed = now;
    return entry.m_value;
  }

  /**
   * @param lifetime the idle time in milliseconds after which it expires
   */
  public void setCachedObject(HttpSession session, String key, Object value, long lifetime)
  {
    Entry entry = new Entry();
    entry.m_value = value;
    entry.m_lifetime = lifetime;
    getEntries(session).put(key, entry);
  }

  /**
   * Keeps an object for as long as the session lasts.
   */
  public void setCachedObject(HttpSession session, String key, Object value)
  {
    // With Long.MAX_VALUE the idle time can never exceed the lifetime, so the entry stays until it
    // is removed or the session ends.
    setCachedObject(session, key, value, Long.MAX_VALUE);
  }

  /**
   * Drops an object; the same as removeCachedObject.
   */
  public void resetCachedObject(HttpSession session, String key)
  {
    removeCachedObject(session, key);
  }

  public void removeCachedObject(HttpSession session, String key)
  {
    getEntries(session).remove(key);
  }
}
