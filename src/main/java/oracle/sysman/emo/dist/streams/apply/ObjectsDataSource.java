package oracle.sysman.emo.dist.streams.apply;

/**
 * The rules an object search of the apply details page found: rule set type, rule level
 * (TABLE, SCHEMA or GLOBAL), rule type (DML or DDL), schema, object and rule name; the table
 * of the capture and propagation details pages.
 */
public class ObjectsDataSource extends oracle.sysman.emo.dist.streams.propagate.ObjectsDataSource
{
}
