package oracle.sysman.emo.util.data;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.util.jdk.NLSUtil;

/**
 * The dump files of the monitored Data Pump job: directory, file name and size.
 */
public class MonitorFilesTableUI extends SimpleTableUIDataSource
{
  private FilesData m_data;

  public MonitorFilesTableUI()
  {
    this(new FilesData());
  }

  private MonitorFilesTableUI(FilesData data)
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
    m_data.m_rows = rows;
  }

  private static class FilesData extends AbstractTwoDDataSource
  {
    private static final String[] s_columns = { "directory", "fileName", "fileSize" };
    Vector m_rows = new Vector();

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

    public Object getDataAt(int rowIndex, int columnIndex)
    {
      return ((String[]) m_rows.elementAt(rowIndex))[columnIndex];
    }
  }
}
