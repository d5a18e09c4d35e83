package oracle.sysman.db.adm.osm;

import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.DictionaryData;
import oracle.sysman.db.adm.BaseController;
import oracle.sysman.db.util.GenDataObjectList;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.osm.HealthTree;
import oracle.sysman.emo.adm.osm.OsmHealth;

/**
 * The I/O statistics of an ASM instance, read from the instance: a tree of the instance, its
 * disk groups and their disks, shown as one row per node, each parent before its children.
 */
public class OsmHealthController extends BaseController
{
  protected String getDefaultPage(PageInfo pageInfo)
  {
    return "/database/osm/osmHealth";
  }

  protected Class getBeanClass(PageInfo pageInfo)
  {
    return OsmHealth.class;
  }

  /**
   * Reads the statistics anew on every request.
   */
  protected String onEvent(String event, PageInfo pageInfo)
  {
    resetBean(pageInfo);
    return getDefaultPage(pageInfo);
  }

  protected void setRequestAttributes(PageInfo pageInfo)
  {
    super.setRequestAttributes(pageInfo);
    GenDataObjectList rows = new GenDataObjectList(false);
    addNodes(rows, ((HealthTree)getBean(pageInfo)).getRootNode());
    pageInfo.getServletRequest().setAttribute("ioTree", rows);
  }

  /**
   * Adds the node, without its children's list, then its children.
   */
  private static void addNodes(GenDataObjectList rows, DictionaryData node)
  {
    if (node == null)
      return;
    DictionaryData row = new DictionaryData();
    for (java.util.Iterator keys = node.keySet().iterator(); keys.hasNext(); )
    {
      Object key = keys.next();
      if (!"nodes".equals(key))
        row.put(key, node.selectValue(null, key));
    }
    rows.addItem(row);
    DataObjectList children = (DataObjectList)node.selectValue(null, "nodes");
    for (int i = 0; children != null && i < children.getLength(); i++)
      addNodes(rows, (DictionaryData)children.getItem(i));
  }
}
