/*
 * Table data for the monitored job's dump files, with the columns directory, fileName and
 * fileSize. MonitorBean.addDatabaseDumpFiles fills it through setRows, and setRequestObject sets
 * its locale for each request.
 */
package oracle.sysman.emo.util.data;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.data.RowsDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.util.jdk.NLSUtil;

/**
 * The dump files of the monitored Data Pump job: directory, file name and size.
 */
public class MonitorFilesTableUI extends SimpleTableUIDataSource
{
  private RowsDataSource m_data;

  public MonitorFilesTableUI()
  {
    this(new RowsDataSource(new String[] { "directory", "fileName", "fileSize" }));
  }

  /**
   * Takes the data source as an argument so that the same object is passed to the superclass and
   * kept in m_data, which lets setRows and setRequestObject change what the table shows.
   */
  private MonitorFilesTableUI(RowsDataSource data)
  {
    super(data);
    m_data = data;
  }

  /**
   * The table is drawn in the locale of the request.
   */
  public void setRequestObject(HttpServletRequest request)
  {
    m_data.setLocale(NLSUtil.getClientLocale(request));
  }

  /**
   * Replaces the rows.
   * @param rows String[] {directory, file name, size} each
   */
  void setRows(Vector rows)
  {
    m_data.setRows(rows);
  }
}
