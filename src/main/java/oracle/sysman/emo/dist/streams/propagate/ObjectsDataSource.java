/*
 * Table model for the Streams rules that an object search finds. It starts empty, is cleared
 * before each search and is filled with the rows of RULES_QUERY.
 */
package oracle.sysman.emo.dist.streams.propagate;

import java.util.Vector;

import oracle.sysman.emSDK.data.RowsDataSource;

/**
 * The rules an object search of a capture, propagation or apply details page found:
 * rule set type, rule level (TABLE, SCHEMA or GLOBAL), rule type (DML or
 * DDL), schema, object and rule name; each row a String[] of the columns of RULES_QUERY.
 */
public class ObjectsDataSource extends RowsDataSource
{
  /** the query of the rules of one Streams process, by level and name pattern */
  public static final String RULES_QUERY =
    "SELECT rule_set_type, streams_rule_type, rule_type, schema_name, object_name, rule_name " +
    "FROM dba_streams_rules WHERE streams_type = ? AND streams_name = ? " +
    "AND streams_rule_type = ? AND (NVL(schema_name, ' ') LIKE ? OR NVL(object_name, ' ') LIKE ?) " +
    "ORDER BY rule_set_type, schema_name, object_name";

  /**
   * Listed in the order of the select list of RULES_QUERY, so column i of a row is the value named
   * here at index i.
   */
  private static final String[] s_columns =
    { "RULE_SET_TYPE", "STREAMS_RULE_TYPE", "RULE_TYPE", "SCHEMA_NAME", "OBJECT_NAME",
      "RULE_NAME" };

  public ObjectsDataSource()
  {
    super(s_columns);
  }

  public void clearDataSource()
  {
    setRows(new Vector());
  }
}
