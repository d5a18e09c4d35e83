package oracle.sysman.emSDK.emd.dtd;

import java.util.Vector;

/**
 * Stand-in for the monitoring agent's metric description types (the agent can't be had here):
 * the value of a metric at one compute time, as rows of the columns of its type header, or as a
 * data object a collector computed.
 */
public class MetricResult
{
  private TypeHeader m_typeHdr = null;
  private Vector m_valueRows = new Vector();
  private Object m_dataObject = null;
  private long m_computeTime = 0l;

  public TypeHeader getTypeHdr()
  {
    return m_typeHdr;
  }

  public void setTypeHdr(TypeHeader typeHdr)
  {
    m_typeHdr = typeHdr;
  }

  public Vector getValueRows()
  {
    return m_valueRows;
  }

  /**
   * Adds an empty row of the given number of values, after the rows already there.
   */
  public ValueRow addValueRow(int size)
  {
    ValueRow row = new ValueRow(m_typeHdr, size);
    m_valueRows.addElement(row);
    return row;
  }

  public Object getDataObject()
  {
    return m_dataObject;
  }

  public void setDataObject(Object dataObject)
  {
    m_dataObject = dataObject;
  }

  /**
   * @return the compute time in milliseconds since the epoch
   */
  public long getComputeTime()
  {
    return m_computeTime;
  }

  public void setComputeTime(long computeTime)
  {
    m_computeTime = computeTime;
  }
}
