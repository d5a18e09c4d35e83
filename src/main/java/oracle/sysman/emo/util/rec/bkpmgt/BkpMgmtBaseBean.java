/*
 * A common base for backup report beans, each tied to a BkpMgmtObject that gives its target and
 * runs its queries. Subclasses read their rows in populate, and table wraps those rows for
 * display. getReturnUrl builds the link back to the backup jobs list of the parent's target.
 */
package oracle.sysman.emo.util.rec.bkpmgt;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import oracle.sysman.emSDK.data.AbstractTwoDDataSource;
import oracle.sysman.emSDK.data.SimpleTableUIDataSource;
import oracle.sysman.emSDK.util.jdk.URLUtil;

/**
 * The bean of one backup report page, kept by the BkpMgmtObject it is made from.
 */
public abstract class BkpMgmtBaseBean
{
  /** The backup jobs list, where the report pages lead back to. */
  private static final String JOBS_URL = "/em/console/database/rec/mnt";

  protected BkpMgmtObject m_parent;
  /**
   * Private, so only setPopulated changes it; it is false until then.
   */
  private boolean m_populated;

  protected BkpMgmtBaseBean(BkpMgmtObject parent)
  {
    m_parent = parent;
  }

  /**
   * Reads the page's rows.
   */
  public abstract void populate() throws SQLException;

  public boolean getPopulated() { return m_populated; }
  public void setPopulated(boolean populated) { m_populated = populated; }

  /**
   * @return the URL of the backup jobs list of the database
   */
  public String getReturnUrl()
  {
    // The event, object type, target name and target type are passed to URLUtil.getURL, which
    // builds the link from JOBS_URL.
    HashMap props = new HashMap();
    props.put("event", "redisplay");
    props.put("objType", "jobs");
    props.put("target", m_parent.getTargetName());
    props.put("type", m_parent.getTargetType());
    return URLUtil.getURL(JOBS_URL, props);
  }

  /**
   * @return a table of the rows, String[] of the columns each
   */
  protected static SimpleTableUIDataSource table(final String[] columns, final List rows)
  {
    // The table reads the given list and columns when it is displayed instead of copying them, so
    // later changes to the list show; each row must be a String[] at least as long as columns.
    return new SimpleTableUIDataSource(new AbstractTwoDDataSource()
    {
      public int getRowCount() { return rows.size(); }
      public int getColumnCount() { return columns.length; }
      public String[] getColumnNames() { return columns; }
      public Object getDataAt(int row, int column) { return ((String[]) rows.get(row))[column]; }
    });
  }
}
