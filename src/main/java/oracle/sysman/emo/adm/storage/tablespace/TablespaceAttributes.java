/*
 * Plain holder of one tablespace's properties: public fields with no methods or checks, so any
 * code holding an instance reads and sets them directly, and m_mode and m_bReadOnly are kept side
 * by side.
 */
package oracle.sysman.emo.adm.storage.tablespace;

import oracle.sysman.emSDK.admObj.Attributes;

/**
 * The attributes of a tablespace, which DBTablespaceInitializer fills.
 */
public class TablespaceAttributes implements Attributes
{
  /** The tablespace's name. */
  public String name;
  /**
   * Storage settings and thresholds are separate attribute objects and stay null until assigned.
   */
  public TSStorageAttributes m_tsStorageAttr;
  public boolean m_bReadOnly;
  /** 5 online, 6 read only, 7 offline. */
  public int m_mode;
  public boolean m_bTemp;
  public boolean m_bUndo;
  /** Whether it is a bigfile tablespace. */
  public boolean bft;
  public boolean retention_guarantee;
  public TSThresholdsAttributes m_tsThresholdsAttr;
  /** Whether its space thresholds could not be read. */
  public boolean thresholdinitfailed;
  public boolean m_bDefaultTemp;
  public boolean m_bDefaultPermanent;
  /** The instance that uses this undo tablespace. */
  public String m_assignedInstance;
}
