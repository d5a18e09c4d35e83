package oracle.sysman.emo.util.workload;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import oracle.cabo.ui.beans.ImageBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.sysman.db.rsc.workload.WorkloadMsg;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.svlt.PageInfo;

/**
 * This is an implementation of SimpleTableUIDataSource to handle the
 * pagination logic on the Captures page.  The data on the page is stored in
 * the CapturesDataSource class, so this class basically defers all those calls
 * to it.
 */
public class CapturesUIDataSource extends SimpleTableUIDataSource
{
  /**
   * The name used by the Page Controller to refer to this data source
   */
  public static final String SOURCE_NAME = "capturesUIDataSource";

  /**
   * The key used to store the selected index into the page session that is
   * used to know which row of the table is selected by the user.  This value
   * makes most sense as a String form value on the X_DataSourceTable node
   * representing this table
   */
  public static final String SELECTED_KEY = SOURCE_NAME + ":selected";

  /**
   * Name used for the X_FormValue node that handles updating the status of
   * the capture export to AWR for this UI data source 
   */
  public static final String AWR_EXPORTED_FORM_VALUE = "awrExported";

  /**
   * Maximum number of characters to be displayed in a String column
   */
  public static final int MAX_COLUMN_LENGTH = 50;

  /**
   * Number of rows in a block of data
   */
  public static final int BLOCK_SIZE = 25;


  // Instance variables/objects
  private CapturesDataSource m_dataSource = null;     //reference to the dataSource
  private ImageBean m_awrExportedImage = new ImageBean();
                                                  //bean to handle image display
  private String m_contextPath = null;            //context path used for images
  /**
   * Until this is set, MessageFormat writes the text "null" as the cancelURL in every capture
   * link.
   */
  private String m_cancelURL = null;              //URL to use in case of cancel
  /**
   * This is relative to the first visible row of the current page, not to the whole table.
   */
  private int m_selectedIndex = 0;                //index of selected row
  private LinkBean m_link = new LinkBean();       //a link for the capture names
  /**
   * This stays false until populate stores the license check result.
   */
  private boolean m_diagnosticPackLicensed = false;  //flag to tell if the
                                                  //D/P is licensed


  /**
   * Constructor
   *
   * @param dataSource  data source that this UIDataSource defers to to do
   *                    all the chunking/sorting
   */
  public CapturesUIDataSource(CapturesDataSource dataSource)
  {
    //pass the dataSource to the parent, which will handle the RowSet
    super(dataSource);

    //store a reference to our dataSource in this class directly as well
    m_dataSource = dataSource;

    //scroll to the first row
    setIndexOfFirstVisibleRow(0);
  }


  /**
   * Accessor to return this UI data source as the proper type.  This
   * is used by the Page Controller to get a reference to itself
   * without casting.
   *
   * @return   a reference to itself
   */
  public CapturesUIDataSource getCapturesUIDataSource()
  {
    return this;
  }
  

  /**
   * Return the alignment to be used for the give column.  For all columns
   * except the AWR exported image column, we'll use the default alignment.
   *
   * @param columnNum   the index of the column to figure out the alignment of
   *
   * @return   the proper alignment setting
   */
  public int getColumnAlignment(int columnNum)
  {
    if (columnNum == 7)
    {
      // Column 7 is the AWR exported image column built in getDataAt. Every other column keeps the
      // base class alignment.
      return 203;
    }

    //all other columns rely on the default alignment set up
    else
    {
      return super.getColumnAlignment(columnNum);
    }
  }


