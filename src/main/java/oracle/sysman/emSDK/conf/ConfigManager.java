/*
 * Loads the console settings file once per web application and keeps the manager as a servlet
 * context attribute under the class name. Lookups prefer a system property over the file.
 */
package oracle.sysman.emSDK.conf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * The console settings, read once from <code>WEB-INF/emoms.properties</code>.
 * A Java system property of the same name overrides a setting.
 */
public class ConfigManager
{
  private Properties m_props = new Properties();

  private ConfigManager(ServletContext ctx)
  {
    try
    {
      InputStream in = ctx.getResourceAsStream("/WEB-INF/emoms.properties");
      // A missing file leaves the settings empty rather than failing.
      if (in != null)
      {
        m_props.load(in);
        in.close();
      }
    }
    catch (IOException e)
    {
      // A read failure stops construction, so getInstance stores nothing and a later call tries
      // again.
      throw new IllegalStateException("Cannot read the console settings: " + e);
    }
  }

  public static synchronized ConfigManager getInstance(ServletContext ctx)
  {
    String key = ConfigManager.class.getName();
    ConfigManager mgr = (ConfigManager)ctx.getAttribute(key);
    if (mgr == null)
    {
      mgr = new ConfigManager(ctx);
      ctx.setAttribute(key, mgr);
    }
    return mgr;
  }

  public String getProperty(String name)
  {
    // The file's value is the default of System.getProperty, so a set system property wins.
    return System.getProperty(name, m_props.getProperty(name));
  }

  public String getProperty(String name, String defaultValue)
  {
    String value = getProperty(name);
    return value == null ? defaultValue : value;
  }
}
