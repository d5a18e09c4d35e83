/*
 * Supplies the health page and the OsmHealth bean class to the base controller. Every event,
 * whatever its name, resets the bean and shows the same page, and DiskGroupHealthController
 * inherits this handling.
 */
package oracle.sysman.db.adm.osm;

import oracle.sysman.db.adm.BaseController;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.osm.OsmHealth;

/**
 * The I/O statistics of an ASM instance, read from the instance: a tree of the instance, its
 * disk groups and their disks.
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
    // The event name is ignored.
    resetBean(pageInfo);
    return getDefaultPage(pageInfo);
  }
}
