/*
 * Keeps an in-memory table whose rows are arrays of StatsUIDCell and whose per-column settings
 * live in StatsUIDColumn objects, and exposes it as a DataSet for paged rendering. Callers first
 * build the column descriptors through the array constructor or initialize, then create rows with
 * addRows, insertRowAt or addRow, then fill cells through the row and column accessors. Type 103
 * columns carry sub-items that take an extra itemIndex. Flags that belong to a whole row are
 * stored on the row's first cell. Paging state and a list of selected row numbers live on the
 * instance, and getRowData wraps the table in a PagedDataObjectList built from that state.
 */
package oracle.sysman.emo.util.stats;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataSet;
import oracle.cabo.ui.data.PagedDataObjectList;
import oracle.sysman.db.adm.LoginController;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * getItem returns the table itself, so one instance serves both as the DataSet and as the
 * DataObject for whichever row index it last recorded.
 */
public class StatsUID implements DataSet
{
    // Each element of the rows Vector is an array of StatsUIDCell objects.
    protected Vector rows = new Vector();
    // Each StatsUIDColumn contains information shared by all the StatsUIDCell objects in a single column.
    protected StatsUIDColumn[] columns = null;
    /**
     * Rows per page, used both for paging and for reducing the selected row index to a position
     * within its page.
     */
    protected int         m_blockSize = 10;
    /**
     * One-based index of the first row on the displayed page; getRowData subtracts one before
     * passing it on.
     */
    private int         m_startIndex = 1;
    /**
     * Set by getItem to the row most recently requested; selectValue in this class does not read
     * it.
     */
    protected int         m_rowIndex = 0;
    /**
     * Absolute row index; getSelectedRowIndex reports it relative to its page.
     */
    protected int         m_selectedRowIndex = 0;
    /**
     * Holds Integer row numbers; addSelectedRow does not check for duplicates.
     */
    protected ArrayList   m_selectedRowsList = new ArrayList();
    /**
     * Any value other than "multiSelect", null included, makes getDisplayRemove return true.
     */
    protected String      m_selectType = "multiSelect";

    /**
     * Filled lazily by getEMConnection and reused on every later call.
     */
    private EMConnection   m_targetConn = null;

    /**
     * Leaves columns null, so initialize must run before any column or row method, or those calls
     * throw NullPointerException.
     */
    public StatsUID()
    {
    }

    /**
     * colItemCount is indexed in parallel with columnTypes but is read only at positions whose
     * type is 103; for example, types {1, 103} with counts {0, 4} give the second column four
     * items per cell.
     */
    public StatsUID(int[] columnTypes, int[] colItemCount, String selectType)
    {
        columns = new StatsUIDColumn[columnTypes.length];
        for (int i = 0; i < columnTypes.length; i++)
        {
            columns[i] = new StatsUIDColumn();
            columns[i].type = columnTypes[i];
            // Type 103 columns hold several items per cell.
            if( columns[i].type == 103 ) columns[i].itemCount = colItemCount[i];
        }

        // The select type controls getDisplayRemove.
        m_selectType = selectType;
    }

