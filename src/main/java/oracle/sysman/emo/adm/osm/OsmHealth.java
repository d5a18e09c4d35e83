package oracle.sysman.emo.adm.osm;

import java.util.ResourceBundle;

import oracle.cabo.ui.data.DictionaryData;
import oracle.sysman.util.jdbc.EMConnection;

/**
 * The I/O statistics of an ASM instance: a tree of the instance, its disk groups and their
 * disks, filled by OsmHealthInitializer from the ASM instance's connection.
 */
public class OsmHealth extends oracle.sysman.emo.adm.DBMonitoringObject
{
  /** The root of the tree; null until initialized or after an error. */
  DictionaryData m_rootNode;

  /** "okNode" when the tree was built, "errNode" when the query failed. */
  String m_nodeValue;

  /** The error text when the query failed. */
  String m_errMsg;

  protected void init(EMConnection conn) throws Exception
  {
    OsmHealthInitializer.initialize(this, conn);
  }

  public String getHeader()
  {
    return ResourceBundle.getBundle("oracle.sysman.db.rsc.osm.OsmObjectMsg", getLocale())
                         .getString("OSM") + " - " + getTargetName();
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
