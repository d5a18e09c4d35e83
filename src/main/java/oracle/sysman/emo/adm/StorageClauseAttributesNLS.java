/*
 * A field-only holder: each extent size travels with its own unit code, and the code that fills
 * and reads it decides what the codes mean.
 */
package oracle.sysman.emo.adm;

import oracle.sysman.emSDK.admObj.Attributes;

/**
 * The storage clause of a segment or tablespace: extent sizes, each with its size unit, and the
 * extent limits.
 */
public class StorageClauseAttributesNLS implements Attributes
{
  public int m_initExtentSize;
  public int m_initExtentSizeUnit;
  public int m_nextExtentSize;
  public int m_nextExtentSizeUnit;
  public int m_minExtents;
  public int m_maxExtents;
  public int m_pctIncrease;
}
