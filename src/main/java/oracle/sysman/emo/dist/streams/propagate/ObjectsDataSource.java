package oracle.sysman.emo.dist.streams.propagate;

import java.util.List;
import java.util.Vector;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;

/**
 * The rules an object search of a capture or propagation details page found:
 * rule set type, rule level (TABLE, SCHEMA or GLOBAL), rule type (DML or
 * DDL), schema, object and rule name.
 */
public class ObjectsDataSource extends AbstractTwoDDataSource
{
  /** the query of the rules of one Streams process, by level and name pattern */
  public static final String RULES_QUERY =
    "SELECT rule_set_type, streams_rule_type, rule_type, schema_name, object_name, rule_name " +
    "FROM dba_streams_rules WHERE streams_type = ? AND streams_name = ? " +
    "AND streams_rule_type = ? AND (NVL(schema_name, ' ') LIKE ? OR NVL(object_name, ' ') LIKE ?) " +
    "ORDER BY rule_set_type, schema_name, object_name";

  private static final String[] s_columns =
    { "RULE_SET_TYPE", "STREAMS_RULE_TYPE", "RULE_TYPE", "SCHEMA_NAME", "OBJECT_NAME",
      "RULE_NAME" };

  private List m_rows = new Vector();

  /**
   * @param rows the rules found, each a String[] of the columns of RULES_QUERY
   */
  public void setRows(List rows)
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
    return ((String[])m_rows.get(row))[column];
  }
}
