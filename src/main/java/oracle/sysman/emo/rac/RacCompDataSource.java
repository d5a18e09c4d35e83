/*
 * Adds two column visibility flags to the shared table behaviour; the flags record the caller's
 * choice and change no row data.
 */
package oracle.sysman.emo.rac;

import java.util.List;

/**
 * The member instances table of a cluster database home page. Each row is an instance:
 * [0] instance target name, [1] availability status (Integer, 0 to 6), [2] host, [3] version.
 * The HDM (ADDM findings) and OSM (ASM instance) columns are shown only from 10g on.
 */
public class RacCompDataSource extends RacTableDataSource
{
  /**
   * Both flags start false, so the HDM and OSM columns stay hidden until a caller turns them on.
   */
  private boolean m_isHdmColumnVisible = false;
  private boolean m_isOsmColumnVisible = false;

  public RacCompDataSource(List rows)
  {
    super(rows);
  }

  public void setIsHdmColumnVisible(boolean visible)
  {
    m_isHdmColumnVisible = visible;
  }

  public boolean isHdmColumnVisible()
  {
    return m_isHdmColumnVisible;
  }

  public void setIsOsmColumnVisible(boolean visible)
  {
    m_isOsmColumnVisible = visible;
  }

  public boolean isOsmColumnVisible()
  {
    return m_isOsmColumnVisible;
  }
}
