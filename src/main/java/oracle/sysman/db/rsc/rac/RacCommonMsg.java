/*
 * Holds the labels the cluster database pages share, as a ListResourceBundle keyed by constant
 * names.
 */
package oracle.sysman.db.rsc.rac;

import java.util.ListResourceBundle;

/**
 * Messages shared by the cluster database pages.
 */
public class RacCommonMsg extends ListResourceBundle
{
  /**
   * Keys are matched exactly, case included; a key found neither here nor in a parent bundle makes
   * getString throw MissingResourceException.
   */
  private static final Object[][] s_contents =
  {
    {"RAC_DATABASE", "Cluster Database"},
    {"CLUSTER", "Cluster"},
    {"VIEW_STATUS_OPTION", "Status"},
    {"VIEW_CFG_OPTION", "Configuration"},
    {"ADDITIONAL_INSTANCE_MONITORING_LINKS", "Additional Instance Monitoring Links"},
  };

  protected Object[][] getContents()
  {
    return s_contents;
  }
}
