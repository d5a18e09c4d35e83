/*
 * Checks that a cached object expires after idle time, not age. An object with lifetime 300 is
 * read every 150 ms, four times, which is 600 ms after storing, and it is still found because each
 * read restarts its idle time. After a 400 ms gap with no read it is gone.
 */
package oracle.sysman.emSDK.svc.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * Page caches expire after their idle time, not after their age.
 */
public class CacheManagerTest
{
  @Test
  public void anObjectExpiresOnlyWhenIdleLongerThanItsLifetime() throws Exception
  {
    final Map attrs = new HashMap();
    // The session proxy keeps attributes in the map and returns null for every other method.
    HttpSession session = (HttpSession)Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class[] { HttpSession.class },
      (proxy, m, args) -> m.getName().equals("getAttribute") ? attrs.get(args[0])
                          : m.getName().equals("setAttribute") ? attrs.put(args[0], args[1]) : null);
    CacheManager cache = new CacheManager();
    cache.setCachedObject(session, "k", "v", 300);
    for (int i = 0; i < 4; i++)
    {
      Thread.sleep(150);
      assertEquals("v", cache.getCachedObject(session, "k"));
    }
    Thread.sleep(400);
    assertNull(cache.getCachedObject(session, "k"));
  }
}
