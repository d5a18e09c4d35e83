/*
 * Reuses the ASM health controller, with its per-event bean reset, for a single disk group. It
 * changes only the page and the bean class, and it retargets the bean from the ASM instance to the
 * disk group named by oname.
 */
package oracle.sysman.db.adm.osm;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.DBMonitoringObject;
import oracle.sysman.emo.adm.osm.DiskGroupHealth;

/**
 * The I/O statistics of one disk group (oname) of an ASM instance, each disk summed over the
 * instances of the cluster.
 */
public class DiskGroupHealthController extends OsmHealthController
{
  protected String getDefaultPage(PageInfo pageInfo)
  {
    return "/database/osm/diskGroupHealth";
  }

  protected Class getBeanClass(PageInfo pageInfo)
  {
    return DiskGroupHealth.class;
  }

  /**
   * The bean's target is the disk group; its disk links keep the ASM target.
   */
  protected void setBeanProperties(PageInfo pageInfo, DBMonitoringObject dbObject)
  {
    super.setBeanProperties(pageInfo, dbObject);
    HttpServletRequest request = pageInfo.getServletRequest();
    // The target name and type that the base class gave the bean are saved first as the page
    // properties target and type.
    HashMap properties = new HashMap();
    properties.put("target", dbObject.getTargetName());
    properties.put("type", dbObject.getTargetType());
    dbObject.setPageProperties(properties);
    // The rename must come last; reading getTargetName after it would give the disk group instead
    // of the ASM target.
    dbObject.setTargetName(request.getParameter("oname"));
  }
}
