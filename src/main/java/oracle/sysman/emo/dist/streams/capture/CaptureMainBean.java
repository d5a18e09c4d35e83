/*
 * Lists a database's capture processes for the main page and drops one or reads why it stopped.
 * Listing and refreshing happen in StreamsMainBean from the query and column names given to it
 * here. The two single-capture actions pass a capture name to that base's callBlock and queryRow.
 */
package oracle.sysman.emo.dist.streams.capture;

import oracle.sysman.emSDK.admObj.AdminObjectException;
import oracle.sysman.emSDK.data.TableUIDataSource;
import oracle.sysman.emo.dist.streams.StreamsMainBean;

import org.apache.log4j.Category;

/**
 * The capture processes of a database, for the capture main page, and the
 * drop action on one of them. Column 0 of the table is the capture name.
 */
public class CaptureMainBean extends StreamsMainBean
{
  private static final Category s_log = Category.getInstance("emo.streams.capture");

  /**
   * The select order must match s_columns, and capture_name must come first, because getRowName
   * reads column 0.
   */
  private static final String CAPTURE_QUERY =
    "SELECT capture_name, status, queue_owner, queue_name, rule_set_name, " +
    "negative_rule_set_name FROM dba_capture ORDER BY capture_name";

  /**
   * This query has one bind, the capture name, and gives back two columns that getErrorDetails
   * returns in select order: time first, then message.
   */
  private static final String ERROR_QUERY =
    "SELECT status_change_time, error_message FROM dba_capture WHERE capture_name = ?";

  private static final String[] s_columns =
    { "CAPTURE_NAME", "STATUS", "QUEUE_OWNER", "QUEUE_NAME", "RULE_SET_NAME",
      "NEGATIVE_RULE_SET_NAME" };

  /**
   * @param contextPath the web application's context path
   */
  public CaptureMainBean(String contextPath)
  {
    // The label "capture processes" and s_log go to StreamsMainBean for its messages and logging
    // when the list is read.
    super(contextPath, CAPTURE_QUERY, s_columns, "capture processes", s_log);
  }

  /**
   * @return the table of capture processes of the last refreshData
   */
  public TableUIDataSource getCaptureUIDataSource()
  {
    return getUIDataSource();
  }

  /**
   * @param row a row of the capture table
   * @return its capture name, or null past the last row
   */
  public String getCaptureName(int row)
  {
    return getRowName(row);
  }

  /**
   * Drops a capture process; the database refuses one that runs.
   */
  public void deleteCapture(String captureName) throws AdminObjectException
  {
    // The capture name is the block's only bind. A capture that the database refuses to drop shows
    // up as an AdminObjectException from callBlock.
    callBlock("BEGIN DBMS_CAPTURE_ADM.DROP_CAPTURE(capture_name => ?); END;", captureName);
  }

  /**
   * @return when the capture process last changed status, and the error that
   *         stopped it
   */
  public String[] getErrorDetails(String captureName) throws AdminObjectException
  {
    // The last argument is the message used when no capture has that name. Otherwise the array
    // holds the status change time at index 0 and the error message at index 1.
    return queryRow(ERROR_QUERY, captureName,
                    "Capture process " + captureName + " does not exist");
  }
}
