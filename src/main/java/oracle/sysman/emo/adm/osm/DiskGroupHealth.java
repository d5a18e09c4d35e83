package oracle.sysman.emo.adm.osm;

import java.util.ResourceBundle;

import oracle.cabo.ui.data.DictionaryData;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The I/O statistics of one disk group (the target name) over all instances of the ASM
 * cluster: a tree of the group and its disks, filled by DiskGroupHealthInitializer.
 */
public class DiskGroupHealth extends oracle.sysman.emo.adm.DBMonitoringObject
{
  /** The root of the tree; null until initialized or after an error. */
  DictionaryData m_rootNode;

  /** "okNode" when the tree was built, "errNode" when the query failed. */
  String m_nodeValue;

  /** The error text when the query failed. */
  String m_errMsg;

  protected void init(EMConnection conn) throws Exception
  {
    DiskGroupHealthInitializer.initialize(this, conn);
  }

  public String getHeader()
  {
    return ResourceBundle.getBundle("oracle.sysman.db.rsc.osm.OsmObjectMsg", getLocale())
                         .getString("DISKGROUP") + " - " + getTargetName();
  }

  public DictionaryData getRootNode()
  {
    return m_rootNode;
  }

  public String getNodeValue()
  {
    return m_nodeValue;
  }

  public String getErrMsg()
  {
    return m_errMsg;
  }
}
