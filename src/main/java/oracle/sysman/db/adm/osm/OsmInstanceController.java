/*
 * Supplies the page and the OsmInstance bean class for an ASM instance home page. It needs no
 * login, and it answers every event by resetting the bean and showing the home page.
 */
package oracle.sysman.db.adm.osm;

import oracle.sysman.db.adm.BaseController;
import oracle.sysman.emSDK.svlt.PageInfo;
import oracle.sysman.emo.adm.osm.OsmInstance;

/**
 * The home page of an ASM instance target: the instance, the databases that keep files in its
 * disk groups with the space each uses per disk group, and the current alerts of the instance
 * and of its host, all read from the repository.
 */
public class OsmInstanceController extends BaseController
{
  protected String getDefaultPage(PageInfo pageInfo)
  {
    return "/database/osm/osmInstance";
  }

  protected Class getBeanClass(PageInfo pageInfo)
  {
    return OsmInstance.class;
  }

  /**
   * The page reads the repository, not the instance.
   */
  public boolean isLoginRequired(PageInfo pageInfo)
  {
    // Returning false lets the page load without credentials for the instance.
    return false;
  }

  /**
   * Reads the target's data anew on every request.
   */
  protected String onEvent(String event, PageInfo pageInfo)
  {
    // The event name is ignored.
    resetBean(pageInfo);
    return getDefaultPage(pageInfo);
  }
}
