/*
 * One shared instance answers agent URL lookups for a console without a repository by asking the
 * settings file access object.
 */
package oracle.sysman.emo.perf.metric.rt;

/**
 * Tells where targets are monitored when the console runs without a repository: all the targets
 * of such a console are monitored by the one agent its settings file names.
 */
public class OfflineTopologyManager
{
  private static OfflineTopologyManager s_instance = new OfflineTopologyManager();

  private OfflineTopologyManager()
  {
  }

  public static OfflineTopologyManager getInstance()
  {
    return s_instance;
  }

  /**
   * @return the URL of the agent monitoring the target, or null if the settings name none
   */
  public String getTargetEmdUrl(ConfigFileTargetAccess access, String targetName, String targetType)
    throws Exception
  {
    // Target name and type do not change the answer, because one agent serves every target in this
    // setup.
    return access.getEmdUrl();
  }
}
