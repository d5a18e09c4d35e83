/*
 * Groups a tablespace's extent management and storage clause holders with a few flags and sizes;
 * the two holder fields start null and must be assigned before their members are read.
 */
package oracle.sysman.emo.adm.storage.tablespace;

import oracle.sysman.emSDK.admObj.Attributes;
import oracle.sysman.emo.adm.StorageClauseAttributesNLS;

/**
 * The storage attributes of a tablespace.
 */
public class TSStorageAttributes implements Attributes
{
  public TSExtentMgmtAttributes m_extentMgmtAttr;
  public StorageClauseAttributesNLS m_storageClauseAttr;
  public boolean m_bUseDefaults;
  public boolean m_bLogging;
  public int m_blockSize;
  public int m_minExtentSize;
}
