package oracle.sysman.emSDK.emd.dtd;

import java.util.Vector;

/**
 * Stand-in for the monitoring agent's metric description types (the agent can't be had here):
 * the ordered columns of a metric result.
 */
public class TypeHeader
{
  private Vector m_colTypes = new Vector();

  public void addColType(ColType colType)
  {
    m_colTypes.addElement(colType);
  }

  public Vector getColTypes()
  {
    return m_colTypes;
  }

  /**
   * @return the position of the named column, or -1
   */
  int getColIndex(String name)
  {
    for (int i = 0; i < m_colTypes.size(); i++)
      if (((ColType) m_colTypes.elementAt(i)).getName().equals(name))
        return i;
    return -1;
  }
}