  /**
   * Return the data to be presented as the given column and row index.  For
   * most columns, this is just that same thing that's in the dataSource, but
   * some columns are formatted or converted into beans, and a Timestamp column
   * is converted to a String column for correct localization and timezone
   * conversion.
   *
   * @param row   row index of the 0-based table
   * @param col   column index of the 0-based table
   *
   * @return  the data in the table that was set up in the dataSource
   */
  public Object getDataAt(int row, int col)
  {
    //get the specified data from the dataSource
    Object data = m_dataSource.getDataAt(row, col);

    //for the name column, create and store the link object
    if (col == 1)
    {
      //update the link with the new name of the capture
      if (data instanceof String)
      {
        String name = (String)data;
        m_link.setText(name);
        m_link.setShortDesc(name);
      }

      // get the capture id of this capture from the data source
      Object[] parameters;
      Integer captureId = (Integer) m_dataSource.getDataAt(row, 0);
      // The id is passed as a String so MessageFormat does not apply locale number formatting,
      // which would turn 1234 into "1,234" and break the captureId value.
      parameters = new Object[] {String.valueOf(captureId.intValue()) ,getCancelURL()};

      //(re)create the onClick string so that it works for the given row
      String onClickString = MessageFormat.format(
          "submitForm(''form'', 1, '{' " +
          "event: ''viewCaptureHistoryDetails'', " +
          "fromHistory: ''true'', " +
          "captureId: ''{0}'', " +
          "cancelURL: ''{1}'' " +
          "'}')", parameters);
      // In the pattern, a doubled quote yields one quote and '{' and '}' yield literal braces. For
      // capture 42 the script reads submitForm('form', 1, { event: 'viewCaptureHistoryDetails',
      // fromHistory: 'true', captureId: '42', cancelURL: '...' }).
      m_link.setOnClick(onClickString);

      // One LinkBean is shared by every row. Each call overwrites its text and onClick, so the
      // returned bean holds only the most recently requested row.
      return m_link;
    }

    //for the Status column, we need to localize it
    else if (col == 2)
    {
      // Non-String status data falls through and is returned unchanged.
      if (data instanceof String)
      {
        String status = (String)data;
        return m_dataSource.getStatusFormatted(status);
      }
    }

    //for the Duration column, we need to format the output as well, according
    //to a user-friendly approach for now
    else if (col == 5)
    {
      if (data instanceof Long)
      {
        long duration = ((Long)data).longValue();
        if (duration > -1)
        {
          return CaptureReplayBaseBean.formatDuration(duration);
        }
        else
        {
          // Any negative duration means no value and shows an empty cell. A duration of zero is
          // still formatted.
          return null;
        }
      }
    }

    //for the "Captured AWR" column, we need to convert the data to the
    //image name
    else if (col == 7)
    {
      //get the message bundle to get the visual text for the ImageBean
      ResourceBundle bundle = m_dataSource.getResourceBundle(
                                             WorkloadMsg.class.getName());

      String image = null;
      if ("YES".equals(data))
      {
        image = "/images/database/workload/ok.gif";
        m_awrExportedImage.setShortDesc(bundle.getString("YES"));
      }
      else if ("NO".equals(data))
      {
        image = "/images/database/workload/no.gif";
        m_awrExportedImage.setShortDesc(bundle.getString("NO"));
      }
      else
      {
        // Any value other than "YES" or "NO", including null, gets the unavailable image. The
        // bundle must hold the keys YES, NO and NOT_POSSIBLE, or getString throws
        // MissingResourceException.
        image = "/images/database/workload/unavailableind_status.gif";
        m_awrExportedImage.setShortDesc(bundle.getString("NOT_POSSIBLE"));
      }

      //if there's no context path to use, just set the source as is
      if (getContextPath() == null || "".equals(getContextPath()))
      {
        // A null or empty context path leaves the image path root-relative.
        m_awrExportedImage.setSource(image);
      }

      //if a context path is set, add that to the image URL
      else
      {
        // For example, "/em" + "/images/database/workload/ok.gif" gives
        // "/em/images/database/workload/ok.gif". The context path is expected to start with a
        // slash and not end with one.
        m_awrExportedImage.setSource(getContextPath() + image);
      }

      // Like the link, this single ImageBean is reused for every row, so each call overwrites its
      // source and description.
      return m_awrExportedImage;
    }

    //for the computed "Capture AWR" column, we need to provide direct
    //text indication if the AWR can't be exported
    else if (col == 11)
    {
      // Only the impossible case is replaced. Otherwise the raw column 11 data falls through
      // unchanged. Because this is an else-if, column 11 never reaches the timestamp branch.
      if (!isAwrExportPossible(row))
      {
        return "NOT POSSIBLE";
      }
    }

    //for timestamps, convert them to their localized date/time version
    else if (getColumnType(col) == COLUMN_TYPE_DATE)
    {
      // Only columns not matched by an earlier branch reach this check. Non-Timestamp data in such
      // a column is returned unchanged.
      if (data instanceof Timestamp)
      {
        return m_dataSource.getTimeFormatted((Timestamp)data);
      }
    }
    
    //return the data that wasn't processed as is
    return data;
  }


  /**
   * Use the "awrExported" String for the Export link in order to match the
   * key used to pass that input back to the wizard, instead of the default
   * String used by the base class' implementation
   *
   * @param colIndex   the column to return the action name for
   *
   * @return  the name used to reference the clickable link in the table's
   *          X_FormValue
   */
  public String getFormValueName(int colIndex)
  {
    if (colIndex == 11)
    {
      // Column 11 is the computed "Capture AWR" column. This name must match the X_FormValue key
      // that reads its input back.
      return AWR_EXPORTED_FORM_VALUE;
    }

    return super.getFormValueName(colIndex);
  }


