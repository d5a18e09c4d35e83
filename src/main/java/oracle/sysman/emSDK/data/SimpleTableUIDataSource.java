/*
 * Wraps a TwoDDataSource for a paged table: data calls go straight to the wrapped source, while
 * this class keeps the first shown row and the show-all setting. Block size, alignment, visibility
 * and form names are fixed here, each method returning one constant.
 */
package oracle.sysman.emSDK.data;

/**
 * A TableUIDataSource over a TwoDDataSource: the rows and columns are the data source's, shown
 * one block at a time, with every column visible and aligned at the start.
 */
public class SimpleTableUIDataSource implements TableUIDataSource
{
  /** Alignment of a column that follows the reading direction. */
  public static final int ALIGNMENT_START = 0;

  /** Rows in one block. */
  public static final int DEFAULT_BLOCK_SIZE = 10;

  private TwoDDataSource m_dataSource;
  /**
   * Paging starts at row 0 and shows one block, since show-all starts as no.
   */
  private int m_firstVisibleRow = 0;
  private String m_showAll = "no";

  public SimpleTableUIDataSource(TwoDDataSource dataSource)
  {
    m_dataSource = dataSource;
  }

  public int getRowCount()
  {
    return m_dataSource.getRowCount();
  }

  public int getColumnCount()
  {
    return m_dataSource.getColumnCount();
  }

  public String[] getColumnNames()
  {
    return m_dataSource.getColumnNames();
  }

  public int getColumnType(int columnIndex)
  {
    return m_dataSource.getColumnType(columnIndex);
  }

  public int getColumnSortingStatus(int columnIndex)
  {
    return m_dataSource.getColumnSortingStatus(columnIndex);
  }

  public Object getDataAt(int rowIndex, int columnIndex)
  {
    return m_dataSource.getDataAt(rowIndex, columnIndex);
  }

  public void sort(int columnIndex, boolean ascending)
  {
    // Sorting reorders the wrapped source but leaves the first shown row where it was, so the same
    // block index may show different rows after a sort.
    m_dataSource.sort(columnIndex, ascending);
  }

  public int getIndexOfFirstVisibleRow()
  {
    return m_firstVisibleRow;
  }

  /**
   * @param index the first row shown; below 0 shows the first block
   */
  public void setIndexOfFirstVisibleRow(int index)
  {
    // Negative indexes clamp to 0, so -1, which the interface uses for paging off, becomes the
    // first block here; an index past the last row is kept as it is.
    m_firstVisibleRow = Math.max(index, 0);
  }

  public void setShowAll(String showAll)
  {
    // The value is stored as given, without checking that it is yes or no.
    m_showAll = showAll;
  }

  public String getShowAll()
  {
    return m_showAll;
  }

  public int getBlockSize()
  {
    return DEFAULT_BLOCK_SIZE;
  }

  /**
   * @return how the column's cells are aligned
   */
  public int getColumnAlignment(int columnIndex)
  {
    return ALIGNMENT_START;
  }

  /**
   * @return the name under which the column's cells are posted, or null for a column that
   *         posts nothing
   */
  public String getFormValueName(int columnIndex)
  {
    return null;
  }

  /**
   * @return the data source whose rows are shown
   */
  public TwoDDataSource getTwoDDataSource()
  {
    return m_dataSource;
  }

  public boolean isColumnHidden(int columnIndex)
  {
    return false;
  }
}
