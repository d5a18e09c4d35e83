/*
 * A field-only holder for a tablespace's space figures and its two kinds of thresholds, space used
 * and free space, each with database-wide values, the tablespace's own values and an option text.
 * The numbers start at 0 and the option texts at null until set.
 */
package oracle.sysman.emo.adm.storage.tablespace;

import oracle.sysman.emSDK.admObj.Attributes;

/**
 * The space use of a tablespace, in MB, and its space alert thresholds.
 */
public class TSThresholdsAttributes implements Attributes
{
  /** Whether the database has the server alert package. */
  public boolean m_alertsPackageAvailable;
  public double m_size;
  public double m_used;
  public double m_perc;
  public double m_free;
  /** The database-wide space used thresholds. */
  public int m_spaceThresholdDbWarning;
  public int m_spaceThresholdDbCritical;
  /** The tablespace's own space used thresholds, in percent. */
  public int m_spaceThresholdPercWarning;
  public int m_spaceThresholdPercCritical;
  /** defaults, disable or percent. */
  public String m_spaceUsedOption;
  /** The database-wide free space thresholds. */
  public int m_freeSpaceDbWarning;
  public int m_freeSpaceDbCritical;
  /** The tablespace's own free space thresholds. */
  public int m_freeSpaceWarning;
  public int m_freeSpaceCritical;
  /** defaults, disable or percent. */
  public String m_freeSpaceOption;
}
