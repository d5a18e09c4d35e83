/*
 * Defines the table shape shared by the console's data sources: counts, names, types, cells and
 * one-column sorting. The column types and sorting states are int constants that getColumnType and
 * getColumnSortingStatus return.
 */
package oracle.sysman.emSDK.data;

/**
 * A table of data: rows and columns that a page shows, and that can be sorted
 * by one column.
 */
public interface TwoDDataSource
{
  /** Column type of text cells. */
  public static final int COLUMN_TYPE_STRING = 0;
  /** Column type of number cells. */
  public static final int COLUMN_TYPE_NUMBER = 1;
  /** Column type of date cells. */
  public static final int COLUMN_TYPE_DATE = 2;

  /** The column cannot be sorted. */
  public static final int SORTING_STATUS_UNSORTABLE = 0;
  /** The column can be sorted and is not. */
  public static final int SORTING_STATUS_UNSORTED = 1;
  /** The rows are sorted in ascending order of the column. */
  public static final int SORTING_STATUS_ASCENDING = 2;
  /** The rows are sorted in descending order of the column. */
  public static final int SORTING_STATUS_DESCENDING = 3;

  public int getRowCount();

  public int getColumnCount();

  public String[] getColumnNames();

  public int getColumnType(int columnIndex);

  /**
   * This returns one of the SORTING_STATUS values; in RowsDataSource at most one column, the one
   * last sorted, reports ascending or descending.
   */
  public int getColumnSortingStatus(int columnIndex);

  /**
   * Rows and columns count from 0; SimpleTableUIDataSource passes these straight through, so each
   * implementation does its own range check.
   */
  public Object getDataAt(int rowIndex, int columnIndex);

  /**
   * Sorts the rows by a column.
   * @param columnIndex the column, starting at 0
   * @param ascending true for ascending order
   */
  public void sort(int columnIndex, boolean ascending);
}
