/*
 * Stand-in for the UI toolkit (not the toolkit itself): a list of rows that is itself a data
 * object.
 */
package oracle.cabo.ui.data;

/**
 * A list of data objects that also answers keyed values.
 */
public interface DataSet extends DataObject, DataObjectList
{
}
