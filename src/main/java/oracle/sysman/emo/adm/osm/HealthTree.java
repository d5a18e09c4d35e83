/*
 * Keeps the tree's root, a status value and an error text in package-visible fields that the
 * subclasses' initializers set directly, and builds the page header from a bundle label and the
 * target name.
 */
package oracle.sysman.emo.adm.osm;

import java.util.ResourceBundle;

import oracle.cabo.ui.data.DictionaryData;

/**
 * The part DiskGroupHealth and OsmHealth share: the tree of I/O statistics their initializer
 * fills, and the page header.
 */
abstract class HealthTree extends oracle.sysman.emo.adm.DBMonitoringObject
{
  /** The root of the tree; null until initialized or after an error. */
  DictionaryData m_rootNode;

  /** "okNode" when the tree was built, "errNode" when the query failed. */
  String m_nodeValue;

  /** The error text when the query failed. */
  String m_errMsg;

  /** The key of the header's label in OsmObjectMsg. */
  private String m_headerKey;

  HealthTree(String headerKey)
  {
    m_headerKey = headerKey;
  }

  public String getHeader()
  {
    // With key OSM and a target named +ASM_h1, the header is the bundle's OSM label, " - ", then
    // +ASM_h1; a key missing from the bundle throws MissingResourceException.
    return ResourceBundle.getBundle("oracle.sysman.db.rsc.osm.OsmObjectMsg", getLocale())
                         .getString(m_headerKey) + " - " + getTargetName();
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