  /**
   * Return the name of the capture specified by the given row and column. 
   * This column should always be the name column, but we'll defer to the
   * data source to let it throw any necessary exceptions if not.
   *
   * @param row   the index of the row the capture is stored in
   * @param col   the index of the column the capture is stored in
   */
  public String getCaptureName(int row, int col)
  {
    // This throws ClassCastException if the cell does not hold a String.
    return (String)m_dataSource.getDataAt(row, col);
  }


  /**
   * Return a boolean indicating if an AWR export is possible for the given
   * row of data
   *
   * @param row    the row that holds the data for a single capture
   *
   * @return  true if exporting AWR data is possible, false otherwise
   */
  public boolean isAwrExportPossible(int row)
  {
    //first check that the license agreement allows this
    if (!isDiagnosticPackLicensed())
    {
      // The license flag is only set in populate, so before the first populate every row reports
      // that export is impossible.
      return false;
    }

    //next, check that we have the necessary AWR archive data
    long awrDbId = ((Long)m_dataSource.getDataAt(row, 8)).longValue();
    // The hidden columns 8, 9 and 10 must hold a Long, an Integer and an Integer, or these casts
    // throw. A negative value in any of them means no AWR archive data.
    int awrBeginSnap = ((Integer)m_dataSource.getDataAt(row, 9)).intValue();
    int awrEndSnap = ((Integer)m_dataSource.getDataAt(row, 10)).intValue();

    //without this we can't retrieve the data from the AWR archive
    if (awrDbId < 0 || awrBeginSnap < 0 || awrEndSnap < 0)
    {
      return false;
    }

    //next, check if the AWR export can be attempted
    String awrExported =
        (String)m_dataSource.getDataAt(row, 7);
    // This is the raw column 7 value, compared with the spaced text "NOT POSSIBLE". The same value
    // is drawn as the unavailable image in getDataAt.
    if ("NOT POSSIBLE".equals(awrExported))
    {
      return false;
    }

    return true;
  }


  /**
   * Returns the maximum length allowed for a given column in the UI table.
   *
   * @param colIndex   the index of the column to get the maximum field length
   *                   of
   *
   * @return   the currently set maximum field length allowed for this column
   */
  public int getMaximumLength(int colIndex)
  {
    return MAX_COLUMN_LENGTH;
  }


  /**
   * Return the block size used for Capture work designs (25 rows per page)
   *
   * @return   the number of rows to be shown to the user
   */
  public int getBlockSize()
  {
    //this is essentially a constant override
    return BLOCK_SIZE;
  }


  /**
   * Overridden method to inspect columns that should not be shown.
   *
   * @param columnNum   the index of the column to test
   *
   * @return  true if the column should be hidden from view on the screen,
   *          false otherwise
   */
  public boolean isColumnHidden(int columnNum)
  {
    //if the column is the Capture Id, Database Id, the Start Snap, or the End
    //Snap, don't show it
    if (columnNum == 0 ||
        columnNum == 8 ||
        columnNum == 9 ||
        columnNum == 10)
    {
      // These columns are hidden from view but still supply data for the capture link and the AWR
      // export check.
      return true;
    }

    //for all others, use the regular checks
    else
    {
      return super.isColumnHidden(columnNum);
    }
  }


  /**
   * Resort the data again without changing the sort ascending/descending
   * status
   */
  public void resort()
  {
    m_dataSource.resort();
  }

  /**
   * Reset the sorting status of the data source.
   */
  public void resetSortingStatus()
  {
    m_dataSource.resetSortingStatus();
  }

