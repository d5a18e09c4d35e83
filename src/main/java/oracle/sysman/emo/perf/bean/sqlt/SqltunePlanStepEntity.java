/*
 * Node of a plan tree built by StatementResults.reload: the constructor takes one plan row, and
 * reload appends child steps in plan id order to the mutable Vector returned by getChildren.
 * getTreeData then walks the tree depth first.
 */
package oracle.sysman.emo.perf.bean.sqlt;

import java.util.Vector;

/**
 * One step of an execution plan the SQL Tuning Advisor shows, with the steps under it.
 */
public class SqltunePlanStepEntity
{
  private int m_id;
  private String m_operation;
  private String m_objectName;
  /**
   * Numeric columns stay as the driver's Number objects, so a null in the plan row stays null
   * rather than becoming 0.
   */
  private Number m_cost;
  private Number m_cardinality;
  private Number m_bytes;
  private Vector m_children = new Vector();

  SqltunePlanStepEntity(int id, String operation, String objectName, Number cost,
                        Number cardinality, Number bytes)
  {
    m_id = id;
    m_operation = operation;
    m_objectName = objectName;
    m_cost = cost;
    m_cardinality = cardinality;
    m_bytes = bytes;
  }

  public int getId()
  {
    return m_id;
  }

  /**
   * @return the operation and its options, e.g. "TABLE ACCESS FULL"
   */
  public String getOperation()
  {
    return m_operation;
  }

  public String getObjectName()
  {
    return m_objectName;
  }

  public Number getCost()
  {
    return m_cost;
  }

  public Number getCardinality()
  {
    return m_cardinality;
  }

  public Number getBytes()
  {
    return m_bytes;
  }

  /**
   * @return the steps whose parent this step is, SqltunePlanStepEntity each
   */
  public Vector getChildren()
  {
    return m_children;
  }
}