    // Create new column descriptors of the given types.
    // This must be done before adding rows to a table.
    public void initialize( int[] columnTypes)
    {
        // Replaces every column descriptor, and sets no itemCount, so type 103 columns built here
        // have the default count until setItemCount is called. Rows already in the table keep the
        // cells they were created with.
        columns = new StatsUIDColumn[columnTypes.length];
        for (int i = 0; i < columnTypes.length; i++)
        {
            columns[i] = new StatsUIDColumn();
            columns[i].type = columnTypes[i];
        }
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public int getColumnType( int column)
    {
        return columns[column].type;
    }

    // Set the string names of the columns in the table.
    public void setColumnName( int column, String name)
    {
        columns[column].name = name;
    }

    public void setColumnNames( String[] names)
    {
        for (int i = 0; i < names.length; i++) columns[i].name = names[i];
    }

    // Return the column names in the table, or null if none of the column names has yet been set.
    public String[] getColumnNames()
    {
        // Starts true so a table with zero columns also returns null.
        boolean allNull = true;
        String names[] = new String[ columns.length];
        for ( int i = 0; i < columns.length; i++)
        {
            names[i] = columns[i].name;
            if ( names[i] != null) allNull = false;
        }
        // If at least one name is set, the array is returned with null in every unnamed position.
        return allNull ? null : names;
    }

    // Set the comparator for a given column.
    public void setComparator( int column, Comparator comp)
    {
        columns[column].comparator = comp;
    }

    // Set the column's sorting status.
    public void setColumnSortingStatus( int column, int status)
    {
        columns[column].sortingStatus = status;
    }

    // Get the column's sorting status.
    public int getColumnSortingStatus( int column)
    {
        return columns[column].sortingStatus;
    }

    // Get the column's sorting status as a string suitable for the UI toolkit columnSort attribute,
    // or null if the status is not a known value.
    public String getColumnSortingStatusString( int column)
    {
        // Maps status 0, 1, 2 and 3 to "no", "yes", "ascending" and "descending"; for example, a
        // column sorted descending by sort() has status 3 and yields "descending".
        int status = getColumnSortingStatus( column);
        if ( status == 0) return "no";
        if ( status == 1) return "yes";
        if ( status == 2) return "ascending";
        if ( status == 3) return "descending";
      return null;
    }

    public int getRowCount()
    {
        return rows.size();
    }

    // Our setDataAt() and getDataAt take an integer column parameter, unlike
    // DataObjects, simply because our rows are arrays of objects, not actual objects.
    public void setDataAt( int rowIndex, int columnIndex, Object data)
    {
        // Only the upper bound is checked here; a negative index reaches elementAt, which throws
        // ArrayIndexOutOfBoundsException.
        if ( rowIndex >= rows.size()) throw new RuntimeException( "rowIndex out of bounds: call addRows(n) first");
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].data = data;
    }