  /**
   * Populate the data source.  This just defers the call to the
   * dataSource object that was provided in the constructor.
   *
   * @param pi   page info object to give to the RowSet so it knows where to 
   *             go
   *
   * @exception SQLException   gets thrown from the dataSource object if there
   *                           was a database error while populating this
   */
  public void populate(PageInfo pi) throws SQLException
  {
    //first, test for D/P licensing, which we'll need for the Export to AWR
    //button text visibility
    setDiagnosticPackLicensed(
         CaptureReplayBaseBean.isDiagnosticPackLicensed(pi));

    //continue with the regular data population
    m_dataSource.populate(pi);
  }

  
  /**
   * Override the method to remove the row at the given index.  We'll only
   * defer to the base dataSource method, but if the row being deleted is the
   * only row on the last, non-first page, go to the previous page instead.
   *
   * @param row   index of the row to be removed
   * @param pi    page info object passed on to the dataSource
   *
   * @exception SQLException gets thrown if there was a database error when
   *                         removing the row
   */
  public void removeRowAt(int row, PageInfo pi) throws SQLException
  {
    //figure out if the row to be removed is part of a non-first page that is
    //the last page with data
    boolean killPage = (row != 0 && row == getRowCount() - 1 &&
                        row == getIndexOfFirstVisibleRow());
    
    //defer to the data source to actually delete the row
    m_dataSource.removeRowAt(row, pi);

    //if we need to go to the previous page, do so
    if (killPage)
    {
      // getRowCount() is read again after the removal. With 26 rows in blocks of 25, removing row
      // 25 (the only row on page two) leaves 25 rows, so the first visible row becomes 25 - 25 =
      // 0. This also resets the selection to 0.
      setIndexOfFirstVisibleRow(getRowCount() - getBlockSize());
    }
  }

  
  /**
   * Return whether the row count is less than 1 (in which case it is empty)
   *
   * @return  true if there is nothing in the data source, false otherwise
   */
  public boolean isEmpty()
  {
    return getRowCount() < 1;
  }


  /**
   * Accessor to set the context path, which is used to build the image
   * source of the ImageBean so it can be served up on the page properly
   *
   * @param contextPath   the context path to be used relative to the image
   *                      to serve up
   */
  public void setContextPath(String contextPath)
  {
    m_contextPath = contextPath;
  }


  /**
   * Accessor to retrieve the context path to use for relative images
   *
   * @return  the context path used for relative images in the ImageBean
   */
  public String getContextPath()
  {
    return m_contextPath;
  }


  /**
   * Set a URL that should be used when referring to the historical details
   * of a capture
   *
   * @param cancelURL   String version of the URL to be used to generate the
   *                    link for the capture name 
   */
  public void setCancelURL(String cancelURL)
  {
    m_cancelURL = cancelURL;
  }


  /**
   * Return the URL to be used when referring to the historical details of a
   * capture
   *
   * @return   String version of the URL to be used to generate the link for
   *           the capture name
   */
  public String getCancelURL()
  {
    return m_cancelURL;
  }


  /**
   * Set the currently selected row index into instance data
   *
   * @param selectedIndex  the row index that the user has selected via the
   *                       form value keyed "SELECTED_KEY"
   */
  public void setSelectedIndex(int selectedIndex)
  {
    m_selectedIndex = selectedIndex;
  }


  /**
   * Return the row index of the selected row
   *
   * @return   since this is a single-select row, returns the one value the
   *           user has selected via the radio select button
   */
  public int getSelectedIndex()
  {
    //set up some safety so that sorts and page movements won't cause the
    //selected index to be an illegal value
    int maxPageIndex = getRowCount() - getIndexOfFirstVisibleRow() - 1;
    if (m_selectedIndex > maxPageIndex)
    {
      // Clamps the page-relative index to the last row of the current page. With 30 rows and the
      // page starting at 25, the limit is 30 - 25 - 1 = 4. On an empty table starting at 0, the
      // limit is -1 and the selection becomes -1. Only values above the limit are changed.
      setSelectedIndex(maxPageIndex);
    }

    return m_selectedIndex;
  }


  /**
   * Overridden accessor for the starting row index for the current page to be
   * presented to the user.  This function is overridden to reset the selected
   * index to 0, so that it always matches a row that's on the page.
   *
   * @param index  index of the top row on the current page
   */
  public void setIndexOfFirstVisibleRow(int index)
  {
    super.setIndexOfFirstVisibleRow(index);
    // Any page move puts the selection back on the first row of the new page, so it always points
    // at a visible row.
    setSelectedIndex(0);
  }
  

  /**
   * Accessor to set whether the Diagnostic Pack is licensed
   *
   * @param diagnostic   true if the Diagnostic Pack is licensed, false
   *                     otherwise
   */
  public void setDiagnosticPackLicensed(boolean diagnostic)
  {
    m_diagnosticPackLicensed = diagnostic;
  }


  /**
   * Accessor to return the diagnostic pack status that was stored locally
   *
   * @return   true if the given database is licensed for the Diagnostic pack,
   *           false otherwise
   */
  public boolean isDiagnosticPackLicensed()
  {
    return m_diagnosticPackLicensed;
  }
}
