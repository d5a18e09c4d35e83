/*
 * Wraps the servlet context so code in this package can read the agent URL setting from that
 * context's ConfigManager.
 */
package oracle.sysman.emo.perf.metric.rt;

import javax.servlet.ServletContext;

import oracle.sysman.emSDK.conf.ConfigManager;

/**
 * Reads what the console settings file says about the monitored targets, for a console that
 * runs without a repository.
 */
public class ConfigFileTargetAccess
{
  /**
   * The setting holding the URL of the agent monitoring this console's targets.
   */
  private static final String EMD_URL = "EMD_URL";

  private ServletContext m_context;

  public ConfigFileTargetAccess(ServletContext context)
  {
    m_context = context;
  }

  /**
   * @return the URL of the agent monitoring this console's targets, or null
   */
  String getEmdUrl()
  {
    // The manager is fetched from the context on every call rather than kept in a field.
    return ConfigManager.getInstance(m_context).getProperty(EMD_URL);
  }
}
