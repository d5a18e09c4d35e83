package oracle.sysman.emo.dist.streams.apply;

import java.util.List;
import java.util.Vector;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;

/**
 * The rules an object search of the apply details page found: rule set type, rule level
 * (TABLE, SCHEMA or GLOBAL), rule type (DML or DDL), schema, object and rule name.
 */
public class ObjectsDataSource extends AbstractTwoDDataSource
{
  private static final String[] s_columns =
    { "RULE_SET_TYPE", "STREAMS_RULE_TYPE", "RULE_TYPE", "SCHEMA_NAME", "OBJECT_NAME",
      "RULE_NAME" };

  private List m_rows = new Vector();

  void setRows(List rows)
  {
    m_rows = rows;
  }

  public void clearDataSource()
  {
    m_rows = new Vector();
  }

  public int getRowCount()
  {
    return m_rows.size();
  }

  public int getColumnCount()
  {
    return s_columns.length;
  }

  public String[] getColumnNames()
  {
    return s_columns;
  }

  public Object getDataAt(int row, int column)
  {
    return ((String[]) m_rows.get(row))[column];
  }
}
