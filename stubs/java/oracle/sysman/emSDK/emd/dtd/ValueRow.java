package oracle.sysman.emSDK.emd.dtd;

/**
 * Stand-in for the monitoring agent's metric description types (the agent can't be had here):
 * one row of a metric result, its values as strings in the order of the result's columns.
 */
public class ValueRow
{
  private TypeHeader m_typeHdr;
  private String[] m_values;

  ValueRow(TypeHeader typeHdr, int size)
  {
    m_typeHdr = typeHdr;
    m_values = new String[size];
  }

  public String getValue(int index)
  {
    return m_values[index];
  }

  /**
   * Sets the value of the named column of the result's type header.
   */
  public void setValue(String colName, String value)
  {
    m_values[m_typeHdr.getColIndex(colName)] = value;
  }

  public void setValue(String colName, float value)
  {
    setValue(colName, String.valueOf(value));
  }
}