    public Object getDataAt( int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].data;
    }

    public void setReadOnly( int rowIndex, int columnIndex, boolean readOnly)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].readOnly = readOnly;
    }

    public boolean isReadOnly( int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].readOnly;
    }

    // for rows, not cells
    public boolean isSelected( int rowIndex)
    {
        // Selection, rendering and disabled state are row-wide and stored only on cell 0, so these
        // methods need at least one column.
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[0].isSelected;
    }

    public boolean isRendered( int rowIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[0].isRendered;
    }

    public void setIsSelected( int rowIndex, boolean isSelected)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[0].isSelected = isSelected;
    }

    public void setIsRendered( int rowIndex, boolean isRendered)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[0].isRendered = isRendered;
    }

    // Convenience method.
    protected StatsUIDCell[] createRow()
    {
        // Every row gets a fresh cell per column, so rows never share cell objects.
        StatsUIDCell[] row = new StatsUIDCell[ columns.length];
        for ( int j = 0; j < columns. length; j++)
        {
            // Type 103 cells are built with the column's current itemCount, so that count must be
            // set before rows are created.
            if( columns[j].type == 103 )
                row[j] = new StatsUIDCell( columns[j].itemCount );
            else
            row[j] = new StatsUIDCell();
        }
        return row;
    }

    // Add the given number of rows to the end of the table.
    public void addRows( int howMany)
    {
        for ( int i = 0; i < howMany; i++) rows.addElement( createRow());
    }

    // Insert a row into the table at the given position.
    public void insertRowAt( int rowIndex)
    {
        // rowIndex may equal the row count, which appends; anything larger throws
        // ArrayIndexOutOfBoundsException.
        rows.insertElementAt( createRow(), rowIndex);
    }

    // Remove the referenced row from the table.
    public void removeRowAt( int rowIndex)
    {
        rows.removeElementAt( rowIndex);
	// When the remaining row count is a whole multiple of the block size, the start index jumps to
	// the first row of the last full page; for example, with block size 10, going from 21 rows to
	// 20 sets it to 11. Other counts, such as 15, leave it unchanged.
	if ( (getLength() >= m_blockSize)  && (getLength() % m_blockSize == 0) )
		m_startIndex = getLength() - m_blockSize + 1;
    }

    public void removeAllRows()
    {
        rows.removeAllElements();
    }

    // Move a row to a new position in the table.
    public void moveRow( int fromIndex, int toIndex)
    {
        // toIndex is applied after the removal; for example, moving index 0 to 2 in A, B, C, D
        // gives B, C, A, D.
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( fromIndex);
        rows.removeElementAt( fromIndex);
        rows.insertElementAt( row, toIndex);
    }

    // Sort the table using the column's associated comparator.
    public void sort( int columnIndex, boolean ascending)
    {
        Comparator comp = columns[columnIndex].comparator;
        // The comparator must also be a StatsUIDComparatorBase, or the cast below throws
        // ClassCastException.
        if ( comp == null) throw new RuntimeException( "No comparator set for column index " + columnIndex);
        ((StatsUIDComparatorBase)comp).setAscending( ascending);
        // Collections.sort is stable and hands the comparator whole rows, each a StatsUIDCell
        // array, so rows with equal keys keep their previous order.
        Collections.sort( rows, comp);

        // Mark all columns as sortable, and the selected column as sorted in the given direction.
        for ( int i = 0; i < columns.length; i++) columns[i].sortingStatus = 1;
        // Every other column is reset to 1 first, so at most one column reports a direction after
        // a sort.
        columns[columnIndex].sortingStatus = ascending ? 2
                                                      : 3;
    }

    public void setMaximumLength( int column, int maximumLength)
    {
        columns[column].maximumLength = maximumLength;
    }

    public int getMaximumLength(int column)
    {
        return columns[column].maximumLength;
    }

    public void setDateFormat( int column, DateFormat format)
    {
        columns[column].dateFormat = format;
    }

    public DateFormat getDateFormat(int column)
    {
        return columns[column].dateFormat;
    }

    public void setEnumValues( int column, String[] values)
    {
        columns[column].enumValues = values;
    }

    public String[] getEnumValues(int column)
    {
        return columns[column].enumValues;
    }

    public void setColumnAlignment( int column, int alignment)
    {
        columns[column].alignment = alignment;
    }

    public int getColumnAlignment(int column)
    {
        return columns[column].alignment;
    }

    public void setUrlAt( String url, int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].url = url;
    }

    public String getUrlAt( int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].url;
    }

    public void setImageAt( String image, int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].image = image;
    }

    public String getImageAt( int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].image;
    }

    public void setShortDescAt( String shortDesc, int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].shortDesc = shortDesc;
    }

    public String getShortDescAt( int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].shortDesc;
    }

    public String getStyleClassAt( int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].styleClass;
    }

    public void setOnClickAt( String onClick, int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].onClick = onClick;
    }

    public String getOnClickAt( int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].onClick;
    }

    public void setImageWidthAt( String imageWidth, int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].imageWidth = imageWidth;
    }

    public boolean isDisabled( int rowIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[0].isDisabled;
    }

    public void setIsDisabled( int rowIndex, boolean isDisabled)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[0].isDisabled = isDisabled;
    }

    public String getImageWidthAt( int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].imageWidth;
    }

    public void setImageHeightAt( String imageHeight, int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].imageHeight = imageHeight;
    }

    public String getImageHeightAt( int rowIndex, int columnIndex)
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].imageHeight;
    }

    public void setFormValueName( int column, String formValueName)
    {
        columns[column].formValueName = formValueName;
    }

    public String getFormValueName( int column)
    {
        return columns[column].formValueName;
    }

    public void setColumnHidden( int column, boolean hidden)
    {
        columns[column].hidden = hidden;
    }

    public boolean isColumnHidden( int column)
    {
        return columns[column].hidden;
    }

        /**
         * Affects only rows created after the call, because createRow reads the count when
         * building type 103 cells.
         */
        public void setItemCount( int column, int itemCount)
        {
            columns[column].itemCount = itemCount;
        }

           public int getItemCount( int column)
           {
               return columns[column].itemCount ;
           }

              public void setItemLayout( int column, int itemLayout)
              {
                  columns[column].layout = itemLayout;
               }

            public int getItemLayout( int column)
            {
               return columns[column].layout ;
            }

            public void setItemSpacing( int column, int itemSpacing)
            {
                 columns[column].itemSpacing = itemSpacing;
            }

       public int getItemSpacing( int column)
           {
             return columns[column].itemSpacing ;
           }
    public int getItemType( int columnIndex, int itemIndex)
    {
             return columns[columnIndex].itemTypes[itemIndex] ;

    }



    public void setDataAt( Object data, int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        // Addresses one sub-item of a type 103 cell; itemIndex must be below the item count the
        // cell was built with.
        row[columnIndex].items[itemIndex].data = data;
    }

    public Object getDataAt( int rowIndex, int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].items[itemIndex].data ;
    }

    public void setImageAt( String image, int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].items[itemIndex].image  = image;
    }

    public String getImageAt( int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].items[itemIndex].image ;
    }

    public void setShortDescAt( String shortDesc, int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].items[itemIndex].shortDesc  = shortDesc;
    }

    public String getShortDescAt( int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].items[itemIndex].shortDesc ;
    }

    public String getStyleClassAt( int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].items[itemIndex].styleClass ;
    }

    public void setOnClickAt( String onClick, int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].items[itemIndex].onClick  = onClick;
    }

    public String getOnClickAt( int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].items[itemIndex].onClick ;
    }

    public void setImageWidthAt( String imageWidth, int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].items[itemIndex].imageWidth  = imageWidth;
    }

    public String  getImageWidthAt( int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].items[itemIndex].imageWidth ;
    }

    public void setImageHeightAt( String imageHeight, int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].items[itemIndex].imageHeight  = imageHeight;
    }

    public String  getImageHeightAt( int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].items[itemIndex].imageHeight ;
    }

    public void setUrlAt( String url, int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        row[columnIndex].items[itemIndex].url  = url;
    }

    public String getUrlAt( int rowIndex , int columnIndex, int itemIndex )
    {
        StatsUIDCell[] row = (StatsUIDCell[]) rows.elementAt( rowIndex);
        return row[columnIndex].items[itemIndex].url ;
    }


    public boolean handlePageInfo(PageInfo pageInfo)
    {
        // Performs no handling and reports false for every page.
        return false;
    }

    public PagedDataObjectList getRowData()
    {
        // The current start index and block size are read at call time, so later changes to either
        // need a fresh call.
        PagedDataObjectList pdol = new PagedDataObjectList(this, getBlockSize(), m_startIndex-1);
        return pdol;
    }

    public int getLength()
    {
        return rows.size();
    }

    // Remembers the requested row index and returns this table as the row object.
    public DataObject getItem(int index)
    {
        // The index is recorded on the shared instance, so only the most recent call's row is
        // remembered.
        m_rowIndex = index;
        return this;
    }

    public void setStartIndex(int firstIndex)
    {
        m_startIndex = firstIndex;
    }

    public int getStartIndex()
    {
        return m_startIndex;
    }

    public void setSelectType(String selectType)
    {
        m_selectType = selectType;
    }

    public String getSelectType()
    {
        return m_selectType;
    }
    public boolean getDisplayRemove()
    {
        // Returns the inverse of "multiSelect" being the select type, so any other string or null
        // gives true.
        return ("multiSelect".equals(m_selectType) ? false : true);
    }

    public void addSelectedRow(int rowNum)
    {
        // The same row number can be added more than once.
        m_selectedRowsList.add(new Integer(rowNum));
    }

    public void removeSelectedRow(int rowNum)
    {
        // Integer equality is by value, so a new Integer finds a stored one; only the first
        // matching entry is removed.
        int i = m_selectedRowsList.indexOf(new Integer(rowNum));
        if (i >= 0)
            m_selectedRowsList.remove(i);
    }

    public void addRow(StatsUIDCell[] theRow)
    {
           // The row is stored as given, with no check that its length matches the column count.
           rows.add(theRow);
    }

    public ArrayList getSelectedRowsList()
    {
        // Returns the live list, so changes made by the caller affect this table's selection.
        return m_selectedRowsList;
    }

    public int getSelectedRowIndex()
    {
        // Gives the position within the page; for example, with block size 10, absolute index 23
        // yields 3.
        return (m_selectedRowIndex % m_blockSize);
    }

    public void setSelectedRowIndex( int sRowIndex)
    {
        m_selectedRowIndex = sRowIndex;
    }

    public int getBlockSize()
    {
        return m_blockSize;
    }

    /**
    * Returns a single data value identified by the select.
    *
    * @param select an Object identifying the data value to return.
    * @param context the RenderingContext.
    * @return the data value identified by the select.
    */
    public Object selectValue(RenderingContext context, Object select)
    {
        // Not implemented; always returns null.
        return null;
    }


      protected EMConnection getEMConnection( PageInfo p_pageInfo)
      {
          // Only the first call reads the request, so pageInfo must be non-null then; later calls
          // ignore their argument and return the cached connection.
          if ( m_targetConn == null )
          {
 		 HttpServletRequest req =  p_pageInfo.getServletRequest() ;
              m_targetConn = LoginController.getEMConnection( req);

      }
          return m_targetConn;
      }
}
