/*
 * A field-only holder with no behavior; every field starts at false or 0 until set, which for
 * m_allocation is the system allocated code.
 */
package oracle.sysman.emo.adm.storage.tablespace;

import oracle.sysman.emSDK.admObj.Attributes;

/**
 * The extent management of a tablespace.
 */
public class TSExtentMgmtAttributes implements Attributes
{
  /** Locally managed, else dictionary managed. */
  public boolean m_bLocal;
  /** 0 system allocated, 1 uniform, 2 user managed. */
  public int m_allocation;
  public int m_uniAllocSize;
  public int m_uniAllocSizeUnit;
  public boolean m_bAutoSegmentMgmt;
}
